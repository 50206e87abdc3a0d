/*
 * Collects static MIDP helpers for a game screen: wrapping and drawing text, outlined or boxed
 * strings, nine-cell tiled frames, numbers drawn from a digit strip, clipped sub-image drawing,
 * rectangle hit tests, and loading map arrays and images from resources. Most drawing methods
 * narrow the Graphics clip to a band or cell, draw, and then call resetClip, which sets a
 * screen-sized clip from GameConstants, so a clip the caller set earlier does not survive them.
 * Font codes pass through drawStringWithFont, which takes either the MIDP size constants or 1, 2
 * and 3, and drawNumber draws each digit through drawImageAnchored. wrapText returns StringBuffer
 * lines in the form drawTextLines takes.
 */
package TorraTor;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsUtil {
    /**
     * The private constructor keeps the class from being instantiated; every member is static.
     */
    private GraphicsUtil(){

    }

    //文本行绘制,anchor为0时左上角对齐,否则顶部居中对齐
    public static final void drawTextLines(Graphics g,StringBuffer[] sb,int textFont,int color,int drawX,int drawTop,int height,int startLine,int anchor){
        // Drawing goes through drawStringWithFont, which also accepts the codes 1, 2 and 3; the
        // line pitch is taken from the MIDP size that each code stands for.
        int currentFontHeight = Font.getFont(0, 0, textFont==1?Font.SIZE_SMALL:textFont==2?Font.SIZE_MEDIUM:textFont==3?Font.SIZE_LARGE:textFont).getHeight();
        // The clip is a horizontal band starting at drawTop and height pixels tall; the loop
        // condition already limits drawing to lines that fit wholly inside it.
        g.setClip(0, drawTop, GameConstants.screenHeight, height);
        // Each line takes the font height plus one pixel of gap, and the loop stops at the first
        // line whose bottom would pass height or when sb runs out; startLine lets the caller
        // scroll. With a 12-pixel font and height 40, offsets are 0, 13 and 26 (bottom 38), and a
        // fourth line at 39 would end at 51, so three lines show.
        for(int i = startLine;i<sb.length&&


                (currentFontHeight+1)*(i-startLine)+currentFontHeight <= height;i++){
            // Only anchor 0 gives left alignment at drawX; every other value centers each line on
            // drawX.
            if(anchor==0){
                drawStringWithFont(g, sb[i].toString(), color, textFont, drawX, drawTop+(currentFontHeight+1)*(i-startLine), Graphics.TOP|Graphics.LEFT);
            }else
                drawStringWithFont(g, sb[i].toString(), color, textFont, drawX, drawTop+(currentFontHeight+1)*(i-startLine), Graphics.TOP|Graphics.HCENTER);
        }

        // The clip is replaced with the full-screen clip, not restored to what the caller had.
        resetClip(g);
    }
    //分行,mode = 0 后面为按一个汉字宽度分,mode!=0 后面为按一个字母宽度分
    public static final StringBuffer[] wrapText(String text,int fontSize,int mode,int lineWidth){
        // fontSize goes straight to Font.getFont, so it has to be one of the Font.SIZE_ constants
        // rather than the 1 to 3 codes drawStringWithFont also takes.
        Font textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize);
        int charsPerLine = 0;
        // The width budget becomes a character count from one sample glyph, a wide CJK character
        // for mode 0 or a Latin letter otherwise, so glyphs are not measured one by one. With
        // lineWidth 100 and a 12-pixel glyph, 100/12 gives 8 characters per line; a glyph wider
        // than lineWidth gives 0.
        if(mode==0){
            charsPerLine = lineWidth/textFont.stringWidth("我");
        }
        else
            charsPerLine = lineWidth/textFont.stringWidth("a");
        // v collects the finished lines as Strings; index walks the text and line counts the
        // characters taken into the current line since the last break.
        Vector v = new Vector(1,1);
        int index = 0,line=0,preEndIndex = 0,startIndex = 0;

        // Everything up to and including the first '#' is skipped; without a '#', index stays 0
        // and the whole text is wrapped. If the '#' is the last character or the text is empty,
        // the loop below never runs and an empty array is returned.
        for(int i=0;i<text.length();i++){
            if(text.charAt(i) == '#'){
                index = i+1;
                break;
            }
        }
        // Each pass can close a line in up to three ways, checked in this order: an explicit
        // newline, the character limit, and reaching the last character.
        while(index<text.length()){
            // A newline closes the line early; the emitted substring runs up to and including the
            // last non-newline character before it.
            if(text.charAt(index)=='\n'){
                preEndIndex = index;
                // Steps back over a run of newlines so the emitted line ends on visible text,
                // shrinking line by the same amount, but not past the start of the line.
                while(line>=0&&text.charAt(preEndIndex)=='\n'){
                    preEndIndex--;
                    line--;
                }
                // The start of the line is found by counting line characters back from the end.
                // Leading newlines are then skipped, but never past the line's last character, so
                // a line of newlines alone is emitted empty.
                startIndex = preEndIndex-line;
                while(startIndex<=preEndIndex&&text.charAt(startIndex)=='\n'){
                    startIndex++;
                    if(startIndex>text.length()-1){
                        startIndex = text.length()-1;
                        break;
                    }
                }
                // line restarts here and becomes 1 at the bottom of the loop, so the newline
                // itself is counted in the next line and later skipped by the leading-newline
                // loop.
                line=0;
                // The end index is preEndIndex+1 because preEndIndex points at the line's last
                // kept character.
                v.addElement(text.substring(startIndex, preEndIndex+1));
            }
            // Forced break once the line holds charsPerLine characters, even in the middle of a
            // word.
            if(line>=charsPerLine){//退回到前一个非换行符的字
                // Here index points at the first character that does not fit, and the substring
                // below stops just before it.
                preEndIndex = index ;
                while(text.charAt(preEndIndex)=='\n'){
                    preEndIndex--;//退回
                    line--;
                }
                // Trace with charsPerLine 4 and text "abcdefg": at index 4 line is 4, so
                // startIndex is 0 and substring(0, 4) gives "abcd"; line then restarts and the
                // last-character branch later emits the rest.
                startIndex = preEndIndex-line;
                while(text.charAt(startIndex)=='\n'){
                    startIndex++;
                    if(startIndex>text.length()-1){
                        startIndex = text.length()-1;
                        break;
                    }
                }
                line=0;
                // Unlike the newline case the end is exclusive, because the character at index
                // begins the next line.
                v.addElement(text.substring(startIndex, preEndIndex));

            }
            // The empty branch means no action; the else branch runs only on the last character
            // while line is within the limit, and flushes whatever remains.
            if(!(line<=charsPerLine)||index<text.length()-1){

            }else{//已到最后一个字符
                preEndIndex = index ;
                while(text.charAt(preEndIndex)=='\n'){
                    preEndIndex--;
                    line--;
                }
                startIndex = preEndIndex-line;
                while(text.charAt(startIndex)=='\n'){
                    startIndex++;
                    if(startIndex>text.length()-1){
                        startIndex = text.length()-1;
                        break;
                    }
                }
                line=0;
                // The end is text.length(), so the last character is kept. Continuing "abcdefg":
                // at index 6 line is 2, startIndex is 4, and the line is "efg".
                v.addElement(text.substring(startIndex, text.length()));
            }
            index++;
            line++;
        }
        // The Vector's Strings are copied into fresh StringBuffers, one per line, in the order
        // they were emitted.
        StringBuffer[] sb = new StringBuffer[v.size()];
        for(int i =0;i<sb.length;i++){
            sb[i] = new StringBuffer((String) v.elementAt(i));
        }
        return sb;
    }

    /**
     * Reads mapWidth*mapHeight bytes from the resource name plus ".dat" and lays them out column
     * by column: byte k lands in map[k / mapHeight][k % mapHeight], so with mapHeight 10 byte 23
     * goes to map[2][3].
     */
    public static final byte[][] loadByteMap(String name,int mapWidth,int mapHeight){
        byte[][] map = new byte[mapWidth][mapHeight];
        byte[] temp = new byte[mapWidth*mapHeight];
        // The stream comes from Class.getResourceAsStream on java.lang.Object, so a name without a
        // leading '/' is resolved against the java/lang package path; an absolute name is needed
        // to reach the application's own resources.
        DataInputStream in = new DataInputStream(new Object().getClass().getResourceAsStream(name+".dat"));
        try {
            // readFully needs the whole map; a short file raises EOFException, an IOException,
            // which is printed, and the array is still converted, with cells past the end of the
            // data staying 0.
            in.readFully(temp);
        } catch (IOException e) {
            System.out.println("加载地图数据出错!" + e);
        }
        // The stream is closed whether or not the read succeeded; a failure to close is ignored.
        try { in.close(); } catch (IOException e) { }
        for (int i = 0; i < mapWidth; ++i) {
            for (int j = 0; j < mapHeight; ++j) {
                map[i][j] = temp[i * mapHeight + j];
            }
        }
        return map;
    }
    /**
     * Same layout as loadByteMap, but each cell is a 4-byte big-endian int from readInt, so the
     * file must hold 4*mapWidth*mapHeight bytes.
     */
    public static final int[][] loadIntMap(String name,int mapWidth,int mapHeight){
        int[][] map = new int[mapWidth][mapHeight];
        int[] temp = new int[mapWidth*mapHeight];
        DataInputStream in = new DataInputStream(new Object().getClass().getResourceAsStream(name+".dat"));
        try {
            // The first IOException ends the loop; values read before it are kept and the rest
            // stay 0.
            for(int i=0;i<temp.length;i++){
                temp[i]= in.readInt();
            }
        } catch (IOException e) {
            System.out.println("加载地图数据出错!" + e);
        }
        try { in.close(); } catch (IOException e) { }
        for (int i = 0; i < mapWidth; ++i) {
            for (int j = 0; j < mapHeight; ++j) {
                map[i][j] = temp[i*mapHeight + j];
            }
        }
        return map;
    }
    /**
     * Both edges are inclusive, so a rectangle at (0, 0) with width 10 accepts x from 0 to 10,
     * eleven pixel columns.
     */
    public static final boolean isPointInRect(int x,int y,int rectX,int rectY,int rectWidth,int rectHeight){
        if(x>=rectX&&x<=rectX+rectWidth&&y>=rectY&&y<=rectY+rectHeight) return true;
        return false;
    }
    //mode 0 表示rect1与rect2都向下延伸;
    //mode 1 表示rect1与rect2都向上延伸;
    //mode 2 表示rect1向下延伸,rect2向上延伸;
    //mode 3 表示rect1向上延伸,rect2向下延伸;
    public static final boolean isRectOverlapping(int rect1X,int rect1Y,int rect1Width,int rect1Height,
                                                  int rect2X,int rect2Y,int rect2Width,int rect2Height,int mode){
        // Returns true when any corner of either rectangle lies inside the other, with inclusive
        // edges; mode tells, per rectangle, whether its Y is the top edge with the body below or
        // the bottom edge with the body above.
        boolean result = false;
        switch(mode){
            // Mode 0 example: rect1 (0, 0, 10, 10) and rect2 (10, 5, 4, 4); rect2's top-left
            // corner (10, 5) is on rect1's right edge, which counts, so the result is true.
            case 0:
                if((rect1X>=rect2X&&rect1X<=rect2X+rect2Width&&rect1Y>=rect2Y&&rect1Y<=rect2Y+rect2Height)||//rect1左上角
                        (rect1X+rect1Width>=rect2X&&rect1X+rect1Width<=rect2X+rect2Width&&rect1Y>=rect2Y&&rect1Y<=rect2Y+rect2Height)||//右上角
                        (rect1X>=rect2X&&rect1X<=rect2X+rect2Width&&rect1Y+rect1Height>=rect2Y&&rect1Y+rect1Height<=rect2Y+rect2Height)||//左下角
                        (rect1X+rect1Width>=rect2X&&rect1X+rect1Width<=rect2X+rect2Width&&rect1Y+rect1Height>=rect2Y&&rect1Y+rect1Height<=rect2Y+rect2Height)||
                        (rect2X>=rect1X&&rect2X<=rect1X+rect1Width&&rect2Y>=rect1Y&&rect2Y<=rect1Y+rect1Height)||//rect2左上角
                        (rect2X+rect2Width>=rect1X&&rect2X+rect2Width<=rect1X+rect1Width&&rect2Y>=rect1Y&&rect2Y<=rect1Y+rect1Height)||//右上角
                        (rect2X>=rect1X&&rect2X<=rect1X+rect1Width&&rect2Y+rect2Height>=rect1Y&&rect2Y+rect2Height<=rect1Y+rect1Height)||//左下角
                        (rect2X+rect2Width>=rect1X&&rect2X+rect2Width<=rect1X+rect1Width&&rect2Y+rect2Height>=rect1Y&&rect2Y+rect2Height<=rect1Y+rect1Height))
                    result = true;
                break;
            // In mode 1 each rectangle spans Y-height to Y vertically, so a corner is inside when
            // its y lies between the other's Y minus height and Y.
            case 1:
                if((rect1X>=rect2X&&rect1X<=rect2X+rect2Width&&rect1Y<=rect2Y&&rect1Y>=rect2Y-rect2Height)||//rect1左下角
                        (rect1X+rect1Width>=rect2X&&rect1X+rect1Width<=rect2X+rect2Width&&rect1Y<=rect2Y&&rect1Y>=rect2Y-rect2Height)||//右下角
                        (rect1X>=rect2X&&rect1X<=rect2X+rect2Width&&rect1Y-rect1Height<=rect2Y&&rect1Y-rect1Height>=rect2Y-rect2Height)||//左上角
                        (rect1X+rect1Width>=rect2X&&rect1X+rect1Width<=rect2X+rect2Width&&rect1Y-rect1Height<=rect2Y&&rect1Y-rect1Height>=rect2Y-rect2Height)||
                        (rect2X>=rect1X&&rect2X<=rect1X+rect1Width&&rect2Y<=rect1Y&&rect2Y>=rect1Y-rect1Height)||//rect2左下角
                        (rect2X+rect2Width>=rect1X&&rect2X+rect2Width<=rect1X+rect1Width&&rect2Y<=rect1Y&&rect2Y>=rect1Y-rect1Height)||//右下角
                        (rect2X>=rect1X&&rect2X<=rect1X+rect1Width&&rect2Y-rect2Height<=rect1Y&&rect2Y-rect2Height>=rect1Y-rect1Height)||//左上角
                        (rect2X+rect2Width>=rect1X&&rect2X+rect2Width<=rect1X+rect1Width&&rect2Y-rect2Height<=rect1Y&&rect2Y-rect2Height>=rect1Y-rect1Height))
                    result = true;

                break;
            // Mode 2 mixes the spans: rect1's corner ys rect1Y and rect1Y+rect1Height are tested
            // against rect2's upward span, and rect2's corner ys rect2Y and rect2Y-rect2Height
            // against rect1's downward span.
            case 2:
                if((rect1X>=rect2X&&rect1X<=rect2X+rect2Width&&rect1Y<=rect2Y&&rect1Y>=rect2Y-rect2Height)||//rect1左上角
                        (rect1X+rect1Width>=rect2X&&rect1X+rect1Width<=rect2X+rect2Width&&rect1Y<=rect2Y&&rect1Y>=rect2Y-rect2Height)||//右上角
                        (rect1X>=rect2X&&rect1X<=rect2X+rect2Width&&rect1Y+rect1Height<=rect2Y&&rect1Y+rect1Height>=rect2Y-rect2Height)||//左下角
                        (rect1X+rect1Width>=rect2X&&rect1X+rect1Width<=rect2X+rect2Width&&rect1Y+rect1Height<=rect2Y&&rect1Y+rect1Height>=rect2Y-rect2Height)||
                        (rect2X>=rect1X&&rect2X<=rect1X+rect1Width&&rect2Y>=rect1Y&&rect2Y<=rect1Y+rect1Height)||//rect2左下角
                        (rect2X+rect2Width>=rect1X&&rect2X+rect2Width<=rect1X+rect1Width&&rect2Y>=rect1Y&&rect2Y<=rect1Y+rect1Height)||//右下角
                        (rect2X>=rect1X&&rect2X<=rect1X+rect1Width&&rect2Y-rect2Height>=rect1Y&&rect2Y-rect2Height<=rect1Y+rect1Height)||//左上角
                        (rect2X+rect2Width>=rect1X&&rect2X+rect2Width<=rect1X+rect1Width&&rect2Y-rect2Height>=rect1Y&&rect2Y-rect2Height<=rect1Y+rect1Height))
                    result = true;

                break;
            // Mode 3 is mode 2 with the roles swapped: rect1 spans upward from rect1Y and rect2
            // downward from rect2Y.
            case 3:
                if((rect1X>=rect2X&&rect1X<=rect2X+rect2Width&&rect1Y>=rect2Y&&rect1Y<=rect2Y+rect2Height)||//rect1左下角
                        (rect1X+rect1Width>=rect2X&&rect1X+rect1Width<=rect2X+rect2Width&&rect1Y>=rect2Y&&rect1Y<=rect2Y+rect2Height)||//右下角
                        (rect1X>=rect2X&&rect1X<=rect2X+rect2Width&&rect1Y-rect1Height>=rect2Y&&rect1Y-rect1Height<=rect2Y+rect2Height)||//左上角
                        (rect1X+rect1Width>=rect2X&&rect1X+rect1Width<=rect2X+rect2Width&&rect1Y-rect1Height>=rect2Y&&rect1Y-rect1Height<=rect2Y+rect2Height)||
                        (rect2X>=rect1X&&rect2X<=rect1X+rect1Width&&rect2Y<=rect1Y&&rect2Y>=rect1Y-rect1Height)||//rect2左上角
                        (rect2X+rect2Width>=rect1X&&rect2X+rect2Width<=rect1X+rect1Width&&rect2Y<=rect1Y&&rect2Y>=rect1Y-rect1Height)||//右上角
                        (rect2X>=rect1X&&rect2X<=rect1X+rect1Width&&rect2Y+rect2Height<=rect1Y&&rect2Y+rect2Height>=rect1Y-rect1Height)||//左下角
                        (rect2X+rect2Width>=rect1X&&rect2X+rect2Width<=rect1X+rect1Width&&rect2Y+rect2Height<=rect1Y&&rect2Y+rect2Height>=rect1Y-rect1Height))
                    result = true;
                break;
            // Any other mode returns false rather than throwing.
            default:
                result = false;

        }

        return result;
    }


    //带边框字的描绘：思路：先画边框颜色，用text四个方向+1,然后画上主要颜色(不同)
    public static final void drawOutlinedText(Graphics g,String text,int drawX,int drawY,int frameColor,int mainColor,int size,int anchor){
        // size goes to Font.getFont, so it has to be a Font.SIZE_ constant. The font and, at the
        // end, mainColor stay set on g after the call.
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, size));
        g.setColor(frameColor);
        // Four copies shifted one pixel left, right, up and down in frameColor form the outline;
        // the copy in mainColor is drawn last so it covers their overlap.
        g.drawString(text, drawX-1, drawY, anchor);
        g.drawString(text, drawX+1, drawY, anchor);
        g.drawString(text, drawX, drawY-1, anchor);
        g.drawString(text, drawX, drawY+1, anchor);
        g.setColor(mainColor);
        g.drawString(text, drawX, drawY, anchor);
    }
    public static final void drawTextWithBackground(Graphics g,String text,int drawX,int drawY,int size,int backGroundColor,int textColor,int anchor){
        // The box is measured with Font.getFont(size), so size has to be a Font.SIZE_ constant
        // here even though drawStringWithFont would also take 1 to 3.
        Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, size);
        g.setColor(backGroundColor);
        // The box is the text width plus 4 pixels, two on each side, and one font height tall,
        // placed to match anchor. With a 30-pixel string and HCENTER|TOP it is 34 wide and starts
        // at drawX-17. Anchors other than the six listed skip the box and only draw the text.
        switch(anchor){
            case Graphics.HCENTER|Graphics.TOP:
                g.fillRect(drawX-(f.stringWidth(text)+4)/2, drawY,f.stringWidth(text)+4, f.getHeight());
                break;
            case Graphics.RIGHT|Graphics.TOP:
                g.fillRect(drawX-f.stringWidth(text)-2, drawY, f.stringWidth(text)+4, f.getHeight());
                break;
            case Graphics.LEFT|Graphics.TOP:
                g.fillRect(drawX-2, drawY, f.stringWidth(text)+4, f.getHeight());
                break;
            case Graphics.HCENTER|Graphics.BOTTOM:
                g.fillRect(drawX-(f.stringWidth(text)+4)/2, drawY-f.getHeight(), f.stringWidth(text)+4, f.getHeight());
                break;
            case Graphics.RIGHT|Graphics.BOTTOM:
                g.fillRect(drawX-f.stringWidth(text)-2, drawY-f.getHeight(), f.stringWidth(text)+4, f.getHeight());
                break;
            case Graphics.LEFT|Graphics.BOTTOM:
                g.fillRect(drawX-2, drawY-f.getHeight(), f.stringWidth(text)+4, f.getHeight());
                break;
        }

        // The text goes on top of the box, so the box has to be filled first.
        drawStringWithFont(g, text, textColor, size, drawX, drawY, anchor);
    }

    //textFont 为 1,2,3 时分别对应小,中,大字体
    public static final void drawStringWithFont(Graphics g ,String text,int color,int textFont,int drawX,int drawY,int anchor){
        // The accepted codes are the three MIDP size constants and 1, 2, 3 for small, medium and
        // large; anything else prints a message and throws IllegalArgumentException before g is
        // touched.
        if(textFont==Font.SIZE_LARGE||textFont==Font.SIZE_MEDIUM||textFont==Font.SIZE_SMALL||textFont==1||textFont==2||textFont==3){
            // The cases can share one switch because the MIDP size constants are distinct from 1,
            // 2 and 3; since Font.SIZE_MEDIUM is 0, a code of 0 also gives the medium font.
            switch(textFont){
                case Font.SIZE_MEDIUM:
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                            Font.SIZE_MEDIUM));
                    break;
                case 1:
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                            Font.SIZE_SMALL));
                    break;
                case 2:
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                            Font.SIZE_MEDIUM));
                    break;
                case 3:
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                            Font.SIZE_LARGE));
                    break;
                case Font.SIZE_SMALL:
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                            Font.SIZE_SMALL));
                    break;
                case Font.SIZE_LARGE:
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                            Font.SIZE_LARGE));
                    break;
            }
            // Color is set after the font; both stay set on g after the call.
            g.setColor(color);
            g.drawString(text, drawX, drawY, anchor);
        }else{
            System.out.println("错误的字体参数!");
            throw new IllegalArgumentException();
        }

    }



    /*
     *
     *绘制矩形背景
     */

    //矩形的八个锚点：Graphics.BOTTOM|Graphics.LEFT;Graphics.BOTTOM|Graphics.RIGHT;Graphics.BOTTOM|Graphics.HCENTER
    //Graphics.TOP|Graphics.LEFT; Graphics.TOP|Graphics.RIGHT; Graphics.TOP|Graphics.HCENTER;
    //Graphics.VCENTER|Graphics.LEFT; Graphics.VCENTER|Graphics.RIGHT; Graphics.VCENTER|Graphics.HCENTER


    //九宫格模式绘制矩形背景
    public static final void drawTiledRect(Graphics g,Image temp,int drawX,int drawY,int rectSideColumnNum,
                                           int rectSideRowNum,int rectSideColumnWidth,int rectSideRowHeight,int anchor){
        // temp1 and temp2 become the frame's top-left corner from the anchor; the frame is
        // rectSideColumnNum*rectSideColumnWidth wide and rectSideRowNum*rectSideRowHeight tall.
        // For HCENTER|VCENTER with 5 columns and 4 rows of 16 pixels at (120, 160), the corner is
        // (80, 128). Any anchor not listed prints and throws IllegalArgumentException.
        int temp1 = 0,temp2 = 0;
        switch(anchor){
            case Graphics.TOP|Graphics.LEFT:
                temp1 = drawX;
                temp2 = drawY;
                break;
            case Graphics.HCENTER|Graphics.TOP:
                temp1 = drawX-rectSideColumnWidth*rectSideColumnNum/2;;
                temp2 = drawY;
                break;
            case Graphics.RIGHT|Graphics.TOP:
                temp1 = drawX-rectSideColumnWidth*rectSideColumnNum;
                temp2 = drawY;
                break;
            case Graphics.LEFT|Graphics.VCENTER:
                temp1 = drawX;
                temp2 = drawY-rectSideRowHeight*rectSideRowNum/2;
                break;
            case Graphics.HCENTER|Graphics.VCENTER:
                temp1 = drawX-rectSideColumnWidth*rectSideColumnNum/2;
                temp2 = drawY-rectSideRowHeight*rectSideRowNum/2;
                break;
            case Graphics.RIGHT|Graphics.VCENTER:
                temp1 = drawX-rectSideColumnWidth*rectSideColumnNum;
                temp2 = drawY-rectSideRowHeight*rectSideRowNum/2;
                break;
            case Graphics.LEFT|Graphics.BOTTOM:
                temp1 = drawX;
                temp2 = drawY-rectSideRowHeight*rectSideRowNum;
                break;
            case Graphics.HCENTER|Graphics.BOTTOM:
                temp1 = drawX-rectSideColumnWidth*rectSideColumnNum/2;
                temp2 = drawY-rectSideRowHeight*rectSideRowNum;
                break;
            case Graphics.RIGHT|Graphics.BOTTOM:
                temp1 = drawX-rectSideColumnWidth*rectSideColumnNum;
                temp2 = drawY-rectSideRowHeight*rectSideRowNum;
                break;
            default:
                System.out.println("drawRectMenu 不支持此函数!");
                throw new IllegalArgumentException();
        }
        // temp is read as a 3-by-3 grid of cells of the given cell size: the first output row or
        // column uses source row or column 0, the last uses 2, and interior ones use 1. Each
        // output cell is clipped to itself and the image is shifted left and up by the source
        // cell's offset, so only that source cell shows.
        for(int i=0;i<rectSideRowNum;i++){
            for(int j=0;j<rectSideColumnNum;j++){
                g.setClip(temp1+j*rectSideColumnWidth, temp2+i*rectSideRowHeight, rectSideColumnWidth, rectSideRowHeight);
                // Branch order decides single-line frames: with one column the left source column
                // is used, and with one row the top source row. Zero rows or columns draw nothing.
                if(i==0&&j==0)
                    g.drawImage(temp, temp1+j*rectSideColumnWidth, temp2+i*rectSideRowHeight, Graphics.TOP|Graphics.LEFT);
                else if(i==0&&j!=0&&j!=rectSideColumnNum-1)
                    g.drawImage(temp, temp1+j*rectSideColumnWidth-rectSideColumnWidth*1, temp2+i*rectSideRowHeight, Graphics.TOP|Graphics.LEFT);
                else if(j==0&&i!=0&&i!=rectSideRowNum-1)
                    g.drawImage(temp, temp1+j*rectSideColumnWidth, temp2+i*rectSideRowHeight-rectSideRowHeight*1, Graphics.TOP|Graphics.LEFT);

                else if(j==rectSideColumnNum-1&&i==0)
                    g.drawImage(temp, temp1+j*rectSideColumnWidth-rectSideColumnWidth*2, temp2+i*rectSideRowHeight, Graphics.TOP|Graphics.LEFT);
                else if(i==rectSideRowNum-1&&j==0)
                    g.drawImage(temp, temp1+j*rectSideColumnWidth, temp2+i*rectSideRowHeight-rectSideRowHeight*2, Graphics.TOP|Graphics.LEFT);
                else if(j==rectSideColumnNum-1&&i!=0&&i!=rectSideRowNum-1)
                    g.drawImage(temp, temp1+j*rectSideColumnWidth-rectSideColumnWidth*2, temp2+i*rectSideRowHeight-rectSideRowHeight*1, Graphics.TOP|Graphics.LEFT);
                else if(i==rectSideRowNum-1&&j!=0&&j!=rectSideColumnNum-1)
                    g.drawImage(temp, temp1+j*rectSideColumnWidth-rectSideColumnWidth*1, temp2+i*rectSideRowHeight-rectSideRowHeight*2, Graphics.TOP|Graphics.LEFT);
                else if(j==rectSideColumnNum-1&&i==rectSideRowNum-1)
                    g.drawImage(temp, temp1+j*rectSideColumnWidth-rectSideColumnWidth*2, temp2+i*rectSideRowHeight-rectSideRowHeight*2, Graphics.TOP|Graphics.LEFT);
                else
                    g.drawImage(temp, temp1+j*rectSideColumnWidth-rectSideColumnWidth*1, temp2+i*rectSideRowHeight-rectSideRowHeight*1, Graphics.TOP|Graphics.LEFT);
            }
        }
        resetClip(g);

    }
    //只绘制边框部分,不绘制中间部分
    public static final void drawTiledRectClipped(Graphics g,Image temp,int drawX,int drawY,int rectSideColumnNum,
                                                  int rectSideRowNum,int rectSideColumnWidth,int rectSideRowHeight,int anchor){
        int temp1 = 0,temp2 = 0;
        switch(anchor){
            case Graphics.TOP|Graphics.LEFT:
                temp1 = drawX;
                temp2 = drawY;
                break;
            case Graphics.HCENTER|Graphics.TOP:
                temp1 = drawX-rectSideColumnWidth*rectSideColumnNum/2;;
                temp2 = drawY;
                break;
            case Graphics.RIGHT|Graphics.TOP:
                temp1 = drawX-rectSideColumnWidth*rectSideColumnNum;
                temp2 = drawY;
                break;
            case Graphics.LEFT|Graphics.VCENTER:
                temp1 = drawX;
                temp2 = drawY-rectSideRowHeight*rectSideRowNum/2;
                break;
            case Graphics.HCENTER|Graphics.VCENTER:
                temp1 = drawX-rectSideColumnWidth*rectSideColumnNum/2;
                temp2 = drawY-rectSideRowHeight*rectSideRowNum/2;
                break;
            case Graphics.RIGHT|Graphics.VCENTER:
                temp1 = drawX-rectSideColumnWidth*rectSideColumnNum;
                temp2 = drawY-rectSideRowHeight*rectSideRowNum/2;
                break;
            case Graphics.LEFT|Graphics.BOTTOM:
                temp1 = drawX;
                temp2 = drawY-rectSideRowHeight*rectSideRowNum;
                break;
            case Graphics.HCENTER|Graphics.BOTTOM:
                temp1 = drawX-rectSideColumnWidth*rectSideColumnNum/2;
                temp2 = drawY-rectSideRowHeight*rectSideRowNum;
                break;
            case Graphics.RIGHT|Graphics.BOTTOM:
                temp1 = drawX-rectSideColumnWidth*rectSideColumnNum;
                temp2 = drawY-rectSideRowHeight*rectSideRowNum;
                break;
            default:
                System.out.println("drawRectMenu 不支持此函数!");
                throw new IllegalArgumentException();
        }
        // Same placement and source-cell choice as drawTiledRect, but interior cells fall through
        // every branch and are neither clipped nor drawn, leaving whatever is already on screen
        // inside the frame.
        for(int i=0;i<rectSideRowNum;i++){
            for(int j=0;j<rectSideColumnNum;j++){
                if(i==0&&j==0){
                    g.setClip(temp1+j*rectSideColumnWidth, temp2+i*rectSideRowHeight, rectSideColumnWidth, rectSideRowHeight);
                    g.drawImage(temp, temp1+j*rectSideColumnWidth, temp2+i*rectSideRowHeight, Graphics.TOP|Graphics.LEFT);
                }else if(i==0&&j!=0&&j!=rectSideColumnNum-1){
                    g.setClip(temp1+j*rectSideColumnWidth, temp2+i*rectSideRowHeight, rectSideColumnWidth, rectSideRowHeight);
                    g.drawImage(temp, temp1+j*rectSideColumnWidth-rectSideColumnWidth*1, temp2+i*rectSideRowHeight, Graphics.TOP|Graphics.LEFT);
                }
                else if(j==0&&i!=0&&i!=rectSideRowNum-1){
                    g.setClip(temp1+j*rectSideColumnWidth, temp2+i*rectSideRowHeight, rectSideColumnWidth, rectSideRowHeight);
                    g.drawImage(temp, temp1+j*rectSideColumnWidth, temp2+i*rectSideRowHeight-rectSideRowHeight*1, Graphics.TOP|Graphics.LEFT);
                }
                else if(j==rectSideColumnNum-1&&i==0){
                    g.setClip(temp1+j*rectSideColumnWidth, temp2+i*rectSideRowHeight, rectSideColumnWidth, rectSideRowHeight);
                    g.drawImage(temp, temp1+j*rectSideColumnWidth-rectSideColumnWidth*2, temp2+i*rectSideRowHeight, Graphics.TOP|Graphics.LEFT);
                }
                else if(i==rectSideRowNum-1&&j==0){
                    g.setClip(temp1+j*rectSideColumnWidth, temp2+i*rectSideRowHeight, rectSideColumnWidth, rectSideRowHeight);
                    g.drawImage(temp, temp1+j*rectSideColumnWidth, temp2+i*rectSideRowHeight-rectSideRowHeight*2, Graphics.TOP|Graphics.LEFT);
                }
                else if(j==rectSideColumnNum-1&&i!=0&&i!=rectSideRowNum-1){
                    g.setClip(temp1+j*rectSideColumnWidth, temp2+i*rectSideRowHeight, rectSideColumnWidth, rectSideRowHeight);
                    g.drawImage(temp, temp1+j*rectSideColumnWidth-rectSideColumnWidth*2, temp2+i*rectSideRowHeight-rectSideRowHeight*1, Graphics.TOP|Graphics.LEFT);
                }
                else if(i==rectSideRowNum-1&&j!=0&&j!=rectSideColumnNum-1){
                    g.setClip(temp1+j*rectSideColumnWidth, temp2+i*rectSideRowHeight, rectSideColumnWidth, rectSideRowHeight);
                    g.drawImage(temp, temp1+j*rectSideColumnWidth-rectSideColumnWidth*1, temp2+i*rectSideRowHeight-rectSideRowHeight*2, Graphics.TOP|Graphics.LEFT);
                }
                else if(j==rectSideColumnNum-1&&i==rectSideRowNum-1){
                    g.setClip(temp1+j*rectSideColumnWidth, temp2+i*rectSideRowHeight, rectSideColumnWidth, rectSideRowHeight);
                    g.drawImage(temp, temp1+j*rectSideColumnWidth-rectSideColumnWidth*2, temp2+i*rectSideRowHeight-rectSideRowHeight*2, Graphics.TOP|Graphics.LEFT);
                }
            }
        }
        resetClip(g);
    }

    /**
     * Draws a non-negative int from a horizontal strip in which digit d starts at x =
     * d*digitaWidth. Null g or image throws NullPointerException, a negative value throws
     * IllegalArgumentException, and so does an anchor outside the nine listed.
     */
    public static final void drawNumber(Graphics g,Image image,int number,int drawX,int drawY,int digitaWidth,int digitaHeight,int separaterWidth,int anchor){
        if(g==null||image == null){
            System.out.println("画数字调用drawNumber方法时,图片或画笔为空!");
            throw new NullPointerException();
        }
        if(number<0){
            System.out.println("画数字调用drawNumber方法时传入的数字小于零!");
            throw new IllegalArgumentException();
        } else{
            // Ten slots are enough because the largest int, 2147483647, has ten digits.
            int[] numArray = new int[10];
            int count = 0;
            // The anchor is checked before any digit work, so an unsupported one throws without
            // drawing.
            switch(anchor){
                case Graphics.RIGHT|Graphics.TOP:
                case Graphics.LEFT|Graphics.TOP:
                case Graphics.RIGHT|Graphics.BOTTOM:
                case Graphics.LEFT|Graphics.BOTTOM:
                case Graphics.RIGHT|Graphics.VCENTER:
                case Graphics.LEFT|Graphics.VCENTER:
                case Graphics.HCENTER|Graphics.TOP:
                case Graphics.HCENTER|Graphics.BOTTOM:
                case Graphics.HCENTER|Graphics.VCENTER:
                    break;
                default:
                    System.out.println("画数字调用drawNumber方法时传入了不支持的对齐方式!!");
                    throw new IllegalArgumentException();
            }
            int remaining = number;
            // A do-while gives 0 one digit. Digits are stored least significant first: 305 becomes
            // 5, 0, 3 with count 3.
            do{
                numArray[count] = remaining % 10;
                remaining /= 10;
                count++;
            }while(remaining > 0);
            // Each case moves drawX and drawY to the top-left of the number. The width counted is
            // count*(digitaWidth+separaterWidth), trailing separator included: three 8-pixel
            // digits with a 2-pixel gap make 30, so RIGHT|TOP moves drawX left by 30.
            switch(anchor){
                case Graphics.RIGHT|Graphics.TOP:
                    drawX -= count*(digitaWidth+separaterWidth);
                    break;
                case Graphics.LEFT|Graphics.TOP:
                    break;
                case Graphics.RIGHT|Graphics.BOTTOM:
                    drawX -= count*(digitaWidth+separaterWidth);
                    drawY -= digitaHeight;
                    break;
                case Graphics.LEFT|Graphics.BOTTOM:
                    drawY -= digitaHeight;
                    break;
                case Graphics.RIGHT|Graphics.VCENTER:
                    drawX -= count*(digitaWidth+separaterWidth);
                    drawY -= digitaHeight/2;
                    break;
                case Graphics.LEFT|Graphics.VCENTER:
                    drawY -= digitaHeight/2;
                    break;
                case Graphics.HCENTER|Graphics.TOP:
                    drawX -= count*(digitaWidth+separaterWidth)/2;
                    break;
                case Graphics.HCENTER|Graphics.BOTTOM:
                    drawX -= count*(digitaWidth+separaterWidth)/2;
                    drawY -= digitaHeight;
                    break;
                case Graphics.HCENTER|Graphics.VCENTER:
                    drawX -= count*(digitaWidth+separaterWidth)/2;
                    drawY -= digitaHeight/2;
                    break;
                default:
                    break;
            }
            // Digits are drawn from the most significant one; each picks the strip slice at
            // numArray[i]*digitaWidth, so digit 3 with width 8 shows strip columns 24 to 31. Every
            // drawImageAnchored call resets the clip afterwards.
            for(int i = count-1;i>=0;i--){
                drawImageAnchored(g, image, drawX, drawY, numArray[i]*digitaWidth,
                        0, digitaWidth, digitaHeight, Graphics.TOP|Graphics.LEFT);
                drawX += digitaWidth + separaterWidth;
            }
        }
    }

    /**
     * Every clipping helper here ends by calling this, so after them the clip covers the screen
     * size from GameConstants rather than any clip the caller set.
     */
    public static final void resetClip(Graphics g){
        g.setClip(0, 0, GameConstants.screenHeight, GameConstants.screenWidth);
    }

    /*
    *
    *截取锚点版本
    */

    //只能分别向右下延伸和向右上延伸
    //image为左右翻转的图,imageWidth与imageHeight为其全图大小,clipX为未翻转时的截取位置
    public static final void drawImageClipped(Graphics g,Image image,int drawX,int drawY,int imageWidth,
                                              int imageHeight,int clipX,int clipY,int clipWidth,int clipHeight,int anchor){

        // Only LEFT|TOP and LEFT|BOTTOM pass the outer switch; the inner switch then places the
        // image. The clip is the clipWidth by clipHeight box at drawX, extending down from drawY
        // for TOP or up from it for BOTTOM.
        switch(anchor){
            case Graphics.LEFT|Graphics.TOP:
            case Graphics.LEFT|Graphics.BOTTOM:
                switch(anchor){
                    case Graphics.LEFT|Graphics.TOP:
                        g.setClip(drawX, drawY, clipWidth, clipHeight);
                        // In the mirrored image, columns clipX to clipX+clipWidth of the
                        // unmirrored image sit at imageWidth-clipX-clipWidth, so the image is
                        // shifted left by that much. With imageWidth 100, clipX 10 and clipWidth
                        // 20 the slice starts at mirrored column 70 and the image is drawn at
                        // drawX-70. Rows are not mirrored, so clipY is used as is.
                        g.drawImage(image, drawX+clipX-imageWidth+clipWidth, drawY-clipY, anchor);
                        break;
                    case Graphics.LEFT|Graphics.BOTTOM:
                        g.setClip(drawX, drawY-clipHeight, clipWidth, clipHeight);
                        // The image is bottom-anchored at drawY+imageHeight-clipY-clipHeight,
                        // which puts its top at drawY-clipY-clipHeight and so row clipY at
                        // drawY-clipHeight, the top of the clip box.
                        g.drawImage(image, drawX+clipX-imageWidth+clipWidth, drawY+imageHeight-clipY-clipHeight, anchor);
                        break;
                    default:
                        break;
                }
                break;
            default:
                System.out.println("此函数未支持其他对齐方式");
                throw new IllegalArgumentException();
        }
        resetClip(g);
    }



    //只能是TOP|LEFT,LEFT|BOTTOM
    public static final void drawImageAnchored(Graphics g,Image image,int drawX,int drawY,int clipX,
                                               int clipY,int clipWidth,int clipHeight,int anchor){

        // Same two anchors and clip boxes as drawImageClipped but without mirroring: the image
        // moves left by clipX and up by clipY so that source point lands on the clip box's corner.
        switch(anchor){
            case Graphics.LEFT|Graphics.TOP:
            case Graphics.LEFT|Graphics.BOTTOM:
                switch(anchor){
                    case Graphics.LEFT|Graphics.TOP:
                        g.setClip(drawX, drawY, clipWidth, clipHeight);
                        g.drawImage(image, drawX-clipX, drawY-clipY, anchor);
                        break;
                    case Graphics.LEFT|Graphics.BOTTOM:
                        g.setClip(drawX, drawY-clipHeight, clipWidth, clipHeight);
                        // The bottom-anchored y uses image.getHeight() so the image top lands at
                        // drawY-clipY-clipHeight, aligning row clipY with the clip box's top.
                        g.drawImage(image, drawX-clipX, drawY+image.getHeight()-clipY-clipHeight, anchor);
                        break;
                    default:
                        break;
                }
                break;
            default:
                System.out.println("此函数未支持其他对齐方式");
                throw new IllegalArgumentException();
        }
        resetClip(g);
    }

    /**
     * Fills from the origin of the current coordinate space; the clip is not changed, so a
     * narrowed clip still limits the fill.
     */
    public static final void fillRectColor(Graphics g,int color,int fillWidth,int fillHeight){
        g.setColor(color);
        g.fillRect(0, 0, fillWidth, fillHeight);
    }
    /**
     * Fills a screen-sized rectangle from GameConstants with the given color, which stays set on
     * g.
     */
    public static final void fillScreen(Graphics g,int color){
        g.setColor(color);
        g.fillRect(0, 0, GameConstants.screenHeight, GameConstants.screenWidth);
    }
    /**
     * A null path prints a message and throws NullPointerException; any exception from
     * Image.createImage, such as for a missing resource, is printed and null is returned, so
     * callers need to check the result.
     */
    public static final Image loadImage(String path) {
        Image temp = null;
        if (path != null) {
            try {
                temp = Image.createImage(path);
            } catch (Exception e) {
                System.out.println("图片 " + path + " 加载错误! " + e);
            }
        } else {
            System.out.println("图片路径为空!");
            throw new NullPointerException();
        }
        return temp;
    }

    /**
     * Behaves the same as loadImage, including the null return on a failed load.
     */
    public static final Image loadImageFromPath(String path) {
        Image temp = null;
        if (path != null) {
            try {
                temp = Image.createImage(path);
            } catch (Exception e) {
                System.out.println("图片 " + path + " 加载错误! " + e);
            }
        } else {
            System.out.println("图片路径为空!");
            throw new NullPointerException();
        }
        return temp;
    }

}

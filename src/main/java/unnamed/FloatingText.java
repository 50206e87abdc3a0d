package unnamed;

import TorraTor.GraphicsUtil;

import javax.microedition.lcdui.Graphics;

/**
 * <DT>描述: 浮动文字特效。
 */

public final class FloatingText {
    
    /** owner 表示调用此方法的对象 
     *  finished 表示当前过程是否结束
     *  value 表示文字的显示内容
     *  x 表示文字显示的绝对X位置
     *  baseY 表示字符y方向上的位置，每帧上移
     *  endY 表示文字上移结束时的y位置 
     *  digitWidth/digitHeight 表示单个数字的宽、高
     *  alert 表示使用的数字字体    
     **/
    
    private GameScene owner;
    private boolean finished;
    private int value, x, baseY, endY, digitWidth, digitHeight, alert;
    
    /**
     * 文字特效 最基本上只需要输入文字内容及所在坐标位置
     * @param value 显示文字的内容
     * @param x 表示文字显示的绝对X位置
     * @param baseY 表示移动文字的起始y位置
     * @param digitWidth 单个数字的宽度
     * @param digitHeight 单个数字的高度
     * @param alert 表示数字类型 0为普通数字，其它为警示数字
     * @param owner 表示调用此方法的对象 
     */
    
    protected FloatingText(int value, int x, int baseY, int digitWidth, int digitHeight, int alert, GameScene owner) {
        this.owner = owner;
        this.value = value;
        this.x = x;
        this.baseY = baseY;
        this.digitWidth = digitWidth;
        this.digitHeight = digitHeight;
        this.alert = alert;
        // Normal numbers rise 20 px and alert numbers rise 50 px. At 5 px per draw, that is 5
        // draws and 11 draws respectively before finishing.
        if (alert == 0) {
            this.endY = baseY - 20;
        } else {
            this.endY = baseY - 50;
        }
        finished = false;
    }
    
    // 实时更新
    protected final void draw(Graphics g) {
    	// Once finished, draw does nothing. The owner is expected to poll isFinished.
    	if (!finished) {
            if (alert == 0) {
            	GraphicsUtil.drawNumber(g 
                		 ,owner.actNumFont 
                		 ,value
                		 ,x
                		 ,baseY
                		 ,digitWidth
                		 ,digitHeight
                		 ,2
                		 ,Graphics.HCENTER | Graphics.VCENTER);
            } else {
            	GraphicsUtil.drawNumber(g 
                		 ,owner.alertNumFont 
                		 ,value
                		 ,x
                		 ,baseY
                		 ,digitWidth
                		 ,digitHeight
                		 ,2
                		 ,Graphics.HCENTER | Graphics.VCENTER);
            }
            // Movement happens per draw call, so rise speed follows the frame rate.
            baseY -= 5;

            // 循环结束标志
            if (baseY < endY) {
                finished = true;
            }
        }
    }
    
    // 是否结束
    protected final boolean isFinished() {
        return finished;
    }
}

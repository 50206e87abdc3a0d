package unnamed;

import TorraTor.GameConstants;
import TorraTor.GraphicsUtil;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas that keeps one character's position and animation indices and draws that character,
 * shifted by the scene's offsetX and offsetY.
 */
public final class GameCanvas extends Canvas implements Runnable {

    private GameScene game;
    /**
     * Selects the character sheet in paintSprite. Values 0 to 9 are drawn, and any other value is
     * not.
     */
    private int state;
    private boolean active2;
    /**
     * Row index into the per-character offset tables. 0 means the plain sheet and anything else
     * the mirrored one. It must be within the table's rows or the lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    protected int facing;
    /**
     * Index into both the offset row and the frame rectangle table, so it must be valid for each
     * of them.
     */
    protected int frame;
    private int frameTick;
    private int elapsed2;
    private int stepCount;
    private int count;
    protected boolean paused;
    protected byte mode;
    private int baseX;
    private int baseY;
    protected int posX;
    protected int posY;
    protected boolean done2;
    private boolean active;
    protected int actionTick;
    private int animFrame;
    protected OverlayPanel frame2;
    /**
     * Added to posY in both the visibility test and every draw call.
     */
    protected int baseY2;
    protected boolean dirty;

    // Draws the shadow and the current frame of the selected character when it is on screen;
    // facing 0 uses the plain sheet, any other facing the mirrored one.
    protected final void paintSprite(Graphics g) {
        // While paused, neither the shadow nor the sprite is drawn.
        if (!paused) {
            // state picks one of ten character sheets. Every case repeats the same test and draw
            // calls, and only the tables and the shadow offsets differ, so a change to the pattern
            // has to be made in all ten cases.
            switch (this.state) {
                case 0:
                    // A sprite is drawn only if its frame-adjusted x is at least -50, so one
                    // partly past the left edge still shows. For example posX 30, frame offset -10
                    // and offsetX -65 give -45 and it is drawn, while offsetX -75 gives -55 and it
                    // is skipped. The y test uses posY + baseY2 with no per-frame offset and no
                    // margin above 0.
                    if (posX + game.windyOffset[facing][frame] + game.offsetX >= -50 && posX + game.windyOffset[facing][frame] + game.offsetX < GameConstants.screenHeight && posY + baseY2 + game.offsetY > 0 && posY + baseY2 + game.offsetY < GameConstants.screenWidth + 50) {
                        // The shadow is drawn before the sprite so the sprite covers it. Anchor 3
                        // is Graphics.HCENTER | Graphics.VCENTER, so the shadow is centred on this
                        // point. Its x leaves out the per-frame offset, so the shadow stays still
                        // while the frame shifts: posX 100 with offsetX -20 centres it at x 99.
                        g.drawImage(game.hero.shadowImage, posX + 19 + game.offsetX, posY + baseY2 - 2 + game.offsetY, 3);
                        if (facing == 0) {
                            // 36 equals Graphics.BOTTOM | Graphics.LEFT. The offset table is
                            // indexed by facing and frame, but the frame rectangle row is indexed
                            // by frame alone, so both facings share it.
                            GraphicsUtil.drawImageAnchored(g, game.windyImage, posX + game.windyOffset[facing][frame] + game.offsetX, posY + baseY2 + game.offsetY, game.windyFramePos[frame][0], game.windyFramePos[frame][1], game.windyFramePos[frame][2], game.windyFramePos[frame][3], 36);
                        } else {
                            // The mirrored sheet reads the same windyFramePos row as the plain
                            // sheet. Its full width and height are passed along with that row.
                            GraphicsUtil.drawImageClipped(g, game.windyMirrorImage, posX + game.windyOffset[facing][frame] + game.offsetX, posY + baseY2 + game.offsetY, game.windyMirrorImage.getWidth(), game.windyMirrorImage.getHeight(), game.windyFramePos[frame][0], game.windyFramePos[frame][1], game.windyFramePos[frame][2], game.windyFramePos[frame][3], 36);
                        }
                    }
                    break;
                case 1:
                    if (posX + game.monkeyOffset[facing][frame] + game.offsetX >= -50 && posX + game.monkeyOffset[facing][frame] + game.offsetX < GameConstants.screenHeight && posY + baseY2 + game.offsetY > 0 && posY + baseY2 + game.offsetY < GameConstants.screenWidth + 50) {
                        g.drawImage(game.hero.shadowImage, posX + 15 + game.offsetX, posY + baseY2 - 5 + game.offsetY, 3);
                        if (facing == 0) {
                            GraphicsUtil.drawImageAnchored(g, game.monkeyImage, posX + game.monkeyOffset[facing][frame] + game.offsetX, posY + baseY2 + game.offsetY, game.monkeyFramePos[frame][0], game.monkeyFramePos[frame][1], game.monkeyFramePos[frame][2], game.monkeyFramePos[frame][3], 36);
                        } else {
                            GraphicsUtil.drawImageClipped(g, game.monkeyMirrorImage, posX + game.monkeyOffset[facing][frame] + game.offsetX, posY + baseY2 + game.offsetY, game.monkeyMirrorImage.getWidth(), game.monkeyMirrorImage.getHeight(), game.monkeyFramePos[frame][0], game.monkeyFramePos[frame][1], game.monkeyFramePos[frame][2], game.monkeyFramePos[frame][3], 36);
                        }
                    }
                    break;
                case 2:
                    if (posX + game.rainOffset[facing][frame] + game.offsetX >= -50 && posX + game.rainOffset[facing][frame] + game.offsetX < GameConstants.screenHeight && posY + baseY2 + game.offsetY > 0 && posY + baseY2 + game.offsetY < GameConstants.screenWidth + 50) {
                        // This shadow sits 28 pixels above the baseline, the largest lift of the
                        // ten states. The others lift it between 1 and 14.
                        g.drawImage(game.hero.shadowImage, posX + 15 + game.offsetX, posY + baseY2 - 28 + game.offsetY, 3);
                        if (facing == 0) {
                            GraphicsUtil.drawImageAnchored(g, game.rainImage, posX + game.rainOffset[facing][frame] + game.offsetX, posY + baseY2 + game.offsetY, game.rainFramePos[frame][0], game.rainFramePos[frame][1], game.rainFramePos[frame][2], game.rainFramePos[frame][3], 36);
                        } else {
                            GraphicsUtil.drawImageClipped(g, game.rainMirrorImage, posX + game.rainOffset[facing][frame] + game.offsetX, posY + baseY2 + game.offsetY, game.rainMirrorImage.getWidth(), game.rainMirrorImage.getHeight(), game.rainFramePos[frame][0], game.rainFramePos[frame][1], game.rainFramePos[frame][2], game.rainFramePos[frame][3], 36);
                        }
                    }
                    break;
                case 3:
                    if (posX + game.shunOffset[facing][frame] + game.offsetX >= -50 && posX + game.shunOffset[facing][frame] + game.offsetX < GameConstants.screenHeight && posY + baseY2 + game.offsetY > 0 && posY + baseY2 + game.offsetY < GameConstants.screenWidth + 50) {
                        g.drawImage(game.hero.shadowImage, posX + 15 + game.offsetX, posY + baseY2 - 10 + game.offsetY, 3);
                        if (facing == 0) {
                            GraphicsUtil.drawImageAnchored(g, game.shunImage, posX + game.shunOffset[facing][frame] + game.offsetX, posY + baseY2 + game.offsetY, game.shunFramePos[frame][0], game.shunFramePos[frame][1], game.shunFramePos[frame][2], game.shunFramePos[frame][3], 36);
                        } else {
                            GraphicsUtil.drawImageClipped(g, game.shunMirrorImage, posX + game.shunOffset[facing][frame] + game.offsetX, posY + baseY2 + game.offsetY, game.shunMirrorImage.getWidth(), game.shunMirrorImage.getHeight(), game.shunFramePos[frame][0], game.shunFramePos[frame][1], game.shunFramePos[frame][2], game.shunFramePos[frame][3], 36);
                        }
                    }
                    break;
                case 4:
                    if (posX + game.tiaoOffset[facing][frame] + game.offsetX >= -50 && posX + game.tiaoOffset[facing][frame] + game.offsetX < GameConstants.screenHeight && posY + baseY2 + game.offsetY > 0 && posY + baseY2 + game.offsetY < GameConstants.screenWidth + 50) {
                        g.drawImage(game.hero.shadowImage, posX + 15 + game.offsetX, posY + baseY2 - 3 + game.offsetY, 3);
                        if (facing == 0) {
                            GraphicsUtil.drawImageAnchored(g, game.tiaoImage, posX + game.tiaoOffset[facing][frame] + game.offsetX, posY + baseY2 + game.offsetY, game.tiaoFramePos[frame][0], game.tiaoFramePos[frame][1], game.tiaoFramePos[frame][2], game.tiaoFramePos[frame][3], 36);
                        } else {
                            GraphicsUtil.drawImageClipped(g, game.tiaoMirrorImage, posX + game.tiaoOffset[facing][frame] + game.offsetX, posY + baseY2 + game.offsetY, game.tiaoMirrorImage.getWidth(), game.tiaoMirrorImage.getHeight(), game.tiaoFramePos[frame][0], game.tiaoFramePos[frame][1], game.tiaoFramePos[frame][2], game.tiaoFramePos[frame][3], 36);
                        }
                    }
                    break;
                case 5:
                    if (posX + game.hengOffset[facing][frame] + game.offsetX >= -50 && posX + game.hengOffset[facing][frame] + game.offsetX < GameConstants.screenHeight && posY + baseY2 + game.offsetY > 0 && posY + baseY2 + game.offsetY < GameConstants.screenWidth + 50) {
                        g.drawImage(game.hero.shadowImage, posX + 15 + game.offsetX, posY + baseY2 - 6 + game.offsetY, 3);
                        if (facing == 0) {
                            GraphicsUtil.drawImageAnchored(g, game.hengImage, posX + game.hengOffset[facing][frame] + game.offsetX, posY + baseY2 + game.offsetY, game.hengFramePos[frame][0], game.hengFramePos[frame][1], game.hengFramePos[frame][2], game.hengFramePos[frame][3], 36);
                        } else {
                            GraphicsUtil.drawImageClipped(g, game.hengMirrorImage, posX + game.hengOffset[facing][frame] + game.offsetX, posY + baseY2 + game.offsetY, game.hengMirrorImage.getWidth(), game.hengMirrorImage.getHeight(), game.hengFramePos[frame][0], game.hengFramePos[frame][1], game.hengFramePos[frame][2], game.hengFramePos[frame][3], 36);
                        }
                    }
                    break;
                case 6:
                    if (posX + game.haOffset[facing][frame] + game.offsetX >= -50 && posX + game.haOffset[facing][frame] + game.offsetX < GameConstants.screenHeight && posY + baseY2 + game.offsetY > 0 && posY + baseY2 + game.offsetY < GameConstants.screenWidth + 50) {
                        g.drawImage(game.hero.shadowImage, posX + 15 + game.offsetX, posY + baseY2 - 6 + game.offsetY, 3);
                        if (facing == 0) {
                            GraphicsUtil.drawImageAnchored(g, game.haImage, posX + game.haOffset[facing][frame] + game.offsetX, posY + baseY2 + game.offsetY, game.haFramePos[frame][0], game.haFramePos[frame][1], game.haFramePos[frame][2], game.haFramePos[frame][3], 36);
                        } else {
                            GraphicsUtil.drawImageClipped(g, game.haMirrorImage, posX + game.haOffset[facing][frame] + game.offsetX, posY + baseY2 + game.offsetY, game.haMirrorImage.getWidth(), game.haMirrorImage.getHeight(), game.haFramePos[frame][0], game.haFramePos[frame][1], game.haFramePos[frame][2], game.haFramePos[frame][3], 36);
                        }
                    }
                    break;
                case 7:
                    if (posX + game.snakeOffset[facing][frame] + game.offsetX >= -50 && posX + game.snakeOffset[facing][frame] + game.offsetX < GameConstants.screenHeight && posY + baseY2 + game.offsetY > 0 && posY + baseY2 + game.offsetY < GameConstants.screenWidth + 50) {
                        g.drawImage(game.hero.shadowImage, posX + 15 + game.offsetX, posY + baseY2 - 1 + game.offsetY, 3);
                        if (facing == 0) {
                            GraphicsUtil.drawImageAnchored(g, game.snakeImage, posX + game.snakeOffset[facing][frame] + game.offsetX, posY + baseY2 + game.offsetY, game.snakeFramePos[frame][0], game.snakeFramePos[frame][1], game.snakeFramePos[frame][2], game.snakeFramePos[frame][3], 36);
                        } else {
                            GraphicsUtil.drawImageClipped(g, game.snakeMirrorImage, posX + game.snakeOffset[facing][frame] + game.offsetX, posY + baseY2 + game.offsetY, game.snakeMirrorImage.getWidth(), game.snakeMirrorImage.getHeight(), game.snakeFramePos[frame][0], game.snakeFramePos[frame][1], game.snakeFramePos[frame][2], game.snakeFramePos[frame][3], 36);
                        }
                    }
                    break;
                case 8:
                    if (posX + game.robbitOffset[facing][frame] + game.offsetX >= -50 && posX + game.robbitOffset[facing][frame] + game.offsetX < GameConstants.screenHeight && posY + baseY2 + game.offsetY > 0 && posY + baseY2 + game.offsetY < GameConstants.screenWidth + 50) {
                        // States 8 and 9 centre the shadow 12 pixels right of posX. State 0 uses
                        // 19 and the rest use 15.
                        g.drawImage(game.hero.shadowImage, posX + 12 + game.offsetX, posY + baseY2 - 1 + game.offsetY, 3);
                        if (facing == 0) {
                            GraphicsUtil.drawImageAnchored(g, game.robbitImage, posX + game.robbitOffset[facing][frame] + game.offsetX, posY + baseY2 + game.offsetY, game.robbitFramePos[frame][0], game.robbitFramePos[frame][1], game.robbitFramePos[frame][2], game.robbitFramePos[frame][3], 36);
                        } else {
                            GraphicsUtil.drawImageClipped(g, game.robbitMirrorImage, posX + game.robbitOffset[facing][frame] + game.offsetX, posY + baseY2 + game.offsetY, game.robbitMirrorImage.getWidth(), game.robbitMirrorImage.getHeight(), game.robbitFramePos[frame][0], game.robbitFramePos[frame][1], game.robbitFramePos[frame][2], game.robbitFramePos[frame][3], 36);
                        }
                    }
                    break;
                case 9:
                    if (posX + game.monkeyKingOffset[facing][frame] + game.offsetX >= -50 && posX + game.monkeyKingOffset[facing][frame] + game.offsetX < GameConstants.screenHeight && posY + baseY2 + game.offsetY > 0 && posY + baseY2 + game.offsetY < GameConstants.screenWidth + 50) {
                        g.drawImage(game.hero.shadowImage, posX + 12 + game.offsetX, posY + baseY2 - 14 + game.offsetY, 3);
                        if (facing == 0) {
                            GraphicsUtil.drawImageAnchored(g, game.monkeyKingImage, posX + game.monkeyKingOffset[facing][frame] + game.offsetX, posY + baseY2 + game.offsetY, game.monkeyKingFramePos[frame][0], game.monkeyKingFramePos[frame][1], game.monkeyKingFramePos[frame][2], game.monkeyKingFramePos[frame][3], 36);
                        } else {
                            GraphicsUtil.drawImageClipped(g, game.monkeyKingMirrorImage, posX + game.monkeyKingOffset[facing][frame] + game.offsetX, posY + baseY2 + game.offsetY, game.monkeyKingMirrorImage.getWidth(), game.monkeyKingMirrorImage.getHeight(), game.monkeyKingFramePos[frame][0], game.monkeyKingFramePos[frame][1], game.monkeyKingFramePos[frame][2], game.monkeyKingFramePos[frame][3], 36);
                        }
                    }
                    break;
                // Any state outside 0 to 9 draws nothing.
                default:
                    break;
            }
        }
    }
}

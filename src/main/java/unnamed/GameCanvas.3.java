package unnamed;
import TorraTor.GraphicsUtil;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas that draws one character per drawCharacter call. Every image and table it reads comes
 * from game, so game must be set before that call can run.
 */
public final class GameCanvas extends Canvas implements Runnable {
    private GameScene                    game;
    /**
     * Selects the character set drawCharacter uses; only 0 to 9 have images and tables.
     */
    private int                          state;
    private boolean                      started;
    /**
     * 0 draws the unmirrored sheet and any other value the mirrored one. It is also the row index
     * into the offset tables.
     */
    protected int                        facing;
    /**
     * Row index into framePos and column index into the offset tables. It is also compared with
     * each state's alert trigger frame.
     */
    protected int                        frame;
    /**
     * drawCharacter reads only its parity, to blink state 7 in mode 5.
     */
    private int                          frameTick;
    private int                          timer;
    private int                          waitFrame;
    private int                          actionFrame;
    /**
     * Hides the health bar, and in mode 5 hides the state-7 hero and sprite as well.
     */
    protected boolean                    paused;
    /**
     * In drawCharacter, 0 and 3 allow the health bar, 5 makes state 7 blink, and 6 enables the
     * alert.
     */
    protected byte                       mode;
    private int                          baseX;
    private int                          baseY;
    protected int                        posX;
    protected int                        posY;
    /**
     * The health bar shows only when this is above 10, and it also sets how far above the
     * character the bar sits.
     */
    protected int                        hitHeight;
    /**
     * The red width grows with this value: 49 * damageTaken / hp pixels.
     */
    protected int                        damageTaken;
    /**
     * Divisor for the red width, so it must be nonzero whenever the bar can show.
     */
    protected int                        hp;
    protected boolean                    locked;
    /**
     * True hides the character sprite but not the hero or the alert.
     */
    private boolean                      active;
    /**
     * Position in the 30-step alert timeline; only 0 to 29 draw anything.
     */
    protected int                        actionTick;
    private int                          animFrame;
    /**
     * Painted on top of everything when dirty is set.
     */
    protected OverlayPanel               frame2;
    /**
     * Added to the y of the character sprites, the alert and the bar in every state, and to the
     * hero in every state except 0.
     */
    protected int                        baseY2;
    /**
     * Gates painting of frame2.
     */
    protected boolean                    dirty;

    // Draws the hero, the current character sprite, the alert effect, the health bar and the overlay.
    protected final void drawCharacter(Graphics g) {
        // state picks one of ten character sets, 0 to 9. Each set has its own image, mirrored
        // image, offset table, framePos table, hero nudge and alert trigger frame. Any other state
        // draws no hero, sprite or alert, but still reaches the bar and overlay below.
        switch (state) {
            case 0:
                // The hero is drawn first, so the character sprite, alert, bar and overlay all
                // paint over it. Anchor 3 is Graphics.HCENTER | Graphics.VCENTER, so the given
                // point is the hero's centre. Each state uses its own constant x and y nudge. This
                // state alone leaves baseY2 out of the hero's y.
                g.drawImage(game.hero.image, 19 + posX + game.offsetX, -2 + posY + game.offsetY,
                             3);
                // When active is true the character sprite is skipped, but the hero and the alert
                // still draw.
                if (!active) {
                    // facing 0 draws from the unmirrored sheet. The x adds the state's offset
                    // table at [facing][frame], so that table holds a row per facing value and a
                    // column per frame. framePos must have a row, with at least four entries, for
                    // every frame this state can reach.
                    if (facing == 0) {
                        // The last argument, 36, equals Graphics.BOTTOM | Graphics.LEFT in MIDP.
                        GraphicsUtil.drawImageAnchored(g, game.windyImage,
                                     posX + game.windyOffset[facing][frame] + game.offsetX,
                                     posY + baseY2 + game.offsetY,
                                     game.windyFramePos[frame][0],
                                     game.windyFramePos[frame][1],
                                     game.windyFramePos[frame][2],
                                     game.windyFramePos[frame][3],
                                     36);
                    } else {
                        // Any nonzero facing draws the mirrored sheet. It passes the sheet's full
                        // width and height with the same framePos entries the unmirrored branch
                        // uses, so one framePos table serves both sheets; only the offset row
                        // changes with facing.
                        GraphicsUtil.drawImageClipped(g,
                                               game.windyMirrorImage,
                                               posX + game.windyOffset[facing][frame] + game.offsetX,
                                               posY + baseY2 + game.offsetY,
                                               game.windyMirrorImage.getWidth(),
                                               game.windyMirrorImage.getHeight(),
                                               game.windyFramePos[frame][0],
                                               game.windyFramePos[frame][1],
                                               game.windyFramePos[frame][2],
                                               game.windyFramePos[frame][3],
                                               36);
                    }
                }
                // The alert shows only in mode 6, and only while frame equals a trigger value that
                // differs by state. The triggers are 3 here, 4 for state 1, 7 for state 2, 5 for
                // states 3 and 8, 0 for state 4, 8 for states 5 and 6, 6 for state 7, and 3 for
                // state 9. It is drawn whether or not active hides the character sprite.
                if (mode == 6 && frame == 3) {
                    // The alert plays on actionTick as a 30-step timeline. Tick 0 draws alert
                    // frame 1, ticks 1-2 frame 2, ticks 3-4 frame 3, and ticks 5-21 hold frame 4.
                    // It then steps back: 22-23 frame 3, 24-25 frame 2, 26-27 frame 1, and 28-29
                    // frame 0. Any other tick, including negatives and 30 or more, draws nothing.
                    // The x is posX + 28 with no facing offset, so the alert lands at the same
                    // spot for either facing. game.offsetX and game.offsetY go in as separate
                    // arguments rather than being added here. The same timeline is repeated for
                    // every state below.
                    switch (actionTick) {
                        case 0:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 1);
                            break;
                        case 1:
                        case 2:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 2);
                            break;
                        case 3:
                        case 4:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 3);
                            break;
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                        case 21:
                            // During the hold, x jitters by one pixel: odd ticks add 1 (tick 7
                            // gives posX + 29) and even ticks add 0 (tick 8 gives posX + 28).
                            // actionTick % 2 cannot be negative here, since only ticks 5 to 21
                            // reach this case.
                            game.alertSound.drawFrame(g, posX + 28 + actionTick % 2, posY + baseY2,
                                  game.offsetX, game.offsetY, 4);
                            break;
                        case 22:
                        case 23:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 3);
                            break;
                        case 24:
                        case 25:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 2);
                            break;
                        case 26:
                        case 27:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 1);
                            break;
                        case 28:
                        case 29:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 0);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 1:
                g.drawImage(game.hero.image, 15 + posX + game.offsetX, -5 + posY + baseY2 + game.offsetY,
                             3);
                if (!active) {
                    if (facing == 0) {
                        GraphicsUtil.drawImageAnchored(g, game.monkeyImage,
                                     posX + game.monkeyOffset[facing][frame] + game.offsetX,
                                     posY + baseY2 + game.offsetY,
                                     game.monkeyFramePos[frame][0],
                                     game.monkeyFramePos[frame][1],
                                     game.monkeyFramePos[frame][2],
                                     game.monkeyFramePos[frame][3],
                                     36);
                    } else {
                        GraphicsUtil.drawImageClipped(g,
                                               game.monkeyMirrorImage,
                                               posX + game.monkeyOffset[facing][frame] + game.offsetX,
                                               posY + baseY2 + game.offsetY,
                                               game.monkeyMirrorImage.getWidth(),
                                               game.monkeyMirrorImage.getHeight(),
                                               game.monkeyFramePos[frame][0],
                                               game.monkeyFramePos[frame][1],
                                               game.monkeyFramePos[frame][2],
                                               game.monkeyFramePos[frame][3],
                                               36);
                    }
                }
                if (mode == 6 && frame == 4) {
                    switch (actionTick) {
                        case 0:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 1);
                            break;
                        case 1:
                        case 2:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 2);
                            break;
                        case 3:
                        case 4:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 3);
                            break;
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                        case 21:
                            game.alertSound.drawFrame(g, posX + 28 + actionTick % 2, posY + baseY2,
                                  game.offsetX, game.offsetY, 4);
                            break;
                        case 22:
                        case 23:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 3);
                            break;
                        case 24:
                        case 25:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 2);
                            break;
                        case 26:
                        case 27:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 1);
                            break;
                        case 28:
                        case 29:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 0);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 2:
                g.drawImage(game.hero.image, 15 + posX + game.offsetX, -28 + posY + baseY2 + game.offsetY,
                             3);
                if (!active) {
                    if (facing == 0) {
                        GraphicsUtil.drawImageAnchored(g, game.rainImage,
                                     posX + game.rainOffset[facing][frame] + game.offsetX,
                                     posY + baseY2 + game.offsetY,
                                     game.rainFramePos[frame][0],
                                     game.rainFramePos[frame][1],
                                     game.rainFramePos[frame][2],
                                     game.rainFramePos[frame][3],
                                     36);
                    } else {
                        GraphicsUtil.drawImageClipped(g,
                                               game.rainMirrorImage,
                                               posX + game.rainOffset[facing][frame] + game.offsetX,
                                               posY + baseY2 + game.offsetY,
                                               game.rainMirrorImage.getWidth(),
                                               game.rainMirrorImage.getHeight(),
                                               game.rainFramePos[frame][0],
                                               game.rainFramePos[frame][1],
                                               game.rainFramePos[frame][2],
                                               game.rainFramePos[frame][3],
                                               36);
                    }
                }
                // State 2 draws the same alert timeline 13 pixels higher than every other state.
                if (mode == 6 && frame == 7) {
                    switch (actionTick) {
                        case 0:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2 - 13, game.offsetX,
                                  game.offsetY, 1);
                            break;
                        case 1:
                        case 2:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2 - 13,
                                  game.offsetX, game.offsetY, 2);
                            break;
                        case 3:
                        case 4:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2 - 13,
                                  game.offsetX, game.offsetY, 3);
                            break;
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                        case 21:
                            game.alertSound.drawFrame(g, posX + 28 + actionTick % 2,
                                  posY + baseY2 - 13, game.offsetX, game.offsetY, 4);
                            break;
                        case 22:
                        case 23:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2 - 13,
                                  game.offsetX, game.offsetY, 3);
                            break;
                        case 24:
                        case 25:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2 - 13,
                                  game.offsetX, game.offsetY, 2);
                            break;
                        case 26:
                        case 27:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2 - 13,
                                  game.offsetX, game.offsetY, 1);
                            break;
                        case 28:
                        case 29:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2 - 13,
                                  game.offsetX, game.offsetY, 0);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 3:
                g.drawImage(game.hero.image, 15 + posX + game.offsetX, -10 + posY + baseY2 + game.offsetY,
                             3);
                if (!active) {
                    if (facing == 0) {
                        GraphicsUtil.drawImageAnchored(g, game.shunImage,
                                     posX + game.shunOffset[facing][frame] + game.offsetX,
                                     posY + baseY2 + game.offsetY,
                                     game.shunFramePos[frame][0],
                                     game.shunFramePos[frame][1],
                                     game.shunFramePos[frame][2],
                                     game.shunFramePos[frame][3],
                                     36);
                    } else {
                        GraphicsUtil.drawImageClipped(g,
                                               game.shunMirrorImage,
                                               posX + game.shunOffset[facing][frame] + game.offsetX,
                                               posY + baseY2 + game.offsetY,
                                               game.shunMirrorImage.getWidth(),
                                               game.shunMirrorImage.getHeight(),
                                               game.shunFramePos[frame][0],
                                               game.shunFramePos[frame][1],
                                               game.shunFramePos[frame][2],
                                               game.shunFramePos[frame][3],
                                               36);
                    }
                }
                if (mode == 6 && frame == 5) {
                    switch (actionTick) {
                        case 0:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 1);
                            break;
                        case 1:
                        case 2:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 2);
                            break;
                        case 3:
                        case 4:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 3);
                            break;
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                        case 21:
                            game.alertSound.drawFrame(g, posX + 28 + actionTick % 2, posY + baseY2,
                                  game.offsetX, game.offsetY, 4);
                            break;
                        case 22:
                        case 23:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 3);
                            break;
                        case 24:
                        case 25:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 2);
                            break;
                        case 26:
                        case 27:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 1);
                            break;
                        case 28:
                        case 29:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 0);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 4:
                g.drawImage(game.hero.image, 15 + posX + game.offsetX, -3 + posY + baseY2 + game.offsetY,
                             3);
                if (!active) {
                    if (facing == 0) {
                        GraphicsUtil.drawImageAnchored(g, game.tiaoImage,
                                     posX + game.tiaoOffset[facing][frame] + game.offsetX,
                                     posY + baseY2 + game.offsetY,
                                     game.tiaoFramePos[frame][0],
                                     game.tiaoFramePos[frame][1],
                                     game.tiaoFramePos[frame][2],
                                     game.tiaoFramePos[frame][3],
                                     36);
                    } else {
                        GraphicsUtil.drawImageClipped(g,
                                               game.tiaoMirrorImage,
                                               posX + game.tiaoOffset[facing][frame] + game.offsetX,
                                               posY + baseY2 + game.offsetY,
                                               game.tiaoMirrorImage.getWidth(),
                                               game.tiaoMirrorImage.getHeight(),
                                               game.tiaoFramePos[frame][0],
                                               game.tiaoFramePos[frame][1],
                                               game.tiaoFramePos[frame][2],
                                               game.tiaoFramePos[frame][3],
                                               36);
                    }
                }
                if (mode == 6 && frame == 0) {
                    switch (actionTick) {
                        case 0:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 1);
                            break;
                        case 1:
                        case 2:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 2);
                            break;
                        case 3:
                        case 4:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 3);
                            break;
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                        case 21:
                            game.alertSound.drawFrame(g, posX + 28 + actionTick % 2, posY + baseY2,
                                  game.offsetX, game.offsetY, 4);
                            break;
                        case 22:
                        case 23:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 3);
                            break;
                        case 24:
                        case 25:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 2);
                            break;
                        case 26:
                        case 27:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 1);
                            break;
                        case 28:
                        case 29:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 0);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 5:
                g.drawImage(game.hero.image, 15 + posX + game.offsetX, -6 + posY + baseY2 + game.offsetY,
                             3);
                if (!active) {
                    if (facing == 0) {
                        GraphicsUtil.drawImageAnchored(g, game.hengImage,
                                     posX + game.hengOffset[facing][frame] + game.offsetX,
                                     posY + baseY2 + game.offsetY,
                                     game.hengFramePos[frame][0],
                                     game.hengFramePos[frame][1],
                                     game.hengFramePos[frame][2],
                                     game.hengFramePos[frame][3],
                                     36);
                    } else {
                        GraphicsUtil.drawImageClipped(g,
                                               game.hengMirrorImage,
                                               posX + game.hengOffset[facing][frame] + game.offsetX,
                                               posY + baseY2 + game.offsetY,
                                               game.hengMirrorImage.getWidth(),
                                               game.hengMirrorImage.getHeight(),
                                               game.hengFramePos[frame][0],
                                               game.hengFramePos[frame][1],
                                               game.hengFramePos[frame][2],
                                               game.hengFramePos[frame][3],
                                               36);
                    }
                }
                if (mode == 6 && frame == 8) {
                    switch (actionTick) {
                        case 0:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 1);
                            break;
                        case 1:
                        case 2:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 2);
                            break;
                        case 3:
                        case 4:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 3);
                            break;
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                        case 21:
                            game.alertSound.drawFrame(g, posX + 28 + actionTick % 2, posY + baseY2,
                                  game.offsetX, game.offsetY, 4);
                            break;
                        case 22:
                        case 23:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 3);
                            break;
                        case 24:
                        case 25:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 2);
                            break;
                        case 26:
                        case 27:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 1);
                            break;
                        case 28:
                        case 29:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 0);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 6:
                g.drawImage(game.hero.image, 15 + posX + game.offsetX, -6 + posY + baseY2 + game.offsetY,
                             3);
                if (!active) {
                    if (facing == 0) {
                        GraphicsUtil.drawImageAnchored(g, game.haImage,
                                     posX + game.haOffset[facing][frame] + game.offsetX,
                                     posY + baseY2 + game.offsetY,
                                     game.haFramePos[frame][0],
                                     game.haFramePos[frame][1],
                                     game.haFramePos[frame][2],
                                     game.haFramePos[frame][3],
                                     36);
                    } else {
                        GraphicsUtil.drawImageClipped(g,
                                               game.haMirrorImage,
                                               posX + game.haOffset[facing][frame] + game.offsetX,
                                               posY + baseY2 + game.offsetY,
                                               game.haMirrorImage.getWidth(),
                                               game.haMirrorImage.getHeight(),
                                               game.haFramePos[frame][0],
                                               game.haFramePos[frame][1],
                                               game.haFramePos[frame][2],
                                               game.haFramePos[frame][3],
                                               36);
                    }
                }
                if (mode == 6 && frame == 8) {
                    switch (actionTick) {
                        case 0:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 1);
                            break;
                        case 1:
                        case 2:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 2);
                            break;
                        case 3:
                        case 4:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 3);
                            break;
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                        case 21:
                            game.alertSound.drawFrame(g, posX + 28 + actionTick % 2, posY + baseY2,
                                  game.offsetX, game.offsetY, 4);
                            break;
                        case 22:
                        case 23:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 3);
                            break;
                        case 24:
                        case 25:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 2);
                            break;
                        case 26:
                        case 27:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 1);
                            break;
                        case 28:
                        case 29:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 0);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 7:
                // In mode 5 this state blinks: hero and sprite draw only on odd frameTick values,
                // and not at all while paused. In any other mode they draw on every call, paused
                // or not. A negative odd frameTick also counts as odd, since -1 % 2 is -1, which
                // is not 0.
                if (mode != 5) {
                    g.drawImage(game.hero.image, 15 + posX + game.offsetX, -1 + posY + baseY2 + game.offsetY,
                                 3);
                    if (!active) {
                        if (facing == 0) {
                            GraphicsUtil.drawImageAnchored(g, game.snakeImage,
                                         posX + game.snakeOffset[facing][frame] + game.offsetX,
                                         posY + baseY2 + game.offsetY,
                                         game.snakeFramePos[frame][0],
                                         game.snakeFramePos[frame][1],
                                         game.snakeFramePos[frame][2],
                                         game.snakeFramePos[frame][3],
                                         36);
                        } else {
                            GraphicsUtil.drawImageClipped(g,
                                                   game.snakeMirrorImage,
                                                   posX + game.snakeOffset[facing][frame] + game.offsetX,
                                                   posY + baseY2 + game.offsetY,
                                                   game.snakeMirrorImage.getWidth(),
                                                   game.snakeMirrorImage.getHeight(),
                                                   game.snakeFramePos[frame][0],
                                                   game.snakeFramePos[frame][1],
                                                   game.snakeFramePos[frame][2],
                                                   game.snakeFramePos[frame][3],
                                                   36);
                        }
                    }
                } else if (frameTick % 2 != 0 && !paused) {
                    g.drawImage(game.hero.image, 15 + posX + game.offsetX, -1 + posY + baseY2 + game.offsetY,
                                 3);
                    if (!active) {
                        if (facing == 0) {
                            GraphicsUtil.drawImageAnchored(g, game.snakeImage,
                                         posX + game.snakeOffset[facing][frame] + game.offsetX,
                                         posY + baseY2 + game.offsetY,
                                         game.snakeFramePos[frame][0],
                                         game.snakeFramePos[frame][1],
                                         game.snakeFramePos[frame][2],
                                         game.snakeFramePos[frame][3],
                                         36);
                        } else {
                            GraphicsUtil.drawImageClipped(g,
                                                   game.snakeMirrorImage,
                                                   posX + game.snakeOffset[facing][frame] + game.offsetX,
                                                   posY + baseY2 + game.offsetY,
                                                   game.snakeMirrorImage.getWidth(),
                                                   game.snakeMirrorImage.getHeight(),
                                                   game.snakeFramePos[frame][0],
                                                   game.snakeFramePos[frame][1],
                                                   game.snakeFramePos[frame][2],
                                                   game.snakeFramePos[frame][3],
                                                   36);
                        }
                    }
                }
                if (mode == 6 && frame == 6) {
                    switch (actionTick) {
                        case 0:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 1);
                            break;
                        case 1:
                        case 2:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 2);
                            break;
                        case 3:
                        case 4:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 3);
                            break;
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                        case 21:
                            game.alertSound.drawFrame(g, posX + 28 + actionTick % 2, posY + baseY2,
                                  game.offsetX, game.offsetY, 4);
                            break;
                        case 22:
                        case 23:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 3);
                            break;
                        case 24:
                        case 25:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 2);
                            break;
                        case 26:
                        case 27:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 1);
                            break;
                        case 28:
                        case 29:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 0);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 8:
                g.drawImage(game.hero.image, 12 + posX + game.offsetX, -1 + posY + baseY2 + game.offsetY,
                             3);
                if (!active) {
                    if (facing == 0) {
                        GraphicsUtil.drawImageAnchored(g, game.robbitImage,
                                     posX + game.robbitOffset[facing][frame] + game.offsetX,
                                     posY + baseY2 + game.offsetY,
                                     game.robbitFramePos[frame][0],
                                     game.robbitFramePos[frame][1],
                                     game.robbitFramePos[frame][2],
                                     game.robbitFramePos[frame][3],
                                     36);
                    } else {
                        GraphicsUtil.drawImageClipped(g,
                                               game.robbitMirrorImage,
                                               posX + game.robbitOffset[facing][frame] + game.offsetX,
                                               posY + baseY2 + game.offsetY,
                                               game.robbitMirrorImage.getWidth(),
                                               game.robbitMirrorImage.getHeight(),
                                               game.robbitFramePos[frame][0],
                                               game.robbitFramePos[frame][1],
                                               game.robbitFramePos[frame][2],
                                               game.robbitFramePos[frame][3],
                                               36);
                    }
                }
                if (mode == 6 && frame == 5) {
                    switch (actionTick) {
                        case 0:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 1);
                            break;
                        case 1:
                        case 2:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 2);
                            break;
                        case 3:
                        case 4:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 3);
                            break;
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                        case 21:
                            game.alertSound.drawFrame(g, posX + 28 + actionTick % 2, posY + baseY2,
                                  game.offsetX, game.offsetY, 4);
                            break;
                        case 22:
                        case 23:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 3);
                            break;
                        case 24:
                        case 25:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 2);
                            break;
                        case 26:
                        case 27:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 1);
                            break;
                        case 28:
                        case 29:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 0);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 9:
                g.drawImage(game.hero.image, 12 + posX + game.offsetX, -14 + posY + baseY2 + game.offsetY,
                             3);
                if (!active) {
                    if (facing == 0) {
                        GraphicsUtil.drawImageAnchored(g, game.monkeyKingImage,
                                     posX + game.monkeyKingOffset[facing][frame] + game.offsetX,
                                     posY + baseY2 + game.offsetY,
                                     game.monkeyKingFramePos[frame][0],
                                     game.monkeyKingFramePos[frame][1],
                                     game.monkeyKingFramePos[frame][2],
                                     game.monkeyKingFramePos[frame][3],
                                     36);
                    } else {
                        GraphicsUtil.drawImageClipped(g,
                                               game.monkeyKingMirrorImage,
                                               posX + game.monkeyKingOffset[facing][frame] + game.offsetX,
                                               posY + baseY2 + game.offsetY,
                                               game.monkeyKingMirrorImage.getWidth(),
                                               game.monkeyKingMirrorImage.getHeight(),
                                               game.monkeyKingFramePos[frame][0],
                                               game.monkeyKingFramePos[frame][1],
                                               game.monkeyKingFramePos[frame][2],
                                               game.monkeyKingFramePos[frame][3],
                                               36);
                    }
                }
                if (mode == 6 && frame == 3) {
                    switch (actionTick) {
                        case 0:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 1);
                            break;
                        case 1:
                        case 2:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 2);
                            break;
                        case 3:
                        case 4:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 3);
                            break;
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                        case 21:
                            game.alertSound.drawFrame(g, posX + 28 + actionTick % 2, posY + baseY2,
                                  game.offsetX, game.offsetY, 4);
                            break;
                        case 22:
                        case 23:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 3);
                            break;
                        case 24:
                        case 25:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 2);
                            break;
                        case 26:
                        case 27:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 1);
                            break;
                        case 28:
                        case 29:
                            game.alertSound.drawFrame(g, posX + 28, posY + baseY2, game.offsetX,
                                  game.offsetY, 0);
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
        // dx is one fixed entry from row 1 of the current state's offset table, the row a facing
        // of 1 reads, so it is the same whatever facing is. Half of it shifts the bar's left edge:
        // a windyOffset[1][9] of 20 starts the bar at posX + 10. Each table needs at least the
        // column read here. A state outside 0 to 9 keeps dx at 0, so the bar starts at posX.
        int dx = 0;
        switch (state) {
            case 0:
                dx = game.windyOffset[1][9];
                break;
            case 1:
                dx = game.monkeyOffset[1][2];
                break;
            case 2:
                dx = game.rainOffset[1][11];
                break;
            case 3:
                dx = game.shunOffset[1][10];
                break;
            case 4:
                dx = game.tiaoOffset[1][8];
                break;
            case 5:
                dx = game.hengOffset[1][3];
                break;
            case 6:
                dx = game.haOffset[1][3];
                break;
            case 7:
                dx = game.snakeOffset[1][0];
                break;
            case 8:
                dx = game.robbitOffset[1][0];
                break;
            case 9:
                dx = game.monkeyKingOffset[1][0];
                break;
            default:
                break;
        }
        // The bar shows only in modes 0 and 3, only when not paused, and only when hitHeight is
        // above 10. hitHeight also lifts the bar, whose top sits hitHeight + 7 pixels above posY +
        // baseY2. Unlike the sprites and the alert, the bar leaves out game.offsetX and
        // game.offsetY.
        if ((mode == 0 || mode == 3) && !paused && hitHeight > 10) {
            g.setColor(0 << 16 | 51 << 8 | 153);
            g.fillRect(posX + dx / 2, posY + baseY2 - hitHeight - 7, 50, 5);
            g.setColor(255 << 16 | 255 << 8 | 255);
            // MIDP drawRect covers width + 1 by height + 1 pixels, so this outline spans 51 by 6
            // around the 50 by 5 blue fill. It must come after the fill, or the fill would paint
            // over its top and left edges.
            g.drawRect(posX + dx / 2, posY + baseY2 - hitHeight - 7, 50, 5);
            g.setColor(255 << 16 | 0 << 8 | 0);
            // Red width is 49 * damageTaken / hp, multiplied before dividing so integer division
            // keeps precision: hp 100 and damageTaken 30 give 1470 / 100 = 14 pixels, where 49 *
            // (30 / 100) would give 0. hp must not be zero whenever the bar can show, or the
            // division throws ArithmeticException. A damageTaken above hp makes the red run past
            // the 49-pixel inner width. The red grows with damage taken. It starts one pixel in
            // from the frame's x and y and is 4 high, so it sits inside the outline.
            g.fillRect(posX + dx / 2 + 1, posY + baseY2 - hitHeight + 1 - 7,
                    49 * damageTaken / hp, 4);
        }
        // The overlay paints last, so it lies over everything else. It paints only while dirty is
        // set, and frame2 must be non-null then.
        if (dirty) {
            frame2.paint(g);
        }
    }
}

/*
 * Runs the dig attack in battle as a per-tick state machine. checkLaunch starts it once active is
 * set, update advances it one step, and draw renders the current frame at posX/posY shifted by the
 * world offset. The sprite burrows from its home at (200, 280) toward the target enemy, plays a
 * retreat sequence and then a damaging strike, and burrows back until it passes x 200. On arrival
 * it resets itself and clears the player's turn flag and each enemy's turn flags. load must run
 * before draw or update, and reset places the sprite at home.
 */
package unnamed;

import TorraTor.GraphicsUtil;
import TorraTor.MediaUtil;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * DigAttack 动画类 - 处理挖地攻击动画
 */
public final class DigAttackAnimation {
    /**
     * Set by checkLaunch so that one activation starts the attack only once; cleared when the
     * sprite gets home.
     */
    private boolean launched = false;
    /**
     * Set from outside to request the attack; update clears it on return.
     */
    protected boolean active = false;
    /**
     * Base damage; the hit removes power plus the world's turnRoll.
     */
    protected int power = 0;
    private Image digImage;
    private Image flippedImage;
    /**
     * For each frameId, the source rectangle {x, y, width, height} in dig.png. The width and
     * height also size the hit test.
     */
    private int[][] frameRects = null;
    /**
     * Row chosen by phase, column by frameId; the value is the x shift of the drawn frame from
     * posX.
     */
    private int[][] frameOffsets = null;
    /**
     * Each sequence lists one frameId per tick, and most show each frame for two ticks.
     */
    private int[] riseFrames = null, strikeFrames = null, retreatFrames = null, idleFrames = null, digFrames = null;
    private Hero game;
    /**
     * Position within the current sequence; frameId holds the entry it selects.
     */
    private int frameIndex;
    private int frameId;
    private int posX;
    private int posY;
    /**
     * 0 is the idle loop, 1 an approach at 5 px per tick, 2 the retreat frames, 3 the strike, and
     * 4 burrowing at 15 px per tick.
     */
    private int state;
    /**
     * 0 while heading to the enemy and 1 while heading home; it selects the image, the offset row
     * and the direction of movement.
     */
    private int phase;

    protected DigAttackAnimation(Hero game) {
        this.game = game;
    }

    /**
     * Builds the frame tables and the mirrored copy of the sheet. frameRects has 13 entries, and
     * 12 is the highest frameId any sequence uses.
     */
    protected final void load() {
        this.digImage = GraphicsUtil.loadImage("/pic/dig.png");
        this.flippedImage = MediaUtil.flipImage(this.digImage);
        this.frameRects = new int[][]{
                {0, 1, 51, 45}, {51, 1, 52, 45}, {103, 0, 53, 46}, {156, 2, 49, 44},
                {205, 1, 46, 45}, {251, 1, 49, 45}, {300, 0, 51, 46}, {351, 0, 48, 46},
                {399, 0, 44, 46}, {443, 5, 57, 41}, {500, 0, 62, 46}, {562, 14, 67, 32}, {629, 19, 69, 27}};
        this.frameOffsets = new int[][]{
                {-19, -20, -21, -19, -17, -18, -20, -18, -16, -20, -20, -20, -20},
                {-14, -15, -15, -13, -12, -14, -14, -13, -11, -15, -15, -15, -15}};
        this.riseFrames = new int[]{2, 2, 3, 3};
        this.strikeFrames = new int[]{6, 6, 7, 7, 8, 8, 6, 6};
        this.retreatFrames = new int[]{4, 4, 5, 5};
        this.idleFrames = new int[]{0, 0, 0, 1, 1, 1};
        this.digFrames = new int[]{9, 9, 12, 12, 11, 11, 10, 10};
        System.gc();
    }

    /**
     * Returns to idle at the home point. The constructor leaves posX and posY at 0, so this is
     * needed before the first draw.
     */
    protected final void reset() {
        this.frameIndex = 0;
        this.frameId = 0;
        this.posX = 200;
        this.posY = 280;
        this.state = 0;
        this.phase = 0;
        this.active = false;
        this.launched = false;
    }

    /**
     * The return phase (phase 1) draws from the mirrored image.
     */
    protected final void draw(final Graphics graphics) {
        // The shadow is centred 7 px right of posX and 4 px above posY. The frame is anchored at
        // its bottom-left, so posY is the sprite's ground line.
        if (this.phase == 0) {
            graphics.drawImage(this.game.bigShadow, this.posX + 7 + this.game.world.offsetX, this.posY - 4 + this.game.world.offsetY, Graphics.HCENTER | Graphics.VCENTER);
            GraphicsUtil.drawImageAnchored(graphics, this.digImage, this.posX + this.frameOffsets[this.phase][this.frameId] + this.game.world.offsetX, this.posY + this.game.world.offsetY,
                    this.frameRects[this.frameId][0], this.frameRects[this.frameId][1], this.frameRects[this.frameId][2], this.frameRects[this.frameId][3], Graphics.BOTTOM | Graphics.LEFT);
        } else {
            // Shadow 8 px right instead of 7; the full sheet size is passed along with the source
            // rectangle.
            graphics.drawImage(this.game.bigShadow, this.posX + 8 + this.game.world.offsetX, this.posY - 4 + this.game.world.offsetY, Graphics.HCENTER | Graphics.VCENTER);
            GraphicsUtil.drawImageClipped(graphics, this.flippedImage, this.posX + this.frameOffsets[this.phase][this.frameId] + this.game.world.offsetX, this.posY + this.game.world.offsetY,
                    this.digImage.getWidth(), this.digImage.getHeight(), this.frameRects[this.frameId][0], this.frameRects[this.frameId][1], this.frameRects[this.frameId][2], this.frameRects[this.frameId][3], Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    /**
     * Starts directly in the burrowing state 4 at its first frame. The launched flag keeps
     * repeated calls from restarting it while active stays true.
     */
    protected final void checkLaunch() {
        if (this.active && !this.launched) {
            this.state = 4;
            this.frameIndex = 0;
            this.frameId = this.digFrames[this.frameIndex];
            this.launched = true;
        }
    }

    /**
     * Advances one tick. Each state either loops its sequence while moving, or plays it once and
     * hands over: 4 goes to 2 on hitting the enemy, 2 to 3 after four retreat frames, 3 back to 4
     * in phase 1 after eight strike frames, and 4 to 0 once home.
     */
    protected final void update() {
        switch (this.state) {
            case 0:
                // The idle sequence loops over indices 0..5, showing frame 0 for three ticks and
                // then frame 1 for three ticks.
                if (this.frameIndex < this.idleFrames.length - 1) {
                    ++this.frameIndex;
                } else {
                    this.frameIndex = 0;
                }
                this.frameId = this.idleFrames[this.frameIndex];
                break;
            case 1:
                if (this.frameIndex < this.riseFrames.length - 1) {
                    ++this.frameIndex;
                } else {
                    this.frameIndex = 0;
                }
                if (this.phase == 0) {
                    // For target 0, y decreases; otherwise it increases. Either way y is clamped
                    // at the enemy's posY + baseY2 while x keeps falling.
                    if (this.game.targetIndex == 0) {
                        this.posY -= 5;
                        if (this.posY < this.game.world.battleEnemies[this.game.targetIndex].posY + this.game.world.battleEnemies[this.game.targetIndex].baseY2) {
                            this.posY = this.game.world.battleEnemies[this.game.targetIndex].posY + this.game.world.battleEnemies[this.game.targetIndex].baseY2;
                        }
                    } else {
                        this.posY += 5;
                        if (this.posY > this.game.world.battleEnemies[this.game.targetIndex].posY + this.game.world.battleEnemies[this.game.targetIndex].baseY2) {
                            this.posY = this.game.world.battleEnemies[this.game.targetIndex].posY + this.game.world.battleEnemies[this.game.targetIndex].baseY2;
                        }
                    }
                    this.posX -= 5;
                    // The hit test uses the current frame's size at x - 10, and a hit starts the
                    // retreat frames. This path leaves by break, so the riseFrames assignment
                    // below is skipped.
                    if (this.game.checkHitBox(this.posX - 10, this.posY, this.frameRects[this.frameId][2], this.frameRects[this.frameId][3])) {
                        this.state = 2;
                        this.frameIndex = 0;
                        this.frameId = this.retreatFrames[this.frameIndex];
                        break;
                    }
                } else {
                    if (this.game.targetIndex == 0) {
                        this.posY += 5;
                        if (this.posY > 280) {
                            this.posY = 280;
                        }
                    } else {
                        this.posY -= 5;
                        if (this.posY < 280) {
                            this.posY = 280;
                        }
                    }
                    this.posX += 5;
                    if (this.posX > 200) {
                        this.active = false;
                        this.launched = false;
                        this.game.world.playerTurn = false;
                        for (int index = 0; index < this.game.world.battleEnemies.length; ++index) {
                            this.game.world.battleEnemies[index].turnDone = false;
                            this.game.world.battleEnemies[index].done = false;
                        }
                        this.posX = 200;
                        this.posY = 280;
                        this.state = 0;
                        this.phase = 0;
                        this.frameIndex = 0;
                        this.frameId = this.idleFrames[this.frameIndex];
                        return;
                    }
                }
                this.frameId = this.riseFrames[this.frameIndex];
                break;
            case 2:
                if (this.frameIndex < this.retreatFrames.length - 1) {
                    ++this.frameIndex;
                    this.frameId = this.retreatFrames[this.frameIndex];
                    break;
                }
                this.state = 3;
                this.frameIndex = 0;
                this.frameId = this.strikeFrames[this.frameIndex];
                break;
            case 3:
                // Damage lands on the tick when frameIndex is 3, which is the fourth update in
                // this state. With power 80 and turnRoll 7, the enemy's damageTaken drops by 87.
                if (this.frameIndex == 3) {
                    this.game.world.battleEnemies[this.game.targetIndex].damageTaken -= this.power + this.game.world.turnRoll;
                    FloatingText floatingText;
                    // Text style depends on power alone: 99 gives the first style (15, 19, 0), and
                    // 100 or more gives the second, whatever turnRoll adds.
                    if (this.power < 100) {
                        floatingText = new FloatingText(this.power + this.game.world.turnRoll, this.game.world.battleEnemies[this.game.targetIndex].posX + this.game.world.battleEnemies[this.game.targetIndex].hitWidth / 2, this.game.world.battleEnemies[this.game.targetIndex].posY + this.game.world.battleEnemies[this.game.targetIndex].baseY2 - this.game.world.battleEnemies[this.game.targetIndex].hitHeight, 15, 19, 0, this.game.world);
                        this.game.world.effects.addElement(floatingText);
                    } else {
                        floatingText = new FloatingText(this.power + this.game.world.turnRoll, this.game.world.battleEnemies[this.game.targetIndex].posX + this.game.world.battleEnemies[this.game.targetIndex].hitWidth / 2, this.game.world.battleEnemies[this.game.targetIndex].posY + this.game.world.battleEnemies[this.game.targetIndex].baseY2 - this.game.world.battleEnemies[this.game.targetIndex].hitHeight, 23, 28, 1, this.game.world);
                        this.game.world.effects.addElement(floatingText);
                    }
                    // At or below zero the enemy gets mode 5; otherwise it gets mode 3.
                    if (this.game.world.battleEnemies[this.game.targetIndex].damageTaken <= 0) {
                        this.game.world.battleEnemies[this.game.targetIndex].mode = 5;
                    } else {
                        this.game.world.battleEnemies[this.game.targetIndex].mode = 3;
                    }
                }
                if (this.frameIndex < this.strikeFrames.length - 1) {
                    ++this.frameIndex;
                    this.frameId = this.strikeFrames[this.frameIndex];
                    break;
                }
                // Strike finished: the sprite turns round and burrows home in phase 1.
                this.phase = 1;
                this.state = 4;
                this.frameIndex = 0;
                this.frameId = this.digFrames[this.frameIndex];
                break;
            case 4:
                if (this.frameIndex < this.digFrames.length - 1) {
                    ++this.frameIndex;
                } else {
                    this.frameIndex = 0;
                }
                if (this.phase == 0) {
                    if (this.game.targetIndex == 0) {
                        // Burrowing out moves 15 px per tick in x, and moves y toward the enemy's
                        // posY, clamped there.
                        this.posY -= 15;
                        if (this.posY < this.game.world.battleEnemies[this.game.targetIndex].posY) {
                            this.posY = this.game.world.battleEnemies[this.game.targetIndex].posY;
                        }
                    } else {
                        this.posY += 15;
                        if (this.posY > this.game.world.battleEnemies[this.game.targetIndex].posY) {
                            this.posY = this.game.world.battleEnemies[this.game.targetIndex].posY;
                        }
                    }
                    this.posX -= 15;
                    // A hit ends this update at once, on the first retreat frame.
                    if (this.game.checkHitBox(this.posX - 10, this.posY, this.frameRects[this.frameId][2], this.frameRects[this.frameId][3])) {
                        this.state = 2;
                        this.frameIndex = 0;
                        this.frameId = this.retreatFrames[this.frameIndex];
                        return;
                    }
                } else {
                    // Going home, y returns toward 280 and x grows by 15 per tick.
                    if (this.game.targetIndex == 0) {
                        this.posY += 15;
                        if (this.posY > 280) {
                            this.posY = 280;
                        }
                    } else {
                        this.posY -= 15;
                        if (this.posY < 280) {
                            this.posY = 280;
                        }
                    }
                    this.posX += 15;
                    // Finishes only after passing 200: from 185 the next step gives 200 and
                    // continues, and the one after gives 215 and ends. Ending resets the sprite,
                    // clears active and launched so a new launch is possible, and clears
                    // playerTurn plus every enemy's turnDone and done.
                    if (this.posX > 200) {
                        this.active = false;
                        this.launched = false;
                        this.game.world.playerTurn = false;
                        for (int index = 0; index < this.game.world.battleEnemies.length; ++index) {
                            this.game.world.battleEnemies[index].turnDone = false;
                            this.game.world.battleEnemies[index].done = false;
                        }
                        this.posX = 200;
                        this.posY = 280;
                        this.state = 0;
                        this.phase = 0;
                        this.frameIndex = 0;
                        this.frameId = this.idleFrames[this.frameIndex];
                        return;
                    }
                }
                this.frameId = this.digFrames[this.frameIndex];
                break;
        }
    }
}

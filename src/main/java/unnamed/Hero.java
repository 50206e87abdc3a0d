/*
 * Drives the player on the map and in battle, and both modes share one position, one state byte
 * and the same frame counters. On the map, the key handlers only set state and flags. update then
 * advances one tick: it snaps the feet to 32 px rows, runs the jump, fall and exit animations,
 * rides lifts, clamps to the map and checks exit tiles, which call applyMove and load the next
 * area. draw paints what update left. A push in state 9 ends in saveState, which records the map
 * state and enters battle, where updateFight, drawInWar, drawHud and onFightKey run actions, digit
 * combos and damage.
 */
package unnamed;

import TorraTor.GameConstants;
import TorraTor.GraphicsUtil;
import TorraTor.MediaUtil;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Player character: map movement and jumping, battle actions and their animations.
 */
public final class Hero {
    /**
     * Gate read by setStartPosition. While true, the stage start point is applied; when false, the
     * current position and facing are kept. setStartPosition sets it back to true at its end, so a
     * false value only affects one call.
     */
    protected boolean canAct = true;
    /**
     * Toggled by key 0 in onKeyPressed. While true, update prints the facing, the position and the
     * camera offsets to standard output on every tick.
     */
    private boolean debugMode = false;

    // Animation state
    private int frameTick = 0;
    /**
     * Shadow drawn centred on drawX/drawY under the hero for every grounded map frame and for
     * every battle frame.
     */
    protected Image shadowNormal;
    /**
     * Shadow used by draw only while frameIndex is 4, 5, 20 or 21, the rise, fall and dive frames,
     * when update has dropped drawY to the surface below.
     */
    private Image shadowJump;
    /**
     * Cursor icon drawn by drawHud at the selected main or magic menu slot.
     */
    protected Image indexIcon;

    // Map scene
    protected GameScene world;

    /**
     * Set to true by battle state 12 once the dying animation has reached its last frame. Besides
     * the constructor, nothing in this class sets it back to false.
     */
    protected boolean finished;
    /**
     * Shadow centre in map coordinates. On the ground it is posX + 14, posY - 7 (posY - 2 for walk
     * frames). In the air, update moves drawY down to the surface under the hero. In battle it is
     * posY - 5.
     */
    private int drawX;
    private int drawY;
    /**
     * Set by applyMove when the exit used leads out of the stage. Each caller reads it right after
     * applyMove and resets it to false once it has sent the world to state 7.
     */
    private boolean leavesStage = false;

    /**
     * Current action. Map values run 0 to 11 and battle values 0 to 15, and the same number means
     * a different action in each mode. The map frame tables must therefore not be used with battle
     * states, or the other way round.
     */
    private byte state;
    /**
     * Horizontal step in pixels per tick for walking, air drift, the battle approach and the block
     * slide. setStartPosition, applyMove and resetFight all set it to 10.
     */
    private int moveSpeed;
    /**
     * Hero x in map coordinates, not an edge. The sprite's left edge is posX plus playerImageOffX
     * (on the map) or inWarImageOffX (in battle) for the current frame.
     */
    private int posX;
    /**
     * Hero y at the feet. Sprites are drawn with BOTTOM anchoring at posY, and ground snapping,
     * clamping and lifts all set this value.
     */
    private int posY;
    /**
     * Width and height of the current frame rectangle, copied at the end of update and updateFight
     * and read through getHitW and getHitH.
     */
    private int hitW;
    private int hitH;
    /**
     * Size of the last vertical move, always stored as a positive number whatever the direction,
     * and returned by getVelY.
     */
    private int lastStepY;
    /**
     * Size of the last horizontal move as a positive number, returned by getVelX. Walking and
     * drift store moveSpeed even when a wall blocked the step.
     */
    private int lastStepX;
    /**
     * Sprite left edge, feet height and facing, captured at the start of update (x and y also in
     * updateFight) before anything moves. The trails receive them, so a trail that ends on this
     * tick ends where the previous frame was drawn.
     */
    private int spriteX;
    private int spriteY;
    private int spriteDir;
    /**
     * 0 faces left and moves posX down; 1 faces right and moves it up. It also picks the row of
     * playerImageOffX, and in draw it picks the plain or the mirrored sheet.
     */
    private int facing;
    /**
     * Row into playerFrameRects on the map (22 rows) or inWarFrameRects in battle (25 rows). Every
     * table entry used to set it stays inside those bounds.
     */
    private int frameIndex;
    /**
     * Position inside the frame table of the current state. Each state change in this class resets
     * it to 0, and setState also resets it.
     */
    private int frameStep;
    /**
     * Take-off smoke strip: three 43 px cells side by side. jumpSmokeUpFx is its mirrored copy,
     * used when smokeMode is 1.
     */
    private Image jumpSmokeUp;
    private Image jumpSmokeUpFx;
    /**
     * Landing dust image. Its cells are stacked vertically, and draw picks one by raising the
     * image inside a clip anchored at the feet.
     */
    private Image jumpSmokeDown;
    /**
     * Filled with 22 rows of four bytes, one row per map frame, read as source x, source y, width
     * and height. Entry [2] also serves as hit width and clamp width, and [3] as hit height.
     */
    private byte[][] playerFrameRects = null;
    /**
     * Per-frame x offset of the map sprite, two rows (one per facing) of 22 frames. Adding it to
     * posX gives the sprite's left edge.
     */
    private byte[][] playerImageOffX = null;
    private Image playerImage = null;
    /**
     * Mirrored copy of playerImage, made once in loadResources and drawn for facing 1.
     */
    private Image playerImageFx = null;
    /**
     * Map ghost trails: the rise trail starts at take-off, the fall trail when falling begins, and
     * the dive trail with the dive. Each is finished at the start position of the tick on which
     * its phase ends.
     */
    private GhostTrail jumpUpAnim;
    private GhostTrail jumpDownAnim;
    private GhostTrail jumpFightAnim;

    /**
     * Facing at take-off, read through getFacing when the smoke starts. It picks the plain or the
     * mirrored smoke strip for the whole puff, even if the hero turns mid-air.
     */
    private int smokeMode = 0;
    /**
     * Smoke origin in map coordinates: the sprite's trailing edge and the feet height at take-off.
     */
    private int smokeX;
    private int smokeY;
    /**
     * Dust origin: posX + 14 and posY - 5 at the moment of landing, the same x as the shadow.
     */
    private int dustX;
    private int dustY;
    /**
     * Take-off smoke step. Steps 0 to 4 are drawn, and each draw advances the value by one. 5
     * means no smoke; loadResources, setStartPosition and applyMove set it to 5.
     */
    private int smokeFrame;
    private int dustFrame;
    /**
     * Map animation step, frame, state, position, facing, camera offsets and shadow position.
     * saveState writes them just before a battle and restoreState reads them back; no other code
     * here touches them.
     */
    private int savedStep;
    private int savedFrame;
    private byte savedState;
    private int savedPosX;
    private int savedPosY;
    private int savedDir;
    private int savedOffX;
    private int savedOffY;
    private int savedDrawX;
    private int savedDrawY;
    /**
     * Size of playerImage, filled in by setStartPosition and passed to drawImageClipped when draw
     * uses the mirrored sheet. Both stay 0 until setStartPosition has run.
     */
    private int imgW = 0;
    private int imgH = 0;
    /**
     * True while a horizontal key is held in the air. States 4 and 5 then move moveSpeed sideways
     * each tick, with the walking wall test. Every landing sets it back to false.
     */
    private boolean dirHeld = false;
    /**
     * Exit flags, not key states. update sets them while the hero stands on an exit tile, and
     * applyMove reads them to pick the destination. onKeyPressed uses keyUp and keyDown to turn
     * the up and down keys from jump and crouch into exit animations.
     */
    private boolean keyUp = false;
    private boolean keyDown = false;
    private boolean keyLeft = false;
    private boolean keyRight = false;
    /**
     * True while the hero stands on a lift. update then takes the feet height from the lift's
     * target and moves the hero by the lift's speed each tick. Rising, falling and diving set it
     * back to false.
     */
    private boolean onLift = false;
    /**
     * Ticks spent in the current rise or fall. It selects the step size in states 4 and 5 and is
     * reset to 0 whenever the phase changes.
     */
    private int airFrames = 0;
    /**
     * Map frame tables. Each entry is a row of playerFrameRects, and an entry repeated twice shows
     * that pose for two ticks. idleFrames thus loops every four ticks, and walkFrames every eight.
     */
    private int[] idleFrames = {0, 0, 1, 1};
    private int[] walkFrames = {6, 6, 7, 7, 8, 8, 7, 7};
    private int[] turnFrames = {10, 10, 11, 11};
    private int[] takeoffFrames = {3};
    private int[] riseFrames = {4};
    private int[] fallFrames = {5};
    private int[] landFrames = {3, 3, 2, 2};
    /**
     * Twelve entries, so state 7 shows eleven more frames before the exit is applied.
     * doorDownFrames has the same length for state 8.
     */
    private int[] doorUpFrames = {16, 16, 17, 17, 19, 19, 18, 18, 19, 19, 18, 18};
    private int[] doorDownFrames = {14, 14, 15, 15, 13, 13, 12, 12, 13, 13, 12, 12};
    private int[] pushFrames = {9};
    private int[] crouchFrames = {2};
    /**
     * Dive frames. The landing code of state 11 sets frameIndex to the last entry, 21, so that
     * frame is kept on the landing tick.
     */
    private int[] jumpFrames = {20, 21};

    /**
     * Pointer drawn by drawHud next to the menu cursor, and above the chosen enemy while a target
     * is being selected.
     */
    private Image handImage;
    protected Image bigShadow;
    private Image interfaceImage;
    /**
     * Battle sprite sheet and its tables: 25 frame rectangles and a single row of 25 x offsets.
     * Code that indexes the offset row with facing needs facing to be 0.
     */
    private Image inWarImage = null;
    private byte[][] inWarFrameRects = null;
    private byte[][] inWarImageOffX = null;
    /**
     * Battle effects. Each is created in loadFightAssets and stays null until then, so battle
     * drawing must not run before that call.
     */
    private Animation healEffect;
    private GhostTrail crashAnim;
    private GhostTrail backAnim;
    private GhostTrail defAnim;
    private GhostTrail stabAnim;
    private Animation eyeEffect;
    private Animation halberdEffect;
    private Animation shineEffect;
    /**
     * Glow sheet used by drawInWar. Cells are chosen by moving the image inside a clip: for the
     * attack glow, the big-hit flash and the flying flash of state 13.
     */
    private Image guangImage;
    protected Animation eyeHurtEffect;
    /**
     * Eye strip drawn at screen centre by drawUltWarning while inSpecial is set. guangzhuImage is
     * the beam that drawInWar repeats during the ultimate.
     */
    private Image bigEyeImage;
    private Image guangzhuImage;
    private Animation winHalberdEffect;
    private Image actionImage;
    protected Image magicActionImage;
    private Image timelineImage;
    private Image numImage;
    private Image buttonImage;
    /**
     * Effect of battle state 14 and ice field of battle state 9. Both are built with this hero in
     * loadFightAssets; skillEffect is updated every battle tick.
     */
    private DigAttackAnimation skillEffect;
    private IceField iceEffect;
    /**
     * Tick counter of the block slide in battle state 8. After two steps of moveSpeed the hero
     * snaps back to 180, 250 and the counter returns to 0.
     */
    protected int subStep = 0;
    /**
     * Inventory slot handed to world.inventory.useItem when the item animation of battle state 15
     * ends.
     */
    protected int itemSlot = 0;
    /**
     * Battle frame tables. Each entry is a row of inWarFrameRects, except the last three tables,
     * which hold frame numbers for the Animation objects.
     */
    private int[] standFrames = {3, 3, 4, 4};
    private int[] forwardFrames = {21};
    private int[] backFrames = {20};
    /**
     * Sixteen entries for the battle entry animation. While it runs, drawHud scales both HUD bars
     * by frameStep / 16.
     */
    private int[] spawnFrames = {0, 0, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
    private int[] guardFrames = {22, 22, 23, 23};
    private int[] stabFrames = {24};
    private int[] hitFrames = {5, 5, 5, 6, 6, 6, 6};
    /**
     * Ten entries, used by the big hit of state 7 and by the flash cast of state 13.
     */
    private int[] bigHitFrames = {11, 11, 12, 12, 13, 13, 14, 14, 15, 15};
    private int[] blockFrames = {7};
    private int[] magicFrames = {8, 8, 9, 9, 10, 10};
    private int[] ultFrames = {16, 16, 16, 16};
    private int[] knockbackFrames = {17};
    private int[] dyingFrames = {17, 17, 17, 17, 18, 18, 18, 18, 19, 19, 19, 19};
    /**
     * Frame numbers passed to the eye, halberd and shine Animation objects, not rows of
     * inWarFrameRects.
     */
    private int[] eyeFrames = {0, 1, 2};
    private int[] halberdFrames = {0, 1, 2, 2, 2};
    private int[] shineFrames = {0, 1, 2, 3, 4, 5, 6};
    /**
     * Bottom-left corner of the flying flash of state 13, in map coordinates. drawInWar moves it
     * 15 px left per call until it overlaps the target.
     */
    private int flashX;
    private int flashY;
    /**
     * True while the flash of state 13 is in flight. drawInWar sets it to false on impact and ends
     * the turn there.
     */
    private boolean flashing;
    /**
     * Damage the flash will deal; 0 means not chosen yet. State 13 sets 100 + turnRoll after a
     * completed combo, or 60 + turnRoll otherwise, and impact puts it back to 0.
     */
    private int flashDamage;
    /**
     * Draw calls since the ice field started. drawIntro acts on enemy 0 at 30 and on enemy 1 at
     * 35.
     */
    private int iceTick;
    /**
     * True while drawIntro plays the ice field started in battle state 9.
     */
    protected boolean icePlaying;
    /**
     * Ice damage: 250 after a completed combo, 150 otherwise. This class only sets it.
     */
    protected int iceDamage;
    /**
     * True from the first tick of battle state 10 until the ultimate ends. drawUltWarning draws
     * nothing while it is false.
     */
    protected boolean inSpecial;
    /**
     * Progress counter of the ultimate, where -2 means idle. State 10 raises it by one per tick
     * except while a combo is awaited. Events happen at fixed values: -1 starts the combo, 26
     * stuns, 30 deals damage, and anything above 32 ends the ultimate.
     */
    private int ultPhase;
    /**
     * Ultimate damage before turnRoll: 150 after a completed combo, 100 otherwise. 0 means not
     * chosen yet, and the ultimate's end resets it to 0.
     */
    private int ultDamage;
    /**
     * Battle menu state. magicMode shows the magic row instead of the four main actions; selecting
     * means the up and down keys are choosing a target.
     */
    private boolean magicMode;
    private boolean selecting;
    /**
     * Main menu cursor, wrapping through 0 to 3. magicIndex wraps through 0 to magicMax.
     */
    private int menuIndex;
    private int magicIndex;
    /**
     * Index into world.battleEnemies of the current target. resetCombo sets it to the first active
     * enemy, and the up and down keys only move it onto an enemy that is neither paused nor in
     * mode 5.
     */
    protected int targetIndex;
    /**
     * Set when an action is committed. While it is true, keys on the player's turn feed the combo
     * instead of the menu. In this class only resetCombo sets it back to false.
     */
    protected boolean inputLocked;
    /**
     * True while a digit combo is shown and typed. drawComboBar clears it when time runs out or
     * the target dies, a wrong digit clears it in onFightKey, and the state that started the combo
     * clears it once the combo is complete.
     */
    private boolean awaitingCombo;
    /**
     * Draw calls used so far. The combo fails when it reaches comboMax, which startCombo sets to
     * 10 per digit.
     */
    private int comboProgress;
    private int comboMax;
    /**
     * Position of the next digit to type. It equals the digit count once all digits match.
     */
    private int comboIndex;
    /**
     * Digits to type and digits typed so far, both of the length given to startCombo. They are
     * null before the first combo and after resetCombo.
     */
    private int[] comboTarget;
    private int[] comboInput;
    /**
     * Hits earned by completed combos, counted since resetCombo. While below 3, a completion gives
     * a normal hit; from 3 on, every completion gives a big hit.
     */
    private int hitCount;
    /**
     * Counter window during an enemy turn: while it is true, select or 5 starts the block. This
     * class only reads it and sets it to false.
     */
    protected boolean canBlock = false;
    /**
     * Highest magic menu index. At 0 only the first magic slot is shown, and skillEffect is not
     * drawn at all.
     */
    protected int magicMax;
    /**
     * Gauge shown as the first HUD bar, 65 px wide when full.
     */
    protected int gaugeMax;
    protected int gaugeCurrent;
    /**
     * Power shown as the second HUD bar, 68 px wide when full. Magic spends it by slot: 20, 30, 50
     * or 100.
     */
    protected int powerMax;
    protected int powerCurrent;
    protected int hitRange;
    /**
     * Base damage of the stab, the normal hit and the big hit. turnRoll is added everywhere except
     * the normal hit of state 6.
     */
    protected int attackPower;


    /**
     * The constructor loads only the shadows and the cursor icon. The map sheet comes from
     * loadResources and the battle assets from loadFightAssets, and each must run before the code
     * that draws with them.
     */
    protected Hero(GameScene world) {
        this.finished = false;
        this.flashDamage = 0;
        // -2 marks the ultimate as idle; battle state 10 counts up from this value.
        this.ultPhase = -2;
        this.ultDamage = 0;
        this.magicMode = false;
        this.selecting = false;
        this.comboIndex = 0;
        this.hitCount = 0;
        this.magicMax = 0;
        this.gaugeMax = 400;
        this.gaugeCurrent = 400;
        this.powerMax = 100;
        this.powerCurrent = 100;
        this.hitRange = 25;
        this.attackPower = 15;
        this.world = world;
        this.shadowNormal = GraphicsUtil.loadImage("/pic/shadowNormal.png");
        this.shadowJump = GraphicsUtil.loadImage("/pic/shadowJump.png");
        this.indexIcon = GraphicsUtil.loadImage("/pic/imgIndexIcon.png");
    }

    protected final void loadResources() {
        // Frame rectangles for 22 map frames of four values each, then the x offsets as two facing
        // rows of 22 frames.
        this.playerFrameRects = GraphicsUtil.loadByteMap("/DATA/UnWarPlayerFrame", 22, 4);
        this.playerImageOffX = GraphicsUtil.loadByteMap("/DATA/UnWarPlayerImageOffX", 2, 22);
        this.playerImage = GraphicsUtil.loadImage("/pic/imgPlayerUnWar.png");
        // The mirrored sheet is built once here, so draw only has to choose between two ready
        // images.
        this.playerImageFx = MediaUtil.flipImage(this.playerImage);
        // The map trails are built with true as second argument; the battle trails in
        // loadFightAssets use false.
        this.jumpUpAnim = new GhostTrail("/pic/jumpUp.png", true);
        this.jumpDownAnim = new GhostTrail("/pic/jumpDown.png", true);
        this.jumpFightAnim = new GhostTrail("/pic/jumpFightDown.png", true);
        this.jumpSmokeUp = GraphicsUtil.loadImage("/pic/jumpupsmoke.png");
        // Mirrored smoke strip, drawn for take-offs made while facing 1 (smokeMode 1).
        this.jumpSmokeUpFx = MediaUtil.flipImage(this.jumpSmokeUp);
        this.jumpSmokeDown = GraphicsUtil.loadImage("/pic/jumpdownsmoke.png");
        // 5 is past the last drawn smoke step 4, so no smoke shows until a take-off sets the value
        // to 0.
        this.smokeFrame = 5;
        // A dustFrame of -1 means no landing dust is playing. Landing sets it to 0, and draw runs
        // it through 0 to 4 and back to -1.
        this.dustFrame = -1;
    }

    protected final void restoreState() {
        // Called when the hero flees a battle, after saveState stored the map values. It restores
        // only the hero and the camera; the snapshot and the world state are left to the caller.
        this.frameTick = 0;
        // When the current battle state is 9, the saved map state is dropped and the hero comes
        // back idle on the first idle frame. Otherwise the saved state, frame and step are
        // restored.
        if (this.state != 9) {
            this.state = this.savedState;
            this.frameIndex = this.savedFrame;
            this.frameStep = this.savedStep;
        }
        else {
            this.state = 0;
            this.frameStep = 0;
            this.frameIndex = this.idleFrames[this.frameStep];
        }
        // Facing, position and shadow come back exactly as saved, so the hero reappears where the
        // push into battle ended.
        this.facing = this.savedDir;
        this.posX = this.savedPosX;
        this.posY = this.savedPosY;
        this.drawX = this.savedDrawX;
        this.drawY = this.savedDrawY;
        // The camera offsets are restored together with the position, so the hero lands on the
        // same screen spot as before the battle.
        this.world.offsetX = this.savedOffX;
        this.world.offsetY = this.savedOffY;
    }

    /**
     * Places the hero at the start point of the stage. The offsets are set again inside each case
     * because some starts need a scrolled camera, for example case 2 with offsetX -76.
     */
    protected final void setStartPosition(int stage) {
        // draw needs the sheet size for the mirrored sheet, so setStartPosition must run before
        // the first map draw.
        this.imgW = this.playerImage.getWidth();
        this.imgH = this.playerImage.getHeight();
        // The offsets are cleared first, so a stage number outside 0 to 4 leaves the camera at the
        // origin.
        this.world.offsetX = 0;
        this.world.offsetY = 0;
        // State and animation are reset the same way applyMove resets them: idle on the first idle
        // frame, walking speed 10, no drift, exit flags cleared, no smoke and no dust.
        this.state = 0;
        this.moveSpeed = 10;
        this.frameStep = 0;
        this.frameIndex = this.idleFrames[this.frameStep];
        this.dirHeld = false;
        this.keyUp = false;
        this.keyDown = false;
        this.keyLeft = false;
        this.keyRight = false;
        this.smokeFrame = 5;
        this.dustFrame = -1;
        this.airFrames = 0;
        // Trails left from the previous stage are stopped, so none is drawn at the new start.
        this.jumpDownAnim.stop();
        this.jumpFightAnim.stop();
        this.jumpUpAnim.stop();
        // With canAct false the switch is skipped, so the hero keeps its current position, facing
        // and camera, and only the state reset above takes effect.
        if (this.canAct) {
            switch (stage) {
                case 0: {
                    this.facing = 1;
                    // Starts lie on a standing height: 298 is 9 * 32 + 10, the stage 0 ground
                    // height used by update, so the first tick does not move the hero.
                    this.posX = 36;
                    this.posY = 298;
                    this.world.offsetX = 0;
                    this.world.offsetY = 0;
                    break;
                }
                case 1: {
                    this.facing = 1;
                    this.posX = 25;
                    // 141 is 4 * 32 + 13, the stage 1 standing height.
                    this.posY = 141;
                    this.world.offsetX = 0;
                    this.world.offsetY = 0;
                    break;
                }
                case 2: {
                    this.facing = 1;
                    this.posX = 115;
                    this.posY = 303;
                    // The camera is scrolled 76 px left, so the hero at x 115 shows at screen x
                    // 39.
                    this.world.offsetX = -76;
                    this.world.offsetY = 0;
                    break;
                }
                case 3: {
                    this.facing = 1;
                    this.world.offsetX = -3;
                    this.world.offsetY = 0;
                    this.posX = 40;
                    // update snaps 301 to 9 * 32 + 20 = 308 on the first tick, since stage 3
                    // stands 20 px below the start of a row.
                    this.posY = 301;
                    break;
                }
                case 4: {
                    this.facing = 1;
                    this.world.offsetX = 0;
                    this.world.offsetY = 0;
                    this.posX = 30;
                    // 269 is 8 * 32 + 13, the stage 4 standing height.
                    this.posY = 269;
                    break;
                }
            }
        }
        // The shadow starts under the feet. The stage 0 start at posX 36, posY 298 gives a shadow
        // at 50, 291.
        this.drawX = this.posX + 14;
        this.drawY = this.posY - 7;
        // Reset so the next call places the hero at the stage start again, unless canAct is set
        // false before it.
        this.canAct = true;
    }

    /**
     * Moves the player into the neighbouring area of the given stage, depending on the exit that was reached.
     * @param stage stage index
     * @param area  current area index
     */
    protected final void applyMove(int stage, int area) {
        Object s = null;
        // Returns without moving, loading or resetting anything when GameCanvas.verifyString7() is
        // true.
        if (GameCanvas.verifyString7()) {
            return;
        }
        // Each stage maps the current area and the exit flag set by update to a destination: a
        // world.subStage, a position, a facing and camera offsets. Entering from the right usually
        // gives facing 0 and a scrolled camera, and entering from the left gives facing 1 and
        // offset 0 or close to it.
        switch (stage) {
            case 0: {
                switch (area) {
                    case 0: {
                        if (this.keyRight) {
                            this.world.subStage = 1;
                            // Entering from the left edge puts the hero at x 35 on the standing
                            // height 298 with the camera unscrolled.
                            this.posX = 35;
                            this.posY = 298;
                            this.world.offsetX = 0;
                            this.world.offsetY = 0;
                            this.facing = 1;
                            break;
                        }
                        if (this.keyLeft) {
                            // Leaving past the first or last area does not load a new area. It
                            // sets leavesStage, and the caller then switches the scene to state 7
                            // instead of state 6.
                            this.leavesStage = true;
                        }
                        break;
                    }
                    case 1: {
                        if (this.keyRight) {
                            this.world.subStage = 2;
                            this.posX = 35;
                            this.posY = 298;
                            this.world.offsetX = 0;
                            this.world.offsetY = 0;
                            this.facing = 1;
                            break;
                        }
                        if (this.keyLeft) {
                            this.world.subStage = 0;
                            // Entering area 0 from its right side: x 546 with offsetX -368 puts
                            // the hero at screen x 178.
                            this.posX = 546;
                            this.posY = 298;
                            this.world.offsetX = -368;
                            this.world.offsetY = 0;
                            this.facing = 0;
                            break;
                        }
                        break;
                    }
                    case 2: {
                        if (this.keyRight) {
                            this.leavesStage = true;
                            break;
                        }
                        if (this.keyLeft) {
                            this.world.subStage = 1;
                            this.posX = 675;
                            this.posY = 298;
                            this.world.offsetX = -496;
                            this.world.offsetY = 0;
                            this.facing = 0;
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            case 1: {
                switch (area) {
                    case 0: {
                        if (this.keyLeft) {
                            // Area 0 has two left exits, told apart by height. Above y 200 the
                            // stage is left; lower down the hero goes to area 2.
                            if (this.posY < 200) {
                                this.leavesStage = true;
                                break;
                            }
                            this.world.subStage = 2;
                            this.facing = 0;
                            this.posX = 559;
                            this.posY = 301;
                            this.world.offsetX = -368;
                            this.world.offsetY = 0;
                            break;
                        }
                        else if (this.keyRight) {
                            this.world.subStage = 1;
                            this.facing = 1;
                            this.posX = 25;
                            this.posY = 141;
                            this.world.offsetX = 0;
                            this.world.offsetY = 0;
                            break;
                        }
                        break;
                    }
                    case 1: {
                        if (this.keyLeft) {
                            this.world.subStage = 0;
                            this.facing = 0;
                            this.posX = 555;
                            this.posY = 173;
                            this.world.offsetX = -368;
                            this.world.offsetY = 0;
                            break;
                        }
                        else if (this.keyRight) {
                            this.world.subStage = 3;
                            this.facing = 1;
                            this.posX = 25;
                            this.posY = 301;
                            this.world.offsetX = 0;
                            this.world.offsetY = 0;
                            break;
                        }
                        break;
                    }
                    case 2: {
                        if (this.keyLeft) {
                            this.world.subStage = 4;
                            // The entry height follows the height the hero left from: above y 170
                            // he enters at 109, otherwise at 205.
                            if (this.posY < 170) {
                                this.facing = 0;
                                this.posX = 555;
                                this.posY = 109;
                                this.world.offsetX = -368;
                                this.world.offsetY = 0;
                                break;
                            }
                            this.facing = 0;
                            this.posX = 555;
                            this.posY = 205;
                            this.world.offsetX = -368;
                            this.world.offsetY = 0;
                            break;
                        }
                        else if (this.keyRight) {
                            this.world.subStage = 0;
                            this.facing = 1;
                            this.posX = 25;
                            this.posY = 301;
                            this.world.offsetX = 0;
                            this.world.offsetY = 0;
                            break;
                        }
                        break;
                    }
                    case 3: {
                        if (this.keyLeft) {
                            this.world.subStage = 1;
                            this.facing = 0;
                            this.posX = 555;
                            this.posY = 301;
                            this.world.offsetX = -368;
                            this.world.offsetY = 0;
                            break;
                        }
                        if (this.keyRight) {
                            this.world.subStage = 5;
                            // Three floors. Below y 150 the hero enters at 109, below 250 at 205,
                            // otherwise at 301. For example, leaving at y 237 puts him at y 205 in
                            // area 5.
                            if (this.posY < 150) {
                                this.facing = 1;
                                this.posX = 25;
                                this.posY = 109;
                                this.world.offsetX = 0;
                                this.world.offsetY = 0;
                                break;
                            }
                            if (this.posY < 250) {
                                this.facing = 1;
                                this.posX = 25;
                                this.posY = 205;
                                this.world.offsetX = 0;
                                this.world.offsetY = 0;
                                break;
                            }
                            this.facing = 1;
                            this.posX = 25;
                            this.posY = 301;
                            this.world.offsetX = 0;
                            this.world.offsetY = 0;
                            break;
                        }
                        break;
                    }
                    case 4: {
                        if (this.keyLeft) {
                            this.world.subStage = 6;
                            if (this.posY < 250) {
                                this.facing = 0;
                                this.posX = 555;
                                this.posY = 205;
                                this.world.offsetX = -368;
                                this.world.offsetY = 0;
                                break;
                            }
                            this.facing = 0;
                            this.posX = 555;
                            this.posY = 301;
                            this.world.offsetX = -368;
                            this.world.offsetY = 0;
                            break;
                        }
                        else if (this.keyRight) {
                            this.world.subStage = 2;
                            if (this.posY < 150) {
                                this.facing = 1;
                                this.posX = 30;
                                this.posY = 141;
                                this.world.offsetX = 0;
                                this.world.offsetY = 0;
                                break;
                            }
                            this.facing = 1;
                            this.posX = 30;
                            this.posY = 237;
                            this.world.offsetX = 0;
                            this.world.offsetY = 0;
                            break;
                        }
                        break;
                    }
                    case 5: {
                        if (this.keyLeft) {
                            this.world.subStage = 3;
                            if (this.posY < 150) {
                                this.facing = 0;
                                this.posX = 556;
                                this.posY = 109;
                                this.world.offsetX = -368;
                                this.world.offsetY = 0;
                                break;
                            }
                            if (this.posY < 250) {
                                this.facing = 0;
                                this.posX = 556;
                                this.posY = 205;
                                this.world.offsetX = -368;
                                this.world.offsetY = 0;
                                break;
                            }
                            this.facing = 0;
                            this.posX = 556;
                            this.posY = 301;
                            this.world.offsetX = -368;
                            this.world.offsetY = 0;
                            break;
                        }
                        else if (this.keyRight) {
                            this.world.subStage = 7;
                            if (this.posY < 150) {
                                this.facing = 1;
                                this.posX = 25;
                                this.posY = 109;
                                this.world.offsetX = 0;
                                this.world.offsetY = 0;
                                break;
                            }
                            if (this.posY < 250) {
                                this.facing = 1;
                                this.posX = 25;
                                this.posY = 205;
                                this.world.offsetX = 0;
                                this.world.offsetY = 0;
                                break;
                            }
                            this.facing = 1;
                            this.posX = 25;
                            this.posY = 301;
                            this.world.offsetX = 0;
                            this.world.offsetY = 0;
                            break;
                        }
                        break;
                    }
                    case 6: {
                        if (this.keyLeft) {
                            this.world.subStage = 7;
                            this.facing = 0;
                            this.posX = 555;
                            this.posY = 109;
                            this.world.offsetX = -368;
                            this.world.offsetY = 0;
                            break;
                        }
                        if (this.keyRight) {
                            this.world.subStage = 4;
                            if (this.posY < 250) {
                                this.facing = 1;
                                this.posX = 25;
                                this.posY = 205;
                                this.world.offsetX = 0;
                                this.world.offsetY = 0;
                                break;
                            }
                            this.facing = 1;
                            this.posX = 25;
                            this.posY = 301;
                            this.world.offsetX = 0;
                            this.world.offsetY = 0;
                            break;
                        }
                        break;
                    }
                    case 7: {
                        if (this.keyLeft) {
                            this.world.subStage = 5;
                            if (this.posY < 150) {
                                this.facing = 0;
                                this.posX = 555;
                                this.posY = 109;
                                this.world.offsetX = -368;
                                this.world.offsetY = 0;
                                break;
                            }
                            if (this.posY < 250) {
                                this.facing = 0;
                                this.posX = 555;
                                this.posY = 205;
                                this.world.offsetX = -368;
                                this.world.offsetY = 0;
                                break;
                            }
                            this.facing = 0;
                            this.posX = 555;
                            this.posY = 301;
                            this.world.offsetX = -368;
                            this.world.offsetY = 0;
                            break;
                        }
                        else if (this.keyRight) {
                            // Above y 200 the right exit leads to area 6, below it to area 8. Both
                            // enter at y 109.
                            if (this.posY < 200) {
                                this.world.subStage = 6;
                                this.facing = 1;
                                this.posX = 25;
                                this.posY = 109;
                                this.world.offsetX = 0;
                                this.world.offsetY = 0;
                                break;
                            }
                            this.world.subStage = 8;
                            this.facing = 1;
                            this.posX = 25;
                            this.posY = 109;
                            this.world.offsetX = 0;
                            this.world.offsetY = 0;
                            break;
                        }
                        break;
                    }
                    case 8: {
                        if (this.keyLeft) {
                            this.world.subStage = 7;
                            this.facing = 0;
                            this.posX = 555;
                            this.posY = 301;
                            this.world.offsetX = -368;
                            this.world.offsetY = 0;
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            // Stage 2 exits are vertical. update only sets keyUp or keyDown; the move happens when
            // the up or down key is then pressed and state 7 or 8 finishes.
            case 2: {
                switch (area) {
                    case 0: {
                        if (this.keyDown) {
                            this.leavesStage = true;
                            break;
                        }
                        if (this.keyUp) {
                            this.world.subStage = 1;
                            this.facing = 1;
                            this.posX = 110;
                            this.posY = 303;
                            this.world.offsetX = -73;
                            this.world.offsetY = 0;
                            break;
                        }
                        break;
                    }
                    case 1: {
                        if (this.keyDown) {
                            // Area 1 has two down exits, told apart by x. Left of 200 leads to
                            // area 0; anywhere else leads to area 2.
                            if (this.posX < 200) {
                                this.world.subStage = 0;
                                this.facing = 0;
                                this.posX = 655;
                                this.posY = 303;
                                this.world.offsetX = -482;
                                this.world.offsetY = 0;
                                break;
                            }
                            this.world.subStage = 2;
                            this.facing = 1;
                            this.posX = 115;
                            this.posY = 111;
                            this.world.offsetX = -76;
                            this.world.offsetY = 0;
                            break;
                        }
                        else if (this.keyUp) {
                            this.world.subStage = 5;
                            this.facing = 1;
                            this.posX = 115;
                            this.posY = 271;
                            this.world.offsetX = -76;
                            this.world.offsetY = 0;
                            break;
                        }
                        break;
                    }
                    case 2: {
                        if (this.keyDown) {
                            this.world.subStage = 3;
                            this.facing = 0;
                            this.posX = 655;
                            this.posY = 239;
                            this.world.offsetX = -482;
                            this.world.offsetY = 0;
                            break;
                        }
                        if (this.keyUp) {
                            this.world.subStage = 1;
                            this.facing = 0;
                            this.posX = 660;
                            this.posY = 303;
                            this.world.offsetX = -485;
                            this.world.offsetY = 0;
                            break;
                        }
                        break;
                    }
                    case 3: {
                        if (this.keyDown) {
                            this.world.subStage = 4;
                            this.facing = 1;
                            this.posX = 686;
                            this.posY = 111;
                            this.world.offsetX = -528;
                            this.world.offsetY = 0;
                            break;
                        }
                        if (this.keyUp) {
                            this.world.subStage = 2;
                            this.facing = 0;
                            this.posX = 655;
                            this.posY = 303;
                            this.world.offsetX = -482;
                            this.world.offsetY = 0;
                            break;
                        }
                        break;
                    }
                    case 4: {
                        if (this.keyUp) {
                            this.world.subStage = 3;
                            this.facing = 1;
                            this.posX = 115;
                            this.posY = 111;
                            this.world.offsetX = -76;
                            this.world.offsetY = 0;
                            break;
                        }
                        break;
                    }
                    case 5: {
                        if (this.keyDown) {
                            this.world.subStage = 1;
                            // The same spot 630, 111 gets a different camera depending on facing:
                            // -528 puts the hero at screen x 102, -455 at 175.
                            if (this.facing == 1) {
                                this.posX = 630;
                                this.posY = 111;
                                this.world.offsetX = -528;
                                this.world.offsetY = 0;
                                break;
                            }
                            this.posX = 630;
                            this.posY = 111;
                            this.world.offsetX = -455;
                            this.world.offsetY = 0;
                            break;
                        }
                        else if (this.keyUp) {
                            this.world.subStage = 6;
                            this.facing = 1;
                            this.posX = 115;
                            this.posY = 303;
                            this.world.offsetX = -76;
                            this.world.offsetY = 0;
                            break;
                        }
                        break;
                    }
                    case 6: {
                        if (this.keyDown) {
                            if (this.posX < 150) {
                                this.world.subStage = 5;
                                this.facing = 0;
                                this.posX = 690;
                                this.posY = 111;
                                this.world.offsetX = -516;
                                this.world.offsetY = 0;
                                break;
                            }
                            this.world.subStage = 12;
                            this.facing = 1;
                            this.posX = 145;
                            this.posY = 111;
                            this.world.offsetX = -106;
                            this.world.offsetY = 0;
                            break;
                        }
                        else if (this.keyUp) {
                            this.world.subStage = 7;
                            if (this.facing == 1) {
                                this.posX = 660;
                                this.posY = 303;
                                this.world.offsetX = -621;
                                this.world.offsetY = 0;
                                break;
                            }
                            this.posX = 660;
                            this.posY = 303;
                            this.world.offsetX = -485;
                            this.world.offsetY = 0;
                            break;
                        }
                        break;
                    }
                    case 7: {
                        if (this.keyUp) {
                            if (this.posX < 120) {
                                this.world.subStage = 8;
                                this.facing = 0;
                                this.posX = 655;
                                this.posY = 303;
                                this.world.offsetX = -482;
                                this.world.offsetY = 0;
                                break;
                            }
                            this.world.subStage = 10;
                            this.facing = 1;
                            this.posX = 115;
                            this.posY = 303;
                            this.world.offsetX = -76;
                            this.world.offsetY = 0;
                            break;
                        }
                        else if (this.keyDown) {
                            this.world.subStage = 6;
                            if (this.facing == 1) {
                                this.posX = 595;
                                this.posY = 111;
                                this.world.offsetX = -556;
                                this.world.offsetY = 0;
                                break;
                            }
                            this.posX = 595;
                            this.posY = 111;
                            this.world.offsetX = -421;
                            this.world.offsetY = 0;
                            break;
                        }
                        break;
                    }
                    case 8: {
                        if (this.keyUp) {
                            this.world.subStage = 9;
                            this.facing = 1;
                            this.posX = 115;
                            this.posY = 303;
                            this.world.offsetX = -76;
                            this.world.offsetY = 0;
                            break;
                        }
                        if (this.keyDown) {
                            this.world.subStage = 7;
                            this.facing = 1;
                            this.posX = 85;
                            this.posY = 111;
                            this.world.offsetX = -46;
                            this.world.offsetY = 0;
                            break;
                        }
                        break;
                    }
                    case 9: {
                        if (this.keyDown) {
                            this.world.subStage = 8;
                            this.facing = 1;
                            this.posX = 115;
                            this.posY = 111;
                            this.world.offsetX = -76;
                            this.world.offsetY = 0;
                            break;
                        }
                        break;
                    }
                    case 10: {
                        if (this.keyUp) {
                            this.world.subStage = 11;
                            this.facing = 0;
                            this.posX = 655;
                            this.posY = 303;
                            this.world.offsetX = -482;
                            this.world.offsetY = 0;
                            break;
                        }
                        if (this.keyDown) {
                            this.world.subStage = 7;
                            this.facing = 0;
                            // Area 7 is wide: x 1135 with offsetX -960 shows the hero at screen x
                            // 175.
                            this.posX = 1135;
                            this.posY = 111;
                            this.world.offsetX = -960;
                            this.world.offsetY = 0;
                            break;
                        }
                        break;
                    }
                    case 11: {
                        if (this.keyDown) {
                            this.world.subStage = 10;
                            this.facing = 0;
                            this.posX = 655;
                            this.posY = 111;
                            this.world.offsetX = -482;
                            this.world.offsetY = 0;
                            break;
                        }
                        break;
                    }
                    case 12: {
                        if (this.keyUp) {
                            this.world.subStage = 6;
                            this.facing = 0;
                            this.posX = 975;
                            this.posY = 303;
                            this.world.offsetX = -802;
                            this.world.offsetY = 0;
                            break;
                        }
                        if (this.keyDown) {
                            this.world.subStage = 13;
                            if (this.facing == 1) {
                                this.posX = 275;
                                this.posY = 111;
                                this.world.offsetX = -237;
                                this.world.offsetY = 0;
                                break;
                            }
                            this.posX = 275;
                            this.posY = 111;
                            this.world.offsetX = -101;
                            this.world.offsetY = 0;
                            break;
                        }
                        break;
                    }
                    case 13: {
                        if (this.keyUp) {
                            this.world.subStage = 12;
                            this.facing = 0;
                            this.posX = 655;
                            this.posY = 303;
                            this.world.offsetX = -482;
                            this.world.offsetY = 0;
                            break;
                        }
                        if (this.keyDown) {
                            if (this.posX < 150) {
                                this.world.subStage = 15;
                                this.facing = 0;
                                this.posX = 685;
                                this.posY = 111;
                                this.world.offsetX = -512;
                                this.world.offsetY = 0;
                                break;
                            }
                            this.world.subStage = 14;
                            this.facing = 1;
                            this.posX = 115;
                            this.posY = 111;
                            this.world.offsetX = -76;
                            this.world.offsetY = 0;
                            break;
                        }
                        break;
                    }
                    case 14: {
                        if (this.keyUp) {
                            this.world.subStage = 13;
                            this.facing = 0;
                            this.posX = 655;
                            this.posY = 303;
                            this.world.offsetX = -482;
                            this.world.offsetY = 0;
                            break;
                        }
                        break;
                    }
                    case 15: {
                        if (this.keyUp) {
                            this.world.subStage = 13;
                            this.facing = 1;
                            this.posX = 115;
                            this.posY = 271;
                            this.world.offsetX = -76;
                            this.world.offsetY = 0;
                            break;
                        }
                        if (this.keyDown) {
                            this.world.subStage = 16;
                            this.facing = 1;
                            this.posX = 115;
                            this.posY = 111;
                            this.world.offsetX = -76;
                            this.world.offsetY = 0;
                            break;
                        }
                        break;
                    }
                    case 16: {
                        if (this.keyUp) {
                            this.world.subStage = 15;
                            this.facing = 1;
                            this.posX = 115;
                            this.posY = 303;
                            this.world.offsetX = -76;
                            this.world.offsetY = 0;
                            break;
                        }
                        if (this.keyDown) {
                            this.world.subStage = 17;
                            this.facing = 0;
                            this.posX = 690;
                            this.posY = 111;
                            this.world.offsetX = -515;
                            this.world.offsetY = 0;
                            break;
                        }
                        break;
                    }
                    case 17: {
                        if (this.keyUp) {
                            this.world.subStage = 16;
                            this.facing = 0;
                            this.posX = 655;
                            this.posY = 303;
                            this.world.offsetX = -482;
                            this.world.offsetY = 0;
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            // Several stage 3 cases test more than one flag in turn without leaving the switch.
            // When two flags are set, the destination of the later test is the one kept.
            case 3: {
                switch (area) {
                    case 0: {
                        if (this.keyRight) {
                            this.world.subStage = 1;
                            this.facing = 1;
                            this.world.offsetX = -3;
                            this.world.offsetY = 0;
                            this.posX = 40;
                            this.posY = 308;
                        }
                        if (this.keyLeft) {
                            this.leavesStage = true;
                            break;
                        }
                        break;
                    }
                    case 1: {
                        if (this.keyLeft) {
                            this.world.subStage = 0;
                            this.facing = 0;
                            this.world.offsetX = -528;
                            this.world.offsetY = 0;
                            this.posX = 710;
                            this.posY = 308;
                        }
                        if (this.keyDown) {
                            this.world.subStage = 2;
                            // The down exit of area 1 enters area 2 at x 570 in every case; only
                            // the camera depends on facing, -393 or -532.
                            if (this.facing == 0) {
                                this.world.offsetX = -393;
                                this.world.offsetY = 0;
                                this.posX = 570;
                                this.posY = 308;
                            }
                            else {
                                this.world.offsetX = -532;
                                this.world.offsetY = 0;
                                this.posX = 570;
                                this.posY = 308;
                            }
                            break;
                        }
                        break;
                    }
                    case 2: {
                        if (this.keyLeft) {
                            this.world.subStage = 6;
                            this.facing = 0;
                            this.world.offsetX = -528;
                            this.world.offsetY = 0;
                            this.posX = 710;
                            this.posY = 148;
                        }
                        if (this.keyUp) {
                            // Area 2 has two up exits, told apart by x: between 500 and 630 to
                            // area 1, past 890 to area 3. Elsewhere the area stays, but the state
                            // reset after the switch still runs.
                            if (this.posX > 500 && this.posX < 630) {
                                this.world.subStage = 1;
                                this.facing = 0;
                                this.posX = 690;
                                this.posY = 308;
                                this.world.offsetX = -506;
                                this.world.offsetY = 0;
                            }
                            if (this.posX > 890) {
                                this.world.subStage = 3;
                                this.facing = 1;
                                this.world.offsetX = -53;
                                this.world.offsetY = 0;
                                this.posX = 90;
                                this.posY = 308;
                                break;
                            }
                            break;
                        }
                        break;
                    }
                    case 3: {
                        if (this.keyDown) {
                            this.world.subStage = 2;
                            this.facing = 0;
                            this.world.offsetX = -771;
                            this.world.offsetY = 0;
                            this.posX = 950;
                            this.posY = 308;
                        }
                        if (this.keyUp) {
                            this.world.subStage = 4;
                            this.facing = 0;
                            this.world.offsetX = -512;
                            this.world.offsetY = 0;
                            this.posX = 690;
                            this.posY = 308;
                            break;
                        }
                        break;
                    }
                    case 4: {
                        if (this.keyLeft) {
                            this.world.subStage = 5;
                            this.facing = 0;
                            this.world.offsetX = -528;
                            this.world.offsetY = 0;
                            this.posX = 710;
                            this.posY = 116;
                        }
                        if (this.keyDown) {
                            this.world.subStage = 3;
                            this.facing = 0;
                            this.world.offsetX = -573;
                            this.world.offsetY = 0;
                            this.posX = 750;
                            this.posY = 116;
                            break;
                        }
                        break;
                    }
                    case 5: {
                        // Area 5 has one exit, so it is taken without looking at the flags.
                        this.world.subStage = 4;
                        this.facing = 1;
                        this.world.offsetX = 0;
                        this.world.offsetY = 0;
                        this.posX = 30;
                        this.posY = 116;
                        break;
                    }
                    case 6: {
                        if (this.keyRight) {
                            this.world.subStage = 2;
                            this.facing = 1;
                            this.world.offsetX = -3;
                            this.world.offsetY = 0;
                            this.posX = 40;
                            this.posY = 308;
                        }
                        if (this.keyDown) {
                            this.world.subStage = 7;
                            if (this.facing == 0) {
                                this.world.offsetX = -422;
                                this.world.offsetY = 0;
                                this.posX = 600;
                                this.posY = 148;
                            }
                            else {
                                this.posX = 600;
                                this.posY = 148;
                                this.world.offsetX = -528;
                                this.world.offsetY = 0;
                            }
                            break;
                        }
                        break;
                    }
                    case 7: {
                        if (this.keyDown) {
                            this.world.subStage = 8;
                            if (this.facing == 0) {
                                this.world.offsetX = -455;
                                this.world.offsetY = 0;
                                this.posX = 630;
                                this.posY = 84;
                            }
                            else {
                                this.world.offsetX = -528;
                                this.world.offsetY = 0;
                                this.posX = 630;
                                this.posY = 84;
                            }
                        }
                        if (this.keyUp) {
                            this.world.subStage = 6;
                            this.facing = 1;
                            this.world.offsetX = -53;
                            this.world.offsetY = 0;
                            this.posX = 90;
                            this.posY = 308;
                        }
                        if (this.keyRight) {
                            this.world.subStage = 10;
                            this.facing = 1;
                            this.world.offsetX = 0;
                            this.world.offsetY = 0;
                            this.posX = 30;
                            this.posY = 308;
                            break;
                        }
                        break;
                    }
                    case 8: {
                        if (this.keyUp) {
                            this.world.subStage = 7;
                            this.facing = 1;
                            this.world.offsetX = -53;
                            this.world.offsetY = 0;
                            this.posX = 90;
                            this.posY = 308;
                        }
                        if (this.keyRight) {
                            this.world.subStage = 9;
                            this.facing = 1;
                            this.world.offsetX = 0;
                            this.world.offsetY = 0;
                            this.posX = 30;
                            this.posY = 116;
                            break;
                        }
                        break;
                    }
                    case 9: {
                        // Area 9 also has a single exit, taken whatever flag is set.
                        this.world.subStage = 8;
                        this.facing = 0;
                        this.world.offsetX = -528;
                        this.world.offsetY = 0;
                        this.posX = 710;
                        this.posY = 308;
                        break;
                    }
                    case 10: {
                        if (this.keyLeft) {
                            this.world.subStage = 7;
                            this.facing = 0;
                            this.world.offsetX = -528;
                            this.world.offsetY = 0;
                            this.posX = 710;
                            this.posY = 308;
                        }
                        if (this.keyRight) {
                            this.world.subStage = 11;
                            this.facing = 1;
                            this.world.offsetX = -3;
                            this.world.offsetY = 0;
                            this.posX = 40;
                            this.posY = 116;
                            break;
                        }
                        break;
                    }
                    case 11: {
                        if (this.keyLeft) {
                            this.world.subStage = 10;
                            this.facing = 0;
                            this.world.offsetX = -784;
                            this.world.offsetY = 0;
                            // x 960 with offsetX -784 puts the hero at screen x 176.
                            this.posX = 960;
                            this.posY = 116;
                        }
                        if (this.keyDown) {
                            this.world.subStage = 12;
                            this.facing = 0;
                            this.world.offsetX = -452;
                            this.world.offsetY = 0;
                            this.posX = 630;
                            this.posY = 84;
                            break;
                        }
                        break;
                    }
                    case 12: {
                        if (this.keyUp) {
                            this.world.subStage = 11;
                            this.posX = 660;
                            this.posY = 308;
                            this.world.offsetX = -485;
                            this.world.offsetY = 0;
                        }
                        if (this.keyDown) {
                            this.world.subStage = 13;
                            this.facing = 0;
                            this.world.offsetX = -515;
                            this.world.offsetY = 0;
                            this.posX = 690;
                            this.posY = 148;
                            break;
                        }
                        break;
                    }
                    case 13: {
                        if (this.keyUp) {
                            if (this.posX > 40 && this.posX < 120) {
                                this.world.subStage = 14;
                                this.facing = 0;
                                this.world.offsetX = -265;
                                this.world.offsetY = 0;
                                this.posX = 440;
                                this.posY = 308;
                            }
                            if (this.posX > 680) {
                                this.world.subStage = 12;
                                this.facing = 0;
                                this.world.offsetX = -395;
                                this.world.offsetY = 0;
                                this.posX = 570;
                                this.posY = 308;
                            }
                        }
                        if (this.keyLeft) {
                            this.world.subStage = 15;
                            this.facing = 0;
                            this.world.offsetX = -304;
                            this.world.offsetY = 0;
                            this.posX = 480;
                            this.posY = 308;
                            break;
                        }
                        break;
                    }
                    case 14: {
                        // Areas 14 and 15 each have one exit, taken without looking at the flags.
                        this.world.subStage = 13;
                        this.facing = 1;
                        this.world.offsetX = -12;
                        this.world.offsetY = 0;
                        this.posX = 50;
                        this.posY = 116;
                        break;
                    }
                    case 15: {
                        this.world.subStage = 13;
                        this.facing = 1;
                        this.world.offsetX = -3;
                        this.world.offsetY = 0;
                        this.posX = 40;
                        this.posY = 308;
                        break;
                    }
                }
                break;
            }
            case 4: {
                switch (area) {
                    case 0: {
                        if (this.keyRight) {
                            this.world.subStage = 1;
                            this.facing = 0;
                            this.world.offsetX = -528;
                            this.world.offsetY = 0;
                            this.posX = 720;
                            this.posY = 237;
                        }
                        if (this.keyLeft) {
                            this.leavesStage = true;
                            break;
                        }
                        break;
                    }
                    case 1: {
                        if (this.keyRight) {
                            // Area 1 has two right exits, told apart by height: above y 200 to
                            // area 0, below y 120 to area 3. In between, the area does not change.
                            if (this.posY > 200) {
                                this.world.subStage = 0;
                                this.facing = 0;
                                this.world.offsetX = -765;
                                this.world.offsetY = 0;
                                this.posX = 940;
                                this.posY = 109;
                            }
                            else if (this.posY < 120) {
                                this.world.subStage = 3;
                                this.facing = 0;
                                this.world.offsetX = -528;
                                this.world.offsetY = 0;
                                this.posX = 710;
                                this.posY = 109;
                                break;
                            }
                        }
                        else if (this.keyLeft) {
                            this.world.subStage = 2;
                            this.facing = 0;
                            this.world.offsetX = -16;
                            this.world.offsetY = 0;
                            this.posX = 200;
                            this.posY = 77;
                        }
                        break;
                    }
                    case 2: {
                        // Area 2 has one exit, taken whatever flag is set.
                        this.world.subStage = 1;
                        this.facing = 1;
                        this.world.offsetX = 0;
                        this.world.offsetY = 0;
                        this.posX = 30;
                        this.posY = 205;
                        break;
                    }
                    case 3: {
                        if (this.keyRight) {
                            this.world.subStage = 1;
                            this.facing = 0;
                            this.world.offsetX = -528;
                            this.world.offsetY = 0;
                            this.posX = 720;
                            this.posY = 109;
                            break;
                        }
                        if (this.keyLeft) {
                            this.world.subStage = 4;
                            this.facing = 0;
                            this.world.offsetX = -528;
                            this.world.offsetY = 0;
                            this.posX = 720;
                            this.posY = 205;
                            break;
                        }
                        break;
                    }
                    case 4: {
                        if (this.keyRight) {
                            this.world.subStage = 3;
                            this.facing = 1;
                            this.world.offsetX = 0;
                            this.world.offsetY = 0;
                            this.posX = 20;
                            this.posY = 205;
                            break;
                        }
                        if (this.keyLeft) {
                            if (this.posY < 120) {
                                this.world.subStage = 7;
                                this.facing = 0;
                                this.world.offsetX = -528;
                                this.world.offsetY = 0;
                                this.posX = 710;
                                this.posY = 301;
                            }
                            else if (this.posY > 250) {
                                this.world.subStage = 5;
                                this.facing = 0;
                                // The only vertical scroll outside the tall areas: offsetY -128
                                // puts the hero at y 365 on screen y 237, and x 1230 with offsetX
                                // -1040 on screen x 190.
                                this.world.offsetX = -1040;
                                this.world.offsetY = -128;
                                this.posX = 1230;
                                this.posY = 365;
                            }
                            break;
                        }
                        break;
                    }
                    case 5: {
                        if (this.keyRight) {
                            this.world.subStage = 4;
                            this.facing = 1;
                            this.world.offsetX = 0;
                            this.world.offsetY = 0;
                            this.posX = 20;
                            this.posY = 269;
                            break;
                        }
                        if (this.keyLeft) {
                            this.world.subStage = 6;
                            this.facing = 1;
                            this.world.offsetX = 0;
                            this.world.offsetY = 0;
                            this.posX = 20;
                            this.posY = 205;
                            break;
                        }
                        break;
                    }
                    case 6: {
                        if (this.keyRight) {
                            this.world.subStage = 7;
                            this.facing = 1;
                            this.world.offsetX = 0;
                            this.world.offsetY = 0;
                            this.posX = 20;
                            this.posY = 269;
                            break;
                        }
                        if (this.keyLeft) {
                            this.world.subStage = 5;
                            this.facing = 1;
                            this.world.offsetX = 0;
                            this.world.offsetY = 0;
                            this.posX = 30;
                            this.posY = 109;
                            break;
                        }
                        break;
                    }
                    case 7: {
                        if (this.keyRight) {
                            if (this.posY < 120) {
                                this.world.subStage = 8;
                                this.facing = 1;
                                this.world.offsetX = 0;
                                this.world.offsetY = 0;
                                this.posX = 20;
                                this.posY = 269;
                            }
                            else if (this.posY > 290) {
                                this.world.subStage = 4;
                                this.facing = 1;
                                this.world.offsetX = 0;
                                this.world.offsetY = 0;
                                this.posX = 20;
                                this.posY = 109;
                                break;
                            }
                            break;
                        }
                        if (this.keyLeft) {
                            this.world.subStage = 6;
                            this.facing = 0;
                            this.world.offsetX = -528;
                            this.world.offsetY = 0;
                            this.posX = 710;
                            this.posY = 109;
                            break;
                        }
                        break;
                    }
                    case 8: {
                        if (this.keyRight) {
                            this.world.subStage = 11;
                            this.facing = 1;
                            this.world.offsetX = 0;
                            this.world.offsetY = 0;
                            this.posX = 20;
                            this.posY = 141;
                            break;
                        }
                        if (this.keyLeft) {
                            if (this.posY < 160) {
                                this.world.subStage = 9;
                                this.facing = 0;
                                this.world.offsetX = -528;
                                this.world.offsetY = 0;
                                this.posX = 710;
                                this.posY = 269;
                            }
                            else if (this.posY > 250) {
                                this.world.subStage = 7;
                                this.facing = 0;
                                this.world.offsetX = -528;
                                this.world.offsetY = 0;
                                this.posX = 720;
                                this.posY = 109;
                                break;
                            }
                            break;
                        }
                        break;
                    }
                    case 9: {
                        if (this.keyRight) {
                            this.world.subStage = 8;
                            this.facing = 1;
                            this.world.offsetX = 0;
                            this.world.offsetY = 0;
                            this.posX = 20;
                            this.posY = 141;
                            break;
                        }
                        if (this.keyLeft) {
                            this.world.subStage = 10;
                            this.facing = 0;
                            this.world.offsetX = -80;
                            this.world.offsetY = 0;
                            this.posX = 270;
                            this.posY = 77;
                            break;
                        }
                        break;
                    }
                    case 10: {
                        if (this.keyRight) {
                            this.world.subStage = 9;
                            this.facing = 1;
                            this.world.offsetX = 0;
                            this.world.offsetY = 0;
                            this.posX = 20;
                            this.posY = 269;
                            break;
                        }
                        break;
                    }
                    case 11: {
                        if (this.keyLeft) {
                            this.world.subStage = 8;
                            this.facing = 0;
                            this.world.offsetX = -528;
                            this.world.offsetY = 0;
                            this.posX = 720;
                            this.posY = 301;
                            break;
                        }
                        if (this.keyRight) {
                            this.world.subStage = 12;
                            this.facing = 1;
                            this.world.offsetX = -13;
                            // Area 12 is tall: y 941 with offsetY -740 puts the hero at screen y
                            // 201.
                            this.world.offsetY = -740;
                            this.posX = 50;
                            this.posY = 941;
                            break;
                        }
                        break;
                    }
                    case 12: {
                        if (this.keyRight) {
                            this.world.subStage = 13;
                            this.facing = 1;
                            this.world.offsetX = -13;
                            // Area 13 uses offsetY -640, so the same y 941 shows at screen y 301.
                            this.world.offsetY = -640;
                            this.posX = 50;
                            this.posY = 941;
                            break;
                        }
                        if (this.keyLeft) {
                            if (this.posY < 120) {
                                this.world.subStage = 14;
                                this.facing = 0;
                                this.world.offsetX = -256;
                                this.world.offsetY = -740;
                                this.posX = 430;
                                this.posY = 941;
                            }
                            else if (this.posY > 920) {
                                // Near the bottom of the tall area (below y 920 means posY above
                                // 920) the left exit returns to area 11, with the camera back at
                                // offsetY 0.
                                this.world.subStage = 11;
                                this.facing = 0;
                                this.world.offsetX = -528;
                                this.world.offsetY = 0;
                                this.posX = 720;
                                this.posY = 269;
                            }
                            break;
                        }
                        break;
                    }
                    case 13: {
                        if (this.keyLeft) {
                            this.world.subStage = 12;
                            this.facing = 0;
                            this.world.offsetX = -256;
                            this.world.offsetY = 0;
                            this.posX = 430;
                            this.posY = 109;
                            break;
                        }
                        break;
                    }
                    case 14: {
                        if (this.keyRight) {
                            this.world.subStage = 12;
                            this.facing = 1;
                            this.world.offsetX = -13;
                            this.world.offsetY = 0;
                            this.posX = 50;
                            this.posY = 109;
                            break;
                        }
                        if (this.keyLeft) {
                            this.world.subStage = 15;
                            this.facing = 0;
                            this.world.offsetX = -528;
                            this.world.offsetY = 0;
                            this.posX = 720;
                            this.posY = 269;
                            break;
                        }
                        break;
                    }
                    case 15: {
                        if (this.keyRight) {
                            this.world.subStage = 14;
                            this.facing = 1;
                            this.world.offsetX = -13;
                            this.world.offsetY = 0;
                            this.posX = 50;
                            this.posY = 109;
                            break;
                        }
                        break;
                    }
                }
                break;
            }
        }
        // Every path ends here. The shadow goes under the new feet and the hero becomes idle. The
        // exit flags are cleared, so the next exit needs a fresh tile hit, and smoke and dust are
        // stopped.
        this.drawX = this.posX + 14;
        this.drawY = this.posY - 7;
        this.state = 0;
        this.moveSpeed = 10;
        this.frameStep = 0;
        this.frameIndex = this.idleFrames[this.frameStep];
        this.dirHeld = false;
        this.keyUp = false;
        this.keyDown = false;
        this.keyLeft = false;
        this.keyRight = false;
        this.airFrames = 0;
        this.smokeFrame = 5;
        this.dustFrame = -1;
        // Prints the new area number to standard output on each call.
        System.out.println("levle = " + this.world.subStage);
    }

    protected final void draw(Graphics g) {
        // Dust advances one step per draw call, so its speed follows the frame rate. The clip is
        // 97 px wide around dustX (48 px to the left, 49 to the right) and grows upward from the
        // feet.
        switch (this.dustFrame) {
            case 0: {
                g.setClip(this.dustX - 48 + this.world.offsetX, this.dustY - 7 + this.world.offsetY, 97, 15);
                g.drawImage(this.jumpSmokeDown, this.dustX - 48 + this.world.offsetX, this.dustY - 7 + this.world.offsetY, Graphics.TOP | Graphics.LEFT);
                ++this.dustFrame;
                break;
            }
            case 1: {
                // Step 1 repeats step 0, so the first cell is shown for two draws.
                g.setClip(this.dustX - 48 + this.world.offsetX, this.dustY - 7 + this.world.offsetY, 97, 15);
                g.drawImage(this.jumpSmokeDown, this.dustX - 48 + this.world.offsetX, this.dustY - 7 + this.world.offsetY, Graphics.TOP | Graphics.LEFT);
                ++this.dustFrame;
                break;
            }
            case 2: {
                g.setClip(this.dustX - 48 + this.world.offsetX, this.dustY - 9 + this.world.offsetY, 97, 18);
                // The image is raised 15 px inside an 18 px clip, so sheet rows 15 to 32 show.
                // Steps 3 and 4 raise it 33 and 54 px, which shows rows 33 to 53 and 54 to 76.
                g.drawImage(this.jumpSmokeDown, this.dustX - 48 + this.world.offsetX, this.dustY - 9 - 15 + this.world.offsetY, Graphics.TOP | Graphics.LEFT);
                ++this.dustFrame;
                break;
            }
            case 3: {
                g.setClip(this.dustX - 48 + this.world.offsetX, this.dustY - 10 + this.world.offsetY, 97, 21);
                g.drawImage(this.jumpSmokeDown, this.dustX - 48 + this.world.offsetX, this.dustY - 10 - 33 + this.world.offsetY, Graphics.TOP | Graphics.LEFT);
                ++this.dustFrame;
                break;
            }
            case 4: {
                g.setClip(this.dustX - 48 + this.world.offsetX, this.dustY - 11 + this.world.offsetY, 97, 23);
                g.drawImage(this.jumpSmokeDown, this.dustX - 48 + this.world.offsetX, this.dustY - 11 - 54 + this.world.offsetY, Graphics.TOP | Graphics.LEFT);
                // The last step ends the dust by going back to -1, so it plays once per landing.
                this.dustFrame = -1;
                break;
            }
        }
        // Air frames (rise 4, fall 5, dive 20 and 21) get the jump shadow, which update has placed
        // on the surface below.
        if (this.frameIndex == 4 || this.frameIndex == 5 || this.frameIndex == 20 || this.frameIndex == 21) {
            g.drawImage(this.shadowJump, this.drawX + this.world.offsetX, this.drawY + this.world.offsetY, Graphics.HCENTER | Graphics.VCENTER);
        }
        else {
            g.drawImage(this.shadowNormal, this.drawX + this.world.offsetX, this.drawY + this.world.offsetY, Graphics.HCENTER | Graphics.VCENTER);
        }
        // The trails are drawn before the sprite, so the hero stays on top. All three are called
        // on every draw.
        this.jumpUpAnim.draw(g, this.spriteX, this.spriteY, this.world.offsetX, this.world.offsetY, this.spriteDir);
        this.jumpDownAnim.draw(g, this.spriteX, this.spriteY, this.world.offsetX, this.world.offsetY, this.spriteDir);
        this.jumpFightAnim.draw(g, this.spriteX, this.spriteY, this.world.offsetX, this.world.offsetY, this.spriteDir);
        switch (this.facing) {
            case 0: {
                // Facing 0 uses the plain sheet. The source rectangle comes from playerFrameRects,
                // and the bottom-left corner lands at posX plus the facing-0 offset, at posY,
                // shifted by the camera.
                GraphicsUtil.drawImageAnchored(g, this.playerImage, this.posX + this.playerImageOffX[this.facing][this.frameIndex] + this.world.offsetX, this.posY + this.world.offsetY, this.playerFrameRects[this.frameIndex][0], this.playerFrameRects[this.frameIndex][1], this.playerFrameRects[this.frameIndex][2], this.playerFrameRects[this.frameIndex][3], Graphics.BOTTOM | Graphics.LEFT);
                break;
            }
            case 1: {
                // Facing 1 draws from the mirrored sheet with the same frame rectangle and the
                // facing-1 offset, and also passes the sheet size imgW and imgH.
                GraphicsUtil.drawImageClipped(g, this.playerImageFx, this.posX + this.playerImageOffX[this.facing][this.frameIndex] + this.world.offsetX, this.posY + this.world.offsetY, this.imgW, this.imgH, this.playerFrameRects[this.frameIndex][0], this.playerFrameRects[this.frameIndex][1], this.playerFrameRects[this.frameIndex][2], this.playerFrameRects[this.frameIndex][3], Graphics.BOTTOM | Graphics.LEFT);
                break;
            }
        }
        // The smoke is drawn mirrored when the hero faced 1 at take-off (smokeMode), the side its
        // smokeX was placed for. Each step moves the clip window and shifts the
        // strip left by 0, 43 or 86 px to pick a cell 43 px wide. For example, step 3 when facing
        // left draws the image at smokeX - 55 so that the second cell shows inside the clip.
        if (this.smokeMode == 0) {
            // Steps 0 to 2 keep the first cell while the clip grows from 21 to 52 to 63 px tall
            // and moves left, so the puff rises from the feet. Steps 3 and 4 move up another 19
            // and 2 px.
            switch (this.smokeFrame) {
                case 0: {
                    g.setClip(this.smokeX - 8 + this.world.offsetX, this.smokeY - 21 + this.world.offsetY, 43, 21);
                    g.drawImage(this.jumpSmokeUp, this.smokeX - 8 + this.world.offsetX, this.smokeY - 21 + this.world.offsetY, Graphics.TOP | Graphics.LEFT);
                    ++this.smokeFrame;
                    break;
                }
                case 1: {
                    g.setClip(this.smokeX - 15 + this.world.offsetX, this.smokeY - 52 + this.world.offsetY, 43, 52);
                    g.drawImage(this.jumpSmokeUp, this.smokeX - 15 + this.world.offsetX, this.smokeY - 52 + this.world.offsetY, Graphics.TOP | Graphics.LEFT);
                    ++this.smokeFrame;
                    break;
                }
                case 2: {
                    g.setClip(this.smokeX - 19 + this.world.offsetX, this.smokeY - 63 + this.world.offsetY, 43, 63);
                    g.drawImage(this.jumpSmokeUp, this.smokeX - 19 + this.world.offsetX, this.smokeY - 63 + this.world.offsetY, Graphics.TOP | Graphics.LEFT);
                    ++this.smokeFrame;
                    break;
                }
                case 3: {
                    g.setClip(this.smokeX - 12 + this.world.offsetX, this.smokeY - 82 + this.world.offsetY, 43, 63);
                    g.drawImage(this.jumpSmokeUp, this.smokeX - 12 - 43 + this.world.offsetX, this.smokeY - 82 + this.world.offsetY, Graphics.TOP | Graphics.LEFT);
                    ++this.smokeFrame;
                    break;
                }
                case 4: {
                    g.setClip(this.smokeX - 5 + this.world.offsetX, this.smokeY - 84 + this.world.offsetY, 43, 63);
                    g.drawImage(this.jumpSmokeUp, this.smokeX - 5 - 86 + this.world.offsetX, this.smokeY - 84 + this.world.offsetY, Graphics.TOP | Graphics.LEFT);
                    ++this.smokeFrame;
                    break;
                }
            }
        }
        else {
            // In the mirrored strip the cells are in reverse order, so steps 0 to 2 shift the
            // image by 86 px, step 3 by 43 and step 4 by 0.
            switch (this.smokeFrame) {
                case 0: {
                    g.setClip(this.smokeX - 19 + this.world.offsetX, this.smokeY - 21 + this.world.offsetY, 43, 21);
                    g.drawImage(this.jumpSmokeUpFx, this.smokeX - 19 - 86 + this.world.offsetX, this.smokeY - 21 + this.world.offsetY, Graphics.TOP | Graphics.LEFT);
                    ++this.smokeFrame;
                    break;
                }
                case 1: {
                    g.setClip(this.smokeX - 24 + this.world.offsetX, this.smokeY - 52 + this.world.offsetY, 43, 52);
                    g.drawImage(this.jumpSmokeUpFx, this.smokeX - 24 - 86 + this.world.offsetX, this.smokeY - 52 + this.world.offsetY, Graphics.TOP | Graphics.LEFT);
                    ++this.smokeFrame;
                    break;
                }
                case 2: {
                    g.setClip(this.smokeX - 24 + this.world.offsetX, this.smokeY - 63 + this.world.offsetY, 43, 63);
                    g.drawImage(this.jumpSmokeUpFx, this.smokeX - 24 - 86 + this.world.offsetX, this.smokeY - 63 + this.world.offsetY, Graphics.TOP | Graphics.LEFT);
                    ++this.smokeFrame;
                    break;
                }
                case 3: {
                    g.setClip(this.smokeX - 31 + this.world.offsetX, this.smokeY - 82 + this.world.offsetY, 43, 63);
                    g.drawImage(this.jumpSmokeUpFx, this.smokeX - 31 - 43 + this.world.offsetX, this.smokeY - 82 + this.world.offsetY, Graphics.TOP | Graphics.LEFT);
                    ++this.smokeFrame;
                    break;
                }
                case 4: {
                    g.setClip(this.smokeX - 37 + this.world.offsetX, this.smokeY - 84 + this.world.offsetY, 43, 63);
                    g.drawImage(this.jumpSmokeUpFx, this.smokeX - 37 + this.world.offsetX, this.smokeY - 84 + this.world.offsetY, Graphics.TOP | Graphics.LEFT);
                    ++this.smokeFrame;
                    break;
                }
            }
        }
        // Dust and smoke leave a clip set, so it is cleared for whatever is drawn next.
        GraphicsUtil.resetClip(g);
    }

    /**
     * Draws the mirrored map sprite at the given screen position.
     * @param graphics target graphics
     * @param x        screen x
     * @param y        screen y
     * @param frame    frame index
     */
    protected final void drawPlayerAt(Graphics graphics, int x, int y, int frame) {
        // Draws a map frame for screens outside the map, always from the mirrored sheet using the
        // facing-1 offsets. frame must be a valid map frame below 22.
        Object object = null;
        // Draws nothing when GameCanvas.verifyString6() is true.
        if (GameCanvas.verifyString6()) {
            return;
        }
        // The sheet size is read from the image here rather than from imgW and imgH, so this works
        // even before setStartPosition has run.
        GraphicsUtil.drawImageClipped(graphics, this.playerImageFx, x + this.playerImageOffX[1][frame], y, this.playerImageFx.getWidth(), this.playerImageFx.getHeight(), this.playerFrameRects[frame][0], this.playerFrameRects[frame][1], this.playerFrameRects[frame][2], this.playerFrameRects[frame][3], Graphics.BOTTOM | Graphics.LEFT);
    }

    protected final void update() {
        // One map tick, in this order: snap height, test for falling, run the state, ride the
        // lift, clamp, place the shadow, copy the hit box, test exits, update triggers.
        if (this.debugMode) {
            System.out.println("PlayerDir = " + this.facing + ";");
            System.out.println("PlayerX = " + this.posX + ";");
            System.out.println("PlayerY = " + this.posY + ";");
            System.out.println("PGM.OffsetX = " + this.world.offsetX + ";");
            System.out.println("PGM.OffsetY = " + this.world.offsetY + ";");
        }
        // The trail anchors are taken before anything moves on this tick.
        this.spriteDir = this.facing;
        this.spriteX = this.posX + this.playerImageOffX[this.facing][this.frameIndex];
        this.spriteY = this.posY;
        // Walking stands 5 px higher than the other ground states. Off a lift, the feet snap to
        // the start of their row plus a stage offset. In stage 0, posY 298 lies in row 9 (288), so
        // walking gives 293 and standing gives 298.
        if (this.state == 1) {
            if (this.onLift) {
                // On a lift the height comes from the lift's target y. There is no case for stage
                // 0, so posY is left alone there.
                switch (this.world.stageIndex) {
                    case 1: {
                        this.posY = this.world.map.getLiftTarget()[1] + 8;
                        break;
                    }
                    case 2: {
                        this.posY = this.world.map.getLiftTarget()[1] + 10;
                        break;
                    }
                    case 3: {
                        this.posY = this.world.map.getLiftTarget()[1] + 15;
                        break;
                    }
                    case 4: {
                        this.posY = this.world.map.getLiftTarget()[1] + 8;
                        break;
                    }
                }
            }
            else {
                // Integer division floors positive values, so every posY inside a row maps to the
                // start of that row.
                switch (this.world.stageIndex) {
                    case 0: {
                        this.posY = this.posY / 32 * 32 + 5;
                        break;
                    }
                    case 1: {
                        this.posY = this.posY / 32 * 32 + 8;
                        break;
                    }
                    case 2: {
                        this.posY = this.posY / 32 * 32 + 10;
                        break;
                    }
                    case 3: {
                        this.posY = this.posY / 32 * 32 + 15;
                        break;
                    }
                    case 4: {
                        this.posY = this.posY / 32 * 32 + 8;
                        break;
                    }
                }
            }
        }
        else if (this.state != 5 && this.state != 11 && this.state != 6 && this.state != 4) {
            if (this.onLift) {
                switch (this.world.stageIndex) {
                    case 1: {
                        this.posY = this.world.map.getLiftTarget()[1] + 13;
                        break;
                    }
                    case 2: {
                        this.posY = this.world.map.getLiftTarget()[1] + 15;
                        break;
                    }
                    case 3: {
                        this.posY = this.world.map.getLiftTarget()[1] + 20;
                        break;
                    }
                    case 4: {
                        this.posY = this.world.map.getLiftTarget()[1] + 13;
                        break;
                    }
                }
            }
            else {
                switch (this.world.stageIndex) {
                    case 0: {
                        this.posY = this.posY / 32 * 32 + 10;
                        break;
                    }
                    case 1: {
                        this.posY = this.posY / 32 * 32 + 13;
                        break;
                    }
                    case 2: {
                        this.posY = this.posY / 32 * 32 + 15;
                        break;
                    }
                    case 3: {
                        this.posY = this.posY / 32 * 32 + 20;
                        break;
                    }
                    case 4: {
                        this.posY = this.posY / 32 * 32 + 13;
                        break;
                    }
                }
            }
        }
        // no ground and no lift under the feet: start falling
        if (this.state != 5 && this.state != 6 && this.state != 4 && this.state != 11) {
            // The foot probe sits at the centre of frame 0 for the current facing, so it does not
            // shift when the animation changes frame.
            int x = this.posX + this.playerImageOffX[this.facing][0] + this.playerFrameRects[0][2] / 2;
            int y = this.posY;
            // getMoveType 1 counts as ground. Any other value with no lift under the probe makes a
            // grounded hero fall, and the same probe is used by the fall and dive landing tests.
            if (this.world.map.getMoveType(x, y) != 1 && !this.world.map.checkLiftHit(x, y)) {
                // The fall starts from its first and slowest step, and the falling trail starts.
                this.state = 5;
                this.frameStep = 0;
                this.airFrames = 0;
                this.frameIndex = this.fallFrames[this.frameStep];
                this.jumpDownAnim.start();
            }
        }

        switch (this.state) {

            case 0: {
                // Loops idleFrames every four ticks.
                if (this.frameStep < this.idleFrames.length - 1) {
                    ++this.frameStep;
                }
                else {
                    this.frameStep = 0;
                }
                this.frameIndex = this.idleFrames[this.frameStep];
                break;
            }
            // Walking moves moveSpeed per tick unless isCollision reports a wall at the leading
            // edge. That edge is the sprite's left edge when facing left, and its left edge plus
            // frame width when facing right.
            case 1: {
                if (this.frameStep < this.walkFrames.length - 1) {
                    ++this.frameStep;
                }
                else {
                    this.frameStep = 0;
                }
                switch (this.facing) {
                    case 0: {
                        if (!this.world.map.isCollision(this.posX + this.playerImageOffX[this.facing][this.frameIndex], this.posY)) {
                            this.posX -= this.moveSpeed;
                            break;
                        }
                        break;
                    }
                    case 1: {
                        if (!this.world.map.isCollision(this.posX + this.playerImageOffX[this.facing][this.frameIndex] + this.playerFrameRects[this.frameIndex][2], this.posY)) {
                            this.posX += this.moveSpeed;
                            break;
                        }
                        break;
                    }
                }
                this.lastStepX = this.moveSpeed;
                this.frameIndex = this.walkFrames[this.frameStep];
                break;
            }
            // The turn plays turnFrames once and then returns to idle. facing is not changed here.
            case 2: {
                if (this.frameStep < this.turnFrames.length - 1) {
                    ++this.frameStep;
                    this.frameIndex = this.turnFrames[this.frameStep];
                    break;
                }
                this.frameStep = 0;
                this.state = 0;
                this.frameIndex = this.idleFrames[this.frameStep];
                break;
            }
            case 3: {
                // Starts the smoke at the sprite's trailing edge: the right edge (getAttackX +
                // getHitW) when facing 0, the left edge when facing 1, at feet height.
                if (this.smokeFrame != 0) {
                    this.smokeFrame = 0;
                    this.smokeMode = this.getFacing();
                    if (this.smokeMode == 0) {
                        this.smokeX = this.getAttackX() + this.getHitW();
                    }
                    else {
                        this.smokeX = this.getAttackX();
                    }
                    this.smokeY = this.getPosY();
                }
                // takeoffFrames has one entry, so the take-off lasts a single tick and the rise
                // and its trail start on the same call.
                if (this.frameStep < this.takeoffFrames.length - 1) {
                    ++this.frameStep;
                    this.frameIndex = this.takeoffFrames[this.frameStep];
                    break;
                }
                this.frameStep = 0;
                this.state = 4;
                this.frameIndex = this.riseFrames[this.frameStep];
                this.jumpUpAnim.start();
                break;
            }
            case 4: {
                // Leaving the ground also leaves any lift.
                this.onLift = false;
                if (this.frameStep < this.riseFrames.length - 1) {
                    ++this.frameStep;
                }
                ++this.airFrames;
                // The rise slows down: 20, 15, 10, 8, 5, 3 and 1 px over seven ticks, 62 px in
                // all.
                switch (this.airFrames) {
                    case 1: {
                        this.posY -= 20;
                        this.lastStepY = 20;
                        break;
                    }
                    case 2: {
                        this.posY -= 15;
                        this.lastStepY = 15;
                        break;
                    }
                    case 3: {
                        this.posY -= 10;
                        this.lastStepY = 10;
                        break;
                    }
                    case 4: {
                        this.posY -= 8;
                        this.lastStepY = 8;
                        break;
                    }
                    case 5: {
                        this.posY -= 5;
                        this.lastStepY = 5;
                        break;
                    }
                    case 6: {
                        this.posY -= 3;
                        this.lastStepY = 3;
                        break;
                    }
                    case 7: {
                        --this.posY;
                        this.lastStepY = 1;
                        break;
                    }
                }
                // Air drift uses the same leading-edge wall test as walking.
                if (this.dirHeld) {
                    switch (this.facing) {
                        case 0: {
                            if (!this.world.map.isCollision(this.posX + this.playerImageOffX[this.facing][this.frameIndex], this.posY)) {
                                this.posX -= this.moveSpeed;
                                break;
                            }
                            break;
                        }
                        case 1: {
                            if (!this.world.map.isCollision(this.posX + this.playerImageOffX[this.facing][this.frameIndex] + this.playerFrameRects[this.frameIndex][2], this.posY)) {
                                this.posX += this.moveSpeed;
                                break;
                            }
                            break;
                        }
                    }
                    this.lastStepX = this.moveSpeed;
                }
                // top of the jump reached: start falling
                if (this.airFrames >= 7) {
                    // After seven rise ticks the hero switches to falling. The rise trail ends at
                    // this tick's start position and the fall trail starts.
                    this.frameStep = 0;
                    this.airFrames = 0;
                    this.state = 5;
                    this.frameIndex = this.fallFrames[this.frameStep];
                    this.jumpUpAnim.finish(this.spriteX, this.spriteY, this.spriteDir);
                    this.jumpDownAnim.start();
                    break;
                }
                // riseFrames has one entry, so the frame stays 4 through the rise.
                this.frameIndex = this.riseFrames[this.frameStep];
                break;
            }
            case 5: {
                this.onLift = false;
                if (this.frameStep < this.fallFrames.length - 1) {
                    ++this.frameStep;
                }
                ++this.airFrames;
                // Ground is tested at the start of the tick first, so a hero who is already at
                // ground height lands without moving.
                int x = this.posX + this.playerImageOffX[this.facing][0] + this.playerFrameRects[0][2] / 2;
                int y = this.posY;
                // Landing snaps the feet to the stage's standing height in the current row, starts
                // the four-tick landing, stops drift and starts the dust at posX + 14, posY - 5.
                if (this.world.map.getMoveType(x, y) == 1) {
                    switch (this.world.stageIndex) {
                        case 0: {
                            this.posY = this.posY / 32 * 32 + 10;
                            break;
                        }
                        case 1: {
                            this.posY = this.posY / 32 * 32 + 13;
                            break;
                        }
                        case 2: {
                            this.posY = this.posY / 32 * 32 + 15;
                            break;
                        }
                        case 3: {
                            this.posY = this.posY / 32 * 32 + 20;
                            break;
                        }
                        case 4: {
                            this.posY = this.posY / 32 * 32 + 13;
                            break;
                        }
                    }
                    this.state = 6;
                    this.dirHeld = false;
                    this.frameStep = 0;
                    this.airFrames = 0;
                    this.frameIndex = this.landFrames[this.frameStep];
                    this.jumpDownAnim.finish(this.spriteX, this.spriteY, this.spriteDir);
                    this.dustFrame = 0;
                    this.dustX = this.posX + 14;
                    this.dustY = this.posY - 5;
                    break;
                }
                // A value of 0 under the feet sends the world to state 8. The hero's own state is
                // left as it is.
                if (this.world.map.getMoveType(x, y) == 0) {
                    this.world.setState((byte)8);
                    break;
                }
                // Landing on a lift sets onLift, so from then on the lift carries the hero and
                // sets his height.
                if (this.world.map.checkLiftHit(x, y)) {
                    switch (this.world.stageIndex) {
                        case 1: {
                            this.posY = this.world.map.getLiftTarget()[1] + 13;
                            break;
                        }
                        case 2: {
                            this.posY = this.world.map.getLiftTarget()[1] + 15;
                            break;
                        }
                        case 3: {
                            this.posY = this.world.map.getLiftTarget()[1] + 20;
                            break;
                        }
                        case 4: {
                            this.posY = this.world.map.getLiftTarget()[1] + 13;
                            break;
                        }
                    }
                    // From here on the lift sets the height each tick and carries the hero in its
                    // direction.
                    this.onLift = true;
                    this.state = 6;
                    this.dustFrame = 0;
                    this.dustX = this.posX + 14;
                    this.dustY = this.posY - 5;
                    this.dirHeld = false;
                    this.frameStep = 0;
                    this.airFrames = 0;
                    this.frameIndex = this.landFrames[this.frameStep];
                    this.jumpDownAnim.finish(this.spriteX, this.spriteY, this.spriteDir);
                    break;
                }
                // falling speeds up frame by frame
                switch (this.airFrames) {
                    // Fall steps are 1, 3, 5, 8, 10 and 15 px, then 20 px on every later tick.
                    // After six ticks the hero has dropped 42 px.
                    case 1: {
                        ++this.posY;
                        this.lastStepY = 1;
                        break;
                    }
                    case 2: {
                        this.posY += 3;
                        this.lastStepY = 3;
                        break;
                    }
                    case 3: {
                        this.posY += 5;
                        this.lastStepY = 5;
                        break;
                    }
                    case 4: {
                        this.posY += 8;
                        this.lastStepY = 8;
                        break;
                    }
                    case 5: {
                        this.posY += 10;
                        this.lastStepY = 10;
                        break;
                    }
                    case 6: {
                        this.posY += 15;
                        this.lastStepY = 15;
                        break;
                    }
                    default: {
                        this.posY += 20;
                        this.lastStepY = 20;
                        break;
                    }
                }
                if (this.dirHeld) {
                    switch (this.facing) {
                        case 0: {
                            if (!this.world.map.isCollision(this.posX + this.playerImageOffX[this.facing][this.frameIndex], this.posY)) {
                                this.posX -= this.moveSpeed;
                                break;
                            }
                            break;
                        }
                        case 1: {
                            if (!this.world.map.isCollision(this.posX + this.playerImageOffX[this.facing][this.frameIndex] + this.playerFrameRects[this.frameIndex][2], this.posY)) {
                                this.posX += this.moveSpeed;
                                break;
                            }
                            break;
                        }
                    }
                    this.lastStepX = this.moveSpeed;
                }
                // Ground is tested again after the move, so the hero lands on the tick he reaches
                // it rather than one tick later.
                x = this.posX + this.playerImageOffX[this.facing][0] + this.playerFrameRects[0][2] / 2;
                y = this.posY;
                if (this.world.map.getMoveType(x, y) == 1) {
                    switch (this.world.stageIndex) {
                        case 0: {
                            this.posY = this.posY / 32 * 32 + 10;
                            break;
                        }
                        case 1: {
                            this.posY = this.posY / 32 * 32 + 13;
                            break;
                        }
                        case 2: {
                            this.posY = this.posY / 32 * 32 + 15;
                            break;
                        }
                        case 3: {
                            this.posY = this.posY / 32 * 32 + 20;
                            break;
                        }
                        case 4: {
                            this.posY = this.posY / 32 * 32 + 13;
                            break;
                        }
                    }
                    this.state = 6;
                    this.dustFrame = 0;
                    this.dustX = this.posX + 14;
                    this.dustY = this.posY - 5;
                    this.dirHeld = false;
                    this.frameStep = 0;
                    this.airFrames = 0;
                    this.frameIndex = this.landFrames[this.frameStep];
                    this.jumpDownAnim.finish(this.spriteX, this.spriteY, this.spriteDir);
                    break;
                }
                if (this.world.map.getMoveType(x, y) == 0) {
                    this.world.setState((byte)8);
                    break;
                }
                if (this.world.map.checkLiftHit(x, y)) {
                    switch (this.world.stageIndex) {
                        case 1: {
                            this.posY = this.world.map.getLiftTarget()[1] + 13;
                            break;
                        }
                        case 2: {
                            this.posY = this.world.map.getLiftTarget()[1] + 15;
                            break;
                        }
                        case 3: {
                            this.posY = this.world.map.getLiftTarget()[1] + 20;
                            break;
                        }
                        case 4: {
                            this.posY = this.world.map.getLiftTarget()[1] + 13;
                            break;
                        }
                    }
                    this.onLift = true;
                    this.state = 6;
                    this.dustFrame = 0;
                    this.dustX = this.posX + 14;
                    this.dustY = this.posY - 5;
                    this.dirHeld = false;
                    this.frameStep = 0;
                    this.airFrames = 0;
                    this.frameIndex = this.landFrames[this.frameStep];
                    this.jumpDownAnim.finish(this.spriteX, this.spriteY, this.spriteDir);
                    break;
                }
                // fallFrames has one entry, so the frame stays 5 while falling.
                this.frameIndex = this.fallFrames[this.frameStep];
                break;
            }
            case 6: {
                // While landing on a lift, the height keeps following the lift.
                if (this.onLift) {
                    switch (this.world.stageIndex) {
                        case 1: {
                            this.posY = this.world.map.getLiftTarget()[1] + 13;
                            break;
                        }
                        case 2: {
                            this.posY = this.world.map.getLiftTarget()[1] + 15;
                            break;
                        }
                        case 3: {
                            this.posY = this.world.map.getLiftTarget()[1] + 20;
                            break;
                        }
                        case 4: {
                            this.posY = this.world.map.getLiftTarget()[1] + 13;
                            break;
                        }
                    }
                }
                // landFrames has four entries: three more ticks, then idle.
                if (this.frameStep < this.landFrames.length - 1) {
                    ++this.frameStep;
                    this.frameIndex = this.landFrames[this.frameStep];
                    break;
                }
                this.frameStep = 0;
                this.state = 0;
                this.frameIndex = this.idleFrames[this.frameStep];
                break;
            }
            case 7: {
                // Exit through the up key: doorUpFrames play, then the hero moves to the next
                // area.
                if (this.frameStep < this.doorUpFrames.length - 1) {
                    ++this.frameStep;
                    this.frameIndex = this.doorUpFrames[this.frameStep];
                    break;
                }
                // The snapshot is captured before applyMove moves the hero and the camera, so it
                // holds the area being left.
                this.world.setSnapshot(this.world.captureFieldScreen());
                this.applyMove(this.world.stageIndex, this.world.subStage);
                // leavesStage set by applyMove means the exit leads out of the stage. The area is
                // not loaded then, and the world goes to state 7. Enemies are only loaded outside
                // stage 0.
                if (!this.leavesStage) {
                    // On a normal exit the new area is loaded, enemies are loaded outside stage 0,
                    // and the world enters state 6.
                    this.world.map.loadArea(this.world.stageIndex, this.world.subStage);
                    if (this.world.stageIndex != 0) {
                        this.world.loadStageEnemies();
                    }
                    this.world.setState((byte)6);
                    // Returning skips the rest of update for this tick. The new position is not
                    // clamped or tested for exits until the next tick.
                    return;
                }
                this.world.clearSnapshot();
                this.world.setState((byte) 7);
                this.leavesStage = false;
                return;
            }
            case 8: {
                // Same as state 7, for the down key.
                if (this.frameStep < this.doorDownFrames.length - 1) {
                    ++this.frameStep;
                    this.frameIndex = this.doorDownFrames[this.frameStep];
                    break;
                }
                this.world.setSnapshot(this.world.captureFieldScreen());
                this.applyMove(this.world.stageIndex, this.world.subStage);
                if (!this.leavesStage) {
                    this.world.map.loadArea(this.world.stageIndex, this.world.subStage);
                    if (this.world.stageIndex != 0) {
                        this.world.loadStageEnemies();
                    }
                    this.world.setState((byte) 6);
                    return;
                }
                this.world.clearSnapshot();
                this.world.setState((byte) 7);
                this.leavesStage = false;
                return;
            }
            case 9: {
                // pushFrames has one entry, so only the position changes while pushing.
                if (this.frameStep < this.pushFrames.length - 1) {
                    ++this.frameStep;
                }
                else {
                    this.frameStep = 0;
                }
                // The hero shakes 2 px left and right on alternate ticks, with the phase set by
                // facing. Each step happens only if the edge it moves toward is on ground
                // (getMoveType 1) and free of walls.
                if (this.facing == 0) {
                    if (this.frameTick % 2 == 1) {
                        if (this.world.map.getMoveType(this.getAttackX(), this.posY) == 1 && !this.world.map.isCollision(this.getAttackX(), this.posY)) {
                            this.posX -= 2;
                            this.lastStepX = 2;
                        }
                    }
                    else if (this.world.map.getMoveType(this.getAttackX() + this.getHitW(), this.posY) == 1 && !this.world.map.isCollision(this.getAttackX() + this.getHitW(), this.posY)) {
                        this.posX += 2;
                        this.lastStepX = 2;
                    }
                }
                else if (this.frameTick % 2 == 0) {
                    if (this.world.map.getMoveType(this.getAttackX(), this.posY) == 1 && !this.world.map.isCollision(this.getAttackX(), this.posY)) {
                        this.posX -= 2;
                        this.lastStepX = 2;
                    }
                }
                else if (this.world.map.getMoveType(this.getAttackX() + this.getHitW(), this.posY) == 1 && !this.world.map.isCollision(this.getAttackX() + this.getHitW(), this.posY)) {
                    this.posX += 2;
                    this.lastStepX = 2;
                }
                // frameTick counts the shake. Values 1 to 6 continue, and the seventh tick starts
                // the battle.
                ++this.frameTick;
                if (this.frameTick <= 6) {
                    this.frameIndex = this.pushFrames[this.frameStep];
                    break;
                }
                this.frameTick = 0;
                this.state = 0;
                this.frameStep = 0;
                this.frameIndex = this.idleFrames[this.frameStep];
                // Enemies are spawned before saveState, because saveState calls resetFight and
                // resetCombo, which read world.battleEnemies.
                this.world.playerTurn = false;
                this.world.spawnBattleEnemies();
                // The state is set to idle before saveState stores it, so after fleeing the hero
                // comes back idle.
                this.saveState();
                break;
            }
            case 10: {
                // The crouch holds crouchFrames until onKeyReleased sees the down key go up.
                if (this.frameStep < this.crouchFrames.length - 1) {
                    ++this.frameStep;
                }
                else {
                    this.frameStep = 0;
                }
                this.frameIndex = this.crouchFrames[this.frameStep];
                break;
            }
            case 11: {
                // The dive drops lift, drift and air counters. It moves 20 px down and 20 px
                // forward per tick until it meets ground, a 0 tile or a lift.
                this.onLift = false;
                this.dirHeld = false;
                this.airFrames = 0;
                if (this.frameStep < this.jumpFrames.length - 1) {
                    ++this.frameStep;
                }
                int x = this.posX + this.playerImageOffX[this.facing][0] + this.playerFrameRects[0][2] / 2;
                int y = this.posY;
                // Ground is checked before moving, so a dive started right above ground lands at
                // once.
                if (this.world.map.getMoveType(x, y) == 1) {
                    switch (this.world.stageIndex) {
                        case 0: {
                            this.posY = y / 32 * 32 + 10;
                            break;
                        }
                        case 1: {
                            this.posY = y / 32 * 32 + 13;
                            break;
                        }
                        case 2: {
                            this.posY = y / 32 * 32 + 15;
                            break;
                        }
                        case 3: {
                            this.posY = y / 32 * 32 + 20;
                            break;
                        }
                        case 4: {
                            this.posY = y / 32 * 32 + 13;
                            break;
                        }
                    }
                    this.state = 6;
                    this.dustFrame = 0;
                    this.dustX = this.posX + 14;
                    this.dustY = this.posY - 5;
                    this.frameStep = 0;
                    // A dive landing keeps the last dive frame, 21, on the landing tick and shakes
                    // the world, which ordinary landings do not do.
                    this.frameIndex = this.jumpFrames[this.jumpFrames.length - 1];
                    this.jumpFightAnim.finish(this.spriteX, this.spriteY, this.spriteDir);
                    this.world.shake(true, 3, 1);
                    break;
                }
                if (this.world.map.getMoveType(x, y) == 0) {
                    this.world.setState((byte)8);
                    break;
                }
                if (this.world.map.checkLiftHit(x, y)) {
                    switch (this.world.stageIndex) {
                        case 1: {
                            this.posY = this.world.map.getLiftTarget()[1] + 13;
                            break;
                        }
                        case 2: {
                            this.posY = this.world.map.getLiftTarget()[1] + 15;
                            break;
                        }
                        case 3: {
                            this.posY = this.world.map.getLiftTarget()[1] + 20;
                            break;
                        }
                        case 4: {
                            this.posY = this.world.map.getLiftTarget()[1] + 13;
                            break;
                        }
                    }
                    this.onLift = true;
                    this.state = 6;
                    this.dustFrame = 0;
                    this.dustX = this.posX + 14;
                    this.dustY = this.posY - 5;
                    this.frameStep = 0;
                    this.frameIndex = this.jumpFrames[this.jumpFrames.length - 1];
                    this.jumpFightAnim.finish(this.spriteX, this.spriteY, this.spriteDir);
                    this.world.shake(true, 3, 1);
                    break;
                }
                // The dive drops 20 px every tick, with no build-up like the fall.
                this.posY += 20;
                this.lastStepY = 20;
                switch (this.facing) {
                    case 0: {
                        if (!this.world.map.isCollision(this.posX + this.playerImageOffX[this.facing][this.frameIndex], this.posY)) {
                            this.posX -= 20;
                            break;
                        }
                        break;
                    }
                    case 1: {
                        if (!this.world.map.isCollision(this.posX + this.playerImageOffX[this.facing][this.frameIndex] + this.playerFrameRects[this.frameIndex][2], this.posY)) {
                            this.posX += 20;
                            break;
                        }
                        break;
                    }
                }
                this.lastStepX = 20;
                // The dive moves 20 px at a time, so x is clamped to the map before the second
                // probe to keep the probe inside the map.
                if (this.posX + this.playerImageOffX[this.facing][this.frameIndex] < 0) {
                    this.posX = -this.playerImageOffX[this.facing][this.frameIndex];
                }
                if (this.posX + this.playerImageOffX[this.facing][this.frameIndex] + this.playerFrameRects[this.frameIndex][2] > this.world.map.getColCount() * 32) {
                    this.posX = this.world.map.getColCount() * 32 - this.playerImageOffX[this.facing][this.frameIndex] - this.playerFrameRects[this.frameIndex][2];
                }
                // Second probe after the move, with the same three outcomes as the first.
                x = this.posX + this.playerImageOffX[this.facing][0] + this.playerFrameRects[0][2] / 2;
                y = this.posY;
                if (this.world.map.getMoveType(x, y) == 1) {
                    switch (this.world.stageIndex) {
                        case 0: {
                            this.posY = y / 32 * 32 + 10;
                            break;
                        }
                        case 1: {
                            this.posY = y / 32 * 32 + 13;
                            break;
                        }
                        case 2: {
                            this.posY = y / 32 * 32 + 15;
                            break;
                        }
                        case 3: {
                            this.posY = y / 32 * 32 + 20;
                            break;
                        }
                        case 4: {
                            this.posY = y / 32 * 32 + 13;
                            break;
                        }
                    }
                    this.state = 6;
                    this.dustFrame = 0;
                    this.dustX = this.posX + 14;
                    this.dustY = this.posY - 5;
                    this.frameStep = 0;
                    this.frameIndex = this.jumpFrames[this.jumpFrames.length - 1];
                    this.jumpFightAnim.finish(this.spriteX, this.spriteY, this.spriteDir);
                    this.world.shake(true, 3, 1);
                    break;
                }
                if (this.world.map.getMoveType(x, y) == 0) {
                    this.world.setState((byte)8);
                    break;
                }
                if (this.world.map.checkLiftHit(x, y)) {
                    switch (this.world.stageIndex) {
                        case 1: {
                            this.posY = this.world.map.getLiftTarget()[1] + 13;
                            break;
                        }
                        case 2: {
                            this.posY = this.world.map.getLiftTarget()[1] + 15;
                            break;
                        }
                        case 3: {
                            this.posY = this.world.map.getLiftTarget()[1] + 20;
                            break;
                        }
                        case 4: {
                            this.posY = this.world.map.getLiftTarget()[1] + 13;
                            break;
                        }
                    }
                    this.onLift = true;
                    this.state = 6;
                    this.dustFrame = 0;
                    this.dustX = this.posX + 14;
                    this.dustY = this.posY - 5;
                    this.frameStep = 0;
                    this.frameIndex = this.jumpFrames[this.jumpFrames.length - 1];
                    this.jumpFightAnim.finish(this.spriteX, this.spriteY, this.spriteDir);
                    this.world.shake(true, 3, 1);
                    break;
                }
                this.frameIndex = this.jumpFrames[this.frameStep];
                break;
            }
        }
        // carried along by the lift the player stands on
        if (this.onLift) {
            // Lift direction 0 moves the hero down, 1 up, 2 right and 3 left, by getLiftSpeed()
            // per tick. Horizontal lifts also shift the camera by the same amount, so the hero
            // keeps his screen x.
            switch (this.world.map.getLiftDirection()) {
                case 0: {
                    this.posY += this.world.map.getLiftSpeed();
                    this.lastStepY = this.world.map.getLiftSpeed();
                    break;
                }
                case 1: {
                    this.posY -= this.world.map.getLiftSpeed();
                    this.lastStepY = this.world.map.getLiftSpeed();
                    break;
                }
                case 2: {
                    this.posX += this.world.map.getLiftSpeed();
                    this.lastStepX = this.world.map.getLiftSpeed();
                    this.world.offsetX -= this.lastStepX;
                    break;
                }
                case 3: {
                    this.posX -= this.world.map.getLiftSpeed();
                    this.lastStepX = this.world.map.getLiftSpeed();
                    this.world.offsetX += this.lastStepX;
                    break;
                }
            }
        }
        // The map is clamped as getColCount() * 32 wide and getRowCount() * 32 tall, so those two
        // calls must keep returning those extents.
        if (this.posX + this.playerImageOffX[this.facing][this.frameIndex] < 0) {
            // Clamping uses the current frame's offset and width. The sprite's left edge stays at
            // 0 or more, and its right edge at the map width or less.
            this.posX = -this.playerImageOffX[this.facing][this.frameIndex];
        }
        if (this.posX + this.playerImageOffX[this.facing][this.frameIndex] + this.playerFrameRects[this.frameIndex][2] > this.world.map.getColCount() * 32) {
            this.posX = this.world.map.getColCount() * 32 - this.playerImageOffX[this.facing][this.frameIndex] - this.playerFrameRects[this.frameIndex][2];
        }
        // posY is kept between 0 and the map height.
        if (this.posY < 0) {
            this.posY = 0;
        }
        if (this.posY > this.world.map.getRowCount() * 32) {
            this.posY = this.world.map.getRowCount() * 32;
        }
        // On the ground the shadow sits under the feet.
        if (this.frameIndex != 4 && this.frameIndex != 5 && this.frameIndex != 20 && this.frameIndex != 21) {
            this.drawX = this.posX + 14;
            this.drawY = this.posY - 7;
        }
        else {
            // in the air: drop the shadow down to the ground or lift below
            this.drawX = this.posX + 14;
            // The shadow starts at the feet and is moved down to whatever lies below.
            this.drawY = this.posY - 7;
            int moveType = this.world.map.getMoveType(this.drawX, this.drawY);
            boolean checkLiftHit = this.world.map.checkLiftHit(this.drawX, this.drawY);
            // The probe steps down 10 px at a time while the tile's move type is -1 and no lift is
            // hit.
            while (moveType == -1 && !checkLiftHit) {
                this.drawY += 10;
                moveType = this.world.map.getMoveType(this.drawX, this.drawY);
                checkLiftHit = this.world.map.checkLiftHit(this.drawX, this.drawY);
            }
            // On a tile, the shadow snaps to the row start plus a stage offset smaller than the
            // one used for the feet. In stage 0, ground in row 9 gives 292, next to the 291 a
            // standing hero's shadow has.
            if (moveType > -1) {
                switch (this.world.stageIndex) {
                    case 0: {
                        this.drawY = this.drawY / 32 * 32 + 4;
                        break;
                    }
                    case 1: {
                        this.drawY = this.drawY / 32 * 32 + 6;
                        break;
                    }
                    case 2: {
                        this.drawY = this.drawY / 32 * 32 + 8;
                        break;
                    }
                    case 3: {
                        this.drawY = this.drawY / 32 * 32 + 13;
                        break;
                    }
                    case 4: {
                        this.drawY = this.drawY / 32 * 32 + 6;
                        break;
                    }
                }
            }
            // Over a lift the shadow follows the lift's target y. For an upward lift (direction 1)
            // it is placed 2 * speed higher, the distance that lift climbs in two ticks.
            if (checkLiftHit) {
                switch (this.world.map.getLiftDirection()) {
                    case 0: {
                        switch (this.world.stageIndex) {
                            case 1: {
                                this.drawY = this.world.map.getLiftTarget()[1] + 13;
                                break;
                            }
                            case 2: {
                                this.drawY = this.world.map.getLiftTarget()[1] + 13;
                                break;
                            }
                            case 3: {
                                this.drawY = this.world.map.getLiftTarget()[1] + 18;
                                break;
                            }
                            case 4: {
                                this.drawY = this.world.map.getLiftTarget()[1] + 13;
                                break;
                            }
                        }
                        break;
                    }
                    case 1: {
                        switch (this.world.stageIndex) {
                            case 1: {
                                this.drawY = this.world.map.getLiftTarget()[1] + 13 - 2 * this.world.map.getLiftSpeed();
                                break;
                            }
                            case 2: {
                                this.drawY = this.world.map.getLiftTarget()[1] + 13 - 2 * this.world.map.getLiftSpeed();
                                break;
                            }
                            case 3: {
                                this.drawY = this.world.map.getLiftTarget()[1] + 18 - 2 * this.world.map.getLiftSpeed();
                                break;
                            }
                            case 4: {
                                this.drawY = this.world.map.getLiftTarget()[1] + 13 - 2 * this.world.map.getLiftSpeed();
                                break;
                            }
                        }
                        break;
                    }
                    case 2: {
                        switch (this.world.stageIndex) {
                            case 1: {
                                this.drawY = this.world.map.getLiftTarget()[1] + 13;
                                break;
                            }
                            case 2: {
                                this.drawY = this.world.map.getLiftTarget()[1] + 8;
                                break;
                            }
                            case 3: {
                                this.drawY = this.world.map.getLiftTarget()[1] + 13;
                                break;
                            }
                            case 4: {
                                this.drawY = this.world.map.getLiftTarget()[1] + 13;
                                break;
                            }
                        }
                        break;
                    }
                    case 3: {
                        switch (this.world.stageIndex) {
                            case 1: {
                                this.drawY = this.world.map.getLiftTarget()[1] + 13;
                                break;
                            }
                            case 2: {
                                this.drawY = this.world.map.getLiftTarget()[1] + 8;
                                break;
                            }
                            case 3: {
                                this.drawY = this.world.map.getLiftTarget()[1] + 13;
                                break;
                            }
                            case 4: {
                                this.drawY = this.world.map.getLiftTarget()[1] + 13;
                                break;
                            }
                        }
                        break;
                    }
                }
            }
        }
        // Walk frames 6 to 8 put the shadow at posY - 2, 5 px lower than on other frames.
        if (this.frameIndex == 6 || this.frameIndex == 7 || this.frameIndex == 8) {
            this.drawX = this.posX + 14;
            this.drawY = this.posY - 2;
        }
        // The hit box comes from the frame chosen on this tick.
        this.hitW = this.playerFrameRects[this.frameIndex][2];
        this.hitH = this.playerFrameRects[this.frameIndex][3];
        // area exits
        switch (this.world.stageIndex) {
            case 0: {
                // getChangeMapIndex at the foot probe gives the exit under the hero. In stage 0,
                // values 0 and 1 are left exits and 2 and 3 are right exits; any other value
                // clears the side flags.
                switch (this.world.map.getChangeMapIndex(this.posX + this.playerImageOffX[this.facing][0] + this.playerFrameRects[0][2] / 2, this.posY)) {
                    case 0:
                    case 1: {
                        this.keyLeft = true;
                        // Side exits act at once: on the same tick the flag is set, the scene
                        // captured and applyMove called.
                        this.world.setSnapshot(this.world.captureFieldScreen());
                        this.applyMove(this.world.stageIndex, this.world.subStage);
                        if (!this.leavesStage) {
                            this.world.map.loadArea(this.world.stageIndex, this.world.subStage);
                            // Stage 0 calls menu.loadPositions after loading the area and loads no
                            // enemies.
                            this.world.menu.loadPositions();
                            this.world.setState((byte) 6);
                            break;
                        }
                        this.world.clearSnapshot();
                        this.world.setState((byte) 7);
                        this.leavesStage = false;
                        break;
                    }
                    case 2:
                    case 3: {
                        this.keyRight = true;
                        this.world.setSnapshot(this.world.captureFieldScreen());
                        this.applyMove(this.world.stageIndex, this.world.subStage);
                        if (!this.leavesStage) {
                            this.world.map.loadArea(this.world.stageIndex, this.world.subStage);
                            this.world.menu.loadPositions();
                            this.world.setState((byte) 6);
                            break;
                        }
                        this.world.clearSnapshot();
                        this.world.setState((byte) 7);
                        this.leavesStage = false;
                        break;
                    }
                    default: {
                        this.keyLeft = false;
                        this.keyRight = false;
                        break;
                    }
                }
                break;
            }
            case 1: {
                // In stages 1, 3 and 4, index 0 is the left exit and index 1 the right exit.
                switch (this.world.map.getChangeMapIndex(this.posX + this.playerImageOffX[this.facing][0] + this.playerFrameRects[0][2] / 2, this.posY)) {
                    case 0: {
                        this.keyLeft = true;
                        this.world.setSnapshot(this.world.captureFieldScreen());
                        this.applyMove(this.world.stageIndex, this.world.subStage);
                        if (!this.leavesStage) {
                            this.world.map.loadArea(this.world.stageIndex, this.world.subStage);
                            if (this.world.stageIndex != 0) {
                                this.world.loadStageEnemies();
                            }
                            this.world.setState((byte) 6);
                            break;
                        }
                        this.world.clearSnapshot();
                        this.world.setState((byte) 7);
                        this.leavesStage = false;
                        break;
                    }
                    case 1: {
                        // The lower exit of area 7 in stage 1 needs skill 2 or 3. Without them the
                        // hero is pushed back 20 px and the scripted dialogue 0 is run
                        // instead.
                        if (this.world.subStage == 7) {
                            if (this.posY > 200) {
                                if (this.world.skills.containsTask(2) || this.world.skills.containsTask(3)) {
                                    this.keyRight = true;
                                    this.world.setSnapshot(this.world.captureFieldScreen());
                                    this.applyMove(this.world.stageIndex, this.world.subStage);
                                    if (!this.leavesStage) {
                                        this.world.map.loadArea(this.world.stageIndex, this.world.subStage);
                                        if (this.world.stageIndex != 0) {
                                            this.world.loadStageEnemies();
                                        }
                                        this.world.setState((byte) 6);
                                        break;
                                    }
                                    this.world.clearSnapshot();
                                    this.world.setState((byte) 7);
                                    this.leavesStage = false;
                                    break;
                                }
                                else {
                                    // When the exit is blocked, the hero is pushed 20 px left and
                                    // set idle, and the dialogue starts. The area does not change.
                                    this.posX -= 20;
                                    this.setState((byte) 0);
                                    this.world.dialogue.active = true;
                                    this.world.dialogue.dialogueId = 0;
                                    break;
                                }
                            }
                            else {
                                // At y 200 or less (the upper exit) the right exit of area 7 needs
                                // no skill.
                                this.keyRight = true;
                                this.world.setSnapshot(this.world.captureFieldScreen());
                                this.applyMove(this.world.stageIndex, this.world.subStage);
                                if (!this.leavesStage) {
                                    this.world.map.loadArea(this.world.stageIndex, this.world.subStage);
                                    if (this.world.stageIndex != 0) {
                                        this.world.loadStageEnemies();
                                    }
                                    this.world.setState((byte) 6);
                                    break;
                                }
                                this.world.clearSnapshot();
                                this.world.setState((byte) 7);
                                this.leavesStage = false;
                                break;
                            }
                        }
                        else {
                            this.keyRight = true;
                            this.world.setSnapshot(this.world.captureFieldScreen());
                            this.applyMove(this.world.stageIndex, this.world.subStage);
                            if (!this.leavesStage) {
                                this.world.map.loadArea(this.world.stageIndex, this.world.subStage);
                                if (this.world.stageIndex != 0) {
                                    this.world.loadStageEnemies();
                                }
                                this.world.setState((byte) 6);
                                break;
                            }
                            this.world.clearSnapshot();
                            this.world.setState((byte) 7);
                            this.leavesStage = false;
                            break;
                        }
                    }
                    default: {
                        this.keyLeft = false;
                        this.keyRight = false;
                        break;
                    }
                }
                break;
            }
            case 2: {
                // In stage 2, exit tiles only set keyUp or keyDown, and the area changes when the
                // player then presses up or down. Stepping off the tile clears both flags.
                switch (this.world.map.getChangeMapIndex(this.posX + this.playerImageOffX[this.facing][0] + this.playerFrameRects[0][2] / 2, this.posY)) {
                    case 0:
                    case 1: {
                        this.keyUp = true;
                        break;
                    }
                    case 2:
                    case 3: {
                        this.keyDown = true;
                        break;
                    }
                    default: {
                        this.keyUp = false;
                        this.keyDown = false;
                        break;
                    }
                }
                break;
            }
            case 3: {
                // Stage 3 has side exits 0 and 1, which act at once, and vertical exits 2 to 5,
                // which wait for the up or down key.
                switch (this.world.map.getChangeMapIndex(this.posX + this.playerImageOffX[this.facing][0] + this.playerFrameRects[0][2] / 2, this.posY)) {
                    case 0: {
                        this.keyLeft = true;
                        this.world.setSnapshot(this.world.captureFieldScreen());
                        this.applyMove(this.world.stageIndex, this.world.subStage);
                        if (!this.leavesStage) {
                            this.world.map.loadArea(this.world.stageIndex, this.world.subStage);
                            if (this.world.stageIndex != 0) {
                                this.world.loadStageEnemies();
                            }
                            this.world.setState((byte) 6);
                            break;
                        }
                        this.world.clearSnapshot();
                        this.world.setState((byte) 7);
                        this.leavesStage = false;
                        break;
                    }
                    case 1: {
                        // In stage 3 the right exit of area 10 needs skill 9. Otherwise the hero
                        // is pushed back, scripted dialogue 2 runs, and skill 7 is marked as
                        // used if it is held.
                        if (this.world.subStage == 10) {
                            if (this.world.skills.containsTask(9)) {
                                this.keyRight = true;
                                this.world.setSnapshot(this.world.captureFieldScreen());
                                this.applyMove(this.world.stageIndex, this.world.subStage);
                                if (!this.leavesStage) {
                                    this.world.map.loadArea(this.world.stageIndex, this.world.subStage);
                                    if (this.world.stageIndex != 0) {
                                        this.world.loadStageEnemies();
                                    }
                                    this.world.setState((byte) 6);
                                    break;
                                }
                                this.world.clearSnapshot();
                                this.world.setState((byte) 7);
                                this.leavesStage = false;
                                break;
                            }
                            else {
                                this.posX -= 20;
                                this.setState((byte) 0);
                                this.world.dialogue.active = true;
                                this.world.dialogue.dialogueId = 2;
                                if (this.world.skills.containsTask(7)) {
                                    // Skill 7 is marked finished through its index in
                                    // world.skills.
                                    this.world.skills.finished[this.world.skills.indexOfTask(7)] = true;
                                    break;
                                }
                                break;
                            }
                        }
                        else {
                            // In areas other than 10, index 1 is a plain right exit.
                            this.keyRight = true;
                            this.world.setSnapshot(this.world.captureFieldScreen());
                            this.applyMove(this.world.stageIndex, this.world.subStage);
                            if (!this.leavesStage) {
                                this.world.map.loadArea(this.world.stageIndex, this.world.subStage);
                                if (this.world.stageIndex != 0) {
                                    this.world.loadStageEnemies();
                                }
                                this.world.setState((byte) 6);
                                break;
                            }
                            this.world.clearSnapshot();
                            this.world.setState((byte) 7);
                            this.leavesStage = false;
                            break;
                        }
                    }
                    case 2:
                    case 3: {
                        this.keyUp = true;
                        break;
                    }
                    case 4:
                    case 5: {
                        this.keyDown = true;
                        break;
                    }
                    default: {
                        // Any other tile clears all four flags.
                        this.keyUp = false;
                        this.keyDown = false;
                        this.keyLeft = false;
                        this.keyRight = false;
                        break;
                    }
                }
                break;
            }
            case 4: {
                switch (this.world.map.getChangeMapIndex(this.posX + this.playerImageOffX[this.facing][0] + this.playerFrameRects[0][2] / 2, this.posY)) {
                    case 0: {
                        this.keyLeft = true;
                        this.world.setSnapshot(this.world.captureFieldScreen());
                        this.applyMove(this.world.stageIndex, this.world.subStage);
                        if (!this.leavesStage) {
                            this.world.map.loadArea(this.world.stageIndex, this.world.subStage);
                            if (this.world.stageIndex != 0) {
                                this.world.loadStageEnemies();
                            }
                            this.world.setState((byte) 6);
                            break;
                        }
                        this.world.clearSnapshot();
                        this.world.setState((byte) 7);
                        this.leavesStage = false;
                        break;
                    }
                    case 1: {
                        this.keyRight = true;
                        this.world.setSnapshot(this.world.captureFieldScreen());
                        this.applyMove(this.world.stageIndex, this.world.subStage);
                        if (!this.leavesStage) {
                            this.world.map.loadArea(this.world.stageIndex, this.world.subStage);
                            if (this.world.stageIndex != 0) {
                                this.world.loadStageEnemies();
                            }
                            this.world.setState((byte) 6);
                            break;
                        }
                        this.world.clearSnapshot();
                        this.world.setState((byte) 7);
                        this.leavesStage = false;
                        break;
                    }
                    default: {
                        this.keyLeft = false;
                        this.keyRight = false;
                        break;
                    }
                }
                break;
            }
        }
        // Triggers are updated once per tick, after the hero has moved and exits have been
        // handled.
        this.world.map.updateTrigger();
    }

    /**
     * 保存当前地图上的状态以便在战斗结束后恢复，然后进入战斗
     */
    protected final void saveState() {
        // The snapshot is taken first, while the hero and the camera still show the map.
        this.world.setSnapshot(this.world.captureFieldScreen());
        // restoreState is the only reader of these saved values.
        this.savedDir = this.facing;
        this.savedPosX = this.posX;
        this.savedPosY = this.posY;
        this.savedOffX = this.world.offsetX;
        this.savedOffY = this.world.offsetY;
        this.savedDrawX = this.drawX;
        this.savedDrawY = this.drawY;
        this.savedState = this.state;
        this.savedFrame = this.frameIndex;
        this.savedStep = this.frameStep;
        // resetFight moves the hero to the battle position and picks the first target, so
        // world.battleEnemies must already be filled.
        this.resetFight();
        // World state 2 is entered last, once the hero is ready.
        this.world.setState((byte)2);
    }

    /**
     * 按键处理
     * @param key 按键代码
     */
    protected final void onKeyPressed(int key) {
        // Keys only change state and flags; update does the movement. Right or 6 is handled in the
        // last else, and left or 4 first in this branch.
        if (key != GameConstants.keyRight && key != GameConstants.key6) {
            if (key == GameConstants.keyLeft || key == GameConstants.key4) {
                // A horizontal key starts walking from idle, and turns on air drift during a rise
                // or fall.
                if (this.state == 0) {
                    this.state = 1;
                    this.frameStep = 0;
                    this.frameIndex = this.walkFrames[this.frameStep];
                }
                if (this.state == 4 || this.state == 5) {
                    this.dirHeld = true;
                }
                // During a dive (state 11) facing is locked. In every other state the key sets
                // facing 0.
                if (this.state != 11) {
                    this.facing = 0;
                    return;
                }
            }
            else if (key != GameConstants.key5 && key != GameConstants.keySelect) {
                if (key == GameConstants.key2 || key == GameConstants.keyUp) {
                    // Up or 2 from idle, walk or turn starts a jump. When keyUp is set, because
                    // update found the hero on an up exit, it starts the exit animation of state 7
                    // instead.
                    if (this.state == 0 || this.state == 1 || this.state == 2) {
                        if (!this.keyUp) {
                            this.state = 3;
                            this.frameStep = 0;
                            this.frameIndex = this.takeoffFrames[this.frameStep];
                            return;
                        }
                        this.state = 7;
                        this.frameStep = 0;
                        this.frameIndex = this.doorUpFrames[this.frameStep];
                        return;
                    }
                }
                else if (key != GameConstants.key8 && key != GameConstants.keyDown) {
                    // Keys 1 and 3 jump diagonally. From idle, walk or turn they start a take-off,
                    // and in any state they turn on drift and set facing.
                    if (key == GameConstants.key1) {
                        if (this.state == 0 || this.state == 1 || this.state == 2) {
                            this.state = 3;
                            this.frameStep = 0;
                            this.frameIndex = this.takeoffFrames[this.frameStep];
                        }
                        this.dirHeld = true;
                        this.facing = 0;
                        return;
                    }
                    if (key == GameConstants.key3) {
                        if (this.state == 0 || this.state == 1 || this.state == 2) {
                            this.state = 3;
                            this.frameStep = 0;
                            this.frameIndex = this.takeoffFrames[this.frameStep];
                        }
                        this.dirHeld = true;
                        this.facing = 1;
                        return;
                    }
                    // Key 0 switches debug printing on or off.
                    if (key == GameConstants.key0) {
                        this.debugMode = !this.debugMode;
                    }
                }
                else if (this.state == 0 || this.state == 1 || this.state == 2) {
                    // Down or 8 from idle, walk or turn crouches, unless keyDown marks a down
                    // exit, which starts state 8.
                    if (!this.keyDown) {
                        this.state = 10;
                        this.frameStep = 0;
                        this.frameIndex = this.crouchFrames[this.frameStep];
                        return;
                    }
                    // The door in area 12 of stage 2 needs skill 6. Without it the scripted dialogue
                    // 1 runs instead.
                    if (this.world.stageIndex == 2 && this.world.subStage == 12) {
                        if (this.world.skills.containsTask(6)) {
                            this.state = 8;
                            this.frameStep = 0;
                            this.frameIndex = this.doorDownFrames[this.frameStep];
                            return;
                        }
                        // Without skill 6 the hero is set idle and dialogue 1 starts; the door
                        // animation does not play.
                        this.world.dialogue.active = true;
                        this.setState((byte) 0);
                        this.world.dialogue.dialogueId = 1;
                        return;
                    }
                    else {
                        this.state = 8;
                        this.frameStep = 0;
                        this.frameIndex = this.doorDownFrames[this.frameStep];
                    }
                }
            }
            else {
                // Select or 5 on the ground turns the hero, or saves the game when the map reports
                // touchingTrigger. In the air, from a rise or a fall, it starts the dive,
                // finishing the current trail and starting the dive trail.
                if (this.state != 2 && (this.state == 0 || this.state == 1)) {
                    if (!this.world.map.touchingTrigger) {
                        this.state = 2;
                        this.frameStep = 0;
                        this.frameIndex = this.turnFrames[this.frameStep];
                    }
                    else {
                        this.world.mainCanvas.saveGame();
                    }
                }
                if (this.state == 5) {
                    this.jumpDownAnim.finish(this.spriteX, this.spriteY, this.spriteDir);
                    this.jumpFightAnim.start();
                    this.state = 11;
                    this.frameStep = 0;
                    this.frameIndex = this.jumpFrames[this.frameStep];
                }
                if (this.state != 4) {
                    return;
                }
                this.jumpUpAnim.finish(this.spriteX, this.spriteY, this.spriteDir);
                this.jumpFightAnim.start();
                this.state = 11;
                this.frameStep = 0;
                this.frameIndex = this.jumpFrames[this.frameStep];
                return;
            }
        }
        else {
            // Same as the left key, with facing 1.
            if (this.state == 0) {
                this.state = 1;
                this.frameStep = 0;
                this.frameIndex = this.walkFrames[this.frameStep];
            }
            if (this.state == 4 || this.state == 5) {
                this.dirHeld = true;
            }
            if (this.state != 11) {
                this.facing = 1;
                return;
            }
        }
    }

    /**
     * 按键释放处理
     * @param key 按键代码
     */
    protected final void onKeyReleased(int key) {
        // Releasing left or right stops walking on the ground and drift in the air. Releasing down
        // ends a crouch, and releasing 1 or 3 stops drift.
        if (key != GameConstants.keyRight && key != GameConstants.key6 && key != GameConstants.keyLeft && key != GameConstants.key4) {
            if (key == GameConstants.key8 || key == GameConstants.keyDown) {
                if (this.state == 10) {
                    this.state = 0;
                    this.frameStep = 0;
                    this.frameIndex = this.idleFrames[this.frameStep];
                }
            }
            else if (key == GameConstants.key1 || key == GameConstants.key3) {
                this.dirHeld = false;
            }
        }
        else {
            // Only walking returns to idle; a take-off, turn or fall that started meanwhile is
            // left alone.
            if (this.state == 1) {
                this.state = 0;
                this.frameStep = 0;
                this.frameIndex = this.idleFrames[this.frameStep];
            }
            if (this.state == 4 || this.state == 5) {
                this.dirHeld = false;
            }
        }
    }

    /**
     * 加载战斗相关的图片和动画资源
     */
    protected final void loadFightAssets() {
        // 25 battle frames of four values and a single row of 25 x offsets. getEffectX indexes
        // that row with facing, so facing must be 0 in battle, which resetFight sets.
        this.inWarFrameRects = GraphicsUtil.loadByteMap("/DATA/InWarPlayerFrame", 25, 4);
        this.inWarImageOffX = GraphicsUtil.loadByteMap("/DATA/InWarPlayerImageOffX", 1, 25);
        this.inWarImage = GraphicsUtil.loadImage("/pic/imgPlayerInWar.png");
        this.skillEffect = new DigAttackAnimation(this);
        this.iceEffect = new IceField(this);
        this.crashAnim = new GhostTrail("/pic/crash.png", false);
        this.backAnim = new GhostTrail("/pic/back.png", false);
        this.defAnim = new GhostTrail("/pic/def.png", false);
        this.stabAnim = new GhostTrail("/pic/stab.png", false);
        this.eyeEffect = new Animation("Eye", 3);
        this.halberdEffect = new Animation("Halberd", 3);
        this.shineEffect = new Animation("Shine", 7);
        this.winHalberdEffect = new Animation("WinHalberd", 10);
        this.actionImage = GraphicsUtil.loadImage("/pic/imgAction.png");
        this.magicActionImage = GraphicsUtil.loadImage("/pic/imgMagicAction.png");
        this.timelineImage = GraphicsUtil.loadImage("/pic/Timeline.png");
        this.numImage = GraphicsUtil.loadImage("/pic/num.png");
        this.buttonImage = GraphicsUtil.loadImage("/pic/button.png");
        this.interfaceImage = GraphicsUtil.loadImage("/pic/interface.png");
        this.guangImage = GraphicsUtil.loadImage("/pic/imgFightGuang.png");
        // skillEffect loads its own assets only after it has been constructed above.
        this.skillEffect.load();
        this.iceEffect.setup(GameConstants.screenHeight, -GameConstants.screenWidth, GameConstants.screenHeight * 2, GameConstants.screenWidth, 25, 25, 1, 8);
        // The ice, ultimate and special flags are reset each time the assets are loaded.
        this.icePlaying = false;
        this.iceTick = 0;
        this.bigEyeImage = GraphicsUtil.loadImage("/pic/Bigeye.png");
        this.guangzhuImage = GraphicsUtil.loadImage("/pic/guangzhu.png");
        this.inSpecial = false;
        this.ultPhase = -2;
        this.eyeHurtEffect = new Animation("eyeHurt", 5);
        this.healEffect = new Animation("heal", 7, 14);
        this.bigShadow = GraphicsUtil.loadImage("/pic/bigshadow.png");
        this.handImage = GraphicsUtil.loadImage("/pic/imgHand.png");
    }

    /**
     * 绘制大招的巨眼画面
     * @param graphics 图形上下文
     */
    protected final void drawUltWarning(Graphics graphics) {
        Object randomValue = null;
        // Returns at once when GameCanvas.verifyString6() is true.
        if (GameCanvas.verifyString6()) {
            return;
        }
        if (this.inSpecial) {
            // The eye strip holds cells 130, 162 and 169 px wide side by side. Each case clips one
            // cell at screen centre and shifts the strip left by the cells before it: 0, 130, or
            // 292 = 130 + 162.
            switch (this.ultPhase) {
                case 0:
                case 1: {
                    graphics.setClip(GameConstants.screenHeight / 2 - 65, GameConstants.screenWidth / 2 - 109, 130, 219);
                    graphics.drawImage(this.bigEyeImage, GameConstants.screenHeight / 2 - 65, GameConstants.screenWidth / 2 - 109, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                case 2:
                case 3: {
                    graphics.setClip(GameConstants.screenHeight / 2 - 81, GameConstants.screenWidth / 2 - 109, 162, 219);
                    graphics.drawImage(this.bigEyeImage, GameConstants.screenHeight / 2 - 81 - 130, GameConstants.screenWidth / 2 - 109, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                case 4:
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
                // From phase 15 on, the eye is drawn only on the even phases up to 20 and not at
                // all afterwards, so it blinks out while state 10 continues.
                case 16:
                case 18:
                case 20: {
                    graphics.setClip(GameConstants.screenHeight / 2 - 84, GameConstants.screenWidth / 2 - 109, 169, 219);
                    graphics.drawImage(this.bigEyeImage, GameConstants.screenHeight / 2 - 84 - 292, GameConstants.screenWidth / 2 - 109, Graphics.TOP | Graphics.LEFT);
                    break;
                }
            }
        }
    }

    /**
     * 绘制并推进全屏魔法效果
     * @param graphics 图形上下文
     */
    protected final void drawIntro(Graphics graphics) {
        // Draws and advances the ice field of battle state 9 once per call.
        if (this.icePlaying) {
            if (!this.iceEffect.isDone()) {
                this.iceEffect.draw(graphics);
                ++this.iceTick;
                // Thirty draws in, enemy 0 is put in mode 6 unless it is paused or in mode 5.
                // Enemy 1, if present, follows at 35.
                if (this.iceTick == 30 && !this.world.battleEnemies[0].paused && this.world.battleEnemies[0].mode != 5) {
                    this.world.battleEnemies[0].mode = 6;
                }
                if (this.world.battleEnemies.length > 1 && this.iceTick == 35 && !this.world.battleEnemies[1].paused && this.world.battleEnemies[1].mode != 5) {
                    this.world.battleEnemies[1].mode = 6;
                }
                // The effect is told to finish early once allTargetsDead finds no active enemy
                // with a negative actionTick.
                if (this.allTargetsDead()) {
                    this.iceEffect.finishing = true;
                }
            }
            else {
                // When the effect is done, the player's turn ends and every enemy's turnDone and
                // done flags are cleared, the same hand-over other actions use.
                this.icePlaying = false;
                this.world.playerTurn = false;
                for (int i = 0; i < this.world.battleEnemies.length; ++i) {
                    this.world.battleEnemies[i].turnDone = false;
                    this.world.battleEnemies[i].done = false;
                }
            }
        }
    }

    // true when no living enemy still has a negative delay
    private boolean allTargetsDead() {
        // Paused enemies and enemies in mode 5 are skipped. An empty enemy array gives true.
        for (int i = 0; i < this.world.battleEnemies.length; ++i) {
            if (this.world.battleEnemies[i].actionTick < 0 && !this.world.battleEnemies[i].paused && this.world.battleEnemies[i].mode != 5) {
                return false;
            }
        }
        return true;
    }

    /**
     * 绘制时间轴连击条
     * @param graphics 图形上下文
     * @param x 绘制X坐标
     * @param y 绘制Y坐标
     */
    private void drawComboBar(Graphics graphics, int x, int y) {
        // Shown only while a combo is awaited and the hero is in a state that uses one: 0 for
        // hits, and 9, 10, 13 or 14 for magic.
        if (this.awaitingCombo && (this.state == 0 || this.state == 13 || this.state == 14 || this.state == 9 || this.state == 10)) {
            // The clock runs while comboProgress is below comboMax and the target is active.
            // Reaching comboMax, or a target that is paused or in mode 5, ends the combo as
            // failed.
            if (this.comboProgress < this.comboMax && this.world.battleEnemies[this.targetIndex].mode != 5 && !this.world.battleEnemies[this.targetIndex].paused) {
                graphics.setClip(x, y - 10, 83, 10);
                graphics.drawImage(this.timelineImage, x, y - 10, Graphics.TOP | Graphics.LEFT);
                // The fill width is 79 * comboProgress / comboMax. With three digits (comboMax 30)
                // and 15 draws done, it is 39 px.
                graphics.setClip(x + 2, y - 10 + 2, 79 * this.comboProgress / this.comboMax, 6);
                // The timeline image is drawn 10 px higher, so its second row, the filled bar,
                // shows inside the clip.
                graphics.drawImage(this.timelineImage, x + 2 - 2, y + 2 - 10 - 10, Graphics.TOP | Graphics.LEFT);
                for (int i = 0; i < this.comboTarget.length; ++i) {
                    // One 26 px button per digit, 29 px apart. A digit not yet typed correctly
                    // shows the second cell of the button sheet (shifted 26 px); a matching one
                    // shows the first cell.
                    graphics.setClip(x + 29 * i, y, 26, 26);
                    if (this.comboInput[i] != this.comboTarget[i]) {
                        graphics.drawImage(this.buttonImage, x + 29 * i - 26, y, Graphics.TOP | Graphics.LEFT);
                    }
                    else {
                        graphics.drawImage(this.buttonImage, x + 29 * i, y, Graphics.TOP | Graphics.LEFT);
                    }
                    GraphicsUtil.drawNumber(graphics, this.numImage, this.comboTarget[i], x + 29 * i + 13, y + 13, 12, 20, 0, Graphics.HCENTER | Graphics.VCENTER);
                }
                // comboProgress advances once per draw, so the time allowed depends on the frame
                // rate.
                ++this.comboProgress;
            }
            else {
                this.awaitingCombo = false;
            }
        }
    }

    /**
     * 重置战斗状态
     */
    protected final void resetFight() {
        this.frameTick = 0;
        // Every battle starts at 180, 250, facing 0, with the camera unscrolled. States 2, 8 and
        // 11 bring the hero back to this spot.
        this.world.offsetX = 0;
        this.world.offsetY = 0;
        this.facing = 0;
        this.posX = 180;
        this.posY = 250;
        this.drawX = this.posX + 14;
        // The battle shadow uses posY - 5, not the map's posY - 7.
        this.drawY = this.posY - 5;
        // State 3 is the battle entry animation, over which drawHud fills the bars.
        this.state = 3;
        this.moveSpeed = 10;
        this.frameStep = 0;
        this.frameIndex = this.spawnFrames[this.frameStep];
        // resetCombo picks the first target and clears menus and combo. skillEffect must already
        // exist, so loadFightAssets must have run.
        this.resetCombo();
        this.skillEffect.reset();
    }

    /**
     * 绘制战斗开场动画中的主角
     * @param graphics 图形上下文
     */
    protected final void drawFight(Graphics graphics) {
        // Draws the entry animation and advances frameStep on each call, stopping at the last
        // entry, 15.
        this.frameIndex = this.spawnFrames[this.frameStep];
        graphics.drawImage(this.shadowNormal, this.drawX + this.world.offsetX, this.drawY + this.world.offsetY, Graphics.HCENTER | Graphics.VCENTER);
        GraphicsUtil.drawImageAnchored(graphics, this.inWarImage, this.posX + this.inWarImageOffX[0][this.frameIndex] + this.world.offsetX, this.posY + this.world.offsetY, this.inWarFrameRects[this.frameIndex][0], this.inWarFrameRects[this.frameIndex][1], this.inWarFrameRects[this.frameIndex][2], this.inWarFrameRects[this.frameIndex][3], Graphics.BOTTOM | Graphics.LEFT);
        // Spawn frames 0 and 1 are each paired with the win-halberd frame of the same number.
        if (this.frameIndex == 0) {
            this.winHalberdEffect.drawFrame(graphics, this.posX + this.inWarImageOffX[0][this.frameIndex], this.posY, this.world.offsetX, this.world.offsetY, this.frameIndex);
        }
        else if (this.frameIndex == 1) {
            this.winHalberdEffect.drawFrame(graphics, this.posX + this.inWarImageOffX[0][this.frameIndex], this.posY, this.world.offsetX, this.world.offsetY, this.frameIndex);
        }
        // After step 3, steps 5 to 12 draw win-halberd frames 2 to 9 (frameStep - 3). Steps 4 and
        // 13 to 15 draw halberd frame 2 above the hero.
        if (this.frameStep > 3) {
            if (this.frameStep - 3 > 1 && this.frameStep - 3 < 10) {
                this.winHalberdEffect.drawFrame(graphics, this.posX + this.inWarImageOffX[0][this.frameIndex], this.posY, this.world.offsetX, this.world.offsetY, this.frameStep - 3);
            }
            else {
                this.halberdEffect.drawFrame(graphics, this.posX + 6 + this.inWarImageOffX[0][this.frameIndex], this.posY - 52, this.world.offsetX, this.world.offsetY, 2);
            }
        }
        ++this.frameStep;
        if (this.frameStep >= this.spawnFrames.length) {
            this.frameStep = this.spawnFrames.length - 1;
        }
        // The skill effect is drawn only when magicMax is above 0.
        if (this.magicMax > 0) {
            this.skillEffect.draw(graphics);
        }
    }

    /**
     * 绘制战场内战斗效果
     * @param graphics 图形上下文
     */
    protected final void drawInWar(Graphics graphics) {
        graphics.drawImage(this.shadowNormal, this.drawX + this.world.offsetX, this.drawY + this.world.offsetY, Graphics.HCENTER | Graphics.VCENTER);
        // Trails come first and the sprite after, so the hero is drawn on top.
        this.crashAnim.draw(graphics, this.spriteX, this.spriteY, this.world.offsetX, this.world.offsetY);
        this.backAnim.draw(graphics, this.spriteX, this.spriteY, this.world.offsetX, this.world.offsetY);
        this.defAnim.draw(graphics, this.spriteX, this.spriteY, this.world.offsetX, this.world.offsetY);
        this.stabAnim.draw(graphics, this.spriteX, this.spriteY, this.world.offsetX, this.world.offsetY);
        GraphicsUtil.drawImageAnchored(graphics, this.inWarImage, this.posX + this.inWarImageOffX[0][this.frameIndex] + this.world.offsetX, this.posY + this.world.offsetY, this.inWarFrameRects[this.frameIndex][0], this.inWarFrameRects[this.frameIndex][1], this.inWarFrameRects[this.frameIndex][2], this.inWarFrameRects[this.frameIndex][3], Graphics.BOTTOM | Graphics.LEFT);
        if (this.state == 10) {
            if (this.eyeEffect.isFinished()) {
                // Once the eye has played, copies of the beam are drawn 1 px apart going left,
                // (ultPhase - 24) * 80 + 1 of them, stopping at the screen's left edge. Phase 25
                // gives 81 copies; before phase 24 the bound is negative and none are drawn.
                for (int i = 0; i <= (this.ultPhase - 24) * 80 && this.posX - 13 - i + this.world.offsetX >= 0; ++i) {
                    graphics.drawImage(this.guangzhuImage, this.posX - 13 - i + this.world.offsetX, this.posY - 44 + this.world.offsetY, Graphics.TOP | Graphics.LEFT);
                }
            }
            // The eye frames follow frameStep: step 2 shows eyeFrames[1] and step 3 shows
            // eyeFrames[2].
            if (this.frameStep > 1) {
                this.eyeEffect.drawFrame(graphics, this.posX + 14 + this.inWarImageOffX[0][this.frameIndex], this.posY - 12, this.world.offsetX, this.world.offsetY, this.eyeFrames[this.frameStep - 1]);
            }
        }
        if (this.state == 3) {
            // Entry effects: steps 4 to 10 show shine frames 0 to 6, and steps 11 to 15 show
            // halberd frames 0 to 4.
            if (this.frameStep >= 4 && this.frameStep <= 10) {
                this.shineEffect.drawFrame(graphics, this.posX + 6 + this.inWarImageOffX[0][this.frameIndex], this.posY - 52, this.world.offsetX, this.world.offsetY, this.shineFrames[this.frameStep - 4]);
            }
            else if (this.frameStep > 10) {
                this.halberdEffect.drawFrame(graphics, this.posX + 6 + this.inWarImageOffX[0][this.frameIndex], this.posY - 52, this.world.offsetX, this.world.offsetY, this.halberdFrames[this.frameStep - 11]);
            }
        }
        // The stab lands while frame 24 overlaps the target. attackPower + turnRoll is taken only
        // once, because the target is then in mode 3 and this test skips it. A two-digit combo
        // starts if none is running.
        if (this.frameIndex == 24 && this.isTargetHit()) {
            if (this.world.battleEnemies[this.targetIndex].mode != 3 && this.world.battleEnemies[this.targetIndex].mode != 5) {
                this.world.battleEnemies[this.targetIndex].damageTaken -= this.attackPower + this.world.turnRoll;
                final FloatingText floatingText = new FloatingText(this.attackPower + this.world.turnRoll, this.world.battleEnemies[this.targetIndex].posX + this.world.battleEnemies[this.targetIndex].hitWidth / 2, this.world.battleEnemies[this.targetIndex].posY + this.world.battleEnemies[this.targetIndex].baseY2 - this.world.battleEnemies[this.targetIndex].hitHeight, 15, 19, 0, this.world);
                this.world.effects.addElement(floatingText);
                // Mode 5 is set when damageTaken reaches 0 or less, and mode 3 otherwise; every
                // hit in this class uses the same rule.
                if (this.world.battleEnemies[this.targetIndex].damageTaken <= 0) {
                    this.world.battleEnemies[this.targetIndex].mode = 5;
                }
                else {
                    this.world.battleEnemies[this.targetIndex].mode = 3;
                }
            }
            if (!this.awaitingCombo) {
                this.startCombo(2);
            }
        }
        // Frames 5 and 6 get a glow cut from guangImage at getEffectX. Frame 6 shows a large cell
        // for four steps, then a small one.
        if (this.frameIndex == 5) {
            if (this.frameStep >= 1) {
                graphics.setClip(this.getEffectX() - 24, this.posY - 30, 71, 24);
                graphics.drawImage(this.guangImage, this.getEffectX() - 24, this.posY - 30 - 52, Graphics.TOP | Graphics.LEFT);
                GraphicsUtil.resetClip(graphics);
            }
        }
        else if (this.frameIndex == 6) {
            if (this.frameStep < 4) {
                graphics.setClip(this.getEffectX() - 54, this.posY - 50, 129, 47);
                graphics.drawImage(this.guangImage, this.getEffectX() - 54, this.posY - 50, Graphics.TOP | Graphics.LEFT);
                GraphicsUtil.resetClip(graphics);
            }
            else if (this.frameStep < 6) {
                graphics.setClip(this.getEffectX() - 51, this.posY - 37, 71, 24);
                graphics.drawImage(this.guangImage, this.getEffectX() - 51, this.posY - 37 - 52, Graphics.TOP | Graphics.LEFT);
                GraphicsUtil.resetClip(graphics);
            }
        }
        // Big-hit frames 13 and 14 show a tall cell taken from x 129 of the glow sheet.
        if (this.state == 7) {
            if (this.frameIndex == 13) {
                graphics.setClip(this.getEffectX() - 22, this.posY - 91, 69, 84);
                graphics.drawImage(this.guangImage, this.getEffectX() - 22 - 129, this.posY - 91 - 38, Graphics.TOP | Graphics.LEFT);
                GraphicsUtil.resetClip(graphics);
            }
            else if (this.frameIndex == 14) {
                graphics.setClip(this.getEffectX() - 20, this.posY - 84, 69, 84);
                graphics.drawImage(this.guangImage, this.getEffectX() - 20 - 129, this.posY - 84 - 38, Graphics.TOP | Graphics.LEFT);
                GraphicsUtil.resetClip(graphics);
            }
        }
        if (this.state == 13 && this.frameIndex == 13) {
            graphics.setClip(this.getEffectX() - 29, this.posY - 121, 103, 123);
            graphics.drawImage(this.guangImage, this.getEffectX() - 29 - 198, this.posY - 121, Graphics.TOP | Graphics.LEFT);
            GraphicsUtil.resetClip(graphics);
        }
        // The heal plays from step 4 of state 15 until it finishes.
        if (this.state == 15 && this.frameStep >= 4 && !this.healEffect.isFinished()) {
            this.healEffect.drawSequence(graphics, this.getEffectX() + 15, this.getPosY() - 54, this.world.offsetX, this.world.offsetY);
        }
        // The flash is drawn bottom-anchored from the glow sheet's cell at x 198. Toward target 0
        // it climbs 3 px per call; toward any other target it drops 7 px. Either way it stops 5 px
        // below the target's base, posY + baseY2.
        if (this.flashing) {
            graphics.setClip(this.flashX, this.flashY - 123, 103, 123);
            graphics.drawImage(this.guangImage, this.flashX - 198, this.flashY, Graphics.BOTTOM | Graphics.LEFT);
            if (this.targetIndex == 0) {
                this.flashY -= 3;
                if (this.flashY < this.world.battleEnemies[this.targetIndex].posY + this.world.battleEnemies[this.targetIndex].baseY2 + 5) {
                    this.flashY = this.world.battleEnemies[this.targetIndex].posY + this.world.battleEnemies[this.targetIndex].baseY2 + 5;
                }
            }
            else {
                this.flashY += 7;
                if (this.flashY > this.world.battleEnemies[this.targetIndex].posY + this.world.battleEnemies[this.targetIndex].baseY2 + 5) {
                    this.flashY = this.world.battleEnemies[this.targetIndex].posY + this.world.battleEnemies[this.targetIndex].baseY2 + 5;
                }
            }
            // The flash moves 15 px left until checkHitBox reports overlap. On impact it shakes
            // the world, deals flashDamage and ends the turn.
            if (!this.checkHitBox(this.flashX, this.flashY, 103, 123)) {
                this.flashX -= 15;
            }
            else {
                this.world.shake(false, 5, 2);
                this.world.battleEnemies[this.targetIndex].damageTaken -= this.flashDamage;
                // Damage of 100 or more uses the larger number font (23 x 28, style 1).
                if (this.flashDamage < 100) {
                    final FloatingText floatingText = new FloatingText(this.flashDamage, this.world.battleEnemies[this.targetIndex].posX + this.world.battleEnemies[this.targetIndex].hitWidth / 2, this.world.battleEnemies[this.targetIndex].posY + this.world.battleEnemies[this.targetIndex].baseY2 - this.world.battleEnemies[this.targetIndex].hitHeight, 15, 19, 0, this.world);
                    this.world.effects.addElement(floatingText);
                }
                else {
                    final FloatingText floatingText = new FloatingText(this.flashDamage, this.world.battleEnemies[this.targetIndex].posX + this.world.battleEnemies[this.targetIndex].hitWidth / 2, this.world.battleEnemies[this.targetIndex].posY + this.world.battleEnemies[this.targetIndex].baseY2 - this.world.battleEnemies[this.targetIndex].hitHeight, 23, 28, 1, this.world);
                    this.world.effects.addElement(floatingText);
                }
                if (this.world.battleEnemies[this.targetIndex].damageTaken <= 0) {
                    this.world.battleEnemies[this.targetIndex].mode = 5;
                }
                else {
                    this.world.battleEnemies[this.targetIndex].mode = 3;
                }
                this.flashing = false;
                this.world.playerTurn = false;
                this.flashDamage = 0;
                for (int i = 0; i < this.world.battleEnemies.length; ++i) {
                    this.world.battleEnemies[i].turnDone = false;
                    this.world.battleEnemies[i].done = false;
                }
            }
            GraphicsUtil.resetClip(graphics);
        }
        if (this.magicMax > 0) {
            this.skillEffect.draw(graphics);
        }
    }

    /**
     * The hit test uses the current frame box against the target's box, without the target's
     * hitOffset, unlike checkHitBox.
     */
    private boolean isTargetHit() {
        return GraphicsUtil.isRectOverlapping(this.getEffectX(), this.getPosY(), this.getHitW(), this.getHitH(), this.world.battleEnemies[this.targetIndex].posX, this.world.battleEnemies[this.targetIndex].posY, this.world.battleEnemies[this.targetIndex].hitWidth, this.world.battleEnemies[this.targetIndex].hitHeight, 1);
    }

    protected final boolean checkHitBox(int x, int y, int w, int h) {
        // Unlike isTargetHit, this test shifts the target box by the target's hitOffset.
        return GraphicsUtil.isRectOverlapping(x, y, w, h, this.world.battleEnemies[this.targetIndex].posX + this.world.battleEnemies[this.targetIndex].hitOffset, this.world.battleEnemies[this.targetIndex].posY, this.world.battleEnemies[this.targetIndex].hitWidth, this.world.battleEnemies[this.targetIndex].hitHeight, 1);
    }

    /**
     * 绘制战斗HUD（血条、行动力等）
     * @param graphics 图形上下文
     */
    protected final void drawHud(Graphics graphics) {
        // The menu shows only on the player's turn, before an action locks input, and after the
        // entry animation.
        if (this.world.playerTurn) {
            if (!this.inputLocked && this.state != 3) {
                if (!this.magicMode) {
                    // Four main slots of 30 px end at the right edge, x
                    // GameConstants.screenHeight. menuIndex 0 puts the cursor 120 px left of that
                    // edge, and 3 puts it 30 px left.
                    graphics.drawImage(this.actionImage, GameConstants.screenHeight, GameConstants.screenWidth, Graphics.BOTTOM | Graphics.RIGHT);
                    graphics.drawImage(this.indexIcon, GameConstants.screenHeight - (4 - this.menuIndex) * 30, GameConstants.screenWidth, Graphics.BOTTOM | Graphics.LEFT);
                    graphics.drawImage(this.handImage, GameConstants.screenHeight - (3 - this.menuIndex) * 30, GameConstants.screenWidth, Graphics.BOTTOM | Graphics.RIGHT);
                }
                else {
                    // The magic clip keeps only magicMax + 1 slots, and the four-slot image is
                    // shifted right by the unused slots: 60 px when magicMax is 1.
                    graphics.setClip(GameConstants.screenHeight - (this.magicMax + 1) * 30, GameConstants.screenWidth - 30, 30 * (this.magicMax + 1), 30);
                    graphics.drawImage(this.magicActionImage, GameConstants.screenHeight + (4 - (this.magicMax + 1)) * 30, GameConstants.screenWidth, Graphics.BOTTOM | Graphics.RIGHT);
                    graphics.drawImage(this.indexIcon, GameConstants.screenHeight - (this.magicMax + 1 - this.magicIndex) * 30, GameConstants.screenWidth, Graphics.BOTTOM | Graphics.LEFT);
                    GraphicsUtil.resetClip(graphics);
                    graphics.drawImage(this.handImage, GameConstants.screenHeight - (this.magicMax - this.magicIndex) * 30, GameConstants.screenWidth, Graphics.BOTTOM | Graphics.RIGHT);
                }
                // While a target is being chosen, the pointer is drawn 30 px right of and 20 px
                // above the target's position.
                if (this.selecting) {
                    graphics.drawImage(this.handImage, this.world.battleEnemies[this.targetIndex].posX + 30, this.world.battleEnemies[this.targetIndex].posY - 20, Graphics.TOP | Graphics.LEFT);
                }
            }
            // The combo bar is drawn whenever it is the player's turn, even with input locked,
            // since combos run after an action has started.
            this.drawComboBar(graphics, GameConstants.screenHeight / 2 - 41, GameConstants.screenWidth - 50);
        }
        if (this.state == 3) {
            graphics.setClip(2, 2, 125, 56);
            graphics.drawImage(this.interfaceImage, 2, 2, Graphics.TOP | Graphics.LEFT);
            // During entry both bars grow with frameStep / 16, and the integer order matters. With
            // gauge 200 of 400 at step 8, 65 * 200 / 400 = 32, then 32 * 8 / 16 = 16 px.
            graphics.setClip(54, 28, 65 * this.gaugeCurrent / this.gaugeMax * this.frameStep / this.spawnFrames.length, 6);
            graphics.drawImage(this.interfaceImage, 54, -28, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(50, 41, 68 * this.powerCurrent / this.powerMax * this.frameStep / this.spawnFrames.length, 6);
            graphics.drawImage(this.interfaceImage, 50, -21, Graphics.TOP | Graphics.LEFT);
        }
        else {
            graphics.setClip(2, 2, 125, 56);
            graphics.drawImage(this.interfaceImage, 2, 2, Graphics.TOP | Graphics.LEFT);
            // Otherwise the bars show the plain ratio; for example, power 50 of 100 fills 34 px of
            // 68.
            graphics.setClip(54, 28, 65 * this.gaugeCurrent / this.gaugeMax, 6);
            graphics.drawImage(this.interfaceImage, 54, -28, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(50, 41, 68 * this.powerCurrent / this.powerMax, 6);
            graphics.drawImage(this.interfaceImage, 50, -21, Graphics.TOP | Graphics.LEFT);
        }
        GraphicsUtil.resetClip(graphics);
    }

    /**
     * 更新战斗场景
     */
    protected final void updateFight() {
        // One battle tick: the state runs first, then the hit box, the shadow and the skill effect
        // are updated.
        this.spriteX = this.posX + this.inWarImageOffX[0][this.frameIndex];
        this.spriteY = this.posY;
        switch (this.state) {
            case 0: {
                if (this.frameStep < this.standFrames.length - 1) {
                    ++this.frameStep;
                }
                else {
                    this.frameStep = 0;
                }
                // Left of 180 means the hero stands beside an enemy after an attack. A paused
                // target or one in mode 5 cancels the combo. With no combo awaited he walks back
                // in state 2, and a completed combo gives another hit. Otherwise he waits while
                // drawComboBar runs the clock.
                if (this.posX < 180) {
                    if (this.world.battleEnemies[this.targetIndex].mode == 5 || this.world.battleEnemies[this.targetIndex].paused) {
                        this.awaitingCombo = false;
                    }
                    if (!this.awaitingCombo) {
                        this.frameStep = 0;
                        this.state = 2;
                        this.frameIndex = this.backFrames[this.frameStep];
                        this.backAnim.start();
                        break;
                    }
                    if (this.isComboComplete()) {
                        this.awaitingCombo = false;
                        ++this.hitCount;
                        this.frameStep = 0;
                        // The first two completed combos give a normal hit (state 6). From the
                        // third on, hitCount is 3 or more and each completion gives a big hit
                        // (state 7).
                        if (this.hitCount < 3) {
                            this.state = 6;
                            this.frameIndex = this.hitFrames[this.frameStep];
                            break;
                        }
                        this.state = 7;
                        this.frameIndex = this.bigHitFrames[this.frameStep];
                        break;
                    }
                }
                this.frameIndex = this.standFrames[this.frameStep];
                break;
            }
            case 1: {
                if (this.frameStep < this.forwardFrames.length - 1) {
                    ++this.frameStep;
                }
                else {
                    this.frameStep = 0;
                }
                // Approach: 5 px per tick toward the target's y (upward for target 0, downward
                // otherwise) and moveSpeed to the left. From x 180 the hero reaches 90 after nine
                // ticks, and the tenth tick starts the stab.
                if (this.targetIndex == 0) {
                    this.posY -= 5;
                    if (this.posY < this.world.battleEnemies[this.targetIndex].posY) {
                        this.posY = this.world.battleEnemies[this.targetIndex].posY;
                    }
                }
                else {
                    this.posY += 5;
                    if (this.posY > this.world.battleEnemies[this.targetIndex].posY) {
                        this.posY = this.world.battleEnemies[this.targetIndex].posY;
                    }
                }
                if (this.posX < 100) {
                    this.setState((byte)5);
                    // The crash trail ends and the stab trail starts as the approach turns into
                    // the stab.
                    this.crashAnim.finish(this.spriteX + this.world.offsetX, this.spriteY + this.world.offsetY);
                    this.stabAnim.start();
                    this.frameStep = 0;
                    this.frameIndex = this.stabFrames[this.frameStep];
                    break;
                }
                this.posX -= this.moveSpeed;
                this.frameIndex = this.forwardFrames[this.frameStep];
                break;
            }
            case 2: {
                if (this.frameStep < this.backFrames.length - 1) {
                    ++this.frameStep;
                }
                else {
                    this.frameStep = 0;
                }
                // Return: y moves 5 px per tick back toward 250 and x moves moveSpeed to the right
                // until 180, where the turn ends and every enemy's flags are cleared.
                if (this.targetIndex == 0) {
                    this.posY += 5;
                    if (this.posY > 250) {
                        this.posY = 250;
                    }
                }
                else {
                    this.posY -= 5;
                    if (this.posY < 250) {
                        this.posY = 250;
                    }
                }
                if (this.posX < 180) {
                    this.posX += this.moveSpeed;
                }
                else {
                    this.posX = 180;
                    this.frameStep = 0;
                    this.state = 0;
                    this.frameIndex = this.standFrames[this.frameStep];
                    this.backAnim.finish(this.spriteX + this.world.offsetX, this.spriteY + this.world.offsetY);
                    // When every enemy is already defeated, the return trail is stopped at once
                    // instead of fading out.
                    if (this.world.allEnemiesDefeated()) {
                        this.backAnim.stop();
                    }
                    this.world.playerTurn = false;
                    for (int i = 0; i < this.world.battleEnemies.length; ++i) {
                        this.world.battleEnemies[i].turnDone = false;
                        this.world.battleEnemies[i].done = false;
                    }
                }
                this.frameIndex = this.backFrames[this.frameStep];
                break;
            }
            case 3: {
                // The entry animation runs 16 steps, then the hero stands. Some battles start a
                // dialogue afterwards.
                if (this.frameStep < this.spawnFrames.length - 1) {
                    ++this.frameStep;
                    this.frameIndex = this.spawnFrames[this.frameStep];
                    break;
                }
                this.state = 0;
                this.frameStep = 0;
                this.frameIndex = this.standFrames[this.frameStep];
                // Some battles, chosen by stage and battleId, start a scripted dialogue
                // once the spawn ends.
                if (this.world.stageIndex == 1 && this.world.battleId == 9) {
                    this.world.dialogue.active = true;
                    this.world.dialogue.dialogueId = 3;
                    break;
                }
                if (this.world.stageIndex == 1 && this.world.battleId == 2) {
                    this.world.dialogue.active = true;
                    this.world.dialogue.dialogueId = 5;
                    break;
                }
                if (this.world.stageIndex == 2 && this.world.battleId == 9) {
                    this.world.dialogue.active = true;
                    this.world.dialogue.dialogueId = 4;
                    break;
                }
                if (this.world.stageIndex == 3 && this.world.battleId == 6) {
                    this.world.dialogue.active = true;
                    this.world.dialogue.dialogueId = 6;
                    break;
                }
                if (this.world.stageIndex == 4 && this.world.battleId == 9) {
                    this.world.dialogue.active = true;
                    this.world.dialogue.dialogueId = 7;
                    break;
                }
                break;
            }
            case 4: {
                // Guard loops guardFrames until another state is set.
                if (this.frameStep < this.guardFrames.length - 1) {
                    ++this.frameStep;
                }
                else {
                    this.frameStep = 0;
                }
                this.frameIndex = this.guardFrames[this.frameStep];
                break;
            }
            case 5: {
                if (this.frameStep < this.stabFrames.length - 1) {
                    ++this.frameStep;
                }
                else {
                    this.frameStep = 0;
                }
                if (this.targetIndex == 0) {
                    this.posY -= 5;
                    if (this.posY < this.world.battleEnemies[this.targetIndex].posY) {
                        this.posY = this.world.battleEnemies[this.targetIndex].posY;
                    }
                }
                else {
                    this.posY += 5;
                    if (this.posY > this.world.battleEnemies[this.targetIndex].posY) {
                        this.posY = this.world.battleEnemies[this.targetIndex].posY;
                    }
                }
                // The stab keeps moving left until its box, placed 20 px left of posX with the
                // stab frame's size, overlaps the target. The hero then stands there, and state 0
                // handles the combo.
                if (!GraphicsUtil.isRectOverlapping(this.posX - 20, this.posY, this.inWarFrameRects[this.frameIndex][2], this.inWarFrameRects[this.frameIndex][3], this.world.battleEnemies[this.targetIndex].posX, this.world.battleEnemies[this.targetIndex].posY, this.world.battleEnemies[this.targetIndex].hitWidth, this.world.battleEnemies[this.targetIndex].hitHeight, 1)) {
                    this.posX -= this.moveSpeed;
                    this.frameIndex = this.stabFrames[this.frameStep];
                    break;
                }
                this.setState((byte)0);
                this.frameStep = 0;
                this.frameIndex = this.standFrames[this.frameStep];
                this.stabAnim.finish(this.spriteX + this.world.offsetX, this.spriteY + this.world.offsetY);
                break;
            }
            case 6: {
                // attackPower is applied once, on the first step and without turnRoll. A
                // three-digit combo then starts for the next hit.
                if (this.frameStep == 0) {
                    this.world.battleEnemies[this.targetIndex].damageTaken -= this.attackPower;
                    final FloatingText floatingText = new FloatingText(this.attackPower, this.world.battleEnemies[this.targetIndex].posX + this.world.battleEnemies[this.targetIndex].hitWidth / 2, this.world.battleEnemies[this.targetIndex].posY + this.world.battleEnemies[this.targetIndex].baseY2 - this.world.battleEnemies[this.targetIndex].hitHeight, 15, 19, 0, this.world);
                    this.world.effects.addElement(floatingText);
                    if (this.world.battleEnemies[this.targetIndex].damageTaken <= 0) {
                        this.world.battleEnemies[this.targetIndex].mode = 5;
                    }
                    else {
                        this.world.battleEnemies[this.targetIndex].mode = 3;
                    }
                    if (!this.awaitingCombo) {
                        this.startCombo(3);
                    }
                }
                if (this.frameStep < this.hitFrames.length - 1) {
                    ++this.frameStep;
                    this.frameIndex = this.hitFrames[this.frameStep];
                    break;
                }
                this.setState((byte)0);
                this.frameStep = 0;
                this.frameIndex = this.standFrames[this.frameStep];
                this.stabAnim.finish(this.spriteX + this.world.offsetX, this.spriteY + this.world.offsetY);
                break;
            }
            case 7: {
                if (this.frameStep == 0) {
                    // A roll of 81 to 99 out of 0 to 99 gives normal damage, attackPower +
                    // turnRoll. Any other roll doubles attackPower (30 + turnRoll with the default
                    // 15) and shows the large font.
                    if (Math.abs(this.world.random.nextInt()) % 100 > 80) {
                        this.world.battleEnemies[this.targetIndex].damageTaken -= this.attackPower + this.world.turnRoll;
                        final FloatingText floatingText = new FloatingText(this.attackPower + this.world.turnRoll, this.world.battleEnemies[this.targetIndex].posX + this.world.battleEnemies[this.targetIndex].hitWidth / 2, this.world.battleEnemies[this.targetIndex].posY + this.world.battleEnemies[this.targetIndex].baseY2 - this.world.battleEnemies[this.targetIndex].hitHeight, 15, 19, 0, this.world);
                        this.world.effects.addElement(floatingText);
                    }
                    else {
                        this.world.battleEnemies[this.targetIndex].damageTaken -= this.attackPower * 2 + this.world.turnRoll;
                        final FloatingText floatingText = new FloatingText(this.attackPower * 2 + this.world.turnRoll, this.world.battleEnemies[this.targetIndex].posX + this.world.battleEnemies[this.targetIndex].hitWidth / 2, this.world.battleEnemies[this.targetIndex].posY + this.world.battleEnemies[this.targetIndex].baseY2 - this.world.battleEnemies[this.targetIndex].hitHeight, 23, 28, 1, this.world);
                        this.world.effects.addElement(floatingText);
                    }
                    if (this.world.battleEnemies[this.targetIndex].damageTaken <= 0) {
                        this.world.battleEnemies[this.targetIndex].mode = 5;
                    }
                    else {
                        this.world.battleEnemies[this.targetIndex].mode = 3;
                    }
                }
                // The screen shakes on the second step.
                if (this.frameStep == 1) {
                    this.world.shake(true, 10, 1);
                }
                if (this.frameStep < this.bigHitFrames.length - 1) {
                    ++this.frameStep;
                    this.frameIndex = this.bigHitFrames[this.frameStep];
                    break;
                }
                // After the ten big-hit frames the hero walks back.
                this.frameStep = 0;
                this.state = 2;
                this.frameIndex = this.backFrames[this.frameStep];
                this.backAnim.start();
                break;
            }
            case 8: {
                if (this.frameStep < this.blockFrames.length - 1) {
                    ++this.frameStep;
                }
                else {
                    this.frameStep = 0;
                }
                // Block: two ticks of moveSpeed to the right, then a snap back to 180, 250 and
                // standing. The block frame is set again after the branch, so the stand frame
                // shows from the next tick.
                if (this.subStep < 2) {
                    this.posX += this.moveSpeed;
                    ++this.subStep;
                }
                else {
                    this.subStep = 0;
                    this.posX = 180;
                    this.posY = 250;
                    this.defAnim.finish(this.spriteX + this.world.offsetX, this.spriteY + this.world.offsetY);
                    this.state = 0;
                    this.frameStep = 0;
                    this.frameIndex = this.standFrames[this.frameStep];
                }
                this.frameIndex = this.blockFrames[this.frameStep];
                break;
            }
            case 9: {
                // Ice magic: frameStep stays put while a combo is awaited. At step 4 a three-digit
                // combo starts, and completing it starts the ice field with 250 damage. If the
                // combo fails, the step moves on to 5 and the field starts with 150.
                if (this.frameStep < this.magicFrames.length - 1) {
                    if (!this.awaitingCombo) {
                        ++this.frameStep;
                    }
                    if (this.frameStep == 4 && !this.awaitingCombo) {
                        this.startCombo(3);
                    }
                    if (this.frameStep == 4) {
                        if (this.awaitingCombo && this.isComboComplete() && !this.icePlaying) {
                            this.awaitingCombo = false;
                            this.icePlaying = true;
                            this.iceEffect.start();
                            this.iceTick = 0;
                            this.iceDamage = 250;
                        }
                    }
                    else if (this.frameStep == 5 && !this.icePlaying) {
                        this.icePlaying = true;
                        this.iceEffect.start();
                        this.iceTick = 0;
                        this.iceDamage = 150;
                    }
                    this.frameIndex = this.magicFrames[this.frameStep];
                    break;
                }
                this.frameStep = 0;
                this.state = 0;
                this.frameIndex = this.standFrames[this.frameStep];
                break;
            }
            case 10: {
                // Ultimate: ultPhase counts up from -2 and stays put while a combo is awaited. At
                // -1 a three-digit combo starts. Completing it sets 150 damage; otherwise phase 0
                // sets 100.
                if (!this.awaitingCombo) {
                    ++this.ultPhase;
                }
                if (this.ultPhase == -1 && !this.awaitingCombo) {
                    this.startCombo(3);
                }
                if (this.ultPhase == -1) {
                    if (this.awaitingCombo && this.isComboComplete() && this.ultDamage == 0) {
                        this.awaitingCombo = false;
                        this.ultDamage = 150;
                    }
                }
                else if (this.ultPhase == 0 && this.ultDamage == 0) {
                    this.ultDamage = 100;
                }
                // Phase 26 stuns every active enemy and restarts its hurt effect. Phase 30 deals
                // ultDamage + turnRoll to each, and above 32 everything is reset and the turn
                // ends.
                if (this.ultPhase == 26) {
                    for (int i = 0; i < this.world.battleEnemies.length; ++i) {
                        if (!this.world.battleEnemies[i].paused && this.world.battleEnemies[i].mode != 5) {
                            this.world.battleEnemies[i].mode = 3;
                            this.world.battleEnemies[i].stunned = true;
                            this.world.battleEnemies[i].hurtEffect.restart();
                        }
                    }
                }
                if (this.ultPhase == 30) {
                    for (int j = 0; j < this.world.battleEnemies.length; ++j) {
                        if (!this.world.battleEnemies[j].paused && this.world.battleEnemies[j].mode != 5) {
                            this.world.battleEnemies[j].damageTaken -= this.ultDamage + this.world.turnRoll;
                            // The font test looks at ultDamage without turnRoll, so a 150 ultimate
                            // always shows the large font and a 100 ultimate the small one.
                            if (this.ultDamage < 130) {
                                // The number position uses the selected target's baseY2 for
                                // every enemy.
                                final FloatingText floatingText = new FloatingText(this.ultDamage + this.world.turnRoll, this.world.battleEnemies[j].posX + this.world.battleEnemies[j].hitWidth / 2, this.world.battleEnemies[j].posY + this.world.battleEnemies[this.targetIndex].baseY2 - this.world.battleEnemies[j].hitHeight, 15, 19, 0, this.world);
                                this.world.effects.addElement(floatingText);
                            }
                            else {
                                final FloatingText floatingText = new FloatingText(this.ultDamage + this.world.turnRoll, this.world.battleEnemies[j].posX + this.world.battleEnemies[j].hitWidth / 2, this.world.battleEnemies[j].posY + this.world.battleEnemies[this.targetIndex].baseY2 - this.world.battleEnemies[j].hitHeight, 23, 28, 1, this.world);
                                this.world.effects.addElement(floatingText);
                            }
                            if (this.world.battleEnemies[j].damageTaken <= 0) {
                                this.world.battleEnemies[j].mode = 5;
                            }
                            else {
                                this.world.battleEnemies[j].mode = 3;
                            }
                        }
                    }
                }
                if (this.ultPhase > 32) {
                    this.inSpecial = false;
                    this.frameStep = 0;
                    this.state = 0;
                    this.frameIndex = this.standFrames[this.frameStep];
                    this.ultPhase = -2;
                    this.ultDamage = 0;
                    this.world.playerTurn = false;
                    for (int k = 0; k < this.world.battleEnemies.length; ++k) {
                        this.world.battleEnemies[k].turnDone = false;
                        this.world.battleEnemies[k].done = false;
                        this.world.battleEnemies[k].stunned = false;
                    }
                    break;
                }
                // inSpecial is set on the first tick of the ultimate, which lets drawUltWarning
                // draw.
                if (this.frameStep == 0) {
                    this.inSpecial = true;
                }
                // Frames advance only after phase 20. ultFrames are all 16, but frameStep also
                // picks the eye frames in drawInWar.
                if (this.frameStep < this.ultFrames.length - 1 && this.ultPhase > 20) {
                    ++this.frameStep;
                }
                this.frameIndex = this.ultFrames[this.frameStep];
                break;
            }
            case 11: {
                this.canBlock = false;
                // Knockback: starting from frameTick 0, it rises by two per tick while x moves 2
                // px right. After four ticks (8 > 6) the hero snaps back to 180, 250.
                ++this.frameTick;
                if (this.frameStep < this.knockbackFrames.length - 1) {
                    ++this.frameStep;
                }
                else {
                    this.frameStep = 0;
                }
                this.posX += 2;
                ++this.frameTick;
                if (this.frameTick > 6) {
                    this.frameTick = 0;
                    this.posX = 180;
                    this.posY = 250;
                    this.state = 0;
                    this.frameStep = 0;
                    this.frameIndex = this.standFrames[this.frameStep];
                    break;
                }
                this.frameIndex = this.knockbackFrames[this.frameStep];
                break;
            }
            case 12: {
                this.canBlock = false;
                // Dying: the frames play once, and from the last step on finished is set on every
                // tick. Frame 19, shown from step 8, puts the hero at y 268.
                if (this.frameStep < this.dyingFrames.length - 1) {
                    ++this.frameStep;
                }
                else {
                    this.finished = true;
                }
                this.frameIndex = this.dyingFrames[this.frameStep];
                if (this.frameIndex == 19) {
                    this.posY = 268;
                    break;
                }
                break;
            }
            case 13: {
                // Flash magic: frameStep stays put while a combo is awaited. Step 1 starts the
                // combo. Completing it sets flashDamage to 100 + turnRoll; after a failure, step 2
                // sets 60 + turnRoll.
                if (this.frameStep < this.bigHitFrames.length - 1) {
                    if (!this.awaitingCombo) {
                        ++this.frameStep;
                    }
                    if (this.frameStep == 1 && !this.awaitingCombo) {
                        this.startCombo(3);
                    }
                    if (this.frameStep == 1) {
                        if (!this.flashing && this.awaitingCombo && this.isComboComplete()) {
                            this.awaitingCombo = false;
                            if (this.flashDamage == 0) {
                                this.flashDamage = 100 + this.world.turnRoll;
                            }
                        }
                    }
                    else if (this.frameStep == 2 && !this.flashing && this.flashDamage == 0) {
                        this.flashDamage = 60 + this.world.turnRoll;
                    }
                    this.frameIndex = this.bigHitFrames[this.frameStep];
                    // At step 5 the flash launches 29 px left of the effect x and 1 px below the
                    // feet. From then on, drawInWar moves it.
                    if (this.frameStep == 5 && !this.flashing) {
                        this.flashX = this.getEffectX() - 29;
                        this.flashY = this.posY + 1;
                        this.flashing = true;
                        break;
                    }
                    break;
                }
                else {
                    this.frameStep = 0;
                    this.state = 0;
                    this.frameIndex = this.standFrames[this.frameStep];
                    break;
                }
            }
            case 14: {
                // Dig skill: the same combo pattern as the ice magic, but the result is
                // skillEffect.power: 120 + turnRoll after a completed combo, 80 + turnRoll
                // otherwise.
                if (this.frameStep < this.magicFrames.length - 1) {
                    if (!this.awaitingCombo) {
                        ++this.frameStep;
                    }
                    if (this.frameStep == 4 && !this.awaitingCombo) {
                        this.startCombo(3);
                    }
                    if (this.frameStep == 4) {
                        if (!this.skillEffect.active && this.awaitingCombo && this.isComboComplete()) {
                            this.awaitingCombo = false;
                            this.skillEffect.power = 120 + this.world.turnRoll;
                            this.skillEffect.active = true;
                        }
                    }
                    else if (this.frameStep == 5 && !this.skillEffect.active) {
                        this.skillEffect.power = 80 + this.world.turnRoll;
                        this.skillEffect.active = true;
                    }
                    this.frameIndex = this.magicFrames[this.frameStep];
                    break;
                }
                this.frameStep = 0;
                this.state = 0;
                this.frameIndex = this.standFrames[this.frameStep];
                break;
            }
            case 15: {
                // Item use: the heal starts at step 4. After the last magic frame the hero waits
                // for the heal to finish, then uses the item in itemSlot and ends the turn.
                if (this.frameStep < this.magicFrames.length - 1) {
                    ++this.frameStep;
                    if (this.frameStep == 4) {
                        this.healEffect.play();
                    }
                }
                else if (this.healEffect.isFinished()) {
                    this.world.inventory.useItem(this.itemSlot);
                    this.frameStep = 0;
                    this.state = 0;
                    this.frameIndex = this.standFrames[this.frameStep];
                    this.world.playerTurn = false;
                    for (int l = 0; l < this.world.battleEnemies.length; ++l) {
                        this.world.battleEnemies[l].turnDone = false;
                        this.world.battleEnemies[l].done = false;
                    }
                    break;
                }
                this.frameIndex = this.magicFrames[this.frameStep];
                break;
            }
        }
        // The hit box comes from the battle frame chosen on this tick.
        this.hitW = this.inWarFrameRects[this.frameIndex][2];
        this.hitH = this.inWarFrameRects[this.frameIndex][3];
        // The lying frame 19 moves the shadow to posX + 28, posY - 15.
        if (this.frameIndex == 19) {
            this.drawX = this.posX + 28;
            this.drawY = this.posY - 15;
        }
        else {
            this.drawX = this.posX + 14;
            this.drawY = this.posY - 5;
        }
        // The skill effect advances and checks its launch on every battle tick.
        this.skillEffect.update();
        this.skillEffect.checkLaunch();
    }

    /**
     * 处理战斗场景按键输入
     * @param key 按键代码
     */
    protected final void onFightKey(int key) {
        // Order of input handling: the menu while not locked; combo digits while locked and
        // waiting; the block key during the enemy turn when canBlock is set.
        if (this.world.playerTurn) {
            // Menu keys are ignored during the entry animation (state 3).
            if (!this.inputLocked) {
                if (this.state != 3) {
                    if (key == GameConstants.keyLeft || key == GameConstants.key4) {
                        if (!this.selecting) {
                            if (!this.magicMode) {
                                // Left and right wrap the cursor: through 0 to 3 in the main menu,
                                // and through 0 to magicMax in the magic row. Both keys are
                                // ignored while a target is being chosen.
                                if (--this.menuIndex < 0) {
                                    this.menuIndex = 3;
                                }
                            }
                            else if (--this.magicIndex < 0) {
                                this.magicIndex = this.magicMax;
                            }
                        }
                    }
                    else if (key == GameConstants.keyRight || key == GameConstants.key6) {
                        if (!this.selecting) {
                            if (!this.magicMode) {
                                if (++this.menuIndex > 3) {
                                    this.menuIndex = 0;
                                }
                            }
                            else if (++this.magicIndex > this.magicMax) {
                                this.magicIndex = 0;
                            }
                        }
                    }
                    else if (key == GameConstants.key5 || key == GameConstants.keySelect) {
                        if (!this.selecting) {
                            if (!this.magicMode) {
                                // Main menu: 0 attacks, which opens target selection; 1 opens the
                                // magic row; 2 opens the world menu in mode 7; 3 flees.
                                switch (this.menuIndex) {
                                    case 0: {
                                        this.selecting = true;
                                        break;
                                    }
                                    case 1: {
                                        this.magicMode = true;
                                        break;
                                    }
                                    case 2: {
                                        this.world.menuOpen = true;
                                        this.world.menuMode = 7;
                                        break;
                                    }
                                    case 3: {
                                        // Fleeing captures the battle screen, restores the map
                                        // state saved before the battle, returns the world to
                                        // state 6 and releases the battle enemies.
                                        this.world.setSnapshot(this.world.captureBattleScreen());
                                        this.restoreState();
                                        this.world.setState((byte)6);
                                        this.world.releaseBattleEnemies();
                                        break;
                                    }
                                }
                            }
                            else {
                                switch (this.magicIndex) {
                                    // Magic 0 and 1 need a target, so here they only check the
                                    // cost; it is paid on confirmation. Magic 2 (ultimate, 50) and
                                    // 3 (ice, 100) hit every enemy and are paid and started at
                                    // once.
                                    case 0: {
                                        if (this.powerCurrent >= 20) {
                                            this.selecting = true;
                                            break;
                                        }
                                        break;
                                    }
                                    case 1: {
                                        if (this.powerCurrent >= 30) {
                                            this.selecting = true;
                                            break;
                                        }
                                        break;
                                    }
                                    case 2: {
                                        if (this.powerCurrent >= 50) {
                                            this.powerCurrent -= 50;
                                            this.inputLocked = true;
                                            this.setState((byte)10);
                                            this.frameStep = 0;
                                            this.frameIndex = this.ultFrames[this.frameStep];
                                            break;
                                        }
                                        break;
                                    }
                                    case 3: {
                                        if (this.powerCurrent >= 100) {
                                            this.powerCurrent -= 100;
                                            this.inputLocked = true;
                                            this.setState((byte)9);
                                            this.frameStep = 0;
                                            this.frameIndex = this.magicFrames[this.frameStep];
                                            break;
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        else if (!this.magicMode) {
                            // Confirming a target for a plain attack locks input and starts the
                            // approach with the crash trail.
                            this.inputLocked = true;
                            this.setState((byte)1);
                            this.frameStep = 0;
                            this.frameIndex = this.forwardFrames[0];
                            this.crashAnim.start();
                        }
                        else {
                            switch (this.magicIndex) {
                                case 0: {
                                    // The cost is paid here, on confirmation; it was checked when
                                    // the slot was chosen.
                                    this.powerCurrent -= 20;
                                    this.inputLocked = true;
                                    this.setState((byte)13);
                                    this.frameStep = 0;
                                    this.frameIndex = this.bigHitFrames[this.frameStep];
                                    break;
                                }
                                case 1: {
                                    this.powerCurrent -= 30;
                                    this.inputLocked = true;
                                    this.setState((byte)14);
                                    this.frameStep = 0;
                                    this.frameIndex = this.magicFrames[this.frameStep];
                                    break;
                                }
                            }
                        }
                    }
                    else if (key == GameConstants.keySoftLeft) {
                        // The soft left key backs out one level: from target choice first, then
                        // from the magic row. In the main menu it does nothing.
                        if (!this.selecting) {
                            if (!this.magicMode) {
                                return;
                            }
                            this.magicMode = false;
                        }
                        else {
                            this.selecting = false;
                        }
                    }
                    else if (key == GameConstants.key2 || key == GameConstants.keyUp) {
                        if (this.selecting) {
                            // Up moves the target one index back with wrap-around; with targets 0
                            // to 2, it goes from 0 to 2. If the new enemy is paused or in mode 5,
                            // the choice stays where it was, so it never skips past that enemy.
                            int previous = this.targetIndex;
                            --this.targetIndex;
                            if (this.targetIndex < 0) {
                                this.targetIndex = this.world.battleEnemies.length - 1;
                            }
                            if (this.world.battleEnemies[this.targetIndex].paused || this.world.battleEnemies[this.targetIndex].mode == 5) {
                                this.targetIndex = previous;
                            }
                        }
                    }
                    else if ((key == GameConstants.key8 || key == GameConstants.keyDown) && this.selecting) {
                        int previous = this.targetIndex;
                        ++this.targetIndex;
                        if (this.targetIndex > this.world.battleEnemies.length - 1) {
                            this.targetIndex = 0;
                        }
                        if (this.world.battleEnemies[this.targetIndex].paused || this.world.battleEnemies[this.targetIndex].mode == 5) {
                            this.targetIndex = previous;
                        }
                    }
                }
            }
            else if (this.awaitingCombo) {
                // Combo input: each digit key writes its digit at comboIndex. A wrong digit ends
                // the combo as failed, and a right one moves on to the next position. Once all
                // digits are typed, further keys are ignored.
                if (this.state == 0 || this.state == 13 || this.state == 14 || this.state == 9 || this.state == 10) {
                    if (this.comboIndex > this.comboInput.length - 1) {
                        return;
                    }
                    if (key == GameConstants.key0) {
                        if (this.comboIndex > this.comboTarget.length) {
                            return;
                        }
                        this.comboInput[this.comboIndex] = 0;
                        if (this.comboInput[this.comboIndex] != this.comboTarget[this.comboIndex]) {
                            this.awaitingCombo = false;
                        }
                        else {
                            ++this.comboIndex;
                        }
                    }
                    else if (key == GameConstants.key1) {
                        if (this.comboIndex > this.comboTarget.length) {
                            return;
                        }
                        this.comboInput[this.comboIndex] = 1;
                        if (this.comboInput[this.comboIndex] != this.comboTarget[this.comboIndex]) {
                            this.awaitingCombo = false;
                        }
                        else {
                            ++this.comboIndex;
                        }
                    }
                    else if (key == GameConstants.key2) {
                        if (this.comboIndex > this.comboTarget.length) {
                            return;
                        }
                        this.comboInput[this.comboIndex] = 2;
                        if (this.comboInput[this.comboIndex] != this.comboTarget[this.comboIndex]) {
                            this.awaitingCombo = false;
                        }
                        else {
                            ++this.comboIndex;
                        }
                    }
                    else if (key == GameConstants.key3) {
                        if (this.comboIndex > this.comboTarget.length) {
                            return;
                        }
                        this.comboInput[this.comboIndex] = 3;
                        if (this.comboInput[this.comboIndex] != this.comboTarget[this.comboIndex]) {
                            this.awaitingCombo = false;
                        }
                        else {
                            ++this.comboIndex;
                        }
                    }
                    else if (key == GameConstants.key4) {
                        if (this.comboIndex > this.comboTarget.length) {
                            return;
                        }
                        this.comboInput[this.comboIndex] = 4;
                        if (this.comboInput[this.comboIndex] != this.comboTarget[this.comboIndex]) {
                            this.awaitingCombo = false;
                        }
                        else {
                            ++this.comboIndex;
                        }
                    }
                    else if (key == GameConstants.key5) {
                        if (this.comboIndex > this.comboTarget.length) {
                            return;
                        }
                        this.comboInput[this.comboIndex] = 5;
                        if (this.comboInput[this.comboIndex] != this.comboTarget[this.comboIndex]) {
                            this.awaitingCombo = false;
                        }
                        else {
                            ++this.comboIndex;
                        }
                    }
                    else if (key == GameConstants.key6) {
                        if (this.comboIndex > this.comboTarget.length) {
                            return;
                        }
                        this.comboInput[this.comboIndex] = 6;
                        if (this.comboInput[this.comboIndex] != this.comboTarget[this.comboIndex]) {
                            this.awaitingCombo = false;
                        }
                        else {
                            ++this.comboIndex;
                        }
                    }
                    else if (key == GameConstants.key7) {
                        if (this.comboIndex > this.comboTarget.length) {
                            return;
                        }
                        this.comboInput[this.comboIndex] = 7;
                        if (this.comboInput[this.comboIndex] != this.comboTarget[this.comboIndex]) {
                            this.awaitingCombo = false;
                        }
                        else {
                            ++this.comboIndex;
                        }
                    }
                    else if (key == GameConstants.key8) {
                        if (this.comboIndex > this.comboTarget.length) {
                            return;
                        }
                        this.comboInput[this.comboIndex] = 8;
                        if (this.comboInput[this.comboIndex] != this.comboTarget[this.comboIndex]) {
                            this.awaitingCombo = false;
                        }
                        else {
                            ++this.comboIndex;
                        }
                    }
                    else if (key == GameConstants.key9) {
                        if (this.comboIndex > this.comboTarget.length) {
                            return;
                        }
                        this.comboInput[this.comboIndex] = 9;
                        if (this.comboInput[this.comboIndex] != this.comboTarget[this.comboIndex]) {
                            this.awaitingCombo = false;
                        }
                        else {
                            ++this.comboIndex;
                        }
                    }
                }
            }
        }
        else if (this.state != 3) {
            // Outside the player's turn, only the block key is handled, and not during the entry
            // animation.
            if (key == GameConstants.keySelect || key == GameConstants.key5) {
                // canBlock is the counter window: select during an enemy turn blocks (state 8)
                // and uses up the window.
                if (this.canBlock) {
                    this.canBlock = false;
                    this.state = 8;
                    this.frameStep = 0;
                    this.frameIndex = this.blockFrames[this.frameStep];
                    this.defAnim.start();
                }
            }
        }
    }

    /**
     * 获取朝向
     * @return 朝向值（0=左，1=右）
     */
    protected final int getFacing() {
        Object s = null;
        // Returns 0 instead of the facing when GameCanvas.verifyString7() is true. The take-off
        // smoke reads its direction through this method.
        if (GameCanvas.verifyString7()) {
            return 0;
        }
        return this.facing;
    }

    protected final int getPosX() {
        return this.posX;
    }

    /**
     * Left edge of the map sprite for the current frame and facing. The smoke placement and the
     * push probes use it.
     */
    protected final int getAttackX() {
        return this.posX + this.playerImageOffX[this.facing][this.frameIndex];
    }

    /**
     * Left edge of the battle sprite. inWarImageOffX has a single row, so facing must be 0 when
     * this is called.
     */
    protected final int getEffectX() {
        return this.posX + this.inWarImageOffX[this.facing][this.frameIndex];
    }

    protected final int getPosY() {
        return this.posY;
    }

    protected final void setPosX(int posX) {
        this.posX = posX;
    }

    protected final void setPosY(int posY) {
        this.posY = posY;
    }

    protected final int getHitH() {
        return this.hitH;
    }

    protected final int getHitW() {
        return this.hitW;
    }

    protected final int getVelX() {
        return this.lastStepX;
    }

    protected final int getVelY() {
        return this.lastStepY;
    }

    protected final byte getState() {
        Object randomValue = null;
        // Returns 0 instead of the state when GameCanvas.verifyString6() is true.
        if (GameCanvas.verifyString6()) {
            return 0;
        }
        return this.state;
    }

    protected final void setState(byte state) {
        // Resets frameStep only. frameIndex keeps its old value unless the caller sets it after
        // the call.
        this.frameStep = 0;
        this.state = state;
    }

    /**
     * Builds a combo of digitCount digits, each 0 to 9, with digitCount * 10 draw calls to enter
     * it (30 for 3 digits). Inputs start at -1 so none match yet.
     */
    private void startCombo(int digitCount) {
        // comboMax is the number of draw calls allowed, 10 per digit.
        this.comboMax = 10 * digitCount;
        if (this.comboTarget != null) {
            this.comboTarget = null;
        }
        if (this.comboInput != null) {
            this.comboInput = null;
        }
        this.comboTarget = new int[digitCount];
        this.comboInput = new int[digitCount];
        for (int i = 0; i < this.comboTarget.length; ++i) {
            // Java's remainder keeps the sign, so nextInt() % 10 lies in -9 to 9, and its absolute
            // value gives a digit from 0 to 9.
            this.comboTarget[i] = Math.abs(this.world.random.nextInt() % 10);
            // -1 matches no digit, so the combo stays incomplete until every position has been
            // typed correctly.
            this.comboInput[i] = -1;
        }
        this.comboProgress = 0;
        this.comboIndex = 0;
        this.awaitingCombo = true;
    }

    private boolean isComboComplete() {
        // Needs a started combo: comboTarget is null before the first startCombo and after
        // resetCombo.
        for (int i = 0; i < this.comboTarget.length; ++i) {
            if (this.comboTarget[i] != this.comboInput[i]) {
                return false;
            }
        }
        return true;
    }

    protected final void resetCombo() {
        this.magicMode = false;
        this.selecting = false;
        this.menuIndex = 0;
        this.magicIndex = 0;
        // The first enemy that is neither paused nor in mode 5 becomes the target. If there is
        // none, targetIndex keeps its previous value.
        for (int i = 0; i < this.world.battleEnemies.length; ++i) {
            if (!this.world.battleEnemies[i].paused && this.world.battleEnemies[i].mode != 5) {
                this.targetIndex = i;
                break;
            }
        }
        // Clears the lock and any combo. hitCount restarts, so the next completed combos give
        // normal hits again.
        this.inputLocked = false;
        this.awaitingCombo = false;
        this.comboProgress = 0;
        this.comboMax = 0;
        this.comboIndex = 0;
        this.comboTarget = null;
        this.comboInput = null;
        this.hitCount = 0;
    }
}

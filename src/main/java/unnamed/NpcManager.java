/*
 * Manages the non-player characters of the current map area: drawing them, detecting when the hero
 * touches one, and drawing that character's dialog box and menu. loadImages fetches the sprite
 * sheet, the frame table, the shop box and the mark image. loadPositions reads the {x, y, type}
 * rows for the current stage and sub-stage, and unload drops everything again, so loadImages and
 * loadPositions must both run before drawNpcs or drawDialog is called. Each call to drawNpcs
 * paints every NPC's shadow, any task mark chosen from the task state in game.skills, and the
 * sprite itself, then advances a two-frame animation. drawDialog asks findTouchedNpc which NPC
 * type the hero overlaps, then draws that type's portrait, the text getDialogText picks from
 * dialogStates, and the menu for the current menuState. The protected state fields let other
 * classes in the package read and change the dialog; here only dialogOpen and selectedOption are
 * written.
 */
package unnamed;

import TorraTor.GameConstants;
import TorraTor.GraphicsUtil;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//Specialized class for handling NPC rendering, positions, and animations in map scenes
public final class NpcManager {
    //Reference to the parent GameScene for accessing shared resources, hero, quest data, etc.
    private GameScene game;
    //Image assets for NPCs (main sprite sheet) and their UI/interactive elements
    private Image npcImage;
    /**
     * Shop panel image, drawn only for NPC type 2 while menuState is 1.
     */
    private Image buyBoxImage;
    /**
     * Sheet holding every task-mark variant; drawNpcs never draws it whole but clips a window onto
     * it. The window is 9 pixels wide (image columns 0 to 8) or 21 pixels wide (columns 9 to 29),
     * and the image is shifted up by 0, 23 or 24 pixels to choose a row band.
     */
    private Image missionMarkImage;
    //Animation state: current frame index, wait timer for next frame, frame rectangle data, and per-NPC position/ID data
    private int frameIndex;
    /**
     * Counts drawNpcs calls since the last frame advance; it climbs from 0 to 6 and then starts
     * over, so frameIndex advances once every 6 calls.
     */
    private int frameTick;
    /**
     * One {x, y, width, height} source rectangle per row, read from the sprite sheet. The row is
     * type * 2 + frameIndex, so each of the 9 types owns two consecutive rows, and 9 * 2 gives the
     * 18 rows loaded. For example, type 4 on frame 1 uses row 9.
     */
    private int[][] framePositions;
    /**
     * One row per NPC placed in the area, as {world x, world y, type}. The type column selects the
     * frame rows, the shadow offset, the mark logic, the portrait and the dialog text. It is null
     * until loadPositions runs, after unload, and for sub-stages loadPositions does not list.
     */
    private int[][] npcPositions;
    //Dialog/menu interaction states (shared with GameScene via package-private access for UI coordination)
    protected boolean dialogOpen; //Whether the NPC dialog window is currently visible
    /**
     * drawDialog sets this only in NPC 4's task list, and it records which task the cursor row
     * belongs to, not the row number. For example, if task 0 is taken and only tasks 1 and 10 are
     * offered, row 0 sets 1 and row 1 sets 3. The cancel row leaves the previous value in place.
     */
    protected int selectedOption = 0; //Currently selected dialog menu option (0-3, cursor position)
    protected int textScroll; //Current scroll offset for long dialog text
    /**
     * Indexed by NPC type (0 to 8), not by row in npcPositions, so two rows of the same type share
     * one entry. getDialogText returns null for any value its switch does not list.
     */
    protected int[] dialogStates; //Per-NPC conversation state (selects the dialog text shown for each NPC ID)
    /**
     * Each NPC type reads its own set of values. Type 2 draws only for 1; type 4 for 0, 1, 4 and
     * 5; type 5 for 1 and 2; types 6, 7 and 8 for 2 and 3. Any other value draws the portrait and
     * text with no menu.
     */
    protected int menuState; //Current active menu/dialog screen state

    //Constructor: Takes reference to the game scene for data access
    protected NpcManager(GameScene game) {
        // Only stores the scene. No asset is loaded here, so loadImages and then loadPositions
        // have to be called before the first draw.
        this.game = game;
    }

    //Loads all required static assets for NPC rendering and interaction
    protected final void loadImages() {
        //Load primary NPC sprite sheet
        this.npcImage = GraphicsUtil.loadImage("/pic/imgNPC.png");
        //Load NPC animation frame data (18 frames total, 4 integers per frame: x, y, width, height)
        this.framePositions = GraphicsUtil.loadIntMap("/DATA/NPCFramePos", 18, 4);
        //Preallocate dialog state array (9 entries, initialized to 0 for dialog progress tracking)
        int[] states = new int[9];
        for (int vNpcIdx = 0; vNpcIdx < states.length; ++vNpcIdx) {
            states[vNpcIdx] = 0;
        }
        // Nine entries cover the NPC types 0 to 8 that getDialogText and drawDialog switch on.
        // Each entry starts at 0, the first text listed for every type.
        this.dialogStates = states;
        //Load supplemental UI assets: shop UI and quest/mission indicators
        this.buyBoxImage = GraphicsUtil.loadImage("/pic/imgBuyBox.png");
        this.missionMarkImage = GraphicsUtil.loadImage("/pic/missionMark.png");
    }

    //Loads NPC world positions for the current stage/level
    protected final void loadPositions() {
        //Clear any stale NPC position data from previous level
        if (this.npcPositions != null) {
            this.npcPositions = null;
        }
        //Load level-specific NPC positions based on current stage and substate (from data files named like /DATA/NPCXY{stage}-{substate})
        switch (this.game.subStage) {
            // The row count passed to loadIntMap is fixed per sub-stage: 2 NPCs for sub-stage 0, 6
            // for sub-stage 1 and 3 for sub-stage 2. Each row has 3 ints. For any other sub-stage
            // npcPositions stays null, and findTouchedNpc then reports -1.
            case 0: {
                // The file name is built from both indexes. For example, stageIndex 2 with
                // subStage 0 reads "/DATA/NPCXY2-0".
                this.npcPositions = GraphicsUtil.loadIntMap(new StringBuffer().append("/DATA/NPCXY").append(this.game.stageIndex).append("-").append(this.game.subStage).toString(), 2, 3);
                break;
            }
            case 1: {
                // Same naming rule as the case above, with six rows expected in the file.
                this.npcPositions = GraphicsUtil.loadIntMap(new StringBuffer().append("/DATA/NPCXY").append(this.game.stageIndex).append("-").append(this.game.subStage).toString(), 6, 3);
                break;
            }
            case 2: {
                // Same naming rule, with three rows expected.
                this.npcPositions = GraphicsUtil.loadIntMap(new StringBuffer().append("/DATA/NPCXY").append(this.game.stageIndex).append("-").append(this.game.subStage).toString(), 3, 3);
                break;
            }
        }
        //Reset animation state and close any open dialog when switching levels
        this.frameIndex = 0;
        // Closing the dialog here means a new area never opens with the previous area's box still
        // showing. frameTick is not reset, so the first frame change may come sooner than six
        // calls after the switch.
        this.dialogOpen = false;
    }

    //Unloads all NPC-related assets and position data
    protected final void unload() {
        // After this method, npcPositions, framePositions and dialogStates are all null.
        // findTouchedNpc then returns -1, and loadImages plus loadPositions must run again before
        // drawNpcs or getDialogText is used.
        if (this.npcImage != null) {
            this.npcImage = null;
        }
        if (this.framePositions != null) {
            this.framePositions = null;
        }
        if (this.npcPositions != null) {
            this.npcPositions = null;
        }
        if (this.dialogStates != null) {
            this.dialogStates = null;
        }
        if (this.buyBoxImage != null) {
            this.buyBoxImage = null;
        }
        if (this.missionMarkImage != null) {
            this.missionMarkImage = null;
        }
        //Explicitly trigger garbage collection to reclaim unloaded asset memory
        System.gc();
    }

    //Renders all NPCs on the current screen with appropriate frames and quest indicators
    protected final void drawNpcs(Graphics graphics) {
        //Reset animation frame index after 2 frames (loop 2-frame animation: 0 -> 1 -> 0)
        if (this.frameIndex > 1) {
            // frameIndex is advanced at the end of the previous call and can reach 2. It is pulled
            // back to 0 here, before any frame row is read, so only rows type * 2 and type * 2 + 1
            // are ever used.
            this.frameIndex = 0;
        }
        //Render every loaded NPC at its designated position with correct animation frame
        for (int vNpcIdx = 0; vNpcIdx < this.npcPositions.length; ++vNpcIdx) {
            //NPC-type-specific logic: draw NPC-specific elements (shadows, quest marks based on progress) depending on NPC ID
            switch (this.npcPositions[vNpcIdx][2]) {
                // Every case first draws game.hero.shadowNormal with Graphics anchor 3 (HCENTER |
                // VCENTER), centred on the NPC's world x plus a per-type offset (10 here) and 2
                // pixels above its world y. The scene's offsetX and offsetY shift world
                // coordinates to the screen.
                case 0: {
                    //Draw shadow for type 0 NPC with offset positioning
                    graphics.drawImage(this.game.hero.shadowNormal, this.npcPositions[vNpcIdx][0] + 10 + this.game.offsetX, this.npcPositions[vNpcIdx][1] + this.game.offsetY - 2, 3);
                    break;
                }
                case 1: {
                    //Draw shadow for type 1 NPC with offset positioning
                    graphics.drawImage(this.game.hero.shadowNormal, this.npcPositions[vNpcIdx][0] + 8 + this.game.offsetX, this.npcPositions[vNpcIdx][1] + this.game.offsetY - 2, 3);
                    break;
                }
                case 2: {
                    //Draw shadow for type 2 NPC with offset positioning
                    graphics.drawImage(this.game.hero.shadowNormal, this.npcPositions[vNpcIdx][0] + 9 + this.game.offsetX, this.npcPositions[vNpcIdx][1] + this.game.offsetY - 2, 3);
                    break;
                }
                case 3: {
                    //Draw shadow for type 3 NPC with offset positioning
                    graphics.drawImage(this.game.hero.shadowNormal, this.npcPositions[vNpcIdx][0] + 37 + this.game.offsetX, this.npcPositions[vNpcIdx][1] + this.game.offsetY - 2, 3);
                    break;
                }
                // Type 4 checks four tasks: 0, 1, 8 and 10. The order of the branches sets the
                // priority. A taken task with its finished flag set wins first, then an offerable
                // task, then a taken but unfinished one. Task 0 is offerable whenever it is not
                // taken, with no further condition.
                case 4: {
                    //Type 4 NPC: shadow plus a mission mark chosen from the state of tasks 0, 1, 8 and 10
                    graphics.drawImage(this.game.hero.shadowNormal, this.npcPositions[vNpcIdx][0] + 21 + this.game.offsetX, this.npcPositions[vNpcIdx][1] + this.game.offsetY - 2, 3);
                    /*
                     * Wide mark (21x23 clip) when a task is taken and its finished flag is set
                     * Checks tasks 0, 1, 8 and 10 in order and draws the marker above the NPC head
                     */
                    if (this.game.skills.containsTask(0) && this.game.skills.finished[this.game.skills.indexOfTask(0)]) {
                        //Clip drawing area to NPC header region to ensure correct marker positioning
                        graphics.setClip(this.npcPositions[vNpcIdx][0] + 21 + this.game.offsetX - 10, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 23 + this.game.offsetY, 21, 23);
                        // Worked example with X = world x + 21 + offsetX and Y = world y - frame
                        // height + offsetY. The clip covers X - 10 to X + 10 and Y - 23 to Y - 1.
                        // The image's left edge is at X - 19 and its top at Y - 23, so image
                        // columns 9 to 29 and rows 0 to 22 show. The next three branches draw the
                        // same window for tasks 1, 8 and 10.
                        graphics.drawImage(this.missionMarkImage, this.npcPositions[vNpcIdx][0] + 21 - 10 - 9 + this.game.offsetX, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 23 + this.game.offsetY, 20);
                        break;
                    } else if (this.game.skills.containsTask(1) && this.game.skills.finished[this.game.skills.indexOfTask(1)]) {
                        graphics.setClip(this.npcPositions[vNpcIdx][0] + 21 + this.game.offsetX - 10, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 23 + this.game.offsetY, 21, 23);
                        graphics.drawImage(this.missionMarkImage, this.npcPositions[vNpcIdx][0] + 21 - 10 - 9 + this.game.offsetX, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 23 + this.game.offsetY, 20);
                        break;
                    } else if (this.game.skills.containsTask(8) && this.game.skills.finished[this.game.skills.indexOfTask(8)]) {
                        graphics.setClip(this.npcPositions[vNpcIdx][0] + 21 + this.game.offsetX - 10, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 23 + this.game.offsetY, 21, 23);
                        graphics.drawImage(this.missionMarkImage, this.npcPositions[vNpcIdx][0] + 21 - 10 - 9 + this.game.offsetX, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 23 + this.game.offsetY, 20);
                        break;
                    } else if (this.game.skills.containsTask(10) && this.game.skills.finished[this.game.skills.indexOfTask(10)]) {
                        graphics.setClip(this.npcPositions[vNpcIdx][0] + 21 + this.game.offsetX - 10, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 23 + this.game.offsetY, 21, 23);
                        graphics.drawImage(this.missionMarkImage, this.npcPositions[vNpcIdx][0] + 21 - 10 - 9 + this.game.offsetX, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 23 + this.game.offsetY, 20);
                        break;
                    } else if (!this.game.skills.containsTask(0)) {
                        /*
                         * Narrow mark (9x24 clip) when a task is not taken yet but its prerequisite is unlocked
                         */
                        graphics.setClip(this.npcPositions[vNpcIdx][0] + 21 + this.game.offsetX - 5, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 24 + this.game.offsetY, 9, 24);
                        // Narrow window: the clip spans X - 5 to X + 3 and Y - 24 to Y - 1, and
                        // the image's top-left is at (X - 5, Y - 24), so image columns 0 to 8 and
                        // rows 0 to 23 show, centred over the NPC. The next three branches draw
                        // the same thing when task 1, 8 or 10 is not taken and isRepeated is true
                        // for 0, 7 or 9.
                        graphics.drawImage(this.missionMarkImage, this.npcPositions[vNpcIdx][0] + 21 - 5 + this.game.offsetX, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 24 + this.game.offsetY, 20);
                        break;
                    } else if (!this.game.skills.containsTask(1) && this.game.skills.isRepeated(0)) {
                        // Each task after task 0 is offered only when its own task is not taken
                        // and isRepeated reports true for the task before it (0, 7 and 9 for tasks
                        // 1, 8 and 10). These are the same pairs countMenuOptions and NPC 4's task
                        // list use.
                        graphics.setClip(this.npcPositions[vNpcIdx][0] + 21 + this.game.offsetX - 5, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 24 + this.game.offsetY, 9, 24);
                        graphics.drawImage(this.missionMarkImage, this.npcPositions[vNpcIdx][0] + 21 - 5 + this.game.offsetX, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 24 + this.game.offsetY, 20);
                        break;
                    } else if (!this.game.skills.containsTask(8) && this.game.skills.isRepeated(7)) {
                        graphics.setClip(this.npcPositions[vNpcIdx][0] + 21 + this.game.offsetX - 5, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 24 + this.game.offsetY, 9, 24);
                        graphics.drawImage(this.missionMarkImage, this.npcPositions[vNpcIdx][0] + 21 - 5 + this.game.offsetX, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 24 + this.game.offsetY, 20);
                        break;
                    } else if (!this.game.skills.containsTask(10) && this.game.skills.isRepeated(9)) {
                        graphics.setClip(this.npcPositions[vNpcIdx][0] + 21 + this.game.offsetX - 5, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 24 + this.game.offsetY, 9, 24);
                        graphics.drawImage(this.missionMarkImage, this.npcPositions[vNpcIdx][0] + 21 - 5 + this.game.offsetX, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 24 + this.game.offsetY, 20);
                        break;
                    } else if (this.game.skills.containsTask(0) && !this.game.skills.finished[this.game.skills.indexOfTask(0)]) {
                        /*
                         * Wide mark (21x25 clip, image shifted up by 25) when a task is taken but its finished flag is not set
                         */
                        graphics.setClip(this.npcPositions[vNpcIdx][0] + 21 + this.game.offsetX - 10, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 25 + this.game.offsetY, 21, 25);
                        // Same wide clip, but 25 pixels tall (Y - 25 to Y - 1), with the image's
                        // top at Y - 48. This reveals image rows 23 to 47 in columns 9 to 29, the
                        // band below the one the finished branches show.
                        graphics.drawImage(this.missionMarkImage, this.npcPositions[vNpcIdx][0] + 21 - 10 - 9 + this.game.offsetX, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 23 - 25 + this.game.offsetY, 20);
                        break;
                    } else if (this.game.skills.containsTask(1) && !this.game.skills.finished[this.game.skills.indexOfTask(1)]) {
                        graphics.setClip(this.npcPositions[vNpcIdx][0] + 21 + this.game.offsetX - 10, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 25 + this.game.offsetY, 21, 25);
                        graphics.drawImage(this.missionMarkImage, this.npcPositions[vNpcIdx][0] + 21 - 10 - 9 + this.game.offsetX, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 23 - 25 + this.game.offsetY, 20);
                        break;
                    } else if (this.game.skills.containsTask(8) && !this.game.skills.finished[this.game.skills.indexOfTask(8)]) {
                        graphics.setClip(this.npcPositions[vNpcIdx][0] + 21 + this.game.offsetX - 10, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 25 + this.game.offsetY, 21, 25);
                        graphics.drawImage(this.missionMarkImage, this.npcPositions[vNpcIdx][0] + 21 - 10 - 9 + this.game.offsetX, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 23 - 25 + this.game.offsetY, 20);
                        break;
                    } else if (this.game.skills.containsTask(10) && !this.game.skills.finished[this.game.skills.indexOfTask(10)]) {
                        graphics.setClip(this.npcPositions[vNpcIdx][0] + 21 + this.game.offsetX - 10, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 25 + this.game.offsetY, 21, 25);
                        graphics.drawImage(this.missionMarkImage, this.npcPositions[vNpcIdx][0] + 21 - 10 - 9 + this.game.offsetX, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 23 - 25 + this.game.offsetY, 20);
                        break;
                    } else if (!this.game.skills.containsTask(1) && !this.game.skills.isRepeated(0)) {
                        //Narrow mark with the image shifted up by another 24 when the prerequisite is not unlocked
                        graphics.setClip(this.npcPositions[vNpcIdx][0] + 21 + this.game.offsetX - 5, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 24 + this.game.offsetY, 9, 24);
                        graphics.drawImage(this.missionMarkImage, this.npcPositions[vNpcIdx][0] + 21 - 5 + this.game.offsetX, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 24 - 24 + this.game.offsetY, 20);
                        break;
                    } else if (!this.game.skills.containsTask(8) && !this.game.skills.isRepeated(7)) {
                        graphics.setClip(this.npcPositions[vNpcIdx][0] + 21 + this.game.offsetX - 5, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 24 + this.game.offsetY, 9, 24);
                        graphics.drawImage(this.missionMarkImage, this.npcPositions[vNpcIdx][0] + 21 - 5 + this.game.offsetX, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 24 - 24 + this.game.offsetY, 20);
                        break;
                    } else if (!this.game.skills.containsTask(10) && !this.game.skills.isRepeated(9)) {
                        graphics.setClip(this.npcPositions[vNpcIdx][0] + 21 + this.game.offsetX - 5, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 24 + this.game.offsetY, 9, 24);
                        graphics.drawImage(this.missionMarkImage, this.npcPositions[vNpcIdx][0] + 21 - 5 + this.game.offsetX, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 24 - 24 + this.game.offsetY, 20);
                    }
                    break;
                }
                // Type 5 gets a shadow only and never a task mark.
                case 5: {
                    //Draw shadow for type 5 NPC with offset positioning
                    graphics.drawImage(this.game.hero.shadowNormal, this.npcPositions[vNpcIdx][0] + 9 + this.game.offsetX, this.npcPositions[vNpcIdx][1] + this.game.offsetY - 2, 3);
                    break;
                }
                case 6: {
                    /*
                     * Special handling for type 6 NPC
                     * Draw shadow first, then the mark for task 3, 6 or 11 depending on which task range is unlocked
                     */
                    graphics.drawImage(this.game.hero.shadowNormal, this.npcPositions[vNpcIdx][0] + 20 + this.game.offsetX, this.npcPositions[vNpcIdx][1] + this.game.offsetY - 2, 3);
                    // Type 6 shows a mark for at most one task, picked by the first pair of
                    // isRepeated results that matches: (2 true, 3 false) selects task 3, (4 true,
                    // 6 false) selects task 6, and (10 true, 11 false) selects task 11. Within the
                    // chosen pair the three sub-branches use the same finished, offerable and
                    // unfinished windows as type 4.
                    if (this.game.skills.isRepeated(2) && !this.game.skills.isRepeated(3)) {
                        //Tasks 2-3 range: check taken and finished state of task 3
                        if (this.game.skills.containsTask(3) && this.game.skills.finished[this.game.skills.indexOfTask(3)]) {
                            // The mark's centre uses offset 21 although this type's shadow uses
                            // 20, so the mark sits one pixel right of the shadow's centre.
                            graphics.setClip(this.npcPositions[vNpcIdx][0] + 21 + this.game.offsetX - 10, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 23 + this.game.offsetY, 21, 23);
                            graphics.drawImage(this.missionMarkImage, this.npcPositions[vNpcIdx][0] + 21 - 10 - 9 + this.game.offsetX, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 23 + this.game.offsetY, 20);
                            break;
                        } else if (!this.game.skills.containsTask(3)) {
                            graphics.setClip(this.npcPositions[vNpcIdx][0] + 21 + this.game.offsetX - 5, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 24 + this.game.offsetY, 9, 24);
                            graphics.drawImage(this.missionMarkImage, this.npcPositions[vNpcIdx][0] + 21 - 5 + this.game.offsetX, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 24 + this.game.offsetY, 20);
                            break;
                        } else if (this.game.skills.containsTask(3) && !this.game.skills.finished[this.game.skills.indexOfTask(3)]) {
                            graphics.setClip(this.npcPositions[vNpcIdx][0] + 21 + this.game.offsetX - 10, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 25 + this.game.offsetY, 21, 25);
                            graphics.drawImage(this.missionMarkImage, this.npcPositions[vNpcIdx][0] + 21 - 10 - 9 + this.game.offsetX, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 23 - 25 + this.game.offsetY, 20);
                            break;
                        } else {
                            break;
                        }
                    } else if (this.game.skills.isRepeated(4) && !this.game.skills.isRepeated(6)) {
                        //Tasks 4-6 range: check taken and finished state of task 6
                        if (this.game.skills.containsTask(6) && this.game.skills.finished[this.game.skills.indexOfTask(6)]) {
                            graphics.setClip(this.npcPositions[vNpcIdx][0] + 21 + this.game.offsetX - 10, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 23 + this.game.offsetY, 21, 23);
                            graphics.drawImage(this.missionMarkImage, this.npcPositions[vNpcIdx][0] + 21 - 10 - 9 + this.game.offsetX, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 23 + this.game.offsetY, 20);
                            break;
                        } else if (!this.game.skills.containsTask(6)) {
                            graphics.setClip(this.npcPositions[vNpcIdx][0] + 21 + this.game.offsetX - 5, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 24 + this.game.offsetY, 9, 24);
                            graphics.drawImage(this.missionMarkImage, this.npcPositions[vNpcIdx][0] + 21 - 5 + this.game.offsetX, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 24 + this.game.offsetY, 20);
                            break;
                        } else if (this.game.skills.containsTask(6) && !this.game.skills.finished[this.game.skills.indexOfTask(6)]) {
                            graphics.setClip(this.npcPositions[vNpcIdx][0] + 21 + this.game.offsetX - 10, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 25 + this.game.offsetY, 21, 25);
                            graphics.drawImage(this.missionMarkImage, this.npcPositions[vNpcIdx][0] + 21 - 10 - 9 + this.game.offsetX, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 23 - 25 + this.game.offsetY, 20);
                            break;
                        } else {
                            break;
                        }
                    } else if (this.game.skills.isRepeated(10) && !this.game.skills.isRepeated(11)) {
                        //Tasks 10-11 range: check taken and finished state of task 11
                        if (this.game.skills.containsTask(11) && this.game.skills.finished[this.game.skills.indexOfTask(11)]) {
                            graphics.setClip(this.npcPositions[vNpcIdx][0] + 21 + this.game.offsetX - 10, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 23 + this.game.offsetY, 21, 23);
                            graphics.drawImage(this.missionMarkImage, this.npcPositions[vNpcIdx][0] + 21 - 10 - 9 + this.game.offsetX, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 23 + this.game.offsetY, 20);
                            break;
                        } else if (!this.game.skills.containsTask(11)) {
                            graphics.setClip(this.npcPositions[vNpcIdx][0] + 21 + this.game.offsetX - 5, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 24 + this.game.offsetY, 9, 24);
                            graphics.drawImage(this.missionMarkImage, this.npcPositions[vNpcIdx][0] + 21 - 5 + this.game.offsetX, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 24 + this.game.offsetY, 20);
                            break;
                        } else if (this.game.skills.containsTask(11) && !this.game.skills.finished[this.game.skills.indexOfTask(11)]) {
                            graphics.setClip(this.npcPositions[vNpcIdx][0] + 21 + this.game.offsetX - 10, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 25 + this.game.offsetY, 21, 25);
                            graphics.drawImage(this.missionMarkImage, this.npcPositions[vNpcIdx][0] + 21 - 10 - 9 + this.game.offsetX, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 23 - 25 + this.game.offsetY, 20);
                            break;
                        } else {
                            break;
                        }
                    } else {
                        // When no pair matches, only the shadow is drawn and the switch ends here.
                        break;
                    }
                }
                case 7: {
                    /*
                     * Special handling for type 7 NPC
                     * Draw shadow and the mark for task 4 once task 3 is unlocked
                     */
                    graphics.drawImage(this.game.hero.shadowNormal, this.npcPositions[vNpcIdx][0] + 14 + this.game.offsetX, this.npcPositions[vNpcIdx][1] + this.game.offsetY - 2, 3);
                    // Type 7 marks only task 4, and only once isRepeated(3) is true. Its windows
                    // are centred on world x + 14 instead of + 21. For example, the finished clip
                    // starts at world x + 4 + offsetX and the image at world x - 5 + offsetX.
                    if (this.game.skills.isRepeated(3)) {
                        if (this.game.skills.containsTask(4) && this.game.skills.finished[this.game.skills.indexOfTask(4)]) {
                            graphics.setClip(this.npcPositions[vNpcIdx][0] + 14 + this.game.offsetX - 10, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 23 + this.game.offsetY, 21, 23);
                            graphics.drawImage(this.missionMarkImage, this.npcPositions[vNpcIdx][0] + 14 - 10 - 9 + this.game.offsetX, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 23 + this.game.offsetY, 20);
                            break;
                        } else if (!this.game.skills.containsTask(4)) {
                            graphics.setClip(this.npcPositions[vNpcIdx][0] + 14 + this.game.offsetX - 5, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 24 + this.game.offsetY, 9, 24);
                            graphics.drawImage(this.missionMarkImage, this.npcPositions[vNpcIdx][0] + 14 - 5 + this.game.offsetX, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 24 + this.game.offsetY, 20);
                            break;
                        } else if (this.game.skills.containsTask(4) && !this.game.skills.finished[this.game.skills.indexOfTask(4)]) {
                            graphics.setClip(this.npcPositions[vNpcIdx][0] + 14 + this.game.offsetX - 10, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 25 + this.game.offsetY, 21, 25);
                            graphics.drawImage(this.missionMarkImage, this.npcPositions[vNpcIdx][0] + 14 - 10 - 9 + this.game.offsetX, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 23 - 25 + this.game.offsetY, 20);
                            break;
                        } else {
                            break;
                        }
                    } else {
                        // With isRepeated(3) false, type 7 shows only its shadow.
                        break;
                    }
                }
                case 8: {
                    /*
                     * Special handling for type 8 NPC
                     * Draw shadow and the mark for task 2, 7 or 9 depending on which task range is unlocked
                     */
                    graphics.drawImage(this.game.hero.shadowNormal, this.npcPositions[vNpcIdx][0] + 21 + this.game.offsetX, this.npcPositions[vNpcIdx][1] + this.game.offsetY - 2, 3);
                    // Type 8 uses the same first-match pattern as type 6: (1 true, 2 false)
                    // selects task 2, (6 true, 7 false) selects task 7, and (8 true, 9 false)
                    // selects task 9. Marks are centred on world x + 21, the same as its shadow
                    // offset.
                    if (this.game.skills.isRepeated(1) && !this.game.skills.isRepeated(2)) {
                        if (this.game.skills.containsTask(2) && this.game.skills.finished[this.game.skills.indexOfTask(2)]) {
                            graphics.setClip(this.npcPositions[vNpcIdx][0] + 21 + this.game.offsetX - 10, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 23 + this.game.offsetY, 21, 23);
                            graphics.drawImage(this.missionMarkImage, this.npcPositions[vNpcIdx][0] + 21 - 10 - 9 + this.game.offsetX, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 23 + this.game.offsetY, 20);
                            break;
                        } else if (!this.game.skills.containsTask(2)) {
                            graphics.setClip(this.npcPositions[vNpcIdx][0] + 21 + this.game.offsetX - 5, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 24 + this.game.offsetY, 9, 24);
                            graphics.drawImage(this.missionMarkImage, this.npcPositions[vNpcIdx][0] + 21 - 5 + this.game.offsetX, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 24 + this.game.offsetY, 20);
                            break;
                        } else if (this.game.skills.containsTask(2) && !this.game.skills.finished[this.game.skills.indexOfTask(2)]) {
                            graphics.setClip(this.npcPositions[vNpcIdx][0] + 21 + this.game.offsetX - 10, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 25 + this.game.offsetY, 21, 25);
                            graphics.drawImage(this.missionMarkImage, this.npcPositions[vNpcIdx][0] + 21 - 10 - 9 + this.game.offsetX, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 23 - 25 + this.game.offsetY, 20);
                            break;
                        } else {
                            break;
                        }
                    } else if (this.game.skills.isRepeated(6) && !this.game.skills.isRepeated(7)) {
                        if (this.game.skills.containsTask(7) && this.game.skills.finished[this.game.skills.indexOfTask(7)]) {
                            graphics.setClip(this.npcPositions[vNpcIdx][0] + 21 + this.game.offsetX - 10, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 23 + this.game.offsetY, 21, 23);
                            graphics.drawImage(this.missionMarkImage, this.npcPositions[vNpcIdx][0] + 21 - 10 - 9 + this.game.offsetX, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 23 + this.game.offsetY, 20);
                            break;
                        } else if (!this.game.skills.containsTask(7)) {
                            graphics.setClip(this.npcPositions[vNpcIdx][0] + 21 + this.game.offsetX - 5, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 24 + this.game.offsetY, 9, 24);
                            graphics.drawImage(this.missionMarkImage, this.npcPositions[vNpcIdx][0] + 21 - 5 + this.game.offsetX, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 24 + this.game.offsetY, 20);
                            break;
                        } else if (this.game.skills.containsTask(7) && !this.game.skills.finished[this.game.skills.indexOfTask(7)]) {
                            graphics.setClip(this.npcPositions[vNpcIdx][0] + 21 + this.game.offsetX - 10, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 25 + this.game.offsetY, 21, 25);
                            graphics.drawImage(this.missionMarkImage, this.npcPositions[vNpcIdx][0] + 21 - 10 - 9 + this.game.offsetX, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 23 - 25 + this.game.offsetY, 20);
                            break;
                        } else {
                            break;
                        }
                    } else if (this.game.skills.isRepeated(8) && !this.game.skills.isRepeated(9)) {
                        if (this.game.skills.containsTask(9) && this.game.skills.finished[this.game.skills.indexOfTask(9)]) {
                            graphics.setClip(this.npcPositions[vNpcIdx][0] + 21 + this.game.offsetX - 10, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 23 + this.game.offsetY, 21, 23);
                            graphics.drawImage(this.missionMarkImage, this.npcPositions[vNpcIdx][0] + 21 - 10 - 9 + this.game.offsetX, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 23 + this.game.offsetY, 20);
                            break;
                        } else if (!this.game.skills.containsTask(9)) {
                            graphics.setClip(this.npcPositions[vNpcIdx][0] + 21 + this.game.offsetX - 5, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 24 + this.game.offsetY, 9, 24);
                            graphics.drawImage(this.missionMarkImage, this.npcPositions[vNpcIdx][0] + 21 - 5 + this.game.offsetX, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 24 + this.game.offsetY, 20);
                            break;
                        } else if (this.game.skills.containsTask(9) && !this.game.skills.finished[this.game.skills.indexOfTask(9)]) {
                            graphics.setClip(this.npcPositions[vNpcIdx][0] + 21 + this.game.offsetX - 10, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 25 + this.game.offsetY, 21, 25);
                            graphics.drawImage(this.missionMarkImage, this.npcPositions[vNpcIdx][0] + 21 - 10 - 9 + this.game.offsetX, this.npcPositions[vNpcIdx][1] - this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3] - 23 - 25 + this.game.offsetY, 20);
                            break;
                        } else {
                            break;
                        }
                    } else {
                        // No pair matched, so type 8 shows only its shadow.
                        break;
                    }
                }
            }
            //Draw the NPC sprite itself at its world position plus scene offset, using the current frame rectangle
            GraphicsUtil.drawImageAnchored(graphics, this.npcImage, this.npcPositions[vNpcIdx][0] + this.game.offsetX, this.npcPositions[vNpcIdx][1] + this.game.offsetY, this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][0], this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][1], this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][2], this.framePositions[this.npcPositions[vNpcIdx][2] * 2 + this.frameIndex][3], 36);
        }
        //Animation timing: advance frame every 6 ticks (slow loop animation)
        if (this.frameTick > 5) {
            // frameTick is tested before it is incremented. Starting from 0, calls 1 to 6 raise it
            // to 6, and call 7 resets it and advances the frame. After that the frame changes
            // every 6 calls (calls 7, 13, 19, and so on). The advance happens after all sprites
            // are drawn, so every NPC in one call shows the same frame.
            this.frameTick = 0;
            ++this.frameIndex;
        }
        // Incremented on every call, including the one that just reset it, which is why the reset
        // value effectively becomes 1.
        ++this.frameTick;
    }

    //Renders the interactive dialog/menu window when the player is near an NPC and interacts
    protected final void drawDialog(Graphics graphics) {
        //Close dialog if no NPC is touched (player walked away)
        if (this.findTouchedNpc() == -1) {
            // This runs before the dialogOpen test, so moving away from every NPC, or leaving hero
            // state 0, closes the box even if other code had opened it.
            this.dialogOpen = false;
            return;
        }
        //Render dialog window content only if dialog is open
        if (this.dialogOpen) {
            // The text box image is drawn with Graphics anchor 20 (TOP | LEFT) at the screen
            // origin. Everything after this is layered over it.
            graphics.drawImage(this.game.wordsBoxImage, 0, 0, 20);
            /*
             * Draw the portrait of the NPC in the dialog box (each NPC has a unique face clip region)
             */
            switch (this.findTouchedNpc()) {
                case 0: {
                    // The portrait sheet is drawn with Graphics anchor 36 (BOTTOM | LEFT), bottom
                    // at y 53, and shifted left so the clip at x 2 lands on this type's slice. For
                    // type 0, drawn at x -48, image columns 50 to 91 show. For type 2, drawn at x
                    // -90 with a 44-pixel clip, columns 92 to 135 show. Types 0 and 1 share the
                    // same slice.
                    graphics.setClip(2, 4, 42, 49);
                    graphics.drawImage(this.game.npcHeadImage, -48, 53, 36);
                    break;
                }
                case 1: {
                    graphics.setClip(2, 4, 42, 49);
                    graphics.drawImage(this.game.npcHeadImage, -48, 53, 36);
                    break;
                }
                case 2: {
                    graphics.setClip(2, 3, 44, 50);
                    graphics.drawImage(this.game.npcHeadImage, -90, 53, 36);
                    break;
                }
                case 3: {
                    graphics.setClip(2, 8, 43, 45);
                    graphics.drawImage(this.game.npcHeadImage, -134, 53, 36);
                    break;
                }
                case 4: {
                    graphics.setClip(2, 3, 35, 50);
                    graphics.drawImage(this.game.npcHeadImage, -177, 53, 36);
                    break;
                }
                case 5: {
                    graphics.setClip(2, 6, 46, 47);
                    graphics.drawImage(this.game.npcHeadImage, -212, 53, 36);
                    break;
                }
                case 6: {
                    graphics.setClip(2, 3, 52, 50);
                    graphics.drawImage(this.game.npcHeadImage, -258, 53, 36);
                    break;
                }
                case 7: {
                    graphics.setClip(2, 3, 52, 50);
                    graphics.drawImage(this.game.npcHeadImage, -310, 53, 36);
                    break;
                }
                case 8: {
                    graphics.setClip(2, 3, 49, 50);
                    graphics.drawImage(this.game.npcHeadImage, -362, 53, 36);
                    break;
                }
            }
            //Draw the NPC's dialog text with scrolling for long text
            GraphicsUtil.drawTextLines(graphics, this.getDialogText(this.findTouchedNpc()), 8, 16777215, 62, 6, 45, this.textScroll, 0);
            /*
             * Draw NPC-specific UI elements (menus, buttons, shop items, confirmation prompts) based on NPC type and current menu state
             * Each NPC has its own interactive UI (shop for NPC 2, quest prompts for other NPCs, etc.)
             */
            switch (this.findTouchedNpc()) {
                // Below the portrait and the text, each type adds the panel for its current
                // menuState. Types 0, 1 and 3 have no entry here and show only text.
                case 2: {
                    //NPC 2: Shop UI
                    switch (this.menuState) {
                        case 1: {
                            // The shop box is anchored with Graphics anchor 33 (BOTTOM | HCENTER)
                            // at x equal to GameConstants.screenHeight / 2 and y equal to
                            // GameConstants.screenWidth, so its bottom edge sits at that y.
                            graphics.drawImage(this.buyBoxImage, GameConstants.screenHeight / 2, GameConstants.screenWidth, 33);
                            for (int vItemIdx = 0; vItemIdx < 4; ++vItemIdx) {
                                // Four catalog items sit 51 pixels apart, starting at x 34; the
                                // selection icon steps with them.
                                graphics.drawImage(this.game.inventory.catalog.getImage(vItemIdx), 34 + 51 * vItemIdx, 144, 20);
                            }
                            // The selection icon follows game.menuCursor, one pixel lower than the
                            // item images. menuCursor is also the catalog slot used for the name,
                            // description, count and price below, so it must stay within 0 to 3.
                            graphics.drawImage(this.game.hero.indexIcon, 34 + 51 * this.game.menuCursor, 145, 20);
                            // Name of the selected catalog item, drawn at (42, 215).
                            GraphicsUtil.drawStringWithFont(graphics, this.game.inventory.catalog.getName(this.game.menuCursor).toString(), 15987919, 8, 42, 215, 20);
                            // The description is laid out below a line the height of the medium
                            // system font, so its start and height depend on the device font.
                            int vTextHeight = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM).getHeight();
                            // menuSubCursor acts as the description's scroll line. It is clamped
                            // here first to at least 0, then to the last line of the wrapped
                            // description. For example, a 3-line description with cursor 5 becomes
                            // 2.
                            if (this.game.menuSubCursor < 0) {
                                this.game.menuSubCursor = 0;
                            }
                            // The description is fetched up to three times per frame with the same
                            // arguments (width 162 and 8), once for each bound and once to draw.
                            if (this.game.menuSubCursor > this.game.inventory.catalog.getDescription(this.game.menuCursor, 162, 8).length - 1) {
                                this.game.menuSubCursor = this.game.inventory.catalog.getDescription(this.game.menuCursor, 162, 8).length - 1;
                            }
                            // The description starts one pixel below the name line and fills the
                            // rest of a 45-pixel band. For example, if the font height were 16, it
                            // would be drawn from y 232 with 28 pixels of height.
                            GraphicsUtil.drawTextLines(graphics, this.game.inventory.catalog.getDescription(this.game.menuCursor, 162, 8), 8, 13429655, 37, 215 + vTextHeight + 1, 45 - vTextHeight - 1, this.game.menuSubCursor, 0);
                            // Arrow image placed beside the description with Graphics anchor 20
                            // (TOP | LEFT).
                            graphics.drawImage(this.game.inventory.arrowImage, 200, 223, 20);
                            // The three numbers use different digit images: the hero's money at
                            // (70, 270), how many of the selected item the inventory holds at
                            // (210, 191), and the item's price at (122, 195).
                            GraphicsUtil.drawNumber(graphics, this.game.normalNumFont, this.game.inventory.money, 70, 270, 10, 18, 1, 20);
                            GraphicsUtil.drawNumber(graphics, this.game.inventory.numberImage, this.game.inventory.getItemCount(this.game.menuCursor), 210, 191, 12, 14, 0, 20);
                            GraphicsUtil.drawNumber(graphics, this.game.numberFont, this.game.inventory.catalog.getPrice(this.game.menuCursor), 122, 195, 8, 9, 0, 20);
                            break;
                        }
                    }
                    break;
                }
                case 4: {
                    //NPC 4: Main quest NPC menu (quest/accept buttons)
                    switch (this.menuState) {
                        // Task list for NPC 4: one row per offerable task, then a fixed cancel
                        // row. The conditions must stay in step with countMenuOptions, because the
                        // panel size comes from that count while the rows come from the tests
                        // below.
                        case 1: {
                            int vTextHeight = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
                            // The list is centred vertically on GameConstants.screenWidth / 2. For
                            // n options there are n + 1 text rows separated by 10-pixel gaps. For
                            // example, with n = 2 and a font height of 16, the height is 16 * 3 +
                            // 10 * 2 = 68, so rows start 34 pixels above the centre.
                            int vStartY = GameConstants.screenWidth / 2 - (vTextHeight * (this.countMenuOptions() + 1) + 10 * this.countMenuOptions()) / 2;
                            // Converts that height into 16-pixel background tiles plus 2 extra.
                            // With the 68-pixel example this is 68 / 16 + 2 = 6 rows, and the
                            // tiled panel is 5 tiles wide.
                            int vMenuRows = (vTextHeight * (this.countMenuOptions() + 1) + 10 * this.countMenuOptions()) / 16 + 2;
                            GraphicsUtil.drawTiledRect(graphics, this.game.menuBackImage, GameConstants.screenHeight / 2, GameConstants.screenWidth / 2, 5, vMenuRows, 16, 16, 3);
                            // Counts the rows already drawn, so each shown task takes the next row
                            // and hidden tasks leave no gap. Rows are (font height + 10) pixels
                            // apart.
                            int vValidOption = 0;
                            // Task 0 is listed whenever it is not taken, mirroring the first test
                            // in countMenuOptions and the offerable mark for type 4.
                            if (!this.game.skills.containsTask(0)) {
                                if (this.game.menuCursor == 0) {
                                    GraphicsUtil.drawOutlinedText(graphics, this.game.skills.getTaskTitle(0).toString(), GameConstants.screenHeight / 2, vStartY + (vTextHeight + 10) * 0, 5911816, 16769720, 8, 17);
                                    // Each shown task writes its own fixed code into
                                    // selectedOption (0 for task 0, 1 for task 1, 2 for task 8, 3
                                    // for task 10) when the cursor is on its row, whatever row
                                    // number it landed on.
                                    this.selectedOption = 0;
                                } else {
                                    GraphicsUtil.drawStringWithFont(graphics, this.game.skills.getTaskTitle(0).toString(), 45311, 8, GameConstants.screenHeight / 2, vStartY + (vTextHeight + 10) * 0, 17);
                                }
                                ++vValidOption;
                            }
                            if (!this.game.skills.containsTask(1) && this.game.skills.isRepeated(0)) {
                                if (this.game.menuCursor == vValidOption) {
                                    GraphicsUtil.drawOutlinedText(graphics, this.game.skills.getTaskTitle(1).toString(), GameConstants.screenHeight / 2, vStartY + (vTextHeight + 10) * vValidOption, 5911816, 16769720, 8, 17);
                                    this.selectedOption = 1;
                                } else {
                                    GraphicsUtil.drawStringWithFont(graphics, this.game.skills.getTaskTitle(1).toString(), 45311, 8, GameConstants.screenHeight / 2, vStartY + (vTextHeight + 10) * vValidOption, 17);
                                }
                                ++vValidOption;
                            }
                            if (!this.game.skills.containsTask(8) && this.game.skills.isRepeated(7)) {
                                if (this.game.menuCursor == vValidOption) {
                                    GraphicsUtil.drawOutlinedText(graphics, this.game.skills.getTaskTitle(8).toString(), GameConstants.screenHeight / 2, vStartY + (vTextHeight + 10) * vValidOption, 5911816, 16769720, 8, 17);
                                    this.selectedOption = 2;
                                } else {
                                    GraphicsUtil.drawStringWithFont(graphics, this.game.skills.getTaskTitle(8).toString(), 45311, 8, GameConstants.screenHeight / 2, vStartY + (vTextHeight + 10) * vValidOption, 17);
                                }
                                ++vValidOption;
                            }
                            if (!this.game.skills.containsTask(10) && this.game.skills.isRepeated(9)) {
                                if (this.game.menuCursor == vValidOption) {
                                    GraphicsUtil.drawOutlinedText(graphics, this.game.skills.getTaskTitle(10).toString(), GameConstants.screenHeight / 2, vStartY + (vTextHeight + 10) * vValidOption, 5911816, 16769720, 8, 17);
                                    this.selectedOption = 3;
                                } else {
                                    GraphicsUtil.drawStringWithFont(graphics, this.game.skills.getTaskTitle(10).toString(), 45311, 8, GameConstants.screenHeight / 2, vStartY + (vTextHeight + 10) * vValidOption, 17);
                                }
                                ++vValidOption;
                            }
                            // The last row is always the fixed cancel label, at row index
                            // countMenuOptions(). A cursor equal to that count highlights it.
                            // Cursor values past it highlight nothing.
                            if (this.game.menuCursor == vValidOption) {
                                GraphicsUtil.drawOutlinedText(graphics, "\u53d6\u6d88", GameConstants.screenHeight / 2, vStartY + (vTextHeight + 10) * vValidOption, 5911816, 16769720, 8, 17);
                                break;
                            } else {
                                GraphicsUtil.drawStringWithFont(graphics, "\u53d6\u6d88", 45311, 8, GameConstants.screenHeight / 2, vStartY + (vTextHeight + 10) * vValidOption, 17);
                                break;
                            }
                        }
                        // Two-choice panel (8 tiles tall): the first label sits 30 pixels above
                        // the centre and the second 30 below. menuCursor 0 highlights the first
                        // label, and any other value highlights the second.
                        case (0): {
                            GraphicsUtil.drawTiledRect(graphics, this.game.menuBackImage, GameConstants.screenHeight / 2, GameConstants.screenWidth / 2, 5, 8, 16, 16, 3);
                            if (this.game.menuCursor != 0) {
                                GraphicsUtil.drawStringWithFont(graphics, "\u9886\u53d6\u4efb\u52a1", 45311, 8, GameConstants.screenHeight / 2, GameConstants.screenWidth / 2 - 30, 17);
                                GraphicsUtil.drawOutlinedText(graphics, "\u53d6\u6d88", GameConstants.screenHeight / 2, GameConstants.screenWidth / 2 + 30, 5911816, 16769720, 8, 33);
                                break;
                            } else {
                                GraphicsUtil.drawOutlinedText(graphics, "\u9886\u53d6\u4efb\u52a1", GameConstants.screenHeight / 2, GameConstants.screenWidth / 2 - 30, 5911816, 16769720, 8, 17);
                                GraphicsUtil.drawStringWithFont(graphics, "\u53d6\u6d88", 45311, 8, GameConstants.screenHeight / 2, GameConstants.screenWidth / 2 + 30, 33);
                                break;
                            }
                        }
                        // Yes/no prompt: the question is 30 pixels above the centre. The two
                        // answers sit 54 pixels left and right of the centre line, 30 pixels
                        // below. menuCursor 0 highlights the left answer and 1 the right, so any
                        // other value highlights neither.
                        case (4): {
                            GraphicsUtil.drawTiledRect(graphics, this.game.menuBackImage, GameConstants.screenHeight / 2, GameConstants.screenWidth / 2, 8, 6, 16, 16, 3);
                            GraphicsUtil.drawOutlinedText(graphics, "\u662f\u5426\u9886\u53d6\u4efb\u52a1\uff1f", GameConstants.screenHeight / 2, GameConstants.screenWidth / 2 - 30, 5911816, 16769720, 8, 17);
                            if (this.game.menuCursor == 0) {
                                GraphicsUtil.drawOutlinedText(graphics, "\u662f", GameConstants.screenHeight / 2 - 64 + 10, GameConstants.screenWidth / 2 + 30, 5911816, 16769720, 8, 36);
                            } else {
                                GraphicsUtil.drawStringWithFont(graphics, "\u662f", 45311, 8, GameConstants.screenHeight / 2 - 64 + 10, GameConstants.screenWidth / 2 + 30, 36);
                            }
                            if (this.game.menuCursor == 1) {
                                GraphicsUtil.drawOutlinedText(graphics, "\u5426", GameConstants.screenHeight / 2 + 64 - 10, GameConstants.screenWidth / 2 + 30, 5911816, 16769720, 8, 40);
                                break;
                            } else {
                                GraphicsUtil.drawStringWithFont(graphics, "\u5426", 45311, 8, GameConstants.screenHeight / 2 + 64 - 10, GameConstants.screenWidth / 2 + 30, 40);
                                break;
                            }
                        }
                        // Message-only panel, 10 tiles wide and 6 tall, with no selectable items.
                        case (5): {
                            GraphicsUtil.drawTiledRect(graphics, this.game.menuBackImage, GameConstants.screenHeight / 2, GameConstants.screenWidth / 2, 10, 6, 16, 16, 3);
                            GraphicsUtil.drawOutlinedText(graphics, "\u4efb\u52a1\u5b8c\u6210\uff01", GameConstants.screenHeight / 2, GameConstants.screenWidth / 2 - 20, 5911816, 16769720, 8, 17);
                            break;
                        }
                    }
                    break;
                }
                case 5: {
                    //NPC 5: Weapon upgrade menu (upgrade weapon / confirmation)
                    switch (this.menuState) {
                        // NPC 5's first panel uses the same two-choice layout as NPC 4's state 0,
                        // with a different first label.
                        case 1: {
                            GraphicsUtil.drawTiledRect(graphics, this.game.menuBackImage, GameConstants.screenHeight / 2, GameConstants.screenWidth / 2, 5, 8, 16, 16, 3);
                            if (this.game.menuCursor != 0) {
                                GraphicsUtil.drawStringWithFont(graphics, "\u5347\u7ea7\u6b66\u5668", 45311, 8, GameConstants.screenHeight / 2, GameConstants.screenWidth / 2 - 30, 17);
                                GraphicsUtil.drawOutlinedText(graphics, "\u53d6\u6d88", GameConstants.screenHeight / 2, GameConstants.screenWidth / 2 + 30, 5911816, 16769720, 8, 33);
                                break;
                            } else {
                                GraphicsUtil.drawOutlinedText(graphics, "\u5347\u7ea7\u6b66\u5668", GameConstants.screenHeight / 2, GameConstants.screenWidth / 2 - 30, 5911816, 16769720, 8, 17);
                                GraphicsUtil.drawStringWithFont(graphics, "\u53d6\u6d88", 45311, 8, GameConstants.screenHeight / 2, GameConstants.screenWidth / 2 + 30, 33);
                                break;
                            }
                        }
                        // Confirmation panel, 12 by 8 tiles. The prompt is wrapped to width 176
                        // and placed at the panel's top-left inner corner, 8 pixels in from each
                        // edge of a 192 by 128 area.
                        case 2: {
                            GraphicsUtil.drawTiledRect(graphics, this.game.menuBackImage, GameConstants.screenHeight / 2, GameConstants.screenWidth / 2, 12, 8, 16, 16, 3);
                            // The amount spliced into the prompt is (15 - (hero.hitRange -
                            // hero.attackPower) + 1) * 100. For example, a difference of 5 gives
                            // (15 - 5 + 1) * 100 = 1100, and a difference of 15 gives 100.
                            GraphicsUtil.drawTextLines(graphics, GraphicsUtil.wrapText(new StringBuffer().append("\u672c\u6b21\u63d0\u5347\u6b66\u5668\u653b\u51fb\u529b\u9700\u8981\u6d88\u8017\u4e00\u5757\u5b9d\u77f3\u548c").append((15 - (this.game.hero.hitRange - this.game.hero.attackPower) + 1) * 100).append("\u91d1\u94b1\uff0c\u662f\u5426\u7ee7\u7eed\uff1f").toString(), 8, 0, 176), 8, 16777215, GameConstants.screenHeight / 2 - 96 + 8, GameConstants.screenWidth / 2 - 64 + 8, 104, 0, 0);
                            if (this.game.menuCursor != 0) {
                                // The two answers sit at the panel's lower corners, 8 pixels in.
                                // Here a non-zero cursor highlights the right-hand answer, and the
                                // else branch highlights the left one for cursor 0.
                                GraphicsUtil.drawStringWithFont(graphics, "\u662f", 45311, 8, GameConstants.screenHeight / 2 - 96 + 8, GameConstants.screenWidth / 2 + 64 - 8, 36);
                                GraphicsUtil.drawOutlinedText(graphics, "\u5426", GameConstants.screenHeight / 2 + 96 - 8, GameConstants.screenWidth / 2 + 64 - 8, 5911816, 16769720, 8, 40);
                                break;
                            } else {
                                GraphicsUtil.drawOutlinedText(graphics, "\u662f", GameConstants.screenHeight / 2 - 96 + 8, GameConstants.screenWidth / 2 + 64 - 8, 5911816, 16769720, 8, 36);
                                GraphicsUtil.drawStringWithFont(graphics, "\u5426", 45311, 8, GameConstants.screenHeight / 2 + 96 - 8, GameConstants.screenWidth / 2 + 64 - 8, 40);
                                break;
                            }
                        }
                    }
                    break;
                }
                case 6: {
                    //NPC 6: Quest NPC menu (confirm quest / accept quest)
                    switch (this.menuState) {
                        // Types 6, 7 and 8 reuse NPC 4's yes/no prompt and completion message, but
                        // under menuState 2 and 3 rather than 4 and 5.
                        case 2: {
                            GraphicsUtil.drawTiledRect(graphics, this.game.menuBackImage, GameConstants.screenHeight / 2, GameConstants.screenWidth / 2, 8, 6, 16, 16, 3);
                            GraphicsUtil.drawOutlinedText(graphics, "\u662f\u5426\u9886\u53d6\u4efb\u52a1\uff1f", GameConstants.screenHeight / 2, GameConstants.screenWidth / 2 - 30, 5911816, 16769720, 8, 17);
                            if (this.game.menuCursor == 0) {
                                GraphicsUtil.drawOutlinedText(graphics, "\u662f", GameConstants.screenHeight / 2 - 64 + 10, GameConstants.screenWidth / 2 + 30, 5911816, 16769720, 8, 36);
                            } else {
                                GraphicsUtil.drawStringWithFont(graphics, "\u662f", 45311, 8, GameConstants.screenHeight / 2 - 64 + 10, GameConstants.screenWidth / 2 + 30, 36);
                            }
                            if (this.game.menuCursor == 1) {
                                GraphicsUtil.drawOutlinedText(graphics, "\u5426", GameConstants.screenHeight / 2 + 64 - 10, GameConstants.screenWidth / 2 + 30, 5911816, 16769720, 8, 40);
                                break;
                            } else {
                                GraphicsUtil.drawStringWithFont(graphics, "\u5426", 45311, 8, GameConstants.screenHeight / 2 + 64 - 10, GameConstants.screenWidth / 2 + 30, 40);
                                break;
                            }
                        }
                        // Completion message, the same panel as NPC 4's state 5.
                        case 3: {
                            GraphicsUtil.drawTiledRect(graphics, this.game.menuBackImage, GameConstants.screenHeight / 2, GameConstants.screenWidth / 2, 10, 6, 16, 16, 3);
                            GraphicsUtil.drawOutlinedText(graphics, "\u4efb\u52a1\u5b8c\u6210\uff01", GameConstants.screenHeight / 2, GameConstants.screenWidth / 2 - 20, 5911816, 16769720, 8, 17);
                            break;
                        }
                    }
                    break;
                }
                case 7: {
                    //NPC 7: Quest NPC menu
                    switch (this.menuState) {
                        // Same yes/no layout as type 6 state 2; cursor 0 and 1 highlight the left
                        // and right answer.
                        case 2: {
                            GraphicsUtil.drawTiledRect(graphics, this.game.menuBackImage, GameConstants.screenHeight / 2, GameConstants.screenWidth / 2, 8, 6, 16, 16, 3);
                            GraphicsUtil.drawOutlinedText(graphics, "\u662f\u5426\u9886\u53d6\u4efb\u52a1\uff1f", GameConstants.screenHeight / 2, GameConstants.screenWidth / 2 - 30, 5911816, 16769720, 8, 17);
                            if (this.game.menuCursor == 0) {
                                GraphicsUtil.drawOutlinedText(graphics, "\u662f", GameConstants.screenHeight / 2 - 64 + 10, GameConstants.screenWidth / 2 + 30, 5911816, 16769720, 8, 36);
                            } else {
                                GraphicsUtil.drawStringWithFont(graphics, "\u662f", 45311, 8, GameConstants.screenHeight / 2 - 64 + 10, GameConstants.screenWidth / 2 + 30, 36);
                            }
                            if (this.game.menuCursor == 1) {
                                GraphicsUtil.drawOutlinedText(graphics, "\u5426", GameConstants.screenHeight / 2 + 64 - 10, GameConstants.screenWidth / 2 + 30, 5911816, 16769720, 8, 40);
                                break;
                            } else {
                                GraphicsUtil.drawStringWithFont(graphics, "\u5426", 45311, 8, GameConstants.screenHeight / 2 + 64 - 10, GameConstants.screenWidth / 2 + 30, 40);
                                break;
                            }
                        }
                        // Completion message for type 7.
                        case 3: {
                            GraphicsUtil.drawTiledRect(graphics, this.game.menuBackImage, GameConstants.screenHeight / 2, GameConstants.screenWidth / 2, 10, 6, 16, 16, 3);
                            GraphicsUtil.drawOutlinedText(graphics, "\u4efb\u52a1\u5b8c\u6210\uff01", GameConstants.screenHeight / 2, GameConstants.screenWidth / 2 - 20, 5911816, 16769720, 8, 17);
                            break;
                        }
                    }
                    break;
                }
                case 8: {
                    //NPC 8: Quest NPC menu
                    switch (this.menuState) {
                        // Same yes/no layout as types 6 and 7 under menuState 2.
                        case 2: {
                            GraphicsUtil.drawTiledRect(graphics, this.game.menuBackImage, GameConstants.screenHeight / 2, GameConstants.screenWidth / 2, 8, 6, 16, 16, 3);
                            GraphicsUtil.drawOutlinedText(graphics, "\u662f\u5426\u9886\u53d6\u4efb\u52a1\uff1f", GameConstants.screenHeight / 2, GameConstants.screenWidth / 2 - 30, 5911816, 16769720, 8, 17);
                            if (this.game.menuCursor == 0) {
                                GraphicsUtil.drawOutlinedText(graphics, "\u662f", GameConstants.screenHeight / 2 - 64 + 10, GameConstants.screenWidth / 2 + 30, 5911816, 16769720, 8, 36);
                            } else {
                                GraphicsUtil.drawStringWithFont(graphics, "\u662f", 45311, 8, GameConstants.screenHeight / 2 - 64 + 10, GameConstants.screenWidth / 2 + 30, 36);
                            }
                            if (this.game.menuCursor == 1) {
                                GraphicsUtil.drawOutlinedText(graphics, "\u5426", GameConstants.screenHeight / 2 + 64 - 10, GameConstants.screenWidth / 2 + 30, 5911816, 16769720, 8, 40);
                                break;
                            } else {
                                GraphicsUtil.drawStringWithFont(graphics, "\u5426", 45311, 8, GameConstants.screenHeight / 2 + 64 - 10, GameConstants.screenWidth / 2 + 30, 40);
                                break;
                            }
                        }
                        // Completion message for type 8.
                        case 3: {
                            GraphicsUtil.drawTiledRect(graphics, this.game.menuBackImage, GameConstants.screenHeight / 2, GameConstants.screenWidth / 2, 10, 6, 16, 16, 3);
                            GraphicsUtil.drawOutlinedText(graphics, "\u4efb\u52a1\u5b8c\u6210\uff01", GameConstants.screenHeight / 2, GameConstants.screenWidth / 2 - 20, 5911816, 16769720, 8, 17);
                            break;
                        }
                    }
                    break;
                }
            }
        }
    }

    //Detects whether the hero overlaps any NPC; returns that NPC's type, or -1
    protected final int findTouchedNpc() {
        //Return -1 if no NPCs are loaded (null check)
        if (this.npcPositions != null) {
            //Check collision between the hero's box and each NPC's box
            for (int vNpcIdx = 0; vNpcIdx < this.npcPositions.length; ++vNpcIdx) {
                //Only check collision while the hero is in state 0
                if (this.game.hero.getState() == 0) {
                    /*
                     * Collision check: NPC position + first frame size vs hero position/size
                     * Returns the NPC's ID if overlapping
                     */
                    if (GraphicsUtil.isRectOverlapping(this.npcPositions[vNpcIdx][0], this.npcPositions[vNpcIdx][1], this.framePositions[this.npcPositions[vNpcIdx][2] * 2][2], this.framePositions[this.npcPositions[vNpcIdx][2] * 2][3], this.game.hero.getAttackX(), this.game.hero.getPosY(), this.game.hero.getHitW(), this.game.hero.getHitH(), 1)) {
                        // Returns the type column, not the row number, so two rows of the same
                        // type cannot be told apart. Rows are tested in file order and the first
                        // overlap wins. The NPC's box uses raw world x and y with the size of its
                        // frame-0 rectangle (row type * 2), so the animation frame never changes
                        // the hit area.
                        return this.npcPositions[vNpcIdx][2];
                    }
                }
            }
        }
        // Reached when npcPositions is null, when it has no rows, when the hero's state is not 0
        // (tested inside the loop for each row), or when no box overlaps. drawDialog treats -1 as
        // "close the dialog".
        return -1;
    }

    //Retrieves the dialog text lines for a specific NPC based on their current conversation/quest state
    protected final StringBuffer[] getDialogText(int npcType) {
        // Stays null when npcType is outside 0 to 8 or when dialogStates holds a value the type's
        // inner switch does not list. Callers receive that null as is.
        StringBuffer vDialogText[] = null;
        //Select dialog content based on NPC ID and current interaction state (matches dialogStates array values)
        switch (npcType) {
            // The empty case falls through into case 1, so types 0 and 1 share one set of three
            // texts. Each still reads its own dialogStates entry, so they can show different
            // lines.
            case 0: {
            }
            case 1: {
                //NPCs 0-1: Simple story chatter (no quests)
                switch (this.dialogStates[npcType]) {
                    case 0: {
                        // Every fixed text is wrapped with the same arguments, width 172, so all
                        // lines fit the same area of the text box, where drawDialog scrolls them
                        // by textScroll.
                        vDialogText = GraphicsUtil.wrapText("\u672c\u6765\u5b81\u9759\u7684\u5929\u5bab\u88ab\u90a3\u53ea\u7334\u5b50\u95f9\u5f97\u4e4c\u70df\u7634\u6c14\u7684\u3002", 8, 0, 172);
                        break;
                    }
                    case 1: {
                        vDialogText = GraphicsUtil.wrapText("\u54ce\uff0c\u60f3\u6211\u6ca1\u6765\u5929\u5bab\u4e4b\u524d\u53ef\u662f\u4e00\u7b49\u4e00\u7684\u7f8e\u5973\u5462\uff01", 8, 0, 172);
                        break;
                    }
                    case 2: {
                        vDialogText = GraphicsUtil.wrapText("\u5929\u5bab\u7684\u751f\u6d3b\u597d\u67af\u71e5\u554a\uff0c\u597d\u60f3\u56de\u51e1\u95f4\u770b\u770b\u3002", 8, 0, 172);
                        break;
                    }
                }
                // Exits the outer switch; without it, types 0 and 1 would run on into the shop
                // texts of case 2.
                break;
            }
            case 2: {
                //NPC 2: Shopkeeper (potion seller)
                switch (this.dialogStates[npcType]) {
                    // The shopkeeper has seven texts, states 0 to 6. Shop state 3 is the one
                    // reached alongside the item panel, which drawDialog draws from menuState, not
                    // from this value.
                    case 0: {
                        vDialogText = GraphicsUtil.wrapText("\u51e1\u95f4\u73b0\u5728\u52a8\u8361\u4e0d\u5b89\uff0c\u4e70\u70b9\u836f\u54c1\u5e26\u5728\u8eab\u4e0a\u5427\uff01", 8, 0, 172);
                        break;
                    }
                    case 1: {
                        vDialogText = GraphicsUtil.wrapText("\u6211\u7684\u836f\u662f\u4ed9\u5bab\u91cc\u8fdc\u8fd1\u6709\u540d\u7684\uff0c\u4e00\u70b9\u4e0d\u4e9a\u4e8e\u592a\u4e0a\u8001\u541b\u7684\u4ed9\u4e39\uff0c\u8981\u662f\u4e0d\u6765\u6211\u8fd9\u4f60\u4f1a\u540e\u6094\u7684\u3002", 8, 0, 172);
                        break;
                    }
                    case 2: {
                        vDialogText = GraphicsUtil.wrapText("\u6cfc\u7334\u95f9\u5929\u5bab\uff0c\u635f\u5931\u4e39\u836f\u7684\u53ef\u4e0d\u53ea\u662f\u592a\u4e0a\u8001\u541b\uff0c\u6211\u5c0f\u836f\u4ed9\u7684\u4e39\u836f\u4e5f\u6ca1\u4e86\u4e0d\u5c11\u554a\uff01\u6ca1\u529e\u6cd5\uff0c\u53ea\u6709\u62ac\u9ad8\u7269\u4ef7\u4e86\uff01", 8, 0, 172);
                        break;
                    }
                    case 3: {
                        vDialogText = GraphicsUtil.wrapText("\u4f60\u60f3\u6765\u70b9\u4ec0\u4e48\uff1f", 8, 0, 172);
                        break;
                    }
                    case 4: {
                        vDialogText = GraphicsUtil.wrapText("\u8001\u5f1f\uff0c\u94b1\u597d\u50cf\u4e0d\u592a\u591f\u554a\uff01", 8, 0, 172);
                        break;
                    }
                    case 5: {
                        vDialogText = GraphicsUtil.wrapText("\u8001\u5f1f\u6162\u8d70\uff01\u4e70\u836f\u54c1\u8bb0\u5f97\u518d\u6765\u554a\uff01", 8, 0, 172);
                        break;
                    }
                    case 6: {
                        vDialogText = GraphicsUtil.wrapText("\u7b49\u4f60\u60f3\u4e70\u836f\u54c1\u7684\u65f6\u5019\u968f\u65f6\u6765\u627e\u6211\u3002", 8, 0, 172);
                        break;
                    }
                }
                break;
            }
            case 3: {
                //NPC 3: Child NPC chatter
                switch (this.dialogStates[npcType]) {
                    case 0: {
                        vDialogText = GraphicsUtil.wrapText("\u5929\u5bab\u4e00\u70b9\u90fd\u4e0d\u597d\u73a9\uff01\u4f60\u548c\u6211\u5077\u5077\u6e9c\u51fa\u53bb\u73a9\u5427\uff01", 8, 0, 172);
                        break;
                    }
                    case 1: {
                        vDialogText = GraphicsUtil.wrapText("\u5077\u5077\u7684\u544a\u8bc9\u4f60\u4e00\u4e2a\u79d8\u5bc6\uff0c\u6628\u5929\u6211\u548c\u4e00\u6761\u9f99\u73a9\uff0c\u7ed3\u679c\u628a\u5b83\u9f99\u7b4b\u62bd\u51fa\u6765\u4e86...\u5343\u4e07\u4e0d\u8981\u544a\u8bc9\u6211\u7238\u7238\u554a\uff01", 8, 0, 172);
                        break;
                    }
                    case 2: {
                        vDialogText = GraphicsUtil.wrapText("\u8001\u7238\u5bf9\u6211\u53ef\u4e25\u5389\u4e86\uff0c\u4f46\u662f\u6211\u5c31\u662f\u4e0d\u542c\u8bdd\uff01\u54c8\u54c8\uff01", 8, 0, 172);
                        break;
                    }
                    case 3: {
                        vDialogText = GraphicsUtil.wrapText("\u542c\u8bf4\u51e1\u95f4\u6709\u4e2a\u53eb\u7ea2\u5b69\u513f\u7684\uff0c\u548c\u6211\u5e74\u9f84\u76f8\u4eff\uff0c\u7b49\u54ea\u5929\u6211\u4e00\u5b9a\u8981\u548c\u4ed6\u6bd4\u8bd5\u6bd4\u8bd5\uff01", 8, 0, 172);
                        break;
                    }
                }
                break;
            }
            case 4: {
                // NPC 4 has fifteen states, 0 to 14. States 8 to 11 take their text from
                // game.skills for tasks 0, 1, 8 and 10, the same four tasks its mark and task list
                // handle.
                switch (this.dialogStates[npcType]) {
                    case 0: {
                        vDialogText = GraphicsUtil.wrapText("\u6768\u622c\u8001\u5f1f\uff0c\u4f60\u6709\u4ec0\u4e48\u4e8b\uff1f", 8, 0, 172);
                        break;
                    }
                    case 1: {
                        vDialogText = GraphicsUtil.wrapText("\u770b\u6765\u6211\u8fd8\u5f97\u9ebb\u70e6\u522b\u4eba\u5566\u3002", 8, 0, 172);
                        break;
                    }
                    case 2: {
                        vDialogText = GraphicsUtil.wrapText("\u8fd9\u7b49\u9ebb\u70e6\u7684\u4e8b\u60c5\u5c31\u9760\u4f60\u5566\uff01", 8, 0, 172);
                        break;
                    }
                    case 3: {
                        vDialogText = GraphicsUtil.wrapText("\u591a\u8c22\u591a\u8c22\uff01\u90a3\u4e9b\u8ba8\u538c\u7684\u5c0f\u4e1c\u897f\u3002\u5c11\u4e00\u53ea\u662f\u4e00\u53ea\u554a\uff01", 8, 0, 172);
                        break;
                    }
                    case 4: {
                        vDialogText = GraphicsUtil.wrapText("\u54c8\u54c8\u3002\u592a\u597d\u4e86\u3002\u6768\u622c\u8001\u5f1f\u3002\u6211\u8fd9\u5c31\u53bb\u6ce1\u9152\u3002\u7b49\u9152\u6ce1\u597d\u4e86\u4f60\u4e5f\u6765\u5c1d\u5c1d\u5427\uff01", 8, 0, 172);
                        break;
                    }
                    case 5: {
                        vDialogText = GraphicsUtil.wrapText("\u554a\uff0c\u592a\u611f\u8c22\u4e86\u3002\u8fd9\u4e0b\u5c31\u53ef\u4ee5\u5f00\u59cb\u70bc\u5236\u65b0\u7684\u4e39\u836f\u4e86\u3002\u4e0d\u8fc7\u4f60\u53ef\u5343\u4e07\u522b\u544a\u8bc9\u7389\u5e1d\uff0c\u8fd9\u4ed9\u4e39\u91cc\u8fd8\u6709\u7334\u6bdb\u8fd9\u79cd\u6750\u6599\u554a\u3002", 8, 0, 172);
                        break;
                    }
                    case 6: {
                        vDialogText = GraphicsUtil.wrapText("\u6069\u3002\u4e0d\u9519\u3002\u6211\u8fd9\u5c31\u5f00\u59cb\u5236\u4f5c\u7075\u4e39\u3002", 8, 0, 172);
                        break;
                    }
                    case 7: {
                        vDialogText = GraphicsUtil.wrapText("\u6768\u8001\u5f1f\u6162\u8d70\uff0c\u6709\u4e8b\u60a8\u8bf4\u8bdd\uff01", 8, 0, 172);
                        break;
                    }
                    case 8: {
                        // Text owned by the task data, not wrapped here, so its line breaks depend
                        // on how skills builds it.
                        vDialogText = this.game.skills.getDialogText(0);
                        break;
                    }
                    case 9: {
                        vDialogText = this.game.skills.getDialogText(1);
                        break;
                    }
                    case 10: {
                        vDialogText = this.game.skills.getDialogText(8);
                        break;
                    }
                    case 11: {
                        vDialogText = this.game.skills.getDialogText(10);
                        break;
                    }
                    case 12: {
                        vDialogText = GraphicsUtil.wrapText("\u6768\u622c\u8001\u5f1f\uff0c\u80fd\u5426\u5e2e\u8001\u541b\u8fd9\u4e2a\u5fd9\u5462\uff1f", 8, 0, 172);
                        break;
                    }
                    case 13: {
                        vDialogText = GraphicsUtil.wrapText("\u4f60\u8fd8\u6709\u8981\u4e8b\u5728\u8eab\uff0c\u8fd8\u662f\u529e\u5b8c\u4e8b\u518d\u6765\u627e\u6211\u5427\uff01", 8, 0, 172);
                        break;
                    }
                    case 14: {
                        vDialogText = GraphicsUtil.wrapText("\u80cc\u5305\u6ee1\u4e86\u54e6\uff0c\u7b49\u80cc\u5305\u6709\u5730\u65b9\u4e86\u518d\u6765\u627e\u6211\u5427\uff01", 8, 0, 172);
                        break;
                    }
                }
                break;
            }
            case 5: {
                //NPC 5: Weapon upgrade NPC
                switch (this.dialogStates[npcType]) {
                    // The weapon-upgrade NPC has nine states, 0 to 8. None of them carries the
                    // cost, which appears only in drawDialog's menuState 2 prompt.
                    case 0: {
                        vDialogText = GraphicsUtil.wrapText("\u4f60\u597d\uff01\u6211\u53ef\u662f\u4ed9\u5bab\u7684\u94c1\u5320\uff0c\u80fd\u5e2e\u4f60\u63d0\u5347\u6b66\u5668\u7684\u653b\u51fb\u529b\uff01", 8, 0, 172);
                        break;
                    }
                    case 1: {
                        vDialogText = GraphicsUtil.wrapText("\u4ed9\u5bab\u5f53\u7136\u4e5f\u6709\u94c1\u5320\uff0c\u4f60\u4ee5\u4e3a\u4ed9\u5bab\u662f\u600e\u4e48\u76d6\u5f97\u554a\uff1f", 8, 0, 172);
                        break;
                    }
                    case 2: {
                        vDialogText = GraphicsUtil.wrapText("\u6211\u53ef\u662f\u5b66\u8fc7\u795e\u5668\u5408\u6210\u7684\u4eba\uff0c\u8981\u8bd5\u8bd5\u4e48\uff1f\u4fdd\u8bc1\u4f1a\u8ba9\u4f60\u6ee1\u610f\u7684\u3002", 8, 0, 172);
                        break;
                    }
                    case 3: {
                        vDialogText = GraphicsUtil.wrapText("\u4f60\u6ca1\u6709\u5b9d\u77f3\u554a\uff0c\u7b49\u6709\u4e86\u5b9d\u77f3\u518d\u6765\u5427\uff01", 8, 0, 172);
                        break;
                    }
                    case 4: {
                        vDialogText = GraphicsUtil.wrapText("\u94b1\u597d\u50cf\u4e0d\u591f\u554a\uff01", 8, 0, 172);
                        break;
                    }
                    case 5: {
                        vDialogText = GraphicsUtil.wrapText("\u60f3\u63d0\u5347\u6b66\u5668\u653b\u51fb\u529b\u968f\u65f6\u627e\u6211\uff01", 8, 0, 172);
                        break;
                    }
                    case 6: {
                        vDialogText = GraphicsUtil.wrapText("\u6b66\u5668\u653b\u51fb\u529b\u63d0\u5347\u5b8c\u6bd5\uff01\u8fd9\u628a\u4e09\u5c16\u4e24\u5203\u67aa\u53ef\u771f\u662f\u597d\u4e1c\u897f\u554a\uff01", 8, 0, 172);
                        break;
                    }
                    case 7: {
                        vDialogText = GraphicsUtil.wrapText("\u4f60\u7684\u6b66\u5668\u5df2\u7ecf\u8db3\u591f\u5f3a\u4e86\uff0c\u4e0d\u80fd\u518d\u63d0\u5347\u4e86\uff01", 8, 0, 172);
                        break;
                    }
                    case 8: {
                        vDialogText = GraphicsUtil.wrapText("\u63d0\u5347\u6b66\u5668\u653b\u51fb\u529b\u4e48\uff1f", 8, 0, 172);
                        break;
                    }
                }
                break;
            }
            case 6: {
                // Type 6 takes states 3, 9 and 11 from game.skills for tasks 3, 6 and 11, matching
                // the three task ranges its mark logic checks in drawNpcs.
                switch (this.dialogStates[npcType]) {
                    case 0: {
                        vDialogText = GraphicsUtil.wrapText("\u672c\u6765\u5c31\u4e0d\u5b89\u5b81\u7684\u51e1\u95f4\u53c8\u591a\u4e86\u4e2a\u7334\u5b50\uff01", 8, 0, 172);
                        break;
                    }
                    case 1: {
                        vDialogText = GraphicsUtil.wrapText("\u6211\u5929\u5929\u65e5\u7406\u4e07\u673a\uff0c\u8111\u888b\u90fd\u5927\u4e86\uff01", 8, 0, 172);
                        break;
                    }
                    case 2: {
                        vDialogText = GraphicsUtil.wrapText("\u5c0f\u5c0f\u7684\u7334\u5b50\u7adf\u6562\u5982\u6b64\u56a3\u5f20\uff01\u770b\u6211\u600e\u4e48\u5904\u7406\u4f60\uff01", 8, 0, 172);
                        break;
                    }
                    case 3: {
                        // Delegated text for task 3, the first task type 6's marks track.
                        vDialogText = this.game.skills.getDialogText(3);
                        break;
                    }
                    case 4: {
                        vDialogText = GraphicsUtil.wrapText("\u901f\u53bb\u901f\u56de\uff01", 8, 0, 172);
                        break;
                    }
                    case 5: {
                        vDialogText = GraphicsUtil.wrapText("\u8fd9\u7b49\u4efb\u52a1\u7adf\u7136\u6ca1\u4eba\u6562\u80dc\u4efb\u5417\uff01", 8, 0, 172);
                        break;
                    }
                    case 6: {
                        vDialogText = GraphicsUtil.wrapText("\u6293\u4f4f\u90a3\u7334\u5934\u4e86\u5417\uff1f", 8, 0, 172);
                        break;
                    }
                    case 7: {
                        vDialogText = GraphicsUtil.wrapText("\u6ca1\u5173\u7cfb\uff0c\u5c31\u7b97\u5148\u7ed9\u4ed6\u4e00\u4e2a\u4e0b\u9a6c\u5a01\uff01\u8fd9\u662f\u7ed9\u4f60\u7684\u5956\u52b1\uff01\u8bf7\u6536\u597d\uff01", 8, 0, 172);
                        break;
                    }
                    case 8: {
                        vDialogText = GraphicsUtil.wrapText("\u7b49\u4f60\u628a\u80cc\u5305\u6e05\u7406\u5b8c\u6bd5\u4e4b\u540e\u518d\u6765\u9886\u8d4f\u5427\uff01", 8, 0, 172);
                        break;
                    }
                    case 9: {
                        vDialogText = this.game.skills.getDialogText(6);
                        break;
                    }
                    case 10: {
                        vDialogText = GraphicsUtil.wrapText("\u5e72\u7684\u4e0d\u9519\uff01\u8fd9\u662f\u7ed9\u4f60\u7684\u5956\u52b1\uff01", 8, 0, 172);
                        break;
                    }
                    case 11: {
                        vDialogText = this.game.skills.getDialogText(11);
                        break;
                    }
                }
                break;
            }
            case 7: {
                // Type 7's only task-driven text is state 3, taken from task 4, the single task
                // its mark tracks.
                switch (this.dialogStates[npcType]) {
                    case 0: {
                        vDialogText = GraphicsUtil.wrapText("\u90a3\u7fa4\u7334\u5b50\u5728\u87e0\u6843\u56ed\u91cc\u80e1\u95f9\uff0c\u53ef\u601c\u6211\u90a3\u4e9b\u87e0\u6843\u554a\uff01", 8, 0, 172);
                        break;
                    }
                    case 1: {
                        vDialogText = GraphicsUtil.wrapText("\u6211\u548c\u592b\u541b\u638c\u7ba1\u5929\u5ead\uff0c\u4ed6\u597d\u6211\u4e5f\u597d\uff0c\u4ed6\u70e6\u6211\u4e5f\u70e6\u554a\uff01", 8, 0, 172);
                        break;
                    }
                    case 2: {
                        vDialogText = GraphicsUtil.wrapText("\u6211\u8fd9\u5bb9\u8c8c\uff0c\u662f\u5403\u4e86\u87e0\u6843\u624d\u5f97\u4ee5\u5e38\u9a7b\u554a\uff01", 8, 0, 172);
                        break;
                    }
                    case 3: {
                        vDialogText = this.game.skills.getDialogText(4);
                        break;
                    }
                    case 4: {
                        vDialogText = GraphicsUtil.wrapText("\u6536\u96c6\u597d\u8d76\u5feb\u6765\u627e\u6211\uff0c\u6211\u5c31\u5728\u8fd9\u91cc\uff01", 8, 0, 172);
                        break;
                    }
                    case 5: {
                        vDialogText = GraphicsUtil.wrapText("\u770b\u6765\u6211\u770b\u9519\u4eba\u4e86\u554a\uff01\uff01", 8, 0, 172);
                        break;
                    }
                    case 6: {
                        vDialogText = GraphicsUtil.wrapText("\u6843\u5b50\u6536\u96c6\u5b8c\u4e86\u4e48\uff1f", 8, 0, 172);
                        break;
                    }
                    case 7: {
                        vDialogText = GraphicsUtil.wrapText("\u597d\u6837\u7684\uff01\u6211\u8fd9\u5c31\u53bb\u5236\u4f5c\u6843\u6d46\uff01", 8, 0, 172);
                        break;
                    }
                }
                break;
            }
            case 8: {
                // Type 8 has sixteen states, 0 to 15. States 6, 14 and 15 come from game.skills
                // for tasks 2, 7 and 9, its three marked tasks.
                switch (this.dialogStates[npcType]) {
                    case 0: {
                        vDialogText = GraphicsUtil.wrapText("\u8eab\u4e3a\u5c06\u519b\uff0c\u6211\u89c9\u5f97\u6211\u5f88\u6709\u8363\u8a89\u611f\u3002", 8, 0, 172);
                        break;
                    }
                    case 1: {
                        vDialogText = GraphicsUtil.wrapText("\u519b\u4eba\uff0c\u50cf\u6211\u8fd9\u6837\u624d\u914d\u79f0\u4e3a\u519b\u4eba\uff01", 8, 0, 172);
                        break;
                    }
                    case 2: {
                        vDialogText = GraphicsUtil.wrapText("\u770b\u5230\u6211\u8fd9\u4e2a\u5854\u4e86\u4e48\uff1f\u8bf4\u5b9e\u5728\u7684\uff0c\u8001\u7528\u624b\u62ff\u7740\uff0c\u6709\u70b9\u6c89\u554a\uff01", 8, 0, 172);
                        break;
                    }
                    case 3: {
                        vDialogText = GraphicsUtil.wrapText("\u60f3\u5f53\u5e74\uff0c\u6211\u5357\u5f81\u5317\u6218\uff0c\u4ec0\u4e48\u573a\u9762\u6ca1\u89c1\u8fc7\uff01\u4e00\u4e2a\u7334\u5b50\uff0c\u6211\u6839\u672c\u4e0d\u653e\u5728\u773c\u91cc\uff01", 8, 0, 172);
                        break;
                    }
                    case 4: {
                        vDialogText = GraphicsUtil.wrapText("\u5077\u5077\u7684\u544a\u8bc9\u4f60\uff0c\u5176\u5b9e\u7389\u5e1d\u548c\u738b\u6bcd\u4e0d\u662f\u5929\u5ead\u552f\u4e00\u7684\u4e00\u5bf9\uff01\u6211\u8fd8\u6709\u513f\u5b50\u5462\uff01\u54c8\u54c8\u3002", 8, 0, 172);
                        break;
                    }
                    case 5: {
                        vDialogText = GraphicsUtil.wrapText("\u6211\u6709\u597d\u591a\u8001\u5a46\u5450\uff01\u8ddf\u7740\u6211\u5357\u5f81\u5317\u6218\uff0c\u771f\u662f\u5bf9\u4e0d\u4f4f\u5979\u4eec\u554a\uff01", 8, 0, 172);
                        break;
                    }
                    case 6: {
                        vDialogText = this.game.skills.getDialogText(2);
                        break;
                    }
                    case 7: {
                        vDialogText = GraphicsUtil.wrapText("\u6768\u622c\u8001\u5f1f\uff0c\u4f60\u613f\u610f\u66ff\u8001\u592b\u8d70\u4e00\u906d\u4e48\uff1f", 8, 0, 172);
                        break;
                    }
                    case 8: {
                        vDialogText = GraphicsUtil.wrapText("\u591a\u8c22\u6768\u8001\u5f1f\uff0c\u90a3\u6211\u5c31\u5728\u8fd9\u91cc\u7b49\u4f60\u56de\u6765\u4e86\uff01", 8, 0, 172);
                        break;
                    }
                    case 9: {
                        vDialogText = GraphicsUtil.wrapText("\u6ca1\u5173\u7cfb\uff0c\u90a3\u6211\u5c31\u627e\u522b\u4eba\u5427\uff01", 8, 0, 172);
                        break;
                    }
                    case 10: {
                        vDialogText = GraphicsUtil.wrapText("\u6768\u8001\u5f1f\uff0c\u8001\u592b\u7684\u836f\u5462\uff1f", 8, 0, 172);
                        break;
                    }
                    case 11: {
                        vDialogText = GraphicsUtil.wrapText("\u591a\u8c22\uff0c\u8fd9\u662f\u8001\u592b\u7ed9\u4f60\u7684\u70b9\u5c0f\u4e1c\u897f\uff0c\u4e0d\u6210\u656c\u610f\uff01", 8, 0, 172);
                        break;
                    }
                    case 12: {
                        vDialogText = GraphicsUtil.wrapText("\u6768\u8001\u5f1f\uff0c\u4f60\u80cc\u5305\u6ee1\u4e86\uff0c\u8fd8\u662f\u7559\u70b9\u7a7a\u5730\u518d\u6765\u5427\uff01", 8, 0, 172);
                        break;
                    }
                    case 13: {
                        vDialogText = GraphicsUtil.wrapText("\u6768\u8001\u5f1f\uff0c\u60c5\u62a5\u6536\u96c6\u7684\u600e\u4e48\u6837\u4e86\uff1f", 8, 0, 172);
                        break;
                    }
                    case 14: {
                        vDialogText = this.game.skills.getDialogText(7);
                        break;
                    }
                    case 15: {
                        vDialogText = this.game.skills.getDialogText(9);
                        break;
                    }
                }
                break;
            }
        }
        // One exit point: each inner case only assigns and breaks, so the chosen text, or null, is
        // returned here.
        return vDialogText;
    }

    //Calculates the number of available menu options for NPC 4's task menu (based on unlocked and taken tasks)
    protected final int countMenuOptions() {
        // Counts the rows NPC 4's task list will show before its cancel row; the result ranges
        // from 0 to 4. drawDialog uses it for the panel height and the cancel row's index, so each
        // test here must match the one guarding the corresponding row.
        int vOptionCount = 0;
        // Task 0 counts whenever it is not yet taken.
        if (!this.game.skills.containsTask(0)) {
            ++vOptionCount;
        }
        // Tasks 1, 8 and 10 count only when not taken and isRepeated reports true for 0, 7 and 9
        // respectively. For example, with task 0 taken, isRepeated(0) true and isRepeated(7) and
        // isRepeated(9) false, the count is 1.
        if (!this.game.skills.containsTask(1) && this.game.skills.isRepeated(0)) {
            ++vOptionCount;
        }
        if (!this.game.skills.containsTask(8) && this.game.skills.isRepeated(7)) {
            ++vOptionCount;
        }
        if (!this.game.skills.containsTask(10) && this.game.skills.isRepeated(9)) {
            ++vOptionCount;
        }
        // A count of 0 still leaves the cancel row, so the list always draws at least one row.
        return vOptionCount;
    }
}

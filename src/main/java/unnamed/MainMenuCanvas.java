/*
 * Runs a MIDP game's front end on one full-screen canvas. It shows a start-up logo, a music prompt
 * and an animated intro, then the main menu with its options, help, info and quit screens. Once
 * play begins it hands painting, per-frame logic and key events to a GameScene. Every hook
 * switches on one scene byte: update advances timers and loads each screen's images on demand,
 * renderGame paints, and onKeyPressed moves shared cursor fields and changes scenes. Scene 0 moves
 * to 9 after 40 frames, a soft key there moves to 1, and scene 1 reaches the main menu (2) at
 * frame 214. Game progress is written to and read back from one RMS record as a flat run of ints
 * and booleans.
 */
package unnamed;

import TorraTor.GPMain;
import TorraTor.GameConstants;
import TorraTor.GameScreen;
import TorraTor.GraphicsUtil;
import TorraTor.MediaUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * Scene numbers used throughout: 0 logo, 1 intro slide, 2 main menu, 3 game, 4 options, 5 nothing,
 * 6 help pages, 7 info pages, 8 quit prompt, 9 music prompt. Menu images are dropped by
 * releaseImages, and each screen's load method checks for null before loading, so a screen may be
 * entered with its images gone and get them back on its next update.
 */
public final class MainMenuCanvas extends GameScreen {
    /**
     * Shared game model, created once in the constructor with this canvas. saveGame, loadGame and
     * the new-game branch all read or write this same object.
     */
    private GameScene state;
    /**
     * Current scene. renderGame, updateLogic, onKeyPressed and onKeyReleased read it directly, and
     * update reads it through getScene. It is written only through setScene.
     */
    private byte sceneId = 0;
    /**
     * Set true on every scene 3 update and false on every scene 2 update. The back key of the
     * options, help, info and quit screens uses it to choose between returning to the main menu
     * and resetting GameScene's menu fields.
     */
    private boolean inGame = false;
    /** Logo image shown during the start-up sequence */
    private Image logoImage;
    /**
     * Frame timer shared by three screens. updateLogo counts it to 40, updateLoading counts it to
     * 214, and loadOptionImages cycles it from 0 to 6 for the arrow wiggle. updateLogo and
     * updateLoading reset it to 0 when they change scene, and handleOptionKey resets it on the
     * back, up and down keys, so each use starts from 0.
     */
    private int frameCounter;
    /** Intro images: left and right panels, a sliding sprite and the backdrop */
    private Image[] splashImages;
    /**
     * Cursor shared by every menu screen: the main-menu item (0 to 5), the options row (0 or 1),
     * and the first visible text line on the help and info pages. Each key that moves between
     * these screens sets it back to 0, because each screen reads it with its own range.
     */
    private int selectedIndex = 0;
    /**
     * Main-menu images cm0 to cm3. Index 0 is drawn centered at the top and 1 is the cursor beside
     * the selected row. Indexes 2 and 3 are vertical strips of row frames for unselected and
     * selected items.
     */
    private Image[] menuImages;
    /**
     * Dialog images nn0 and nn1, shared by the options, help, info and quit screens. Index 0 is
     * drawn centered on the screen and index 1 centered at the top.
     */
    private Image[] dialogImages;
    private Image backgroundImage;
    protected Image arrowHImage;
    protected Image arrowVImage;
    private Image musicBarImage;
    private Image handImage;
    /**
     * Page index on the help screen (0 to 2) and the info screen (0 or 1). It chooses which title
     * and text are painted and which side arrows appear.
     */
    private int subMenuIndex;
    /**
     * Top text line as it was before the last up or down key. The paint methods fall back to it
     * when a move would scroll past the end of the text.
     */
    private int scrollOffset;
    /**
     * Loaded once in the constructor and reused for the whole run. Only the music prompt and the
     * options keys start or stop it.
     */
    private Player menuMusic = null;
    private VolumeControl volumeControl;
    /**
     * 音量范围: 0-100
     */
    private int volumeLevel = 0;
    /**
     * Whether the menu music is meant to be playing. paintOptions draws its on/off word from this
     * flag.
     */
    private boolean musicOn = false;

    /**
     * Sets up full-screen drawing and creates the GameScene, then loads the menu MIDI and takes
     * its volume control. Playback does not begin until the music prompt's key handler starts it.
     */
    public MainMenuCanvas() {
        super(false);
        stopProfiling();
        setFullScreenMode(true);
        setSleepMillis(70);
        this.state = new GameScene(this);

        menuMusic = MediaUtil.loadMusic("/MIDI/menu.mid");
        volumeControl = MediaUtil.getVolumeControl(menuMusic);
    }

    /**
     * Serializes the game into record 1 of the WinOrLoseNormal store. The first attempt opens the
     * store without creating it and overwrites record 1 with setRecord. Any exception there, such
     * as a missing store or record, moves to a second attempt that creates the store if needed and
     * appends the same bytes with addRecord. The byte order must match loadGame's reads exactly,
     * because no field names or array lengths are stored.
     */
    protected final void saveGame() {
        try {
            RecordStore db = RecordStore.openRecordStore("WinOrLoseNormal", false);
            ByteArrayOutputStream arrayOs = new ByteArrayOutputStream();
            DataOutputStream dataOs = new DataOutputStream(arrayOs);
            // Record layout: eleven ints (stage, sub-stage, seven hero values, then x and y),
            // every inventory slot int row by row, money, one int plus one boolean per task, the
            // progress ints, the repeated booleans, then one unlocked/visited boolean pair per
            // stage.
            dataOs.writeInt(this.state.stageIndex);
            dataOs.writeInt(this.state.subStage);
            dataOs.writeInt(this.state.hero.magicMax);
            dataOs.writeInt(this.state.hero.attackPower);
            dataOs.writeInt(this.state.hero.hitRange);
            dataOs.writeInt(this.state.hero.gaugeCurrent);
            dataOs.writeInt(this.state.hero.gaugeMax);
            dataOs.writeInt(this.state.hero.powerCurrent);
            dataOs.writeInt(this.state.hero.powerMax);
            dataOs.writeInt(this.state.hero.getPosX());
            dataOs.writeInt(this.state.hero.getPosY());
            // Loop bounds come from the live arrays and are not written, so a record loads
            // correctly only into arrays of the same sizes. For example, 10 slot rows of 2 ints
            // write 20 ints here.
            for (int i = 0; i < this.state.inventory.slots.length; i++) {
                for (int j = 0; j < this.state.inventory.slots[i].length; j++) {
                    dataOs.writeInt(this.state.inventory.slots[i][j]);
                }
            }
            dataOs.writeInt(this.state.inventory.money);
            for (int i = 0; i < this.state.skills.taskIds.length; i++) {
                dataOs.writeInt(this.state.skills.taskIds[i]);
                dataOs.writeBoolean(this.state.skills.finished[i]);
            }
            for (int i = 0; i < this.state.skills.progress.length; i++) {
                dataOs.writeInt(this.state.skills.progress[i]);
            }
            for (int i = 0; i < this.state.skills.repeated.length; i++) {
                dataOs.writeBoolean(this.state.skills.repeated[i]);
            }
            for (int i = 0; i < this.state.stageUnlocked.length; i++) {
                dataOs.writeBoolean(this.state.stageUnlocked[i]);
                dataOs.writeBoolean(this.state.stageVisited[i]);
            }

            byte[] bytes = arrayOs.toByteArray();
            db.setRecord(1, bytes, 0, bytes.length);
            db.closeRecordStore();
            arrayOs.close();
            dataOs.close();
            // Set only after a write completes, in either branch. An exception inside the fallback
            // is swallowed and leaves this flag unchanged.
            this.state.map.active = true;
        } catch (Exception e) {
            // Fallback path, reached on any exception in the first attempt. It repeats the same
            // serialization, but creates the store if it is missing.
            try {
                RecordStore db = RecordStore.openRecordStore("WinOrLoseNormal", true);
                ByteArrayOutputStream arrayOs = new ByteArrayOutputStream();
                DataOutputStream dataOs = new DataOutputStream(arrayOs);
                dataOs.writeInt(this.state.stageIndex);
                dataOs.writeInt(this.state.subStage);
                dataOs.writeInt(this.state.hero.magicMax);
                dataOs.writeInt(this.state.hero.attackPower);
                dataOs.writeInt(this.state.hero.hitRange);
                dataOs.writeInt(this.state.hero.gaugeCurrent);
                dataOs.writeInt(this.state.hero.gaugeMax);
                dataOs.writeInt(this.state.hero.powerCurrent);
                dataOs.writeInt(this.state.hero.powerMax);
                dataOs.writeInt(this.state.hero.getPosX());
                dataOs.writeInt(this.state.hero.getPosY());
                for (int i = 0; i < this.state.inventory.slots.length; i++) {
                    for (int j = 0; j < this.state.inventory.slots[i].length; j++) {
                        dataOs.writeInt(this.state.inventory.slots[i][j]);
                    }
                }
                dataOs.writeInt(this.state.inventory.money);
                for (int i = 0; i < this.state.skills.taskIds.length; i++) {
                    dataOs.writeInt(this.state.skills.taskIds[i]);
                    dataOs.writeBoolean(this.state.skills.finished[i]);
                }
                for (int i = 0; i < this.state.skills.progress.length; i++) {
                    dataOs.writeInt(this.state.skills.progress[i]);
                }
                for (int i = 0; i < this.state.skills.repeated.length; i++) {
                    dataOs.writeBoolean(this.state.skills.repeated[i]);
                }
                for (int i = 0; i < this.state.stageUnlocked.length; i++) {
                    dataOs.writeBoolean(this.state.stageUnlocked[i]);
                    dataOs.writeBoolean(this.state.stageVisited[i]);
                }

                byte[] bytes = arrayOs.toByteArray();
                // addRecord appends rather than replaces. In a store created just now, the first
                // record gets ID 1, which is the ID loadGame reads.
                db.addRecord(bytes, 0, bytes.length);
                db.closeRecordStore();
                arrayOs.close();
                dataOs.close();
                this.state.map.active = true;
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Restores the game from record 1, then enters scene 3 with GameScene state 0. If reading
     * fails for any reason (no store, no record, or too few bytes), every field is reset to
     * new-game values and those values are written as a new record, so a first load acts like a
     * new game at position (36, 298). Returns at once while GameCanvas.isLabel2Modified() is true.
     */
    protected final void loadGame() {
        if (GameCanvas.isLabel2Modified()) {
            return;
        }
        // canAct is set false before anything is read, and nothing in this method sets it back.
        this.state.hero.canAct = false;
        try {
            RecordStore db = RecordStore.openRecordStore("WinOrLoseNormal", false);
            // getRecord(1) throws if the store has no record with ID 1, which sends control to the
            // defaults branch.
            byte data[] = db.getRecord(1);
            ByteArrayInputStream ais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(ais);
            // Each read mirrors a write in saveGame. A record shorter than the current arrays ends
            // in EOFException and the defaults branch, which overwrites any fields already read.
            this.state.stageIndex = dis.readInt();
            this.state.subStage = dis.readInt();
            this.state.hero.magicMax = dis.readInt();
            this.state.hero.attackPower = dis.readInt();
            this.state.hero.hitRange = dis.readInt();
            this.state.hero.gaugeCurrent = dis.readInt();
            this.state.hero.gaugeMax = dis.readInt();
            this.state.hero.powerCurrent = dis.readInt();
            this.state.hero.powerMax = dis.readInt();
            this.state.hero.setPosX(dis.readInt());
            this.state.hero.setPosY(dis.readInt());
            for (int i = 0; i < this.state.inventory.slots.length; i++) {
                for (int j = 0; j < this.state.inventory.slots[i].length; j++) {
                    this.state.inventory.slots[i][j] = dis.readInt();
                }
            }
            this.state.inventory.money = dis.readInt();
            // finished is read with the same index as taskIds, so the two arrays must have
            // the same length. The same rule holds for stageVisited and stageUnlocked below.
            for (int i = 0; i < this.state.skills.taskIds.length; i++) {
                this.state.skills.taskIds[i] = dis.readInt();
                this.state.skills.finished[i] = dis.readBoolean();
            }
            for (int i = 0; i < this.state.skills.progress.length; i++) {
                this.state.skills.progress[i] = dis.readInt();
            }
            for (int i = 0; i < this.state.skills.repeated.length; i++) {
                this.state.skills.repeated[i] = dis.readBoolean();
            }
            for (int i = 0; i < this.state.stageUnlocked.length; i++) {
                this.state.stageUnlocked[i] = dis.readBoolean();
                this.state.stageVisited[i] = dis.readBoolean();
            }
            db.closeRecordStore();
            dis.close();
            ais.close();
        } catch (Exception e) {
            try {
                // Defaults branch: creates the store if missing, resets the state to new-game
                // values, and serializes them in the same layout as saveGame.
                RecordStore db = RecordStore.openRecordStore("WinOrLoseNormal", true);
                ByteArrayOutputStream arrayOs = new ByteArrayOutputStream();
                DataOutputStream dataOs = new DataOutputStream(arrayOs);
                this.state.stageIndex = 0;
                this.state.subStage = 0;
                this.state.hero.magicMax = 0;
                this.state.hero.attackPower = 15;
                this.state.hero.hitRange = 25;
                this.state.hero.gaugeCurrent = 200;
                this.state.hero.gaugeMax = 200;
                this.state.hero.powerCurrent = 50;
                this.state.hero.powerMax = 50;
                this.state.hero.setPosX(36);
                this.state.hero.setPosY(298);
                // Only the first two columns of each slot row are reset, to -1 and 0. Any further
                // columns keep their old values, yet they are still written below.
                for (int i = 0; i < this.state.inventory.slots.length; i++) {
                    this.state.inventory.slots[i][0] = -1;
                    this.state.inventory.slots[i][1] = 0;
                }
                this.state.inventory.money = 0;
                for (int i = 0; i < this.state.skills.taskIds.length; i++) {
                    this.state.skills.taskIds[i] = -1;
                    this.state.skills.finished[i] = false;
                }
                for (int i = 0; i < this.state.skills.progress.length; i++) {
                    this.state.skills.progress[i] = 0;
                }
                for (int i = 0; i < this.state.skills.repeated.length; i++) {
                    this.state.skills.repeated[i] = false;
                }
                // Fresh 5-entry stage arrays replace the current ones, with only stage 0 unlocked
                // and visited. Their length of 5 fixes how many pairs this record holds.
                boolean[] stageUnlocked = new boolean[5];
                boolean[] stageVisited = new boolean[5];
                for (int i = 0; i < stageUnlocked.length; i++) {
                    stageUnlocked[i] = false;
                    stageVisited[i] = false;
                }
                stageUnlocked[0] = true;
                stageVisited[0] = true;
                this.state.stageUnlocked = stageUnlocked;
                this.state.stageVisited = stageVisited;
                dataOs.writeInt(this.state.stageIndex);
                dataOs.writeInt(this.state.subStage);
                dataOs.writeInt(this.state.hero.magicMax);
                dataOs.writeInt(this.state.hero.attackPower);
                dataOs.writeInt(this.state.hero.hitRange);
                dataOs.writeInt(this.state.hero.gaugeCurrent);
                dataOs.writeInt(this.state.hero.gaugeMax);
                dataOs.writeInt(this.state.hero.powerCurrent);
                dataOs.writeInt(this.state.hero.powerMax);
                dataOs.writeInt(this.state.hero.getPosX());
                dataOs.writeInt(this.state.hero.getPosY());
                for (int i = 0; i < this.state.inventory.slots.length; i++) {
                    for (int j = 0; j < this.state.inventory.slots[i].length; j++) {
                        dataOs.writeInt(this.state.inventory.slots[i][j]);
                    }
                }
                dataOs.writeInt(this.state.inventory.money);
                for (int i = 0; i < this.state.skills.taskIds.length; i++) {
                    dataOs.writeInt(this.state.skills.taskIds[i]);
                    dataOs.writeBoolean(this.state.skills.finished[i]);
                }
                for (int i = 0; i < this.state.skills.progress.length; i++) {
                    dataOs.writeInt(this.state.skills.progress[i]);
                }
                for (int i = 0; i < this.state.skills.repeated.length; i++) {
                    dataOs.writeBoolean(this.state.skills.repeated[i]);
                }
                for (int i = 0; i < this.state.stageUnlocked.length; i++) {
                    dataOs.writeBoolean(this.state.stageUnlocked[i]);
                    dataOs.writeBoolean(this.state.stageVisited[i]);
                }

                byte[] bytes = arrayOs.toByteArray();
                db.addRecord(bytes, 0, bytes.length);
                db.closeRecordStore();
                arrayOs.close();
                dataOs.close();
            } catch (Exception e2) {
            }
        }
        // Both the read path and the defaults path end here: the hero is marked not finished, and
        // the game scene starts from GameScene state 0.
        this.state.hero.finished = false;
        setScene((byte) 3);
        this.state.setState((byte) 0);
    }

    /**
     * Paints the current scene. It switches on sceneId rather than getScene, so getScene's
     * override to 0 does not change what is painted. Values outside 0 to 9 paint nothing.
     */
    protected final void renderGame(Graphics g) {
        switch (this.sceneId) {
            case 0: {
                paintTitleScreen(g);
                return;
            }
            case 1: {
                paintMenuSlide(g);
                return;
            }
            case 2: {
                paintMainMenu(g);
                return;
            }
            case 3: {
                paintGameScene(g);
                return;
            }
            case 4: {
                paintOptions(g);
                return;
            }
            // Scene 5 has no painting, no key handling and no update step.
            case 5: {
                return;
            }
            case 6: {
                paintGameInfo(g);
                return;
            }
            case 7: {
                paintCompanyInfo(g);
                return;
            }
            case 8: {
                paintQuitDialog(g);
                return;
            }
            case 9: {
                paintMusicPrompt(g);
                return;
            }
        }
    }

    protected final void paintQuitDialog(Graphics g) {
        // These four drawing steps are the shared dialog backdrop, also used by paintOptions,
        // paintCompanyInfo and paintGameInfo: a cleared screen, the tiled background, the centered
        // frame and the top header.
        GraphicsUtil.fillScreen(g, 0);
        GraphicsUtil.drawTiledRectClipped(g, this.backgroundImage, 0, 0, GameConstants.screenHeight / 5, GameConstants.screenWidth / 5, 5, 5, 20);
        g.drawImage(this.dialogImages[0], GameConstants.screenHeight / 2, GameConstants.screenWidth / 2, 3);
        g.drawImage(this.dialogImages[1], GameConstants.screenHeight / 2, 7, 17);
        GraphicsUtil.drawOutlinedText(g, "是否退出游戏？", GameConstants.screenHeight / 2, GameConstants.screenWidth / 2, 5911816, 16769720, 16, 17);
        // Anchor 36 is Graphics.BOTTOM|LEFT and 40 is BOTTOM|RIGHT, which puts the two answers 2
        // pixels in from the bottom corners. handleQuitKey reads only the two soft keys.
        GraphicsUtil.drawOutlinedText(g, "是", 2, GameConstants.screenWidth - 2, 5911816, 16769720, 16, 36);
        GraphicsUtil.drawOutlinedText(g, "否", GameConstants.screenHeight - 2, GameConstants.screenWidth - 2, 5911816, 16769720, 16, 40);
    }

    /**
     * Options screen with two rows, music on/off and volume. Each row is laid out as a label, a
     * 14-pixel left arrow, a value area and a right arrow. The first row's value is a word and the
     * second's is an 83-pixel bar. The selected row gets the hand pointer and arrows that step 2
     * pixels outward during part of each frameCounter cycle. Clip rectangles pick single frames
     * out of the arrow and bar images.
     */
    protected final void paintOptions(Graphics g) {
        GraphicsUtil.fillScreen(g, 0);
        GraphicsUtil.drawTiledRectClipped(g, this.backgroundImage, 0, 0, GameConstants.screenHeight / 5, GameConstants.screenWidth / 5, 5, 5, 20);
        g.drawImage(this.dialogImages[0], GameConstants.screenHeight / 2, GameConstants.screenWidth / 2, 3);
        g.drawImage(this.dialogImages[1], GameConstants.screenHeight / 2, 7, 17);
        // 两项: 音乐 开/关, 音量 0-100
        int top = 0;
        int height = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE).getHeight();
        int labelWidth = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE).stringWidth("音乐: ");
        int valueWidth = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE).stringWidth("开");
        // Worked example with screenWidth 320 and a font height of 20: bottom = 320 - 56 - 5 - 20
        // - 2 = 237 and bottom / 5 = 47. So itemP1Y = 94 + 23 = 117 and itemP2Y = 188 + 23 = 211,
        // the centers of the third and fifth fifths of that span.
        int bottom = GameConstants.screenWidth - 56 - 5 - height - 2;
        int itemP1Y = top + (bottom / 5 * 2) + bottom / 5 / 2;
        int itemP2Y = top + (bottom / 5 * 4) + bottom / 5 / 2;
        // Centers a row of total width labelWidth + 126: label, 4 gap, 14 arrow, 4 gap, 86 for the
        // value, 4 gap, 14 arrow. Both rows start their value column at itemP1X + labelWidth + 22.
        int itemP1X = GameConstants.screenHeight / 2 - (labelWidth + 4 + 14 + 4 + 86 + 4 + 14) / 2;
        GraphicsUtil.drawOutlinedText(g, "音乐: ", itemP1X, itemP1Y - height / 2, 5911816, 16769720, 16, 20);
        if (this.musicOn) {
            GraphicsUtil.drawOutlinedText(g, "开", itemP1X + labelWidth + 4 + 14 + 4, itemP1Y - height / 2, 5911816, 16769720, 16, 20);
        } else {
            GraphicsUtil.drawOutlinedText(g, "关", itemP1X + labelWidth + 4 + 14 + 4, itemP1Y - height / 2, 5911816, 16769720, 16, 20);
        }
        GraphicsUtil.drawOutlinedText(g, "音量: ", itemP1X, itemP2Y - height / 2, 5911816, 16769720, 16, 20);
        GraphicsUtil.drawOutlinedText(g, "返回", GameConstants.screenHeight - 5, GameConstants.screenWidth - 5, 5911816, 16769720, 16, 40);
        if (this.selectedIndex == 0) {
            // Anchor 24 is TOP|RIGHT, so the hand ends 2 pixels left of the label, with its top 10
            // pixels above the row center.
            g.drawImage(this.handImage, itemP1X - 2, itemP1Y - 10, 24);
        } else {
            g.drawImage(this.handImage, itemP1X - 2, itemP2Y - 10, 24);
        }
        int arrowAni = 0;
        // loadOptionImages keeps frameCounter between 0 and 6. frameCounter % 6 is below 3 for 0,
        // 1, 2 and 6, so the arrows rest for four frames of each seven and sit 2 pixels out for
        // frames 3 to 5.
        if (frameCounter % 6 < 3) {
            arrowAni = 0;
        } else {
            arrowAni = 2;
        }
        // Empty bar: the 83 by 10 clip shows only the top 10 rows of musicBarImage.
        g.setClip(itemP1X + labelWidth + 4 + 14 + 4, itemP2Y - 5, 83, 10);
        g.drawImage(this.musicBarImage, itemP1X + labelWidth + 4 + 14 + 4, itemP2Y - 5, 20);
        // Filled part. The clip width is 79 * volumeLevel / 100, multiplied first, so 50 gives 39
        // pixels and 100 gives 79. The image is drawn 13 pixels above the clip, so the clip shows
        // its rows 10 to 15 from column 2 on, inset 2 pixels inside the empty bar.
        g.setClip(itemP1X + labelWidth + 4 + 14 + 4 + 2, itemP2Y - 3, 79 * this.volumeLevel / 100, 6);
        g.drawImage(this.musicBarImage, itemP1X + labelWidth + 4 + 14 + 4 + 2 - 2, itemP2Y - 3 - 10, 20);
        if (this.selectedIndex == 0) {
            // Left arrow: the 14 by 14 clip shows the first frame of arrowHImage, moved left by
            // arrowAni on the selected row.
            g.setClip(itemP1X + labelWidth + 4 - arrowAni, itemP1Y - 7, 14, 14);
            g.drawImage(this.arrowHImage, itemP1X + labelWidth + 4 - arrowAni, itemP1Y - 7, 20);
            g.setClip(itemP1X + labelWidth + 4 + 14 + 4 + valueWidth + 4 + arrowAni, itemP1Y - 7, 14, 14);
            // Right arrow: the image is drawn 14 pixels left of the clip, so the clip shows its
            // second 14-pixel frame. It follows the value word, so its position depends on
            // valueWidth, which is measured on 开.
            g.drawImage(this.arrowHImage, itemP1X + labelWidth + 4 + 14 + 4 + valueWidth + 4 - 14 + arrowAni, itemP1Y - 7, 20);
        } else {
            g.setClip(itemP1X + labelWidth + 4, itemP1Y - 7, 14, 14);
            g.drawImage(this.arrowHImage, itemP1X + labelWidth + 4, itemP1Y - 7, 20);
            g.setClip(itemP1X + labelWidth + 4 + 14 + 4 + valueWidth + 4, itemP1Y - 7, 14, 14);
            g.drawImage(this.arrowHImage, itemP1X + labelWidth + 4 + 14 + 4 + valueWidth + 4 - 14, itemP1Y - 7, 20);
        }
        if (this.selectedIndex == 1) {
            g.setClip(itemP1X + labelWidth + 4 - arrowAni, itemP2Y - 7, 14, 14);
            g.drawImage(this.arrowHImage, itemP1X + labelWidth + 4 - arrowAni, itemP2Y - 7, 20);
            // The volume row's right arrow sits after the 83-pixel bar instead of after a value
            // word.
            g.setClip(itemP1X + labelWidth + 4 + 14 + 4 + 83 + 4 + arrowAni, itemP2Y - 7, 14, 14);
            g.drawImage(this.arrowHImage, itemP1X + labelWidth + 4 + 14 + 4 + 83 + 4 - 14 + arrowAni, itemP2Y - 7, 20);
        } else {
            g.setClip(itemP1X + labelWidth + 4, itemP2Y - 7, 14, 14);
            g.drawImage(this.arrowHImage, itemP1X + labelWidth + 4, itemP2Y - 7, 20);
            g.setClip(itemP1X + labelWidth + 4 + 14 + 4 + 83 + 4, itemP2Y - 7, 14, 14);
            g.drawImage(this.arrowHImage, itemP1X + labelWidth + 4 + 14 + 4 + 83 + 4 - 14, itemP2Y - 7, 20);
        }
        // Restores the full clip so anything painted after this is not limited to the last arrow's
        // 14 by 14 area.
        GraphicsUtil.resetClip(g);
    }

    /**
     * Info screen with two pages chosen by subMenuIndex. Page 0 shows contact text and a right
     * arrow beside the title, and page 1 shows credits and a left arrow. The page text is wrapped
     * into lines and drawn from line selectedIndex, with up and down arrows when more text lies
     * above or below. This paint also clamps selectedIndex, so the scroll limits are enforced here
     * and not in handleCompanyKey.
     */
    protected final void paintCompanyInfo(Graphics g) {
        GraphicsUtil.fillScreen(g, 0);
        GraphicsUtil.drawTiledRectClipped(g, this.backgroundImage, 0, 0, GameConstants.screenHeight / 5, GameConstants.screenWidth / 5, 5, 5, 20);
        g.drawImage(this.dialogImages[0], GameConstants.screenHeight / 2, GameConstants.screenWidth / 2, 3);
        g.drawImage(this.dialogImages[1], GameConstants.screenHeight / 2, 7, 17);
        String[] title = {"公司信息", "制 作 群"};
        int height = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE).getHeight();
        int labelWidth = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE).stringWidth(title[0]);
        StringBuffer[] textLines = null;
        int textFont = 0;
        // handleCompanyKey keeps subMenuIndex at 0 or 1. Any other value would leave textLines
        // null for the length checks below.
        switch (this.subMenuIndex) {
            case 0:
                textFont = 8;
                GraphicsUtil.drawOutlinedText(g, title[0], GameConstants.screenHeight / 2, 56, 5911816, 16769720, 16, 17);
                // The clip sits 5 pixels right of the centered title. Drawing the image 14 pixels
                // left of the clip with anchor 6 (VCENTER|LEFT) brings its second frame into the
                // clip.
                g.setClip(GameConstants.screenHeight / 2 + labelWidth / 2 + 5, 56 + height / 2 - 7, 14, 14);
                g.drawImage(this.arrowHImage, GameConstants.screenHeight / 2 + labelWidth / 2 + 5 - 14, 56 + height / 2, 6);
                String companyInfo = "示例互动工作室 \n客服电话及邮箱： \n000-00000000 \nservice@studio.example \n";
                textLines = GraphicsUtil.wrapText(companyInfo, 8, 0, GameConstants.screenHeight - 16);
                break;
            case 1:
                textFont = 8;
                GraphicsUtil.drawOutlinedText(g, title[1], GameConstants.screenHeight / 2, 56, 5911816, 16769720, 16, 17);
                // Mirror of page 0: the clip is left of the title, and the image is anchored on
                // its right edge (10 is VCENTER|RIGHT), 28 pixels right of the clip's left edge.
                g.setClip(GameConstants.screenHeight / 2 - labelWidth / 2 - 5 - 14, 56 + height / 2 - 7, 14, 14);
                g.drawImage(this.arrowHImage, GameConstants.screenHeight / 2 - labelWidth / 2 - 5 + 14, 56 + height / 2, 10);
                String credits = " \n策划：李  明  \n王小东  \n  \n美术：张  华  \n刘文杰  \n  \n程序：赵一帆  \n  ";
                textLines = GraphicsUtil.wrapText(credits, 8, 0, GameConstants.screenHeight - 16);
                break;
        }
        GraphicsUtil.resetClip(g);
        int fontHeight = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
        // An up press from the first line leaves -1, which is clamped to 0 here before any use.
        if (this.selectedIndex < 0) {
            this.selectedIndex = 0;
        }
        // visibleLines is how many 8-size text lines fit in the text area between the title and the
        // bottom arrows.
        int visibleLines = (GameConstants.screenWidth - 5 - height - 56 - height - 2 - 2 - 14 - 2) / fontHeight;
        // Once scrolling down leaves fewer than visibleLines below the top line, the top line is
        // reset to the value it had before the key press, which stops scrolling past the end. The
        // down arrow is drawn only while there is more text below.
        if (textLines.length - this.selectedIndex + 1 < visibleLines) {
            // Worked example with 20 lines and visibleLines 10. Tops 0 to 9 show the down arrow
            // (20 - 9 + 1 = 12 > 10), and top 10 gives 11 > 10, so it shows too. Top 11 gives
            // exactly 10 and no down arrow. A down press to 12 gives 9 < 10 and is undone to
            // scrollOffset 11. Only the value saved by the last key press is restored.
            this.selectedIndex = this.scrollOffset;
        } else {
            if (textLines.length - this.selectedIndex + 1 > visibleLines) {
                g.setClip(GameConstants.screenHeight / 2, GameConstants.screenWidth - 6 - 14 - height - 2, 14, 14);
                // The down and up arrows use side-by-side 14 by 14 clips just right and just left
                // of center. Each draw places arrowVImage at a different height so a different
                // part of it falls inside its clip.
                g.drawImage(this.arrowVImage, GameConstants.screenHeight / 2, GameConstants.screenWidth - 6 - height - 2, 36);
            }
        }
        if (this.selectedIndex > 0) {
            g.setClip(GameConstants.screenHeight / 2 - 14, GameConstants.screenWidth - 6 - 14 - height - 2, 14, 14);
            g.drawImage(this.arrowVImage, GameConstants.screenHeight / 2, GameConstants.screenWidth - 6 + 14 - height - 2, 40);
        }
        GraphicsUtil.resetClip(g);
        // drawTextLines receives the first line index selectedIndex and the same height expression
        // that visibleLines is computed from, starting 2 pixels below the title line.
        GraphicsUtil.drawTextLines(g, textLines, textFont, 16769720, GameConstants.screenHeight / 2, 56 + height + 2, GameConstants.screenWidth - 5 - height - 56 - height - 2 - 2 - 14 - 2, this.selectedIndex, 1);
        GraphicsUtil.drawOutlinedText(g, "返回", GameConstants.screenHeight - 5, GameConstants.screenWidth - 5, 5911816, 16769720, 16, 40);
    }

    /**
     * Music prompt, painted over intro side panels 0 and 1, which loadCharacterImages loads while
     * scene 9 is updated. The scene 9 branch of onKeyPressed answers it with the soft keys.
     */
    private void paintMusicPrompt(Graphics g) {
        g.drawImage(this.splashImages[0], 0, 0, 20);
        g.drawImage(this.splashImages[1], GameConstants.screenHeight, 0, 24);
        GraphicsUtil.drawOutlinedText(g, "是否开启音乐?", GameConstants.screenHeight / 2, GameConstants.screenWidth / 2, 5911816, 16769720, 16, 17);
        GraphicsUtil.drawOutlinedText(g, "是", 2, GameConstants.screenWidth - 2, 5911816, 16769720, 16, 36);
        GraphicsUtil.drawOutlinedText(g, "否", GameConstants.screenHeight - 2, GameConstants.screenWidth - 2, 5911816, 16769720, 16, 40);
    }

    /**
     * The logo that updateLogo sets is centered with anchor 3 (HCENTER|VCENTER) on a filled
     * screen.
     */
    private void paintTitleScreen(Graphics g) {
        GraphicsUtil.fillScreen(g, 16777215);
        g.drawImage(this.logoImage, GameConstants.screenHeight / 2, GameConstants.screenWidth / 2, 3);
    }

    /**
     * Intro animation timed by frameCounter, which updateLoading raises by one per update until
     * 214. Frames 0 to 123: the side panels slide apart 5 pixels per frame for 40 frames, then
     * stay open while a backdrop and a moving sprite show. Frames 124 to 163: the panels slide
     * shut. From 164: the main menu is painted behind them, and they slide apart again for 47
     * frames.
     */
    private void paintMenuSlide(Graphics g) {
        // backdrop and sliding sprite until the main menu takes over
        if (frameCounter < 164) {
            g.drawImage(this.splashImages[3], 0, 0, 20);
            // For the first 40 frames the sprite waits with its bottom-right corner at x 149 and y
            // screenWidth (anchor 40 is BOTTOM|RIGHT).
            if (frameCounter < 40) {
                g.drawImage(this.splashImages[2], 149, GameConstants.screenWidth, 40);
            } else if (frameCounter >= 40 && frameCounter <= 123) {
                // From frame 40 to 123 the sprite moves 3 pixels right and 6 down per frame. At
                // 123 that gives 149 + 249 = 398 and screenWidth + 498, the position it keeps
                // afterward.
                g.drawImage(this.splashImages[2], 149 + (frameCounter - 40) * 3, GameConstants.screenWidth + (frameCounter - 40) * 3 * 2, 40);
            } else {
                g.drawImage(this.splashImages[2], 398, GameConstants.screenWidth + 498, 40);
            }
        } else {
            // frameCounter reaches 164 in the same updateLoading call that nulls splash images 2
            // and 3 and loads the menu images, which is why painting switches to the menu at that
            // value.
            paintMainMenu(g);
        }
        // side panels open, close again, then open over the main menu
        if (frameCounter <= 123) {
            // Panel 1 is anchored TOP|RIGHT at screenHeight and panel 0 TOP|LEFT at 0, so adding
            // frameCounter * 5 slides them apart. From frame 40 on they stop at 201 pixels out.
            if (frameCounter * 5 < 200) {
                g.drawImage(this.splashImages[1], GameConstants.screenHeight + frameCounter * 5, 0, 24);
                g.drawImage(this.splashImages[0], 0 - frameCounter * 5, 0, 20);
                return;
            }
            g.drawImage(this.splashImages[1], GameConstants.screenHeight + 201, 0, 24);
            g.drawImage(this.splashImages[0], -201, 0, 20);
            return;
        }
        if (frameCounter < 164) {
            // Closing: the offset shrinks from 201 by 5 per frame. At frame 163 the shrink reaches
            // 200, so the panels are drawn closed at 0 for that frame.
            if ((frameCounter - 123) * 5 < 200) {
                g.drawImage(this.splashImages[1], GameConstants.screenHeight + 201 - (frameCounter - 123) * 5, 0, 24);
                g.drawImage(this.splashImages[0], -201 + (frameCounter - 123) * 5, 0, 20);
                return;
            }
            g.drawImage(this.splashImages[1], GameConstants.screenHeight, 0, 24);
            g.drawImage(this.splashImages[0], 0, 0, 20);
            return;
        }
        // Opening over the menu: the offset stays below 235 for frames 164 to 210. From 211 the
        // panels are no longer drawn.
        if ((frameCounter - 164) * 5 < 235) {
            g.drawImage(this.splashImages[1], GameConstants.screenHeight + (frameCounter - 164) * 5, 0, 24);
            g.drawImage(this.splashImages[0], 0 - (frameCounter - 164) * 5, 0, 20);
        }
    }

    /**
     * Main menu with six rows, 19 pixels apart. Each row shows one frame of a vertical strip:
     * 13-pixel frames from menuImages[2] for unselected rows and 15-pixel frames from
     * menuImages[3] for the selected row. The frame is picked by clipping to the row and shifting
     * the strip up by row times frame height. The cursor image is then drawn beside the selected
     * row.
     */
    private void paintMainMenu(Graphics g) {
        GraphicsUtil.fillScreen(g, 0);
        GraphicsUtil.drawTiledRectClipped(g, this.backgroundImage, 0, 0, GameConstants.screenHeight / 5, GameConstants.screenWidth / 5, 5, 5, 20);
        g.drawImage(this.menuImages[0], GameConstants.screenHeight / 2, 10, 17);
        // Example with screenWidth 320: top = 32 * 6 + 6 = 198. Row 2's clip starts at 198 - 6 +
        // 38 = 230, and the strip is drawn at 230 - 26 = 204, so its third 13-pixel frame fills
        // the clip.
        int top = GameConstants.screenWidth / 10 * 6 + 6;
        for (int item = 0; item < 6; item++) {
            if (this.selectedIndex != item) {
                g.setClip(GameConstants.screenHeight / 2 - 27, top - 6 + item * 19, 55, 13);
                g.drawImage(this.menuImages[2], GameConstants.screenHeight / 2 - 27, top - 6 + item * 19 - item * 13, 20);
            } else {
                // The selected frame is one pixel larger on every side (57 by 15 at x - 28, y -
                // 7), so it has the same center as the unselected frame.
                g.setClip(GameConstants.screenHeight / 2 - 28, top - 7 + this.selectedIndex * 19, 57, 15);
                g.drawImage(this.menuImages[3], GameConstants.screenHeight / 2 - 28, top - 7 + this.selectedIndex * 19 - this.selectedIndex * 15, 20);
            }
        }
        GraphicsUtil.resetClip(g);
        // Anchor 10 is VCENTER|RIGHT: the cursor's right edge sits 32 pixels left of center, level
        // with the selected row's center.
        g.drawImage(this.menuImages[1], GameConstants.screenHeight / 2 - 32, top + this.selectedIndex * 19, 10);
    }

    /**
     * All game-scene painting belongs to GameScene.
     */
    private void paintGameScene(Graphics g) {
        this.state.paint(g);
    }

    /**
     * Help screen with three pages chosen by subMenuIndex: background story, gameplay and
     * controls. It shares the backdrop, scroll clamp, scroll arrows and text drawing of
     * paintCompanyInfo. The middle page draws both title arrows, the first page only the right
     * one, and the last page only the left one. Text lines are drawn with text font 8.
     */
    protected final void paintGameInfo(Graphics g) {
        GraphicsUtil.fillScreen(g, 0);
        GraphicsUtil.drawTiledRectClipped(g, this.backgroundImage, 0, 0, GameConstants.screenHeight / 5, GameConstants.screenWidth / 5, 5, 5, 20);
        g.drawImage(this.dialogImages[0], GameConstants.screenHeight / 2, GameConstants.screenWidth / 2, 3);
        g.drawImage(this.dialogImages[1], GameConstants.screenHeight / 2, 7, 17);
        String[] title = {"游戏背景", "游戏玩法", "游戏操作"};
        int height = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE).getHeight();
        int labelWidth = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE).stringWidth(title[0]);
        StringBuffer[] textLines = null;
        switch (this.subMenuIndex) {
            case 0:
                GraphicsUtil.drawOutlinedText(g, title[0], GameConstants.screenHeight / 2, 56, 5911816, 16769720, 16, 17);
                g.setClip(GameConstants.screenHeight / 2 + labelWidth / 2 + 5, 56 + height / 2 - 7, 14, 14);
                g.drawImage(this.arrowHImage, GameConstants.screenHeight / 2 + labelWidth / 2 + 5 - 14, 56 + height / 2, 6);
                String story = "孙悟空拜菩提祖师为师，学就一身本领。他以此本领，扰乱东海、大闹地府、反击天庭，甚至妄言要与玉帝平起平坐，当齐天大圣。玉帝愤怒，派遣十万天兵天将，围剿花果山。没想到孙悟空神通广大，将十万天兵天将打败。天庭无不震惊。玉帝烦恼，整个天庭还有那个天兵天将可以调遣，众人聚在凌霄殿上出谋划策，只可惜天庭已无将调遣。就在这关键时刻观音菩萨，驾临凌霄宝殿，将二郎神杨戬举荐给玉帝。杨戬领了玉帝的圣旨，前去围剿花果山...";
                textLines = GraphicsUtil.wrapText(story, 8, 0, GameConstants.screenHeight - 16);
                break;
            case 1:
                GraphicsUtil.drawOutlinedText(g, title[1], GameConstants.screenHeight / 2, 56, 5911816, 16769720, 16, 17);
                g.setClip(GameConstants.screenHeight / 2 - labelWidth / 2 - 5 - 14, 56 + height / 2 - 7, 14, 14);
                g.drawImage(this.arrowHImage, GameConstants.screenHeight / 2 - labelWidth / 2 - 5 + 14, 56 + height / 2, 10);
                g.setClip(GameConstants.screenHeight / 2 + labelWidth / 2 + 5, 56 + height / 2 - 7, 14, 14);
                g.drawImage(this.arrowHImage, GameConstants.screenHeight / 2 + labelWidth / 2 + 5 - 14, 56 + height / 2, 6);
                String gameplay = "本游戏为动作回合制游戏，采取“先攻击，先出手”的机制，当主角在地图遇敌时，只要事先攻击敌人，进入战斗后，则是主角先出手，反之，则是敌人先出手。战斗内部加入了即时按键反应系统，令游戏更加生动，紧迫。此外，本游戏还拥有丰富多彩的任务等待你完成，领取任务的NPC都在天宫。完成所有的主线任务便可通关。还有更多精彩的内容等待你去开拓。";
                textLines = GraphicsUtil.wrapText(gameplay, 8, 0, GameConstants.screenHeight - 16);
                break;
            case 2:
                GraphicsUtil.drawOutlinedText(g, title[2], GameConstants.screenHeight / 2, 56, 5911816, 16769720, 16, 17);
                g.setClip(GameConstants.screenHeight / 2 - labelWidth / 2 - 5 - 14, 56 + height / 2 - 7, 14, 14);
                g.drawImage(this.arrowHImage, GameConstants.screenHeight / 2 - labelWidth / 2 - 5 + 14, 56 + height / 2, 10);
                String controls = "在战斗外部，你可以通过左右方向键或4，6键，来控制人物左右移动。按上方向键或2键，可以跳跃。你也可以按1或者3键来控制人物向左跳跃或向右跳跃。按中键或5键攻击。在跳跃的过程中，按中键或5键可以施放“断空斩”。按下方向键或8键可以下蹲。当遇到可通过的洞口时，可以按顺着洞口的方向键或者数字键来进入下一场景。战斗时，如果是主角的回合，可以通过左右方向键或者4，6键来移动选择框，按中键或5键确认选择。当出现数字时，只需要按相应的数字键即可。如果是敌人的回合，可以选准时机按中键或5键来躲避敌人的攻击。在菜单界面下，可以按上下方向键或2，8键来进行选择，按中键或5键确定选择。在人物信息界面或背包界面，可以通过左右方向键或4，6键进行移动选择框，按上下方向键或2，8键翻阅技能或物品介绍。";
                textLines = GraphicsUtil.wrapText(controls, 8, 0, GameConstants.screenHeight - 16);
                break;
        }
        GraphicsUtil.resetClip(g);
        int fontHeight = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
        if (this.selectedIndex < 0) {
            this.selectedIndex = 0;
        }
        // Same clamp as paintCompanyInfo: a down move that would leave fewer than visibleLines
        // lines from the top is undone by restoring scrollOffset.
        int visibleLines = (GameConstants.screenWidth - 5 - height - 56 - height - 2 - 2 - 14 - 2) / fontHeight;
        if (textLines.length - this.selectedIndex + 1 < visibleLines) {
            this.selectedIndex = this.scrollOffset;
        } else {
            if (textLines.length - this.selectedIndex + 1 > visibleLines) {
                g.setClip(GameConstants.screenHeight / 2, GameConstants.screenWidth - 6 - 14 - height - 2, 14, 14);
                g.drawImage(this.arrowVImage, GameConstants.screenHeight / 2, GameConstants.screenWidth - 6 - height - 2, 36);
            }
        }
        if (this.selectedIndex > 0) {
            g.setClip(GameConstants.screenHeight / 2 - 14, GameConstants.screenWidth - 6 - 14 - height - 2, 14, 14);
            g.drawImage(this.arrowVImage, GameConstants.screenHeight / 2, GameConstants.screenWidth - 6 + 14 - height - 2, 40);
        }
        GraphicsUtil.resetClip(g);
        GraphicsUtil.drawTextLines(g, textLines, 8, 16769720, GameConstants.screenHeight / 2, 56 + height + 2, GameConstants.screenWidth - 5 - height - 56 - height - 2 - 2 - 14 - 2, this.selectedIndex, 1);
        GraphicsUtil.drawOutlinedText(g, "返回", GameConstants.screenHeight - 5, GameConstants.screenWidth - 5, 5911816, 16769720, 16, 40);
    }

    /**
     * Per-frame step. The scene checks are separate ifs, not an else chain, so when a step changes
     * the scene, the new scene's step also runs in the same call if it is checked later. At frame
     * 40 the logo step moves to 9 and loadCharacterImages runs at once. At frame 214 updateLoading
     * moves to 2 and the main-menu load runs at once. Scenes 2, 6, 7, 8 and 9 only make sure their
     * images are loaded, and scene 4 also advances frameCounter.
     */
    protected final void update() {
        if (getScene() == 0) {
            updateLogo();
        }
        if (getScene() == 1) {
            updateLoading();
        }
        if (getScene() == 2) {
            this.inGame = false;
            loadCharacterMenuImages();
        }
        if (getScene() == 3) {
            this.inGame = true;
            updateGame();
        }
        if (getScene() == 9) {
            loadCharacterImages();
        }
        if (getScene() == 6) {
            loadHelpImages();
        }
        if (getScene() == 7) {
            loadCompanyImages();
        }
        if (getScene() == 4) {
            loadOptionImages();
        }
        if (getScene() == 8) {
            loadQuitImages();
        }
    }

    /**
     * Loads the two dialog images and the background, each only while null, so after the first
     * call a repeat call costs only null checks until releaseImages clears them.
     */
    protected final void loadQuitImages() {
        if (this.dialogImages == null) {
            Image[] tempImg = new Image[2];
            for (int i = 0; i < tempImg.length; i++) {
                tempImg[i] = GraphicsUtil.loadImage("/pic/nn" + i + ".png");
            }
            this.dialogImages = tempImg;
            System.gc();
        }
        if (this.backgroundImage == null) {
            this.backgroundImage = GraphicsUtil.loadImage("/pic/loadBack.png");
        }
    }

    /**
     * Options loader. Besides loading its images on demand, it raises frameCounter and wraps it to
     * 0 after 6, giving the seven-frame cycle paintOptions uses for the arrow wiggle.
     */
    protected final void loadOptionImages() {
        if (this.dialogImages == null) {
            Image[] tempImg = new Image[2];
            for (int i = 0; i < tempImg.length; i++) {
                tempImg[i] = GraphicsUtil.loadImage("/pic/nn" + i + ".png");
            }
            this.dialogImages = tempImg;
            System.gc();
        }
        if (this.backgroundImage == null) {
            this.backgroundImage = GraphicsUtil.loadImage("/pic/loadBack.png");
        }
        if (this.arrowHImage == null) {
            this.arrowHImage = GraphicsUtil.loadImage("/pic/arrowh.png");
        }
        if (this.musicBarImage == null) {
            this.musicBarImage = GraphicsUtil.loadImage("/pic/musicbar.png");
        }
        if (this.handImage == null) {
            this.handImage = GraphicsUtil.loadImage("/pic/mhand.png");
        }
        ++frameCounter;
        if (frameCounter > 6) {
            frameCounter = 0;
        }
    }

    /**
     * Info-screen loader: dialog images, background and both arrow images, each loaded once until
     * releaseImages clears it.
     */
    protected final void loadCompanyImages() {
        if (this.dialogImages == null) {
            Image[] tempImg = new Image[2];
            for (int i = 0; i < tempImg.length; i++) {
                tempImg[i] = GraphicsUtil.loadImage("/pic/nn" + i + ".png");
            }
            this.dialogImages = tempImg;
            System.gc();
        }
        if (this.backgroundImage == null) {
            this.backgroundImage = GraphicsUtil.loadImage("/pic/loadBack.png");
        }
        if (this.arrowHImage == null) {
            this.arrowHImage = GraphicsUtil.loadImage("/pic/arrowh.png");
        }
        if (this.arrowVImage == null) {
            this.arrowVImage = GraphicsUtil.loadImage("/pic/arrowv.png");
        }
    }

    /**
     * Help-screen loader. It loads the same set of images as loadCompanyImages.
     */
    protected final void loadHelpImages() {
        if (this.dialogImages == null) {
            Image[] tempImg = new Image[2];
            for (int i = 0; i < tempImg.length; i++) {
                tempImg[i] = GraphicsUtil.loadImage("/pic/nn" + i + ".png");
            }
            this.dialogImages = tempImg;
            System.gc();
        }
        if (this.backgroundImage == null) {
            this.backgroundImage = GraphicsUtil.loadImage("/pic/loadBack.png");
        }
        if (this.arrowHImage == null) {
            this.arrowHImage = GraphicsUtil.loadImage("/pic/arrowh.png");
        }
        if (this.arrowVImage == null) {
            this.arrowVImage = GraphicsUtil.loadImage("/pic/arrowv.png");
        }
    }

    /**
     * Loads the two arrow images, each only while null.
     */
    protected final void loadArrowImages() {
        if (this.arrowHImage == null) {
            this.arrowHImage = GraphicsUtil.loadImage("/pic/arrowh.png");
        }
        if (this.arrowVImage == null) {
            this.arrowVImage = GraphicsUtil.loadImage("/pic/arrowv.png");
        }
    }

    /**
     * Logo sequence over 40 updates: logo1 at frame 0, logo2 at frame 20, then scene 9. The
     * previous logo is nulled and System.gc() is called before the next decode, so only one logo
     * image is held at a time. frameCounter goes back to 0 because the intro counts from 0 as
     * well.
     */
    private void updateLogo() {
        if (frameCounter == 0) {
            this.logoImage = GraphicsUtil.loadImageFromPath("/pic/logo1.png");
        }
        if (frameCounter == 20) {
            this.logoImage = null;
            System.gc();
            this.logoImage = GraphicsUtil.loadImageFromPath("/pic/logo2.png");
        }
        ++frameCounter;
        if (frameCounter == 40) {
            setScene((byte) 9);
            this.logoImage = null;
            System.gc();
            frameCounter = 0;
        }
    }

    /**
     * Intro timer. At frame 164 the backdrop and sprite (splash images 2 and 3) are freed and the
     * main-menu images and background are loaded, because paintMenuSlide draws the menu from that
     * frame on. At 214 the remaining panels are freed, the array is dropped and scene 2 is
     * entered.
     */
    private void updateLoading() {
        ++frameCounter;
        if (frameCounter == 164) {
            this.splashImages[2] = null;
            this.splashImages[3] = null;
            System.gc();
            Image[] tmp = new Image[4];
            for (int i = 0; i < tmp.length; i++) {
                tmp[i] = GraphicsUtil.loadImage("/pic/cm" + i + ".png");
            }
            this.menuImages = tmp;
            this.backgroundImage = GraphicsUtil.loadImage("/pic/loadBack.png");
            System.gc();
        }
        if (frameCounter == 214) {
            setScene((byte) 2);
            this.splashImages[0] = null;
            this.splashImages[1] = null;
            this.splashImages = null;
            frameCounter = 0;
            System.gc();
        }
    }

    /**
     * Runs on every scene 9 update and loads c0 to c3 only while splashImages is null, so the
     * music prompt and the intro that follows it use one load.
     */
    private void loadCharacterImages() {
        if (this.splashImages == null) {
            Image[] tmp = new Image[4];
            for (int i = 0; i < tmp.length; i++) {
                tmp[i] = GraphicsUtil.loadImage("/pic/c" + i + ".png");
            }
            this.splashImages = tmp;
            System.gc();
        }
    }

    /**
     * Main-menu loader. After the intro these images already exist from updateLoading, so it only
     * reloads what releaseImages has dropped.
     */
    private void loadCharacterMenuImages() {
        if (this.menuImages == null) {
            Image[] tmp = new Image[4];
            for (int i = 0; i < tmp.length; i++) {
                tmp[i] = GraphicsUtil.loadImage("/pic/cm" + i + ".png");
            }
            this.menuImages = tmp;
            System.gc();
        }
        if (this.backgroundImage == null) {
            this.backgroundImage = GraphicsUtil.loadImage("/pic/loadBack.png");
        }
    }

    private void updateGame() {
        this.state.update();
    }

    /**
     * Only the game scene has per-frame logic apart from update. Every other scene ignores this
     * hook.
     */
    protected final void updateLogic() {
        switch (this.sceneId) {
            case 0: {
                return;
            }
            case 1: {
                return;
            }
            case 2: {
                return;
            }
            case 3: {
                this.state.updateFrame();
                return;
            }
        }
    }

    /**
     * Key dispatch by sceneId. The main menu moves its cursor with wrap-around (up from 0 goes to
     * 5, down from 5 goes to 0) and acts on select. The game forwards keys to GameScene, each
     * other menu screen has its own handler, and scene 9 answers the music prompt.
     */
    protected final void onKeyPressed(int keyCode) {
        switch (this.sceneId) {
            case 0: {
                return;
            }
            case 1: {
                return;
            }
            case 2: {
                if (keyCode == GameConstants.keyUp || keyCode == GameConstants.key2) {
                    --this.selectedIndex;
                    if (this.selectedIndex < 0) {
                        this.selectedIndex = 5;
                    }
                    return;
                }
                if (keyCode == GameConstants.keyDown || keyCode == GameConstants.key8) {
                    ++this.selectedIndex;
                    if (this.selectedIndex > 5) {
                        this.selectedIndex = 0;
                    }
                    return;
                }
                if (keyCode == GameConstants.keySelect || keyCode == GameConstants.key5) {
                    switch (this.selectedIndex) {
                        // 新游戏
                        case 0: {
                            // New game: uses the same defaults that loadGame falls back to, except
                            // the hero position is left unchanged and nothing is written to the
                            // record store.
                            this.state.stageIndex = 0;
                            this.state.subStage = 0;
                            this.state.hero.magicMax = 0;
                            this.state.hero.attackPower = 15;
                            this.state.hero.hitRange = 25;
                            this.state.hero.gaugeCurrent = 200;
                            this.state.hero.gaugeMax = 200;
                            this.state.hero.powerCurrent = 50;
                            this.state.hero.powerMax = 50;
                            for (int i = 0; i < this.state.inventory.slots.length; i++) {
                                this.state.inventory.slots[i][0] = -1;
                                this.state.inventory.slots[i][1] = 0;
                            }
                            this.state.inventory.money = 0;
                            for (int i = 0; i < this.state.skills.taskIds.length; i++) {
                                this.state.skills.taskIds[i] = -1;
                                this.state.skills.finished[i] = false;
                            }
                            for (int i = 0; i < this.state.skills.progress.length; i++) {
                                this.state.skills.progress[i] = 0;
                            }
                            for (int i = 0; i < this.state.skills.repeated.length; i++) {
                                this.state.skills.repeated[i] = false;
                            }
                            // Fresh 5-entry stage arrays with only stage 0 unlocked and visited,
                            // so the next saveGame writes 5 pairs.
                            boolean[] stageUnlock = new boolean[5];
                            boolean[] stageVisited = new boolean[5];
                            for (int i = 0; i < stageUnlock.length; i++) {
                                stageUnlock[i] = false;
                                stageVisited[i] = false;
                            }
                            stageUnlock[0] = true;
                            stageVisited[0] = true;
                            this.state.stageUnlocked = stageUnlock;
                            this.state.stageVisited = stageVisited;
                            this.selectedIndex = 0;
                            // The menu images are released before entering the game.
                            // loadCharacterMenuImages reloads them if scene 2 is entered again.
                            releaseImages();
                            this.state.hero.finished = false;
                            setScene((byte) 3);
                            this.state.setState((byte) 0);
                            break;
                        }
                        // 载入游戏
                        case 1: {
                            // loadGame switches to scene 3 itself, after either reading or writing
                            // defaults. Unlike the new-game branch, this path neither resets
                            // selectedIndex nor releases the menu images.
                            loadGame();
                            break;
                        }
                        // 游戏设置
                        case 2: {
                            // Each sub-screen reads selectedIndex with its own range, so every
                            // entry resets it to 0.
                            this.selectedIndex = 0;
                            setScene((byte) 4);
                            break;
                        }
                        // 游戏帮助
                        case 3: {
                            this.selectedIndex = 0;
                            setScene((byte) 6);
                            break;
                        }
                        // 公司信息
                        case 4: {
                            this.selectedIndex = 0;
                            setScene((byte) 7);
                            break;
                        }
                        // 退出游戏
                        case 5: {
                            this.selectedIndex = 0;
                            setScene((byte) 8);
                            break;
                        }
                    }
                    return;
                }
                return;
            }
            case 3: {
                this.state.keyPressed(keyCode);
                return;
            }
            case 4: {
                handleOptionKey(keyCode);
                return;
            }
            case 5: {
                return;
            }
            case 6: {
                handleGameInfoKey(keyCode);
                return;
            }
            case 7: {
                handleCompanyKey(keyCode);
                return;
            }
            case 8: {
                handleQuitKey(keyCode);
                return;
            }
            case 9: {
                // Right soft key starts the music if it is not already in the STARTED state, sets
                // the volume to the maximum of 100, marks music on and goes to the intro. Left
                // soft key stops started music and goes to the intro with music off. Any other key
                // leaves the prompt up.
                if (keyCode == GameConstants.keySoftRight) {
                    if (menuMusic.getState() != Player.STARTED) {
                        try {
                            menuMusic.start();
                        } catch (Exception ex) {
                            System.out.println("提示是否开启音乐时,选择关闭,出错!" + ex);
                        }
                    }
                    volumeLevel = 100;
                    volumeControl.setLevel(volumeLevel);
                    musicOn = true;
                    setScene((byte) 1);
                } else {
                    if (keyCode == GameConstants.keySoftLeft) {
                        if (menuMusic.getState() == Player.STARTED) {
                            try {
                                menuMusic.stop();
                            } catch (Exception ex) {
                                System.out.println("提示是否开启音乐时,选择关闭,出错!" + ex);
                            }
                        }
                        musicOn = false;
                        setScene((byte) 1);
                    }
                }
            }
        }
    }

    /**
     * Left soft key leaves the quit prompt. Outside a game it returns to the main menu; inside one
     * it releases the menu images and resets GameScene's menuCursor and menuMode without changing
     * the scene here. Right soft key ends the MIDlet through notifyDestroyed on GPMain.instance.
     * Other keys do nothing.
     */
    protected final void handleQuitKey(int keyCode) {
        if (keyCode == GameConstants.keySoftLeft) {
            if (!this.inGame) {
                setScene((byte) 2);
            } else {
                releaseImages();
                this.state.menuCursor = 0;
                this.state.menuMode = 0;
            }
            this.selectedIndex = 0;
            return;
        } else {
            if (keyCode == GameConstants.keySoftRight) {
                GPMain.instance.notifyDestroyed();
            }
        }
    }

    /**
     * Options keys. Left soft key leaves in the same way as handleQuitKey and also resets
     * frameCounter. Up and down pick row 0 or 1 with wrap-around. Left and right act on the
     * selected row: on row 0 either one toggles music, and on row 1 they step volumeLevel by 10,
     * so it stays a multiple of 10 between 0 and 100.
     */
    protected final void handleOptionKey(int keyCode) {
        if (keyCode == GameConstants.keySoftLeft) {
            if (!this.inGame) {
                setScene((byte) 2);
                frameCounter = 0;
            } else {
                releaseImages();
                this.state.menuCursor = 0;
                this.state.menuMode = 0;
                frameCounter = 0;
            }
            this.selectedIndex = 0;
            return;
        } else {
            if (keyCode == GameConstants.keyUp || keyCode == GameConstants.key2) {
                --this.selectedIndex;
                if (this.selectedIndex < 0) {
                    this.selectedIndex = 1;
                }
                // Resetting frameCounter restarts the arrow wiggle from its resting position on
                // the newly selected row.
                frameCounter = 0;
                return;
            } else {
                if (keyCode == GameConstants.keyDown || keyCode == GameConstants.key8) {
                    ++this.selectedIndex;
                    if (this.selectedIndex > 1) {
                        this.selectedIndex = 0;
                    }
                    frameCounter = 0;
                    return;
                } else {
                    if (keyCode == GameConstants.keyLeft || keyCode == GameConstants.key4) {
                        switch (this.selectedIndex) {
                            case 0: {
                                // Turning music on starts the player if it is not STARTED and, if
                                // the volume was 0, raises it to 100 so the music can be heard.
                                // Turning it off stops a started player. If the player already
                                // matches, no player call is made and only the flag changes.
                                musicOn = !musicOn;
                                if (musicOn) {
                                    try {
                                        if (menuMusic.getState() != Player.STARTED) {
                                            menuMusic.start();
                                            if (volumeLevel <= 0) {
                                                volumeLevel = 100;
                                                volumeControl.setLevel(volumeLevel);
                                            }
                                            musicOn = true;
                                        }
                                    } catch (Exception ex) {
                                        System.out.println("设置音量大小的时候.我开启音乐出错! = " + ex);
                                    }
                                } else {
                                    try {
                                        if (menuMusic.getState() == Player.STARTED) {
                                            menuMusic.stop();
                                            musicOn = false;
                                        }
                                    } catch (Exception ex) {
                                        System.out.println("设置音量大小的时候.我开启音乐出错! = " + ex);
                                    }
                                }
                                break;
                            }
                            case 1: {
                                // Lowering to 0 or below clamps at 0, turns music off and stops a
                                // started player, so reaching 0 also ends playback.
                                volumeLevel -= 10;
                                if (volumeLevel <= 0) {
                                    musicOn = false;
                                    volumeLevel = 0;
                                    try {
                                        if (menuMusic.getState() == Player.STARTED) {
                                            menuMusic.stop();
                                        }
                                    } catch (Exception ex) {
                                        System.out.println("设置音量大小的时候.我开启音乐出错! = " + ex);
                                    }
                                }
                                // Called after clamping, so the control receives only values from
                                // 0 to 100.
                                volumeControl.setLevel(volumeLevel);
                                break;
                            }
                        }
                    } else {
                        if (keyCode == GameConstants.keyRight || keyCode == GameConstants.key6) {
                            switch (this.selectedIndex) {
                                case 0: {
                                    musicOn = !musicOn;
                                    if (musicOn) {
                                        try {
                                            if (menuMusic.getState() != Player.STARTED) {
                                                menuMusic.start();
                                                if (volumeLevel <= 0) {
                                                    volumeLevel = 100;
                                                    volumeControl.setLevel(volumeLevel);
                                                }
                                                musicOn = true;
                                            }
                                        } catch (Exception ex) {
                                            System.out.println("设置音量大小的时候.我开启音乐出错! = " + ex);
                                        }
                                    } else {
                                        try {
                                            if (menuMusic.getState() == Player.STARTED) {
                                                menuMusic.stop();
                                                musicOn = false;
                                            }
                                        } catch (Exception ex) {
                                            System.out.println("设置音量大小的时候.我开启音乐出错! = " + ex);
                                        }
                                    }
                                    break;
                                }
                                case 1: {
                                    volumeLevel += 10;
                                    // volumeLevel holds only multiples of 10, so a result of
                                    // exactly 10 means it was just raised from 0. Only then is
                                    // music turned on and the player started. For example, 0 to 10
                                    // starts playback, while 40 to 50 only changes the level.
                                    if (volumeLevel == 10) {
                                        musicOn = true;
                                        try {
                                            if (menuMusic.getState() != Player.STARTED) {
                                                menuMusic.start();
                                            }
                                        } catch (Exception ex) {
                                            System.out.println("设置音量大小的时候.我开启音乐出错! = " + ex);
                                        }
                                    }
                                    // Top clamp: a step from 100 gives 110, which is brought back
                                    // to 100.
                                    if (volumeLevel >= 100) {
                                        volumeLevel = 100;
                                    }
                                    volumeControl.setLevel(volumeLevel);
                                    break;
                                }
                            }
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Help keys. Left soft key leaves as in handleQuitKey and clears the page and scroll fields.
     * Up and down save the current top line in scrollOffset, then move it by one, leaving range
     * checks to paintGameInfo. Left and right change page within 0 to 2 and go back to the first
     * line.
     */
    protected final void handleGameInfoKey(int keyCode) {
        if (keyCode == GameConstants.keySoftLeft) {
            if (!this.inGame) {
                setScene((byte) 2);
            } else {
                releaseImages();
                this.state.menuCursor = 0;
                this.state.menuMode = 0;
            }
            this.selectedIndex = 0;
            this.subMenuIndex = 0;
            this.scrollOffset = 0;
            return;
        } else {
            if (keyCode == GameConstants.keyUp || keyCode == GameConstants.key2) {
                this.scrollOffset = this.selectedIndex;
                --this.selectedIndex;
                return;
            } else {
                if (keyCode == GameConstants.keyDown || keyCode == GameConstants.key8) {
                    this.scrollOffset = this.selectedIndex;
                    ++this.selectedIndex;
                    return;
                } else {
                    if (keyCode == GameConstants.keyLeft || keyCode == GameConstants.key4) {
                        --this.subMenuIndex;
                        // At either end the page index is clamped and the method returns before
                        // clearing the scroll, so the position on the current page is kept.
                        if (this.subMenuIndex < 0) {
                            this.subMenuIndex = 0;
                            return;
                        }
                        this.selectedIndex = 0;
                        this.scrollOffset = 0;
                        return;
                    } else if (keyCode == GameConstants.keyRight || keyCode == GameConstants.key6) {
                        ++this.subMenuIndex;
                        if (this.subMenuIndex > 2) {
                            this.subMenuIndex = 2;
                            return;
                        }
                        this.selectedIndex = 0;
                        this.scrollOffset = 0;
                    }
                    return;
                }
            }
        }
    }

    /**
     * Info keys: same as handleGameInfoKey but with pages 0 and 1 only. All keys are ignored while
     * GameCanvas.isLabel2Modified() is true.
     */
    protected final void handleCompanyKey(int keyCode) {
        if (GameCanvas.isLabel2Modified()) {
            return;
        }
        if (keyCode == GameConstants.keySoftLeft) {
            if (!this.inGame) {
                setScene((byte) 2);
            } else {
                releaseImages();
                this.state.menuCursor = 0;
                this.state.menuMode = 0;
            }
            this.selectedIndex = 0;
            this.subMenuIndex = 0;
            this.scrollOffset = 0;
            return;
        } else {
            if (keyCode == GameConstants.keyUp || keyCode == GameConstants.key2) {
                this.scrollOffset = this.selectedIndex;
                --this.selectedIndex;
                return;
            } else {
                if (keyCode == GameConstants.keyDown || keyCode == GameConstants.key8) {
                    this.scrollOffset = this.selectedIndex;
                    ++this.selectedIndex;
                    return;
                } else {
                    if (keyCode == GameConstants.keyLeft || keyCode == GameConstants.key4) {
                        --this.subMenuIndex;
                        if (this.subMenuIndex < 0) {
                            this.subMenuIndex = 0;
                            return;
                        }
                        this.selectedIndex = 0;
                        this.scrollOffset = 0;
                        return;
                    } else if (keyCode == GameConstants.keyRight || keyCode == GameConstants.key6) {
                        ++this.subMenuIndex;
                        // At the last page the index stays at 1 and the scroll position is kept,
                        // as in the left-key branch.
                        if (this.subMenuIndex > 1) {
                            this.subMenuIndex = 1;
                            return;
                        }
                        this.selectedIndex = 0;
                        this.scrollOffset = 0;
                    }
                    return;
                }
            }
        }
    }

    /**
     * Only the game scene handles key release; the event is passed to GameScene.
     */
    protected final void onKeyReleased(int keyCode) {
        switch (this.sceneId) {
            case 0: {
                return;
            }
            case 1: {
                return;
            }
            case 2: {
                return;
            }
            case 3: {
                this.state.keyReleased(keyCode);
                return;
            }
        }
    }

    /**
     * Drops both arrow image references and asks for garbage collection. The load methods reload
     * them on demand while they are null.
     */
    protected final void unloadArrowImages() {
        if (this.arrowHImage != null) {
            this.arrowHImage = null;
        }
        if (this.arrowVImage != null) {
            this.arrowVImage = null;
        }
        System.gc();
    }

    /**
     * Drops every menu-screen image (main menu, dialog, background, arrows, volume bar and hand)
     * and requests garbage collection. The splash images and the GameScene are left untouched.
     * Each menu screen's load method reloads what it needs on its next update.
     */
    protected final void releaseImages() {
        if (this.menuImages != null) {
            this.menuImages = null;
        }
        if (this.dialogImages != null) {
            this.dialogImages = null;
        }
        if (this.backgroundImage != null) {
            this.backgroundImage = null;
        }
        if (this.arrowHImage != null) {
            this.arrowHImage = null;
        }
        if (this.arrowVImage != null) {
            this.arrowVImage = null;
        }
        if (this.musicBarImage != null) {
            this.musicBarImage = null;
        }
        if (this.handImage != null) {
            this.handImage = null;
        }
        System.gc();
    }

    /**
     * While GameCanvas.isLabel2Modified() reports tampering, scene changes are ignored and getScene reports 0.
     * update then runs only the logo step.
     */
    protected final void setScene(byte scene) {
        if (GameCanvas.isLabel2Modified()) {
            return;
        }
        this.sceneId = scene;
    }

    protected final byte getScene() {
        if (GameCanvas.isLabel2Modified()) {
            return 0;
        }
        return this.sceneId;
    }
}

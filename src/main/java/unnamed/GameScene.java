/*
 * Drives one play session as a state machine on the byte state: paint, update, keyPressed,
 * keyReleased and updateFrame each switch on it, with 0 loading a stage, 1 the field, 2 and 6 the
 * rotating transitions into and out of battle, 3 the battle, 4 the win rewards, 5 and 8 the two
 * lose screens, 7 the chapter map and 9 the closing victory text. Stage loading and chapter-map
 * loading run on background threads that fill fields and set sceneReady last, and the painting
 * code checks that flag before using the loaded data or ending the state. Stage data (enemy
 * sprites, counts, positions) is loaded per stageIndex and dropped when the scene is left or
 * reloaded, while the field key handler runs the NPC dialogs, shop, weapon upgrade and task chain
 * through NpcManager, TaskPanel, BackpackPanel and Hero. Whatever the state, the menu chosen by
 * menuMode is drawn on top while menuOpen is set.
 */
package unnamed;

import TorraTor.GameConstants;
import TorraTor.GraphicsUtil;
import TorraTor.MediaUtil;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Throughout, GameConstants.screenHeight is used as the horizontal extent (x positions, the width
 * of created images) and screenWidth as the vertical one, so the centre of the view is
 * (screenHeight / 2, screenWidth / 2).
 */
public final class GameScene {

	/**
	 * Type code given to the first battle enemy in spawnBattleEnemies; together with stageIndex it
	 * also selects which task a won battle marks finished, and stage 1 with battleId 9 turns the
	 * hero's defeat into a story scene instead of the lose screen.
	 */
	protected int battleId;
	/**
	 * Pause in milliseconds between the steps of the chapter-map loading thread, each of which
	 * raises progress by one.
	 */
	private int sleepInterval = 10;
	/**
	 * Screen-shake state set by shake() and used by applyShake(): shakeStep counts frames of the
	 * current shake up to shakeDuration, and each frame moves one camera offset by plus or minus
	 * shakeAmplitude.
	 */
	private int shakeStep = 0;
	private boolean shaking = false;
	private boolean shakeHorizontal = true;
	private int shakeAmplitude = 0;
	private int shakeDuration = 0;

	protected MainMenuCanvas mainCanvas;

	protected DialogueScene dialogue;

	/**
	 * Frame counter of the rotating transitions in states 2 and 6; it runs up to 40 and is set
	 * back to 0 when the transition ends.
	 */
	private int fadeCounter;
	protected Hero hero;
	protected MapLayer map;
	protected BackpackPanel inventory;
	protected NpcManager menu;
	protected Image numberFont;


	private SkillDescriptions skillDescriptions;

	private Rotator transitionEffect;
	/**
	 * Current chapter 0..4; chapter 0 is the NPC hub without enemies, and the five-entry
	 * stageUnlocked, stageVisited and bigMapPoints arrays are indexed by it. subStage is the area
	 * inside the chapter; it indexes enemyCounts and names the enemy position file.
	 */
	protected int stageIndex = 0;
	protected int subStage = 0;

	/**
	 * stageUnlocked decides which chapters the chapter map lets the player enter; accepting
	 * certain tasks sets entries of both arrays, and chapter 0 starts set in the constructor.
	 */
	protected boolean[] stageUnlocked = null;
	protected boolean[] stageVisited = null;

	/**
	 * Camera offsets of the view into the map; the camera clamps keep both at or below 0, so
	 * -offsetX is the view's left edge in map pixels.
	 */
	protected int offsetX;
	protected int offsetY;
	/**
	 * Transition snapshots: oldScreen is handed in through setSnapshot before the state changes
	 * and drawn under newScreen, which paint captures on the first transition frame.
	 */
	private Image newScreen;
	private Image oldScreen;

	protected Image normalNumFont;

	/**
	 * Current scene state 0..9 as listed in the opening comment; only setState writes it.
	 */
	private byte state;
	/**
	 * Becomes true on the first run of the loading thread, so hero, font and menu assets load once
	 * per session; later loads release and reload only the stage data.
	 */
	private boolean resourcesLoaded = false;

	// Loading state machine
	private boolean needInit = true;
	/**
	 * Ready flag shared by several states: the loading thread, the chapter-map thread and
	 * enterWin, enterLose and enterDefeat set it, while resetLoading, resetStage and clearResult
	 * clear it. Each state's paint either skips its drawing or refuses to end the state until it
	 * is true, so every path into a state must leave it false.
	 */
	private boolean sceneReady = false;
	/**
	 * smokePlaying starts once the loading thread has created the smoke animation, smokeDone takes
	 * over when that animation finishes so the hero preview appears, and bumping runs a short
	 * screen jitter after a key press while loading.
	 */
	private boolean smokePlaying = false;
	private boolean smokeDone = false;
	private boolean bumping = false;

	/**
	 * Loading progress: in state 0 paintLoadingRound adds one per frame up to progressMax, while
	 * in state 7 the chapter-map thread raises it step by step.
	 */
	protected int progress = 0;
	private int progressMax = 25;
	/**
	 * Jitter state of the loading screen: loadOffset is the horizontal pixel shift and loadFrame
	 * counts jitter frames.
	 */
	private int loadOffset = 0;
	private int loadFrame = 0;
	private Animation smokeEffect;
	private Image loadUiImage;
	private Image loadRoundImage;
	private Image loadWordsImage;
	private Image loadBackImage;
	/**
	 * Index of the loading tip to show, drawn from 0..9 each time a load starts.
	 */
	private int tipIndex;

	// Result state fields
	private Image resultImage;
	/**
	 * Images of the win screen: a base panel, the gold panel, and the item panel loaded only when
	 * a drop was taken.
	 */
	private Image rewardBaseImage;
	private Image rewardMidImage;
	private Image rewardItemImage;
	/**
	 * Gold figure drawn on the win screen; it climbs by one per frame until it equals rewardTotal.
	 */
	private int rewardShown;
	/**
	 * Frame counter shared by the result screens and the status-panel hero preview; keyPressed
	 * resets it when the status panel opens and clearResult resets it after a result.
	 */
	private int animTick;
	/**
	 * Phase counter of the result screens: the width of the black fill on lose screens, and in
	 * paintRewards the timer for how long the gold and each item are shown.
	 */
	private int resultStep;
	private int rewardTotal;
	/**
	 * One drop type per battle enemy, -1 where the enemy drops nothing or the inventory refused
	 * the item.
	 */
	private int[] rewardIds;
	private boolean hasItemReward = false;
	/**
	 * Step of the dropping result banner; starting at -1 places the banner above the view on its
	 * first frame.
	 */
	private int resultRow = -1;

	// Enemy sprite resources
	protected Image windyImage;
	/**
	 * Each enemy sprite set is an image, a mirrored copy made by MediaUtil.flipImage, a frame
	 * table read as one row of four values per frame and an offset table of two rows with one
	 * column per frame; loadEnemySprites fills only the sets the current stage needs and
	 * unloadEnemySprites drops them all.
	 */
	protected Image windyMirrorImage;
	protected int[][] windyFramePos;
	protected int[][] windyOffset;

	protected Image monkeyImage;
	protected Image monkeyMirrorImage;
	protected int[][] monkeyFramePos;
	protected int[][] monkeyOffset;

	protected Image rainImage;
	protected Image rainMirrorImage;
	protected int[][] rainFramePos;
	protected int[][] rainOffset;

	protected Image shunImage;
	protected Image shunMirrorImage;
	protected int[][] shunFramePos;
	protected int[][] shunOffset;

	protected Image tiaoImage;
	protected Image tiaoMirrorImage;
	protected int[][] tiaoFramePos;
	protected int[][] tiaoOffset;

	protected Image hengImage;
	protected Image hengMirrorImage;
	protected int[][] hengFramePos;
	protected int[][] hengOffset;

	protected Image haImage;
	protected Image haMirrorImage;
	protected int[][] haFramePos;
	protected int[][] haOffset;

	protected Image snakeImage;
	protected Image snakeMirrorImage;
	protected int[][] snakeFramePos;
	protected int[][] snakeOffset;

	protected Image robbitImage;
	protected Image robbitMirrorImage;
	protected int[][] robbitFramePos;
	protected int[][] robbitOffset;

	protected Image monkeyKingImage;
	protected Image monkeyKingMirrorImage;
	protected int[][] monkeyKingFramePos;
	protected int[][] monkeyKingOffset;

	/**
	 * Enemies on the field of the current area, one per position row; null when the area has none.
	 */
	protected GameCanvas[] stageEnemies;
	/**
	 * The one or two enemies of the running battle, built by spawnBattleEnemies and released after
	 * the battle.
	 */
	protected GameCanvas[] battleEnemies;
	/**
	 * Enemy count of every area in the current stage, read as a single row; paint and update loop
	 * up to enemyCounts[subStage] rather than stageEnemies.length.
	 */
	private int[] enemyCounts;
	/**
	 * FloatingText items drawn during battle; paint removes the finished ones and enterWin clears
	 * the rest.
	 */
	protected Vector effects;


	protected Random random;
	/**
	 * True while the hero acts; update hands the turn back to the player once every battle enemy
	 * has turnDone. turnRoll is a 0..9 value rerolled every battle frame and not read elsewhere in
	 * this class.
	 */
	protected boolean playerTurn = true;
	protected int turnRoll = 0;

	/**
	 * Index into stageEnemies of the field enemy that gets paused when every battle enemy is
	 * defeated.
	 */
	protected int enemyIndex = 0;
	protected boolean menuOpen = false;

	// Menu state fields
	protected int menuMode = -1;
	/**
	 * menuMode picks the overlay: 0 system menu, 1 character menu, 3 options, 4 game info, 5
	 * company info, 6 status panel, 7 bag, 8 task panel, 9 use-item choice, 10 quit dialog, -1
	 * closed. menuCursor is the selected row or item, its range set by the mode or NPC dialog
	 * using it (0..5 in the system menu, 0..8 in the bag); menuSubCursor is a second cursor for
	 * yes/no choices and text scrolling.
	 */
	protected int menuCursor = 0;
	protected int menuSubCursor = 0;

	protected Image menuBackImage;
	/**
	 * Six button strips loaded from mm0..mm5: 0 and 1 are the system menu's normal and selected
	 * frames, 2 and 3 the character menu's, 4 and 5 the use-item choice's.
	 */
	private Image[] menuButtonImages;
	private Image skillNameImage;
	private Image statusImage;
	private Image statusLineImage;

	protected Animation alertEffect;
	protected Image actNumFont;
	protected Image alertNumFont;
	protected TaskPanel skills;

	// Map resources
	private Image[] bigMapImages;
	/**
	 * Nine chapter-map images (0 background, 1 marker, 2 a strip clipped per chapter, 3 a blinking
	 * pointer, 4..7 an animation, 8 the overlay on locked chapters) and the top-left point of each
	 * of the five chapters, both filled by the map thread. selectedChapter wraps over 0..4 and
	 * bounceFrame cycles 0..10.
	 */
	private int[][] bigMapPoints;
	private int selectedChapter;
	private int bounceFrame;

	protected Image wordsBoxImage;
	protected Image npcHeadImage;


	/**
	 * Builds the parts that live for the whole session and share this scene; hero is created
	 * before the BackpackPanel that takes it, and the bag and task panel load their resources here
	 * rather than per stage.
	 */
	protected GameScene(MainMenuCanvas canvas) {
		mainCanvas = canvas;
		transitionEffect = new Rotator();
		hero = new Hero(this);
		map = new MapLayer(this);
		effects = new Vector(1, 1);
		skillDescriptions = new SkillDescriptions();
		inventory = new BackpackPanel(this.hero);
		random = new Random();
		inventory.loadResources();
		skills = new TaskPanel(this);
		skills.loadResources();
		menu = new NpcManager(this);
		dialogue = new DialogueScene(this);

		// Only chapter 0 starts unlocked and visited; the loop writes false to every entry before
		// that.
		stageUnlocked = new boolean[5];
		stageVisited = new boolean[5];
		for (int i = 0; i < stageUnlocked.length; i++) {
			stageUnlocked[i] = false;
			stageVisited[i] = false;
		}
		stageUnlocked[0] = true;
		stageVisited[0] = true;
	}

	/**
	 * Number strips for the status panel (numberFont) and the reward gold count (normalNumFont);
	 * called once, on the first stage load.
	 */
	private void loadNumberFonts() {
		normalNumFont = GraphicsUtil.loadImage("/pic/normalNum.png");
		numberFont = GraphicsUtil.loadImage("/pic/number1.png");
	}

	/**
	 * Loaded for every stage other than 0 and released by unloadAlertFonts when the stage is left
	 * or reloaded.
	 */
	private void loadAlertFonts() {
		actNumFont = GraphicsUtil.loadImage("/pic/normalactnum.png");
		alertNumFont = GraphicsUtil.loadImage("/pic/baojinum.png");
		alertEffect = new Animation("Bing", 5);
	}

	/**
	 * alertEffect owns resources and is released explicitly; the fonts are only dropped.
	 */
	private void unloadAlertFonts() {
		if (actNumFont != null) {
			actNumFont = null;
		}
		if (alertNumFont != null) {
			alertNumFont = null;
		}
		if (alertEffect != null) {
			alertEffect.release();
			alertEffect = null;
		}
		System.gc();
	}

	/**
	 * Loads the menu background, the six button strips mm0..mm5, the status-panel art and the
	 * dialog art once per session; nothing in this class releases them.
	 */
	private void loadMenuAssets() {
		menuBackImage = GraphicsUtil.loadImage("/pic/imgMidMenuBack.png");
		Image[] tmp = new Image[6];
		for (int i = 0; i < tmp.length; i++) {
			tmp[i] = GraphicsUtil.loadImage(new StringBuffer().append("/pic/mm").append(i).append(".png").toString());
		}
		menuButtonImages = tmp;
		skillNameImage = GraphicsUtil.loadImage("/pic/skillname.png");
		statusImage = GraphicsUtil.loadImage("/pic/mainState.png");
		statusLineImage = GraphicsUtil.loadImage("/pic/stateline.png");
		wordsBoxImage = GraphicsUtil.loadImage("/pic/imgWordsBox.png");
		npcHeadImage = GraphicsUtil.loadImage("/pic/imgNPCHead.png");
	}

	/**
	 * Loads the count row and the sprite sets the current stage can spawn. Which optional sets
	 * load depends on the tasks held, using the same task checks as loadStageEnemies and
	 * spawnBattleEnemies, so a change to one of these methods should be made in the others too.
	 */
	private void loadEnemySprites() {
		switch (stageIndex) {
		case 1:
			// The count row has one entry per area: 9 for stage 1, 18 for stage 2 and 16 for
			// stages 3 and 4, so the last areas are 8, 17 and 15, exactly the areas
			// loadStageEnemies treats specially.
			enemyCounts = GraphicsUtil.loadIntMap(new StringBuffer().append("/DATA/EnemyNum").append(stageIndex).toString(), 1, 9)[0];
			snakeImage = GraphicsUtil.loadImage("/pic/imgEnemySnake.png");
			snakeMirrorImage = MediaUtil.flipImage(snakeImage);
			snakeFramePos = GraphicsUtil.loadIntMap("/DATA/EnemySnakeFramePos", 11, 4);
			snakeOffset = GraphicsUtil.loadIntMap("/DATA/EnemySnakeOffSet", 2, 11);
			robbitImage = GraphicsUtil.loadImage("/pic/imgEnemyRobbit.png");
			robbitMirrorImage = MediaUtil.flipImage(robbitImage);
			robbitFramePos = GraphicsUtil.loadIntMap("/DATA/EnemyRobbitFramePos", 11, 4);
			robbitOffset = GraphicsUtil.loadIntMap("/DATA/EnemyRobbitOffSet", 2, 11);
			// These extra sets load only when task 2 or task 3 is held, the same conditions under
			// which area 8 places type 9 or type 2.
			if (skills.containsTask(2)) {
				monkeyKingImage = GraphicsUtil.loadImage("/pic/imgEnemyMonkeyKing.png");
				monkeyKingMirrorImage = MediaUtil.flipImage(monkeyKingImage);
				monkeyKingFramePos = GraphicsUtil.loadIntMap("/DATA/EnemyMonkeyKingFramePos", 16, 4);
				monkeyKingOffset = GraphicsUtil.loadIntMap("/DATA/EnemyMonkeyKingOffSet", 2, 16);
			}
			if (skills.containsTask(3)) {
				rainImage = GraphicsUtil.loadImage("/pic/imgEnemyRain.png");
				rainMirrorImage = MediaUtil.flipImage(rainImage);
				rainFramePos = GraphicsUtil.loadIntMap("/DATA/EnemyRainFramePos", 13, 4);
				rainOffset = GraphicsUtil.loadIntMap("/DATA/EnemyRainOffSet", 2, 13);
			}
			break;
		case 2:
			enemyCounts = GraphicsUtil.loadIntMap(new StringBuffer().append("/DATA/EnemyNum").append(stageIndex).toString(), 1, 18)[0];
			windyImage = GraphicsUtil.loadImage("/pic/imgEnemyWindy.png");
			windyMirrorImage = MediaUtil.flipImage(windyImage);
			windyFramePos = GraphicsUtil.loadIntMap("/DATA/EnemyWindyFramePos", 13, 4);
			windyOffset = GraphicsUtil.loadIntMap("/DATA/EnemyWindyOffSet", 2, 13);
			monkeyImage = GraphicsUtil.loadImage("/pic/imgEnemyMonkey.png");
			monkeyMirrorImage = MediaUtil.flipImage(monkeyImage);
			monkeyFramePos = GraphicsUtil.loadIntMap("/DATA/EnemyMonkeyFramePos", 8, 4);
			monkeyOffset = GraphicsUtil.loadIntMap("/DATA/EnemyMonkeyOffSet", 2, 8);
			// With task 6 the random pool shrinks to types 0 and 1 and area 17 holds type 9;
			// without it the pool is 0, 1, 2 and 4, and the two sets in the else branch load
			// instead.
			if (skills.containsTask(6)) {
				monkeyKingImage = GraphicsUtil.loadImage("/pic/imgEnemyMonkeyKing.png");
				monkeyKingMirrorImage = MediaUtil.flipImage(monkeyKingImage);
				monkeyKingFramePos = GraphicsUtil.loadIntMap("/DATA/EnemyMonkeyKingFramePos", 16, 4);
				monkeyKingOffset = GraphicsUtil.loadIntMap("/DATA/EnemyMonkeyKingOffSet", 2, 16);
			} else {
				rainImage = GraphicsUtil.loadImage("/pic/imgEnemyRain.png");
				rainMirrorImage = MediaUtil.flipImage(rainImage);
				rainFramePos = GraphicsUtil.loadIntMap("/DATA/EnemyRainFramePos", 13, 4);
				rainOffset = GraphicsUtil.loadIntMap("/DATA/EnemyRainOffSet", 2, 13);
				tiaoImage = GraphicsUtil.loadImage("/pic/imgEnemyTiao.png");
				tiaoMirrorImage = MediaUtil.flipImage(tiaoImage);
				tiaoFramePos = GraphicsUtil.loadIntMap("/DATA/EnemyTiaoFramePos", 13, 4);
				tiaoOffset = GraphicsUtil.loadIntMap("/DATA/EnemyTiaoOffSet", 2, 13);
			}
			break;
		case 3:
			enemyCounts = GraphicsUtil.loadIntMap(new StringBuffer().append("/DATA/EnemyNum").append(stageIndex).toString(), 1, 16)[0];
			shunImage = GraphicsUtil.loadImage("/pic/imgEnemyShun.png");
			shunMirrorImage = MediaUtil.flipImage(shunImage);
			shunFramePos = GraphicsUtil.loadIntMap("/DATA/EnemyShunFramePos", 12, 4);
			shunOffset = GraphicsUtil.loadIntMap("/DATA/EnemyShunOffSet", 2, 12);
			tiaoImage = GraphicsUtil.loadImage("/pic/imgEnemyTiao.png");
			tiaoMirrorImage = MediaUtil.flipImage(tiaoImage);
			tiaoFramePos = GraphicsUtil.loadIntMap("/DATA/EnemyTiaoFramePos", 13, 4);
			tiaoOffset = GraphicsUtil.loadIntMap("/DATA/EnemyTiaoOffSet", 2, 13);
			// With task 9 the pool is types 3 and 4 and area 15 holds type 6; without it the pool
			// is 2..5 and the heng and rain sets load.
			if (skills.containsTask(9)) {
				haImage = GraphicsUtil.loadImage("/pic/imgEnemyHa.png");
				haMirrorImage = MediaUtil.flipImage(haImage);
				haFramePos = GraphicsUtil.loadIntMap("/DATA/EnemyHaFramePos", 12, 4);
				haOffset = GraphicsUtil.loadIntMap("/DATA/EnemyHaOffSet", 2, 12);
			} else {
				hengImage = GraphicsUtil.loadImage("/pic/imgEnemyHeng.png");
				hengMirrorImage = MediaUtil.flipImage(hengImage);
				hengFramePos = GraphicsUtil.loadIntMap("/DATA/EnemyHengFramePos", 12, 4);
				hengOffset = GraphicsUtil.loadIntMap("/DATA/EnemyHengOffSet", 2, 12);
				// The pool without task 9 (2..5) includes rain.
				rainImage = GraphicsUtil.loadImage("/pic/imgEnemyRain.png");
				rainMirrorImage = MediaUtil.flipImage(rainImage);
				rainFramePos = GraphicsUtil.loadIntMap("/DATA/EnemyRainFramePos", 13, 4);
				rainOffset = GraphicsUtil.loadIntMap("/DATA/EnemyRainOffSet", 2, 13);
			}
			break;
		// Stage 4 uses types 1 and 9 only and loads both sets whatever tasks are held.
		case 4:
			enemyCounts = GraphicsUtil.loadIntMap(new StringBuffer().append("/DATA/EnemyNum").append(stageIndex).toString(), 1, 16)[0];
			monkeyImage = GraphicsUtil.loadImage("/pic/imgEnemyMonkey.png");
			monkeyMirrorImage = MediaUtil.flipImage(monkeyImage);
			monkeyFramePos = GraphicsUtil.loadIntMap("/DATA/EnemyMonkeyFramePos", 8, 4);
			monkeyOffset = GraphicsUtil.loadIntMap("/DATA/EnemyMonkeyOffSet", 2, 8);
			monkeyKingImage = GraphicsUtil.loadImage("/pic/imgEnemyMonkeyKing.png");
			monkeyKingMirrorImage = MediaUtil.flipImage(monkeyKingImage);
			monkeyKingFramePos = GraphicsUtil.loadIntMap("/DATA/EnemyMonkeyKingFramePos", 16, 4);
			monkeyKingOffset = GraphicsUtil.loadIntMap("/DATA/EnemyMonkeyKingOffSet", 2, 16);
			break;
		}
	}

	/**
	 * Drops every sprite set and the count row regardless of which stage loaded them, so it can
	 * run before any load; System.gc then asks the VM to reclaim the images.
	 */
	private void unloadEnemySprites() {
		Object verifyToken = null;
		if(GameCanvas.verifyString7()) return;
		if (enemyCounts != null) enemyCounts = null;
		if (windyImage != null) windyImage = null;
		if (windyMirrorImage != null) windyMirrorImage = null;
		if (windyFramePos != null) windyFramePos = null;
		if (windyOffset != null) windyOffset = null;
		if (monkeyImage != null) monkeyImage = null;
		if (monkeyMirrorImage != null) monkeyMirrorImage = null;
		if (monkeyFramePos != null) monkeyFramePos = null;
		if (monkeyOffset != null) monkeyOffset = null;
		if (rainImage != null) rainImage = null;
		if (rainMirrorImage != null) rainMirrorImage = null;
		if (rainFramePos != null) rainFramePos = null;
		if (rainOffset != null) rainOffset = null;
		if (shunImage != null) shunImage = null;
		if (shunMirrorImage != null) shunMirrorImage = null;
		if (shunFramePos != null) shunFramePos = null;
		if (shunOffset != null) shunOffset = null;
		if (tiaoImage != null) tiaoImage = null;
		if (tiaoMirrorImage != null) tiaoMirrorImage = null;
		if (tiaoFramePos != null) tiaoFramePos = null;
		if (tiaoOffset != null) tiaoOffset = null;
		if (hengImage != null) hengImage = null;
		if (hengMirrorImage != null) hengMirrorImage = null;
		if (hengFramePos != null) hengFramePos = null;
		if (hengOffset != null) hengOffset = null;
		if (haImage != null) haImage = null;
		if (haMirrorImage != null) haMirrorImage = null;
		if (haFramePos != null) haFramePos = null;
		if (haOffset != null) haOffset = null;
		if (snakeImage != null) snakeImage = null;
		if (snakeMirrorImage != null) snakeMirrorImage = null;
		if (snakeFramePos != null) snakeFramePos = null;
		if (snakeOffset != null) snakeOffset = null;
		if (robbitImage != null) robbitImage = null;
		if (robbitMirrorImage != null) robbitMirrorImage = null;
		if (robbitFramePos != null) robbitFramePos = null;
		if (robbitOffset != null) robbitOffset = null;
		if (monkeyKingImage != null) monkeyKingImage = null;
		if (monkeyKingMirrorImage != null) monkeyKingMirrorImage = null;
		if (monkeyKingFramePos != null) monkeyKingFramePos = null;
		if (monkeyKingOffset != null) monkeyKingOffset = null;
		System.gc();
	}

	/**
	 * Rebuilds the field enemies of the current area from /DATA/EnemyXY<stage>-<area>; stage 2
	 * area 5 reads EnemyXY2-5 with enemyCounts[5] rows of x and y. enemyCounts must already be
	 * loaded by loadEnemySprites. With a count of 0 stageEnemies stays null, and the callers never
	 * index it because they loop on the count.
	 */
	protected final void loadStageEnemies() {
		if (stageEnemies != null) {
			stageEnemies = null;
		}
		if (enemyCounts[subStage] > 0) {
			int[][] positions = GraphicsUtil.loadIntMap(new StringBuffer().append("/DATA/EnemyXY").append(stageIndex).append("-").append(subStage).toString(),
					enemyCounts[subStage], 2);
			GameCanvas[] enemies = new GameCanvas[enemyCounts[subStage]];
			for (int i = 0; i < enemies.length; i++) {
				int type = 0;
				switch (stageIndex) {
				case 1:
					// Stage 1 picks type 7 or 8. In its last area the second enemy (i == 1)
					// becomes type 9 with task 2 or type 2 with task 3; the task 3 test runs
					// second, so it wins when both tasks are held.
					type = Math.abs(random.nextInt() % 2) + 7;
					if (subStage == 8) {
						if (skills.containsTask(2) && i == 1) {
							type = 9;
						}
						if (skills.containsTask(3) && i == 1) {
							type = 2;
						}
					}
					break;
				case 2:
					if (subStage == 17) {
						if (skills.containsTask(6)) {
							type = 9;
						} else {
							// Without task 6 the roll is 0..4 and 3 is mapped to 0, leaving 0, 1,
							// 2 and 4 with 0 twice as likely as the others (2 chances in 5).
							type = Math.abs(random.nextInt() % 5);
							if (type == 3) {
								type = 0;
							}
						}
					} else {
						if (skills.containsTask(6)) {
							type = Math.abs(random.nextInt() % 2);
						} else {
							type = Math.abs(random.nextInt() % 5);
							if (type == 3) {
								type = 0;
							}
						}
					}
					break;
				case 3:
					// Stage 3's last area holds type 6 when task 9 is held, otherwise any of 2..5;
					// its other areas roll 3 or 4 with task 9 and 2..5 without.
					if (subStage == 15) {
						if (skills.containsTask(9)) {
							type = 6;
						} else {
							type = Math.abs(random.nextInt() % 4) + 2;
						}
					} else {
						if (skills.containsTask(9)) {
							type = Math.abs(random.nextInt() % 2) + 3;
						} else {
							type = Math.abs(random.nextInt() % 4) + 2;
						}
					}
					break;
				case 4:
					// Stage 4 places type 9 in area 15 and type 1 everywhere else. Stage 0 would
					// leave type 0, but the callers in this class only call this method when
					// stageIndex is not 0.
					if (subStage == 15) {
						type = 9;
					} else {
						type = 1;
					}
					break;
				}
				enemies[i] = new GameCanvas(this, positions[i][0], positions[i][1], type, i);
			}
			stageEnemies = enemies;
			System.gc();
		}
	}

	/**
	 * Builds the battle line-up. A roll of 51..99 out of 0..99 makes two enemies, so two appear
	 * slightly under half the time. The first enemy has type battleId; the second comes from the
	 * stage's random pool without the last-area specials. Each stands at x 10 and y 230 + 50 * i,
	 * so 230 and 280, and gets its hurt effect at that same point.
	 */
	protected final void spawnBattleEnemies() {
		GameCanvas[] enemies;
		if (Math.abs(random.nextInt()) % 100 > 50) {
			enemies = new GameCanvas[2];
		} else {
			enemies = new GameCanvas[1];
		}
		for (int i = 0; i < enemies.length; i++) {
			if (i == 1) {
				int type = 0;
				switch (stageIndex) {
				case 1:
					type = Math.abs(random.nextInt() % 2) + 7;
					break;
				case 2:
					if (skills.containsTask(6)) {
						type = Math.abs(random.nextInt() % 2);
					} else {
						type = Math.abs(random.nextInt() % 5);
						if (type == 3) {
							type = 0;
						}
					}
					break;
				case 3:
					if (skills.containsTask(9)) {
						type = Math.abs(random.nextInt() % 2) + 3;
					} else {
						type = Math.abs(random.nextInt() % 4) + 2;
					}
					break;
				case 4:
					type = 1;
					break;
				}
				enemies[i] = new GameCanvas(this, 10, 230 + 50 * i, type, i);
				enemies[i].initHurtEffect(10, 230 + 50 * i);
			} else {
				enemies[i] = new GameCanvas(this, 10, 230 + 50 * i, this.battleId, i);
				enemies[i].initHurtEffect(10, 230 + 50 * i);
			}
		}
		battleEnemies = enemies;
		System.gc();
	}

	/**
	 * Each enemy's hurtEffect is released before the array is dropped.
	 */
	protected final void releaseBattleEnemies() {
		// captureBattleScreen draws these enemies, so every exit path snapshots the battle before
		// calling this method.
		if (battleEnemies != null) {
			for (int i = 0; i < battleEnemies.length; i++) {
				if (battleEnemies[i] != null) {
					battleEnemies[i].hurtEffect.release();
					battleEnemies[i] = null;
				}
			}
			battleEnemies = null;
			System.gc();
		}
	}

	/**
	 * Draws one frame for the current state and then, if menuOpen, the overlay for menuMode.
	 * Several branches also advance counters or change state (transitions, loading, result
	 * screens), so paint is part of the frame logic and must keep being called for those states to
	 * finish.
	 */
	protected final void paint(Graphics g) {
		switch (state) {
		case 0: {
			paintLoadingRound(g);
			break;
		}
		// Lose after a battle: the battle scene stays under the banner until paintResultLose hands
		// control back to the main canvas; nothing is drawn until enterLose has loaded the banner.
		case 5: {
			if (sceneReady) {
				GraphicsUtil.fillScreen(g, 0);
				map.renderOverlay(g);
				for (int i = 0; i < battleEnemies.length; i++) {
					battleEnemies[i].drawFrame(g);
				}
				hero.drawInWar(g);
				paintResultLose(g);
			}
			break;
		}
		// Field layers from back to front: map, then enemies or the hub NPCs, the hero, map
		// effects, mini-map, NPC dialog and story dialogue.
		case 1: {
			map.render(g);
			if (stageIndex != 0) {
				for (int i = 0; i < enemyCounts[subStage]; i++) {
					stageEnemies[i].paintSprite(g);
				}
			} else {
				menu.drawNpcs(g);
			}
			hero.draw(g);
			map.renderEffects(g);
			map.renderMiniMap(g, subStage);
			menu.drawDialog(g);
			dialogue.draw(g);
			// While map.active is true a centred text over a tiled box is shown; keyPressed clears
			// the flag on the select key.
			if (map.active) {
				GraphicsUtil.drawTiledRect(g, menuBackImage, GameConstants.screenHeight / 2, GameConstants.screenWidth / 2, 10, 6, 16, 16, Graphics.HCENTER | Graphics.VCENTER);
				GraphicsUtil.drawOutlinedText(g, "存储完毕！", GameConstants.screenHeight / 2, (GameConstants.screenWidth / 2) - 20, 5911816, 16769720, Font.SIZE_LARGE, Graphics.TOP | Graphics.HCENTER);
			}
			break;
		}
		// Field-to-battle transition. The old frame in oldScreen stays under it while newScreen is
		// drawn rotated over 40 frames. At 40 the state switches to battle and both snapshots are
		// freed.
		case 2: {
			g.drawImage(oldScreen, 0, 0, Graphics.TOP | Graphics.LEFT);
			if (newScreen == null) {
				newScreen = captureBattleScreen();
			}
			fadeCounter++;
			if (fadeCounter >= 40) {
				fadeCounter = 40;
			}
			// Frame 1 shows only the old screen; from frame 2 drawRotated gets fadeCounter with 40
			// as its end value.
			if (fadeCounter > 1) {
				transitionEffect.drawRotated(g, fadeCounter, 40, 0, newScreen, 0, 0, 4);
			}
			// Reaching 40 switches to battle and frees both snapshots in the same frame;
			// fadeCounter goes back to 0 for the next transition.
			if (fadeCounter >= 40) {
				fadeCounter = 0;
				setState((byte) 3);
				clearSnapshot();
			}
			break;
		}
		case 9: {
			paintVictory(g);
			break;
		}
		// Defeat by falling: the field is still drawn under paintResultDefeat, and nothing is
		// drawn until enterDefeat has loaded the banner.
		case 8: {
			if (sceneReady) {
				map.render(g);
				if (stageIndex != 0) {
					for (int i = 0; i < enemyCounts[subStage]; i++) {
						stageEnemies[i].paintSprite(g);
					}
				} else {
					menu.drawNpcs(g);
				}
				hero.draw(g);
				map.renderEffects(g);
				map.renderMiniMap(g, subStage);
				menu.drawDialog(g);
				dialogue.draw(g);
				if (map.active) {
					GraphicsUtil.drawTiledRect(g, menuBackImage, GameConstants.screenHeight / 2, GameConstants.screenWidth / 2, 10, 6, 16, 16, Graphics.HCENTER | Graphics.VCENTER);
					GraphicsUtil.drawOutlinedText(g, "存储完毕！", GameConstants.screenHeight / 2, (GameConstants.screenWidth / 2) - 20, 5911816,
							16769720, Font.SIZE_LARGE, Graphics.TOP | Graphics.HCENTER);
				}
				paintResultDefeat(g);
			}
			break;
		}
		case 3: {
			GraphicsUtil.fillScreen(g, 0);
			// The battle map overlay is left out while hero.icePlaying or hero.inSpecial is true.
			if (!hero.icePlaying && !hero.inSpecial) {
				map.renderOverlay(g);
			}
			hero.drawUltWarning(g);
			// On the player's turn, enemies whose posY is not greater than the hero's are drawn
			// first, then the hero, then the rest, so a sprite lower on the screen overlaps one
			// above it. On the enemy turn the hero goes first and every enemy is drawn over it.
			if (playerTurn) {
				for (int i = 0; i < battleEnemies.length; i++) {
					if (battleEnemies[i].posY <= hero.getPosY()) {
						battleEnemies[i].drawFrame(g);
					}
				}
				hero.drawInWar(g);
				for (int i = 0; i < battleEnemies.length; i++) {
					if (battleEnemies[i].posY > hero.getPosY()) {
						battleEnemies[i].drawFrame(g);
					}
				}
			} else {
				hero.drawInWar(g);
				for (int i = 0; i < battleEnemies.length; i++) {
					battleEnemies[i].drawFrame(g);
				}
			}
			for (int i = 0; i < effects.size(); i++) {
				if (!((FloatingText) effects.elementAt(i)).isFinished()) {
					((FloatingText) effects.elementAt(i)).draw(g);
				} else {
					effects.removeElementAt(i);
				}
			}
			hero.drawIntro(g);
			hero.drawHud(g);
			dialogue.draw(g);
			break;
		}
		// Battle-to-field transition: the same rotation as state 2, but it captures the field and
		// ends in state 1; the code leaving battle sets oldScreen to a battle snapshot before
		// entering this state.
		case 6: {
			g.drawImage(oldScreen, 0, 0, Graphics.TOP | Graphics.LEFT);
			if (newScreen == null) {
				newScreen = captureFieldScreen();
			}
			fadeCounter++;
			if (fadeCounter >= 40) {
				fadeCounter = 40;
			}
			if (fadeCounter > 1) {
				transitionEffect.drawRotated(g, fadeCounter, 40, 0, newScreen, 0, 0, 4);
			}
			if (fadeCounter >= 40) {
				fadeCounter = 0;
				setState((byte) 1);
				clearSnapshot();
			}
			break;
		}
		case 7: {
			paintMapSelect(g);
			break;
		}
		// Win screen: the battle stays under the rewards, and nothing is drawn until enterWin has
		// prepared them.
		case 4: {
			if (sceneReady) {
				GraphicsUtil.fillScreen(g, 0);
				map.renderOverlay(g);
				for (int i = 0; i < battleEnemies.length; i++) {
					battleEnemies[i].drawFrame(g);
				}
				hero.drawInWar(g);
				paintRewards(g);
			}
			break;
		}
		}
		// Options, game info, company info, the task panel and the quit dialog ask mainCanvas to
		// load their images on every frame they are shown; mode 2 draws nothing.
		if (menuOpen) {
			switch (menuMode) {
			case 0:
				paintSystemMenu(g);
				break;
			case 3:
				mainCanvas.loadOptionImages();
				mainCanvas.paintOptions(g);
				break;
			case 5:
				mainCanvas.loadCompanyImages();
				mainCanvas.paintCompanyInfo(g);
				break;
			case 6:
				paintStatusPanel(g);
				break;
			case 2:
				break;
			case 8:
				mainCanvas.loadArrowImages();
				skills.paint(g);
				break;
			// The use-item choice is drawn over the bag, so the selected item stays visible under
			// it.
			case 9:
				inventory.drawPanel(g, menuCursor);
				paintUseItemMenu(g);
				break;
			case 1:
				paintCharacterMenu(g);
				break;
			case 4:
				mainCanvas.loadHelpImages();
				mainCanvas.paintGameInfo(g);
				break;
			case 10:
				mainCanvas.loadQuitImages();
				mainCanvas.paintQuitDialog(g);
				break;
			case 7:
				inventory.drawPanel(g, menuCursor);
				break;
			}
		}
	}

	/**
	 * Fixed end-of-game text; in state 9 any key returns to the main canvas.
	 */
	private void paintVictory(Graphics g) {
		GraphicsUtil.fillScreen(g, 0);
		GraphicsUtil.drawOutlinedText(g, "游戏胜利", GameConstants.screenHeight / 2, 20, 5911816, 16769720, Font.SIZE_LARGE, Graphics.TOP | Graphics.HCENTER);
		GraphicsUtil.drawOutlinedText(g, "杨戬成功的收服了", GameConstants.screenHeight / 2, 50, 5911816, 16769720, Font.SIZE_SMALL, Graphics.TOP | Graphics.HCENTER);
		GraphicsUtil.drawOutlinedText(g, "孙悟空。但是他的", GameConstants.screenHeight / 2, 70, 5911816, 16769720, Font.SIZE_SMALL, Graphics.TOP | Graphics.HCENTER);
		GraphicsUtil.drawOutlinedText(g, "辉煌历史，远远没", GameConstants.screenHeight / 2, 80, 5911816, 16769720, Font.SIZE_SMALL, Graphics.TOP | Graphics.HCENTER);
		GraphicsUtil.drawOutlinedText(g, "有结束。。。", GameConstants.screenHeight / 2, 100, 5911816, 16769720, Font.SIZE_SMALL, Graphics.TOP | Graphics.HCENTER);
		GraphicsUtil.drawOutlinedText(g, "按任意键回主菜单", GameConstants.screenHeight / 2, GameConstants.screenWidth, 5911816, 16769720, Font.SIZE_SMALL, Graphics.BOTTOM | Graphics.HCENTER);
	}

	/**
	 * Until the map thread sets sceneReady this shows the progress bar with 20 as the total.
	 */
	private void paintMapSelect(Graphics g) {
		if (sceneReady) {
			g.drawImage(bigMapImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
			// The marker sits at the chosen chapter's point; the strip under it is clipped to a 13
			// x 37 window and shifted left 13 pixels per chapter, so chapter 2 shows the strip's
			// third column.
			g.drawImage(bigMapImages[1], bigMapPoints[selectedChapter][0], bigMapPoints[selectedChapter][1], Graphics.TOP | Graphics.LEFT);
			g.setClip(bigMapPoints[selectedChapter][0] + 4, bigMapPoints[selectedChapter][1] + 22, 13, 37);
			g.drawImage(bigMapImages[2], bigMapPoints[selectedChapter][0] + 4 - 13 * selectedChapter, bigMapPoints[selectedChapter][1] + 22, Graphics.TOP | Graphics.LEFT);
			GraphicsUtil.resetClip(g);
			// Every chapter still locked gets overlay image 8, drawn 2 pixels left of and 20
			// pixels below its point.
			for (int i = 0; i < stageUnlocked.length; i++) {
				if (!stageUnlocked[i]) {
					g.drawImage(bigMapImages[8], bigMapPoints[i][0] - 2, bigMapPoints[i][1] + 20, Graphics.TOP | Graphics.LEFT);
				}
			}
			// bounceFrame cycles 0..10, so the pointer shows on 5 of every 11 frames, and the
			// corner animation steps through images 4..7 by bounceFrame % 4.
			if (bounceFrame < 5) {
				g.drawImage(bigMapImages[3], bigMapPoints[selectedChapter][0] - 2, bigMapPoints[selectedChapter][1] + 61, Graphics.TOP | Graphics.LEFT);
			}
			g.drawImage(bigMapImages[4 + bounceFrame % 4], 117, 10, Graphics.TOP | Graphics.LEFT);
		} else {
			paintLoading(g, progress, 20);
		}
	}

	/**
	 * Draws a plain progress bar whose fill is the inner width times current / total; at 10 of 20
	 * half of the screenHeight - 62 pixels is filled. The product is taken before the division so
	 * small ratios do not round to zero.
	 */
	private void paintLoading(Graphics g, int current, int total) {
		GraphicsUtil.fillScreen(g, 0);
		GraphicsUtil.drawOutlinedText(g, "加载中", GameConstants.screenHeight / 2, GameConstants.screenWidth - 5, 5911816, 16769720, Font.SIZE_LARGE, Graphics.BOTTOM | Graphics.HCENTER);
		paintTip(g, tipIndex, GameConstants.screenHeight / 2, 80);
		g.setColor(5911816);
		g.fillRect(30, GameConstants.screenWidth - 50, GameConstants.screenHeight - 60, 5);
		g.setColor(16769720);
		g.fillRect(31, GameConstants.screenWidth - 49, (GameConstants.screenHeight - 62) * current / total, 3);
	}

	/**
	 * Ten fixed tips selected by tipIndex; any other value draws nothing. Each tip is wrapped to
	 * screenHeight - 20 pixels and drawn centred on x from y down.
	 */
	private void paintTip(Graphics g, int tipIndex, int x, int y) {
		switch (tipIndex) {
		case 0:
			GraphicsUtil.drawTextLines(g, GraphicsUtil.wrapText("小提示：多多做任务，是很有好处的。", 8, 0, GameConstants.screenHeight - 20), 8, 16769720, x, y, 1000, 0, 1);
			break;
		case 1:
			GraphicsUtil.drawTextLines(g, GraphicsUtil.wrapText("小提示：在天庭你可以通过和NPC对话来领取相应任务。", 8, 0, GameConstants.screenHeight - 20),
					8, 16769720, x, y, 1000, 0, 1);
			break;
		case 2:
			GraphicsUtil.drawTextLines(g, GraphicsUtil.wrapText("小提示：在战斗中，如果敌人攻击你，你可以选择一个恰当的时刻，按中键或者5键防御。", 8, 0,
					GameConstants.screenHeight - 20), 8, 16769720, x, y, 1000, 0, 1);
			break;
		case 3:
			GraphicsUtil.drawTextLines(g, GraphicsUtil.wrapText("小提示：时刻注意包裹有没有满，如果包裹满了是获得不到任何道具的。", 8, 0, GameConstants.screenHeight - 20),
					8, 16769720, x, y, 1000, 0, 1);
			break;
		case 4:
			GraphicsUtil.drawTextLines(g, GraphicsUtil.wrapText("小提示：一般的药品可以在NPC处购买，高级药品需要打怪或者翻宝箱来获得。", 8, 0, GameConstants.screenHeight - 20),
					8, 16769720, x, y, 1000, 0, 1);
			break;
		case 5:
			GraphicsUtil.drawTextLines(g, GraphicsUtil.wrapText("小提示：在游戏中金钱是十分少的，恰当的运用金钱会成为你通关的关键。", 8, 0, GameConstants.screenHeight - 20),
					8, 16769720, x, y, 1000, 0, 1);
			break;
		case 6:
			GraphicsUtil.drawTextLines(g, GraphicsUtil.wrapText("小提示：宝石可以用来提升主角武器的攻击力，但最多只能提升10次。", 8, 0, GameConstants.screenHeight - 20),
					8, 16769720, x, y, 1000, 0, 1);
			break;
		case 7:
			GraphicsUtil.drawTextLines(g, GraphicsUtil.wrapText("小提示：按7键可以显示当前场景的小地图。", 8, 0, GameConstants.screenHeight - 20), 8, 16769720, x, y,
					1000, 0, 1);
			break;
		case 8:
			GraphicsUtil.drawTextLines(g, GraphicsUtil.wrapText("小提示：你打敌人与被敌人打决定了你与敌人进入战斗后的出手顺序。", 8, 0, GameConstants.screenHeight - 20),
					8, 16769720, x, y, 1000, 0, 1);
			break;
		case 9:
			GraphicsUtil.drawTextLines(g, GraphicsUtil.wrapText("小提示：主角每提升一次能力可以学得一种新的技能，但是只能提升3次能力。能力的提升是通过任务获得的。",
					8, 0, GameConstants.screenHeight - 20), 8, 16769720, x, y, 1000, 0, 1);
			break;
		}
	}

	/**
	 * Status panel of menu mode 6. Each bar is the same line image clipped to 40 * current / max
	 * pixels, so 225 of 450 shows 20 pixels; the third bar measures attackPower against hitRange.
	 */
	private void paintStatusPanel(Graphics g) {
		Object verifyToken = null;
		if(GameCanvas.verifyString7()) return;
		g.drawImage(statusImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.setClip(68, 68, (40 * hero.gaugeCurrent) / hero.gaugeMax, 6);
		g.drawImage(statusLineImage, 68, 68, Graphics.TOP | Graphics.LEFT);
		GraphicsUtil.drawNumber(g, numberFont, hero.gaugeMax, 87, 82, 8, 9, 0, Graphics.TOP | Graphics.LEFT);
		GraphicsUtil.drawNumber(g, numberFont, hero.gaugeCurrent, 80, 82, 8, 9, 0, Graphics.TOP | Graphics.RIGHT);
		g.setClip(68, 103, (40 * hero.powerCurrent) / hero.powerMax, 6);
		g.drawImage(statusLineImage, 68, 97, Graphics.TOP | Graphics.LEFT);
		GraphicsUtil.drawNumber(g, numberFont, hero.powerMax, 87, 117, 8, 9, 0, Graphics.TOP | Graphics.LEFT);
		GraphicsUtil.drawNumber(g, numberFont, hero.powerCurrent, 80, 117, 8, 9, 0, Graphics.TOP | Graphics.RIGHT);
		g.setClip(68, 137, (40 * hero.attackPower) / hero.hitRange, 6);
		g.drawImage(statusLineImage, 68, 125, Graphics.TOP | Graphics.LEFT);
		GraphicsUtil.drawNumber(g, numberFont, hero.hitRange, 87, 151, 8, 9, 0, Graphics.TOP | Graphics.LEFT);
		GraphicsUtil.drawNumber(g, numberFont, hero.attackPower, 80, 151, 8, 9, 0, Graphics.TOP | Graphics.RIGHT);
		// Skills 0..magicMax are laid out two per row, 98 pixels apart and 43 pixels down per row;
		// icon and name come from strips shifted left 30 or up 15 pixels per index under a clip of
		// one frame.
		for (int i = 0; i <= hero.magicMax; i++) {
			g.setClip(35 + (i % 2) * 98, 180 + (i / 2) * 43, 30, 30);
			g.drawImage(hero.magicActionImage, (35 + (i % 2) * 98) - 30 * i, 180 + (i / 2) * 43, Graphics.TOP | Graphics.LEFT);
			g.setClip(74 + (i % 2) * 98, 188 + (i / 2) * 43, 57, 15);
			g.drawImage(skillNameImage, 74 + (i % 2) * 98, (((180 + (i / 2) * 43) + 8) - 15 * i), Graphics.TOP | Graphics.LEFT);
		}
		// animTick picks the hero preview frame: ticks 0..4 show frame 0, 5..9 frame 1, 10..11
		// frame 10, 12..13 frame 11, and at 14 it wraps to 0.
		int previewFrame;
		if (animTick < 5) {
			previewFrame = 0;
		} else if (animTick < 10) {
			previewFrame = 1;
		} else if (animTick < 12) {
			previewFrame = 10;
		} else if (animTick < 14) {
			previewFrame = 11;
		} else {
			animTick = 0;
			previewFrame = 0;
		}
		hero.drawPlayerAt(g, 164, 41 + 82, previewFrame);
		g.drawImage(hero.indexIcon, 35 + (menuCursor % 2) * 98, 180 + (menuCursor / 2) * 43, Graphics.TOP | Graphics.LEFT);
		// menuSubCursor scrolls the selected skill's description; the key handler changes it
		// without bounds, so it is clamped here to 0..lines - 1 every frame.
		if (menuSubCursor < 0) {
			menuSubCursor = 0;
		}
		if (menuSubCursor > skillDescriptions.getDescription(menuCursor, 164, Font.SIZE_SMALL).length - 1) {
			menuSubCursor = skillDescriptions.getDescription(menuCursor, 164, Font.SIZE_SMALL).length - 1;
		}
		GraphicsUtil.drawTextLines(g, skillDescriptions.getDescription(menuCursor, 164, Font.SIZE_SMALL), Font.SIZE_SMALL, 16769978, 40, 268, 45, menuSubCursor, 0);
		g.drawImage(inventory.arrowImage, 203, 275, Graphics.TOP | Graphics.LEFT);
		animTick++;
	}

	/**
	 * Two stacked yes/no buttons 36 pixels apart. The normal strip has 13-pixel frames and the
	 * highlighted strip 15-pixel frames; shifting the image up by 13 * i or 15 * i under a clip of
	 * that height shows option i's frame.
	 */
	private void paintUseItemMenu(Graphics g) {
		GraphicsUtil.drawTiledRect(g, menuBackImage, GameConstants.screenHeight / 2, GameConstants.screenWidth / 2, 3, 6, 16, 16, Graphics.HCENTER | Graphics.VCENTER);
		for (int i = 0; i < 2; i++) {
			if (menuSubCursor != i) {
				g.setClip(GameConstants.screenHeight / 2 - 13, GameConstants.screenWidth / 2 - 24 + i * 36, 27, 13);
				g.drawImage(menuButtonImages[4], GameConstants.screenHeight / 2 - 13, (GameConstants.screenWidth / 2 - 24 + i * 36) - 13 * i, Graphics.TOP | Graphics.LEFT);
			} else {
				g.setClip(GameConstants.screenHeight / 2 - 14, GameConstants.screenWidth / 2 - 24 + menuSubCursor * 36, 29, 15);
				g.drawImage(menuButtonImages[5], GameConstants.screenHeight / 2 - 14, (GameConstants.screenWidth / 2 - 24 + menuSubCursor * 36) - 15 * menuSubCursor,
						Graphics.TOP | Graphics.LEFT);
			}
		}
		GraphicsUtil.resetClip(g);
	}

	/**
	 * Six rows 21 pixels apart, using the same clip-and-shift as paintUseItemMenu; row 3
	 * unselected shows the slice that starts 39 pixels down the strip.
	 */
	private void paintSystemMenu(Graphics g) {
		GraphicsUtil.drawTiledRect(g, menuBackImage, GameConstants.screenHeight / 2, GameConstants.screenWidth / 2, 5, 9, 16, 16, Graphics.HCENTER | Graphics.VCENTER);
		for (int i = 0; i < 6; i++) {
			if (menuCursor != i) {
				g.setClip(GameConstants.screenHeight / 2 - 27, GameConstants.screenWidth / 2 - 59 + i * 21, 55, 13);
				g.drawImage(menuButtonImages[0], GameConstants.screenHeight / 2 - 27, (GameConstants.screenWidth / 2 - 59 + i * 21) - 13 * i, Graphics.TOP | Graphics.LEFT);
			} else {
				g.setClip(GameConstants.screenHeight / 2 - 28, GameConstants.screenWidth / 2 - 59 + menuCursor * 21, 57, 15);
				g.drawImage(menuButtonImages[1], GameConstants.screenHeight / 2 - 28,
						(GameConstants.screenWidth / 2 - 59 + menuCursor * 21) - 15 * menuCursor, Graphics.TOP | Graphics.LEFT);
			}
		}
		GraphicsUtil.resetClip(g);
	}

	/**
	 * Three rows 36 pixels apart with the character-menu strips 2 and 3 and the same
	 * clip-and-shift drawing.
	 */
	private void paintCharacterMenu(Graphics g) {
		GraphicsUtil.drawTiledRect(g, menuBackImage, GameConstants.screenHeight / 2, GameConstants.screenWidth / 2, 5, 9, 16, 16, Graphics.HCENTER | Graphics.VCENTER);
		for (int i = 0; i < 3; i++) {
			if (menuCursor != i) {
				g.setClip(GameConstants.screenHeight / 2 - 27, GameConstants.screenWidth / 2 - 47 + i * 36, 55, 13);
				g.drawImage(menuButtonImages[2], GameConstants.screenHeight / 2 - 27, (GameConstants.screenWidth / 2 - 47 + i * 36) - 13 * i, Graphics.TOP | Graphics.LEFT);
			} else {
				g.setClip(GameConstants.screenHeight / 2 - 28, GameConstants.screenWidth / 2 - 47 + menuCursor * 36, 57, 15);
				g.drawImage(menuButtonImages[3], GameConstants.screenHeight / 2 - 28,
						(GameConstants.screenWidth / 2 - 47 + menuCursor * 36) - 15 * menuCursor, Graphics.TOP | Graphics.LEFT);
			}
		}
		GraphicsUtil.resetClip(g);
	}

	/**
	 * Shared layout for defeat and lose. The banner drops in, then a black rectangle of height
	 * resultStep * (2 * resultStep + 10) grows until it covers the screen. Steps 1, 2, 3 give
	 * heights 12, 28, 48.
	 */
	private void paintResultDefeat(Graphics g) {
		// First phase: the banner's bottom sits at resultRow * (2 * resultRow + 20), so rows -1,
		// 0, 1, 2, 3 give -18, 0, 22, 48, 78, and the drop ends once that passes half of
		// screenWidth. The early return keeps anything else from being drawn during the drop.
		if (resultRow * (resultRow * 2 + 20) <= GameConstants.screenWidth / 2) {
			g.drawImage(resultImage, GameConstants.screenHeight / 2, resultRow * (resultRow * 2 + 20), Graphics.BOTTOM | Graphics.HCENTER);
			resultRow++;
			return;
		} else if (resultStep * (resultStep * 2 + 10) <= GameConstants.screenWidth) {
			resultStep++;
			GraphicsUtil.fillRectColor(g, 0, GameConstants.screenHeight, resultStep * (resultStep * 2 + 10));
		} else {
			GraphicsUtil.fillScreen(g, 0x000000);
			resultStep++;
		}
		// For the first six ticks after the drop the centred banner jumps 2 pixels on alternate
		// ticks, tick 1 up and tick 2 down; later ticks draw it still.
		int shakeY = 0;
		if (animTick < 6) {
			animTick++;
			if (animTick % 2 == 0) {
				shakeY = 2;
			} else {
				shakeY = -2;
			}
		} else {
			animTick++;
		}
		g.drawImage(resultImage, GameConstants.screenHeight / 2, GameConstants.screenWidth / 2 + shakeY, Graphics.HCENTER | Graphics.VCENTER);
		// After 17 ticks control goes back to the main canvas through setScene(2), and the result
		// art, stage sprites, alert fonts, map and NPC data are released.
		if (animTick > 16) {
			mainCanvas.setScene((byte) 2);
			clearResult();
			unloadEnemySprites();
			unloadAlertFonts();
			map.release();
			menu.unload();
		}
	}

	/**
	 * The same steps and timing as paintResultDefeat, used by state 5 after a lost battle.
	 */
	private void paintResultLose(Graphics g) {
		if (resultRow * (resultRow * 2 + 20) <= GameConstants.screenWidth / 2) {
			g.drawImage(resultImage, GameConstants.screenHeight / 2, resultRow * (resultRow * 2 + 20), Graphics.BOTTOM | Graphics.HCENTER);
			resultRow++;
			return;
		} else if (resultStep * (resultStep * 2 + 10) <= GameConstants.screenWidth) {
			resultStep++;
			GraphicsUtil.fillRectColor(g, 0, GameConstants.screenHeight, resultStep * (resultStep * 2 + 10));
		} else {
			GraphicsUtil.fillScreen(g, 0x000000);
			resultStep++;
		}
		int shakeY = 0;
		if (animTick < 6) {
			animTick++;
			if (animTick % 2 == 0) {
				shakeY = 2;
			} else {
				shakeY = -2;
			}
		} else {
			animTick++;
		}
		g.drawImage(resultImage, GameConstants.screenHeight / 2, GameConstants.screenWidth / 2 + shakeY, Graphics.HCENTER | Graphics.VCENTER);
		if (animTick > 16) {
			mainCanvas.setScene((byte) 2);
			clearResult();
			unloadEnemySprites();
			unloadAlertFonts();
			map.release();
			menu.unload();
		}
	}

	/**
	 * Win screen timing: the banner drops as in paintResultDefeat, the gold then counts up one per
	 * frame, and resultStep times the rest. Without item drops the gold stays for steps 1..10 and
	 * the screen leaves at step 11. With drops the gold shows below step 10, the first drop's name
	 * on 11..20, the second from 22 until the exit at 30, and the screen leaves early when no
	 * further drop exists.
	 */
	private void paintRewards(Graphics g) {
		if (resultRow * (resultRow * 2 + 20) <= GameConstants.screenWidth / 2) {
			g.drawImage(resultImage, GameConstants.screenHeight / 2, resultRow * (resultRow * 2 + 20), Graphics.BOTTOM | Graphics.HCENTER);
			resultRow++;
			return;
		}
		int shakeY = 0;
		if (animTick < 6) {
			animTick++;
			if (animTick % 2 == 0) {
				shakeY = 2;
			} else {
				shakeY = -2;
			}
		}
		// Count the gold up before showing the final rewards
		if (rewardShown != rewardTotal) {
			rewardShown++;
			g.drawImage(resultImage, GameConstants.screenHeight / 2, GameConstants.screenWidth / 2 + shakeY, Graphics.HCENTER | Graphics.VCENTER);
			g.drawImage(rewardBaseImage, GameConstants.screenHeight / 2, (GameConstants.screenWidth / 6) * 5, Graphics.BOTTOM | Graphics.HCENTER);
			g.drawImage(rewardMidImage, GameConstants.screenHeight / 2, ((GameConstants.screenWidth / 6) * 5) - 52, Graphics.TOP | Graphics.HCENTER);
			GraphicsUtil.drawNumber(g, normalNumFont, rewardShown, GameConstants.screenHeight / 2, (((GameConstants.screenWidth / 6) * 5) - 59) + 38, 10, 18, 1, Graphics.HCENTER | Graphics.VCENTER);
		} else {
			// Every exit below calls clearResult first, which sets resultStep and sceneReady back
			// to 0 and false, so later checks in this same frame see a reset screen and do not
			// exit again.
			resultStep++;
			g.drawImage(resultImage, GameConstants.screenHeight / 2, GameConstants.screenWidth / 2 + shakeY, Graphics.HCENTER | Graphics.VCENTER);
			if (!hasItemReward) {
				g.drawImage(rewardBaseImage, GameConstants.screenHeight / 2, (GameConstants.screenWidth / 6) * 5, Graphics.BOTTOM | Graphics.HCENTER);
				g.drawImage(rewardMidImage, GameConstants.screenHeight / 2, ((GameConstants.screenWidth / 6) * 5) - 52, Graphics.TOP | Graphics.HCENTER);
				GraphicsUtil.drawNumber(g, normalNumFont, rewardTotal, GameConstants.screenHeight / 2,  (((GameConstants.screenWidth / 6) * 5) - 59) + 38, 10, 18, 1, Graphics.HCENTER | Graphics.VCENTER);
				if (resultStep > 10) {
					clearResult();
					// The order matters: the battle is snapshotted while battleEnemies still
					// exist, the hero is restored, state 6 starts the transition to the field, and
					// only then are the enemies released.
					setSnapshot(captureBattleScreen());
					hero.restoreState();
					setState((byte) 6);
					releaseBattleEnemies();
					// Certain stage and battleId pairs complete a held task: stage 1 battle 2 also
					// opens dialogue 10 and marks task 3, stage 2 battle 9 marks task 6, stage 3
					// battle 6 marks task 9, and stage 4 battle 9 marks task 11 and opens dialogue
					// 14. The same block appears on every exit path below, so a change must be
					// made in each copy.
					if (battleId == 2 && stageIndex == 1) {
						dialogue.active = true;
						dialogue.dialogueId = 10;
						if (skills.containsTask(3)) {
							skills.finished[skills.indexOfTask(3)] = true;
						}
					} else if (battleId == 9 && stageIndex == 2) {
						if (skills.containsTask(6)) {
							skills.finished[skills.indexOfTask(6)] = true;
						}
					} else if (battleId == 6 && stageIndex == 3) {
						if (skills.containsTask(9)) {
							skills.finished[skills.indexOfTask(9)] = true;
						}
					} else if (battleId == 9 && stageIndex == 4) {
						if (skills.containsTask(11)) {
							skills.finished[skills.indexOfTask(11)] = true;
							dialogue.active = true;
							dialogue.dialogueId = 14;
						}
					}
				}
			} else {
				if (resultStep < 10) {
					g.drawImage(rewardBaseImage, GameConstants.screenHeight / 2, (GameConstants.screenWidth / 6) * 5, Graphics.BOTTOM | Graphics.HCENTER);
					g.drawImage(rewardMidImage, GameConstants.screenHeight / 2, ((GameConstants.screenWidth / 6) * 5) - 52, Graphics.TOP | Graphics.HCENTER);
					GraphicsUtil.drawNumber(g, normalNumFont, rewardTotal, GameConstants.screenHeight / 2, (((GameConstants.screenWidth / 6) * 5) - 59) + 38, 10, 18, 1, Graphics.HCENTER | Graphics.VCENTER);
				}
				if (resultStep >= 11 && resultStep < 21) {
					// rewardIds[0] is the first enemy's drop; when it is -1, resultStep jumps to
					// 22 so the second drop, if any, is shown in this same frame.
					if (rewardIds[0] != -1) {
						g.drawImage(rewardBaseImage, GameConstants.screenHeight / 2, (GameConstants.screenWidth / 6) * 5, Graphics.BOTTOM | Graphics.HCENTER);
						g.drawImage(rewardItemImage, GameConstants.screenHeight / 2, ((GameConstants.screenWidth / 6) * 5) - 52, Graphics.TOP | Graphics.HCENTER);
						GraphicsUtil.drawStringWithFont(g, inventory.catalog.getName(rewardIds[0]).toString(), 15987919, Font.SIZE_LARGE, GameConstants.screenHeight / 2,
								((GameConstants.screenWidth / 6) * 5) - 11, Graphics.BOTTOM | Graphics.HCENTER);
					} else {
						resultStep = 22;
					}
				}
				if (resultStep >= 22 && resultStep < 32) {
					// A one-enemy battle has no second entry, so reaching step 22 ends the screen;
					// a second entry of -1 ends it the same way.
					if (rewardIds.length > 1) {
						if (rewardIds[1] != -1) {
							g.drawImage(rewardBaseImage, GameConstants.screenHeight / 2, (GameConstants.screenWidth / 6) * 5, Graphics.BOTTOM | Graphics.HCENTER);
							g.drawImage(rewardItemImage, GameConstants.screenHeight / 2, ((GameConstants.screenWidth / 6) * 5) - 52, Graphics.TOP | Graphics.HCENTER);
							GraphicsUtil.drawStringWithFont(g, inventory.catalog.getName(rewardIds[1]).toString(), 15987919, Font.SIZE_LARGE, GameConstants.screenHeight / 2,
									((GameConstants.screenWidth / 6) * 5) - 11, Graphics.BOTTOM | Graphics.HCENTER);
						} else {
							clearResult();
							setSnapshot(captureBattleScreen());
							hero.restoreState();
							setState((byte) 6);
							releaseBattleEnemies();
							if (battleId == 2 && stageIndex == 1) {
								dialogue.active = true;
								dialogue.dialogueId = 10;
								if (skills.containsTask(3)) {
									skills.finished[skills.indexOfTask(3)] = true;
								}
							} else if (battleId == 9 && stageIndex == 2) {
								if (skills.containsTask(6)) {
									skills.finished[skills.indexOfTask(6)] = true;
								}
							} else if (battleId == 6 && stageIndex == 3) {
								if (skills.containsTask(9)) {
									skills.finished[skills.indexOfTask(9)] = true;
								}
							} else if (battleId == 9 && stageIndex == 4) {
								if (skills.containsTask(11)) {
									skills.finished[skills.indexOfTask(11)] = true;
									dialogue.active = true;
									dialogue.dialogueId = 14;
								}
							}
						}
					} else {
						clearResult();
						setSnapshot(captureBattleScreen());
						hero.restoreState();
						setState((byte) 6);
						releaseBattleEnemies();
						if (battleId == 2 && stageIndex == 1) {
							dialogue.active = true;
							dialogue.dialogueId = 10;
							if (skills.containsTask(3)) {
								skills.finished[skills.indexOfTask(3)] = true;
							}
						} else if (battleId == 9 && stageIndex == 2) {
							if (skills.containsTask(6)) {
								skills.finished[skills.indexOfTask(6)] = true;
							}
						} else if (battleId == 6 && stageIndex == 3) {
							if (skills.containsTask(9)) {
								skills.finished[skills.indexOfTask(9)] = true;
							}
						} else if (battleId == 9 && stageIndex == 4) {
							if (skills.containsTask(11)) {
								skills.finished[skills.indexOfTask(11)] = true;
								dialogue.active = true;
								dialogue.dialogueId = 14;
							}
						}
					}
				}
				// With two drops the second name stays until step 30, which also ends the screen.
				if (resultStep >= 30) {
					clearResult();
					setSnapshot(captureBattleScreen());
					hero.restoreState();
					setState((byte) 6);
					releaseBattleEnemies();
					if (battleId == 2 && stageIndex == 1) {
						dialogue.active = true;
						dialogue.dialogueId = 10;
						if (skills.containsTask(3)) {
							skills.finished[skills.indexOfTask(3)] = true;
						}
					} else if (battleId == 9 && stageIndex == 2) {
						if (skills.containsTask(6)) {
							skills.finished[skills.indexOfTask(6)] = true;
						}
					} else if (battleId == 6 && stageIndex == 3) {
						if (skills.containsTask(9)) {
							skills.finished[skills.indexOfTask(9)] = true;
						}
					} else if (battleId == 9 && stageIndex == 4) {
						if (skills.containsTask(11)) {
							skills.finished[skills.indexOfTask(11)] = true;
							dialogue.active = true;
							dialogue.dialogueId = 14;
						}
					}
				}
			}
		}
	}

	/**
	 * Battle scene without HUD, effects or menus, drawn into the snapshot made by
	 * captureBattleScreen; it uses hero.drawFight where the live battle uses drawInWar.
	 */
	private void paintBattleBackdrop(Graphics g) {
		GraphicsUtil.fillScreen(g, 0);
		map.renderOverlay(g);
		for (int i = 0; i < battleEnemies.length; i++) {
			battleEnemies[i].drawFrame(g);
		}
		hero.drawFight(g);
	}

	/**
	 * Field layers without dialogs or the save banner, drawn into the snapshot made by
	 * captureFieldScreen.
	 */
	private void paintFieldScene(Graphics g) {
		map.render(g);
		if (stageIndex != 0) {
			for (int i = 0; i < enemyCounts[subStage]; i++) {
				stageEnemies[i].paintSprite(g);
			}
		} else {
			menu.drawNpcs(g);
		}
		hero.draw(g);
		map.renderEffects(g);
		map.renderMiniMap(g, subStage);
	}

	/**
	 * Loading screen of state 0. It draws nothing until enterLoading has loaded loadBackImage, and
	 * it also ends the state: progress rises by one per frame to progressMax, and only when that
	 * count is reached and the thread has set sceneReady does it place the hero, switch to the
	 * field and reset the loading data. A load therefore lasts at least 25 frames however quickly
	 * the thread finishes.
	 */
	private void paintLoadingRound(Graphics g) {
		if (loadBackImage != null) {
			GraphicsUtil.fillScreen(g, 0);
			GraphicsUtil.drawTiledRectClipped(g, loadBackImage, 0, 0, GameConstants.screenHeight / 5, GameConstants.screenWidth / 5, 5, 5, Graphics.TOP | Graphics.LEFT);
			// bumping jitters the screen after a key: loadOffset restarts at 0 each frame and
			// moves one pixel by loadFrame's parity, giving -1, +1, -1, +1 over frames 1..4, and
			// on frame 5 everything returns to 0.
			if (bumping) {
				loadOffset = 0;
				loadFrame++;
				switch (loadFrame % 2) {
				case 0:
					loadOffset++;
					break;
				case 1:
					loadOffset--;
					break;
				}
				if (loadFrame > 4) {
					bumping = false;
					loadFrame = 0;
					loadOffset = 0;
				}
			}
			g.drawImage(loadRoundImage, GameConstants.screenHeight / 2 + 3 + loadOffset, 78, Graphics.HCENTER | Graphics.VCENTER);
			// The arc around the round image starts at 90 - 360 * progress / progressMax degrees
			// and always spans 315; at progress 5 of 25 it starts at 18 degrees.
			g.fillArc((GameConstants.screenHeight / 2 + 3 - loadRoundImage.getWidth() / 2 - 10) + loadOffset, (78 - loadRoundImage.getHeight() / 2) - 10, loadRoundImage.getWidth()+ 20, loadRoundImage.getHeight()+ 20, 90 - (360 * progress / progressMax), 360 - 45);
			g.drawImage(loadUiImage, GameConstants.screenHeight / 2 + loadOffset, 80, Graphics.HCENTER | Graphics.VCENTER);
			int offset = 0;
			// The words image holds two frames stacked vertically and the clip shows one half;
			// progress % 10 picks the upper half for 0..4 and the lower half for 5..9, and the
			// same offset picks the hero's preview frame once the smoke has finished.
			if (progress % 10 < 5) {
				offset = 0;
			} else {
				offset = 1;
			}
			g.setClip((GameConstants.screenHeight - loadWordsImage.getWidth()) - 20 + loadOffset, (GameConstants.screenWidth - loadWordsImage.getHeight() / 2) - 20, loadWordsImage.getWidth(), loadWordsImage.getHeight() / 2);
			g.drawImage(loadWordsImage, (GameConstants.screenHeight - loadWordsImage.getWidth()) - 20 + loadOffset, ((GameConstants.screenWidth - loadWordsImage.getHeight() / 2) - 20) - offset * (loadWordsImage.getHeight() / 2), Graphics.TOP | Graphics.LEFT);
			GraphicsUtil.resetClip(g);
			paintTip(g, tipIndex, GameConstants.screenHeight / 2, 160);
			if (smokePlaying) {
				smokeEffect.drawSequence(g, GameConstants.screenHeight / 2 + loadOffset, 80, 0, 0);
				if (smokeEffect.isFinished()) {
					smokePlaying = false;
					smokeDone = true;
				}
			}
			if (smokeDone) {
				hero.drawPlayerAt(g, GameConstants.screenHeight / 2 - 10 + loadOffset, 101, offset);
			}
			if (progress < progressMax) {
				progress++;
			} else {
				if (sceneReady) {
					hero.setStartPosition(stageIndex);
					setState((byte) 1);
					resetLoading();
					return;
				}
				// Past progressMax and still waiting for the thread, progress keeps rising, which
				// keeps the arc and word animations moving.
				progress++;
			}
		}
	}

	/**
	 * Per-frame logic for the current state. The loading states only start their threads here, the
	 * field and battle states step the hero and enemies, and the result states load their art once
	 * through the enter methods; states 2 and 6 are advanced by paint alone.
	 */
	protected final void update() {
		switch (state) {
		case 0: {
			enterLoading();
			break;
		}
		case 9: {
			break;
		}
		// Nothing moves while a menu is open. Field enemies advance every frame but run update
		// only when neither the story dialogue nor the save banner is showing.
		case 1: {
			if (!menuOpen) {
				hero.update();
				if (stageIndex != 0) {
					for (int i = 0; i < enemyCounts[subStage]; i++) {
						if (!dialogue.active && !map.active) {
							stageEnemies[i].update();
						}
						stageEnemies[i].advance();
					}
				}
			}
			break;
		}
		// The enemy side acts only while it is not the player's turn and the hero's state is not
		// 3, and no enemy starts an attack while the story dialogue is open.
		case 3: {
			turnRoll = Math.abs(random.nextInt()) % 10;
			if (!playerTurn && hero.getState() != 3) {
				if (!dialogue.active) {
					// Only the first enemy not yet marked turnDone acts this frame. The break keeps
					// enemies acting one at a time, in array order.
					for (int i = 0; i < battleEnemies.length; i++) {
						if (!battleEnemies[i].turnDone) {
							battleEnemies[i].startAttack();
							break;
						}
					}
				}
				// When every battle enemy is paused the field enemy at enemyIndex is paused too
				// and the win screen starts; state 4's update then runs enterWin once.
				if (allEnemiesDefeated()) {
					stageEnemies[enemyIndex].paused = true;
					setState((byte) 4);
				}
				// Once every enemy has turnDone the turn returns to the player and the hero's
				// combo is reset.
				if (allEnemiesActed()) {
					playerTurn = true;
					hero.resetCombo();
				}
			}
			for (int i = 0; i < battleEnemies.length; i++) {
				battleEnemies[i].updateState();
			}
			hero.updateFight();
			// In stage 1 against battleId 9 a finished hero does not lose: gaugeCurrent is set to
			// 20 and the scene returns to the field with dialogue 8, marking task 2 if held.
			// Everywhere else state 5 shows the lose screen, and the return skips the rest of this
			// frame.
			if (hero.finished) {
				if (stageIndex == 1 && battleId == 9) {
					clearResult();
					setSnapshot(captureBattleScreen());
					hero.gaugeCurrent = 20;
					hero.finished = false;
					hero.restoreState();
					setState((byte) 6);
					releaseBattleEnemies();
					dialogue.active = true;
					dialogue.dialogueId = 8;
					if (skills.containsTask(2)) {
						skills.finished[skills.indexOfTask(2)] = true;
					}
				} else {
					setState((byte) 5);
					return;
				}
			}
			break;
		}
		case 4: {
			enterWin();
			break;
		}
		// The lose state keeps updating enemies and the hero so their animations continue under
		// the banner; enterLose loads its art only once.
		case 5: {
			enterLose();
			for (int i = 0; i < battleEnemies.length; i++) {
				battleEnemies[i].updateState();
			}
			hero.updateFight();
			break;
		}
		case 7: {
			loadBigMapAsync();
			break;
		}
		case 8: {
			enterDefeat();
			break;
		}
		}
	}

	/**
	 * Runs each frame of state 7. On the first frame after resetStage it picks a tip and, unless
	 * the data is already ready, starts a thread that sets selectedChapter to the current stage
	 * and loads the nine bigmap images and the chapter points, raising progress with a pause of
	 * sleepInterval between steps. Once sceneReady is set, each frame advances bounceFrame through
	 * 0..10.
	 */
	private void loadBigMapAsync() {
		if (needInit) {
			tipIndex = Math.abs(random.nextInt() % 10);
			needInit = false;
			if (!sceneReady) {
				new Thread() {
					public final void run() {
						selectedChapter = stageIndex;
						progress++;
						try {
							Thread.sleep(sleepInterval);
						} catch (Exception e) {
						}
						progress++;
						try {
							Thread.sleep(sleepInterval);
						} catch (Exception e) {
						}
						progress++;
						try {
							Thread.sleep(sleepInterval);
						} catch (Exception e) {
						}
						progress++;
						try {
							Thread.sleep(sleepInterval);
						} catch (Exception e) {
						}
						progress++;
						try {
							Thread.sleep(sleepInterval);
						} catch (Exception e) {
						}
						Image[] resources = new Image[9];
						progress++;
						try {
							Thread.sleep(sleepInterval);
						} catch (Exception e) {
						}
						for (int i = 0; i < resources.length; i++) {
							resources[i] = GraphicsUtil.loadImage(new StringBuffer().append("/pic/bigmap").append(i).append(".png").toString());
							progress++;
							try {
								Thread.sleep(sleepInterval);
							} catch (Exception e) {
							}
						}
						bigMapImages = resources;
						progress++;
						try {
							Thread.sleep(sleepInterval);
						} catch (Exception e) {
						}
						progress++;
						try {
							Thread.sleep(sleepInterval);
						} catch (Exception e) {
						}
						// Top-left point of each chapter's marker on the map, indexed by chapter
						// 0..4.
						int[][] bigMapPoints = new int[][] {
							{ 66, 111 }, { 26, 20 }, { 111, 224 }, { 206, 98 }, { 157, -1 }
						};
						progress++;
						try {
							Thread.sleep(sleepInterval);
						} catch (Exception e) {
						}
						GameScene.this.bigMapPoints = bigMapPoints;
						progress++;
						try {
							Thread.sleep(sleepInterval);
						} catch (Exception e) {
						}
						progress++;
						try {
							Thread.sleep(sleepInterval);
						} catch (Exception e) {
						}
						System.gc();
						progress++;
						try {
							Thread.sleep(sleepInterval);
						} catch (Exception e) {
						}
						// Set only after the images and points are stored in their fields;
						// paintMapSelect draws the map only once this is true.
						sceneReady = true;
					}
				}.start();
			}
		}
		if (sceneReady) {
			bounceFrame++;
			if (bounceFrame > 10) {
				bounceFrame = 0;
			}
		}
	}

	/**
	 * Frees the chapter-map data and rearms loadBigMapAsync with needInit and progress 0, so the
	 * next visit to state 7 loads it again. It also clears sceneReady, which the following loading
	 * or field state needs to start false.
	 */
	private void resetStage() {
		if (bigMapImages != null) {
			bigMapImages = null;
		}
		if (bigMapPoints != null) {
			bigMapPoints = null;
		}
		sceneReady = false;
		needInit = true;
		progress = 0;
		bounceFrame = 0;
		System.gc();
	}

	/**
	 * True when every battle enemy is paused; an empty array also gives true.
	 */
	protected final boolean allEnemiesDefeated() {
		for (int i = 0; i < battleEnemies.length; i++) {
			if (!battleEnemies[i].paused) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when every battle enemy has turnDone; an empty array also gives true.
	 */
	private boolean allEnemiesActed() {
		for (int i = 0; i < battleEnemies.length; i++) {
			if (!battleEnemies[i].turnDone) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Loads the lose banner once per result screen and resets the drop and fill counters;
	 * clearResult clears sceneReady again when the screen ends.
	 */
	private void enterLose() {
		if (!sceneReady) {
			resultImage = GraphicsUtil.loadImage("/pic/lose.png");
			resultRow = -1;
			animTick = 0;
			resultStep = 0;
			sceneReady = true;
		}
	}

	/**
	 * The same setup as enterLose, for state 8, which the falling camera enters when the hero
	 * passes below the view.
	 */
	private void enterDefeat() {
		if (!sceneReady) {
			resultImage = GraphicsUtil.loadImage("/pic/lose.png");
			resultRow = -1;
			animTick = 0;
			resultStep = 0;
			sceneReady = true;
		}
	}

	/**
	 * Runs once per win, guarded by sceneReady. The gold is the sum of goldDrop over the battle
	 * enemies and is added to inventory.money, which the shop spends. Each drop
	 * is offered to the inventory, and a drop the inventory refuses becomes -1 so the screen skips
	 * it.
	 */
	private void enterWin() {
		if (!sceneReady) {
			effects.removeAllElements();
			resultImage = GraphicsUtil.loadImage("/pic/win.png");
			rewardBaseImage = GraphicsUtil.loadImage("/pic/getb.png");
			rewardMidImage = GraphicsUtil.loadImage("/pic/getm.png");
			rewardShown = 0;
			rewardTotal = 0;
			rewardIds = new int[battleEnemies.length];
			for (int i = 0; i < battleEnemies.length; i++) {
				rewardTotal += battleEnemies[i].goldDrop;
				rewardIds[i] = battleEnemies[i].dropType;
				if (rewardIds[i] != -1) {
					// hasItemReward records whether any drop was taken, which decides whether
					// paintRewards runs its item phases and whether getp.png is loaded.
					if (!inventory.addItem(rewardIds[i])) {
						rewardIds[i] = -1;
					} else {
						hasItemReward = true;
					}
				}
			}
			inventory.money += rewardTotal;

			if (hasItemReward)
				rewardItemImage = GraphicsUtil.loadImage("/pic/getp.png");
			resultRow = -1;
			animTick = 0;
			resultStep = 0;

			sceneReady = true;
		}
	}


	/**
	 * Returns every result-screen field to its start value, including resultRow -1 and sceneReady
	 * false, so the next enter method prepares a fresh screen.
	 */
	private void clearResult() {
		if (resultImage != null) {
			resultImage = null;
		}
		if (rewardBaseImage != null) {
			rewardBaseImage = null;
		}
		if (rewardMidImage != null) {
			rewardMidImage = null;
		}
		if (rewardItemImage != null) {
			rewardItemImage = null;
		}
		if (rewardIds != null) {
			rewardIds = null;
		}
		rewardShown = 0;
		rewardTotal = 0;
		resultRow = -1;
		animTick = 0;
		resultStep = 0;
		hasItemReward = false;
		sceneReady = false;
	}

	/**
	 * Puts the loading screen back to its first-frame values, sets progressMax back to 25 and
	 * drops the loading images and the smoke animation.
	 */
	private void resetLoading() {
		needInit = true;
		sceneReady = false;
		smokePlaying = false;
		smokeDone = false;
		bumping = false;
		progress = 0;
		progressMax = 25;
		loadOffset = 0;
		loadFrame = 0;
		smokeEffect = null;
		loadUiImage = null;
		loadRoundImage = null;
		loadWordsImage = null;
		loadBackImage = null;

		System.gc();
	}

	/**
	 * Starts the background load once per visit to state 0. The loading-screen images are loaded
	 * on the calling thread first so paintLoadingRound can draw at once; the thread then makes the
	 * smoke animation, loads session assets on the first run or releases the previous stage's data
	 * on later runs, loads the map and area, loads enemies and alert fonts for stages 1..4 or NPC
	 * art and positions for stage 0, and sets sceneReady last.
	 */
	private void enterLoading() {
		if (needInit) {
			needInit = false;
			tipIndex = Math.abs(random.nextInt() % 10);
			loadRoundImage = GraphicsUtil.loadImage("/pic/loadRound.png");
			loadUiImage = GraphicsUtil.loadImage("/pic/loadUI.png");
			loadWordsImage = GraphicsUtil.loadImage("/pic/loadWords.png");
			loadBackImage = GraphicsUtil.loadImage("/pic/loadBack.png");
			new Thread() {
				public final void run() {
					// smokePlaying is set only after smokeEffect exists, because paintLoadingRound
					// draws smokeEffect whenever smokePlaying is true.
					smokeEffect = new Animation("loadSmoke", 4, 4);
					if (!resourcesLoaded) {
						resourcesLoaded = true;
						hero.loadResources();
						smokePlaying = true;
						hero.loadFightAssets();
						loadNumberFonts();
						loadMenuAssets();
					} else {
						smokePlaying = true;
						unloadEnemySprites();
						unloadAlertFonts();
						map.release();
						menu.unload();
					}
					map.loadMap(stageIndex);
					map.loadArea(stageIndex, subStage);
					// loadEnemySprites must run before loadStageEnemies, which reads the
					// enemyCounts row it loads.
					if (stageIndex != 0) {
						loadEnemySprites();
						loadStageEnemies();
						loadAlertFonts();
					} else {
						menu.loadImages();
						menu.loadPositions();
					}
					sceneReady = true;
				}
			}.start();
		}
	}

	/**
	 * A key press while loading starts the jitter; a press during a running jitter does not
	 * restart it. The key code is not used.
	 */
	private void startBump(int keyCode) {
		if (!bumping) {
			bumping = true;
		}
	}

	/**
	 * Routes a key by state. In the field the story dialogue takes the key first, then the save
	 * banner, then the closed-menu actions (hero movement, NPC dialogs, shop and tasks), and last
	 * the open menu by menuMode. States 2, 4 and 5 ignore keys.
	 */
	protected final void keyPressed(int keyCode) {
		Object verifyToken = null;
		if(GameCanvas.verifyString7()) return;
		switch (state) {
		case 0: {
			startBump(keyCode);
			break;
		}
		case 4: {
			break;
		}
		case 7: {
			// Left and right wrap through chapters 0..4 and restart the bounce so the pointer
			// shows at once.
			if (keyCode == GameConstants.keyLeft || keyCode == GameConstants.key4) {
				selectedChapter--;
				bounceFrame = 0;
				if (selectedChapter < 0) {
					selectedChapter = 4;
				}
			} else if (keyCode == GameConstants.keyRight || keyCode == GameConstants.key6) {
				selectedChapter++;
				bounceFrame = 0;
				if (selectedChapter > 4) {
					selectedChapter = 0;
				}
			} else if (keyCode == GameConstants.keySelect || keyCode == GameConstants.key5) {
				// Picking the current chapter skips the loading state and re-enters the field at
				// subStage 0. Another chapter needs stageUnlocked and goes through the loading state.
				if (selectedChapter == stageIndex) {
					subStage = 0;
					map.loadArea(stageIndex, subStage);
					if(stageIndex != 0){
						loadStageEnemies();
					}else{
						menu.loadPositions();
					}
					setState((byte) 1);
					hero.setStartPosition(stageIndex);
					resetStage();
				} else {
					// A chapter still locked ignores the select key.
					if (stageUnlocked[selectedChapter]) {
						stageIndex = selectedChapter;
						subStage = 0;
						hero.setStartPosition(stageIndex);
						resetStage();
						setState((byte) 0);
					}
				}
			}
			break;
		}
		// Any key on the victory screen returns to the main canvas and releases the stage data.
		case 9: {
			mainCanvas.setScene((byte) 2);
			clearResult();
			unloadEnemySprites();
			unloadAlertFonts();
			map.release();
			menu.unload();
			break;
		}
		case 5: {
			break;
		}
		// Battle keys go to the story dialogue first, then to the hero while no menu is open; the
		// rest handles the bag (mode 7) and the use-item choice (mode 9) when a menu is open in
		// battle.
		case 3: {
			if (dialogue.active) {
				dialogue.onKey(keyCode);
				return;
			}
			if (!menuOpen) {
				hero.onFightKey(keyCode);
				return;
			}
			if (keyCode == GameConstants.keyUp || keyCode == GameConstants.key2) {
				switch (menuMode) {
				case 7:
					inventory.scrollLine--;
					break;
				case 9:
					menuSubCursor--;
					if (menuSubCursor < 0) {
						menuSubCursor = 1;
					}
					break;
				}
			} else if (keyCode == GameConstants.keyDown || keyCode == GameConstants.key8) {
				switch (menuMode) {
				case 7:
					inventory.scrollLine++;
					break;
				case 9:
					menuSubCursor++;
					if (menuSubCursor > 1) {
						menuSubCursor = 0;
					}
					break;
				}
			} else if (keyCode == GameConstants.keyLeft || keyCode == GameConstants.key4) {
				// Moving left or right in the bag wraps over slots 0..8 and restarts the item text
				// at its top.
				switch (menuMode) {
				case 7:
					inventory.scrollLine = 0;
					menuCursor--;
					if (menuCursor < 0) {
						menuCursor = 8;
					}
					break;
				}
			} else if (keyCode == GameConstants.keyRight || keyCode == GameConstants.key6) {
				switch (menuMode) {
				case 7:
					inventory.scrollLine = 0;
					menuCursor++;
					if (menuCursor > 8) {
						menuCursor = 0;
					}
					break;
				}
			} else if (keyCode == GameConstants.keySelect || keyCode == GameConstants.key5) {
				switch (menuMode) {
				case 7:
					if (inventory.canUseItem(menuCursor)) {
						menuMode = 9;
						menuSubCursor = 0;
					}
					break;
				case 9:
					switch (menuSubCursor) {
					case 0:
						// Using an item in battle closes the menu; the hero's action 15 carries it
						// out through itemSlot.
						hero.itemSlot = menuCursor;
						hero.setState((byte) 15);
						menuOpen = false;
						menuMode = -1;
						menuCursor = 0;
						inventory.scrollLine = 0;
						menuSubCursor = 0;
						break;
					case 1:
						menuMode = 7;
						menuSubCursor = 0;
						break;
					}
					break;
				}
			} else if (keyCode == GameConstants.keySoftLeft) {
				switch (menuMode) {
				case 7:
					menuOpen = false;
					menuMode = -1;
					menuCursor = 0;
					inventory.scrollLine = 0;
					break;
				case 9:
					menuMode = 7;
					menuSubCursor = 0;
					break;
				}
			}
			break;
		}
		case 2: {
			break;
		}
		case 1: {
			if (dialogue.active) {
				dialogue.onKey(keyCode);
			} else if (map.active) {
				if (keyCode == GameConstants.keySelect || keyCode == GameConstants.key5) {
					map.active = false;
				}
			} else {
				if (!menuOpen) {
					// The right soft key opens the system menu when no NPC dialog is open; inside
					// the shop list (NPC 2, menu state 1) it buys the selected goods instead.
					if (keyCode == GameConstants.keySoftRight) {
						if (!menu.dialogOpen) {
							menuOpen = true;
							menuMode = 0;
							menuCursor = 0;
						} else {
							switch (menu.findTouchedNpc()) {
							case 2:
								switch (menu.menuState) {
								case 1:
									// When money is short, no purchase is made and dialogue state
									// 4 is shown. Otherwise the item is added, its price deducted
									// if the bag took it, and dialogue state 5 is shown.
									if (inventory.money < inventory.catalog.getPrice(menuCursor)) {
										menuCursor = 0;
										menu.textScroll = 0;
										menu.menuState = 2;
										menu.dialogStates[menu.findTouchedNpc()] = 4;
									} else {
										if (inventory.addItem(menuCursor))
											inventory.money = inventory.money - inventory.catalog.getPrice(menuCursor);
										menuCursor = 0;
										menu.textScroll = 0;
										menu.menuState = 2;
										menu.dialogStates[menu.findTouchedNpc()] = 5;
									}
									break;
								}
								break;
							}
						}
					} else if(keyCode == GameConstants.keySoftLeft){
						// The left soft key opens the character menu (mode 1) outside a dialog;
						// inside the shop list it leaves the shop with dialog state 6.
						if (!menu.dialogOpen) {
							menuOpen = true;
							menuMode = 1;
							menuCursor = 0;
						} else {
							switch (menu.findTouchedNpc()) {
							case 2:
								switch (menu.menuState) {
								case 1:
									menuCursor = 0;
									menu.textScroll = 0;
									menu.menuState = 2;
									menu.dialogStates[menu.findTouchedNpc()] = 6;
									break;
								}
								break;
							}
						}
					} else {
						// Keys other than select move the hero only while no NPC dialog is open
						// and then fall through to the dialog handling below; select with no NPC
						// in reach also goes to the hero.
						if (keyCode != GameConstants.key5 && keyCode != GameConstants.keySelect) {
							if (!menu.dialogOpen) {
								hero.onKeyPressed(keyCode);
							}
						} else if (menu.findTouchedNpc() == -1) {
							hero.onKeyPressed(keyCode);
						} else if (!menu.dialogOpen) {
							menu.dialogOpen = true;
							menu.textScroll = 0;
							// Three cases: the task list is full (findFreeSlot is -1), it holds
							// tasks with room left, or it is empty. With a full list NPCs only pay
							// out finished tasks and never offer new ones; with room they also
							// offer the next task of their chain by setting menu state 1, a dialog
							// state and skills.lastIndex.
							if (skills.hasAnyTask()) {
								if (skills.findFreeSlot() == -1) {
									switch (menu.findTouchedNpc()) {
									// NPC 4 checks tasks 0, 1, 8 and 10 in that order and pays the
									// first finished one. Each payout frees the slot with -1, sets
									// the repeated flag, clears the task's progress counter
									// (indices 0, 1, 3, 4) and compacts the list; tasks 1, 8 and
									// 10 also take items back: 5 of item 7, 10 of item 9, 10 of
									// item 10.
									case 4:
										if (skills.containsTask(0)
												&& skills.finished[skills.indexOfTask(0)]) {
											menu.menuState = 5;
											menu.dialogStates[menu.findTouchedNpc()] = 3;
											inventory.money = inventory.money + 20;
											skills.taskIds[skills.indexOfTask(0)] = -1;
											if (!skills.repeated[0]) {
												skills.repeated[0] = true;
											}
											skills.progress[0] = 0;
											skills.compactSlots();
											return;
										} else if (skills.containsTask(1)
												&& skills.finished[skills.indexOfTask(1)]) {
											menu.menuState = 5;
											menu.dialogStates[menu.findTouchedNpc()] = 4;
											inventory.money = inventory.money + 30;
											skills.taskIds[skills.indexOfTask(1)] = -1;
											if (!skills.repeated[1]) {
												skills.repeated[1] = true;
											}
											skills.progress[1] = 0;
											inventory.removeItem(7, 5);
											skills.compactSlots();
											return;
										} else if (skills.containsTask(8)
												&& skills.finished[skills.indexOfTask(8)]) {
											// Task 8 pays item 3, so when the bag cannot accept
											// one the task is kept and dialog state 14 is shown.
											if (inventory.canAcceptItem(3)) {
												menu.menuState = 5;
												menu.dialogStates[menu.findTouchedNpc()] = 5;
												inventory.addItem(3);
												skills.taskIds[skills.indexOfTask(8)] = -1;
												if (!skills.repeated[8]) {
													skills.repeated[8] = true;
												}
												skills.progress[3] = 0;
												inventory.removeItem(9, 10);
												skills.compactSlots();
												return;
											} else {
												menu.menuState = 2;
												menu.dialogStates[menu.findTouchedNpc()] = 14;
												return;
											}
										} else if (skills.containsTask(10)
												&& skills.finished[skills.indexOfTask(10)]) {
											menu.menuState = 5;
											menu.dialogStates[menu.findTouchedNpc()] = 6;
											// The first payout of task 10 lifts the hero to
											// magicMax 3 with gauge 600 and power 300; later
											// payouts give 150 gold instead.
											if (!skills.repeated[10]) {
												skills.repeated[10] = true;
												hero.magicMax = 3;
												hero.gaugeCurrent = 600;
												hero.gaugeMax = 600;
												hero.powerCurrent = 300;
												hero.powerMax = 300;
											} else {
												inventory.money = inventory.money + 150;
											}
											skills.taskIds[skills.indexOfTask(10)] = -1;
											skills.progress[4] = 0;
											inventory.removeItem(10, 10);
											skills.compactSlots();
											return;
										} else {
											// With nothing to pay and a full list, NPC 4 shows
											// dialog state 13 instead of opening its task menu.
											menu.menuState = 2;
											menu.dialogStates[menu.findTouchedNpc()] = 13;
											return;
										}
									// NPC 6's chain is gated by repeated flags: task 3 after task
									// 2, task 6 after task 4, task 11 after task 10. The first
									// open gate decides: a held unfinished task shows state 6, a
									// finished one is paid, and with no task held a full list only
									// resets to menu state 0.
									case 6:
										if (skills.isRepeated(2)
												&& !skills.isRepeated(3)) {
											if (skills.containsTask(3)
													&& !skills.finished[skills.indexOfTask(3)]) {
												menu.menuState = 0;
												menu.dialogStates[menu.findTouchedNpc()] = 6;
												return;
											} else if (skills.containsTask(3)
													&& skills.finished[skills.indexOfTask(3)]) {
												// Task 3 pays two of item 2 plus 20 gold, so
												// canStack checks room for both before anything is
												// added; without room the task is kept and state 8
												// is shown.
												if (inventory.canStack(2, 2)) {
													menu.menuState = 3;
													menu.dialogStates[menu.findTouchedNpc()] = 7;
													inventory.addItem(2);
													inventory.addItem(2);
													inventory.money += 20;
													skills.taskIds[skills.indexOfTask(3)] = -1;
													if (!skills.repeated[3]) {
														skills.repeated[3] = true;
													}
													skills.compactSlots();
													return;
												} else {
													menu.menuState = 0;
													menu.dialogStates[menu.findTouchedNpc()] = 8;
													return;
												}
											} else if (!skills.containsTask(3)) {
												menu.menuState = 0;
												return;
											}
											break;
										} else if (skills.isRepeated(4)
												&& !skills.isRepeated(6)) {
											if (skills.containsTask(6)
													&& !skills.finished[skills.indexOfTask(6)]) {
												menu.menuState = 0;
												menu.dialogStates[menu.findTouchedNpc()] = 6;
												return;
											} else if (skills.containsTask(6)
													&& skills.finished[skills.indexOfTask(6)]) {
												// Task 6 pays item 6, 100 gold and the second hero
												// tier: gauge 500, power 200, magicMax 2.
												if (inventory.canAcceptItem(6)) {
													menu.menuState = 3;
													menu.dialogStates[menu.findTouchedNpc()] = 10;
													inventory.addItem(6);
													inventory.money = inventory.money + 100;
													skills.taskIds[skills.indexOfTask(6)] = -1;
													if (!skills.repeated[6]) {
														skills.repeated[6] = true;
													}
													hero.gaugeCurrent = 500;
													hero.gaugeMax = 500;
													hero.powerCurrent = 200;
													hero.powerMax = 200;
													hero.magicMax = 2;
													skills.compactSlots();
													return;
												} else {
													menu.menuState = 0;
													menu.dialogStates[menu.findTouchedNpc()] = 8;
													return;
												}
											} else if (!skills.containsTask(6)) {
												menu.menuState = 0;
												return;
											}
											break;
										} else if (skills.isRepeated(10) && !skills.isRepeated(11)) {
											if (skills.containsTask(11) && !skills.finished[skills.indexOfTask(11)]) {
												menu.menuState = 0;
												menu.dialogStates[menu.findTouchedNpc()] = 6;
												return;
											} else if (skills.containsTask(11) && skills.finished[skills.indexOfTask(11)]) {
												skills.repeated[11] = true;
												skills.taskIds[skills.indexOfTask(11)] = -1;
												skills.compactSlots();
												dialogue.active = true;
												dialogue.dialogueId = 13;
												return;
											} else if (!skills.containsTask(11)) {
												menu.menuState = 0;
												return;
											}
											break;
										} else {
											menu.menuState = 0;
											return;
										}
									// NPC 7 offers only task 4, open once task 3 has its repeated
									// flag. The first payout gives the first hero tier (gauge 450,
									// power 150, magicMax 1), later payouts 100 gold; both take
									// back 10 of item 8 and clear progress counter 2.
									case 7:
										if (skills.isRepeated(3)) {
											if (skills.containsTask(4) && !skills.finished[skills.indexOfTask(4)]) {
												menu.menuState = 0;
												menu.dialogStates[menu.findTouchedNpc()] = 6;
												return;
											} else if (skills.containsTask(4) && skills.finished[skills.indexOfTask(4)]) {
												if (!skills.repeated[4]) {
													skills.repeated[4] = true;
													menu.menuState = 3;
													menu.dialogStates[menu.findTouchedNpc()] = 7;
													skills.taskIds[skills.indexOfTask(4)] = -1;
													hero.gaugeCurrent = 450;
													hero.gaugeMax = 450;
													hero.powerCurrent = 150;
													hero.powerMax = 150;
													hero.magicMax = 1;
												} else {
													inventory.money += 100;
													menu.menuState = 3;
													menu.dialogStates[menu.findTouchedNpc()] = 7;
													skills.taskIds[skills.indexOfTask(4)] = -1;
												}
												inventory.removeItem(8, 10);
												skills.progress[2] = 0;
												skills.compactSlots();
												return;
											} else if (!skills.containsTask(4)) {
												menu.menuState = 0;
												return;
											}
											break;
										} else {
											menu.menuState = 0;
											return;
										}
									// NPC 8's chain: task 2 after task 1, task 7 after task 6,
									// task 9 after task 8. Task 2 pays two of item 0; tasks 7 and
									// 9 each pay item 6 plus 60 and 150 gold respectively.
									case 8:
										if (skills.isRepeated(1) && !skills.isRepeated(2)) {
											if (skills.containsTask(2) && !skills.finished[skills.indexOfTask(2)]) {
												menu.menuState = 0;
												menu.dialogStates[menu.findTouchedNpc()] = 10;
												return;
											} else if (skills.containsTask(2)
													&& skills.finished[skills.indexOfTask(2)]) {
												if (inventory.canStack(0, 2)) {
													menu.menuState = 3;
													menu.dialogStates[menu.findTouchedNpc()] = 11;
													inventory.addItem(0);
													inventory.addItem(0);
													skills.taskIds[skills.indexOfTask(2)] = -1;
													if (!skills.repeated[2]) {
														skills.repeated[2] = true;
													}
													skills.compactSlots();
													return;
												} else {
													menu.menuState = 0;
													menu.dialogStates[menu.findTouchedNpc()] = 12;
													return;
												}
											} else if (!skills.containsTask(2)) {
												menu.menuState = 0;
												return;
											}
											break;
										} else if (skills.isRepeated(6) && !skills.isRepeated(7)) {
											if (skills.containsTask(7) && !skills.finished[skills.indexOfTask(7)]) {
												menu.menuState = 0;
												menu.dialogStates[menu.findTouchedNpc()] = 13;
												return;
											} else if (skills.containsTask(7) && skills.finished[skills.indexOfTask(7)]) {
												if (inventory.canAcceptItem(6)) {
													menu.menuState = 3;
													menu.dialogStates[menu.findTouchedNpc()] = 11;
													inventory.addItem(6);
													inventory.money += 60;
													skills.taskIds[skills.indexOfTask(7)] = -1;
													if (!skills.repeated[7]) {
														skills.repeated[7] = true;
													}
													skills.compactSlots();
													return;
												} else {
													menu.menuState = 0;
													menu.dialogStates[menu.findTouchedNpc()] = 12;
													return;
												}
											} else if (!skills.containsTask(7)) {
												menu.menuState = 0;
												return;
											}
											break;
										} else if (skills.isRepeated(8) && !skills.isRepeated(9)) {
											if (skills.containsTask(9) && !skills.finished[skills.indexOfTask(9)]) {
												menu.menuState = 0;
												menu.dialogStates[menu.findTouchedNpc()] = 13;
												return;
											} else if (skills.containsTask(9) && skills.finished[skills.indexOfTask(9)]) {
												if (inventory.canAcceptItem(6)) {
													menu.menuState = 3;
													menu.dialogStates[menu.findTouchedNpc()] = 11;
													inventory.addItem(6);
													inventory.money += 150;
													skills.taskIds[skills.indexOfTask(9)] = -1;
													if (!skills.repeated[9]) {
														skills.repeated[9] = true;
													}
													skills.compactSlots();
													return;
												} else {
													menu.menuState = 0;
													menu.dialogStates[menu.findTouchedNpc()] = 12;
													return;
												}
											} else if (!skills.containsTask(9)) {
												menu.menuState = 0;
												return;
											}
											break;
										} else {
											menu.menuState = 0;
											return;
										}
									// Any other NPC just resets to menu state 0 so its dialog
									// shows.
									default:
										menu.menuState = 0;
										return;
									}
								} else {
									// The same payouts as with a full list, but an NPC whose open
									// gate has no task held now offers it: menu state 1, a dialog
									// state for the offer, and skills.lastIndex set to the task id
									// that acceptance will store.
									switch (menu.findTouchedNpc()) {
									case 4:
										if (skills.containsTask(0)
												&& skills.finished[skills.indexOfTask(0)]) {
											menu.menuState = 5;
											menu.dialogStates[menu.findTouchedNpc()] = 3;
											inventory.money = inventory.money + 20;
											skills.taskIds[skills.indexOfTask(0)] = -1;
											if (!skills.repeated[0]) {
												skills.repeated[0] = true;
											}
											skills.progress[0] = 0;
											skills.compactSlots();
											return;
										} else if (skills.containsTask(1)
												&& skills.finished[skills.indexOfTask(1)]) {
											menu.menuState = 5;
											menu.dialogStates[menu.findTouchedNpc()] = 4;
											inventory.money = inventory.money + 30;
											skills.taskIds[skills.indexOfTask(1)] = -1;
											if (!skills.repeated[1]) {
												skills.repeated[1] = true;
											}
											skills.progress[1] = 0;
											inventory.removeItem(7, 5);
											skills.compactSlots();
											return;
										} else if (skills.containsTask(8)
												&& skills.finished[skills.indexOfTask(8)]) {
											if (inventory.canAcceptItem(3)) {
												menu.menuState = 5;
												menu.dialogStates[menu.findTouchedNpc()] = 5;
												inventory.addItem(3);
												skills.taskIds[skills.indexOfTask(8)] = -1;
												if (!skills.repeated[8]) {
													skills.repeated[8] = true;
												}
												skills.progress[3] = 0;
												inventory.removeItem(9, 10);
												skills.compactSlots();
												return;
											} else {
												menu.menuState = 2;
												menu.dialogStates[menu.findTouchedNpc()] = 14;
												return;
											}
										} else if (skills.containsTask(10)
												&& skills.finished[skills.indexOfTask(10)]) {
											menu.menuState = 5;
											menu.dialogStates[menu.findTouchedNpc()] = 6;
											if (!skills.repeated[10]) {
												skills.repeated[10] = true;
												hero.magicMax = 3;
												hero.gaugeCurrent = 600;
												hero.gaugeMax = 600;
												hero.powerCurrent = 300;
												hero.powerMax = 300;
											} else {
												inventory.money = inventory.money + 150;
											}
											skills.taskIds[skills.indexOfTask(10)] = -1;
											skills.progress[4] = 0;
											inventory.removeItem(10, 10);
											skills.compactSlots();
											return;
										} else {
											// With nothing to pay and room left, NPC 4 opens its
											// own menu at state 0, from which its task list is
											// reached.
											menu.menuState = 0;
											return;
										}
									case 6:
										if (skills.isRepeated(2) && !skills.isRepeated(3)) {
											if (skills.containsTask(3) && !skills.finished[skills.indexOfTask(3)]) {
												menu.menuState = 0;
												menu.dialogStates[menu.findTouchedNpc()] = 6;
												return;
											} else if (skills.containsTask(3) && skills.finished[skills.indexOfTask(3)]) {
												if (inventory.canStack(2, 2)) {
													menu.menuState = 3;
													menu.dialogStates[menu.findTouchedNpc()] = 7;
													inventory.addItem(2);
													inventory.addItem(2);
													inventory.money = inventory.money + 20;
													skills.taskIds[skills.indexOfTask(3)] = -1;
													if (!skills.repeated[3]) {
														skills.repeated[3] = true;
													}
													skills.compactSlots();
													return;
												} else {
													menu.menuState = 0;
													menu.dialogStates[menu.findTouchedNpc()] = 8;
													return;
												}
											} else if (!skills.containsTask(3)) {
												// Offers task 3; NPC 6's acceptance handler later
												// stores skills.lastIndex in a free slot.
												menu.menuState = 1;
												menu.dialogStates[menu.findTouchedNpc()] = 3;
												skills.lastIndex = 3;
												return;
											}
											break;
										} else if (skills.isRepeated(4) && !skills.isRepeated(6)) {
											if (skills.containsTask(6) && !skills.finished[skills.indexOfTask(6)]) {
												menu.menuState = 0;
												menu.dialogStates[menu.findTouchedNpc()] = 6;
												return;
											} else if (skills.containsTask(6)
													&& skills.finished[skills.indexOfTask(6)]) {
												if (inventory.canAcceptItem(6)) {
													menu.menuState = 3;
													menu.dialogStates[menu.findTouchedNpc()] = 10;
													inventory.addItem(6);
													inventory.money = inventory.money + 100;
													skills.taskIds[skills.indexOfTask(6)] = -1;
													if (!skills.repeated[6]) {
														skills.repeated[6] = true;
													}
													hero.gaugeCurrent = 500;
													hero.gaugeMax = 500;
													hero.powerCurrent = 200;
													hero.powerMax = 200;
													hero.magicMax = 2;
													skills.compactSlots();
													return;
												} else {
													menu.menuState = 0;
													menu.dialogStates[menu.findTouchedNpc()] = 8;
													return;
												}
											} else if (!skills.containsTask(6)) {
												menu.menuState = 1;
												menu.dialogStates[menu.findTouchedNpc()] = 9;
												skills.lastIndex = 6;
												return;
											}
											break;
										} else if (skills.isRepeated(10) && !skills.isRepeated(11)) {
											if (skills.containsTask(11) && !skills.finished[skills.indexOfTask(11)]) {
												menu.menuState = 0;
												menu.dialogStates[menu.findTouchedNpc()] = 6;
												return;
											} else if (skills.containsTask(11) && skills.finished[skills.indexOfTask(11)]) {
												skills.repeated[11] = true;
												skills.taskIds[skills.indexOfTask(11)] = -1;
												skills.compactSlots();
												dialogue.active = true;
												dialogue.dialogueId = 13;
												return;
											} else if (!skills.containsTask(11)) {
												menu.menuState = 1;
												menu.dialogStates[menu.findTouchedNpc()] = 11;
												skills.lastIndex = 11;
												return;
											}
											break;
										} else {
											menu.menuState = 0;
											return;
										}
									case 7:
										if (skills.isRepeated(3)) {
											if (skills.containsTask(4) && !skills.finished[skills.indexOfTask(4)]) {
												menu.menuState = 0;
												menu.dialogStates[menu.findTouchedNpc()] = 6;
												return;
											} else if (skills.containsTask(4) && skills.finished[skills.indexOfTask(4)]) {
												if (!skills.repeated[4]) {
													skills.repeated[4] = true;
													menu.menuState = 3;
													menu.dialogStates[menu.findTouchedNpc()] = 7;
													skills.taskIds[skills.indexOfTask(4)] = -1;
													hero.gaugeCurrent = 450;
													hero.gaugeMax = 450;
													hero.powerCurrent = 150;
													hero.powerMax = 150;
													hero.magicMax = 1;
												} else {
													inventory.money += 100;
													menu.menuState = 3;
													menu.dialogStates[menu.findTouchedNpc()] = 7;
													skills.taskIds[skills.indexOfTask(4)] = -1;
												}
												inventory.removeItem(8, 10);
												skills.progress[2] = 0;
												skills.compactSlots();
												skills.compactSlots();
												return;
											} else if (!skills.containsTask(4)) {
												menu.menuState = 1;
												menu.dialogStates[menu.findTouchedNpc()] = 3;
												skills.lastIndex = 4;
												return;
											}
											break;
										} else {
											menu.menuState = 0;
											return;
										}
									case 8:
										if (skills.isRepeated(1) && !skills.isRepeated(2)) {
											if (skills.containsTask(2) && !skills.finished[skills.indexOfTask(2)]) {
												menu.menuState = 0;
												menu.dialogStates[menu.findTouchedNpc()] = 10;
												return;
											} else if (skills.containsTask(2)
													&& skills.finished[skills.indexOfTask(2)]) {
												if (inventory.canStack(0, 2)) {
													menu.menuState = 3;
													menu.dialogStates[menu.findTouchedNpc()] = 11;
													inventory.addItem(0);
													inventory.addItem(0);
													skills.taskIds[skills.indexOfTask(2)] = -1;
													if (!skills.repeated[2]) {
														skills.repeated[2] = true;
													}
													skills.compactSlots();
													return;
												} else {
													menu.menuState = 0;
													menu.dialogStates[menu.findTouchedNpc()] = 12;
													return;
												}
											} else if (!skills.containsTask(2)) {
												menu.menuState = 1;
												menu.dialogStates[menu.findTouchedNpc()] = 6;
												skills.lastIndex = 2;
												return;
											}
											break;
										} else if (skills.isRepeated(6) && !skills.isRepeated(7)) {
											if (skills.containsTask(7) && !skills.finished[skills.indexOfTask(7)]) {
												menu.menuState = 0;
												menu.dialogStates[menu.findTouchedNpc()] = 13;
												return;
											} else if (skills.containsTask(7) && skills.finished[skills.indexOfTask(7)]) {
												if (inventory.canAcceptItem(6)) {
													menu.menuState = 3;
													menu.dialogStates[menu.findTouchedNpc()] = 11;
													inventory.addItem(6);
													inventory.money += 60;
													skills.taskIds[skills.indexOfTask(7)] = -1;
													if (!skills.repeated[7]) {
														skills.repeated[7] = true;
													}
													skills.compactSlots();
													return;
												} else {
													menu.menuState = 0;
													menu.dialogStates[menu.findTouchedNpc()] = 12;
													return;
												}
											} else if (!skills.containsTask(7)) {
												menu.menuState = 1;
												menu.dialogStates[menu.findTouchedNpc()] = 14;
												skills.lastIndex = 7;
												return;
											}
											break;
										} else if (skills.isRepeated(8) && !skills.isRepeated(9)) {
											if (skills.containsTask(9) && !skills.finished[skills.indexOfTask(9)]) {
												menu.menuState = 0;
												menu.dialogStates[menu.findTouchedNpc()] = 13;
												return;
											} else if (skills.containsTask(9) && skills.finished[skills.indexOfTask(9)]) {
												if (inventory.canAcceptItem(6)) {
													menu.menuState = 3;
													menu.dialogStates[menu.findTouchedNpc()] = 11;
													inventory.addItem(6);
													inventory.money += 150;
													skills.taskIds[skills.indexOfTask(9)] = -1;
													if (!skills.repeated[9]) {
														skills.repeated[9] = true;
													}
													skills.compactSlots();
													return;
												} else {
													menu.menuState = 0;
													menu.dialogStates[menu.findTouchedNpc()] = 12;
													return;
												}
											} else if (!skills.containsTask(9)) {
												menu.menuState = 1;
												menu.dialogStates[menu.findTouchedNpc()] = 15;
												skills.lastIndex = 9;
												return;
											}
											break;
										} else {
											menu.menuState = 0;
											return;
										}
									default:
										menu.menuState = 0;
										return;
									}
								}
							} else {
								// With no tasks held, only the chains of NPCs 6, 7 and 8 can offer
								// anything; NPC 4 and every other NPC fall to the default and show
								// menu state 0.
								switch (menu.findTouchedNpc()) {
								case 6:
									if (skills.isRepeated(2) && !skills.isRepeated(3)) {
										if (skills.containsTask(3) && !skills.finished[skills.indexOfTask(3)]) {
											menu.menuState = 0;
											menu.dialogStates[menu.findTouchedNpc()] = 6;
											return;
										} else if (skills.containsTask(3) && skills.finished[skills.indexOfTask(3)]) {
											if (inventory.canStack(2, 2)) {
												menu.menuState = 3;
												menu.dialogStates[menu.findTouchedNpc()] = 7;
												inventory.addItem(2);
												inventory.addItem(2);
												inventory.money = inventory.money + 20;
												skills.taskIds[skills.indexOfTask(3)] = -1;
												if (!skills.repeated[3]) {
													skills.repeated[3] = true;
												}
												skills.compactSlots();
												return;
											} else {
												menu.menuState = 0;
												menu.dialogStates[menu.findTouchedNpc()] = 8;
												return;
											}
										} else if (!skills.containsTask(3)) {
											menu.menuState = 1;
											menu.dialogStates[menu.findTouchedNpc()] = 3;
											skills.lastIndex = 3;
											return;
										}
										break;
									} else if (skills.isRepeated(4) && !skills.isRepeated(6)) {
										if (skills.containsTask(6) && !skills.finished[skills.indexOfTask(6)]) {
											menu.menuState = 0;
											menu.dialogStates[menu.findTouchedNpc()] = 6;
											return;
										} else if (skills.containsTask(6)
												&& skills.finished[skills.indexOfTask(6)]) {
											if (inventory.canAcceptItem(6)) {
												menu.menuState = 3;
												menu.dialogStates[menu.findTouchedNpc()] = 10;
												inventory.addItem(6);
												inventory.money = inventory.money + 100;
												skills.taskIds[skills.indexOfTask(6)] = -1;
												if (!skills.repeated[6]) {
													skills.repeated[6] = true;
												}
												hero.gaugeCurrent = 500;
												hero.gaugeMax = 500;
												hero.powerCurrent = 200;
												hero.powerMax = 200;
												hero.magicMax = 2;
												skills.compactSlots();
												return;
											} else {
												menu.menuState = 0;
												menu.dialogStates[menu.findTouchedNpc()] = 8;
												return;
											}
										} else if (!skills.containsTask(6)) {
											menu.menuState = 1;
											menu.dialogStates[menu.findTouchedNpc()] = 9;
											skills.lastIndex = 6;
											return;
										}
										break;
									} else if (skills.isRepeated(10) && !skills.isRepeated(11)) {
										if (skills.containsTask(11) && !skills.finished[skills.indexOfTask(11)]) {
											menu.menuState = 0;
											menu.dialogStates[menu.findTouchedNpc()] = 6;
											return;
										} else if (skills.containsTask(11) && skills.finished[skills.indexOfTask(11)]) {
											skills.repeated[11] = true;
											skills.taskIds[skills.indexOfTask(11)] = -1;
											skills.compactSlots();
											dialogue.active = true;
											dialogue.dialogueId = 13;
											return;
										} else if (!skills.containsTask(11)) {
											menu.menuState = 1;
											menu.dialogStates[menu.findTouchedNpc()] = 11;
											skills.lastIndex = 11;
											return;
										}
										break;
									} else {
										menu.menuState = 0;
										return;
									}
								case 7:
									if (skills.isRepeated(3)) {
										if (skills.containsTask(4) && !skills.finished[skills.indexOfTask(4)]) {
											menu.menuState = 0;
											menu.dialogStates[menu.findTouchedNpc()] = 6;
											return;
										} else if (skills.containsTask(4) && skills.finished[skills.indexOfTask(4)]) {
											if (!skills.repeated[4]) {
												skills.repeated[4] = true;
												hero.gaugeCurrent = 450;
												hero.gaugeMax = 450;
												hero.powerCurrent = 150;
												hero.powerMax = 150;
												hero.magicMax = 1;
											} else {
												inventory.money += 100;
											}
											menu.menuState = 3;
											menu.dialogStates[menu.findTouchedNpc()] = 7;
											skills.taskIds[skills.indexOfTask(4)] = -1;
											skills.compactSlots();
											return;
										} else if (!skills.containsTask(4)) {
											menu.menuState = 1;
											menu.dialogStates[menu.findTouchedNpc()] = 3;
											skills.lastIndex = 4;
											return;
										}
										break;
									} else {
										menu.menuState = 0;
										return;
									}
								case 8:
									if (skills.isRepeated(1) && !skills.isRepeated(2)) {
										if (skills.containsTask(2) && !skills.finished[skills.indexOfTask(2)]) {
											menu.menuState = 0;
											menu.dialogStates[menu.findTouchedNpc()] = 10;
											return;
										} else if (skills.containsTask(2)
												&& skills.finished[skills.indexOfTask(2)]) {
											if (inventory.canStack(0, 2)) {
												menu.menuState = 3;
												menu.dialogStates[menu.findTouchedNpc()] = 11;
												inventory.addItem(0);
												inventory.addItem(0);
												skills.taskIds[skills.indexOfTask(2)] = -1;
												if (!skills.repeated[2]) {
													skills.repeated[2] = true;
												}
												skills.compactSlots();
												return;
											} else {
												menu.menuState = 0;
												menu.dialogStates[menu.findTouchedNpc()] = 12;
												return;
											}
										} else if (!skills.containsTask(2)) {
											menu.menuState = 1;
											menu.dialogStates[menu.findTouchedNpc()] = 6;
											skills.lastIndex = 2;
											return;
										}
										break;
									} else if (skills.isRepeated(6) && !skills.isRepeated(7)) {
										if (skills.containsTask(7) && !skills.finished[skills.indexOfTask(7)]) {
											menu.menuState = 0;
											menu.dialogStates[menu.findTouchedNpc()] = 13;
											return;
										} else if (skills.containsTask(7) && skills.finished[skills.indexOfTask(7)]) {
											if (inventory.canAcceptItem(6)) {
												menu.menuState = 3;
												menu.dialogStates[menu.findTouchedNpc()] = 11;
												inventory.addItem(6);
												inventory.money += 60;
												skills.taskIds[skills.indexOfTask(7)] = -1;
												if (!skills.repeated[7]) {
													skills.repeated[7] = true;
												}
												skills.compactSlots();
												return;
											} else {
												menu.menuState = 0;
												menu.dialogStates[menu.findTouchedNpc()] = 12;
												return;
											}
										} else if (!skills.containsTask(7)) {
											menu.menuState = 1;
											menu.dialogStates[menu.findTouchedNpc()] = 14;
											skills.lastIndex = 7;
											return;
										}
										break;
									} else if (skills.isRepeated(8) && !skills.isRepeated(9)) {
										if (skills.containsTask(9) && !skills.finished[skills.indexOfTask(9)]) {
											menu.menuState = 0;
											menu.dialogStates[menu.findTouchedNpc()] = 13;
											return;
										} else if (skills.containsTask(9) && skills.finished[skills.indexOfTask(9)]) {
											if (inventory.canAcceptItem(6)) {
												menu.menuState = 3;
												menu.dialogStates[menu.findTouchedNpc()] = 11;
												inventory.addItem(6);
												inventory.money += 150;
												skills.taskIds[skills.indexOfTask(9)] = -1;
												if (!skills.repeated[9]) {
													skills.repeated[9] = true;
												}
												skills.compactSlots();
												return;
											} else {
												menu.menuState = 0;
												menu.dialogStates[menu.findTouchedNpc()] = 12;
												return;
											}
										} else if (!skills.containsTask(9)) {
											menu.menuState = 1;
											menu.dialogStates[menu.findTouchedNpc()] = 15;
											skills.lastIndex = 9;
											return;
										}
										break;
									} else {
										menu.menuState = 0;
										return;
									}
								default:
									menu.menuState = 0;
									break;
								}
							}
							// Opening a dialog ends the handling of this key press here.
							return;
						}
						// Keys while an NPC dialog is open, by NPC and its menuState. Text pages
						// share one pattern: select advances textScroll, and stepping past the
						// last line clamps it and either closes the dialog or moves to the next
						// menu state.
						if (menu.dialogOpen) {
							switch (menu.findTouchedNpc()) {
							// NPCs 0 and 1 only talk: each finished dialog moves to the next of
							// dialog states 0, 1, 2 and wraps to 0.
							case 0:
							case 1:
								if (keyCode == GameConstants.key5 || keyCode == GameConstants.keySelect) {
									menu.textScroll++;
									if (menu.textScroll < 0) {
										menu.textScroll = 0;
									}
									if (menu.textScroll > menu.getDialogText(menu.findTouchedNpc()).length - 1) {
										menu.textScroll = menu.getDialogText(menu.findTouchedNpc()).length - 1;
										menu.dialogOpen = false;
										menu.dialogStates[menu.findTouchedNpc()]++;
										if (menu.dialogStates[menu.findTouchedNpc()] > 2) {
											menu.dialogStates[menu.findTouchedNpc()] = 0;
										}
									}
								}
								break;
							// NPC 2 is the shop: state 0 is its greeting, which opens the goods
							// list (state 1) with dialog state 3; state 2 is the closing text,
							// after which the next greeting is picked at random from 0..2.
							case 2:
								switch (menu.menuState) {
								case 0:
									if (keyCode == GameConstants.key5 || keyCode == GameConstants.keySelect) {
										menu.textScroll++;
										if (menu.textScroll < 0) {
											menu.textScroll = 0;
										}
										if (menu.textScroll > menu.getDialogText(menu.findTouchedNpc()).length - 1) {
											menu.textScroll = menu.getDialogText(menu.findTouchedNpc()).length - 1;
											menu.textScroll = 0;
											menu.menuState = 1;
											menu.dialogStates[menu.findTouchedNpc()] = 3;
										}
									}
									break;
								case 1:
									// Shop list: left/right picks the goods, up/down scrolls the text
									if (keyCode == GameConstants.key4 || keyCode == GameConstants.keyLeft) {
										menuSubCursor = 0;
										menuCursor--;
										if (menuCursor < 0) {
											menuCursor = 3;
										}
									} else if (keyCode == GameConstants.key6 || keyCode == GameConstants.keyRight) {
										menuSubCursor = 0;
										menuCursor++;
										if (menuCursor > 3) {
											menuCursor = 0;
										}
									} else if (keyCode == GameConstants.key2 || keyCode == GameConstants.keyUp) {
										// Up and down change menuSubCursor for the goods text
										// without bounds here.
										menuSubCursor--;
									} else if (keyCode == GameConstants.key8 || keyCode == GameConstants.keyDown) {
										menuSubCursor++;
									}
									break;
								case 2:
									if (keyCode == GameConstants.key5 || keyCode == GameConstants.keySelect) {
										menu.textScroll++;
										if (menu.textScroll < 0) {
											menu.textScroll = 0;
										}
										if (menu.textScroll > menu.getDialogText(menu.findTouchedNpc()).length - 1) {
											menu.textScroll = menu.getDialogText(menu.findTouchedNpc()).length - 1;
											menu.dialogOpen = false;
											menu.dialogStates[menu.findTouchedNpc()] = Math.abs(random.nextInt() % 3);
										}
									}
									break;
								}
								break;
							// NPC 3 only talks, cycling its dialog states 0..3.
							case 3:
								if (keyCode == GameConstants.key5 || keyCode == GameConstants.keySelect) {
									menu.textScroll++;
									if (menu.textScroll < 0) {
										menu.textScroll = 0;
									}
									if (menu.textScroll > menu.getDialogText(menu.findTouchedNpc()).length - 1) {
										menu.textScroll = menu.getDialogText(menu.findTouchedNpc()).length - 1;
										menu.dialogOpen = false;
										menu.dialogStates[menu.findTouchedNpc()]++;
										if (menu.dialogStates[menu.findTouchedNpc()] > 3) {
											menu.dialogStates[menu.findTouchedNpc()] = 0;
										}
									}
								}
								break;
							// NPC 4's task desk: state 0 is a two-entry choice (0 opens the list,
							// 1 says goodbye with dialog state 7), state 1 lists the tasks, state
							// 3 describes the chosen task, state 4 asks to accept, and states 2
							// and 5 are closing texts that reset the dialog to 0.
							case 4:
								switch (menu.menuState) {
								case 0:
									if (keyCode == GameConstants.key5 || keyCode == GameConstants.keySelect) {
										switch (menuCursor) {
										case 0:
											menu.textScroll = 0;
											menuCursor = 0;
											menu.menuState = 1;
											break;
										case 1:
											menuCursor = 0;
											menu.textScroll = 0;
											menu.menuState = 2;
											menu.dialogStates[menu.findTouchedNpc()] = 7;
											break;
										}
									} else if (keyCode == GameConstants.key2 || keyCode == GameConstants.keyUp) {
										menuCursor--;
										if (menuCursor < 0) {
											menuCursor = 1;
										}
									} else if (keyCode == GameConstants.key8 || keyCode == GameConstants.keyDown) {
										menuCursor++;
										if (menuCursor > 1) {
											menuCursor = 0;
										}
									}
									break;
								case 1:
									if (keyCode == GameConstants.key5 || keyCode == GameConstants.keySelect) {
										// The last option leaves the list; any other option maps
										// selectedOption to task 0, 1, 8 or 10.
										if (menuCursor == menu.countMenuOptions()) {
											menuCursor = 0;
											menu.textScroll = 0;
											menu.menuState = 2;
											menu.dialogStates[menu.findTouchedNpc()] = 7;
											break;
										}
										switch (menu.selectedOption) {
										case 0:
											skills.lastIndex = 0;
											menuCursor = 0;
											menu.textScroll = 0;
											menu.menuState = 3;
											menu.dialogStates[menu.findTouchedNpc()] = 8;
											break;
										case 1:
											skills.lastIndex = 1;
											menuCursor = 0;
											menu.textScroll = 0;
											menu.menuState = 3;
											menu.dialogStates[menu.findTouchedNpc()] = 9;
											break;
										case 2:
											skills.lastIndex = 8;
											menuCursor = 0;
											menu.textScroll = 0;
											menu.menuState = 3;
											menu.dialogStates[menu.findTouchedNpc()] = 10;
											break;
										case 3:
											skills.lastIndex = 10;
											menuCursor = 0;
											menu.textScroll = 0;
											menu.menuState = 3;
											menu.dialogStates[menu.findTouchedNpc()] = 11;
											break;
										}
									} else if (keyCode == GameConstants.key2 || keyCode == GameConstants.keyUp) {
										// The list cursor wraps over 0..countMenuOptions(), the
										// extra last entry being the exit.
										menuCursor--;
										if (menuCursor < 0) {
											menuCursor = menu.countMenuOptions();
										}
									} else if (keyCode == GameConstants.key8 || keyCode == GameConstants.keyDown) {
										menuCursor++;
										if (menuCursor > menu.countMenuOptions()) {
											menuCursor = 0;
										}
									}
									break;
								case 2:
									if (keyCode == GameConstants.key5 || keyCode == GameConstants.keySelect) {
										menu.textScroll++;
										if (menu.textScroll < 0) {
											menu.textScroll = 0;
										}
										if (menu.textScroll > menu.getDialogText(menu.findTouchedNpc()).length - 1) {
											menu.textScroll = menu.getDialogText(menu.findTouchedNpc()).length - 1;
											menu.dialogOpen = false;
											menu.dialogStates[menu.findTouchedNpc()] = 0;
										}
									}
									break;
								case 3:
									if (keyCode == GameConstants.key5 || keyCode == GameConstants.keySelect) {
										menu.textScroll++;
										if (menu.textScroll < 0) {
											menu.textScroll = 0;
										}
										if (menu.textScroll > menu.getDialogText(menu.findTouchedNpc()).length - 1) {
											menu.textScroll = menu.getDialogText(menu.findTouchedNpc()).length - 1;
											menuCursor = 0;
											menu.menuState = 4;
											menu.textScroll = 0;
											menu.dialogStates[menu.findTouchedNpc()] = 12;
										}
									}
									break;
								case 4:
									// Accepting stores skills.lastIndex in the first free slot,
									// and accepting task 0 also unlocks chapter 1 on the map;
									// lastIndex is then cleared to -1.
									if (keyCode == GameConstants.key5 || keyCode == GameConstants.keySelect) {
										switch (menuCursor) {
										case 0:
											skills.taskIds[skills.findFreeSlot()] = skills.lastIndex;
											if (skills.lastIndex == 0 && !stageUnlocked[1]) {
												stageUnlocked[1] = true;
											}
											skills.lastIndex = -1;
											menu.menuState = 2;
											menuCursor = 0;
											menu.textScroll = 0;
											menu.dialogStates[menu.findTouchedNpc()] = 2;
											break;
										case 1:
											menu.menuState = 2;
											menuCursor = 0;
											menu.textScroll = 0;
											menu.dialogStates[menu.findTouchedNpc()] = 1;
											break;
										}
									} else if (keyCode == GameConstants.key4 || keyCode == GameConstants.keyLeft) {
										menuCursor--;
										if (menuCursor < 0) {
											menuCursor = 1;
										}
									} else if (keyCode == GameConstants.key6 || keyCode == GameConstants.keyRight) {
										menuCursor++;
										if (menuCursor > 1) {
											menuCursor = 0;
										}
									}
									break;
								case 5:
									if (keyCode == GameConstants.key5 || keyCode == GameConstants.keySelect) {
										menu.textScroll++;
										if (menu.textScroll < 0) {
											menu.textScroll = 0;
										}
										if (menu.textScroll > menu.getDialogText(menu.findTouchedNpc()).length - 1) {
											menu.textScroll = menu.getDialogText(menu.findTouchedNpc()).length - 1;
											menu.dialogOpen = false;
											menu.dialogStates[menu.findTouchedNpc()] = 0;
										}
									}
									break;
								}
								break;
							// NPC 5 upgrades the weapon: state 0 greets, state 1 offers upgrade or
							// leave, state 2 confirms the price, state 3 is the closing text.
							case 5:
								switch (menu.menuState) {
								case 0:
									if (keyCode == GameConstants.key5 || keyCode == GameConstants.keySelect) {
										menu.textScroll++;
										if (menu.textScroll < 0) {
											menu.textScroll = 0;
										}
										if (menu.textScroll > menu.getDialogText(menu.findTouchedNpc()).length - 1) {
											menu.textScroll = 0;
											menu.menuState = 1;
											menu.dialogStates[menu.findTouchedNpc()] = 8;
										}
									}
									break;
								case 1:
									if (keyCode == GameConstants.key5 || keyCode == GameConstants.keySelect) {
										switch (menuCursor) {
										case 0:
											// An upgrade is offered only while attackPower is
											// below hitRange; otherwise dialog state 7 is shown.
											if (hero.attackPower < hero.hitRange) {
												menuCursor = 0;
												menu.menuState = 2;
												break;
											}
											menuCursor = 0;
											menu.textScroll = 0;
											menu.menuState = 3;
											menu.dialogStates[menu.findTouchedNpc()] = 7;
											break;
										case 1:
											menuCursor = 0;
											menu.textScroll = 0;
											menu.menuState = 3;
											menu.dialogStates[menu.findTouchedNpc()] = 5;
											break;
										}
									} else if (keyCode == GameConstants.key2 || keyCode == GameConstants.keyUp) {
										menuCursor--;
										if (menuCursor < 0) {
											menuCursor = 1;
										}
									} else if (keyCode == GameConstants.key8 || keyCode == GameConstants.keyDown) {
										menuCursor++;
										if (menuCursor > 1) {
											menuCursor = 0;
										}
									}
									break;
								case 2:
									if (keyCode == GameConstants.key5 || keyCode == GameConstants.keySelect) {
										switch (menuCursor) {
										case 0:
											// Price rises with every upgrade already done; one item of type 6 is used up
											if (inventory.money < (15 - (hero.hitRange - hero.attackPower) + 1) * 100) {
												menuCursor = 0;
												menu.textScroll = 0;
												menu.menuState = 3;
												menu.dialogStates[menu.findTouchedNpc()] = 4;
												break;
											}
											if (inventory.findSlotOfType(6) == -1) {
												menuCursor = 0;
												menu.textScroll = 0;
												menu.menuState = 3;
												menu.dialogStates[menu.findTouchedNpc()] = 3;
												break;
											}
											inventory.money -= (15 - (hero.hitRange - hero.attackPower) + 1) * 100;
											inventory.removeItem(6, 1);
											hero.attackPower++;
											menuCursor = 0;
											menu.textScroll = 0;
											menu.menuState = 3;
											menu.dialogStates[menu.findTouchedNpc()] = 6;
											break;
										case 1:
											menuCursor = 0;
											menu.textScroll = 0;
											menu.menuState = 3;
											menu.dialogStates[menu.findTouchedNpc()] = 5;
											break;
										}
									} else if (keyCode == GameConstants.key4 || keyCode == GameConstants.keyLeft) {
										menuCursor--;
										if (menuCursor < 0) {
											menuCursor = 1;
										}
									} else if (keyCode == GameConstants.key6 || keyCode == GameConstants.keyRight) {
										menuCursor++;
										if (menuCursor > 1) {
											menuCursor = 0;
										}
									}
									break;
								case 3:
									if (keyCode == GameConstants.key5 || keyCode == GameConstants.keySelect) {
										menu.textScroll++;
										if (menu.textScroll < 0) {
											menu.textScroll = 0;
										}
										if (menu.textScroll > menu.getDialogText(menu.findTouchedNpc()).length - 1) {
											menu.textScroll = menu.getDialogText(menu.findTouchedNpc()).length - 1;
											menu.dialogOpen = false;
											menu.dialogStates[menu.findTouchedNpc()] = Math.abs(random.nextInt() % 3);
										}
									}
									break;
								}
								break;
							// NPCs 6, 7 and 8 share one layout: state 0 is idle talk, state 1 the
							// offer text, state 2 the accept or decline choice, state 3 the
							// closing text.
							case 6:
								switch (menu.menuState) {
								case 0:
									if (keyCode == GameConstants.key5 || keyCode == GameConstants.keySelect) {
										menu.textScroll++;
										if (menu.textScroll < 0) {
											menu.textScroll = 0;
										}
										if (menu.textScroll > menu.getDialogText(menu.findTouchedNpc()).length - 1) {
											menu.textScroll = menu.getDialogText(menu.findTouchedNpc()).length - 1;
											menu.dialogOpen = false;
											menu.dialogStates[menu.findTouchedNpc()] = Math.abs(random.nextInt() % 3);
										}
									}
									break;
								case 1:
									if (keyCode == GameConstants.key5 || keyCode == GameConstants.keySelect) {
										menu.textScroll++;
										if (menu.textScroll < 0) {
											menu.textScroll = 0;
										}
										if (menu.textScroll > menu.getDialogText(menu.findTouchedNpc()).length - 1) {
											menu.textScroll = menu.getDialogText(menu.findTouchedNpc()).length - 1;
											menu.textScroll = 0;
											menu.menuState = 2;
										}
									}
									break;
								case 2:
									if (keyCode == GameConstants.key5 || keyCode == GameConstants.keySelect) {
										switch (menuCursor) {
										case 0:
											// Accepting from NPC 6 marks chapter 1 visited for
											// task 3 and chapter 2 for task 6, and unlocks and
											// marks chapter 4 for task 11.
											skills.taskIds[skills.findFreeSlot()] = skills.lastIndex;
											if (skills.lastIndex == 3) {
												if (!stageVisited[1]) {
													stageVisited[1] = true;
												}
											} else if (skills.lastIndex == 6) {
												if (!stageVisited[2]) {
													stageVisited[2] = true;
												}
											} else if (skills.lastIndex == 11 && !stageUnlocked[4]) {
												stageUnlocked[4] = true;
												stageVisited[4] = true;
											}
											skills.lastIndex = -1;
											menu.menuState = 0;
											menuCursor = 0;
											menu.textScroll = 0;
											menu.dialogStates[menu.findTouchedNpc()] = 4;
											break;
										case 1:
											menu.menuState = 0;
											menuCursor = 0;
											menu.textScroll = 0;
											menu.dialogStates[menu.findTouchedNpc()] = 5;
											break;
										}
									} else if (keyCode == GameConstants.key4 || keyCode == GameConstants.keyLeft) {
										menuCursor--;
										if (menuCursor < 0) {
											menuCursor = 1;
										}
									} else if (keyCode == GameConstants.key6 || keyCode == GameConstants.keyRight) {
										menuCursor++;
										if (menuCursor > 1) {
											menuCursor = 0;
										}
									}
									break;
								case 3:
									if (keyCode == GameConstants.key5 || keyCode == GameConstants.keySelect) {
										menu.textScroll++;
										if (menu.textScroll < 0) {
											menu.textScroll = 0;
										}
										if (menu.textScroll > menu.getDialogText(menu.findTouchedNpc()).length - 1) {
											menu.textScroll = menu.getDialogText(menu.findTouchedNpc()).length - 1;
											menu.dialogOpen = false;
											menu.dialogStates[menu.findTouchedNpc()] = Math.abs(random.nextInt() % 3);
										}
									}
									break;
								}
								break;
							case 7:
								switch (menu.menuState) {
								case 0:
									if (keyCode == GameConstants.key5 || keyCode == GameConstants.keySelect) {
										menu.textScroll++;
										if (menu.textScroll < 0) {
											menu.textScroll = 0;
										}
										if (menu.textScroll > menu.getDialogText(menu.findTouchedNpc()).length - 1) {
											menu.textScroll = menu.getDialogText(menu.findTouchedNpc()).length - 1;
											menu.dialogOpen = false;
											menu.dialogStates[menu.findTouchedNpc()] = Math.abs(random.nextInt() % 3);
										}
									}
									break;
								case 1:
									if (keyCode == GameConstants.key5 || keyCode == GameConstants.keySelect) {
										menu.textScroll++;
										if (menu.textScroll < 0) {
											menu.textScroll = 0;
										}
										if (menu.textScroll > menu.getDialogText(menu.findTouchedNpc()).length - 1) {
											menu.textScroll = menu.getDialogText(menu.findTouchedNpc()).length - 1;
											menu.textScroll = 0;
											menu.menuState = 2;
										}
									}
									break;
								case 2:
									if (keyCode == GameConstants.key5 || keyCode == GameConstants.keySelect) {
										switch (menuCursor) {
										case 0:
											skills.taskIds[skills.findFreeSlot()] = skills.lastIndex;
											// Accepting task 4 from NPC 7 unlocks chapter 2.
											if (skills.lastIndex == 4 && !stageUnlocked[2]) {
												stageUnlocked[2] = true;
											}
											skills.lastIndex = -1;
											menu.menuState = 0;
											menuCursor = 0;
											menu.textScroll = 0;
											menu.dialogStates[menu.findTouchedNpc()] = 4;
											break;
										case 1:
											menu.menuState = 0;
											menuCursor = 0;
											menu.textScroll = 0;
											menu.dialogStates[menu.findTouchedNpc()] = 5;
											break;
										}
									} else if (keyCode == GameConstants.key4 || keyCode == GameConstants.keyLeft) {
										menuCursor--;
										if (menuCursor < 0) {
											menuCursor = 1;
										}
									} else if (keyCode == GameConstants.key6 || keyCode == GameConstants.keyRight) {
										menuCursor++;
										if (menuCursor > 1) {
											menuCursor = 0;
										}
									}
									break;
								case 3:
									if (keyCode == GameConstants.key5 || keyCode == GameConstants.keySelect) {
										menu.textScroll++;
										if (menu.textScroll < 0) {
											menu.textScroll = 0;
										}
										if (menu.textScroll > menu.getDialogText(menu.findTouchedNpc()).length - 1) {
											menu.textScroll = menu.getDialogText(menu.findTouchedNpc()).length - 1;
											menu.dialogOpen = false;
											menu.dialogStates[menu.findTouchedNpc()] = Math.abs(random.nextInt() % 3);
										}
									}
									break;
								}
								break;
							case 8:
								switch (menu.menuState) {
								case 0:
									if (keyCode == GameConstants.key5 || keyCode == GameConstants.keySelect) {
										menu.textScroll++;
										if (menu.textScroll < 0) {
											menu.textScroll = 0;
										}
										if (menu.textScroll > menu.getDialogText(menu.findTouchedNpc()).length - 1) {
											menu.textScroll = menu.getDialogText(menu.findTouchedNpc()).length - 1;
											menu.dialogOpen = false;
											// NPC 8 picks its next idle line from six dialog
											// states, 0..5.
											menu.dialogStates[menu.findTouchedNpc()] = Math.abs(random.nextInt() % 6);
										}
									}
									break;
								case 1:
									if (keyCode == GameConstants.key5 || keyCode == GameConstants.keySelect) {
										menu.textScroll++;
										if (menu.textScroll < 0) {
											menu.textScroll = 0;
										}
										if (menu.textScroll > menu.getDialogText(menu.findTouchedNpc()).length - 1) {
											menu.textScroll = menu.getDialogText(menu.findTouchedNpc()).length - 1;
											menu.textScroll = 0;
											menu.dialogStates[menu.findTouchedNpc()] = 7;
											menu.menuState = 2;
										}
									}
									break;
								case 2:
									if (keyCode == GameConstants.key5 || keyCode == GameConstants.keySelect) {
										switch (menuCursor) {
										case 0:
											// Accepting from NPC 8 marks chapter 1 visited for
											// task 2, unlocks chapter 3 for task 7, and marks
											// chapter 3 visited for task 9.
											skills.taskIds[skills.findFreeSlot()] = skills.lastIndex;
											if (skills.lastIndex == 2) {
												if (!stageVisited[1]) {
													stageVisited[1] = true;
												}
											} else if (skills.lastIndex == 7) {
												if (!stageUnlocked[3]) {
													stageUnlocked[3] = true;
												}
											} else if (skills.lastIndex == 9 && !stageVisited[3]) {
												stageVisited[3] = true;
											}
											skills.lastIndex = -1;
											menu.menuState = 0;
											menuCursor = 0;
											menu.textScroll = 0;
											menu.dialogStates[menu.findTouchedNpc()] = 8;
											break;
										case 1:
											menu.menuState = 0;
											menuCursor = 0;
											menu.textScroll = 0;
											menu.dialogStates[menu.findTouchedNpc()] = 9;
											break;
										}
									} else if (keyCode == GameConstants.key4 || keyCode == GameConstants.keyLeft) {
										menuCursor--;
										if (menuCursor < 0) {
											menuCursor = 1;
										}
									} else if (keyCode == GameConstants.key6 || keyCode == GameConstants.keyRight) {
										menuCursor++;
										if (menuCursor > 1) {
											menuCursor = 0;
										}
									}
									break;
								case 3:
									if (keyCode == GameConstants.key5 || keyCode == GameConstants.keySelect) {
										menu.textScroll++;
										if (menu.textScroll < 0) {
											menu.textScroll = 0;
										}
										if (menu.textScroll > menu.getDialogText(menu.findTouchedNpc()).length - 1) {
											menu.textScroll = menu.getDialogText(menu.findTouchedNpc()).length - 1;
											menu.dialogOpen = false;
											menu.dialogStates[menu.findTouchedNpc()] = Math.abs(random.nextInt() % 6);
										}
									}
									break;
								}
								break;
							}
						}
					}
				} else if (keyCode == GameConstants.keyUp || keyCode == GameConstants.key2) {
					// Keys while a menu is open, by menuMode. Modes 3, 4 and 5 pass keys to
					// mainCanvas; the system menu wraps over 6 rows and the character menu over 3.
					switch (menuMode) {
					case 0:
						menuCursor--;
						if (menuCursor < 0) {
							menuCursor = 5;
						}
						break;
					case 1:
						menuCursor--;
						if (menuCursor < 0) {
							menuCursor = 2;
						}
						break;
					case 3:
						mainCanvas.handleOptionKey(keyCode);
						break;
					case 4:
						mainCanvas.handleGameInfoKey(keyCode);
						break;
					case 5:
						mainCanvas.handleCompanyKey(keyCode);
						break;
					case 6:
						menuSubCursor--;
						break;
					case 7:
						inventory.scrollLine--;
						break;
					// scrollLimit takes the old scrollOffset before every change, here and for the
					// down key; the offset itself is not bounded in this class.
					case 8:
						skills.scrollLimit = skills.scrollOffset;
						skills.scrollOffset--;
						break;
					case 9:
						menuSubCursor--;
						if (menuSubCursor < 0) {
							menuSubCursor = 1;
						}
						break;
					}
				} else if (keyCode == GameConstants.keyDown || keyCode == GameConstants.key8) {
					switch (menuMode) {
					case 0:
						menuCursor++;
						if (menuCursor > 5) {
							menuCursor = 0;
						}
						break;
					case 1:
						menuCursor++;
						if (menuCursor > 2) {
							menuCursor = 0;
						}
						break;
					case 3:
						mainCanvas.handleOptionKey(keyCode);
						break;
					case 4:
						mainCanvas.handleGameInfoKey(keyCode);
						break;
					case 5:
						mainCanvas.handleCompanyKey(keyCode);
						break;
					case 6:
						menuSubCursor++;
						break;
					case 7:
						inventory.scrollLine++;
						break;
					case 8:
						skills.scrollLimit = skills.scrollOffset;
						skills.scrollOffset++;
						break;
					case 9:
						menuSubCursor++;
						if (menuSubCursor > 1) {
							menuSubCursor = 0;
						}
						break;
					}
				} else if (keyCode == GameConstants.keyLeft || keyCode == GameConstants.key4) {
					switch (menuMode) {
					case 3:
						mainCanvas.handleOptionKey(keyCode);
						break;
					case 4:
						mainCanvas.handleGameInfoKey(keyCode);
						break;
					case 5:
						mainCanvas.handleCompanyKey(keyCode);
						break;
					// In the status panel left and right step through skills 0..magicMax and
					// restart the description at its first line.
					case 6:
						menuSubCursor = 0;
						menuCursor--;
						if (menuCursor < 0) {
							menuCursor = hero.magicMax;
						}
						break;
					case 7:
						inventory.scrollLine = 0;
						menuCursor--;
						if (menuCursor < 0) {
							menuCursor = 8;
						}
						break;
					case 8:
						skills.selectedIndex--;
						if (skills.selectedIndex < 0) {
							skills.selectedIndex = 0;
							break;
						}
						skills.scrollOffset = 0;
						break;
					}
				} else if (keyCode == GameConstants.keyRight || keyCode == GameConstants.key6) {
					switch (menuMode) {
					case 3:
						mainCanvas.handleOptionKey(keyCode);
						break;
					case 4:
						mainCanvas.handleGameInfoKey(keyCode);
						break;
					case 5:
						mainCanvas.handleCompanyKey(keyCode);
						break;
					case 6:
						menuSubCursor = 0;
						menuCursor++;
						if (menuCursor > hero.magicMax) {
							menuCursor = 0;
						}
						break;
					case 7:
						inventory.scrollLine = 0;
						menuCursor++;
						if (menuCursor > 8) {
							menuCursor = 0;
						}
						break;
					// Right moves to the next held task: the limit is the last filled slot,
					// findFreeSlot() - 1, or slot 2 when no slot is free.
					case 8:
						skills.selectedIndex++;
						if (skills.findFreeSlot() != -1) {
							if (skills.selectedIndex > skills.findFreeSlot() - 1) {
								skills.selectedIndex = skills.findFreeSlot() - 1;
								break;
							}
							skills.scrollOffset = 0;
							break;
						}
						if (skills.selectedIndex > 2) {
							skills.selectedIndex = 2;
							break;
						}
						skills.scrollOffset = 0;
						break;
					}
				} else if (keyCode == GameConstants.keySelect || keyCode == GameConstants.key5) {
					switch (menuMode) {
					// System menu rows: 0 closes the menu, 1 saves and closes, 2 options, 3 game
					// info, 4 company info, 5 quit dialog.
					case 0:
						switch (menuCursor) {
						case 0:
							menuOpen = false;
							menuMode = -1;
							menuCursor = 0;
							break;
						case 1:
							mainCanvas.saveGame();
							menuOpen = false;
							menuMode = -1;
							menuCursor = 0;
							break;
						case 2:
							menuMode = 3;
							menuCursor = 0;
							break;
						case 3:
							menuMode = 4;
							menuCursor = 0;
							break;
						case 4:
							menuMode = 5;
							menuCursor = 0;
							break;
						case 5:
							menuMode = 10;
							break;
						}
						break;
					// Character menu rows: 0 the status panel, with its preview animation
					// restarted, 1 the bag, 2 the task panel.
					case 1:
						switch (menuCursor) {
						case 0:
							menuMode = 6;
							menuCursor = 0;
							menuSubCursor = 0;
							animTick = 0;
							break;
						case 1:
							menuMode = 7;
							menuCursor = 0;
							break;
						case 2:
							menuMode = 8;
							menuCursor = 0;
							break;
						}
						break;
					case 7:
						if (inventory.canUseItem(menuCursor)) {
							menuMode = 9;
							menuSubCursor = 0;
						}
						break;
					case 9:
						switch (menuSubCursor) {
						case 0:
							// Outside battle an item is used at once through inventory.useItem and
							// the bag reopens; in battle the hero's action 15 uses it instead.
							inventory.useItem(menuCursor);
							menuMode = 7;
							menuSubCursor = 0;
							break;
						case 1:
							menuMode = 7;
							menuSubCursor = 0;
							break;
						}
						break;
					}
				} else if (keyCode == GameConstants.keySoftRight) {
					switch (menuMode) {
					case 0:
						menuOpen = false;
						menuMode = -1;
						menuCursor = 0;
						break;
					case 10:
						mainCanvas.handleQuitKey(keyCode);
						break;
					}
				} else if (keyCode == GameConstants.keySoftLeft) {
					switch (menuMode) {
					case 1:
						menuOpen = false;
						menuMode = -1;
						menuCursor = 0;
						break;
					case 3:
						mainCanvas.handleOptionKey(keyCode);
						break;
					case 4:
						mainCanvas.handleGameInfoKey(keyCode);
						break;
					case 5:
						mainCanvas.handleCompanyKey(keyCode);
						break;
					case 6:
						menuMode = 1;
						menuCursor = 0;
						menuSubCursor = 0;
						animTick = 0;
						break;
					case 7:
						menuMode = 1;
						menuCursor = 0;
						inventory.scrollLine = 0;
						break;
					// Leaving the task panel releases the arrow images that paint loaded for it
					// and resets its selection.
					case 8:
						mainCanvas.unloadArrowImages();
						skills.selectedIndex = 0;
						skills.scrollOffset = 0;
						menuMode = 1;
						menuCursor = 0;
						break;
					case 9:
						menuMode = 7;
						menuSubCursor = 0;
						break;
					case 10:
						mainCanvas.handleQuitKey(keyCode);
						break;
					}
				}
				// Key 7 toggles the mini-map whenever neither the story dialogue nor the save
				// banner takes the key, even with a menu open.
				if (keyCode == GameConstants.key7) {
					map.showMiniMap = !map.showMiniMap;
				}
			}
			break;
		}
		}
	}

	/**
	 * Only the field uses key releases, and only while no menu is open, passing them to the hero.
	 */
	protected final void keyReleased(int keyCode) {
		switch (state) {
		case 1: {
			if (!menuOpen) {
				hero.onKeyReleased(keyCode);
			}
			break;
		}
		case 0: {
			break;
		}
		}
	}

	/**
	 * Per-frame camera step: in the field the follow runs first and the shake second, in battle
	 * only the shake.
	 */
	protected final void updateFrame() {
		switch (state) {
		case 1: {
			updateCameraTarget();
			applyShake();
			break;
		}
		case 3: {
			applyShake();
			break;
		}
		}
	}

	/**
	 * Stage 4 areas 12 and 14 use the falling camera; every other area of every stage uses
	 * updateCamera, and stage 4 areas outside 0..15 get no camera update.
	 */
	protected final void updateCameraTarget() {
		switch (stageIndex) {
		case 1: {
			updateCamera();
			break;
		}
		case 2: {
			updateCamera();
			break;
		}
		case 0: {
			updateCamera();
			break;
		}
		case 3: {
			updateCamera();
			break;
		}
		case 4: {
			switch (subStage) {
			case 14:
			case 12: {
				updateCameraWithFall();
				break;
			}
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 13:
			case 15: {
				updateCamera();
				break;
			}
			}
			break;
		}
		}
	}

	// Horizontal follow only; the view scrolls up and the hero is lost below the screen edge
	private void updateCameraWithFall() {
		// The horizontal follow here uses the same thresholds as updateCamera.
		if (hero.getFacing() == 1) {
			if (Math.abs(-offsetX - hero.getPosX()) >= GameConstants.screenHeight / 3) {
				offsetX -= 30;
			} else if (Math.abs(-offsetX - hero.getPosX()) >= GameConstants.screenHeight / 5) {
				offsetX -= hero.getVelX();
			} else if (Math.abs(-offsetX - hero.getPosX()) >= GameConstants.screenHeight / 6) {
				offsetX -= 3;
			}
		} else {
			if (Math.abs(-offsetX - hero.getPosX()) <= GameConstants.screenHeight - GameConstants.screenHeight / 3 - hero.getHitW()) {
				offsetX += 30;
			} else if (Math.abs(-offsetX - hero.getPosX()) <= GameConstants.screenHeight - GameConstants.screenHeight / 5 - hero.getHitW()) {
				offsetX += hero.getVelX();
			} else if (Math.abs(-offsetX - hero.getPosX()) <= GameConstants.screenHeight - GameConstants.screenHeight / 6 - hero.getHitW()) {
				offsetX += 3;
			}
		}
		// offsetY rises by one each frame until it reaches 0, so the view keeps moving up; once
		// the hero's screen y passes screenWidth - 63 plus its hit height, state 8 shows the
		// defeat screen.
		offsetY++;
		if (offsetY >= 0) {
			offsetY = 0;
		}
		if (offsetX >= 0) {
			offsetX = 0;
		}
		if (offsetX <= -(map.getColCount() * 32 - GameConstants.screenHeight)) {
			offsetX = -(map.getColCount() * 32 - GameConstants.screenHeight);
		}
		if (hero.getPosY() + offsetY > GameConstants.screenWidth - 63 + hero.getHitH()) {
			setState((byte) 8);
		}
	}

	/**
	 * Follows the hero with a dead zone. abs(-offsetX - posX) is the hero's distance from the
	 * view's left edge. Facing 1, the view moves right by 30 pixels when that distance is at least
	 * a third of the view, by the hero's speed from a fifth, and by 3 pixels from a sixth; facing
	 * the other way the thresholds count from the right edge minus the hero's hit width. With a
	 * 240-pixel view the facing-1 thresholds are 80, 48 and 40.
	 */
	private void updateCamera() {
		if (hero.getFacing() == 1) {
			if (Math.abs(-offsetX - hero.getPosX()) >= GameConstants.screenHeight / 3) {
				offsetX -= 30;
			} else if (Math.abs(-offsetX - hero.getPosX()) >= GameConstants.screenHeight / 5) {
				offsetX -= hero.getVelX();
			} else if (Math.abs(-offsetX - hero.getPosX()) >= GameConstants.screenHeight / 6) {
				offsetX -= 3;
			}
		} else {
			if (Math.abs(-offsetX - hero.getPosX()) <= GameConstants.screenHeight - GameConstants.screenHeight / 3 - hero.getHitW()) {
				offsetX += 30;
			} else if (Math.abs(-offsetX - hero.getPosX()) <= GameConstants.screenHeight - GameConstants.screenHeight / 5 - hero.getHitW()) {
				offsetX += hero.getVelX();
			} else if (Math.abs(-offsetX - hero.getPosX()) <= GameConstants.screenHeight - GameConstants.screenHeight / 6 - hero.getHitW()) {
				offsetX += 3;
			}
		}
		// Vertically the view follows by the hero's vertical speed when the hero is below three
		// quarters or above half of the view height; screenWidth / 20 is taken first, so with 320
		// the bounds are 16 * 15 = 240 and 16 * 10 = 160.
		if (Math.abs(-offsetY - hero.getPosY()) > GameConstants.screenWidth / 20 * 15) {
			offsetY -= hero.getVelY();
		}
		if (Math.abs(-offsetY - hero.getPosY()) < GameConstants.screenWidth / 20 * 10) {
			offsetY += hero.getVelY();
		}
		// The clamps keep the view on the map with 32-pixel tiles: offsetX stays within -(columns
		// * 32 - view width)..0, so 40 columns and a 240-pixel view give -1040..0, and offsetY is
		// bounded the same way by rows.
		if (offsetX >= 0) {
			offsetX = 0;
		}
		if (offsetX <= -(map.getColCount() * 32 - GameConstants.screenHeight)) {
			offsetX = -(map.getColCount() * 32 - GameConstants.screenHeight);
		}
		if (offsetY >= 0) {
			offsetY = 0;
		}
		if (offsetY <= -(map.getRowCount() * 32 - GameConstants.screenWidth)) {
			offsetY = -(map.getRowCount() * 32 - GameConstants.screenWidth);
		}
	}

	/**
	 * Starts or replaces a shake; shakeStep is not reset here, so counting goes on from where an
	 * earlier shake left off.
	 */
	protected final void shake(boolean horizontal, int duration, int amplitude) {
		Object verifyToken = null;
		if(GameCanvas.verifyString7()){
			return;
		}
		this.shaking = true;
		this.shakeHorizontal = horizontal;
		this.shakeDuration = duration;
		this.shakeAmplitude = amplitude;
	}

	/**
	 * Moves the camera by +amplitude on even steps and -amplitude on odd ones; a true flag shakes
	 * offsetY and a false one offsetX. An even duration ends where it started, and an odd one ends
	 * one amplitude off, which the final step subtracts: duration 3 with amplitude 4 gives +4, -4,
	 * +4 and then -4, net 0.
	 */
	private void applyShake() {
		if (shaking) {
			if (shakeHorizontal) {
				if (shakeStep % 2 == 0) {
					offsetY += shakeAmplitude;
				} else {
					offsetY -= shakeAmplitude;
				}
			} else {
				if (shakeStep % 2 == 0) {
					offsetX += shakeAmplitude;
				} else {
					offsetX -= shakeAmplitude;
				}
			}
			shakeStep++;
			if (shakeStep >= shakeDuration) {
				shakeStep = 0;
				if (shakeDuration % 2 == 1) {
					if (shakeHorizontal) {
						offsetY = offsetY - shakeAmplitude;
					} else {
						offsetX = offsetX - shakeAmplitude;
					}
				}
				shaking = false;
			}
		}
	}

	protected final void setState(byte s) {
		state = s;
	}

	/**
	 * Renders the battle scene into a new off-screen image the size of the view, screenHeight wide
	 * and screenWidth high, for use as a transition snapshot.
	 */
	protected final Image captureBattleScreen() {
		Object verifyToken = null;
		if(GameCanvas.verifyString6()){
			return null;
		}
		Image screenBuffer = Image.createImage(GameConstants.screenHeight, GameConstants.screenWidth);
		Graphics g = screenBuffer.getGraphics();
		paintBattleBackdrop(g);
		return screenBuffer;
	}

	/**
	 * Renders the field into a new view-sized image; paint calls it on the first frame of state 6.
	 */
	protected final Image captureFieldScreen() {
		Image screenBuffer = Image.createImage(GameConstants.screenHeight, GameConstants.screenWidth);
		Graphics g = screenBuffer.getGraphics();
		paintFieldScene(g);
		return screenBuffer;
	}

	protected final void setSnapshot(Image img) {
		oldScreen = img;
	}

	/**
	 * Drops both transition images once a transition ends, so the next transition captures a fresh
	 * newScreen.
	 */
	protected final void clearSnapshot() {
		oldScreen = null;
		newScreen = null;
		System.gc();
	}
}

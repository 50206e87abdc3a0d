/*
 * Draws one scrolling tile map for GameScene and answers terrain queries about it. loadMap reads a
 * whole map's shared resources: tile sheet, per-area sizes, tile-id sets, background layers,
 * sprites and lift image. loadArea then loads one area's tile grid, lifts and trigger point, so
 * loadMap must run first for the same map. Each frame the scene calls render, and may call
 * renderOverlay, renderEffects, renderMiniMap and updateTrigger, which read game.stageIndex,
 * game.subStage and the camera offsets game.offsetX/offsetY. The movement, collision, scene-change
 * and lift-hit queries work in map pixels on 32-pixel tiles, and release drops the loaded data.
 */
package unnamed;

import TorraTor.GameConstants;
import TorraTor.GraphicsUtil;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapLayer
{
	private GameScene  game;
	private Image tileSheet;
	/**
	 * Index of the lift last found by checkLiftHit; it keeps its old value when a later call hits
	 * no lift.
	 */
	private int hitIndex;
	/**
	 * Tile ids of the current area indexed [row][col]; an id of n is drawn from cell n-1 of
	 * tileSheet, counted left to right and then top to bottom.
	 */
	private byte[][] tileGrid;
	/**
	 * One row per area of the current map holding that area's {row count, column count}, filled by
	 * loadMap and read by loadArea.
	 */
	private byte[][] mapDims;
	private int rowCount;							// 地图排 Pai
	private int colCount;							// 地图列 Lie
	private byte[] collisionIds;	// 碰撞地图元素 ID
	private byte[] moveIds;		// 可移动 Can Yi Dong
	private byte[] changeMapIds;		// 可切换场景 Can Qie Huan
	private Image[] backImages;			// 地图背景
	private Animation[] sprites;						// 地图精灵id为帧序号
	private int tilesPerRow;	// 每排砖块数目
	private byte[] liftFlags;		//电梯地图元素
	private boolean hasSpotlight;
	private Image spotlight;
	private boolean spotlightOn;
	/**
	 * Counter shared by renderBackground and renderOverlay: stage 1 counts it 0..10 to flip
	 * between two back images, stage 2 counts it down to scroll a layer, stage 4 uses it to time
	 * the spotlight, and release resets it to 0.
	 */
	private int frame;
	private Image liftImage;
	/**
	 * Per-lift movement code: 0 increases y toward liftTargets[i][3], 1 decreases y toward [1], 2
	 * increases x toward [2], 3 decreases x toward [0]; each code switches to its opposite at its
	 * bound.
	 */
	private byte[] liftDirections;
	/**
	 * Current map-pixel {x, y} of each lift, changed in place by renderLifts on each call.
	 */
	private int[][] liftPositions;
	/**
	 * Per-lift bounds {x1, y1, x2, y2} read from the area's lift target file.
	 */
	private int[][] liftTargets;
	/**
	 * Pixels a lift moves per render call.
	 */
	private int liftSpeed=5;
	protected boolean showMiniMap=false;
	private int miniMapTimer=0;
	private Image miniMapBg; 
	private Image miniMapFrame;
	private Image miniMapIcon;
	/**
	 * Per-area {x, y} of that area's point on the mini-map image.
	 */
	private int[][] miniMapPos;
	private Image mapBack;
	protected boolean touchingTrigger=false;
	protected boolean active=false;
	/**
	 * Alternates between 0 and 1 on each hint draw to pick one of two frames from hintImage.
	 */
	private int animStep=0; 
	private Image hintImage;
	/**
	 * Map-pixel point of the current area's trigger, set by loadArea for a few listed areas and
	 * null for the rest.
	 */
	private int[] triggerPos;
	
	protected MapLayer(GameScene g)
	{
		game = g;
		// Loaded once here rather than in loadMap, so release leaves it in place.
		hintImage=GraphicsUtil.loadImage("/pic/mmmmmmmmm.png");
	}
	
	//----------------------------------
// 渲染方法
//----------------------------------
	protected final void render(Graphics g)
	{
		// The order sets the layering: backgrounds first, then tiles over them, then lifts and the
		// hint on top.
		renderBackground(g);
		renderTiles(g);
		renderLifts(g);
		renderHint(g);
		
	}
	protected final void renderOverlay(Graphics g){
		// When GameCanvas.verifyString6() returns true the whole overlay is skipped.
		if(GameCanvas.verifyString6()){
			return;
		}
		switch(game.stageIndex){
		case 0:
			break;
		case 1:
			// Same two-image flicker as stage 1 in renderBackground, but drawn a third of
			// screenWidth from the top rather than two thirds; since both methods step frame,
			// calling both in one frame advances it by two.
			if(frame<5){
				g.drawImage(backImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
			}else{
				g.drawImage(backImages[1], 0, 0, Graphics.TOP | Graphics.LEFT);
			}g.drawImage(backImages[2], GameConstants.screenHeight/2, GameConstants.screenWidth/3, Graphics.TOP | Graphics.HCENTER);
			sprites[0].drawSequence(g, GameConstants.screenHeight/2+1, GameConstants.screenWidth/3-20 ,0 ,0);
			// mapBack is shifted by the camera offset like the tiles, so it stays aligned to the
			// map origin.
			g.drawImage(mapBack, 0 + game.offsetX, 0 + game.offsetY, Graphics.TOP | Graphics.LEFT);
			frame++;
			if(frame>10){
				frame=0;
			}
			break;
		case 2:
			g.drawImage(mapBack, 0 + game.offsetX, 0 + game.offsetY, Graphics.TOP | Graphics.LEFT);
			break;
		case 3:
			g.drawImage(mapBack, 0 + game.offsetX, 0 + game.offsetY, Graphics.TOP | Graphics.LEFT);
			break;
		case 4:
			if(liftFlags[0]==1){
				sprites[1].drawSequence(g, GameConstants.screenHeight/2+game.offsetX, GameConstants.screenWidth/2+game.offsetY, 0, 0);
			}
			g.drawImage(mapBack, 0 + game.offsetX, 0 + game.offsetY, Graphics.TOP | Graphics.LEFT);
			break;
		}
		
	}
	/**
	 * Draws only while showMiniMap is true; mapId selects the row of miniMapPos, so it must be an
	 * area id of the loaded map.
	 */
	protected final void renderMiniMap(Graphics g,int mapId){
		if(showMiniMap){
			miniMapTimer++;
			int bob=0;
			// bob is 1 for three calls and 0 for the next three, so the icon bounces by one pixel;
			// e.g. timer 7 gives 7%6=1, so bob=1.
			if(miniMapTimer%6<3) bob=1;
			int frameWidth=miniMapFrame.getWidth();
			// The clip is a 74 by 75 window set 26 pixels in from the left edge of the frame
			// image. The frame itself is drawn flush with the right screen edge after the clip is
			// reset, so its border is not cut off.
			g.setClip(GameConstants.screenHeight-frameWidth+26, 7, 74, 75);
			g.setColor(0);
			g.fillRect(GameConstants.screenHeight-frameWidth+26, 7, 74, 75);
			// The background is shifted so the area's point lands 37 pixels in from the window's
			// left and top edges, less half the icon width so the icon is centered there; e.g.
			// point (50,20) with a 10-wide icon gives x = left+37-50-5, and the icon is drawn at
			// x+50 = left+32.
			int x=GameConstants.screenHeight-frameWidth+26+37-miniMapPos[mapId][0]-miniMapIcon.getWidth()/2;
			int y=37-miniMapPos[mapId][1];
			g.drawImage(miniMapBg, x, y, Graphics.TOP | Graphics.LEFT);
			g.drawImage(miniMapIcon, x+miniMapPos[mapId][0], y+miniMapPos[mapId][1]-bob, Graphics.TOP | Graphics.LEFT);
			GraphicsUtil.resetClip(g);
			g.drawImage(miniMapFrame, GameConstants.screenHeight-frameWidth, 0, Graphics.TOP | Graphics.LEFT);
			// The counter goes back to 0 once it passes 100, which keeps it small.
			if(miniMapTimer > 100){
				miniMapTimer=0;
			}
		}
			
	}
	private void renderTiles(Graphics g) 
	{
		// Only the visible tiles are drawn: the first row and column come from the camera offset
		// in whole tiles, and the columns start 3 tiles left of the screen and reach 6 past its
		// width. E.g. offsetX -100 gives startX 3-3=0, and if screenHeight is 240 that makes
		// 7+6=13 columns.
		int startY = -game.offsetY / 32;
		int startX = -game.offsetX / 32 - 3;
		int rows = GameConstants.screenWidth/32 + 2;
		int cols = GameConstants.screenHeight/32 + 6;
		// Row and column counts are cut at the grid's edge so the loops stay inside tileGrid on
		// the right and bottom.
		if (startX <= 0) startX = 0;	
		if (startX + cols >= tileGrid[0].length)
			cols = tileGrid[0].length - startX;
		if (startY + rows >= tileGrid.length)
			rows = tileGrid.length - startY;
		
		for (int y = startY;y < startY + rows; y++) 
		{
			for (int x = startX;x < startX + cols;x++) 
			{
				// Grid ids are one higher than sheet cell numbers, so id 1 maps to the sheet's
				// first cell.
				int id = tileGrid[y][x];
				id -= 1;

				// Each tile is drawn by clipping to its 32 by 32 cell and drawing the whole sheet
				// shifted so the wanted cell lands under the clip. E.g. with tilesPerRow 8, stored
				// id 11 gives cell 10 at column 2, row 1, so the sheet moves left 64 and up 32.
				g.setClip(x * 32 + game.offsetX, y * 32
						+ game.offsetY, 32, 32);
				g.drawImage(tileSheet, x * 32 - (id % tilesPerRow)
						* 32 + game.offsetX, y * 32 - (id / tilesPerRow)
						* 32 + game.offsetY, Graphics.TOP | Graphics.LEFT);
			}
		}
		// 清除裁剪区域
		g.setClip(0, 0, GameConstants.screenHeight, GameConstants.screenWidth);
	}
	private void renderBackground(Graphics g) 
	{
		// As in renderOverlay, a true result from GameCanvas.verifyString7() skips the background.
		if(GameCanvas.verifyString7()){
			return;
		}
		switch(game.stageIndex){
		case 0:
			// Sub-stage 1 of stage 0 tiles backImages[1] three times at a 121-pixel pitch and
			// shifts the copies by half the camera offset mod 121 for parallax. Java's % keeps the
			// sign, so offsetX -300 gives -150%121 = -29.
			if(game.subStage==1){
				for(int i=0;i<3;i++){
					g.drawImage(backImages[1], 0+i*121+game.offsetX/2%121, 0, Graphics.TOP | Graphics.LEFT);
				}
				break;
			}else{
				g.drawImage(backImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
				break;
			}
		case 1:
			if(frame<5){
				g.drawImage(backImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
			}else{
				g.drawImage(backImages[1], 0, 0, Graphics.TOP | Graphics.LEFT);
			}
			g.drawImage(backImages[2], GameConstants.screenHeight/2, GameConstants.screenWidth/3*2, Graphics.TOP | Graphics.HCENTER);
			sprites[0].drawSequence(g, GameConstants.screenHeight/2+1, GameConstants.screenWidth/3*2-20 ,0 ,0);
			for(int i=0;i<4;i++){
				// Four copies of backImages[3] and sprite 1, half a screen apart, scroll at a
				// third of the camera speed, wrapped by screenHeight.
				g.drawImage(backImages[3], GameConstants.screenHeight/2*i+game.offsetX/3%GameConstants.screenHeight,0, Graphics.TOP | Graphics.HCENTER);
				sprites[1].drawSequence(g, GameConstants.screenHeight/2*i+game.offsetX/3%GameConstants.screenHeight, 88,0 ,0);
			}
			frame++;
			if(frame>10){
				frame=0;
			}
			break;
		case 2:
			// Each layer is drawn twice, the second copy one image width further right, to fill
			// the gap left by the wrapped shift; layer 0 moves at a fifth of the camera speed and
			// layer 2 at a third.
			g.drawImage(backImages[0], 0+game.offsetX/5%GameConstants.screenHeight,0, Graphics.TOP | Graphics.LEFT);
			g.drawImage(backImages[0], backImages[0].getWidth()+game.offsetX/5%GameConstants.screenHeight,0, Graphics.TOP | Graphics.LEFT);
			g.drawImage(backImages[1], GameConstants.screenHeight-30, 24, Graphics.TOP | Graphics.RIGHT);
			g.drawImage(backImages[2], 0+game.offsetX/3%GameConstants.screenHeight,GameConstants.screenWidth-5, Graphics.BOTTOM | Graphics.LEFT);
			g.drawImage(backImages[2], backImages[2].getWidth()+game.offsetX/3%GameConstants.screenHeight,GameConstants.screenWidth-5, Graphics.BOTTOM | Graphics.LEFT);
			// Layer 3 scrolls with the full offset plus frame, and frame drops by one each call,
			// so the layer drifts left even while the camera is still; frame returns to 0 once it
			// passes -screenHeight.
			g.drawImage(backImages[3], 0+(frame+game.offsetX)%GameConstants.screenHeight, GameConstants.screenWidth, Graphics.BOTTOM | Graphics.LEFT);
			g.drawImage(backImages[3], backImages[3].getWidth()+(frame+game.offsetX)%GameConstants.screenHeight, GameConstants.screenWidth, Graphics.BOTTOM | Graphics.LEFT);
			frame--;
			if(frame<-GameConstants.screenHeight){
				frame=0;
			}
			break;
		case 3:
			g.drawImage(backImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
			g.drawImage(backImages[1], 0+game.offsetX/2%GameConstants.screenHeight, GameConstants.screenWidth, Graphics.BOTTOM | Graphics.LEFT);
			g.drawImage(backImages[1], backImages[1].getWidth()+game.offsetX/2%GameConstants.screenHeight,GameConstants.screenWidth, Graphics.BOTTOM | Graphics.LEFT);
			break;
		case 4:
			g.drawImage(backImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
			// In stage 4, liftFlags[0] decides whether sprite 1 is drawn, while this stage's lift
			// flag and count sit at liftFlags[2] and [3].
			if(liftFlags[0]==1){
				sprites[1].drawSequence(g, GameConstants.screenHeight/2, GameConstants.screenWidth/2, 0, 0);
			}
			g.drawImage(backImages[1], 0+game.offsetX/2%GameConstants.screenHeight,0, Graphics.TOP | Graphics.LEFT);
			g.drawImage(backImages[1], backImages[1].getWidth()+game.offsetX/2%GameConstants.screenHeight,0, Graphics.TOP | Graphics.LEFT);
			
			// The spotlight blinks. While on, it is drawn until frame exceeds 20 plus a random
			// 0..14, and it then stays off until frame exceeds 20 plus 0..9. The random part is
			// drawn again on every call, so each phase ends at a random point rather than at one
			// fixed limit.
			if(hasSpotlight){
				if(spotlightOn){
					frame++;
					if(frame>20+Math.abs(game.random.nextInt()%15)){
						frame=0;
						spotlightOn=false;
					}
					g.drawImage(spotlight, 0, 0, Graphics.TOP | Graphics.LEFT);
				}else{
					frame++;
					if(frame>20+Math.abs(game.random.nextInt()%10)){
						frame=0;
						spotlightOn=true;
					}
				}
			}
			break;
		}
	}
	protected final void renderEffects(Graphics g){
		switch(game.stageIndex){
		case 0:
			break;
		case 1:
			break;
		case 2:
			break;
		case 3:
			break;
		case 4:
			// Sprite 0 is drawn at bottom center when liftFlags[1] is 1; sub-stages 0 and 11 place
			// it at the screen bottom and all others 32 pixels higher.
			if(liftFlags[1]==1){
				if(game.subStage==0||game.subStage==11){
					sprites[0].drawSequence(g, GameConstants.screenHeight/2, GameConstants.screenWidth, 0, 0);
				}else{
					sprites[0].drawSequence(g, GameConstants.screenHeight/2, GameConstants.screenWidth-32, 0, 0);
				}
			}
			break;
		}
	}
	/**
	 * Moves and draws the lifts for stages 1 to 4; stage 0 has none.
	 */
	private void renderLifts(Graphics g) {
		switch(game.stageIndex){
		case 0:
			break;
		case 1:
		case 2:
		case 3:
			if(liftFlags[0]==1){
				// Lift motion pauses while game.menuOpen is true, but the lifts are still drawn.
				for (int i = 0; i < liftDirections.length; i++){
					if(!game.menuOpen){
						switch(liftDirections[i]){
						case 0:
							// At or past its bound a lift takes one more step and then reverses;
							// e.g. y 100, bound 108, speed 5 gives 105, then 110, then 115 with
							// the direction set to 1.
							if(liftPositions[i][1]<liftTargets[i][3]){
								liftPositions[i][1]+=liftSpeed;
							}else{
								liftPositions[i][1]+=liftSpeed;
								liftDirections[i]=1;
							}
							break;
						case 1:
							if(liftPositions[i][1]>liftTargets[i][1]){
								liftPositions[i][1]-=liftSpeed;
							}else{
								liftPositions[i][1]-=liftSpeed;
								liftDirections[i]=0;
							}
							break;
						case 2:
							if(liftPositions[i][0]<liftTargets[i][2]){
								liftPositions[i][0]+=liftSpeed;
							}else{
								liftPositions[i][0]+=liftSpeed;
								liftDirections[i]=3;
							}
							break;
						case 3:
							if(liftPositions[i][0]>liftTargets[i][0]){
								liftPositions[i][0]-=liftSpeed;
							}else{
								liftPositions[i][0]-=liftSpeed;
								liftDirections[i]=2;
							}
							break;
						}
					}
					// Lifts are drawn only when some part of liftImage falls on screen.
					// screenHeight is used as the horizontal extent and screenWidth as the
					// vertical one throughout this class.
					if(liftPositions[i][0]+game.offsetX>-liftImage.getWidth()&&liftPositions[i][0]+game.offsetX<GameConstants.screenHeight
							&&liftPositions[i][1]+game.offsetY>-liftImage.getHeight()&&liftPositions[i][1]+game.offsetY<GameConstants.screenWidth){
						g.drawImage(liftImage,liftPositions[i][0]+game.offsetX,liftPositions[i][1]+game.offsetY, Graphics.TOP | Graphics.LEFT);
					}
					
				}
			}
			break;
		case 4:
			// Stage 4 reads its lift flag and count from liftFlags[2] and [3]; the movement rules
			// are the same.
			if(liftFlags[2]==1){
				for (int i = 0; i < liftDirections.length; i++){
					if(!game.menuOpen){
						switch(liftDirections[i]){
						case 0:
							if(liftPositions[i][1]<liftTargets[i][3]){
								liftPositions[i][1]+=liftSpeed;
							}else{
								liftPositions[i][1]+=liftSpeed;
								liftDirections[i]=1;
							}
							break;
						case 1:
							if(liftPositions[i][1]>liftTargets[i][1]){
								liftPositions[i][1]-=liftSpeed;
							}else{
								liftPositions[i][1]-=liftSpeed;
								liftDirections[i]=0;
							}
							break;
						case 2:
							if(liftPositions[i][0]<liftTargets[i][2]){
								liftPositions[i][0]+=liftSpeed;
							}else{
								liftPositions[i][0]+=liftSpeed;
								liftDirections[i]=3;
							}
							break;
						case 3:
							if(liftPositions[i][0]>liftTargets[i][0]){
								liftPositions[i][0]-=liftSpeed;
							}else{
								liftPositions[i][0]-=liftSpeed;
								liftDirections[i]=2;
							}
							break;
						}
					}
					if(liftPositions[i][0]+game.offsetX>-liftImage.getWidth()&&liftPositions[i][0]+game.offsetX<GameConstants.screenHeight
							&&liftPositions[i][1]+game.offsetY>-liftImage.getHeight()&&liftPositions[i][1]+game.offsetY<GameConstants.screenWidth){
						g.drawImage(liftImage,liftPositions[i][0]+game.offsetX,liftPositions[i][1]+game.offsetY, Graphics.TOP | Graphics.LEFT);
					}
					
				}
			}
			break;
		}
		
	}
	/**
	 * 加载地图数据和资源
	 * @param index 如0,1,2形式的序号
	 */
	protected final void loadMap(int index) 
	{
		// 加载各种资源
		tileSheet = GraphicsUtil.loadImage("/pic/imgMap" + index + ".png");
		// Map 0 loads no mapBack; renderOverlay draws mapBack only in stages 1 to 4.
		if(index!=0) mapBack=GraphicsUtil.loadImage("/pic/inwarMapback" + index + ".png");
		miniMapBg=GraphicsUtil.loadImage("/pic/imgLittleMap" + index + ".png");
		miniMapIcon=GraphicsUtil.loadImage("/pic/imgLittleMapIcon.png");
		miniMapFrame=GraphicsUtil.loadImage("/pic/imgLittleMapUI.png");
		// Number of 32-pixel cells in one row of the sheet, used by renderTiles to turn a tile id
		// into a column and a row.
		tilesPerRow = tileSheet.getWidth() / 32;
		
		// 用TotalMapSize数据文件中该地图所在行的数据查询地图areas数量
		byte[][] tempTotalMapSize = GraphicsUtil.loadByteMap("/mapData/TotalMapSize", 5, 2);
		// 加载存储areas的col,row的mapSize文本信息
		mapDims = GraphicsUtil.loadByteMap("/mapData/mapSize" +index, tempTotalMapSize[index][0], tempTotalMapSize[index][1]);
		// One {x, y} row per area. The area count comes from row index of the 5-row TotalMapSize
		// table, so index runs from 0 to 4.
		miniMapPos = GraphicsUtil.loadIntMap("/mapData/LittleMapPos" +index, tempTotalMapSize[index][0], 2);
		System.gc();
		
		// 用MapBackSize数据文件的第0行数据查询地图对应的背景图片数量
		byte[] tempBackNumData = GraphicsUtil.loadByteMap("/mapData/MapBackSize", 1, 5)[0];
		// 背景图片存放数组
		Image[] tempBackImages = new Image[tempBackNumData[index]];
		// The image count comes from entry index of MapBackSize's single row, and the files are
		// numbered imgMapBack<index>-0, -1 and so on.
		for (int j = 0; j < tempBackImages.length; j++) 
		{// 开始加载背景图片
			tempBackImages[j] = GraphicsUtil.loadImage("/pic/imgMapBack" + index + "-" + j + ".png");
		}
		// 将存好背景图片的数组赋回去
		backImages=tempBackImages;
		
		//加载精灵
		switch(game.stageIndex){
		// Sprites are chosen by game.stageIndex, not by index, so the scene must set stageIndex
		// before calling loadMap; stages 0, 2 and 3 leave sprites unchanged.
		case 1:
			byte[][] tempSpriteSize={{2,4},{3,6}};
    		Animation[] tempSprites=new Animation[tempSpriteSize.length];
    		for(int i=0;i<tempSprites.length;i++){
    			tempSprites[i]=new Animation("ME"+index+"-"+i,tempSpriteSize[i][0],tempSpriteSize[i][1]);
    		}
    		sprites=tempSprites;
    		break;
		case 2:
			break;
		case 3:
			break;
		case 4:
			byte[][] tempSpriteSize1={{3,6},{3,6}};
    		Animation[] tempSprites1=new Animation[tempSpriteSize1.length];
    		for(int i=0;i<tempSprites1.length;i++){
    			tempSprites1[i]=new Animation("ME"+index+"-"+i,tempSpriteSize1[i][0],tempSpriteSize1[i][1]);
    		}
    		sprites=tempSprites1;
   			break;
		}
		
		
		// 用MapCSize数据文件中该地图所在行的数据查询可移动、碰撞、切换id的数量
		byte[] tempCanMoveNumData = GraphicsUtil.loadByteMap("/mapData/MapCSize", 5, 3)[index];
		// 用MapCanMove数据文件第一行的数据作存放可移动id的数组
		moveIds = GraphicsUtil.loadByteMap("/mapData/MapCanMove" +index, 1, tempCanMoveNumData[0])[0];
		// 用MapCollision数据文件第一行的数据作存放碰撞id的数组
		collisionIds = GraphicsUtil.loadByteMap("/mapData/MapCollision" +index, 1, tempCanMoveNumData[1])[0];
		// 可切换场景的id
		changeMapIds = GraphicsUtil.loadByteMap("/mapData/isCanChangeMap" +index, 1, tempCanMoveNumData[2])[0];
		
		//加载地图特效
		switch(index){
		// Maps 1 to 4 each load their own lift image, and only map 4 turns the spotlight on.
		case 0:
			hasSpotlight=false;
			break;
		case 1:
			hasSpotlight=false;
			liftImage=GraphicsUtil.loadImage("/pic/imgLeft" + index + ".png");
			break;
		case 2:
			hasSpotlight=false;
			liftImage=GraphicsUtil.loadImage("/pic/imgLeft" + index + ".png");
			break;
		case 3:
			hasSpotlight=false;
			liftImage=GraphicsUtil.loadImage("/pic/imgLeft" + index + ".png");
			break;
		case 4:
			hasSpotlight=true;
			liftImage=GraphicsUtil.loadImage("/pic/imgLeft" + index + ".png");
			break;
		}
		if(hasSpotlight){
			spotlight=GraphicsUtil.loadImage("/pic/imgGobo.png");
		}
		System.gc();
	}
	private void renderHint(Graphics g) {
		switch(game.stageIndex){
		case 0:
			
			break;
		case 1:
			// These sub-stages are the areas for which loadArea sets triggerPos, and they must
			// match the lists in updateTrigger.
			switch(game.subStage){
			case 0:
			case 4:
			case 7:
			case 8:
				switch(animStep){
				case 0:
					// Two frames alternate on each call. Frame 0 is the left 52 by 45 part of
					// hintImage, and frame 1 is the 45 by 44 part starting 52 pixels in, which is
					// why that draw is shifted 52 further left. Both rest their bottom edge on the
					// trigger point, centered about its x (26 and 22 are about half their widths).
					g.setClip(triggerPos[0]-26+game.offsetX, triggerPos[1]-45+game.offsetY, 52  , 45);
					g.drawImage(hintImage, triggerPos[0]-26+game.offsetX, triggerPos[1]+game.offsetY, Graphics.BOTTOM | Graphics.LEFT);
					animStep=1;
					break;
				case 1:
					g.setClip(triggerPos[0]-22+game.offsetX, triggerPos[1]-44+game.offsetY, 45  , 44);
					g.drawImage(hintImage, triggerPos[0]-22-52+game.offsetX, triggerPos[1]+game.offsetY, Graphics.BOTTOM | Graphics.LEFT);
					animStep=0;
					break;
				}
				GraphicsUtil.resetClip(g);
				
				break;
			}
			
			
			break;
		case 2:
			// The same two-frame hint, for the areas of map 2 that have a trigger.
			switch(game.subStage){
			case 0:
			case 6:
			case 16:
				switch(animStep){
				case 0:
					g.setClip(triggerPos[0]-26+game.offsetX, triggerPos[1]-45+game.offsetY, 52  , 45);
					g.drawImage(hintImage, triggerPos[0]-26+game.offsetX, triggerPos[1]+game.offsetY, Graphics.BOTTOM | Graphics.LEFT);
					animStep=1;
					break;
				case 1:
					g.setClip(triggerPos[0]-22+game.offsetX, triggerPos[1]-44+game.offsetY, 45  , 44);
					g.drawImage(hintImage, triggerPos[0]-22-52+game.offsetX, triggerPos[1]+game.offsetY, Graphics.BOTTOM | Graphics.LEFT);
					animStep=0;
					break;
				}
				GraphicsUtil.resetClip(g);
				break;
			}
			break;
		case 3:
			switch(game.subStage){
			case 0:
			case 8:
			case 13:
				switch(animStep){
				case 0:
					g.setClip(triggerPos[0]-26+game.offsetX, triggerPos[1]-45+game.offsetY, 52  , 45);
					g.drawImage(hintImage, triggerPos[0]-26+game.offsetX, triggerPos[1]+game.offsetY, Graphics.BOTTOM | Graphics.LEFT);
					animStep=1;
					break;
				case 1:
					g.setClip(triggerPos[0]-22+game.offsetX, triggerPos[1]-44+game.offsetY, 45  , 44);
					g.drawImage(hintImage, triggerPos[0]-22-52+game.offsetX, triggerPos[1]+game.offsetY, Graphics.BOTTOM | Graphics.LEFT);
					animStep=0;
					break;
				}
				GraphicsUtil.resetClip(g);
				break;
			}
			break;
		case 4:
			switch(game.subStage){
			case 0:
			case 11:
			case 14:
				switch(animStep){
				case 0:
					g.setClip(triggerPos[0]-26+game.offsetX, triggerPos[1]-45+game.offsetY, 52  , 45);
					g.drawImage(hintImage, triggerPos[0]-26+game.offsetX, triggerPos[1]+game.offsetY, Graphics.BOTTOM | Graphics.LEFT);
					animStep=1;
					break;
				case 1:
					g.setClip(triggerPos[0]-22+game.offsetX, triggerPos[1]-44+game.offsetY, 45  , 44);
					g.drawImage(hintImage, triggerPos[0]-22-52+game.offsetX, triggerPos[1]+game.offsetY, Graphics.BOTTOM | Graphics.LEFT);
					animStep=0;
					break;
				}
				GraphicsUtil.resetClip(g);
				break;
			}
			break;
		}
		
	}
	/**
	 * Recomputes touchingTrigger on every call: true only when the hero's box overlaps the 50 by
	 * 50 box at triggerPos in an area that has a trigger, and false in every other stage and
	 * sub-stage.
	 */
	protected final void updateTrigger() {
		switch(game.stageIndex){
		case 0:
			touchingTrigger=false;
			break;
		case 1:
			switch(game.subStage){
			case 0:
			case 4:
			case 7:
			case 8:
				if(GraphicsUtil.isRectOverlapping(game.hero.getAttackX(), game.hero.getPosY(), game.hero.getHitW(), game.hero.getHitH(),
						triggerPos[0], triggerPos[1], 50, 50, 1)){
						touchingTrigger=true;
				} else {
					touchingTrigger=false;
				}
				break;
			default:
				touchingTrigger=false;
				break;
			}
			break;
		case 2:
			switch(game.subStage){
			case 0:
			case 6:
			case 16:
				if(GraphicsUtil.isRectOverlapping(game.hero.getAttackX(), game.hero.getPosY(), game.hero.getHitW(), game.hero.getHitH(),
						triggerPos[0], triggerPos[1], 50, 50, 1)){
						touchingTrigger=true;
				} else {
					touchingTrigger=false;
				}
				break;
			default:
				touchingTrigger=false;
				break;
			}
			break;
		case 3:
			switch(game.subStage){
			case 0:
			case 8:
			case 13:
				if(GraphicsUtil.isRectOverlapping(game.hero.getAttackX(), game.hero.getPosY(), game.hero.getHitW(), game.hero.getHitH(),
						triggerPos[0], triggerPos[1], 50, 50, 1)){
						touchingTrigger=true;
				} else {
					touchingTrigger=false;
				}
				break;
			default:
				touchingTrigger=false;
				break;
			}
			break;
		case 4:
			switch(game.subStage){
			case 0:
			case 11:
			case 14:
				if(GraphicsUtil.isRectOverlapping(game.hero.getAttackX(), game.hero.getPosY(), game.hero.getHitW(), game.hero.getHitH(),
						triggerPos[0], triggerPos[1], 50, 50, 1)){
						touchingTrigger=true;
				} else {
					touchingTrigger=false;
				}
				break;
			default:
				touchingTrigger=false;
				break;
			}
			break;
		}
	}
	
	//----------------------------------
// 判定方法
//----------------------------------
	
	protected final void loadArea(int mapId,int areaId) {
		//清除临时的，未初始化的
		if(tileGrid!=null){tileGrid=null;}
		// Per-area state is cleared first so an area without lifts or a trigger keeps none of the
		// previous area's values.
		if(liftFlags!=null){liftFlags=null;}
		if(liftTargets!=null){liftTargets=null;}
		if(liftDirections!=null){liftDirections=null;}
		if(liftPositions!=null){liftPositions=null;}
		if(triggerPos!=null){
			triggerPos=null;
		}
		System.gc();
		
		switch(mapId){
		// Trigger points are in map pixels. Areas not listed leave triggerPos null, and renderHint
		// and updateTrigger read it only for the listed areas.
		case 1:
			switch(areaId){
			case 0:
				triggerPos=new int[]{32,133};
				break;
			case 4:
				triggerPos=new int[]{576,96};
				break;
			case 7:
				triggerPos=new int[]{32,288};
				break;
			case 8:
				triggerPos=new int[]{0,448};
				break;
			}
			break;
		case 2:
			switch(areaId){
			case 0:
				triggerPos=new int[]{300,301};
				break;
			case 6:
				triggerPos=new int[]{250,237};
				break;
			case 16:
				triggerPos=new int[]{30,237};
				break;
			}
			break;
		case 3:
			switch(areaId){
			case 0:
				triggerPos=new int[]{80,300};
				break;
			case 8:
				triggerPos=new int[]{500,300};
				break;
			case 13:
				triggerPos=new int[]{100,300};
				break;
			}
			break;
		case 4:
			switch(areaId){
			case 0:
				triggerPos=new int[]{40,264};
				break;
			case 11:
				triggerPos=new int[]{660,264};
				break;
			case 14:
				triggerPos=new int[]{100,104};
				break;
			}
			break;
		}
		// mapDims holds {rows, columns}, the order of the [row][col] grid: getColCount() * 32 is
		// the map's width and getRowCount() * 32 its height.
		tileGrid = GraphicsUtil.loadByteMap("/mapData/map" + mapId + "-" + areaId, mapDims[areaId][0],mapDims[areaId][1]);
		// mapDims must already hold this map's sizes, so loadMap for the same map has to run
		// before loadArea.
		rowCount = mapDims[areaId][0];
		colCount = mapDims[areaId][1];
		switch(mapId){
		case 0:
			break;
		case 1:
		case 2:
		case 3:
			// Maps 1 to 3 store two bytes per area, {lift flag, lift count}. Map 4 stores four,
			// with its lifts at [2] and [3], while in stage 4 the renderers read [0] and [1] to
			// decide whether to draw sprites.
			liftFlags=GraphicsUtil.loadByteMap("/mapData/isMapHave"+mapId+"-"+areaId, 1, 2)[0];
			if(liftFlags[0]==1){
				// Each lift gets a 4-int row of bounds and a direction byte; e.g. bounds
				// {64,96,64,192} with code 0 start at (64,96) and move down the screen until y
				// reaches 192.
				liftTargets=GraphicsUtil.loadIntMap("/mapData/mapLiftTarget"+mapId+"-"+areaId, liftFlags[1], 4);
				liftDirections=GraphicsUtil.loadByteMap("/mapData/mapLiftUpOrDown"+mapId+"-"+areaId, 1, liftFlags[1])[0];
				int[][] positions = new int[liftFlags[1]][2];
				// The starting corner comes from the direction code. Codes 0 and 1 give indices
				// {0,1} and {2,3}, codes 2 and 3 give {0,1} and {2,3} again through corner. So code
				// 1 starts at target (x2,y2) and code 3 starts at target (x2,y2) as well.
				for(int i = 0; i < positions.length; i++){	
					int corner=liftDirections[i]-2;
					if(corner>=0){
						positions[i][0]=liftTargets[i][corner*2];
						positions[i][1]=liftTargets[i][corner*2+1];
					}else{
						positions[i][0]=liftTargets[i][liftDirections[i]*2];
						positions[i][1]=liftTargets[i][liftDirections[i]*2+1];
					}
				}
				liftPositions=positions;
				System.gc();
			}
			break;
		case 4:
			liftFlags=GraphicsUtil.loadByteMap("/mapData/isMapHave"+mapId+"-"+areaId, 1, 4)[0];
			if(liftFlags[2]==1){
				liftTargets=GraphicsUtil.loadIntMap("/mapData/mapLiftTarget"+mapId+"-"+areaId, liftFlags[3], 4);
				liftDirections=GraphicsUtil.loadByteMap("/mapData/mapLiftUpOrDown"+mapId+"-"+areaId, 1, liftFlags[3])[0];
				int[][] positions = new int[liftFlags[3]][2];
				for(int i = 0; i < positions.length; i++){	
					int corner=liftDirections[i]-2;
					if(corner>=0){
						positions[i][0]=liftTargets[i][corner*2];
						positions[i][1]=liftTargets[i][corner*2+1];
					}else{
						positions[i][0]=liftTargets[i][liftDirections[i]*2];
						positions[i][1]=liftTargets[i][liftDirections[i]*2+1];
					}
				}
				liftPositions=positions;
				System.gc();
			}
			break;
		}
	}

	/**
	 * 返回值来判断可行走与否，关系到英雄
	 * @param x
	 * @param y
	 * @return -1不能走，1可以走，0不稳定地形
	 */
	protected final int getMoveType(int x, int y)
	{
		// Looks up the tile under the pixel, with column x/32 and row y/32, so (70,40) reads
		// tileGrid[1][2]. It returns 1 if the tile is one of moveIds, 0 past the right or bottom
		// edge and -1 otherwise. The edge check sits inside the loop, so with an empty moveIds the
		// result is -1 without it.
		for (int i = 0; i < moveIds.length; i++) 
		{
			if(y / 32 >= tileGrid.length||x / 32 >= tileGrid[0].length){
				return 0;
			}
			if (tileGrid[y / 32][x / 32] == moveIds[i]) 
			{
				return 1;
			}
		}
		return -1;
	}

	/**判断y,x坐标像素格是否碰撞
	 * @param x
	 * @param y
	 * @return 是否碰撞
	 */
	protected final boolean isCollision(int x, int y)
	{
		// Pixels past the right or bottom edge count as a collision; as in getMoveType, that edge
		// test runs only when collisionIds is not empty.
		for (int i = 0; i < collisionIds.length; i++) 
		{
			if(y / 32 >= tileGrid.length||x / 32 >= tileGrid[0].length){
				return true;
			}
			if (tileGrid[y / 32][x / 32] == collisionIds[i]) 
			{
				return true;
			}
		}
		return false;
	}
	/**
	 * Records the index of the first lift whose liftImage box contains the point. getLiftTarget and
	 * getLiftDirection then read that lift.
	 */
	protected final boolean checkLiftHit(int x,int y){
		switch(game.stageIndex){
		case 1:
		case 2:
		case 3:
			if(liftFlags[0]==1){
				for(int i=0;i<liftFlags[1];i++){
					// Hit boxes use the lift's current position and the size of liftImage, so they
					// follow the lift as renderLifts moves it.
					if(GraphicsUtil.isPointInRect(x,y,liftPositions[i][0],liftPositions[i][1],liftImage.getWidth(),liftImage.getHeight())){
						hitIndex=i;
						return true;
					}
				}
			}
			break;
		case 4:
			if(liftFlags[2]==1){
				for(int i=0;i<liftFlags[3];i++){
					if(GraphicsUtil.isPointInRect(x,y,liftPositions[i][0],liftPositions[i][1],liftImage.getWidth(),liftImage.getHeight())){
						hitIndex=i;
						return true;
					}
				}
			}
			break;
		}
		return false;
	}
	/**
	 * 返回该坐标所在的可切换场景的序号
	 * @param x
	 * @param y
	 * @return target地点，否则-10
	 */
	protected final int getChangeMapIndex(int x, int y)
	{
		// The result is the position of the matching id in changeMapIds, not the tile id itself,
		// so the order in the isCanChangeMap file decides it; -10 means no match or a pixel past
		// the edge.
		for (int i = 0; i < changeMapIds.length; i++) 
		{
			if(y / 32 >= tileGrid.length||x / 32 >= tileGrid[0].length){
				return -10;
			}
			if (tileGrid[y / 32][x / 32] == changeMapIds[i]) 
			{
				return i;
			}
		}
		return -10;
	}
	//----------------------------------
// 获得方法
//----------------------------------	
	protected final int getColCount() 
	{
		return colCount;
	}

	protected final int getRowCount() 
	{
		return rowCount;
	}
	protected final int[] getLiftTarget() 
	{
		// Returns the lift's live position row, which renderLifts keeps changing; it only means
		// something after checkLiftHit has returned true.
		return liftPositions[hitIndex];
	}
	protected final byte getLiftDirection() 
	{
		// Direction code 0 to 3 of the same lift, with the meanings given for liftDirections.
		return liftDirections[hitIndex];
	}
	protected final int getLiftSpeed() 
	{
		return liftSpeed;
	}
	
	//----------------------------------
// 清空方法
//----------------------------------
	protected final void release()
	{
		// 清除图片
		if(tileSheet!=null){tileSheet=null;}
		if(mapBack!=null){mapBack=null;}
		// 清除地图数据
		if(tileGrid!=null){tileGrid=null;}
		if(mapDims!=null){mapDims=null;}
		// 清除碰撞ID集合
		if(collisionIds!=null){collisionIds=null;}
		if(moveIds!=null){moveIds=null;}
		if(changeMapIds!=null){changeMapIds=null;}
		// 清除背景集合
		if(backImages!=null){backImages=null;}
		// 清除精灵集合
		if(sprites!=null){
			for(int i=0;i<sprites.length;i++){
				sprites[i].release();
			}
			sprites=null;
		}
		// 清除电梯集合
		if(liftFlags!=null){liftFlags=null;}
		if(liftTargets!=null){liftTargets=null;}
		if(liftDirections!=null){liftDirections=null;}
		if(liftPositions!=null){liftPositions=null;}
		if(spotlight!=null){spotlight=null;}
		if(liftImage!=null){liftImage=null;}
		if(miniMapBg!=null){miniMapBg=null;}
		if(miniMapFrame!=null){miniMapFrame=null;}
		if(miniMapIcon!=null){miniMapIcon=null;}
		if(miniMapPos!=null){miniMapPos=null;}
		// frame is reset so the next map's animations start from zero; hintImage, triggerPos and
		// hitIndex are left as they are.
		frame=0;
	}
}

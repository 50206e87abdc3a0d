/*
 * Shows a conversation box over a GameScene and moves it forward on key presses. The fields
 * active, dialogueId, frame and scrollLine hold the state that draw and onKey share. active gates
 * drawing, dialogueId picks one of conversations 0 to 14, frame picks the line within it, and
 * scrollLine picks the first wrapped page shown. draw clips one region of the portrait sheet for
 * the current frame and then draws the wrapped text, while onKey steps scrollLine, then frame,
 * then closes the box. Both call getLines, which wraps the chosen string again on each call, and
 * closing conversations 8, 10, 13 and 14 also changes the scene's stage or state.
 */
package unnamed;

import TorraTor.GameConstants;
import TorraTor.GraphicsUtil;

import javax.microedition.lcdui.Graphics;

public final class DialogueScene
{

	/**
	 * The scene supplies the box and portrait images drawn here, and its stage fields and state
	 * are written when some conversations close.
	 */
	private GameScene world;
	/**
	 * A value of -1 means no conversation is open, and 0 to 14 select the cases in draw, onKey and
	 * getLines. For any other value onKey matches no case and ignores every key.
	 */
	protected int dialogueId = -1;
	/**
	 * The index of the line within the conversation selected by dialogueId. It is reset to 0 when the
	 * conversation closes.
	 */
	protected int frame = 0;
	/**
	 * The first wrapped line shown of the current line. It is reset to 0 on every line change.
	 */
	private int scrollLine = 0;
	
	/**
	 * Whoever opens a conversation sets dialogueId and active together. frame and scrollLine must already be
	 * 0, as onKey leaves them on close.
	 */
	protected boolean active = false;

	
	
	
	/**
	 * Only keeps the scene reference; the box starts closed with dialogueId -1 and frame and
	 * scrollLine at 0.
	 */
	protected DialogueScene(GameScene world)
	{
		this.world = world;
	}
	
	
	
	/**
	 * Draws nothing unless active is true, so dialogueId -1 never reaches getLines here.
	 */
	protected final void draw(Graphics g)
	{
		if (active)
		{
			// The background covers the screen from the origin.
			g.drawImage(world.wordsBoxImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			
			// clip the portrait sheet to the speaker of the current line
			switch (dialogueId)
			{
				// Dialogues 0 to 2 show the same portrait whatever the frame. The anchor 36 is
				// Graphics.BOTTOM | Graphics.LEFT, so the sheet's bottom edge sits at y 53, which
				// is the clip's bottom (3 + 50).
				case 0:
				case 1:
				case 2:
				g.setClip(2,3,50,50);
				g.drawImage(world.npcHeadImage, 2, 53,  36);
				break;
				case 3:
				// At x 2 the sheet's column 0 lands on the clip's left edge, so screen columns 2
				// to 51 show sheet columns 0 to 49. At x -411 the 49-wide clip shows sheet columns
				// 413 to 461 instead.
				switch (frame)
				{
					case 0:
					g.setClip(2,3,49,50);
					g.drawImage(world.npcHeadImage, -411, 53,  36);
					break;
					case 1:
					g.setClip(2,3,50,50);
					g.drawImage(world.npcHeadImage, 2, 53,  36);
					break;
					case 2:
					g.setClip(2,3,49,50);
					g.drawImage(world.npcHeadImage, -411, 53,  36);
					break;
					case 3:
					g.setClip(2,3,50,50);
					g.drawImage(world.npcHeadImage, 2, 53,  36);
					break;
					case 4:
					g.setClip(2,3,49,50);
					g.drawImage(world.npcHeadImage, -411, 53,  36);
					break;
				}
				break;
				case 4:
				switch (frame)
				{
					case 0:
					g.setClip(2,3,50,50);
					g.drawImage(world.npcHeadImage, 2, 53,  36);
					break;
					case 1:
					g.setClip(2,3,49,50);
					g.drawImage(world.npcHeadImage, -411, 53,  36);
					break;
					case 2:
					g.setClip(2,3,50,50);
					g.drawImage(world.npcHeadImage, 2, 53,  36);
					break;
				}
				break;
				// Offset -460 with a 49-wide clip shows sheet columns 462 to 510.
				case 5:
				switch (frame)
				{
					case 0:
					g.setClip(2,3,50,50);
					g.drawImage(world.npcHeadImage, 2, 53,  36);
					break;
					case 1:
					g.setClip(2,3,49,50);
					g.drawImage(world.npcHeadImage, -460, 53,  36);
					break;
					case 2:
					g.setClip(2,3,50,50);
					g.drawImage(world.npcHeadImage, 2, 53,  36);
					break;
				}
				break;
				// Offset -509 with a 49-wide clip shows sheet columns 511 to 559.
				case 6:
				switch (frame)
				{
					case 0:
					g.setClip(2,3,50,50);
					g.drawImage(world.npcHeadImage, 2, 53,  36);
					break;
					case 1:
					g.setClip(2,3,49,50);
					g.drawImage(world.npcHeadImage, -509, 53,  36);
					break;
					case 2:
					g.setClip(2,3,50,50);
					g.drawImage(world.npcHeadImage, 2, 53,  36);
					break;
					case 3:
					g.setClip(2,3,49,50);
					g.drawImage(world.npcHeadImage, -509, 53,  36);
					break;
				}
				break;
				case 7:
				switch (frame)
				{
					case 0:
					g.setClip(2,3,50,50);
					g.drawImage(world.npcHeadImage, 2, 53,  36);
					break;
					case 1:
					g.setClip(2,3,49,50);
					g.drawImage(world.npcHeadImage, -411, 53,  36);
					break;
					case 2:
					g.setClip(2,3,50,50);
					g.drawImage(world.npcHeadImage, 2, 53,  36);
					break;
					case 3:
					g.setClip(2,3,49,50);
					g.drawImage(world.npcHeadImage, -411, 53,  36);
					break;
				}
				break;
				case 8:
				switch (frame)
				{
					case 0:
					g.setClip(2,3,49,50);
					g.drawImage(world.npcHeadImage, -411, 53,  36);
					break;
					case 1:
					g.setClip(2,3,50,50);
					g.drawImage(world.npcHeadImage, 2, 53,  36);
					break;
					case 2:
					g.setClip(2,3,49,50);
					g.drawImage(world.npcHeadImage, -411, 53,  36);
					break;
				}
				break;
				// Offset -258 with a 52-wide clip shows sheet columns 260 to 311.
				case 9:
				switch (frame)
				{
					case 0:
					g.setClip(2,3,50,50);
					g.drawImage(world.npcHeadImage, 2, 53,  36);
					break;
					case 1:
					g.setClip(2,3,52,50);
					g.drawImage(world.npcHeadImage, -258, 53,  36);
					break;
					case 2:
					g.setClip(2,3,50,50);
					g.drawImage(world.npcHeadImage, 2, 53,  36);
					break;
					case 3:
					g.setClip(2,3,52,50);
					g.drawImage(world.npcHeadImage, -258, 53,  36);
					break;
					case 4:
					g.setClip(2,3,50,50);
					g.drawImage(world.npcHeadImage, 2, 53,  36);
					break;
				}
				break;
				// Dialogue 10 does not switch on frame, so both of its lines use the same
				// portrait.
				case 10:
				g.setClip(2,3,50,50);
				g.drawImage(world.npcHeadImage, 2, 53,  36);
				break;
				case 11:
				switch (frame)
				{
					case 0:
					g.setClip(2,3,50,50);
					g.drawImage(world.npcHeadImage, 2, 53,  36);
					break;
					case 1:
					g.setClip(2,3,52,50);
					g.drawImage(world.npcHeadImage, -258, 53,  36);
					break;
				}
				break;
				case 12:
				switch (frame)
				{
					case 0:
					g.setClip(2,3,50,50);
					g.drawImage(world.npcHeadImage, 2, 53,  36);
					break;
					case 1:
					g.setClip(2,3,52,50);
					g.drawImage(world.npcHeadImage, -258, 53,  36);
					break;
				}
				break;
				case 13:
				switch (frame)
				{
					case 0:
					g.setClip(2,3,52,50);
					g.drawImage(world.npcHeadImage, -258, 53,  36);
					break;
					case 1:
					g.setClip(2,3,50,50);
					g.drawImage(world.npcHeadImage, 2, 53,  36);
					break;
					case 2:
					g.setClip(2,3,52,50);
					g.drawImage(world.npcHeadImage, -258, 53,  36);
					break;
					case 3:
					g.setClip(2,3,50,50);
					g.drawImage(world.npcHeadImage, 2, 53,  36);
					break;
				}
				break;
				// Frames 0 and 1 share one portrait. As in every inner switch, a frame with no
				// case leaves the clip unchanged and draws no portrait.
				case 14:
				switch (frame)
				{
					case 0:
					case 1:
					g.setClip(2,3,50,50);
					g.drawImage(world.npcHeadImage, 2, 53,  36);
					break;
				}
				break;
				
				
			}
			
			

			// The portrait clip ends at x 54 at most, left of the text's x of 62, so the clip is
			// changed here before the text is drawn.
			GraphicsUtil.resetClip(g);
			
			// scrollLine is passed as the first line to draw, so the text shown follows the line that onKey
			// advances.
			GraphicsUtil.drawTextLines(g, getLines(dialogueId), 8, 0xffffff, 62, 6, 45, scrollLine, 0);
		}
	}

	

	/**
	 * Advances the open dialogue on select or key 5 only; any other key is ignored. scrollLine is the
	 * first wrapped line shown of the current line and frame is the line within the
	 * conversation. Once the last wrapped line is passed, scrollLine returns to 0 and frame moves on.
	 * Once the last line is passed, the box closes, frame is reset and dialogueId goes back to -1.
	 */
	protected final void onKey(int key)
	{
		// The frame limit in each case must match the number of frames getLines handles for that
		// dialogue. If it is higher, getLines returns null for the extra frame. If it is lower, the
		// last lines are skipped. For example, dialogue 3 has frames 0 to 4, so it closes when frame
		// becomes 5.
		switch (dialogueId)
		{
			case 0:
			case 1:
			case 2:
			// Dialogues 0 to 2 have a single line, so frame stays 0 and the box closes once the
			// pages run out. For example, text wrapped to 2 pages shows page 1 on the first press
			// (1 > 1 is false) and closes on the second press (2 > 1).
			if(key == GameConstants.keySelect || key == GameConstants.key5)
			{
				scrollLine++;
				// scrollLine counts from 0, so scrollLine > length - 1 means every wrapped line has been
				// shown. An empty array from wrapText would close the box on the first key press.
				if(scrollLine > getLines(dialogueId).length - 1)
					{scrollLine = 0;active = false;dialogueId = -1;}
				
			}
			break;
			case 3:
			if(key == GameConstants.keySelect || key == GameConstants.key5)
			{
				// getLines still sees the old frame here, because frame changes only after the
				// page check, so the count is for the line just shown.
				scrollLine++;
				// Trace with every line wrapping to one page: each press makes scrollLine 1, 1 > 0
				// holds, so scrollLine resets and frame steps. The fifth press takes frame from 4
				// to 5 and closes.
				if(scrollLine > getLines(dialogueId).length - 1)
				{
					scrollLine = 0;frame++;
					if(frame > 4)
						{frame = 0;active = false;dialogueId = -1;}
					
				}
			}
			break;
			case 4:
			if(key == GameConstants.keySelect || key == GameConstants.key5)
			{
				scrollLine++;
				if(scrollLine > getLines(dialogueId).length - 1)
				{
					scrollLine = 0;frame++;
					if(frame > 2)
						{frame = 0;active = false;dialogueId = -1;}
					
				}
			}
			break;
			case 5:
			if(key == GameConstants.keySelect || key == GameConstants.key5)
			{
				scrollLine++;
				if(scrollLine > getLines(dialogueId).length - 1)
				{
					scrollLine = 0;frame++;
					if(frame > 2)
						{frame = 0;active = false;dialogueId = -1;}
					
				}
			}
			break;
			case 6:
			if(key == GameConstants.keySelect || key == GameConstants.key5)
			{
				scrollLine++;
				if(scrollLine > getLines(dialogueId).length - 1)
				{
					scrollLine = 0;frame++;
					if(frame > 3)
						{frame = 0;active = false;dialogueId = -1;}
					
				}
			}
			break;
			case 7:
			if(key == GameConstants.keySelect || key == GameConstants.key5)
			{
				scrollLine++;
				if(scrollLine > getLines(dialogueId).length - 1)
				{
					scrollLine = 0;frame++;
					if(frame > 3)
						{frame = 0;active = false;dialogueId = -1;}
					
				}
			}
			break;
			case 8:
			if(key == GameConstants.keySelect || key == GameConstants.key5)
			{
				scrollLine++;
				if(scrollLine > getLines(dialogueId).length - 1)
					{
						scrollLine = 0;frame++;
						if(frame > 2)
							{
								frame = 0;
								active = false;
								dialogueId = -1;
								// The enemy at enemyIndex is hidden, then stageIndex and subStage
								// go to 0. stageIndex is set before setStartPosition so the hero
								// is placed at stage 0's start before the state switch.
								world.stageEnemies[world.enemyIndex].hidden = true;
								world.stageIndex = 0;
								world.subStage = 0;
								world.hero.setStartPosition(world.stageIndex);
								world.setState((byte)0);
								
							}
					
				}
			}
			break;
			case 9:
			if(key == GameConstants.keySelect || key == GameConstants.key5)
			{
				scrollLine++;
				if(scrollLine > getLines(dialogueId).length - 1)
				{

						scrollLine = 0;frame++;
						if(frame > 4)
							{frame = 0;active = false;dialogueId = -1;}
				
				}
			}
			break;
			case 10:
			if(key == GameConstants.keySelect || key == GameConstants.key5)
			{
				scrollLine++;
				if(scrollLine > getLines(dialogueId).length - 1)
					{
						scrollLine = 0;frame++;
						// Limit 1 matches the two lines getLines holds for dialogue 10.
						if(frame > 1)
							{
								frame = 0;
									active = false;dialogueId = -1;
								// This is the same stage reset as dialogue 8, but no enemy is
								// hidden.
								world.stageIndex = 0;
								world.subStage = 0;
								world.hero.setStartPosition(world.stageIndex);
								world.setState((byte)0);
								
							}
					
				}
			}
			break;
			// Dialogues 11 and 12 have two lines each and close without touching the scene.
			case 11:
			if(key == GameConstants.keySelect || key == GameConstants.key5)
			{
				scrollLine++;
				if(scrollLine > getLines(dialogueId).length - 1)
					{
						scrollLine = 0;frame++;
						if(frame > 1)
							{frame = 0;active = false;dialogueId = -1;}
					
				}
			}
			break;
			case 12:
			if(key == GameConstants.keySelect || key == GameConstants.key5)
			{
				scrollLine++;
				if(scrollLine > getLines(dialogueId).length - 1)
					{
						scrollLine = 0;frame++;
						if(frame > 1)
							{frame = 0;active = false;dialogueId = -1;}
					
				}
			}
			break;
			case 13:
			if(key == GameConstants.keySelect || key == GameConstants.key5)
			{
				scrollLine++;
				if(scrollLine > getLines(dialogueId).length - 1)
					{
						scrollLine = 0;frame++;
						// Dialogue 13 ends by switching the scene to state 9, and it leaves
						// stageIndex, subStage and the hero as they are.
						if(frame > 3)
							{frame = 0;active = false;dialogueId = -1;world.setState((byte)9);}
					
				}
			}
			break;
			case 14:
			if(key == GameConstants.keySelect || key == GameConstants.key5)
			{
				scrollLine++;
				if(scrollLine > getLines(dialogueId).length - 1)
					{
						scrollLine = 0;frame++;
						if(frame > 1)
							{
							frame = 0;active = false;dialogueId = -1;
							// This is the same reset as dialogue 10, done after the second of the
							// two lines.
							world.stageIndex = 0;
								world.subStage = 0;
								world.hero.setStartPosition(world.stageIndex);
								world.setState((byte)0);
							}
					
				}
			}
			break;
		}
	}
	
	/**
	 * Returns the wrapped pages for the given dialogue and the current frame, with an 8 font size and
	 * a 172 pixel width. It returns null for a dialogue or frame outside the cases below, including
	 * -1. Each call wraps the text again, and both draw and onKey call it every time.
	 */
	private StringBuffer[] getLines(int dialogueId){
		// Starts as null, so an unmatched dialogue or frame falls through to the return unchanged.
		StringBuffer[] linelist = null;
		
		switch (dialogueId)
		{
			// Dialogues 0 to 2 ignore frame, so they return pages for any frame value.
			case 0:
			linelist = GraphicsUtil.wrapText("再往前走就是老君丹炉的所在位置了，没有老君的吩咐还是不要进去的好。", 8, 0, 172);
			break;
			case 1:
			linelist = GraphicsUtil.wrapText("再往前走就是万年蟠桃园，是不允许外人闯入的，看来还是别进去了。", 8, 0, 172);
			break;
			case 2:
			linelist = GraphicsUtil.wrapText("将军有所吩咐，切勿孤军闯入太深，还是先回去禀报李天王，再做定夺吧！", 8, 0, 172);
			break;
			case 3:
			// The inner switch picks the line by frame. Frames 0 to 4 here match onKey's limit of
			// 4 for dialogue 3.
			switch (frame)
				{
					case 0:
					linelist = GraphicsUtil.wrapText("哪来的3只眼的家伙？让人看着就不爽。", 8, 0, 172);
					break;
					case 1:
					linelist = GraphicsUtil.wrapText("连我杨戬都不知道！你是谁？", 8, 0, 172);
					break;
					case 2:
					linelist = GraphicsUtil.wrapText("我是大名鼎鼎的齐天大圣。", 8, 0, 172);
					break;
					case 3:
					linelist = GraphicsUtil.wrapText("哦！原来是弼马温啊！哈哈哈哈！", 8, 0, 172);
					break;
					case 4:
					linelist = GraphicsUtil.wrapText("气死我也！竟然敢口出狂言，看打！", 8, 0, 172);
					break;
				}
			break;
			case 4:
			switch (frame)
				{
					case 0:
					linelist = GraphicsUtil.wrapText("猴头，哪里走！", 8, 0, 172);
					break;
					case 1:
					linelist = GraphicsUtil.wrapText("哈哈。来啊，来啊。我正手痒痒呢。", 8, 0, 172);
					break;
					case 2:
					linelist = GraphicsUtil.wrapText("在炼丹宫让你逃了一劫，这次你就没那么走运了！", 8, 0, 172);
					break;
				}
			break;
			case 5:
			switch (frame)
				{
					case 0:
					linelist = GraphicsUtil.wrapText("那孙猴子呢？", 8, 0, 172);
					break;
					case 1:
					linelist = GraphicsUtil.wrapText("我们大王说仙丹一点都不好吃，弄的口干舌燥，已经去往蟠桃园吃桃子了。哈哈！", 8, 0, 172);
					break;
					case 2:
					linelist = GraphicsUtil.wrapText("那你就替他受死吧！", 8, 0, 172);
					break;
				}
			break;
			case 6:
			switch (frame)
				{
					case 0:
					linelist = GraphicsUtil.wrapText("孙悟空何在？", 8, 0, 172);
					break;
					case 1:
					linelist = GraphicsUtil.wrapText("大王在水帘洞里歇息，休得打扰。", 8, 0, 172);
					break;
					case 2:
					linelist = GraphicsUtil.wrapText("哈哈，知道他的去处就好。", 8, 0, 172);
					break;
					case 3:
					linelist = GraphicsUtil.wrapText("那也得先过我这关，看招。", 8, 0, 172);
					break;
				}
			break;
			case 7:
			switch (frame)
				{
					case 0:
					linelist = GraphicsUtil.wrapText("我们又见面了，猴头。跟我回天庭受审吧！", 8, 0, 172);
					break;
					case 1:
					linelist = GraphicsUtil.wrapText("我老孙天不怕，地不怕。轮不到你来管我。", 8, 0, 172);
					break;
					case 2:
					linelist = GraphicsUtil.wrapText("敬酒不吃，吃罚酒。不管怎样，我今天捉定你了。", 8, 0, 172);
					break;
					case 3:
					linelist = GraphicsUtil.wrapText("你这是自寻死路！", 8, 0, 172);
					break;
				}
			break;
			// These three lines match onKey's limit of 2, and the close that follows the last of
			// them also resets the stage.
			case 8:
			switch (frame)
				{
					case 0:
					linelist = GraphicsUtil.wrapText("哈哈哈哈。原来杨戬也不过如此！", 8, 0, 172);
					break;
					case 1:
					linelist = GraphicsUtil.wrapText("哼哼。我只是怕损坏了老君的炼丹炉才不肯出手。待我将此事禀告玉帝让他来定夺此事。", 8, 0, 172);
					break;
					case 2:
					linelist = GraphicsUtil.wrapText("有本事就来啊。看我如何收拾了你们！", 8, 0, 172);
					break;
				}
			break;
			case 9:
			switch (frame)
				{
					case 0:
					linelist = GraphicsUtil.wrapText("禀告玉帝。那个弼马温在炼丹宫撒野。还偷吃了老君为玉帝炼制的仙丹。", 8, 0, 172);
					break;
					case 1:
					linelist = GraphicsUtil.wrapText("大胆的猴子。谁去给我把他拿下？", 8, 0, 172);
					break;
					case 2:
					linelist = GraphicsUtil.wrapText("末将愿往。只是怕损坏了老君炼丹宫内的设施不敢出手。", 8, 0, 172);
					break;
					case 3:
					linelist = GraphicsUtil.wrapText("你尽管放手去干。炼丹炉损坏了也无妨。老君的炼丹炉何止一个。", 8, 0, 172);
					break;
					case 4:
					linelist = GraphicsUtil.wrapText("末将领命。", 8, 0, 172);
					break;
				}
			break;
			case 10:
			switch (frame)
				{
					case 0:
					linelist = GraphicsUtil.wrapText("哼哼。就你个小猴子还敢跟我斗！", 8, 0, 172);
					break;
					case 1:
					linelist = GraphicsUtil.wrapText("没想到孙悟空竟然逃到了蟠桃园，待我回禀完毕，杀它个措手不及！", 8, 0, 172);
					break;
				}
			break;
			case 11:
			switch (frame)
				{
					case 0:
					linelist = GraphicsUtil.wrapText("回禀玉帝。那孙猴子已经逃往蟠桃园。", 8, 0, 172);
					break;
					case 1:
					linelist = GraphicsUtil.wrapText("恩，快去给我把他捉回来。", 8, 0, 172);
					break;
				}
			break;
			case 12:
			switch (frame)
				{
					case 0:
					linelist = GraphicsUtil.wrapText("启禀玉帝，那猴子已被我击败。可惜他跑的太快，不知道溜了去哪里。", 8, 0, 172);
					break;
					case 1:
					linelist = GraphicsUtil.wrapText("恩。暂时先这样吧。你立大功一件，让我用神力助你。", 8, 0, 172);
					break;
				}
			break;
			case 13:
			switch (frame)
				{
					case 0:
					linelist = GraphicsUtil.wrapText("好啊，干的好。杨戬立得首功一件。", 8, 0, 172);
					break;
					case 1:
					linelist = GraphicsUtil.wrapText("捉拿那猴子是我份内之事，只是我觉得那猴子虽然可恶但也只是天性调皮而已，还望玉帝从轻发落。", 8, 0, 172);
					break;
					case 2:
					linelist = GraphicsUtil.wrapText("恩。这件事情就交给如来佛祖去处理好了。相信他会给一个公正的裁决。", 8, 0, 172);
					break;
					case 3:
					linelist = GraphicsUtil.wrapText("多谢玉帝。", 8, 0, 172);
					break;
				}
			break;
			// Frames 0 and 1 here match onKey's limit of 1 for dialogue 14.
			case 14:
			switch (frame)
				{
					case 0:
					linelist = GraphicsUtil.wrapText("猴头啊，猴头。这完全是你自作自受啊！", 8, 0, 172);
					break;
					case 1:
					linelist = GraphicsUtil.wrapText("受天地孕育而生，如果不是如此顽劣，真的是一个人才啊！", 8, 0, 172);
					break;
				}
			break;
			
		}

		// Nothing is cached, so an edited string takes effect on the next draw or key press.
		return linelist;
		
	}
	
}

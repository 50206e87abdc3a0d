package unnamed;

import TorraTor.GraphicsUtil;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * <DT>描述: 负责动画处理的类。
 */

public final class Animation {
    
    /** 图像 */
    private Image img;
    
    private boolean finished = false;
    
    /** 帧图像总数 */
    private int frameCount;
    
    /** 帧图像在img中的位置，每帧4个值 */
    private int[][] FramePos;
    
    /** 帧图像offset
     *  X，Y */
    private int[][] OffSet;
    
    /** 按序列播放时用到的current frame */
    private int cfNum;
    
    /** 帧图像序列 */
    private int[] FrameNum;
    
    /** Animation资源回收 */
    protected final void release() {
		if (img != null) {
			img = null;
		}
		if (FramePos != null) {
			FramePos = null;
		}
		if (OffSet != null) {
			OffSet = null;
		}
		if (FrameNum != null) {
			FrameNum = null;
		}
		// After release, any draw call fails because the arrays are null.
		System.gc();
    }
    
    /** 构造函数 */
    protected Animation(String Name, int FrameSum) {
        // Only this constructor sets frameCount, and drawFrame relies on it for clamping.
        frameCount = FrameSum;
        img = GraphicsUtil.loadImage("/pic/img" + Name + ".png");
        // Each FramePos row is a source rectangle of x, y, width and height in img. Each OffSet
        // row is an x, y shift added to the draw position.
        FramePos = GraphicsUtil.loadIntMap("/DATA/" + Name + "FramePos", FrameSum, 4);
        OffSet = GraphicsUtil.loadIntMap("/DATA/" + Name + "OffSet", FrameSum, 2);
    }
    
    /** 构造函数 */
    protected Animation(String Name, int FrameSum, int sequenceLength) {
        img = GraphicsUtil.loadImage("/pic/img" + Name + ".png");
        FramePos = GraphicsUtil.loadIntMap("/DATA/" + Name + "FramePos", FrameSum, 4);
        OffSet = GraphicsUtil.loadIntMap("/DATA/" + Name + "OffSet", FrameSum, 2);
        // The sequence is a single row of sequenceLength frame indices into FramePos and OffSet.
        FrameNum = GraphicsUtil.loadIntMap("/DATA/" + Name + "FrameNum", 1, sequenceLength)[0];
    }
    
    /** 绘制动画帧
     *  @param g    Graphics
     *  @param x    位置x
     *  @param y    位置y
     *  @param scn_x graphics的offset x
     *  @param scn_y graphics的offset y
     *  @param frame 当前帧数
     */
    protected final void drawFrame(Graphics g, int x, int y, int scn_x, int scn_y, int frame) {
        // Reaching the last frame marks the animation finished and holds that frame. With
        // frameCount 5, a frame value of 7 draws frame 4.
        if (frame >= frameCount - 1) {
            finished = true;
            frame = frameCount - 1;
        }
        
        GraphicsUtil.drawImageAnchored(g,
             img,
             x + OffSet[frame][0] + scn_x,
             y + OffSet[frame][1] + scn_y,
             FramePos[frame][0],
             FramePos[frame][1],
             FramePos[frame][2],
             FramePos[frame][3],
             Graphics.TOP | Graphics.LEFT);
    }
    
    /** 带序列的动画帧绘制
     *  @param g    Graphics
     *  @param x    位置x
     *  @param y    位置y
     *  @param scn_x graphics的offset x
     *  @param scn_y graphics的offset y
     */
    protected final void drawSequence(Graphics g, int x, int y, int scn_x, int scn_y) {
        
        GraphicsUtil.drawImageAnchored(g,
             img,
             x + OffSet[FrameNum[cfNum]][0] + scn_x,
             y + OffSet[FrameNum[cfNum]][1] + scn_y,
             FramePos[FrameNum[cfNum]][0],
             FramePos[FrameNum[cfNum]][1],
             FramePos[FrameNum[cfNum]][2],
             FramePos[FrameNum[cfNum]][3],
             Graphics.TOP | Graphics.LEFT);
        // The index advances after drawing and wraps to 0. finished then stays true while the
        // sequence keeps looping, until play() is called.
        cfNum++;
        if (cfNum >= FrameNum.length) {
            cfNum = 0;
            finished = true;
        }
    }
    
    protected final boolean isFinished() {
        return finished;
    }
    
    protected final void play() {
        finished = false;
        cfNum = 0;
    }
}

package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * <DL>
 * 
 * <DT>描述: 负责多媒体效果处理的类。
 * </DL>
 */

public final class Rotator {
	/** 正弦表，值放大1024倍 */
    private short[] sine_table = null;
    
    /** 一个圆划分的份数 */
    private int circleSteps;
    
    /**
     *  初始化方法
     *  初始化正弦表
     */

    protected Rotator() {
        circleSteps = 360;
        sine_table = new short[circleSteps];
        // pi = 360*10000/2/31415 = 57, which is about the number of table steps per radian. The
        // loop is a difference-equation oscillator that yields sine scaled by 1024.
        int pi = sine_table.length * 10000 / 2 / 31415;
        int iyy = 1024 * pi;
        int ixx = 0;
        for (int a = 0; a < sine_table.length; a++) {
            int value = ixx / pi;
            sine_table[a] = (short) value;
            iyy -= value;
            ixx += iyy / pi;
        }
        // These entries are forced to exact values because the integer recurrence drifts.
        sine_table[180] = 0;
        sine_table[270] = -1024;
    }
    
    /**
     * 实现对图片的分段波动绘制
     * 
     * @param g 显示对象
     * @param step 当前步数
     * @param stepCount 总步数
     * @param direction 切割方向 0: 按行切片；其它: 按列切片
     * @param img 绘制的图片
     * @param x 绘制位置x
     * @param y 绘制位置y
     * @param sclC 缩放系数 越大缩放幅度越大 >0
     *           缩放系数越小缩放幅度越小，但过小则也导致缩放失真
     */
    protected final void drawRotated(Graphics g, int step, int stepCount, int direction,
			Image img, int x, int y, int sclC) {
    	// img小图长、宽
    	int imgH, imgW;
    	
		// stepCount must be nonzero. A nonzero direction swaps width and height so the same
		// slicing code works on columns.
		if (direction == 0) {
			imgW = img.getWidth();
			imgH = img.getHeight();
		} else {
			imgW = img.getHeight();
			imgH = img.getWidth();
		}

		// 垂直方向中点
		int vMid = imgW / 2;
		// 缩放步长 高度
		int sH = 1;
		// 缩放块数
		int sLy = imgH / sH;
		// 切片宽度
		int sW = imgW * step / stepCount;
		// 中心点偏移量
		int offset = imgW * (stepCount - step) / (stepCount * 4);
		// 起始角度
		int idx = (360 * step) / stepCount;
		// 切片角度偏移量
		int idxDrift = (360 * sclC / sLy);

		// 循环变量
		int i;

		if (direction == 0) {
			// Each 1-pixel strip is clipped, and the whole image is drawn shifted by
			// offset*sin>>10. For example, offset 10 and sin 512 give a 5 px shift.
			for (i = 0; i < sLy; i++) {
				// 横向循环素材缩放
				g.setClip((x + vMid - (sW / 2) + ((offset * sin(idx)) >> 10)),
						(y + i * sH), sW, sH);
				g.drawImage(img, x + ((offset * sin(idx)) >> 10), y,
						Graphics.TOP | Graphics.LEFT);
				// Each strip's angle advances by 360*sclC/sLy, so a larger sclC makes the wave
				// ripple more across the image.
				idx += idxDrift;
			}
		} else {
			for (i = 0; i < sLy; i++) {
				// 垂直循环素材缩放
				g.setClip((x + i * sH),
						(y + vMid - (sW / 2) + ((offset * sin(idx)) >> 10)),
						sH, sW);
				g.drawImage(img, x, y + ((offset * sin(idx)) >> 10),
						Graphics.TOP | Graphics.LEFT);
				idx += idxDrift;
			}
		}
    }

    /**
     * 实现angle到s_table的转换
     * 
     * @param iAngle 整型角度值
     * @return max 1024    min -1024
     */
    public final short sin(int iAngle) {
        // Java's % keeps the sign of the dividend, so a negative angle gives a negative index and
        // throws. Angles must be non-negative.
        iAngle %= circleSteps;
        return sine_table[iAngle];
    }
}

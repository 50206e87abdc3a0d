package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * <DT>描述: 战斗中敌人身上的受击效果层。
 * Plays the hero's eyeHurt effect over one battle enemy's box while that enemy is stunned
 * (GameCanvas.stunned); the box comes from setRegion, restart begins the effect again.
 */
final class OverlayPanel {

    private Hero hero;

    /** 效果在屏幕上的锚点（世界坐标） */
    private int anchorX;
    private int anchorY;

    /** 当前帧数 */
    private int frame;

    protected OverlayPanel(Hero hero) {
        this.hero = hero;
    }

    /** 设置敌人框 x, y, 宽, 高；anchor 决定效果在框内的位置（3 = 居中） */
    protected final void setRegion(int x, int y, int w, int h, int anchor) {
        anchorX = x + ((anchor & Graphics.HCENTER) != 0 ? w / 2 : (anchor & Graphics.RIGHT) != 0 ? w : 0);
        anchorY = y + ((anchor & Graphics.VCENTER) != 0 ? h / 2 : (anchor & Graphics.BOTTOM) != 0 ? h : 0);
    }

    protected final void restart() {
        frame = 0;
    }

    /** Draws the next frame; Animation.drawFrame holds the last one once it is reached. */
    protected final void paint(Graphics g) {
        hero.eyeHurtEffect.drawFrame(g, anchorX, anchorY, hero.world.offsetX, hero.world.offsetY, frame);
        frame++;
    }

    protected final void release() {
        hero = null;
    }
}

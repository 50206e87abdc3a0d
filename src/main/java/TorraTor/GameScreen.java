/*
 * Abstract game canvas that drives its own render loop. startThread runs run() on a new thread,
 * which repeatedly calls repaint and then sleeps for sleepMillis while running is true. paint then
 * calls updateLogic, update and renderGame in that order. While profiling is on, paint draws an
 * overlay of statistics. paint and run share the timing fields: paint stamps each frame's start
 * and length, and run turns the start stamp into fps. Key events are passed straight to the
 * subclass hooks.
 */
package TorraTor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.GameCanvas;

/**
 * <DL>
 *
 * <DT>游戏画布抽象类
 * <DT>描述: 是游戏画布抽象父类，游戏画布类均继承于此。
 * </DL>
 */
public abstract class GameScreen extends Canvas implements Runnable {

    /** 游戏运行标记 */
    private boolean running = true;

    /**
     * 游戏性能分析控制标记.
     * 
     * true: 开启，false: 关闭。
     */
    private boolean profiling = true;
    /** 平均每秒帧数 */
    private long fps;
    /** 每一帧开始、结束的时间，帧耗时，当前时间 */
    private long frameStartTime, frameEndTime, frameTime, currentTime;
    /** 暂停间隔（毫秒） */
    private int sleepMillis;
    /** 运行环境实例 */
    private Runtime runtime = Runtime.getRuntime();

    /**
     * 构造函数，进行游戏初始化。
     * 
     * @param suppressKeyEvents 为 true 时，在 j2me 平台上退出程序
     */
    protected GameScreen(boolean suppressKeyEvents) {
        // The application ends here only when the flag is true and the platform property is
        // exactly "j2me". This depends on GPMain.instance, which createScreen sets before it
        // builds the screen.
        if (suppressKeyEvents) {
            if (System.getProperty("microedition.platform").equals("j2me")) {
                // 平台为 j2me，退出程序
                GPMain.instance.notifyDestroyed();
            }
        }
    }

    /**
     * 游戏渲染，不可重载。
     * 
     * @see #renderGame(Graphics)
     */
    protected final void paint(Graphics g) {
        // 每一帧开始，记录时间
        if (profiling) {
            // run reads this stamp later to compute fps.
            frameStartTime = System.currentTimeMillis();
        }

        // Logic is updated before media and before drawing, so each frame shows the state after
        // that frame's update.
        updateLogic();

        update();
        // 渲染游戏
        renderGame(g);
        
        // 输出游戏相关信息
        if (profiling) {
            // The overlay is drawn after renderGame so that it lies on top of the scene.
            drawDebugInfo(g);
            
            // 帧结束时，记录时间
            frameEndTime = System.currentTimeMillis();
            // frameTime covers logic, update, rendering and the overlay. drawDebugInfo runs before
            // this line, so the overlay shows the previous frame's time.
            frameTime = frameEndTime - frameStartTime;
        }
    }

    /**
     * 输出信息
     * 
     * @param g Graphics
     */
    private void drawDebugInfo(Graphics g) {
        // 标签
        Font dbgFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        String dbgText = "FPS: " + this.fps;

        // Rows are stacked at 2 + fontHeight × n for n from 0 to 10. With a 12-pixel small font,
        // the last row starts at y = 122.
        GraphicsUtil.drawTextWithBackground(g, dbgText, 2,
                2 + dbgFont.getHeight() * 0, Font.SIZE_SMALL, 0, 0x00ff0000,
                        Graphics.TOP | Graphics.LEFT);

        dbgText = "The Memory left=";
        GraphicsUtil.drawTextWithBackground(g, dbgText, 2,
                2 + dbgFont.getHeight() * 1, Font.SIZE_SMALL, 0, 0x00ff0000,
                        Graphics.TOP | Graphics.LEFT);

        dbgText = "" + runtime.freeMemory();
        GraphicsUtil.drawTextWithBackground(g, dbgText, 2,
                2 + dbgFont.getHeight() * 2, Font.SIZE_SMALL, 0, 0x00ff0000,
                        Graphics.TOP | Graphics.LEFT);

        dbgText = "The total Heap Memory=";
        GraphicsUtil.drawTextWithBackground(g, dbgText, 2,
                2 + dbgFont.getHeight() * 3, Font.SIZE_SMALL, 0, 0x00ff0000,
                        Graphics.TOP | Graphics.LEFT);

        dbgText = "" + runtime.totalMemory();
        GraphicsUtil.drawTextWithBackground(g, dbgText, 2,
                2 + dbgFont.getHeight() * 4, Font.SIZE_SMALL, 0, 0x00ff0000,
                        Graphics.TOP | Graphics.LEFT);

        dbgText = "Used Memory=";
        GraphicsUtil.drawTextWithBackground(g, dbgText, 2,
                2 + dbgFont.getHeight() * 5, Font.SIZE_SMALL, 0, 0x00ff0000,
                        Graphics.TOP | Graphics.LEFT);

        // freeMemory is read again here, so this figure can differ slightly from the free value
        // two rows above.
        dbgText = "" + (runtime.totalMemory() - runtime.freeMemory());
        GraphicsUtil.drawTextWithBackground(g, dbgText, 2,
                2 + dbgFont.getHeight() * 6, Font.SIZE_SMALL, 0, 0x00ff0000,
                        Graphics.TOP | Graphics.LEFT);

        dbgText = "程序执行一次的时间: ";
        GraphicsUtil.drawTextWithBackground(g, dbgText, 2,
                2 + dbgFont.getHeight() * 7, Font.SIZE_SMALL, 0, 0x00ff0000,
                        Graphics.TOP | Graphics.LEFT);

        dbgText = "" + frameTime + "毫秒";
        GraphicsUtil.drawTextWithBackground(g, dbgText, 2,
                2 + dbgFont.getHeight() * 8, Font.SIZE_SMALL, 0, 0x00ff0000,
                        Graphics.TOP | Graphics.LEFT);

        dbgText = "系统信息: ";
        GraphicsUtil.drawTextWithBackground(g, dbgText, 2,
                2 + dbgFont.getHeight() * 9, Font.SIZE_SMALL, 0, 0x00ff0000,
                        Graphics.TOP | Graphics.LEFT);

        dbgText = "" + System.getProperty("microedition.platform");
        GraphicsUtil.drawTextWithBackground(g, dbgText, 2,
                2 + dbgFont.getHeight() * 10, Font.SIZE_SMALL, 0, 0x00ff0000,
                        Graphics.TOP | Graphics.LEFT);
    }

    /**
     * 界面渲染。
     * 
     * @param g Graphics缓存对象
     */
    protected abstract void renderGame(Graphics g);

    /**
     * 由paint调用，负责对游戏的多媒体对象进行更新。
     */
    protected abstract void update();

    /**
     * 由paint调用，负责对游戏的逻辑进行更新。
     */
    protected abstract void updateLogic();

    /**
     * 键盘按下事件，由子类实现。
     */
    protected abstract void onKeyPressed(int keyCode);

    /**
     * 键盘释放事件，由子类实现。
     */
    protected abstract void onKeyReleased(int keyCode);

    /**
     * 键盘按下事件，不可重载。
     * 
     * @see #onKeyPressed(int)
     */
    public final void keyPressed(int keyCode) {
        onKeyPressed(keyCode);
    }

    /**
     * 键盘释放事件，不可重载。
     * 
     * @see #onKeyReleased(int)
     */
    public final void keyReleased(int keyCode) {
        onKeyReleased(keyCode);
    }

    /**
     * 运行线程
     */
    public final void run() {
        // 循环执行刷屏
        while (running) {
            // 渲染游戏
            repaint();
            // 让线程休息一会
            try {
                // sleepMillis stays 0 until setSleepMillis is called. In that case the loop
                // requests repaints with no pause.
                Thread.sleep(sleepMillis);
            } catch (Exception e) {
                // The error is only printed, and the loop continues.
                System.out.println("线程休息出错! = " + e);
            }

            if (profiling) {
                // repaint is asynchronous, so frameStartTime may still come from an earlier paint.
                // fps is 1000 divided by the gap in whole milliseconds: a 40 ms gap gives 25, and
                // any gap over 1000 ms gives 0.
                currentTime = GameCanvas.nowMillis();
                // The guard skips a zero or negative gap, which would otherwise divide by zero or
                // give a negative rate.
                if (currentTime - frameStartTime > 0)
                    this.fps = 1000 / (currentTime - frameStartTime);
            }
        }
    }

    /**
     * 启动游戏线程。
     */
    protected final void startThread() {
        // Each call starts another thread running the same loop. GPMain's started flag keeps this
        // to one call per screen.
        new Thread(this).start();
    }

    /**
     * 关闭性能分析。
     */
    protected final void stopProfiling() {
        // Profiling can only be switched off. After that, paint skips timing and the overlay, and
        // run stops updating fps.
        if (profiling) {
            profiling = false;
        }
    }

    /**
     * 设置内部渲染暂停时间间隔。
     * 
     * @param sleepMillis 暂停间隔
     */
    public final void setSleepMillis(int sleepMillis) {
        // The new interval takes effect at the loop's next sleep.
        this.sleepMillis = sleepMillis;
    }
}

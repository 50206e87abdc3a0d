/*
 * Entry point of the MIDlet. The first startApp hands start-up to a GameCanvas; every later
 * startApp only shows the current screen. createScreen builds the menu screen by class name and
 * stores this MIDlet in the static instance, which showAlert and the GameScreen constructor read.
 * showScreen starts each built screen's render thread at most once.
 */
package TorraTor;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameCanvas;

/**
 * <DL>
 *
 * <DT>游戏程序入口MIDLET类
 * <DT>描述: 负责创建并显示游戏主画布。
 * </DL>
 */
public class GPMain extends MIDlet {

    /**
     * 游戏主画布
     */
    private GameScreen gameScreen;

    public static GPMain instance;

    /**
     * 是否开始运用程序标志
     */
    private boolean started;
    
    public static int launchCount = 0;

    /**
     * 不需要实现
     */
    protected final void destroyApp(boolean unconditional)
        throws MIDletStateChangeException {
    }

    /**
     * 程序暂停时调用
     *  
     */
    protected final void pauseApp() {
    }

    /**
     * 程序开始或恢复时调用
     */
    protected final void startApp() throws MIDletStateChangeException {
       // launchCount is raised only in this branch, so it tells the first start apart from a
       // resume after pauseApp.
       if (launchCount == 0) {
           // 首次启动时创建 GameCanvas
           new GameCanvas(this, 0, 0, 0, 0, 0).launch();
           launchCount++;
       } else {
           showScreen();
       }
    }

    /**
     * 显示提示
     * 
     * @param message
     */
    public final static void showAlert(String message) {
        Alert alert = new Alert(message);
        alert.setTimeout(Alert.FOREVER);
        Display.getDisplay(instance).setCurrent(alert);
    }

    /**
     * 创建游戏屏幕
     */
    public void createScreen() {
        // Clearing started lets the next showScreen start the new screen's thread.
        started = false;
        try {
            // instance is set before the screen is built because the GameScreen constructor may
            // call GPMain.instance.notifyDestroyed().
            instance = this;
            
            //初始化游戏画布，通过反射按类名创建
            gameScreen = (GameScreen) Class.forName("unnamed.MainMenuCanvas").newInstance(); 
        } catch (Exception e) {
            // 捕获异常，并显示异常
            System.out.println("初始化屏幕类出错! " + e);
            showAlert("初始化屏幕类出错! " + e);
        }
    }

    /**
     * 设置画面
     */
    public void showScreen() throws MIDletStateChangeException {
        // 显示画面
        Display.getDisplay(this).setCurrent(gameScreen);
        // 如果没有开始
        if (!started) {
            started = true;
            gameScreen.startThread();
        }
    }

    /**
     * 重新初始化游戏
     */
    public void reinitialize() {
        // Only rebuilds the screen; showScreen or resume must follow to display it.
        createScreen();
    }

    /**
     * 重新开始游戏时调用
     */
    public void resume() throws MIDletStateChangeException {
        showScreen();
    }
}

package TorraTor;

/**
 * <DT>描述: 游戏常量类
 */

public final class GameConstants {
    /** 屏幕 */
    public static int screenWidth = 320;
    
    /**
     * The screen is 240x320 portrait: screenHeight holds its width (240) and screenWidth its
     * height (320), and every class lays the screen out with them that way. These fields are
     * mutable statics and can be changed at runtime.
     */
    public static int screenHeight = 240;
    
    /** 键盘 */
    public static int keyUp = -1;
    
    /**
     * Arrow, select and soft keys use negative device key codes. keySoftRight (-6) is the left
     * soft key of common handsets, under the "是" that screens draw bottom left; keySoftLeft (-7)
     * is the right one, under "否" and "返回".
     */
    public static int keyDown = -2;
    
    public static int keyLeft = -3;
    
    public static int keyRight = -4;
    
    public static int keySoftLeft = -7;
    
    public static int keySoftRight = -6;
    
    public static int keySelect = -5;
    
    /**
     * Digit keys use their character codes, which match the Canvas KEY_NUM values.
     */
    public static int key0 = '0';
    
    public static int key1 = '1';
    
    public static int key2 = '2';
    
    public static int key3 = '3';
    
    public static int key4 = '4';
    
    public static int key5 = '5';
    
    public static int key6 = '6';
    
    public static int key7 = '7';
    
    public static int key8 = '8';
    
    public static int key9 = '9';
    
}

package TorraTor;

/**
 * <DT>描述: 游戏常量类
 */

public final class GameConstants {
    /** 屏幕 */
    public static int screenWidth = 320;
    
    /**
     * The screen defaults to 320x240 landscape. These fields are mutable statics and can be
     * changed at runtime.
     */
    public static int screenHeight = 240;
    
    /** 键盘 */
    public static int keyUp = -1;
    
    /**
     * Arrow, select and soft keys use negative device key codes.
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

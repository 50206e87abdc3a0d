/*
 * Static helpers for media: a mirrored copy of an image, a looping MIDI player loaded from a
 * resource, and a player's volume control. Failures while creating an image or player are printed,
 * and the result is null rather than an exception. A null image is the one input rejected by
 * throwing.
 */
package TorraTor;

import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * <DT>描述: 多媒体工具类
 */

public final class MediaUtil {
    
    /**
     * 私有构造函数。
     */
    private MediaUtil() {}

    /**
     * 将载入图片水平翻转
     * 
     * @param image 载入图片
     * @return 翻转后图片
     */
    public static final Image flipImage(Image image) {
        Image flippedImage = null;

        // 如果图片为空，抛出异常
        if (image == null) {
            throw new NullPointerException("图片对象为空!");
        }

        // 捕获异常，返回图片
        try {
            // TRANS_MIRROR over the full image rectangle gives a left-right mirrored copy of the
            // same size.
            flippedImage = Image.createImage(image, 0, 0, image.getWidth(),
                    image.getHeight(), Sprite.TRANS_MIRROR);
        } catch (Exception e) {
            System.out.println("翻转" + image.toString() + "图片错误!!" + e);
        }

        // The result is null if createImage failed.
        return flippedImage;
    }

    /**
     * 载入音乐
     * 
     * @param path 音乐文件路径
     * @return 载入音乐
     */
    public static final Player loadMusic(String path) {
        // A path beginning with "/" is looked up from the root of the application's resources. If
        // nothing is found, createPlayer fails and null is returned.
        InputStream is = new Object().getClass().getResourceAsStream(path);
        Player player = null;

        // 捕获异常，返回音乐
        try {
            player = Manager.createPlayer(is, "audio/midi");
            // A loop count of -1 repeats the music indefinitely once started.
            player.setLoopCount(-1);
            player.realize();
            // Prefetching here acquires resources up front, so a later start begins with less
            // delay.
            player.prefetch();
        } catch (Exception e) {
            System.out.println("音乐加载出错! = " + e);
        }

        return player;
    }

    /**
     * 获得VolumeControl
     * 
     * @param player 音乐对象
     * @return VolumeControl
     */
    public static final VolumeControl getVolumeControl(Player player) {
        // player must not be null.
        Control[] controls = player.getControls();
        VolumeControl volumeControl = null;

        // 查找音量控制
        for (int i = 0; i < controls.length; i++) {
            // If more than one control matches, the last one in the array is kept.
            if (controls[i] instanceof VolumeControl) {
                volumeControl = (VolumeControl) controls[i];
            }
        }

        return volumeControl;
    }
}

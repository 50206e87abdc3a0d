/*
 * Starts GPMain and waits for GameCanvas and then MainMenuCanvas to become current. It expects
 * three static checks on GameCanvas to return false, then reaches the main menu and checks that
 * the cursor wraps.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import harness.MidletHarness;

public class StartTest extends GameTest {

    @Test
    public void splashHandsOverToMainMenuUntampered() {
        h = MidletHarness.start("TorraTor.GPMain", "--resizableDevice", "240", "320");
        h.waitForCurrent("unnamed.GameCanvas", MidletHarness.TIMEOUT_MS);
        h.waitForCurrent("unnamed.MainMenuCanvas", MidletHarness.TIMEOUT_MS);
        assertFalse(Play.callStatic(h, "unnamed.GameCanvas", "verifyString6"));
        assertFalse(Play.callStatic(h, "unnamed.GameCanvas", "verifyString7"));
        assertFalse(Play.callStatic(h, "unnamed.GameCanvas", "isLabel2Modified"));
        // logo, music prompt, intro, main menu; up and down wrap over the six items
        Play.waitScene(h, 9, MidletHarness.TIMEOUT_MS);
        // SOFT_NO answers the music prompt with No, as Play.toMainMenu does.
        h.tapKey(Play.SOFT_NO);
        Play.waitScene(h, 2, 30000);
        // For example, UP from 0 gives 5, then DOWN, DOWN gives 0 and then 1.
        h.tapKey(Play.UP);
        assertEquals(5, Play.getInt(h, "selectedIndex"));
        h.tapKey(Play.DOWN);
        h.tapKey(Play.DOWN);
        assertEquals(1, Play.getInt(h, "selectedIndex"));
    }
}

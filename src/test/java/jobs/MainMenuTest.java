/*
 * Checks that choosing the first main-menu item reaches the field with a fresh profile. That means
 * stage and area 0, HP 200 and MP 50 (both full), attack 15, no money, every bag slot and task id
 * at -1, and only the first stage unlocked.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MainMenuTest extends GameTest {

    @Test
    public void newGameStartsInHeavenWithDefaultProfile() {
        // toMainMenu answers the music prompt with No and leaves the cursor on item 0, so SELECT
        // starts a new game.
        h = Play.toMainMenu();
        h.tapKey(Play.SELECT);
        Play.assertScene(h, 3);
        // The field state can follow scene 3 after a delay, hence the wait of up to 20 s for state
        // 1.
        h.waitUntil("field", 20000, () -> Play.getInt(h, "state.state") == 1);
        assertEquals(0, Play.getInt(h, "state.stageIndex"));
        assertEquals(0, Play.getInt(h, "state.subStage"));
        assertEquals(200, Play.getInt(h, "state.hero.gaugeCurrent"));
        assertEquals(200, Play.getInt(h, "state.hero.gaugeMax"));
        assertEquals(50, Play.getInt(h, "state.hero.powerCurrent"));
        assertEquals(50, Play.getInt(h, "state.hero.powerMax"));
        assertEquals(15, Play.getInt(h, "state.hero.attackPower"));
        assertEquals(0, Play.getInt(h, "state.inventory.money"));
        int[][] slots = (int[][]) Play.get(h, "state.inventory.slots");
        for (int[] slot : slots) {
            assertEquals(-1, slot[0]);
        }
        int[] tasks = (int[]) Play.get(h, "state.skills.taskIds");
        for (int t : tasks) {
            assertEquals(-1, t);
        }
        boolean[] unlocked = (boolean[]) Play.get(h, "state.stageUnlocked");
        assertTrue(unlocked[0]);
        for (int i = 1; i < unlocked.length; i++) {
            assertFalse(unlocked[i]);
        }
    }
}

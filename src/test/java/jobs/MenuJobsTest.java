package jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;

import javax.microedition.media.control.VolumeControl;

import org.junit.Test;
import org.microemu.MIDletBridge;

import harness.MidletHarness;

/**
 * Main menu jobs (J2-J9), the in-game system menu (J16) and saving/continuing (J5, J14, J15).
 */
public class MenuJobsTest extends GameTest {

    private static final String STORE = "WinOrLoseNormal";

    @Test
    public void musicPromptYesThenOptionsStepAndClampVolume() {
        h = Play.start();
        Play.waitScene(h, 9, MidletHarness.TIMEOUT_MS);
        h.tapKey(Play.SELECT);
        Play.assertScene(h, 9);
        h.tapKey(Play.SOFT_YES);
        Play.assertScene(h, 1);
        assertTrue((Boolean) Play.get(h, "musicOn"));
        assertEquals(100, Play.getInt(h, "volumeLevel"));
        assertEquals(100, volume().getLevel());
        Play.waitScene(h, 2, 30000);

        // main menu item 2: options
        h.tapKey(Play.DOWN);
        h.tapKey(Play.DOWN);
        h.tapKey(Play.SELECT);
        Play.assertScene(h, 4);
        assertEquals(0, Play.getInt(h, "selectedIndex"));
        h.tapKey(Play.RIGHT);
        assertFalse((Boolean) Play.get(h, "musicOn"));
        h.tapKey(Play.LEFT);
        assertTrue((Boolean) Play.get(h, "musicOn"));
        // rows wrap: up from row 0 is the volume row
        h.tapKey(Play.UP);
        assertEquals(1, Play.getInt(h, "selectedIndex"));
        h.tapKey(Play.RIGHT);
        assertEquals(100, Play.getInt(h, "volumeLevel"));
        h.tapKey(Play.LEFT);
        assertEquals(90, Play.getInt(h, "volumeLevel"));
        assertEquals(90, volume().getLevel());
        for (int i = 0; i < 9; i++) {
            h.tapKey(Play.LEFT);
        }
        assertEquals(0, Play.getInt(h, "volumeLevel"));
        assertFalse((Boolean) Play.get(h, "musicOn"));
        h.tapKey(Play.LEFT);
        assertEquals(0, Play.getInt(h, "volumeLevel"));
        h.tapKey(Play.RIGHT);
        assertEquals(10, Play.getInt(h, "volumeLevel"));
        assertEquals(10, volume().getLevel());
        assertTrue((Boolean) Play.get(h, "musicOn"));
        h.tapKey(Play.DOWN);
        assertEquals(0, Play.getInt(h, "selectedIndex"));
        h.tapKey(Play.SOFT_NO);
        Play.assertScene(h, 2);
    }

    @Test
    public void helpCompanyAndQuitScreensPageScrollAndReturnToMainMenu() {
        h = Play.toMainMenu();
        assertFalse((Boolean) Play.get(h, "musicOn"));
        // item 3: help, pages 0..2 without wrap; the long page 2 scrolls, clamped at the top
        h.tapKey(Play.DOWN);
        h.tapKey(Play.DOWN);
        h.tapKey(Play.DOWN);
        h.tapKey(Play.SELECT);
        Play.assertScene(h, 6);
        h.tapKey(Play.LEFT);
        assertEquals(0, Play.getInt(h, "subMenuIndex"));
        h.tapKey(Play.RIGHT);
        h.tapKey(Play.RIGHT);
        h.tapKey(Play.RIGHT);
        assertEquals(2, Play.getInt(h, "subMenuIndex"));
        h.tapKey(Play.DOWN);
        frames(5);
        assertEquals(1, Play.getInt(h, "selectedIndex"));
        h.tapKey(Play.UP);
        h.tapKey(Play.UP);
        frames(5);
        assertEquals(0, Play.getInt(h, "selectedIndex"));
        h.tapKey(Play.DOWN);
        h.tapKey(Play.LEFT);
        assertEquals(1, Play.getInt(h, "subMenuIndex"));
        assertEquals(0, Play.getInt(h, "selectedIndex"));
        h.tapKey(Play.SOFT_NO);
        Play.assertScene(h, 2);
        assertEquals(0, Play.getInt(h, "subMenuIndex"));

        // item 4: company info, pages 0..1; the short page does not scroll
        h.tapKey(Play.UP);
        h.tapKey(Play.UP);
        h.tapKey(Play.SELECT);
        Play.assertScene(h, 7);
        h.tapKey(Play.DOWN);
        frames(5);
        assertEquals(0, Play.getInt(h, "selectedIndex"));
        h.tapKey(Play.RIGHT);
        h.tapKey(Play.RIGHT);
        assertEquals(1, Play.getInt(h, "subMenuIndex"));
        h.tapKey(Play.LEFT);
        h.tapKey(Play.LEFT);
        assertEquals(0, Play.getInt(h, "subMenuIndex"));
        h.tapKey(Play.SOFT_NO);
        Play.assertScene(h, 2);

        // item 5: quit dialog; only the soft keys answer
        h.tapKey(Play.UP);
        h.tapKey(Play.SELECT);
        Play.assertScene(h, 8);
        h.tapKey(Play.SELECT);
        Play.assertScene(h, 8);
        h.tapKey(Play.SOFT_NO);
        Play.assertScene(h, 2);
        h.tapKey(Play.UP);
        h.tapKey(Play.SELECT);
        Play.assertScene(h, 8);
        quitWithYes();
    }

    @Test
    public void continueWithoutSaveStartsDefaultProfileAndSystemMenuSaves() {
        h = Play.toMainMenu();
        assertNull(h.records(STORE));
        h.tapKey(Play.DOWN);
        h.tapKey(Play.SELECT);
        Play.assertScene(h, 3);
        waitField();
        Save defaults = new Save();
        defaults.posX = 36;
        defaults.posY = 298;
        assertEquals(defaults, Save.of(h));
        Map<Integer, byte[]> records = h.records(STORE);
        assertEquals(1, records.size());
        assertEquals(defaults, Save.read(records.get(1)));

        // system menu: items wrap; options, help, company and quit go back to it with -7
        h.tapKey(Play.SOFT_YES);
        assertTrue((Boolean) Play.get(h, "state.menuOpen"));
        assertEquals(0, Play.getInt(h, "state.menuMode"));
        h.tapKey(Play.UP);
        assertEquals(5, Play.getInt(h, "state.menuCursor"));
        h.tapKey(Play.DOWN);
        for (int item = 2; item <= 5; item++) {
            for (int i = 0; i < item; i++) {
                h.tapKey(Play.DOWN);
            }
            h.tapKey(Play.SELECT);
            assertEquals(new int[] {3, 4, 5, 10}[item - 2], Play.getInt(h, "state.menuMode"));
            h.tapKey(Play.SELECT);
            h.tapKey(Play.SOFT_NO);
            assertTrue((Boolean) Play.get(h, "state.menuOpen"));
            assertEquals(0, Play.getInt(h, "state.menuMode"));
            assertEquals(0, Play.getInt(h, "state.menuCursor"));
            Play.assertScene(h, 3);
        }
        h.tapKey(Play.SOFT_YES);
        assertFalse((Boolean) Play.get(h, "state.menuOpen"));

        // walk, then save from system menu item 1
        h.pressKey(Play.RIGHT);
        h.waitUntil("walked", 5000, () -> Play.getInt(h, "state.hero.posX") > 100);
        h.releaseKey(Play.RIGHT);
        frames(3);
        Play.set(h, "state.inventory.cursor", 321);
        h.tapKey(Play.SOFT_YES);
        h.tapKey(Play.DOWN);
        h.tapKey(Play.SELECT);
        assertFalse((Boolean) Play.get(h, "state.menuOpen"));
        assertTrue((Boolean) Play.get(h, "state.map.active"));
        records = h.records(STORE);
        assertEquals(1, records.size());
        Save saved = Save.read(records.get(1));
        assertEquals(Save.of(h), saved);
        assertEquals(321, saved.money);
        assertTrue(saved.posX > 100);
        // the "saved" box takes only select
        h.tapKey(Play.SOFT_YES);
        assertFalse((Boolean) Play.get(h, "state.menuOpen"));
        assertTrue((Boolean) Play.get(h, "state.map.active"));
        h.tapKey(Play.SELECT);
        assertFalse((Boolean) Play.get(h, "state.map.active"));

        // quit from the system menu ends the MIDlet
        h.tapKey(Play.SOFT_YES);
        h.tapKey(Play.UP);
        h.tapKey(Play.SELECT);
        assertEquals(10, Play.getInt(h, "state.menuMode"));
        quitWithYes();
    }

    @Test
    public void savePointThenDefeatThenContinueRestoresEverySavedField() {
        h = Play.toMainMenu();
        h.tapKey(Play.SELECT);
        waitField();
        Save profile = new Save();
        profile.magicMax = 1;
        profile.attack = 40;
        profile.hitRange = 50;
        profile.hp = 333;
        profile.hpMax = 450;
        profile.mp = 77;
        profile.mpMax = 150;
        profile.slots = new int[][] {{0, 3}, {2, 1}, {6, 10}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}};
        profile.money = 1234;
        profile.taskIds = new int[] {0, 1, -1};
        profile.taskDone = new boolean[] {true, false, false};
        profile.progress = new int[] {3, 2, 0, 0, 0};
        profile.repeated[4] = true;
        profile.unlocked = new boolean[] {true, true, false, true, false};
        profile.visited = new boolean[] {true, true, false, false, false};
        profile.apply(h);

        // leave heaven to the big map and pick chapter 1
        h.pressKey(Play.LEFT);
        h.waitUntil("big map", 10000, () -> Play.getInt(h, "state.state") == 7);
        h.releaseKey(Play.LEFT);
        frames(10);
        h.tapKey(Play.RIGHT);
        h.tapKey(Play.SELECT);
        h.waitUntil("stage 1 at the save point", 30000, () -> Play.getInt(h, "state.state") == 1
                && Play.getInt(h, "state.stageIndex") == 1 && (Boolean) Play.get(h, "state.map.touchingTrigger")
                && Play.getInt(h, "state.hero.state") == 0);
        h.tapKey(Play.SELECT);
        assertTrue((Boolean) Play.get(h, "state.map.active"));
        profile.stage = 1;
        profile.posX = Play.getInt(h, "state.hero.posX");
        profile.posY = Play.getInt(h, "state.hero.posY");
        assertEquals(profile, Save.read(h.records(STORE).get(1)));
        h.tapKey(Play.SELECT);
        assertFalse((Boolean) Play.get(h, "state.map.active"));

        // change every saved field (HP 1 so the next battle is lost), then lose against the
        // area's enemy: back to the main menu
        Save changed = new Save();
        changed.hp = 1;
        changed.apply(h);
        h.pressKey(Play.RIGHT);
        h.waitUntil("dropped to the bottom floor", 10000, () -> Play.getInt(h, "state.hero.posY") > 290);
        h.releaseKey(Play.RIGHT);
        h.waitUntil("battle lost", 60000, () -> Play.getInt(h, "sceneId") == 2);

        h.tapKey(Play.DOWN);
        h.tapKey(Play.SELECT);
        waitField();
        assertEquals(profile, Save.of(h));
    }

    private VolumeControl volume() {
        return (VolumeControl) Play.get(h, "volumeControl");
    }

    private void waitField() {
        h.waitUntil("field", 30000, () -> Play.getInt(h, "sceneId") == 3 && Play.getInt(h, "state.state") == 1);
    }

    /**
     * Answers the quit dialog with -6 and waits until the MIDlet is gone. The key goes straight to
     * the display: the harness's event flush would wait on a display that is no longer shown.
     */
    private void quitWithYes() {
        MIDletBridge.getMIDletContext(h.midlet()).getMIDletAccess().getDisplayAccess().keyPressed(Play.SOFT_YES);
        h.waitUntil("MIDlet destroyed", 5000, () -> MIDletBridge.getMIDletContext(h.midlet()) == null);
    }

    private static void frames(int n) {
        try {
            Thread.sleep(n * 70L);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The fields of record 1, in saveGame's order; defaults are the new-game profile. */
    private static final class Save {
        int stage, area, magicMax, attack = 15, hitRange = 25, hp = 200, hpMax = 200, mp = 50, mpMax = 50;
        int posX, posY;
        int[][] slots = new int[9][2];
        int money;
        int[] taskIds = {-1, -1, -1};
        boolean[] taskDone = new boolean[3];
        int[] progress = new int[5];
        boolean[] repeated = new boolean[12];
        boolean[] unlocked = {true, false, false, false, false};
        boolean[] visited = {true, false, false, false, false};

        Save() {
            for (int[] slot : slots) {
                slot[0] = -1;
            }
        }

        static Save read(byte[] record) {
            assertNotNull(record);
            assertEquals(177, record.length);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
            Save s = new Save();
            try {
                s.stage = in.readInt();
                s.area = in.readInt();
                s.magicMax = in.readInt();
                s.attack = in.readInt();
                s.hitRange = in.readInt();
                s.hp = in.readInt();
                s.hpMax = in.readInt();
                s.mp = in.readInt();
                s.mpMax = in.readInt();
                s.posX = in.readInt();
                s.posY = in.readInt();
                for (int[] slot : s.slots) {
                    slot[0] = in.readInt();
                    slot[1] = in.readInt();
                }
                s.money = in.readInt();
                for (int i = 0; i < 3; i++) {
                    s.taskIds[i] = in.readInt();
                    s.taskDone[i] = in.readBoolean();
                }
                for (int i = 0; i < 5; i++) {
                    s.progress[i] = in.readInt();
                }
                for (int i = 0; i < 12; i++) {
                    s.repeated[i] = in.readBoolean();
                }
                for (int i = 0; i < 5; i++) {
                    s.unlocked[i] = in.readBoolean();
                    s.visited[i] = in.readBoolean();
                }
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            return s;
        }

        /** The running game's values. */
        static Save of(MidletHarness h) {
            Save s = new Save();
            s.stage = Play.getInt(h, "state.stageIndex");
            s.area = Play.getInt(h, "state.subStage");
            s.magicMax = Play.getInt(h, "state.hero.magicMax");
            s.attack = Play.getInt(h, "state.hero.attackPower");
            s.hitRange = Play.getInt(h, "state.hero.hitRange");
            s.hp = Play.getInt(h, "state.hero.gaugeCurrent");
            s.hpMax = Play.getInt(h, "state.hero.gaugeMax");
            s.mp = Play.getInt(h, "state.hero.powerCurrent");
            s.mpMax = Play.getInt(h, "state.hero.powerMax");
            s.posX = Play.getInt(h, "state.hero.posX");
            s.posY = Play.getInt(h, "state.hero.posY");
            s.slots = (int[][]) Play.get(h, "state.inventory.slots");
            s.money = Play.getInt(h, "state.inventory.cursor");
            s.taskIds = (int[]) Play.get(h, "state.skills.taskIds");
            s.taskDone = (boolean[]) Play.get(h, "state.skills.finished");
            s.progress = (int[]) Play.get(h, "state.skills.progress");
            s.repeated = (boolean[]) Play.get(h, "state.skills.repeated");
            s.unlocked = (boolean[]) Play.get(h, "state.stageUnlocked");
            s.visited = (boolean[]) Play.get(h, "state.stageVisited");
            return s;
        }

        /** Arranges these values (except stage, area and position) in the running game. */
        void apply(MidletHarness h) {
            Play.set(h, "state.hero.magicMax", magicMax);
            Play.set(h, "state.hero.attackPower", attack);
            Play.set(h, "state.hero.hitRange", hitRange);
            Play.set(h, "state.hero.gaugeCurrent", hp);
            Play.set(h, "state.hero.gaugeMax", hpMax);
            Play.set(h, "state.hero.powerCurrent", mp);
            Play.set(h, "state.hero.powerMax", mpMax);
            int[][] bag = (int[][]) Play.get(h, "state.inventory.slots");
            for (int i = 0; i < bag.length; i++) {
                bag[i][0] = slots[i][0];
                bag[i][1] = slots[i][1];
            }
            Play.set(h, "state.inventory.cursor", money);
            System.arraycopy(taskIds, 0, Play.get(h, "state.skills.taskIds"), 0, 3);
            System.arraycopy(taskDone, 0, Play.get(h, "state.skills.finished"), 0, 3);
            System.arraycopy(progress, 0, Play.get(h, "state.skills.progress"), 0, 5);
            System.arraycopy(repeated, 0, Play.get(h, "state.skills.repeated"), 0, 12);
            System.arraycopy(unlocked, 0, Play.get(h, "state.stageUnlocked"), 0, 5);
            System.arraycopy(visited, 0, Play.get(h, "state.stageVisited"), 0, 5);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Save && toString().equals(o.toString());
        }

        @Override
        public int hashCode() {
            return toString().hashCode();
        }

        @Override
        public String toString() {
            return "stage " + stage + " area " + area + " magic " + magicMax + " attack " + attack + "/" + hitRange
                    + " hp " + hp + "/" + hpMax + " mp " + mp + "/" + mpMax + " pos " + posX + "," + posY
                    + " bag " + java.util.Arrays.deepToString(slots) + " money " + money
                    + " tasks " + java.util.Arrays.toString(taskIds) + java.util.Arrays.toString(taskDone)
                    + " progress " + java.util.Arrays.toString(progress)
                    + " repeated " + java.util.Arrays.toString(repeated)
                    + " unlocked " + java.util.Arrays.toString(unlocked)
                    + " visited " + java.util.Arrays.toString(visited);
        }
    }
}

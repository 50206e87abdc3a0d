/*
 * Drives the main menu, the options, help, company and quit screens, the in-game system menu and
 * the save record purely through key taps. It reads the game's fields through Play to check
 * cursors, pages, volume and scene ids. Each test starts its own MIDlet in h. Saves are checked by
 * decoding record 1 of the game's store with Save and comparing it with the live values from
 * Save.of. The tests that quit end the MIDlet through quitWithYes.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import javax.microedition.media.control.VolumeControl;

import org.junit.Test;
import org.microemu.MIDletBridge;

import harness.MidletHarness;

/**
 * Main menu jobs (J2-J9), the in-game system menu (J16) and saving/continuing (J5, J14, J15).
 */
public class MenuJobsTest extends GameTest {

    /**
     * Record store the game saves into; Play.continueFrom writes to the same name.
     */
    private static final String STORE = "WinOrLoseNormal";

    /**
     * After Yes on the music prompt, music is on at level 100, both in the game's field and in its
     * VolumeControl. In options, volume moves in steps of 10 within 0..100; reaching 0 switches
     * music off and going back up to 10 switches it on.
     */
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
        // On row 0, RIGHT switches music off and LEFT switches it back on.
        h.tapKey(Play.RIGHT);
        assertFalse((Boolean) Play.get(h, "musicOn"));
        h.tapKey(Play.LEFT);
        assertTrue((Boolean) Play.get(h, "musicOn"));
        // rows wrap: up from row 0 is the volume row
        h.tapKey(Play.UP);
        assertEquals(1, Play.getInt(h, "selectedIndex"));
        // At 100, RIGHT stays at 100; LEFT then lowers the level to 90, and the VolumeControl
        // follows.
        h.tapKey(Play.RIGHT);
        assertEquals(100, Play.getInt(h, "volumeLevel"));
        h.tapKey(Play.LEFT);
        assertEquals(90, Play.getInt(h, "volumeLevel"));
        assertEquals(90, volume().getLevel());
        // Nine more steps of 10 take 90 down to 0, which also switches music off.
        for (int i = 0; i < 9; i++) {
            h.tapKey(Play.LEFT);
        }
        assertEquals(0, Play.getInt(h, "volumeLevel"));
        assertFalse((Boolean) Play.get(h, "musicOn"));
        // The level is clamped at 0; one RIGHT then gives 10 and switches music back on.
        h.tapKey(Play.LEFT);
        assertEquals(0, Play.getInt(h, "volumeLevel"));
        h.tapKey(Play.RIGHT);
        assertEquals(10, Play.getInt(h, "volumeLevel"));
        assertEquals(10, volume().getLevel());
        assertTrue((Boolean) Play.get(h, "musicOn"));
        // Rows wrap downward too: DOWN from row 1 is row 0.
        h.tapKey(Play.DOWN);
        assertEquals(0, Play.getInt(h, "selectedIndex"));
        // SOFT_NO (-7) leaves options for the main menu, scene 2.
        h.tapKey(Play.SOFT_NO);
        Play.assertScene(h, 2);
    }

    /**
     * Page index and scroll are both clamped, never wrapped. selectedIndex serves both as the page
     * scroll and as the main-menu cursor, which is why the later cursor moves depend on where the
     * scroll was left.
     */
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
        // LEFT on page 0 stays at 0; three RIGHTs stop at the last page, 2.
        h.tapKey(Play.LEFT);
        assertEquals(0, Play.getInt(h, "subMenuIndex"));
        h.tapKey(Play.RIGHT);
        h.tapKey(Play.RIGHT);
        h.tapKey(Play.RIGHT);
        assertEquals(2, Play.getInt(h, "subMenuIndex"));
        // frames waits 350 ms so that the scroll has taken effect before it is read.
        h.tapKey(Play.DOWN);
        frames(5);
        assertEquals(1, Play.getInt(h, "selectedIndex"));
        // Two UPs from scroll 1 stop at 0, the top.
        h.tapKey(Play.UP);
        h.tapKey(Play.UP);
        frames(5);
        assertEquals(0, Play.getInt(h, "selectedIndex"));
        // Turning the page resets the scroll: after DOWN, LEFT to page 1 reads back scroll 0.
        h.tapKey(Play.DOWN);
        h.tapKey(Play.LEFT);
        assertEquals(1, Play.getInt(h, "subMenuIndex"));
        assertEquals(0, Play.getInt(h, "selectedIndex"));
        // Leaving help returns to the main menu with the page index reset to 0.
        h.tapKey(Play.SOFT_NO);
        Play.assertScene(h, 2);
        assertEquals(0, Play.getInt(h, "subMenuIndex"));

        // item 4: company info, pages 0..1; the short page does not scroll
        h.tapKey(Play.UP);
        // The cursor is selectedIndex, left at 0 by help, so two UPs wrap 0 to 5 to 4, company
        // info (scene 7).
        h.tapKey(Play.UP);
        h.tapKey(Play.SELECT);
        Play.assertScene(h, 7);
        // DOWN leaves the scroll at 0 on this short page; RIGHT stops at page 1 and LEFT stops at
        // page 0.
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
        // One UP from cursor 0 wraps to item 5, the quit dialog (scene 8).
        h.tapKey(Play.SELECT);
        Play.assertScene(h, 8);
        h.tapKey(Play.SELECT);
        Play.assertScene(h, 8);
        h.tapKey(Play.SOFT_NO);
        Play.assertScene(h, 2);
        // After SOFT_NO, one UP again lands on item 5, so the cursor is back at 0 once the dialog
        // closes.
        h.tapKey(Play.UP);
        h.tapKey(Play.SELECT);
        Play.assertScene(h, 8);
        quitWithYes();
    }

    /**
     * Continue with no stored record starts the new-game profile and writes it as the only record.
     * The system menu wraps over items 0..5, and its item 1 saves over record 1 instead of adding
     * a second record.
     */
    @Test
    public void continueWithoutSaveStartsDefaultProfileAndSystemMenuSaves() {
        h = Play.toMainMenu();
        // h.records gives null here: nothing has been stored yet.
        assertNull(h.records(STORE));
        // DOWN then SELECT picks item 1, Continue.
        h.tapKey(Play.DOWN);
        h.tapKey(Play.SELECT);
        Play.assertScene(h, 3);
        waitField();
        Save defaults = new Save();
        defaults.x = 36;
        defaults.y = 298;
        assertEquals(defaults, Save.of(h));
        // Entering the field this way has already written record 1, holding the same new-game
        // values.
        Map<Integer, byte[]> records = h.records(STORE);
        assertEquals(1, records.size());
        assertEquals(defaults, Save.read(records.get(1)));

        // system menu: items wrap; options, help, company and quit go back to it with -7
        h.tapKey(Play.SOFT_YES);
        // SOFT_YES in the field opened the system menu in mode 0.
        assertTrue((Boolean) Play.get(h, "state.menuOpen"));
        assertEquals(0, Play.getInt(h, "state.menuMode"));
        // The cursor wraps: UP from 0 gives 5, and DOWN brings it back to 0.
        h.tapKey(Play.UP);
        assertEquals(5, Play.getInt(h, "state.menuCursor"));
        h.tapKey(Play.DOWN);
        // Each pass taps DOWN item times from cursor 0; for example, item 4 takes four DOWNs and
        // opens mode 5. SELECT then SOFT_NO must leave the game in the open system menu, in mode 0
        // with cursor 0, still in scene 3.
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
        // SOFT_YES on the system menu closes it.
        h.tapKey(Play.SOFT_YES);
        assertFalse((Boolean) Play.get(h, "state.menuOpen"));

        // walk, then save from system menu item 1
        h.pressKey(Play.RIGHT);
        // RIGHT is held until posX passes 100. After release, frames(3) gives the last step time
        // to finish before the save.
        h.waitUntil("walked", 5000, () -> Play.getInt(h, "state.hero.posX") > 100);
        h.releaseKey(Play.RIGHT);
        frames(3);
        // Money is set directly so that the saved record differs from the defaults.
        Play.set(h, "state.inventory.money", 321);
        // SOFT_YES, DOWN, SELECT runs system item 1. The menu closes and a box opens, seen as
        // state.map.active.
        h.tapKey(Play.SOFT_YES);
        h.tapKey(Play.DOWN);
        h.tapKey(Play.SELECT);
        assertFalse((Boolean) Play.get(h, "state.menuOpen"));
        assertTrue((Boolean) Play.get(h, "state.map.active"));
        // There is still exactly one record: the save overwrote record 1.
        records = h.records(STORE);
        assertEquals(1, records.size());
        Save saved = Save.read(records.get(1));
        assertEquals(Save.of(h), saved);
        assertEquals(321, saved.money);
        assertTrue(saved.x > 100);
        // the "saved" box takes only select
        h.tapKey(Play.SOFT_YES);
        assertFalse((Boolean) Play.get(h, "state.menuOpen"));
        assertTrue((Boolean) Play.get(h, "state.map.active"));
        h.tapKey(Play.SELECT);
        assertFalse((Boolean) Play.get(h, "state.map.active"));

        // quit from the system menu ends the MIDlet
        h.tapKey(Play.SOFT_YES);
        // UP from cursor 0 wraps to item 5, which opens the quit dialog as mode 10.
        h.tapKey(Play.UP);
        h.tapKey(Play.SELECT);
        assertEquals(10, Play.getInt(h, "state.menuMode"));
        quitWithYes();
    }

    /**
     * A save point writes every profile field plus the stage and hero position. After a lost
     * battle, Continue must restore exactly that record and none of the changes made after it.
     */
    @Test
    public void savePointThenDefeatThenContinueRestoresEverySavedField() {
        h = Play.toMainMenu();
        h.tapKey(Play.SELECT);
        waitField();
        Save profile = new Save();
        // Every field that apply sets gets a non-default value, so each one counts in the final
        // comparison.
        profile.magicMax = 1;
        profile.attack = 40;
        profile.attackCap = 50;
        profile.hp = 333;
        profile.hpMax = 450;
        profile.mp = 77;
        profile.mpMax = 150;
        profile.bag = new int[][] {{0, 3}, {2, 1}, {6, 10}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}};
        profile.money = 1234;
        profile.tasks = new int[] {0, 1, -1};
        profile.finished = new boolean[] {true, false, false};
        profile.progress = new int[] {3, 2, 0, 0, 0};
        profile.repeated[4] = true;
        profile.unlocked = new boolean[] {true, true, false, true, false};
        profile.visited = new boolean[] {true, true, false, false, false};
        profile.apply(h);

        // leave heaven to the big map and pick chapter 1
        h.pressKey(Play.LEFT);
        // LEFT is held until state 7, the big map. RIGHT then SELECT picks chapter 1, and the wait
        // ends in stage 1 with the hero on the save point's trigger and hero state 0.
        h.waitUntil("big map", 10000, () -> Play.getInt(h, "state.state") == 7);
        h.releaseKey(Play.LEFT);
        frames(10);
        h.tapKey(Play.RIGHT);
        h.tapKey(Play.SELECT);
        h.waitUntil("stage 1 at the save point", 30000, () -> Play.getInt(h, "state.state") == 1
                && Play.getInt(h, "state.stageIndex") == 1 && (Boolean) Play.get(h, "state.map.touchingTrigger")
                && Play.getInt(h, "state.hero.state") == 0);
        // SELECT on the trigger saves and opens the box. The record must then equal the profile
        // with stage 1, area 0 and the hero's current position.
        h.tapKey(Play.SELECT);
        assertTrue((Boolean) Play.get(h, "state.map.active"));
        profile.stage = 1;
        profile.x = Play.getInt(h, "state.hero.posX");
        profile.y = Play.getInt(h, "state.hero.posY");
        assertEquals(profile, Save.read(h.records(STORE).get(1)));
        h.tapKey(Play.SELECT);
        assertFalse((Boolean) Play.get(h, "state.map.active"));

        // change every saved field (HP 1 so the next battle is lost), then lose against the
        // area's enemy: back to the main menu
        Save changed = new Save();
        // A default Save applied over the profile changes every field apply sets, so any field
        // that Continue fails to restore shows in the comparison.
        changed.hp = 1;
        changed.apply(h);
        h.pressKey(Play.RIGHT);
        // The hero walks right until posY passes 290, the bottom floor. The lost battle then
        // returns to scene 2 within 60 s.
        h.waitUntil("dropped to the bottom floor", 10000, () -> Play.getInt(h, "state.hero.posY") > 290);
        h.releaseKey(Play.RIGHT);
        h.waitUntil("battle lost", 60000, () -> Play.getInt(h, "sceneId") == 2);

        // Continue from the main menu loads record 1 back into the running game.
        h.tapKey(Play.DOWN);
        h.tapKey(Play.SELECT);
        waitField();
        assertEquals(profile, Save.of(h));
    }

    /**
     * This is the VolumeControl the game holds, so the test reads the level the player was
     * actually given.
     */
    private VolumeControl volume() {
        return (VolumeControl) Play.get(h, "volumeControl");
    }

    /**
     * The field is ready when the scene is 3 and the game state is 1; waits up to 30 s.
     */
    private void waitField() {
        h.waitUntil("field", 30000, () -> Play.getInt(h, "sceneId") == 3 && Play.getInt(h, "state.state") == 1);
    }

    /**
     * Answers the quit dialog with -6 and waits until the MIDlet is gone. The key goes straight to
     * the display: the harness's event flush would wait on a display that is no longer shown.
     */
    private void quitWithYes() {
        MIDletBridge.getMIDletContext(h.midlet()).getMIDletAccess().getDisplayAccess().keyPressed(Play.SOFT_YES);
        // The MIDlet context becomes null once the MIDlet is destroyed.
        h.waitUntil("MIDlet destroyed", 5000, () -> MIDletBridge.getMIDletContext(h.midlet()) == null);
    }

    /**
     * Sleeps n times 70 ms, so 5 gives 350 ms; an interrupt fails the test as an AssertionError.
     */
    private static void frames(int n) {
        try {
            Thread.sleep(n * 70L);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}

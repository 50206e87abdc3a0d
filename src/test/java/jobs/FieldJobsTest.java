package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Field jobs: loading into the field, walking, jumping, crouching, attacking and diving, area exits
 * and doors with their task gates, falling out of view, the chapter select and the minimap.
 */
public class FieldJobsTest extends GameTest {

    @Test
    public void newGameLoadsTheFieldWhereKeysMoveTheHero() {
        h = Play.toMainMenu();
        h.tapKey(Play.SELECT);
        // Loading the field can take long, hence the 20 s limit; scene 1 is the field.
        h.waitUntil("field", 20000, () -> scene() == 1);
        assertArea(0, 0, 36, 298);
        assertEquals(1, hero("facing"));

        h.pressKey('8');
        assertEquals(10, hero("state"));
        h.releaseKey('8');
        assertEquals(0, hero("state"));

        h.tapKey('5');
        assertEquals(2, hero("state"));
        waitIdle();

        // 2 jumps 62 px up and lands on the same floor
        h.tapKey('2');
        // Screen y grows downward, so the peak of the jump is the smallest posY: 298 - 62 = 236.
        int top = lowestWhileAirborne("posY");
        assertEquals(298 - 62, top);
        assertEquals(298, hero("posY"));
        assertEquals(36, hero("posX"));

        // 5 in the air dives 20 px forward a tick and lands with a shake
        h.tapKey('2');
        // 5 dives only while airborne; waiting for state 4 above the floor keeps it from acting as
        // the ground attack of state 2.
        h.waitUntil("rising", 3000, () -> hero("state") == 4 && hero("posY") < 298);
        h.tapKey('5');
        assertEquals(11, hero("state"));
        waitIdle();
        int x = hero("posX");
        // The number of dive ticks depends on timing, so only a positive multiple of 20 px is
        // checked.
        assertTrue("dive moved " + (x - 36), x > 36 && (x - 36) % 20 == 0);
        assertEquals(298, hero("posY"));

        // 3 held jumps diagonally right; 4 held in the air steers back left
        h.pressKey('3');
        // Without waiting for state 5, waitIdle could return at once before the jump has started.
        h.waitUntil("airborne", 3000, () -> hero("state") == 5);
        waitIdle();
        h.releaseKey('3');
        int x2 = hero("posX");
        assertTrue("diagonal jump moved " + (x2 - x), x2 > x && (x2 - x) % 10 == 0);
        h.tapKey('2');
        h.waitUntil("rising", 3000, () -> hero("state") == 4);
        h.pressKey(Play.LEFT);
        // Facing turns as soon as the key goes down, even in the air.
        assertEquals(0, hero("facing"));
        waitIdle();
        h.releaseKey(Play.LEFT);
        int x3 = hero("posX");
        assertTrue("steered " + (x3 - x2), x3 < x2 && (x2 - x3) % 10 == 0);

        // right walks 10 px a tick while held, and the camera follows
        h.pressKey(Play.RIGHT);
        assertEquals(1, hero("state"));
        // At least 150 px, i.e. 15 ticks of walking, so the camera has had time to move.
        h.waitUntil("walked", 5000, () -> hero("posX") >= x3 + 150);
        h.releaseKey(Play.RIGHT);
        assertEquals(0, hero("state"));
        assertEquals(0, (hero("posX") - x3) % 10);
        assertTrue(Play.getInt(h, "state.offsetX") < 0);

        // 7 shows and hides the minimap
        h.tapKey('7');
        assertTrue((Boolean) Play.get(h, "state.map.showMiniMap"));
        h.tapKey('7');
        assertFalse((Boolean) Play.get(h, "state.map.showMiniMap"));
    }

    @Test
    public void exitsLeadWhereApplyMoveSaysAndTheChapterSelectLoadsOnlyUnlockedChapters() {
        h = Play.toMainMenu();
        h.tapKey(Play.SELECT);
        h.waitUntil("field", 20000, () -> scene() == 1);

        // heaven 0 -> 1 -> 2 through right exits, each arriving at (35, 298) after the transition
        for (int area = 1; area <= 2; area++) {
            // Scene 6 is the area transition; the key is released as soon as it starts.
            walkUntil(Play.RIGHT, () -> scene() == 6);
            h.waitUntil("transition over", 5000, () -> scene() == 1);
            assertArea(0, area, 35, 298);
            // Every new area starts with the camera back at offset 0.
            assertEquals(0, Play.getInt(h, "state.offsetX"));
        }
        // the outer exit of heaven opens the chapter select on the current chapter
        walkUntil(Play.RIGHT, () -> scene() == 7);
        waitChapterSelect(0);

        // chapter 1 is locked: select does nothing
        h.tapKey(Play.RIGHT);
        // The cursor still moves onto a locked chapter; only select is refused.
        assertEquals(1, Play.getInt(h, "state.selectedChapter"));
        h.tapKey(Play.SELECT);
        assertEquals(7, scene());
        assertEquals(0, Play.getInt(h, "state.stageIndex"));

        // the current chapter returns to its start, on area 0's map
        h.tapKey(Play.LEFT);
        h.tapKey(Play.SELECT);
        assertEquals(1, scene());
        assertArea(0, 0, 36, 298);
        // 19 columns show that area 0's map was loaded again, not just that the hero moved.
        assertEquals(19, Play.getInt(h, "state.map.colCount"));

        // an unlocked chapter loads at its start
        walkUntil(Play.LEFT, () -> scene() == 7);
        waitChapterSelect(0);
        ((boolean[]) Play.get(h, "state.stageUnlocked"))[2] = true;
        h.tapKey(Play.RIGHT);
        h.tapKey(Play.RIGHT);
        h.tapKey(Play.SELECT);
        // Scene 0 is the loading step between select and the field.
        assertEquals(0, scene());
        h.waitUntil("field", 20000, () -> scene() == 1);
        assertArea(2, 0, 115, 303);

        // walking left into the wall in column 0 stops once the leading edge is inside it
        h.pressKey(Play.LEFT);
        h.waitUntil("at the wall", 5000, () -> hero("posX") < 32);
        // Keeps pushing into the wall for a while so the stop position has settled.
        sleep(500);
        // It stops at 25 with the key still held, so the walking state 1 remains.
        assertEquals(25, hero("posX"));
        assertEquals(1, hero("state"));
        h.releaseKey(Play.LEFT);
    }

    @Test
    public void gatedExitsWithoutTheirTaskPushBackAndStartTheirDialogue() throws Exception {
        // stage 1 area 7, lower right exit (reached at x 560), needs task 2 or 3
        continueFrom(1, 7, 500, 301);
        walkUntil(Play.RIGHT, () -> dialogueActive());
        assertEquals(0, Play.getInt(h, "state.dialogue.dialogueId"));
        assertEquals(1, Play.getInt(h, "state.stageIndex"));
        assertEquals(7, Play.getInt(h, "state.subStage"));
        // The hero is pushed 20 px back from the exit at 560 and the area is unchanged.
        assertEquals(560 - 20, hero("posX"));
        // continueFrom replaces h, and @After stops only the last game, so each earlier one is
        // stopped here.
        h.stop();

        // stage 2 area 12, down door, needs task 6
        continueFrom(2, 12, 165, 303);
        // 8 is tried only once keyDown shows that the hero stands on the door.
        h.waitUntil("on the door", 2000, () -> (Boolean) Play.get(h, "state.hero.keyDown"));
        h.tapKey('8');
        assertTrue(dialogueActive());
        assertEquals(1, Play.getInt(h, "state.dialogue.dialogueId"));
        assertEquals(0, hero("state"));
        // Waits so that a late area change would show; the hero must still be at 2-12 in the same
        // spot.
        sleep(500);
        assertArea(2, 12, 165, 303);
        h.stop();

        // stage 3 area 10, right exit (reached at x 980), needs task 9; a held task 7 is marked done
        continueFrom(3, 10, 900, 308, 7);
        walkUntil(Play.RIGHT, () -> dialogueActive());
        assertEquals(2, Play.getInt(h, "state.dialogue.dialogueId"));
        assertEquals(3, Play.getInt(h, "state.stageIndex"));
        assertEquals(10, Play.getInt(h, "state.subStage"));
        assertEquals(980 - 20, hero("posX"));
        // finished[0] belongs to the first held task, here 7.
        assertTrue(((boolean[]) Play.get(h, "state.skills.finished"))[0]);
    }

    @Test
    public void fallingOutOfTheRisingViewEndsInDefeatAndTheMainMenu() throws Exception {
        continueFrom(4, 11, 700, 237);
        walkUntil(Play.RIGHT, () -> scene() == 6);
        assertArea(4, 12, 50, 941);
        assertEquals(-740, Play.getInt(h, "state.offsetY"));
        // No key is pressed: the rising view alone leaves the hero behind, giving scene 8 and then
        // the main menu, scene 2.
        h.waitUntil("defeat", 15000, () -> scene() == 8);
        Play.waitScene(h, 2, 5000);
    }

    private int scene() {
        return Play.getInt(h, "state.state");
    }

    private int hero(String field) {
        return Play.getInt(h, "state.hero." + field);
    }

    private boolean dialogueActive() {
        return (Boolean) Play.get(h, "state.dialogue.active");
    }

    private void assertArea(int stage, int area, int x, int y) {
        assertEquals(stage + "-" + area + " (" + x + "," + y + ")",
                Play.getInt(h, "state.stageIndex") + "-" + Play.getInt(h, "state.subStage") + " ("
                        + hero("posX") + "," + hero("posY") + ")");
    }

    private void waitIdle() {
        h.waitUntil("hero idle", 5000, () -> hero("state") == 0);
    }

    /** Waits until the hero lands again and returns the smallest value the field took meanwhile. */
    private int lowestWhileAirborne(String field) {
        // A one-element array, because the lambda cannot assign a local variable.
        int[] low = {hero(field)};
        h.waitUntil("landed", 5000, () -> {
            low[0] = Math.min(low[0], hero(field));
            return hero("state") == 0;
        });
        return low[0];
    }

    private void walkUntil(int key, java.util.function.BooleanSupplier condition) {
        h.pressKey(key);
        h.waitUntil("walk", 15000, condition);
        h.releaseKey(key);
    }

    private void waitChapterSelect(int chapter) {
        h.waitUntil("chapter select loaded", 5000, () -> (Boolean) Play.get(h, "state.sceneReady"));
        assertEquals(chapter, Play.getInt(h, "state.selectedChapter"));
    }

    /** Starts the game and loads a crafted save (all chapters unlocked) through Continue. */
    private void continueFrom(int stage, int area, int x, int y, int... tasks) {
        Save save = new Save();
        save.stage = stage;
        save.area = area;
        save.x = x;
        save.y = y;
        // Tasks fill save.tasks from the front; passing more than it holds throws
        // IndexOutOfBoundsException.
        System.arraycopy(tasks, 0, save.tasks, 0, tasks.length);
        java.util.Arrays.fill(save.unlocked, true);
        java.util.Arrays.fill(save.visited, true);
        h = Play.continueFrom(save);
        assertArea(stage, area, x, y);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception cleared.
            Thread.currentThread().interrupt();
        }
    }
}

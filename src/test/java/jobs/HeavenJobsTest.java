package jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.lang.reflect.Method;

import org.junit.Test;

/**
 * Heaven (stage 0): the field menus and their panels, talking to NPCs, the shop, the blacksmith and
 * the quest givers. Each test writes a save record and starts it through the main menu's Continue.
 */
public class HeavenJobsTest extends GameTest {

    /** NPC x positions: 128 + 88 * i; touching from the left at x - 12. */
    private static final int NPC_0 = 116, NPC_1 = 204, NPC_3 = 380, NPC_4 = 468, NPC_5 = 556;

    /** Reaches the main menu, stores the record, and continues it to the field. */
    private void startFrom(Save save) throws Exception {
        // A Save whose record is not 177 bytes fails here, before any game is started.
        assertEquals(177, save.bytes().length);
        h = Play.continueFrom(save);
        assertEquals(save.x, Play.getInt(h, "state.hero.posX"));
    }

    private int i(String path) {
        return Play.getInt(h, path);
    }

    private boolean b(String path) {
        return (Boolean) Play.get(h, path);
    }

    private int[] slot(int n) {
        return ((int[][]) Play.get(h, "state.inventory.slots"))[n];
    }

    private int touchedNpc() {
        try {
            Object npcs = Play.get(h, "state.menu");
            // findTouchedNpc is private to the menu object, so it is reached by reflection; it
            // returns the type of the NPC being touched.
            Method m = npcs.getClass().getDeclaredMethod("findTouchedNpc");
            m.setAccessible(true);
            return (Integer) m.invoke(npcs);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become test failures instead of checked exceptions.
            throw new AssertionError(e);
        }
    }

    /** Waits until the hero stands idle against the NPC of that type. */
    private void waitTouching(int npc) {
        h.waitUntil("touching NPC " + npc, 3000, () -> touchedNpc() == npc);
    }

    /** Waits until the game loop has painted again (NPC menus pick their option while painting). */
    private void nextFrame() {
        // Two frames of 70 ms each, so 140 ms must pass before the wait ends.
        final long end = System.nanoTime() + 2 * 70_000_000L;
        h.waitUntil("two frames", 2000, () -> System.nanoTime() > end);
    }

    /** Walks while holding left or right until posX reaches x, then stands. */
    private void walkTo(int x) {
        // The direction is fixed at the start, so overshooting x still ends the wait instead of
        // reversing.
        final int sign = Integer.signum(x - i("state.hero.posX"));
        int key = sign > 0 ? Play.RIGHT : Play.LEFT;
        h.pressKey(key);
        h.waitUntil("posX reaches " + x, 10000, () -> sign * (i("state.hero.posX") - x) >= 0);
        h.releaseKey(key);
        // NPC touching is only reported for an idle hero, so the walk ends with a wait for state
        // 0.
        h.waitUntil("idle", 2000, () -> i("state.hero.state") == 0);
    }

    private int[] tasks() {
        return (int[]) Play.get(h, "state.skills.taskIds");
    }

    private int dialogState(int npc) {
        return ((int[]) Play.get(h, "state.menu.dialogStates"))[npc];
    }

    /** Presses select until the NPC dialog closes. */
    private void pageToEnd() {
        for (int n = 0; b("state.menu.dialogOpen"); n++) {
            // At most 20 presses, so a dialog that never closes fails instead of looping forever.
            assertTrue("dialog never closes", n < 20);
            h.tapKey(Play.SELECT);
        }
    }

    /** Presses select until the NPC's menuState becomes the given one. */
    private void pageTo(int menuState) {
        for (int n = 0; i("state.menu.menuState") != menuState; n++) {
            assertTrue("menuState " + menuState + " never reached", n < 20);
            assertTrue(b("state.menu.dialogOpen"));
            h.tapKey(Play.SELECT);
        }
    }

    @Test
    public void fieldMenusFreezeTheFieldAndOpenStatusAndQuestLog() throws Exception {
        Save save = new Save();
        save.magicMax = 1;
        // Two held tasks, 0 and 4; -1 marks the empty third slot.
        save.tasks = new int[] {0, 4, -1};
        save.finished = new boolean[] {true, false, false};
        startFrom(save);

        // J16: -6 opens the six-item system menu; a walking hero stops while it is open.
        h.pressKey(Play.RIGHT);
        h.waitUntil("walking", 2000, () -> i("state.hero.posX") > 36);
        h.tapKey(Play.SOFT_YES);
        assertTrue(b("state.menuOpen"));
        assertEquals(0, i("state.menuMode"));
        int x = i("state.hero.posX");
        nextFrame();
        // posX unchanged across two frames while RIGHT is still held shows that the field is
        // frozen.
        assertEquals(x, i("state.hero.posX"));
        h.releaseKey(Play.RIGHT);
        h.tapKey(Play.SOFT_YES);
        assertFalse(b("state.menuOpen"));
        h.tapKey(Play.SOFT_YES);
        h.tapKey(Play.UP);
        // The cursor wraps: up from item 0 lands on item 5 and down from 5 returns to 0.
        assertEquals(5, i("state.menuCursor"));
        h.tapKey(Play.DOWN);
        assertEquals(0, i("state.menuCursor"));
        h.tapKey(Play.SELECT);
        assertFalse(b("state.menuOpen"));

        // J17: -7 opens the three-item character menu, wrapping 0..2; -7 closes it.
        h.tapKey(Play.SOFT_NO);
        assertEquals(1, i("state.menuMode"));
        h.tapKey(Play.UP);
        assertEquals(2, i("state.menuCursor"));
        h.tapKey(Play.DOWN);
        assertEquals(0, i("state.menuCursor"));

        // J18: item 0 is the status panel; left/right pick among the unlocked magics 0..magicMax.
        h.tapKey(Play.SELECT);
        assertEquals(6, i("state.menuMode"));
        nextFrame();
        h.tapKey(Play.RIGHT);
        // magicMax 1 allows magics 0 and 1, so right wraps from 1 to 0 and left wraps back to 1.
        assertEquals(1, i("state.menuCursor"));
        h.tapKey(Play.RIGHT);
        assertEquals(0, i("state.menuCursor"));
        h.tapKey(Play.LEFT);
        assertEquals(1, i("state.menuCursor"));
        nextFrame();
        h.tapKey(Play.SOFT_NO);
        assertEquals(1, i("state.menuMode"));

        // J20: item 2 is the quest log; right pages up to the last held task, left back to the first.
        h.tapKey(Play.DOWN);
        h.tapKey(Play.DOWN);
        h.tapKey(Play.SELECT);
        assertEquals(8, i("state.menuMode"));
        nextFrame();
        h.tapKey(Play.RIGHT);
        assertEquals(1, i("state.skills.selectedIndex"));
        nextFrame();
        h.tapKey(Play.RIGHT);
        // Only two tasks are held, so right stops at index 1 instead of wrapping.
        assertEquals(1, i("state.skills.selectedIndex"));
        h.tapKey(Play.LEFT);
        h.tapKey(Play.LEFT);
        assertEquals(0, i("state.skills.selectedIndex"));
        // A description line that ends at a newline keeps its last character (task 6's reward).
        Object log = Play.get(h, "state.skills");
        Method describe = log.getClass().getDeclaredMethod("getTaskDescription", int.class);
        describe.setAccessible(true);
        StringBuilder text = new StringBuilder();
        // Task 6's description comes back as separate lines, which are joined before the search.
        for (StringBuffer line : (StringBuffer[]) describe.invoke(log, 6)) {
            text.append(line);
        }
        assertTrue(text.toString(), text.toString().contains("100金钱。"));
        nextFrame();
        h.tapKey(Play.SOFT_NO);
        assertEquals(1, i("state.menuMode"));
        h.tapKey(Play.SOFT_NO);
        assertFalse(b("state.menuOpen"));
        h.pressKey(Play.RIGHT);
        h.waitUntil("walks again", 2000, () -> i("state.hero.posX") > x);
        h.releaseKey(Play.RIGHT);
    }

    @Test
    public void backpackUsesAnItemClampedToTheMaximumAndIgnoresEmptySlots() throws Exception {
        Save save = new Save();
        save.hp = 150;
        save.bag[0] = new int[] {0, 2};   // 金疮药 +100 HP
        save.bag[2] = new int[] {2, 1};   // 圣水 +50 MP, MP already full
        startFrom(save);

        h.tapKey(Play.SOFT_NO);
        h.tapKey(Play.DOWN);
        h.tapKey(Play.SELECT);
        assertEquals(7, i("state.menuMode"));
        nextFrame();
        // an empty slot: select does nothing
        h.tapKey(Play.RIGHT);
        h.tapKey(Play.SELECT);
        assertEquals(7, i("state.menuMode"));
        // MP potion with full MP: refused
        h.tapKey(Play.RIGHT);
        h.tapKey(Play.SELECT);
        assertEquals(7, i("state.menuMode"));
        // HP potion: use/cancel box, use -> 150 + 100 clamped to 200, one taken
        h.tapKey(Play.LEFT);
        h.tapKey(Play.LEFT);
        h.tapKey(Play.SELECT);
        // Mode 9 is the use/cancel box.
        assertEquals(9, i("state.menuMode"));
        nextFrame();
        h.tapKey(Play.SELECT);
        assertEquals(7, i("state.menuMode"));
        // 150 + 100 = 250 is clamped to the maximum of 200.
        assertEquals(200, i("state.hero.gaugeCurrent"));
        // The stack in slot 0 drops from 2 to 1.
        assertArrayEquals(new int[] {0, 1}, slot(0));
        // HP now full: the box no longer opens
        h.tapKey(Play.SELECT);
        assertEquals(7, i("state.menuMode"));
        nextFrame();
    }

    @Test
    public void talkingToAnNpcPagesItsTextAndCyclesItsLines() throws Exception {
        Save save = new Save();
        save.area = 1;
        // In area 1 the position NPC_0 touches NPC type 0.
        save.x = NPC_0;
        startFrom(save);
        waitTouching(0);

        h.tapKey(Play.SELECT);
        assertTrue(b("state.menu.dialogOpen"));
        nextFrame();
        // walking keys do not move the hero while the text is up
        h.pressKey(Play.RIGHT);
        nextFrame();
        h.releaseKey(Play.RIGHT);
        assertEquals(NPC_0, i("state.hero.posX"));
        h.tapKey(Play.SELECT);
        // The first select after opening scrolls the text once.
        assertEquals(1, i("state.menu.textScroll"));
        pageToEnd();
        // dialogState holds the line to show on the next talk; after the third line it returns to
        // 0.
        assertEquals(1, dialogState(0));
        // next talk shows the next line; after the third it starts over
        h.tapKey(Play.SELECT);
        pageToEnd();
        h.tapKey(Play.SELECT);
        pageToEnd();
        assertEquals(0, dialogState(0));
        // free again: the hero walks on to the next NPC
        walkTo(NPC_1);
        waitTouching(1);
    }

    @Test
    public void shopSellsForMoneyAndRefusesWhenMoneyIsShortOrTheBagIsFull() throws Exception {
        Save save = new Save();
        save.x = NPC_1;
        save.money = 30;
        startFrom(save);
        // In area 0 the position NPC_1 touches NPC type 2, the shop.
        waitTouching(2);

        // chatter, then the shop strip with four goods
        h.tapKey(Play.SELECT);
        pageTo(1);
        assertEquals(3, dialogState(2));
        h.tapKey(Play.LEFT);
        // Left from item 0 wraps to 3, so the strip holds four goods.
        assertEquals(3, i("state.menuCursor"));
        h.tapKey(Play.RIGHT);
        h.tapKey(Play.RIGHT);
        assertEquals(1, i("state.menuCursor"));
        nextFrame();
        // -6 buys one 聚元散 (25)
        h.tapKey(Play.SOFT_YES);
        // 30 - 25 leaves 5, and the bought item goes into the first free slot.
        assertEquals(5, i("state.inventory.money"));
        assertArrayEquals(new int[] {1, 1}, slot(0));
        assertEquals(5, dialogState(2));
        assertFalse(b("state.menuOpen"));
        pageToEnd();

        // again: 5 money is not enough for 聚元散 -> refusal text, nothing bought
        h.tapKey(Play.SELECT);
        pageTo(1);
        h.tapKey(Play.RIGHT);
        nextFrame();
        h.tapKey(Play.SOFT_YES);
        assertEquals(4, dialogState(2));
        assertEquals(5, i("state.inventory.money"));
        assertArrayEquals(new int[] {1, 1}, slot(0));
        assertEquals(-1, slot(1)[0]);
        pageToEnd();

        // a full bag: nothing is bought, so no money is taken
        for (int[] slot : (int[][]) Play.get(h, "state.inventory.slots")) {
            slot[0] = 0;
            slot[1] = 1;
        }
        // 30 money is enough, so only the full bag can cause the refusal.
        Play.set(h, "state.inventory.money", 30);
        h.tapKey(Play.SELECT);
        pageTo(1);
        h.tapKey(Play.RIGHT);
        nextFrame();
        h.tapKey(Play.SOFT_YES);
        assertEquals(30, i("state.inventory.money"));
        pageToEnd();

        // -7 leaves the shop with its goodbye
        h.tapKey(Play.SELECT);
        pageTo(1);
        h.tapKey(Play.SOFT_NO);
        assertEquals(6, dialogState(2));
        assertFalse(b("state.menuOpen"));
        pageToEnd();
    }

    /** Talks to the blacksmith, chooses 升级武器 and, if asked, 是; returns its answer text. */
    private int upgradeAtBlacksmith() {
        h.tapKey(Play.SELECT);
        pageTo(1);
        assertEquals(8, dialogState(5));
        nextFrame();
        h.tapKey(Play.SELECT);
        // menuState 2 means a yes/no question was asked; otherwise the answer comes without one.
        if (i("state.menu.menuState") == 2) {
            nextFrame();
            h.tapKey(Play.SELECT);
        }
        assertEquals(3, i("state.menu.menuState"));
        // The answer text is read before paging, while dialogState still holds it.
        int text = dialogState(5);
        pageToEnd();
        return text;
    }

    @Test
    public void blacksmithUpgradesForAGemAndMoneyAndRefusesOtherwise() throws Exception {
        Save save = new Save();
        save.area = 1;
        save.x = NPC_3;
        save.money = 1300;
        save.bag[0] = new int[] {6, 1};
        startFrom(save);
        waitTouching(5);

        // first upgrade: (15 - (25 - 15) + 1) * 100 = 600 and the gem
        assertEquals(6, upgradeAtBlacksmith());
        assertEquals(16, i("state.hero.attackPower"));
        assertEquals(700, i("state.inventory.money"));
        assertEquals(-1, slot(0)[0]);
        // the next costs 700: enough money, but no gem
        assertEquals(3, upgradeAtBlacksmith());
        assertEquals(700, i("state.inventory.money"));
        assertEquals(16, i("state.hero.attackPower"));
        // a gem but 699 money
        ((int[][]) Play.get(h, "state.inventory.slots"))[4] = new int[] {6, 1};
        Play.set(h, "state.inventory.money", 699);
        assertEquals(4, upgradeAtBlacksmith());
        assertEquals(16, i("state.hero.attackPower"));
        // The gem is kept when the upgrade is refused for lack of money.
        assertArrayEquals(new int[] {6, 1}, slot(4));
        // attack at its cap: no offer at all
        Play.set(h, "state.hero.attackPower", 25);
        Play.set(h, "state.inventory.money", 5000);
        // At attack 25, answer 7 comes and no money is taken.
        assertEquals(7, upgradeAtBlacksmith());
        assertEquals(25, i("state.hero.attackPower"));
        assertEquals(5000, i("state.inventory.money"));
    }

    /** Talks to 太上老君 and accepts the task on the given row of his list. */
    private void acceptFromLaojun(int row, int expectedTask) {
        h.tapKey(Play.SELECT);
        // Each talk starts in menuState 0; the first select picks the first option.
        assertEquals(0, i("state.menu.menuState"));
        nextFrame();
        h.tapKey(Play.SELECT);   // 领取任务
        assertEquals(1, i("state.menu.menuState"));
        for (int n = 0; n < row; n++) {
            h.tapKey(Play.DOWN);
        }
        nextFrame();
        h.tapKey(Play.SELECT);
        // lastIndex is the task offered on the chosen row.
        assertEquals(expectedTask, i("state.skills.lastIndex"));
        pageTo(4);
        nextFrame();
        h.tapKey(Play.SELECT);   // 是
        // dialogState 2 is the text after accepting.
        assertEquals(2, dialogState(4));
        pageToEnd();
    }

    @Test
    public void questGiverHandsInAndOffersTasksAndRefusesWhenLogOrBagIsFull() throws Exception {
        Save save = new Save();
        save.x = NPC_0;
        // Task 7 marked as done makes task 8 available; finished[] lines up with the held tasks,
        // so task 8 and task 0 both count as finished.
        save.tasks = new int[] {8, 0, -1};
        save.finished = new boolean[] {true, true, false};
        save.progress[3] = 10;
        save.repeated[7] = true;
        for (int n = 0; n < 9; n++) {
            save.bag[n] = new int[] {6, 10};   // full bag: no room for the 灵泉露 reward of task 8
        }
        startFrom(save);
        // In area 0 the position NPC_0 touches NPC type 4.
        waitTouching(4);

        // hand in task 0: +20 money, slot freed, task marked as done once
        h.tapKey(Play.SELECT);
        // Task 0 is handed in first and task 8 stays in slot 0; menuState 5 is the hand-in text.
        assertEquals(5, i("state.menu.menuState"));
        assertEquals(20, i("state.inventory.money"));
        assertArrayEquals(new int[] {8, -1, -1}, tasks());
        assertTrue(((boolean[]) Play.get(h, "state.skills.repeated"))[0]);
        pageToEnd();
        // task 8 is done but the bag has no room: refusal, the task stays
        h.tapKey(Play.SELECT);
        // Text 14 is the refusal for a reward that finds no free slot.
        assertEquals(14, dialogState(4));
        assertEquals(8, tasks()[0]);
        pageToEnd();
        // with a free slot it is handed in for 灵泉露
        ((int[][]) Play.get(h, "state.inventory.slots"))[8] = new int[] {-1, 0};
        h.tapKey(Play.SELECT);
        assertEquals(5, dialogState(4));
        // The reward lands in the freed slot as item 3, count 1.
        assertArrayEquals(new int[] {3, 1}, slot(8));
        assertEquals(-1, tasks()[0]);
        pageToEnd();

        // his list is tasks 0, 1 (after 0), 8 (after 7): row 1 is task 1
        acceptFromLaojun(1, 1);
        assertArrayEquals(new int[] {1, -1, -1}, tasks());
        // Accepting task 1 leaves chapter 1 locked; only task 0 unlocks it.
        assertFalse(((boolean[]) Play.get(h, "state.stageUnlocked"))[1]);
        // now 0, 8: row 0 is task 0, which unlocks chapter 1
        acceptFromLaojun(0, 0);
        assertTrue(((boolean[]) Play.get(h, "state.stageUnlocked"))[1]);
        acceptFromLaojun(0, 8);
        // Three held tasks fill the log.
        assertArrayEquals(new int[] {1, 0, 8}, tasks());

        // log full and nothing to hand in: refusal text
        h.tapKey(Play.SELECT);
        assertEquals(2, i("state.menu.menuState"));
        // menuState 2 with text 13 is the refusal for a full log.
        assertEquals(13, dialogState(4));
        pageToEnd();
    }

    @Test
    public void emperorAndQueenMotherOfferTheirTasksInChainOrderButNotToAFullLog() throws Exception {
        Save save = new Save();
        save.area = 1;
        save.x = NPC_5;
        save.repeated[2] = true;   // task 2 done: 玉帝 (NPC 6) offers task 3, then 王母 (NPC 7) task 4
        for (int n = 0; n < 9; n++) {
            save.bag[n] = new int[] {6, 10};
        }
        startFrom(save);
        // In area 1 the position NPC_5 touches NPC type 7.
        waitTouching(7);

        // 王母 has nothing before task 3 is done: chatter only
        h.tapKey(Play.SELECT);
        assertEquals(0, i("state.menu.menuState"));
        pageToEnd();
        assertArrayEquals(new int[] {-1, -1, -1}, tasks());

        // with the log full 玉帝 only chats
        walkTo(NPC_4);
        waitTouching(6);
        // Fills the log by writing into the array returned for state.skills.taskIds.
        System.arraycopy(new int[] {0, 1, 8}, 0, tasks(), 0, 3);
        h.tapKey(Play.SELECT);
        assertEquals(0, i("state.menu.menuState"));
        // lastIndex -1 shows that no task was offered.
        assertEquals(-1, i("state.skills.lastIndex"));
        pageToEnd();
        assertArrayEquals(new int[] {0, 1, 8}, tasks());

        // 玉帝 offers task 3: its text, then 是 writes it into the log
        System.arraycopy(new int[] {-1, -1, -1}, 0, tasks(), 0, 3);
        h.tapKey(Play.SELECT);
        assertEquals(1, i("state.menu.menuState"));
        assertEquals(3, i("state.skills.lastIndex"));
        pageTo(2);
        nextFrame();
        h.tapKey(Play.SELECT);
        assertArrayEquals(new int[] {3, -1, -1}, tasks());
        assertEquals(4, dialogState(6));
        pageToEnd();

        // done (in stage 1), but no room for the two 圣水: refusal, the task stays
        ((boolean[]) Play.get(h, "state.skills.finished"))[0] = true;
        h.tapKey(Play.SELECT);
        // Text 8 is the refusal for lack of room.
        assertEquals(8, dialogState(6));
        assertArrayEquals(new int[] {3, -1, -1}, tasks());
        pageToEnd();
        // with room: 2 x 圣水 and 20 money, the slot is freed
        ((int[][]) Play.get(h, "state.inventory.slots"))[8] = new int[] {-1, 0};
        h.tapKey(Play.SELECT);
        assertEquals(3, i("state.menu.menuState"));
        // Two of item 2 fill the freed slot 8.
        assertArrayEquals(new int[] {2, 2}, slot(8));
        assertEquals(20, i("state.inventory.money"));
        assertArrayEquals(new int[] {-1, -1, -1}, tasks());
        pageToEnd();

        // now 王母 offers task 4; accepting it unlocks chapter 2
        walkTo(NPC_5);
        waitTouching(7);
        h.tapKey(Play.SELECT);
        assertEquals(4, i("state.skills.lastIndex"));
        pageTo(2);
        nextFrame();
        h.tapKey(Play.SELECT);
        assertArrayEquals(new int[] {4, -1, -1}, tasks());
        // Accepting task 4 unlocks chapter 2.
        assertTrue(((boolean[]) Play.get(h, "state.stageUnlocked"))[2]);
        pageToEnd();
    }
}

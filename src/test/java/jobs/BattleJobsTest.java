package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import harness.MidletHarness;

/**
 * Battles (J27-J30), the story dialogues around the bosses (J26) and the ending (J31). Each test
 * loads a crafted save record through the main menu's Continue, so the hero starts on a field
 * enemy (stage 1 area 0 has one at 288,301) or next to an NPC.
 */
public class BattleJobsTest extends GameTest {

    /** A save in stage 1 area 0 (chapters 0 and 1 open), standing where that area's enemy stands. */
    private static Save save() {
        Save save = new Save();
        save.stage = 1;
        save.x = 288;
        save.y = 301;
        save.unlocked[1] = true;
        save.visited[1] = true;
        return save;
    }

    private void continueFrom(Save save) {
        h = Play.continueFrom(save);
    }

    private int state() {
        return Play.getInt(h, "state.state");
    }

    private int hero(String field) {
        return Play.getInt(h, "state.hero." + field);
    }

    private boolean flag(String path) {
        return (Boolean) Play.get(h, path);
    }

    private Object[] enemies() {
        return (Object[]) Play.get(h, "state.battleEnemies");
    }

    private static int get(Object enemy, String field) {
        Object v = MidletHarness.field(enemy, field);
        return v instanceof Boolean ? ((Boolean) v ? 1 : 0) : ((Number) v).intValue();
    }

    /**
     * A snake (kind 7) in the later ticks of frame 8, the last before its strike hurts on frame 9,
     * so the block (two ticks) still stands on the hurting tick. (The rabbit hurts on contact.)
     */
    private Object windingUp() {
        for (Object e : enemies()) {
            if (get(e, "mode") == 2 && get(e, "state") == 7 && get(e, "frame") == 8
                    && get(e, "frameTick") >= 1) {
                return e;
            }
        }
        return null;
    }

    private boolean heroMenuUp() {
        return state() == 3 && flag("state.playerTurn") && hero("state") == 0 && !flag("state.hero.inputLocked");
    }

    /** The hero's menu is up: battle, player's turn, hero standing home, input unlocked. */
    private void waitPlayerTurn() {
        h.waitUntil("the player's turn", 30000, this::heroMenuUp);
    }

    private void waitEnemyTurn() {
        h.waitUntil("the enemies' turn", 30000, () -> state() != 3 || !flag("state.playerTurn"));
    }

    /** Picks a battle command 0 attack, 1 magic, 2 item, 3 flee (the menu starts at 0). */
    private void command(int index) {
        for (int i = 0; i < index; i++) {
            h.tapKey(Play.RIGHT);
        }
        h.tapKey(Play.SELECT);
    }

    /** Types the digits of the combo the hero is waiting for, once he stands by the target. */
    private void typeCombo() {
        h.waitUntil("combo", 10000, () -> flag("state.hero.awaitingCombo") && hero("state") == 0);
        for (int d : (int[]) Play.get(h, "state.hero.comboTarget")) {
            h.tapKey('0' + d);
        }
    }

    /** Presses select through the open story dialogue. */
    private void readDialogue() {
        for (int i = 0; i < 60 && flag("state.dialogue.active"); i++) {
            h.tapKey(Play.SELECT);
        }
        assertFalse(flag("state.dialogue.active"));
    }

    /** Attack command on the current target, typing every combo offered, until the turn passes. */
    private void attackWithCombos() {
        command(0);
        h.tapKey(Play.SELECT);
        while (true) {
            h.waitUntil("combo or turn end", 20000, () -> state() != 3 || !flag("state.playerTurn")
                    || flag("state.hero.awaitingCombo") && hero("state") == 0);
            if (state() != 3 || !flag("state.playerTurn")) {
                return;
            }
            typeCombo();
            h.waitUntil("combo taken", 10000, () -> !flag("state.hero.awaitingCombo"));
        }
    }

    /** Attacks on every player's turn until the win screen is up. */
    private void fightToTheWinScreen() {
        while (state() == 3) {
            h.waitUntil("turn or win", 30000, () -> state() != 3 || heroMenuUp());
            if (state() == 3) {
                attackWithCombos();
            }
        }
        h.waitUntil("win screen", 10000, () -> state() == 4 && flag("state.sceneReady"));
    }

    /** The story dialogue open on the field is the given one; reading it ends in heaven, area 0. */
    private void dialogueSendsHeroToHeaven(int dialogue) {
        assertTrue(flag("state.dialogue.active"));
        assertEquals(dialogue, Play.getInt(h, "state.dialogue.dialogueId"));
        readDialogue();
        assertEquals(0, Play.getInt(h, "state.stageIndex"));
        h.waitUntil("heaven", 20000, () -> state() == 1);
        assertEquals(0, Play.getInt(h, "state.subStage"));
    }

    @Test
    public void enemyStrikeAndHeroSwingStartBattlesAndFleeReturnsToField() throws Exception {
        continueFrom(save());
        // The hero stands on the enemy, which strikes first: rotating transition, then the
        // enemies' turn on the battle screen.
        h.waitUntil("transition", 10000, () -> state() == 2);
        assertEquals(180, hero("posX"));
        h.waitUntil("battle", 10000, () -> state() == 3);
        assertFalse(flag("state.playerTurn"));
        Object[] enemies = enemies();
        assertTrue(enemies.length == 1 || enemies.length == 2);
        assertEquals(Play.getInt(h, "state.battleId"), get(enemies[0], "state"));
        for (Object e : enemies) {
            assertEquals(10, get(e, "posX"));
        }
        // Each enemy runs in and strikes; the hero is knocked back and loses HP.
        h.waitUntil("knocked back", 20000, () -> hero("state") == 11);
        assertTrue(hero("gaugeCurrent") < 200);
        waitPlayerTurn();

        // Flee (command 3, reached by wrapping left) goes straight back to the field spot.
        h.tapKey(Play.LEFT);
        h.tapKey(Play.SELECT);
        assertEquals(6, state());
        assertNull(Play.get(h, "state.battleEnemies"));
        h.waitUntil("field", 10000, () -> state() == 1);
        assertEquals(1, Play.getInt(h, "state.stageIndex"));
        assertTrue(Math.abs(hero("posX") - 288) <= 4);
        assertEquals(301, hero("posY"));

        // The enemy, still touching, is idle for a while: a swing now hits first and the
        // battle opens on the player's turn.
        h.tapKey(Play.SELECT);
        h.waitUntil("transition", 10000, () -> state() == 2);
        h.waitUntil("battle", 10000, () -> state() == 3);
        assertTrue(flag("state.playerTurn"));
    }

    @Test
    public void hitsComboAndBigHitKillTheBossThenWinPaysAndStoryReturnsToHeaven() throws Exception {
        Save save = save();
        save.area = 8;
        save.y = 429;
        save.tasks = new int[] {3, 0, -1};
        save.attack = 25;
        save.hp = save.hpMax = 2000;
        save.money = 100;
        continueFrom(save);
        // Task 3 puts the boss 雨 (kind 2, 120 HP) at 288 in area 8; it strikes first, and its
        // intro dialogue opens once the hero has appeared.
        h.waitUntil("intro dialogue", 20000, () -> state() == 3 && flag("state.dialogue.active"));
        assertEquals(2, Play.getInt(h, "state.battleId"));
        assertEquals(5, Play.getInt(h, "state.dialogue.dialogueId"));
        readDialogue();
        waitPlayerTurn();
        Object[] enemies = enemies();
        for (Object e : enemies) {
            // What the enemies carry; their death rolls may still change it.
            Play.setField(e, "goldDrop", 5);
            Play.setField(e, "dropType", 0);
        }
        Object boss = enemies[0];
        assertEquals(120, get(boss, "damageTaken"));

        // Attack: choose the target, dash; the stab takes attack + roll (0..9) off current HP.
        command(0);
        h.tapKey(Play.SELECT);
        typeCombo();
        int hp = get(boss, "damageTaken");
        assertTrue("stab " + (120 - hp), hp >= 120 - 34 && hp <= 120 - 25);
        assertEquals(120, get(boss, "hp"));
        // Each typed combo gives a follow-up hit of plain attack, the third one the big hit
        // (attack or double attack, plus roll).
        for (int hit = 1; hit <= 3; hit++) {
            final int before = hp;
            h.waitUntil("hit " + hit, 10000, () -> get(boss, "damageTaken") != before);
            hp = get(boss, "damageTaken");
            if (hit < 3) {
                assertEquals(before - 25, hp);
                typeCombo();
            } else {
                assertEquals(7, hero("state"));
                int loss = before - hp;
                assertTrue("big hit " + loss, loss >= 25 && loss <= 34 || loss >= 50 && loss <= 59);
            }
        }

        // The boss, if still up, and a second enemy fall on later turns; then the win screen.
        fightToTheWinScreen();
        int gold = 0;
        int rabbits = 0;
        for (Object e : enemies) {
            assertTrue(get(e, "damageTaken") <= 0);
            gold += get(e, "goldDrop");
            rabbits += get(e, "state") == 8 ? 1 : 0;
        }
        assertTrue(gold >= 1);
        assertEquals(100 + gold, Play.getInt(h, "state.inventory.money"));
        int[][] slots = (int[][]) Play.get(h, "state.inventory.slots");
        for (Object e : enemies) {
            int drop = get(e, "dropType");
            boolean inBag = false;
            for (int[] slot : slots) {
                inBag |= slot[0] == drop && slot[1] > 0;
            }
            assertTrue("drop " + drop + " in the bag", inBag);
        }
        // Task 0 counts rabbit kills.
        assertEquals(rabbits, ((int[]) Play.get(h, "state.skills.progress"))[0]);

        // Back on the field the boss task is done and its closing dialogue sends the hero home.
        h.waitUntil("back on the field", 15000, () -> state() == 1);
        Object[] field = (Object[]) Play.get(h, "state.stageEnemies");
        assertEquals(1, get(field[Play.getInt(h, "state.enemyIndex")], "paused"));
        assertTrue(((boolean[]) Play.get(h, "state.skills.finished"))[0]);
        dialogueSendsHeroToHeaven(10);
    }

    @Test
    public void magicNeedsItsMpItemRestoresItAndEveryMagicHurtsItsTargets() throws Exception {
        Save save = save();
        save.magicMax = 3;
        save.mp = 10;
        save.mpMax = 500;
        save.hp = save.hpMax = 3000;
        save.bag[0] = new int[] {5, 2};
        continueFrom(save);
        waitPlayerTurn();
        for (Object e : enemies()) {
            // Tough enemies, so all four magics find them alive.
            Play.setField(e, "damageTaken", 5000);
            Play.setField(e, "hp", 5000);
        }
        // 10 MP: neither magic 0 (20 MP) nor magic 3 (100 MP) starts; -7 leaves the list.
        command(1);
        h.tapKey(Play.SELECT);
        assertFalse(flag("state.hero.selecting"));
        h.tapKey(Play.LEFT);
        assertEquals(3, hero("magicIndex"));
        h.tapKey(Play.SELECT);
        assertEquals(0, hero("state"));
        assertEquals(10, hero("powerCurrent"));
        h.tapKey(Play.SOFT_NO);
        assertFalse(flag("state.hero.magicMode"));

        // Item (command 2): the battle bag, use slot 0 (还魂丹, full HP and MP): heal animation,
        // one item used, the turn passes.
        h.tapKey(Play.RIGHT);
        h.tapKey(Play.SELECT);
        assertEquals(7, Play.getInt(h, "state.menuMode"));
        h.tapKey(Play.SELECT);
        h.tapKey(Play.SELECT);
        assertEquals(15, hero("state"));
        waitEnemyTurn();
        assertEquals(500, hero("powerCurrent"));
        assertEquals(1, ((int[][]) Play.get(h, "state.inventory.slots"))[0][1]);

        int[] cost = {20, 30, 50, 100};
        for (int magic = 0; magic < 4; magic++) {
            waitPlayerTurn();
            Object[] enemies = enemies();
            int[] before = new int[enemies.length];
            for (int i = 0; i < enemies.length; i++) {
                before[i] = get(enemies[i], "damageTaken");
            }
            int mp = hero("powerCurrent");
            command(1);
            for (int i = 0; i < magic; i++) {
                h.tapKey(Play.RIGHT);
            }
            h.tapKey(Play.SELECT);
            if (magic < 2) {
                // One target: -7 cancels the choice, select again, then confirm.
                assertTrue(flag("state.hero.selecting"));
                h.tapKey(Play.SOFT_NO);
                assertFalse(flag("state.hero.selecting"));
                assertTrue(flag("state.hero.magicMode"));
                h.tapKey(Play.SELECT);
                h.tapKey(Play.SELECT);
            }
            assertEquals(mp - cost[magic], hero("powerCurrent"));
            waitEnemyTurn();
            h.waitUntil("damage settles", 10000, () -> get(enemies[0], "mode") == 0);
            // Without the combo: flash 60, dog 80, eye 100, ice 150, each plus a roll 0..9 (the
            // dog adds a second roll when it bites); magics 2 and 3 hit every enemy.
            int base = new int[] {60, 80, 100, 150}[magic];
            int rolls = magic == 1 ? 18 : 9;
            for (int i = 0; i < enemies.length; i++) {
                int loss = before[i] - get(enemies[i], "damageTaken");
                if (i == 0 || magic >= 2) {
                    assertTrue("magic " + magic + " enemy " + i + " lost " + loss, loss >= base && loss <= base + rolls);
                } else {
                    assertEquals(0, loss);
                }
            }
        }
        // The ice falls from its 480 x 320 field, which lies above the screen and right of x 240.
        for (Object ice : (Object[]) Play.get(h, "state.hero.iceEffect.particles")) {
            int x = get(ice, "startX"), y = get(ice, "startY");
            assertTrue(x + "," + y, x >= 240 && x < 720 && y >= -320 && y < 0);
        }
    }

    @Test
    public void blockStopsTheStrikeThenDeathEndsInMainMenu() throws Exception {
        Save save = save();
        save.hp = save.hpMax = 1000;
        save.attack = 1;
        continueFrom(save);
        // The battle is against the field enemy's kind: make it the snake, whose strike winds up.
        Play.setField(((Object[]) Play.get(h, "state.stageEnemies"))[0], "state", 7);
        h.waitUntil("battle", 20000, () -> state() == 3);
        // Select on the enemies' turn blocks only while the hero steps back (3 frames), so it is
        // pressed in the strike's wind-up. A press the wind-up frame outlived is a fair one;
        // a late one is retried on a later strike (the turns between pass with a weak attack).
        boolean blocked = false;
        for (int tries = 0; tries < 8 && !blocked; tries++) {
            Object[] seen = new Object[1];
            h.waitUntil("wind-up or the player's turn", 30000, () -> (seen[0] = windingUp()) != null || heroMenuUp());
            Object striker = seen[0];
            if (striker == null) {
                command(0);
                h.tapKey(Play.SELECT);
                waitEnemyTurn();
                continue;
            }
            int frame = get(striker, "frame");
            int hp = hero("gaugeCurrent");
            h.tapKey(Play.SELECT);
            blocked = hero("state") == 8 && get(striker, "mode") == 2 && get(striker, "frame") == frame;
            h.waitUntil("strike over", 5000, () -> get(striker, "mode") != 2);
            if (blocked) {
                assertEquals(hp, hero("gaugeCurrent"));
            }
        }
        assertTrue(blocked);

        // Down to 1 HP, the next strike kills: lose banner, then the main menu.
        Play.set(h, "state.hero.gaugeCurrent", 1);
        while (state() == 3) {
            h.waitUntil("death or player's turn", 30000, () -> state() != 3 || heroMenuUp());
            if (state() == 3) {
                command(0);
                h.tapKey(Play.SELECT);
                waitEnemyTurn();
            }
        }
        assertEquals(5, state());
        Play.waitScene(h, 2, 10000);
    }

    @Test
    public void scriptedLossToStageOneBossSendsHeroToHeaven() throws Exception {
        Save save = save();
        save.area = 8;
        save.y = 429;
        save.tasks[0] = 2;
        continueFrom(save);
        // The boss (kind 9, 孙悟空) stands at 288 in area 8 with task 2 held, and strikes first.
        h.waitUntil("battle", 20000, () -> state() == 3);
        assertEquals(9, Play.getInt(h, "state.battleId"));
        h.waitUntil("intro dialogue", 10000, () -> flag("state.dialogue.active"));
        assertEquals(3, Play.getInt(h, "state.dialogue.dialogueId"));
        readDialogue();
        // Its strike kills; instead of the lose screen the hero is back on the field with 20 HP,
        // task 2 done and the after-battle dialogue, which ends in heaven.
        h.waitUntil("back on the field", 20000, () -> state() == 1);
        assertEquals(20, hero("gaugeCurrent"));
        assertTrue(((boolean[]) Play.get(h, "state.skills.finished"))[0]);
        dialogueSendsHeroToHeaven(8);
    }

    @Test
    public void finalBossWonWithADropOpensItsDialogueThenHeaven() throws Exception {
        Save save = save();
        save.stage = 4;
        save.area = 15;
        save.x = 384;
        save.tasks[0] = 11;
        for (int i = 0; i <= 10; i++) {
            save.repeated[i] = true;
        }
        save.attack = 1000;
        save.hp = save.hpMax = 9000;
        continueFrom(save);
        // 孙悟空 (kind 9) stands at 384 in stage 4 area 15, strikes first and opens dialogue 7.
        h.waitUntil("intro dialogue", 20000, () -> state() == 3 && flag("state.dialogue.active"));
        assertEquals(9, Play.getInt(h, "state.battleId"));
        assertEquals(7, Play.getInt(h, "state.dialogue.dialogueId"));
        readDialogue();
        // His death roll can only set drop 6, so the win screen shows an item.
        Play.setField(enemies()[0], "dropType", 6);
        fightToTheWinScreen();
        assertTrue(flag("state.hasItemReward"));
        // Back on the field task 11 is done and dialogue 14 takes the hero home to heaven.
        h.waitUntil("back on the field", 15000, () -> state() == 1);
        assertTrue(((boolean[]) Play.get(h, "state.skills.finished"))[0]);
        dialogueSendsHeroToHeaven(14);
    }

    @Test
    public void finalHandInOpensTheEndingThenMainMenu() throws Exception {
        Save save = save();
        save.stage = 0;
        save.area = 1;
        save.x = 480;
        save.y = 298;
        save.tasks[0] = 11;
        save.finished[0] = true;
        for (int i = 0; i <= 10; i++) {
            save.repeated[i] = true;
        }
        continueFrom(save);
        // 玉帝 (NPC 6) takes task 11 and speaks the last dialogue; its last page opens the ending.
        h.tapKey(Play.SELECT);
        assertTrue(flag("state.dialogue.active"));
        assertEquals(13, Play.getInt(h, "state.dialogue.dialogueId"));
        assertTrue(((boolean[]) Play.get(h, "state.skills.repeated"))[11]);
        for (int i = 0; i < 40 && state() != 9; i++) {
            h.tapKey(Play.SELECT);
        }
        assertEquals(9, state());
        h.tapKey(Play.SELECT);
        Play.assertScene(h, 2);
    }
}

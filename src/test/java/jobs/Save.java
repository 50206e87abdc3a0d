/*
 * Mirrors the save record, with fields that default to the new-game profile. bytes writes them in
 * record order through DataOutputStream, and read decodes a 177-byte record back in the same
 * order. of collects the same values from the running game by field paths, and apply writes them
 * back, except stage, area and position. Equality compares the toString forms, so two Saves match
 * when every field prints the same, arrays by content, and a failed assertEquals shows both
 * profiles.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import harness.MidletHarness;

/**
 * Record 1 of "WinOrLoseNormal" in saveGame's order, as loadGame reads it; new-game values by
 * default. Also reads a record back, and reads or arranges the running game's values.
 */
final class Save {
    /**
     * Scalars are declared in record order; attackCap maps to the game's hero.hitRange.
     */
    int stage = 0, area = 0, magicMax = 0, attack = 15, attackCap = 25;
    int hp = 200, hpMax = 200, mp = 50, mpMax = 50, x = 36, y = 298;
    /**
     * Nine bag slots, each a pair starting as {-1, 0}.
     */
    int[][] bag = emptyBag();
    int money = 0;
    int[] tasks = {-1, -1, -1};
    boolean[] finished = new boolean[3];
    int[] progress = new int[5];
    /**
     * Twelve repeated flags; tasks and finished hold three entries each, while progress, unlocked
     * and visited hold five.
     */
    boolean[] repeated = new boolean[12];
    boolean[] unlocked = {true, false, false, false, false};
    boolean[] visited = {true, false, false, false, false};

    /**
     * Builds fresh rows on every call, so each Save owns its own bag; read writes into these rows
     * in place.
     */
    static int[][] emptyBag() {
        int[][] bag = new int[9][];
        for (int i = 0; i < bag.length; i++) {
            bag[i] = new int[] {-1, 0};
        }
        return bag;
    }

    /**
     * Ints take 4 big-endian bytes and booleans one byte each. Each task is followed by its
     * finished flag, and each unlocked flag by its visited flag.
     */
    byte[] bytes() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int v : new int[] {stage, area, magicMax, attack, attackCap, hp, hpMax, mp, mpMax, x, y}) {
            out.writeInt(v);
        }
        for (int[] slot : bag) {
            out.writeInt(slot[0]);
            out.writeInt(slot[1]);
        }
        out.writeInt(money);
        // Only the first three tasks are written, whatever the array length.
        for (int i = 0; i < 3; i++) {
            out.writeInt(tasks[i]);
            out.writeBoolean(finished[i]);
        }
        for (int p : progress) {
            out.writeInt(p);
        }
        for (boolean r : repeated) {
            out.writeBoolean(r);
        }
        for (int i = 0; i < unlocked.length; i++) {
            out.writeBoolean(unlocked[i]);
            out.writeBoolean(visited[i]);
        }
        return bytes.toByteArray();
    }

    /**
     * Fails the test on a null or wrongly sized record, then fills a default Save in the same
     * order bytes writes.
     */
    static Save read(byte[] record) {
        assertNotNull(record);
        // The total is 177 bytes: 11 ints give 44, 9 bag pairs give 72, money 4, three task
        // entries 15, progress 20, repeated 12 and the stage flags 10.
        assertEquals(177, record.length);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
        Save s = new Save();
        try {
            s.stage = in.readInt();
            s.area = in.readInt();
            s.magicMax = in.readInt();
            s.attack = in.readInt();
            s.attackCap = in.readInt();
            s.hp = in.readInt();
            s.hpMax = in.readInt();
            s.mp = in.readInt();
            s.mpMax = in.readInt();
            s.x = in.readInt();
            s.y = in.readInt();
            // Array lengths come from the defaults, so they fix how many entries are read.
            for (int[] slot : s.bag) {
                slot[0] = in.readInt();
                slot[1] = in.readInt();
            }
            s.money = in.readInt();
            for (int i = 0; i < 3; i++) {
                s.tasks[i] = in.readInt();
                s.finished[i] = in.readBoolean();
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
        // Reads the same paths apply writes, plus stageIndex, subStage and posX/posY, which apply
        // leaves alone.
        Save s = new Save();
        s.stage = Play.getInt(h, "state.stageIndex");
        s.area = Play.getInt(h, "state.subStage");
        s.magicMax = Play.getInt(h, "state.hero.magicMax");
        s.attack = Play.getInt(h, "state.hero.attackPower");
        s.attackCap = Play.getInt(h, "state.hero.hitRange");
        s.hp = Play.getInt(h, "state.hero.gaugeCurrent");
        s.hpMax = Play.getInt(h, "state.hero.gaugeMax");
        s.mp = Play.getInt(h, "state.hero.powerCurrent");
        s.mpMax = Play.getInt(h, "state.hero.powerMax");
        s.x = Play.getInt(h, "state.hero.posX");
        s.y = Play.getInt(h, "state.hero.posY");
        s.bag = (int[][]) Play.get(h, "state.inventory.slots");
        s.money = Play.getInt(h, "state.inventory.money");
        s.tasks = (int[]) Play.get(h, "state.skills.taskIds");
        s.finished = (boolean[]) Play.get(h, "state.skills.finished");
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
        Play.set(h, "state.hero.hitRange", attackCap);
        Play.set(h, "state.hero.gaugeCurrent", hp);
        Play.set(h, "state.hero.gaugeMax", hpMax);
        Play.set(h, "state.hero.powerCurrent", mp);
        Play.set(h, "state.hero.powerMax", mpMax);
        // Bag values go into the game's own slot rows, looping over the game's slot count, so this
        // bag needs at least that many rows.
        int[][] slots = (int[][]) Play.get(h, "state.inventory.slots");
        for (int i = 0; i < slots.length; i++) {
            slots[i][0] = bag[i][0];
            slots[i][1] = bag[i][1];
        }
        Play.set(h, "state.inventory.money", money);
        // The fixed lengths are copied in place, so each game array must be at least that long.
        System.arraycopy(tasks, 0, Play.get(h, "state.skills.taskIds"), 0, 3);
        System.arraycopy(finished, 0, Play.get(h, "state.skills.finished"), 0, 3);
        System.arraycopy(progress, 0, Play.get(h, "state.skills.progress"), 0, 5);
        System.arraycopy(repeated, 0, Play.get(h, "state.skills.repeated"), 0, 12);
        System.arraycopy(unlocked, 0, Play.get(h, "state.stageUnlocked"), 0, 5);
        System.arraycopy(visited, 0, Play.get(h, "state.stageVisited"), 0, 5);
    }

    @Override
    public boolean equals(Object o) {
        // Two Saves are equal exactly when their toString forms match.
        return o instanceof Save && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        // Hashes the same string equals compares, so equal Saves share a hash.
        return toString().hashCode();
    }

    @Override
    public String toString() {
        // Lists every field, arrays by content. tasks and finished print back to back, for example
        // [0, 1, -1][true, false, false].
        return "stage " + stage + " area " + area + " magic " + magicMax + " attack " + attack + "/" + attackCap
                + " hp " + hp + "/" + hpMax + " mp " + mp + "/" + mpMax + " pos " + x + "," + y
                + " bag " + java.util.Arrays.deepToString(bag) + " money " + money
                + " tasks " + java.util.Arrays.toString(tasks) + java.util.Arrays.toString(finished)
                + " progress " + java.util.Arrays.toString(progress)
                + " repeated " + java.util.Arrays.toString(repeated)
                + " unlocked " + java.util.Arrays.toString(unlocked)
                + " visited " + java.util.Arrays.toString(visited);
    }
}

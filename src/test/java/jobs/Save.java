package jobs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Record 1 of "WinOrLoseNormal" as MainMenuCanvas.loadGame reads it; new-game values by default. */
final class Save {
    int stage = 0, area = 0, magicMax = 0, attack = 15, attackCap = 25;
    int hp = 200, hpMax = 200, mp = 50, mpMax = 50, x = 36, y = 298;
    int[][] bag = emptyBag();
    int money = 0;
    int[] tasks = {-1, -1, -1};
    boolean[] finished = new boolean[3];
    int[] progress = new int[5];
    boolean[] repeated = new boolean[12];
    boolean[] unlocked = {true, false, false, false, false};

    static int[][] emptyBag() {
        int[][] bag = new int[9][];
        for (int i = 0; i < bag.length; i++) {
            bag[i] = new int[] {-1, 0};
        }
        return bag;
    }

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
        for (boolean u : unlocked) {
            out.writeBoolean(u);
            out.writeBoolean(u);
        }
        return bytes.toByteArray();
    }
}

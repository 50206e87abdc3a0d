package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Per-tick animation and patrol logic for one map character. state picks the frame layout and the
 * game.*FramePos table used for edge probes; mode picks the action within that layout.
 */
public final class GameCanvas extends Canvas implements Runnable {

    private GameScene game;

    /**
     * Selects the frame layout in advance, 0 to 9. It is also copied into game.battleId when a
     * battle starts. Any other value leaves advance with nothing to do once the pause check has
     * passed.
     */
    private int state;

    /**
     * Ping-pong direction for walk frames in states 2–6, 8 and 9: false counts frame up, true
     * counts it down. It is flipped only at the ends of the walk range and is not reset on a mode
     * or state change.
     */
    private boolean active2;

    protected int facing; // 朝向 0- 向左 1- 向右

    protected int frame; // 当前播放帧编号
    /**
     * Runs 0..2, and frame steps once each time it would pass 2, so one frame lasts 3 ticks. State
     * 7 in mode 5 counts to 8, giving 9 ticks per step.
     */
    private int frameTick; // 帧间计时器

    /**
     * Wraps through 0..20 while idle, a 21-tick cycle. It is also bumped once on every return to
     * mode 0.
     */
    private int elapsed2; // 自循环计时
    /**
     * Used only by mode 3. It is reset to 0 only on the tick that starts a battle, so leaving mode
     * 3 early keeps its value.
     */
    private int stepCount; // 累计步数

    /**
     * Pixels walked on the current patrol leg, 2 per tick. It is reset only when it passes 150;
     * turning at a tile edge keeps it, so the next leg can be shorter.
     */
    private int count; // 计数器

    /**
     * Once set by a play-once animation, advance returns at once on every later call. advance
     * never clears it.
     */
    protected boolean paused; // 停止播放标志

    /**
     * The code also uses mode 2 (plays once, then back to mode 0), mode 4 (loops a short range in
     * place) and mode 6 (holds one frame).
     */
    protected byte mode; // 动作模式 0- 站立 1- 行走 3- 触发战斗 5- 播完即停

    protected int posX; // 世界坐标 X
    protected int posY; // 世界坐标 Y

    /**
     * Copied into game.enemyIndex when mode 3 starts a battle; advance does not read it otherwise.
     */
    private int animFrame;

    // 每帧更新
    protected final void advance() {
        // While paused, nothing moves: frame, timers, position and the mode 3 battle trigger all
        // stay frozen until paused is cleared elsewhere.
        if (paused) {
            return;
        }
        // Each state repeats the same pattern. First step the frame timer, then clamp frame into
        // the current mode's range. The clamp runs after the increment, so stepping past the last
        // frame of a range wraps to its first.
        switch (state) {
            case 0:
                // Both branches step the frame the same way, so mode 2 runs at the same 3-tick
                // rate as the other modes.
                if (mode != 2) {
                    frameTick++;
                    if (frameTick > 2) {
                        frameTick = 0;
                        frame++;
                    }
                } else {
                    frameTick++;
                    if (frameTick > 2) {
                        frameTick = 0;
                        frame++;
                    }
                }
                // Every range check below snaps an out-of-range frame to the range start. Entering
                // a mode with a frame left over from another mode therefore starts that mode's
                // animation cleanly.
                switch (mode) {
                    case 0: {
                        // Idle loops frames 9 and 10: 9,9,9,10,10,10,9,… at 3 ticks each.
                        if (frame < 9 || frame > 10) {
                            frame = 9;
                        }
                        elapsed2++;
                        if (elapsed2 > 20) {
                            elapsed2 = 0;
                        }
                        break;
                    }
                    case 1: {
                        // Walk loops frames 0..2 forward only; this state does not use the active2
                        // ping-pong.
                        if (frame < 0 || frame > 2) {
                            frame = 0;
                        }
                        if (facing == 0) {
                            // posX moves before the probe. A failed probe below does not undo the
                            // step; it only turns the character and drops it into idle.
                            posX -= 2;
                            count += 2;
                            // With 2 px per tick, count reaches 152 on the 76th tick of a leg, so
                            // a full leg covers 152 px before the character turns.
                            if (count > 150) {
                                count = 0;
                                facing = 1;
                                elapsed2++;
                                mode = 0;
                                // This break leaves the mode switch, so the tile probe is skipped
                                // on the turning tick. frame is not set here, and the idle clamp
                                // on the next tick brings it to 9.
                                break;
                            }
                            // A step is allowed only where getTile is 1 and isBlocked is false.
                            // Moving left probes at posX itself.
                            if (game.map.getTile(posX, posY) == 1
                                    && !game.map.isBlocked(posX, posY)) {

                            } else {
                                // count is kept here, so the distance limit still counts pixels
                                // walked before this edge turn.
                                facing = 1;
                                elapsed2++;
                                mode = 0;
                                frame = 9;
                            }
                        } else {
                            posX += 2;
                            count += 2;
                            if (count > 150) {
                                count = 0;
                                facing = 0;
                                elapsed2++;
                                mode = 0;
                                frame = 9;
                                break;
                            }
                            // Moving right probes at posX plus column 2 of windyFramePos row 9,
                            // the row for the idle frame this state returns to.
                            if (game.map.getTile(posX + game.windyFramePos[9][2], posY) == 1
                                    && !game.map.isBlocked(posX + game.windyFramePos[9][2], posY)) {

                            } else {
                                facing = 0;
                                elapsed2++;
                                mode = 0;
                                frame = 9;
                            }
                        }
                        break;
                    }
                    case 2: {
                        // Plays frames 11 and 12 once.
                        if (frame < 11 || frame > 12) {
                            frame = 11;
                        }
                        // frame becomes 12 with frameTick 0 and exits when frameTick reaches 2.
                        // The last frame therefore shows for a full 3 ticks, like every other
                        // frame.
                        if (frame == 12 && frameTick >= 2) { // 末帧播完后切回站立
                            elapsed2++;
                            mode = 0;
                            frame = 9;
                        }
                        break;
                    }
                    case 3: {
                        // Counts shake ticks. The battle starts on the 4th tick, when stepCount
                        // becomes 4.
                        stepCount++;
                        if (stepCount > 3) {
                            stepCount = 0;
                            game.playerTurn = true;
                            // The battle is keyed by the same state value that selects this frame
                            // layout.
                            game.battleId = state;
                            // playerTurn and battleId are set before this call so spawning can
                            // read them. enemyIndex is written after it, so the call still sees
                            // the previous enemyIndex.
                            game.spawnBattleEnemies();
                            game.enemyIndex = animFrame;
                            elapsed2++;
                            mode = 0;
                            frame = 9;
                            // Called last, after this character has already been put back into
                            // idle with frame 9.
                            game.hero.onBattleStart();
                            break;
                        }
                        // The whole shake shows a single frame.
                        frame = 3;
                        // Shake over ticks 1..3, when every probe passes. Facing 0 moves −2, +4,
                        // −2; facing 1 moves +2, −4, +2. Both end where they began. stepCount is
                        // added on even ticks, so tick 2 moves 2+2 = 4.
                        if (facing == 0) {
                            // Facing 0 probes the right-hand point because even ticks push right.
                            // The odd-tick move back left is not probed.
                            if (game.map.getTile(posX + game.windyFramePos[9][2], posY) == 1
                                    && !game.map.isBlocked(posX + game.windyFramePos[9][2], posY)) {
                                if (stepCount % 2 == 0) {
                                    posX = posX + 2 + stepCount;
                                } else {
                                    posX -= 2;
                                }
                            }
                        } else {
                            if (game.map.getTile(posX, posY) == 1
                                    && !game.map.isBlocked(posX, posY)) {
                                if (stepCount % 2 == 0) {
                                    posX = posX - 2 - stepCount;
                                } else {
                                    posX += 2;
                                }
                            }
                        }
                        break;
                    }
                    case 4: {
                        if (frame < 4 || frame > 5) {
                            frame = 0;
                        }
                        break;
                    }
                    case 5: {
                        // Frames 6, 7 and 8 play once. Reaching 8 sets paused, so the last frame
                        // stays on screen.
                        if (frame < 6 || frame > 8) {
                            frame = 6;
                        }
                        if (frame == 8) {
                            paused = true;
                        }
                        break;
                    }
                    case 6: {
                        // Holds frame 3 every tick, whatever the timer does.
                        frame = 3;
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 1:
                if (mode != 2) {
                    frameTick++;
                    if (frameTick > 2) {
                        frameTick = 0;
                        frame++;
                    }
                } else {
                    frameTick++;
                    if (frameTick > 2) {
                        frameTick = 0;
                        frame++;
                    }
                }
                switch (mode) {
                    case 0: {
                        // Idle loops frames 2 and 3.
                        if (frame < 2 || frame > 3) {
                            frame = 2;
                        }
                        elapsed2++;
                        if (elapsed2 > 20) {
                            elapsed2 = 0;
                        }
                        break;
                    }
                    case 1: {
                        // Walk loops frames 6 and 7, forward only.
                        if (frame < 6 || frame > 7) {
                            frame = 6;
                        }
                        if (facing == 0) {
                            posX -= 2;
                            count += 2;
                            if (count > 150) {
                                count = 0;
                                facing = 1;
                                elapsed2++;
                                mode = 0;
                                break;
                            }
                            if (game.map.getTile(posX, posY) == 1
                                    && !game.map.isBlocked(posX, posY)) {

                            } else {
                                facing = 1;
                                elapsed2++;
                                mode = 0;
                                frame = 2;
                            }
                        } else {
                            posX += 2;
                            count += 2;
                            if (count > 150) {
                                count = 0;
                                facing = 0;
                                elapsed2++;
                                mode = 0;
                                frame = 2;
                                break;
                            }
                            // Right-hand probe offset comes from monkeyFramePos row 2, the idle
                            // frame for this state.
                            if (game.map.getTile(posX + game.monkeyFramePos[2][2], posY) == 1
                                    && !game.map.isBlocked(posX + game.monkeyFramePos[2][2], posY)) {

                            } else {
                                facing = 0;
                                elapsed2++;
                                mode = 0;
                                frame = 2;
                            }
                        }
                        break;
                    }
                    case 2: {
                        // Frames 0 and 1 play once; frame 1 is held 3 ticks before returning to
                        // idle frame 2.
                        if (frame < 0 || frame > 1) {
                            frame = 0;
                        }
                        if (frame == 1 && frameTick >= 2) { // 末帧播完后切回站立
                            elapsed2++;
                            mode = 0;
                            frame = 2;
                        }
                        break;
                    }
                    case 3: {
                        stepCount++;
                        if (stepCount > 3) {
                            stepCount = 0;
                            game.playerTurn = true;
                            game.battleId = state;
                            game.spawnBattleEnemies();
                            game.enemyIndex = animFrame;
                            elapsed2++;
                            mode = 0;
                            frame = 2;
                            game.hero.onBattleStart();
                            break;
                        }
                        // The shake holds frame 4.
                        frame = 4;
                        if (facing == 0) {
                            if (game.map.getTile(posX + game.monkeyFramePos[2][2], posY) == 1
                                    && !game.map.isBlocked(posX + game.monkeyFramePos[2][2], posY)) {
                                if (stepCount % 2 == 0) {
                                    posX = posX + 2 + stepCount;
                                } else {
                                    posX -= 2;
                                }
                            }
                        } else {
                            if (game.map.getTile(posX, posY) == 1
                                    && !game.map.isBlocked(posX, posY)) {
                                if (stepCount % 2 == 0) {
                                    posX = posX - 2 - stepCount;
                                } else {
                                    posX += 2;
                                }
                            }
                        }
                        break;
                    }
                    case 5: {
                        // Frames 4 and 5 play once, then paused holds frame 5.
                        if (frame < 4 || frame > 5) {
                            frame = 4;
                        }
                        if (frame == 5) {
                            paused = true;
                        }
                        break;
                    }
                    case 6: {
                        frame = 4;
                        break;
                    }
                    default:
                        break;
                }
                break;
            // From here on, mode 1 walks with a ping-pong instead of a forward loop.
            case 2:
                if (mode != 2) {
                    frameTick++;
                    if (frameTick > 2) {
                        frameTick = 0;
                        // Only mode 1 can step backward; every other mode counts forward.
                        if (mode == 1) {
                            if (!active2) {
                                frame++;
                            } else {
                                frame--;
                            }
                        } else {
                            frame++;
                        }
                    }
                } else {
                    frameTick++;
                    if (frameTick > 2) {
                        frameTick = 0;
                        if (mode == 1) {
                            if (!active2) {
                                frame++;
                            } else {
                                frame--;
                            }
                        } else {
                            frame++;
                        }
                    }
                }
                switch (mode) {
                    case 0: {
                        // Idle loops frames 11 and 12.
                        if (frame < 11 || frame > 12) {
                            frame = 11;
                        }
                        elapsed2++;
                        if (elapsed2 > 20) {
                            elapsed2 = 0;
                        }
                        break;
                    }
                    case 1: {
                        // Ping-pong over 0..2 centred on 1. After 2 comes 3, which snaps to 1 and
                        // turns downward; after 0 comes −1, which snaps to 1 and turns upward. The
                        // cycle is 1,2,1,0 at 3 ticks each.
                        if (frame < 0) {
                            frame = 1;
                            active2 = false;
                        }
                        // Entering walk from idle frame 11 or 12 lands here, so walking starts on
                        // frame 1 heading down.
                        if (frame > 2) {
                            frame = 1;
                            active2 = true;
                        }
                        if (facing == 0) {
                            posX -= 2;
                            count += 2;
                            if (count > 150) {
                                count = 0;
                                facing = 1;
                                elapsed2++;
                                mode = 0;
                                break;
                            }
                            if (game.map.getTile(posX, posY) == 1
                                    && !game.map.isBlocked(posX, posY)) {

                            } else {
                                facing = 1;
                                elapsed2++;
                                mode = 0;
                                frame = 11;
                            }
                        } else {
                            posX += 2;
                            count += 2;
                            if (count > 150) {
                                count = 0;
                                facing = 0;
                                elapsed2++;
                                mode = 0;
                                frame = 11;
                                break;
                            }
                            // Right-hand probe offset comes from rainFramePos row 11, the idle
                            // frame for this state.
                            if (game.map.getTile(posX + game.rainFramePos[11][2], posY) == 1
                                    && !game.map.isBlocked(posX + game.rainFramePos[11][2], posY)) {

                            } else {
                                facing = 0;
                                elapsed2++;
                                mode = 0;
                                frame = 11;
                            }
                        }
                        break;
                    }
                    case 2: {
                        // Frames 5 and 6 play once, then the character returns to idle frame 11.
                        if (frame < 5 || frame > 6) {
                            frame = 5;
                        }
                        if (frame == 6 && frameTick >= 2) { // 末帧播完后切回站立
                            elapsed2++;
                            mode = 0;
                            frame = 11;
                        }
                        break;
                    }
                    case 3: {
                        stepCount++;
                        if (stepCount > 3) {
                            stepCount = 0;
                            game.playerTurn = true;
                            game.battleId = state;
                            game.spawnBattleEnemies();
                            game.enemyIndex = animFrame;
                            elapsed2++;
                            mode = 0;
                            frame = 11;
                            game.hero.onBattleStart();
                            break;
                        }
                        // The shake holds frame 7.
                        frame = 7;
                        if (facing == 0) {
                            if (game.map.getTile(posX + game.rainFramePos[11][2], posY) == 1
                                    && !game.map.isBlocked(posX + game.rainFramePos[11][2], posY)) {
                                if (stepCount % 2 == 0) {
                                    posX = posX + 2 + stepCount;
                                } else {
                                    posX -= 2;
                                }
                            }
                        } else {
                            if (game.map.getTile(posX, posY) == 1
                                    && !game.map.isBlocked(posX, posY)) {
                                if (stepCount % 2 == 0) {
                                    posX = posX - 2 - stepCount;
                                } else {
                                    posX += 2;
                                }
                            }
                        }
                        break;
                    }
                    case 4: {
                        // Loops frames 3 and 4 in place.
                        if (frame < 3 || frame > 4) {
                            frame = 3;
                        }
                        break;
                    }
                    case 5: {
                        // Frames 8, 9 and 10 play once, then paused holds frame 10.
                        if (frame < 8 || frame > 10) {
                            frame = 8;
                        }
                        if (frame == 10) {
                            paused = true;
                        }
                        break;
                    }
                    case 6: {
                        // Holds frame 7, the same frame as the shake.
                        frame = 7;
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 3:
                if (mode != 2) {
                    frameTick++;
                    if (frameTick > 2) {
                        frameTick = 0;
                        if (mode == 1) {
                            if (!active2) {
                                frame++;
                            } else {
                                frame--;
                            }
                        } else {
                            frame++;
                        }
                    }
                } else {
                    frameTick++;
                    if (frameTick > 2) {
                        frameTick = 0;
                        if (mode == 1) {
                            if (!active2) {
                                frame++;
                            } else {
                                frame--;
                            }
                        } else {
                            frame++;
                        }
                    }
                }
                switch (mode) {
                    case 0: {
                        // Idle loops frames 10 and 11.
                        if (frame < 10 || frame > 11) {
                            frame = 10;
                        }
                        elapsed2++;
                        if (elapsed2 > 20) {
                            elapsed2 = 0;
                        }
                        break;
                    }
                    case 1: {
                        // Same 1,2,1,0 ping-pong as state 2.
                        if (frame < 0) {
                            frame = 1;
                            active2 = false;
                        }
                        if (frame > 2) {
                            frame = 1;
                            active2 = true;
                        }
                        if (facing == 0) {
                            posX -= 2;
                            count += 2;
                            if (count > 150) {
                                count = 0;
                                facing = 1;
                                elapsed2++;
                                mode = 0;
                                break;
                            }
                            if (game.map.getTile(posX, posY) == 1
                                    && !game.map.isBlocked(posX, posY)) {

                            } else {
                                facing = 1;
                                elapsed2++;
                                mode = 0;
                                frame = 10;
                            }
                        } else {
                            posX += 2;
                            count += 2;
                            if (count > 150) {
                                count = 0;
                                facing = 0;
                                elapsed2++;
                                mode = 0;
                                frame = 10;
                                break;
                            }
                            // Right-hand probe offset comes from shunFramePos row 10, the idle
                            // frame for this state.
                            if (game.map.getTile(posX + game.shunFramePos[10][2], posY) == 1
                                    && !game.map.isBlocked(posX + game.shunFramePos[10][2], posY)) {

                            } else {
                                facing = 0;
                                elapsed2++;
                                mode = 0;
                                frame = 10;
                            }
                        }
                        break;
                    }
                    case 2: {
                        // Frames 3 and 4 play once, then the character returns to idle frame 10.
                        if (frame < 3 || frame > 4) {
                            frame = 3;
                        }
                        if (frame == 4 && frameTick >= 2) { // 末帧播完后切回站立
                            elapsed2++;
                            mode = 0;
                            frame = 10;
                        }
                        break;
                    }
                    case 3: {
                        stepCount++;
                        if (stepCount > 3) {
                            stepCount = 0;
                            game.playerTurn = true;
                            game.battleId = state;
                            game.spawnBattleEnemies();
                            game.enemyIndex = animFrame;
                            elapsed2++;
                            mode = 0;
                            frame = 10;
                            game.hero.onBattleStart();
                            break;
                        }
                        // The shake holds frame 5.
                        frame = 5;
                        if (facing == 0) {
                            if (game.map.getTile(posX + game.shunFramePos[10][2], posY) == 1
                                    && !game.map.isBlocked(posX + game.shunFramePos[10][2], posY)) {
                                if (stepCount % 2 == 0) {
                                    posX = posX + 2 + stepCount;
                                } else {
                                    posX -= 2;
                                }
                            }
                        } else {
                            if (game.map.getTile(posX, posY) == 1
                                    && !game.map.isBlocked(posX, posY)) {
                                if (stepCount % 2 == 0) {
                                    posX = posX - 2 - stepCount;
                                } else {
                                    posX += 2;
                                }
                            }
                        }
                        break;
                    }
                    case 4: {
                        // Mode 4 holds frame 6 in this state rather than looping.
                        frame = 6;
                        break;
                    }
                    case 5: {
                        // Frames 7, 8 and 9 play once, then paused holds frame 9.
                        if (frame < 7 || frame > 9) {
                            frame = 7;
                        }
                        if (frame == 9) {
                            paused = true;
                        }
                        break;
                    }
                    case 6: {
                        // Holds frame 5, the same frame as the shake.
                        frame = 5;
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 4:
                if (mode != 2) {
                    frameTick++;
                    if (frameTick > 2) {
                        frameTick = 0;
                        if (mode == 1) {
                            if (!active2) {
                                frame++;
                            } else {
                                frame--;
                            }
                        } else {
                            frame++;
                        }
                    }
                } else {
                    frameTick++;
                    if (frameTick > 2) {
                        frameTick = 0;
                        if (mode == 1) {
                            if (!active2) {
                                frame++;
                            } else {
                                frame--;
                            }
                        } else {
                            frame++;
                        }
                    }
                }
                switch (mode) {
                    case 0: {
                        // Idle is the single frame 8; any other value snaps back to it.
                        if (frame < 8 || frame > 8) {
                            frame = 8;
                        }
                        elapsed2++;
                        if (elapsed2 > 20) {
                            elapsed2 = 0;
                        }
                        break;
                    }
                    case 1: {
                        // Ping-pong over 5..7 centred on 6: 6,7,6,5. Values below 5, such as 0,
                        // snap to 6 heading up. Idle frame 8 steps to 9 and snaps to 6 heading
                        // down.
                        if (frame < 5) {
                            frame = 6;
                            active2 = false;
                        }
                        if (frame > 7) {
                            frame = 6;
                            active2 = true;
                        }
                        if (facing == 0) {
                            posX -= 2;
                            count += 2;
                            if (count > 150) {
                                count = 0;
                                facing = 1;
                                elapsed2++;
                                mode = 0;
                                break;
                            }
                            if (game.map.getTile(posX, posY) == 1
                                    && !game.map.isBlocked(posX, posY)) {

                            } else {
                                facing = 1;
                                elapsed2++;
                                mode = 0;
                                frame = 8;
                            }
                        } else {
                            posX += 2;
                            count += 2;
                            if (count > 150) {
                                count = 0;
                                facing = 0;
                                elapsed2++;
                                mode = 0;
                                frame = 8;
                                break;
                            }
                            // Right-hand probe offset comes from tiaoFramePos row 8, the idle
                            // frame for this state.
                            if (game.map.getTile(posX + game.tiaoFramePos[8][2], posY) == 1
                                    && !game.map.isBlocked(posX + game.tiaoFramePos[8][2], posY)) {

                            } else {
                                facing = 0;
                                elapsed2++;
                                mode = 0;
                                frame = 8;
                            }
                        }
                        break;
                    }
                    case 2: {
                        // Frames 3 and 4 play once, then the character returns to idle frame 8.
                        if (frame < 3 || frame > 4) {
                            frame = 3;
                        }
                        if (frame == 4 && frameTick >= 2) { // 末帧播完后切回站立
                            elapsed2++;
                            mode = 0;
                            frame = 8;
                        }
                        break;
                    }
                    case 3: {
                        stepCount++;
                        if (stepCount > 3) {
                            stepCount = 0;
                            game.playerTurn = true;
                            game.battleId = state;
                            game.spawnBattleEnemies();
                            game.enemyIndex = animFrame;
                            elapsed2++;
                            mode = 0;
                            frame = 8;
                            game.hero.onBattleStart();
                            break;
                        }
                        // The shake holds frame 0.
                        frame = 0;
                        if (facing == 0) {
                            if (game.map.getTile(posX + game.tiaoFramePos[8][2], posY) == 1
                                    && !game.map.isBlocked(posX + game.tiaoFramePos[8][2], posY)) {
                                if (stepCount % 2 == 0) {
                                    posX = posX + 2 + stepCount;
                                } else {
                                    posX -= 2;
                                }
                            }
                        } else {
                            if (game.map.getTile(posX, posY) == 1
                                    && !game.map.isBlocked(posX, posY)) {
                                if (stepCount % 2 == 0) {
                                    posX = posX - 2 - stepCount;
                                } else {
                                    posX += 2;
                                }
                            }
                        }
                        break;
                    }
                    case 4: {
                        // Loops frames 1 and 2 in place.
                        if (frame < 1 || frame > 2) {
                            frame = 1;
                        }
                        break;
                    }
                    case 5: {
                        // Frames 10, 11 and 12 play once, then paused holds frame 12.
                        if (frame < 10 || frame > 12) {
                            frame = 10;
                        }
                        if (frame == 12) {
                            paused = true;
                        }
                        break;
                    }
                    case 6: {
                        // Holds frame 0, the same frame as the shake.
                        frame = 0;
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 5:
                if (mode != 2) {
                    frameTick++;
                    if (frameTick > 2) {
                        frameTick = 0;
                        if (mode == 1) {
                            if (!active2) {
                                frame++;
                            } else {
                                frame--;
                            }
                        } else {
                            frame++;
                        }
                    }
                } else {
                    frameTick++;
                    if (frameTick > 2) {
                        frameTick = 0;
                        if (mode == 1) {
                            if (!active2) {
                                frame++;
                            } else {
                                frame--;
                            }
                        } else {
                            frame++;
                        }
                    }
                }
                switch (mode) {
                    case 0: {
                        // Idle loops frames 3 and 4.
                        if (frame < 3 || frame > 4) {
                            frame = 3;
                        }
                        elapsed2++;
                        if (elapsed2 > 20) {
                            elapsed2 = 0;
                        }
                        break;
                    }
                    case 1: {
                        // Same 1,2,1,0 ping-pong as state 2.
                        if (frame < 0) {
                            frame = 1;
                            active2 = false;
                        }
                        if (frame > 2) {
                            frame = 1;
                            active2 = true;
                        }
                        if (facing == 0) {
                            posX -= 2;
                            count += 2;
                            if (count > 150) {
                                count = 0;
                                facing = 1;
                                elapsed2++;
                                mode = 0;
                                break;
                            }
                            if (game.map.getTile(posX, posY) == 1
                                    && !game.map.isBlocked(posX, posY)) {

                            } else {
                                facing = 1;
                                elapsed2++;
                                mode = 0;
                                frame = 3;
                            }
                        } else {
                            posX += 2;
                            count += 2;
                            if (count > 150) {
                                count = 0;
                                facing = 0;
                                elapsed2++;
                                mode = 0;
                                frame = 3;
                                break;
                            }
                            // Right-hand probe offset comes from hengFramePos row 3, the idle
                            // frame for this state.
                            if (game.map.getTile(posX + game.hengFramePos[3][2], posY) == 1
                                    && !game.map.isBlocked(posX + game.hengFramePos[3][2], posY)) {

                            } else {
                                facing = 0;
                                elapsed2++;
                                mode = 0;
                                frame = 3;
                            }
                        }
                        break;
                    }
                    case 2: {
                        // Frames 5, 6 and 7 play once, 9 ticks in all, then the character returns
                        // to idle frame 3.
                        if (frame < 5 || frame > 7) {
                            frame = 5;
                        }
                        if (frame == 7 && frameTick >= 2) { // 末帧播完后切回站立
                            elapsed2++;
                            mode = 0;
                            frame = 3;
                        }
                        break;
                    }
                    case 3: {
                        stepCount++;
                        if (stepCount > 3) {
                            stepCount = 0;
                            game.playerTurn = true;
                            game.battleId = state;
                            game.spawnBattleEnemies();
                            game.enemyIndex = animFrame;
                            elapsed2++;
                            mode = 0;
                            frame = 3;
                            game.hero.onBattleStart();
                            break;
                        }
                        // The shake holds frame 8.
                        frame = 8;
                        if (facing == 0) {
                            if (game.map.getTile(posX + game.hengFramePos[3][2], posY) == 1
                                    && !game.map.isBlocked(posX + game.hengFramePos[3][2], posY)) {
                                if (stepCount % 2 == 0) {
                                    posX = posX + 2 + stepCount;
                                } else {
                                    posX -= 2;
                                }
                            }
                        } else {
                            if (game.map.getTile(posX, posY) == 1
                                    && !game.map.isBlocked(posX, posY)) {
                                if (stepCount % 2 == 0) {
                                    posX = posX - 2 - stepCount;
                                } else {
                                    posX += 2;
                                }
                            }
                        }
                        break;
                    }
                    case 4: {
                        // Mode 4 loops the same frames 5..7 that mode 2 plays once.
                        if (frame < 5 || frame > 7) {
                            frame = 5;
                        }
                        break;
                    }
                    case 5: {
                        // Frames 9, 10 and 11 play once, then paused holds frame 11.
                        if (frame < 9 || frame > 11) {
                            frame = 9;
                        }
                        if (frame == 11) {
                            paused = true;
                        }
                        break;
                    }
                    case 6: {
                        frame = 8;
                        break;
                    }
                    default:
                        break;
                }
                break;
            // Same frame ranges as state 5; only the probe table differs.
            case 6:
                if (mode != 2) {
                    frameTick++;
                    if (frameTick > 2) {
                        frameTick = 0;
                        if (mode == 1) {
                            if (!active2) {
                                frame++;
                            } else {
                                frame--;
                            }
                        } else {
                            frame++;
                        }
                    }
                } else {
                    frameTick++;
                    if (frameTick > 2) {
                        frameTick = 0;
                        if (mode == 1) {
                            if (!active2) {
                                frame++;
                            } else {
                                frame--;
                            }
                        } else {
                            frame++;
                        }
                    }
                }
                switch (mode) {
                    case 0: {
                        if (frame < 3 || frame > 4) {
                            frame = 3;
                        }
                        elapsed2++;
                        if (elapsed2 > 20) {
                            elapsed2 = 0;
                        }
                        break;
                    }
                    case 1: {
                        if (frame < 0) {
                            frame = 1;
                            active2 = false;
                        }
                        if (frame > 2) {
                            frame = 1;
                            active2 = true;
                        }
                        if (facing == 0) {
                            posX -= 2;
                            count += 2;
                            if (count > 150) {
                                count = 0;
                                facing = 1;
                                elapsed2++;
                                mode = 0;
                                break;
                            }
                            if (game.map.getTile(posX, posY) == 1
                                    && !game.map.isBlocked(posX, posY)) {

                            } else {
                                facing = 1;
                                elapsed2++;
                                mode = 0;
                                frame = 3;
                            }
                        } else {
                            posX += 2;
                            count += 2;
                            if (count > 150) {
                                count = 0;
                                facing = 0;
                                elapsed2++;
                                mode = 0;
                                frame = 3;
                                break;
                            }
                            // Right-hand probe offset comes from haFramePos row 3, the idle frame
                            // for this state.
                            if (game.map.getTile(posX + game.haFramePos[3][2], posY) == 1
                                    && !game.map.isBlocked(posX + game.haFramePos[3][2], posY)) {

                            } else {
                                facing = 0;
                                elapsed2++;
                                mode = 0;
                                frame = 3;
                            }
                        }
                        break;
                    }
                    case 2: {
                        if (frame < 5 || frame > 7) {
                            frame = 5;
                        }
                        if (frame == 7 && frameTick >= 2) { // 末帧播完后切回站立
                            elapsed2++;
                            mode = 0;
                            frame = 3;
                        }
                        break;
                    }
                    case 3: {
                        stepCount++;
                        if (stepCount > 3) {
                            stepCount = 0;
                            game.playerTurn = true;
                            game.battleId = state;
                            game.spawnBattleEnemies();
                            game.enemyIndex = animFrame;
                            elapsed2++;
                            mode = 0;
                            frame = 3;
                            game.hero.onBattleStart();
                            break;
                        }
                        frame = 8;
                        if (facing == 0) {
                            if (game.map.getTile(posX + game.haFramePos[3][2], posY) == 1
                                    && !game.map.isBlocked(posX + game.haFramePos[3][2], posY)) {
                                if (stepCount % 2 == 0) {
                                    posX = posX + 2 + stepCount;
                                } else {
                                    posX -= 2;
                                }
                            }
                        } else {
                            if (game.map.getTile(posX, posY) == 1
                                    && !game.map.isBlocked(posX, posY)) {
                                if (stepCount % 2 == 0) {
                                    posX = posX - 2 - stepCount;
                                } else {
                                    posX += 2;
                                }
                            }
                        }
                        break;
                    }
                    case 4: {
                        if (frame < 5 || frame > 7) {
                            frame = 5;
                        }
                        break;
                    }
                    case 5: {
                        if (frame < 9 || frame > 11) {
                            frame = 9;
                        }
                        if (frame == 11) {
                            paused = true;
                        }
                        break;
                    }
                    case 6: {
                        frame = 8;
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 7:
                // Mode 5 here steps the frame every 9 ticks instead of 3.
                if (mode != 5) {
                    frameTick++;
                    if (frameTick > 2) {
                        frameTick = 0;
                        frame++;
                    }
                } else {
                    frameTick++;
                    if (frameTick > 8) {
                        frameTick = 0;
                        frame++;
                    }
                }
                switch (mode) {
                    case 0: {
                        // Idle loops frames 0 and 1.
                        if (frame < 0 || frame > 1) {
                            frame = 0;
                        }
                        elapsed2++;
                        if (elapsed2 > 20) {
                            elapsed2 = 0;
                        }
                        break;
                    }
                    case 1: {
                        // Walk loops frames 2 and 3, forward only; this state does not use the
                        // ping-pong.
                        if (frame < 2 || frame > 3) {
                            frame = 2;
                        }
                        if (facing == 0) {
                            posX -= 2;
                            count += 2;
                            if (count > 150) {
                                count = 0;
                                facing = 1;
                                elapsed2++;
                                mode = 0;
                                break;
                            }
                            if (game.map.getTile(posX, posY) == 1
                                    && !game.map.isBlocked(posX, posY)) {

                            } else {
                                facing = 1;
                                elapsed2++;
                                mode = 0;
                                frame = 0;
                            }
                        } else {
                            posX += 2;
                            count += 2;
                            if (count > 150) {
                                count = 0;
                                facing = 0;
                                elapsed2++;
                                mode = 0;
                                frame = 0;
                                break;
                            }
                            // Right-hand probe offset comes from snakeFramePos row 0, the idle
                            // frame for this state.
                            if (game.map.getTile(posX + game.snakeFramePos[0][2], posY) == 1
                                    && !game.map.isBlocked(posX + game.snakeFramePos[0][2], posY)) {

                            } else {
                                facing = 0;
                                elapsed2++;
                                mode = 0;
                                frame = 0;
                            }
                        }
                        break;
                    }
                    case 2: {
                        // Frames 8, 9 and 10 play once, then the character returns to idle frame
                        // 0.
                        if (frame < 8 || frame > 10) {
                            frame = 8;
                        }
                        if (frame == 10 && frameTick >= 2) { // 末帧播完后切回站立
                            elapsed2++;
                            mode = 0;
                            frame = 0;
                        }
                        break;
                    }
                    case 3: {
                        stepCount++;
                        if (stepCount > 3) {
                            stepCount = 0;
                            game.playerTurn = true;
                            game.battleId = state;
                            game.spawnBattleEnemies();
                            game.enemyIndex = animFrame;
                            elapsed2++;
                            mode = 0;
                            frame = 0;
                            game.hero.onBattleStart();
                            break;
                        }
                        // The shake holds frame 6.
                        frame = 6;
                        if (facing == 0) {
                            if (game.map.getTile(posX + game.snakeFramePos[0][2], posY) == 1
                                    && !game.map.isBlocked(posX + game.snakeFramePos[0][2], posY)) {
                                if (stepCount % 2 == 0) {
                                    posX = posX + 2 + stepCount;
                                } else {
                                    posX -= 2;
                                }
                            }
                        } else {
                            if (game.map.getTile(posX, posY) == 1
                                    && !game.map.isBlocked(posX, posY)) {
                                if (stepCount % 2 == 0) {
                                    posX = posX - 2 - stepCount;
                                } else {
                                    posX += 2;
                                }
                            }
                        }
                        break;
                    }
                    case 4: {
                        // Loops frames 4 and 5 in place.
                        if (frame < 4 || frame > 5) {
                            frame = 4;
                        }
                        break;
                    }
                    case 5: {
                        // frame is forced to 7 every tick in this mode, so the timer step above
                        // has no visible effect.
                        frame = 7;
                        if (frame == 11) {
                            paused = true;
                        }
                        break;
                    }
                    case 6: {
                        frame = 6;
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 8:
                if (mode != 2) {
                    frameTick++;
                    if (frameTick > 2) {
                        frameTick = 0;
                        if (mode == 1) {
                            if (!active2) {
                                frame++;
                            } else {
                                frame--;
                            }
                        } else {
                            frame++;
                        }
                    }
                } else {
                    frameTick++;
                    if (frameTick > 2) {
                        frameTick = 0;
                        if (mode == 1) {
                            if (!active2) {
                                frame++;
                            } else {
                                frame--;
                            }
                        } else {
                            frame++;
                        }
                    }
                }
                switch (mode) {
                    case 0: {
                        // Idle loops frames 0 and 1.
                        if (frame < 0 || frame > 1) {
                            frame = 0;
                        }
                        elapsed2++;
                        if (elapsed2 > 20) {
                            elapsed2 = 0;
                        }
                        break;
                    }
                    case 1: {
                        // Ping-pong over 6..8 centred on 7: 7,8,7,6. Idle frames 0 and 1 are below
                        // 6, so entering walk starts on 7 heading up.
                        if (frame < 6) {
                            frame = 7;
                            active2 = false;
                        }
                        if (frame > 8) {
                            frame = 7;
                            active2 = true;
                        }
                        if (facing == 0) {
                            posX -= 2;
                            count += 2;
                            if (count > 150) {
                                count = 0;
                                facing = 1;
                                elapsed2++;
                                mode = 0;
                                break;
                            }
                            if (game.map.getTile(posX, posY) == 1
                                    && !game.map.isBlocked(posX, posY)) {

                            } else {
                                facing = 1;
                                elapsed2++;
                                mode = 0;
                                frame = 0;
                            }
                        } else {
                            posX += 2;
                            count += 2;
                            if (count > 150) {
                                count = 0;
                                facing = 0;
                                elapsed2++;
                                mode = 0;
                                frame = 0;
                                break;
                            }
                            // Right-hand probe offset comes from robbitFramePos row 0, the idle
                            // frame for this state.
                            if (game.map.getTile(posX + game.robbitFramePos[0][2], posY) == 1
                                    && !game.map.isBlocked(posX + game.robbitFramePos[0][2], posY)) {

                            } else {
                                facing = 0;
                                elapsed2++;
                                mode = 0;
                                frame = 0;
                            }
                        }
                        break;
                    }
                    case 2: {
                        // Frames 2 and 3 play once, then the character returns to idle frame 0.
                        if (frame < 2 || frame > 3) {
                            frame = 2;
                        }
                        if (frame == 3 && frameTick >= 2) { // 末帧播完后切回站立
                            elapsed2++;
                            mode = 0;
                            frame = 0;
                        }
                        break;
                    }
                    case 3: {
                        stepCount++;
                        if (stepCount > 3) {
                            stepCount = 0;
                            game.playerTurn = true;
                            game.battleId = state;
                            game.spawnBattleEnemies();
                            game.enemyIndex = animFrame;
                            elapsed2++;
                            mode = 0;
                            frame = 0;
                            game.hero.onBattleStart();
                            break;
                        }
                        // The shake holds frame 5.
                        frame = 5;
                        if (facing == 0) {
                            if (game.map.getTile(posX + game.robbitFramePos[0][2], posY) == 1
                                    && !game.map.isBlocked(posX + game.robbitFramePos[0][2], posY)) {
                                if (stepCount % 2 == 0) {
                                    posX = posX + 2 + stepCount;
                                } else {
                                    posX -= 2;
                                }
                            }
                        } else {
                            if (game.map.getTile(posX, posY) == 1
                                    && !game.map.isBlocked(posX, posY)) {
                                if (stepCount % 2 == 0) {
                                    posX = posX - 2 - stepCount;
                                } else {
                                    posX += 2;
                                }
                            }
                        }
                        break;
                    }
                    case 4: {
                        // Loops frames 4 and 5 in place.
                        if (frame < 4 || frame > 5) {
                            frame = 4;
                        }
                        break;
                    }
                    case 5: {
                        // Frames 9 and 10 play once, then paused holds frame 10.
                        if (frame < 9 || frame > 10) {
                            frame = 9;
                        }
                        if (frame == 10) {
                            paused = true;
                        }
                        break;
                    }
                    case 6: {
                        frame = 5;
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 9:
                if (mode != 2) {
                    frameTick++;
                    if (frameTick > 2) {
                        frameTick = 0;
                        if (mode == 1) {
                            if (!active2) {
                                frame++;
                            } else {
                                frame--;
                            }
                        } else {
                            frame++;
                        }
                    }
                } else {
                    frameTick++;
                    if (frameTick > 2) {
                        frameTick = 0;
                        if (mode == 1) {
                            if (!active2) {
                                frame++;
                            } else {
                                frame--;
                            }
                        } else {
                            frame++;
                        }
                    }
                }
                switch (mode) {
                    case 0: {
                        // Idle loops frames 4 and 5.
                        if (frame < 4 || frame > 5) {
                            frame = 4;
                        }
                        elapsed2++;
                        if (elapsed2 > 20) {
                            elapsed2 = 0;
                            break;
                        }
                        break;
                    }
                    case 1: {
                        // Same 1,2,1,0 ping-pong as state 2.
                        if (frame < 0) {
                            frame = 1;
                            active2 = false;
                        }
                        if (frame > 2) {
                            frame = 1;
                            active2 = true;
                        }
                        if (facing == 0) {
                            posX -= 2;
                            count += 2;
                            if (count > 150) {
                                count = 0;
                                facing = 1;
                                elapsed2++;
                                mode = 0;
                                break;
                            }
                            if (game.map.getTile(posX, posY) == 1
                                    && !game.map.isBlocked(posX, posY)) {

                            } else {
                                facing = 1;
                                elapsed2++;
                                mode = 0;
                                frame = 4;
                                break;
                            }
                        } else {
                            posX += 2;
                            count += 2;
                            if (count > 150) {
                                count = 0;
                                facing = 0;
                                elapsed2++;
                                mode = 0;
                                frame = 4;
                                break;
                            }
                            // Right-hand probe offset comes from monkeyKingFramePos row 4, the
                            // idle frame for this state.
                            if (game.map.getTile(posX + game.monkeyKingFramePos[4][2], posY) == 1
                                    && !game.map.isBlocked(posX + game.monkeyKingFramePos[4][2], posY)) {

                            } else {
                                facing = 0;
                                elapsed2++;
                                mode = 0;
                                frame = 4;
                                break;
                            }
                        }
                        break;
                    }
                    case 2: {
                        // Frames 8 to 12 play once, 15 ticks in all.
                        if (frame < 8 || frame > 12) {
                            frame = 8;
                        }
                        if (frame == 12 && frameTick >= 2) { // 末帧播完后切回站立
                            elapsed2++;
                            mode = 0;
                            // Frame 0 lies outside idle range 4..5, so the idle clamp on a later
                            // tick moves it to 4.
                            frame = 0;
                            break;
                        }
                        break;
                    }
                    case 3: {
                        stepCount++;
                        if (stepCount > 3) {
                            stepCount = 0;
                            game.playerTurn = true;
                            game.battleId = state;
                            game.spawnBattleEnemies();
                            game.enemyIndex = animFrame;
                            elapsed2++;
                            mode = 0;
                            frame = 4;
                            game.hero.onBattleStart();
                            break;
                        }
                        // The shake holds frame 3.
                        frame = 3;
                        if (facing == 0) {
                            if (game.map.getTile(posX + game.monkeyKingFramePos[4][2], posY) == 1
                                    && !game.map.isBlocked(posX + game.monkeyKingFramePos[4][2], posY)) {
                                if (stepCount % 2 == 0) {
                                    posX = posX + 2 + stepCount;
                                } else {
                                    posX -= 2;
                                }
                            }
                        } else {
                            if (game.map.getTile(posX, posY) == 1
                                    && !game.map.isBlocked(posX, posY)) {
                                if (stepCount % 2 == 0) {
                                    posX = posX - 2 - stepCount;
                                } else {
                                    posX += 2;
                                }
                            }
                        }
                        break;
                    }
                    case 4: {
                        // Loops frames 5, 6 and 7 in place.
                        if (frame < 5 || frame > 7) {
                            frame = 5;
                        }
                        break;
                    }
                    case 5: {
                        // Frames 13, 14 and 15 play once, then paused holds frame 15.
                        if (frame < 13 || frame > 15) {
                            frame = 13;
                        }
                        if (frame == 15) {
                            paused = true;
                        }
                        break;
                    }
                    case 6: {
                        // Holds frame 3, the same frame as the shake.
                        frame = 3;
                        break;
                    }
                    default:
                        break;
                }
                break;
        }
    }
}

package unnamed;
import TorraTor.GraphicsUtil;

import javax.microedition.lcdui.Canvas;

/**
 * Holds one enemy's position, facing, animation indices and mode, and decides them against
 * game.hero in update. The per-kind sprite offsets and frame boxes are read from game, not stored
 * here.
 */
public final class GameCanvas extends Canvas implements Runnable {

    /**
     * Supplies the hero and the per-kind offset and frame tables. Update dereferences it on every
     * unpaused call.
     */
    private GameScene game;
    /**
     * Selects the table set in update and is copied into game.battleId on a hit. Values outside 0
     * to 9 make update do nothing.
     */
    private int state;
    private boolean running;
    /**
     * The first index into the offset tables. Update sets 0 when the hero's centre is left of the
     * enemy's and 1 otherwise, so it only ever writes 0 or 1.
     */
    protected int facing;
    /**
     * Indexes the second dimension of the offset tables and the rows of the frame tables, so it
     * must be in range for both in the current table set.
     */
    protected int frame;
    private int targetX;
    /**
     * Update only tests this for zero. Zero lets a same-row overlap start an attack; any other
     * value yields mode 0 or 1.
     */
    private int elapsed2;
    private int targetY;
    /**
     * While true, update returns at once with no change.
     */
    protected boolean paused;
    /**
     * Update writes 0, 1, 2 or 3. Mode 2 survives the not-touching rule, and mode 3 stops update
     * from changing anything until other code resets it.
     */
    protected byte mode;
    private int origX;
    protected int posX;
    protected int posY;
    protected int damageTaken;
    protected boolean done;
    protected boolean done2;
    protected int attackAt;
    /**
     * Copied into game.enemyIndex when the hero is hit; update does not otherwise read it.
     */
    private int animFrame;
    protected OverlayPanel panel;
    protected boolean turnBack;

    /**
     * Picks the enemy's mode and facing from where the hero stands; when the enemy's
     * attack box touches a hero on the same line, the hero may be hit.
     */
    protected final void update() {
        // While paused, nothing is read or written. Facing, mode and the hero's state stay exactly
        // as they were.
        if (!paused) {
            // The value of state selects which per-kind offset and frame tables are read. Cases 0
            // to 9 share the same decision and differ only in those tables. Facing must be a valid
            // first index of the offset table, and frame a valid index of both tables; otherwise
            // the lookup throws ArrayIndexOutOfBoundsException.
            switch (state) {
                case 0:
                    // Only the overlap branch below sets mode 3, and only when the hero is in
                    // state 2 or 11. Nothing in this method clears it. While it holds, the enemy
                    // neither turns nor changes mode here until other code resets mode.
                    if (mode != 3) {
                        // The enemy box takes its x from the offset for the current facing and its
                        // width and height from columns 2 and 3 of the frame row. A facing change
                        // made below therefore moves the box only from the next call on. The final
                        // argument 1 is passed to GraphicsUtil as it stands.
                        if (!GraphicsUtil.isRectOverlapping(posX + game.windyOffset[facing][frame], posY,
                                game.windyFramePos[frame][2], game.windyFramePos[frame][3], game.hero.getAttackX(),
                                game.hero.getPosY(), game.hero.getHitW(), game.hero.getHitH(), 1)) {
                            // This compares horizontal centres, and the division by 2 truncates.
                            // Example: posX 50, offset 10 and width 40 give 80; attackX 60 and
                            // hitW 30 give 75. Since 80 > 75 the hero is on the left and facing 0
                            // may apply. Equal centres fall to the facing 1 branch below.
                            if (posX + game.windyOffset[facing][frame] + game.windyFramePos[frame][2] / 2 > game.hero.getAttackX() + game.hero.getHitW() / 2) {
                                // The enemy turns only inside a window: this expression must be
                                // under 100 in absolute value and the rows within 20 of each
                                // other. With the numbers above it is 50 + 10 - 60 + 15 = 15, so
                                // the enemy turns. Outside the window the old facing is kept.
                                if (Math.abs(posX + game.windyOffset[facing][frame] - game.hero.getAttackX() + game.hero.getHitW() / 2) < 100
                                        && Math.abs(posY - game.hero.getPosY()) < 20) {
                                    facing = 0;
                                }
                                // This is the mode rule while the boxes do not touch. Mode 2 is
                                // sticky; otherwise a zero elapsed2 gives mode 1 and any other
                                // value gives mode 0. Only zero versus nonzero of elapsed2 matters
                                // here.
                                if (elapsed2 == 0) {
                                    if (mode != 2) {
                                        mode = 1;
                                        return;
                                    }
                                    mode = 2;
                                    return;
                                }
                                if (mode != 2) {
                                    mode = 0;
                                    return;
                                }
                                mode = 2;
                                return;
                            }
                            // This mirrors the window check above for a hero at or right of the
                            // enemy's centre, turning to facing 1. The same expression and limits
                            // apply, so a change to one side should be made on both.
                            if (Math.abs(posX + game.windyOffset[facing][frame] - game.hero.getAttackX() + game.hero.getHitW() / 2) < 100
                                    && Math.abs(posY - game.hero.getPosY()) < 20) {
                                facing = 1;
                            }
                            if (elapsed2 == 0) {
                                if (mode != 2) {
                                    mode = 1;
                                    return;
                                }
                                mode = 2;
                                return;
                            }
                            if (mode != 2) {
                                mode = 0;
                                return;
                            }
                            mode = 2;
                            return;
                        }
                        // When the boxes overlap, the enemy turns to the hero with no 100-wide
                        // window, but only if the rows are less than 20 apart. An overlap with a
                        // larger vertical gap falls through to the plain mode rule below.
                        if (Math.abs(posY - game.hero.getPosY()) < 20) {
                            if (posX + game.windyOffset[facing][frame] + game.windyFramePos[frame][2] / 2 > game.hero.getAttackX() + game.hero.getHitW() / 2) {
                                // Facing is set before the hero-state checks. The enemy therefore
                                // turns toward the hero whether the outcome is an attack, mode 0
                                // or mode 3.
                                facing = 0;
                                if (game.hero.getState() != 2 && game.hero.getState() != 11) {
                                    // A zero elapsed2 starts the attack (mode 2) before the hero
                                    // state is checked. The hit itself lands only on hero states
                                    // 0, 1 and 10.
                                    if (elapsed2 == 0) {
                                        mode = 2;
                                        if (game.hero.getState() != 0 && game.hero.getState() != 1 && game.hero.getState() != 10) {
                                            // This break leaves the switch, and nothing follows
                                            // the switch, so the method ends here. Mode is already
                                            // 2 at this point. A hero in any state other than 0, 1
                                            // or 10 (and not 2 or 11, which were filtered above)
                                            // is therefore faced and attacked at, but is not moved
                                            // to state 9.
                                            break;
                                        }
                                        // A hit is three writes that go together. The hero goes to
                                        // state 9, game.battleId records which table set did it
                                        // (the value of state, 0 to 9), and game.enemyIndex takes
                                        // animFrame. Code reading battleId or enemyIndex after a
                                        // state-9 change relies on all three being set in the same
                                        // call.
                                        game.hero.setState((byte) 9);
                                        game.battleId = state;
                                        game.enemyIndex = animFrame;
                                        return;
                                    }
                                    // A nonzero elapsed2 while touching on the same row forces
                                    // mode 0, even from mode 2. This differs from the not-touching
                                    // rule, which keeps mode 2.
                                    mode = 0;
                                    return;
                                }
                                // Hero state 2 or 11 puts the enemy in mode 3. The facing just
                                // chosen is kept, because it was written before this check. Every
                                // later call then skips this case for as long as mode stays 3.
                                mode = 3;
                                return;
                            }
                            // This mirrors the left-side case for a hero whose centre is at or to
                            // the right of the enemy's centre. The same state filter, attack and
                            // mode-3 outcomes follow.
                            facing = 1;
                            if (game.hero.getState() != 2 && game.hero.getState() != 11) {
                                if (elapsed2 == 0) {
                                    mode = 2;
                                    if (game.hero.getState() != 0 && game.hero.getState() != 1 && game.hero.getState() != 10) {
                                        // This has the same early exit as the left-side case. Mode
                                        // stays 2 and the hero state is left unchanged.
                                        break;
                                    }
                                    // This is the same three-part hit as on the left side: hero
                                    // state 9, then battleId and enemyIndex.
                                    game.hero.setState((byte) 9);
                                    game.battleId = state;
                                    game.enemyIndex = animFrame;
                                    return;
                                }
                                mode = 0;
                                return;
                            }
                            // This parks the enemy in mode 3 on the right side, with the same
                            // effect as on the left.
                            mode = 3;
                            return;
                        }
                        // The boxes overlap but the rows are 20 or more apart. This uses the same
                        // rule as the not-touching case: mode 2 is kept, otherwise elapsed2 picks
                        // 1 or 0.
                        if (elapsed2 == 0) {
                            if (mode != 2) {
                                mode = 1;
                                return;
                            }
                            mode = 2;
                            return;
                        }
                        if (mode != 2) {
                            mode = 0;
                            return;
                        }
                        mode = 2;
                        return;
                    }
                    // This is reached when mode is 3, or through the early exit taken when the
                    // hero is in an untouchable state.
                    break;
                // This is the same decision as case 0, using monkeyOffset and monkeyFramePos. Keep
                // all ten cases in step when changing the rule in one of them.
                case 1:
                    if (mode != 3) {
                        if (!GraphicsUtil.isRectOverlapping(posX + game.monkeyOffset[facing][frame], posY,
                                game.monkeyFramePos[frame][2], game.monkeyFramePos[frame][3], game.hero.getAttackX(),
                                game.hero.getPosY(), game.hero.getHitW(), game.hero.getHitH(), 1)) {
                            if (posX + game.monkeyOffset[facing][frame] + game.monkeyFramePos[frame][2] / 2 > game.hero.getAttackX() + game.hero.getHitW() / 2) {
                                if (Math.abs(posX + game.monkeyOffset[facing][frame] - game.hero.getAttackX() + game.hero.getHitW() / 2) < 100
                                        && Math.abs(posY - game.hero.getPosY()) < 20) {
                                    facing = 0;
                                }
                                if (elapsed2 == 0) {
                                    if (mode != 2) {
                                        mode = 1;
                                        return;
                                    }
                                    mode = 2;
                                    return;
                                }
                                if (mode != 2) {
                                    mode = 0;
                                    return;
                                }
                                mode = 2;
                                return;
                            }
                            if (Math.abs(posX + game.monkeyOffset[facing][frame] - game.hero.getAttackX() + game.hero.getHitW() / 2) < 100
                                    && Math.abs(posY - game.hero.getPosY()) < 20) {
                                facing = 1;
                            }
                            if (elapsed2 == 0) {
                                if (mode != 2) {
                                    mode = 1;
                                    return;
                                }
                                mode = 2;
                                return;
                            }
                            if (mode != 2) {
                                mode = 0;
                                return;
                            }
                            mode = 2;
                            return;
                        }
                        if (Math.abs(posY - game.hero.getPosY()) < 20) {
                            if (posX + game.monkeyOffset[facing][frame] + game.monkeyFramePos[frame][2] / 2 > game.hero.getAttackX() + game.hero.getHitW() / 2) {
                                facing = 0;
                                if (game.hero.getState() != 2 && game.hero.getState() != 11) {
                                    if (elapsed2 == 0) {
                                        mode = 2;
                                        if (game.hero.getState() != 0 && game.hero.getState() != 1 && game.hero.getState() != 10) {
                                            break;
                                        }
                                        game.hero.setState((byte) 9);
                                        game.battleId = state;
                                        game.enemyIndex = animFrame;
                                        return;
                                    }
                                    mode = 0;
                                    return;
                                }
                                mode = 3;
                                return;
                            }
                            facing = 1;
                            if (game.hero.getState() != 2 && game.hero.getState() != 11) {
                                if (elapsed2 == 0) {
                                    mode = 2;
                                    if (game.hero.getState() != 0 && game.hero.getState() != 1 && game.hero.getState() != 10) {
                                        break;
                                    }
                                    game.hero.setState((byte) 9);
                                    game.battleId = state;
                                    game.enemyIndex = animFrame;
                                    return;
                                }
                                mode = 0;
                                return;
                            }
                            mode = 3;
                            return;
                        }
                        if (elapsed2 == 0) {
                            if (mode != 2) {
                                mode = 1;
                                return;
                            }
                            mode = 2;
                            return;
                        }
                        if (mode != 2) {
                            mode = 0;
                            return;
                        }
                        mode = 2;
                        return;
                    }
                    break;
                // This is the same decision as case 0, using rainOffset and rainFramePos. The
                // early exit and mode 3 behave identically.
                case 2:
                    if (mode != 3) {
                        if (!GraphicsUtil.isRectOverlapping(posX + game.rainOffset[facing][frame], posY,
                                game.rainFramePos[frame][2], game.rainFramePos[frame][3], game.hero.getAttackX(),
                                game.hero.getPosY(), game.hero.getHitW(), game.hero.getHitH(), 1)) {
                            if (posX + game.rainOffset[facing][frame] + game.rainFramePos[frame][2] / 2 > game.hero.getAttackX() + game.hero.getHitW() / 2) {
                                if (Math.abs(posX + game.rainOffset[facing][frame] - game.hero.getAttackX() + game.hero.getHitW() / 2) < 100
                                        && Math.abs(posY - game.hero.getPosY()) < 20) {
                                    facing = 0;
                                }
                                if (elapsed2 == 0) {
                                    if (mode != 2) {
                                        mode = 1;
                                        return;
                                    }
                                    mode = 2;
                                    return;
                                }
                                if (mode != 2) {
                                    mode = 0;
                                    return;
                                }
                                mode = 2;
                                return;
                            }
                            if (Math.abs(posX + game.rainOffset[facing][frame] - game.hero.getAttackX() + game.hero.getHitW() / 2) < 100
                                    && Math.abs(posY - game.hero.getPosY()) < 20) {
                                facing = 1;
                            }
                            if (elapsed2 == 0) {
                                if (mode != 2) {
                                    mode = 1;
                                    return;
                                }
                                mode = 2;
                                return;
                            }
                            if (mode != 2) {
                                mode = 0;
                                return;
                            }
                            mode = 2;
                            return;
                        }
                        if (Math.abs(posY - game.hero.getPosY()) < 20) {
                            if (posX + game.rainOffset[facing][frame] + game.rainFramePos[frame][2] / 2 > game.hero.getAttackX() + game.hero.getHitW() / 2) {
                                facing = 0;
                                if (game.hero.getState() != 2 && game.hero.getState() != 11) {
                                    if (elapsed2 == 0) {
                                        mode = 2;
                                        if (game.hero.getState() != 0 && game.hero.getState() != 1 && game.hero.getState() != 10) {
                                            break;
                                        }
                                        game.hero.setState((byte) 9);
                                        game.battleId = state;
                                        game.enemyIndex = animFrame;
                                        return;
                                    }
                                    mode = 0;
                                    return;
                                }
                                mode = 3;
                                return;
                            }
                            facing = 1;
                            if (game.hero.getState() != 2 && game.hero.getState() != 11) {
                                if (elapsed2 == 0) {
                                    mode = 2;
                                    if (game.hero.getState() != 0 && game.hero.getState() != 1 && game.hero.getState() != 10) {
                                        break;
                                    }
                                    game.hero.setState((byte) 9);
                                    game.battleId = state;
                                    game.enemyIndex = animFrame;
                                    return;
                                }
                                mode = 0;
                                return;
                            }
                            mode = 3;
                            return;
                        }
                        if (elapsed2 == 0) {
                            if (mode != 2) {
                                mode = 1;
                                return;
                            }
                            mode = 2;
                            return;
                        }
                        if (mode != 2) {
                            mode = 0;
                            return;
                        }
                        mode = 2;
                        return;
                    }
                    break;
                // This is the same decision as case 0, using shunOffset and shunFramePos. The
                // early exit and mode 3 behave identically.
                case 3:
                    if (mode != 3) {
                        if (!GraphicsUtil.isRectOverlapping(posX + game.shunOffset[facing][frame], posY,
                                game.shunFramePos[frame][2], game.shunFramePos[frame][3], game.hero.getAttackX(),
                                game.hero.getPosY(), game.hero.getHitW(), game.hero.getHitH(), 1)) {
                            if (posX + game.shunOffset[facing][frame] + game.shunFramePos[frame][2] / 2 > game.hero.getAttackX() + game.hero.getHitW() / 2) {
                                if (Math.abs(posX + game.shunOffset[facing][frame] - game.hero.getAttackX() + game.hero.getHitW() / 2) < 100
                                        && Math.abs(posY - game.hero.getPosY()) < 20) {
                                    facing = 0;
                                }
                                if (elapsed2 == 0) {
                                    if (mode != 2) {
                                        mode = 1;
                                        return;
                                    }
                                    mode = 2;
                                    return;
                                }
                                if (mode != 2) {
                                    mode = 0;
                                    return;
                                }
                                mode = 2;
                                return;
                            }
                            if (Math.abs(posX + game.shunOffset[facing][frame] - game.hero.getAttackX() + game.hero.getHitW() / 2) < 100
                                    && Math.abs(posY - game.hero.getPosY()) < 20) {
                                facing = 1;
                            }
                            if (elapsed2 == 0) {
                                if (mode != 2) {
                                    mode = 1;
                                    return;
                                }
                                mode = 2;
                                return;
                            }
                            if (mode != 2) {
                                mode = 0;
                                return;
                            }
                            mode = 2;
                            return;
                        }
                        if (Math.abs(posY - game.hero.getPosY()) < 20) {
                            if (posX + game.shunOffset[facing][frame] + game.shunFramePos[frame][2] / 2 > game.hero.getAttackX() + game.hero.getHitW() / 2) {
                                facing = 0;
                                if (game.hero.getState() != 2 && game.hero.getState() != 11) {
                                    if (elapsed2 == 0) {
                                        mode = 2;
                                        if (game.hero.getState() != 0 && game.hero.getState() != 1 && game.hero.getState() != 10) {
                                            break;
                                        }
                                        game.hero.setState((byte) 9);
                                        game.battleId = state;
                                        game.enemyIndex = animFrame;
                                        return;
                                    }
                                    mode = 0;
                                    return;
                                }
                                mode = 3;
                                return;
                            }
                            facing = 1;
                            if (game.hero.getState() != 2 && game.hero.getState() != 11) {
                                if (elapsed2 == 0) {
                                    mode = 2;
                                    if (game.hero.getState() != 0 && game.hero.getState() != 1 && game.hero.getState() != 10) {
                                        break;
                                    }
                                    game.hero.setState((byte) 9);
                                    game.battleId = state;
                                    game.enemyIndex = animFrame;
                                    return;
                                }
                                mode = 0;
                                return;
                            }
                            mode = 3;
                            return;
                        }
                        if (elapsed2 == 0) {
                            if (mode != 2) {
                                mode = 1;
                                return;
                            }
                            mode = 2;
                            return;
                        }
                        if (mode != 2) {
                            mode = 0;
                            return;
                        }
                        mode = 2;
                        return;
                    }
                    break;
                // This is the same decision as case 0, using tiaoOffset and tiaoFramePos. The
                // early exit and mode 3 behave identically.
                case 4:
                    if (mode != 3) {
                        if (!GraphicsUtil.isRectOverlapping(posX + game.tiaoOffset[facing][frame], posY,
                                game.tiaoFramePos[frame][2], game.tiaoFramePos[frame][3], game.hero.getAttackX(),
                                game.hero.getPosY(), game.hero.getHitW(), game.hero.getHitH(), 1)) {
                            if (posX + game.tiaoOffset[facing][frame] + game.tiaoFramePos[frame][2] / 2 > game.hero.getAttackX() + game.hero.getHitW() / 2) {
                                if (Math.abs(posX + game.tiaoOffset[facing][frame] - game.hero.getAttackX() + game.hero.getHitW() / 2) < 100
                                        && Math.abs(posY - game.hero.getPosY()) < 20) {
                                    facing = 0;
                                }
                                if (elapsed2 == 0) {
                                    if (mode != 2) {
                                        mode = 1;
                                        return;
                                    }
                                    mode = 2;
                                    return;
                                }
                                if (mode != 2) {
                                    mode = 0;
                                    return;
                                }
                                mode = 2;
                                return;
                            }
                            if (Math.abs(posX + game.tiaoOffset[facing][frame] - game.hero.getAttackX() + game.hero.getHitW() / 2) < 100
                                    && Math.abs(posY - game.hero.getPosY()) < 20) {
                                facing = 1;
                            }
                            if (elapsed2 == 0) {
                                if (mode != 2) {
                                    mode = 1;
                                    return;
                                }
                                mode = 2;
                                return;
                            }
                            if (mode != 2) {
                                mode = 0;
                                return;
                            }
                            mode = 2;
                            return;
                        }
                        if (Math.abs(posY - game.hero.getPosY()) < 20) {
                            if (posX + game.tiaoOffset[facing][frame] + game.tiaoFramePos[frame][2] / 2 > game.hero.getAttackX() + game.hero.getHitW() / 2) {
                                facing = 0;
                                if (game.hero.getState() != 2 && game.hero.getState() != 11) {
                                    if (elapsed2 == 0) {
                                        mode = 2;
                                        if (game.hero.getState() != 0 && game.hero.getState() != 1 && game.hero.getState() != 10) {
                                            break;
                                        }
                                        game.hero.setState((byte) 9);
                                        game.battleId = state;
                                        game.enemyIndex = animFrame;
                                        return;
                                    }
                                    mode = 0;
                                    return;
                                }
                                mode = 3;
                                return;
                            }
                            facing = 1;
                            if (game.hero.getState() != 2 && game.hero.getState() != 11) {
                                if (elapsed2 == 0) {
                                    mode = 2;
                                    if (game.hero.getState() != 0 && game.hero.getState() != 1 && game.hero.getState() != 10) {
                                        break;
                                    }
                                    game.hero.setState((byte) 9);
                                    game.battleId = state;
                                    game.enemyIndex = animFrame;
                                    return;
                                }
                                mode = 0;
                                return;
                            }
                            mode = 3;
                            return;
                        }
                        if (elapsed2 == 0) {
                            if (mode != 2) {
                                mode = 1;
                                return;
                            }
                            mode = 2;
                            return;
                        }
                        if (mode != 2) {
                            mode = 0;
                            return;
                        }
                        mode = 2;
                        return;
                    }
                    break;
                // This is the same decision as case 0, using hengOffset and hengFramePos. The
                // early exit and mode 3 behave identically.
                case 5:
                    if (mode != 3) {
                        if (!GraphicsUtil.isRectOverlapping(posX + game.hengOffset[facing][frame], posY,
                                game.hengFramePos[frame][2], game.hengFramePos[frame][3], game.hero.getAttackX(),
                                game.hero.getPosY(), game.hero.getHitW(), game.hero.getHitH(), 1)) {
                            if (posX + game.hengOffset[facing][frame] + game.hengFramePos[frame][2] / 2 > game.hero.getAttackX() + game.hero.getHitW() / 2) {
                                if (Math.abs(posX + game.hengOffset[facing][frame] - game.hero.getAttackX() + game.hero.getHitW() / 2) < 100
                                        && Math.abs(posY - game.hero.getPosY()) < 20) {
                                    facing = 0;
                                }
                                if (elapsed2 == 0) {
                                    if (mode != 2) {
                                        mode = 1;
                                        return;
                                    }
                                    mode = 2;
                                    return;
                                }
                                if (mode != 2) {
                                    mode = 0;
                                    return;
                                }
                                mode = 2;
                                return;
                            }
                            if (Math.abs(posX + game.hengOffset[facing][frame] - game.hero.getAttackX() + game.hero.getHitW() / 2) < 100
                                    && Math.abs(posY - game.hero.getPosY()) < 20) {
                                facing = 1;
                            }
                            if (elapsed2 == 0) {
                                if (mode != 2) {
                                    mode = 1;
                                    return;
                                }
                                mode = 2;
                                return;
                            }
                            if (mode != 2) {
                                mode = 0;
                                return;
                            }
                            mode = 2;
                            return;
                        }
                        if (Math.abs(posY - game.hero.getPosY()) < 20) {
                            if (posX + game.hengOffset[facing][frame] + game.hengFramePos[frame][2] / 2 > game.hero.getAttackX() + game.hero.getHitW() / 2) {
                                facing = 0;
                                if (game.hero.getState() != 2 && game.hero.getState() != 11) {
                                    if (elapsed2 == 0) {
                                        mode = 2;
                                        if (game.hero.getState() != 0 && game.hero.getState() != 1 && game.hero.getState() != 10) {
                                            break;
                                        }
                                        game.hero.setState((byte) 9);
                                        game.battleId = state;
                                        game.enemyIndex = animFrame;
                                        return;
                                    }
                                    mode = 0;
                                    return;
                                }
                                mode = 3;
                                return;
                            }
                            facing = 1;
                            if (game.hero.getState() != 2 && game.hero.getState() != 11) {
                                if (elapsed2 == 0) {
                                    mode = 2;
                                    if (game.hero.getState() != 0 && game.hero.getState() != 1 && game.hero.getState() != 10) {
                                        break;
                                    }
                                    game.hero.setState((byte) 9);
                                    game.battleId = state;
                                    game.enemyIndex = animFrame;
                                    return;
                                }
                                mode = 0;
                                return;
                            }
                            mode = 3;
                            return;
                        }
                        if (elapsed2 == 0) {
                            if (mode != 2) {
                                mode = 1;
                                return;
                            }
                            mode = 2;
                            return;
                        }
                        if (mode != 2) {
                            mode = 0;
                            return;
                        }
                        mode = 2;
                        return;
                    }
                    break;
                // This is the same decision as case 0, using haOffset and haFramePos. The early
                // exit and mode 3 behave identically.
                case 6:
                    if (mode != 3) {
                        if (!GraphicsUtil.isRectOverlapping(posX + game.haOffset[facing][frame], posY,
                                game.haFramePos[frame][2], game.haFramePos[frame][3], game.hero.getAttackX(),
                                game.hero.getPosY(), game.hero.getHitW(), game.hero.getHitH(), 1)) {
                            if (posX + game.haOffset[facing][frame] + game.haFramePos[frame][2] / 2 > game.hero.getAttackX() + game.hero.getHitW() / 2) {
                                if (Math.abs(posX + game.haOffset[facing][frame] - game.hero.getAttackX() + game.hero.getHitW() / 2) < 100
                                        && Math.abs(posY - game.hero.getPosY()) < 20) {
                                    facing = 0;
                                }
                                if (elapsed2 == 0) {
                                    if (mode != 2) {
                                        mode = 1;
                                        return;
                                    }
                                    mode = 2;
                                    return;
                                }
                                if (mode != 2) {
                                    mode = 0;
                                    return;
                                }
                                mode = 2;
                                return;
                            }
                            if (Math.abs(posX + game.haOffset[facing][frame] - game.hero.getAttackX() + game.hero.getHitW() / 2) < 100
                                    && Math.abs(posY - game.hero.getPosY()) < 20) {
                                facing = 1;
                            }
                            if (elapsed2 == 0) {
                                if (mode != 2) {
                                    mode = 1;
                                    return;
                                }
                                mode = 2;
                                return;
                            }
                            if (mode != 2) {
                                mode = 0;
                                return;
                            }
                            mode = 2;
                            return;
                        }
                        if (Math.abs(posY - game.hero.getPosY()) < 20) {
                            if (posX + game.haOffset[facing][frame] + game.haFramePos[frame][2] / 2 > game.hero.getAttackX() + game.hero.getHitW() / 2) {
                                facing = 0;
                                if (game.hero.getState() != 2 && game.hero.getState() != 11) {
                                    if (elapsed2 == 0) {
                                        mode = 2;
                                        if (game.hero.getState() != 0 && game.hero.getState() != 1 && game.hero.getState() != 10) {
                                            break;
                                        }
                                        game.hero.setState((byte) 9);
                                        game.battleId = state;
                                        game.enemyIndex = animFrame;
                                        return;
                                    }
                                    mode = 0;
                                    return;
                                }
                                mode = 3;
                                return;
                            }
                            facing = 1;
                            if (game.hero.getState() != 2 && game.hero.getState() != 11) {
                                if (elapsed2 == 0) {
                                    mode = 2;
                                    if (game.hero.getState() != 0 && game.hero.getState() != 1 && game.hero.getState() != 10) {
                                        break;
                                    }
                                    game.hero.setState((byte) 9);
                                    game.battleId = state;
                                    game.enemyIndex = animFrame;
                                    return;
                                }
                                mode = 0;
                                return;
                            }
                            mode = 3;
                            return;
                        }
                        if (elapsed2 == 0) {
                            if (mode != 2) {
                                mode = 1;
                                return;
                            }
                            mode = 2;
                            return;
                        }
                        if (mode != 2) {
                            mode = 0;
                            return;
                        }
                        mode = 2;
                        return;
                    }
                    break;
                // This is the same decision as case 0, using snakeOffset and snakeFramePos. The
                // early exit and mode 3 behave identically.
                case 7:
                    if (mode != 3) {
                        if (!GraphicsUtil.isRectOverlapping(posX + game.snakeOffset[facing][frame], posY,
                                game.snakeFramePos[frame][2], game.snakeFramePos[frame][3], game.hero.getAttackX(),
                                game.hero.getPosY(), game.hero.getHitW(), game.hero.getHitH(), 1)) {
                            if (posX + game.snakeOffset[facing][frame] + game.snakeFramePos[frame][2] / 2 > game.hero.getAttackX() + game.hero.getHitW() / 2) {
                                if (Math.abs(posX + game.snakeOffset[facing][frame] - game.hero.getAttackX() + game.hero.getHitW() / 2) < 100
                                        && Math.abs(posY - game.hero.getPosY()) < 20) {
                                    facing = 0;
                                }
                                if (elapsed2 == 0) {
                                    if (mode != 2) {
                                        mode = 1;
                                        return;
                                    }
                                    mode = 2;
                                    return;
                                }
                                if (mode != 2) {
                                    mode = 0;
                                    return;
                                }
                                mode = 2;
                                return;
                            }
                            if (Math.abs(posX + game.snakeOffset[facing][frame] - game.hero.getAttackX() + game.hero.getHitW() / 2) < 100
                                    && Math.abs(posY - game.hero.getPosY()) < 20) {
                                facing = 1;
                            }
                            if (elapsed2 == 0) {
                                if (mode != 2) {
                                    mode = 1;
                                    return;
                                }
                                mode = 2;
                                return;
                            }
                            if (mode != 2) {
                                mode = 0;
                                return;
                            }
                            mode = 2;
                            return;
                        }
                        if (Math.abs(posY - game.hero.getPosY()) < 20) {
                            if (posX + game.snakeOffset[facing][frame] + game.snakeFramePos[frame][2] / 2 > game.hero.getAttackX() + game.hero.getHitW() / 2) {
                                facing = 0;
                                if (game.hero.getState() != 2 && game.hero.getState() != 11) {
                                    if (elapsed2 == 0) {
                                        mode = 2;
                                        if (game.hero.getState() != 0 && game.hero.getState() != 1 && game.hero.getState() != 10) {
                                            break;
                                        }
                                        game.hero.setState((byte) 9);
                                        game.battleId = state;
                                        game.enemyIndex = animFrame;
                                        return;
                                    }
                                    mode = 0;
                                    return;
                                }
                                mode = 3;
                                return;
                            }
                            facing = 1;
                            if (game.hero.getState() != 2 && game.hero.getState() != 11) {
                                if (elapsed2 == 0) {
                                    mode = 2;
                                    if (game.hero.getState() != 0 && game.hero.getState() != 1 && game.hero.getState() != 10) {
                                        break;
                                    }
                                    game.hero.setState((byte) 9);
                                    game.battleId = state;
                                    game.enemyIndex = animFrame;
                                    return;
                                }
                                mode = 0;
                                return;
                            }
                            mode = 3;
                            return;
                        }
                        if (elapsed2 == 0) {
                            if (mode != 2) {
                                mode = 1;
                                return;
                            }
                            mode = 2;
                            return;
                        }
                        if (mode != 2) {
                            mode = 0;
                            return;
                        }
                        mode = 2;
                        return;
                    }
                    break;
                // This is the same decision as case 0, using robbitOffset and robbitFramePos. The
                // early exit and mode 3 behave identically.
                case 8:
                    if (mode != 3) {
                        if (!GraphicsUtil.isRectOverlapping(posX + game.robbitOffset[facing][frame], posY,
                                game.robbitFramePos[frame][2], game.robbitFramePos[frame][3], game.hero.getAttackX(),
                                game.hero.getPosY(), game.hero.getHitW(), game.hero.getHitH(), 1)) {
                            if (posX + game.robbitOffset[facing][frame] + game.robbitFramePos[frame][2] / 2 > game.hero.getAttackX() + game.hero.getHitW() / 2) {
                                if (Math.abs(posX + game.robbitOffset[facing][frame] - game.hero.getAttackX() + game.hero.getHitW() / 2) < 100
                                        && Math.abs(posY - game.hero.getPosY()) < 20) {
                                    facing = 0;
                                }
                                if (elapsed2 == 0) {
                                    if (mode != 2) {
                                        mode = 1;
                                        return;
                                    }
                                    mode = 2;
                                    return;
                                }
                                if (mode != 2) {
                                    mode = 0;
                                    return;
                                }
                                mode = 2;
                                return;
                            }
                            if (Math.abs(posX + game.robbitOffset[facing][frame] - game.hero.getAttackX() + game.hero.getHitW() / 2) < 100
                                    && Math.abs(posY - game.hero.getPosY()) < 20) {
                                facing = 1;
                            }
                            if (elapsed2 == 0) {
                                if (mode != 2) {
                                    mode = 1;
                                    return;
                                }
                                mode = 2;
                                return;
                            }
                            if (mode != 2) {
                                mode = 0;
                                return;
                            }
                            mode = 2;
                            return;
                        }
                        if (Math.abs(posY - game.hero.getPosY()) < 20) {
                            if (posX + game.robbitOffset[facing][frame] + game.robbitFramePos[frame][2] / 2 > game.hero.getAttackX() + game.hero.getHitW() / 2) {
                                facing = 0;
                                if (game.hero.getState() != 2 && game.hero.getState() != 11) {
                                    if (elapsed2 == 0) {
                                        mode = 2;
                                        if (game.hero.getState() != 0 && game.hero.getState() != 1 && game.hero.getState() != 10) {
                                            break;
                                        }
                                        game.hero.setState((byte) 9);
                                        game.battleId = state;
                                        game.enemyIndex = animFrame;
                                        return;
                                    }
                                    mode = 0;
                                    return;
                                }
                                mode = 3;
                                return;
                            }
                            facing = 1;
                            if (game.hero.getState() != 2 && game.hero.getState() != 11) {
                                if (elapsed2 == 0) {
                                    mode = 2;
                                    if (game.hero.getState() != 0 && game.hero.getState() != 1 && game.hero.getState() != 10) {
                                        break;
                                    }
                                    game.hero.setState((byte) 9);
                                    game.battleId = state;
                                    game.enemyIndex = animFrame;
                                    return;
                                }
                                mode = 0;
                                return;
                            }
                            mode = 3;
                            return;
                        }
                        if (elapsed2 == 0) {
                            if (mode != 2) {
                                mode = 1;
                                return;
                            }
                            mode = 2;
                            return;
                        }
                        if (mode != 2) {
                            mode = 0;
                            return;
                        }
                        mode = 2;
                        return;
                    }
                    break;
                // This is the same decision as case 0, using monkeyKingOffset and
                // monkeyKingFramePos. On a hit, battleId becomes 9.
                case 9:
                    if (mode != 3) {
                        if (!GraphicsUtil.isRectOverlapping(posX + game.monkeyKingOffset[facing][frame], posY,
                                game.monkeyKingFramePos[frame][2], game.monkeyKingFramePos[frame][3], game.hero.getAttackX(),
                                game.hero.getPosY(), game.hero.getHitW(), game.hero.getHitH(), 1)) {
                            if (posX + game.monkeyKingOffset[facing][frame] + game.monkeyKingFramePos[frame][2] / 2 > game.hero.getAttackX() + game.hero.getHitW() / 2) {
                                if (Math.abs(posX + game.monkeyKingOffset[facing][frame] - game.hero.getAttackX() + game.hero.getHitW() / 2) < 100
                                        && Math.abs(posY - game.hero.getPosY()) < 20) {
                                    facing = 0;
                                }
                                if (elapsed2 == 0) {
                                    if (mode != 2) {
                                        mode = 1;
                                        return;
                                    }
                                    mode = 2;
                                    return;
                                }
                                if (mode != 2) {
                                    mode = 0;
                                    return;
                                }
                                mode = 2;
                                return;
                            }
                            if (Math.abs(posX + game.monkeyKingOffset[facing][frame] - game.hero.getAttackX() + game.hero.getHitW() / 2) < 100
                                    && Math.abs(posY - game.hero.getPosY()) < 20) {
                                facing = 1;
                            }
                            if (elapsed2 == 0) {
                                if (mode != 2) {
                                    mode = 1;
                                    return;
                                }
                                mode = 2;
                                return;
                            }
                            if (mode != 2) {
                                mode = 0;
                                return;
                            }
                            mode = 2;
                            return;
                        }
                        if (Math.abs(posY - game.hero.getPosY()) < 20) {
                            if (posX + game.monkeyKingOffset[facing][frame] + game.monkeyKingFramePos[frame][2] / 2 > game.hero.getAttackX() + game.hero.getHitW() / 2) {
                                facing = 0;
                                if (game.hero.getState() != 2 && game.hero.getState() != 11) {
                                    if (elapsed2 == 0) {
                                        mode = 2;
                                        if (game.hero.getState() != 0 && game.hero.getState() != 1 && game.hero.getState() != 10) {
                                            break;
                                        }
                                        game.hero.setState((byte) 9);
                                        game.battleId = state;
                                        game.enemyIndex = animFrame;
                                        return;
                                    }
                                    mode = 0;
                                    return;
                                }
                                mode = 3;
                                return;
                            }
                            facing = 1;
                            if (game.hero.getState() != 2 && game.hero.getState() != 11) {
                                if (elapsed2 == 0) {
                                    mode = 2;
                                    if (game.hero.getState() != 0 && game.hero.getState() != 1 && game.hero.getState() != 10) {
                                        break;
                                    }
                                    game.hero.setState((byte) 9);
                                    game.battleId = state;
                                    game.enemyIndex = animFrame;
                                    return;
                                }
                                mode = 0;
                                return;
                            }
                            mode = 3;
                            return;
                        }
                        if (elapsed2 == 0) {
                            if (mode != 2) {
                                mode = 1;
                                return;
                            }
                            mode = 2;
                            return;
                        }
                        if (mode != 2) {
                            mode = 0;
                            return;
                        }
                        // Unlike the other cases there is no return after this assignment. Control
                        // falls to the break below, which has the same effect because nothing
                        // follows the switch.
                        mode = 2;
                    }
                    break;
                // Any state outside 0 to 9 leaves facing, mode and the hero unchanged.
                default:
                    break;
            }
        }
    }
}

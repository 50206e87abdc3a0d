package unnamed;

import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements Runnable
{
    private GameData data;
    private int level;
    protected boolean paused;
    protected byte mode;
    protected int y;
    protected boolean done;
    protected boolean done2;

    // Starts the player's action unless it is already running or blocked; when paused, only marks both flags done.
    protected final void triggerAction() {
        // The paused check comes first, so while paused the player guard below is never evaluated
        // and no random number is drawn.
        if (!this.paused) {
            switch (this.level) {
                case 0: {
                    // done is tested first, so a second call before something clears it does
                    // nothing. State 12, a locked player, or mode 3 or 5 also blocks the trigger.
                    if (!this.done && this.data.player.getState() != 12 && !this.data.player.locked && this.mode != 3 && this.mode != 5) {
                        // Setting done here makes every later call in this level a no-op until
                        // done is cleared elsewhere.
                        this.done = true;
                        this.data.player.triggered = true;
                        // Restarts the player's frame count at 0 for the triggered action.
                        this.data.player.frame = 0;
                        // Math.abs of nextInt() % 100 lies in 0..99, so the test holds for 81..99,
                        // which is 19 of 100 values. The call advances the shared generator either
                        // way.
                        if (Math.abs(this.data.random.nextInt() % 100) > 80) {
                            this.mode = 1;
                            break;
                        }
                        this.mode = 1;
                    }
                    break;
                }
                // Level 1 draws no random number, so each trigger here advances the generator one
                // step less than on the other levels.
                case 1: {
                    if (!this.done && this.data.player.getState() != 12 && !this.data.player.locked && this.mode != 3 && this.mode != 5) {
                        this.done = true;
                        this.data.player.triggered = true;
                        this.data.player.frame = 0;
                        this.mode = 1;
                    }
                    break;
                }
                case 2: {
                    if (!this.done && this.data.player.getState() != 12 && !this.data.player.locked && this.mode != 3 && this.mode != 5) {
                        this.done = true;
                        this.data.player.triggered = true;
                        this.data.player.frame = 0;
                        if (Math.abs(this.data.random.nextInt() % 100) > 80) {
                            this.mode = 1;
                            break;
                        }
                        this.mode = 1;
                    }
                    break;
                }
                case 3: {
                    if (!this.done && this.data.player.getState() != 12 && !this.data.player.locked && this.mode != 3 && this.mode != 5) {
                        this.done = true;
                        this.data.player.triggered = true;
                        this.data.player.frame = 0;
                        if (Math.abs(this.data.random.nextInt() % 100) > 80) {
                            this.mode = 1;
                            break;
                        }
                        this.mode = 1;
                    }
                    break;
                }
                case 4: {
                    if (!this.done && this.data.player.getState() != 12 && !this.data.player.locked && this.mode != 3 && this.mode != 5) {
                        this.done = true;
                        this.data.player.triggered = true;
                        this.data.player.frame = 0;
                        if (Math.abs(this.data.random.nextInt() % 100) > 80) {
                            this.mode = 1;
                            break;
                        }
                        this.mode = 1;
                    }
                    break;
                }
                case 5: {
                    if (!this.done && this.data.player.getState() != 12 && !this.data.player.locked && this.mode != 3 && this.mode != 5) {
                        this.done = true;
                        this.data.player.triggered = true;
                        this.data.player.frame = 0;
                        if (Math.abs(this.data.random.nextInt() % 100) > 80) {
                            this.mode = 1;
                            break;
                        }
                        this.mode = 1;
                    }
                    break;
                }
                case 6: {
                    if (!this.done && this.data.player.getState() != 12 && !this.data.player.locked && this.mode != 3 && this.mode != 5) {
                        this.done = true;
                        this.data.player.triggered = true;
                        this.data.player.frame = 0;
                        if (Math.abs(this.data.random.nextInt() % 100) > 80) {
                            this.mode = 1;
                            break;
                        }
                        this.mode = 1;
                    }
                    break;
                }
                case 7: {
                    if (!this.done && this.data.player.getState() != 12 && !this.data.player.locked && this.mode != 3 && this.mode != 5) {
                        this.done = true;
                        this.data.player.triggered = true;
                        this.data.player.frame = 0;
                        if (Math.abs(this.data.random.nextInt() % 100) > 80) {
                            this.mode = 1;
                            break;
                        }
                        this.mode = 1;
                    }
                    break;
                }
                case 8: {
                    if (!this.done && this.data.player.getState() != 12 && !this.data.player.locked && this.mode != 3 && this.mode != 5) {
                        this.done = true;
                        this.data.player.triggered = true;
                        this.data.player.frame = 0;
                        if (Math.abs(this.data.random.nextInt() % 100) > 80) {
                            this.mode = 1;
                            break;
                        }
                        this.mode = 1;
                    }
                    break;
                }
                case 9: {
                    if (!this.done && this.data.player.getState() != 12 && !this.data.player.locked && this.mode != 3 && this.mode != 5) {
                        this.done = true;
                        this.data.player.triggered = true;
                        this.data.player.frame = 0;
                        if (Math.abs(this.data.random.nextInt() % 100) > 80) {
                            this.mode = 1;
                            break;
                        }
                        this.mode = 1;
                    }
                    break;
                }
                // Levels outside 0..9 ignore the trigger and leave done and mode unchanged.
                default: {
                    break;
                }
            }
            // Returning here keeps the paused-only flag writes below from running after a normal
            // trigger.
            return;
        }
        // A call while paused sets done without touching the player, so triggering stays blocked
        // after unpausing until done is cleared.
        this.done = true;
        this.done2 = true;
    }
}

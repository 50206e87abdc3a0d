package unnamed;
import TorraTor.GraphicsUtil;

import javax.microedition.lcdui.Canvas;

/**
 * A Canvas that also runs as a Runnable. The code here holds one enemy's state and its per-tick
 * update, reading the player, frame tables and random source through game.
 */
public final class GameCanvas extends Canvas implements Runnable {
	
	/**
	 * The player, frame tables, effects list, random source and stage and skill data are all read
	 * through this; it must be set before updateState runs.
	 */
	private BattleScene game;
	/**
	 * Picks the enemy type; only values 0..9 have a block, and any other value makes updateState
	 * do nothing.
	 */
	private int state;
    /**
     * Sets the direction of the back-and-forth run: false counts frames up, true counts them down.
     */
    private boolean active2;
    /**
     * 1 while running at the player, 0 while heading home. It is also the first index into the
     * frame offset tables, and only 0 and 1 are assigned here.
     */
    protected int facing;
    /**
     * Row into the current type's frame tables. Each mode keeps it inside its own span before the
     * hit box refresh.
     */
    protected int frame;
    /**
     * Ticks spent on the current frame, 0..2 normally; type 7 counts up to 8 while dying.
     */
    private int frameTick;
    private int elapsed2;
    /**
     * Knockback tick counter, reset to 0 when the knockback ends.
     */
    private int stepCount;
    private int count;
    /**
     * Once true, updateState does nothing further. It is set when a dying animation completes.
     */
    protected boolean paused;
    /**
     * Every assignment here uses a value from 0 to 6.
     */
    protected byte mode;
    /**
     * The home position. The enemy walks back here after a strike and is snapped here after
     * knockback.
     */
    private int baseX;
    private int baseY;
    protected int posX;
    protected int posY;
    /**
     * Refreshed from the frame tables at the end of each update, so between updates these describe
     * the last frame chosen.
     */
    protected int hitWidth;
    protected int hitHeight;
    /**
     * Base damage to the player's gauge; game.turnRoll is added to it on each hit.
     */
    protected int attackPower;
    /**
     * Serves as remaining health: each hit subtracts from it, and zero or below leads to dying.
     */
    protected int damageTaken;
    protected int hp;
    protected boolean done;
    protected boolean done2;
    /**
     * True from tick 4 through tick 20 of being hit.
     */
    private boolean active;
    /**
     * Clock for being hit; it is left at -1 after a hit completes.
     */
    protected int actionTick;
    private int animFrame;
    /**
     * Number rolled on death; left unchanged when its roll fails.
     */
    protected int count2;
    /**
     * Item rolled on death; left unchanged when no roll passes.
     */
    protected int dropType;
    protected OverlayPanel frame2;
    /**
     * The facing-dependent x offset of the current frame, refreshed together with hitWidth and
     * hitHeight.
     */
    protected int hitOffset;
    protected boolean dirty;

	// Advances one tick of the enemy: 'state' picks the enemy type and its frame tables,
	// 'mode' the action (0 idle, 1 attack run, 2 strike, 3 knockback, 4 guard, 5 dying, 6 being hit).
	protected final void updateState() {
	        // Nothing moves, animates or rolls while paused. The dying modes set it, and this
	        // method never clears it.
	        if (!paused) {
	            switch (state) {
	                case 0:
	                    // frameTick runs 1, 2, 3 and the frame advances on the third call, so each
	                    // animation frame shows for three ticks. The range check in each mode then
	                    // wraps the frame into that mode's own span.
	                    frameTick++;
	                    if (frameTick > 2) {
	                        frameTick = 0;
	                        frame++;
	                    }
	                    switch (mode) {
	                        case 0:
	                            // Idle loops frames 9 and 10. When the advance reaches 11, or the
	                            // frame arrives from another mode, it is put back to 9.
	                            if (frame < 9 || frame > 10)
	                                frame = 9;
	                            // elapsed2 cycles through 0..20, 21 ticks per round; it is not
	                            // read in this method.
	                            elapsed2++;
	                            if (elapsed2 > 20)
	                                elapsed2 = 0;
	                            break;

	                        case 1:
	                            if (frame < 0 || frame > 2)
	                                frame = 0;
	                            // With facing 1 the enemy closes in. posY moves 5 a tick and is
	                            // snapped onto the player's y rather than past it, and posX grows
	                            // by 10 a tick until the hit boxes overlap.
	                            if (facing == 1) {
	                                // run towards the player until the hit boxes overlap
	                                if (posY > game.player.getPosY()) {
	                                    // The second y check cannot undo this one. After the snap
	                                    // posY equals the target, and without the snap posY is
	                                    // still above it.
	                                    posY -= 5;
	                                    if (posY < game.player.getPosY())
	                                        posY = game.player.getPosY();
	                                }
	                                if (posY < game.player.getPosY()) {
	                                    posY += 5;
	                                    if (posY > game.player.getPosY())
	                                        posY = game.player.getPosY();
	                                }
	                                // The enemy box sits at posX plus the per-facing frame offset
	                                // and takes its width and height from columns 2 and 3 of the
	                                // frame's row. The player box comes from the player's own
	                                // getters.
	                                if (GraphicsUtil.isRectOverlapping(posX + game.windyFrameOffset[facing][frame], posY, game.windyFramePos[frame][2], game.windyFramePos[frame][3], game.player.getPosX(), game.player.getPosY(), game.player.getHitW(), game.player.getHitH(), 1)) {
	                                    // Contact starts the strike at once. For this type the
	                                    // damage is dealt on this same tick, not later in the
	                                    // strike animation.
	                                    mode = 2;
	                                    frame = 11;
	                                    // A player in state 8 takes no damage and gets no number
	                                    // shown, though the strike still plays.
	                                    if (game.player.getState() != 8) {
	                                        // Damage is attackPower plus game.turnRoll. With
	                                        // attackPower 30 and turnRoll 6 the gauge drops by 36,
	                                        // and the number uses the larger style because
	                                        // turnRoll is not under 5.
	                                        game.player.gaugeCurrent -= attackPower + game.turnRoll;
	                                        if (game.turnRoll < 5) {
	                                            // The small style (15, 19, 0) is used for turnRoll
	                                            // below 5 and the larger style (23, 28, 1)
	                                            // otherwise. The text is placed at the player's
	                                            // effect x plus half its hit width, one hit height
	                                            // above its posY.
	                                            FloatingText text = new FloatingText(attackPower + game.turnRoll, game.player.getEffectX() + game.player.getHitW() / 2, game.player.getPosY() - game.player.getHitH(), 15, 19, 0, game);
	                                            game.effects.addElement(text);
	                                        } else {
	                                            FloatingText text = new FloatingText(attackPower + game.turnRoll, game.player.getEffectX() + game.player.getHitW() / 2, game.player.getPosY() - game.player.getHitH(), 23, 28, 1, game);
	                                            game.effects.addElement(text);
	                                        }
	                                        // The player goes to state 12 once the gauge is zero
	                                        // or below, otherwise to state 11. The gauge is not
	                                        // clamped at zero here.
	                                        if(game.player.gaugeCurrent<=0){
	                                            game.player.setState(((byte) (12)));
	                                        }
	                                        else{
	                                            game.player.setState(((byte) (11)));
	                                        }
	                                    }
	                                } else {
	                                    // With no contact yet, the enemy steps 10 along x and
	                                    // tests again next tick.
	                                    posX += 10;
	                                }
	                            } else {
	                                // walk back to the start position
	                                if (posY > baseY) {
	                                    // Heading home, posY moves 5 a tick toward baseY and posX
	                                    // steps down 10 while it is right of baseX. Each step is
	                                    // snapped so it does not pass the base.
	                                    posY -= 5;
	                                    if (posY < baseY)
	                                        posY = baseY;
	                                }
	                                if (posY < baseY) {
	                                    posY += 5;
	                                    if (posY > baseY)
	                                        posY = baseY;
	                                }
	                                if (posX > baseX) {
	                                    posX -= 10;
	                                    if (posX < baseX)
	                                        posX = baseX;
	                                }
	                                if (posX < baseX) {
	                                    posY += 10;
	                                    if (posX > baseX)
	                                        posX = baseX;
	                                }
	                                // Only an exact match on both axes ends the return. The enemy
	                                // then goes idle, facing resets to 1 for the next attack run,
	                                // and done2 is raised; this method never clears done2.
	                                if (posX == baseX && posY == baseY) {
	                                    mode = 0;
	                                    facing = 1;
	                                    done2 = true;
	                                }
	                            }
	                            break;

	                        case 2:
	                            if (frame < 11 || frame > 12)
	                                frame = 11;
	                            // The strike holds frame 12 for its full three ticks. Run mode
	                            // then takes over with facing 0, so the enemy walks home after
	                            // every strike.
	                            if (frame == 12 && frameTick >= 2) {
	                                mode = 1;
	                                facing = 0;
	                                // Frame 0 is inside the run span 0..2, so the run starts on
	                                // its first frame.
	                                frame = 0;
	                            }
	                            break;

	                        case 3:
	                            // Knockback lasts nine calls. For eight ticks the enemy drifts 2
	                            // units, 16 in all; on the ninth, stepCount passes 8 and the enemy
	                            // snaps back to its base in idle.
	                            stepCount++;
	                            if (stepCount > 8) {
	                                stepCount = 0;
	                                mode = 0;
	                                frame = 9;
	                                posX = baseX;
	                                posY = baseY;
	                                // Leaving by break skips the drift, so the snap to base is not
	                                // followed by a 2-unit move on the same tick.
	                                break;
	                            }
	                            frame = 3;
	                            // facing 0 drifts the enemy toward larger x, facing 1 toward
	                            // smaller x.
	                            if (facing == 0) {
	                                posX += 2;
	                            } else {
	                                posX -= 2;
	                                // This keeps the drawn left edge (posX + frame offset +
	                                // game.offsetX) from going below 0. With offset -5, offsetX 0
	                                // and posX 3, the step gives 1 and an edge of -4, so posX
	                                // becomes 5 and the edge lands on 0.
	                                if (posX + game.windyFrameOffset[facing][frame] + game.offsetX < 0)
	                                    posX = -game.windyFrameOffset[facing][frame] - game.offsetX;
	                            }
	                            break;

	                        case 4:
	                            // The guard keeps frames 4 and 5 while the frame is in that span;
	                            // any other frame is set to 0.
	                            if (frame >= 4 && frame <= 5)
	                                break;
	                            frame = 0;
	                            break;

	                        case 5:
	                            if (frame < 6 || frame > 8)
	                                frame = 6;
	                            // The last dying frame is held for three ticks. Frame 8 arrives
	                            // with frameTick 0, and this check passes two ticks later at
	                            // frameTick 2, before the next advance would wrap the frame back
	                            // to 6. paused is then set, so these rolls run exactly once.
	                            if (frame == 8 && frameTick >= 2) {
	                                // dead: roll the coin and item drops
	                                paused = true;
	                                // "% 100 > 50" passes for 51..99, a 49 in 100 chance; count2
	                                // then takes 2..4. Every roll draws a fresh number from
	                                // game.random, so chained rolls are independent.
	                                if (Math.abs(game.random.nextInt()) % 100 > 50)
	                                    count2 = Math.abs(game.random.nextInt()) % 3 + 2;
	                                if (game.stageIndex == 3) {
	                                    // While skill entry 10 is listed and not completed, a
	                                    // stage-3 kill rolls only for dropType 10, which passes
	                                    // for 29 of 100 values ("> 70"). The break after it leaves
	                                    // the mode switch even when that roll fails, so the
	                                    // ordinary drops below are skipped.
	                                    if (game.skills.contains(10) && !game.skills.completed[game.skills.indexOf(10)]) {
	                                        if (Math.abs(game.random.nextInt()) % 100 > 70)
	                                            dropType = 10;
	                                        // This break leaves the mode switch, not the state
	                                        // switch. The hit box refresh after the switch
	                                        // therefore still runs on the killing tick.
	                                        break;
	                                    }
	                                    // The rolls chain. dropType 3 comes at 9 in 100; otherwise
	                                    // a new roll gives dropType 0 at 19 in 100, about 17 in
	                                    // 100 overall (0.91 × 0.19). When nothing passes, dropType
	                                    // keeps its earlier value, and 0 is itself one of the
	                                    // values assigned.
	                                    if (Math.abs(game.random.nextInt()) % 100 > 90) {
	                                        dropType = 3;
	                                        break;
	                                    }
	                                    if (Math.abs(game.random.nextInt()) % 100 > 80)
	                                        dropType = 0;
	                                    break;
	                                }
	                                if (game.stageIndex == 2) {
	                                    if (game.skills.contains(4) && !game.skills.completed[game.skills.indexOf(4)]) {
	                                        if (Math.abs(game.random.nextInt()) % 100 > 50)
	                                            dropType = 8;
	                                        break;
	                                    }
	                                    if (Math.abs(game.random.nextInt()) % 100 > 90) {
	                                        dropType = 3;
	                                        break;
	                                    }
	                                    if (Math.abs(game.random.nextInt()) % 100 > 80)
	                                        dropType = 0;
	                                    break;
	                                }
	                                if (Math.abs(game.random.nextInt()) % 100 > 90) {
	                                    dropType = 3;
	                                    break;
	                                }
	                                if (Math.abs(game.random.nextInt()) % 100 > 80)
	                                    dropType = 0;
	                            }
	                            break;

	                        case 6:
	                            frame = 3;
	                            // Being hit runs on a fixed clock. active turns true at tick 4,
	                            // damage lands at tick 21, and at tick 29 the enemy either dies or
	                            // goes idle.
	                            actionTick++;
	                            if (actionTick == 4) {
	                                active = true;
	                                break;
	                            }
	                            if (actionTick == 21) {
	                                // damageTaken works as the enemy's remaining health. Here it
	                                // drops by player.introDuration plus turnRoll, and it is
	                                // tested against zero at tick 29.
	                                damageTaken -= game.player.introDuration + game.turnRoll;
	                                // The larger number style is chosen when introDuration alone
	                                // exceeds 200; turnRoll does not count toward it. The text
	                                // position uses the hit box from the previous tick's refresh.
	                                if (game.player.introDuration > 200) {
	                                    FloatingText text = new FloatingText(game.player.introDuration + game.turnRoll, posX + hitWidth / 2, posY - hitHeight, 23, 28, 1, game);
	                                    game.effects.addElement(text);
	                                } else {
	                                    FloatingText text = new FloatingText(game.player.introDuration + game.turnRoll, posX + hitWidth / 2, posY - hitHeight, 15, 19, 0, game);
	                                    game.effects.addElement(text);
	                                }
	                                // active falls back to false on the damage tick, so it stays
	                                // true from tick 4 through tick 20.
	                                active = false;
	                                break;
	                            }
	                            if (actionTick == 29) {
	                                // Zero or less sends the enemy to the dying mode. Anything
	                                // above returns it to idle with that health kept.
	                                if (damageTaken <= 0) {
	                                    mode = 5;
	                                } else {
	                                    mode = 0;
	                                }
	                                // -1 makes the next hit read 0 after its first increment,
	                                // which puts the milestones again at 4, 21 and 29.
	                                actionTick = -1;
	                            }
	                            break;
	                    }
	                    // The hit box is refreshed after every mode. On every path through the
	                    // switch, frame must be a valid row of windyFramePos and facing a valid
	                    // first index of windyFrameOffset.
	                    hitWidth = game.windyFramePos[frame][2];
	                    hitHeight = game.windyFramePos[frame][3];
	                    hitOffset = game.windyFrameOffset[facing][frame];
	                    // Each type ends its block with return, so no type falls through into the
	                    // next.
	                    return;

	                case 1:
	                    frameTick++;
	                    if (frameTick > 2) {
	                        frameTick = 0;
	                        frame++;
	                    }
	                    switch (mode) {
	                        case 0:
	                            // Idle loops frames 2 and 3.
	                            if (frame < 2 || frame > 3)
	                                frame = 2;
	                            elapsed2++;
	                            if (elapsed2 > 20)
	                                elapsed2 = 0;
	                            break;

	                        case 1:
	                            // Run loops frames 6 and 7. The frame 0 set on leaving the strike
	                            // is moved to 6 on the next tick.
	                            if (frame < 6 || frame > 7)
	                                frame = 6;
	                            if (facing == 1) {
	                                if (posY > game.player.getPosY()) {
	                                    posY -= 5;
	                                    if (posY < game.player.getPosY())
	                                        posY = game.player.getPosY();
	                                }
	                                if (posY < game.player.getPosY()) {
	                                    posY += 5;
	                                    if (posY > game.player.getPosY())
	                                        posY = game.player.getPosY();
	                                }
	                                // This is the same contact test as type 0 with this type's
	                                // tables, and damage is again dealt on the contact tick.
	                                if (GraphicsUtil.isRectOverlapping(posX + game.enemy1FrameOffset[facing][frame], posY, game.enemy1FramePos[frame][2], game.enemy1FramePos[frame][3], game.player.getPosX(), game.player.getPosY(), game.player.getHitW(), game.player.getHitH(), 1)) {
	                                    mode = 2;
	                                    // The strike span for this type is 0..1.
	                                    frame = 0;
	                                    if (game.player.getState() != 8) {
	                                        game.player.gaugeCurrent -= attackPower + game.turnRoll;
	                                        if (game.turnRoll < 5) {
	                                            FloatingText text = new FloatingText(attackPower + game.turnRoll, game.player.getEffectX() + game.player.getHitW() / 2, game.player.getPosY() - game.player.getHitH(), 15, 19, 0, game);
	                                            game.effects.addElement(text);
	                                        } else {
	                                            FloatingText text = new FloatingText(attackPower + game.turnRoll, game.player.getEffectX() + game.player.getHitW() / 2, game.player.getPosY() - game.player.getHitH(), 23, 28, 1, game);
	                                            game.effects.addElement(text);
	                                        }
	                                        if(game.player.gaugeCurrent<=0){
	                                            game.player.setState(((byte) (12)));
	                                        }
	                                        else{
	                                            game.player.setState(((byte) (11)));
	                                        }
	                                    }
	                                } else {
	                                    posX += 10;
	                                }
	                            } else {
	                                if (posY > baseY) {
	                                    posY -= 5;
	                                    if (posY < baseY)
	                                        posY = baseY;
	                                }
	                                if (posY < baseY) {
	                                    posY += 5;
	                                    if (posY > baseY)
	                                        posY = baseY;
	                                }
	                                if (posX > baseX) {
	                                    posX -= 10;
	                                    if (posX < baseX)
	                                        posX = baseX;
	                                }
	                                if (posX < baseX) {
	                                    posY += 10;
	                                    if (posX > baseX)
	                                        posX = baseX;
	                                }
	                                if (posX == baseX && posY == baseY) {
	                                    mode = 0;
	                                    facing = 1;
	                                    done2 = true;
	                                }
	                            }
	                            break;

	                        case 2:
	                            if (frame < 0 || frame > 1)
	                                frame = 0;
	                            // The strike ends after frame 1 has shown for three ticks.
	                            if (frame == 1 && frameTick >= 2) {
	                                mode = 1;
	                                facing = 0;
	                                frame = 0;
	                            }
	                            break;

	                        case 3:
	                            stepCount++;
	                            // Same nine-call knockback as type 0, snapping back to idle frame
	                            // 2.
	                            if (stepCount > 8) {
	                                stepCount = 0;
	                                mode = 0;
	                                frame = 2;
	                                posX = baseX;
	                                posY = baseY;
	                                break;
	                            }
	                            // Frame 4 serves as both the knockback and the being-hit pose for
	                            // this type.
	                            frame = 4;
	                            if (facing == 0) {
	                                posX += 2;
	                            } else {
	                                posX -= 2;
	                                if (posX + game.enemy1FrameOffset[facing][frame] + game.offsetX < 0)
	                                    posX = -game.enemy1FrameOffset[facing][frame] - game.offsetX;
	                            }
	                            break;

	                        case 5:
	                            if (frame < 4 || frame > 5)
	                                frame = 4;
	                            // This type's death ends one tick sooner: frameTick >= 1 passes on
	                            // the second tick of frame 5.
	                            if (frame == 5 && frameTick >= 1) {
	                                paused = true;
	                                // count2 takes 1..3, with a 49 in 100 chance.
	                                if (Math.abs(game.random.nextInt()) % 100 > 50)
	                                    count2 = Math.abs(game.random.nextInt()) % 3 + 1;
	                                if (game.stageIndex == 2) {
	                                    // On stage 2, skill entry 4 is checked before entry 8, so
	                                    // while 4 is open the dropType 9 roll for entry 8 never
	                                    // happens. Either skill branch skips the ordinary drops.
	                                    if (game.skills.contains(4) && !game.skills.completed[game.skills.indexOf(4)]) {
	                                        if (Math.abs(game.random.nextInt()) % 100 > 50)
	                                            dropType = 8;
	                                        break;
	                                    }
	                                    if (game.skills.contains(8) && !game.skills.completed[game.skills.indexOf(8)]) {
	                                        if (Math.abs(game.random.nextInt()) % 100 > 50)
	                                            dropType = 9;
	                                        break;
	                                    }
	                                    // dropType 0 comes at 19 in 100; otherwise a new roll
	                                    // gives dropType 2 at 39 in 100, about 32 in 100 overall
	                                    // (0.81 × 0.39).
	                                    if (Math.abs(game.random.nextInt()) % 100 > 80) {
	                                        dropType = 0;
	                                        break;
	                                    }
	                                    if (Math.abs(game.random.nextInt()) % 100 > 60)
	                                        dropType = 2;
	                                    break;
	                                }
	                                // Outside stage 2 the same two chained rolls apply, without
	                                // skill checks.
	                                if (Math.abs(game.random.nextInt()) % 100 > 80)
	                                    dropType = 0;
	                                else if (Math.abs(game.random.nextInt()) % 100 > 60)
	                                    dropType = 2;
	                            }
	                            break;

	                        case 6:
	                            frame = 4;
	                            actionTick++;
	                            if (actionTick == 4) {
	                                active = true;
	                                break;
	                            }
	                            if (actionTick == 21) {
	                                damageTaken -= game.player.introDuration + game.turnRoll;
	                                if (game.player.introDuration > 200) {
	                                    FloatingText text = new FloatingText(game.player.introDuration + game.turnRoll, posX + hitWidth / 2, posY - hitHeight, 23, 28, 1, game);
	                                    game.effects.addElement(text);
	                                } else {
	                                    FloatingText text = new FloatingText(game.player.introDuration + game.turnRoll, posX + hitWidth / 2, posY - hitHeight, 15, 19, 0, game);
	                                    game.effects.addElement(text);
	                                }
	                                active = false;
	                                break;
	                            }
	                            if (actionTick == 29) {
	                                if (damageTaken <= 0) {
	                                    mode = 5;
	                                } else {
	                                    mode = 0;
	                                }
	                                actionTick = -1;
	                            }
	                            break;
	                    }
	                    // Same refresh as type 0, from the enemy1 tables.
	                    hitWidth = game.enemy1FramePos[frame][2];
	                    hitHeight = game.enemy1FramePos[frame][3];
	                    hitOffset = game.enemy1FrameOffset[facing][frame];
	                    return;

	                case 2:
	                    frameTick++;
	                    if (frameTick > 2) {
	                        frameTick = 0;
	                        // From this type on, the run frame moves back and forth. With active2
	                        // true the frame counts down, with it false it counts up; other modes
	                        // always count up.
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
	                    switch (mode) {
	                        case 0:
	                            if (frame < 11 || frame > 12)
	                                frame = 11;
	                            elapsed2++;
	                            if (elapsed2 > 20)
	                                elapsed2 = 0;
	                            break;

	                        case 1:
	                            // the run animation plays back and forth
	                            if (frame < 0) {
	                                // Bouncing off either end lands on 1, which gives 1, 0, 1, 2,
	                                // 1, 0, and so on. An overshoot to -1 or 3 is never drawn,
	                                // because it is corrected before the hit box refresh.
	                                frame = 1;
	                                active2 = false;
	                            }
	                            if (frame > 2) {
	                                frame = 1;
	                                active2 = true;
	                            }
	                            if (facing == 1) {
	                                if (posY > game.player.getPosY()) {
	                                    posY -= 5;
	                                    if (posY < game.player.getPosY())
	                                        posY = game.player.getPosY();
	                                }
	                                if (posY < game.player.getPosY()) {
	                                    posY += 5;
	                                    if (posY > game.player.getPosY())
	                                        posY = game.player.getPosY();
	                                }
	                                // The contact test uses the frame width minus 20, so the boxes
	                                // must overlap further than the full drawn width would need.
	                                if (GraphicsUtil.isRectOverlapping(posX + game.enemy2FrameOffset[facing][frame], posY, game.enemy2FramePos[frame][2] - 20, game.enemy2FramePos[frame][3], game.player.getPosX(), game.player.getPosY(), game.player.getHitW(), game.player.getHitH(), 1)) {
	                                    mode = 2;
	                                    // The strike span for this type is 5..6.
	                                    frame = 5;
	                                    if (game.player.getState() != 8) {
	                                        game.player.gaugeCurrent -= attackPower + game.turnRoll;
	                                        if (game.turnRoll < 5) {
	                                            FloatingText text = new FloatingText(attackPower + game.turnRoll, game.player.getEffectX() + game.player.getHitW() / 2, game.player.getPosY() - game.player.getHitH(), 15, 19, 0, game);
	                                            game.effects.addElement(text);
	                                        } else {
	                                            FloatingText text = new FloatingText(attackPower + game.turnRoll, game.player.getEffectX() + game.player.getHitW() / 2, game.player.getPosY() - game.player.getHitH(), 23, 28, 1, game);
	                                            game.effects.addElement(text);
	                                        }
	                                        if(game.player.gaugeCurrent<=0){
	                                            game.player.setState(((byte) (12)));
	                                        }
	                                        else{
	                                            game.player.setState(((byte) (11)));
	                                        }
	                                    }
	                                } else {
	                                    posX += 10;
	                                }
	                            } else {
	                                if (posY > baseY) {
	                                    posY -= 5;
	                                    if (posY < baseY)
	                                        posY = baseY;
	                                }
	                                if (posY < baseY) {
	                                    posY += 5;
	                                    if (posY > baseY)
	                                        posY = baseY;
	                                }
	                                if (posX > baseX) {
	                                    posX -= 10;
	                                    if (posX < baseX)
	                                        posX = baseX;
	                                }
	                                if (posX < baseX) {
	                                    posY += 10;
	                                    if (posX > baseX)
	                                        posX = baseX;
	                                }
	                                if (posX == baseX && posY == baseY) {
	                                    mode = 0;
	                                    facing = 1;
	                                    done2 = true;
	                                }
	                            }
	                            break;

	                        case 2:
	                            if (frame < 5 || frame > 6)
	                                frame = 5;
	                            if (frame == 6 && frameTick >= 2) {
	                                mode = 1;
	                                facing = 0;
	                                // The run restarts at frame 0 with whatever direction active2
	                                // held. If active2 is true, the next advance reaches -1 and
	                                // bounces to 1.
	                                frame = 0;
	                            }
	                            break;

	                        case 3:
	                            stepCount++;
	                            // Nine-call knockback, ending on idle frame 11.
	                            if (stepCount > 8) {
	                                stepCount = 0;
	                                mode = 0;
	                                frame = 11;
	                                posX = baseX;
	                                posY = baseY;
	                                break;
	                            }
	                            frame = 7;
	                            if (facing == 0) {
	                                posX += 2;
	                            } else {
	                                posX -= 2;
	                                if (posX + game.enemy2FrameOffset[facing][frame] + game.offsetX < 0)
	                                    posX = -game.enemy2FrameOffset[facing][frame] - game.offsetX;
	                            }
	                            break;

	                        case 4:
	                            // The guard holds frames 3..4 and resets any other frame to 3.
	                            if (frame >= 3 && frame <= 4)
	                                break;
	                            frame = 3;
	                            break;

	                        case 5:
	                            if (frame < 8 || frame > 10)
	                                frame = 8;
	                            if (frame == 10 && frameTick >= 2) {
	                                paused = true;
	                                // count2 takes 5..8, with a 49 in 100 chance.
	                                if (Math.abs(game.random.nextInt()) % 100 > 50)
	                                    count2 = Math.abs(game.random.nextInt()) % 4 + 5;
	                                // On stage 3 with skill entry 10 open, only dropType 10 is
	                                // rolled (29 in 100); otherwise dropType 1 comes at 19 in 100.
	                                // Stage 2 works the same way with entry 4 and dropType 8 at 49
	                                // in 100.
	                                if (game.stageIndex == 3) {
	                                    if (game.skills.contains(10) && !game.skills.completed[game.skills.indexOf(10)]) {
	                                        if (Math.abs(game.random.nextInt()) % 100 > 70)
	                                            dropType = 10;
	                                        break;
	                                    }
	                                    if (Math.abs(game.random.nextInt()) % 100 > 80)
	                                        dropType = 1;
	                                    break;
	                                }
	                                if (game.stageIndex == 2) {
	                                    if (game.skills.contains(4) && !game.skills.completed[game.skills.indexOf(4)]) {
	                                        if (Math.abs(game.random.nextInt()) % 100 > 50)
	                                            dropType = 8;
	                                        break;
	                                    }
	                                    if (Math.abs(game.random.nextInt()) % 100 > 80)
	                                        dropType = 1;
	                                    break;
	                                }
	                                if (Math.abs(game.random.nextInt()) % 100 > 80)
	                                    dropType = 1;
	                            }
	                            break;

	                        case 6:
	                            frame = 7;
	                            actionTick++;
	                            if (actionTick == 4) {
	                                active = true;
	                                break;
	                            }
	                            if (actionTick == 21) {
	                                damageTaken -= game.player.introDuration + game.turnRoll;
	                                if (game.player.introDuration > 200) {
	                                    FloatingText text = new FloatingText(game.player.introDuration + game.turnRoll, posX + hitWidth / 2, posY - hitHeight, 23, 28, 1, game);
	                                    game.effects.addElement(text);
	                                } else {
	                                    FloatingText text = new FloatingText(game.player.introDuration + game.turnRoll, posX + hitWidth / 2, posY - hitHeight, 15, 19, 0, game);
	                                    game.effects.addElement(text);
	                                }
	                                active = false;
	                                break;
	                            }
	                            if (actionTick == 29) {
	                                if (damageTaken <= 0) {
	                                    mode = 5;
	                                } else {
	                                    mode = 0;
	                                }
	                                actionTick = -1;
	                            }
	                            break;
	                    }
	                    // Same refresh, from the enemy2 tables.
	                    hitWidth = game.enemy2FramePos[frame][2];
	                    hitHeight = game.enemy2FramePos[frame][3];
	                    hitOffset = game.enemy2FrameOffset[facing][frame];
	                    return;

	                case 3:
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
	                    switch (mode) {
	                        case 0:
	                            // Idle loops frames 10 and 11.
	                            if (frame < 10 || frame > 11)
	                                frame = 10;
	                            elapsed2++;
	                            if (elapsed2 > 20)
	                                elapsed2 = 0;
	                            break;

	                        case 1:
	                            if (frame < 0) {
	                                frame = 1;
	                                active2 = false;
	                            }
	                            if (frame > 2) {
	                                frame = 1;
	                                active2 = true;
	                            }
	                            if (facing == 1) {
	                                if (posY > game.player.getPosY()) {
	                                    posY -= 5;
	                                    if (posY < game.player.getPosY())
	                                        posY = game.player.getPosY();
	                                }
	                                if (posY < game.player.getPosY()) {
	                                    posY += 5;
	                                    if (posY > game.player.getPosY())
	                                        posY = game.player.getPosY();
	                                }
	                                // This type tests contact with the full frame width, unlike
	                                // types 2, 4, 5, 6, 8 and 9.
	                                if (GraphicsUtil.isRectOverlapping(posX + game.enemy3FrameOffset[facing][frame], posY, game.enemy3FramePos[frame][2], game.enemy3FramePos[frame][3], game.player.getPosX(), game.player.getPosY(), game.player.getHitW(), game.player.getHitH(), 1)) {
	                                    mode = 2;
	                                    // The strike span for this type is 3..4.
	                                    frame = 3;
	                                    if (game.player.getState() != 8) {
	                                        game.player.gaugeCurrent -= attackPower + game.turnRoll;
	                                        if (game.turnRoll < 5) {
	                                            FloatingText text = new FloatingText(attackPower + game.turnRoll, game.player.getEffectX() + game.player.getHitW() / 2, game.player.getPosY() - game.player.getHitH(), 15, 19, 0, game);
	                                            game.effects.addElement(text);
	                                        } else {
	                                            FloatingText text = new FloatingText(attackPower + game.turnRoll, game.player.getEffectX() + game.player.getHitW() / 2, game.player.getPosY() - game.player.getHitH(), 23, 28, 1, game);
	                                            game.effects.addElement(text);
	                                        }
	                                        if(game.player.gaugeCurrent<=0){
	                                            game.player.setState(((byte) (12)));
	                                        }
	                                        else{
	                                            game.player.setState(((byte) (11)));
	                                        }
	                                    }
	                                } else {
	                                    posX += 10;
	                                }
	                            } else {
	                                if (posY > baseY) {
	                                    posY -= 5;
	                                    if (posY < baseY)
	                                        posY = baseY;
	                                }
	                                if (posY < baseY) {
	                                    posY += 5;
	                                    if (posY > baseY)
	                                        posY = baseY;
	                                }
	                                if (posX > baseX) {
	                                    posX -= 10;
	                                    if (posX < baseX)
	                                        posX = baseX;
	                                }
	                                if (posX < baseX) {
	                                    posY += 10;
	                                    if (posX > baseX)
	                                        posX = baseX;
	                                }
	                                if (posX == baseX && posY == baseY) {
	                                    mode = 0;
	                                    facing = 1;
	                                    done2 = true;
	                                }
	                            }
	                            break;

	                        case 2:
	                            if (frame < 3 || frame > 4)
	                                frame = 3;
	                            if (frame == 4 && frameTick >= 2) {
	                                mode = 1;
	                                facing = 0;
	                                frame = 0;
	                            }
	                            break;

	                        case 3:
	                            stepCount++;
	                            if (stepCount > 8) {
	                                stepCount = 0;
	                                mode = 0;
	                                frame = 10;
	                                posX = baseX;
	                                posY = baseY;
	                                break;
	                            }
	                            frame = 5;
	                            if (facing == 0) {
	                                posX += 2;
	                            } else {
	                                posX -= 2;
	                                if (posX + game.enemy3FrameOffset[facing][frame] + game.offsetX < 0)
	                                    posX = -game.enemy3FrameOffset[facing][frame] - game.offsetX;
	                            }
	                            break;

	                        case 4:
	                            // The guard pins frame 6 on every tick, undoing the advance above
	                            // each time.
	                            frame = 6;
	                            break;

	                        case 5:
	                            if (frame < 7 || frame > 9)
	                                frame = 7;
	                            if (frame == 9 && frameTick >= 2) {
	                                paused = true;
	                                // count2 takes 10..14, with a 49 in 100 chance.
	                                if (Math.abs(game.random.nextInt()) % 100 > 50)
	                                    count2 = Math.abs(game.random.nextInt()) % 5 + 10;
	                                // Stage 3 checks skill entry 10 first (dropType 10 at 29 in
	                                // 100), otherwise dropType 3 at 19 in 100. Other stages reach
	                                // the else-if with the same 19 in 100 chance.
	                                if (game.stageIndex == 3) {
	                                    if (game.skills.contains(10) && !game.skills.completed[game.skills.indexOf(10)]) {
	                                        if (Math.abs(game.random.nextInt()) % 100 > 70)
	                                            dropType = 10;
	                                        break;
	                                    }
	                                    if (Math.abs(game.random.nextInt()) % 100 > 80)
	                                        dropType = 3;
	                                } else if (Math.abs(game.random.nextInt()) % 100 > 80)
	                                    dropType = 3;
	                            }
	                            break;

	                        case 6:
	                            frame = 5;
	                            actionTick++;
	                            if (actionTick == 4) {
	                                active = true;
	                                break;
	                            }
	                            if (actionTick == 21) {
	                                damageTaken -= game.player.introDuration + game.turnRoll;
	                                if (game.player.introDuration > 200) {
	                                    FloatingText text = new FloatingText(game.player.introDuration + game.turnRoll, posX + hitWidth / 2, posY - hitHeight, 23, 28, 1, game);
	                                    game.effects.addElement(text);
	                                } else {
	                                    FloatingText text = new FloatingText(game.player.introDuration + game.turnRoll, posX + hitWidth / 2, posY - hitHeight, 15, 19, 0, game);
	                                    game.effects.addElement(text);
	                                }
	                                active = false;
	                                break;
	                            }
	                            if (actionTick == 29) {
	                                if (damageTaken <= 0) {
	                                    mode = 5;
	                                } else {
	                                    mode = 0;
	                                }
	                                actionTick = -1;
	                            }
	                            break;
	                    }
	                    hitWidth = game.enemy3FramePos[frame][2];
	                    hitHeight = game.enemy3FramePos[frame][3];
	                    hitOffset = game.enemy3FrameOffset[facing][frame];
	                    return;

	                case 4:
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
	                    switch (mode) {
	                        case 0:
	                            // Idle loops frames 8 and 9.
	                            if (frame < 8 || frame > 9)
	                                frame = 8;
	                            elapsed2++;
	                            if (elapsed2 > 20)
	                                elapsed2 = 0;
	                            break;

	                        case 1:
	                            // The run bounces in 5..7 around frame 6: 6, 5, 6, 7, 6, 5, and so
	                            // on.
	                            if (frame < 5) {
	                                frame = 6;
	                                active2 = false;
	                            }
	                            if (frame > 7) {
	                                frame = 6;
	                                active2 = true;
	                            }
	                            if (facing == 1) {
	                                if (posY > game.player.getPosY()) {
	                                    posY -= 5;
	                                    if (posY < game.player.getPosY())
	                                        posY = game.player.getPosY();
	                                }
	                                if (posY < game.player.getPosY()) {
	                                    posY += 5;
	                                    if (posY > game.player.getPosY())
	                                        posY = game.player.getPosY();
	                                }
	                                // The contact test uses the frame width minus 10.
	                                if (GraphicsUtil.isRectOverlapping(posX + game.enemy4FrameOffset[facing][frame], posY, game.enemy4FramePos[frame][2] - 10, game.enemy4FramePos[frame][3], game.player.getPosX(), game.player.getPosY(), game.player.getHitW(), game.player.getHitH(), 1)) {
	                                    mode = 2;
	                                    frame = 3;
	                                    if (game.player.getState() != 8) {
	                                        game.player.gaugeCurrent -= attackPower + game.turnRoll;
	                                        if (game.turnRoll < 5) {
	                                            FloatingText text = new FloatingText(attackPower + game.turnRoll, game.player.getEffectX() + game.player.getHitW() / 2, game.player.getPosY() - game.player.getHitH(), 15, 19, 0, game);
	                                            game.effects.addElement(text);
	                                        } else {
	                                            FloatingText text = new FloatingText(attackPower + game.turnRoll, game.player.getEffectX() + game.player.getHitW() / 2, game.player.getPosY() - game.player.getHitH(), 23, 28, 1, game);
	                                            game.effects.addElement(text);
	                                        }
	                                        if(game.player.gaugeCurrent<=0){
	                                            game.player.setState(((byte) (12)));
	                                        }
	                                        else{
	                                            game.player.setState(((byte) (11)));
	                                        }
	                                    }
	                                } else {
	                                    posX += 10;
	                                }
	                            } else {
	                                if (posY > baseY) {
	                                    posY -= 5;
	                                    if (posY < baseY)
	                                        posY = baseY;
	                                }
	                                if (posY < baseY) {
	                                    posY += 5;
	                                    if (posY > baseY)
	                                        posY = baseY;
	                                }
	                                if (posX > baseX) {
	                                    posX -= 10;
	                                    if (posX < baseX)
	                                        posX = baseX;
	                                }
	                                if (posX < baseX) {
	                                    posY += 10;
	                                    if (posX > baseX)
	                                        posX = baseX;
	                                }
	                                if (posX == baseX && posY == baseY) {
	                                    mode = 0;
	                                    facing = 1;
	                                    done2 = true;
	                                }
	                            }
	                            break;

	                        case 2:
	                            if (frame < 3 || frame > 4)
	                                frame = 3;
	                            if (frame == 4 && frameTick >= 2) {
	                                mode = 1;
	                                facing = 0;
	                                // Frame 0 is below the run span. On the next tick the run
	                                // check moves it to 6 and sets active2 to false.
	                                frame = 0;
	                            }
	                            break;

	                        case 3:
	                            stepCount++;
	                            if (stepCount > 8) {
	                                stepCount = 0;
	                                mode = 0;
	                                frame = 8;
	                                posX = baseX;
	                                posY = baseY;
	                                break;
	                            }
	                            // Frame 0 serves as both the knockback and the being-hit pose for
	                            // this type.
	                            frame = 0;
	                            if (facing == 0) {
	                                posX += 2;
	                            } else {
	                                posX -= 2;
	                                if (posX + game.enemy4FrameOffset[facing][frame] + game.offsetX < 0)
	                                    posX = -game.enemy4FrameOffset[facing][frame] - game.offsetX;
	                            }
	                            break;

	                        case 4:
	                            // The guard holds frames 1..2 and resets any other frame to 1.
	                            if (frame >= 1 && frame <= 2)
	                                break;
	                            frame = 1;
	                            break;

	                        case 5:
	                            if (frame < 10 || frame > 12)
	                                frame = 10;
	                            if (frame == 12 && frameTick >= 2) {
	                                paused = true;
	                                // count2 takes 4..8, with a 49 in 100 chance.
	                                if (Math.abs(game.random.nextInt()) % 100 > 50)
	                                    count2 = Math.abs(game.random.nextInt()) % 5 + 4;
	                                if (game.stageIndex == 3) {
	                                    if (game.skills.contains(10) && !game.skills.completed[game.skills.indexOf(10)]) {
	                                        if (Math.abs(game.random.nextInt()) % 100 > 70)
	                                            dropType = 10;
	                                        break;
	                                    }
	                                    // After the skill checks, dropType 1 comes at 9 in 100,
	                                    // otherwise dropType 3 at 19 in 100, about 17 in 100
	                                    // overall. Stage 2 uses entry 4 and dropType 8 in place of
	                                    // entry 10.
	                                    if (Math.abs(game.random.nextInt()) % 100 > 90) {
	                                        dropType = 1;
	                                        break;
	                                    }
	                                    if (Math.abs(game.random.nextInt()) % 100 > 80)
	                                        dropType = 3;
	                                    break;
	                                }
	                                if (game.stageIndex == 2) {
	                                    if (game.skills.contains(4) && !game.skills.completed[game.skills.indexOf(4)]) {
	                                        if (Math.abs(game.random.nextInt()) % 100 > 50)
	                                            dropType = 8;
	                                        break;
	                                    }
	                                    if (Math.abs(game.random.nextInt()) % 100 > 90) {
	                                        dropType = 1;
	                                        break;
	                                    }
	                                    if (Math.abs(game.random.nextInt()) % 100 > 80)
	                                        dropType = 3;
	                                    break;
	                                }
	                                if (Math.abs(game.random.nextInt()) % 100 > 90) {
	                                    dropType = 1;
	                                    break;
	                                }
	                                if (Math.abs(game.random.nextInt()) % 100 > 80)
	                                    dropType = 3;
	                            }
	                            break;

	                        case 6:
	                            frame = 0;
	                            actionTick++;
	                            if (actionTick == 4) {
	                                active = true;
	                                break;
	                            }
	                            if (actionTick == 21) {
	                                damageTaken -= game.player.introDuration + game.turnRoll;
	                                if (game.player.introDuration > 200) {
	                                    FloatingText text = new FloatingText(game.player.introDuration + game.turnRoll, posX + hitWidth / 2, posY - hitHeight, 23, 28, 1, game);
	                                    game.effects.addElement(text);
	                                } else {
	                                    FloatingText text = new FloatingText(game.player.introDuration + game.turnRoll, posX + hitWidth / 2, posY - hitHeight, 15, 19, 0, game);
	                                    game.effects.addElement(text);
	                                }
	                                active = false;
	                                break;
	                            }
	                            if (actionTick == 29) {
	                                if (damageTaken <= 0) {
	                                    mode = 5;
	                                } else {
	                                    mode = 0;
	                                }
	                                actionTick = -1;
	                            }
	                            break;
	                    }
	                    hitWidth = game.enemy4FramePos[frame][2];
	                    hitHeight = game.enemy4FramePos[frame][3];
	                    hitOffset = game.enemy4FrameOffset[facing][frame];
	                    return;

	                case 5:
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
	                    switch (mode) {
	                        case 0:
	                            // Idle loops frames 3 and 4.
	                            if (frame < 3 || frame > 4)
	                                frame = 3;
	                            elapsed2++;
	                            if (elapsed2 > 20)
	                                elapsed2 = 0;
	                            break;

	                        case 1:
	                            if (frame < 0) {
	                                frame = 1;
	                                active2 = false;
	                            }
	                            if (frame > 2) {
	                                frame = 1;
	                                active2 = true;
	                            }
	                            if (facing == 1) {
	                                if (posY > game.player.getPosY()) {
	                                    posY -= 5;
	                                    if (posY < game.player.getPosY())
	                                        posY = game.player.getPosY();
	                                }
	                                if (posY < game.player.getPosY()) {
	                                    posY += 5;
	                                    if (posY > game.player.getPosY())
	                                        posY = game.player.getPosY();
	                                }
	                                if (GraphicsUtil.isRectOverlapping(posX + game.enemy5FrameOffset[facing][frame], posY, game.enemy5FramePos[frame][2] - 10, game.enemy5FramePos[frame][3], game.player.getPosX(), game.player.getPosY(), game.player.getHitW(), game.player.getHitH(), 1)) {
	                                    mode = 2;
	                                    // Frame 3 is outside the strike span 5..7. This tick's hit
	                                    // box uses it, and the next tick's strike check moves it
	                                    // to 5.
	                                    frame = 3;
	                                    if (game.player.getState() != 8) {
	                                        game.player.gaugeCurrent -= attackPower + game.turnRoll;
	                                        if (game.turnRoll < 5) {
	                                            FloatingText text = new FloatingText(attackPower + game.turnRoll, game.player.getEffectX() + game.player.getHitW() / 2, game.player.getPosY() - game.player.getHitH(), 15, 19, 0, game);
	                                            game.effects.addElement(text);
	                                        } else {
	                                            FloatingText text = new FloatingText(attackPower + game.turnRoll, game.player.getEffectX() + game.player.getHitW() / 2, game.player.getPosY() - game.player.getHitH(), 23, 28, 1, game);
	                                            game.effects.addElement(text);
	                                        }
	                                        if(game.player.gaugeCurrent<=0){
	                                            game.player.setState(((byte) (12)));
	                                        }
	                                        else{
	                                            game.player.setState(((byte) (11)));
	                                        }
	                                    }
	                                } else {
	                                    posX += 10;
	                                }
	                            } else {
	                                if (posY > baseY) {
	                                    posY -= 5;
	                                    if (posY < baseY)
	                                        posY = baseY;
	                                }
	                                if (posY < baseY) {
	                                    posY += 5;
	                                    if (posY > baseY)
	                                        posY = baseY;
	                                }
	                                if (posX > baseX) {
	                                    posX -= 10;
	                                    if (posX < baseX)
	                                        posX = baseX;
	                                }
	                                if (posX < baseX) {
	                                    posY += 10;
	                                    if (posX > baseX)
	                                        posX = baseX;
	                                }
	                                if (posX == baseX && posY == baseY) {
	                                    mode = 0;
	                                    facing = 1;
	                                    done2 = true;
	                                }
	                            }
	                            break;

	                        case 2:
	                            // The strike ends after frame 7 has shown for three ticks.
	                            if (frame < 5 || frame > 7)
	                                frame = 5;
	                            if (frame == 7 && frameTick >= 2) {
	                                mode = 1;
	                                facing = 0;
	                                frame = 0;
	                            }
	                            break;

	                        case 3:
	                            stepCount++;
	                            // Nine-call knockback, ending on idle frame 3.
	                            if (stepCount > 8) {
	                                stepCount = 0;
	                                mode = 0;
	                                frame = 3;
	                                posX = baseX;
	                                posY = baseY;
	                                break;
	                            }
	                            // Frame 8 serves as both the knockback and the being-hit pose for
	                            // this type.
	                            frame = 8;
	                            if (facing == 0) {
	                                posX += 2;
	                            } else {
	                                posX -= 2;
	                                if (posX + game.enemy5FrameOffset[facing][frame] + game.offsetX < 0)
	                                    posX = -game.enemy5FrameOffset[facing][frame] - game.offsetX;
	                            }
	                            break;

	                        case 4:
	                            // The guard shares frames 5..7 with the strike.
	                            if (frame >= 5 && frame <= 7)
	                                break;
	                            frame = 5;
	                            break;

	                        case 5:
	                            if (frame < 9 || frame > 11)
	                                frame = 9;
	                            if (frame == 11 && frameTick >= 2) {
	                                paused = true;
	                                // count2 takes 10..16, with a 49 in 100 chance.
	                                if (Math.abs(game.random.nextInt()) % 100 > 50)
	                                    count2 = Math.abs(game.random.nextInt()) % 7 + 10;
	                                if (game.stageIndex == 3) {
	                                    if (game.skills.contains(10) && !game.skills.completed[game.skills.indexOf(10)]) {
	                                        if (Math.abs(game.random.nextInt()) % 100 > 70)
	                                            dropType = 10;
	                                        break;
	                                    }
	                                    // dropType 4 comes at 4 in 100, otherwise dropType 1 at 14
	                                    // in 100, about 13 in 100 overall (0.96 × 0.14). Other
	                                    // stages use the same rolls without the skill check.
	                                    if (Math.abs(game.random.nextInt()) % 100 > 95) {
	                                        dropType = 4;
	                                        break;
	                                    }
	                                    if (Math.abs(game.random.nextInt()) % 100 > 85)
	                                        dropType = 1;
	                                    break;
	                                }
	                                if (Math.abs(game.random.nextInt()) % 100 > 95) {
	                                    dropType = 4;
	                                    break;
	                                }
	                                if (Math.abs(game.random.nextInt()) % 100 > 85)
	                                    dropType = 1;
	                            }
	                            break;

	                        case 6:
	                            frame = 8;
	                            actionTick++;
	                            if (actionTick == 4) {
	                                active = true;
	                                break;
	                            }
	                            if (actionTick == 21) {
	                                damageTaken -= game.player.introDuration + game.turnRoll;
	                                if (game.player.introDuration > 200) {
	                                    FloatingText text = new FloatingText(game.player.introDuration + game.turnRoll, posX + hitWidth / 2, posY - hitHeight, 23, 28, 1, game);
	                                    game.effects.addElement(text);
	                                } else {
	                                    FloatingText text = new FloatingText(game.player.introDuration + game.turnRoll, posX + hitWidth / 2, posY - hitHeight, 15, 19, 0, game);
	                                    game.effects.addElement(text);
	                                }
	                                active = false;
	                                break;
	                            }
	                            if (actionTick == 29) {
	                                if (damageTaken <= 0) {
	                                    mode = 5;
	                                } else {
	                                    mode = 0;
	                                }
	                                actionTick = -1;
	                            }
	                            break;
	                    }
	                    hitWidth = game.enemy5FramePos[frame][2];
	                    hitHeight = game.enemy5FramePos[frame][3];
	                    hitOffset = game.enemy5FrameOffset[facing][frame];
	                    return;

	                case 6:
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
	                    switch (mode) {
	                        case 0:
	                            if (frame < 3 || frame > 4)
	                                frame = 3;
	                            elapsed2++;
	                            if (elapsed2 > 20)
	                                elapsed2 = 0;
	                            break;

	                        case 1:
	                            if (frame < 0) {
	                                frame = 1;
	                                active2 = false;
	                            }
	                            if (frame > 2) {
	                                frame = 1;
	                                active2 = true;
	                            }
	                            if (facing == 1) {
	                                if (posY > game.player.getPosY()) {
	                                    posY -= 5;
	                                    if (posY < game.player.getPosY())
	                                        posY = game.player.getPosY();
	                                }
	                                if (posY < game.player.getPosY()) {
	                                    posY += 5;
	                                    if (posY > game.player.getPosY())
	                                        posY = game.player.getPosY();
	                                }
	                                // The contact test uses the frame width minus 10.
	                                if (GraphicsUtil.isRectOverlapping(posX + game.enemy6FrameOffset[facing][frame], posY, game.enemy6FramePos[frame][2] - 10, game.enemy6FramePos[frame][3], game.player.getPosX(), game.player.getPosY(), game.player.getHitW(), game.player.getHitH(), 1)) {
	                                    mode = 2;
	                                    // As with type 5, frame 3 lies outside the strike span
	                                    // 5..7 and is moved to 5 on the next tick.
	                                    frame = 3;
	                                    if (game.player.getState() != 8) {
	                                        game.player.gaugeCurrent -= attackPower + game.turnRoll;
	                                        if (game.turnRoll < 5) {
	                                            FloatingText text = new FloatingText(attackPower + game.turnRoll, game.player.getEffectX() + game.player.getHitW() / 2, game.player.getPosY() - game.player.getHitH(), 15, 19, 0, game);
	                                            game.effects.addElement(text);
	                                        } else {
	                                            FloatingText text = new FloatingText(attackPower + game.turnRoll, game.player.getEffectX() + game.player.getHitW() / 2, game.player.getPosY() - game.player.getHitH(), 23, 28, 1, game);
	                                            game.effects.addElement(text);
	                                        }
	                                        if(game.player.gaugeCurrent<=0){
	                                            game.player.setState(((byte) (12)));
	                                        }
	                                        else{
	                                            game.player.setState(((byte) (11)));
	                                        }
	                                    }
	                                } else {
	                                    posX += 10;
	                                }
	                            } else {
	                                if (posY > baseY) {
	                                    posY -= 5;
	                                    if (posY < baseY)
	                                        posY = baseY;
	                                }
	                                if (posY < baseY) {
	                                    posY += 5;
	                                    if (posY > baseY)
	                                        posY = baseY;
	                                }
	                                if (posX > baseX) {
	                                    posX -= 10;
	                                    if (posX < baseX)
	                                        posX = baseX;
	                                }
	                                if (posX < baseX) {
	                                    posY += 10;
	                                    if (posX > baseX)
	                                        posX = baseX;
	                                }
	                                if (posX == baseX && posY == baseY) {
	                                    mode = 0;
	                                    facing = 1;
	                                    done2 = true;
	                                }
	                            }
	                            break;

	                        case 2:
	                            if (frame < 5 || frame > 7)
	                                frame = 5;
	                            if (frame == 7 && frameTick >= 2) {
	                                mode = 1;
	                                facing = 0;
	                                frame = 0;
	                            }
	                            break;

	                        case 3:
	                            stepCount++;
	                            if (stepCount > 8) {
	                                stepCount = 0;
	                                mode = 0;
	                                frame = 3;
	                                posX = baseX;
	                                posY = baseY;
	                                break;
	                            }
	                            frame = 8;
	                            if (facing == 0) {
	                                posX += 2;
	                            } else {
	                                posX -= 2;
	                                if (posX + game.enemy6FrameOffset[facing][frame] + game.offsetX < 0)
	                                    posX = -game.enemy6FrameOffset[facing][frame] - game.offsetX;
	                            }
	                            break;

	                        case 4:
	                            if (frame >= 5 && frame <= 7)
	                                break;
	                            frame = 5;
	                            break;

	                        case 5:
	                            if (frame < 9 || frame > 11)
	                                frame = 9;
	                            if (frame == 11 && frameTick >= 2) {
	                                paused = true;
	                                // count2 takes 12..18, with a 49 in 100 chance.
	                                if (Math.abs(game.random.nextInt()) % 100 > 50)
	                                    count2 = Math.abs(game.random.nextInt()) % 7 + 12;
	                                // This type has no stage or skill checks: dropType 5 comes at
	                                // 4 in 100, otherwise dropType 3 at 14 in 100.
	                                if (Math.abs(game.random.nextInt()) % 100 > 95) {
	                                    dropType = 5;
	                                    break;
	                                }
	                                if (Math.abs(game.random.nextInt()) % 100 > 85)
	                                    dropType = 3;
	                            }
	                            break;

	                        case 6:
	                            frame = 8;
	                            actionTick++;
	                            if (actionTick == 4) {
	                                active = true;
	                                break;
	                            }
	                            if (actionTick == 21) {
	                                damageTaken -= game.player.introDuration + game.turnRoll;
	                                if (game.player.introDuration > 200) {
	                                    FloatingText text = new FloatingText(game.player.introDuration + game.turnRoll, posX + hitWidth / 2, posY - hitHeight, 23, 28, 1, game);
	                                    game.effects.addElement(text);
	                                } else {
	                                    FloatingText text = new FloatingText(game.player.introDuration + game.turnRoll, posX + hitWidth / 2, posY - hitHeight, 15, 19, 0, game);
	                                    game.effects.addElement(text);
	                                }
	                                active = false;
	                                break;
	                            }
	                            if (actionTick == 29) {
	                                if (damageTaken <= 0) {
	                                    mode = 5;
	                                } else {
	                                    mode = 0;
	                                }
	                                actionTick = -1;
	                            }
	                            break;
	                    }
	                    hitWidth = game.enemy6FramePos[frame][2];
	                    hitHeight = game.enemy6FramePos[frame][3];
	                    hitOffset = game.enemy6FrameOffset[facing][frame];
	                    return;

	                case 7:
	                    frameTick++;
	                    // the dying animation runs slower
	                    if (mode != 5) {
	                        // Outside dying, frames advance every third tick as in the other
	                        // types; dying advances only every ninth.
	                        if (frameTick > 2) {
	                            frameTick = 0;
	                            frame++;
	                        }
	                    } else if (frameTick > 8) {
	                        frameTick = 0;
	                        frame++;
	                    }
	                    switch (mode) {
	                        case 0:
	                            if (frame < 0 || frame > 1)
	                                frame = 0;
	                            elapsed2++;
	                            if (elapsed2 > 20)
	                                elapsed2 = 0;
	                            break;

	                        case 1:
	                            // The run uses frames 2..3 and always counts up; this type has no
	                            // bounce.
	                            if (frame < 2 || frame > 3)
	                                frame = 2;
	                            if (facing == 1) {
	                                if (posY > game.player.getPosY()) {
	                                    posY -= 5;
	                                    if (posY < game.player.getPosY())
	                                        posY = game.player.getPosY();
	                                }
	                                if (posY < game.player.getPosY()) {
	                                    posY += 5;
	                                    if (posY > game.player.getPosY())
	                                        posY = game.player.getPosY();
	                                }
	                                if (GraphicsUtil.isRectOverlapping(posX + game.enemy7FrameOffset[facing][frame], posY, game.enemy7FramePos[frame][2], game.enemy7FramePos[frame][3], game.player.getPosX(), game.player.getPosY(), game.player.getHitW(), game.player.getHitH(), 1)) {
	                                    mode = 2;
	                                    // This type deals no damage on contact; damage comes
	                                    // during the strike animation.
	                                    frame = 3;
	                                } else {
	                                    posX += 10;
	                                }
	                            } else {
	                                if (posY > baseY) {
	                                    posY -= 5;
	                                    if (posY < baseY)
	                                        posY = baseY;
	                                }
	                                if (posY < baseY) {
	                                    posY += 5;
	                                    if (posY > baseY)
	                                        posY = baseY;
	                                }
	                                if (posX > baseX) {
	                                    posX -= 10;
	                                    if (posX < baseX)
	                                        posX = baseX;
	                                }
	                                if (posX < baseX) {
	                                    posY += 10;
	                                    if (posX > baseX)
	                                        posX = baseX;
	                                }
	                                if (posX == baseX && posY == baseY) {
	                                    mode = 0;
	                                    facing = 1;
	                                    done2 = true;
	                                }
	                            }
	                            break;

	                        case 2:
	                            // The strike span is 8..10. The frame 3 set on contact is moved to
	                            // 8 on the next tick.
	                            if (frame < 8 || frame > 10)
	                                frame = 8;
	                            // damage is dealt on the first tick of the striking frame
	                            if (frame == 9 && frameTick == 0) {
	                                // frameTick is 0 only on the tick the frame advanced, so this
	                                // damage is applied once per strike.
	                                if (game.player.getState() != 8) {
	                                    game.player.gaugeCurrent -= attackPower + game.turnRoll;
	                                    if (game.turnRoll < 5) {
	                                        FloatingText text = new FloatingText(attackPower + game.turnRoll, game.player.getEffectX() + game.player.getHitW() / 2, game.player.getPosY() - game.player.getHitH(), 15, 19, 0, game);
	                                        game.effects.addElement(text);
	                                    } else {
	                                        FloatingText text = new FloatingText(attackPower + game.turnRoll, game.player.getEffectX() + game.player.getHitW() / 2, game.player.getPosY() - game.player.getHitH(), 23, 28, 1, game);
	                                        game.effects.addElement(text);
	                                    }
	                                    if(game.player.gaugeCurrent<=0){
	                                        game.player.setState(((byte) (12)));
	                                    }
	                                    else{
	                                        game.player.setState(((byte) (11)));
	                                    }
	                                }
	                            }
	                            // The strike ends after frame 10 has shown for three ticks.
	                            if (frame == 10 && frameTick >= 2) {
	                                mode = 1;
	                                facing = 0;
	                                frame = 0;
	                            }
	                            break;

	                        case 3:
	                            stepCount++;
	                            if (stepCount > 8) {
	                                stepCount = 0;
	                                mode = 0;
	                                frame = 0;
	                                posX = baseX;
	                                posY = baseY;
	                                break;
	                            }
	                            // Frame 6 serves as both the knockback and the being-hit pose for
	                            // this type.
	                            frame = 6;
	                            if (facing == 0) {
	                                posX += 2;
	                            } else {
	                                posX -= 2;
	                                if (posX + game.enemy7FrameOffset[facing][frame] + game.offsetX < 0)
	                                    posX = -game.enemy7FrameOffset[facing][frame] - game.offsetX;
	                            }
	                            break;

	                        case 4:
	                            // The guard holds frames 4..5 and resets any other frame to 4.
	                            if (frame >= 4 && frame <= 5)
	                                break;
	                            frame = 4;
	                            break;

	                        case 5:
	                            // Dying shows only frame 7. The frame is fixed on every tick, so
	                            // the check below depends on frameTick alone.
	                            frame = 7;
	                            // Other modes leave frameTick at 0, 1 or 2, so the death completes
	                            // six to eight ticks after this mode starts, when frameTick
	                            // reaches 8.
	                            if (frame == 7 && frameTick >= 8) {
	                                paused = true;
	                                // While skill entry 1 is open, count2 takes 1..3 at 49 in 100
	                                // and dropType 7 comes at 49 in 100, skipping the dropType 2
	                                // roll. Otherwise count2 is rolled the same way and dropType 2
	                                // comes at 19 in 100. This type does not check the stage.
	                                if (game.skills.contains(1) && !game.skills.completed[game.skills.indexOf(1)]) {
	                                    if (Math.abs(game.random.nextInt()) % 100 > 50)
	                                        count2 = Math.abs(game.random.nextInt()) % 3 + 1;
	                                    if (Math.abs(game.random.nextInt()) % 100 > 50)
	                                        dropType = 7;
	                                    break;
	                                }
	                                if (Math.abs(game.random.nextInt()) % 100 > 50)
	                                    count2 = Math.abs(game.random.nextInt()) % 3 + 1;
	                                if (Math.abs(game.random.nextInt()) % 100 > 80)
	                                    dropType = 2;
	                            }
	                            break;

	                        case 6:
	                            frame = 6;
	                            actionTick++;
	                            if (actionTick == 4) {
	                                active = true;
	                                break;
	                            }
	                            if (actionTick == 21) {
	                                damageTaken -= game.player.introDuration + game.turnRoll;
	                                if (game.player.introDuration > 200) {
	                                    FloatingText text = new FloatingText(game.player.introDuration + game.turnRoll, posX + hitWidth / 2, posY - hitHeight, 23, 28, 1, game);
	                                    game.effects.addElement(text);
	                                } else {
	                                    FloatingText text = new FloatingText(game.player.introDuration + game.turnRoll, posX + hitWidth / 2, posY - hitHeight, 15, 19, 0, game);
	                                    game.effects.addElement(text);
	                                }
	                                active = false;
	                                break;
	                            }
	                            if (actionTick == 29) {
	                                if (damageTaken <= 0) {
	                                    mode = 5;
	                                } else {
	                                    mode = 0;
	                                }
	                                actionTick = -1;
	                            }
	                            break;
	                    }
	                    hitWidth = game.enemy7FramePos[frame][2];
	                    hitHeight = game.enemy7FramePos[frame][3];
	                    hitOffset = game.enemy7FrameOffset[facing][frame];
	                    return;

	                case 8:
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
	                    switch (mode) {
	                        case 0:
	                            // Idle loops frames 0 and 1.
	                            if (frame < 0 || frame > 1)
	                                frame = 0;
	                            elapsed2++;
	                            if (elapsed2 > 20)
	                                elapsed2 = 0;
	                            break;

	                        case 1:
	                            // The run bounces in 6..8 around frame 7.
	                            if (frame < 6) {
	                                frame = 7;
	                                active2 = false;
	                            }
	                            if (frame > 8) {
	                                frame = 7;
	                                active2 = true;
	                            }
	                            if (facing == 1) {
	                                if (posY > game.player.getPosY()) {
	                                    posY -= 5;
	                                    if (posY < game.player.getPosY())
	                                        posY = game.player.getPosY();
	                                }
	                                if (posY < game.player.getPosY()) {
	                                    posY += 5;
	                                    if (posY > game.player.getPosY())
	                                        posY = game.player.getPosY();
	                                }
	                                // The contact test uses the frame width minus 10.
	                                if (GraphicsUtil.isRectOverlapping(posX + game.enemy8FrameOffset[facing][frame], posY, game.enemy8FramePos[frame][2] - 10, game.enemy8FramePos[frame][3], game.player.getPosX(), game.player.getPosY(), game.player.getHitW(), game.player.getHitH(), 1)) {
	                                    mode = 2;
	                                    // The strike span for this type is 2..3.
	                                    frame = 2;
	                                    if (game.player.getState() != 8) {
	                                        game.player.gaugeCurrent -= attackPower + game.turnRoll;
	                                        if (game.turnRoll < 5) {
	                                            FloatingText text = new FloatingText(attackPower + game.turnRoll, game.player.getEffectX() + game.player.getHitW() / 2, game.player.getPosY() - game.player.getHitH(), 15, 19, 0, game);
	                                            game.effects.addElement(text);
	                                        } else {
	                                            FloatingText text = new FloatingText(attackPower + game.turnRoll, game.player.getEffectX() + game.player.getHitW() / 2, game.player.getPosY() - game.player.getHitH(), 23, 28, 1, game);
	                                            game.effects.addElement(text);
	                                        }
	                                        if(game.player.gaugeCurrent<=0){
	                                            game.player.setState(((byte) (12)));
	                                        }
	                                        else{
	                                            game.player.setState(((byte) (11)));
	                                        }
	                                    }
	                                } else {
	                                    posX += 10;
	                                }
	                            } else {
	                                if (posY > baseY) {
	                                    posY -= 5;
	                                    if (posY < baseY)
	                                        posY = baseY;
	                                }
	                                if (posY < baseY) {
	                                    posY += 5;
	                                    if (posY > baseY)
	                                        posY = baseY;
	                                }
	                                if (posX > baseX) {
	                                    posX -= 10;
	                                    if (posX < baseX)
	                                        posX = baseX;
	                                }
	                                if (posX < baseX) {
	                                    posY += 10;
	                                    if (posX > baseX)
	                                        posX = baseX;
	                                }
	                                if (posX == baseX && posY == baseY) {
	                                    mode = 0;
	                                    facing = 1;
	                                    done2 = true;
	                                }
	                            }
	                            break;

	                        case 2:
	                            if (frame < 2 || frame > 3)
	                                frame = 2;
	                            if (frame == 3 && frameTick >= 2) {
	                                mode = 1;
	                                facing = 0;
	                                // The run restarts at frame 0, which the next tick's run check
	                                // moves to 7 with active2 false.
	                                frame = 0;
	                            }
	                            break;

	                        case 3:
	                            stepCount++;
	                            if (stepCount > 8) {
	                                stepCount = 0;
	                                mode = 0;
	                                frame = 0;
	                                posX = baseX;
	                                posY = baseY;
	                                break;
	                            }
	                            frame = 5;
	                            if (facing == 0) {
	                                posX += 2;
	                            } else {
	                                posX -= 2;
	                                if (posX + game.enemy8FrameOffset[facing][frame] + game.offsetX < 0)
	                                    posX = -game.enemy8FrameOffset[facing][frame] - game.offsetX;
	                            }
	                            break;

	                        case 4:
	                            if (frame >= 4 && frame <= 5)
	                                break;
	                            frame = 4;
	                            break;

	                        case 5:
	                            if (frame < 9 || frame > 10)
	                                frame = 9;
	                            if (frame == 10 && frameTick >= 2) {
	                                paused = true;
	                                // counts kills towards entry 0, which completes after five
	                                if (game.skills.contains(0) && !game.skills.completed[game.skills.indexOf(0)]) {
	                                    game.skills.progress[0]++;
	                                    if (game.skills.progress[0] >= 5)
	                                        game.skills.completed[game.skills.indexOf(0)] = true;
	                                }
	                                // The kill is counted before these rolls and whether or not
	                                // they pass. count2 takes 1..2, with a 49 in 100 chance.
	                                if (Math.abs(game.random.nextInt()) % 100 > 50)
	                                    count2 = Math.abs(game.random.nextInt()) % 2 + 1;
	                                // dropType 0 comes at 19 in 100, with no stage or skill check.
	                                if (Math.abs(game.random.nextInt()) % 100 > 80)
	                                    dropType = 0;
	                            }
	                            break;

	                        case 6:
	                            frame = 5;
	                            actionTick++;
	                            if (actionTick == 4) {
	                                active = true;
	                                break;
	                            }
	                            if (actionTick == 21) {
	                                damageTaken -= game.player.introDuration + game.turnRoll;
	                                if (game.player.introDuration > 200) {
	                                    FloatingText text = new FloatingText(game.player.introDuration + game.turnRoll, posX + hitWidth / 2, posY - hitHeight, 23, 28, 1, game);
	                                    game.effects.addElement(text);
	                                } else {
	                                    FloatingText text = new FloatingText(game.player.introDuration + game.turnRoll, posX + hitWidth / 2, posY - hitHeight, 15, 19, 0, game);
	                                    game.effects.addElement(text);
	                                }
	                                active = false;
	                                break;
	                            }
	                            if (actionTick == 29) {
	                                if (damageTaken <= 0) {
	                                    mode = 5;
	                                } else {
	                                    mode = 0;
	                                }
	                                actionTick = -1;
	                            }
	                            break;
	                    }
	                    hitWidth = game.enemy8FramePos[frame][2];
	                    hitHeight = game.enemy8FramePos[frame][3];
	                    hitOffset = game.enemy8FrameOffset[facing][frame];
	                    return;

	                case 9:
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
	                    switch (mode) {
	                        case 0:
	                            // Idle loops frames 4 and 5.
	                            if (frame < 4 || frame > 5)
	                                frame = 4;
	                            elapsed2++;
	                            if (elapsed2 > 20)
	                                elapsed2 = 0;
	                            break;

	                        case 1:
	                            if (frame < 0) {
	                                frame = 1;
	                                active2 = false;
	                            }
	                            if (frame > 2) {
	                                frame = 1;
	                                active2 = true;
	                            }
	                            if (facing == 1) {
	                                if (posY > game.player.getPosY()) {
	                                    posY -= 5;
	                                    if (posY < game.player.getPosY())
	                                        posY = game.player.getPosY();
	                                }
	                                if (posY < game.player.getPosY()) {
	                                    posY += 5;
	                                    if (posY > game.player.getPosY())
	                                        posY = game.player.getPosY();
	                                }
	                                // The contact test uses the frame width minus 10. Contact only
	                                // starts the strike; damage comes later.
	                                if (GraphicsUtil.isRectOverlapping(posX + game.enemy9FrameOffset[facing][frame], posY, game.enemy9FramePos[frame][2] - 10, game.enemy9FramePos[frame][3], game.player.getPosX(), game.player.getPosY(), game.player.getHitW(), game.player.getHitH(), 1)) {
	                                    mode = 2;
	                                    // The strike runs through five frames, 8..12, about
	                                    // fifteen ticks.
	                                    frame = 8;
	                                } else {
	                                    posX += 10;
	                                }
	                            } else {
	                                if (posY > baseY) {
	                                    posY -= 5;
	                                    if (posY < baseY)
	                                        posY = baseY;
	                                }
	                                if (posY < baseY) {
	                                    posY += 5;
	                                    if (posY > baseY)
	                                        posY = baseY;
	                                }
	                                if (posX > baseX) {
	                                    posX -= 10;
	                                    if (posX < baseX)
	                                        posX = baseX;
	                                }
	                                if (posX < baseX) {
	                                    posY += 10;
	                                    if (posX > baseX)
	                                        posX = baseX;
	                                }
	                                if (posX == baseX && posY == baseY) {
	                                    mode = 0;
	                                    facing = 1;
	                                    done2 = true;
	                                }
	                            }
	                            break;

	                        case 2:
	                            if (frame < 8 || frame > 12)
	                                frame = 8;
	                            // frameTick is 0 only on the tick frame 12 is reached. Damage is
	                            // therefore applied once, at the start of the last strike frame,
	                            // two ticks before the strike ends.
	                            if (frame == 12 && frameTick == 0) {
	                                if (game.player.getState() != 8) {
	                                    game.player.gaugeCurrent -= attackPower + game.turnRoll;
	                                    if (game.turnRoll < 5) {
	                                        FloatingText text = new FloatingText(attackPower + game.turnRoll, game.player.getEffectX() + game.player.getHitW() / 2, game.player.getPosY() - game.player.getHitH(), 15, 19, 0, game);
	                                        game.effects.addElement(text);
	                                    } else {
	                                        FloatingText text = new FloatingText(attackPower + game.turnRoll, game.player.getEffectX() + game.player.getHitW() / 2, game.player.getPosY() - game.player.getHitH(), 23, 28, 1, game);
	                                        game.effects.addElement(text);
	                                    }
	                                    if(game.player.gaugeCurrent<=0){
	                                        game.player.setState(((byte) (12)));
	                                    }
	                                    else{
	                                        game.player.setState(((byte) (11)));
	                                    }
	                                }
	                            }
	                            if (frame == 12 && frameTick >= 2) {
	                                mode = 1;
	                                facing = 0;
	                                frame = 0;
	                            }
	                            break;

	                        case 3:
	                            stepCount++;
	                            if (stepCount > 8) {
	                                stepCount = 0;
	                                mode = 0;
	                                frame = 0;
	                                posX = baseX;
	                                posY = baseY;
	                                break;
	                            }
	                            // Frame 3 serves as both the knockback and the being-hit pose for
	                            // this type.
	                            frame = 3;
	                            if (facing == 0) {
	                                posX += 2;
	                            } else {
	                                posX -= 2;
	                                if (posX + game.enemy9FrameOffset[facing][frame] + game.offsetX < 0)
	                                    posX = -game.enemy9FrameOffset[facing][frame] - game.offsetX;
	                            }
	                            break;

	                        case 4:
	                            // The guard holds frames 5..7 and resets any other frame to 5.
	                            if (frame >= 5 && frame <= 7)
	                                break;
	                            frame = 5;
	                            break;

	                        case 5:
	                            if (frame < 13 || frame > 15)
	                                frame = 13;
	                            if (frame == 15 && frameTick >= 2) {
	                                paused = true;
	                                // count2 takes 50..99, with a 49 in 100 chance.
	                                if (Math.abs(game.random.nextInt()) % 100 > 50)
	                                    count2 = Math.abs(game.random.nextInt()) % 50 + 50;
	                                // dropType 6 comes at 19 in 100, with no stage or skill check.
	                                if (Math.abs(game.random.nextInt()) % 100 > 80)
	                                    dropType = 6;
	                            }
	                            break;

	                        case 6:
	                            frame = 3;
	                            actionTick++;
	                            if (actionTick == 4) {
	                                active = true;
	                                break;
	                            }
	                            if (actionTick == 21) {
	                                damageTaken -= game.player.introDuration + game.turnRoll;
	                                if (game.player.introDuration > 200) {
	                                    FloatingText text = new FloatingText(game.player.introDuration + game.turnRoll, posX + hitWidth / 2, posY - hitHeight, 23, 28, 1, game);
	                                    game.effects.addElement(text);
	                                } else {
	                                    FloatingText text = new FloatingText(game.player.introDuration + game.turnRoll, posX + hitWidth / 2, posY - hitHeight, 15, 19, 0, game);
	                                    game.effects.addElement(text);
	                                }
	                                active = false;
	                                break;
	                            }
	                            if (actionTick == 29) {
	                                if (damageTaken <= 0) {
	                                    mode = 5;
	                                } else {
	                                    mode = 0;
	                                }
	                                actionTick = -1;
	                            }
	                            break;
	                    }
	                    hitWidth = game.enemy9FramePos[frame][2];
	                    hitHeight = game.enemy9FramePos[frame][3];
	                    hitOffset = game.enemy9FrameOffset[facing][frame];
	                    // This break has the same effect as the return that ends the other types.
	                    break;
	            }
	        }
	    }
	}

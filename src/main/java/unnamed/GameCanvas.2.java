package unnamed;

import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements Runnable {
  private GameScene game;
  private int state;
  private boolean waiting;
  protected int facing;
  protected int frame;
  private int frameTick;
  protected boolean paused;
  protected byte mode;
  private int baseX;
  private int baseY;
  protected int posX;
  protected int posY;
  protected int attackPower;
  protected int damageTaken;
  protected int hp;
  protected boolean done;
  protected boolean done2;
  private boolean active;
  protected int actionTick;
  private int animFrame;
  protected int count2;
  protected int dropType;
  protected OverlayPanel frame2;
  protected int baseY2;
  protected int hitOffset;
  protected boolean dirty;

  // Stats and placement depend on the unit kind and the current stage.
  protected GameCanvas(final GameScene data1, final int left, final int top, final int sprite, final int frame) {
    this.waiting = false;
    this.facing = 0;
    this.frameTick = 0;
    this.attackPower = 0;
    this.damageTaken = 0;
    this.hp = 0;
    this.actionTick = -1;
    this.animFrame = 0;
    this.count2 = 0;
    this.dropType = -1;
    this.game = data1;
    this.state = sprite;
    // facing is forced to 1 here, so every offset lookup below reads row 1 of the kind's offset
    // table, whatever facing was before.
    this.facing = 1;
    this.paused = false;
    this.active = false;
    this.done = false;
    this.done2 = false;
    this.mode = 0;
    // state selects the unit kind and its stats. A value outside 0 to 9 sets nothing, so
    // attackPower, damageTaken, hp, posX, posY and frame all stay 0.
    switch (this.state) {
      case 0: {
        this.baseY2 = 0;
        this.attackPower = 50;
        // damageTaken starts equal to hp in every kind, so the two only drift apart after
        // construction.
        this.damageTaken = 200;
        this.hp = 200;
        this.frame = 9;
        // The x position is shifted left by the offset of the starting frame, and baseX keeps that
        // value as the anchor. For example, with left 100 and an offset of 12 it gives posX and
        // baseX of 88.
        this.posX = left - this.game.windyOffset[this.facing][this.frame];
        this.baseX = this.posX;
        // Only the listed stages set a y position. Any other stage leaves posY and baseY at 0
        // rather than at top.
        switch (this.game.stageIndex) {
          case 2: {
            this.posY = top - 3;
            this.baseY = top - 3;
            break;
          }
          case 3: {
            this.posY = top + 2;
            this.baseY = top + 2;
            break;
          }
        }
        break;
      }
      case 1: {
        this.baseY2 = 3;
        this.attackPower = 30;
        this.damageTaken = 100;
        this.hp = 100;
        this.frame = 2;
        this.posX = left - this.game.monkeyOffset[this.facing][this.frame];
        this.baseX = this.posX;
        switch (this.game.stageIndex) {
          case 2: {
            this.posY = top - 3;
            this.baseY = top - 3;
            break;
          }
          case 4: {
            this.posY = top;
            this.baseY = top;
            break;
          }
        }
        break;
      }
      case 2: {
        this.baseY2 = 24;
        this.attackPower = 50;
        this.damageTaken = 120;
        this.hp = 120;
        this.frame = 11;
        this.posX = left - this.game.rainOffset[this.facing][this.frame];
        this.baseX = this.posX;
        switch (this.game.stageIndex) {
          case 1: {
            this.posY = top + 6;
            this.baseY = top + 6;
            break;
          }
          case 2: {
            this.posY = top - 1;
            this.baseY = top - 1;
            break;
          }
          case 3: {
            this.posY = top + 4;
            this.baseY = top + 4;
            break;
          }
        }
        break;
      }
      case 3: {
        this.baseY2 = 6;
        this.attackPower = 80;
        this.damageTaken = 300;
        this.hp = 300;
        this.frame = 10;
        this.posX = left - this.game.shunOffset[this.facing][this.frame];
        this.baseX = this.posX;
        switch (this.game.stageIndex) {
          case 3: {
            this.posY = top + 4;
            this.baseY = top + 4;
            break;
          }
          case 4: {
            this.posY = top + 2;
            this.baseY = top + 2;
            break;
          }
        }
        break;
      }
      case 4: {
        this.baseY2 = 0;
        this.attackPower = 60;
        this.damageTaken = 160;
        this.hp = 160;
        this.frame = 8;
        this.posX = left - this.game.tiaoOffset[this.facing][this.frame];
        this.baseX = this.posX;
        switch (this.game.stageIndex) {
          case 2: {
            this.posY = top - 2;
            this.baseY = top - 2;
            break;
          }
          case 3: {
            this.posY = top + 3;
            this.baseY = top + 3;
            break;
          }
        }
        break;
      }
      case 5: {
        this.baseY2 = 4;
        this.attackPower = 100;
        this.damageTaken = 400;
        this.hp = 400;
        this.frame = 3;
        this.posX = left - this.game.hengOffset[this.facing][this.frame];
        this.baseX = this.posX;
        switch (this.game.stageIndex) {
          case 3: {
            this.posY = top + 2;
            this.baseY = top + 2;
            break;
          }
          case 4: {
            this.posY = top;
            this.baseY = top;
            break;
          }
        }
        break;
      }
      case 6: {
        this.baseY2 = 4;
        this.attackPower = 120;
        this.damageTaken = 400;
        this.hp = 400;
        this.frame = 3;
        this.posX = left - this.game.haOffset[this.facing][this.frame];
        this.baseX = this.posX;
        switch (this.game.stageIndex) {
          case 3: {
            this.posY = top + 2;
            this.baseY = top + 2;
            break;
          }
          case 4: {
            this.posY = top;
            this.baseY = top;
            break;
          }
        }
        break;
      }
      case 7: {
        this.baseY2 = 0;
        this.attackPower = 30;
        this.damageTaken = 80;
        this.hp = 80;
        this.frame = 0;
        this.posX = left - this.game.snakeOffset[this.facing][this.frame];
        this.baseX = this.posX;
        switch (this.game.stageIndex) {
          case 1: {
            this.posY = top + 3;
            this.baseY = top + 3;
            break;
          }
        }
        break;
      }
      case 8: {
        this.baseY2 = 0;
        this.attackPower = 20;
        this.damageTaken = 70;
        this.hp = 70;
        this.frame = 0;
        this.posX = left - this.game.robbitOffset[this.facing][this.frame];
        this.baseX = this.posX;
        switch (this.game.stageIndex) {
          case 1: {
            this.posY = top + 3;
            this.baseY = top + 3;
            break;
          }
        }
        break;
      }
      // This kind has stats only on stages 1, 2 and 4. On any other stage its hp, attackPower,
      // position and frame all stay 0.
      case 9: {
        switch (this.game.stageIndex) {
          case 1: {
            this.baseY2 = 12;
            this.attackPower = 500000;
            this.damageTaken = 1000000;
            this.hp = 1000000;
            this.frame = 4;
            this.posX = left - this.game.monkeyKingOffset[this.facing][this.frame];
            this.baseX = this.posX;
            this.posY = top + 4;
            this.baseY = top + 4;
            break;
          }
          case 2: {
            this.baseY2 = 12;
            this.attackPower = 100;
            this.damageTaken = 1000;
            this.hp = 1000;
            this.frame = 4;
            this.posX = left - this.game.monkeyKingOffset[this.facing][this.frame];
            this.baseX = this.posX;
            this.posY = top + 3;
            this.baseY = top + 3;
            break;
          }
          case 4: {
            this.baseY2 = 12;
            this.attackPower = 200;
            this.damageTaken = 3000;
            this.hp = 3000;
            this.frame = 4;
            this.posX = left - this.game.monkeyKingOffset[this.facing][this.frame];
            this.baseX = this.posX;
            this.posY = top + 3;
            this.baseY = top + 3;
            break;
          }
        }
        break;
      }
    }
    // The constructor parameter named frame shadows the field. It goes into animFrame, while
    // this.frame keeps the per-kind starting frame set above.
    this.animFrame = frame;
  }

  /**
   * Builds a new overlay region for this unit at (n, n2). A call with an unknown state leaves a
   * fresh panel with no region set.
   */
  protected final void draw(final int n, final int n2) {
    // A new panel is made on every call and replaces the previous one held in frame2.
    this.frame2 = new OverlayPanel(this.game.hero);
    switch (this.state) {
      case 0: {
        // Column 2 of the frame table is used as the width and column 3 as the height. The top is
        // raised by (height - baseY2) and the region is that tall, so its bottom edge always lands
        // on n2. For example, with n2 200, height 40 and baseY2 12, y is 172, the height is 28 and
        // the bottom is 200. The x offset always comes from row 1, and each kind uses its own
        // fixed frame index.
        this.frame2.setRegion(n + this.game.windyOffset[1][3], n2 + this.baseY2 - this.game.windyFramePos[3][3], this.game.windyFramePos[3][2], this.game.windyFramePos[3][3] - this.baseY2, 3);
        break;
      }
      case 1: {
        this.frame2.setRegion(n + this.game.monkeyOffset[1][4], n2 + this.baseY2 - this.game.monkeyFramePos[4][3], this.game.monkeyFramePos[4][2], this.game.monkeyFramePos[4][3] - this.baseY2, 3);
        break;
      }
      case 2: {
        this.frame2.setRegion(n + this.game.rainOffset[1][7], n2 + this.baseY2 - this.game.rainFramePos[7][3], this.game.rainFramePos[7][2], this.game.rainFramePos[7][3] - this.baseY2, 3);
        break;
      }
      case 3: {
        this.frame2.setRegion(n + this.game.shunOffset[1][5], n2 + this.baseY2 - this.game.shunFramePos[5][3], this.game.shunFramePos[5][2], this.game.shunFramePos[5][3] - this.baseY2, 3);
        break;
      }
      case 4: {
        this.frame2.setRegion(n + this.game.tiaoOffset[1][0], n2 + this.baseY2 - this.game.tiaoFramePos[0][3], this.game.tiaoFramePos[0][2], this.game.tiaoFramePos[0][3] - this.baseY2, 3);
        break;
      }
      case 5: {
        this.frame2.setRegion(n + this.game.hengOffset[1][8], n2 + this.baseY2 - this.game.hengFramePos[8][3], this.game.hengFramePos[8][2], this.game.hengFramePos[8][3] - this.baseY2, 3);
        break;
      }
      case 6: {
        this.frame2.setRegion(n + this.game.haOffset[1][8], n2 + this.baseY2 - this.game.haFramePos[8][3], this.game.haFramePos[8][2], this.game.haFramePos[8][3] - this.baseY2, 3);
        break;
      }
      case 7: {
        this.frame2.setRegion(n + this.game.snakeOffset[1][6], n2 + this.baseY2 - this.game.snakeFramePos[6][3], this.game.snakeFramePos[6][2], this.game.snakeFramePos[6][3] - this.baseY2, 3);
        break;
      }
      case 8: {
        this.frame2.setRegion(n + this.game.robbitOffset[1][5], n2 + this.baseY2 - this.game.robbitFramePos[5][3], this.game.robbitFramePos[5][2], this.game.robbitFramePos[5][3] - this.baseY2, 3);
        break;
      }
      case 9: {
        this.frame2.setRegion(n + this.game.monkeyKingOffset[1][3], n2 + this.baseY2 - this.game.monkeyKingFramePos[3][3], this.game.monkeyKingFramePos[3][2], this.game.monkeyKingFramePos[3][3] - this.baseY2, 3);
        break;
      }
    }
    // dirty is cleared only after the region has been rebuilt.
    this.dirty = false;
  }
}

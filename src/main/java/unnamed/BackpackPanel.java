/*
 * Keeps the hero's nine-slot inventory and money, draws it as a 3x3 grid with the selected item's
 * name and scrolling description, and applies item effects to the hero's gauge and power. Each
 * slot is a [type, count] pair, and type -1 means empty. loadResources creates the slots, images
 * and catalog, so it must run before any other method. Adding an item first tries findSlotOfType,
 * which only returns stacks below that type's cap, then falls back to findEmptySlot, so one type
 * can spread over several stacks. Picking up types 7 to 10 also feeds task counters held in the
 * world's skills object.
 */
package unnamed;

import TorraTor.GraphicsUtil;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 背包面板 **/
public final class BackpackPanel {
    /**
     * Hero whose gauge, power, selection icon and world this panel reads and writes.
     */
    private Hero hero;
    protected ItemCatalog catalog;   //物品目录
    /**
     * Clamped in drawPanel against the selected item's description lines, so callers may step it
     * past either end.
     */
    protected int scrollLine;         //描述文字的滚动行
    private Image backgroundImage;      //背景
    protected Image arrowImage;        //箭头
    protected Image numberImage;       //数字图片
    /**
     * Nine rows, searched in order 0..8. Row i sits at column i % 3 and row i / 3 of the grid, and
     * an empty row holds [-1, 0].
     */
    protected int[][] slots;           //背包的格子：[物品类型, 数量]
    /**
     * Reset to 0 by loadResources; within this class it is otherwise only read, for drawing.
     */
    protected int money;
    /**
     * Stores the hero only; slots, images and catalog stay null until loadResources runs.
     */
    protected BackpackPanel(Hero hero) {this.hero = hero;}
    /**
     * Empties all nine slots, loads the panel images and the item catalog, and zeroes money;
     * calling it again discards every held item.
     */
    protected final void loadResources() {
        this.slots = new int[9][2];
        for (int i = 0; i < this.slots.length; ++i) {
            this.slots[i][0] = -1;
            this.slots[i][1] = 0;
        }
        this.backgroundImage = GraphicsUtil.loadImage("/pic/imgBackPack.png");
        this.arrowImage = GraphicsUtil.loadImage("/pic/arrow.png");
        this.numberImage = GraphicsUtil.loadImage("/pic/number2.png");
        this.catalog = new ItemCatalog();
        this.catalog.loadImages();
		 this.money = 0;
    }
 	/**
 	 * Draws the background, item icons with stack counts, the selection marker, the selected
 	 * item's text and the money, in that order, so later layers cover earlier ones. selectedSlot
 	 * must be 0..8 because it indexes slots directly.
 	 */
 	protected final void drawPanel(final Graphics g, final int selectedSlot) {
        // Top-left corner of the panel, offset from the screen centre; every position below is
        // relative to it.
        final int left = TorraTor.GameConstants.screenHeight / 2 - 78;
        final int top = TorraTor.GameConstants.screenWidth / 2 - 123;
        g.drawImage(this.backgroundImage, left, top, 20);
        for (int i = 0; i < this.slots.length; ++i) {
            if (this.slots[i][0] > -1) {
                // Cells are 43 px wide and 36 px tall, starting at (left+21, top+44). For example,
                // slot 5 is column 2, row 1, so its icon goes at (left+107, top+80).
                final int col = i % 3;
                final int row = i / 3;
                g.drawImage(this.catalog.getImage(this.slots[i][0]), left + 21 + 43 * col, top + 44 + 36 * row, 20);
                // A count is drawn only for stacks above one, placed at the cell's far corner (x +
                // 43, y + 36).
                if (this.slots[i][1] > 1) {
                    GraphicsUtil.drawNumber(g, this.numberImage, this.slots[i][1], left + 21 + 43 * col + 43, top + 44 + 36 * row + 36, 12, 14, 0, 40);
                }
            }
        }
        final int selectedCol = selectedSlot % 3;
        final int selectedRow = selectedSlot / 3;
        // The hero's index icon marks the chosen cell one pixel in from the cell origin; it is
        // drawn even when that slot is empty.
        g.drawImage(this.hero.indexIcon, left + 21 + 43 * selectedCol + 1, top + 44 + 36 * selectedRow + 1, 20);
        // Name, description and arrow appear only for an occupied slot.
        if (this.slots[selectedSlot][0] > -1) {
            GraphicsUtil.drawStringWithFont(g, this.catalog.getName(this.slots[selectedSlot][0]).toString(), 15987919, 0, left + 42, top + 166, 20);
            // Line height of the small system font, used to place the description one pixel below
            // the name line.
            final int height = Font.getFont(0, 0, 8).getHeight();
            // Clamp low first, then high. A description of 4 lines allows scrollLine 0..3, so a
            // value of 7 becomes 3.
            if (this.scrollLine < 0) {
                this.scrollLine = 0;
            }
            if (this.scrollLine > this.catalog.getDescription(this.slots[selectedSlot][0], 74, 8).length - 1) {
                this.scrollLine = this.catalog.getDescription(this.slots[selectedSlot][0], 74, 8).length - 1;
            }
            // The wrapping call with width 74 and size 8 is made three times per frame; all three
            // must keep identical arguments so the clamp matches the lines drawn.
            GraphicsUtil.drawTextLines(g, this.catalog.getDescription(this.slots[selectedSlot][0], 74, 8), 8, 13429655, left + 42, top + 166 + height + 1, 45 - height - 1, this.scrollLine, 0);
            g.drawImage(this.arrowImage, left + 116, top + 173, 20);
        }
        // money is drawn as a number with the world's font, separate from the selected slot.
        GraphicsUtil.drawNumber(g, this.hero.world.normalNumFont, this.money, left + 33, top + 221, 10, 18, 1, 20);
    }
    /**
     * Applies the slot's effect to the hero, clamps both stats to their maxima, then takes one
     * item off the stack. Types outside 0..5 change no stat here but are still consumed;
     * canUseItem is the check limited to types 0..5.
     */
    protected final void useItem(final int slot) {
        switch (this.slots[slot][0]) {
            case 0: {
                this.hero.gaugeCurrent += 100;
                break;
            }
            case 1: {
                this.hero.gaugeCurrent += 250;
                break;
            }
            case 2: {
                this.hero.powerCurrent += 50;
                break;
            }
            case 3: {
                this.hero.powerCurrent += 100;
                break;
            }
            case 4: {
                this.hero.gaugeCurrent += 200;
                this.hero.powerCurrent += 70;
                break;
            }
            case 5: {
                // Type 5 sets both stats straight to their maxima instead of adding.
                this.hero.gaugeCurrent = this.hero.gaugeMax;
                this.hero.powerCurrent = this.hero.powerMax;
                break;
            }
        }
        // Clamping after the switch covers every additive case. For example, gauge 900 of 1000
        // plus type 1's 250 gives 1150, which is cut back to 1000.
        if (this.hero.gaugeCurrent > this.hero.gaugeMax) {
            this.hero.gaugeCurrent = this.hero.gaugeMax;
        }
        if (this.hero.powerCurrent > this.hero.powerMax) {
            this.hero.powerCurrent = this.hero.powerMax;
        }
        // Consumes one unit; the slot becomes empty when its count reaches zero.
        this.decrementSlot(slot);
    }
    /**
     * Only types 0..5 can be used, and only when they would raise something. Types 0 and 1 need
     * gauge below max, and types 2 and 3 need power below max. Types 4 and 5 are refused only when
     * both stats are already full.
     */
    protected final boolean canUseItem(final int slot) {
        if (this.slots[slot][0] >= 0 && this.slots[slot][0] <= 5) {
            switch (this.slots[slot][0]) {
                case 0:
                case 1: {
                    if (this.hero.gaugeCurrent >= this.hero.gaugeMax) {
                        return false;
                    }
                    break;
                }
                case 2:
                case 3: {
                    if (this.hero.powerCurrent >= this.hero.powerMax) {
                        return false;
                    }
                    break;
                }
                case 4:
                case 5: {
                    if (this.hero.powerCurrent >= this.hero.powerMax && this.hero.gaugeCurrent >= this.hero.gaugeMax) {
                        return false;
                    }
                    break;
                }
            }
            return true;
        }
        return false;
    }
 	/**
 	 * Puts one item of the type into the first stack still under its cap, or else into the first
 	 * empty slot. It returns false only when neither exists, and then leaves the backpack
 	 * unchanged. Either success path also updates the matching task counter.
 	 */
 	protected final boolean addItem(final int itemType) {
        int slot = -1;
        if ((slot = this.findSlotOfType(itemType)) != -1) {
            ++this.slots[slot][1];
            // Collecting types 7..10 advances a task counter: type 7 goes to progress[1] (task 1,
            // done at 5), type 8 to progress[2] (task 4, done at 10), type 9 to progress[3] (task 8,
            // done at 10), type 10 to progress[4] (task 10, done at 10). Counting stops once the
            // task is marked finished. The same block follows the new-slot branch below, so
            // change both together.
            if(itemType == 7){
            	if(hero.world.skills.containsTask(1)){
            		if(!hero.world.skills.finished[hero.world.skills.indexOfTask(1)]){
            			hero.world.skills.progress[1] ++;
            			if(hero.world.skills.progress[1] >= 5){
            				hero.world.skills.finished[hero.world.skills.indexOfTask(1)] = true;
            			}
            		}
            	}
            }else if(itemType == 8){
            	if(hero.world.skills.containsTask(4)){
            		if(!hero.world.skills.finished[hero.world.skills.indexOfTask(4)]){
            			hero.world.skills.progress[2] ++;
            			if(hero.world.skills.progress[2] >= 10){
            				hero.world.skills.finished[hero.world.skills.indexOfTask(4)] = true;
            			}
            		}
            	}
            }else if(itemType == 9){
            	if(hero.world.skills.containsTask(8)){
            		if(!hero.world.skills.finished[hero.world.skills.indexOfTask(8)]){
            			hero.world.skills.progress[3] ++;
            			if(hero.world.skills.progress[3] >= 10){
            				hero.world.skills.finished[hero.world.skills.indexOfTask(8)] = true;
            			}
            		}
            	}
            }else if(itemType == 10){
            	if(hero.world.skills.containsTask(10)){
            		if(!hero.world.skills.finished[hero.world.skills.indexOfTask(10)]){
            			hero.world.skills.progress[4] ++;
            			if(hero.world.skills.progress[4] >= 10){
            				hero.world.skills.finished[hero.world.skills.indexOfTask(10)] = true;
            			}
            		}
            	}
            }
            return true;
        }
        // No open stack was found, so the item claims the lowest empty slot with a count of 1.
        if ((slot = this.findEmptySlot()) != -1) {
            this.slots[slot][0] = itemType;
            this.slots[slot][1] = 1;
            if(itemType == 7){
            	if(hero.world.skills.containsTask(1)){
            		if(!hero.world.skills.finished[hero.world.skills.indexOfTask(1)]){
            			hero.world.skills.progress[1] ++;
            			if(hero.world.skills.progress[1] >= 5){
            				hero.world.skills.finished[hero.world.skills.indexOfTask(1)] = true;
            			}
            		}
            	}
            }else if(itemType == 8){
            	if(hero.world.skills.containsTask(4)){
            		if(!hero.world.skills.finished[hero.world.skills.indexOfTask(4)]){
            			hero.world.skills.progress[2] ++;
            			if(hero.world.skills.progress[2] >= 10){
            				hero.world.skills.finished[hero.world.skills.indexOfTask(4)] = true;
            			}
            		}
            	}
            }else if(itemType == 9){
            	if(hero.world.skills.containsTask(8)){
            		if(!hero.world.skills.finished[hero.world.skills.indexOfTask(8)]){
            			hero.world.skills.progress[3] ++;
            			if(hero.world.skills.progress[3] >= 10){
            				hero.world.skills.finished[hero.world.skills.indexOfTask(8)] = true;
            			}
            		}
            	}
            }else if(itemType == 10){
            	if(hero.world.skills.containsTask(10)){
            		if(!hero.world.skills.finished[hero.world.skills.indexOfTask(10)]){
            			hero.world.skills.progress[4] ++;
            			if(hero.world.skills.progress[4] >= 10){
            				hero.world.skills.finished[hero.world.skills.indexOfTask(10)] = true;
            			}
            		}
            	}
            }
            return true;
        }
        return false;
    }
	/**
	 * Uses the same slot search as addItem but changes nothing, so a true result means addItem of
	 * that type will succeed.
	 */
	protected final boolean canAcceptItem(final int itemType) {
        int slot = -1;
        if ((slot = this.findSlotOfType(itemType)) != -1) {
            return true;
        }
        if ((slot = this.findEmptySlot()) != -1) {
            return true;
        }
        return false;
    }
    /**
     * Checks for room for amount items at once: either a stack whose count plus amount stays
     * within the cap, or an empty slot. With type 1 (cap 5) and amount 2, a stack of 3 qualifies
     * and a stack of 4 does not.
     */
    protected final boolean canStack(final int itemType, final int amount) {
        int slot = -1;
        if ((slot = this.findStackableSlot(itemType, amount)) != -1) {
            return true;
        }
        if ((slot = this.findEmptySlot()) != -1) {
            return true;
        }
        return false;
    }
    /**
     * Takes amount items from the first stack of the type that is below its cap, resetting the
     * slot to [-1, 0] when it runs out. If that stack holds fewer than amount, nothing changes.
     */
    protected final boolean removeItem(final int itemType, final int amount) {
        int slot = -1;
        if ((slot = this.findSlotOfType(itemType)) != -1 && this.slots[slot][1] >= amount) {
            this.slots[slot][1] -= amount;
            if (this.slots[slot][1] < 1) {
                this.slots[slot][0] = -1;
                this.slots[slot][1] = 0;
            }
        }
        return false;
    }
 	/**
 	 * Returns the index of the lowest empty slot, or -1 when all nine are occupied.
 	 */
 	protected final int findEmptySlot() {
        for (int i = 0; i < this.slots.length; ++i) {
            if (this.slots[i][0] == -1) {
                return i;
            }
        }
        return -1;
    }
     /**
      * Returns the count in the slot that findSlotOfType picks, or 0 when it finds none.
      */
     protected final int getItemCount(final int itemType) {
        if (this.findSlotOfType(itemType) != -1) {
            return this.slots[this.findSlotOfType(itemType)][1];
        }
        return 0;
    }
     /**
      * Caps for types 0..10 are 9, 5, 9, 5, 5, 2, 10, 20, 15, 50 and 20. The test count <= cap -
      * amount means the stack can take amount more items. Types outside 0..10 match nothing and
      * yield -1.
      */
     protected final int findStackableSlot(final int itemType, final int amount) {
        for (int i = 0; i < this.slots.length; ++i) {
            switch (itemType) {
                case 0: {
                    if (this.slots[i][0] == itemType && this.slots[i][1] <= 9 - amount) {
                        return i;
                    }
                    break;
                }
                case 1: {
                    if (this.slots[i][0] == itemType && this.slots[i][1] <= 5 - amount) {
                        return i;
                    }
                    break;
                }
                case 2: {
                    if (this.slots[i][0] == itemType && this.slots[i][1] <= 9 - amount) {
                        return i;
                    }
                    break;
                }
                case 3: {
                    if (this.slots[i][0] == itemType && this.slots[i][1] <= 5 - amount) {
                        return i;
                    }
                    break;
                }
                case 4: {
                    if (this.slots[i][0] == itemType && this.slots[i][1] <= 5 - amount) {
                        return i;
                    }
                    break;
                }
                case 5: {
                    if (this.slots[i][0] == itemType && this.slots[i][1] <= 2 - amount) {
                        return i;
                    }
                    break;
                }
                case 6: {
                    if (this.slots[i][0] == itemType && this.slots[i][1] <= 10 - amount) {
                        return i;
                    }
                    break;
                }
                case 7: {
                    if (this.slots[i][0] == itemType && this.slots[i][1] <= 20 - amount) {
                        return i;
                    }
                    break;
                }
                case 8: {
                    if (this.slots[i][0] == itemType && this.slots[i][1] <= 15 - amount) {
                        return i;
                    }
                    break;
                }
                case 9: {
                    if (this.slots[i][0] == itemType && this.slots[i][1] <= 50 - amount) {
                        return i;
                    }
                    break;
                }
                case 10: {
                    if (this.slots[i][0] == itemType && this.slots[i][1] <= 20 - amount) {
                        return i;
                    }
                    break;
                }
            }
        }
        return -1;
    }
     /**
      * Returns the first slot holding the type with a count strictly below that type's cap (the
      * same caps as findStackableSlot). A full stack is passed over in favour of the next match,
      * or -1. Any type outside 0..10 yields -1.
      */
     protected final int findSlotOfType(final int itemType){
        for (int i = 0; i < this.slots.length; ++i) {
            switch (itemType) {
                case 0: {
                    if (this.slots[i][0] == itemType && this.slots[i][1] < 9) {
                        return i;
                    }
                    break;
                }
                case 1: {
                    if (this.slots[i][0] == itemType && this.slots[i][1] < 5) {
                        return i;
                    }
                    break;
                }
                case 2: {
                    if (this.slots[i][0] == itemType && this.slots[i][1] < 9) {
                        return i;
                    }
                    break;
                }
                case 3: {
                    if (this.slots[i][0] == itemType && this.slots[i][1] < 5) {
                        return i;
                    }
                    break;
                }
                case 4: {
                    if (this.slots[i][0] == itemType && this.slots[i][1] < 5) {
                        return i;
                    }
                    break;
                }
                case 5: {
                    if (this.slots[i][0] == itemType && this.slots[i][1] < 2) {
                        return i;
                    }
                    break;
                }
                case 6: {
                    if (this.slots[i][0] == itemType && this.slots[i][1] < 10) {
                        return i;
                    }
                    break;
                }
                case 7: {
                    if (this.slots[i][0] == itemType && this.slots[i][1] < 20) {
                        return i;
                    }
                    break;
                }
                case 8: {
                    if (this.slots[i][0] == itemType && this.slots[i][1] < 15) {
                        return i;
                    }
                    break;
                }
                case 9: {
                    if (this.slots[i][0] == itemType && this.slots[i][1] < 50) {
                        return i;
                    }
                    break;
                }
                case 10: {
                    if (this.slots[i][0] == itemType && this.slots[i][1] < 20) {
                        return i;
                    }
                    break;
                }
            }
        }
        return -1;
    }
	/**
	 * Lowers the count by one and marks the slot empty at zero. The count is left at 0, matching
	 * the empty state that loadResources sets.
	 */
	private void decrementSlot(final int slot) {
        --this.slots[slot][1];
        if (this.slots[slot][1] < 1) {
            this.slots[slot][0] = -1;
        }
    }
     
}

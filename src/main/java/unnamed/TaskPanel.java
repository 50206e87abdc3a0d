/*
 * Holds up to three accepted task ids in slots and draws a task window for the selected slot.
 * loadResources must run before anything else, because every array it creates starts out null and
 * the lookups and paint index them directly. Empty slots hold -1. compactSlots packs the occupied
 * slots to the front, and paint relies on that when it decides which side arrows to show. Task ids
 * 0 to 11 pick fixed title, dialog and description text; the repeated flags choose between
 * variants, and the progress counters and startTime are spliced into some descriptions.
 */
package unnamed;

import TorraTor.GameConstants;
import TorraTor.GraphicsUtil;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TaskPanel {
    /**
     * Scene that owns this panel; paint reads the shared arrow images through its mainCanvas.
     */
    private GameScene owner;
    /**
     * First wrapped description line that paint draws. paint raises it back to 0 if negative and
     * may replace it with scrollLimit.
     */
    protected int scrollOffset = 0;
    /**
     * Offset that paint falls back to once scrolling has gone past the end of the description;
     * this class never assigns it.
     */
    protected int scrollLimit = 0;
    /**
     * Slot in taskIds whose task paint shows. It must point at an occupied slot, because
     * getTaskTitle returns null for -1 and paint calls toString on the result.
     */
    protected int selectedIndex = 0;
    /**
     * Starts at -1 and is not read or written anywhere else in this class.
     */
    protected int lastIndex = -1;
    /**
     * Three slots of task ids, with -1 marking an empty slot. hasAnyTask, findFreeSlot,
     * containsTask and indexOfTask all scan it linearly.
     */
    protected int [] taskIds = null;
    /**
     * Runs parallel to taskIds: entry i tells whether the task in slot i is finished. compactSlots
     * moves each flag together with its id.
     */
    protected boolean [] finished = null;
    /**
     * Indexed by task id (0 to 11), not by slot. It selects the repeat variant of the title,
     * dialog and description for ids 0, 1, 4, 8 and 10.
     */
    protected boolean [] repeated = null;
    /**
     * Counters indexed by position, not task id: task 0 uses 0, task 1 uses 1, task 4 uses 2, task
     * 8 uses 3 and task 10 uses 4.
     */
    protected int [] progress;
    /**
     * Only read by the description of task 5, where (5000 - startTime) / 1000 is shown as the
     * remaining time.
     */
    protected long startTime = 0;
    
    /**
     * Tile image for the window frame; loaded in loadResources and passed to drawTiledRect in
     * paint.
     */
    private Image missionImage;
    
    /**
     * Stores the owning scene only. The arrays stay null until loadResources is called.
     */
    protected TaskPanel(GameScene owner){
        this.owner = owner;
    }
    
    /**
     * Resets all task state: three empty slots, twelve cleared repeat flags and five zero
     * counters. Calling it again discards any accepted tasks and progress. It also reloads the
     * frame image and then asks the VM to collect garbage.
     */
    protected final void loadResources(){
        // The slot count is fixed at 3 here, and compactSlots assumes the same size.
        int [] ids = new int[3];
        boolean [] ban = new boolean[ids.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = -1;
            ban[i] = false;
        }
        this.taskIds = ids;
        this.finished = ban;
        
        // One repeat flag per task id; the switches below handle ids 0 to 11.
        ban = new boolean[12];
        for (int i = 0; i < ban.length; i++) {
            ban[i] = false;
        }
        this.repeated = ban;
        
        // Five counters, one per task that shows a live count in its description.
        int[] ime = new int[5];
        for (int i = 0; i < ime.length; i++) {
            ime[i] = 0;
        }
        this.progress = ime;
        
        // Loaded by classpath path through GraphicsUtil; paint draws it without any null check.
        missionImage = GraphicsUtil.loadImage("/pic/MissionBox.png");
        // Hints to the VM that the garbage from the old arrays and image can be reclaimed now,
        // rather than during drawing.
        System.gc();
    }
    
    /**
     * Keeps the original order of the occupied slots. For example, ids {-1, 7, 3} with finished
     * {false, true, false} become {7, 3, -1} and {true, false, false}. selectedIndex is not
     * adjusted, so a caller that compacts may need to move it.
     */
    protected final void compactSlots(){
        // 将已领取的任务移到数组前部，空位(-1)留在后面
        int[] ids = new int[3];
        boolean [] ban = new boolean[ids.length];
        // Next write position. It never exceeds i, so the -1 written at ids[i] cannot overwrite an
        // entry already copied forward.
        int pointer = 0;
        // The new arrays have length 3, so this loop needs taskIds to have no more than 3 entries.
        for (int i = 0; i < taskIds.length; i++) {
            ids[i] = -1;
            ban[i] = false;
            // Skips empty slots. Their ban entry stays false, so a finished flag never survives on
            // a -1 slot.
            if (taskIds[i] != -1) {
                ids[pointer] = taskIds[i];
                ban[pointer] = finished[i];
                pointer++;
            }
        }
        this.taskIds = ids;
        this.finished = ban;
    }
    
    /**
     * Draws the window frame and a header. Then it shows either a fixed empty message or the
     * selected task: its title, a status line, and a scrolled block of description lines with
     * up/down and left/right arrows. Horizontal positions are based on screenHeight / 2 and
     * vertical positions on screenWidth / 2. It also clamps scrollOffset as a side effect.
     */
    protected final void paint(Graphics g){
        // The frame is centred on the same point that all later offsets are measured from.
        GraphicsUtil.drawTiledRect(g, missionImage, GameConstants.screenHeight / 2,
                GameConstants.screenWidth 
                / 2, 12, 18, 15, 15, 3);
        // Top of the header: 135 up from the centre, then 15 down, so 120 above centre.
        int y = GameConstants.screenWidth / 2 - 135 + 15;
        // The height of the large font sets every later vertical offset. The header text, the
        // first divider and the content all stack beneath it.
        int height = Font.getFont(0, 0, Font.SIZE_LARGE).getHeight();
        GraphicsUtil.drawOutlinedText(g, "\u4efb\u52a1", GameConstants.screenHeight / 2, y, 5911816, 16769720, 16, Graphics.TOP | Graphics.HCENTER);
        g.setColor(3324655);
        // The first divider is 2 px below the header and runs from 75 left of centre to 75 right
        // of it.
        g.drawLine(GameConstants.screenHeight / 2 - 90 + 15, y + height + 2,
                   GameConstants.screenHeight / 2 + 90 - 15, y + height + 2);
        // With all three slots at -1, only the fixed message is drawn and the scrolling and arrow
        // logic is skipped.
        if (!this.hasAnyTask()) {
            GraphicsUtil.drawOutlinedText(g, "\u6ca1\u6709\u9886\u53d6\u4efb\u52a1\u3002", GameConstants.screenHeight / 2,
                    y + height + 5, 5911816, 16769720, 8, Graphics.TOP | Graphics.HCENTER);
        } else {
            // Title width is measured in the medium font so that the left/right arrows can sit 5
            // px beyond each end of the centred title.
            int stringWidth = Font.getFont(0, 0, Font.SIZE_MEDIUM).stringWidth(getTaskTitle(taskIds[selectedIndex]).toString());
            int height2 = Font.getFont(0, 0, Font.SIZE_MEDIUM).getHeight();
            GraphicsUtil.drawOutlinedText(g, getTaskTitle(taskIds[selectedIndex]).toString(),
                    GameConstants.screenHeight / 2, y + height + 5, 5911816, 16769720, 0, Graphics.TOP | Graphics.HCENTER);
            // Finished tasks use the same second colour as the header. Unfinished tasks use
            // 3324655, the divider colour.
            if (this.finished[this.selectedIndex]) {
                GraphicsUtil.drawOutlinedText(g, "\u5df2\u5b8c\u6210",
                        GameConstants.screenHeight / 2, y + height + 5 + height2 + 2,
                        5911816, 16769720, 8, Graphics.TOP | Graphics.HCENTER);
            } else {
                GraphicsUtil.drawOutlinedText(g, "\u672a\u5b8c\u6210",
                        GameConstants.screenHeight / 2, y + height + 5 + height2 + 2,
                        5911816, 3324655, 8, Graphics.TOP | Graphics.HCENTER);
            }
            // Small-font line height. The status line and each description line are measured in
            // it.
            int height3 = Font.getFont(0, 0, Font.SIZE_SMALL).getHeight();
            g.setColor(3324655);
            // The second divider sits under the status line and is narrower than the first: 55 px
            // on each side of centre.
            g.drawLine(GameConstants.screenHeight / 2 - 90 + 35,
                    y + height + 5 + height2 + 2 + height3 + 2,
                    GameConstants.screenHeight / 2 + 90 - 35,
                    y + height + 5 + height2 + 2 + height3 + 2);
            // Description height: 270 minus the header, title and status heights, minus the fixed
            // gaps 15+5+2+3+15+14+2 = 56. With font heights of 20, 16 and 12 this gives 270 - 48 -
            // 56 = 166 px.
            int length = 270 - height - 15 - 5 - height2 - height3 - 2 - 3 - 15 - 14 - 2;
            // Clamped before the comparisons below, so a negative offset from outside can never
            // reach drawTextLines.
            if (this.scrollOffset < 0) {
                this.scrollOffset = 0;
            }
            // Number of small-font lines that fit. With the example above, 166 / 12 = 13 lines.
            int lines = length / height3;
            // Lines left from the current offset, plus one, compared with the visible count. If
            // fewer remain, the offset snaps to scrollLimit. If more remain, the down arrow is
            // drawn. If exactly equal, neither happens.
            if (getTaskDescription(taskIds[selectedIndex]).length - this.scrollOffset + 1 < lines) {
                this.scrollOffset = this.scrollLimit;
            } else if (getTaskDescription(taskIds[selectedIndex]).length - this.scrollOffset + 1 > lines) {
                // The 14x14 clip, together with the offset anchor in drawImage, picks one 14 px
                // frame out of the arrow image.
                g.setClip(GameConstants.screenHeight / 2,
                        GameConstants.screenWidth / 2 + 90 - 15 - 14,
                        14, 14);
                g.drawImage(owner.mainCanvas.arrowVImage,
                        GameConstants.screenHeight / 2,
                        GameConstants.screenWidth / 2 + 90 - 15,
                        Graphics.BOTTOM | Graphics.LEFT);
            }
            // Any offset above 0 means lines are hidden above, so an up arrow is drawn left of
            // centre at the same height. It uses a different clip and anchor to pick another frame
            // of the same image.
            if (this.scrollOffset > 0) {
                g.setClip(GameConstants.screenHeight / 2 - 14,
                        GameConstants.screenWidth / 2 + 90 - 15 - 14,
                        14, 14);
                g.drawImage(owner.mainCanvas.arrowVImage,
                        GameConstants.screenHeight / 2,
                        GameConstants.screenWidth / 2 + 90,
                        Graphics.BOTTOM | Graphics.RIGHT);
            }
            // 多个任务时在标题两侧画切换箭头
            if (this.findFreeSlot() > 1 || this.findFreeSlot() == -1)
            {
                // Because slots are compacted, a first free slot at index 2, or no free slot at
                // all, means at least two tasks are held. Slot 0 shows only a right arrow, slot 2
                // only a left arrow, and slot 1 a left arrow plus a right arrow when all three are
                // full.
                switch (selectedIndex){
                    // The arrow's vertical centre is midway between the two dividers: the first
                    // divider y plus (height2 + height3 + 7) / 2. The clip starts 7 px above that
                    // point to centre its 14 px height.
                    case 0:
                        g.setClip(GameConstants.screenHeight / 2 + stringWidth / 2 + 5,
                                y + height + 2 + (y + height + 5 + height2 + 2 + height3 + 2 - (y + height + 2)) / 2 - 7,
                                14, 14);
                        g.drawImage(owner.mainCanvas.arrowHImage,
                                GameConstants.screenHeight / 2 + stringWidth / 2 + 5 - 14,
                                y + height + 2 + (y + height + 5 + height2 + 2 + height3 + 2 - (y + height + 2)) / 2,
                                Graphics.VCENTER | Graphics.LEFT);
                    break;
                    // In slot 1 a right arrow only makes sense if slot 2 is occupied, which is
                    // exactly when findFreeSlot returns -1.
                    case 1:
                        if (this.findFreeSlot() == -1) {
                            g.setClip(GameConstants.screenHeight / 2 + stringWidth / 2 + 5,
                                    y + height + 2 + (y + height + 5 + height2 + 2 + height3 + 2 - (y + height + 2)) / 2 - 7,
                                    14, 14);
                            g.drawImage(owner.mainCanvas.arrowHImage,
                                    GameConstants.screenHeight / 2 + stringWidth / 2 + 5 - 14,
                                    y + height + 2 + (y + height + 5 + height2 + 2 + height3 + 2 - (y + height + 2)) / 2,
                                    Graphics.VCENTER | Graphics.LEFT);
                        }
                        // The left arrow clip ends 5 px before the title's left end.
                        // Right-anchoring the image 14 px past the clip exposes the left-pointing
                        // frame.
                        g.setClip(GameConstants.screenHeight / 2 - stringWidth / 2 - 5 - 14,
                                y + height + 2 + (y + height + 5 + height2 + 2 + height3 + 2 - (y + height + 2)) / 2 - 7,
                                14, 14);
                        g.drawImage(owner.mainCanvas.arrowHImage,
                                GameConstants.screenHeight / 2 - stringWidth / 2 - 5 + 14,
                                y + height + 2 + (y + height + 5 + height2 + 2 + height3 + 2 - (y + height + 2)) / 2,
                                Graphics.VCENTER | Graphics.RIGHT);
                    break;
                    // The last slot can only be moved back, so only the left arrow is drawn.
                    case 2:
                        g.setClip(GameConstants.screenHeight / 2 - stringWidth / 2 - 5 - 14,
                                y + height + 2 + (y + height + 5 + height2 + 2 + height3 + 2 - (y + height + 2)) / 2 - 7,
                                14, 14);
                        g.drawImage(owner.mainCanvas.arrowHImage,
                                GameConstants.screenHeight / 2 - stringWidth / 2 - 5 + 14,
                                y + height + 2 + (y + height + 5 + height2 + 2 + height3 + 2 - (y + height + 2)) / 2,
                                Graphics.VCENTER | Graphics.RIGHT);
                    break;
                }
            }
            // The arrow drawing narrowed the clip to 14x14 boxes. It has to be restored, or the
            // description would be cut down to that box.
            GraphicsUtil.resetClip(g);
            // Starts 75 px left of centre and 5 px below the second divider. It draws lines from
            // scrollOffset onward within the length computed above.
            GraphicsUtil.drawTextLines(g, getTaskDescription(taskIds[selectedIndex]),
                    Font.SIZE_SMALL, 16769720,
                    GameConstants.screenHeight / 2 - 75,
                    y + height + 5 + height2 + 2 + height3 + 5,
                    length, this.scrollOffset, 0);
        }
    }
    
    /**
     * True as soon as any slot holds an id of 0 or more. Three empty slots give false.
     */
    protected final boolean hasAnyTask(){
        for (int i = 0; i < taskIds.length; i++) {
            if (taskIds[i] > -1) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns the index of the first empty slot, or -1 when all three are taken. Callers use -1
     * both as "full" and, in paint, as "three tasks held".
     */
    protected final int findFreeSlot(){
        for (int i = 0; i < taskIds.length; i++) {
            if (taskIds[i] == -1) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Linear scan for an id. Passing -1 reports true whenever any slot is empty.
     */
    protected final boolean containsTask(int id){
        for (int i = 0; i < taskIds.length; i++) {
            if (taskIds[i] == id) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns the slot holding the id, or -1 if it is not held. Like containsTask, passing -1
     * finds the first empty slot.
     */
    protected final int indexOfTask(int id){
        for (int i = 0; i < taskIds.length; i++) {
            if (taskIds[i] == id) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Builds the spoken text for a task id, wrapped to 172 px in the small font. Ids 0, 1, 4, 8
     * and 10 have a second text used once their repeat flag is set. An id outside 0 to 11 matches
     * no case and returns null without touching repeated.
     */
    protected final StringBuffer[] getDialogText(int task){
        StringBuffer[] text = null;
        // Each case wraps a new string on every call; nothing is cached between calls.
        switch (task) {
            case 0:
                // The repeat flag is read only inside the matching case, so its index is always
                // within 0 to 11 here.
                if(!repeated[task]){
                    text = GraphicsUtil.wrapText("\u6768\u622c\u8001\u5f1f\uff0c\u6211\u7684\u70bc\u4e39\u5bab\u4e0d\u77e5\u9053\u600e\u4e48\u56de\u4e8b\uff0c\u6700\u8fd1\u7a81\u7136\u51fa\u73b0\u4e86\u5f88\u591a\u7684\u5154\u7cbe\u3002\u5230\u5904\u4e71\u7a9c\uff0c\u6211\u5e74\u7eaa\u53c8\u5927\u4e86\uff0c\u6293\u4e0d\u4f4f\u5b83\u4eec\u554a\u3002\u4f60\u80fd\u4e0d\u80fd\u5e2e\u6211\u89e3\u51b3\u8fd9\u4e2a\u96be\u9898\uff0c\u6211\u4f1a\u7ed9\u4f60\u916c\u52b3\u7684\u3002", Font.SIZE_SMALL, 0, 172);
                }else{
                    text = GraphicsUtil.wrapText("\u6768\u622c\u8001\u5f1f\uff0c\u591a\u4e8f\u4e86\u4f60\uff0c\u8fd9\u70bc\u4e39\u5bab\u91cc\u7684\u5154\u7cbe\u5c11\u4e86\u4e0d\u5c11\uff0c\u4f46\u662f\u4e0d\u77e5\u53c8\u4ece\u54ea\u91cc\u8dd1\u6765\u90a3\u4e48\u591a\uff0c\u770b\u6837\u8fd8\u5f97\u9ebb\u70e6\u4f60\uff0c\u4e0d\u77e5\u4f60\u6709\u6ca1\u6709\u8fd9\u4e2a\u65f6\u95f4\uff1f", Font.SIZE_SMALL, 0, 172);
                }
            break;
            case 1:
                if(!repeated[task]){
                    text = GraphicsUtil.wrapText("\u6768\u622c\u8001\u5f1f\uff0c\u8c22\u8c22\u4f60\u5e2e\u6211\u527f\u706d\u4e86\u5154\u7cbe\u3002\u4e0d\u8fc7\u597d\u50cf\u6211\u542c\u8bf4\u6211\u7684\u70bc\u4e39\u5bab\u91cc\u8fd8\u6709\u4e00\u4e9b\u86c7\u7cbe\u4f5c\u602a\u3002\u90a3\u4e1c\u897f\u636e\u8bf4\u662f\u5927\u8865\u5462\uff0c\u6240\u4ee5\u6211\u60f3\u5f04\u4e9b\u86c7\u80c6\u6765\u6ce1\u9152\u3002\u54c8\u54c8\u54c8...", Font.SIZE_SMALL, 0, 172);
                }else{
                    text = GraphicsUtil.wrapText("\u6768\u622c\u8001\u5f1f\uff0c\u8fd9\u86c7\u80c6\u9152\u7684\u5473\u9053\u771f\u4e0d\u9519\uff0c\u8001\u541b\u6211\u9152\u763e\u53c8\u4e0a\u6765\u4e86\uff0c\u80fd\u4e0d\u80fd\u9ebb\u70e6\u4f60\u518d\u5e2e\u6211\u6536\u96c6\u70b9\u86c7\u80c6\u554a\uff1f", Font.SIZE_SMALL, 0, 172);
                }
            break;
            case 2:
                text = GraphicsUtil.wrapText("\u8bf4\u5b9e\u8bdd\uff0c\u6211\u5728\u4e0a\u6b21\u66ff\u7389\u5e1d\u51fa\u5f81\u7684\u65f6\u5019\u53d7\u4e86\u6781\u91cd\u7684\u5185\u4f24\uff0c\u4e8e\u662f\u62dc\u6258\u592a\u4e0a\u8001\u541b\u5e2e\u6211\u70bc\u5236\u4e8610\u9897\u4e39\u836f\uff0c\u636e\u8bf4\u5728\u70bc\u4e39\u7089\u5185\uff0c\u9a6c\u4e0a\u5c31\u8981\u51fa\u7089\u4e86\u3002\u53ef\u662f\u8001\u541b\u7684\u70bc\u4e39\u5bab\u91cc\u5230\u5904\u662f\u8ba8\u538c\u7684\u5c0f\u5996\u7cbe\u3002\u4f60\u5e2e\u6211\u53bb\u53d6\u56de\u6765\u5427\u3002\u56de\u6765\u540e\u6211\u4f1a\u7ed9\u4f60\u70b9\u597d\u836f\u7684\u3002", Font.SIZE_SMALL, 0, 172);
            break;
            case 3:
                text = GraphicsUtil.wrapText("\u6768\u622c\uff0c\u5b59\u609f\u7a7a\u90a3\u4e2a\u7334\u5934\u7adf\u7136\u6562\u5728\u70bc\u4e39\u623f\u6492\u91ce\uff01\u8bf7\u901f\u53bb\u5c06\u4ed6\u94f2\u9664\uff01", Font.SIZE_SMALL, 0, 172);
            break;
            case 4:
                if(!repeated[task]){
                    text = GraphicsUtil.wrapText("\u4f60\u77e5\u9053\u6211\u7684\u87e0\u6843\u56ed\u5427\uff01\u90a3\u91cc\u7684\u6843\u5b50\u53ef\u662f\u4e3a\u4e86\u5e74\u7684\u87e0\u6843\u76db\u4f1a\u624d\u79cd\u690d\u7684\u554a\u3002\u542c\u8bf4\u90a3\u81ed\u7334\u5b50\u5e26\u9886\u4e86\u4e00\u7fa4\u7334\u7cbe\u5728\u56ed\u5b50\u91cc\u5927\u95f9\u3002\u5e0c\u671b\u65e9\u65e5\u6349\u62ff\u5230\u90a3\u7334\u5b50\uff0c\u5343\u4e07\u522b\u5728\u6211\u7684\u87e0\u6843\u56ed\u4e2d\u95f9\u51fa\u5927\u4e8b\u6765\u554a\u3002\u5bf9\u4e86\uff0c\u6211\u89c9\u5f97\u4f60\u73b0\u5728\u7684\u529f\u529b\u8fd8\u4e0d\u8db3\u4ee5\u4e0e\u90a3\u7334\u5b50\u5bf9\u6297\u3002\u8fd9\u6837\u3002\u4f60\u53bb\u87e0\u6843\u56ed\u91cc\u7ed9\u6211\u6536\u96c610\u9897\u4e0a\u7b49\u7684\u6843\u5b50\u6765\uff0c\u90a3\u91cc\u7684\u81ed\u7334\u5b50\u4eec\u5e94\u8be5\u90fd\u5728\u5077\u5403\u6211\u7684\u6843\u5b50\u3002\u4f60\u53ef\u4ee5\u4ece\u4ed6\u4eec\u8eab\u4e0a\u62a2\u4e00\u4e9b\u56de\u6765\u3002\u6211\u7ed9\u4f60\u505a\u4e00\u74f6\u7279\u8d28\u6843\u6d46\u3002\u80fd\u591f\u5927\u5e45\u5ea6\u63d0\u5347\u4f60\u7684\u529f\u529b\u3002", Font.SIZE_SMALL, 0, 172);
                }else{
                    text = GraphicsUtil.wrapText("\u73b0\u5728\u5b59\u609f\u7a7a\u628a\u5929\u5ead\u4e0a\u4e0a\u4e0b\u4e0b\u5f04\u7684\u4e00\u56e2\u4e71\uff0c\u5929\u5ead\u7684\u62a4\u536b\u519b\u5df2\u7ecf\u635f\u5931\u5927\u534a\uff0c\u6211\u9700\u8981\u4e00\u4e9b\u87e0\u6843\u6765\u4e3a\u4ed6\u4eec\u6062\u590d\u529f\u529b\uff0c\u4e0d\u77e5\u80fd\u5426\u4e3a\u6211\u6536\u96c6\u4e00\u4e9b\u87e0\u6843\u56de\u6765\uff1f", Font.SIZE_SMALL, 0, 172);
                }
            break;
            case 5:
                text = GraphicsUtil.wrapText("\u6768\u622c\u5144\u5f1f\uff0c\u4e0d\u597d\u4e86\u3002\u6211\u521a\u521a\u542c\u8bf4\u6211\u5bb6\u4e09\u592a\u5b50\u54ea\u5412\u5728\u7389\u6843\u56ed\u73a9\u800d\u7684\u65f6\u5019\u88ab\u4e00\u7fa4\u7334\u7cbe\u56f4\u56f0\u4e86\u3002\u4f60\u5feb\u53bb\u6551\u6551\u4ed6\u597d\u4e0d\u597d\u3002\u6211\u8fd9\u4e2a\u505a\u7236\u4eb2\u7684\u5b9e\u5728\u662f\u6709\u5fc3\u65e0\u529b\u554a\u3002\u4e0a\u6b21\u8eab\u8d1f\u7684\u91cd\u4f24\u8fd8\u6ca1\u6709\u597d\u3002\u62dc\u6258\u4f60\u4e86\u3002", Font.SIZE_SMALL, 0, 172);
            break;
            case 6:
                text = GraphicsUtil.wrapText("\u6768\u622c\u3002\u8fd8\u5728\u78e8\u8e6d\u4ec0\u4e48\u3002\u5feb\u53bb\u628a\u90a3\u8ba8\u538c\u7684\u7334\u5b50\u8d76\u51fa\u87e0\u6843\u56ed\u3002\u5feb\u53bb\uff01", Font.SIZE_SMALL, 0, 172);
            break;
            case 7:
                text = GraphicsUtil.wrapText("\u6768\u622c\u5144\u5f1f\u3002\u7389\u5e1d\u51c6\u5907\u8ba9\u6211\u5e26\u988610\u4e07\u5929\u5175\u524d\u5f80\u82b1\u679c\u5c71\uff0c\u527f\u706d\u5b59\u7334\u5b50\u3002\u4e0d\u8fc7\u6211\u9700\u8981\u4e00\u4e2a\u6b66\u529f\u9ad8\u5f3a\u7684\u4eba\u7ed9\u6211\u53bb\u63a2\u63a2\u8def\uff0c\u6211\u7422\u78e8\u7740\u975e\u4f60\u83ab\u5c5e\u4e86\u3002\u4f60\u4e00\u5b9a\u5e2e\u6211\u8fd9\u4e2a\u5fd9\u554a\u3002", Font.SIZE_SMALL, 0, 172);
            break;
            case 8:
                if(!repeated[task]){
                    text = GraphicsUtil.wrapText("\u8001\u5f1f\u554a\u3002\u7389\u5e1d\u7684\u4ed9\u4e39\u90fd\u8ba9\u90a3\u7334\u5b50\u5403\u4e86\uff0c\u4e8e\u662f\u8ba9\u6211\u518d\u70bc\u5236\u4e00\u7089\u65b0\u7684\u4ed9\u4e39\u3002\u6211\u6253\u7b97\u8fd9\u6b21\u7528\u4e00\u4e9b\u4f7f\u7528\u65b0\u7684\u914d\u65b9\uff0c\u914d\u65b9\u91cc\u7684\u5f88\u591a\u6750\u6599\u90fd\u5f88\u597d\u5f04\u5230\uff0c\u4e0d\u8fc7\u8fd8\u9700\u898110\u6839\u7334\u6bdb\u3002\u800c\u4e14\u662f\u87e0\u6843\u56ed\u4e2d\u90a3\u4e9b\u5403\u4e86\u5343\u5e74\u87e0\u6843\u7684\u7334\u5b50\u8eab\u4e0a\u7684\u6bdb\u624d\u7b97\u662f\u6781\u54c1\u6750\u6599\u3002\u5e2e\u5e2e\u5fd9\u5427\uff01", Font.SIZE_SMALL, 0, 172);
                }else{
                    text = GraphicsUtil.wrapText("\u6709\u4f60\u76f8\u52a9\u679c\u7136\u4e0d\u4e00\u6837\uff0c\u65b0\u4e39\u836f\u6548\u679c\u970f\u51e1\uff0c\u4f46\u662f\u6570\u91cf\u751a\u5c11\uff0c\u60f3\u8981\u518d\u63d0\u70bc\u8fd8\u9700\u8981\u539f\u6599\uff0c\u4e0d\u77e5\u80fd\u4e0d\u80fd\u518d\u5e2e\u8001\u541b\u5f04\u4e9b\u7334\u6bdb\u56de\u6765\uff1f", Font.SIZE_SMALL, 0, 172);
                }
            break;
            case 9:
                text = GraphicsUtil.wrapText("\u6768\u622c\u5144\u5f1f\uff0c\u6211\u5341\u4e07\u5929\u5175\u5929\u5c06\u5c45\u7136\u60e8\u906d\u5931\u8d25\u3002\u90a3\u7334\u5b50\u795e\u901a\u5e7f\u5927\uff0c\u4ed6\u624b\u4e0b\u7684\u7334\u5b50\u5c45\u7136\u80fd\u8ddf\u6211\u7684\u5929\u5175\u5929\u5c06\u5339\u654c\u3002\u5509\u3002\u6ca1\u8138\u89c1\u4eba\u4e86\u3002\u4f60\u518d\u53bb\u5e2e\u6211\u63a2\u63a2\u82b1\u679c\u5c71\u5427\u3002\u4e0a\u6b21\u662f\u6211\u758f\u5ffd\u4e86\uff0c\u8ba9\u6211\u4eec\u6df1\u5165\u7684\u4e00\u63a2\u82b1\u679c\u5c71\u7684\u5730\u5f62\u4ee5\u53ca\u4ed6\u4eec\u7684\u5175\u529b\u5206\u5e03\u3002", Font.SIZE_SMALL, 0, 172);
            break;
            case 10:
                if(!repeated[task]){
                    text = GraphicsUtil.wrapText("\u8001\u5f1f\u3002\u542c\u8bf4\u4f60\u5c31\u8981\u4e0e\u90a3\u7334\u5b50\u8fdb\u884c\u51b3\u6218\u4e86\uff0c\u4e0d\u8fc7\u6211\u89c9\u5f97\u4f60\u7684\u529f\u529b\u8fd8\u662f\u5dee\u4e86\u4e00\u4e9b\u3002\u8fd9\u6837\uff0c\u4f60\u53bb\u82b1\u679c\u5c71\u7ed9\u6211\u6536\u96c610\u9897\u7075\u77f3\u56de\u6765\uff0c\u6211\u542c\u8bf4\u90a3\u91cc\u7684\u7334\u5b50\u4e2a\u4e2a\u673a\u7075\u7684\u539f\u56e0\u5c31\u662f\u56e0\u4e3a\u4ed6\u4eec\u8eab\u4e0a\u90fd\u5e26\u6709\u8fd9\u79cd\u7075\u77f3\u3002\u4f60\u6536\u96c6\u597d\u540e\u4ea4\u7ed9\u6211\uff0c\u6211\u7ed9\u4f60\u5236\u4f5c\u4e00\u523b\u7075\u4e39\uff0c\u80fd\u591f\u5927\u5e45\u63d0\u9ad8\u4f60\u7684\u529f\u529b\u3002\u4f60\u770b\u5982\u4f55\uff1f", Font.SIZE_SMALL, 0, 172);
                }else{
                    text = GraphicsUtil.wrapText("\u65e2\u7136\u5df2\u7ecf\u77e5\u9053\u7075\u77f3\u7684\u5999\u7528\uff0c\u8001\u541b\u60f3\u591a\u52a0\u63d0\u70bc\uff0c\u4ee5\u4fbf\u8ba9\u5929\u5ead\u7684\u519b\u961f\u80fd\u529b\u4e5f\u52a0\u4ee5\u63d0\u5347\uff0c\u4e0d\u77e5\u6768\u622c\u8001\u5f1f\u80fd\u5426\u5e2e\u8001\u541b\u8fd9\u4e2a\u5fd9\uff0c\u518d\u5f04\u4e9b\u7075\u77f3\u56de\u6765\uff1f", Font.SIZE_SMALL, 0, 172);
                }
            break;
            case 11:
                text = GraphicsUtil.wrapText("\u6768\u622c\u542c\u4ee4\u3002\u547d\u4f60\u524d\u5f80\u6c34\u5e18\u6d1e\uff0c\u6349\u62ff\u5b59\u609f\u7a7a\u3002\u6709\u6258\u5854\u5929\u738b\u7387\u9886\u5929\u5175\u5929\u5c06\u5728\u82b1\u679c\u5c71\u4e3a\u4f60\u7275\u5236\u7334\u5b50\u4eec\u7684\u4e3b\u529b\u3002\u4f60\u52a1\u5fc5\u5c06\u5b59\u609f\u7a7a\u7ed9\u6211\u6349\u62ff\u56de\u6765\u3002", Font.SIZE_SMALL, 0, 172);
            break;
        }
        // Null for unknown ids, so callers must check it before use.
        return text;
    }
    
    /**
     * Indexes repeated directly, so any id outside 0 to 11 throws ArrayIndexOutOfBoundsException.
     */
    protected final boolean isRepeated(int task){
        return repeated[task];
    }
    
    /**
     * Returns a new buffer with the task's title. The repeat variant is chosen for ids 0, 1, 4, 8
     * and 10. Unknown ids, including the empty-slot value -1, give null, which paint does not
     * check.
     */
    protected final StringBuffer getTaskTitle(int task){
        StringBuffer title=null;
        // Ids without a repeat variant ignore the repeated flag entirely.
        switch(task){
            case 0:
                if(!repeated[task]){
                    title = new StringBuffer("\u6e05\u9664\u5154\u7cbe");
                }else{
                    title = new StringBuffer("\u6e05\u9664\u5154\u7cbe(\u91cd\u590d)");
                }
            break;
            case 1:
                if(!repeated[task]){
                    title = new StringBuffer("\u6536\u96c6\u86c7\u80c6");
                }else{
                    title = new StringBuffer("\u6536\u96c6\u86c7\u80c6(\u91cd\u590d)");
                }
            break;
            case 2:
                title = new StringBuffer("\u70bc\u4e39\u5bab\u53d6\u836f");
            break;
            case 3:
                title = new StringBuffer("\u9a71\u9010\u5b59\u609f\u7a7a");
            break;
            case 4:
                if(!repeated[task]){
                    title = new StringBuffer("\u7279\u8d28\u6843\u6d46");
                }else{
                    title = new StringBuffer("\u593a\u56de\u87e0\u6843(\u91cd\u590d)");
                }
            break;
            case 5:
                title = new StringBuffer("\u5bfb\u627e\u4e09\u592a\u5b50");
            break;
            case 6:
                title = new StringBuffer("\u8ba8\u4f10\u5b59\u609f\u7a7a");
            break;
            case 7:
                title = new StringBuffer("\u6697\u63a2\u82b1\u679c\u5c71");
            break;
            case 8:
                if(!repeated[task]){
                    title = new StringBuffer("\u7334\u6bdb\u7684\u7528\u5904");
                }else{
                    title = new StringBuffer("\u7334\u6bdb\u7684\u7528\u5904(\u91cd\u590d)");
                }
            break;
            case 9:
                title = new StringBuffer("\u7a81\u88ad\u82b1\u679c\u5c71");
            break;
            case 10:
                if(!repeated[task]){
                    title = new StringBuffer("\u5343\u5e74\u7075\u77f3");
                }else{
                    title = new StringBuffer("\u5343\u5e74\u7075\u77f3(\u91cd\u590d)");
                }
            break;
            case 11:
                title = new StringBuffer("\u51b3\u6218\u5b59\u609f\u7a7a");
            break;
        }
        // A fresh buffer is returned on each call, so callers can modify it without affecting
        // later titles.
        return title;
    }
    
    /**
     * Wraps a task's description to 150 px, which is narrower than the 172 px used for dialog
     * text. Live values are spliced in where needed. paint calls this several times per frame, and
     * each call rebuilds the text, so the counts shown always match the current progress and
     * startTime.
     */
    private StringBuffer[] getTaskDescription(int task){
        StringBuffer[] description = null;
        switch(task){
            case 0:
                // The count comes from progress[0] at the moment of the call. The trailing line
                // break and space add an extra wrapped line at the end.
                description = GraphicsUtil.wrapText(new StringBuffer()
                        .append("\u5e94\u592a\u4e0a\u8001\u541b\u7684\u8981\u6c42\uff0c\u8fdb\u5165\u70bc\u4e39\u5bab\u51fb\u67405\u53ea\u5154\u7cbe\u3002 \n\u4efb\u52a1\u5956\u52b1\uff1a20\u91d1\u94b1\u3002 \n\u5f53\u524d\u5df2\u51fb\u6740")
                        .append(this.progress[0])
                        .append("\u53ea\u5154\u7cbe\u3002 \n ")
                        .toString(),
                        Font.SIZE_SMALL, 0, 150);
            break;
            case 1:
                description = GraphicsUtil.wrapText(new StringBuffer()
                        .append("\u8001\u541b\u8981\u7528\u86c7\u80c6\u6ce1\u9152\uff0c\u636e\u8bf4\u70bc\u4e39\u5bab\u7684\u86c7\u7cbe\u7684\u5343\u5e74\u86c7\u80c6\u4e0d\u9519\u3002\u8bf7\u524d\u53bb\u6536\u96c65\u4e2a\u86c7\u80c6\u3002 \n\u4efb\u52a1\u5956\u52b1\uff1a30\u91d1\u94b1\u3002 \n\u5f53\u524d\u5df2\u6536\u96c6")
                        .append(this.progress[1])
                        .append("\u4e2a\u86c7\u80c6\u3002 \n ")
                        .toString(),
                        Font.SIZE_SMALL, 0, 150);
            break;
            case 2:
                description = GraphicsUtil.wrapText("\u674e\u5929\u738b\u8eab\u53d7\u91cd\u4f24\uff0c\u901f\u53bb\u70bc\u4e39\u5bab\u7684\u70bc\u4e39\u7089\u5904\u4e3a\u4ed6\u53d6\u836f\u3002 \n\u4efb\u52a1\u5956\u52b1\uff1a\u91d1\u75ae\u836f\u4e24\u4e2a\u3002 \n ",
                        Font.SIZE_SMALL, 0, 150);
            break;
            case 3:
                description = GraphicsUtil.wrapText("\u53ef\u6076\u7684\u7334\u5b50\uff0c\u7adf\u7136\u6562\u5728\u70bc\u4e39\u5bab\u6492\u91ce\uff0c\u5949\u7389\u5e1d\u4e4b\u547d\uff0c\u901f\u53bb\u94f2\u9664\u5b59\u609f\u7a7a\uff01 \n\u4efb\u52a1\u5956\u52b1\uff1a\u5723\u6c34\u4e24\u4e2a\uff0c20\u91d1\u94b1\u3002 \n ",
                        Font.SIZE_SMALL, 0, 150);
            break;
            case 4:
                // Both variants of task 4 read progress[2], so the counter carries over whether or
                // not the task is repeated.
                if(!repeated[task]){
                    description = GraphicsUtil.wrapText(new StringBuffer()
                            .append("\u7279\u8d28\u6843\u6d46\u9700\u898110\u9897\u4e0a\u7b49\u7684\u87e0\u6843\u624d\u80fd\u63d0\u70bc\u51fa\u6765\uff0c\u8bf7\u901f\u4ece\u87e0\u6843\u56ed\u7684\u7334\u5b50\u624b\u4e2d\u628a\u87e0\u6843\u593a\u56de\u3002 \n\u4efb\u52a1\u5956\u52b1\uff1a\u63d0\u5347\u6768\u622c\u529f\u529b\u3002 \n\u5f53\u524d\u5df2\u6536\u96c6")
                            .append(this.progress[2])
                            .append("\u9897\u87e0\u6843\u3002")
                            .toString(),
                            Font.SIZE_SMALL, 0, 150);
                }else{
                    description = GraphicsUtil.wrapText(new StringBuffer()
                            .append("\u5e2e\u738b\u6bcd\u5a18\u5a18\u6536\u96c610\u9897\u87e0\u6843\u3002 \n\u4efb\u52a1\u5956\u52b1\uff1a100\u91d1\u94b1\u3002 \n\u5f53\u524d\u5df2\u6536\u96c6")
                            .append(this.progress[2])
                            .append("\u9897\u87e0\u6843\u3002")
                            .toString(),
                            Font.SIZE_SMALL, 0, 150);
                }
            break;
            case 5:
                // The time is computed with long integer division and truncates. For example,
                // startTime 2000 gives (5000 - 2000) / 1000 = 3, and startTime 4500 gives 0.
                description = GraphicsUtil.wrapText(new StringBuffer()
                        .append("\u4e09\u592a\u5b50\u5728\u87e0\u6843\u56ed\u88ab\u7334\u5b50\u6240\u56f0\uff0c\u8bf7\u52a1\u5fc5\u57285\u5206\u949f\u4e4b\u5185\u8d76\u5230\u3002\u5e2e\u4ed6\u89e3\u56f4\uff01 \n\u4efb\u52a1\u5956\u52b1\uff1a\u805a\u5143\u6563\u4e00\u4e2a\uff0c\u7075\u6cc9\u9732\u4e00\u4e2a\uff0c100\u91d1\u94b1\u3002 \n\u4efb\u52a1\u5269\u4f59\u65f6\u95f4\uff1a")
                        .append((5000L - this.startTime) / 1000L)
                        .append("\u5206\u949f\u3002 \n ")
                        .toString(),
                        Font.SIZE_SMALL, 0, 150);
            break;
            case 6:
                description = GraphicsUtil.wrapText("\u5b59\u609f\u7a7a\u6b63\u5728\u87e0\u6843\u56ed\u8086\u610f\u5984\u4e3a\uff0c\u901f\u53bb\u5c06\u5176\u6d88\u706d\u3002 \n\u4efb\u52a1\u5956\u52b1\uff1a\u63d0\u5347\u6768\u622c\u529f\u529b\uff0c\u5e76\u4e14\u5956\u52b1\u5b9d\u77f3\u4e00\u5757\uff0c100\u91d1\u94b1\u3002\n ",
                        Font.SIZE_SMALL, 0, 150);
            break;
            case 7:
                description = GraphicsUtil.wrapText("\u7389\u5e1d\u5df2\u7ecf\u6253\u7b97\u94f2\u5e73\u82b1\u679c\u5c71\uff0c\u73b0\u5728\u9700\u8981\u4f60\u53bb\u82b1\u679c\u5c71\u63a2\u63a2\u8def\u3002 \n\u4efb\u52a1\u5956\u52b1\uff1a\u5b9d\u77f3\u4e00\u5757\uff0c60\u91d1\u94b1\u3002 \n ",
                        Font.SIZE_SMALL, 0, 150);
            break;
            case 8:
                // Task 8 has a single description whatever its repeat flag says, although its
                // title and dialog change. It reads progress[3].
                description = GraphicsUtil.wrapText(new StringBuffer()
                        .append("\u5403\u4e86\u87e0\u6843\u7684\u7334\u5b50\u529f\u529b\u5927\u589e\uff0c\u5176\u7334\u6bdb\u4e5f\u662f\u7269\u503c\u975e\u51e1\uff0c\u8bf7\u53bb\u87e0\u6843\u56ed\u4e3a\u8001\u541b\u6536\u96c610\u6839\u7334\u6bdb\u3002 \n\u4efb\u52a1\u5956\u52b1\uff1a\u7075\u6cc9\u9732\u4e00\u4e2a\u3002 \n\u5df2\u6536\u96c6")
                        .append(this.progress[3])
                        .append("\u6839\u7334\u6bdb\u3002 \n ")
                        .toString(),
                        Font.SIZE_SMALL, 0, 150);
            break;
            case 9:
                description = GraphicsUtil.wrapText("\u674e\u5929\u738b\u7684\u5927\u519b\u88ab\u6cfc\u7334\u51fb\u7834\uff0c\u770b\u6765\u82b1\u679c\u5c71\u7684\u5730\u52bf\u8fd8\u662f\u6bd4\u8f83\u53f5\u6d4b\uff0c\u867d\u7136\u8bf4\u662f\u7a81\u88ad\u82b1\u679c\u5c71\uff0c\u8fd8\u662f\u5c0f\u5fc3\u4e3a\u91cd\u3002 \n\u53bb\u82b1\u679c\u5c71\u63a2\u8def\uff0c\u6df1\u5165\u82b1\u679c\u5c71\u3002 \n\u4efb\u52a1\u5956\u52b1\uff1a\u5b9d\u77f3\u4e00\u5757\uff0c150\u91d1\u94b1\u3002 \n ",
                        Font.SIZE_SMALL, 0, 150);
            break;
            case 10:
                // Only the first variant of task 10 shows progress[4]; the repeat variant is fixed
                // text without a count.
                if(!repeated[task]){
                    description = GraphicsUtil.wrapText(new StringBuffer()
                            .append("\u867d\u7136\u5df2\u7ecf\u6709\u5929\u773c\u548c\u795e\u517d\u76f8\u52a9\uff0c\u4f46\u662f\u60f3\u8d62\u5b59\u609f\u7a7a\u8fd8\u662f\u6709\u70b9\u56f0\u96be\u3002\u73b0\u5728\u8001\u541b\u6253\u7b97\u5e2e\u4f60\u63d0\u5347\u529f\u529b\u3002\u4f46\u662f\u9700\u898110\u9897\u5343\u5e74\u7075\u77f3\uff0c\u636e\u8bf4\u82b1\u679c\u5c71\u7684\u5c0f\u602a\u53ef\u4ee5\u6253\u51fa\u8fd9\u79cd\u77f3\u5934\u3002 \n\u4efb\u52a1\u5956\u52b1\uff1a\u5b9d\u77f3\u4e00\u5757\uff0c\u63d0\u5347\u6768\u622c\u529f\u529b\u3002 \n\u5df2\u6536\u96c6")
                            .append(this.progress[4])
                            .append("\u9897\u7075\u77f3\u3002 \n ")
                            .toString(),
                            Font.SIZE_SMALL, 0, 150);
                }else{
                    description = GraphicsUtil.wrapText("\u8001\u541b\u6253\u7b97\u6536\u96c6\u7075\u77f3\u6765\u5e2e\u52a9\u5929\u5ead\u7684\u5c06\u9886\u63d0\u5347\u529f\u529b\uff0c\u8bf7\u4e3a\u4ed6\u6536\u96c610\u9897\u5343\u5e74\u7075\u77f3\u3002 \n\u4efb\u52a1\u5956\u52b1\uff1a150\u91d1\u94b1\u3002 \n ",
                            Font.SIZE_SMALL, 0, 150);
                }
            break;
            case 11:
                description = GraphicsUtil.wrapText("\u7ec8\u4e8e\u62b5\u8fbe\u5b59\u609f\u7a7a\u7684\u8001\u5de2\uff0c\u6293\u7d27\u65f6\u95f4\uff0c\u4e00\u9f13\u4f5c\u6c14\uff0c\u527f\u706d\u5b59\u609f\u7a7a\uff01",
                        Font.SIZE_SMALL, 0, 150);
            break;
        }
        // Null for ids outside 0 to 11. paint reads length from this result, so the selected slot
        // must hold a known id.
        return description;
    }
}

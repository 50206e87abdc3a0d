/*
 * Catalogue of the eleven items, indexed 0 to 10, holding each item's image, name, description
 * text and, for some items, a price. Images are held in an array filled by loadImages, which must
 * run before getImage. Names and descriptions are built fresh on each call from switch tables, and
 * any index outside 0 to 10 gives null.
 */
package unnamed;

import TorraTor.GraphicsUtil;

import javax.microedition.lcdui.Image;

/**
 * <DT>描述: 道具管理以及使用的类。
 */

public final class ItemCatalog {
    
    /** 图像数组 */
    private Image[] itemImages;
    
    /** 读取图片 */
    protected final void loadImages() {
        // Eleven slots match indices 0 to 10, the same range that getName and getDescription
        // cover.
        itemImages = new Image[11];
        
        for (int i = 0; i < itemImages.length; i++) {
            // Loads /pic/p0.png through /pic/p10.png, so slot i holds the picture for item i.
            itemImages[i] = GraphicsUtil.loadImage("/pic/p" + i + ".png");
        }
    }
    
    /** 返回道具价格*/
    protected final int getPrice(int itemNum) {
        // Only items 0 to 3 have a price. Items 4 to 10, and any other index, give -1, so callers
        // must treat -1 as having no price.
        switch (itemNum) {
        case 0: // 金疮药
            return 10;
        case 1: // 聚元散
            return 25;
        case 2: // 圣  水
            return 15;
        case 3: // 灵泉露
            return 35;
        default:
            // Example: getPrice(6) reaches this branch and returns -1.
            return -1;
        }
  
    }
    
    /** 返回道具名称 */
    protected final StringBuffer getName(int itemNum) {
        // Each call makes a new buffer, so a caller may change the result without affecting later
        // calls. An index outside 0 to 10 matches no case and leaves pn null.
        StringBuffer pn = null;
        switch (itemNum) {
        case 0:
            pn = new StringBuffer("金疮药");
            break;
        case 1:
            pn = new StringBuffer("聚元散");
            break;
        case 2:
            pn = new StringBuffer("圣  水");
            break;
        case 3:
            pn = new StringBuffer("灵泉露");
            break;
        case 4:
            pn = new StringBuffer("仙  丹");
            break;
        case 5:
            pn = new StringBuffer("还魂丹");
            break;           
        case 6:
            pn = new StringBuffer("宝  石");
            break;
        case 7:
            pn = new StringBuffer("蛇  胆");
            break;
        case 8:
            pn = new StringBuffer("蟠  桃");
            break;
        case 9:
            pn = new StringBuffer("猴  毛");
            break;
        case 10:
            pn = new StringBuffer("灵  石");
            break;            
        }

        // Example: getName(4) returns a buffer holding "仙  丹", while getName(11) returns null.
        return pn;
    }
    
    /** 返回道具介绍 */
    protected final StringBuffer[] getDescription(int itemNum, int lineWidth, int fontSize) {
        // The text is wrapped to width lineWidth. The result is null for indices outside 0 to 10.
        StringBuffer[] infoText = null;
        switch (itemNum) {
        case 0:
            // The same fontSize and lineWidth are passed for every item, so all descriptions wrap
            // to a common width.
            infoText = GraphicsUtil.wrapText("药仙自制的金疮药，凡人也可放心使用。恢复自身100点血量。",
                fontSize, 0, lineWidth);
            break;
        case 1:
            infoText = GraphicsUtil.wrapText("此药滋中寓清，标本兼治，有补心血、清心火、敛心气、养心神之功。可使心气和而神自归，心血足而神自藏。恢复自身250点血量。",
                fontSize, 0, lineWidth);
            break;
        case 2:
            infoText = GraphicsUtil.wrapText("此药用珍异药材，以清晨九种花瓣上的露水调制而成，外呈蓝碧色，清香袭人，服后补神健体，延年益寿。恢复自身50点魔法值。",
                fontSize, 0, lineWidth);
            break;
        case 3:
            infoText = GraphicsUtil.wrapText("传说为观音手中玉瓶的甘露水调配而成，人间难求的仙界圣药。恢复自身100点魔法值。",
                fontSize, 0, lineWidth);
            break;
        case 4:
            infoText = GraphicsUtil.wrapText("天庭中中深藏的珍稀丹药，虽不能起死回生，但也能肉白骨。恢复自身200点血量和70点魔法值。",
                    fontSize, 0, lineWidth);
            break;
        case 5:
            infoText = GraphicsUtil.wrapText("太上老君炼制的顶级丹药，却被孙悟空在大闹天宫之时全部偷走，流落凡间。恢复自身全部血量和全部魔法值。",
                    fontSize, 0, lineWidth);
            break;        
        case 6:
            infoText = GraphicsUtil.wrapText("千年金刚石提炼的宝石之王，乃锻造武器的极品，可以加工到武器上增加攻击力。",
                fontSize, 0, lineWidth);
            break;
        case 7:
            infoText = GraphicsUtil.wrapText("蛇精的胆囊。太上老君专门用它泡酒，相传味道不错。任务物品。",
                fontSize, 0, lineWidth);
            break;
        case 8:
            infoText = GraphicsUtil.wrapText("千年开一次花，万年结一果。人食之则成仙，仙食之则成佛。用多个蟠桃提炼出的桃浆更是上乘之品。任务物品。",
                    fontSize, 0, lineWidth);
            break;
        case 9:
            infoText = GraphicsUtil.wrapText("从吃过蟠桃的猴子身上扯下的猴毛，光彩霏凡，老君打算用其做药引，提升我军攻击力。任务物品。",
                    fontSize, 0, lineWidth);
            break;
        case 10:
            infoText = GraphicsUtil.wrapText("花果山的珍稀石头，具有提升能力的功效。任务物品。",
                    fontSize, 0, lineWidth);
            break;            
            
            
        }
        // Each call wraps the text again rather than caching it, so a caller can ask for a
        // different lineWidth each time.
        return infoText;
    }
    
    /** 返回道具图片 */
    protected final Image getImage(int itemNum) {
        // If loadImages has not run, itemImages is null and this throws NullPointerException. An
        // index outside 0 to 10 throws ArrayIndexOutOfBoundsException.
        return itemImages[itemNum];
    }
}

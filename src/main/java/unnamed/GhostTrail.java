/*
 * Draws a trail of up to four image segments that follow a moving point: each draw call pushes the
 * newest position into a four-slot history, then paints the older slots behind it. The image is
 * cut into four equal columns, and the segment in slot i shows column i, or, in the style-taking
 * draw, a column of the second image. start begins a trail and finish fixes the point the trail
 * closes in on. draw stops the trail by itself once that point fills the oldest slot, while stop
 * halts it at once. A new trail begins stopped, so nothing is drawn until start runs.
 */
package unnamed;

import TorraTor.GraphicsUtil;
import TorraTor.MediaUtil;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GhostTrail
{
    /**
     * Four-slot position history, with [0] the newest and [3] the oldest; only the first count
     * slots hold live data, and the rest keep stale values from an earlier trail.
     */
    private int[][] positions = {{0, 0}, {0, 0}, {0, 0}, {0, 0}};
    /**
     * Per-slot style that shifts in step with positions; only the style-taking draw reads it,
     * where 0 picks image and 1 picks altImage.
     */
    private int[] styles = {0, 0, 0, 0};
    private int segmentWidth;
    private int segmentHeight;
    /**
     * Once finish sets this, every new head position comes from the target, and the cx, cy passed
     * to draw are ignored until start clears it.
     */
    private boolean hasTarget = false;
    private int targetX;
    private int targetY;
    /**
     * Starts at 0, and the two-argument finish leaves it unchanged, so a style set by an earlier
     * finish carries over.
     */
    private int targetStyle;
    private Image image;
    /**
     * Stays null unless the constructor is given withAlt true, so style 1 can only be drawn in
     * that case.
     */
    private Image altImage;
    private boolean stopped = true;
    /**
     * Number of filled slots, from 0 to 4; it stops growing at 4 and only start resets it.
     */
    private byte count;

    protected GhostTrail(String path, boolean withAlt)
    {
        image = GraphicsUtil.loadImage(path);
        if (withAlt)
            altImage = MediaUtil.flipImage(image);
        // The image is a strip of four equal columns, so a 128x32 image gives 32x32 segments;
        // width beyond a multiple of four is dropped by the integer division.
        segmentWidth = image.getWidth() / 4;
        segmentHeight = image.getHeight();
    }

    /**
     * Clears the target so the trail follows the positions passed to draw until finish is
     * called again.
     */
    protected final void start()
    {
        stopped = false;
        hasTarget = false;
        // Restarting at zero makes the trail grow back from a single segment instead of repainting
        // positions left over from the last run.
        count = 0;
    }

    /**
     * Does not restart a stopped trail; on the following draws the head jumps to x, y, and the
     * trail stops once the tail reaches that point.
     */
    protected final void finish(int x, int y)
    {
        targetX = x;
        targetY = y;
        hasTarget = true;
    }

    protected final void finish(int x, int y, int style)
    {
        targetX = x;
        targetY = y;
        targetStyle = style;
        hasTarget = true;
    }

    /**
     * Meant to be called once per frame: it shifts the history and then paints it, so a point
     * recorded on one call becomes the tail three calls later. scrollX and scrollY are added only
     * when painting, so the history stays in the coordinates given as cx, cy.
     */
    protected final void draw(Graphics g, int cx, int cy, int scrollX, int scrollY)
    {
        if (stopped) return;

        // Shift the trail history by one step and record the newest position
        switch (count) {
            // While the trail is growing, only the filled slots are shifted, so after the first
            // call only slot 0 is set and one segment is drawn.
            case 0:
                if (hasTarget) {
                    positions[0][0] = targetX;
                    positions[0][1] = targetY;
                } else {
                    positions[0][0] = cx;
                    positions[0][1] = cy;
                }
                ++count;
                break;
            case 1:
                positions[1][0] = positions[0][0];
                positions[1][1] = positions[0][1];
                if (hasTarget) {
                    positions[0][0] = targetX;
                    positions[0][1] = targetY;
                } else {
                    positions[0][0] = cx;
                    positions[0][1] = cy;
                }
                ++count;
                break;
            case 2:
                positions[2][0] = positions[1][0];
                positions[2][1] = positions[1][1];
                positions[1][0] = positions[0][0];
                positions[1][1] = positions[0][1];
                if (hasTarget) {
                    positions[0][0] = targetX;
                    positions[0][1] = targetY;
                } else {
                    positions[0][0] = cx;
                    positions[0][1] = cy;
                }
                ++count;
                break;
            case 3:
                positions[3][0] = positions[2][0];
                positions[3][1] = positions[2][1];
                positions[2][0] = positions[1][0];
                positions[2][1] = positions[1][1];
                positions[1][0] = positions[0][0];
                positions[1][1] = positions[0][1];
                if (hasTarget) {
                    positions[0][0] = targetX;
                    positions[0][1] = targetY;
                } else {
                    positions[0][0] = cx;
                    positions[0][1] = cy;
                }
                count = 4;
                break;
            // With the trail full, slot 3 is overwritten and the others shift down, like a fixed
            // four-entry queue.
            default:
                positions[3][0] = positions[2][0];
                positions[3][1] = positions[2][1];
                positions[2][0] = positions[1][0];
                positions[2][1] = positions[1][1];
                positions[1][0] = positions[0][0];
                positions[1][1] = positions[0][1];
                if (hasTarget) {
                    positions[0][0] = targetX;
                    positions[0][1] = targetY;
                } else {
                    positions[0][0] = cx;
                    positions[0][1] = cy;
                }
                break;
        }


        // Painted oldest first so that the head, slot 0, lands on top of the segments behind it.
        for (int i = count - 1; i >= 0; --i) {
            // The clip is the segment-sized box whose bottom-left corner is the slot's position,
            // so only one column of the strip shows; the clip is still set when the method
            // returns.
            g.setClip(positions[i][0] + scrollX, positions[i][1] - segmentHeight + scrollY, segmentWidth, segmentHeight);
            // Shifting the strip left by i columns puts column i inside the clip; with 32-pixel
            // segments, slot 2 at x 100 draws the strip from x 36, so strip pixels 64 to 95 land
            // on 100 to 131.
            g.drawImage(image, positions[i][0] - i * segmentWidth + scrollX, positions[i][1] + scrollY, Graphics.BOTTOM | Graphics.LEFT);
        }

        if (hasTarget) {
            // After finish, the target enters slot 0 on the next call and reaches slot 3 on the
            // fourth, which still paints it before stopping; an older slot that already equals the
            // target ends the trail sooner.
            if (count == 4 && positions[3][0] == targetX && positions[3][1] == targetY) stopped = true;
        }
    }

    protected final void stop()
    {
        // Leaves count and the history as they are, and unlike reaching the target it paints
        // nothing more.
        stopped = true;
    }

    /**
     * Same shifting as the other draw, except that each slot also carries a style that moves with
     * its position.
     */
    protected final void draw(Graphics g, int cx, int cy, int scrollX, int scrollY, int style)
    {
        if (stopped) return;

        switch (count) {
            case 0:
                if (hasTarget) {
                    positions[0][0] = targetX;
                    positions[0][1] = targetY;
                    styles[0] = targetStyle;
                } else {
                    positions[0][0] = cx;
                    positions[0][1] = cy;
                    styles[0] = style;
                }
                ++count;
                break;
            case 1:
                positions[1][0] = positions[0][0];
                positions[1][1] = positions[0][1];
                styles[1] = styles[0];
                if (hasTarget) {
                    positions[0][0] = targetX;
                    positions[0][1] = targetY;
                    styles[0] = targetStyle;
                } else {
                    positions[0][0] = cx;
                    positions[0][1] = cy;
                    styles[0] = style;
                }
                ++count;
                break;
            case 2:
                positions[2][0] = positions[1][0];
                positions[2][1] = positions[1][1];
                styles[2] = styles[1];
                positions[1][0] = positions[0][0];
                positions[1][1] = positions[0][1];
                styles[1] = styles[0];

                if (hasTarget) {
                    positions[0][0] = targetX;
                    positions[0][1] = targetY;
                    styles[0] = targetStyle;
                } else {
                    positions[0][0] = cx;
                    positions[0][1] = cy;
                    styles[0] = style;
                }
                ++count;
                break;
            case 3:
                positions[3][0] = positions[2][0];
                positions[3][1] = positions[2][1];
                styles[3] = styles[2];
                positions[2][0] = positions[1][0];
                positions[2][1] = positions[1][1];
                styles[2] = styles[1];
                positions[1][0] = positions[0][0];
                positions[1][1] = positions[0][1];
                styles[1] = styles[0];

                if (hasTarget) {
                    positions[0][0] = targetX;
                    positions[0][1] = targetY;
                    styles[0] = targetStyle;
                } else {
                    positions[0][0] = cx;
                    positions[0][1] = cy;
                    styles[0] = style;
                }
                count = 4;
                break;
            default:
                positions[3][0] = positions[2][0];
                positions[3][1] = positions[2][1];
                styles[3] = styles[2];
                positions[2][0] = positions[1][0];
                positions[2][1] = positions[1][1];
                styles[2] = styles[1];
                positions[1][0] = positions[0][0];
                positions[1][1] = positions[0][1];
                styles[1] = styles[0];
                if (hasTarget) {
                    positions[0][0] = targetX;
                    positions[0][1] = targetY;
                    styles[0] = targetStyle;
                } else {
                    positions[0][0] = cx;
                    positions[0][1] = cy;
                    styles[0] = style;
                }
                break;
        }

        for (int i = count - 1; i >= 0; --i) {
            // A style other than 0 or 1 draws nothing for that slot.
            switch (styles[i]) {
                case 0:
                    g.setClip(positions[i][0] + scrollX, positions[i][1] - segmentHeight + scrollY, segmentWidth, segmentHeight);
                    g.drawImage(image, positions[i][0] - i * segmentWidth + scrollX, positions[i][1] + scrollY, Graphics.BOTTOM | Graphics.LEFT);
                    break;
                case 1:
                    g.setClip(positions[i][0] + scrollX, positions[i][1] - segmentHeight + scrollY, segmentWidth, segmentHeight);
                    // The second image is indexed from the other end: slot i shows its column 3 -
                    // i, so the head uses its last column and the tail its first.
                    g.drawImage(altImage, positions[i][0] - (4 - i - 1) * segmentWidth + scrollX, positions[i][1] + scrollY, Graphics.BOTTOM | Graphics.LEFT);
                    break;
            }
        }

        if (hasTarget) {
            // Here the style must match too, so if the target position is reached under another
            // style the trail keeps running until targetStyle has also shifted into slot 3.
            if (count == 4 && positions[3][0] == targetX && positions[3][1] == targetY && styles[3] == targetStyle)
                stopped = true;
        }
    }
}

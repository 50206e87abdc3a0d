/*
 * A single ice particle. On each step it draws its frame from the field's shared image at its
 * position shifted by the world offset, advances the animation of types 3 to 7, and moves. After
 * leaving the screen it either returns to its spawn point or marks itself done, depending on the
 * field's finishing flag.
 */
package unnamed;

import TorraTor.GameConstants;
import TorraTor.GraphicsUtil;

import javax.microedition.lcdui.Graphics;

final class IceParticle
{
    int startX;
    int startY;
    int x;
    int y;
    int speed;
    int dy;
    int direction;
    int type;
    private int frameTick;
    /**
     * Once true, step neither draws nor moves the particle; the field's start clears it again.
     */
    boolean done;
    private final IceField owner;

    IceParticle(IceField field)
    {
        owner = field;
    }

    void step(Graphics g)
    {
        if (done) return;

        GraphicsUtil.drawImageAnchored(g, owner.iceImage, x + owner.owner.world.offsetX, y + owner.owner.world.offsetY,
                owner.frames[type][0], owner.frames[type][1], owner.frames[type][2],
                owner.frames[type][3], Graphics.TOP | Graphics.LEFT);

        // Types 3..7 cycle through their animation frames
        if (type != 0 || type != 1 || type != 2) {
            // The frame advances on every third call, so type 5 becomes 6 and type 7 wraps to 3;
            // the frame drawn on this call was chosen before the advance.
            if (type >= 3 && type <= 7) {
                ++frameTick;
                if (frameTick > 2) {
                    ++type;
                    frameTick = 0;
                }
                if (type > 7) type = 3;
            }
        }

        // Direction 0 moves right, and any other value moves left.
        if (direction == 0) {
            x += speed;
        } else {
            x -= speed;
        }

        y += dy;

        if (direction == 1) {
            // 34 is the frame width, so this triggers once the whole frame has passed the left
            // edge.
            if (x + 34 + owner.owner.world.offsetX < 0) {
                if (!owner.finishing) {
                    x = startX;
                    y = startY;
                } else done = true;
            }
        } else {
            if ((x + owner.owner.world.offsetX) > GameConstants.screenHeight) {
                if (!owner.finishing) {
                    x = startX;
                    y = startY;
                } else done = true;
            }
        }

        if ((y + owner.owner.world.offsetY) > GameConstants.screenWidth) {
            if (!owner.finishing) {
                x = startX;
                y = startY;
                // Returning skips marking the particle done; while finishing, the particle instead
                // stops for good.
                return;
            }
            done = true;
        }
    }
}

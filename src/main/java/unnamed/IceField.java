/*
 * Builds a grid of ice particles over a given area, gives each one a random look and speed from
 * the hero's world random source, and steps them all on each draw call. setup must run before
 * start, draw and isDone, because it creates the particles and loads the shared image. Each
 * particle reads that image, along with frames and finishing, through its owner. Particles loop
 * back to their spawn points while finishing is false. Once it is true, each particle finishes
 * when it leaves the screen, and isDone reports when all have.
 */
package unnamed;

import TorraTor.GraphicsUtil;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A grid of falling ice particles around a hero; particles restart at their spawn points until
 * finishing is set, after which each one finishes when it leaves the screen.
 */
public final class IceField
{
    Hero owner;
    IceParticle[] particles;
    Image iceImage;
    protected boolean finishing;

    /**
     * Source rectangles {x, y, width, height} in the ice image, indexed by particle type 0 to 7;
     * every one is 34 wide.
     */
    int[][] frames = {{0, 0, 34, 34}, {0, 34, 34, 11}, {0, 45, 34, 10}, {0, 55, 34, 28}, {0, 83, 34, 24},
            {0, 107, 34, 23}, {0, 130, 34, 26}, {0, 156, 34, 28}};

    protected IceField(Hero hero)
    {
        owner = hero;
    }

    /**
     * Requires setup to have run first, since it walks the particles array that setup creates.
     */
    protected final void start()
    {
        for (int i = 0; i < particles.length; ++i) {
            particles[i].x = particles[i].startX;
            particles[i].y = particles[i].startY;
            particles[i].done = false;
            // Because this sits inside the loop, finishing is reset only when at least one
            // particle exists.
            finishing = false;
        }
    }

    protected final void setup(int x, int y, int areaW, int areaH, int fw, int fh, int dir, int baseSpeed)
    {
        // Cells that do not fit whole are dropped, so a 100-wide area with 30-wide cells gives 3
        // columns; an fw or fh of zero throws.
        int cols = areaW / fw;
        int rows = areaH / fh;

        IceParticle[][] b = new IceParticle[rows][cols];
        particles = new IceParticle[rows * cols];

        for (int i = 0; i < b.length; ++i) {
            for (int j = 0; j < b[i].length; ++j) {
                b[i][j] = new IceParticle(this);
                b[i][j].direction = dir;
                // Each particle sits at its cell's corner plus a jitter of 0 to 4 pixels on each
                // axis.
                b[i][j].x = x + fw * j + Math.abs(owner.world.random.nextInt()) % 5;
                b[i][j].y = y + fh * i + Math.abs(owner.world.random.nextInt()) % 5;
                b[i][j].startX = b[i][j].x;
                b[i][j].startY = b[i][j].y;
                // About 4% of particles get type 0. Of the rest, a second roll sends about 9% to
                // the animated types 3 to 7, which move faster, and all others get type 1 or 2. A
                // % 1 term always adds 0, so those speeds equal baseSpeed.
                if (Math.abs(owner.world.random.nextInt()) % 100 > 95) {
                    b[i][j].type = 0;
                    b[i][j].speed = Math.abs(owner.world.random.nextInt()) % 1 + baseSpeed;
                    b[i][j].dy = Math.abs(owner.world.random.nextInt()) % 2 + baseSpeed;
                } else if (Math.abs(owner.world.random.nextInt()) % 100 > 90) {
                    b[i][j].type = Math.abs(owner.world.random.nextInt()) % 5 + 3;
                    b[i][j].speed = Math.abs(owner.world.random.nextInt()) % 2 + 1 + baseSpeed;
                    b[i][j].dy = Math.abs(owner.world.random.nextInt()) % 3 + 1 + baseSpeed;
                } else {
                    b[i][j].type = Math.abs(owner.world.random.nextInt()) % 2 + 1;
                    b[i][j].speed = Math.abs(owner.world.random.nextInt()) % 1 + baseSpeed;
                    b[i][j].dy = Math.abs(owner.world.random.nextInt()) % 2 + baseSpeed;
                }
                b[i][j].done = false;
            }
        }

        // Order particles for drawing: type 0 first, then animated types 3-7, then types 1-2
        int k = 0;

        // Each type from 0 to 7 is caught by exactly one pass, so k ends at rows * cols and every
        // slot is filled; draw paints in array order, so types 1 and 2 end up on top.
        for (int i = 0; i < b.length; ++i) {
            for (int j = 0; j < b[i].length; ++j) {
                if (b[i][j].type == 0) {
                    particles[k] = b[i][j];
                    ++k;
                }
            }
        }

        for (int i = 0; i < b.length; ++i) {
            for (int j = 0; j < b[i].length; ++j) {
                if (b[i][j].type == 3 || b[i][j].type == 4 || b[i][j].type == 5 || b[i][j].type == 6 || b[i][j].type == 7) {
                    particles[k] = b[i][j];
                    ++k;
                }
            }
        }


        for (int i = 0; i < b.length; ++i) {
            for (int j = 0; j < b[i].length; ++j) {
                if (b[i][j].type == 1 || b[i][j].type == 2) {
                    particles[k] = b[i][j];
                    ++k;
                }
            }
        }

        // The ice image is loaded only here, so draw before setup has no image to draw.
        finishing = false;
        iceImage = GraphicsUtil.loadImage("/pic/ice1.png");
        System.gc();
    }

    protected final void draw(Graphics g)
    {
        // Each particle draws itself and then moves, so what shows is its position from before
        // this call's move.
        for (int n = 0; n < particles.length; ++n) particles[n].step(g);
    }

    protected final boolean isDone()
    {
        // Returns true for an empty grid; before setup, particles is null and this throws.
        for (int i = 0; i < particles.length; ++i) {
            if (!particles[i].done) return false;
        }
        return true;
    }
}

/*
 * Holds a rectangle's position, size and look, and paints it on each draw while active. Car.step
 * reads its corner through getLeft and getTop and sends it back with moveTo when a car cannot
 * follow.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Selection box drawn over the board: a border of lineWidth in the colour, and a fill that, when
 * animated, shows on every other group of four frames.
 */
public class Cursor {
    private boolean active;
    private boolean drawBorder;
    private boolean drawFill;
    private boolean animated;
    private int lineWidth = 1;
    private int color;
    private int x;
    private int y;
    private int width;
    private int height;
    private int frame = 0;

    /**
     * The name is not stored.
     */
    public Cursor(String name) {
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setDrawBorder(boolean drawBorder) {
        this.drawBorder = drawBorder;
    }

    public void setDrawFill(boolean drawFill) {
        this.drawFill = drawFill;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void moveTo(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void moveBy(int dx, int dy) {
        x += dx;
        y += dy;
    }

    public int getLeft() {
        return x;
    }

    public int getTop() {
        return y;
    }

    public int getBoxWidth() {
        return width;
    }

    public int getBoxHeight() {
        return height;
    }

    public void draw(Graphics g) {
        if (!active) {
            return;
        }
        // The counter advances only on active draws, so the blink pauses while the cursor is
        // inactive.
        frame++;
        g.setColor(color);
        // Since frame is raised first, the first draw is frame 1: frame / 4 % 2 is 0 for frames 1
        // to 3, 1 for 4 to 7 (no fill), 0 again for 8 to 11, and so on.
        if (drawFill && (!animated || frame / 4 % 2 == 0)) {
            g.fillRect(x, y, width, height);
        }
        if (drawBorder) {
            // Each pass draws one pixel further in on every side, and drawRect covers width + 1
            // pixels, hence the minus 1. With lineWidth 2 and a 29 by 29 box at (0, 0), the
            // rectangles are (0, 0, 28, 28) and (1, 1, 26, 26).
            for (int i = 0; i < lineWidth; i++) {
                g.drawRect(x + i, y + i, width - 1 - 2 * i, height - 1 - 2 * i);
            }
        }
    }
}

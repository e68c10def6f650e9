/*
 * An axis-aligned float rectangle given by its top-left corner and its size, with y growing
 * downward.
 */
package rs.lib.mp.geom;

public class Rectangle {
    public float x;
    public float y;
    public float width;
    public float height;

    public Rectangle(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public float getLeft() {
        return this.x;
    }

    public float getTop() {
        return this.y;
    }

    public float getRight() {
        return this.x + this.width;
    }

    public float getBottom() {
        return this.y + this.height;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    /**
     * The left and top edges are inside and the right and bottom edges outside: with x=0 and
     * width=10, px 0 hits and px 10 misses. A zero or negative size holds no point.
     */
    public boolean contains(float px, float py) {
        return px >= this.x && px < this.getRight() && py >= this.y && py < this.getBottom();
    }
}

package scroll;

/**
 * One scroll change of a scroll view: the new and the previous offsets. Two positions are equal
 * when all four offsets are.
 */
public class ScrollPosition {
    private final int x;
    private final int y;
    private final int oldX;
    private final int oldY;

    public ScrollPosition(int x, int y, int oldX, int oldY) {
        this.x = x;
        this.y = y;
        this.oldX = oldX;
        this.oldY = oldY;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ScrollPosition)) return false;
        ScrollPosition that = (ScrollPosition) o;
        return x == that.x && y == that.y && oldX == that.oldX && oldY == that.oldY;
    }

    @Override
    public int hashCode() {
        return ((x * 31 + y) * 31 + oldX) * 31 + oldY;
    }
}

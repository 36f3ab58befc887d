/*
 * Rectangle value with an origin and a size. Its geometry methods all go through the getters, so
 * the nested MutableRect2D overrides only the getters, reads its public fields instead, and reuses
 * the same area, intersection and equality logic. equals compares values across both classes
 * through CanvasUtils.rectsEquals, and hashCode mixes the bits of the four doubles.
 */
package ch.schiller.fx.components.canvas;

/**
 * Immutable rectangle in logical units, given by its origin and size. The nested MutableRect2D
 * is the reusable variant the painting code fills in place.
 */
public class Rect2D {

    private final double x;
    private final double y;
    private final double width;
    private final double height;

    /**
     * Creates an empty rectangle at (0, 0).
     */
    public Rect2D() {
        this(0, 0, 0, 0);
    }

    public Rect2D(final double x, final double y, final double width, final double height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public double getMaxX() {
        return getX() + getWidth();
    }

    public double getMaxY() {
        return getY() + getHeight();
    }

    /**
     * @return {@code true} if the rectangle covers no area (width or height not positive)
     */
    public boolean isEmpty() {
        // A negative width or height also counts as empty. NaN compares false, so a NaN size is
        // not empty.
        return getWidth() <= 0 || getHeight() <= 0;
    }

    /**
     * Tests whether the two rectangles share some area. Rectangles that only touch at an edge, and
     * empty rectangles, do not intersect.
     *
     * @param other the rectangle to test against
     * @return {@code true} if the interiors of both rectangles overlap
     */
    public boolean intersects(final Rect2D other) {
        if (isEmpty() || other.isEmpty())
            return false;
        // Strict comparisons keep shared edges from counting: x ranges [0, 10] and [10, 20] give
        // 10 < 10, which is false.
        return other.getX() < getMaxX() && other.getMaxX() > getX() && other.getY() < getMaxY() && other.getMaxY() > getY();
    }

    /**
     * Rectangles are equal when origin and size are equal, whatever their class. Bounds are held in
     * object properties whose change listeners lay out and repaint a layer; layouts set fresh
     * rectangles on every pass, so only a change of the values may count as a change, else each
     * layout pass would lay out and repaint all layers again.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        // instanceof is used rather than getClass, so a MutableRect2D equals a Rect2D with the
        // same values.
        if (!(obj instanceof Rect2D))
            return false;
        final Rect2D other = (Rect2D) obj;
        return CanvasUtils.rectsEquals(getX(), getY(), getWidth(), getHeight(), other.getX(), other.getY(), other.getWidth(), other.getHeight());
    }

    @Override
    public int hashCode() {
        // Uses the same getters as equals, so a mutable rectangle hashes by its public fields.
        long bits = Double.doubleToLongBits(getX());
        bits = bits * 31 + Double.doubleToLongBits(getY());
        bits = bits * 31 + Double.doubleToLongBits(getWidth());
        bits = bits * 31 + Double.doubleToLongBits(getHeight());
        // Folds the 64-bit mix into an int by xoring its two halves.
        return (int) (bits ^ (bits >>> 32));
    }

    /**
     * Rectangle whose public fields may be changed in place, so the repaint code can reuse one
     * instance instead of creating a new rectangle for every region. Its getters read these fields.
     */
    public static final class MutableRect2D extends Rect2D {

        /**
         * The superclass's private fields stay 0 after the implicit super() call. Only these
         * public fields carry the values, which is why every getter is overridden.
         */
        public double x;
        public double y;
        public double width;
        public double height;

        public MutableRect2D() {
            this(0, 0, 0, 0);
        }

        public MutableRect2D(final double x, final double y, final double width, final double height) {
            // Goes through setFrame, so construction and later reuse set the fields the same way.
            setFrame(x, y, width, height);
        }

        @Override
        public double getX() {
            return x;
        }

        @Override
        public double getY() {
            return y;
        }

        @Override
        public double getWidth() {
            return width;
        }

        @Override
        public double getHeight() {
            return height;
        }

        /**
         * Changing the frame changes equals and hashCode, so an instance must not change while it
         * is a hash key or a set element.
         */
        public void setFrame(final double x, final double y, final double width, final double height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }
}

package ch.schiller.fx.components.canvas;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.geometry.Point2D;

/**
 * Several utility methods for DrawingLayers, supporting both operations with
 * Rectangles and units translation.
 */
public final class CanvasUtils {

    /**
     * Two rectangles have same coordinates.
     */
    public static final int RECT_EQUAL = 0;

    /**
     * Rectangle 1 intersects rectangle 2
     */
    public static final int RECT_INTERSECT = 1;

    /**
     * Rectangle 2 is completely inside rectangle 1.
     */
    public static final int RECT_INSIDE = 2;

    /**
     * The two rectangles are completely distinct.
     */
    public static final int RECT_DIFFERENT = 3;

    /**
     * Shared by the whole application. 0 means not yet set and makes getDpiX or getDpiY throw.
     */
    private static final IntegerProperty DPI_X = new SimpleIntegerProperty();
    private static final IntegerProperty DPI_Y = new SimpleIntegerProperty();

    private CanvasUtils() {} // no instances

    /**
     * Define the resolution of the monitor, in dots/inches.
     *
     * @param dpiX
     *            Horizontal resolution, in dpi.
     * @param dpiY
     *            Vertical resolution, in dpi.
     */
    public static void setDpi(final int dpiX, final int dpiY) {
        // Passing 0 puts that axis back in the unset state.
        DPI_X.set(dpiX);
        DPI_Y.set(dpiY);
    }

    public static IntegerProperty dpiXProperty() {
        return DPI_X;
    }

    public static IntegerProperty dpiYProperty() {
        return DPI_Y;
    }

    /**
     * Compare two rectangles and return the type of relation between them.
     *
     * @param rect1
     *            First rectangle.
     * @param rect2
     *            Second rectangle.
     * @return The type of relation between the two rectangles, expressed as one
     *         of RECT_* specifications.
     */
    public static int compareRect(final Rect2D rect1, final Rect2D rect2) {
        final double x1 = rect1.getX();
        final double y1 = rect1.getY();
        final double w1 = rect1.getWidth();
        final double h1 = rect1.getHeight();

        final double x2 = rect2.getX();
        final double y2 = rect2.getY();
        final double w2 = rect2.getWidth();
        final double h2 = rect2.getHeight();

        return compareRect(x1, y1, w1, h1, x2, y2, w2, h2);
    }

    /**
     * Compare two rectangles expressed by coordinates and return the type of relation between them.
     *
     * @param x1  the x coordinate of the first rectangle
     * @param y1  the y coordinate of the first rectangle
     * @param w1  the width of the first rectangle
     * @param h1  the height of the first rectangle
     * @param x2  the x coordinate of the second rectangle
     * @param y2  the y coordinate of the second rectangle
     * @param w2  the width of the second rectangle
     * @param h2  the height of the second rectangle
     * @return  the type of relation between the two rectangles, expressed as one
     *         of RECT_* specifications.
     */
    public static int compareRect(final double x1, final double y1, final double w1, final double h1,
                                  final double x2, final double y2, final double w2, final double h2) {

        // Are the rectangles equal?
        if (rectsEquals(x1, y1, w1, h1, x2, y2, w2, h2)) {
            // Checked before containment: equal rectangles also pass the inclusive inside test and
            // would otherwise come back as RECT_INSIDE.
            return RECT_EQUAL;
        }

        // Is rect 2 completely inside rect 1?
        if (rect2InsideRect1(x1, y1, w1, h1, x2, y2, w2, h2)) {
            return RECT_INSIDE;
        }

        // Are the rectangles intersecting?
        if (w1 > 0 && h1 > 0 && w2 > 0 && h2 > 0) {
            // Only rectangles with positive width and height reach this point. rw and rh are the
            // right and bottom edges of rect 2, tw and th those of rect 1.
            final double rw = x2 + w2;
            final double rh = y2 + h2;
            final double tw = x1 + w1;
            final double th = y1 + h1;

            // Intersecting?
            if (((rw < x2) || (rw > x1)) && ((rh < y2) || (rh > y1)) &&
                    ((tw < x1) || (tw > x2)) && ((th < y1) || (th > y2))) {
                return RECT_INTERSECT;
            }
        }

        // Also returned when either rectangle has zero or negative size and is neither equal to
        // nor inside the other.
        return RECT_DIFFERENT;
    }

    /**
     * Check if two rectangles expressed by coordinates are equal.
     *
     * @param x1  the x coordinate of the first rectangle
     * @param y1  the y coordinate of the first rectangle
     * @param w1  the width of the first rectangle
     * @param h1  the height of the first rectangle
     * @param x2  the x coordinate of the second rectangle
     * @param y2  the y coordinate of the second rectangle
     * @param w2  the width of the second rectangle
     * @param h2  the height of the second rectangle
     *
     * @return {@code true} if the rectangles are equal with same coordinates,
     *         {@code false} otherwise
     */
    public static boolean rectsEquals(final double x1, final double y1, final double w1, final double h1,
                                  final double x2, final double y2, final double w2, final double h2) {
        // Exact double comparison with no tolerance, so 0.1 + 0.2 and 0.3 count as different.
        return x1 == x2 && y1 == y2 && w1 == w2 && h1 == h2;
    }

    /**
     * Check if second rectangle is completely inside first rectangle.<br>
     * Rectangles are supposed to be expressed in normalized form (i.e. with
     * positive width and height).
     *
     * @param x1  the x coordinate of the first rectangle
     * @param y1  the y coordinate of the first rectangle
     * @param w1  the width of the first rectangle
     * @param h1  the height of the first rectangle
     * @param x2  the x coordinate of the second rectangle
     * @param y2  the y coordinate of the second rectangle
     * @param w2  the width of the second rectangle
     * @param h2  the height of the second rectangle
     *
     * @return {@code true} if the second rectangle is inside the first rectangle,
     *         {@code false} otherwise
     */
    public static boolean rect2InsideRect1(final double x1, final double y1, final double w1, final double h1,
                                       final double x2, final double y2, final double w2, final double h2) {
        // Edges are inclusive, so a rectangle touching rect 1's border, or equal to it, counts as
        // inside. Example: (0,0,10,10) contains (5,5,5,5).
        return x2 >= x1 && y2 >= y1 && x2 + w2 <= x1 + w1 && y2 + h2 <= y1 + h1;
    }

    /**
     * Check wether a point is inside a rectangle.
     *
     * @param rect
     *            Rectangle.
     * @param point
     *            Point to compare to the rectangle.
     * @return {@code true} if point is inside rectangle, {@code false} otherwise.
     */
    public static boolean rectContainsPoint(final Rect2D rect, final Point2D point) {
        // Both edges are inclusive, so points on the border count as inside.
        final boolean matchX = point.getX() <= rect.getMaxX() && point.getX() >= rect.getX();
        final boolean matchY = point.getY() <= rect.getMaxY() && point.getY() >= rect.getY();

        return matchX && matchY;
    }

    /**
     * Returns an intersection of two rectangles.
     *
     * @param rect1 the first rectangle
     * @param rect2 the second rectangle
     * @return the intersection of the two rectangles
     */
    public static Rect2D intersect(final Rect2D rect1, final Rect2D rect2) {
        // The overlap runs from the larger left/top edge to the smaller right/bottom edge.
        // Example: (0,0,10,10) and (5,5,10,10) give (5,5,5,5). Disjoint rectangles produce a
        // negative width or height, and nothing clamps it.
        final double x1 = Math.max(rect1.getX(), rect2.getX());
        final double y1 = Math.max(rect1.getY(), rect2.getY());
        final double x2 = Math.min(rect1.getMaxX(), rect2.getMaxX());
        final double y2 = Math.min(rect1.getMaxY(), rect2.getMaxY());

        return new Rect2D(x1, y1, x2 - x1, y2 - y1);
    }

    /**
     * Set the result parameter to an intersection of two rectangles.
     *
     * @param rect1 the first rectangle
     * @param rect2 the second rectangle
     * @param result the result
     * @return the result parameter
     */
    public static Rect2D.MutableRect2D intersect(final Rect2D rect1, final Rect2D rect2,
                                                 final Rect2D.MutableRect2D result) {
        // Same computation as intersect(rect1, rect2), including negative sizes for disjoint
        // inputs, written into result instead of a new rectangle.
        final double x1 = Math.max(rect1.getX(), rect2.getX());
        final double y1 = Math.max(rect1.getY(), rect2.getY());
        final double x2 = Math.min(rect1.getMaxX(), rect2.getMaxX());
        final double y2 = Math.min(rect1.getMaxY(), rect2.getMaxY());

        result.setFrame(x1, y1, x2 - x1, y2 - y1);
        return result;
    }

    /**
     * Creates new Rectangle translated by {@code x, y} parameters.<br>
     *
     * @param rect the rectangle
     * @param x translation in x
     * @param y translation in y
     * @return the translated rectangle
     */
    public static Rect2D translate(final Rect2D rect, final double x, final double y) {
        // The offset is subtracted: translating (10,10,w,h) by (3,4) gives (7,6,w,h).
        return new Rect2D(rect.getX() - x, rect.getY() - y, rect.getWidth(), rect.getHeight());
    }

    /**
     * Set a result parameter to a translated rectangle by {@code x, y} parameters.<br>
     *
     * @param rect the rectangle
     * @param x translation in x
     * @param y translation in y
     * @param result the result
     * @return the result parameter
     */
    public static Rect2D.MutableRect2D translate(final Rect2D rect, final double x, final double y,
                                                 final Rect2D.MutableRect2D result) {
        // Subtracts the offset, like translate(rect, x, y), and writes into result.
        result.setFrame(rect.getX() - x, rect.getY() - y, rect.getWidth(), rect.getHeight());
        return result;
    }

    /**
     * Creates new Rectangle which is the smallest Rectangle that contains both
     * supplied rectangles
     *
     * @param rect1 the first rectangle
     * @param rect2 the second rectangle
     * @return the bounding box rectangle
     */
    public static Rect2D getBoundingBox(final Rect2D rect1, final Rect2D rect2) {
        // Example: (0,0,10,10) and (5,5,10,10) give (0,0,15,15). No rectangle is treated as empty,
        // so a zero-size rectangle still stretches the box to its position.
        final double x = Math.min(rect1.getX(), rect2.getX());
        final double y = Math.min(rect1.getY(), rect2.getY());

        final double width = Math.max(rect1.getMaxX(), rect2.getMaxX()) - x;
        final double height = Math.max(rect1.getMaxY(), rect2.getMaxY()) - y;

        return new Rect2D(x, y, width, height);
    }

    /**
     * Set the result parameter to the smallest Rectangle that contains both
     * supplied rectangles
     *
     * @param rect1 the first rectangle
     * @param rect2 the second rectangle
     * @param result the result
     * @return the result parameter
     */
    public static Rect2D.MutableRect2D getBoundingBox(final Rect2D rect1, final Rect2D rect2,
                                                      final Rect2D.MutableRect2D result) {
        // Same computation as getBoundingBox(rect1, rect2), written into result.
        final double x = Math.min(rect1.getX(), rect2.getX());
        final double y = Math.min(rect1.getY(), rect2.getY());

        final double width = Math.max(rect1.getMaxX(), rect2.getMaxX()) - x;
        final double height = Math.max(rect1.getMaxY(), rect2.getMaxY()) - y;

        result.setFrame(x, y, width, height);
        return result;
    }

    /**
     * Set the result parameter to the smallest Rectangle that contains both
     * supplied rectangles.
     *
     * @param rect1 the first rectangle
     * @param x2 x coordinate of the second rectangle
     * @param y2 y coordinate of the second rectangle
     * @param w2 width of the second rectangle
     * @param h2 height of the second rectangle
     * @param result the result
     * @return the result parameter
     */
    public static Rect2D.MutableRect2D getBoundingBox(final Rect2D rect1, final double x2, final double y2,
                                                      final double w2, final double h2, final Rect2D.MutableRect2D result) {
        // x2 + w2 and y2 + h2 are the right and bottom edges of the second rectangle.
        final double x = Math.min(rect1.getX(), x2);
        final double y = Math.min(rect1.getY(), y2);

        final double width = Math.max(rect1.getMaxX(), x2 + w2) - x;
        final double height = Math.max(rect1.getMaxY(), y2 + h2) - y;

        result.setFrame(x, y, width, height);
        return result;
    }

    /**
     * Converts a dimension from millimeters to pixels, given a specified
     * resolution.
     *
     * @param mm    Value to convert, in millimeters.
     * @param dpi   Resolution, in dots/inches.
     * @return      Converted value, in pixels.
     */
    public static double millimeterInPixel(final double mm, final int dpi) {
        // There are 25.4 mm per inch, so 10 mm at 96 dpi is 960 / 25.4, about 37.8 px.
        return (dpi * mm) / 25.4;
    }

    /**
     * Converts a dimension from pixels to millimeters, given a specified
     * resolution.
     *
     * @param px    Value to convert, in pixels.
     * @param dpi   Resolution, in dots/inches.
     * @return      Converted value, in millimeters.
     */
    public static double pixelInMillimeter(final double px, final int dpi) {
        // Inverse of millimeterInPixel: 96 px at 96 dpi is 25.4 mm. A dpi of 0 yields Infinity or
        // NaN rather than an exception.
        return (px * 25.4) / dpi;
    }

    /**
     * Get the horizontal DPI resolution.
     *
     * @return horizontal resolution.
     * @throws IllegalStateException thrown if resolutions have not been previously specified.
     */
    public static int getDpiX() {
        // 0 is the property's initial value, so it marks a resolution that setDpi has not
        // provided.
        if (DPI_X.get() == 0) {
            throw new IllegalStateException("DPI resolution not specified");
        }

        return DPI_X.get();
    }

    /**
     * Vertical counterpart of getDpiX; throws IllegalStateException while the vertical resolution
     * is 0.
     */
    public static int getDpiY() {
        if (DPI_Y.get() == 0) {
            throw new IllegalStateException("DPI resolution not specified");
        }

        return DPI_Y.get();
    }
}

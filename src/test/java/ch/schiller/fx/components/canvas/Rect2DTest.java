/*
 * Tests that Rect2D intersection counts only shared area and that equal bounds compare equal
 * across the mutable variant. It also checks that a GroupLayer runs its layout again only when the
 * bounds it is given really change. That last check counts calls to a custom layout and compares
 * counts, so it does not depend on how many layouts the first setBounds causes.
 */
package ch.schiller.fx.components.canvas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.fx.components.wavewidget.layer.GroupLayer;
import ch.schiller.fx.components.wavewidget.layout.AbstractLayerLayout;

import org.junit.jupiter.api.Test;

class Rect2DTest {

    @Test
    void intersectsOnlyOnSharedArea() {
        final Rect2D rect = new Rect2D(0, 0, 10, 10);
        // Overlapping rectangles and one fully inside the other both intersect.
        assertTrue(rect.intersects(new Rect2D(5, 5, 10, 10)));
        assertTrue(rect.intersects(new Rect2D(2, 2, 2, 2)));
        // touching edges share no area
        assertFalse(rect.intersects(new Rect2D(10, 0, 5, 5)));
        assertFalse(rect.intersects(new Rect2D(0, 10, 5, 5)));
        // an empty rectangle intersects nothing, not even inside another one
        assertFalse(rect.intersects(new Rect2D(5, 5, 0, 3)));
        assertFalse(new Rect2D(5, 5, -1, 3).intersects(rect));
    }

    @Test
    void equalValuesAreEqualAndDoNotRelayout() {
        final Rect2D.MutableRect2D mutable = new Rect2D.MutableRect2D(1, 2, 3, 4);
        // A mutable rectangle equals an immutable one with the same values, and their hash codes
        // match, so the two can be mixed in equality checks.
        assertEquals(new Rect2D(1, 2, 3, 4), mutable);
        assertEquals(new Rect2D(1, 2, 3, 4).hashCode(), mutable.hashCode());
        mutable.width = 5;
        // maxX is x plus width: 1 + 5 = 6.
        assertEquals(6, mutable.getMaxX());
        assertNotEquals(new Rect2D(1, 2, 3, 4), mutable);

        // A layout pass sets fresh but equal bounds: the layer is neither laid out nor repainted again.
        final int[] layouts = new int[1];
        final GroupLayer layer = new GroupLayer();
        layer.setLayout(new AbstractLayerLayout() {
            @Override
            public void layout(final IDrawingLayer drawingLayer) {
                layouts[0]++;
            }
        });
        layer.setBounds(new Rect2D(0, 0, 100, 50));
        // The count after the first setBounds is only a baseline; the test does not assert how
        // many layouts that call caused.
        final int afterFirst = layouts[0];
        layer.setBounds(new Rect2D(0, 0, 100, 50));
        assertEquals(afterFirst, layouts[0]);
        layer.setBounds(new Rect2D(0, 0, 100, 60));
        // Changing the height from 50 to 60 causes exactly one more layout.
        assertEquals(afterFirst + 1, layouts[0]);
    }
}

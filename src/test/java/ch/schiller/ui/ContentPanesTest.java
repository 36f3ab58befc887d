/*
 * Checks content switching in ContentPane and SlidePane on the FX thread. ContentPane holds a
 * single child, whose preferred width is bound to the pane only while it is the content. SlidePane
 * is given a 30 s slide so each slide is still running when checked. Each loop step starts a slide
 * from the next side and checks both regions during the slide. It then samples their translations
 * 150 ms later to see which side each comes from and leaves to.
 */
package ch.schiller.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.testutil.Fx;

import java.util.Arrays;
import java.util.function.Consumer;

import javafx.geometry.Point2D;
import javafx.scene.layout.Region;
import javafx.util.Duration;

import org.junit.jupiter.api.Test;

class ContentPanesTest {

    @Test
    void contentPaneSwitchesContent() {
        Fx.run(() -> {
            final ContentPane pane = new ContentPane();
            final Region a = new Region();
            final Region b = new Region();
            pane.switchContent(a);
            pane.resize(300, 200);
            pane.layout();
            assertEquals(Arrays.asList(a), pane.getChildren());
            // After resize and layout, a's preferred width follows the 300 px pane width.
            assertEquals(300, a.getPrefWidth());

            pane.switchContent(b);
            assertEquals(Arrays.asList(b), pane.getChildren());
            assertSame(b, pane.getContent());
            // Switching unbinds the previous content's width.
            assertFalse(a.prefWidthProperty().isBound());

            // setContent replaces and unbinds just as switchContent does.
            pane.setContent(a);
            assertEquals(Arrays.asList(a), pane.getChildren());
            assertFalse(b.prefWidthProperty().isBound());
        });
    }

    @Test
    void slidePaneSlidesFromEachSideAndOnAnEmptyPane() throws InterruptedException {
        // The 30 s duration keeps each slide in progress through the short sleep below.
        final SlidePane pane = Fx.call(() -> new SlidePane(false, Duration.seconds(30)));
        final Region a = new Region();
        Fx.run(() -> {
            pane.resize(800, 600);
            pane.slideFromLeft(a);
            // nothing to slide away: set at once
            assertFalse(pane.isAnimationInProgress());
            assertEquals(Arrays.asList(a), pane.getChildren());
        });

        Region previous = a;
        final Region[] incoming = { new Region(), new Region(), new Region(), new Region() };
        // Signs of the incoming region's starting offset, in the order of slides(). For example, a
        // slide from the right starts at positive x, and one from the bottom at positive y.
        final Point2D[] startSides = { new Point2D(1, 0), new Point2D(-1, 0), new Point2D(0, 1), new Point2D(0, -1) };
        final Consumer<Region>[] slides = slides(pane);
        for (int i = 0; i < incoming.length; i++) {
            final Region in = incoming[i];
            final Region out = previous;
            final Consumer<Region> slide = slides[i];
            Fx.run(() -> {
                slide.accept(in);
                assertTrue(pane.isAnimationInProgress());
                // a running slide is finished at once: the content before it is gone
                assertEquals(Arrays.asList(out, in), pane.getChildren());
                // While the slide runs, getContent still returns the outgoing region.
                assertSame(out, pane.getContent());
            });
            // The sleep happens off the FX thread so the animation can advance. 150 ms of a 30 s
            // slide leaves both regions still offset.
            Thread.sleep(150);
            final Point2D side = startSides[i];
            Fx.run(() -> {
                assertEquals(side.getX(), Math.signum(in.getTranslateX()));
                assertEquals(side.getY(), Math.signum(in.getTranslateY()));
                // The outgoing region moves to the opposite side in x. For the vertical slides
                // both x values are 0, and y is not checked for it.
                assertEquals(0.0 - side.getX(), Math.signum(out.getTranslateX()));
            });
            previous = in;
        }
    }

    @SuppressWarnings("unchecked")
    private static Consumer<Region>[] slides(final SlidePane pane) {
        return new Consumer[] { (Consumer<Region>) pane::slideFromRight, (Consumer<Region>) pane::slideFromLeft,
                (Consumer<Region>) pane::slideFromBottom, (Consumer<Region>) pane::slideFromTop };
    }
}

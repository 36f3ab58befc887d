/*
 * Exercises the magnifying glass in two set-ups: through a MagnifierTool installed on a
 * WaveDataWidget showing preview ECG data, and directly on a plain Pane holding a red square. Both
 * find the MagnifyingGlassView among the roots of all open windows after a synthetic mouse enter,
 * then move the pointer, wait, and sample the centre of the glass image to see whether what lies
 * under the pointer is shown. The tool test also checks that wheel events step the magnification
 * between its limits and that deselecting the tool detaches the glass. Each stage is closed in
 * finally so a failing assert leaves no window open.
 */
package ch.schiller.fx.components.magnifier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.EScaleUnit;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.SampleList2DView;
import ch.schiller.fx.components.wavewidget.CenteredDataController;
import ch.schiller.fx.components.wavewidget.SampleDataUtils;
import ch.schiller.fx.components.wavewidget.layer.AbstractDrawingLayer;
import ch.schiller.fx.components.wavewidget.layer.DefaultCurveLayerFactory;
import ch.schiller.fx.components.wavewidget.layer.IEcgCurveLayer;
import ch.schiller.fx.components.wavewidget.layer.Layers;
import ch.schiller.fx.components.wavewidget.layer.WaveDataWidget;
import ch.schiller.fx.components.wavewidget.tool.MagnifierTool;
import ch.schiller.testutil.Fx;

import java.util.Arrays;

import javafx.event.Event;
import javafx.event.EventType;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

class MagnifierTest {

    @Test
    void toolMagnifiesTheWidgetAndTheWheelZoomsBetweenTwoAndFive() throws InterruptedException {
        final WaveDataWidget widget = Fx.call(() -> {
            final WaveDataWidget w = new WaveDataWidget(false, EScaleUnit.MILLIVOLT);
            Layers.configureWaveDataGridLayer(w.getCurveGroup(), 1, 1, Arrays.asList(ELeadConfiguration.Standard12.getSignals()),
                    DefaultCurveLayerFactory.offlineFactory());
            final ISampleList2D data = SampleDataUtils.createWaveDataBufferFromString(SampleDataUtils.DEFAULT_PREVIEW_CODE);
            new CenteredDataController(w.getCurveGroup()).setSampleData(new SampleList2DView(data, 0, data.getSampleCount()));
            return w;
        });
        final Stage stage = show(widget);
        // Lets the widget lay out and paint before layer bounds are read.
        Thread.sleep(300);
        try {
            final MagnifierTool tool = Fx.call(MagnifierTool::new);
            final MagnifyingGlassView view = Fx.call(() -> {
                tool.installOn(widget, false);
                tool.setSelected(true);
                // The enter event brings up the glass view that findGlassView then looks for.
                mouse(widget, MouseEvent.MOUSE_ENTERED, 0, 0);
                return findGlassView();
            });
            final IEcgCurveLayer layer = widget.getCurveLayers().get(0);
            // Window y of the first lead's baseline: the layer's top in root coordinates plus its
            // baseline offset.
            final double baseLine = ((AbstractDrawingLayer) layer).getBoundsInRoot().getY() + layer.getBaseLine();
            // on the flat part of the curve just before a QRS complex the glass shows the curve in its middle
            final double x = ((AbstractDrawingLayer) layer).getBoundsInRoot().getX() + layer.getCurveStart() + 8;
            assertTrue(darkPixelsInMiddle(view, widget, x, baseLine) > 0);
            // 150 pixels below the baseline lies only paper, so the centre strip of the glass must
            // have no dark pixel.
            assertEquals(0, darkPixelsInMiddle(view, widget, x, baseLine + 150));

            Fx.run(() -> {
                // The factor starts at 2.5; the wheel steps below must end at 2.0 going down and
                // at 5.0 going up, the two limits.
                assertEquals(2.5, view.getMagnificationFactor());
                scroll(widget, -1);
                scroll(widget, -1);
                assertEquals(2.0, view.getMagnificationFactor());
                for (int step = 0; step < 7; step++) {
                    scroll(widget, 1);
                }
                assertEquals(5.0, view.getMagnificationFactor());
                tool.setSelected(false);
                // Deselecting the tool clears the node the glass magnifies.
                assertEquals(null, view.getNodeToMagnify());
            });
        } finally {
            Fx.run(stage::close);
        }
    }

    @Test
    void glassMagnifiesAnyNode() throws InterruptedException {
        final Pane pane = Fx.call(() -> {
            final Rectangle red = new Rectangle(200, 100, 20, 20);
            red.setFill(Color.RED);
            return new Pane(red);
        });
        final Stage stage = show(pane);
        try {
            final MagnifyingGlassView view = Fx.call(() -> {
                // A glass used without a tool: factor and node are set by hand.
                final MagnifyingGlass glass = new MagnifyingGlass(100);
                glass.setMagnificationFactor(3);
                glass.setNodeToMagnify(pane);
                mouse(pane, MouseEvent.MOUSE_ENTERED, 0, 0);
                return findGlassView();
            });
            // The square spans x 200 to 220 and y 100 to 120, so (210, 110) is its centre and
            // (300, 300) is bare pane.
            assertTrue(colourInMiddle(view, pane, 210, 110).equals(Color.RED));
            assertFalse(colourInMiddle(view, pane, 300, 300).equals(Color.RED));
        } finally {
            Fx.run(stage::close);
        }
    }

    private static Stage show(final Parent root) {
        return Fx.call(() -> {
            final Stage stage = new Stage();
            stage.setScene(new Scene(root, 800, 500));
            stage.show();
            return stage;
        });
    }

    /**
     * Searches only the direct children of every open window's root, so the glass view must be
     * added as such a child.
     */
    private static MagnifyingGlassView findGlassView() {
        return Window.getWindows().stream().map(w -> w.getScene().getRoot())
                .flatMap(root -> root.getChildrenUnmodifiable().stream()).filter(MagnifyingGlassView.class::isInstance)
                .map(MagnifyingGlassView.class::cast).findFirst().orElseThrow();
    }

    private static Image moveTo(final MagnifyingGlassView view, final Node node, final double x, final double y)
            throws InterruptedException {
        Fx.run(() -> mouse(node, MouseEvent.MOUSE_MOVED, x, y));
        // The move is handled on the FX thread; 100 ms lets the glass image follow before it is
        // read.
        Thread.sleep(100);
        return Fx.call(view::getImage);
    }

    private static Color colourInMiddle(final MagnifyingGlassView view, final Node node, final double x, final double y)
            throws InterruptedException {
        final Image image = moveTo(view, node, x, y);
        // Samples the single centre pixel of the glass image, which the tests treat as the point
        // under the pointer.
        return image.getPixelReader().getColor((int) image.getWidth() / 2, (int) image.getHeight() / 2);
    }

    private static int darkPixelsInMiddle(final MagnifyingGlassView view, final Node node, final double x, final double y)
            throws InterruptedException {
        final Image image = moveTo(view, node, x, y);
        int dark = 0;
        final int middle = (int) image.getWidth() / 2;
        // Checks an 11 pixel vertical strip, rows middle-5 to middle+5, using half the width as
        // both column and row, which presumes a square image; brightness below 0.3 counts as curve
        // ink.
        for (int row = middle - 5; row <= middle + 5; row++) {
            if (image.getPixelReader().getColor(middle, row).getBrightness() < 0.3) {
                dark++;
            }
        }
        return dark;
    }

    private static void mouse(final Node node, final EventType<MouseEvent> type, final double x, final double y) {
        // A buttonless event without a pick result; x and y serve as both scene and screen
        // coordinates.
        Event.fireEvent(node, new MouseEvent(type, x, y, x, y, MouseButton.NONE, 0, false, false, false, false, false,
                false, false, false, false, false, null));
    }

    private static void scroll(final Node node, final double deltaY) {
        // One vertical wheel step at (10, 10): deltaY and totalDeltaY both carry the given sign,
        // and text units are none; positive steps raise the factor in the test above.
        Event.fireEvent(node, new ScrollEvent(ScrollEvent.SCROLL, 10, 10, 10, 10, false, false, false, false, false, false,
                0, deltaY, 0, deltaY, ScrollEvent.HorizontalTextScrollUnits.NONE, 0, ScrollEvent.VerticalTextScrollUnits.NONE,
                0, 0, null));
    }
}

/*
 * Renders WaveDataWidget in a 1200 by 800 stage and checks what it paints by comparing snapshots
 * column by column: a two by six grid of twelve leads, four other curve layouts with their
 * time-to-coordinate mapping, streaming layers that sweep in chunks and raise notices from sample
 * states, and the fallback of the active tool property. show stores the stage in a field that
 * closeStage closes after every test. snapshot waits for animation pulses before taking the image,
 * and countColumnsWithChange reduces two images, or one band, to a number of changed columns that
 * tests compare with thresholds rather than exact pixels.
 */
package ch.schiller.fx.components.wavewidget.layer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.EScaleUnit;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.SampleList2DView;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.fx.components.canvas.Rect2D;
import ch.schiller.fx.components.wavewidget.CenteredDataController;
import ch.schiller.fx.components.wavewidget.SampleDataUtils;
import ch.schiller.fx.components.wavewidget.SequenceLayoutDataController;
import ch.schiller.fx.components.wavewidget.SimpleDataController;
import ch.schiller.fx.components.wavewidget.layout.curvelayout.ContinuousSignalsLayout;
import ch.schiller.fx.components.wavewidget.layout.curvelayout.GridLayerLayout;
import ch.schiller.fx.components.wavewidget.layout.curvelayout.ICurveLayerLayout;
import ch.schiller.fx.components.wavewidget.layout.curvelayout.OverlayLayerLayout;
import ch.schiller.fx.components.wavewidget.layout.curvelayout.SequenceGridLayerLayout;
import ch.schiller.fx.components.wavewidget.layout.curvelayout.SingleAverageLayerLayout;
import ch.schiller.fx.components.wavewidget.timeline.TimeLine;
import ch.schiller.fx.components.wavewidget.tool.IWaveDataWidgetTool;
import ch.schiller.testutil.Fx;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import javafx.geometry.Point2D;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class WaveDataWidgetTest {

    /**
     * The twelve Standard12 signals; tests take prefixes of this list.
     */
    private static final List<ISignal> LEADS = Arrays.asList(ELeadConfiguration.Standard12.getSignals());

    /**
     * Every test must set this, since closeStage evaluates the method reference on it.
     */
    private Stage stage;

    @AfterEach
    void closeStage() {
        Fx.run(stage::close);
    }

    @Test
    void gridShowsTwelveLeadsOnMillimeterPaper() {
        final WaveDataWidget widget = show(() -> {
            final WaveDataWidget w = new WaveDataWidget(true, EScaleUnit.MILLIVOLT);
            final DefaultCurveLayerFactory<ECGCurveLayer> factory = DefaultCurveLayerFactory.offlineFactory();
            factory.addMarkersToDisplay(EMarker.QRS_ONSET);
            factory.setShowIsoelectricLine(true);
            Layers.configureWaveDataGridLayer(w.getCurveGroup(), 2, 6, LEADS, factory);
            return w;
        });
        // The snapshot before data gives the bare paper and the one after gives the curves, so
        // their difference is what the curves add.
        final Image paper = snapshot(widget);
        Fx.run(() -> new CenteredDataController(widget.getCurveGroup()).setSampleData(previewData()));
        final Image ecg = snapshot(widget);

        // the paper is drawn: grid lines cross a row between the leads
        assertTrue(countColumnsWithChange(paper, null, 30, 1200, 380, 381) > 100);

        // every lead draws its curve along its baseline, right of its name
        assertEquals(12, widget.getCurveLayers().size());
        for (IEcgCurveLayer layer : widget.getCurveLayers()) {
            // Baseline and curve start in window pixels, from the layer's root bounds plus its own
            // offsets.
            final int baseLine = (int) ((AbstractDrawingLayer) layer).getBoundsInRoot().getY() + layer.getBaseLine();
            final int curveStart = (int) (((AbstractDrawingLayer) layer).getBoundsInRoot().getX() + layer.getCurveStart());
            // A 500 column stretch starting 5 pixels right of the curve start must differ from the
            // paper in over 400 columns within 3 pixels of the baseline.
            assertTrue(countColumnsWithChange(paper, ecg, curveStart + 5, curveStart + 505, baseLine - 3, baseLine + 3) > 400,
                    layer.getLead().toString());
        }
    }

    @Test
    void otherLayoutsShowTheDataWhereTheirTimesSay() {
        final WaveDataWidget widget = show(() -> new WaveDataWidget(true, EScaleUnit.MILLIVOLT));
        final TimeLine timeLine = Fx.call(TimeLine::new);
        final Function<WaveDataWidget, ICurveLayerLayout> continuous = w -> new ContinuousSignalsLayout(w.getCurveGroup(), DefaultCurveLayerFactory.offlineFactory());
        final Function<WaveDataWidget, ICurveLayerLayout> sequence = w -> {
            // The sequence layout reads the time line's start property, so moving the time line
            // later shifts its data.
            final SequenceGridLayerLayout layout = new SequenceGridLayerLayout(w.getCurveGroup(), DefaultCurveLayerFactory.offlineFactory(), timeLine.startTimeProperty());
            layout.setRowCount(3);
            layout.setColumnCount(2);
            return layout;
        };
        final Function<WaveDataWidget, ICurveLayerLayout> overlay = w -> new OverlayLayerLayout(w.getCurveGroup(), DefaultCurveLayerFactory.offlineFactory());
        final Function<WaveDataWidget, ICurveLayerLayout> average = w -> new SingleAverageLayerLayout(w.getCurveGroup(), DefaultCurveLayerFactory.offlineFactory(), null);

        // Each layout replaces the previous one on the same shown widget, and the data controller
        // is chosen to match its type.
        for (Function<WaveDataWidget, ICurveLayerLayout> factory : Arrays.asList(continuous, sequence, overlay, average)) {
            final ICurveLayerLayout layout = Fx.call(() -> {
                final ICurveLayerLayout l = factory.apply(widget);
                l.setSignalList(LEADS.subList(0, 6));
                widget.getCurveGroup().setCurveLayerLayout(l);
                if (l instanceof SequenceGridLayerLayout) {
                    new SequenceLayoutDataController(widget.getCurveGroup(), timeLine).setSampleData(previewData());
                } else {
                    new SimpleDataController(widget.getCurveGroup()).setSampleData(previewData());
                }
                return l;
            });
            final Image ecg = snapshot(widget);
            final String name = layout.getClass().getSimpleName();
            if (layout instanceof ContinuousSignalsLayout) {
                // set on the shown widget, the rows fill its height as when set before showing: 10 fit, 6 take each lead once
                assertEquals(LEADS.subList(0, 6), Fx.call(() -> layout.getEcgCurveLayers().stream().map(IEcgCurveLayer::getLead).collect(Collectors.toList())));
            }
            Fx.run(() -> {
                final IEcgCurveLayer layer = layout.getLayersBySignal(LEADS.get(0)).get(0);
                // Position of 1000 ms in the first lead's layer, relative to its curve start; y is
                // not used.
                final Point2D local = layout.getCoordinateForTime(1000, LEADS.get(0));
                assertNotNull(local, name);
                // the curve runs where the layout puts it
                final Rect2D inRoot = ((AbstractDrawingLayer) layer).getBoundsInRoot();
                // Window x and y of that point: layer root bounds plus curve start plus the
                // layout's x, and the layer's baseline.
                final int x = (int) (inRoot.getX() + layer.getCurveStart() + local.getX());
                final int y = (int) (inRoot.getY() + layer.getBaseLine());
                // A 41 by 5 pixel box around the point must have over 30 columns that are not
                // uniform, i.e. that carry the curve.
                assertTrue(countColumnsWithChange(ecg, null, x - 20, x + 20, y - 2, y + 2) > 30, name);
                // and the time of that point is the time asked for, within a pixel
                final Point2D inGroup = Layers.translateToCoordinateSpace(layer,
                        new Point2D(layer.getCurveStart() + local.getX(), layer.getBaseLine()), widget.getCurveGroup());
                final Integer time = layout.getTimeForCoordinate(inGroup);
                assertNotNull(time, name);
                // The tolerance is the time covered by 1.5 pixels at the layer's scale.
                assertEquals(1000, time, layer.getPixelInMilliseconds(1.5), name);
                if (layout instanceof SequenceGridLayerLayout) {
                    // the time line's start moves the data of the first column (0 to 3 s)
                    timeLine.startTimeProperty().set(2000);
                    // After the move the first layer holds 1000 samples starting with the preview
                    // value at index 2000, so the data is read from the new start.
                    assertEquals(1000, layer.getSamples().getSampleCount());
                    assertEquals(previewData().getValue(2000, 0), layer.getSamples().getValue(0));
                }
            });
        }
    }

    @Test
    void streamingLayersSweepAndShowLeadNotices() {
        final WaveDataWidget widget = show(() -> {
            final WaveDataWidget w = new WaveDataWidget(false, EScaleUnit.MILLIVOLT);
            // Three rows in one column, each a StreamingEcgLayer from the factory.
            final GridLayerLayout layout = new GridLayerLayout(w.getCurveGroup(), new StreamingCurveLayerFactory(), 1, 3);
            layout.setSignalList(LEADS.subList(0, 3));
            w.getCurveGroup().setCurveLayerLayout(layout);
            // the acquisition already runs before the widget is laid out
            w.getCurveLayers().forEach(l -> ((StreamingEcgLayer) l).addSamples(chunk(100, (byte) 0)));
            return w;
        });
        // The first 100 samples were added before layout; this snapshot is the reference for the
        // chunks that follow.
        final Image paper = snapshot(widget);
        final StreamingEcgLayer first = (StreamingEcgLayer) widget.getCurveLayers().get(0);
        final int baseLine = (int) first.getBoundsInRoot().getY() + first.getBaseLine();
        final int curveStart = (int) (first.getBoundsInRoot().getX() + first.getCurveStart());

        // two seconds arrive in chunks: the curve grows from the left, the rest stays paper
        Fx.run(() -> {
            for (int chunk = 0; chunk < 4; chunk++) {
                widget.getCurveLayers().forEach(l -> ((StreamingEcgLayer) l).addSamples(chunk(500, (byte) 0)));
            }
        });
        // Columns the two seconds cover; e.g. at 4 samples per pixel that is 500.
        final int sweptPixels = (int) (2000 / first.getSamplesPerPixel());
        Image ecg = snapshot(widget);
        // Within 2 pixels of the baseline, the swept band must differ from the paper in all but 30
        // of its columns.
        assertTrue(countColumnsWithChange(paper, ecg, curveStart + 2, curveStart + sweptPixels - 2, baseLine - 2, baseLine + 2)
                > sweptPixels - 30);
        // From 15 pixels past the sweep to 300 beyond it, over the whole height, nothing may have
        // changed yet.
        assertEquals(0, countColumnsWithChange(paper, ecg, curveStart + sweptPixels + 15, curveStart + sweptPixels + 300, 0, 600));
        assertEquals(2000, first.getSamples().getSampleCount());

        // lead off, weak signal and simulated data show their notices
        final List<BaselineTextLayer> notices = first.getLayers(BaselineTextLayer.class, false);
        Fx.run(() -> first.addSamples(chunk(100, (byte) 1)));
        assertTrue(notices.get(0).isVisible());
        assertFalse(notices.get(1).isVisible());
        // The shown notice is drawn: around the baseline between x 400 and 800 more than 20
        // columns change.
        assertTrue(countColumnsWithChange(ecg, snapshot(widget), 400, 800, baseLine - 10, baseLine + 10) > 20);
        Fx.run(() -> first.addSamples(chunk(100, (byte) 4)));
        // A new state replaces the earlier notice instead of adding to it.
        assertFalse(notices.get(0).isVisible());
        assertTrue(notices.get(1).isVisible());
        Fx.run(() -> first.addSamples(chunk(100, (byte) 0x80)));
        assertTrue(notices.get(2).isVisible());
    }

    @Test
    void activeToolFallsBackToTheDefaultTool() {
        final WaveDataWidget widget = Fx.call(() -> new WaveDataWidget(true, EScaleUnit.MILLIVOLT));
        stage = Fx.call(Stage::new);
        final StringBuilder log = new StringBuilder();
        // Each tool logs its activation changes so the order of calls can be checked as one
        // string.
        final IWaveDataWidgetTool defaultTool = new IWaveDataWidgetTool() {
            @Override
            public void setActive(final boolean active) {
                log.append(active ? "D+" : "D-");
            }
        };
        final IWaveDataWidgetTool other = new IWaveDataWidgetTool() {
            @Override
            public void setActive(final boolean active) {
                log.append(active ? "O+" : "O-");
                // a toggle deselected by the widget asks for no tool; the widget keeps the new one
                if (!active) {
                    widget.activeToolProperty().set(null);
                }
            }
        };
        Fx.run(() -> {
            // Installing as default activates the tool at once, giving D+.
            defaultTool.installOn(widget, true);
            assertSame(defaultTool, widget.activeToolProperty().get());
            widget.activeToolProperty().set(other);
            widget.activeToolProperty().set(defaultTool);
            widget.activeToolProperty().set(other);
            // Setting null falls back to the default tool, giving O- then D+.
            widget.activeToolProperty().set(null);
            assertSame(defaultTool, widget.activeToolProperty().get());
            // Uninstalling the default tool deactivates it and leaves no active tool, the closing
            // D-.
            defaultTool.uninstallFrom(widget);
            assertEquals(null, widget.activeToolProperty().get());
        });
        // Trace: install D+; other D-O+; default O-D+; other D-O+; null O-D+; uninstall D-.
        assertEquals("D+D-O+O-D+D-O+O-D+D-", log.toString());
    }

    /**
     * Builds the widget on the FX thread, stores its stage for closeStage and shows it at 1200 by
     * 800.
     */
    private WaveDataWidget show(final java.util.concurrent.Callable<WaveDataWidget> creator) {
        return Fx.call(() -> {
            final WaveDataWidget widget = creator.call();
            stage = new Stage();
            stage.setScene(new Scene(widget, 1200, 800));
            stage.show();
            return widget;
        });
    }

    static Image snapshot(final WaveDataWidget widget) {
        // the canvas paints on animation pulses
        try {
            // 300 ms on the test thread lets pulses run; on interrupt the flag is restored and the
            // snapshot is still taken.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return Fx.call(() -> widget.snapshot(null, null));
    }

    /**
     * Counts the columns in which some pixel of the band differs from the other image or, without one, from
     * the band's first pixel.
     */
    static int countColumnsWithChange(final Image image, final Image other, final int x0, final int x1, final int y0,
            final int y1) {
        int columns = 0;
        // Only x0 is clamped at 0; x1, y0 and y1 are used as given, so callers keep them inside
        // the image.
        for (int x = Math.max(0, x0); x < x1; x++) {
            for (int y = y0; y <= y1; y++) {
                // Without a second image each pixel is compared with (x0, y0) of the same image;
                // the first differing pixel counts the column and ends its scan, so a uniform band
                // with one vertical line gives 1.
                final Image reference = other != null ? other : image;
                if (!image.getPixelReader().getColor(x, y)
                        .equals(reference.getPixelReader().getColor(other != null ? x : x0, other != null ? y : y0))) {
                    columns++;
                    break;
                }
            }
        }
        return columns;
    }

    private static SampleList2DView previewData() {
        final ISampleList2D data = SampleDataUtils.createWaveDataBufferFromString(SampleDataUtils.DEFAULT_PREVIEW_CODE);
        return new SampleList2DView(data, 0, data.getSampleCount());
    }

    /**
     * 1 kHz samples of the first three leads, a 1 mV spike every 500 ms, all in the given state.
     */
    private static ISampleList2D chunk(final int count, final byte state) {
        // Metadata for the first three leads at 1 kHz, as the streaming layers in this test
        // expect.
        final SignalMetaData2D meta = new SignalMetaData2D(SignalBandwidthFactory.DIAGNOSTIC, EPowerlineFilter.OFF,
                Resolution.ONE_MICRO, SamplingFrequency._1000HZ, LEADS.subList(0, 3).toArray(new ISignal[0]));
        return new ISampleList2D() {
            @Override
            public int getSampleCount() {
                return count;
            }

            @Override
            public int getValue(final int sampleIdx, final int signalIdx) {
                // 1000 for the first 40 of every 500 samples and 0 otherwise, on every lead; the
                // index is local to the chunk, so 100 and 500 sample chunks each start with one
                // spike.
                return sampleIdx % 500 < 40 ? 1000 : 0;
            }

            @Override
            public byte getState(final int sampleIdx, final int signalIdx) {
                return state;
            }

            @Override
            public int getMarkerValue(final int sampleIdx) {
                // The chunks carry no markers.
                return 0;
            }

            @Override
            public SignalMetaData2D getMetaData() {
                return meta;
            }
        };
    }
}

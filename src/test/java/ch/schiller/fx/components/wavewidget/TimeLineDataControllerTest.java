/*
 * Wires a TimeLineDataController between a three-lead WaveDataWidget, a horizontal TimeLine and a
 * VerticalTimeLine shown in a BorderPane, then feeds it a one-minute recording. Because each
 * sample's value is its index divided by ten, the first value of the first curve layer tells which
 * time the widget starts at, so moving the time line, calling ensureVisibility and driving a
 * coupled line through a TimeLineSynchronizer reduce to checks on plain numbers. Finally a colour
 * section is added together with a jump to it, and its painted width is compared with the track
 * width after layout.
 */
package ch.schiller.fx.components.wavewidget;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.EScaleUnit;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.SampleList2DView;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.fx.components.wavewidget.layer.DefaultCurveLayerFactory;
import ch.schiller.fx.components.wavewidget.layer.IEcgCurveLayer;
import ch.schiller.fx.components.wavewidget.layer.Layers;
import ch.schiller.fx.components.wavewidget.layer.WaveDataWidget;
import ch.schiller.fx.components.wavewidget.timeline.ColorSection;
import ch.schiller.fx.components.wavewidget.timeline.TimeLine;
import ch.schiller.fx.components.wavewidget.timeline.TimeLineSynchronizer;
import ch.schiller.fx.components.wavewidget.timeline.VerticalTimeLine;
import ch.schiller.testutil.Fx;

import java.util.Arrays;
import java.util.List;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class TimeLineDataControllerTest {

    /**
     * Recording length; at 1 kHz each second is 1000 samples and 1000 ms.
     */
    private static final int SECONDS = 60;

    @Test
    void movingTheTimeLinePagesThroughTheRecording() throws InterruptedException {
        final List<ISignal> leads = Arrays.asList(ELeadConfiguration.Standard12.getSignals()).subList(0, 3);
        final TimeLine timeLine = Fx.call(TimeLine::new);
        final VerticalTimeLine verticalTimeLine = Fx.call(VerticalTimeLine::new);
        final WaveDataWidget widget = Fx.call(() -> new WaveDataWidget(true, EScaleUnit.MILLIVOLT));
        final Stage stage = Fx.call(() -> {
            Layers.configureWaveDataGridLayer(widget.getCurveGroup(), 1, 3, leads, DefaultCurveLayerFactory.offlineFactory());
            final Stage s = new Stage();
            s.setScene(new Scene(new BorderPane(widget, null, null, timeLine, verticalTimeLine), 1000, 600));
            s.show();
            return s;
        });
        Thread.sleep(300);
        try {
            Fx.run(() -> {
                // a minute recorded at 1 kHz; the value of a sample tells its index
                final MutableSampleArray2D recording = MutableSampleArray2D.createFilledArray(new SignalMetaData2D(
                        SignalBandwidthFactory.DIAGNOSTIC, EPowerlineFilter.OFF, Resolution.ONE_MICRO,
                        SamplingFrequency._1000HZ, leads.toArray(new ISignal[0])), SECONDS * 1000);
                for (int sampleIdx = 0; sampleIdx < SECONDS * 1000; sampleIdx++) {
                    // Only signal 0 is filled; sample 20000 holds 2000, so a start time of t ms
                    // shows t/10 as the first value.
                    recording.setValue(sampleIdx, 0, sampleIdx / 10);
                }
                final TimeLineDataController controller = new TimeLineDataController(widget.getCurveGroup(), timeLine, verticalTimeLine);
                controller.setSampleData(new SampleList2DView(recording, 0, recording.getSampleCount()));
                final IEcgCurveLayer first = widget.getCurveLayers().get(0);

                // The controller takes the duration in ms from the data: 60 s at 1 kHz gives
                // 60000.
                assertEquals(SECONDS * 1000, timeLine.durationProperty().get());
                final int displayed = timeLine.displayedDurationProperty().get();
                // The shown span depends on the widget width, so only a window between 5 and 15 s
                // is required.
                assertTrue(displayed > 5000 && displayed < 15000, String.valueOf(displayed));
                assertEquals(0, first.getSamples().getValue(0));

                timeLine.startTimeProperty().set(20000);
                // A start of 20000 ms makes the layer begin at sample 20000, value 2000, and the
                // vertical time line follows the same start.
                assertEquals(2000, first.getSamples().getValue(0));
                assertEquals(20000, verticalTimeLine.startTimeProperty().get());

                // ensureVisibility centres a sample that is off screen
                controller.ensureVisibility(50000);
                final int start = timeLine.startTimeProperty().get();
                assertTrue(start < 50000 && 50000 < start + displayed, String.valueOf(start));
                // The first value equals start/10, so the data window moved with the new start.
                assertEquals(start / 10, first.getSamples().getValue(0));

                // a synchronizer couples a second time line while its condition holds
                final TimeLine coupled = new TimeLine();
                final SimpleBooleanProperty condition = new SimpleBooleanProperty();
                // Going by the asserts below, turning the condition true copies the main start
                // into the coupled line, and while true the coupled line's changes pass on to the
                // main one.
                condition.addListener(new TimeLineSynchronizer<>(coupled, timeLine, Boolean::booleanValue));
                condition.set(true);
                assertEquals(start, coupled.startTimeProperty().get());
                coupled.startTimeProperty().set(30000);
                assertEquals(3000, first.getSamples().getValue(0));
                condition.set(false);
                // With the condition false the coupling is gone, so resetting the coupled line
                // leaves the main line at 30000.
                coupled.startTimeProperty().set(0);
                assertEquals(30000, timeLine.startTimeProperty().get());
            });
            Thread.sleep(300);
            // as a host marks an event and jumps to it: the section comes with a start time change
            Fx.run(() -> {
                // The section covers 10000 to 20000 ms, a sixth of the 60000 ms duration.
                timeLine.getColors().add(new ColorSection(10000, 20000, Color.RED));
                timeLine.startTimeProperty().set(10000);
            });
            Thread.sleep(300);
            Fx.run(() -> {
                // the colour section is painted over a sixth of the track
                final Region track = (Region) timeLine.getChildrenUnmodifiable().get(0);
                final Region section = (Region) timeLine.getChildrenUnmodifiable().stream()
                        .filter(n -> isFilledWith(n, Color.RED)).findFirst().orElseThrow();
                // Expected width is a sixth of the track width less 60, within 1.5 pixels; e.g. a
                // 960 wide track gives 150.
                assertEquals((track.getWidth() - 60) / 6, section.getWidth(), 1.5);
            });
        } finally {
            Fx.run(stage::close);
        }
    }

    private static boolean isFilledWith(final Node node, final Color color) {
        // Only the first background fill is compared; nodes without a background never match.
        return node instanceof Region && ((Region) node).getBackground() != null
                && ((Region) node).getBackground().getFills().get(0).getFill().equals(color);
    }
}

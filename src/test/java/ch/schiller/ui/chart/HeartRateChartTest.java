/*
 * Feeds HeartRateChart a 150-sample HR trend at 1 Hz through hrTrendProperty in a shown stage. It
 * then checks the first layer's maximum, both axis ranges, the tick unit and the legend, and
 * checks them again after the trend is set back to null.
 */
package ch.schiller.ui.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.SampleList2DView;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.testutil.Fx;

import com.sun.javafx.charts.Legend;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class HeartRateChartTest {

	/** A 150 s heart-rate trend is drawn, the axes grow to hold it, and the legend names the HR curve. */
	@Test
	void plotsTrendAndLegend() {
		final MutableSampleArray2D samples = MutableSampleArray2D.createFilledArray(new SignalMetaData2D(SignalBandwidthFactory.UNDEFINED,
				EPowerlineFilter.OFF, Resolution.ONE, new SamplingFrequency(1), ENumericSignal.HR), 150);
		for (int i = 0; i < 150; i++) {
			// Values are 60 + i % 104 for i from 0 to 149. i = 103 gives the peak 163, and i = 104
			// wraps back to 60.
			samples.setValue(i, 0, 60 + i % 104);
		}
		final HeartRateChart chart = Fx.call(HeartRateChart::new);
		final Stage stage = Fx.call(() -> {
			final Stage s = new Stage();
			s.setScene(new Scene(chart, 600, 400));
			s.show();
			chart.hrTrendProperty().set(new SampleList2DView(samples, 0, 150));
			return s;
		});
		Fx.waitForFx();
		Fx.run(() -> {
			assertEquals(163, chart.getLayers().get(0).getMaxValue());
			// 150 samples at 1 Hz span 150 s. The x axis grows to 180 with 30 s ticks, and the y
			// axis to 170, above the 163 peak.
			assertEquals(180, chart.getXAxis().getUpperBound());
			assertEquals(30, chart.getXAxis().getTickUnit());
			assertEquals(170, chart.getYAxis().getUpperBound());
			// The legend items are compared by text only.
			final Legend legend = (Legend) chart.lookup(".chart-legend");
			assertEquals(List.of(ENumericSignal.HR.getDisplayName()),
					legend.getItems().stream().map(Legend.LegendItem::getText).collect(Collectors.toList()));

			chart.hrTrendProperty().set(null);
			// Without a trend the layer's maximum is NaN and the axes fall back to 10 and 140.
			assertTrue(Double.isNaN(chart.getLayers().get(0).getMaxValue()));
			assertEquals(10, chart.getXAxis().getUpperBound());
			assertEquals(140, chart.getYAxis().getUpperBound());
			// The layout pass makes the axis create its tick Text nodes before they are read. Ten
			// seconds split into six steps of about 1.67 s gives the 1.7, 3.3 and so on below.
			chart.layout();
			// without a trend the ticks over the 10 s default range are labelled with their own times
			assertEquals(List.of("0 s", "1.7 s", "3.3 s", "5 s", "6.7 s", "8.3 s", "10 s"),
					chart.getXAxis().getChildrenUnmodifiable().stream().filter(Text.class::isInstance).filter(Node::isVisible)
							.map(tick -> ((Text) tick).getText()).collect(Collectors.toList()));
			stage.close();
		});
	}
}

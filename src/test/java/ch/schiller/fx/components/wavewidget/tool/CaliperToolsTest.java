/*
 * Installs the measurement and interval caliper tools on a WidgetHost, drives them with its drag
 * and mouse helpers, and checks the texts it reports drawn, the visibility of layers and the value
 * labels. HeartrateIntervalSupplier turns a measurement set into the interval the IntervalTool
 * starts from, so the tests feed it sets built by the measurements helper. Its fallback order is
 * also checked on its own, without a widget.
 */
package ch.schiller.fx.components.wavewidget.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.ecg.data.ECalculatedSignal;
import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.IMutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.data.measurement.MeasurementUtils;
import ch.schiller.fx.components.canvas.CanvasUtils;
import ch.schiller.fx.components.wavewidget.layer.IntervalLayer;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;

import org.junit.jupiter.api.Test;

/** The caliper tools on a widget showing the preview recording. */
class CaliperToolsTest {

	@Test
	void measurementToolShowsAmplitudeAndTimeOfTheDraggedBox() {
		WidgetHost.show(() -> new WidgetHost(3), host -> {
			final MeasurementTool tool = host.install(new MeasurementTool(3));
			tool.fire();
			assertTrue(tool.getMeasureLayer().isVisible());
			// 10 mm high and 10 mm wide: 1 mV at 10 mm/mV and 0.4 s at 25 mm/s
			final double tenMm = CanvasUtils.millimeterInPixel(10, CanvasUtils.getDpiY());
			host.drag(300, 100, 300 + tenMm, 100 + tenMm);
			final List<String> texts = host.drawnTexts();
			assertTrue(texts.containsAll(List.of("1.00 mV", "0.40 s", "2.50 mV/s")), texts::toString);
		});
	}

	@Test
	void measurementToolIgnoresClicksAndPressesWhileInactive() {
		WidgetHost.show(() -> new WidgetHost(3), host -> {
			final MeasurementTool tool = host.install(new MeasurementTool(3));
			// This drag happens before the tool is fired, so it must leave the layer hidden. After
			// firing, a press and release at one point is a click with no extent and must show
			// neither the layer nor a time text.
			host.drag(300, 100, 400, 200);
			assertFalse(tool.getMeasureLayer().isVisible());
			tool.fire();
			host.mouse(MouseEvent.MOUSE_PRESSED, 300, 100);
			host.mouse(MouseEvent.MOUSE_RELEASED, 300, 100);
			assertFalse(tool.getMeasureLayer().isVisible());
			assertTrue(host.drawnTexts().stream().noneMatch(text -> text.endsWith(" s")));
		});
	}

	@Test
	void intervalToolShowsHeartRateMovesStretchesAndApplies() {
		WidgetHost.show(() -> new WidgetHost(3), host -> {
			// A heart rate of 75 gives an interval of 60000 / 75 = 800 ms, hence the labels "800"
			// and "75".
			final ObjectProperty<IImmutableMeasurementSet> measurements = new SimpleObjectProperty<>(
				measurements(new Measurement(ENumericSignal.HR, EResolution.NONE, 75)));
			final IntervalTool tool = host.install(new IntervalTool(new HeartrateIntervalSupplier(measurements)));
			// Binding lets the measurements set later in the test reach the tool.
			tool.measurementsProperty().bind(measurements);
			tool.editableProperty().set(true);
			final List<Integer> applied = new ArrayList<>();
			// Collects each heart rate the apply button hands over.
			tool.setOnHrChange(applied::add);
			tool.fire();
			host.layout();
			final IntervalLayer layer = host.widget.getLayeredCanvas().getLayers(IntervalLayer.class, true).get(0);
			assertEquals(List.of("800", "75"), values(host));

			// grabbing the band between its lines moves it
			host.drag(230, 300, 330, 300);
			// Dragging 100 px between the lines moves the start to 300 and keeps the 800 ms
			// interval.
			assertEquals(300, layer.getStartCoordinate());
			assertEquals(800, layer.getIntervalTime());

			// grabbing the third line stretches the intervals: 2 intervals over 200 px
			host.drag(layer.getIntervalLineCoordinate(2), 300, 500, 300);
			final int expectedMs = (int) (CanvasUtils.pixelInMillimeter(100, CanvasUtils.getDpiX()) * 1000 / 25);
			assertEquals(expectedMs, layer.getIntervalTime());
			host.layout();
			assertEquals(List.of(String.valueOf(expectedMs), String.valueOf(60000 / expectedMs)), values(host));

			// The apply button is the first visible button in the widget.
			final Button apply = (Button) host.widget.lookupAll(".button").stream()
				.filter(node -> node.isVisible()).findFirst().get();
			apply.fire();
			assertEquals(List.of(60000 / expectedMs), applied);

			// new measurements bring the interval of their RR
			measurements.set(measurements(new Measurement(ECalculatedSignal.ETM_RR, EResolution.MILLI, 1200)));
			assertEquals(1200, layer.getIntervalTime());
		});
	}

	@Test
	void heartrateSupplierPrefersRrThenHeartRateElseOneSecond() {
		final ObjectProperty<IImmutableMeasurementSet> measurements = new SimpleObjectProperty<>();
		final HeartrateIntervalSupplier supplier = new HeartrateIntervalSupplier(measurements);
		// An empty set and a heart rate of 0 both fall back to 1000 ms. When RR and heart rate are
		// both present, RR wins: 900000 at micro resolution gives 900, where a heart rate of 60
		// would give 1000.
		assertEquals(1000, supplier.get());
		measurements.set(measurements(new Measurement(ENumericSignal.HR, EResolution.NONE, 0)));
		assertEquals(1000, supplier.get());
		measurements.set(measurements(new Measurement(ENumericSignal.HR, EResolution.NONE, 60),
			new Measurement(ECalculatedSignal.ETM_RR, EResolution.MICRO, 900_000)));
		assertEquals(900, supplier.get());
		// A null property also yields 1000.
		assertEquals(1000, new HeartrateIntervalSupplier(null).get());
	}

	private static IImmutableMeasurementSet measurements(final Measurement... values) {
		// Starts from a writable clone of the empty set, puts each value and returns a read-only
		// clone, the form the tools' properties hold.
		final IMutableMeasurementSet set = MeasurementUtils.EMPTY_SET.cloneWritable();
		for (final Measurement value : values) {
			set.put(value);
		}
		return set.cloneReadOnly();
	}

	private static List<String> values(final WidgetHost host) {
		// The labels in lookup order: the interval in ms, then the heart rate.
		return host.widget.lookupAll(".value-label").stream().map(node -> ((Label) node).getText())
			.collect(Collectors.toList());
	}
}

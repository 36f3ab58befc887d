/*
 * Shows the first 1000 samples of lead II as an average beat, with a RemeasureTool holding P, QRS
 * and T marks. Each test drags the ends of the mark lines or toggles the P and T waves, then
 * checks the measurement set, the QRS onset shared by two marks, and how many update events fired.
 * A proxy IApplicationWindow is added to ServiceLookup before each test and removed after it, so
 * tests never see another test's window. Setup and teardown run on the FX thread through Fx.run.
 */
package ch.schiller.fx.components.wavewidget.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.data.ECalculatedSignal;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.measurement.IMutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.data.measurement.MeasurementUtils;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.SampleList2DView;
import ch.schiller.fx.components.wavewidget.layer.CurveGroupLayer;
import ch.schiller.fx.components.wavewidget.layer.DefaultCurveLayerFactory;
import ch.schiller.fx.components.wavewidget.layer.RemeasureLayer;
import ch.schiller.fx.components.wavewidget.layout.curvelayout.SingleAverageLayerLayout;
import ch.schiller.testutil.Fx;
import ch.schiller.ui.IApplicationWindow;

import java.awt.geom.Line2D;
import java.lang.reflect.Proxy;
import java.util.List;

import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.ToggleButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Remeasuring the P, QRS and T marks of an average beat. */
class RemeasureToolTest {

	private WidgetHost host;
	private RemeasureTool tool;
	private Object window;
	/**
	 * A one-element array lets the update lambda count events, since a lambda cannot reassign a
	 * local. JUnit's default per-method instance lifecycle starts every test at zero.
	 */
	private final int[] updates = {0};

	@BeforeEach
	void showBeat() {
		Fx.run(() -> {
			// Starts from a one-row grid, whose layout is replaced below by the single average
			// layout.
			host = new WidgetHost(1);
			// the host window, whose scene shows the resize cursor over a mark
			window = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IApplicationWindow.class},
				(proxy, method, args) -> {
					switch (method.getName()) {
						case "getScene":
							return host.stage.getScene();
						case "hashCode":
							return 1;
						case "equals":
							return proxy == args[0];
						default:
							return null;
					}
				});
			ServiceLookup.add(window);
			// the average beat: the first second of lead II at 100 mm/s
			final CurveGroupLayer group = host.widget.getCurveGroup();
			group.setCurveLayerLayout(new SingleAverageLayerLayout(group, DefaultCurveLayerFactory.offlineFactory(), null));
			group.getCurveLayerLayout().setSignalList(List.of(EECGSignal.ECG_II));
			group.setMmPerSecond(100);
			final IImmutableSampleList2D beat = new SampleList2DView(host.data, 0, 1000);
			host.controller.setSampleData(beat);

			tool = new RemeasureTool(new SimpleObjectProperty<>(EECGSignal.ECG_II));
			host.sideBar.getChildren().add(tool);
			// Installed as the default tool, unlike WidgetHost.install, which passes false.
			tool.installOn(host.widget, true);
			tool.averageSampleListProperty().set(beat);
			tool.editableProperty().set(true);
			// Mark order P_ON 282 < P_OFF 378 < QRS_ON 472 < QRS_OFF 574 < T_OFF 850. The tests
			// look mark layers up by these end samples.
			final IMutableMeasurementSet set = MeasurementUtils.EMPTY_SET.cloneWritable();
			set.put(new Measurement(ECalculatedSignal.P_ON, EResolution.NONE, 282));
			set.put(new Measurement(ECalculatedSignal.P_OFF, EResolution.NONE, 378));
			set.put(new Measurement(ECalculatedSignal.QRS_ON, EResolution.NONE, 472));
			set.put(new Measurement(ECalculatedSignal.QRS_OFF, EResolution.NONE, 574));
			set.put(new Measurement(ECalculatedSignal.T_OFF, EResolution.NONE, 850));
			// The tool gets a read-only copy; the tests then read the property's current value to
			// see its edits.
			tool.measurementsProperty().set(set.cloneReadOnly());
			// Registered after the measurements are set, so setup itself counts no update.
			tool.setOnUpdate(event -> updates[0]++);
			host.layout();
			// Paints every layer once after layout; the returned texts are not used.
			host.drawnTexts();
		});
	}

	@AfterEach
	void close() {
		Fx.run(() -> {
			ServiceLookup.remove(window);
			host.close();
		});
	}

	@Test
	void draggedMarksChangeTheMeasurementsAndPAndTComeAndGo() {
		Fx.run(() -> {
			// the QRS offset dragged 20 px right (100 mm/s: about 2.6 samples per px)
			final int twentyPx = (int) (20 * host.widget.getCurveLayers().get(0).getSamplesPerPixel());
			drag(574, 20);
			assertEquals(574 + twentyPx, value(ECalculatedSignal.QRS_OFF), 3);
			assertEquals(1, updates[0]);
			// the QRS onset is shared by the PR and QT marks
			drag(472, -20);
			assertEquals(472 - twentyPx, value(ECalculatedSignal.QRS_ON), 3);
			// The QT mark is found by its T offset end (850). Its start must follow the moved QRS
			// onset.
			assertEquals(value(ECalculatedSignal.QRS_ON), layer(850).startSampleIdx().get());
			assertEquals(2, updates[0]);

			final ToggleButton pToggle = (ToggleButton) tool.lookup("#PWaveToggleTool");
			final ToggleButton tToggle = (ToggleButton) tool.lookup("#QWaveToggleTool");
			// Toggling P off removes the P marks and counts one update.
			pToggle.fire();
			assertNull(tool.measurementsProperty().get().get(ECalculatedSignal.P_ON));
			assertEquals(3, updates[0]);
			pToggle.fire();
			// Toggled back on, P is recreated at sample 1 through half the current QRS onset. For
			// example, an onset of 420 gives P_OFF 210.
			assertEquals(List.of(1, value(ECalculatedSignal.QRS_ON) / 2),
				List.of(value(ECalculatedSignal.P_ON), value(ECalculatedSignal.P_OFF)));
			assertEquals(4, updates[0]);
			// without a T offset no update is told
			tToggle.fire();
			assertNull(tool.measurementsProperty().get().get(ECalculatedSignal.T_OFF));
			assertEquals(4, updates[0]);
			tToggle.fire();
			// T_OFF is recreated halfway between the QRS offset and the 1000-sample beat end. For
			// example, a QRS offset of 626 gives 813.
			assertEquals((value(ECalculatedSignal.QRS_OFF) + 1000) / 2, value(ECalculatedSignal.T_OFF));
			assertEquals(5, updates[0]);
		});
	}

	@Test
	void onlyAnEditableToolEditsAndMarksKeepTheirOrder() {
		Fx.run(() -> {
			// While not editable, a drag changes nothing and the P toggle is disabled.
			tool.editableProperty().set(false);
			drag(574, 20);
			assertEquals(574, value(ECalculatedSignal.QRS_OFF));
			assertTrue(tool.lookup("#PWaveToggleTool").isDisabled());

			// the P offset cannot pass the QRS onset, nor the QRS offset the T offset
			tool.editableProperty().set(true);
			// 200 px is about 520 samples, which would take P_OFF from 378 past the QRS onset at
			// 472. 400 px would likewise take QRS_OFF past T_OFF at 850.
			drag(378, 200);
			drag(574, 400);
			assertEquals(List.of(378, 574), List.of(value(ECalculatedSignal.P_OFF), value(ECalculatedSignal.QRS_OFF)));
			// Neither the ignored drag nor the two refused ones counts an update.
			assertEquals(0, updates[0]);
		});
	}

	/** Drags the mark line ending at the given sample (the QRS onset ends the PR mark) by dx pixels. */
	private void drag(final int endSample, final double dx) {
		final Line2D line = layer(endSample).getEndLine();
		// Presses at the vertical middle of the end line, so the press lands on the line itself.
		final double y = (line.getY1() + line.getY2()) / 2;
		host.drag(line.getX1(), y, line.getX1() + dx, y);
	}

	private RemeasureLayer layer(final int endSample) {
		// Takes the first mark layer ending at that sample. If no layer ends there, for example
		// after a drag moved that end, get() throws NoSuchElementException.
		return host.widget.getLayeredCanvas().getLayers(RemeasureLayer.class, true).stream()
			.filter(layer -> layer.endSampleIdx().get() == endSample).findFirst().get();
	}

	private int value(final ISignal signal) {
		// Throws a NullPointerException if the signal has been removed from the set, so callers
		// read only marks that are present.
		return tool.measurementsProperty().get().get(signal).getValue();
	}
}

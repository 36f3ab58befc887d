/*
 * Lead selectors, rotate tools and the J-point selector each change what the widget shows. The
 * shown helper lists the leads of the curve layers in order, and the values helper reads the last
 * two drawn texts, the ones the AmplitudeSlopeLayer adds. Tools are added to the host's side bar
 * and installed on the widget or its curve group, and a tool is uninstalled before the next one
 * takes over the same widget. Menu items and buttons are found by text and CSS id and fired
 * directly.
 */
package ch.schiller.fx.components.wavewidget.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.data.ECalculatedSignal;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.measurement.IMutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.data.measurement.MeasurementUtils;
import ch.schiller.ecg.pdms.model.EJPoint;
import ch.schiller.fx.components.wavewidget.layer.AmplitudeSlopeLayer;
import ch.schiller.fx.components.wavewidget.layer.IEcgCurveLayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.Button;
import javafx.scene.control.MenuItem;

import org.junit.jupiter.api.Test;

/** Choosing the leads shown and the J point measured. */
class LeadToolsTest {

	/**
	 * The standard 12 leads in configuration order; each sublist of three is one page of rows.
	 */
	private static final List<ISignal> LEADS = Arrays.asList(ELeadConfiguration.Standard12.getSignals());

	@Test
	void leadSelectorsChangeTheLeadsShown() {
		WidgetHost.show(() -> new WidgetHost(3), host -> {
			final SelectSingleLeadTool single = host.install(new SelectSingleLeadTool());
			// Setting the configuration shows its first lead, I.
			single.leadConfigurationProperty().set(ELeadConfiguration.Standard12);
			assertEquals(List.of(EECGSignal.ECG_I), shown(host));
			final MenuItem v2 = item(single.getItems(), "V2");
			v2.fire();
			assertEquals(List.of(EECGSignal.ECG_V2), shown(host));
			assertEquals("V2", single.getText());
			// The chosen lead's own item is disabled, and the tool's text becomes the lead name.
			assertTrue(v2.isDisable());
			single.uninstallFrom(host.widget);

			final SelectMultipleLeadsTool multiple = new SelectMultipleLeadsTool(3);
			host.sideBar.getChildren().add(multiple);
			// installOn with true is refused with an IllegalArgumentException; with false it
			// installs.
			assertThrows(IllegalArgumentException.class, () -> multiple.installOn(host.widget, true));
			multiple.installOn(host.widget, false);
			multiple.leadOrderProperty().set(ELeadOrder.STANDARD);
			multiple.leadConfigurationProperty().set(ELeadConfiguration.Standard12);
			// Order and configuration together show the first three leads, I, II and III.
			assertEquals(LEADS.subList(0, 3), shown(host));
			// a lead chosen in one selector is disabled in the others
			multiple.setSelectedLead(1, EECGSignal.ECG_V5);
			assertEquals(List.of(EECGSignal.ECG_I, EECGSignal.ECG_V5, EECGSignal.ECG_III), shown(host));
			final SelectSingleLeadTool first = (SelectSingleLeadTool) multiple.getChildren().get(0);
			assertTrue(item(first.getItems(), "V5").isDisable());
			// The third selector picks aVF and replaces III.
			item(((SelectSingleLeadTool) multiple.getChildren().get(2)).getItems(), "aVF").fire();
			assertEquals(List.of(EECGSignal.ECG_I, EECGSignal.ECG_V5, EECGSignal.ECG_aVF), shown(host));
			// Only indices 0 to 2 exist for three selectors, so 3 is rejected.
			assertThrows(IllegalArgumentException.class, () -> multiple.setSelectedLead(3, EECGSignal.ECG_V1));
		});
	}

	@Test
	void rotateToolsPageThroughLeadGroups() {
		WidgetHost.show(() -> new WidgetHost(3), host -> {
			final RotateLeadsTool rotate = host.install(new RotateLeadsTool());
			final List<String> calls = new ArrayList<>();
			rotate.setOnRotateUp(event -> calls.add("up"));
			rotate.setOnRotateDown(event -> calls.add("down"));
			rotate.setAvailableSignals(LEADS);
			// With 12 leads and 3 rows there are four pages. Down from page 0 goes to 3..6, up
			// goes back to 0 and then wraps to 9..12, and down from there wraps to 0..3. Each fire
			// also calls its handler once, in order.
			rotate.setRowCount(3);
			button(rotate, "#RotateLeadsDownTool").fire();
			assertEquals(LEADS.subList(3, 6), shown(host));
			button(rotate, "#RotateLeadsUpTool").fire();
			button(rotate, "#RotateLeadsUpTool").fire();
			assertEquals(LEADS.subList(9, 12), shown(host));
			button(rotate, "#RotateLeadsDownTool").fire();
			assertEquals(LEADS.subList(0, 3), shown(host));
			assertEquals(List.of("down", "up", "up", "down"), calls);
			rotate.uninstallFrom(host.widget);

			final PreviewRotateLeadsTool preview = new PreviewRotateLeadsTool();
			host.sideBar.getChildren().add(preview);
			preview.installOn(host.widget.getCurveGroup());
			// The down button stays disabled until a configuration and row count are set.
			assertTrue(button(preview, "#RotateLeadsDownTool").isDisable());
			preview.setLeadConfigAndRowCount(ELeadConfiguration.Standard12, 3);
			button(preview, "#RotateLeadsDownTool").fire();
			assertEquals(LEADS.subList(3, 6), shown(host));
			button(preview, "#RotateLeadsUpTool").fire();
			button(preview, "#RotateLeadsUpTool").fire();
			assertEquals(LEADS.subList(9, 12), shown(host));
			button(preview, "#RotateLeadsDownTool").fire();
			assertEquals(LEADS.subList(0, 3), shown(host));
		});
	}

	@Test
	void jPointToolChoosesWhereTheAmplitudeSlopeLayerMeasures() {
		WidgetHost.show(() -> new WidgetHost(1), host -> {
			final SelectJPointTool tool = new SelectJPointTool();
			host.sideBar.getChildren().add(tool);
			final AmplitudeSlopeLayer layer = new AmplitudeSlopeLayer(host.widget.getCurveGroup());
			// Added at the layer's own Z coordinate and bound to the tool, so picking a J point
			// changes what the layer measures.
			host.widget.getCurveGroup().addLayer(AmplitudeSlopeLayer.LAYER_Z_COORDINATE, layer);
			layer.jPointProperty().bind(tool.selectedJPointProperty());
			final IMutableMeasurementSet measurements = MeasurementUtils.EMPTY_SET.cloneWritable();
			measurements.put(new Measurement(ECalculatedSignal.ST_AMPLITUDE_J.getSignalForLead(EECGSignal.ECG_I),
				EResolution.MICRO, 100));
			measurements.put(new Measurement(ECalculatedSignal.ST_SLOPE_J.getSignalForLead(EECGSignal.ECG_I),
				EResolution.MICRO, 1000));
			measurements.put(new Measurement(ECalculatedSignal.ST_AMPLITUDE_J40.getSignalForLead(EECGSignal.ECG_I),
				EResolution.MICRO, 250));
			measurements.put(new Measurement(ECalculatedSignal.ST_SLOPE_J40.getSignalForLead(EECGSignal.ECG_I),
				EResolution.MICRO, 3000));
			layer.measurementsProperty().set(measurements);
			host.layout();
			// Before any J point is chosen, both values show "-".
			assertEquals(List.of("-", "-"), values(host));

			tool.getAvailableJPoints().setAll(EJPoint.values());
			// One EJPoint value gets no menu item.
			assertEquals(EJPoint.values().length - 1, tool.getItems().size());
			item(tool.getItems(), "J").fire();
			assertEquals(List.of("1.0", "1.0"), values(host));
			item(tool.getItems(), "J+40 ms").fire();
			assertEquals("J+40 ms", tool.getText());
			// J+40 ms draws the pair stored as 250 and 3000, shown as "2.5" and "3.0"; J drew 100
			// and 1000 as "1.0" and "1.0".
			assertEquals(List.of("2.5", "3.0"), values(host));
			// a point without measurements shows no values
			item(tool.getItems(), "J+60 ms").fire();
			assertEquals(List.of("-", "-"), values(host));
		});
	}

	private static List<ISignal> shown(final WidgetHost host) {
		return host.widget.getCurveLayers().stream().map(IEcgCurveLayer::getLead).collect(Collectors.toList());
	}

	/** The amplitude and slope the layer draws for the lead shown. */
	private static List<String> values(final WidgetHost host) {
		final List<String> texts = host.drawnTexts();
		// Assumes at least two drawn texts, the last two being the amplitude and the slope.
		return texts.subList(texts.size() - 2, texts.size());
	}

	private static MenuItem item(final List<MenuItem> items, final String text) {
		// The first item whose text matches exactly; Optional.get throws NoSuchElementException
		// when none matches.
		return items.stream().filter(item -> text.equals(item.getText())).findFirst().get();
	}

	private static Button button(final javafx.scene.Parent tool, final String id) {
		// Looks up the button by the CSS id selector passed in, such as "#RotateLeadsDownTool".
		return (Button) tool.lookup(id);
	}
}

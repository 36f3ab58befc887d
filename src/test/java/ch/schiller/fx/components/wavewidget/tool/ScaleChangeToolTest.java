/*
 * Installs a ScaleChangeTool on a three-row grid host and gives it unsorted amplitude and speed
 * lists. It checks that stepping calls and menu picks set the curve group's mm per mV and mm per
 * second, and that the horizontal scale changes samples per pixel. It also checks that the menu
 * lists both groups sorted, with an untitled item between them, and that the painted labels show
 * the picked values. After uninstalling, the group can still be set directly, and installing the
 * tool again throws.
 */
package ch.schiller.fx.components.wavewidget.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.fx.components.wavewidget.layer.CurveGroupLayer;
import ch.schiller.ui.settings.EWaveWidgetAmplitude;
import ch.schiller.ui.settings.EWaveWidgetSpeed;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioMenuItem;

import org.junit.jupiter.api.Test;

/** Amplitude and speed of the curves, stepped by calls and chosen from the menu. */
class ScaleChangeToolTest {

	@Test
	void stepsAndMenuChangeTheCurveGroupsScales() {
		WidgetHost.show(() -> new WidgetHost(3), host -> {
			final ScaleChangeTool tool = host.install(new ScaleChangeTool());
			final CurveGroupLayer group = host.widget.getCurveGroup();
			tool.getAmplitudes().setAll(EWaveWidgetAmplitude._20_mm_per_mV, EWaveWidgetAmplitude._5_mm_per_mV,
				EWaveWidgetAmplitude._10_mm_per_mV);
			tool.getSpeeds().setAll(EWaveWidgetSpeed._50_mm_per_s, EWaveWidgetSpeed._25_mm_per_s);
			// The group starts at 10 mm/mV and 25 mm/s, both present in the given lists.
			assertEquals(List.of(10.0, 25.0), List.of(group.getMmPerY(), group.getMmPerSecond()));
			// Taken at 25 mm/s, to compare after the speed doubles.
			final double samplesPerPixel = host.widget.getCurveLayers().get(0).getSamplesPerPixel();

			// the steps follow the sorted values and stop at either end
			tool.increaseVerticalScale();
			// 10 steps to 20; the second increase finds 20 at the top and stays there.
			tool.increaseVerticalScale();
			assertEquals(20, group.getMmPerY());
			tool.decreaseVerticalScale();
			tool.decreaseVerticalScale();
			// 20, 10, 5, then 5 again at the bottom.
			tool.decreaseVerticalScale();
			assertEquals(5, group.getMmPerY());
			tool.increaseHorizontalScale();
			assertEquals(50, group.getMmPerSecond());
			// Doubling the paper speed halves the samples drawn per pixel.
			assertEquals(samplesPerPixel / 2, host.widget.getCurveLayers().get(0).getSamplesPerPixel(), 0.01);
			tool.decreaseHorizontalScale();
			// 50 steps back to 25; the second decrease stays at the bottom.
			tool.decreaseHorizontalScale();
			assertEquals(25, group.getMmPerSecond());

			// the menu lists both groups, the selected values checked
			assertEquals(List.of("5 mm/mV", "10 mm/mV", "20 mm/mV", "", "25 mm/s", "50 mm/s"),
				tool.getItems().stream().map(item -> item.getText() == null ? "" : item.getText())
					.collect(Collectors.toList()));
			final List<MenuItem> items = tool.getItems();
			// Index 2 is 20 mm/mV and index 5 is 50 mm/s in the sorted list above; index 3 is the
			// untitled item.
			items.get(2).fire();
			items.get(5).fire();
			assertEquals(List.of(20.0, 50.0), List.of(group.getMmPerY(), group.getMmPerSecond()));
			// Picking 20 mm/mV unchecks 5 mm/mV, so the amplitude items act as one radio group.
			assertTrue(((RadioMenuItem) items.get(2)).isSelected() && !((RadioMenuItem) items.get(0)).isSelected());
			// The message supplier prints every painted text only if the check fails.
			assertTrue(host.drawnTexts().stream().anyMatch(text -> text.contains("50") && text.contains("20")),
				host.drawnTexts()::toString);

			// uninstalled, the group keeps the last scales and may be set again
			tool.uninstallFrom(host.widget);
			tool.decreaseVerticalScale();
			group.setMmPerY(40);
			assertEquals(40, group.getMmPerY());
			// The uninstalled tool cannot be installed on the widget a second time.
			assertThrows(IllegalArgumentException.class, () -> tool.installOn(host.widget, true));
		});
	}
}

package ch.schiller.fx.components.wavewidget.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.fx.components.canvas.CanvasUtils;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.Button;

import org.junit.jupiter.api.Test;

/** A 10 s window moved over a 30 s rhythm strip hands its start and sample count to the actions. */
class RangeToolsTest {

	@Test
	void printAndCreateActionsGetTheWindowTheUserMoved() {
		WidgetHost.show(() -> new WidgetHost(), host -> {
			final PrintRangeTool print = host.install(new PrintRangeTool());
			final CreateRestingEcgIntervalTool create = host.install(new CreateRestingEcgIntervalTool());
			final List<String> actions = new ArrayList<>();
			final BooleanExpression disabled = new SimpleBooleanProperty(false);
			print.setPrintAction(e -> actions.add("print " + print.getStartTime() + " " + print.getSampleCount()), disabled);
			print.setPdfAction(e -> actions.add("pdf " + print.getStartTime() + " " + print.getSampleCount()), disabled);
			final List<Integer> created = new ArrayList<>();
			create.setCreateAction(e -> created.add(create.getStartTime()), disabled);
			// 100 px at 25 mm/s on a 1000 Hz recording
			final int hundredPx = (int) (100 * 1000 / CanvasUtils.millimeterInPixel(25, CanvasUtils.getDpiX()));

			print.fire();
			assertEquals(10_000, print.getIntervalLength());
			host.drag(300, 100, 400, 100);
			button(host, "#PrintButton").fire();
			button(host, "#CreatePdfButton").fire();
			assertEquals(List.of("print " + hundredPx + " 30000", "pdf " + hundredPx + " 30000"), actions);

			create.fire();
			assertFalse(print.isSelected());
			assertFalse(button(host, "#PrintButton").getParent().isVisible());
			assertTrue(button(host, "#CreateRestingEcgFromRhythmButton").isVisible());
			host.drag(400, 100, 600, 100);
			host.drag(400, 100, 500, 100);
			button(host, "#CreateRestingEcgFromRhythmButton").fire();
			assertEquals(3 * hundredPx, created.get(0), 2);
			assertEquals(hundredPx, print.getStartTime());
		});
		// three leads in a grid: the actions get the samples of one lead, not of all three
		WidgetHost.show(() -> new WidgetHost(3), host -> {
			final PrintRangeTool print = host.install(new PrintRangeTool());
			print.fire();
			assertEquals(host.data.getSampleCount(), print.getSampleCount());
		});
	}

	@Test
	void windowStaysWithinTheRecordingAndIgnoresDragsWhileUnselected() {
		WidgetHost.show(() -> new WidgetHost(), host -> {
			final PrintRangeTool print = host.install(new PrintRangeTool());
			host.drag(300, 100, 400, 100);
			print.fire();
			assertEquals(0, print.getStartTime());
			// each drag a row down moves it by a row of about 7.8 s: the window ends with the recording
			for (int row = 0; row < 3; row++) {
				host.drag(300, 100, 300, 250);
			}
			assertEquals(20_000, print.getStartTime());
			for (int row = 0; row < 3; row++) {
				host.drag(300, 250, 300, 100);
			}
			assertEquals(0, print.getStartTime());
		});
	}

	private static Button button(final WidgetHost host, final String id) {
		return (Button) host.widget.lookup(id);
	}
}

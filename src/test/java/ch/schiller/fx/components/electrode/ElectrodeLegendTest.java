/*
 * Checks that ElectrodeInfo shows, for each chosen electrode position, a view with that
 * electrode's colours and name and a label describing the position, and that switching the coding
 * schema updates colours and names. The checks reach children by index: each position adds a view
 * followed by its label.
 */
package ch.schiller.fx.components.electrode;

import static ch.schiller.fx.components.UserInput.inScene;
import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.schiller.ecg.EElectrode;
import ch.schiller.ecg.EElectrodeCodingSchema;
import ch.schiller.ecg.EElectrodePosition;
import ch.schiller.testutil.Fx;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.Label;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.text.Text;

import org.junit.jupiter.api.Test;

class ElectrodeLegendTest {

	@Test
	void eachPositionShowsItsElectrodeInItsColoursAndName() {
		Fx.run(() -> {
			final ElectrodeInfo info = inScene(new ElectrodeInfo());
			// R gives children 0 and 1, C1 gives children 2 and 3.
			info.getElectrodePositions().setAll(EElectrodePosition.R, EElectrodePosition.C1);
			final ElectrodeView c1 = (ElectrodeView) info.getChildren().get(2);
			c1.setPrefSize(30, 30);
			// Applies styles so the circles carry their fills before they are read.
			info.applyCss();
			// The first visible circle is the ring in the primary colour, the second the disk in
			// the secondary colour.
			assertEquals(List.of(color(EElectrode.C1.getPrimaryColor(EElectrodeCodingSchema.IEC)),
					color(EElectrode.C1.getSecondaryColor(EElectrodeCodingSchema.IEC))), fills(c1), "a ring around a disk");
			assertEquals("C1", ((Text) c1.getChildrenUnmodifiable().get(3)).getText());
			assertEquals("4th intercostal space, right sternal border", ((Label) info.getChildren().get(3)).getText());

			// Under the AHA schema C1 is named V1 and R's label reads "Right arm (RA)".
			info.codingSchemaProperty().set(EElectrodeCodingSchema.AHA);
			assertEquals(color(EElectrode.C1.getPrimaryColor(EElectrodeCodingSchema.AHA)), fills(c1).get(0));
			assertEquals("V1", ((Text) c1.getChildrenUnmodifiable().get(3)).getText());
			assertEquals("Right arm (RA)", ((Label) info.getChildren().get(1)).getText());
			final ElectrodeView r = (ElectrodeView) info.getChildren().get(0);
			r.setPrefSize(30, 30);
			// An electrode with one colour shows a single visible circle.
			assertEquals(1, fills(r).size(), "one colour gives one disk");
		});
	}

	private static Color color(final int rgb) {
		// Splits a packed 0xRRGGBB value into its red, green and blue bytes.
		return Color.rgb(rgb >> 16, (rgb >> 8) & 0xff, rgb & 0xff);
	}

	private static List<Color> fills(final ElectrodeView view) {
		// Keeps only opaque-enough Color fills, so transparent circles and non-colour paints are
		// not counted.
		return view.getChildrenUnmodifiable().stream().filter(Circle.class::isInstance).map(c -> ((Circle) c).getFill())
				.filter(Color.class::isInstance).map(Color.class::cast).filter(c -> c.getOpacity() > 0).collect(Collectors.toList());
	}
}

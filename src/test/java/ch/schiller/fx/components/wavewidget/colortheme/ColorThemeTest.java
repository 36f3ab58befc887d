/*
 * Checks the two recorder themes by mapping their colours back to EColor constants, and renders
 * every EColor in a ListView of ColorCell cells to check each cell's label text and swatch.
 * EColor.fromColor is the bridge between the two and must reject a colour no constant has. The
 * cell test runs wholly on the FX thread and forces layout so cells exist before they are looked
 * up.
 */
package ch.schiller.fx.components.wavewidget.colortheme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ch.schiller.commons.wave.EGridColorLightness;
import ch.schiller.testutil.Fx;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

/** The recorder colour themes and the colour cells of a colour choice. */
class ColorThemeTest {

	@Test
	void themesGiveTheirNamesAndColours() {
		final IRecorderTheme dark = DarkTheme.getInstance();
		final IRecorderTheme light = LightTheme.getInstance();
		assertEquals(List.of("Dark", "Light"), List.of(dark.getDisplayName(), light.getDisplayName()));
		assertEquals(List.of(EColor.Black, EColor.White, EColor.Green, EColor.Yellow, EColor.Red), colours(dark));
		assertEquals(List.of(EColor.White, EColor.Black, EColor.Green, EColor.Orange, EColor.Red), colours(light));
		// The dark theme inverts the lightness delta; the light one does not.
		assertEquals(List.of(true, false), List.of(dark.invertLightnessDelta(), light.invertLightnessDelta()));
		// The dark theme leaves the grid colour unset, so a caller can get null here.
		assertNull(dark.getGridColor());
		assertEquals(EGridColorLightness.Normal, light.getGridColorLightness());
		// fromColor throws for a colour with no matching constant; colours() below would hit this
		// for a theme colour outside EColor.
		assertThrows(IllegalArgumentException.class, () -> EColor.fromColor(Color.PINK));
	}

	@Test
	void colourCellsShowEachColourWithItsName() {
		Fx.run(() -> {
			final ListView<EColor> list = new ListView<>();
			list.getItems().setAll(EColor.values());
			list.setCellFactory(view -> new ColorCell());
			final Stage stage = new Stage();
			stage.setScene(new Scene(list, 200, 600));
			stage.show();
			try {
				list.layout();
				// Cells without an item have no graphic, so null graphics are dropped; the first
				// three labels follow EColor order.
				final List<Label> labels = list.lookupAll(".color-cell").stream().map(cell -> (Label) ((ColorCell) cell)
					.getGraphic()).filter(label -> label != null).collect(Collectors.toList());
				assertEquals(List.of("Black", "White", "Red"), labels.subList(0, 3).stream().map(Label::getText)
					.collect(Collectors.toList()));
				// The label's graphic is a Pane whose first background fill is the colour itself.
				assertEquals(EColor.Red.getColor(), ((Pane) labels.get(2).getGraphic()).getBackground().getFills()
					.get(0).getFill());
				// a cell that loses its colour shows nothing
				list.getItems().remove(1, EColor.values().length);
				list.layout();
				// Only the cell still showing Black keeps a graphic.
				assertEquals(1, list.lookupAll(".color-cell").stream().filter(cell -> ((ColorCell) cell).getGraphic() != null)
					.count());
			} finally {
				stage.close();
			}
		});
	}

	private static List<EColor> colours(final IRecorderTheme theme) {
		// Collects the five theme colours in fixed order, background, text, then good, medium and
		// bad quality, each mapped through fromColor.
		return List.of(theme.getBackgroundColor(), theme.getTextColor(), theme.getGoodQualityColor(),
			theme.getMediumQualityColor(), theme.getBadQualityColor()).stream().map(EColor::fromColor)
			.collect(Collectors.toList());
	}
}

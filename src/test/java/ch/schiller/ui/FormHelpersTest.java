/*
 * Covers three small helpers. TextFieldCapitalizer is tested on a shown TextField fed synthetic
 * KEY_TYPED events, and UIUtils.ensureVisible on a ScrollPane of fixed-height rows.
 * TimeAxisConverter picks its label format from a NumberAxis's current upper bound.
 */
package ch.schiller.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.testutil.Fx;

import javafx.event.Event;
import javafx.scene.Scene;
import javafx.scene.chart.NumberAxis;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class FormHelpersTest {

	/** Typing at the start of a field gives a capital, typing elsewhere does not, a read-only field stays as it is. */
	@Test
	void capitalizerCapitalizesFirstCharacter() {
		Fx.run(() -> {
			final TextField name = new TextField();
			TextFieldCapitalizer.install(name);
			final Stage stage = new Stage();
			stage.setScene(new Scene(name));
			stage.show();
			// 'm' typed at caret 0 becomes 'M'; 'e' typed after it stays lower case.
			type(name, "m");
			type(name, "e");
			assertEquals("Me", name.getText());
			// With all text selected, the typed character replaces it at position 0 and is
			// therefore capitalized.
			name.selectAll();
			type(name, "x");
			assertEquals("X", name.getText());
			// A read-only field takes no typed input, even at position 0.
			name.setEditable(false);
			name.positionCaret(0);
			type(name, "y");
			assertEquals("X", name.getText());
			stage.close();
		});
	}

	/** ensureVisible scrolls a nested node into view and refuses a node outside the pane. */
	@Test
	void ensureVisibleScrollsToNode() {
		Fx.run(() -> {
			final VBox rows = new VBox();
			// 20 rows of exactly 50 px give 1000 px of content inside a view about 100 px high.
			for (int i = 0; i < 20; i++) {
				final Label label = new Label("row " + i);
				label.setMinHeight(50);
				label.setMaxHeight(50);
				rows.getChildren().add(new HBox(label));
			}
			final ScrollPane pane = new ScrollPane(rows);
			final Stage stage = new Stage();
			stage.setScene(new Scene(pane, 200, 100));
			stage.show();
			pane.layout();
			// scrollRange is content height minus viewport height. Row 10 starts at 10 × 50 = 500
			// px, so bringing its top into view gives vvalue 500 / scrollRange.
			final double scrollRange = rows.getBoundsInLocal().getHeight() - pane.getBoundsInLocal().getHeight();
			UIUtils.ensureVisible(pane, ((HBox) rows.getChildren().get(10)).getChildren().get(0));
			assertEquals(500 / scrollRange, pane.getVvalue(), 1e-9);
			assertThrows(IllegalArgumentException.class, () -> UIUtils.ensureVisible(pane, new Label("elsewhere")));
			stage.close();
		});
	}

	/** The time axis labels its milliseconds in the resolution its upper bound calls for. */
	@Test
	void timeAxisFollowsUpperBound() {
		final NumberAxis axis = new NumberAxis(0, 30_000, 5_000);
		final TimeAxisConverter converter = new TimeAxisConverter(axis);
		// At a 30 s upper bound the label is seconds with one decimal. The decimal separator
		// follows the locale, hence the regex.
		assertTrue(converter.toString(12_500).matches("12[.,]5 s"));
		axis.setUpperBound(600_000);
		// At a 600 s bound the format switches to minutes:seconds, so 125 000 ms reads 2:05.
		assertEquals("2:05", converter.toString(125_000));
		assertThrows(UnsupportedOperationException.class, () -> converter.fromString("2:05"));
	}

	/**
	 * The event carries the character with no key code, as a field receives typed text.
	 */
	private static void type(final TextField field, final String character) {
		Event.fireEvent(field, new KeyEvent(KeyEvent.KEY_TYPED, character, "", KeyCode.UNDEFINED, false, false, false, false));
	}
}

/*
 * Tests the text-entry controls by typing into them and reading back the text or the validated
 * value: length limits, line wrapping, number, height and weight limits per unit, mandatory text,
 * charset names, input masks, IPv4 parts, regex filters and key handling. Validated controls
 * expose validatedTextProperty, which holds the text while it passes and null otherwise. The
 * controls share one ValidationSupport, and all are put into one scene so that their skins and
 * formatters are active.
 */
package ch.schiller.fx.components;

import static ch.schiller.fx.components.UserInput.inScene;
import static ch.schiller.fx.components.UserInput.press;
import static ch.schiller.fx.components.UserInput.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.ecg.pdms.model.EHeight;
import ch.schiller.ecg.pdms.model.EWeight;
import ch.schiller.fx.components.combobox.EditableComboBox;
import ch.schiller.testutil.Fx;

import java.math.BigDecimal;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormatSymbols;

import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.VBox;

import org.controlsfx.validation.ValidationSupport;
import org.junit.jupiter.api.Test;

class TextEntryTest {

	/**
	 * Uses the locale's decimal separator so that the number input is valid under any default
	 * locale.
	 */
	private static final char SEP = DecimalFormatSymbols.getInstance().getDecimalSeparator();

	@Test
	void limitedAndValidatedFieldsRefuseWhatTheyMustAndAcceptTheRest() {
		Fx.call(() -> {
			final ValidationSupport support = new ValidationSupport();
			final LengthLimitedTextField limited = new LengthLimitedTextField(5);
			final LineLengthLimitedTextArea area = new LineLengthLimitedTextArea(4, 12);
			final NumberTextField number = new NumberTextField(support, true);
			number.setMaxFractionsAllowed(1);
			number.setLowerLimit(BigDecimal.ZERO);
			number.setUpperLimit(BigDecimal.valueOf(300));
			final HeightTextField height = new HeightTextField(support);
			final WeightTextField weight = new WeightTextField(support);
			final MandatoryTextField mandatory = new MandatoryTextField(support, 10);
			final CharsetTextField charset = new CharsetTextField(support, true, 20);
			final MaskTextField mask = new MaskTextField();
			mask.setInputMask("99-HH");
			final IPv4AddressField ip = new IPv4AddressField(support);
			final TextField digitsOnly = new TextField();
			digitsOnly.setTextFormatter(new TextFormatter<>(new RegexTextFormatterFilter("[^0-9]")));
			final EditableComboBox<String> combo = new EditableComboBox<>(5);
			inScene(new VBox(limited, area, number, height, weight, mandatory, charset, mask, ip, digitsOnly, combo));

			type(limited, "abcdefg");
			// Typing seven characters into a field limited to 5 keeps only the first five.
			assertEquals("abcde", limited.getText());
			limited.selectRange(1, 4);
			limited.replaceSelection("WXYZ");
			assertEquals("aWXYe", limited.getText(), "a pasted text takes the room of the selection it replaces");
			type(area, "abcdefghijklmnop");
			// With 4 characters per line and 12 in total, a line break is inserted after every 4
			// letters, and the breaks count toward the 12: ten letters plus two breaks.
			assertEquals("abcd\nefgh\nij", area.getText());
			area.clear();
			area.replaceText(0, 0, "\n\nab\n\n");
			// Inserting text directly keeps empty lines; only typed text is wrapped.
			assertEquals("\n\nab\n\n", area.getText(), "empty lines stay");

			type(number, "12" + SEP + "5");
			assertEquals("12" + SEP + "5", number.validatedTextProperty().get());
			// The extra 5 makes the text 12.55, which has two fraction digits while only one is
			// allowed.
			type(number, "5");
			assertNull(number.validatedTextProperty().get(), "two fraction digits");
			number.setText("301");
			assertNull(number.validatedTextProperty().get(), "above the upper limit");
			number.clear();
			// The true in the constructor makes the field mandatory, so empty text fails.
			assertNull(number.validatedTextProperty().get(), "mandatory");

			type(height, "180" + SEP + "5");
			assertEquals("180" + SEP + "5", height.validatedTextProperty().get());
			// Limits depend on the unit: 180.5 passes in the default unit, but in inches 180 fails
			// and 70 passes.
			height.heightUnitProperty().set(EHeight.in);
			height.setText("180");
			assertNull(height.validatedTextProperty().get(), "180 in is too tall");
			height.setText("70");
			assertEquals("70", height.validatedTextProperty().get());
			type(weight, "0" + SEP + "25");
			assertEquals("0" + SEP + "25", weight.validatedTextProperty().get());
			weight.weightUnitProperty().set(EWeight.lb);
			weight.setText("0" + SEP + "25");
			// 0.25 passes in the default weight unit but fails once the unit is pounds.
			assertNull(weight.validatedTextProperty().get(), "below 0.5 lb and two fraction digits");

			assertNull(mandatory.validatedTextProperty().get());
			type(mandatory, "x");
			assertEquals("x", mandatory.validatedTextProperty().get());

			type(charset, "UTF-8");
			assertEquals(StandardCharsets.UTF_8, charset.charsetProperty().get());
			// The typed "?" is appended to "UTF-8", so the text no longer names a charset and the
			// property becomes null.
			type(charset, "?");
			assertNull(charset.charsetProperty().get());

			type(mask, "1x2aZf");
			// The 9 positions take only digits, so "x" is dropped. The H positions take "a" and
			// "f" but refuse "Z", and the "-" literal is filled in by the mask.
			assertEquals("12-af", mask.getText());

			final String[] octets = {"192", "168", "1", "20"};
			// The octet fields alternate with separator nodes among the children, so a field's
			// child index divided by 2 gives its octet number.
			ip.getChildren().stream().filter(TextField.class::isInstance).map(TextField.class::cast).forEach(part -> {
				part.selectAll();
				type(part, octets[ip.getChildren().indexOf(part) / 2]);
			});
			assertEquals("192.168.1.20", ip.getIpAddress().getHostAddress());
			ip.setIpAddress((java.net.Inet4Address) InetAddress.getByAddress(new byte[] {10, 0, 0, (byte) 200}));
			// Child 6 is the fourth octet field.
			assertEquals("200", ((TextField) ip.getChildren().get(6)).getText());

			type(digitsOnly, "a1b2");
			// The pattern matches what must be removed, here every non-digit.
			assertEquals("12", digitsOnly.getText());

			combo.getEditor().setText("abcdefg");
			// Setting the editor's text directly is also cut to the combo box's limit of 5.
			assertEquals("abcde", combo.getEditor().getText());
			return null;
		});
	}

	@Test
	void numberValidatorRules() {
		// The arguments are: not mandatory, a range of 10 to 20, and 0 fraction digits allowed.
		final NumberValidator optional = new NumberValidator(false, 10, 20, 0);
		assertTrue(optional.apply(null, " ").getErrors().isEmpty(), "blank passes when not mandatory");
		assertTrue(optional.apply(null, "10").getErrors().isEmpty(), "limits are inclusive");
		assertTrue(optional.apply(null, "20").getErrors().isEmpty(), "limits are inclusive");
		// Because no fraction digits are allowed, even a separator followed by 0 is rejected.
		assertFalse(optional.apply(null, "1" + SEP + "0").getErrors().isEmpty(), "no separator without fraction digits");
		assertFalse(optional.apply(null, "12a").getErrors().isEmpty(), "trailing text");
	}

	@Test
	void maskKeepsItsTemplate() {
		Fx.run(() -> {
			final MaskTextField mask = inScene(new VBox(new MaskTextField())).getChildren().stream()
					.map(MaskTextField.class::cast).findFirst().orElseThrow();
			mask.setPlaceHolder('_');
			mask.setInputMask("99-99");
			// The placeholder is set before the mask, so the empty template is filled with it.
			assertEquals("__-__", mask.getText());
			mask.setText("1234");
			assertEquals("12-34", mask.getText());
			mask.positionCaret(3);
			press(mask, KeyCode.BACK_SPACE, false, false);
			// The caret at 3 sits just after the "-". Backspace passes over the literal at 2 and
			// clears the digit at 1.
			assertEquals("1_-34", mask.getText(), "backspace skips the literal and clears the digit before it");
			mask.setInputMask("9");
			// Setting a new mask resets the text to the new empty template.
			assertEquals("_", mask.getText());
		});
	}

	@Test
	void textAreaTabMovesFocusAndCtrlTabInsertsATab() {
		Fx.run(() -> {
			final LengthLimitedTextArea area = new LengthLimitedTextArea(10);
			final TextField next = new TextField();
			// A real shown stage is needed so that focus can move between controls.
			final javafx.stage.Stage stage = new javafx.stage.Stage();
			stage.setScene(new javafx.scene.Scene(new VBox(area, next)));
			stage.show();
			area.requestFocus();
			// Ctrl+Tab inserts a tab character, plain Tab moves focus forward, and Shift+Tab moves
			// it back.
			press(area, KeyCode.TAB, false, true);
			assertEquals("\t", area.getText());
			press(area, KeyCode.TAB, false, false);
			assertTrue(next.isFocused());
			press(next, KeyCode.TAB, true, false);
			assertTrue(area.isFocused());
			area.setText("abcdefghij");
			area.selectRange(1, 4);
			area.replaceSelection("WXYZ");
			// The limit is 10 and the text is already full, so replacing 3 characters lets in only
			// 3 of the 4 pasted ones.
			assertEquals("aWXYefghij", area.getText());
			stage.close();
		});
	}
}

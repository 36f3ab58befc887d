package ch.schiller.ui;

import ch.schiller.commons.Strings;
import ch.schiller.ui.interpretationeditor.InterpretationTextArea;

import javafx.scene.control.IndexRange;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.KeyEvent;

/**
 * Capitalizes the first character of a text field or an interpretation text area.
 * <p>
 * If the first character to insert is lowercased, it is replaced by the uppercased character. This method supports both
 * text fields and interpretation text areas.
 */
public final class TextFieldCapitalizer {

  private TextFieldCapitalizer() {
  }

  /**
   * Installs the capitalization on a text input control, such as text fields or text areas.
   * 
   * @param textField
   *          the text input control to install the capitalization filter.
   */
  public static void install(TextInputControl textField) {
    textField.addEventFilter(KeyEvent.KEY_TYPED, TextFieldCapitalizer::capitalizeOnTextInputControlKeyEvent);
  }

  /**
   * Installs the capitalization filter on an interpretation text area.
   * 
   * @param textArea
   *          the text area.
   */
  public static void install(InterpretationTextArea textArea) {
    textArea.addEventFilter(KeyEvent.KEY_TYPED, TextFieldCapitalizer::capitalizeOnInterpretationTextAreaKeyEvent);
  }

  /**
   * Does the actual capitalization on a text input control key event.
   * 
   * @param event
   *          the key event.
   */
  private static void capitalizeOnTextInputControlKeyEvent(KeyEvent event) {
    TextInputControl textField = (TextInputControl) event.getSource();
    String character = event.getCharacter();

    // No capitalization | if text field is not editable | if we got no meaningful character
    if (!textField.isEditable() || Character.isISOControl(character.charAt(0))) {
      return;
    }

    // Capitalize only when the character is inserted at the start
    IndexRange selection = textField.getSelection();
    // Applies whenever the insertion starts at index 0, whether at a bare caret or with a
    // selection starting there, not only on the first character.
    if (selection.getStart() == 0) {
      // The selection is removed first so the typed character replaces it just as normal typing
      // would.
      textField.deleteText(selection);
      textField.insertText(0, Strings.capitalize(character));
      // Consumed so the control does not also insert the original character.
      event.consume();
    }
  }

  /**
   * Does the actual capitalization on an interpretation text area key event.
   * 
   * @param event
   *          the key event.
   */
  private static void capitalizeOnInterpretationTextAreaKeyEvent(KeyEvent event) {
    InterpretationTextArea textArea = (InterpretationTextArea) event.getSource();
    String character = event.getCharacter();

    // No capitalization | if text area is not editable | if we got no meaningful character
    if (!textArea.isEditable() || Character.isISOControl(character.charAt(0))) {
      return;
    }

    // Capitalize only when the character is inserted at the start
    IndexRange selection = textArea.getSelection();
    if (selection.getStart() == 0) {
      textArea.deleteText(selection);
      textArea.insertText(0, Strings.capitalize(character));
      event.consume();
    }
  }
}

package ch.schiller.fx.components.combobox;

import javafx.scene.control.ComboBox;

import javax.annotation.Nullable;

/**
 * JavaFX component that allows to edit arbitrary text within a combo box.
 * The entered text is truncated to the given maximum length.
 *
 * @param <T> type of the items in this combo box.
 *
 */
public final class EditableComboBox<T> extends ComboBox<T> {

    public EditableComboBox(final int maxTextLength) {
        this(maxTextLength, null);
    }

    public EditableComboBox(final int maxTextLength, final @Nullable String promptText) {
        getStyleClass().add("editable-combo-box");
        setEditable(true);
        setPromptText(promptText);

        // Setting the truncated text fires this listener again, and that second call stops because
        // the text is now within the limit. With a maxTextLength of 5, pasting "abcdefg" leaves
        // "abcde".
        getEditor().textProperty().addListener((obs, oldValue, newValue) -> {
            if (newValue != null && newValue.length() > maxTextLength) {
                getEditor().setText(newValue.substring(0, maxTextLength));
            }
        });
    }

}

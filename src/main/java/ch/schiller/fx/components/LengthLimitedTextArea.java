/*
 * Limits a text area to a maximum total length and makes TAB move focus. Ctrl+TAB inserts a tab
 * character instead.
 */
package ch.schiller.fx.components;

import com.sun.javafx.scene.control.behavior.FocusTraversalInputMap;

import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class LengthLimitedTextArea extends TextArea {

	private final int lengthLimit;
	
	public LengthLimitedTextArea(int lengthLimit) {
		super();
		this.lengthLimit = lengthLimit;
		// A filter runs before the control's own key handling, so consuming the event stops the
		// default tab insertion.
		addEventFilter(KeyEvent.KEY_PRESSED, event -> {
			filterTabulatorEvents(event);
		});
	}
	
	/**
	 * TAB moves focus forward, Shift+TAB moves it back and Ctrl+TAB inserts a tab.
	 */
	private void filterTabulatorEvents(KeyEvent event) {
		if (event.getCode() == KeyCode.TAB) {
			if (event.isControlDown()) {
				replaceSelection("\t");
			} else if (event.isShiftDown()) {
				FocusTraversalInputMap.traversePrevious(event);
			} else {
				FocusTraversalInputMap.traverseNext(event);
			}
			event.consume();
		}
	}

	@Override
	public void replaceText(int start, int end, String text) {
		int lengthIncrease = text.length() - (end - start);
		// Example: with a limit of 10, a length of 8 and "abcd" replacing 1 selected character,
		// the growth is 3 but only 2 is allowed, so "abc" replaces that character.
		final int allowedLengthIncrease = Math.max(0, lengthLimit - lengthProperty().get());
		if (allowedLengthIncrease < lengthIncrease) {
			super.replaceText(start, end, text.substring(0, allowedLengthIncrease + end - start));
		} else {
			super.replaceText(start, end, text);
		}
	}
	
}

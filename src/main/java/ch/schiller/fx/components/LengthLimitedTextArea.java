package ch.schiller.fx.components;

import com.sun.javafx.scene.control.behavior.TextAreaBehavior;
import com.sun.javafx.scene.control.skin.TextAreaSkin;

import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class LengthLimitedTextArea extends TextArea {

	private final int lengthLimit;
	
	public LengthLimitedTextArea(int lengthLimit) {
		super();
		this.lengthLimit = lengthLimit;
		// An event filter runs before the skin's key handling, so TAB can be remapped here.
		addEventFilter(KeyEvent.KEY_PRESSED, event -> {
			filterTabulatorEvents(event);
		});
	}
	
	/**
	 * TAB moves focus forward, Shift+TAB moves it back and Ctrl+TAB inserts a tab; the event is
	 * consumed only when the behavior is a TextAreaBehavior.
	 */
	private void filterTabulatorEvents(KeyEvent event) {
		if (event.getCode() == KeyCode.TAB) {
			TextAreaSkin skin = (TextAreaSkin) getSkin();
			if (skin.getBehavior() instanceof TextAreaBehavior) {
				TextAreaBehavior behavior = (TextAreaBehavior) skin.getBehavior();
				if (event.isControlDown()) {
					behavior.callAction("InsertTab");
				} else if (event.isShiftDown()) {
					behavior.callAction("TraversePrevious");
				} else {
					behavior.callAction("TraverseNext");
				}
				event.consume();
			}
		}
	}

	@Override
	public void replaceText(int start, int end, String text) {
		int lengthIncrease = text.length() - (end - start);
		// Same rule as the text field: an insertion larger than the remaining room is truncated.
		final int allowedLengthIncrease = Math.max(0, lengthLimit - lengthProperty().get());
		if (allowedLengthIncrease < lengthIncrease) {
			super.replaceText(start, end, text.substring(0, allowedLengthIncrease));
		} else {
			super.replaceText(start, end, text);
		}
	}
	
}

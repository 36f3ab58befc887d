/*
 * Limits a text field to a maximum length by truncating inserted text to what still fits.
 */
package ch.schiller.fx.components;

import javafx.scene.control.TextField;

public class LengthLimitedTextField extends TextField {

	private final int lengthLimit;
	
	public LengthLimitedTextField(int lengthLimit) {
		super();
		this.lengthLimit = lengthLimit;
	}

	@Override
	public void replaceText(int start, int end, String text) {
		int lengthIncrease = text.length() - (end - start);
		final int allowedLengthIncrease = Math.max(0, lengthLimit - lengthProperty().get());
		// When the growth is too large, the kept length is the room left plus the replaced span,
		// so the result ends at the limit.
		if (allowedLengthIncrease < lengthIncrease) {
			super.replaceText(start, end, text.substring(0, allowedLengthIncrease + end - start));
		} else {
			super.replaceText(start, end, text);
		}
	}
	
}

/*
 * Text-formatter filter that deletes every match of the given regex from inserted or replacing
 * text, so the pattern describes what to reject.
 */
package ch.schiller.fx.components;

import java.util.Objects;
import java.util.function.UnaryOperator;
import java.util.regex.Pattern;

import javafx.scene.control.TextFormatter;

public final class RegexTextFormatterFilter implements UnaryOperator<TextFormatter.Change>
{
	private final Pattern inputFilterPattern;

	public RegexTextFormatterFilter(String inputFilter)
	{
		this.inputFilterPattern = Pattern.compile(inputFilter);
	}

	@Override
	public TextFormatter.Change apply(TextFormatter.Change change)
	{
		String inputText = change.getText();
		String filteredText = inputFilterPattern.matcher(inputText).replaceAll("");

		if (!Objects.equals(inputText, filteredText))
		{
			change.setText(filteredText);
			// Moves the anchor back by the number of removed characters and puts the caret there;
			// inserting three characters of which two are removed moves it back by two.
			change.setAnchor(change.getAnchor() - (inputText.length() - filteredText.length()));
			change.setCaretPosition(change.getAnchor());
		}
		return change;
	}
}

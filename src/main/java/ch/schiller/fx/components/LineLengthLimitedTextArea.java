package ch.schiller.fx.components;

/**
 * After each edit, rewraps the whole text so that no line is longer than lineLengthLimit,
 * hard-breaking long lines.
 */
public class LineLengthLimitedTextArea extends LengthLimitedTextArea {

	private final int lineLengthLimit;
	
	public LineLengthLimitedTextArea(int lineLengthLimit, int textLengthLimit) {
		super(textLengthLimit);
		this.lineLengthLimit = lineLengthLimit;
	}
	
	@Override
	public void replaceText(int start, int end, String text) {
		// The rewrap below also goes through the total length limit, so added line breaks count
		// against it and can be cut.
		super.replaceText(start, end, text);
		
		if ("\n".equals(text)) {
			// do not touch the text, just let the user enter a newline
			// and the underlying filter decides whether a newline can be added 
			return;
		}
		
		// store the original caret offset
		int caretOffset = getCaretPosition();
		// get the original text
		String originalText = getText();
		// the new text
		StringBuilder textBuilder = new StringBuilder();
		// update the caret position to skip all line-breaks
		String textToCaret = originalText.substring(0, caretOffset);
		// Converts the caret to an offset in the text without breaks, e.g. "ab\ncd" with caret 4
		// gives 3; "\r\n" counts as two characters.
		caretOffset -= (textToCaret.length() - textToCaret.replaceAll("\r\n|\r|\n", "").length());
		
		// if the lines in the original text were longer than allowed
		// wrap them at the appropriate lengths 
		String[] lines = originalText.split("\r\n|\r|\n", -1);
		boolean firstLine = true;
		for (String line : lines) {
			if (!firstLine) {
				// as split removes newlines, add the line-break now if
				// this is not the first line
				caretOffset = insertLineBreak(caretOffset, textBuilder);
			}
			firstLine = false;
			String lineToProcess = line;
			while (lineToProcess.length() > lineLengthLimit) {
				textBuilder.append(lineToProcess.substring(0, lineLengthLimit));
				lineToProcess = lineToProcess.substring(lineLengthLimit, lineToProcess.length());
				caretOffset = insertLineBreak(caretOffset, textBuilder);
			}
			textBuilder.append(lineToProcess);
		}
		
		super.replaceText(0, originalText.length(), textBuilder.toString());
		positionCaret(caretOffset);
	}

	private int insertLineBreak(int caretOffsetAfterToCorrect, StringBuilder textBuilder) {
		textBuilder.append('\n');
		// The caret moves past a new break only if it lies at or after it, e.g. builder "abcd\n"
		// (length 5) with caret 5 gives 6.
		if (caretOffsetAfterToCorrect >= textBuilder.length()) {
			caretOffsetAfterToCorrect += 1;
		}
		return caretOffsetAfterToCorrect;
	}
	
}

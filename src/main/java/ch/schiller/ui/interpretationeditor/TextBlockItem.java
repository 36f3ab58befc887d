/*
 * Places a text block at a character offset inside the interpretation text and derives where it
 * ends from the block's text. Callers shift it with moveBlock, which keeps the start from going
 * below zero.
 */
package ch.schiller.ui.interpretationeditor;

import ch.schiller.commons.Strings;
import ch.schiller.ui.interpretationeditor.textblock.ITextBlock;

public final class TextBlockItem implements Cloneable {

    /** The start position of this block in the interpretation text document */
    private int startPosition;

    /** The text block this item represents */
    private final ITextBlock block;

    public TextBlockItem(final int startPosition, final ITextBlock block) {
        this.startPosition = startPosition;
        this.block = block;
    }

    public int getStartPosition() {
        return this.startPosition;
    }

    /**
     * The end is the start plus the length of the text after Strings.unescapeXml, for example
     * start 10 and 5 unescaped characters give 15.
     */
    public int getEndPosition() {
        return this.startPosition + Strings.unescapeXml(this.block.getText()).length();
    }

    /**
     * With start 3 and delta -4 the result would be -1, so this throws and leaves the start
     * unchanged.
     */
    public void moveBlock(final int delta) {
        if (this.startPosition + delta < 0) {
            throw new IllegalArgumentException("Block cannot be in negative position");
        }
        this.startPosition += delta;
    }

    public ITextBlock getTextBlock() {
        return this.block;
    }

    @Override
    public TextBlockItem clone() {
        // The copy gets its own start position but shares the same block instance.
        return new TextBlockItem(getStartPosition(), getTextBlock());
    }
}

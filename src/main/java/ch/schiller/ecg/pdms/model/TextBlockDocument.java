/*
 * Stores an interpretation's html text together with an insertion-ordered set of acronym
 * references. getPlainText goes through the editor's InterpretationDocument: it hands that
 * document this object and reads its plain text property, so every call builds a new editor
 * document. clone copies the text and the references into a fresh set but shares the TextBlockRef
 * objects. equals and hashCode compare the text and the reference set.
 */
package ch.schiller.ecg.pdms.model;

import ch.schiller.ui.interpretationeditor.InterpretationDocument;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/**
 * The stored form of an interpretation text: the html text with its embedded text blocks and the
 * references to the acronyms it uses.
 */
public class TextBlockDocument {

    private String text;
    /**
     * The LinkedHashSet drops a reference that equals one already held (same domain and acronym)
     * and keeps first-insertion order.
     */
    private final Set<TextBlockRef> textBlockRefs = new LinkedHashSet<>();

    public String getText() {
        return text;
    }

    public void setText(final String text) {
        this.text = text;
    }

    /**
     * @return the acronym references, in the order they were added; changes go to this document
     */
    public Set<TextBlockRef> getTextBlockRefs() {
        return textBlockRefs;
    }

    public void addTextBlockRef(final TextBlockRef ref) {
        textBlockRefs.add(ref);
    }

    /**
     * Gives the text as the interpretation editor shows it: the text between the blocks and the
     * display text of each block, without markup. The positions of the blocks in an
     * {@link InterpretationDocument} of this document are offsets into this text.
     *
     * @return the plain text, or null if this document has no text
     */
    public String getPlainText() {
        final InterpretationDocument document = new InterpretationDocument();
        document.setTextBlockDocument(this);
        return document.plainTextProperty().get();
    }

    /**
     * @return a new document with the same text and references
     */
    @Override
    public TextBlockDocument clone() {
        final TextBlockDocument copy = new TextBlockDocument();
        copy.text = text;
        // The references are added into the copy's own set, so adding to the copy leaves this
        // document's set unchanged; the TextBlockRef objects themselves are shared by both.
        copy.textBlockRefs.addAll(textBlockRefs);
        return copy;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final TextBlockDocument other = (TextBlockDocument) obj;
        // Set equality ignores order, so two documents whose references were added in different
        // orders are still equal.
        return Objects.equals(text, other.text) && textBlockRefs.equals(other.textBlockRefs);
    }

    @Override
    public int hashCode() {
        // A set's hash is the sum of its elements' hashes, which is order-independent and so
        // agrees with equals.
        return Objects.hash(text, textBlockRefs);
    }
}

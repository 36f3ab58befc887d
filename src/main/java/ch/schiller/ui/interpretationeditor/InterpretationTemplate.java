/*
 * Menu entry for a template: a label, the recording type it belongs to, and the text block
 * document that holds its content. When the entry is chosen, the text area inserts the document's
 * plain text and re-marks its text blocks. Equality and hashing use only the label and the
 * recording type.
 */
package ch.schiller.ui.interpretationeditor;

import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.TextBlockDocument;

import java.util.Objects;

public final class InterpretationTemplate implements IInterpretationMenuItem {

    /**
     * With these defaults the no-argument constructor gives an empty label for an unknown
     * recording type, and the document stays null.
     */
    private String text = "";
    private ERecordingType recordingType = ERecordingType.Unknown;
    private TextBlockDocument textBlockDocument;

    public InterpretationTemplate() {
    }

    public InterpretationTemplate( final ERecordingType recordingType, final String text, final TextBlockDocument textBlockDocument ) {
        this.recordingType = recordingType;
        this.text = text;
        this.textBlockDocument = textBlockDocument;
    }

    public void setText( final String text ) {
        this.text = text;
    }

    @Override
    public String getText() {
        return text;
    }

    public ERecordingType getRecordingType() {
        return recordingType;
    }

    public TextBlockDocument getTextBlockDocument() {
        return textBlockDocument;
    }

    /**
     * Decides where templates sort among the lookup entries, by this type's priority.
     */
    @Override
    public EInterpretationMenuItemType getMenuItemType() {
        return EInterpretationMenuItemType.Template;
    }

    /**
     * The hash is built from the same two fields that equals compares. Two templates with the same
     * label and type but different documents are therefore equal and hash alike.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 71 * hash + Objects.hashCode( this.text );
        hash = 71 * hash + Objects.hashCode( this.recordingType );
        return hash;
    }

    @Override
    public boolean equals( final Object obj ) {
        if( this == obj ) {
            return true;
        }
        if( obj == null ) {
            return false;
        }
        if( getClass() != obj.getClass() ) {
            return false;
        }
        final InterpretationTemplate other = (InterpretationTemplate)obj;
        if( !Objects.equals( this.text, other.text ) ) {
            return false;
        }
        return this.recordingType == other.recordingType;
    }
}

/*
 * Holds one interpretation of a recording as a mutable bean: two text documents, how it came
 * about, its category, the validation flag, and who described and validated it and when.
 * createCopy keeps only the content, so its copy starts unvalidated with no people and no times.
 * clone also carries those over and clones the person objects. equals and hashCode use the same
 * nine fields, so an instance used as a map key must not be changed.
 */
package ch.schiller.ecg.pdms.model;

import ch.schiller.commons.ICloneable;

import java.time.ZonedDateTime;
import java.util.Objects;

/**
 * One interpretation of a recording: its text, who described it and when, and whether and by whom
 * it was validated. Two interpretations are equal if all of this is equal.
 */
public class Interpretation implements ICloneable {

    private TextBlockDocument document;
    private TextBlockDocument alternateDocument;
    private EInterpretationMode mode;
    /**
     * Starts as Undefined rather than null, so a new interpretation already has a category; mode
     * has no default and starts as null.
     */
    private EInterpretationCategory category = EInterpretationCategory.Undefined;
    /** 1 if validated, 0 if not. */
    private byte validated;
    private ResponsiblePerson describedBy;
    private ZonedDateTime describedDateTime;
    private ResponsiblePerson validatedBy;
    private ZonedDateTime validatedDateTime;

    public TextBlockDocument getDocument() {
        return document;
    }

    public void setDocument(final TextBlockDocument document) {
        this.document = document;
    }

    /**
     * @return the second text of the interpretation, e.g. the one of another interpretation program
     */
    public TextBlockDocument getAlternateDocument() {
        return alternateDocument;
    }

    public void setAlternateDocument(final TextBlockDocument alternateDocument) {
        this.alternateDocument = alternateDocument;
    }

    public EInterpretationMode getMode() {
        return mode;
    }

    public void setMode(final EInterpretationMode mode) {
        this.mode = mode;
    }

    public EInterpretationCategory getCategory() {
        return category;
    }

    public void setCategory(final EInterpretationCategory category) {
        this.category = category;
    }

    /**
     * @return 1 if the interpretation is validated, 0 if not
     */
    public byte getValidated() {
        return validated;
    }

    public void setValidated(final byte validated) {
        this.validated = validated;
    }

    public ResponsiblePerson getDescribedBy() {
        return describedBy;
    }

    public void setDescribedBy(final ResponsiblePerson describedBy) {
        this.describedBy = describedBy;
    }

    public ZonedDateTime getDescribedDateTime() {
        return describedDateTime;
    }

    public void setDescribedDateTime(final ZonedDateTime describedDateTime) {
        this.describedDateTime = describedDateTime;
    }

    public ResponsiblePerson getValidatedBy() {
        return validatedBy;
    }

    public void setValidatedBy(final ResponsiblePerson validatedBy) {
        this.validatedBy = validatedBy;
    }

    public ZonedDateTime getValidatedDateTime() {
        return validatedDateTime;
    }

    public void setValidatedDateTime(final ZonedDateTime validatedDateTime) {
        this.validatedDateTime = validatedDateTime;
    }

    /**
     * Creates a new interpretation with the content of this one: copies of the documents, the mode
     * and the category. Who described or validated it, and when, is left to the new one.
     *
     * @return the new, unvalidated interpretation
     */
    public Interpretation createCopy() {
        final Interpretation copy = new Interpretation();
        // The documents are cloned, not shared, so editing the copy's text leaves this
        // interpretation unchanged; null stays null.
        copy.document = document == null ? null : document.clone();
        copy.alternateDocument = alternateDocument == null ? null : alternateDocument.clone();
        // Mode and category are enums, so sharing them is enough.
        copy.mode = mode;
        copy.category = category;
        return copy;
    }

    /**
     * @return an equal interpretation that shares no changeable part with this one
     */
    @Override
    public Interpretation clone() {
        // Builds on createCopy for the content, then sets the fields that createCopy leaves at
        // their defaults.
        final Interpretation copy = createCopy();
        copy.validated = validated;
        copy.describedBy = describedBy == null ? null : describedBy.clone();
        // ZonedDateTime is immutable, so the times are shared; the people are cloned, like the
        // documents.
        copy.describedDateTime = describedDateTime;
        copy.validatedBy = validatedBy == null ? null : validatedBy.clone();
        copy.validatedDateTime = validatedDateTime;
        return copy;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // Using getClass instead of instanceof means an instance of a subclass never equals a
        // plain Interpretation, which keeps equals symmetric.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final Interpretation other = (Interpretation) obj;
        // The primitive and enum fields are compared first, with ==; the object fields may be
        // null, which is why Objects.equals is used for them.
        return validated == other.validated && mode == other.mode && category == other.category
                && Objects.equals(document, other.document)
                && Objects.equals(alternateDocument, other.alternateDocument)
                && Objects.equals(describedBy, other.describedBy)
                && Objects.equals(describedDateTime, other.describedDateTime)
                && Objects.equals(validatedBy, other.validatedBy)
                && Objects.equals(validatedDateTime, other.validatedDateTime);
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes validated and hashes exactly the fields that equals compares, so
        // equal interpretations get equal hashes.
        return Objects.hash(document, alternateDocument, mode, category, validated, describedBy, describedDateTime,
                validatedBy, validatedDateTime);
    }
}

/*
 * Mutable reference that names an acronym by a domain id and an acronym id. equals and hashCode
 * cover both ids, so a set such as the one in TextBlockDocument collapses duplicates.
 */
package ch.schiller.ecg.pdms.model;

import java.util.Objects;

/**
 * Refers to an acronym used in an interpretation text. Two references are equal if they name the
 * same acronym of the same domain.
 */
public class TextBlockRef {

    private String domainId;
    private String acronymId;

    public String getDomainId() {
        return domainId;
    }

    public void setDomainId(final String domainId) {
        this.domainId = domainId;
    }

    public String getAcronymId() {
        return acronymId;
    }

    /**
     * Changing either id while the reference sits in a hash set leaves it filed under its old
     * hash, where contains and remove no longer find it.
     */
    public void setAcronymId(final String acronymId) {
        this.acronymId = acronymId;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final TextBlockRef other = (TextBlockRef) obj;
        // Objects.equals treats two null ids as equal.
        return Objects.equals(domainId, other.domainId) && Objects.equals(acronymId, other.acronymId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(domainId, acronymId);
    }
}

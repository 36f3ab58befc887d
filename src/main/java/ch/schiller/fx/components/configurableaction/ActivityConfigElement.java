/*
 * Value object that ties one grid cell, given by column and row, to an action key, stored as XML
 * attributes and compared by all three fields.
 */
package ch.schiller.fx.components.configurableaction;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAttribute;

public class ActivityConfigElement {

    @XmlAttribute
    private int rowIdx;
    @XmlAttribute
    private int columnIdx;
    @XmlAttribute
    private String key;

    public ActivityConfigElement() {
        // Default
    }

    /**
     * Takes column before row, the reverse of the field order.
     */
    public ActivityConfigElement(int columnIdx, int rowIdx, String key) {
        this.columnIdx = columnIdx;
        this.rowIdx = rowIdx;
        this.key = key;
    }

    public int getColumnIdx() {
        return columnIdx;
    }

    public int getRowIdx() {
        return rowIdx;
    }

    public String getKey() {
        return key;
    }

    @Override
    public int hashCode() {
        // Example: row 1, column 2 and a null key give 7*79+1=554, then 554*79+2=43768, then
        // 43768*79+0=3457672, since a null key hashes to 0.
        int hash = 7;
        hash = 79 * hash + rowIdx;
        hash = 79 * hash + columnIdx;
        hash = 79 * hash + Objects.hashCode(key);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ActivityConfigElement other = (ActivityConfigElement) obj;
        if (rowIdx != other.rowIdx) {
            return false;
        }
        if (columnIdx != other.columnIdx) {
            return false;
        }
        // A null key equals only another null key.
        if (!Objects.equals(key, other.key)) {
            return false;
        }
        return true;
    }

}

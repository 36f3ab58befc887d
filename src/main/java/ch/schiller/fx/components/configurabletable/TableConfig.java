package ch.schiller.fx.components.configurabletable;

import ch.schiller.services.settings.IXMLSetting;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Information about the state of a {@link ConfigurableTableView table}. It
 * collects the {@link ColumnConfig column configurations} in a table and can be
 * stored as XML in the {@link ISettings settings}.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.PROPERTY)
public class TableConfig implements IXMLSetting {
    /**
     * A set, so column configs that are equal by ColumnConfig.equals are kept only once.
     */
    private Set<ColumnConfig> elements = new HashSet<>();

    /**
     * The constructor.
     */
    public TableConfig() {}

    /**
     * The constructor.
     *
     * @param elements the columns configurations.
     */
    public TableConfig(Collection<ColumnConfig> elements) {
        // Copies the given entries into this config's own set.
        this.elements.addAll(elements);
    }

    public Set<ColumnConfig> getElements() {
        return elements;
    }

    public void setElements(Set<ColumnConfig> elements) {
        // Keeps the given set itself, not a copy.
        this.elements = elements;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        for (ColumnConfig config : elements) {
            // Folds each element's hash in turn with the multiplier 63, starting from 3. An empty
            // config hashes to 3.
            hash = 63 * hash + config.hashCode();
        }
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final TableConfig other = (TableConfig) obj;
        // Two configs are equal when their column config sets hold equal elements.
        return this.elements.equals(other.elements);
    }

    @Override
    public String toString() {
        return "TableConfig{" + "elements=" + elements + '}';
    }
}

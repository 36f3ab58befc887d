/*
 * Persistable layout setting that holds the set of cell-to-action assignments and maps them to XML
 * through its fields. Two configs are equal when their element sets are equal.
 */
package ch.schiller.fx.components.configurableaction;

import ch.schiller.services.settings.IXMLSetting;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ActivityConfig implements IXMLSetting {

    /**
     * Set semantics drop duplicate elements, so two assignments with the same column, row and key
     * collapse into one.
     */
    private final Set<ActivityConfigElement> elements = new HashSet<>();

    public ActivityConfig() {
        // Default constructor
    }

    public ActivityConfig(Collection<ActivityConfigElement> elements) {
        this.elements.addAll(elements);
    }

    public Set<ActivityConfigElement> getElements() {
        return elements;
    }

    @Override
    public int hashCode() {
        // Folds each element's hash into the seed 5 with the multiplier 79.
        int hash = 5;
        for (ActivityConfigElement element : elements) {
            hash = 79 * hash + element.hashCode();
        }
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
        final ActivityConfig other = (ActivityConfig) obj;
        return this.elements.equals(other.elements);
    }

}

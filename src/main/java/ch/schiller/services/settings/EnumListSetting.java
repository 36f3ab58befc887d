/*
 * Stores enum constants as their names in a JAXB-mapped list, written as repeated value elements,
 * and converts between names and constants on each access.
 */
package ch.schiller.services.settings;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * An XML setting holding a list of enum constants, stored by their names.
 *
 * @param <T> the enum type
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class EnumListSetting<T extends Enum<T>> implements IXMLSetting {

    /**
     * Names rather than constants are marshalled; a stored name the enum lacks stays in the list
     * until setValues replaces it.
     */
    @XmlElement(name = "value")
    private final List<String> values = new ArrayList<>();

    /**
     * Returns a new list of the stored constants in stored order; names not in the enum are skipped.
     *
     * @param enumClass the enum type of the constants
     * @return a list the caller may change without changing this setting
     */
    public List<T> getValues(final Class<T> enumClass) {
        final List<T> constants = new ArrayList<>();
        // Walks the enum's constants, not the stored names, so a name the enum lacks is dropped
        // and a name stored twice yields its constant once.
        for (final T constant : enumClass.getEnumConstants()) {
            if (values.contains(constant.name())) {
                constants.add(constant);
            }
        }
        // Restores the stored order: with stored [B, A] and enum order A, B, the loop gives [A, B]
        // and sorting by each name's index gives [B, A].
        constants.sort(Comparator.comparingInt(constant -> values.indexOf(constant.name())));
        return constants;
    }

    /**
     * @param constants the constants to store, replacing the stored ones
     */
    public void setValues(final List<T> constants) {
        values.clear();
        constants.forEach(constant -> values.add(constant.name()));
    }
}

/*
 * Maps a ResponsiblePerson to its name and back; a null person shows as null.
 */
package ch.schiller.fx.components.converter;

import ch.schiller.ecg.pdms.model.ResponsiblePerson;

import javafx.util.StringConverter;

public class ResponsiblePersonNameConverter extends StringConverter<ResponsiblePerson> {

    @Override
    public String toString(ResponsiblePerson responsiblePerson) {

        if (responsiblePerson == null) {
            return null;
        } else {
            return responsiblePerson.getName();
        }
    }

    @Override
    public ResponsiblePerson fromString(String name) {

        // No existing person is looked up; the result is a new object whose only value taken from
        // the text is its name.
        ResponsiblePerson result = new ResponsiblePerson();
        result.setName(name);
        return result;
    }

}

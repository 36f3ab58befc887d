package ch.schiller.fx.components.converter;

import ch.schiller.ecg.pdms.model.EDateFormat;

import java.time.LocalDate;
import java.time.Period;

import javafx.beans.property.SimpleObjectProperty;

/**
 * A converter to display the date of birth together with the age.
 */
public class DateOfBirthAndAgeConverter {
    /**
     * Convert the data into a string.
     * @param dateFormat the date format like "yyyy-MM-dd"
     * @param dateOfBirth the date of birth
     * @param age the age or <code>null</code> if it is unknown
     * @return a representation like "1973-10-30 (45 years)"
     */
    public String toString(EDateFormat dateFormat, LocalDate dateOfBirth, Period age) {
        // Future dates are not allowed, so a birth date after today shows as empty text.
        String dateOfBirthString = new LocalDateConverter(
                new SimpleObjectProperty<>(dateFormat),
                false,
                true)
                .toString(dateOfBirth);
        // A null age shows as "--".
        String ageString = new AgeConverter("--").toString(age);
        return String.format("%s (%s)", dateOfBirthString, ageString);
    }
}

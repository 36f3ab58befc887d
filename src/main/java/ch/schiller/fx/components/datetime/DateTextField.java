package ch.schiller.fx.components.datetime;

import ch.schiller.commons.I18N;
import ch.schiller.commons.Strings;
import ch.schiller.ecg.pdms.model.EDateFormat;
import ch.schiller.fx.components.MaskTextField;
import ch.schiller.fx.components.converter.LocalDateConverter;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.Control;

import org.controlsfx.validation.ValidationMessage;
import org.controlsfx.validation.ValidationResult;
import org.controlsfx.validation.ValidationSupport;
import org.controlsfx.validation.Validator;

/**
 * Text field which applies a mask to the input and allows the entry of invalid
 * dates. To check for valid values call {@link #validatedValueProperty() }.
 *
 */
public final class DateTextField extends MaskTextField {

    /**
     * The same character fills the empty mask text, so the validator's empty check matches an
     * untouched field.
     */
    private static final char PLACEHOLDER = ' ';

    private final ObjectProperty<LocalDate> value;
    private final StringProperty emptyValue;
    private final ObjectProperty<EDateFormat> dateFormat;

    private final boolean supportFutureDates;

    /**
     * Creates a new instance.
     *
     * @param validationSupport support to register the date validator with, may
     * be null
     * @param supportFutureDates If true the validator does not make the field
     * invalid if date is later than today.
     */
    public DateTextField(ValidationSupport validationSupport, boolean supportFutureDates) {

        this.value = new SimpleObjectProperty<>();
        this.emptyValue = new SimpleStringProperty();
        this.dateFormat = new SimpleObjectProperty<>(EDateFormat.Format1);
        this.supportFutureDates = supportFutureDates;

        this.setPlaceHolder(PLACEHOLDER);

        // Each '#' of the format mask becomes '9' in the input mask; the binding recomputes when
        // the date format changes.
        final StringBinding maskBinding = Bindings.createStringBinding(() -> dateFormat.get().getFormatterMask().replace('#', '9'), dateFormat);
        this.inputMaskProperty().bind(maskBinding);

        // The text of an untouched field: the format mask with every '#' replaced by the
        // placeholder, so "##.##.####" would give "  .  .    ".
        final StringBinding emptyValueBinding = Bindings.createStringBinding(() -> dateFormat.get().getFormatterMask().replace('#', PLACEHOLDER), dateFormat);
        this.emptyValue.bind(emptyValueBinding);

        this.textProperty().bindBidirectional(value, new LocalDateConverter(dateFormat, supportFutureDates, true));

        // Validation is optional; with a null support no validator is registered.
        if (validationSupport != null) {
            validationSupport.registerValidator(this, false, new DateValidator());
        }
    }

    /**
     * Property with LocalDate and null, only if a valid date is entered.
     *
     * @return the converted date value
     */
    public ObjectProperty<LocalDate> validatedValueProperty() {
        return value;
    }

    public ObjectProperty<EDateFormat> dateFormatProperty() {
        return dateFormat;
    }

    /**
     * Accepts blank or untouched text. Reports an error for text the current format cannot parse
     * and, unless future dates are allowed, for dates after today.
     */
    private class DateValidator implements Validator<String> {

        @Override
        public ValidationResult apply(Control control, String string) {

            final ValidationResult result = new ValidationResult();

            if (Strings.isBlank(string) || string.equals(emptyValue.get())) {
                // mask handles if it is valid or is allowed to be empty
                return result;
            }

            // Read at validation time, so a format change validates against the new pattern.
            final DateTimeFormatter dateFormatter = dateFormat.get().getFormatter();
            try {
                final LocalDate date = LocalDate.parse(string, dateFormatter);
                if (supportFutureDates) {
                    return result;
                } else {
                    // Compared with today in the system default zone; today itself is accepted.
                    return result.addErrorIf(control,
                            I18N.translate(DateValidator.class, "DateValidator.FutureError.Text"),
                            date.isAfter(LocalDate.now()));
                }
            } catch (DateTimeParseException e) {
                // Any text that does not parse fully, such as a partly filled mask, is an error.
                return result.add(ValidationMessage.error(control,
                        I18N.translate(DateValidator.class, "DateValidator.InvalidError.Text")));
            }
        }
    }
}

/*
 * Makes a length-limited text field that requires non-blank text and then runs any extra
 * validators in the given order. The registered validator marks invalid input, and it also decides
 * the value of validatedTextProperty. That property mirrors the text when the text has no errors
 * and is null otherwise.
 */
package ch.schiller.fx.components;

import ch.schiller.commons.I18N;
import ch.schiller.commons.Strings;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.Control;
import javafx.util.StringConverter;

import org.controlsfx.validation.ValidationMessage;
import org.controlsfx.validation.ValidationResult;
import org.controlsfx.validation.ValidationSupport;
import org.controlsfx.validation.Validator;

public class MandatoryTextField extends LengthLimitedTextField {

	private final StringProperty validatedTextProperty = new SimpleStringProperty();
	private final Validator<String> validator;
	private final List<Validator<String>> additionalValidators = new ArrayList<>();

	@SafeVarargs
	public MandatoryTextField(ValidationSupport support, int lengthLimit, Validator<String>... additionalValidators) {
		super(lengthLimit);
		for (Validator<String> val : additionalValidators) {
			this.additionalValidators.add(val);
		}
		getProperties().put("Numeric", Boolean.TRUE);
		// register the validator so that empty or otherwise invalid input is
		// marked, it is also used by the converter below
		validator = (c, newValue) -> isValid(c, newValue);
		// Passing false as the required flag leaves the emptiness check to isValid.
		support.registerValidator(this, false, validator);
		textProperty().bindBidirectional(validatedTextProperty, new StringConverter<String>() {
			@Override
			public String toString(String value) {
				return value;
			}

			@Override
			public String fromString(String value) {
				// Only the errors matter here, so no control is passed. A result with nothing but
				// warnings still passes the text through.
				final ValidationResult result = validator.apply(null, value);
				if (result.getErrors().isEmpty()) {
					return value;
				} else {
					return null;
				}
			}
		});
	}

	private ValidationResult isValid(Control control, String newValue) {
		if (Strings.isBlank(newValue)) {
			return new ValidationResult().add(ValidationMessage.error(control,
					I18N.translate(MandatoryTextField.class, "NumberTextField.Empty")));
		} else {
			// The first extra validator that reports an error or a warning decides the result, and
			// later ones are not run.
			for (Validator<String> additionalVal : additionalValidators) {
				final ValidationResult result = additionalVal.apply(control, newValue);
				if (!result.getErrors().isEmpty() || !result.getWarnings().isEmpty()) {
					return result;
				}
			}
		}
		return new ValidationResult();
	}

	public StringProperty validatedTextProperty() {
		return validatedTextProperty;
	}

}

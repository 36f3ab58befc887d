package ch.schiller.fx.components;

import java.math.BigDecimal;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.util.StringConverter;

import org.controlsfx.validation.ValidationResult;
import org.controlsfx.validation.ValidationSupport;

/**
 * A number Text Field
 * This class can limit the number of fraction digits and define an upper and lower bound.
 * Only text accepted by the validator is passed on to the validated text property.
 */
public class NumberTextField extends LengthLimitedTextField {
    
    /**
     * Setters below change this instance, so a validator shared by several fields changes limits
     * for all of them.
     */
    private final NumberValidator validator;
    
    // we use a separate property as we need a string converter for a bidirectional binding
    private final StringProperty validatedText = new SimpleStringProperty();

    public NumberTextField(ValidationSupport support, boolean mandatory) {
        // Integer.MAX_VALUE means no practical length limit.
        this(support, mandatory, Integer.MAX_VALUE);
    }
    
    public NumberTextField(ValidationSupport support, boolean mandatory, int lengthLimit) {
        this(support, lengthLimit, new NumberValidator(mandatory));
    }
    
    public NumberTextField(ValidationSupport support, int lengthLimit, NumberValidator validator) {
        super(lengthLimit);
        
        getProperties().put("Numeric", Boolean.TRUE);
        
        this.validator = validator;
        // The required flag is false. Emptiness is judged by the validator's own mandatory
        // setting.
        support.registerValidator(this, false, this.validator);
        
        // invalid text is passed to the validated text property as null
        textProperty().bindBidirectional(validatedText, new StringConverter<String>() {

            @Override
            public String toString(String value) {
                return value; // value is already a string
            }

            @Override
            public String fromString(String value) {
                // No control is passed, since only whether errors exist matters here, not where
                // messages would be shown.
                ValidationResult result = validator.apply(null, value);
                if(result.getErrors().isEmpty()) {
                    return value;
                } else {
                    return null;
                }
            }
        });
    }
    
    public IntegerProperty maxFractionCountProperty() {
        return validator.maxFractionCountProperty();
    }
    
    public void setMaxFractionsAllowed(int maxFractionCount) {
        validator.setMaxFractionsAllowed(maxFractionCount);
    }
    
    public ObjectProperty<BigDecimal> lowerLimitProperty() {
        return validator.lowerLimitProperty();
    }
    
    public void setLowerLimit(BigDecimal lowerLimit) {
        validator.setLowerLimit(lowerLimit);
    }
    
    public ObjectProperty<BigDecimal> upperLimitProperty() {
        return validator.upperLimitProperty();
    }
    
    public void setUpperLimit(BigDecimal upperLimit) {
        validator.setUpperLimit(upperLimit);
    }

    public StringProperty validatedTextProperty() {
        return validatedText;
    }
}

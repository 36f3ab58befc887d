/*
 * Text field for entering a charset name, kept in two-way sync with a Charset property and checked
 * by a ControlsFX validator. The same validator reports errors on the field and also gates
 * conversion: text becomes a Charset only when validation yields no errors, and otherwise the
 * property is set to null. Blank text counts as an error only when the field is mandatory.
 */
package ch.schiller.fx.components;

import ch.schiller.commons.I18N;
import ch.schiller.commons.Strings;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Control;
import javafx.util.StringConverter;

import org.controlsfx.validation.ValidationMessage;
import org.controlsfx.validation.ValidationResult;
import org.controlsfx.validation.ValidationSupport;
import org.controlsfx.validation.Validator;

public class CharsetTextField extends LengthLimitedTextField {
   private final ObjectProperty<Charset>    charset = new SimpleObjectProperty<>();
   private final Validator<String>          validator;
   private final boolean                    mandatory;

   public CharsetTextField(final ValidationSupport support, final boolean mandatory, final int lengthLimit) {
      super(lengthLimit);
      this.mandatory = mandatory;
      // Kept in a field so the converter below can run the same check on typed text.
      this.validator = (control, value) -> this.isValid(control, value);

      support.registerValidator(this, false, this.validator);

      this.textProperty().bindBidirectional(this.charset, new StringConverter<Charset>() {
         @Override
         public String toString(final Charset object) {
             return object == null ? null : object.name();
         }
         @Override
         public Charset fromString(final String string) {
             // No control is passed because only whether errors exist is read here; for example
             // "UTF-8" passes and becomes that charset, while a name the JVM does not support
             // yields null.
             final ValidationResult result = CharsetTextField.this.validator.apply(null, string);
             if (result.getErrors().isEmpty()) {
               return Charset.forName(string);
            }
            return null;
         }
     });
   }

   private ValidationResult isValid(final Control control, final String newValue) {
      // Blank input is handled first, so an optional empty field validates cleanly and never
      // reaches the charset lookup.
      if (Strings.isBlank(newValue)) {
         if (this.mandatory) {
            return new ValidationResult().add(ValidationMessage.error(control, I18N.translate(CharsetTextField.class, "CharsetTextField.Empty")));
         }
         return new ValidationResult();
      }
      if (!Strings.isEmpty(newValue) && !isSupported(newValue)) {
         return new ValidationResult().add(ValidationMessage.error(control, I18N.translate(CharsetTextField.class, "CharsetTextField.NotSupported")));
      }
      return new ValidationResult();
   }

   // a syntactically illegal name counts as unsupported instead of failing
   private static boolean isSupported(final String charsetName) {
      try {
         return Charset.isSupported(charsetName);
      } catch (final IllegalCharsetNameException ex) {
         return false;
      }
   }

   public ObjectProperty<Charset> charsetProperty() {
      return this.charset;
   }
}

/*
 * Checks a masked time entry: blank input or the empty mask passes, and anything else must parse
 * as a time under the current format property. apply builds the ValidationResult and delegates to
 * convertTime, which turns every failure into null. For Format2 the amPm flag is appended to the
 * text before parsing.
 */
package ch.schiller.fx.components.datetime;

import ch.schiller.commons.I18N;
import ch.schiller.commons.Strings;
import ch.schiller.ecg.pdms.model.ETimeFormat;

import java.time.LocalTime;
import java.time.format.DateTimeParseException;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.scene.control.Control;

import org.controlsfx.validation.ValidationResult;
import org.controlsfx.validation.Validator;

/**
 * A {@link Validator} for time values.
 */
public final class TimeValidator implements Validator<String> {

  private final ReadOnlyBooleanProperty amPm;
  private final ReadOnlyObjectProperty<ETimeFormat> timeFormat;

  /**
   * Creates the validator.
   *
   * @param timeFormatProperty the time format
   * @param amPmProperty       a property indicating the part of the day
   */
  public TimeValidator(ReadOnlyObjectProperty<ETimeFormat> timeFormatProperty,
                       ReadOnlyBooleanProperty amPmProperty) {
    timeFormat = timeFormatProperty;
    amPm = amPmProperty;
  }

  @Override
  public ValidationResult apply(Control control, String s) {
    ValidationResult result = new ValidationResult();
    // an empty input mask ("  :  ") is not validated
    if (!(Strings.isBlank(s) || s.equals("##:##".replace('#', ' ')))) {

      LocalTime time = convertTime(s);
      // The error is added only when convertTime returned null.
      result.addErrorIf(control, I18N.translate(TimeValidator.class, "TimeValidator.InvalidError.Text"), time == null);
    }
    return result;
  }

  LocalTime convertTime(String timeAsString) {
    // Only five-character text such as "09:30" reaches the parser; any other length is rejected at
    // once.
    if (timeAsString.length() != 5) {
      return null;
    }

    String time = timeAsString;
    if (timeFormat.get() == ETimeFormat.Format2) {
      // For example "09:30" with amPm true becomes "09:30 AM" and with false "09:30 PM", so the
      // formatter also receives the half of the day.
      time = time + " " + (amPm.get() ? "AM" : "PM");
    }
    try {
      // Parse failures become null instead of propagating, so apply only has to report an error.
      return LocalTime.parse(time, timeFormat.get().getFormatterWithoutSeconds());
    } catch (DateTimeParseException e) {
      return null;
    }
  }
}

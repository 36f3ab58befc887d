package ch.schiller.ui.validator;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.pdms.model.idsystem.EPatientIdSystem;
import ch.schiller.ecg.pdms.model.idsystem.IPatientIdFormat;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Control;

import javax.annotation.Nonnull;

import org.controlsfx.validation.ValidationResult;
import org.controlsfx.validation.Validator;

/**
 * Patient ID validator.
 * <p>
 * Allows to set the identification system to define the valid patient ID format.
 */
public final class PatientIdValidator implements Validator<String> {

  /** The patient ID system. */
  private final ObjectProperty<EPatientIdSystem> systemType = new SimpleObjectProperty<>(EPatientIdSystem.None);

  /** The patient ID format. */
  private final ObjectProperty<IPatientIdFormat> pidFormat = new SimpleObjectProperty<>();


  /**
   * Default constructor.
   */
  public PatientIdValidator() {
    // The format is recomputed on every system type change. It starts as the format of
    // EPatientIdSystem.None. Because it is bound, it is exposed read-only.
    pidFormat.bind(Bindings.createObjectBinding(() -> systemType.get().createFormat(), systemType));
  }

  /**
   * System type of the patient ID
   */
  public ObjectProperty<EPatientIdSystem> systemTypeProperty() {
    return systemType;
  }

  /**
   * Format of the patient ID
   */
  public ReadOnlyObjectProperty<IPatientIdFormat> patientIdFormatProperty() {
    return pidFormat;
  }

  /**
   * Returns the patient ID format.
   */
  public @Nonnull IPatientIdFormat getPatientIdFormat() {
    return pidFormat.get();
  }

  @Override
  public ValidationResult apply(Control control, String patientId) {
    // An invalid ID gives a warning result, not an error. A valid ID gives a result without
    // messages.
    boolean isValid = pidFormat.get().isPatientIdValid(patientId);

    return ValidationResult.fromWarningIf(
        control, I18N.translate(PatientIdValidator.class, "PatientIdValidator.InvalidPatientId.Text"), !isValid);
  }

}

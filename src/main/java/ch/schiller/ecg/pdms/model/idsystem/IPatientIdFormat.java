package ch.schiller.ecg.pdms.model.idsystem;

/**
 * The rule a patient ID of one identification system follows.
 */
public interface IPatientIdFormat {

    /**
     * @param patientId the ID to check, may be null
     * @return true if the ID follows the rule
     */
    boolean isPatientIdValid(String patientId);
}

package ch.schiller.ecg.pdms.model;

/**
 * How an interpretation came about.
 */
public enum EInterpretationMode {
    /** Written by the automatic interpretation. */
    Auto,
    /** Written or changed by a user. */
    Man
}

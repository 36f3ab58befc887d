package ch.schiller.license.model;

/**
 * A licensed option of the device.
 */
public enum EOption {
    /** Automatic interpretation of ECG recordings. */
    ETMInterpretation
}

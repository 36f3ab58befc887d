/*
 * Names the kinds of recordings; the constants carry no data, so only their names and declaration
 * order tell them apart.
 */
package ch.schiller.ecg.pdms.model;

/**
 * The kinds of recordings.
 */
public enum ERecordingType {
    Unknown,
    RestingECG,
    RestingRhythm,
    ExerciseECG,
    Monitoring,
    SaECG,
    Rescue,
    Spirometry,
    PFTCombined,
    ErgoSpirometry,
    HolterECG,
    HolterBloodpressure,
    Bodyplethysmography,
    Diffusion,
    Resistance,
    Provocation,
    VitalSigns
}

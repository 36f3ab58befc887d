package ch.schiller.services.storage;

/**
 * How full the storage of the device is.
 */
public enum EStorageCapacityState {
    /** Plenty of space left. */
    Empty,
    /** Little space left. */
    AlmostFull,
    /** No space left. */
    Full
}

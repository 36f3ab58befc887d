package ch.schiller.services.spi.battery;

/**
 * The state of the device's power supply.
 */
public enum EBatteryState {
    /** Powered from the mains, no battery in use. */
    Mains,
    /** Battery charging. */
    Charging,
    /** Battery full. */
    Full,
    /** Battery about three quarters full. */
    High,
    /** Battery about half full. */
    Medium,
    /** Battery about a quarter full. */
    Low,
    /** Battery empty. */
    Empty
}

package ch.schiller.usermanagement.model;

/**
 * How users get access to the device.
 */
public enum EDeviceAccessMode {
    /** No access control: the device is open to anybody. */
    None,
    /** Users sign in only if the device login is active. */
    Basic
}

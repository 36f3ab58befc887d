package ch.schiller.security.simple.data;

/**
 * How a user authenticates.
 */
public enum EAuthenticationMode {
    /** With user name and password. */
    Password
}

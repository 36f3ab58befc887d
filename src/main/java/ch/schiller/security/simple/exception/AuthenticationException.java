/*
 * A checked exception carrying only a message that tells why credentials were refused.
 */
package ch.schiller.security.simple.exception;

/**
 * Thrown when credentials are refused.
 */
public class AuthenticationException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param message why the credentials were refused
     */
    public AuthenticationException(final String message) {
        super(message);
    }
}

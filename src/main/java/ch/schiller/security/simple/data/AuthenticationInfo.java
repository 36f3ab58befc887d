/*
 * Wraps the principal name of an authenticated user in an immutable object, set once by the
 * constructor and read back by the getter.
 */
package ch.schiller.security.simple.data;

/**
 * The result of a successful authentication: the user that signed in.
 */
public class AuthenticationInfo {

    private final String principal;

    /**
     * @param principal the name of the authenticated user
     */
    public AuthenticationInfo(final String principal) {
        this.principal = principal;
    }

    /**
     * @return the name of the authenticated user
     */
    public String getPrincipal() {
        return principal;
    }
}

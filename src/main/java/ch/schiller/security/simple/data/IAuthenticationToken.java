package ch.schiller.security.simple.data;

/**
 * Credentials that a user signs in or unlocks with.
 */
public interface IAuthenticationToken {

    /**
     * @return the name the user signs in with
     */
    String getPrincipal();
}

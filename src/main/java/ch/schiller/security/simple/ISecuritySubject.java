package ch.schiller.security.simple;

import ch.schiller.security.simple.data.IAuthenticationToken;
import ch.schiller.security.simple.exception.AuthenticationException;

/**
 * The user signed in at the device, provided by the host.
 */
public interface ISecuritySubject {

    /**
     * @return the name the user signed in with, or null if nobody is signed in
     */
    String getPrincipal();

    /**
     * @return the full name of the user
     */
    String getName();

    /**
     * @return the department of the user
     */
    String getDepartment();

    /**
     * @return the institute of the user
     */
    String getInstitute();

    /**
     * @return true while a user is signed in
     */
    boolean isAuthenticated();

    /**
     * Unlocks the locked session of the signed-in user.
     *
     * @param token the credentials of the signed-in user
     * @throws AuthenticationException if the credentials are refused
     */
    void unlock(IAuthenticationToken token) throws AuthenticationException;

    /**
     * Logs the signed-in user out.
     */
    void logout();
}

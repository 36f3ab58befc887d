package ch.schiller.security.simple.manager;

import ch.schiller.security.simple.data.AuthenticationInfo;
import ch.schiller.security.simple.data.AuthorizationInfo;
import ch.schiller.security.simple.data.IAuthenticationToken;
import ch.schiller.security.simple.exception.AuthenticationException;

/**
 * Checks credentials and tells the permissions of users.
 */
public interface IRealmManager {

    /**
     * @param token the credentials
     * @return the authenticated user
     * @throws AuthenticationException if the credentials are refused
     */
    AuthenticationInfo getAuthenticationInfo(IAuthenticationToken token) throws AuthenticationException;

    /**
     * @param principal the name of a user
     * @return the permissions of the user; none for an unknown user
     */
    AuthorizationInfo getAuthorizationInfo(String principal);
}

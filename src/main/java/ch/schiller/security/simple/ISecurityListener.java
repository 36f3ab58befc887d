package ch.schiller.security.simple;

import ch.schiller.security.simple.data.AuthenticationInfo;
import ch.schiller.security.simple.data.EAuthenticationMode;
import ch.schiller.security.simple.data.IAuthenticationToken;
import ch.schiller.security.simple.exception.AuthenticationException;

/**
 * Told of sign-in, lock, unlock and logout. The security subject finds its listeners in the
 * ServiceLookup; the onCan methods may veto an action.
 */
public interface ISecurityListener {

    /**
     * @param info the user that signed in
     */
    void onSuccess(AuthenticationInfo info);

    /**
     * @param token the refused credentials
     * @param ae    why they were refused
     */
    void onFailure(IAuthenticationToken token, AuthenticationException ae);

    /**
     * @param principal the user about to log out
     */
    void onPreLogout(String principal);

    /**
     * @param principal the user that logged out
     */
    void onLogout(String principal);

    /**
     * @param principal          the user whose session was locked
     * @param authenticationMode how the user unlocks
     */
    void onLock(String principal, EAuthenticationMode authenticationMode);

    /**
     * @param info the user that unlocked
     */
    void onUnlock(AuthenticationInfo info);

    /**
     * @return false to veto unlocking
     */
    boolean onCanUnlock();

    /**
     * @param principal the user whose session would be locked
     * @return false to veto locking
     */
    boolean onCanLock(String principal);

    /**
     * @return false to veto signing in
     */
    boolean onCanLogin();

    /**
     * @param principal the user that would log out
     * @return false to veto logging out
     */
    boolean onCanLogout(String principal);
}

/*
 * Gives every listener callback an empty body and every veto query the answer true, so a subclass
 * overrides only the events it cares about and allows every action it leaves alone.
 */
package ch.schiller.security.simple;

import ch.schiller.security.simple.data.AuthenticationInfo;
import ch.schiller.security.simple.data.EAuthenticationMode;
import ch.schiller.security.simple.data.IAuthenticationToken;
import ch.schiller.security.simple.exception.AuthenticationException;

/**
 * A security listener that ignores every event and vetoes nothing; subclasses override what they
 * need.
 */
public abstract class SecurityAdapter implements ISecurityListener {

    /**
     * Event callbacks do nothing, so a sign-in, failure, lock, unlock or logout that the subclass
     * does not override passes unnoticed.
     */
    @Override
    public void onSuccess(final AuthenticationInfo info) {
    }

    @Override
    public void onFailure(final IAuthenticationToken token, final AuthenticationException ae) {
    }

    @Override
    public void onPreLogout(final String principal) {
    }

    @Override
    public void onLogout(final String principal) {
    }

    @Override
    public void onLock(final String principal, final EAuthenticationMode authenticationMode) {
    }

    @Override
    public void onUnlock(final AuthenticationInfo info) {
    }

    @Override
    public boolean onCanUnlock() {
        // Returning true means no veto; a subclass blocks unlocking by overriding this to return
        // false.
        return true;
    }

    @Override
    public boolean onCanLock(final String principal) {
        return true;
    }

    @Override
    public boolean onCanLogin() {
        return true;
    }

    @Override
    public boolean onCanLogout(final String principal) {
        return true;
    }
}

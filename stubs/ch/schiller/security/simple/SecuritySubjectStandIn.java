package ch.schiller.security.simple;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.security.simple.data.AuthenticationInfo;
import ch.schiller.security.simple.data.EAuthenticationMode;
import ch.schiller.security.simple.data.IAuthenticationToken;
import ch.schiller.security.simple.exception.AuthenticationException;
import ch.schiller.security.simple.manager.IRealmManager;
import ch.schiller.security.simple.manager.MultipleRealmManager;
import ch.schiller.services.ObservablePrivileges;
import ch.schiller.usermanagement.model.EPrivilege;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the host device's sign-in service: sign-in, lock, unlock and logout against the
 * users added to {@link MultipleRealmManager}. It tells every ISecurityListener in the
 * ServiceLookup, which may veto, and sets the user's privileges in the registered
 * {@link ObservablePrivileges}.
 */
public class SecuritySubjectStandIn implements ISecuritySubject {

    private final IRealmManager realmManager = new MultipleRealmManager();
    private String principal;

    /**
     * Signs a user in unless a listener vetoes.
     *
     * @param token the credentials
     * @return true if the user signed in, false if a listener vetoed
     * @throws AuthenticationException if the credentials are refused
     */
    public boolean login(final IAuthenticationToken token) throws AuthenticationException {
        if (!listeners().stream().allMatch(ISecurityListener::onCanLogin)) {
            return false;
        }
        final AuthenticationInfo info = authenticate(token);
        principal = info.getPrincipal();
        grantPrivileges(realmManager.getAuthorizationInfo(principal).getPermissions());
        listeners().forEach(listener -> listener.onSuccess(info));
        return true;
    }

    /**
     * Locks the session of the signed-in user unless a listener vetoes.
     */
    public void lock() {
        if (isAuthenticated() && listeners().stream().allMatch(listener -> listener.onCanLock(principal))) {
            listeners().forEach(listener -> listener.onLock(principal, EAuthenticationMode.Password));
        }
    }

    @Override
    public void unlock(final IAuthenticationToken token) throws AuthenticationException {
        if (!listeners().stream().allMatch(ISecurityListener::onCanUnlock)) {
            return;
        }
        if (!isAuthenticated() || !principal.equals(token.getPrincipal())) {
            final AuthenticationException ex = new AuthenticationException("Only the signed-in user can unlock");
            listeners().forEach(listener -> listener.onFailure(token, ex));
            throw ex;
        }
        final AuthenticationInfo info = authenticate(token);
        listeners().forEach(listener -> listener.onUnlock(info));
    }

    @Override
    public void logout() {
        final String user = principal;
        if (!isAuthenticated() || !listeners().stream().allMatch(listener -> listener.onCanLogout(user))) {
            return;
        }
        listeners().forEach(listener -> listener.onPreLogout(user));
        principal = null;
        grantPrivileges(Set.of());
        listeners().forEach(listener -> listener.onLogout(user));
    }

    @Override
    public String getPrincipal() {
        return principal;
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public String getDepartment() {
        return "";
    }

    @Override
    public String getInstitute() {
        return "";
    }

    @Override
    public boolean isAuthenticated() {
        return principal != null;
    }

    private AuthenticationInfo authenticate(final IAuthenticationToken token) throws AuthenticationException {
        try {
            return realmManager.getAuthenticationInfo(token);
        } catch (AuthenticationException ex) {
            listeners().forEach(listener -> listener.onFailure(token, ex));
            throw ex;
        }
    }

    /**
     * A copy, as listeners may remove themselves from the ServiceLookup when told.
     */
    private static List<ISecurityListener> listeners() {
        return new ArrayList<>(ServiceLookup.lookupAll(ISecurityListener.class));
    }

    private static void grantPrivileges(final Set<String> permissions) {
        ServiceLookup.lookupOptional(ObservablePrivileges.class).ifPresent(privileges -> {
            for (final EPrivilege privilege : EPrivilege.values()) {
                privileges.get(privilege).set(permissions.contains(privilege.getKeyName()));
            }
        });
    }
}

package ch.schiller.security.simple.manager;

import ch.schiller.security.simple.data.AuthenticationInfo;
import ch.schiller.security.simple.data.AuthorizationInfo;
import ch.schiller.security.simple.data.IAuthenticationToken;
import ch.schiller.security.simple.data.UsernamePasswordToken;
import ch.schiller.security.simple.exception.AuthenticationException;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host device's user realms: it checks user name and password against the users
 * that the example or a test adds, and tells their permissions.
 */
public class MultipleRealmManager implements IRealmManager {

    private static final Map<String, String> PASSWORDS = new ConcurrentHashMap<>();
    private static final Map<String, Set<String>> PERMISSIONS = new ConcurrentHashMap<>();

    /**
     * Adds a user, or replaces the user of the same name.
     *
     * @param username    the user name
     * @param password    the password
     * @param permissions the key names of the privileges the user holds
     */
    public static void addUser(final String username, final String password, final String... permissions) {
        PASSWORDS.put(username, password);
        PERMISSIONS.put(username, new HashSet<>(Arrays.asList(permissions)));
    }

    @Override
    public AuthenticationInfo getAuthenticationInfo(final IAuthenticationToken token) throws AuthenticationException {
        if (token instanceof UsernamePasswordToken && token.getPrincipal() != null
                && Objects.equals(PASSWORDS.get(token.getPrincipal()), ((UsernamePasswordToken) token).getPassword())) {
            return new AuthenticationInfo(token.getPrincipal());
        }
        throw new AuthenticationException("Wrong user name or password");
    }

    @Override
    public AuthorizationInfo getAuthorizationInfo(final String principal) {
        return new AuthorizationInfo(PERMISSIONS.getOrDefault(principal, Collections.emptySet()));
    }
}

/*
 * Holds a user's permission key names as a read-only set.
 */
package ch.schiller.security.simple.data;

import java.util.Collections;
import java.util.Set;

/**
 * The permissions a user holds, by the key names of the privileges.
 */
public class AuthorizationInfo {

    private final Set<String> permissions;

    /**
     * @param permissions the key names of the privileges the user holds
     */
    public AuthorizationInfo(final Set<String> permissions) {
        // The wrapper is an unmodifiable view, not a copy, so later changes to the set passed in
        // still show through getPermissions; a null set throws here.
        this.permissions = Collections.unmodifiableSet(permissions);
    }

    /**
     * @return the key names of the privileges the user holds
     */
    public Set<String> getPermissions() {
        return permissions;
    }
}

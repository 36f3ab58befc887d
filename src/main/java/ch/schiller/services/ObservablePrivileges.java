/*
 * Maps each privilege lazily to one boolean property, creating it on the first request so that
 * every caller shares the same instance.
 */
package ch.schiller.services;

import ch.schiller.usermanagement.model.EPrivilege;

import java.util.EnumMap;
import java.util.Map;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

/**
 * The privileges of the signed-in user as observable booleans. The host sets them when a user
 * signs in or out; bindings on them follow.
 */
public class ObservablePrivileges {

    private final Map<EPrivilege, BooleanProperty> privileges = new EnumMap<>(EPrivilege.class);

    /**
     * Returns the property telling whether the user holds the privilege; it starts false.
     *
     * @param privilege the privilege
     * @return the same property on every call for the same privilege
     */
    public synchronized BooleanProperty get(final EPrivilege privilege) {
        // Synchronized together with computeIfAbsent, so two threads asking for the same privilege
        // get one property; the property's bean is this object and its name is the enum constant's
        // name.
        return privileges.computeIfAbsent(privilege, key -> new SimpleBooleanProperty(this, key.name()));
    }
}

package ch.schiller.services;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.usermanagement.model.EPrivilege;

import javafx.scene.control.MenuItem;

import org.junit.jupiter.api.Test;

class ObservablePrivilegesTest {

    @Test
    void grantedPrivilegeEnablesTheBoundItem() {
        final ObservablePrivileges privileges = new ObservablePrivileges();
        final MenuItem elevate = new MenuItem();
        // Bound as ConfigurableTable binds its elevate entry.
        elevate.disableProperty().bind(privileges.get(EPrivilege.ElevateSettings).not());
        assertTrue(elevate.isDisable());

        privileges.get(EPrivilege.ElevateSettings).set(true);
        assertFalse(elevate.isDisable());
        privileges.get(EPrivilege.AdjustSystemSettings).set(false);
        assertFalse(elevate.isDisable());

        privileges.get(EPrivilege.ElevateSettings).set(false);
        assertTrue(elevate.isDisable());
    }
}

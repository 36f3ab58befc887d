/*
 * Checks per-user settings storage in a temporary folder passed through a system property.
 * Registered XML and integer settings are written by persist and loaded into fresh properties when
 * a new Settings for the same user registers them. Another user gets the defaults. An elevated
 * value applies to other users until they store their own. An integer setting clamps to its
 * bounds. The folder property is set before and cleared after each test, so each test stores into
 * its own fresh folder.
 */
package ch.schiller.services.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.schiller.fx.components.configurabletable.ColumnConfig;
import ch.schiller.fx.components.configurabletable.TableConfig;
import ch.schiller.usermanagement.model.EPrivilege;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsTest {

    /**
     * JUnit creates a new empty directory for each test method and deletes it afterwards.
     */
    @TempDir
    Path folder;

    @BeforeEach
    void useFolder() {
        System.setProperty(Settings.FOLDER_PROPERTY, folder.toString());
    }

    @AfterEach
    void forgetFolder() {
        System.clearProperty(Settings.FOLDER_PROPERTY);
    }

    /**
     * Each call builds a fresh property with the same key and default, so reading back never
     * reuses the instance that was set. The default is a single "name" column.
     */
    private static XMLSettingsProperty<TableConfig> tableSetting() {
        return new XMLSettingsProperty<>("table", "Table", new TableConfig(List.of(new ColumnConfig("name", 0))));
    }

    private static XMLSettingsProperty<EnumListSetting<EPrivilege>> privilegeListSetting() {
        return new XMLSettingsProperty<>("privileges", "Privileges", new EnumListSetting<>());
    }

    @Test
    void persistedSettingsAreReadBackByNewSettings() throws Exception {
        final Settings settings = new Settings("anna");
        final XMLSettingsProperty<TableConfig> table = tableSetting();
        final XMLSettingsProperty<EnumListSetting<EPrivilege>> privileges = privilegeListSetting();
        settings.register(table);
        settings.register(privileges);
        // Differs from the default: the name column gets other values and a second "date" column
        // is added.
        final TableConfig changed = new TableConfig(List.of(new ColumnConfig("name", 1, 0.5), new ColumnConfig("date", 0)));
        table.set(changed);
        final EnumListSetting<EPrivilege> list = new EnumListSetting<>();
        list.setValues(Arrays.asList(EPrivilege.ElevateSettings, EPrivilege.AdjustUserSettings));
        privileges.set(list);
        settings.persist();

        final XMLSettingsProperty<TableConfig> tableReadBack = tableSetting();
        final XMLSettingsProperty<EnumListSetting<EPrivilege>> privilegesReadBack = privilegeListSetting();
        // A second Settings for "anna" stands for the next start. Registering the fresh properties
        // loads what persist wrote.
        final Settings readBack = new Settings("anna");
        readBack.register(tableReadBack);
        readBack.register(privilegesReadBack);
        assertEquals(changed, tableReadBack.get());
        // The list keeps the stored order, not the enum order.
        assertEquals(List.of(EPrivilege.ElevateSettings, EPrivilege.AdjustUserSettings),
                privilegesReadBack.get().getValues(EPrivilege.class));

        // Nothing stored for another user: the default applies.
        final XMLSettingsProperty<TableConfig> otherUsersTable = tableSetting();
        new Settings("ben").register(otherUsersTable);
        assertEquals(otherUsersTable.getDefaultValue(), otherUsersTable.get());
    }

    @Test
    void elevatedValueBecomesEveryUsersValueUnlessTheyHaveTheirOwn() throws Exception {
        final Settings anna = new Settings("anna");
        // Default 10, bounds 1 to 100; the same key "limit" is used for both users.
        final IntegerSettingsProperty annasLimit = new IntegerSettingsProperty("limit", "Limit", 10, 1, 100);
        anna.register(annasLimit);
        annasLimit.set(42);
        // Elevating after setting makes 42 the system-wide value written by persist.
        anna.elevate(annasLimit);
        anna.persist();

        final IntegerSettingsProperty bensLimit = new IntegerSettingsProperty("limit", "Limit", 10, 1, 100);
        final Settings ben = new Settings("ben");
        ben.register(bensLimit);
        // Ben has nothing of his own stored, so he gets the elevated 42, not the default 10.
        assertEquals(42, bensLimit.get());

        // Ben's own value wins over the system-wide one, also after the next start.
        bensLimit.set(7);
        ben.persist();
        final IntegerSettingsProperty bensLimitReadBack = new IntegerSettingsProperty("limit", "Limit", 10, 1, 100);
        new Settings("ben").register(bensLimitReadBack);
        // A fresh Settings for ben reads 7, not the elevated 42.
        assertEquals(7, bensLimitReadBack.get());
    }

    @Test
    void integerSettingStaysWithinItsBounds() {
        final IntegerSettingsProperty limit = new IntegerSettingsProperty("limit", "Limit", 10, 1, 100);
        // Clamping needs no registration: 500 becomes the upper bound 100, and -3 becomes the
        // lower bound 1.
        limit.set(500);
        assertEquals(100, limit.get());
        limit.set(-3);
        assertEquals(1, limit.get());
        limit.set(50);
        assertEquals(50, limit.get());
    }
}

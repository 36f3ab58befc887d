package ch.schiller.services.settings;

import java.io.IOException;

/**
 * The settings of the device: each setting has a system-wide value and, per user, a value of
 * its own that takes precedence over the system-wide one.
 */
public interface ISettings {

    /**
     * Makes the current user's value of the setting the system-wide value.
     *
     * @param setting the setting to elevate
     */
    void elevate(SettingsPropertyBase<?> setting);

    /**
     * Writes the settings so that a later run reads them back.
     *
     * @throws IOException if the settings cannot be written
     */
    void persist() throws IOException;
}

package ch.schiller.services.settings;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.DataBindingException;
import javax.xml.bind.JAXB;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Stand-in for the host device's settings service: the host registers its settings with it, and it
 * stores them as XML through JAXB in the folder that the system property
 * {@value #FOLDER_PROPERTY} names: the system-wide values in {@code system.xml}, a user's own values
 * in {@code user-<name>.xml}. A registered setting takes the user's value, else the system-wide
 * value, else its default; every later change of it becomes the user's value. A setting registered
 * system-wide has only the system-wide value.
 */
public class Settings implements ISettings {

    /**
     * The system property naming the settings folder; without it, {@code .ch.schiller/settings} in
     * the user's home folder is used.
     */
    public static final String FOLDER_PROPERTY = "ch.schiller.settings.dir";

    private final Path systemFile;
    private final Path userFile;
    private final StoredValues systemValues;
    private final StoredValues userValues;

    /**
     * Reads the stored values of the system and of the given user.
     *
     * @param user the name of the user whose values are used
     * @throws IOException if a stored file cannot be read
     */
    public Settings(final String user) throws IOException {
        final Path folder = Paths.get(System.getProperty(FOLDER_PROPERTY,
                Paths.get(System.getProperty("user.home"), ".ch.schiller", "settings").toString()));
        systemFile = folder.resolve("system.xml");
        userFile = folder.resolve("user-" + user + ".xml");
        systemValues = read(systemFile);
        userValues = read(userFile);
    }

    /**
     * Gives the setting its stored value and records its later changes as the user's value.
     *
     * @param setting the setting to manage
     * @param <T>     the type of the value
     */
    public <T> void register(final SettingsPropertyBase<T> setting) {
        final String stored = userValues.values.getOrDefault(setting.getKeyName(),
                systemValues.values.get(setting.getKeyName()));
        setting.set(stored == null ? setting.getDefaultValue() : setting.getConverter().fromString(stored));
        setting.addListener((observable, oldValue, newValue) -> store(userValues, setting));
    }

    /**
     * Gives the setting its stored system-wide value and records its later changes as the
     * system-wide value; a user's value of it is neither read nor stored.
     *
     * @param setting the setting to manage
     * @param <T>     the type of the value
     */
    public <T> void registerSystemWide(final SettingsPropertyBase<T> setting) {
        final String stored = systemValues.values.get(setting.getKeyName());
        setting.set(stored == null ? setting.getDefaultValue() : setting.getConverter().fromString(stored));
        setting.addListener((observable, oldValue, newValue) -> store(systemValues, setting));
    }

    @Override
    public void elevate(final SettingsPropertyBase<?> setting) {
        store(systemValues, setting);
    }

    @Override
    public void persist() throws IOException {
        write(systemFile, systemValues);
        write(userFile, userValues);
    }

    private static <T> void store(final StoredValues target, final SettingsPropertyBase<T> setting) {
        if (setting.get() == null) {
            target.values.remove(setting.getKeyName());
        } else {
            target.values.put(setting.getKeyName(), setting.getConverter().toString(setting.get()));
        }
    }

    private static StoredValues read(final Path file) throws IOException {
        if (!Files.exists(file)) {
            return new StoredValues();
        }
        try {
            return JAXB.unmarshal(file.toFile(), StoredValues.class);
        } catch (DataBindingException ex) {
            throw new IOException("Cannot read settings from " + file, ex);
        }
    }

    private static void write(final Path file, final StoredValues values) throws IOException {
        Files.createDirectories(file.getParent());
        try {
            JAXB.marshal(values, file.toFile());
        } catch (DataBindingException ex) {
            throw new IOException("Cannot write settings to " + file, ex);
        }
    }

    /**
     * The stored text of each setting by key name.
     */
    @XmlRootElement(name = "settings")
    @XmlAccessorType(XmlAccessType.FIELD)
    static final class StoredValues {
        private final Map<String, String> values = new HashMap<>();
    }
}

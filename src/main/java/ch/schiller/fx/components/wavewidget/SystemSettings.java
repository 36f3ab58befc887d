package ch.schiller.fx.components.wavewidget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class retrieves int and boolean types from the System
 * Properties.
 *
 */public final class SystemSettings {

    /**
     * Instance of the SLF4J logger.
     */
    private static final Logger LOG = LoggerFactory.getLogger(SystemSettings.class);

    /**
     * Hide constructor of Utility Class
     */
    private SystemSettings() {

    }

    /**
     * Retrieves a &lt;int&gt; type value from the System properties. If the
     * property is not set, then the defaultValue is used instead.
     *
     * @param name         Name of the system property
     * @param defaultValue Supplied default value
     * @return &lt;int&gt; type value
     */
    public static int getIntSystemSetting(String name, int defaultValue) {
        String stringValue = System.getProperty(name);
        int value = defaultValue;
        if (stringValue != null) {
            try {
                // Unparsable text is logged and the default is kept.
                value = Integer.parseInt(stringValue);
            } catch (NumberFormatException ex) {
                LOG.warn("System settings (" + name + ") invalid: " + stringValue, ex);
            }
        }
        return value;
    }

    /**
     * Retrieves a &lt;boolean&gt; type value from the System properties. If the
     * property is not set, then the defaultValue is used instead.
     *
     * @param name         Name of the system property
     * @param defaultValue Supplied default value
     * @return &lt;boolean&gt; type value
     */
    public static boolean getBoolSystemSetting(String name, boolean defaultValue) {
        String stringValue = System.getProperty(name);
        boolean value = defaultValue;
        if (stringValue != null) {
            // Only "true" (any case) gives true. Any other value that is set, even a misspelled
            // one, gives false, not the default.
            value = Boolean.parseBoolean(stringValue);
        }
        return value;
    }

}

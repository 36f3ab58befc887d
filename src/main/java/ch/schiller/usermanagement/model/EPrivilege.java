/*
 * Enumerates the privileges a role can grant. Each constant carries a fixed key that is set in its
 * constructor and read through getKeyName.
 */
package ch.schiller.usermanagement.model;

/**
 * A privilege a user role can grant. The key name is the permission string a realm reports for it.
 */
public enum EPrivilege {
    /** Change the settings of one's own user. */
    AdjustUserSettings("adjustUserSettings"),
    /** Change the settings of the whole device. */
    AdjustSystemSettings("adjustSystemSettings"),
    /** Make one's own settings the settings of every user. */
    ElevateSettings("elevateSettings");

    /**
     * The key differs from name() by its lowercase first letter, for example AdjustUserSettings
     * has "adjustUserSettings", so the two are not interchangeable.
     */
    private final String keyName;

    EPrivilege(final String keyName) {
        this.keyName = keyName;
    }

    /**
     * @return the permission string of this privilege
     */
    public String getKeyName() {
        return keyName;
    }
}

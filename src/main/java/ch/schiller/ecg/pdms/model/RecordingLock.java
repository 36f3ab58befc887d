/*
 * Immutable value that pairs the user holding a recording's lock with the device that user works
 * on. Both are set once in the constructor and only read afterwards.
 */
package ch.schiller.ecg.pdms.model;

/**
 * Marks a recording as being edited by a user on a device, so nobody else changes it meanwhile.
 */
public class RecordingLock {

    /**
     * No equals is defined, so two locks with the same user and device compare by identity.
     */
    private final String user;
    private final String deviceId;

    /**
     * @param user     the user holding the lock
     * @param deviceId the device the user works on
     */
    public RecordingLock(final String user, final String deviceId) {
        this.user = user;
        this.deviceId = deviceId;
    }

    public String getUser() {
        return user;
    }

    public String getDeviceId() {
        return deviceId;
    }
}

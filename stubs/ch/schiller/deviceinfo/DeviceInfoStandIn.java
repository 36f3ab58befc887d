package ch.schiller.deviceinfo;

/**
 * Stand-in for the host device's device information: the model name and software version that
 * the caller hands in.
 */
public class DeviceInfoStandIn implements IDeviceInfo {

    private final String deviceModel;
    private final IVersion version;

    /**
     * @param deviceModel the model name of the device
     * @param versionName the version as shown to the user, e.g. "2.1.0"
     * @param versionId   the number of the build
     * @param isFinal     true for a released version, false for a test version
     */
    public DeviceInfoStandIn(final String deviceModel, final String versionName, final int versionId, final boolean isFinal) {
        this.deviceModel = deviceModel;
        this.version = new IVersion() {
            @Override
            public String getVersionName() {
                return versionName;
            }

            @Override
            public int getVersionId() {
                return versionId;
            }

            @Override
            public boolean isFinal() {
                return isFinal;
            }
        };
    }

    @Override
    public String getDeviceModel() {
        return deviceModel;
    }

    @Override
    public IVersion getVersion() {
        return version;
    }
}

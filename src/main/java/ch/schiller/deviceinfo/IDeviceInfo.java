package ch.schiller.deviceinfo;

/**
 * Describes the device the program runs on. The host program implements it and registers it as a
 * service.
 */
public interface IDeviceInfo {

    /**
     * @return the model name of the device
     */
    String getDeviceModel();

    /**
     * @return the version of the device software
     */
    IVersion getVersion();

    /**
     * A version of the device software.
     */
    interface IVersion {

        /**
         * @return the name of the version as shown to the user, e.g. "2.1.0"
         */
        String getVersionName();

        /**
         * @return the number of the build
         */
        int getVersionId();

        /**
         * @return true for a released version, false for a test version
         */
        boolean isFinal();
    }
}

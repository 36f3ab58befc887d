package ch.schiller.services.datamanager;

import ch.schiller.ecg.ELeadConfiguration;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

/**
 * Stand-in for the host device's acquisition devices: it holds the lead configuration of the
 * connected ECG device, a standard 12-lead one until the caller sets another on the FX
 * application thread.
 */
public final class DataDevices {

    private static final DataDevices INSTANCE = new DataDevices();

    private final ObjectProperty<ELeadConfiguration> fxLeadConfiguration = new SimpleObjectProperty<>(this, "leadConfiguration", ELeadConfiguration.Standard12);

    private DataDevices() {
    }

    /**
     * @return the devices of this program
     */
    public static DataDevices getInstance() {
        return INSTANCE;
    }

    /**
     * @return the lead configuration of the connected ECG device
     */
    public ObjectProperty<ELeadConfiguration> fxLeadConfigurationProperty() {
        return fxLeadConfiguration;
    }
}

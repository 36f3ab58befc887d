package ch.schiller.services.spi.battery;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyObjectProperty;

/**
 * The battery of the device, provided by the host.
 */
public interface IBatteryStateService {

    /**
     * @return the current battery state, never null
     */
    ReadOnlyObjectProperty<EBatteryState> batteryStateProperty();

    /**
     * @return true while the battery is too low to go on working
     */
    ReadOnlyBooleanProperty batteryEmptyProperty();
}

package ch.schiller.services.storage;

import javafx.beans.property.ReadOnlyObjectProperty;

/**
 * The fill state of the device's storage, provided by the host.
 */
public interface IStorageCapacityService {

    /**
     * @return the current fill state
     */
    ReadOnlyObjectProperty<EStorageCapacityState> capacityStateProperty();
}

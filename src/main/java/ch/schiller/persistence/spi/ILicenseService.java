package ch.schiller.persistence.spi;

import ch.schiller.license.model.EOption;

import javafx.beans.property.ReadOnlyBooleanProperty;

/**
 * The licence of the device, provided by the host: which options it unlocks.
 */
public interface ILicenseService {

    /**
     * @param option the option
     * @return true if the licence unlocks the option
     */
    boolean hasOption(EOption option);

    /**
     * @param option the option
     * @return a property that changes when the licence of the option changes
     */
    ReadOnlyBooleanProperty optionProperty(EOption option);
}

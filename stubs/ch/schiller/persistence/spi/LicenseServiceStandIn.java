package ch.schiller.persistence.spi;

import ch.schiller.license.model.EOption;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;

/**
 * Stand-in for the host device's licence service: it refuses every option, so no licensed
 * feature is unlocked.
 */
public class LicenseServiceStandIn implements ILicenseService {

    private final ReadOnlyBooleanWrapper refused = new ReadOnlyBooleanWrapper(this, "option", false);

    @Override
    public boolean hasOption(final EOption option) {
        return false;
    }

    @Override
    public ReadOnlyBooleanProperty optionProperty(final EOption option) {
        return refused.getReadOnlyProperty();
    }
}

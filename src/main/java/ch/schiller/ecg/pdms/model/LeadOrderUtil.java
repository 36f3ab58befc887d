/*
 * Returns the first leads of a lead configuration, in the order the given lead order puts them. It
 * is a static helper, and its private constructor keeps it from being instantiated.
 */
package ch.schiller.ecg.pdms.model;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.data.ISignal;

import java.util.List;

/**
 * Gives the leads of a lead configuration in a lead order.
 */
public final class LeadOrderUtil {

    private LeadOrderUtil() {
    }

    /**
     * @param leadConfiguration the lead configuration
     * @param leadOrder         the order of the limb leads
     * @param numberOfLeads     how many leads to give at most
     * @return the first leads of the configuration in the order
     */
    public static List<ISignal> getSignalsForLeadConfiguration(final ELeadConfiguration leadConfiguration,
            final ELeadOrder leadOrder, final int numberOfLeads) {
        final List<ISignal> signals = leadConfiguration.getSignals(leadOrder);
        // Math.min caps the end at the list size, so asking for 12 leads of a configuration that
        // has 8 gives all 8. The result is a subList view of the list that getSignals returned,
        // and a negative count makes subList throw.
        return signals.subList(0, Math.min(numberOfLeads, signals.size()));
    }
}

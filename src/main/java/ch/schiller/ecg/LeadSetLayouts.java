/*
 * Builds a LeadSetLayout by cutting a configuration's lead list, in the chosen order, into
 * consecutive columns.
 */
package ch.schiller.ecg;

import ch.schiller.ecg.data.ISignal;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates the lead set layouts of the lead configurations.
 */
public final class LeadSetLayouts {

	private LeadSetLayouts() {
	}

	/**
	 * Splits the leads of the configuration, in the given order, into columns of rowCount leads; the
	 * last column holds the rest. E.g. 12 leads in 5 rows give columns of 5, 5 and 2 leads.
	 */
	public static LeadSetLayout layoutByRowCount(final ELeadConfiguration leadConfig, final ELeadOrder leadOrder,
			final int rowCount) {
		final List<ISignal> signals = leadConfig.getSignals(leadOrder);
		final List<List<ISignal>> columns = new ArrayList<>();
		// rowCount must be positive: zero never advances start, and a negative count makes subList
		// throw; an empty configuration gives no columns.
		for (int start = 0; start < signals.size(); start += rowCount) {
			// Columns are subList views of the configuration's unmodifiable list, e.g. Cabrera
			// order in 6 rows gives aVL to III and V1 to V6.
			columns.add(signals.subList(start, Math.min(start + rowCount, signals.size())));
		}
		return new LeadSetLayout(columns);
	}
}

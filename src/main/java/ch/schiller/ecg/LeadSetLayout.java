/*
 * Holds a layout's columns of leads as the list given by LeadSetLayouts, not copied; column
 * indexes start at 0 and an index out of range throws.
 */
package ch.schiller.ecg;

import ch.schiller.ecg.data.ISignal;

import java.util.List;

/**
 * Leads arranged in columns, each column shown at a time.
 */
public final class LeadSetLayout {

	private final List<List<ISignal>> columns;

	LeadSetLayout(final List<List<ISignal>> columns) {
		this.columns = columns;
	}

	public int getColumnCount() {
		return columns.size();
	}

	public List<ISignal> getSignalsForColumn(final int columnIdx) {
		return columns.get(columnIdx);
	}
}

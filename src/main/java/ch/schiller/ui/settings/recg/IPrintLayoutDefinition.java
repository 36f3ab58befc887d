/*
 * Describes a print grid: rows, columns, time span and two layout flags.
 */
package ch.schiller.ui.settings.recg;

public interface IPrintLayoutDefinition 
{
	double getRowCount();
	int getColumnCount();
	int getTimeInMs();
	boolean hasAdditionalColumn();
	boolean isSequential();
}

/*
 * Enumerates the wave grid arrangements as fixed print layout definitions. Each constant supplies
 * a column count, a row count, a time span in milliseconds and two flags, and the
 * IPrintLayoutDefinition getters return them unchanged. Code that takes the interface can
 * therefore use these constants or any other implementation.
 */
package ch.schiller.ui.settings;

import ch.schiller.ui.settings.recg.IPrintLayoutDefinition;

public enum EWaveWidgetGridLayout implements IPrintLayoutDefinition
{
	_1x1(1, 1, 10_000, false, false),
	_1x3(1, 3, 10_000, false, false),
	_1x6(1, 6, 10_000, false, false),
	_1x9(1, 9, 10_000, false, false),
	_1x12(1, 12, 10_000, false, false),
	/**
	 * Declares 4.5 rows across 2 columns; the time span is 5_000 here and 10_000 in the next
	 * constant.
	 */
	_5_and_4_5sec(2, 4.5, 5_000, false, false),
	_5_and_4_10sec(2, 4.5, 10_000, false, false),
	_2x6_5sec(2, 6, 5_000, false, false),
	_2x6_10sec(2, 6, 10_000, false, false),
	_3x3(3, 3, 2_500, false, false),
	_4x3(4, 3, 2_500, false, false),
	/**
	 * The plus_1 constants set additionalColumn, and the sequential variants also set sequential;
	 * the other values match the plain grid, for example 3, 3, 2_500 as in _3x3.
	 */
	_3x3_plus_1(3, 3, 2_500, true, false),
	_3x3_plus_1_sequential(3, 3, 2_500, true, true),
	_4x3_plus_1(4, 3, 2_500, true, false),
	_4x3_plus_1_sequential(4, 3, 2_500, true, true),
	_6x2(6, 2, 2_500, false, false),
	_5_and_4(2, 4.5, 5_000, false, false),
	_5_and_4_plus_1(2, 4.5, 5_000, true, false),
	_6x2_plus_1(6, 2, 2_500, true, false),
	;
	
	
	private final int columnCount;
	/**
	 * Kept as double rather than int because several layouts use 4.5 rows.
	 */
	private final double rowCount;
	private final int timeInMs;
	private final boolean additionalColumn;
	private final boolean sequential;

	private EWaveWidgetGridLayout(int columnCount, double rowCount, int timeInMs, boolean additionalColumn, boolean sequential)
	{
		this.columnCount = columnCount;
		this.rowCount = rowCount;
		this.timeInMs = timeInMs;
		this.additionalColumn = additionalColumn;
		this.sequential = sequential;
	}

	@Override
	public double getRowCount()
	{
		return rowCount;
	}

	@Override
	public int getColumnCount()
	{
		return columnCount;
	}

	@Override
	public int getTimeInMs()
	{
		return timeInMs;
	}

	@Override
	public boolean hasAdditionalColumn()
	{
		return additionalColumn;
	}

	@Override
	public boolean isSequential()
	{
		return sequential;
	}
	
}

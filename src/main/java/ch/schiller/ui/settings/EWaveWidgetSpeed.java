/*
 * Lists the selectable sweep speeds in millimetres per second, from 6.25 to 500. A comparator
 * orders them by numeric speed instead of by declaration order.
 */
package ch.schiller.ui.settings;

import java.util.Comparator;

public enum EWaveWidgetSpeed
{
	_6_25_mm_per_s(6.25),
	_12_5_mm_per_s(12.5),
	_25_mm_per_s(25.0),
	_50_mm_per_s(50.0),
	_75_mm_per_s(75.0),
	_100_mm_per_s(100.0),
	_125_mm_per_s(125.0),
	_150_mm_per_s(150.0),
	_200_mm_per_s(200.0),
	_500_mm_per_s(500.0);

	private final double speed;

	private EWaveWidgetSpeed(double speed) 
	{
		this.speed = speed;
	}

	public double getSpeed() 
	{
		return speed;
	}
	
	/**
	 * Compares with Double.compare, so 6.25 sorts before 12.5.
	 */
	public static class EWaveWidgetSpeedComparator implements Comparator<EWaveWidgetSpeed>
	{
		@Override
		public int compare(EWaveWidgetSpeed o1, EWaveWidgetSpeed o2) 
		{
			return Double.compare(o1.getSpeed(), o2.getSpeed());
		}
	}
	
}

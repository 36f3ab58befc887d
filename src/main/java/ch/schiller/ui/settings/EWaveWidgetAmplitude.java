/*
 * Lists the selectable waveform gains in millimetres per millivolt, from 2.5 up to 1000. Each gain
 * is returned through getAmplitude, and a comparator orders them by that gain.
 */
package ch.schiller.ui.settings;

import java.util.Comparator;

public enum EWaveWidgetAmplitude
{
	/**
	 * Gains are held as double so fractional values such as 2.5 and 7.5 fit.
	 */
	_2_5_mm_per_mV(2.5),
	_5_mm_per_mV(5),
	_7_5_mm_per_mV(7.5),
	_10_mm_per_mV(10),
	_15_mm_per_mV(15),
	_20_mm_per_mV(20),
	_40_mm_per_mV(40),
	_60_mm_per_mV(60),
	_80_mm_per_mV(80),
	_100_mm_per_mV(100),
	_160_mm_per_mV(160),
	_200_mm_per_mV(200),
	_320_mm_per_mV(320),
	_500_mm_per_mV(500),
	_750_mm_per_mV(750),
	_1000_mm_per_mV(1000);

	private final double amplitude;

	private EWaveWidgetAmplitude(double amplitude) 
	{
		this.amplitude = amplitude;
	}

	public double getAmplitude() 
	{
		return amplitude;
	}
	
	/**
	 * Uses Double.compare, so 7.5 sorts before 10 whatever the declaration order.
	 */
	public static class EWaveWidgetAmplitudeComparator implements Comparator<EWaveWidgetAmplitude>
	{
		@Override
		public int compare(EWaveWidgetAmplitude o1, EWaveWidgetAmplitude o2) 
		{
			return Double.compare(o1.getAmplitude(), o2.getAmplitude());
		}
	}
	
}

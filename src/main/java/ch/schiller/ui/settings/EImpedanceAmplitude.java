/*
 * Defines the selectable impedance display scales, each holding a numeric amplitude in millimetres
 * per ohm, with a comparator that orders scales by that value.
 */
package ch.schiller.ui.settings;

import java.util.Comparator;

public enum EImpedanceAmplitude
{
	_1_mm_per_ohm(1),
	_2_mm_per_ohm(2),
	_4_mm_per_ohm(4),
	_6_mm_per_ohm(6),
	_12_mm_per_ohm(12),
	_18_mm_per_ohm(18),
	_24_mm_per_ohm(24),
	_30_mm_per_ohm(30),
	;

	private final double amplitude;

	private EImpedanceAmplitude(double amplitude) 
	{
		this.amplitude = amplitude;
	}

	public double getAmplitude() 
	{
		return amplitude;
	}
	
	/**
	 * Orders by the stored amplitude, not declaration order, so sorting stays correct if the
	 * constants are reordered.
	 */
	public static class EImpedanceAmplitudeComparator implements Comparator<EImpedanceAmplitude>
	{
		@Override
		public int compare(EImpedanceAmplitude o1, EImpedanceAmplitude o2) 
		{
			return Double.compare(o1.getAmplitude(), o2.getAmplitude());
		}
	}
	
}

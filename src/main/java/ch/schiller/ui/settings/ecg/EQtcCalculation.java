/*
 * Maps each selectable QTc formula to the calculated signal that holds its result, so choosing a
 * formula decides which signal getSignal returns.
 */
package ch.schiller.ui.settings.ecg;

import ch.schiller.ecg.data.ECalculatedSignal;
import ch.schiller.ecg.data.ISignal;

public enum EQtcCalculation 
{
	Bazett(ECalculatedSignal.QTC),
	Fridericia(ECalculatedSignal.QTC_FRIDERICIA),
	Framingham(ECalculatedSignal.QTC_FRAMINGHAM),
	Hodges(ECalculatedSignal.QTC_HODGES),
	;
	
	private final ISignal signal;

	private EQtcCalculation(ISignal signal) 
	{
		this.signal = signal;
	}

	public ISignal getSignal() 
	{
		return signal;
	}
}

/*
 * Turns a "measurement" element into a measurement block by resolving the signal attribute through
 * the signal factory and pairing it with the integer value attribute.
 */
package ch.schiller.ui.interpretationeditor.textblock.factory;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.SignalFactory;
import ch.schiller.ui.interpretationeditor.textblock.MeasurementTextBlock;

import org.w3c.dom.Element;

public class MeasurementTextBlockFactory implements ITextBlockFactory<MeasurementTextBlock> {

	@Override
	public MeasurementTextBlock parseElement(Element el) {
		assert "measurement".equals(el.getNodeName());

		ISignal signal = SignalFactory.getInstance().lookupSignal(el.getAttribute("signal"));
		// The value attribute must parse as an integer, or NumberFormatException is thrown.
		Integer value = Integer.valueOf(el.getAttribute("value"));

		return new MeasurementTextBlock(signal, value);
	}

	@Override
	public String getNodeName() {
		return "measurement";
	}

}

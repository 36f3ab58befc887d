/*
 * Number field whose allowed range and decimal places follow the selected weight unit, kg by
 * default.
 */
package ch.schiller.fx.components;

import ch.schiller.ecg.pdms.model.EWeight;

import java.math.BigDecimal;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import org.controlsfx.validation.ValidationSupport;

public final class WeightTextField extends NumberTextField
{
	private final ObjectProperty<EWeight> weightUnit = new SimpleObjectProperty<>(EWeight.kg);

	public WeightTextField(ValidationSupport support)
	{
		super(support, false, 7);
		weightUnit.addListener((observable, oldValue, newValue) -> updateAttributes(newValue));
		// The listener does not fire for the initial kg value, so the limits are applied once
		// here; each later unit change reapplies them.
		updateAttributes(weightUnit.get());
	}

	private void updateAttributes(EWeight weight)
	{
		setUpperLimit(BigDecimal.valueOf(weight.getMaximum()));
		setLowerLimit(BigDecimal.valueOf(weight.getMinimum()));
		setMaxFractionsAllowed(weight.getFractionDigits());
	}

	public ObjectProperty<EWeight> weightUnitProperty()
	{
		return weightUnit;
	}
}

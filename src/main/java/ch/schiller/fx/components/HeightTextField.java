/*
 * Numeric text field whose allowed range and fraction digits follow a selectable height unit,
 * which starts as cm.
 */
package ch.schiller.fx.components;

import ch.schiller.ecg.pdms.model.EHeight;

import java.math.BigDecimal;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;

import org.controlsfx.validation.ValidationSupport;

public final class HeightTextField extends NumberTextField {
    private final ObjectProperty<EHeight> heightUnit = new SimpleObjectProperty<>(EHeight.cm);

    public HeightTextField(final ValidationSupport validationSupport) {
        super(validationSupport, false, 6);

        // The listener reapplies the limits on each unit change, and the direct call after it
        // covers the initial cm value, which a listener never sees.
        heightUnit.addListener((ChangeListener<EHeight>)(observable, oldValue, newValue) -> {
            updateAttributes(newValue);
        });
        updateAttributes(heightUnit.get());
    }

    private void updateAttributes(EHeight height) {
        // All three settings come from the current unit, so the limits and the fraction digits
        // change together.
        setUpperLimit(BigDecimal.valueOf(height.getMaximum()));
        setLowerLimit(BigDecimal.valueOf(height.getMinimum()));
        setMaxFractionsAllowed(height.getFractionDigits());
    }

    public ObjectProperty<EHeight> heightUnitProperty() {
        return heightUnit;
    }
}

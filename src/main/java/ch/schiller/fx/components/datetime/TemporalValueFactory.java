/*
 * Backs a Spinner with one field of a shared temporal property. The spinner value is bound to that
 * field, and increment and decrement replace the whole temporal by adding or subtracting a fixed
 * amount. Several factories can share one property, so a step made in one spinner shows in all of
 * them.
 */
package ch.schiller.fx.components.datetime;

import java.time.temporal.Temporal;
import java.time.temporal.TemporalAmount;
import java.time.temporal.TemporalField;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.ObjectProperty;
import javafx.scene.control.SpinnerValueFactory;
import javafx.util.converter.IntegerStringConverter;

final class TemporalValueFactory extends SpinnerValueFactory<Integer> {

    private final ObjectProperty<Temporal> temporal;

    private final TemporalAmount stepSize;

    public TemporalValueFactory(ObjectProperty<Temporal> temporal, TemporalField field, TemporalAmount stepSize) {
        this.temporal = temporal;
        this.stepSize = stepSize;
        // Because valueProperty is bound, the value can't be set directly; it changes only when
        // the temporal does. The field must be supported by the temporal, or get throws.
        final ObjectBinding<Integer> valueBinding = Bindings.createObjectBinding(() -> temporal.get().get(field), temporal);
        valueProperty().bind(valueBinding);
        setConverter(new IntegerStringConverter());
    }

    @Override
    public void decrement(int steps) {
        // The amount is applied once per step, and zero or negative steps do nothing; two month
        // steps from 31 Jan give 28 Feb and then 28 Mar, not 31 Mar.
        for (int stepIdx = 0; stepIdx < steps; stepIdx++) {
            temporal.set(temporal.get().minus(stepSize));
        }
    }

    @Override
    public void increment(int steps) {
        for (int stepIdx = 0; stepIdx < steps; stepIdx++) {
            temporal.set(temporal.get().plus(stepSize));
        }
    }
}

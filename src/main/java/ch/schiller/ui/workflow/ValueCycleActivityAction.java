package ch.schiller.ui.workflow;

import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.StringConverter;

/**
 * An implementation of an {@link ActivityAction} which allows a user to 
 * browse through an list of allowed values.
 * Clicking the action cycles through the provided list of alternatives
 * and set the value for the value property.
 *
 * @param <T> Type of the value the action can display
 * 
 */
public class ValueCycleActivityAction<T> extends ActivityAction {
	/**
	 * The current selected value
	 */
	private final ObjectProperty<T> value = new SimpleObjectProperty<>();
	/**
	 * The values this action can cycle through
	 */
	private final ObservableList<T> allowedValues;
	
	private final BooleanExpression canCycle;

	/**
	 * Create a new {@link ValueCycleActivityAction}
	 * 
	 * @param converter       converter which creates textual representation the
	 *                        value
	 * @param defaultValue    default value. Can be null.
	 * @param values          possible values the action should cycle through. Must
	 *                        not be null
	 */
	public ValueCycleActivityAction(final StringConverter<T> converter,
			final T defaultValue, final List<T> values) {
		// A new observable list is built from the values, so later changes to the caller's list
		// are not seen.
		this(converter, defaultValue, FXCollections.observableArrayList(values));
	}
	
	/**
	 * Create a new {@link ValueCycleActivityAction}
	 * 
	 * @param converter       converter which creates textual representation the
	 *                        value
	 * @param defaultValue    default value. Can be null.
	 * @param values          possible values the action should cycle through. Must
	 *                        not be null
	 */
	public ValueCycleActivityAction(final StringConverter<T> converter,
			final T defaultValue, final ObservableList<T> values) {
		super(null, null, null);
		
		// Null is allowed; a non-null default must be one of the values.
		if(defaultValue != null && !values.contains(defaultValue))
			throw new IllegalStateException("Default value is not in the list of possible values");
		value.set(defaultValue);
		this.allowedValues = values;
		
		// Recomputed whenever the list changes; true only with two or more values.
		canCycle = Bindings.createBooleanBinding(() -> allowedValues.size() > 1, allowedValues);
		
		// Bidirectional through the converter: setting the text parses it back into the value.
		textProperty().bindBidirectional(value, converter);

		// set the event handler to cycle through the list
		setEventHandler(e -> this.cycleToNext());
	}

	/**
	 * Cycle to the next value described in the list
	 */
	public void cycleToNext() {
		if(allowedValues.isEmpty())
			value.set(null);
		else {
			// A null or unlisted value gives index -1, so cycling starts at the first element.
			// With 3 values, index 2 wraps to (2+1)%3 = 0.
			final int newIdx = (allowedValues.indexOf(value.get()) + 1) % allowedValues.size();
			value.set(allowedValues.get(newIdx));
		}
	}
	
	/**
	 * Cycle to the previous value described in the list
	 */
	public void cylceToPrevious() {
		if(allowedValues.isEmpty())
			value.set(null);
		else {
			// Index 0 wraps to the last element. An unlisted value gives -2, which also lands on
			// the last element.
			int newIdx = allowedValues.indexOf(value.get()) - 1;
			if(newIdx < 0)
				newIdx = allowedValues.size() - 1;
			value.set(allowedValues.get(newIdx));
		}
	}
	
	public ObservableList<T> getAllowedValues() {
		return allowedValues;
	}
	
	public ObjectProperty<T> valueProperty(){
		return value;
	}
	
	public BooleanExpression canCycle() {
		return canCycle;
	}
	
	public T getValue() {
		return value.get();
	}
	
	public void setValue(final T value) {
		this.value.set(value);
	}
}

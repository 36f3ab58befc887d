package ch.schiller.fx.components;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;

/**
 *
 * Simple Extension of the ToggleGroup.
 *
 * Features:
 * <ul>
 * <li>offers a value-property. The value is set (by the api) and get (by the api) so you don't need to implement the
 * invalidationlistener in your dialog. You can now use the value-property to set and get the value.</li>
 * <li>Default-API. Every ToggleButton which uses this ToggleGroup uses the ToggleGroup you entered as a parameter, and
 * sets its userData to the Value you entered.</li>
 * </ul>
 */
public class ToggleGroupValue<T> extends ToggleGroup
{
	/**
	 * The value is the userData of the selected toggle. Set it through add() so that the toggle's
	 * userData holds the value.
	 */
	private final ObjectProperty<T> valueObjectProperty = createValueObject();

	public ToggleGroupValue()
	{
		final ToggleGroup lToggleGroup = this;
		lToggleGroup.selectedToggleProperty().addListener(new InvalidationListener() {

			@Override
			public void invalidated(Observable inObservable)
			{
				Toggle lToggle = lToggleGroup.selectedToggleProperty().get();
				if (lToggle == null)
				{
					// With no toggle selected, the value becomes null.
					valueObjectProperty.set(null);
				}
				else
				{
					// ...it's always the userData of the selected toggleButton:
					@SuppressWarnings("unchecked")
					T lValue = (T) lToggle.getUserData();
					valueObjectProperty.set(lValue);
				}
			}
		});
	}

	private SimpleObjectProperty<T> createValueObject()
	{
		return new SimpleObjectProperty<>(this, "value", null)
		{
			@Override
			public void set(T inValue)
			{
				// Selecting a toggle triggers the listener, which calls set() again with the same
				// value. The getSelectedToggle() check stops that nested call from selecting
				// again.
				super.set(inValue);
				// a null value clears the selection
				if (inValue == null)
				{
					selectToggle(null);
					return;
				}
				// If no toggle's userData equals the value, the property still holds the value but
				// the selection is unchanged.
				for (Toggle lToggle : getToggles())
				{
					if (lToggle.getUserData() != null)
					{
						Object lInputUserData = lToggle.getUserData();
						if (lInputUserData.equals(inValue) && getSelectedToggle() != lToggle)
						{
							selectToggle(lToggle);
							break;
						}
					}
				}
			}
		};
	}

	/**
	 *
	 * Add a new Toggle to the ToggleGroup
	 */
	public void add(Toggle inToggle, T inValue)
	{
		// This replaces any userData the toggle already had.
		inToggle.setToggleGroup(this);
		inToggle.setUserData(inValue);
	}

	/**
	 *
	 * Returns the value property. Its value is the same as {@link #getValue()}
	 */
	public ObjectProperty<T> valueProperty()
	{
		return valueObjectProperty;
	}

	/**
	 *
	 * Simple get-Method. The same as {@link #valueProperty()}.get()
	 *
	 * @return the value
	 */
	public T getValue()
	{
		return valueObjectProperty.getValue();
	}

	/**
	 *
	 * Simple set-Method. The same as {@link #valueProperty()}.set(value)
	 */
	public void setValue(T inValue)
	{
		valueObjectProperty.setValue(inValue);
	}

	/**
	 *
	 * For Method-Chain initialization of the value. For example it's possible now to build:
	 * <code>new ToggleGroupValue<Boolean>().withValue(true)</code>
	 */
	public ToggleGroupValue<T> withValue(T inValue)
	{
		setValue(inValue);
		return this;
	}

}

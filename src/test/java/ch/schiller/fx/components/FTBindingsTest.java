/*
 * Checks the FTBindings helpers one after another: a one-way binding that shows a model value as
 * text through a converter, a name binding over a person property that may be empty, a string
 * comparison that ignores blanks, and a two-way binding through a mapper that can be detached.
 * Each part builds its own properties, so a failure in one part does not depend on values left by
 * another.
 */
package ch.schiller.fx.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.fx.IMapper;
import ch.schiller.ecg.pdms.model.ResponsiblePerson;
import ch.schiller.fx.components.converter.IntegerConverter;

import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;

import org.junit.jupiter.api.Test;

class FTBindingsTest {

	@Test
	void bindingsShowModelValuesAndConvertBothWays() {
		final SimpleObjectProperty<Integer> model = new SimpleObjectProperty<>(7);
		final SimpleStringProperty text = new SimpleStringProperty();
		// The binding is made while the model holds 7, and the check comes only after the model
		// changes to 42, so the check shows that later changes reach the text.
		FTBindings.bind(text, model, new IntegerConverter(false));
		model.set(42);
		assertEquals("42", text.get());

		final SimpleObjectProperty<ResponsiblePerson> person = new SimpleObjectProperty<>();
		// With no person set, the binding gives an empty string rather than null.
		assertEquals("", FTBindings.createNameBinding(person).get());
		final ResponsiblePerson who = new ResponsiblePerson();
		who.setName("Dr. Who");
		person.set(who);
		// A second binding is created after the person is set, so this checks the value a binding
		// has when it is created, not an update of the first binding.
		assertEquals("Dr. Who", FTBindings.createNameBinding(person).get());
		// Surrounding whitespace is ignored, and the next line shows that null and a blank string
		// also count as equal.
		assertTrue(FTBindings.equalsStringProperty(new SimpleStringProperty(" a "), new SimpleStringProperty("a")));
		assertTrue(FTBindings.equalsStringProperty(new SimpleStringProperty(null), new SimpleStringProperty("  ")));

		final SimpleStringProperty source = new SimpleStringProperty("5");
		final SimpleIntegerProperty target = new SimpleIntegerProperty();
		final IMapper<String, Number> mapper = new IMapper<>() {
			@Override
			public Number toTargetType(final String s) {
				return Integer.valueOf(s);
			}

			@Override
			public String toSourceType(final Number n) {
				return String.valueOf(n);
			}
		};
		// Binding right away copies the source "5" into the target, as the next assertion shows.
		final FTBindings.BidirectionalBindingWithConversion<String, Number> binding = FTBindings.bind(target, source, mapper);
		assertEquals(5, target.get());
		target.set(9);
		assertEquals("9", source.get());
		source.set("x");
		// Integer.valueOf throws on "x", so the mapping fails and the integer target ends up
		// reading 0.
		assertEquals(0, target.get(), "a failed conversion sets the target to null");
		binding.unbind();
		source.set("3");
		// After unbind the source change to "3" no longer reaches the target, which keeps the 0
		// left by the failed conversion.
		assertEquals(0, target.get());
	}
}

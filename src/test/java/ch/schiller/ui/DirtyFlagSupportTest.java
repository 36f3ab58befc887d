/*
 * Checks DirtyFlagSupport, which keeps a baseline for every property passed through include and
 * compares later values against it. The form-wide dirty flag, isPropertyDirty, revertChanges and
 * reset all work from that baseline.
 */
package ch.schiller.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableMap;
import javafx.collections.ObservableSet;

import org.junit.jupiter.api.Test;

class DirtyFlagSupportTest {

	/** A form's field turns the form dirty, and revert brings the old value back. */
	@Test
	void changeMarksDirtyAndRevertRestores() {
		final DirtyFlagSupport support = new DirtyFlagSupport();
		final StringProperty name = support.include(new SimpleStringProperty("Muster"));
		final StringProperty other = support.include(new SimpleStringProperty("x"));

		// A value that differs only by surrounding spaces counts as unchanged.
		name.set(" Muster ");
		assertFalse(support.dirtyFlagProperty().get(), "trimmed text is the same");
		name.set("Meier");
		assertTrue(support.dirtyFlagProperty().get());
		assertTrue(support.isPropertyDirty(name));
		assertFalse(support.isPropertyDirty(other));

		// revertChanges writes the baseline back into the property and clears the flag.
		support.revertChanges();
		assertEquals("Muster", name.get());
		assertFalse(support.dirtyFlagProperty().get());

		name.set("Meier");
		// reset takes the current values as the new baseline, so going back to the earlier text
		// now counts as a change.
		support.reset();
		assertFalse(support.dirtyFlagProperty().get());
		name.set("Muster");
		assertTrue(support.dirtyFlagProperty().get(), "reset took the new baseline");
	}

	/** The snapshot of a set or map is a copy of the same kind, so revert restores the values included. */
	@Test
	void observableSetAndMapAreSnapshotByCopy() {
		final DirtyFlagSupport support = new DirtyFlagSupport();
		// Wrapping in HashSet and HashMap keeps the collections mutable, which the in-place edits
		// below need.
		final ObservableSet<String> leads = FXCollections.observableSet(new HashSet<>(Set.of("I")));
		final ObjectProperty<ObservableSet<String>> leadsProperty = support.include(new SimpleObjectProperty<>(leads));
		final ObservableMap<String, Integer> limits = FXCollections.observableMap(new HashMap<>(Map.of("HR", 60)));
		final ObjectProperty<ObservableMap<String, Integer>> limitsProperty = support.include(new SimpleObjectProperty<>(limits));
		// A TreeSet is included to show that the baseline copy keeps the kind of set.
		final ObjectProperty<TreeSet<String>> sortedProperty = support.include(new SimpleObjectProperty<>(new TreeSet<>(Set.of("V1"))));

		// In-place edits fire nothing; the later set of a new value compares against the snapshot.
		leads.add("II");
		leadsProperty.set(FXCollections.observableSet("I", "II", "III"));
		assertTrue(support.isPropertyDirty(leadsProperty));
		limits.put("HR", 80);
		limitsProperty.set(FXCollections.observableMap(new HashMap<>(Map.of("HR", 90))));
		assertTrue(support.isPropertyDirty(limitsProperty));
		sortedProperty.set(new TreeSet<>(Set.of("V2")));

		// After revert each property holds a set or map equal to the included one. The call to
		// first() on the sorted property would throw ClassCastException if the restored value were
		// not a TreeSet.
		support.revertChanges();
		assertEquals(Set.of("I"), leadsProperty.get());
		assertEquals(Map.of("HR", 60), limitsProperty.get());
		assertEquals("V1", sortedProperty.get().first(), "a sorted set stays sorted");
		assertFalse(support.dirtyFlagProperty().get());
	}
}

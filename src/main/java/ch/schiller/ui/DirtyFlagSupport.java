/*
 * Tracks whether a set of JavaFX properties differ from a snapshot of their values, and combines
 * them into one dirty flag. Each include call wraps a property in a DirtyValueProperty. That
 * wrapper copies the current value as a snapshot, listens for changes, and compares each new value
 * against the snapshot with the equality function chosen by the overload. When a wrapper's own
 * flag flips it fires an event, and the outer class recomputes dirtyFlagProperty as the OR of all
 * wrappers. reset takes fresh snapshots from the current values, while revertChanges writes the
 * snapshots back into the properties.
 */
package ch.schiller.ui;

import ch.schiller.commons.ICloneable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanPropertyBase;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;
import javafx.collections.ObservableSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DirtyFlagSupport {
    private static final Logger LOG = LoggerFactory.getLogger(DirtyFlagSupport.class);
    /**
     * Wrappers are kept in include order; both the aggregate flag and isPropertyDirty scan this
     * list.
     */
    private final List<DirtyValueProperty<?>> dirtyValueProperties = new ArrayList<>();
    /**
     * Starts false; only updateDirtyValue sets it, and that runs only when some wrapper fires.
     */
    private final BooleanProperty dirtyFlagProperty = new SimpleBooleanProperty(null, "dirtyFlag", false);

    /**
     * Strings count as equal after trimming, with blank and null treated alike, so typing spaces
     * into an empty field does not mark it dirty.
     */
    public StringProperty include(final StringProperty property) {
        addDirtyValueProperty(new DirtyValueProperty<>(property, DirtyFlagSupport::isStringEqual));
        return property;
    }

    /**
     * Enum constants are compared by identity.
     */
    public <T extends Enum<T>> ObjectProperty<T> include(final ObjectProperty<T> property) {
        addDirtyValueProperty(new DirtyValueProperty<>(property, DirtyFlagSupport::isEnumEqual));
        return property;
    }

    /**
     * Falls back to Objects.equals, so two nulls are equal and other values use their own equals
     * method.
     */
    public <P extends Property<O>, O> P include(final P property) {
        return include(property, Objects::equals);
    }

    /**
     * The snapshot is taken here, so a value set before this call is the clean state and a value
     * set after it counts as a change.
     */
    public <P extends Property<O>, O> P include(final P property, final IEqualityFunction<O> equalityFunction) {
        addDirtyValueProperty(new DirtyValueProperty<O>(property, equalityFunction));
        return property;
    }

    public ReadOnlyBooleanProperty dirtyFlagProperty() {
        return dirtyFlagProperty;
    }

    /**
     * Matches by reference, not by equals; a property that was never included reports false.
     */
    public boolean isPropertyDirty(final Property<?> property) {
        return dirtyValueProperties.stream()
                .filter(dirtyProp -> dirtyProp.getProperty() == property)
                .map(DirtyValueProperty::get)
                .findAny().orElse(Boolean.FALSE);
    }

    /**
     * Each wrapper re-snapshots its property's current value and clears its flag, and those events
     * then clear the aggregate flag.
     */
    public void reset() {
        dirtyValueProperties.forEach(DirtyValueProperty::reset);
    }

    /**
     * Each property receives a copy of its snapshot rather than the snapshot itself, so a later
     * revert still has an unshared value to copy from.
     */
    public void revertChanges() {
        dirtyValueProperties.forEach(DirtyValueProperty::revert);
    }

    private void addDirtyValueProperty(final DirtyValueProperty<?> dirtyValueProperty) {
        dirtyValueProperties.add(dirtyValueProperty);
        // The listener ignores which wrapper changed and recomputes the whole flag from all
        // wrappers.
        dirtyValueProperty.addListener(o -> updateDirtyValue());
    }

    private void updateDirtyValue() {
        // OR over all wrappers, and false when none are included; e.g. wrappers reporting false,
        // true, false give true.
        final boolean dirty = dirtyValueProperties.stream()
                .map(DirtyValueProperty::get)
                .reduce(Boolean.FALSE, (res, value) -> res || value);
        dirtyFlagProperty.set(dirty);
    }

    private static boolean isStringEqual(final String s1, final String s2) {
        return Objects.equals(trimToNull(s1), trimToNull(s2));
    }

    /**
     * E.g. "  a " gives "a", while "   " and "" both give null.
     */
    private static String trimToNull(final String string) {
        return string == null || string.trim().isEmpty() ? null : string.trim();
    }

    private static boolean isEnumEqual(final Enum e1, final Enum e2) {
        return e1 == e2;
    }

    private void printDirtyInfo() {
        if (dirtyFlagProperty.get()) {
            for (DirtyValueProperty<?> p: dirtyValueProperties) {
                if (p.dirty) {
                    LOG.error("Property with name: {} is dirty", p.getProperty().getName());
                }
            }
        }
        LOG.error("DirtyFlag is {}", dirtyFlagProperty.get());
    }

    /**
     * Boolean property that is true while the wrapped property's value differs from the snapshot
     * under the equality function; it fires only when that boolean flips.
     */
    private static final class DirtyValueProperty<T> extends ReadOnlyBooleanPropertyBase {
        private final Property<T> property;
        private final IEqualityFunction<T> equalityFunction;
        private T snapshotValue;
        /**
         * Starts false; it is recomputed only when the wrapped property changes, and cleared by
         * reset and revert.
         */
        private boolean dirty;

        public DirtyValueProperty(final Property<T> property, final IEqualityFunction<T> equalityFunction) {
            this.property = property;
            this.snapshotValue = copyValue(property.getValue());
            this.equalityFunction = equalityFunction;
            // Registered after the snapshot and equality function are assigned, since the listener
            // uses both.
            this.property.addListener((o, oldValue, newValue) -> updateDirtyValue(newValue));
        }

        private void updateDirtyValue(final T newValue) {
            final boolean isDirty = !equalityFunction.isEqual(snapshotValue, newValue);
            // Fires only on a flip, so repeated edits while already dirty do not notify the outer
            // class again.
            if (isDirty != dirty) {
                this.dirty = isDirty;
                fireValueChangedEvent();
            }
        }

        public void reset() {
            snapshotValue = copyValue(property.getValue());
            if (dirty) {
                dirty = false;
                fireValueChangedEvent();
            }
        }

        public void revert() {
            // Setting the value triggers the property listener, which compares it against the
            // snapshot; the check below then clears the flag if it is still set.
            property.setValue(copyValue(snapshotValue));
            if (dirty) {
                dirty = false;
                fireValueChangedEvent();
            }
        }

        public Property<T> getProperty() {
            return property;
        }

        @Override
        public boolean get() {
            return dirty;
        }

        @Override
        public Object getBean() {
            return null;
        }

        @Override
        public String getName() {
            return "";
        }

        @SuppressWarnings("unchecked")
        private T copyValue(final T value) {
            if (value instanceof ICloneable) {
                return (T) ((ICloneable) value).clone();
            }
            else if (value instanceof ObservableList) {
                return (T) FXCollections.observableArrayList((ObservableList<?>) value);
            } else if (value instanceof LinkedList) {
                return (T) new LinkedList((Collection<? extends Object>) value);
            } else if (value instanceof List) {
                return (T) new ArrayList((Collection<? extends Object>) value);
            } else if (value instanceof ObservableSet) {
                return (T) FXCollections.observableSet(new HashSet<>((ObservableSet<?>) value));
            } else if(value instanceof SortedSet) {
                return (T) new TreeSet<>((SortedSet<?>) value);
            } else if(value instanceof Set) {
                return (T) new HashSet((Collection<? extends Object>) value);
            } else if(value instanceof ObservableMap) {
                return (T) FXCollections.observableMap(new HashMap<>((ObservableMap<?, ?>) value));
            } else if(value instanceof SortedMap) {
                return (T) new TreeMap<>((SortedMap<?, ?>) value);
            } else if(value instanceof LinkedHashMap) {
                return (T) new LinkedHashMap<>((Map<?, ?>) value);
            } else if(value instanceof Map) {
                return (T) new HashMap<>((Map<?, ?>) value);
            }

            return value;
        }
    }

    @FunctionalInterface
    public interface IEqualityFunction<T> {
        boolean isEqual(T value1, T value2);
    }
}

package ch.schiller.fx.components;

import ch.schiller.commons.fx.IMapper;
import ch.schiller.ecg.pdms.model.ResponsiblePerson;

import java.lang.ref.WeakReference;
import java.util.Objects;

import javafx.beans.WeakListener;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.util.StringConverter;

import javax.annotation.Nonnull;

import org.slf4j.LoggerFactory;

/**
 * Utility class for bindings.
 * 
 */
public class FTBindings {

    private FTBindings() {
        // Do nothing
    }

    /**
     *
     * Binds textProperty to modelProperty if modelProperty is changed the new value is printed as a string to the textProperty
     *
     * @param textProperty
     * @param modelProperty
     * @param converter
     * @param <T>
     */
    public static <T> void bind(final StringProperty textProperty, ObservableValue<T> modelProperty,
                                final StringConverter<T> converter) {
        // The text is recomputed on every change of modelProperty. Because textProperty is bound,
        // it cannot be set directly until it is unbound.
        textProperty.bind(Bindings.createStringBinding(() -> converter.toString(modelProperty.getValue()), modelProperty));
    }

    /**
     * Creates a binding of a person's name.
     * 
     * @param personProperty the person to get the name from.
     * @return the string binding.
     */
    public static StringBinding createNameBinding(final ReadOnlyObjectProperty<ResponsiblePerson> personProperty) {
        // A null person yields an empty string, so bound labels show nothing rather than failing.
        return Bindings.createStringBinding(() -> {
            ResponsiblePerson practitionerData = personProperty.get();
            if (practitionerData == null) {
                return "";
            }
            return practitionerData.getName();
        }, personProperty);
    }

    /**
     * Creates a binding of a persons department.
     * 
     * @param personProperty
     *            the person to get the department from.
     * @return the string binding.
     */
    public static StringBinding createDepartmentBinding(final ReadOnlyObjectProperty<ResponsiblePerson> personProperty) {
        return Bindings.createStringBinding(() -> {
            ResponsiblePerson practitionerData = personProperty.get();
            if (practitionerData == null) {
                return "";
            }
            return practitionerData.getDepartment();
        }, personProperty);
    }

    /**
     * Creates a binding of a persons institute.
     * 
     * @param personProperty
     *            the person to get the institute from.
     * @return the string binding.
     */
    public static StringBinding createInstituteBinding(final ReadOnlyObjectProperty<ResponsiblePerson> personProperty) {
        return Bindings.createStringBinding(() -> {
            ResponsiblePerson practitionerData = personProperty.get();
            if (practitionerData == null) {
                return "";
            }
            return practitionerData.getInstitute();
        }, personProperty);
    }

    /**
     * Return true if the String in the first property equals the String in the second property, ignoring
     * surrounding whitespace. For the comparison NULL is equal with an empty string.
     *
     * @param first Reference for property 1
     * @param second Reference for property 2
     * @return true if equals
     */
    public static boolean equalsStringProperty(@Nonnull StringProperty first, @Nonnull StringProperty second) {
        // For example, "  abc " equals "abc", and null equals "   ", since both trim to null.
        return Objects.equals(trimToNull(first.get()), trimToNull(second.get()));
    }

    /**
     * Return true if the Enumeration in the first property is the same as the Enumeration in the second property
     *
     * @param first Reference for property 1
     * @param second Reference for property 2
     * @return true if equals
     */
    public static boolean equalsEnumProperty(@Nonnull ObjectProperty<? extends Enum> first, @Nonnull ObjectProperty<? extends Enum> second) {
        // Enum constants are singletons, so identity comparison is enough. Two null values count
        // as equal.
        return first.get() == second.get();
    }

    /**
     * Trims a string if not null and so that an empty string becomes null.
     *
     * @param string string to trim
     * @return trimmed string
     */
    private static String trimToNull(String string) {
        if (string == null || string.trim().isEmpty()) {
            return null;
        }
        return string.trim();
    }

    /**
     * Validation of two property's
     *
     * @param property1 Reference for property 1
     * @param property2 Reference for property 2
     */
    private static void checkParameters(final Object property1, final Object property2) {
        if (property1 == null || property2 == null) {
            throw new NullPointerException("Both properties must be specified.");
        }
        if (property1 == property2) {
            throw new IllegalArgumentException("Cannot bind property to itself");
        }
    }

    /**
     * Creates an automatic bidirectional binding between the two properties, converting the values with the given mapper.
     * <p>
     * The target property is initialised with the converted value of the source property.
     * <p>
     * If one of the properties becomes unreachable (garbage collected), the binding is removed on the next change.
     *
     * @param targetProperty targetProperty
     * @param sourceProperty sourceProperty
     * @param mapper converter between the source and the target type
     * @return the binding created between {@code targetProperty} and {@code sourceProperty}
     * @throws NullPointerException if the mapper or any of the properties is {@code null}
     * @throws IllegalArgumentException if the two arguments refer to the same property
     * @see BidirectionalBindingWithConversion#unbind()
     */
    public static <T, S> BidirectionalBindingWithConversion<S, T> bind(final Property<T> targetProperty,
                                                                       final Property<S> sourceProperty,
                                                                       final IMapper<S, T> mapper) {
        Objects.requireNonNull(mapper, "Mapper cannot be null");
        checkParameters(targetProperty, sourceProperty);

        final BidirectionalBindingWithConversion<S, T> binding = new BidirectionalBindingWithConversion<>(sourceProperty, targetProperty, mapper);
        // The target is set before the listeners are added, so this initial assignment does not
        // write back to the source.
        targetProperty.setValue(mapper.toTargetType(sourceProperty.getValue()));
        targetProperty.addListener(binding.targetPropertyListener);
        sourceProperty.addListener(binding.sourcePropertyListener);
        return binding;
    }

    /**
     * Binding is used for automatic type conversion between bidirectional bound properties.
     * The bidirectional binding is based on the WeakReference, if one of the properties becomes
     * eligible for Garbage Collection, the binding will be removed
     *
     * @param <S> object type of mapped sourceProperty
     * @param <T> object type of mapped targetProperty
     */
    public static final class BidirectionalBindingWithConversion<S, T> implements WeakListener {
        /**
         * Only weak references are held, so the binding itself does not keep either property
         * reachable.
         */
        private final WeakReference<Property<S>> sourcePropertyRef;
        private final WeakReference<Property<T>> targetPropertyRef;
        private final IMapper<S, T> mapper;
        private final int cachedHashCode;

        private final ChangeListener<T> targetPropertyListener = this::targetPropertyChanged;
        private final ChangeListener<S> sourcePropertyListener = this::sourcePropertyChanged;

        private boolean updating;

        BidirectionalBindingWithConversion(Property<S> sourceProperty, Property<T> targetProperty, IMapper<S, T> mapper) {
            // The hash is computed once because the references may be cleared later. The product
            // is symmetric, so swapping source and target gives the same hash, matching equals.
            this.cachedHashCode = sourceProperty.hashCode() * targetProperty.hashCode();
            this.sourcePropertyRef = new WeakReference<>(sourceProperty);
            this.targetPropertyRef = new WeakReference<>(targetProperty);
            this.mapper = mapper;
        }

        @Override
        public int hashCode() {
            return cachedHashCode;
        }

        @Override
        public boolean wasGarbageCollected() {
            return (sourcePropertyRef.get() == null) || (targetPropertyRef.get() == null);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            // It is critical to fetch strong references ONCE (and not repeatedly) because WeakReference.get() may return
            // null at any time,
            // and then the result of equals() can change from true to false, violating the equals() contract.
            final Object propertyA1 = sourcePropertyRef.get();
            final Object propertyA2 = targetPropertyRef.get();
            if (propertyA1 == null || propertyA2 == null) {
                return false;
            }

            // An exact class match is required, so subclasses never compare equal.
            if (obj == null || obj.getClass() != BidirectionalBindingWithConversion.class) {
                return false;
            }
            BidirectionalBindingWithConversion otherBinding = (BidirectionalBindingWithConversion) obj;
            Object propertyB1 = otherBinding.sourcePropertyRef.get();
            Object propertyB2 = otherBinding.targetPropertyRef.get();
            if (propertyB1 == null || propertyB2 == null) {
                return false;
            }
            if ((propertyA1 == propertyB1) && (propertyA2 == propertyB2)) {
                return true;
            }

            // A binding between the same two properties in swapped roles counts as equal.
            return (propertyA1 == propertyB2) && (propertyA2 == propertyB1);
        }

        /**
         * Removes both listeners from the still reachable properties.
         */
        public void unbind() {
            final Property<S> property1 = sourcePropertyRef.get();
            final Property<T> property2 = targetPropertyRef.get();
            if (property1 != null) {
                property1.removeListener(sourcePropertyListener);
            }
            if (property2 != null) {
                property2.removeListener(targetPropertyListener);
            }
        }


        public void targetPropertyChanged(ObservableValue<? extends T> observable, T oldValue, T newValue) {
            // The updating flag stops re-entry. Writing the source fires sourcePropertyChanged,
            // which would otherwise write the target back again.
            if (!updating) {
                final Property<S> property1 = sourcePropertyRef.get();
                final Property<T> property2 = targetPropertyRef.get();

                if (checkPropertiesValid(property1, property2)) {
                    try {
                        updating = true;
                        property1.setValue(mapper.toSourceType(property2.getValue()));
                    } catch (Exception e) {
                        LoggerFactory.getLogger(BidirectionalBindingWithConversion.class)
                                .warn("Exception while converting value in bidirectional binding: {}", e);
                        // If the conversion fails, the source is cleared to null. This still
                        // happens with updating set, so it does not bounce back to the target.
                        property1.setValue(null);
                    } finally {
                        updating = false;
                    }
                }
            }
        }



        public void sourcePropertyChanged(ObservableValue<? extends S> observable, S oldValue, S newValue) {
            // This mirrors targetPropertyChanged in the other direction. A failed conversion sets
            // the target to null.
            if (!updating) {
                final Property<S> property1 = sourcePropertyRef.get();
                final Property<T> property2 = targetPropertyRef.get();
                if (checkPropertiesValid(property1, property2)) {
                    try {
                        updating = true;
                        property2.setValue(mapper.toTargetType(property1.getValue()));
                    } catch (Exception e) {
                        LoggerFactory.getLogger(BidirectionalBindingWithConversion.class)
                                .warn("Exception while converting value in bidirectional binding: {}", e);
                        property2.setValue(null);
                    } finally {
                        updating = false;
                    }
                }
            }
        }

        /**
         * Once either property has been collected, the listener is removed from the surviving one.
         * The binding then ends on that property's next change.
         */
        private boolean checkPropertiesValid(final Property<S> property1, final Property<T> property2) {
            if (property1 != null && property2 != null) {
                return true;
            } else {
                if (property1 != null) {
                    property1.removeListener(sourcePropertyListener);
                }
                if (property2 != null) {
                    property2.removeListener(targetPropertyListener);
                }
                return false;
            }
        }
    }
}

package ch.schiller.ui.workflow.lifecyclehelper;

import ch.schiller.services.messaging.IMessageListener;
import ch.schiller.ui.workflow.ILifecycleComponent;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.Property;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.util.StringConverter;

/**
 * Collection of Helper methods for Lifecycle-Components
 */
public final class LifecycleComponentHelper {

    /**
     * Lifecycle-Components
     */
    private List<ILifecycleComponent> lifecycleComponents;

    /**
     * Registers an ILifecycleComponent to this Component
     *
     * @param lfc The Lifecycle-Component
     */
    public void register(ILifecycleComponent lfc) {
        // Null is rejected up front, so the list never holds null and the notify loops call
        // components without a check.
        if (lfc == null) {
            throw new IllegalStateException("The component to register was null");
        }
        // The list is created on first registration; until then it is null, which every notify
        // method and deregister treat as no components. The first component skips the duplicate
        // check, which is harmless as the list is empty.
        if (this.lifecycleComponents == null) {
            this.lifecycleComponents = new ArrayList<>();
        }
        else if (!(lfc instanceof BindContentOnResumeLifecycleComponent)
                        && !(lfc instanceof BindContentBidirectionalOnResumeLifecycleComponent)
                        && this.lifecycleComponents.contains(lfc)) {
            // Duplicates are found through the components' equals. Content-binding components
            // define no equals, so contains would match only the same instance; they are exempt,
            // and the same instance may be added twice.
            throw new IllegalStateException("The component is already registered");
        }
        // Insertion order is kept; every notify method calls components in this order.
        this.lifecycleComponents.add(lfc);
    }

    /**
     * Removes the first element equal to lfc, so for types with equals a newly built equal
     * component works; a null list or absent component is a no-op.
     */
    public void deregister(ILifecycleComponent lfc) {
        if (this.lifecycleComponents != null) {
            this.lifecycleComponents.remove(lfc);
        }
    }

    /**
     * Adds a {@code ILifecycleComponent} which binds a property to an value
     *
     * @param <T> The Type of the Value
     * @param property the to bind property
     * @param observable the value to bind to
     */
    public <T> void bindOnResume(Property<T> property, ObservableValue<T> observable) {
        register(new BindOnResumeLifecycleComponent<>(property, observable));
    }

    /**
     * Adds a {@code ILifecycleComponent} which binds a {@code StringProperty} to an {@code ObservableValue}.
     *
     * @param <T> The Type of the Value which is observed
     * @param stringProperty The Property holding the String
     * @param observable the value to bind to
     * @param converter The converter to convert T into a String
     *
     * @see ch.schiller.fx.components.FTBindings#bind(javafx.beans.property.StringProperty, javafx.beans.value.ObservableValue, javafx.util.StringConverter)
     */
    public <T> void bindOnResume(StringProperty stringProperty, ObservableValue<T> observable,
            StringConverter<T> converter) {
        register(new BindOnResumeLifecycleStringComponent<>(stringProperty, observable, converter));
    }

    /**
     * Adds a {@code ILifecycleComponent} which binds a list to an other (observed) list <br>
     * Contrary to the ILifecycleHelper the values of observable are added to listToChange<br>
     * This allows a list content to be updated for each resume
     *
     * @param <T> The listtype
     * @param listToChange the list to bind
     * @param observable the list to bind to
     * @see #bindContentBidirectionalOnResume(javafx.collections.ObservableList, javafx.collections.ObservableList)
     * @see javafx.beans.binding.Bindings#bindContent(java.util.List, javafx.collections.ObservableList)
     */
    public <T> void bindContentOnResume(List<T> listToChange, ObservableList<T> observable) {
        register(new BindContentOnResumeLifecycleComponent<>(listToChange, observable));
    }

    /**
     * Adds a {@code ILifecycleComponent} which binds property1 to property2 and property2 to property1
     *
     * @param <T> The Type of Property
     * @param property1 the property to bind
     * @param property2 the value to bind to
     * @see #bindBidirectionalOnStart(javafx.beans.property.Property, javafx.beans.property.Property)
     * @see Property#bindBidirectional(javafx.beans.property.Property)
     */
    public <T> void bindBidirectionalOnResume(Property<T> property1, Property<T> property2) {
        register(new BindBidirectionalOnResumeLifecycleComponent<>(property1, property2));
    }

    /**
     * Adds a {@code ILifecycleComponent} which binds a {@link StringProperty} and a {@link Property} bidirectional <br>
     * The UI should bind the {@link StringProperty} and the data layer the {@link Property}
     *
     * @param <T> The Type of Property
     * @param property1 the property to bind
     * @param property2 the value to bind to
     * @param converter the converter to convert the T into the String and vice versa
     * @see #bindBidirectionalOnStart(javafx.beans.property.Property, javafx.beans.property.Property)
     * @see Property#bindBidirectional(javafx.beans.property.Property)
     */
    public <T> void bindBidirectionalOnResume(StringProperty property1, Property<T> property2, StringConverter<T> converter) {
        register(new BindBidirectionalOnResumeLifecycleStringComponent<>(property1, property2, converter));
    }

    /**
     * Adds a {@code ILifecycleComponent} which binds two lists bidirectional <br>
     * If one list is cleared the other one will be cleared too
     *
     * @param <T> The Type of the List
     * @param list1 the first List to bind
     * @param list2 the second list to bind to
     */
    public <T> void bindContentBidirectionalOnResume(ObservableList<T> list1, ObservableList<T> list2) {
        register(new BindContentBidirectionalOnResumeLifecycleComponent<>(list1, list2));
    }

    /**
     * Adds a {@code ILifecycleComponent} which binds a property to an value
     *
     * @param <T> The Type of the Value
     * @param property the to bind property
     * @param observable the value to bind to
     */
    public <T> void bindOnStart(Property<T> property, ObservableValue<T> observable) {
        register(new BindOnStartLifecycleComponent<>(property, observable));
    }

    /**
     * Adds a {@code ILifecycleComponent} which binds property1 to property2 and property2 to property1 on start<br>
     * and unbinds these bindings on stop
     *
     * @param <T> The Type of Property
     * @param property1 the property to bind
     * @param property2 the value to bind to
     * @see #bindBidirectionalOnResume(javafx.beans.property.Property, javafx.beans.property.Property)
     * @see Property#bindBidirectional(javafx.beans.property.Property)
     */
    public <T> void bindBidirectionalOnStart(Property<T> property1, Property<T> property2) {
        register(new BindBidirectionalOnStartLifecycleComponent<>(property1, property2));
    }

    /**
     * Adds a {@code ILifecycleComponent} which adds a {@link ChangeListener} OnResume<br>
     * and removes the Listener OnPause.
     *
     * @param <T> The Type of the Observable
     * @param observable The Observable to observe
     * @param listener The Listener to observe incoming value-changed-events
     */
    public <T> void addChangeListenerOnResume(ObservableValue<T> observable, ChangeListener<T> listener) {
        register(new AddChangeListenerOnResumeLifecycleComponent<>(observable, listener));
    }

    /**
     * Adds a {@code ILifecycleComponent}, which registers a {@link IMessageListener} onResume and removes the listener
     * onPause
     *
     * @param <T> The Type of the Listener
     * @param listener The listener to be registered
     */
    public <T> void addMessageListenerOnResume(IMessageListener<T> listener) {
        register(new AddMessageListenerOnResumeLifecycleComponent<>(listener));
    }

    /**
     * Notifies the Components that start was triggert
     *
     * @throws LifecycleComponentException If at least one lifecyclecomponent throws an exception.
     */
    public void notifyStart() {
        if (this.lifecycleComponents != null) {
            Exception exception = null;
            // Every component is notified even if earlier ones throw; only Exception is caught, so
            // an Error ends the loop at once. A component must not register or deregister during
            // the loop, since the list iterator may then throw ConcurrentModificationException.
            for (ILifecycleComponent comp : this.lifecycleComponents) {
                try {
                    comp.onStart();
                }
                catch (Exception e) {
                    if (exception == null) {
                        exception = e;
                    }
                    else {
                        // The first exception becomes the cause; later ones are attached to it as
                        // suppressed, so none is lost.
                        exception.addSuppressed(e);
                    }
                }
            }
            if (exception != null) {
                // Thrown only after all components ran. Example: if the second and fourth of five
                // throw, all five run, the second's exception is the cause and the fourth's is
                // suppressed on it.
                throw new LifecycleComponentException(exception);
            }
        }
    }

    /**
     * Notifies the Components that resume was triggert
     *
     * @throws LifecycleComponentException If at least one lifecyclecomponent throws an exception.
     */
    public void notifyResume() {
        if (this.lifecycleComponents != null) {
            Exception exception = null;
            for (ILifecycleComponent comp : this.lifecycleComponents) {
                try {
                    // Same aggregation as notifyStart: all components resume, then the first
                    // failure is thrown with the rest suppressed.
                    comp.onResume();
                }
                catch (Exception e) {
                    if (exception == null) {
                        exception = e;
                    }
                    else {
                        exception.addSuppressed(e);
                    }
                }
            }
            if (exception != null) {
                throw new LifecycleComponentException(exception);
            }
        }
    }

    /**
     * Notifies the Components that pause was triggert
     *
     * @throws LifecycleComponentException If at least one lifecyclecomponent throws an exception.
     */
    public void notifyPause() {
        if (this.lifecycleComponents != null) {
            Exception exception = null;
            for (ILifecycleComponent comp : this.lifecycleComponents) {
                try {
                    // Pause also reaches every component, so one failure does not leave later
                    // bindings or listeners attached.
                    comp.onPause();
                }
                catch (Exception e) {
                    if (exception == null) {
                        exception = e;
                    }
                    else {
                        exception.addSuppressed(e);
                    }
                }
            }
            if (exception != null) {
                throw new LifecycleComponentException(exception);
            }
        }
    }

    /**
     * Notifies the Components that stop was triggert
     *
     * @return If one of the listened <em>ILifecycleComponent</em> returns {@code false} this method returns
     * {@code false}. else {@code true}
     */
    public boolean notifyStop() {
        if (this.lifecycleComponents != null) {
            // Unlike the other notify methods, stop ends at the first component returning false;
            // later components are not told to stop, and exceptions propagate unwrapped without
            // reaching the rest.
            for (ILifecycleComponent component : this.lifecycleComponents) {
                if (!component.onStop()) {
                    return false;
                }
            }
        }
        // No registered components means the stop is allowed.
        return true;
    }

    /**
     * Notifies the Components that restart was triggert
     */
    public void notifyRestart(boolean reset) {
        if (this.lifecycleComponents != null) {
            Exception exception = null;
            for (ILifecycleComponent component : this.lifecycleComponents) {
                try {
                    // The same reset flag is passed to every component.
                    component.onRestart(reset);
                }
                catch (Exception e) {
                    if (exception == null) {
                        exception = e;
                    }
                    else {
                        exception.addSuppressed(e);
                    }
                }
            }
            if (exception != null) {
                throw new LifecycleComponentException(exception);
            }
        }
    }

    /**
     * Notify Destroy
     */
    public void notifyDestroy() {
        if (this.lifecycleComponents != null) {
            Exception exception = null;
            for (ILifecycleComponent component : this.lifecycleComponents) {
                try {
                    // All components are destroyed even if some fail; failures are combined as in
                    // notifyStart.
                    component.onDestroy();
                }
                catch (Exception e) {
                    if (exception == null) {
                        exception = e;
                    }
                    else {
                        exception.addSuppressed(e);
                    }
                }
            }
            if (exception != null) {
                throw new LifecycleComponentException(exception);
            }
        }
    }

    /**
     * Exception if lifecycle-Methods are invoked and one or more LifecycleComponents throw one ore more Exceptions
     */
    public static class LifecycleComponentException extends RuntimeException {

        /**
         * The cause is the first failure; any further failures are in the cause's suppressed list.
         */
        public LifecycleComponentException(Throwable t) {
            super(t);
        }
    }
}

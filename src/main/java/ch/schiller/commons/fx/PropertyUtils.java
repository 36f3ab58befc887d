/*
 * Bridges observable values changed on worker threads to a property that changes only on the
 * JavaFX application thread.
 */
package ch.schiller.commons.fx;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;

/**
 * Helpers for JavaFX properties.
 */
public final class PropertyUtils {

    private PropertyUtils() {
    }

    /**
     * Returns a property that follows the given value but changes only on the JavaFX application
     * thread, so it can be bound to nodes while the value changes on another thread.
     *
     * @param source the value to follow
     * @param <T>    the type of the value
     * @return a property holding the source's value
     */
    public static <T> ReadOnlyObjectProperty<T> toFxThreadProperty(final ObservableValue<T> source) {
        // The first value is read on the calling thread when this method is called.
        final SimpleObjectProperty<T> property = new SimpleObjectProperty<>(source.getValue());
        // The source's listener holds the new property, so the property keeps following the source
        // for as long as the source lives.
        source.addListener((observable, oldValue, newValue) -> {
            if (Platform.isFxApplicationThread()) {
                property.set(newValue);
            } else {
                // Each change posts its own value, and runLater runs them in posting order, so the
                // property ends at the source's last value, though a little later than the source.
                Platform.runLater(() -> property.set(newValue));
            }
        });
        return property;
    }
}

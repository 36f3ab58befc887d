package ch.schiller.services.thermal;

import javafx.beans.property.ReadOnlyDoubleProperty;

/**
 * A temperature sensor of the device, provided by the host.
 */
public interface IThermalSensor {

    /**
     * @return the name of the measured component
     */
    String getName();

    /**
     * @return the temperature in degrees Celsius
     */
    ReadOnlyDoubleProperty temperatureProperty();
}

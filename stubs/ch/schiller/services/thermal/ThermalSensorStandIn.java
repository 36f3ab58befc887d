package ch.schiller.services.thermal;

import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.beans.property.ReadOnlyDoubleWrapper;

/**
 * Stand-in for a temperature sensor of the host device: it holds the temperature that the caller
 * sets.
 */
public class ThermalSensorStandIn implements IThermalSensor {

    private final String name;
    private final ReadOnlyDoubleWrapper temperature = new ReadOnlyDoubleWrapper(this, "temperature");

    /**
     * @param name        the name of the measured component
     * @param temperature the temperature in degrees Celsius
     */
    public ThermalSensorStandIn(final String name, final double temperature) {
        this.name = name;
        this.temperature.set(temperature);
    }

    /**
     * @param temperature the temperature in degrees Celsius
     */
    public void setTemperature(final double temperature) {
        this.temperature.set(temperature);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public ReadOnlyDoubleProperty temperatureProperty() {
        return temperature.getReadOnlyProperty();
    }
}

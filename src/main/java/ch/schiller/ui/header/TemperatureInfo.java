/*
 * Lists each thermal sensor found through the service lookup as a name label followed by its
 * temperature, formatted with one decimal and a degree sign, so 41.37 shows as 41.4°.
 */
package ch.schiller.ui.header;

import ch.schiller.commons.fx.PropertyUtils;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.services.thermal.IThermalSensor;

import javafx.beans.binding.Bindings;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public final class TemperatureInfo extends VBox implements IHeaderInfo {

   public TemperatureInfo() {
      getStyleClass().add("temperature-info"); //$NON-NLS-1$
      // Sensors are looked up once, at construction; each adds two labels, so the box has twice as
      // many children as sensors.
      for (IThermalSensor sensor : ServiceLookup.lookupAll(IThermalSensor.class)) {
         Label componentName = new Label();
         componentName.textProperty()
               .bind(Bindings.format("%s", sensor.getName())); //$NON-NLS-1$
         Label temperatur = new Label();
         temperatur.textProperty().bind(Bindings.format("%.1f°", //$NON-NLS-1$
               PropertyUtils.toFxThreadProperty(sensor.temperatureProperty())));
         getChildren().addAll(componentName, temperatur);
      }
   }
}

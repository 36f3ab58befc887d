package ch.schiller.services.spi.battery;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;

/**
 * Stand-in for the host device's battery: it holds the battery state that the caller sets; the
 * battery counts as empty in state Empty. Set it on the FX application thread.
 */
public class BatteryStateServiceStandIn implements IBatteryStateService {

    private final ReadOnlyObjectWrapper<EBatteryState> batteryState = new ReadOnlyObjectWrapper<>(this, "batteryState", EBatteryState.Mains);
    private final ReadOnlyBooleanWrapper batteryEmpty = new ReadOnlyBooleanWrapper(this, "batteryEmpty");

    public BatteryStateServiceStandIn() {
        batteryEmpty.bind(batteryState.isEqualTo(EBatteryState.Empty));
    }

    /**
     * @param state the new battery state
     */
    public void setBatteryState(final EBatteryState state) {
        batteryState.set(state);
    }

    @Override
    public ReadOnlyObjectProperty<EBatteryState> batteryStateProperty() {
        return batteryState.getReadOnlyProperty();
    }

    @Override
    public ReadOnlyBooleanProperty batteryEmptyProperty() {
        return batteryEmpty.getReadOnlyProperty();
    }
}

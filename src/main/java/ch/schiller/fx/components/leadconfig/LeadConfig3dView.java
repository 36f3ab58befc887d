/*
 * Control holding the state shown by LeadConfig3dSkin: the lead configuration, the electrode
 * coding schema, the selected electrode, the 3D position lookup, a manual-camera flag and the
 * camera's Y rotation. The skin listens to these properties to rebuild the electrodes and move the
 * camera, and writes the selected electrode back when a disc is clicked. The Rotate is shared by
 * reference, so rotateY turns the live camera.
 */
package ch.schiller.fx.components.leadconfig;

import ch.schiller.ecg.EElectrodeCodingSchema;
import ch.schiller.ecg.EElectrodePosition;
import ch.schiller.ecg.ELeadConfiguration;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Orientation;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;
import javafx.scene.transform.Rotate;

public class LeadConfig3dView extends Control {
    /**
     * Defaults to UNDEFINED rather than null, because the skin's electrode task calls
     * getElectrodePositions on the value without a null check.
     */
    private final ObjectProperty<ELeadConfiguration> leadConfiguration = new SimpleObjectProperty<>(ELeadConfiguration.UNDEFINED);
    private final ObjectProperty<EElectrodeCodingSchema> codingSchema = new SimpleObjectProperty<>(EElectrodeCodingSchema.IEC);
    private final ObjectProperty<Orientation> orientation = new SimpleObjectProperty<>(Orientation.HORIZONTAL);
    /**
     * Null means no selection; the skin then only stops any running camera animation.
     */
    private final ObjectProperty<EElectrodePosition> selectedElectrode = new SimpleObjectProperty<>();
    /**
     * Must stay non-null: the skin reads the default pose, the per-electrode camera poses and the
     * electrode transforms from it without a null check.
     */
    private final ObjectProperty<IElectrodePositionLookup3d> electrodePositionLookup = new SimpleObjectProperty<>(
            new RecgElectrodePositionLookup3d()
    );
    /**
     * Bound to the active flag of the skin's CameraControl; true by default.
     */
    private final BooleanProperty manualCameraControlProperty = new SimpleBooleanProperty(true);
    /**
     * Package-private shared instance: the skin puts this Rotate into the camera's transforms and
     * animates its angle, and CameraControl receives it too.
     */
    private final Rotate cameraYRotate = new Rotate(0, 0, 0, 0, Rotate.Y_AXIS);

    public LeadConfig3dView() {
        getStyleClass().add("leadconfig3d-view");
    }

    public ELeadConfiguration getLeadConfiguration() {
        return leadConfiguration.getValue();
    }

    public void setLeadConfiguration(ELeadConfiguration leadConfiguration) {
        this.leadConfiguration.setValue(leadConfiguration);
    }

    public ObjectProperty<ELeadConfiguration> leadConfigurationProperty() {
        return leadConfiguration;
    }

    public EElectrodePosition getSelectedElectrode() {
        return selectedElectrode.getValue();
    }

    public void setSelectedElectrode(EElectrodePosition selectedElectrode) {
        this.selectedElectrode.setValue(selectedElectrode);
    }

    public ObjectProperty<EElectrodePosition> selectedElectrodeProperty() {
        return selectedElectrode;
    }

    public ObjectProperty<IElectrodePositionLookup3d> electrodePositionLookupProperty() {
        return electrodePositionLookup;
    }

    public EElectrodeCodingSchema getCodingSchema() {
        return codingSchema.getValue();
    }

    public void setCodingSchema(EElectrodeCodingSchema codingSchema) {
        this.codingSchema.setValue(codingSchema);
    }

    public ObjectProperty<EElectrodeCodingSchema> codingSchemaProperty() {
        return codingSchema;
    }

    public Orientation getOrientation() {
        return orientation.getValue();
    }

    public void setOrientation(Orientation orientation) {
        this.orientation.setValue(orientation);
    }

    public ObjectProperty<Orientation> orientationProperty() {
        return orientation;
    }

    public boolean isManualCameraControl() {
        return manualCameraControlProperty.get();
    }

    public BooleanProperty manualCameraControlProperty() {
        return manualCameraControlProperty;
    }

    public void setManualCameraControl(boolean active) {
        this.manualCameraControlProperty.set(active);
    }

    Rotate getCameraYRotate() {
        return cameraYRotate;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void rotateY(double degrees) {
        // A relative turn that adds to the current angle; for example, calls with 30 and then -10,
        // starting from 0, leave the angle at 20.
        cameraYRotate.setAngle(cameraYRotate.getAngle() + degrees);
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        // The skin registers its listeners on this control's properties in its own constructor.
        return new LeadConfig3dSkin(this);
    }
}

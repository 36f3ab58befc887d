/*
 * Shows a recording type as a type-specific glyph layered over a shared background glyph in a
 * stack pane. The recordingType property drives the display. The constructor and every later
 * change of the property call updateIconNode. That method asks getIcon for the glyph and rebuilds
 * the glyph's style classes from the snapshot taken at construction plus the type name. The
 * property starts at Unknown, so the first update always has a value.
 */
package ch.schiller.fx.components.icon;

import ch.schiller.ecg.pdms.model.ERecordingType;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.layout.StackPane;

/**
 * The RecordingTypeIcon is a StackedIcon containing an icon specific to
 * the recording type.
 */
public final class RecordingTypeIcon extends StackPane {

    /**
     * Setting this to null makes the next update fail, because a switch on a null enum throws
     * NullPointerException.
     */
    private final ObjectProperty<ERecordingType> recordingType = new SimpleObjectProperty<>(ERecordingType.Unknown);
    private final SchillerIconView recordingIcon = new SchillerIconView();
    /**
     * Snapshot of the glyph view's own classes, such as "schiller-icon", taken before any type
     * class is added so each update can restore them.
     */
    private final List<String> defaultStyles;

    public RecordingTypeIcon() {
        super();
        defaultStyles = new ArrayList<>(recordingIcon.getStyleClass());
        getStyleClass().add("recording-type-icon");
        Node backgroundIcon = new SchillerIconView(ESchillerIcon.BACKGROUND_ICON);
        backgroundIcon.getStyleClass().add("background-icon");
        getChildren().setAll(backgroundIcon, recordingIcon);
        // Any new value re-runs the update, so callers only need to set the property.
        recordingType.addListener(observable -> updateIconNode());
        updateIconNode();
    }

    public ObjectProperty<ERecordingType> recordingTypeProperty() {
        return recordingType;
    }

    public void setRecordingType(ERecordingType recordingType) {
        this.recordingType.set(recordingType);
    }

    public ERecordingType getRecordingType() {
        return this.recordingType.get();
    }

    private void updateIconNode() {
        recordingIcon.setGlyphIcon(getIcon(this.recordingType.get()));
        // Resetting to the snapshot first removes the previous type's class. Without it, classes
        // from earlier types would pile up.
        recordingIcon.getStyleClass().setAll(defaultStyles);
        // For example, RestingECG adds the class "restingecg", which stylesheets can target.
        recordingIcon.getStyleClass().add(this.recordingType.get().name().toLowerCase());
    }

    private ESchillerIcon getIcon(final ERecordingType recordingType) {
        switch (recordingType) {
            case Unknown:
                return ESchillerIcon.UNKNOWN_ICON;
            case RestingECG:
                return ESchillerIcon.RESTING_ECG_ICON;
            case RestingRhythm:
                return ESchillerIcon.RHYTHM_ECG_ICON;
            case ExerciseECG:
                return ESchillerIcon.EXERCISE_ECG_ICON;
            case Monitoring:
                return ESchillerIcon.MONITORING_ICON;
            case SaECG:
                return ESchillerIcon.SAECG_ICON;
            case Rescue:
                return ESchillerIcon.RESCUE_ICON;
            case Spirometry:
            // Both types fall through to the same spirometry glyph.
            case PFTCombined:
                return ESchillerIcon.SPIROMETRY_ICON;
            case ErgoSpirometry:
                return ESchillerIcon.ERGOSPIROMETRY_ICON;
            case HolterECG:
                return ESchillerIcon.HOLTER_ECG_ICON;
            case HolterBloodpressure:
                return ESchillerIcon.HOLTERBP_ICON;
            case Bodyplethysmography:
                return ESchillerIcon.BODYPLETYSMOGRAPHY_ICON;
            case Diffusion:
                return ESchillerIcon.DIFFUSION_ICON;
            case Resistance:
                return ESchillerIcon.RESISTANCE_ICON;
            case Provocation:
                return ESchillerIcon.PROVOCATION_ICON;
            case VitalSigns:
                return ESchillerIcon.VITALSIGNS_ICON;
        }
        // Reached only for an enum constant that no case above lists.
        throw new IllegalStateException("Unknown recording type: " + recordingType);
    }
}

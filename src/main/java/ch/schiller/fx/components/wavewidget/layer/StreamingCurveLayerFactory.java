/*
 * Creates one StreamingEcgLayer per lead with its colour, line width and font size bound to this
 * factory. Later changes made here therefore reach every layer already created. For each
 * configured marker, a StreamingMarkerLayer is attached at the markers depth, using values copied
 * from its configuration. Activating or deactivating markers later affects only layers created
 * afterwards. The pacemaker trigger marker is configured by default.
 */
package ch.schiller.fx.components.wavewidget.layer;

import ch.schiller.commons.wave.ELineWidth;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.fx.components.canvas.EDepthOrder;

import java.util.EnumMap;
import java.util.Map;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.paint.Color;

public class StreamingCurveLayerFactory implements ICurveLayerFactory<StreamingEcgLayer> {

    private final ObjectProperty<Color> leadColor = new SimpleObjectProperty<>(Color.GREEN.brighter());

    private final ObjectProperty<ELineWidth> lineWidth = new SimpleObjectProperty<>(ELineWidth.Normal);

    private final DoubleProperty fontSize = new SimpleDoubleProperty(3);

    /**
     * An EnumMap holds at most one configuration per marker and iterates in enum declaration
     * order, which sets the order in which marker layers are added.
     */
    private final Map<EMarker, MarkerConfig> markerConfigs = new EnumMap<>(EMarker.class);

    public StreamingCurveLayerFactory() {
        // Same values as the two-argument activateMarker defaults, width 1 and height 4.
        markerConfigs.put(EMarker.PM_TRIGGER, new MarkerConfig(Color.BLUE, 1, 4));
    }

    @Override
    public StreamingEcgLayer createCurveLayer(final ISignal lead) {
        var layer = new StreamingEcgLayer(lead);
        // These are one-way bindings, so setting these properties directly on the created layer
        // throws while they stay bound.
        layer.leadColorProperty().bind(leadColor);
        layer.lineWidthProperty().bind(lineWidth);
        layer.fontSizeProperty().bind(fontSize);

        for (var markerEntry : markerConfigs.entrySet()) {
            // Each curve layer gets its own marker layer instances, built from the current
            // configuration values.
            StreamingMarkerLayer markerLayer = new StreamingMarkerLayer(layer, markerEntry.getKey());
            markerLayer.setMarkerColor(markerEntry.getValue().getColor());
            markerLayer.setMarkerLineWidth(markerEntry.getValue().getWidth());
            markerLayer.setMarkerHeight(markerEntry.getValue().getHeight());
            layer.addLayer(EDepthOrder.MARKERS.getLayerZ(), markerLayer);
        }

        return layer;
    }

    public ObjectProperty<Color> leadColorProperty() {
        return leadColor;
    }

    public Color getLeadColor() {
        return leadColor.get();
    }

    public void setLeadColor(final Color leadColor) {
        this.leadColor.set(leadColor);
    }

    public ObjectProperty<ELineWidth> lineWidthProperty() {
        return lineWidth;
    }

    public ELineWidth getLineWidth() {
        return lineWidth.get();
    }

    public void setLineWidth(final ELineWidth lineWidth) {
        this.lineWidth.set(lineWidth);
    }

    public DoubleProperty fontSizeProperty() {
        return fontSize;
    }

    public double getFontSize() {
        return fontSize.get();
    }

    public void setFontSize(final double fontSize) {
        this.fontSize.set(fontSize);
    }

    public void activateMarker(final EMarker marker, final Color color) {
        // Uses width 1 and height 4.
        this.activateMarker(marker, color, 1, 4);
    }

    public void activateMarker(final EMarker marker, final Color color, final float width, final int height) {
        // Replaces any existing configuration for the same marker.
        markerConfigs.put(marker, new MarkerConfig(color, width, height));
    }

    public void deactivateMarker(final EMarker marker) {
        // Removing a marker that is not configured has no effect.
        markerConfigs.remove(marker);
    }

    /**
     * Immutable colour, line width and height of one marker type.
     */
    private static final class MarkerConfig {
        private final Color color;
        private final float width;
        private final int height;

        public MarkerConfig(final Color color, final float width, final int height) {
            this.color = color;
            this.width = width;
            this.height = height;
        }

        public Color getColor() {
            return color;
        }

        public float getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}

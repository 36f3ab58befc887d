/*
 * Abstract factory that keeps display settings and applies them to each curve layer it creates. A
 * subclass builds the layer and passes it through configureLayer, which adds optional marker and
 * isoelectric line child layers and then applies the settings. Line width, font size and lead
 * color are properties bound into each layer, so later changes also reach layers that already
 * exist. The plain fields are only read inside configureLayer, so changing them affects only
 * layers created afterwards. offlineFactory supplies the one concrete variant, which produces
 * ECGCurveLayer instances.
 */
package ch.schiller.fx.components.wavewidget.layer;

import ch.schiller.commons.wave.ELineWidth;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.fx.components.canvas.EDepthOrder;

import java.util.EnumSet;
import java.util.Set;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.paint.Color;

public abstract class DefaultCurveLayerFactory<CurveLayerType extends AbstractEcgCurveLayer> implements ICurveLayerFactory<CurveLayerType> {

    private static final Color DEFAULT_MARKER_COLOR = Color.BLUE;

    /**
     * An EnumSet, so duplicates collapse and iteration follows enum declaration order; while it is
     * empty, no marker layer is created.
     */
    private final Set<EMarker> markers = EnumSet.noneOf(EMarker.class);

    private final ObjectProperty<ELineWidth> leadLineWidth = new SimpleObjectProperty<>(ELineWidth.Normal);

    private final DoubleProperty leadFontSize = new SimpleDoubleProperty(3.0);
    private final ObjectProperty<Color> leadColor = new SimpleObjectProperty<>(Color.BLACK.brighter());

    private EVerticalAlign titleVAlign = EVerticalAlign.CENTER;
    private EHorizontalAlign titleHAlign = EHorizontalAlign.RIGHT;

    private boolean showLeadName = true;
    private boolean clipToBounds = false;
    private int markerHeightInMm = 4;
    private boolean showIsoelectricLine = false;
    private Color markerColor = DefaultCurveLayerFactory.DEFAULT_MARKER_COLOR;

    /**
     * Each call returns a new factory, so configuring one result never changes another.
     */
    public static DefaultCurveLayerFactory<ECGCurveLayer> offlineFactory() {
        return new OfflineFactory();
    }

    public void setLeadFontSize(double leadFontSize) {
        this.leadFontSize.set(leadFontSize);
    }

    public double getLeadFontSize() {
        return leadFontSize.get();
    }

    public DoubleProperty leadFontSizeProperty() {
        return leadFontSize;
    }

    public void setLeadColor(Color leadColor) {
        this.leadColor.set(leadColor);
    }

    public Color getLeadColor() {
        return leadColor.get();
    }

    public ObjectProperty<Color> leadColorProperty() {
        return leadColor;
    }

    public void setLeadLineWidth(ELineWidth leadLineWidth) {
        this.leadLineWidth.set(leadLineWidth);
    }

    public ELineWidth getLeadLineWidth() {
        return leadLineWidth.get();
    }

    public ObjectProperty<ELineWidth> leadLineWidthProperty() {
        return leadLineWidth;
    }

    //*****************************************************************************************
    //  CONFIGURATION
    //*****************************************************************************************

    public void setTitleVAlign(EVerticalAlign titleVAlign) {
        this.titleVAlign = titleVAlign;
    }

    public void setTitleHAlign(EHorizontalAlign titleHAlign) {
        this.titleHAlign = titleHAlign;
    }

    public void setShowLeadName(boolean showLeadName) {
        this.showLeadName = showLeadName;
    }

    public void setClipToBounds(boolean clipToBounds) {
        this.clipToBounds = clipToBounds;
    }

    /**
     * Adding a marker that is already present has no effect, and a null entry makes the EnumSet
     * throw a NullPointerException.
     */
    public void addMarkersToDisplay(EMarker... markersToAdd) {
        for (EMarker marker : markersToAdd) {
            markers.add(marker);
        }
    }

    /**
     * Removing a marker that is not in the set does nothing.
     */
    public void removeMarkersToDisplay(EMarker... markersToRemove) {
        for (EMarker marker : markersToRemove) {
            markers.remove(marker);
        }
    }

    public void setMarkerHeightInMm(int markerHeightInMm) {
        this.markerHeightInMm = markerHeightInMm;
    }

    public void setShowIsoelectricLine(boolean showIsoelectricLine) {
        this.showIsoelectricLine = showIsoelectricLine;
    }

    public void setMarkerColor(Color markerColor) {
        this.markerColor = markerColor;
    }

    /**
     * Child layers are added first, then the shared properties are bound and the plain fields
     * copied. The same instance is returned, so subclasses can wrap the construction call
     * directly.
     */
    protected CurveLayerType configureLayer(CurveLayerType layer) {
        addMarkerLayer(layer);
        addIsoelectricLineLayer(layer);
        layer.lineWidthProperty().bind(leadLineWidth);
        layer.fontSizeProperty().bind(leadFontSize);
        layer.leadColorProperty().bind(leadColor);
        layer.setTitleVAlign(titleVAlign);
        layer.setTitleHAlign(titleHAlign);
        layer.setShowLeadName(showLeadName);
        layer.setClipToBounds(clipToBounds);

        return layer;
    }

    private void addMarkerLayer(CurveLayerType layer) {
        if (!markers.isEmpty()) {
            // The set is copied into an array here, so later add or remove calls do not change
            // markers on a layer that already exists.
            final MarkerLayer markerLayer = new MarkerLayer(layer, 0, markers.toArray(new EMarker[markers.size()]));
            // Takes the current line width once instead of binding it, so later changes to
            // leadLineWidth reach the curve line but not the markers.
            markerLayer.setMarkerLineWidth(leadLineWidth.get());
            markerLayer.setMarkerHeight(markerHeightInMm);
            markerLayer.setMarkerColor(markerColor);
            markerLayer.setClipToBounds(clipToBounds);
            layer.addLayer(EDepthOrder.MARKERS.getLayerZ(), markerLayer);
        }
    }

    private void addIsoelectricLineLayer(CurveLayerType layer) {
        if (!showIsoelectricLine) {
            return;
        }
        final IsoelectricLineLayer lineLayer = new IsoelectricLineLayer(layer);
        // Placed at background depth, below the markers, which go to the MARKERS depth in
        // addMarkerLayer.
        layer.addLayer(EDepthOrder.BACKGROUND.getLayerZ(), lineLayer);
    }

    private static final class OfflineFactory extends DefaultCurveLayerFactory<ECGCurveLayer> {

        @Override
        public ECGCurveLayer createCurveLayer(final ISignal lead) {
            // Every created ECG layer passes through configureLayer, so it carries all settings
            // current at this moment.
            return configureLayer(new ECGCurveLayer(lead));
        }
    }
}

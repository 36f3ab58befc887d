/*
 * Holds the curve layers of a wave view, arranged by a replaceable layout, together with a
 * metadata info text and, optionally, a scale with a describing text. Shared style and scale
 * properties are bound into the child layers. Changes to mm per second and mm per y unit are
 * pushed to every absolute drawing layer that getLayers returns, and they also refresh the scale
 * text. When the layout is replaced, the old layout's sample list is cleared and the new layout
 * creates its layers. The useScaleLayer flag given to the constructor decides whether the scale
 * members exist at all.
 */
package ch.schiller.fx.components.wavewidget.layer;

import ch.schiller.ecg.data.EScaleUnit;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.fx.components.canvas.EDepthOrder;
import ch.schiller.fx.components.wavewidget.layout.curvelayout.GridLayerLayout;
import ch.schiller.fx.components.wavewidget.layout.curvelayout.ICurveLayerLayout;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Insets;
import javafx.scene.paint.Color;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * CurveGroupLayer Layer.<br>
 * -> Switchable layout for the drawing. See {@link GridLayerLayout}<br>
 * -> Scale for mm/s and mm/height. Drawing the scale can be changed.<br>
 * -> EScaleUnit: unit used to display the y-axis scale.
 */
public final class CurveGroupLayer extends GroupLayer {

    /**
     * Bound into the scale layer's color, so it only has a visible effect when the scale layer was
     * created.
     */
    private final ObjectProperty<Color> scaleColor = new SimpleObjectProperty<>(Color.BLUE);
    private final ObjectProperty<Color> textColor = new SimpleObjectProperty<>(Color.BLACK);
    /**
     * Bound into both the scale text layer and the metadata info layer, so one setting changes
     * both texts.
     */
    private final DoubleProperty fontSize = new SimpleDoubleProperty(3.0);

    /**
     * Starts empty; the constructor fills it only after its change listener is registered, so the
     * listener also calls createLayers for the first layout.
     */
    private final ObjectProperty<ICurveLayerLayout> curveLayerLayout = new SimpleObjectProperty<>();
    /**
     * Defaults of 25 mm/s and 10 mm per y unit. The scale layer binds to these properties, while
     * the other drawing layers receive the values through the listeners set up in the constructor.
     */
    private final DoubleProperty mmPerSecond = new SimpleDoubleProperty(25.0);
    private final DoubleProperty mmPerY = new SimpleDoubleProperty(10.0);
    /**
     * Fixed at construction and used only to build the scale text.
     */
    private final EScaleUnit yAxisScaleUnit;

    private final MetaDataInfoLayer metaDataInfoLayer;
    /**
     * Scale and its describing text. Only set when the scale layer is used.
     */
    private ScaleLayer scaleLayer;
    /**
     * Stays null when the group is built without a scale, which is why getScaleTextLayer is marked
     * nullable.
     */
    private TextLayer scaleTextLayer;

    public CurveGroupLayer(boolean useScaleLayer, EScaleUnit yAxisScaleUnit) {
        this.yAxisScaleUnit = yAxisScaleUnit;
        if (useScaleLayer) {
            scaleLayer = new ScaleLayer();


            scaleTextLayer = new TextLayer();
            // Insets take top, right, bottom, left, so this leaves 10 at the bottom and 10 at the
            // left, matching the LEFT/BOTTOM alignment below and placing the text in the
            // lower-left corner.
            scaleTextLayer.setInsets(new Insets(0.0, 0.0, 10.0, 10.0));

            scaleTextLayer.setHorizontalAlign(EHorizontalAlign.LEFT);
            scaleTextLayer.setVerticalAlign(EVerticalAlign.BOTTOM);

            scaleLayer.mmPerYProperty().bind(mmPerY);
            scaleLayer.mmPerSecondProperty().bind(mmPerSecond);

            super.addLayer(EDepthOrder.SCALE.getLayerZ(), scaleLayer, null);
            super.addLayer(EDepthOrder.SCALE.getLayerZ(), scaleTextLayer, null);
            // Must run after scaleTextLayer is created, because updateScaleInfo writes to it. With
            // the defaults, the first text is built from 25 mm/s and 10 mm per y unit.
            updateScaleInfo();

            scaleLayer.colorProperty().bind(scaleColor);
            scaleTextLayer.fontSizeProperty().bind(fontSize);
            scaleTextLayer.colorProperty().bind(textColor);
        }

        metaDataInfoLayer = new MetaDataInfoLayer();
        metaDataInfoLayer.fontSizeProperty().bind(fontSize);
        metaDataInfoLayer.colorProperty().bind(textColor);

        // JavaFX change listeners fire only when the value actually differs, so setting the same
        // layout again neither clears nor recreates anything.
        curveLayerLayout.addListener((observable, oldValue, newValue) -> {
            if (oldValue != null) {
                oldValue.sampleList2DProperty().set(null);
            }
            if (newValue != null) {
                newValue.createLayers();
            }
        });

        // Setting the layout here fires the listener above, so the default grid layout builds its
        // layers during construction.
        curveLayerLayout.set(new GridLayerLayout(this, DefaultCurveLayerFactory.offlineFactory(), 1, 1));

        // Pushes the new value into each nested absolute drawing layer. The scale text is
        // refreshed only when the scale exists, since scaleTextLayer is null otherwise.
        mmPerY.addListener((observable, oldValue, newValue) -> {
            for (AbstractAbsoluteDrawingLayer layer : getLayers(AbstractAbsoluteDrawingLayer.class, true)) {
                layer.setMmPerY(newValue.doubleValue());
            }
            if (useScaleLayer) {
                updateScaleInfo();
            }
        });
        mmPerSecond.addListener((observable, oldValue, newValue) -> {
            for (AbstractAbsoluteDrawingLayer layer : getLayers(AbstractAbsoluteDrawingLayer.class, true)) {
                layer.setMmPerSecond(newValue.doubleValue());
            }
            if (useScaleLayer) {
                updateScaleInfo();
            }
        });

        // The metadata info layer is always added, with or without a scale, at the same depth as
        // the scale layers.
        super.addLayer(EDepthOrder.SCALE.getLayerZ(), metaDataInfoLayer);
    }

    /**
     * Goes through the property, so the layout listener clears the previous layout and builds the
     * new one.
     */
    public void setCurveLayerLayout(@Nonnull ICurveLayerLayout curveLayerLayout) {
        this.curveLayerLayout.set(curveLayerLayout);
    }

    /**
     * @return the current layout
     */
    @Nonnull
    public ICurveLayerLayout getCurveLayerLayout() {
        return curveLayerLayout.get();
    }

    public ObjectProperty<ICurveLayerLayout> curveLayerLayoutProperty() {
        return curveLayerLayout;
    }

    private void updateScaleInfo() {
        // The text is derived from the unit's y-axis display value, the unit itself and the
        // current mm/s and mm per y values, so it must be refreshed after either value changes.
        scaleTextLayer.setText(ScaleLayer.getScaleText(yAxisScaleUnit.displayYAxis(), yAxisScaleUnit, mmPerSecond.get(), mmPerY.get()));
    }

    public DoubleProperty fontSizeProperty() {
        return fontSize;
    }

    public double getFontSize() {
        return fontSize.get();
    }

    public void setFontSize(double fontSize) {
        this.fontSize.set(fontSize);
    }


    /**
     * The text/label color
     *
     * @return the label text color.
     */
    public ObjectProperty<Color> textColorProperty() {
        return textColor;
    }

    public Color getTextColor() {
        return textColor.get();
    }

    public void setTextColor(Color textColor) {
        this.textColor.set(textColor);
    }

    /**
     * The color used to draw the scale.
     */
    public ObjectProperty<Color> scaleColorProperty() {
        return scaleColor;
    }

    public Color getScaleColor() {
        return scaleColor.get();
    }

    public void setScaleColor(Color scaleColor) {
        this.scaleColor.set(scaleColor);
    }

    /**
     * Horizontal scale. (e.g. 25mm/s)
     */
    public void setMmPerSecond(double mmPerSecond) {
        this.mmPerSecond.set(mmPerSecond);
    }

    public double getMmPerSecond() {
        return mmPerSecond.get();
    }

    public DoubleProperty mmPerSecondProperty() {
        return mmPerSecond;
    }

    /**
     * Vertical scale in mm per y unit.
     */
    public void setMmPerY(double mmPerY) {
        this.mmPerY.set(mmPerY);
    }

    public double getMmPerY() {
        return mmPerY.get();
    }

    public DoubleProperty mmPerYProperty() {
        return mmPerY;
    }

    /**
     * Controls whether the scale should be drawn.
     *
     * @param visible whether the scale should be drawn.
     */
    public void setScaleVisible(boolean visible) {
        // Dereferences scaleLayer, so this only works on a group constructed with useScaleLayer
        // set to true.
        scaleLayer.setVisible(visible);
    }

    public boolean isScaleVisible() {
        return scaleLayer.isVisible();
    }

    /**
     * @return the text describing the current scale setting. If {@code null} no such text is drawn.
     */
    @Nullable
    public TextLayer getScaleTextLayer() {
        // Returns null when the group was built without a scale.
        return scaleTextLayer;
    }

    /**
     * Convenience method for {@code this.getScaleTextLayer().setVisible(visible)}.
     *
     * @param visible whether a scale text should be drawn
     */
    public void setScaleTextVisible(boolean visible) {
        // Like setScaleVisible, this requires the group to have been constructed with the scale
        // layers.
        scaleTextLayer.setVisible(visible);
    }

    public boolean isScaleTextVisible() {
        return scaleTextLayer.isVisible();
    }

    /**
     * Controls whether the bandwidth is shown in the meta data info.
     * @param displayBandwidth display the bandwidth
     */
    public void setBandwidthInfoVisible(boolean displayBandwidth) {
        // Only affects the metadata info layer; the curve layers are untouched.
        metaDataInfoLayer.setDisplayBandwidth(displayBandwidth);
    }

    public void setMetaDataInfoVisible(boolean visible) {
        metaDataInfoLayer.setVisible(visible);
    }

    public boolean isMetaDataInfoVisible() {
        return metaDataInfoLayer.isVisible();
    }

    public void setMetaData(SignalMetaData2D metaData) {
        // The metadata is only forwarded to the info text layer; the curve layers do not receive
        // it through this method.
        metaDataInfoLayer.setMetaData(metaData);
    }

    public EScaleUnit getYAxisScaleUnit() {
        return yAxisScaleUnit;
    }
}

package ch.schiller.fx.components.wavewidget.layout;

import ch.schiller.fx.components.canvas.IDrawingLayer;

import javafx.geometry.Insets;

/**
 * Strategy a group layer uses to position its child layers. Padding and gap are in pixels and are
 * read each time a layout runs.
 */
public interface ILayerLayout {

    /**
     * Allows the layout to align the layered display items contained by a group drawable layer inside the group layer
     * bounds.
     * <p>
     * Implementers are expected to call {@link IDrawingLayer#setBounds} individually to manually align the layered
     * charts within the reference bounds of the containing chart group object as defined by the
     * {@link IDrawingLayer#getBounds()} method (if applicable, the {@link #getPadding() padding} as defined in the
     * layout object is also taken into account).
     * 
     */
    // Implementers may use some auxiliary methods found in the Layers object to keep code simple and avoid
    // duplication...
    void layout(IDrawingLayer drawingLayer);

    /**
     * Associates a bound child with a set of layout constraints.
     */
    void addLayoutLayer(IDrawingLayer layer, Object constraints);

    /**
     * Sets the <em>outer</em> padding of the layout, i.e. defines the outer margin to the containing parent.
     * 
     * @param padding
     *            the padding to use (not <code>null</code>)
     */
    void setPadding(Insets padding);

    /**
     * Returns the last value passed to setPadding. Callers read its left, right, top and bottom
     * directly, so it should not be null.
     */
    Insets getPadding();

    /**
     * Sets the <em>inner</em> padding of the layout, i.e. defines the gap between two chart (row or column).
     * 
     * @param gap
     *            the gap to use in pixels
     */
    void setGap(int gap);

    /**
     * With n columns or rows, n - 1 gaps are added between them.
     */
    int getGap();

}

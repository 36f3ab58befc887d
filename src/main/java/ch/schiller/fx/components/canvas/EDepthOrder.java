package ch.schiller.fx.components.canvas;

/**
 * Draw order constant, determining the stacking order of the various UI
 * elements: a layer with higher z value will be drawn over any other layer
 * with lower z.
 */
public enum EDepthOrder {
    /**
     * Higher values are drawn on top. BACKGROUND is negative, so it stays below any layer added at
     * 0 or above. The gaps of 100 leave values free between the constants.
     */
    BACKGROUND(-100),
    SCALE(100),
    CURVE(200),
    MARKERS(300),
    MEASURE(400);

    private final int layerZ;

    EDepthOrder(final int layerZ) {
        this.layerZ = layerZ;
    }

    public int getLayerZ() {
        return layerZ;
    }
}

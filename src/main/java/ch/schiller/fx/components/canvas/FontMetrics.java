/*
 * Measures text for one font with an offscreen Text node: line height, ascent and descent are
 * fixed in the constructor, widths and bounds per call.
 */
package ch.schiller.fx.components.canvas;

import javafx.geometry.Bounds;
import javafx.geometry.Dimension2D;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

public final class FontMetrics {

  private final Text textMeasurer = new Text();
  private final float ascent;
  private final float descent;
  private final float lineHeight;

  public FontMetrics(Font fnt) {
    this.textMeasurer.setFont(fnt);
    final Bounds bounds = textMeasurer.getLayoutBounds();
    this.lineHeight     = (float) bounds.getHeight();
    // Layout bounds put the baseline at y 0 with minY negative above it, so negating minY gives
    // the ascent.
    this.ascent         = (float) -bounds.getMinY();
    this.descent        = (float) bounds.getMaxY();
  }

  public float getAscent() {
    return ascent;
  }

  public float getDescent() {
    return descent;
  }

  public float getLineHeight() {
    return lineHeight;
  }

  /**
   * Synchronized because each call rewrites the single shared Text, and instances are shared
   * through a static cache.
   */
  public synchronized float computeStringWidth(String txt) {
    textMeasurer.setText(txt);
    return (float)textMeasurer.getLayoutBounds().getWidth();
  }

  public synchronized Dimension2D getStringBounds(String txt) {
    textMeasurer.setText(txt);
    Bounds bounds = textMeasurer.getLayoutBounds();
    return new Dimension2D(bounds.getWidth(), bounds.getHeight());
  }
}

/*
 * Adapts a JavaFX GraphicsContext to IGraphicsContext by forwarding most calls, and keeps a little
 * state of its own: a running scale factor, the line width saved by setStroke, and a FontMetrics
 * cache shared by every instance. FXLayeredCanvas creates one per pulse and hands it to the layer
 * tree.
 */
package ch.schiller.fx.components.canvas;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javafx.geometry.Dimension2D;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

public final class CanvasGraphicsContext implements IGraphicsContext {

  /**
   * Static and concurrent, so all instances reuse one FontMetrics per Font; requireNonNull makes a
   * null font throw instead of becoming a key.
   */
  private final static Map<Font, FontMetrics> FONT_METRICS_CACHE = new ConcurrentHashMap<>();

  private final GraphicsContext context;
  /**
   * Only the width in effect just before the latest setStroke is kept, so each setStroke pairs
   * with one clearStroke.
   */
  private double savedLineWidth;
  private float scale = 1.0f;

  public CanvasGraphicsContext(GraphicsContext context) {
    this.context = context;
  }

  @Override
  public FontMetrics getFontMetrics(Font font) {
    return FONT_METRICS_CACHE
        .computeIfAbsent(Objects.requireNonNull(font), (k) -> new FontMetrics(k));
  }

  @Override
  public void scale(float scale) {
    // Tracks the product of all factors applied: scale(2) then scale(1.5) gives getScale() of 3.
    this.scale *= scale;
    this.context.scale(scale, scale);
  }

  @Override
  public float getScale() {
    return scale;
  }

  @Override
  public void translate(float x, float y) {
    this.context.translate(x, y);
  }

  @Override
  public void drawLine(float x1, float y1, float x2, float y2) {
    this.context.strokeLine(x1, y1, x2, y2);
  }

  @Override
  public void beginPath() {
    this.context.beginPath();
  }

  @Override
  public void moveTo(float x1, float y1) {
    this.context.moveTo(x1, y1);
  }

  @Override
  public void lineTo(float x1, float y1) {
    this.context.lineTo(x1, y1);
  }

  @Override
  public void stroke() {
    this.context.stroke();
  }

  @Override
  public void fill() {
    this.context.fill();
  }

  @Override
  public void fillOval(float x, float y, float width, float height) {
    this.context.fillOval(x, y, width, height);
  }

  @Override
  public void drawArrow(float x1, float y1, float x2, float y2, float width, float length,
                        boolean drawLine) {
    if (drawLine) {
      drawLine(x1, y1, x2, y2);
    }

    AffineTransform at = new AffineTransform();
    at.translate(x2, y2);
    // rotate(vecx, vecy) aligns local x with the line direction, so the origin is the arrow tip
    // and negative x points back toward (x1, y1).
    at.rotate((x2 - x1), (y2 - y1));

    Point2D point1 = at.transform(new Point2D.Float(0, 0), null);
    // Base corners sit length behind the tip and width/2 to each side; from (0,0) to (20,0) with
    // length 10 and width 6 the triangle is (20,0), (10,-3), (10,3).
    Point2D point2 = at.transform(new Point2D.Float(-length, -width / 2), null);
    Point2D point3 = at.transform(new Point2D.Float(-length, +width / 2), null);

    this.context.beginPath();
    this.context.moveTo((float) point1.getX(), (float) point1.getY());
    this.context.lineTo((float) point2.getX(), (float) point2.getY());
    this.context.lineTo((float) point3.getX(), (float) point3.getY());
    this.context.fill();
  }

  @Override
  public void setFont(Font font) {
    this.context.setFont(font);
  }

  @Override
  public Font getFont() {
    return this.context.getFont();
  }

  @Override
  public void drawString(String text, float x, float y) {
    this.context.fillText(text, x, y);
  }

  @Override
  public Dimension2D getStringBounds(String text) {
    return getFontMetrics(getFont()).getStringBounds(text);
  }

  @Override
  public void fillRect(float x, float y, float width, float height) {
    context.fillRect(x, y, width, height);
  }

  @Override
  public void intersectClip(float x, float y, float width, float height) {
    // beginPath drops any earlier path so only this rectangle becomes the clip, which JavaFX
    // intersects with the current clip until restoreState.
    context.beginPath();
    context.rect(x, y, width, height);
    context.clip();
  }

  @Override
  public void saveState() {
    context.save();
  }

  @Override
  public void restoreState() {
    context.restore();
  }

  @Override
  public void setStroke(float width) {
    savedLineWidth = context.getLineWidth();
    this.context.setLineWidth(width);
  }

  @Override
  public void clearStroke() {
    this.context.setLineWidth(savedLineWidth);
  }

  @Override
  public void setColor(Color color) {
    // Stroke and fill share one color so lines, text and filled shapes match.
    this.context.setStroke(color);
    this.context.setFill(color);
  }

  @Override
  public void drawImage(Image image, float dx, float dy, float dx2, float dy2,
                        float sx, float sy, float sx2, float sy2) {
    // Turns corner pairs into position and size, puts source before destination as GraphicsContext
    // expects, and moves the destination back half a pixel to cancel the (0.5, 0.5) translation
    // applied before layers draw.
    context.drawImage(image, sx, sy, sx2 - sx, sy2 - sy, dx - 0.5, dy - 0.5, dx2 - dx, dy2 - dy);
  }
}

package ch.schiller.fx.components.wavewidget.layer;

import ch.schiller.fx.components.canvas.IGraphicsContext;
import ch.schiller.fx.components.canvas.Rect2D;

/**
 * Container for multiple sub layers. Just use this to group multiple
 * {@link ch.schiller.fx.components.canvas.IDrawingLayer}.
 *
 *
 */
public class GroupLayer extends AbstractDrawingLayer {

  /**
   * Draws nothing itself; only its sub layers paint.
   */
  @Override
  protected void drawLayer(IGraphicsContext graphics, Rect2D drawingRect) {
    // Empty default
  }

}

/*
 * Hosts a single Canvas inside a Pane and paints it from a tree of drawing layers rooted at a
 * RootLayer. Repaint calls only record dirty regions in a RepaintManager; an AnimationTimer,
 * running only while the canvas is in a scene, collects them on each pulse and redraws each region
 * with its own clip. Pane layout resizes the canvas and the root layer's bounds and then lays out
 * the layers. The font is a CSS-styleable property whose changes are forwarded to the canvas,
 * forcing a full repaint.
 */
package ch.schiller.fx.components.canvas;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javafx.animation.AnimationTimer;
import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.css.CssMetaData;
import javafx.css.FontCssMetaData;
import javafx.css.Styleable;
import javafx.css.StyleableObjectProperty;
import javafx.css.StyleableProperty;
import javafx.scene.Scene;
import javafx.scene.canvas.Canvas;
import javafx.scene.layout.Pane;
import javafx.scene.text.Font;

public final class FXLayeredCanvas extends Pane implements ILayeredCanvas {

  private final SchillerCanvas fxCanvas;
  private final IDrawingLayer rootLayer;
  private ObjectProperty<Font> font;

  public FXLayeredCanvas(int dpiX, int dpiY) {
    rootLayer = new RootLayer(this, dpiX, dpiY);
    fxCanvas = new SchillerCanvas();
    fxCanvas.setRootLayer(rootLayer);
    getChildren().add(fxCanvas);
    getStyleClass().add("schiller-canvas");

    // Calling fontProperty() here creates the property early, so later font changes, including
    // those from CSS, reach the canvas.
    fontProperty().addListener(o -> fxCanvas.setFont(getFont()));
  }

  @Override
  protected void layoutChildren() {
    super.layoutChildren();
    fxCanvas.setWidth(getWidth());
    fxCanvas.setHeight(getHeight());
    // The root bounds must match the new size before doLayout, since layer layouts start from
    // them.
    rootLayer.setBounds(new Rect2D(0, 0, getWidth(), getHeight()));
    doLayout();
  }

  @Override
  public Pane getCanvas() {
    return this;
  }

  @Override
  public IDrawingLayer getRootLayer() { return rootLayer; }

  @Override
  public <T extends IDrawingLayer> List<T> getLayers(Class<T> layerClass, boolean recursive) {
    return rootLayer.getLayers(layerClass, recursive);
  }

  @Override
  public void addLayer(final int layerZ, final IDrawingLayer layer) {
    rootLayer.addLayer(layerZ, layer);
  }

  @Override
  public void removeLayer(final IDrawingLayer layer) {
    rootLayer.removeLayer(layer);
  }

  @Override
  public void removeLayers(final Collection<? extends IDrawingLayer> layers) {
    for (IDrawingLayer layer : layers)
      removeLayer(layer);
  }

  @Override
  public void doLayout() {
    rootLayer.layoutLayers();
  }

  @Override
  public void repaint(int x, int y, int width, int height) {
    fxCanvas.repaint(x, y, width, height);
  }

  final public ObjectProperty<Font> fontProperty() {
    if (font == null) {
      // Created lazily; getFont returns the default font without creating it.
      font = new StyleableObjectProperty<>(Font.getDefault()) {

        @Override
        public void set(Font value) {
          Font oldValue = get();
          // Equal values are ignored, so no invalidation fires and no needless full repaint
          // follows.
          if (value == null ? oldValue != null : !value.equals(oldValue)) {
            super.set(value);
          }
        }

        @Override
        public CssMetaData<FXLayeredCanvas, Font> getCssMetaData() {
          return FXLayeredCanvas.StyleableProperties.FONT;
        }

        @Override
        public Object getBean() {
          return FXLayeredCanvas.this;
        }

        @Override
        public String getName() {
          return "font";
        }
      };
    }
    return font;
  }

  final public void setFont(Font value) {
    fontProperty().setValue(value);
  }

  final public Font getFont() {
    return (font == null) ? Font.getDefault() : font.getValue();
  }


  @Override
  public List<CssMetaData<? extends Styleable, ?>> getCssMetaData() {
    List<CssMetaData<? extends Styleable, ?>> cssMetaData = new ArrayList<>(super.getCssMetaData());
    cssMetaData.addAll(FXLayeredCanvas.StyleableProperties.STYLEABLES);
    return cssMetaData;
  }

  private static final class StyleableProperties {

    private static final FontCssMetaData<FXLayeredCanvas> FONT = new FontCssMetaData<>("-fx-font", Font.getDefault()) {
      @Override
      public boolean isSettable(FXLayeredCanvas n) {
        // CSS may set the font unless the property is bound.
        return n.font == null || !n.font.isBound();
      }

      @Override
      public StyleableProperty<Font> getStyleableProperty(FXLayeredCanvas n) {
        // The cast holds because fontProperty() always creates a StyleableObjectProperty.
        return (StyleableProperty<Font>) n.fontProperty();
      }
    };
    private static final List<CssMetaData<? extends Styleable, ?>> STYLEABLES =
            Collections.singletonList(FONT);
  }

  private static final class SchillerCanvas extends Canvas {

    private final RepaintManager repaintMgr;
    /**
     * Built in the field initializer so it already exists when the constructor's scene listener
     * runs.
     */
    private final AnimationTimer pulseListener = createAnimationTimer();
    private IDrawingLayer rootLayer;
    private Font font;

    SchillerCanvas() {
      repaintMgr = new RepaintManager();
      // The timer runs only while the canvas is in a scene, so detached canvases stop polling for
      // dirty regions.
      sceneProperty().addListener((ChangeListener<Scene>) (observable, oldScene, newScene) -> {
        if (newScene == null)
          pulseListener.stop();
        else
          pulseListener.start();
      });
    }

    public final void setFont(Font value) {
      font = value;
      // A font change can affect any text, so the whole canvas is marked dirty.
      repaint(0, 0, getWidth(), getHeight());
    }

    public final Font getFont() {
      return font;
    }

    void setRootLayer(final IDrawingLayer root) {
      rootLayer = root;

      // Force first repaint
      repaint(0, 0, getWidth(), getHeight());
    }

    void repaint(double x, double y, double width, double height) {
      // Only records the region; drawing happens on the next pulse, so several calls within one
      // frame are painted together.
      repaintMgr.markDirty(x, y, width, height);
    }

    // Expand the dirty rectangle outwards to whole-pixel bounds.
    private void widenRectToIntegerBounds(final Rect2D.MutableRect2D rect) {
      // The fraction is removed from x and y and added to width and height, then sizes with a
      // fraction round up: x 2.3, width 4.5 becomes x 2, width 4.8, then 5.
      double xoffset = rect.x - (int) rect.x;
      double yoffset = rect.y - (int) rect.y;

      rect.x -= xoffset;
      rect.y -= yoffset;
      rect.width += xoffset;
      if (rect.width - (int) rect.width > 0)
        rect.width = (int) (rect.width + 1);
      rect.height += yoffset;
      if (rect.height - (int) rect.height > 0)
        rect.height = (int) (rect.height + 1);
    }

    private AnimationTimer createAnimationTimer() {
      return new AnimationTimer() {
        @Override
        public void handle(long now) {
          pulse();
        }

        // Repaint all regions marked dirty since the last pulse
        private void pulse() {
          if (rootLayer == null)
            return;

          // Takes the regions gathered since the previous pulse; an empty list means nothing to
          // draw.
          final List<Rect2D.MutableRect2D> dirtyRegions = repaintMgr.swapDirtyRegionList();
          if (dirtyRegions.isEmpty())
            return;

          // A fresh context each pulse, with the canvas font and a line width of 1 set before any
          // layer draws.
          final CanvasGraphicsContext context = new CanvasGraphicsContext(getGraphicsContext2D());
          context.setFont(font);
          context.setStroke(1.0f);

          for (Rect2D.MutableRect2D rect : dirtyRegions) {
            widenRectToIntegerBounds(rect);

            // Each region saves and restores state, so its clip and translation never carry into
            // the next region, even if a layer throws.
            context.saveState();
            try {
              context.intersectClip((float) rect.x, (float) rect.y, (float) rect.width, (float) rect.height);
              // The half-pixel shift puts 1-pixel lines drawn at integer coordinates on pixel
              // centers, so they stay sharp.
              context.translate(0.5f, 0.5f);
              rootLayer.draw(context, rect);
            } finally {
              context.restoreState();
            }
          }
        }
      };
    }
  }
}

package ch.schiller.ui;

import javafx.animation.Interpolator;
import javafx.animation.ParallelTransition;
import javafx.animation.Transition;
import javafx.animation.TranslateTransition;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.CacheHint;
import javafx.scene.Node;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.shape.Rectangle;
import javafx.util.Duration;

import javax.annotation.Nullable;

/**
 * The slide pane shows a specific content and switches to a different content when it is needed. It performs a 
 * slide animation, that looks similar to a slide show.
 */
public final class SlidePane extends StackPane {

  /**
   * Milliseconds.
   */
  private static final int DEFAULT_ANIMATION_DURATION = 250;
  private final ObjectProperty<Region> contentProperty = new SimpleObjectProperty<>();
  private final BooleanProperty animationInProgressProperty = new SimpleBooleanProperty(false);
  /**
   * When true, views that were slid out stay as hidden children and are reused when slid in again;
   * when false they are removed.
   */
  private final boolean cacheViews;
  private final Duration animationDuration;
  private Transition runningTransition;

  /**
   * Instantiates a new slide pane with the specified cache.
   * 
   * @param cacheViews
   *          the cache.
   */
  public SlidePane(boolean cacheViews) {
    this(cacheViews, Duration.millis(DEFAULT_ANIMATION_DURATION));
  }

  /**
   * Instantiates a new slide pane having the specified animation duration.
   * 
   * @param cacheViews
   *          the cache.
   * @param animationDuration
   *          the animation duration.
   */
  public SlidePane(boolean cacheViews, Duration animationDuration) {
    this.setId("SlidePane");
    this.cacheViews = cacheViews;
    this.animationDuration = animationDuration;
    getStyleClass().add("slidepane");

    // Clip the content to the bounds of this pane
    Rectangle clipRect = new Rectangle();
    // The clip follows the pane size so content moving in or out is not drawn outside the pane.
    clipRect.widthProperty().bind(widthProperty());
    clipRect.heightProperty().bind(heightProperty());
    setClip(clipRect);
  }

  Region getContent() {
    return contentProperty.get();
  }

  /**
   * Sets the content.
   * 
   * @param content
   *          the content to set.
   */
  public void setContent(Region content) {
    // Also removes views kept when cacheViews is true.
    clear();
    if (content != null) {
      getChildren().add(content);
      // Width follows the pane; this binding is removed again before the node is taken out of the
      // children.
      content.prefWidthProperty().bind(widthProperty());
    }
    contentProperty.set(content);
  }

  /**
   * Clears this view.
   */
  public void clear() {
    for (Node node : getChildren()) {
      if (node instanceof Region) {
        ((Region) node).prefWidthProperty().unbind();
      }
    }
    getChildren().clear();
    contentProperty.set(null);
  }

  ReadOnlyObjectProperty<Region> contentProperty() {
    return contentProperty;
  }

  /**
   * Slides the new content to the screen from the left.
   * 
   * @param newContent
   *          the new content.
   */
  public void slideFromLeft(Region newContent) {
    // The pane's own width is read, so an empty pane works too. Example: a pane 800 px wide makes
    // the new content start at x = -800 while the old one moves to +800.
    slideIn(newContent, -getLayoutBounds().getWidth(), 0);
  }

  /**
   * Slides the new content to the screen from the right.
   * 
   * @param newContent
   *          the new content.
   */
  public void slideFromRight(Region newContent) {
    slideIn(newContent, getLayoutBounds().getWidth(), 0);
  }

  /**
   * Slides the new content from top.
   * 
   * @param newContent
   *          the new content.
   */
  public void slideFromTop(Region newContent) {
    slideIn(newContent, 0, -getLayoutBounds().getHeight());
  }

  /**
   * Slides the new content from the bottom.
   * 
   * @param newContent
   *          the new content.
   */
  public void slideFromBottom(Region newContent) {
    slideIn(newContent, 0, getLayoutBounds().getHeight());
  }

  void slideIn(@Nullable Region newContent, double x, double y) {
    // If we are already performing an animation, stop it and finish it immediately.
    if (isAnimationInProgress()) {
      // Transition.stop() does not fire onFinished, so the handler is called by hand to leave
      // children and content in their final state before the next slide starts.
      runningTransition.stop();
      runningTransition.getOnFinished().handle(null);
    }

    // Without current content there is nothing to slide away, so the new content is set without
    // animation.
    if (contentProperty.get() == null) {
      setContent(newContent);
    } else {
      // enable cache
      setCached(true, newContent);
      // Caching with CacheHint.SPEED is only on while the animation runs.
      setCached(true, contentProperty.get());

      // Only if the new content is not present as child, add it
      if (newContent != null) {
        // A cached view may still be a child; adding the same node twice would throw.
        if (!getChildren().contains(newContent)) {
          newContent.prefWidthProperty().bind(widthProperty());
          getChildren().add(newContent);
        }
        // Make the content visible
        newContent.setVisible(true);
      }

      // create transition
      runningTransition = createSlideInTransition(getContent(), newContent, x, y);
      // install callback
      runningTransition.setOnFinished(event -> transitionFinished(newContent));
      // start animation
      animationInProgressProperty.set(true);
      // The flag stays true until transitionFinished runs.
      runningTransition.play();
    }
  }

  /**
   * Creates a slide in transition with the specified parameters.
   * 
   * @param oldRegion
   *          the old visible content.
   * @param newRegion
   *          the new content.
   * @param fromX
   *          the x value, where the animation starts.
   * @param fromY
   *          the y value, where the animation starts.
   * @return the transition.
   */
  public Transition createSlideInTransition(@Nullable Region oldRegion, @Nullable Region newRegion, double fromX, double fromY) {
    ParallelTransition slideTransition = new ParallelTransition();
    // Move old view out of window
    if (oldRegion != null) {
      TranslateTransition translator1 = new TranslateTransition(animationDuration, oldRegion);
      translator1.setFromY(0);
      // The old view moves by the opposite offset. Example: fromX = 800 moves the new view from
      // 800 to 0 and the old view from 0 to -800.
      translator1.setToY(-fromY);
      translator1.setFromX(0);
      translator1.setToX(-fromX);
      translator1.setInterpolator(Interpolator.EASE_BOTH);
      slideTransition.getChildren().add(translator1);
    }
    // Move new view in window
    if (newRegion != null) {
      TranslateTransition translator2 = new TranslateTransition(animationDuration, newRegion);
      translator2.setFromY(fromY);
      translator2.setToY(0);
      translator2.setFromX(fromX);
      translator2.setToX(0);
      translator2.setInterpolator(Interpolator.EASE_BOTH);
      slideTransition.getChildren().add(translator2);
    }
    return slideTransition;
  }

  /**
   * The outgoing view is removed, or only hidden when caching; after that the new view becomes the
   * content, which may be null.
   */
  private void transitionFinished(Region newContent) {
    if (!cacheViews) {
      if (contentProperty.get() != null) {
        contentProperty.get().prefWidthProperty().unbind();
        getChildren().remove(contentProperty.get());
      }
    } else {
      // Hide the old view
      contentProperty.get().setVisible(false);
    }
    // disable cache
    setCached(false, newContent);
    setCached(false, contentProperty.get());
    contentProperty.set(newContent);
    animationInProgressProperty.set(false);

  }

  private void setCached(boolean cached, @Nullable Node node) {
    if (node != null) {
      node.setCache(cached);
      node.setCacheHint(cached ? CacheHint.SPEED : CacheHint.DEFAULT);
    }
  }

  /**
   * Checks if is an animation is still in progress.
   * 
   * @return true if animation is running.
   */
  public boolean isAnimationInProgress() {
    return animationInProgressProperty.get();
  }

  ReadOnlyBooleanProperty animationInProgressProperty() {
    return animationInProgressProperty;
  }
}

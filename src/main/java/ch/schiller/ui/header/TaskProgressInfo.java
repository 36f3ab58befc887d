/*
 * Header icon that mirrors one background task. It pulses while the task runs, then takes the
 * success or failed pseudo-class and fades out over three seconds, after which the registered
 * onFinished callback runs. Both animations act on this pane's opacity and are created once per
 * instance, so a task that runs again restarts them from the beginning.
 */
package ch.schiller.ui.header;

import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconView;

import java.util.Objects;

import javafx.animation.Animation;
import javafx.animation.FadeTransition;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.css.PseudoClass;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

public class TaskProgressInfo extends StackPane implements IHeaderInfo {

   private static final PseudoClass SUCCESS = PseudoClass.getPseudoClass("success"); //$NON-NLS-1$
   private static final PseudoClass FAILED = PseudoClass.getPseudoClass("failed"); //$NON-NLS-1$
   /**
    * Field initializers run before the constructor body, so both animations exist before the task
    * handlers are registered.
    */
   private final Animation saveAnimation = createSaveAnimation();
   private final Animation fadeoutAnimation = createFadeoutAnimation();
   /**
    * Run at the end of the fade-out, which calls it directly, so it has to be set before the task
    * finishes.
    */
   private Runnable onFinished;

   public TaskProgressInfo(Task<?> saveTask, ESchillerIcon icon) {
      getChildren().add(new SchillerIconView(icon));
      getStyleClass().add("task-headerinfo"); //$NON-NLS-1$
      saveTask.addEventHandler(WorkerStateEvent.WORKER_STATE_RUNNING, this::taskStarted);
      // Filters run before handlers registered on the task, so the pseudo-class and fade-out are
      // set before other listeners see the same event.
      saveTask.addEventFilter(WorkerStateEvent.WORKER_STATE_SUCCEEDED, this::taskSuccess);
      saveTask.addEventFilter(WorkerStateEvent.WORKER_STATE_FAILED, this::taskFailed);
   }

   public void setOnFinished(Runnable onFinished) {
      this.onFinished = Objects.requireNonNull(onFinished);
   }

   private Animation createSaveAnimation() {
      // Dims from 1.0 to 0.5 opacity in 300 ms per cycle; with auto-reverse off, each new cycle
      // jumps back to full opacity.
      FadeTransition fadeTransition = new FadeTransition(Duration.millis(300), this);
      fadeTransition.fromValueProperty().set(1.0);
      fadeTransition.toValueProperty().set(0.5);
      fadeTransition.setCycleCount(Animation.INDEFINITE);
      return fadeTransition;
   }

   private Animation createFadeoutAnimation() {
      FadeTransition fadeTransition = new FadeTransition(Duration.millis(3000), this);
      fadeTransition.fromValueProperty().set(1.0);
      fadeTransition.toValueProperty().set(0.0);
      fadeTransition.setCycleCount(1);
      // Runs once, after the full 3000 ms fade from 1.0 to 0.0.
      fadeTransition.setOnFinished(event -> onFinished.run());
      return fadeTransition;
   }

   private void taskStarted(WorkerStateEvent event) {
      pseudoClassStateChanged(SUCCESS, false);
      pseudoClassStateChanged(FAILED, false);
      saveAnimation.playFromStart();
   }

   private void taskSuccess(WorkerStateEvent event) {
      pseudoClassStateChanged(SUCCESS, true);
      pseudoClassStateChanged(FAILED, false);
      // The pulse is stopped first so that it and the fade-out do not both drive the opacity.
      saveAnimation.stop();
      fadeoutAnimation.playFromStart();
   }

   private void taskFailed(WorkerStateEvent event) {
      pseudoClassStateChanged(SUCCESS, false);
      pseudoClassStateChanged(FAILED, true);
      saveAnimation.stop();
      fadeoutAnimation.playFromStart();
   }

}

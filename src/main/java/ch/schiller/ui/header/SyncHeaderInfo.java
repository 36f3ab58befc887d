/*
 * Upload status icon built from a refresh glyph and three overlays, all driven by the upload
 * manager. The glyph rotates while the manager reports uploading. A failure mark shows at the
 * bottom left while any upload has failed, and a check shows when the queue is empty and nothing
 * has failed. The number of queued uploads shows at the bottom right while the queue is not empty.
 */
package ch.schiller.ui.header;

import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconView;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.services.upload.RecordingUploadManager;

import javafx.animation.Animation;
import javafx.animation.Interpolator;
import javafx.animation.RotateTransition;
import javafx.animation.Transition;
import javafx.beans.binding.Bindings;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

public class SyncHeaderInfo extends StackPane implements IHeaderInfo {

   /**
    * Created once and reused, so each new upload phase replays the same rotation.
    */
   private final Transition syncAnimation;

   public SyncHeaderInfo(RecordingUploadManager uploadManager) {
      getStyleClass().add("sync-header-info"); //$NON-NLS-1$

      Node syncIcon = new SchillerIconView(ESchillerIcon.REFRESH);
      syncAnimation = createRotateTransition(syncIcon);
      getChildren().add(syncIcon);

      // Animate the icon
      uploadManager.uploadingProperty().addListener(
            (observable, oldValue, newValue) -> animateIcon(newValue.booleanValue()));

      // Error icon
      Node errorFlag = SchillerIconViewFactory.createGlyph(ESchillerIcon.TIMES_CIRCLE);
      errorFlag.getStyleClass().add("sync-errors"); //$NON-NLS-1$
      errorFlag.visibleProperty().bind(uploadManager.hasFailedUploads());
      StackPane.setAlignment(errorFlag, Pos.BOTTOM_LEFT);
      getChildren().add(errorFlag);

      // Indicator is shown if all samples are synced
      Node allSyncedIcon = SchillerIconViewFactory.createGlyph(ESchillerIcon.CHECK);
      allSyncedIcon.getStyleClass().add("all-synced"); //$NON-NLS-1$
      // The check and the failure mark exclude each other: a failed upload hides the check even
      // when the queue is empty.
      allSyncedIcon.visibleProperty().bind(Bindings
            .isEmpty(uploadManager.getUnmodifiableUploadQueue())
            .and(uploadManager.hasFailedUploads().not()));
      getChildren().add(allSyncedIcon);

      // Show number of samples to sync when at least one sample is not synced
      Label syncCount = new Label();
      syncCount.getStyleClass().add("sync-count"); //$NON-NLS-1$
      syncCount.visibleProperty()
            .bind(Bindings.isEmpty(uploadManager.getUnmodifiableUploadQueue()).not());
      // Text is the live queue size, for example three queued uploads show "3"; at zero the label
      // is hidden by the binding above.
      syncCount.textProperty().bind(
            Bindings.size(uploadManager.getUnmodifiableUploadQueue()).asString());
      StackPane.setAlignment(syncCount, Pos.BOTTOM_RIGHT);
      getChildren().add(syncCount);
   }

   private Transition createRotateTransition(Node node) {
      // One full turn per second, repeated at constant speed until stop is called.
      RotateTransition rotator = new RotateTransition(Duration.seconds(1));
      rotator.setFromAngle(0);
      rotator.setToAngle(360);
      rotator.setCycleCount(Animation.INDEFINITE);
      rotator.setInterpolator(Interpolator.LINEAR);
      rotator.setNode(node);
      return rotator;
   }

   private void animateIcon(boolean animate) {
      if (animate) {
         // playFromStart restarts the turn from 0 degrees even if a rotation is already running.
         syncAnimation.playFromStart();
      }
      else {
         syncAnimation.stop();
      }
   }

}

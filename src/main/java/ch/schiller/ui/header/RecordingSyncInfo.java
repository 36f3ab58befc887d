/*
 * Header indicator that appears only while the refresher reports unsynchronized or failed
 * recordings, with a tooltip that gives both counts. The refresher runs on the shared task
 * scheduler with a fixed delay. Every change to either count property re-evaluates visibility and
 * tooltip text, first moving onto the JavaFX thread when the change arrives from another thread.
 */
package ch.schiller.ui.header;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.services.TaskScheduler;
import ch.schiller.ui.tooltip.SemaTooltip;

import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.VBox;

/**
 * Recording sync information. This node is only visible when at least one recording is not
 * synchronized to the sema.
 */
public final class RecordingSyncInfo extends VBox implements IHeaderInfo {

   /**
    * The tooltip label's text is bound to this, so setting it here updates the tooltip.
    */
   private final StringProperty tooltipText = new SimpleStringProperty();
   private final IRecordingSyncInfoRefresh refresher;

   public RecordingSyncInfo(IRecordingSyncInfoRefresh refresher, int initDelayInSeconds,
         int intervalInSeconds) {
      this.refresher = refresher;
      getStyleClass().add("recording-sync-info");
      Node syncStateInfo = createSyncStateInfo();
      getChildren().add(syncStateInfo);
      setAlignment(Pos.CENTER);

      // Initial evaluation, so the node is shown or hidden by the current counts before the first
      // scheduled refresh.
      updateSyncInfoLabel();
      refresher.unsynchedRecordingCountProperty().addListener(e -> updateSyncInfoLabel());
      refresher.syncFailedRecordingCountProperty().addListener(e -> updateSyncInfoLabel());

      // Schedule refresher to run every update interval
      TaskScheduler.getInstance().scheduleWithFixedDelay(refresher, initDelayInSeconds,
            intervalInSeconds, TimeUnit.SECONDS);
   }

   private void updateSyncInfoLabel() {
      // Ensure to run into javafx thread
      if (!Platform.isFxApplicationThread()) {
         // Re-posts the whole method to the FX thread, since the count listeners may fire on the
         // scheduler's thread and scene nodes must be changed on the FX thread.
         Platform.runLater(() -> updateSyncInfoLabel());
      }
      else {
         int unsynced = refresher.unsynchedRecordingCountProperty().get();
         int failed = refresher.syncFailedRecordingCountProperty().get();
         // Hidden and unmanaged only when both counts are zero or below; for example 0 unsynced
         // and 2 failed still shows the icon. While hidden the tooltip text is not updated.
         if (unsynced <= 0 && failed <= 0) {
            setVisible(false);
            setManaged(false);
         }
         else {
            setVisible(true);
            setManaged(true);
            tooltipText.set(I18N.translate(RecordingSyncInfo.class,
                  "RecordingSyncInfo.Notification.Text", unsynced, failed)); //$NON-NLS-1$
         }
      }
   }

   private Node createSyncStateInfo() {
      Node icon = SchillerIconViewFactory.createStackedIcon(ESchillerIcon.REFRESH,
            ESchillerIcon.INFO_CIRCLE);
      icon.getStyleClass().add("sync-info");
      icon.setCursor(Cursor.HAND);

      // Configure tooltip
      Label tooltipLabel = new Label();
      tooltipLabel.textProperty().bind(tooltipText);
      Tooltip tooltip = new SemaTooltip(icon);
      tooltip.setGraphic(tooltipLabel);
      return icon;
   }
}

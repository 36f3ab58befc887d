/*
 * Shows an envelope icon while the order service holds a waiting recording order, and pops up a
 * notification that offers to start it. The notification appears each time a non-null waiting
 * order is set and again on each click of the icon. Its action closes the notification's popup and
 * then asks the service to start the ordered recording.
 */
package ch.schiller.ui.header;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.services.spi.order.IOrderService;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;
import javafx.stage.Popup;
import javafx.stage.Window;

import org.controlsfx.control.Notifications;
import org.controlsfx.control.action.Action;

/**
 * PresentationControl for waiting recording orders
 */
public final class RecordingOrderInfo extends VBox implements IHeaderInfo {

   private final IOrderService orderService;

   public RecordingOrderInfo(IOrderService orderService) {
      this.orderService = orderService;

      getStyleClass().add("recording-order-info");

      Node orderInfoView = createOrderInfoView();
      getChildren().add(orderInfoView);
      setAlignment(Pos.CENTER);
      // Only visible is bound, so the hidden icon still keeps its layout slot.
      orderInfoView.visibleProperty().bind(this.orderService.waitingOrderProperty().isNotNull());

      // Only a change to a non-null order notifies; clearing the order just hides the icon through
      // the binding above.
      this.orderService.waitingOrderProperty().addListener((observable, oldValue, newValue) -> {
         if (newValue != null) {
            showOrderNotification();
         }
      });
   }

   private Node createOrderInfoView() {
      Label infoLabel = SchillerIconViewFactory.createGlyph(ESchillerIcon.ENVELOPE);
      // An event filter runs before the label's own handlers, so the click is seen here even if a
      // handler on the label consumes it.
      infoLabel.addEventFilter(MouseEvent.MOUSE_CLICKED, event -> showOrderNotification());
      infoLabel.getStyleClass().add("icon-label");
      return infoLabel;
   }

   private void showOrderNotification() {
      String title = I18N.translate(RecordingOrderInfo.class,
            "RecordingOrderNotificationtHandler.Notification.Title"); //$NON-NLS-1$
      String text = I18N.translate(RecordingOrderInfo.class,
            "RecordingOrderNotificationtHandler.Notification.Text"); //$NON-NLS-1$
      String buttonText = I18N.translate(RecordingOrderInfo.class,
            "RecordingOrderNotificationtHandler.Notification.Button.Text"); //$NON-NLS-1$
      Action startAction = new Action(buttonText, event -> {
         // The action's event source is taken to be a node inside the notification window; hiding
         // that window closes the notification before the recording starts.
         hidePopup(event.getSource());
         orderService.startOrderedRecording();
      });

      Notifications.create()
            .title(title)
            .text(text)
            .action(startAction)
            .position(Pos.TOP_RIGHT)
            .showInformation();
   }

   private void hidePopup(Object source) {
      // Sources that are not nodes, and windows that are not popups, are ignored, so only a
      // notification shown in a popup is closed.
      if (source instanceof Node) {
         Node node = (Node) source;
         Window window = node.getScene().getWindow();
         if (window instanceof Popup) {
            window.hide();
         }
      }
   }
}

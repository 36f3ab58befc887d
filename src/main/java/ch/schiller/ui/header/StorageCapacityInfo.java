/*
 * Database icon in the header whose CSS pseudo-classes follow the storage capacity state, so the
 * stylesheet decides how each state looks. It listens to the capacity service and also applies the
 * current state once at construction. A notification is shown when the state moves from Empty
 * directly to AlmostFull.
 */
package ch.schiller.ui.header;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconView;
import ch.schiller.services.storage.EStorageCapacityState;
import ch.schiller.services.storage.IStorageCapacityService;

import javafx.css.PseudoClass;
import javafx.geometry.Pos;
import javafx.scene.layout.StackPane;

import org.controlsfx.control.Notifications;

public class StorageCapacityInfo extends StackPane implements IHeaderInfo {
   private static final PseudoClass STATE_EMPTY = PseudoClass.getPseudoClass("empty"); //$NON-NLS-1$
   private static final PseudoClass STATE_ALMOST_FULL = PseudoClass
         .getPseudoClass("almost-full"); //$NON-NLS-1$
   private static final PseudoClass STATE_FULL = PseudoClass.getPseudoClass("full"); //$NON-NLS-1$

   public StorageCapacityInfo(IStorageCapacityService storageCapacityService) {
      getStyleClass().add("storage-info"); //$NON-NLS-1$
      getChildren().add(new SchillerIconView(ESchillerIcon.DATABASE));

      // Listen to sema storage capacity changes
      storageCapacityService.capacityStateProperty()
            .addListener((observable, oldValue, newValue) -> updateCapacityInfoLabel(oldValue,
                  newValue));
      // Passing Empty as the old state means a service already at AlmostFull triggers the
      // notification right at construction; any other current state only sets the pseudo-classes.
      updateCapacityInfoLabel(EStorageCapacityState.Empty,
            storageCapacityService.capacityStateProperty().get());
   }

   private void updateCapacityInfoLabel(EStorageCapacityState oldState,
         EStorageCapacityState newState) {
      // Update pseudo classes
      pseudoClassStateChanged(STATE_EMPTY, newState == EStorageCapacityState.Empty);
      pseudoClassStateChanged(STATE_ALMOST_FULL, newState == EStorageCapacityState.AlmostFull);
      pseudoClassStateChanged(STATE_FULL, newState == EStorageCapacityState.Full);

      // Notify user about capacity if it goes from empty to "almostfull"
      if (newState == EStorageCapacityState.AlmostFull && oldState == EStorageCapacityState.Empty) {
         Notifications.create()
               .title(I18N.translate(StorageCapacityInfo.class,
                     "StorageCapacityInfo.Notification.Title")) //$NON-NLS-1$
               .text(I18N.translate(StorageCapacityInfo.class,
                     "StorageCapacityInfo.Notification.Message")) //$NON-NLS-1$
               .position(Pos.TOP_RIGHT).showInformation();
      }
   }

}

/*
 * A dialog that returns a ButtonType, built with an optional title, message and icon plus an id on
 * its dialog pane. Every constructor funnels into init, which sets the texts and transparent
 * styling. If an IApplicationWindow is registered, init also makes that window the owner and
 * toggles its dialog background while the dialog shows. Buttons are added afterwards through
 * addButton. showDialog and showDialogAndWait add Windows-specific handling for an iconified
 * owner.
 */
package ch.schiller.ui;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.commons.platform.PlatformUtils;

import java.util.Optional;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class FTDialog extends Dialog<ButtonType> {
    private static final String INFORMATION_ICON = "/ch/schiller/ui/dialog-information.png";
    private static final String WARNING_ICON = "/ch/schiller/ui/dialog-warning.png";
    private static final String DIALOG_ERROR = "/ch/schiller/ui/dialog-error.png";
    private static final String CONFIRM_ICON = "/ch/schiller/ui/dialog-confirm.png";

    /**
     * Header, text and graphic are cleared, and the given node becomes the pane content.
     */
    public FTDialog(final Node content, final String squishId) {
        init(null, null, null, squishId);
        getDialogPane().setContent(content);
    }

    public FTDialog(final String title, final String message, final Alert.AlertType type, final String squishId) {
        final Node icon;
        // Picks a bundled icon for each alert type; any other type, such as NONE, leaves the
        // graphic empty.
        switch (type) {
            case INFORMATION:
                icon = new ImageView(FTDialog.class.getResource(INFORMATION_ICON).toExternalForm());
                break;
            case WARNING:
                icon = new ImageView(FTDialog.class.getResource(WARNING_ICON).toExternalForm());
                break;
            case ERROR:
                icon = new ImageView(FTDialog.class.getResource(DIALOG_ERROR).toExternalForm());
                break;
            case CONFIRMATION:
                icon = new ImageView(FTDialog.class.getResource(CONFIRM_ICON).toExternalForm());
                break;
            default:
                icon = null;
                break;
        }
        init(title, message, icon, squishId);
    }

    public FTDialog(final String title, final Node icon, final String squishId) {
        init(title, null, icon, squishId);
    }

    public FTDialog(final String title, final String message, final Node icon, final String squishId) {
        init(title, message, icon, squishId);
    }

    /**
     * The button node exists only once its type is in the pane's button list, so lookupButton must
     * follow the add. The node gets the given id and is returned for further setup.
     */
    public final Node addButton(final ButtonType bt, final String squishId) {
        getDialogPane().getButtonTypes().add(bt);
        final Node button = getDialogPane().lookupButton(bt);
        button.setId(squishId);
        return button;

    }

    private void init(final String title, final String message, final Node icon, final String squishId) {
        setHeaderText(title);
        setContentText(message);
        setGraphic(icon);
        getDialogPane().setId(squishId);
        getDialogPane().getScene().setFill(Color.TRANSPARENT);

        // initStyle and initOwner must run before the dialog is first shown, which is why they are
        // called from the constructors.
        initStyle(StageStyle.TRANSPARENT);
        final Optional<IApplicationWindow> appWindow = ServiceLookup.lookupOptional(IApplicationWindow.class);

        // Without a registered window the dialog has no owner and no background handling.
        appWindow.ifPresent(window -> {
            initOwner(window.getScene().getWindow());
            setOnShowing(event -> window.showDialogBackground());
            setOnHiding(event -> window.hideDialogBackground());
        });

        getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
    }

    /**
     * On Windows, showing is deferred while the owner stage is iconified
     * and happens as soon as the stage is restored.
     */
    public void showDialog() {
        if (!PlatformUtils.IS_OS_WINDOWS) {
            super.show();
            return;
        }
        Stage stage = (Stage) getOwner();
        if (stage == null || !stage.isIconified()) {
            super.show();
            return;
        }
        // Fires when the owner is restored (iconified turns false), queues show on the FX thread
        // and removes itself, so the dialog is shown only once.
        ChangeListener<Boolean> listener = new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (!newValue) {
                    Platform.runLater(() -> show());
                    stage.iconifiedProperty().removeListener(this);
                }
            }
        };
        stage.iconifiedProperty().addListener(listener);
    }

    /**
     * On Windows, an iconified owner stage is restored before the dialog
     * is shown and waited for.
     */
    public Optional<ButtonType> showDialogAndWait() {
        if (!PlatformUtils.IS_OS_WINDOWS) {
            return super.showAndWait();
        }
        Stage stage = (Stage) getOwner();
        // showAndWait blocks until the dialog closes, so the owner is restored first rather than
        // waiting for a restore event.
        if (stage != null && stage.isIconified()) {
            stage.setIconified(false);
        }
        return super.showAndWait();
    }
}

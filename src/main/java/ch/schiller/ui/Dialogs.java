package ch.schiller.ui;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;

import java.util.Optional;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Service;
import javafx.concurrent.Worker.State;
import javafx.geometry.Pos;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

import javax.annotation.Nullable;

import org.controlsfx.control.Notifications;

/**
 * Static helpers for FTDialog dialogs and notification balloons.
 */
public final class Dialogs {

    /** ID of ok button. */
    private static final String OK_BUTTON_ID = "OkButton";

    /**
     * ctor.
     */
    private Dialogs() {
        // util ctor
    }

    /**
     * Shows an error dialog
     *
     * @param title dialog title
     * @param message message text
     * @param dialogId ID of this dialog
     * @return Dialog result
     */
    public static Optional<ButtonType> showError(@Nullable final String title, final String message, final String dialogId) {
        final FTDialog dialog = new FTDialog(title, message, AlertType.ERROR, dialogId);
        // OK_DONE marks it as the default button; its text is translated.
        final ButtonType okButton = new ButtonType(I18N.translate(Dialogs.class, "Dialogs.ConfirmDialog.Ok"), ButtonData.OK_DONE);
        dialog.addButton(okButton, OK_BUTTON_ID);
        return dialog.showDialogAndWait();
    }

    /**
     * Shows an warning dialog
     *
     * @param title dialog title
     * @param message message text
     * @param dialogId ID of this dialog
     * @return Dialog result
     */
    public static Optional<ButtonType> showWarning(@Nullable final String title, final String message, final String dialogId) {
        final FTDialog dialog = new FTDialog(title, message, AlertType.WARNING, dialogId);
        final ButtonType okButton = new ButtonType(I18N.translate(Dialogs.class, "Dialogs.ConfirmDialog.Ok"), ButtonData.OK_DONE);
        dialog.addButton(okButton, OK_BUTTON_ID);
        return dialog.showDialogAndWait();
    }

    /**
     * Shows an info dialog
     *
     * @param title dialog title
     * @param message message text
     * @param dialogId ID of this dialog
     * @return Dialog result
     */
    public static Optional<ButtonType> showInfo(@Nullable final String title, final String message, final String dialogId) {
        final FTDialog dialog = new FTDialog(title, message, AlertType.INFORMATION, dialogId);
        final ButtonType okButton = new ButtonType(I18N.translate(Dialogs.class, "Dialogs.ConfirmDialog.Ok"), ButtonData.OK_DONE);
        dialog.addButton(okButton, OK_BUTTON_ID);
        return dialog.showDialogAndWait();
    }

    /**
     * Shows a confirmation dialog with option yes or no
     *
     * @param title dialog title
     * @param message message text
     * @param dialogId ID of this dialog
     * @return Dialog result
     */
    public static Optional<ButtonType> showConfirmation(@Nullable final String title, final String message, final String dialogId) {
        // The create variant lets callers adjust the dialog before showing it.
        return createConfirmationDialog(title, message, dialogId).showDialogAndWait();
    }

    /**
     * Creates a confirmation dialog with option yes or no
     *
     * @param title dialog title
     * @param message message text
     * @param dialogId ID of this dialog
     * @return FTDialog
     */
    public static FTDialog createConfirmationDialog(@Nullable final String title, final String message, final String dialogId) {
        final FTDialog dialog = new FTDialog(title, message, AlertType.CONFIRMATION, dialogId);
        final ButtonType yesButton = new ButtonType(I18N.translate(Dialogs.class, "Dialogs.ConfirmDialog.Yes"), ButtonData.YES);
        final ButtonType noButton = new ButtonType(I18N.translate(Dialogs.class, "Dialogs.ConfirmDialog.No"), ButtonData.NO);
        dialog.addButton(yesButton, "YesButton");
        dialog.addButton(noButton, "NoButton");
        return dialog;
    }

    /**
     * Shows a confirmation dialog with option yes, no or cancel
     *
     * @param title dialog title
     * @param message message text
     * @param dialogId ID of this dialog
     * @return Dialog result
     */
    public static Optional<ButtonType> showYesNoCancel(@Nullable final String title, final String message, final String dialogId) {
        return createYesNoCancelDialog(title, message, dialogId).showDialogAndWait();
    }

    /**
     * Creates a confirmation dialog with option yes, no or cancel
     *
     * @param title dialog title
     * @param message message text
     * @param dialogId ID of this dialog
     * @return FTDialog
     */
    public static FTDialog createYesNoCancelDialog(@Nullable final String title, final String message, final String dialogId) {
        final FTDialog dialog = new FTDialog(title, message, AlertType.CONFIRMATION, dialogId);
        final ButtonType yesButton = new ButtonType(I18N.translate(Dialogs.class, "Dialogs.ConfirmDialog.Yes"), ButtonData.YES);
        final ButtonType noButton = new ButtonType(I18N.translate(Dialogs.class, "Dialogs.ConfirmDialog.No"), ButtonData.NO);
        // CANCEL_CLOSE lets the window's close request map to this button. JavaFX dialogs need a
        // cancel-type button to close that way.
        final ButtonType cancelButton = new ButtonType(I18N.translate(Dialogs.class, "Dialogs.ConfirmDialog.Cancel"), ButtonData.CANCEL_CLOSE);
        dialog.addButton(yesButton, "YesButton");
        dialog.addButton(noButton, "NoButton");
        dialog.addButton(cancelButton, "CancelButton");
        return dialog;
    }

    /**
     * Shows a progress dialog with a cancel button while the service is running.
     * <p>
     * <b>Note:</b>The dialog is only opened once the delay is over.
     * </p>
     *
     * @param service service to monitor
     * @param dialogId ID of this dialog
     */
    public static void showProgress(final Service<?> service, final String dialogId) {
        // Zero delay: the dialog opens as soon as the service reaches RUNNING.
        showProgress(service, Duration.ZERO, true, dialogId);
    }

    /**
     * Shows a progress dialog while the service is running.
     * <p>
     * <b>Note:</b>The dialog is only opened once the delay is over.
     * </p>
     *
     * @param service service to monitor
     * @param cancellable {@code true} if the progress may be cancelled with a cancel button
     * @param dialogId ID of this dialog
     */
    public static void showProgress(final Service<?> service, final boolean cancellable, final String dialogId) {
        showProgress(service, Duration.ZERO, cancellable, dialogId);
    }

    /**
     * Shows a progress dialog with a cancel button while the service is running.
     * <p>
     * <b>Note:</b>The dialog is only opened once the delay is over.
     * </p>
     *
     * @param service service to monitor
     * @param dialogDelay controls how long before the progress dialog should pop up
     * @param dialogId ID of this dialog
     */
    public static void showProgress(final Service<?> service, final Duration dialogDelay, final String dialogId) {
        showProgress(service, dialogDelay, true, dialogId);
    }

    /**
     * Shows a progress dialog while the service is running.
     * <p>
     * <b>Note:</b>The dialog is only opened once the delay is over.
     * </p>
     *
     * @param service service to monitor
     * @param dialogDelay controls how long before the progress dialog should pop up
     * @param cancellable {@code true} if the progress may be cancelled with a cancel button
     * @param dialogId ID of this dialog
     */
    public static void showProgress(final Service<?> service, final Duration dialogDelay, final boolean cancellable, final String dialogId) {
        // Empty title and message. The header follows the service title and the content is
        // replaced below.
        final FTDialog dialog = new FTDialog("", "", AlertType.INFORMATION, dialogId);
        dialog.getDialogPane().getStyleClass().add("progress-dialog");
        dialog.getDialogPane().headerTextProperty().bind(service.titleProperty());

        final Label message = new Label();
        message.setWrapText(false);
        message.textProperty().bind(service.messageProperty());

        final ProgressBar progressBar = new ProgressBar();
        // E.g. 25 of 100 work units gives 0.25. With totalWork 0 or unset, the ratio is
        // meaningless, so the visibility binding below hides the bar.
        progressBar.progressProperty().bind(service.workDoneProperty().divide(service.totalWorkProperty()));
        progressBar.visibleProperty().bind(service.totalWorkProperty().greaterThan(0));
        // Lets the bar stretch to the full VBox width.
        progressBar.setMaxWidth(Integer.MAX_VALUE);

        final VBox contentPane = new VBox(10d, message, progressBar);
        contentPane.getStyleClass().add("content");
        dialog.getDialogPane().setContent(contentPane);

        if (cancellable) {
            final ButtonType cancelButton = new ButtonType(I18N.translate(Dialogs.class, "Dialogs.ConfirmDialog.Cancel"), ButtonData.CANCEL_CLOSE);
            dialog.addButton(cancelButton, "CancelButton");
            // Compares by identity with this button instance. The FINISH result set on completion
            // never cancels the service.
            dialog.resultProperty().addListener((InvalidationListener) observable -> {
                if (dialog.getResult() == cancelButton) {
                    service.cancel();
                }
            });
        }

        // The message label does not wrap, so the window is resized and recentred to fit new text.
        // This runs only once the dialog has a window.
        service.messageProperty().addListener((observable, oldVal, newVal) -> {
            if ((dialog.getDialogPane().getScene() != null) && (dialog.getDialogPane().getScene().getWindow() != null)) {
                dialog.getDialogPane().getScene().getWindow().sizeToScene();
                dialog.getDialogPane().getScene().getWindow().centerOnScreen();
            }
        });

        service.stateProperty().addListener(new ServiceDialogListener(dialog, service, dialogDelay));
    }

    /**
     * Drives the progress dialog from the service state and delays opening until the delay has
     * passed.
     */
    private static final class ServiceDialogListener implements ChangeListener<State> {
        /** The dialog to show on progress. */
        private final FTDialog dialog;
        /** The monitored service. */
        private final Service<?> service;
        /** The popup delay timer. */
        private final Timeline popupDelayTimer;

        public ServiceDialogListener(final FTDialog dialog, final Service<?> service, final Duration dialogDelay) {
            this.dialog = dialog;
            this.service = service;
            // The INDEFINITE frame keeps the cycle from ending, so the timeline runs until stop()
            // on a terminal state.
            popupDelayTimer = new Timeline(new KeyFrame(dialogDelay, e -> showProgressDialog()), new KeyFrame(Duration.INDEFINITE));
        }

        @Override
        public void changed(final ObservableValue<? extends State> observable, final State oldValue, final State newValue) {
            // Terminal states. READY and SCHEDULED are ignored.
            if ((newValue == State.CANCELLED) || (newValue == State.FAILED) || (newValue == State.SUCCEEDED)) {
                // Stopped first, so a service that ends before the delay never opens the dialog.
                popupDelayTimer.stop();
                // JavaFX dialogs close only with a result or a cancel button. The non-cancellable
                // variant has no buttons, so a result is set.
                dialog.setResult(ButtonType.FINISH);
                dialog.close();
                dialog.contentTextProperty().unbind();
                dialog.titleProperty().unbind();

                // Removing itself means a restarted service shows no dialog from this call.
                service.stateProperty().removeListener(this);
            } else if (newValue == State.RUNNING) {
                popupDelayTimer.play();
            }
        }

        private void showProgressDialog() {
            dialog.showDialog();
        }
    }

    /**
     * Shows a balloon with a success message.
     * 
     * @param title Title of the message.
     * @param text Text of the message.
     */
    public static void showSuccessBalloon(final String title, final String text) {
        // Runs on the caller's thread, so call it on the FX application thread. showErrorBalloon
        // defers itself instead.
        final Label successGfx = SchillerIconViewFactory.createGlyph(ESchillerIcon.CHECK);
        successGfx.getGraphic().setStyle("-fx-fill: green; -fx-font-size: 35px;");
        Notifications.create()
            .title(title)
            .text(text)
            .owner(ServiceLookup.lookup(IApplicationWindow.class))
            .graphic(successGfx)
            .position(Pos.TOP_RIGHT)
            .show();
    }

    /**
     * Shows a balloon with an error message.
     * 
     * @param title Title of the message.
     * @param text Text of the message.
     */
    public static void showErrorBalloon(final String title, final String text) {
        // Safe to call from any thread; the balloon appears after this method has returned.
        Platform.runLater(() -> {
            final Label failedGfx = SchillerIconViewFactory.createGlyph(ESchillerIcon.TIMES);
            failedGfx.getGraphic().setStyle("-fx-fill: red; -fx-font-size: 35px;");
            Notifications.create()
                .title(title)
                .text(text)
                .owner(ServiceLookup.lookup(IApplicationWindow.class))
                .graphic(failedGfx)
                .position(Pos.TOP_RIGHT)
                .show();
        });

    }
}

/*
 * Shows a print icon in the header while the shared print-job list has any entry, and a click
 * opens a dialog listing those jobs. The dialog's list view uses that same observable list, so
 * rows appear and vanish as the list changes. Each row is a reused cell whose icons and buttons
 * are bound to its job's worker state. Cancel acts on the job itself, while retry and the dialog's
 * discard button go through the printer device's spooler.
 */
package ch.schiller.ui.header;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.NoSelectionModel;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.services.datamanager.PrinterDevice;
import ch.schiller.thermalprinter.PrintJob;
import ch.schiller.ui.FTDialog;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.collections.ObservableList;
import javafx.concurrent.Worker;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public final class PrinterInfo extends VBox implements IHeaderInfo {

   /**
    * Live job list, also used as the items of the dialog's list view, so the header icon and the
    * dialog share one source.
    */
   private final ObservableList<PrintJob> printJobs;

   public PrinterInfo(ObservableList<PrintJob> printJobs) {
      this.printJobs = printJobs;

      // Setup UI
      Label printerIconLabel = SchillerIconViewFactory.createGlyph(ESchillerIcon.PRINT);
      getStyleClass().add("printer-info");
      getChildren().add(printerIconLabel);
      setAlignment(Pos.CENTER);
      // Visible and managed both follow the list, so with no jobs the icon is hidden and takes no
      // space in the header layout.
      printerIconLabel.visibleProperty().bind(Bindings.isNotEmpty(printJobs));
      printerIconLabel.managedProperty().bind(Bindings.isNotEmpty(printJobs));
      // Picking on bounds lets a click anywhere in the box, not only on the glyph, open the
      // dialog.
      setPickOnBounds(true);
      setOnMouseClicked(event -> showPrintJobs());
   }

   private void showPrintJobs() {
      FTDialog printJobsDialog = new FTDialog(I18N.translate(PrinterInfo.class,
            "PrintJobsDialog.PrintQueueDialog.Title"), SchillerIconViewFactory
            .createGlyph(ESchillerIcon.PRINT), "PrintJobsDialog"); //$NON-NLS-1$
      printJobsDialog.getDialogPane().setContent(createPrintJobsList());
      ButtonType closeButton = new ButtonType(I18N.translate(PrinterInfo.class,
            "PrintJobsDialog.Close.Text")); //$NON-NLS-1$
      ButtonType discardFailedButton = new ButtonType(I18N.translate(
            PrinterInfo.class, "PrintJobsDialog.DiscardFailed.Text")); //$NON-NLS-1$
      printJobsDialog.getDialogPane().getButtonTypes()
            .addAll(discardFailedButton, closeButton);
      // showAndWait blocks until the dialog closes; only the discard button clears failed jobs,
      // while Close or dismissing the dialog leaves the queue as it is.
      printJobsDialog.showAndWait().filter(response -> response == discardFailedButton)
            .ifPresent(response -> PrinterDevice.getSpooler().clearFailedJobs());
   }

   private Node createPrintJobsList() {
      ListView<PrintJob> printJobList = new ListView<>();
      printJobList.setSelectionModel(new NoSelectionModel<PrintJob>());
      printJobList.setItems(printJobs);
      // ListView reuses cells for different jobs while scrolling, which is why updateItem rebinds
      // on every call.
      printJobList.setCellFactory(list -> new PrintJobCell());
      printJobList.setPrefWidth(700);
      return printJobList;
   }

   /**
    * One job row: a title that takes the spare width, then a failed icon, a progress indicator and
    * cancel and retry buttons, each shown only in the states that fit.
    */
   private static final class PrintJobCell extends ListCell<PrintJob> {
      private final Label printJobTitle;
      private final Node failedState;
      private final ProgressIndicator runningState;
      private final Button cancelButton;
      private final Button retryButton;

      public PrintJobCell() {
         HBox pane = new HBox();
         pane.getStyleClass().add("print-job-cell");
         printJobTitle = new Label();
         printJobTitle.getStyleClass().add("print-job-title");
         HBox.setHgrow(printJobTitle, Priority.ALWAYS);

         failedState = SchillerIconViewFactory.createGlyph(ESchillerIcon.TIMES_CIRCLE);
         failedState.getStyleClass().add("print-job-failed-icon");
         // Binding managed to visible makes a hidden state node drop out of the HBox layout
         // instead of leaving a gap.
         failedState.managedProperty().bind(failedState.visibleProperty());

         runningState = new ProgressIndicator();
         runningState.managedProperty().bind(runningState.visibleProperty());

         // Action buttons
         cancelButton = new Button(I18N.translate(PrintJobCell.class,
               "PrintJobCell.Cancel.Text")); //$NON-NLS-1$
         cancelButton.setOnAction(event -> cancelPrintJob());
         cancelButton.managedProperty().bind(cancelButton.visibleProperty());

         retryButton = new Button(I18N.translate(PrintJobCell.class,
               "PrintJobCell.Retry.Text")); //$NON-NLS-1$
         retryButton.setOnAction(event -> retryPrintJob());
         retryButton.managedProperty().bind(retryButton.visibleProperty());

         pane.getChildren().addAll(printJobTitle, failedState, runningState,
               cancelButton, retryButton);
         setGraphic(pane);
      }

      @Override
      protected void updateItem(PrintJob item, boolean empty) {
         // Unbind old properties
         cancelButton.visibleProperty().unbind();
         retryButton.visibleProperty().unbind();
         runningState.visibleProperty().unbind();
         failedState.visibleProperty().unbind();

         super.updateItem(item, empty);
         if (item != null) {
            printJobTitle.setText(item.getTitle());

            // Setup states
            BooleanBinding canCancel = Bindings.equal(item.stateProperty(), Worker.State.READY)
                  .or(Bindings.equal(item.stateProperty(), Worker.State.RUNNING))
                  .or(Bindings.equal(item.stateProperty(), Worker.State.SCHEDULED));
            cancelButton.visibleProperty().bind(canCancel);
            // Retry shows only for a failed job that is also repeatable; a failed job that is not
            // repeatable shows just the failed icon.
            retryButton.visibleProperty().bind(Bindings
                  .equal(item.stateProperty(), Worker.State.FAILED)
                  .and(item.repeatableProperty()));
            failedState.visibleProperty()
                  .bind(Bindings.equal(item.stateProperty(), Worker.State.FAILED));
            runningState.visibleProperty()
                  .bind(Bindings.equal(item.stateProperty(), Worker.State.RUNNING));
         }
         else {
            printJobTitle.setText(null);
            cancelButton.setVisible(false);
            retryButton.setVisible(false);
            runningState.setVisible(false);
            failedState.setVisible(false);
         }
      }

      /**
       * getItem is null on an empty cell, so a click that reaches a cleared cell does nothing.
       */
      private void cancelPrintJob() {
         PrintJob job = getItem();
         if (job != null) {
            job.cancel();
         }
      }

      private void retryPrintJob() {
         PrintJob job = getItem();
         if (job != null) {
            // Retry does not restart the failed job: it removes it from the spooler and submits a
            // new repeating job built from it, so the row is replaced by a new entry.
            PrinterDevice.getSpooler().removePrintJob(job);
            PrinterDevice.addPrintJob(job.createRepeatingPrintJob());
         }
      }

   }
}

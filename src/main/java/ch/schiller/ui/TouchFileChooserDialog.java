/*
 * Shows a dialog that lists one directory at a time and lets the user browse below a root chosen
 * in a DirectorySelectionComboBox, then pick an entry. A change of the root, a press of the up
 * button and a double-click on a directory each end in updateFileList. That method refills
 * fileListModel, records currentPath and decides whether the up button is enabled. The list
 * selection is bound to selectedFile, so callers read the chosen entry, file or directory, through
 * getSelectedFile.
 */
package ch.schiller.ui;

import ch.schiller.fx.components.DirectorySelectionComboBox;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TouchFileChooserDialog extends FTDialog {

    private static final Logger LOG = LoggerFactory.getLogger(TouchFileChooserDialog.class);
    private final ObservableList<Path> fileListModel = FXCollections.observableArrayList();
    private final ObjectProperty<Path> rootPath = new SimpleObjectProperty<>();
    private final ObjectProperty<Path> selectedFile = new SimpleObjectProperty<>();
    /**
     * Starts true and is cleared only in the branch of updateFileList that also assigns
     * currentPath, so the up button can never fire while currentPath is still null.
     */
    private final BooleanProperty disableNavigateUp = new SimpleBooleanProperty(true);
    private final BooleanProperty showDotEntry = new SimpleBooleanProperty(false);
    /**
     * Passed straight to Files.newDirectoryStream, so only entries it accepts are listed,
     * subdirectories included.
     */
    private final DirectoryStream.Filter<Path> fileNameFilter;
    private Path currentPath;

    public TouchFileChooserDialog(String title, Node icon, Path initialDirectory, DirectoryStream.Filter<Path> fileNameFilter, String squishId) {
        super(title, icon, squishId);
        this.fileNameFilter = fileNameFilter;
        initView(initialDirectory);
    }

    private void initView(Path initialDirectory) {
        final DirectorySelectionComboBox pathSelector = new DirectorySelectionComboBox(initialDirectory);
        pathSelector.setId(getDialogPane().getId() + ".directoryCBox");
        rootPath.bind(pathSelector.exportPathProperty());
        // Rebuilds the list whenever the root changes; the listener is added after the bind, so it
        // reacts only to later changes of the combo box.
        rootPath.addListener((ChangeListener<? super Path>) (observable, oldValue, newValue) -> updateFileList(pathSelector.getExportPath()));
        final Button upButton = new Button();
        upButton.setGraphic(SchillerIconViewFactory.createGlyph(ESchillerIcon.ANGLE_UP));
        upButton.setId(getDialogPane().getId() + ".upbutton");
        upButton.disableProperty().bind(disableNavigateUp);
        // Lists the parent of the directory shown; at the root updateFileList has disabled this
        // button, so the root's parent is never requested from here.
        upButton.setOnAction(event -> updateFileList(currentPath.getParent()));

        final HBox topBox = new HBox(pathSelector, upButton);
        topBox.setSpacing(10.);
        topBox.setMaxWidth(Double.MAX_VALUE);
        HBox.setHgrow(pathSelector, Priority.ALWAYS);
        HBox.setHgrow(upButton, Priority.NEVER);

        ListView<Path> directoryView = new ListView<>(fileListModel);
        directoryView.setCellFactory((ListView<Path> listView) -> new FileListCell());
        // A double-click on a directory descends into it, and on a file it ends the dialog with
        // OK, leaving that file as the selection; with nothing selected it does nothing.
        directoryView.setOnMouseClicked(click -> {
            if (click.getClickCount() == 2) {
                Path currentItem = directoryView.getSelectionModel().getSelectedItem();
                if (currentItem == null) {
                    return;
                }
                if (currentItem.toFile().isDirectory()) {
                    updateFileList(currentItem);
                } else {
                    // double click to file -> finish 
                    setResult(ButtonType.OK);
                    close();
                }
            }
        });

        final VBox box = new VBox(topBox, directoryView);
        box.setSpacing(10.);
        box.setMaxWidth(Double.MAX_VALUE);
        VBox.setVgrow(pathSelector, Priority.NEVER);
        VBox.setVgrow(directoryView, Priority.ALWAYS);

        getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
        getDialogPane().setContent(box);
        // Bound one way, so selectedFile mirrors the list selection and callers cannot set it.
        selectedFile.bind(directoryView.getSelectionModel().selectedItemProperty());

        // Toggling the dot entry re-lists the selected directory entry, which moves into it; with
        // a file or nothing selected the list stays as it is until the next navigation.
        this.showDotEntry.addListener((ChangeListener<Object>) (observable, oldValue, newValue) -> {
            Path currentItem = directoryView.getSelectionModel().getSelectedItem();
            if (currentItem != null && currentItem.toFile().isDirectory()) {
                updateFileList(currentItem);
            }
        });

    }

    public Path getSelectedFile() {
        return selectedFile.get();
    }

    public ObjectProperty<Path> selectedFileProperty() {
        return selectedFile;
    }

    public void setShowDotEntry(boolean showDotEntry) {
        this.showDotEntry.set(showDotEntry);
    }

    /**
     * Empties the list, then either blocks navigation or fills it. A null directory, a missing
     * root or the root's parent leaves the list empty, disables up and keeps currentPath. Example:
     * with root /data while /data/a is listed, pressing up lists /data, and since that equals the
     * root, the button is disabled.
     */
    private void updateFileList(Path directory) {
        fileListModel.clear();
        if (directory == null || rootPath.get() == null || directory.equals(rootPath.get().getParent())) {
            disableNavigateUp.set(true);
        } else {
            if (showDotEntry.get()) {
                // The "." entry resolves to a directory, so it shows a folder icon and
                // double-clicking it lists the same directory again.
                fileListModel.add(directory.resolve("."));
            }

            currentPath = directory;
            disableNavigateUp.set(currentPath.equals(rootPath.get())); // do not allow leaving rootDir
            // try-with-resources closes the stream; an IOException is logged, and whatever was
            // already added, such as the dot entry, stays in the list.
            try (DirectoryStream<Path> directoryStream = Files.newDirectoryStream(currentPath, fileNameFilter)) {
                directoryStream.forEach(fileListModel::add);
            } catch (IOException ex) {
                LOG.error("Error while enumerating files in {}", currentPath, ex);
            }
       } 
    }

    /**
     * Cells are reused, so an empty cell must clear both text and icon or it would still show the
     * previous entry. The icon comes from asking the file system, at render time, whether the path
     * is a directory.
     */
    private static class FileListCell extends ListCell<Path> {

        @Override
        public void updateItem(Path item, boolean empty) {
            super.updateItem(item, empty);
            if (empty || item == null) {
                setGraphic(null);
                setText(null);
            } else {
                setText(item.getFileName().toString());
                if (item.toFile().isDirectory()) {
                    setGraphic(SchillerIconViewFactory.createGlyph(ESchillerIcon.FOLDER));
                } else {
                    setGraphic(SchillerIconViewFactory.createGlyph(ESchillerIcon.FILE));
                }
            }
        }
    }

}

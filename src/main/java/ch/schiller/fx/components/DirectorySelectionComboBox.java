/*
 * Combo box offering the visible subdirectories of a base directory and exposing the chosen one as
 * the export path. The directory is watched only while the control is in a scene. Each create,
 * modify or delete event schedules a rescan on the JavaFX thread, which refills the options and
 * keeps or replaces the selection. The selection is shared both ways between the combo box and
 * exportPathProperty.
 */
package ch.schiller.fx.components;

import ch.schiller.commons.io.DirectoryListener;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.StackPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DirectorySelectionComboBox extends StackPane {
   private static final Logger                   LOG              = LoggerFactory.getLogger(DirectorySelectionComboBox.class);

   private final DirectoryListener               locationListener;
   private final ObservableList<Path>            locations        = FXCollections.observableArrayList();
   private final ObjectProperty<Path>            exportPathProperty = new SimpleObjectProperty<>();

   public DirectorySelectionComboBox(final Path basePath) {
      this.locationListener = new DirectoryListener(basePath, dir -> Platform.runLater(() -> this.updateComboBoxContents()));
      this.locationListener.setWatchEvents(new WatchEvent.Kind[]{StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY, StandardWatchEventKinds.ENTRY_DELETE});
      // only watch the directory while the control is part of a scene
      this.sceneProperty().addListener((observable, oldScene, newScene) -> {
         if (newScene != null) {
            this.locationListener.startListening();
         } else {
            this.locationListener.stopListening();
         }
      });

      final ComboBox<Path> comboBox = new ComboBox<>(this.locations);
      comboBox.setMaxHeight(Integer.MAX_VALUE);
      comboBox.setMaxWidth(Integer.MAX_VALUE);
      // The bidirectional binding makes a pick in the combo box the export path and lets the
      // rescan set the combo box value.
      comboBox.valueProperty().bindBidirectional(this.exportPathProperty);
      this.getChildren().add(comboBox);
   }

   private void updateComboBoxContents() {
      // Read before the list is cleared, so the earlier choice can be kept when it still exists.
      final Path currentExportPath = this.exportPathProperty.get();
      this.locations.clear();
      try (DirectoryStream<Path> stream = Files.newDirectoryStream(this.locationListener.getDirectory())) {
         for (final Path path : stream) {
            if (Files.isDirectory(path) && !Files.isHidden(path)) {
               this.locations.add(path);
            }
         }
      } catch (final IOException ex) {
         LOG.error("Error while looking up export locations", ex);
      }
      // Example: choice b with a new listing [a, b] keeps b, and a listing of [a, c] switches to
      // a; an empty listing leaves the previous path in place rather than null.
      if (currentExportPath != null && this.locations.contains(currentExportPath)) {
         this.exportPathProperty.set(currentExportPath);
      } else if (!this.locations.isEmpty()) {
         this.exportPathProperty.set(this.locations.get(0));
      }
   }

   public Path getExportPath() {
      return this.exportPathProperty.get();
   }

   public ReadOnlyObjectProperty<Path> exportPathProperty() {
      return this.exportPathProperty;
   }
}

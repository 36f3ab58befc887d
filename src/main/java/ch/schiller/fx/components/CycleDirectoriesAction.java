/*
 * Cycle action whose allowed values are the visible subdirectories of one watched directory. A
 * directory listener reports creations, modifications and deletions, and each report schedules a
 * rescan on the JavaFX thread. The rescan replaces the allowed values and keeps the current value
 * if it still exists. Listening runs only between onResume and onPause.
 */
package ch.schiller.fx.components;

import ch.schiller.commons.io.DirectoryListener;
import ch.schiller.fx.components.converter.PathConverter;
import ch.schiller.ui.workflow.ILifecycleComponent;
import ch.schiller.ui.workflow.ValueCycleActivityAction;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.application.Platform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CycleDirectoriesAction extends ValueCycleActivityAction<Path> implements ILifecycleComponent {
   private static final Logger         LOG              = LoggerFactory.getLogger(CycleDirectoriesAction.class);

   private final DirectoryListener     locationListener;

   public CycleDirectoriesAction(final Path directory) {
      super(new PathConverter(true), null, Collections.emptyList());

      // The callback is moved onto the JavaFX application thread because the rescan changes
      // observable JavaFX state.
      this.locationListener = new DirectoryListener(directory, dir -> Platform.runLater(this::updateDirectories));
      this.locationListener.setWatchEvents(new WatchEvent.Kind[]{StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY, StandardWatchEventKinds.ENTRY_DELETE});
   }

   private void updateDirectories() {
      final List<Path> directories = new ArrayList<>();
      try (DirectoryStream<Path> stream = Files.newDirectoryStream(this.locationListener.getDirectory())) {
         for (final Path path : stream) {
            if (Files.isDirectory(path) && !Files.isHidden(path)) {
               directories.add(path);
            }
         }
      } catch (final IOException ex) {
         // If the listing fails, only the directories collected before the failure are kept, and
         // there may be none.
         LOG.error("Error while looking up export locations", ex);
      }
      final Path currentPath = this.valueProperty().get();
      this.getAllowedValues().setAll(directories);

      // Example: with value b and a new listing [a, c], b is gone, so the value moves to a, the
      // first entry in directory-stream order; an empty listing sets null.
      if (currentPath == null || !directories.contains(currentPath)) {
         this.valueProperty().set(directories.isEmpty() ? null : directories.get(0));
      }
   }

   @Override
   public void onResume() {
      this.locationListener.startListening();
   }

   @Override
   public void onPause() {
      this.locationListener.stopListening();
   }
}

/*
 * Watches one directory and passes the path of each changed entry to a callback. startListening
 * registers a WatchService, starts a daemon thread that runs watch, and then reports the entries
 * already present. stopListening closes the service, which ends that thread's loop. The field
 * watchService is the shared state; both public methods are synchronized on it, so a start or stop
 * runs only after the other has finished.
 */
package ch.schiller.commons.io;

import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Watches the entries of one directory and reports each change with the path of the entry. The
 * watching runs on its own daemon thread, so the callback is called on that thread.
 */
public class DirectoryListener {
    private static final Logger LOG = LoggerFactory.getLogger(DirectoryListener.class);

    private final Path directory;
    private final Consumer<Path> callback;
    /**
     * By default creation, change and deletion of entries are reported.
     */
    private WatchEvent.Kind<?>[] watchEvents = {StandardWatchEventKinds.ENTRY_CREATE,
            StandardWatchEventKinds.ENTRY_MODIFY, StandardWatchEventKinds.ENTRY_DELETE};
    /**
     * Non-null exactly while listening; startListening and stopListening use it as their state
     * flag.
     */
    private WatchService watchService;

    /**
     * @param directory the directory to watch
     * @param callback  called with the path of each entry that is there or changes
     */
    public DirectoryListener(final Path directory, final Consumer<Path> callback) {
        this.directory = directory;
        this.callback = callback;
    }

    /**
     * Sets the kinds of changes reported; applies from the next {@link #startListening()}.
     */
    public void setWatchEvents(final WatchEvent.Kind<?>[] watchEvents) {
        // Changing the kinds while listening has no effect on the running watch.
        this.watchEvents = watchEvents;
    }

    public Path getDirectory() {
        return directory;
    }

    /**
     * Starts watching and reports every entry already in the directory. Does nothing while
     * already listening.
     */
    public synchronized void startListening() {
        // A second start while listening does nothing, so only one watching thread runs at a time.
        if (watchService != null) {
            return;
        }
        try {
            // A fresh service from the directory's own file system for each start, since a closed
            // service cannot be reused.
            watchService = directory.getFileSystem().newWatchService();
            directory.register(watchService, watchEvents);
        } catch (final IOException ex) {
            LOG.error("Cannot watch directory {}", directory, ex); //$NON-NLS-1$
            // Closes the service that was created before registration failed and resets the field,
            // so a later start can try again.
            stopListening();
            return;
        }
        // The thread gets its own reference, so it keeps its service even after stopListening sets
        // the field to null or a new start replaces it.
        final WatchService service = watchService;
        final Thread thread = new Thread(() -> watch(service), "DirectoryListener " + directory); //$NON-NLS-1$
        // A daemon thread does not keep the JVM running.
        thread.setDaemon(true);
        thread.start();
        // Listed after the watch is registered, so an entry made meanwhile is reported at least once.
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(directory)) {
            // These entries are passed to the callback on the caller's thread, while changes
            // arrive on the watching thread, so the callback can run on both threads at once and
            // may get the same entry from both.
            for (final Path entry : stream) {
                callback.accept(entry);
            }
        } catch (final IOException ex) {
            LOG.error("Cannot list directory {}", directory, ex); //$NON-NLS-1$
        }
    }

    /**
     * Stops watching; the watching thread ends.
     */
    public synchronized void stopListening() {
        if (watchService == null) {
            return;
        }
        try {
            // Closing makes the blocked take in watch throw ClosedWatchServiceException, which
            // ends the watching thread.
            watchService.close();
        } catch (final IOException ex) {
            LOG.warn("Cannot close watch service of {}", directory, ex); //$NON-NLS-1$
        }
        watchService = null;
    }

    private void watch(final WatchService service) {
        try {
            WatchKey key;
            do {
                // Blocks until the service has events or is closed.
                key = service.take();
                for (final WatchEvent<?> event : key.pollEvents()) {
                    // Lost events are reported as a change of the directory itself.
                    callback.accept(event.kind() == StandardWatchEventKinds.OVERFLOW
                            ? directory : directory.resolve((Path) event.context()));
                }
            } while (key.reset());
        } catch (final InterruptedException | ClosedWatchServiceException ex) {
            // An interrupt or a close is the normal way this thread ends, so it is logged at debug
            // level.
            LOG.debug("Stopped watching {}", directory); //$NON-NLS-1$
        }
    }
}

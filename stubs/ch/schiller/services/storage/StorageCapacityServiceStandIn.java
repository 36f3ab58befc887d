package ch.schiller.services.storage;

import ch.schiller.services.TaskScheduler;

import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the host device's storage monitor: the fill state of the file store that holds a
 * folder, less than 20 % free being almost full and less than 5 % full. {@link #watchEvery} keeps
 * it current on the FX application thread.
 */
public class StorageCapacityServiceStandIn implements IStorageCapacityService {

    private static final Logger LOG = LoggerFactory.getLogger(StorageCapacityServiceStandIn.class);

    private static final double ALMOST_FULL_FREE_RATIO = 0.2;
    private static final double FULL_FREE_RATIO = 0.05;

    private final Path folder;
    private final ReadOnlyObjectWrapper<EStorageCapacityState> capacityState = new ReadOnlyObjectWrapper<>(this, "capacityState", EStorageCapacityState.Empty);

    /**
     * Reads the fill state of the folder's file store.
     *
     * @param folder the folder whose file store is watched
     */
    public StorageCapacityServiceStandIn(final Path folder) {
        this.folder = folder;
        capacityState.set(readState());
    }

    /**
     * Reads the fill state again each time the interval has passed.
     *
     * @param seconds the interval
     */
    public void watchEvery(final long seconds) {
        TaskScheduler.getInstance().scheduleWithFixedDelay(() -> {
            final EStorageCapacityState state = readState();
            Platform.runLater(() -> capacityState.set(state));
        }, seconds, seconds, TimeUnit.SECONDS);
    }

    private EStorageCapacityState readState() {
        try {
            final FileStore store = Files.getFileStore(folder);
            final double freeRatio = (double) store.getUsableSpace() / store.getTotalSpace();
            if (freeRatio < FULL_FREE_RATIO) {
                return EStorageCapacityState.Full;
            }
            return freeRatio < ALMOST_FULL_FREE_RATIO ? EStorageCapacityState.AlmostFull : EStorageCapacityState.Empty;
        } catch (IOException ex) {
            LOG.error("Cannot read the file store of {}", folder, ex);
            return capacityState.get();
        }
    }

    @Override
    public ReadOnlyObjectProperty<EStorageCapacityState> capacityStateProperty() {
        return capacityState.getReadOnlyProperty();
    }
}

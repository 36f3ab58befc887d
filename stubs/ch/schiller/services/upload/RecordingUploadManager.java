package ch.schiller.services.upload;

import ch.schiller.ecg.pdms.model.Recording;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * Stand-in for the host device's upload of recordings to the server: it holds the queue of
 * recordings waiting for upload and the failed uploads, as the caller reports them.
 */
public class RecordingUploadManager {

    private final ObservableList<Recording> uploadQueue = FXCollections.observableArrayList();
    private final ObservableList<Recording> unmodifiableUploadQueue = FXCollections.unmodifiableObservableList(uploadQueue);
    private final ObservableList<Recording> failedUploads = FXCollections.observableArrayList();
    private final BooleanProperty uploading = new SimpleBooleanProperty(this, "uploading");
    private final BooleanBinding failed = Bindings.isNotEmpty(failedUploads);

    /**
     * @param recording a recording to upload
     */
    public void enqueue(final Recording recording) {
        uploadQueue.add(recording);
    }

    /**
     * Takes the recording out of the queue; a failed upload is kept among the failed ones.
     *
     * @param recording the recording whose upload ended
     * @param success   true if it was uploaded
     */
    public void uploadFinished(final Recording recording, final boolean success) {
        uploadQueue.remove(recording);
        if (!success) {
            failedUploads.add(recording);
        }
    }

    /**
     * @return true while an upload runs
     */
    public BooleanProperty uploadingProperty() {
        return uploading;
    }

    /**
     * @return true while at least one upload failed
     */
    public BooleanBinding hasFailedUploads() {
        return failed;
    }

    /**
     * @return the recordings waiting for upload
     */
    public ObservableList<Recording> getUnmodifiableUploadQueue() {
        return unmodifiableUploadQueue;
    }
}

/*
 * A Runnable refresh task that also exposes read-only counts of unsynched and sync-failed
 * recordings.
 */
package ch.schiller.ui.header;

import javafx.beans.property.ReadOnlyIntegerProperty;

public interface IRecordingSyncInfoRefresh extends Runnable {

    ReadOnlyIntegerProperty unsynchedRecordingCountProperty();

    ReadOnlyIntegerProperty syncFailedRecordingCountProperty();
}

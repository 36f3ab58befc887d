/*
 * Blood pressure event whose type is chosen by the caller, so one class carries both manual and
 * device readings. Systolic and diastolic are stored as given.
 */
package ch.schiller.ecg.pdms.model.event;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;

/**
 * A non-invasive blood pressure, entered by the user ({@link EEventType#MANUAL_NIBP}) or measured
 * by the device ({@link EEventType#DEVICE_NIBP}).
 */
public class NIBPEvent extends Event {

    private final int systolic;
    private final int diastolic;

    /**
     * @param timestamp the time from the start of the recording [ms]
     * @param systolic  the systolic pressure [mmHg]
     * @param diastolic the diastolic pressure [mmHg]
     */
    public NIBPEvent(final EEventType eventType, final int timestamp, final int systolic, final int diastolic) {
        // The type is passed on unchecked; this class does not limit it to the two NIBP types.
        super(eventType, timestamp);
        this.systolic = systolic;
        this.diastolic = diastolic;
    }

    /**
     * @return the systolic pressure [mmHg]
     */
    public int getSystolic() {
        return systolic;
    }

    /**
     * @return the diastolic pressure [mmHg]
     */
    public int getDiastolic() {
        return diastolic;
    }
}

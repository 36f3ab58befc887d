/*
 * Lactate event that stores the value as a short count of hundredths of mmol/l and converts it to
 * a BigDecimal only when it is read.
 */
package ch.schiller.ecg.pdms.model.event;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;

import java.math.BigDecimal;

/**
 * A blood lactate value with a description. The value is stored in hundredths of mmol/l; -1 marks
 * a missing value.
 */
public class LactateEvent extends Event {

    /**
     * A short holds at most 32767, that is 327.67 mmol/l.
     */
    private final short lactate;
    private final String description;

    /**
     * @param timestamp   the time from the start of the recording [ms]
     * @param lactate     the lactate in hundredths of mmol/l, -1 if none was measured
     * @param description what the value is about, may be null
     */
    public LactateEvent(final int timestamp, final short lactate, final String description) {
        super(EEventType.LACTATE, timestamp);
        this.lactate = lactate;
        this.description = description;
    }

    /**
     * @return the lactate [mmol/l], null if none was measured
     */
    public BigDecimal getConvertedLactateMeasurement() {
        // Any negative value, not only -1, reads as missing. Otherwise valueOf with scale 2 places
        // the decimal point, so 250 becomes 2.50 and 5 becomes 0.05.
        return lactate < 0 ? null : BigDecimal.valueOf(lactate, 2);
    }

    public String getDescription() {
        return description;
    }
}

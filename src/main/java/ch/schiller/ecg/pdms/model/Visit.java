/*
 * Mutable record of a patient visit: its id, the referring physician, and the start and end times.
 * Each is set and read on its own with no checks, so any of them may be null and the end is never
 * checked against the start.
 */
package ch.schiller.ecg.pdms.model;

import java.time.ZonedDateTime;

/**
 * A visit of a patient: its id, the physician who referred the patient and when it began and ended.
 */
public class Visit {

    private String visitId;
    private ResponsiblePerson referringPhysician;
    private ZonedDateTime startTime;
    private ZonedDateTime endTime;

    public String getVisitId() {
        return visitId;
    }

    public void setVisitId(final String visitId) {
        this.visitId = visitId;
    }

    /**
     * Returns the held ResponsiblePerson itself, so changes made through it change this visit;
     * clone it to get a separate copy.
     */
    public ResponsiblePerson getReferringPhysician() {
        return referringPhysician;
    }

    public void setReferringPhysician(final ResponsiblePerson referringPhysician) {
        this.referringPhysician = referringPhysician;
    }

    public ZonedDateTime getStartTime() {
        return startTime;
    }

    public void setStartTime(final ZonedDateTime startTime) {
        this.startTime = startTime;
    }

    /**
     * @return when the visit ended, or null while it goes on
     */
    public ZonedDateTime getEndTime() {
        return endTime;
    }

    public void setEndTime(final ZonedDateTime endTime) {
        this.endTime = endTime;
    }
}

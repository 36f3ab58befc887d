/*
 * Turns an event into the strings it is shown with: a type name, a main value line, a second line,
 * and a relative or absolute time. Every method formats through the shared
 * EventTypeRendererConfig, which supplies the locale, the translated type names and the message
 * patterns, so one renderer writes all its texts in one language. Events of types it does not
 * handle give empty text lines rather than an error.
 */
package ch.schiller.ecg.pdms.model.event.renderer;

import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.StringEvent;
import ch.schiller.ecg.pdms.model.ETimeScaleFormat;
import ch.schiller.ecg.pdms.model.event.LactateEvent;
import ch.schiller.ecg.pdms.model.event.NIBPEvent;
import ch.schiller.fx.components.converter.DurationConverter;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Gives the texts an event is shown with: its type, up to two lines about its values and its time.
 */
public class EventRenderer {

    private final EventTypeRendererConfig config;

    /**
     * @param config the language of the texts
     */
    public EventRenderer(final EventTypeRendererConfig config) {
        this.config = config;
    }

    /**
     * @return the name of the event's type
     */
    public String getEventType(final Event event) {
        return config.getTypeName(event.getEventType());
    }

    /**
     * @return the main value of the event: the text of a text event, the pressures of a blood
     *         pressure ("120/80 mmHg"), the lactate of a lactate event ("2.5 mmol/l"); empty if
     *         the event has none
     */
    public String getEventText1(final Event event) {
        // The checks run in order and the first matching type wins. A lactate event with no
        // measured value falls through to the empty string instead of formatting null.
        if (event instanceof StringEvent) {
            return ((StringEvent) event).getText();
        } else if (event instanceof NIBPEvent) {
            final NIBPEvent nibp = (NIBPEvent) event;
            // The pressures are passed as strings, so MessageFormat inserts them without locale
            // digit grouping and 1200 stays 1200 rather than 1,200.
            return config.format("EventRenderer.NIBP.Text", String.valueOf(nibp.getSystolic()),
                    String.valueOf(nibp.getDiastolic()));
        } else if (event instanceof LactateEvent && ((LactateEvent) event).getConvertedLactateMeasurement() != null) {
            // The BigDecimal is passed as a number, so MessageFormat formats it in the config's
            // locale, which may use a comma as the decimal separator.
            return config.format("EventRenderer.Lactate.Text", ((LactateEvent) event).getConvertedLactateMeasurement());
        }
        return "";
    }

    /**
     * @return the second line about the event: the description of a lactate event; empty for
     *         other events
     */
    public String getEventText2(final Event event) {
        // A null description gives an empty string, so callers never receive null.
        if (event instanceof LactateEvent && ((LactateEvent) event).getDescription() != null) {
            return ((LactateEvent) event).getDescription();
        }
        return "";
    }

    /**
     * @return the time of the event from the start of the recording, e.g. "00:01:05"
     */
    public String getRelativeTime(final Event event) {
        // The timestamp counts milliseconds from the start of the recording.
        return new DurationConverter().toString(Duration.ofMillis(event.getTimestamp()));
    }

    /**
     * @param recordingStartTime when the recording started
     * @param layout             the pattern of the time, as {@link DateTimeFormatter#ofPattern} reads it
     * @return the clock time of the event in this device's time zone
     */
    public String getAbsoluteTime(final ZonedDateTime recordingStartTime, final Event event, final String layout) {
        // The pattern is compiled on every call, and an invalid pattern makes ofPattern throw
        // IllegalArgumentException. The config's locale makes month and day names follow the
        // language of the texts.
        return ETimeScaleFormat.formatMillisecondsAsTime(recordingStartTime, event.getTimestamp(),
                DateTimeFormatter.ofPattern(layout, config.getLocale()));
    }
}

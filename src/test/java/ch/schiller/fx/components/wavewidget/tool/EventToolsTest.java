/*
 * Both event tools write into the shared events property, and a marker pane bound to that same
 * property shows what they add. Expected timestamps come from the time helper, which asks the
 * curve layout for the time at a pixel, so the assertions hold whatever the scale. In the dialog
 * test, the click is issued through DialogDriver.later while the test thread waits for the dialog
 * by name, picks its first entry and presses OK; only then is the click's future collected.
 */
package ch.schiller.fx.components.wavewidget.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.EventList;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.event.StringEvent;
import ch.schiller.fx.components.converter.DurationConverter;
import ch.schiller.fx.components.wavewidget.layer.EventMarkerIcon;
import ch.schiller.fx.components.wavewidget.layer.EventMarkerPane;
import ch.schiller.testutil.Fx;
import ch.schiller.ui.DialogDriver;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Point2D;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.text.Text;

import org.junit.jupiter.api.Test;

/** Events added on the rhythm strip land in the event list and show as markers. */
class EventToolsTest {

	/**
	 * A fresh empty immutable list for each test instance. The tools put new lists into the
	 * property, which is why the tests read get() again after each action.
	 */
	private final ObjectProperty<IEventList> events = new SimpleObjectProperty<>(new EventList().cloneImmutable());

	@Test
	void clickOpensTheDialogAndItsEventLandsInTheListAndOnThePane() throws Exception {
		// Created directly rather than through show, because the dialog is handled from the test
		// thread between FX calls; the finally block closes it.
		final WidgetHost host = Fx.call(WidgetHost::new);
		try {
			final EventMarkerPane pane = Fx.call(() -> {
				final AddEventTool tool = host.install(new AddEventTool(events));
				// The dialog offers this type and this predefined text; its first combo entry is
				// selected below.
				tool.getEventTypes().add(EEventType.MANUAL);
				tool.getPredefinedEventTexts().add("Chest pain");
				tool.fire();
				return markerPane(host);
			});
			final CompletableFuture<Object> click = DialogDriver.later(() -> {
				host.mouse(MouseEvent.MOUSE_PRESSED, 130, 100);
				return null;
			});
			final DialogPane dialog = DialogDriver.await("NewEventDialog");
			Fx.run(() -> ((ComboBox<?>) dialog.lookup("#EventComboBox")).getSelectionModel().select(0));
			DialogDriver.press("NewEventDialog", "OkButton");
			// Waits at most 10 s; a timeout throws and fails the test.
			click.get(10, TimeUnit.SECONDS);

			Fx.run(() -> {
				final int time = time(host, 130, 100);
				// The header formats the same timestamp the event got, through DurationConverter.
				assertEquals("Add event at " + new DurationConverter().toString(Duration.ofMillis(time)), dialog.getHeaderText());
				final StringEvent event = (StringEvent) events.get().getAllEvents().get(0);
				assertEquals(List.of(EEventType.MANUAL, time, "Chest pain"),
					List.of(event.getEventType(), event.getTimestamp(), event.getText()));

				host.layout();
				final EventMarkerIcon icon = (EventMarkerIcon) pane.getChildrenUnmodifiable().get(0);
				// The marker icon is centred on the clicked x, within 3 px.
				assertEquals(130, icon.getLayoutX() + icon.prefWidth(-1) / 2, 3);
				// The tooltip's graphic is a pane of labels, one of which holds the event text.
				final List<String> tooltip = ((Pane) icon.getTooltip().getGraphic()).getChildren().stream()
					.map(node -> ((Label) node).getText()).collect(Collectors.toList());
				assertTrue(tooltip.contains("Chest pain"), tooltip::toString);
			});
		} finally {
			Fx.run(host::close);
		}
	}

	@Test
	void resuscitationToolAddsStartAndEndOutsideOtherIntervals() {
		WidgetHost.show(() -> new WidgetHost(), host -> {
			final AddResuscitationIntervalTool tool = host.install(new AddResuscitationIntervalTool(events));
			tool.getEventTypes().addAll(EEventType.RESUSCITATION_START, EEventType.RESUSCITATION_END);
			final EventMarkerPane pane = markerPane(host);
			tool.fire();
			// The prompt label of the resuscitation pane, whose text follows the pointer's state.
			final Label prompt = (Label) host.widget.lookup(".add-reanimation-interval-pane .label");
			host.mouse(MouseEvent.MOUSE_MOVED, 130, 100);
			assertEquals("Select the start of the resuscitation interval.", prompt.getText());
			// the prompt shows its whole text beside the pointer
			host.layout();
			// The Text inside the label equals the whole prompt, so the text is shown in full.
			assertEquals(prompt.getText(), ((Text) prompt.lookup(".text")).getText());
			host.mouse(MouseEvent.MOUSE_PRESSED, 130, 100);
			host.mouse(MouseEvent.MOUSE_MOVED, 330, 100);
			assertEquals("Select the end of the resuscitation interval.", prompt.getText());
			host.mouse(MouseEvent.MOUSE_PRESSED, 330, 100);
			final List<Event> added = events.get().getAllEvents();
			assertEquals(List.of(EEventType.RESUSCITATION_START, EEventType.RESUSCITATION_END),
				added.stream().map(Event::getEventType).collect(Collectors.toList()));
			// the start is taken a pixel and the end 15 pixels right of the pointer
			assertEquals(List.of(time(host, 131, 100), time(host, 345, 100)),
				added.stream().map(Event::getTimestamp).collect(Collectors.toList()));
			host.layout();
			assertEquals(2, pane.getChildrenUnmodifiable().size());

			// inside the interval nothing can be added
			host.mouse(MouseEvent.MOUSE_MOVED, 230, 100);
			assertTrue(prompt.getText().startsWith("Invalid position"));
			host.layout();
			assertEquals(prompt.getText(), ((Text) prompt.lookup(".text")).getText());
			host.mouse(MouseEvent.MOUSE_PRESSED, 230, 100);
			assertEquals(2, events.get().getAllEvents().size());

			// an end that would enclose the interval is refused; leaving the tool drops the open start
			host.mouse(MouseEvent.MOUSE_MOVED, 100, 100);
			host.mouse(MouseEvent.MOUSE_PRESSED, 100, 100);
			host.mouse(MouseEvent.MOUSE_MOVED, 400, 100);
			host.mouse(MouseEvent.MOUSE_PRESSED, 400, 100);
			assertEquals(3, events.get().getAllEvents().size());
			// Firing the tool again leaves it and removes the open start, restoring the two
			// original events.
			tool.fire();
			assertEquals(added, events.get().getAllEvents());
		});
	}

	private EventMarkerPane markerPane(final WidgetHost host) {
		// Accepts every event type and every event, so each added event gets a marker.
		final EventMarkerPane pane = new EventMarkerPane(host.widget.getCurveGroup(), List.of(EEventType.values()));
		pane.eventFilterProperty().set(event -> true);
		pane.eventListProperty().bind(events);
		host.widget.getChildren().add(pane);
		return pane;
	}

	private static int time(final WidgetHost host, final double x, final double y) {
		// Converts a widget pixel into the timestamp the tools record for that position.
		return host.widget.getCurveGroup().getCurveLayerLayout().getTimeForCoordinate(new Point2D(x, y));
	}
}

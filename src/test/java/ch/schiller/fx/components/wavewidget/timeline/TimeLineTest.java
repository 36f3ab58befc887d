/*
 * Drives TimeLine three ways: through the TimeLineTester window, by moving its sliders, firing
 * synthetic mouse events and clicking with a screen robot; directly through its properties and
 * scroll method; and through ETimeScale's static scale choice. The window test runs work inside
 * Fx.run and Fx.call lambdas and sleeps on the test thread between them so the window can settle
 * before the robot reads screen positions. Each assertion traces one rule: how far a scroll or
 * drag moves the start time, and how the start time is clamped when the recording or the frame
 * changes.
 */
package ch.schiller.fx.components.wavewidget.timeline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.testutil.Fx;

import java.util.List;
import java.util.stream.Collectors;

import javafx.event.Event;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.robot.Robot;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class TimeLineTest {

	@Test
	void testerTimeLineFollowsSlidersAndScrolling() throws InterruptedException {
		// The stage is built and returned from one lambda so the later steps can reach it; the
		// finally block closes it even when an assertion fails.
		final Stage stage = Fx.call(() -> {
			final Stage s = new Stage();
			new TimeLineTester().start(s);
			return s;
		});
		try {
			Fx.run(() -> {
				final Parent root = stage.getScene().getRoot();
				// Sliders come in lookup order: the first sets the duration and the second the
				// displayed duration, as the two assertions below confirm.
				final List<Slider> sliders = root.lookupAll(".slider").stream().map(Slider.class::cast)
					.collect(Collectors.toList());
				final TimeLine timeLine = (TimeLine) root.lookup(".timeline");
				sliders.get(0).setValue(60000);
				sliders.get(1).setValue(10000);
				assertEquals(60000, timeLine.durationProperty().get());
				assertEquals(10000, timeLine.displayedDurationProperty().get());
				assertTrue(timeLine.isVisible());
				// The background width read further down only has a real value after this CSS and
				// layout pass.
				root.applyCss();
				root.layout();

				// the right scroll button moves the window by a tenth of the frame
				final List<Node> buttons = timeLine.getChildrenUnmodifiable().stream()
					.filter(BorderPane.class::isInstance).collect(Collectors.toList());
				// The second BorderPane child is the right scroll button. With 10000 ms displayed,
				// a tenth is 1000, so the start goes from 0 to 1000.
				press(buttons.get(1), MouseEvent.MOUSE_PRESSED, 0);
				press(buttons.get(1), MouseEvent.MOUSE_RELEASED, 0);
				assertEquals(1000, timeLine.startTimeProperty().get());

				// dragging the window by a tenth of the track moves it by a tenth of the duration
				final Pane scroller = (Pane) timeLine.getChildrenUnmodifiable().stream()
					.filter(n -> n.getClass() == Pane.class).reduce((first, second) -> second).get();
				final Pane background = (Pane) timeLine.getChildrenUnmodifiable().get(0);
				// A tenth of the track, which is the background width less 60 px. A tenth of the
				// 60000 ms duration is 6000, so the start moves from 1000 to 7000; the tolerance
				// of 100 allows for pixel rounding.
				final double tenth = (background.getWidth() - 60) / 10;
				press(scroller, MouseEvent.MOUSE_PRESSED, 1);
				press(scroller, MouseEvent.MOUSE_DRAGGED, 1 + tenth);
				assertEquals(7000, timeLine.startTimeProperty().get(), 100);

				// the labels echo the time line
				final List<String> texts = root.lookupAll(".label").stream().map(n -> ((Label) n).getText())
					.collect(Collectors.toList());
				assertTrue(texts.contains("60000"), texts::toString);
				assertTrue(texts.contains("10000"), texts::toString);
				assertTrue(texts.contains(String.valueOf(timeLine.startTimeProperty().get())), texts::toString);

				// a shorter recording pulls the start time back so the window stays within it
				sliders.get(0).setValue(12000);
				// 12000 ms of recording with 10000 displayed allows a start of at most 2000, so
				// 7000 is pulled back to 2000; a 20000 ms frame is longer than the recording, so
				// the start becomes 0.
				assertEquals(2000, timeLine.startTimeProperty().get());
				sliders.get(1).setValue(20000);
				assertEquals(0, timeLine.startTimeProperty().get());
			});

			// under a minute the unit "[s]" shows over the left scroll button; a click on it still scrolls
			final TimeLine timeLine = Fx.call(() -> (TimeLine) stage.getScene().getRoot().lookup(".timeline"));
			Fx.run(() -> {
				((Slider) stage.getScene().getRoot().lookup(".slider")).setValue(30000);
				// The displayed duration is still 20000, so one left scroll moves by 2000, from
				// 10000 to the 8000 asserted below.
				timeLine.startTimeProperty().set(10000);
				// the robot clicks the screen: in the corner, the windows of tests running beside this one lie elsewhere
				stage.setX(0);
				stage.setY(0);
				stage.toFront();
			});
			// Gives the window time to move and come to the front before screen coordinates are
			// taken.
			Thread.sleep(300);
			final Robot robot = Fx.call(Robot::new);
			Fx.run(() -> {
				final Node text = timeLine.getChildrenUnmodifiable().stream()
					.filter(n -> n instanceof Text && "[s]".equals(((Text) n).getText())).findFirst().orElseThrow();
				final Bounds bounds = text.localToScreen(text.getBoundsInLocal());
				robot.mouseMove(new Point2D(bounds.getCenterX(), bounds.getCenterY()));
			});
			Thread.sleep(200);
			Fx.run(() -> {
				robot.mousePress(MouseButton.PRIMARY);
				robot.mouseRelease(MouseButton.PRIMARY);
			});
			// The robot click arrives asynchronously, so this polls every 100 ms, for up to 5 s,
			// until the start time leaves 10000.
			for (int wait = 0; wait < 50 && Fx.call(() -> timeLine.startTimeProperty().get()) == 10000; wait++) {
				Thread.sleep(100);
			}
			assertEquals(8000, (int) Fx.call(() -> timeLine.startTimeProperty().get()));
		} finally {
			Fx.run(stage::close);
		}
	}

	@Test
	void scrollKeepsStartTimeWithinDuration() {
		Fx.run(() -> {
			final TimeLine timeLine = new TimeLine();
			timeLine.durationProperty().set(10000);
			timeLine.displayedDurationProperty().set(4000);
			// Scrolling back from 0 stays at 0. Scrolling forward from 5800 stops at 6000, which
			// is duration 10000 less frame 4000, not at 6200.
			timeLine.scroll(true);
			assertEquals(0, timeLine.startTimeProperty().get());
			timeLine.startTimeProperty().set(5800);
			timeLine.scroll(false);
			assertEquals(6000, timeLine.startTimeProperty().get());

			// with several lines it moves by whole lines and never below 0
			timeLine.displayableDurationProperty().set(9000);
			// With 9000 ms displayable over 3 lines, a scroll moves 3000, from 6000 to 3000; two
			// more scrolls stop at 0.
			timeLine.lineCountProperty().set(3);
			timeLine.scroll(true);
			assertEquals(3000, timeLine.startTimeProperty().get());
			timeLine.scroll(true);
			timeLine.scroll(true);
			assertEquals(0, timeLine.startTimeProperty().get());
			assertEquals(3000, timeLine.maxStartTimeBinding().get());

			timeLine.lineCountProperty().set(1);
			timeLine.durationProperty().set(3000);
			timeLine.scroll(false);
			assertEquals(0, timeLine.startTimeProperty().get(), "a recording shorter than the frame starts at 0");
		});
	}

	@Test
	void bestTimeScaleIsFinestWithEnoughGap() {
		// Each case gives a duration in ms, a width and a minimum gap. A longer span over fewer
		// pixels yields a coarser scale, from 5 s for a minute over 600 to 12 h for ten days over
		// 100.
		assertEquals(ETimeScale._5_s, ETimeScale.getBestTimeScale(60000, 600, 50));
		assertEquals(ETimeScale._1_s, ETimeScale.getBestTimeScale(1000, 600, 50));
		assertEquals(ETimeScale._1_h, ETimeScale.getBestTimeScale(8 * 3600 * 1000, 880, 110));
		assertEquals(ETimeScale._12_h, ETimeScale.getBestTimeScale(10 * 24 * 3600 * 1000, 100, 110));
	}

	/**
	 * Fires a primary-button event straight at the node, bypassing picking, at local x and y 1,
	 * with click count 1 and the primary button marked down.
	 */
	private static void press(final Node node, final javafx.event.EventType<MouseEvent> type, final double x) {
		Event.fireEvent(node, new MouseEvent(type, x, 1, 0, 0, MouseButton.PRIMARY, 1, false, false, false, false,
			true, false, false, false, false, false, null));
	}
}

/*
 * Draws a horizontal time ruler for a TimeLine control. It has a white background, coloured
 * section blocks, a top bar with main and intermediate ticks and time labels, a translucent
 * scroller for the displayed window, and scroll buttons at both ends. Property listeners only set
 * three redraw flags and request layout, and layoutChildren rebuilds just the flagged layers.
 * Times map to x through getXFromTime, which spreads the whole duration over the width between the
 * two end margins. Dragging the scroller or holding a button changes the control's start time, and
 * the start-time listener then moves the scroller.
 */
package ch.schiller.fx.components.wavewidget.timeline;

import ch.schiller.ecg.pdms.model.ETimeScaleFormat;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.geometry.HPos;
import javafx.geometry.Point2D;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.text.Text;

public class TimeLineSkin extends SkinBase<TimeLine> {

	/**
	 * Handed to ETimeScale.getBestTimeScale together with the duration and ruler width to choose
	 * the tick spacing.
	 */
	private static final int PIXEL_GAP_BETWEEN_STEPS = 110;
	/**
	 * Timer delays in milliseconds: the first repeat comes 200 ms after the press, then one every
	 * 100 ms.
	 */
	private static final int SCROLL_DELAY = 200;
	private static final int SCROLL_INTERVAL = 100;

	private final static int MAIN_LINE_HEIGHT = 15;
	/**
	 * Integer division, so intermediate ticks are 7 pixels high against 15 for main ticks.
	 */
	private final static int INTERMEDIATE_LINE_HEIGHT = MAIN_LINE_HEIGHT / 2;
	private final static int GAP = 2;

	/**
	 * Strips at each end reserved for the scroll buttons; time zero and the full duration map to
	 * the inner edges of these strips.
	 */
	private final static double LINEOFFSET_LEFT = 30;
	private final static double LINEOFFSET_RIGHT = 30;

	private final static double MIN_WIDTH = 20;
	/**
	 * A scroller narrower than this is widened by this amount in total, half on each side.
	 */
	private final static double MIN_SCROLLER_WIDTH = 5;

	private final static Color BACKGROUND_COLOR = Color.WHITE;

	private final static Color SCROLLER_COLOR = Color.rgb(90, 90, 90, 0.3);
	private final static Color SCROLLER_HOVER_COLOR = Color.rgb(120, 120, 120, 0.3);

	private final static Color LEFT_RIGHT_HOVER_COLOR = Color.rgb(180, 180, 180, 0.3);

	private final Pane backgroundPane = new Pane();
	private final Pane scrollerPane = new Pane();

	private final Label scrollLeftIcon = SchillerIconViewFactory.createGlyph(ESchillerIcon.FIRST_PAGE);
	private final Label scrollRightIcon = SchillerIconViewFactory.createGlyph(ESchillerIcon.LAST_PAGE);

	private final BorderPane scrollLeftPane = new BorderPane(scrollLeftIcon);
	private final BorderPane scrollRightPane = new BorderPane(scrollRightIcon);

	/**
	 * Nodes owned by the skin; on each redraw they are removed from the children and rebuilt from
	 * scratch.
	 */
	private final List<Node> colorChildren = new ArrayList<>();
	private final List<Node> scaleChildren = new ArrayList<>();

	/**
	 * Dirty flags set in addListeners and cleared by layoutChildren once the matching layer is
	 * rebuilt.
	 */
	private boolean redrawScale = false;
	private boolean redrawColors = false;
	private boolean redrawScroller = false;

	/**
	 * Drag anchor taken on press; every drag event measures from it, so rounding errors do not add
	 * up across events.
	 */
	private double startDragX;
	private int dragStartTime;

	/**
	 * Non-null only while a scroll button is held, so at most one repeat timer runs.
	 */
	private Timer scrollTimer;


	protected TimeLineSkin(TimeLine timeline) {
		super(timeline);
		addListeners();

		final Background whiteBackground = new Background(
			new BackgroundFill(BACKGROUND_COLOR, null, null));
		final Background scrollerHoverBackground = new Background(
			new BackgroundFill(SCROLLER_HOVER_COLOR, null, null));
		final Background scrollerBackground = new Background(new BackgroundFill(SCROLLER_COLOR,
			null, null));
		final Background leftRightHoverBackground = new Background(
			new BackgroundFill(LEFT_RIGHT_HOVER_COLOR, null, null));

		backgroundPane.setBackground(whiteBackground);

		scrollerPane.backgroundProperty()
			.bind(Bindings.when(scrollerPane.hoverProperty()).then(scrollerHoverBackground)
				.otherwise(scrollerBackground));

		scrollerPane.addEventHandler(MouseEvent.MOUSE_PRESSED, event -> {
			// Parent coordinates are used because the scroller itself moves during the drag, so a
			// local x would shift under the mouse.
			startDragX = scrollerPane.localToParent(new Point2D(event.getX(), 0)).getX();
			dragStartTime = getSkinnable().startTimeProperty().get();
		});
		scrollerPane.addEventHandler(MouseEvent.MOUSE_DRAGGED, event -> {
			final double diffInPixel = scrollerPane.localToParent(new Point2D(event.getX(), 0))
				.getX() - startDragX;
			// Converts pixels to milliseconds. With a ruler width of 600 (background 660 minus
			// both margins) and a duration of 60000, one pixel is 100 ms, so a 30-pixel drag is
			// 3000 ms.
			final double diffInMillis = diffInPixel / (backgroundPane.getWidth() - LINEOFFSET_LEFT
				- LINEOFFSET_RIGHT) * getSkinnable().durationProperty().get();
			int startTime = dragStartTime;
			if (getSkinnable().lineCountProperty().get() == 1) {
				startTime += (int) Math.round(diffInMillis);
			} else {
				// with several lines the start time only moves in whole lines
				startTime += (int) Math.floor(diffInMillis
					/ getSkinnable().timePerLineBinding().get()) * getSkinnable().timePerLineBinding()
					.get();
			}
			// Clamps to the range 0 to maxStartTime, so dragging past either end pins the scroller
			// there.
			getSkinnable().startTimeProperty().set(restrictToBounds(startTime));
		});

		scrollLeftIcon.getGraphic().setStyle("-fx-font-size: 20");
		scrollLeftPane.addEventHandler(MouseEvent.MOUSE_PRESSED,
			event -> startScrollTimer(true));
		scrollLeftPane.addEventHandler(MouseEvent.MOUSE_RELEASED,
			event -> abortScrollTimer());
		scrollLeftPane.disableProperty().bind(timeline.startTimeProperty().isEqualTo(0));
		scrollLeftPane.backgroundProperty()
			.bind(Bindings.when(scrollLeftPane.hoverProperty()).then(leftRightHoverBackground)
				.otherwise(whiteBackground));
		timeline.scrollLeftHoverProperty().bind(scrollLeftPane.hoverProperty());

		scrollRightIcon.getGraphic().setStyle("-fx-font-size: 20");
		scrollRightPane.addEventHandler(MouseEvent.MOUSE_PRESSED,
			event -> startScrollTimer(false));
		scrollRightPane.addEventHandler(MouseEvent.MOUSE_RELEASED,
			event -> abortScrollTimer());
		// The right button disables only when start plus displayed duration equals the duration
		// exactly.
		scrollRightPane.disableProperty()
			.bind(timeline.startTimeProperty().add(timeline.displayedDurationProperty())
				.isEqualTo(timeline.durationProperty()));
		scrollRightPane.backgroundProperty()
			.bind(Bindings.when(scrollRightPane.hoverProperty()).then(leftRightHoverBackground)
				.otherwise(whiteBackground));
		timeline.scrollRightHoverProperty().bind(scrollRightPane.hoverProperty());

		// A disabled button gets no release event, so the repeat stops when a button disables.
		scrollLeftPane.disabledProperty().addListener((obs, wasDisabled, disabled) -> {
			if (disabled) {
				abortScrollTimer();
			}
		});
		scrollRightPane.disabledProperty().addListener((obs, wasDisabled, disabled) -> {
			if (disabled) {
				abortScrollTimer();
			}
		});

		// The background comes first and colour blocks are later inserted at index 1, so they sit
		// above the background but below the buttons and scroller. Scale nodes are appended last
		// and draw on top.
		getChildren().addAll(backgroundPane, scrollLeftPane, scrollRightPane, scrollerPane);
	}


	@Override
	protected double computeMinHeight(double width, double topInset, double rightInset,
		double bottomInset, double leftInset) {
		// Measures one line of text in the default font to size the label row under the ticks.
		final Text calcField = new Text("Test");
		return MAIN_LINE_HEIGHT + calcField.getBoundsInLocal().getHeight() + GAP
			+ topInset + bottomInset;
	}

	@Override
	protected double computeMinWidth(double height, double topInset, double rightInset,
		double bottomInset, double leftInset) {
		// Twenty pixels of ruler plus both 30-pixel margins: 80 plus insets.
		return MIN_WIDTH + LINEOFFSET_LEFT + LINEOFFSET_RIGHT + leftInset + rightInset;
	}

	@Override
	protected double computePrefHeight(double width, double topInset, double rightInset,
		double bottomInset, double leftInset) {
		return computeMinHeight(width, topInset, rightInset, bottomInset, leftInset);
	}

	@Override
	protected void layoutChildren(final double contentX, final double contentY,
		final double contentWidth,
		final double contentHeight) {
		// Each block runs only when its flag is set. The buttons and background are positioned
		// inside the scale block, so they move only on a scale redraw.
		if (redrawColors) {
			getChildren().removeAll(colorChildren);
			colorChildren.clear();

			addColors(contentX, contentY, contentWidth, contentHeight);

			redrawColors = false;

			// put color blocks as child number 1, so they are not drawn on top of the scroller
			getChildren().addAll(1, colorChildren);
		}

		if (redrawScale) {
			getChildren().removeAll(scaleChildren);
			scaleChildren.clear();

			layoutInArea(scrollLeftPane, contentX, contentY, LINEOFFSET_LEFT, contentHeight, -1,
				HPos.LEFT,
				VPos.BOTTOM);
			layoutInArea(scrollRightPane, contentX + contentWidth - LINEOFFSET_RIGHT, contentY,
				LINEOFFSET_RIGHT, contentHeight, -1, HPos.LEFT, VPos.BOTTOM);

			layoutInArea(backgroundPane, contentX, contentY, contentWidth, contentHeight, -1,
				HPos.LEFT, VPos.CENTER);

			addTimeUnit(contentX, contentY);
			addHorizontalBar(contentX, contentY, contentWidth);
			addScale(contentX, contentY, contentWidth);

			redrawScale = false;

			getChildren().addAll(scaleChildren);
		}

		if (redrawScroller) {
			layoutScroller(contentX, contentY, contentWidth, contentHeight);
			redrawScroller = false;
		}
	}

	private void addTimeUnit(final double contentX, final double contentY) {
		Text timeUnit;
		// The "[s]" unit appears only without a recording start time and for durations under a
		// minute. Otherwise an empty Text is still added.
		if (getSkinnable().recordingStartTimeProperty().get() == null
			&& getSkinnable().durationProperty().get() < 60000) {
			timeUnit = new Text("[s]");
		} else {
			timeUnit = new Text();
		}
		timeUnit.getStyleClass().add("text");
		// It lies over the left scroll button, which takes the clicks.
		timeUnit.setMouseTransparent(true);
		timeUnit.setX(contentX + GAP);
		// Places the baseline below the main ticks, one text height plus GAP down.
		timeUnit.setY(contentY + MAIN_LINE_HEIGHT + timeUnit.getBoundsInLocal().getHeight() + GAP);
		scaleChildren.add(timeUnit);
	}

	private void addHorizontalBar(final double contentX, final double contentY,
		final double contentWidth) {
		// The +0.5 on each coordinate centres the one-pixel stroke on a pixel so the line renders
		// sharply.
		final Line horizontalBar = new Line(contentX + LINEOFFSET_LEFT + 0.5, contentY + 0.5,
			contentWidth - LINEOFFSET_RIGHT + 0.5, contentY + 0.5);
		scaleChildren.add(horizontalBar);
	}

	private void addScale(final double contentX, final double contentY, final double contentWidth) {
		final double timelineWidth = contentWidth - LINEOFFSET_LEFT - LINEOFFSET_RIGHT;
		final ETimeScale timeScale = ETimeScale.getBestTimeScale(
			getSkinnable().durationProperty().get(), timelineWidth,
			PIXEL_GAP_BETWEEN_STEPS);

		// Example: ruler 600, main-tick interval 10000 ms, duration 60000 gives 100 pixels per
		// step, so the loop draws 7 main ticks, from x 30 to 630.
		final double pixelPerStep = timelineWidth * timeScale.getMainLineTimeInMs()
			/ getSkinnable().durationProperty().get();

		// Intermediate ticks past this x are skipped, and the inner loop breaks because later ones
		// lie further right.
		final double scaleEndX = contentX + contentWidth - LINEOFFSET_LEFT;
		// Example: main 10000 ms and intermediate 2000 ms gives 5. Index 0 lands on the main tick
		// itself.
		final int intermediateLineCount = (int) (timeScale.getMainLineTimeInMs() / timeScale
			.getIntermediateLineTimeInMs());

		long step = 0;
		for (double posX = contentX
			+ LINEOFFSET_LEFT; posX <= contentX + contentWidth - LINEOFFSET_RIGHT;
			posX += pixelPerStep) {
			// add main divisions
			final Line mainScale = new Line(((int) Math.round(posX)) + 0.5, contentY + 0.5,
				((int) Math.round(posX)) + 0.5, MAIN_LINE_HEIGHT + 0.5);
			mainScale.setMouseTransparent(true);
			scaleChildren.add(mainScale);

			// add time string
			final int duration = (int) (step * timeScale.getMainLineTimeInMs());
			// With a recording start and a format, labels show wall-clock time. Otherwise they
			// show a formatted elapsed duration, and step 0 shows "0".
			String timeString = "0";
			if (getSkinnable().recordingStartTimeProperty().get() != null
				&& getSkinnable().timeFormatProperty().get() != null) {
				final DateTimeFormatter durationFormat = getSkinnable().timeFormatProperty()
					.get()
					.getFormatterWithSeconds();
				timeString = ETimeScaleFormat.formatMillisecondsAsTime(
					getSkinnable().recordingStartTimeProperty().get(), duration,
					durationFormat);
			} else if (duration > 0) {
				timeString = ETimeScaleFormat.formatDuration(duration,
					getSkinnable().durationProperty().get());
			}

			final Text timeLabel = new Text(timeString);
			timeLabel.getStyleClass().add("text");
			timeLabel.setMouseTransparent(true);
			// Centres the label under its tick. It is computed from step rather than posX but
			// gives the same position.
			final int timeStringX = (int) Math
				.round(contentX + LINEOFFSET_LEFT + step * pixelPerStep
					- timeLabel.getBoundsInLocal().getWidth() / 2.0);
			timeLabel.setX(timeStringX);
			timeLabel.setY(contentY + MAIN_LINE_HEIGHT + timeLabel.getBoundsInLocal().getHeight()
				- GAP);
			scaleChildren.add(timeLabel);

			// add intermediate divisions
			for (int i = 0; i < intermediateLineCount; i++) {
				final double intermediateX = posX + pixelPerStep * i / intermediateLineCount;
				if (intermediateX <= scaleEndX) {
					final Line intermediateScale = new Line(((int) Math.round(intermediateX)) + 0.5,
						contentY + 0.5, ((int) Math.round(intermediateX)) + 0.5,
						INTERMEDIATE_LINE_HEIGHT + 0.5);
					intermediateScale.setMouseTransparent(true);
					scaleChildren.add(intermediateScale);
				} else {
					break;
				}
			}
			step++;
		}
	}

	private void addColors(final double contentX, final double contentY, final double contentWidth,
		final double contentHeight) {
		for (final ColorSection section : getSkinnable().getColors()) {
			addColor(section, contentX, contentY, contentWidth, contentHeight);
		}
	}

	/**
	 * Maps the section's start and end times to x and lays a click-through pane over the full
	 * height. getXFromTime already includes the left margin, so only contentX is added.
	 */
	private void addColor(final ColorSection section, final double contentX, final double contentY,
		final double contentWidth, final double contentHeight) {
		final int startTime = section.getStartTime();
		final int endTime = section.getEndTime();
		final double sectionStart = getXFromTime(startTime, contentWidth);
		final double sectionEnd = getXFromTime(endTime, contentWidth);
		final Pane sectionPane = new Pane();
		sectionPane.setBackground(
			new Background(new BackgroundFill(section.getColor(), null, null)));
		sectionPane.setMouseTransparent(true);
		layoutInArea(sectionPane, contentX + sectionStart, contentY, sectionEnd - sectionStart,
			contentHeight, -1, HPos.LEFT, VPos.CENTER);
		colorChildren.add(sectionPane);
	}

	private void layoutScroller(final double contentX, final double contentY,
		final double contentWidth, final double contentHeight) {
		// Example: duration 60000, ruler 600, start 12000 and displayed duration 6000 give a
		// scroller from x 150 to 210.
		double scrollbarStartX = getXFromTime(getSkinnable().startTimeProperty().get(),
			contentWidth);
		double scrollbarEndX = getXFromTime(
			getSkinnable().startTimeProperty().get() + getSkinnable().displayedDurationProperty()
				.get(), contentWidth);
		if (scrollbarEndX - scrollbarStartX < MIN_SCROLLER_WIDTH) {
			scrollbarEndX += MIN_SCROLLER_WIDTH / 2;
			scrollbarStartX -= MIN_SCROLLER_WIDTH / 2;
		}

		layoutInArea(scrollerPane, contentX + scrollbarStartX, contentY,
			scrollbarEndX - scrollbarStartX, contentHeight, -1, HPos.LEFT, VPos.CENTER);
	}

	private double getXFromTime(final int startTime, final double contentWidth) {
		// Example: time 30000, duration 60000 and content width 660 give 30 + 0.5 × 600 = 330. The
		// result is rounded to whole pixels.
		return Math.round(LINEOFFSET_LEFT + (double) startTime / getSkinnable().durationProperty().get()
			* (contentWidth - LINEOFFSET_LEFT - LINEOFFSET_RIGHT));
	}

	private int restrictToBounds(final int startTime) {
		// Negative values go to 0; anything else is capped at maxStartTimeBinding.
		if (startTime < 0) {
			return 0;
		} else {
			return Math.min(startTime, getSkinnable().maxStartTimeBinding().get());
		}
	}

	private void startScrollTimer(final boolean scrollLeft) {
		// Scrolls once at once, so a short click moves one step even if the timer never fires.
		getSkinnable().scroll(scrollLeft);

		if (scrollTimer != null) {
			return;
		}

		scrollTimer = new Timer();
		scrollTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// The Timer runs on its own thread, so each tick is passed to the JavaFX thread,
				// where control properties must be changed.
				Platform.runLater(() -> {
					getSkinnable().scroll(scrollLeft);
				});
			}
		}, SCROLL_DELAY, SCROLL_INTERVAL);
	}

	private void abortScrollTimer() {
		if (scrollTimer != null) {
			// A cancelled Timer cannot be rescheduled, so the field is cleared and the next press
			// creates a new one.
			scrollTimer.cancel();
			scrollTimer = null;
		}
	}

	private void addListeners() {
		// Size changes mark all three layers. Start time moves only the scroller, displayed
		// duration also redraws colours, and recording start or format redraws only the scale.
		getSkinnable().widthProperty().addListener(e -> {
			redrawScroller = true;
			redrawScale = true;
			redrawColors = true;
		});
		getSkinnable().heightProperty().addListener(e -> {
			redrawScroller = true;
			redrawScale = true;
			redrawColors = true;
		});
		getSkinnable().durationProperty().addListener(e -> {
			redrawScroller = true;
			redrawScale = true;
			redrawColors = true;
			getSkinnable().requestLayout();
		});
		getSkinnable().displayedDurationProperty().addListener(e -> {
			redrawScroller = true;
			redrawColors = true;
			getSkinnable().requestLayout();
		});
		getSkinnable().startTimeProperty().addListener(e -> {
			redrawScroller = true;
			getSkinnable().requestLayout();
		});
		getSkinnable().recordingStartTimeProperty().addListener(e -> {
			redrawScale = true;
			getSkinnable().requestLayout();
		});
		getSkinnable().timeFormatProperty().addListener(e -> {
			redrawScale = true;
			getSkinnable().requestLayout();
		});
		getSkinnable().getColors().addListener((InvalidationListener) e -> {
			redrawColors = true;
			getSkinnable().requestLayout();
		});
	}
}

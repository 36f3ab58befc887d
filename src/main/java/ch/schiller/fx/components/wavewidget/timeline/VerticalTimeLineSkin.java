/*
 * Draws a vertical time scale: the content area is split into lineCount equal horizontal bands
 * with alternating white and light grey backgrounds, and each band is labelled with the start time
 * of its row. Listeners on the timeline's properties set the redrawScale flag, and layoutChildren
 * rebuilds the bands and labels only while that flag is set, first removing the nodes from the
 * previous build. Labels show clock times from the recording start when both the recording start
 * and the time format are set, and durations otherwise. The minimum width comes from measuring the
 * duration text in the font that CSS gives the hidden text node.
 */
package ch.schiller.fx.components.wavewidget.timeline;

import ch.schiller.ecg.pdms.model.ETimeScaleFormat;
import ch.schiller.fx.components.canvas.FontMetrics;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

public class VerticalTimeLineSkin extends SkinBase<VerticalTimeLine> {

    private static final String TIME_CSS_STYLE = "text";
    private static final double MIN_HEIGHT = 40;
    private static final double MIN_WIDTH = 20;
    private static final Color LINE_COLOR = Color.WHITE;
    private static final Color ALTERNATE_LINE_COLOR = Color.rgb(212, 212, 212);
    private final Pane background = new Pane();
    /**
     * Bands and labels made by the last rebuild, kept so they can be taken out of getChildren
     * before the next rebuild; background and textForCssFont are not in this list and stay.
     */
    private final List<Node> children = new ArrayList<>();
    // a text instance needed to calculate the width in css pixels, applying font scale
    private final Text textForCssFont = new Text();
    /**
     * Set by every property listener and cleared at the end of layoutChildren, so repeated layout
     * passes without a property change reuse the existing nodes.
     */
    private boolean redrawScale = false;

    protected VerticalTimeLineSkin(final VerticalTimeLine timeline) {
        super(timeline);

        // A size change only marks the scale as dirty; the redraw happens in the next
        // layoutChildren pass.
        timeline.widthProperty().addListener((InvalidationListener) e -> redrawScale = true);
        timeline.heightProperty().addListener((InvalidationListener) e -> redrawScale = true);
        // Data and format changes both mark the scale as dirty and request a layout, so that
        // layoutChildren runs and rebuilds it.
        timeline.startTimeProperty().addListener((InvalidationListener) e -> {
            redrawScale = true;
            timeline.requestLayout();
        });
        timeline.lineCountProperty().addListener((InvalidationListener) e -> {
            redrawScale = true;
            timeline.requestLayout();
        });
        timeline.displayableDurationProperty().addListener((InvalidationListener) e -> {
            redrawScale = true;
            timeline.requestLayout();
        });
        timeline.durationProperty().addListener((InvalidationListener) e -> {
            redrawScale = true;
            timeline.requestLayout();
        });
        timeline.recordingStartTimeProperty().addListener((InvalidationListener) e -> {
            redrawScale = true;
            timeline.requestLayout();
        });
        timeline.timeFormatProperty().addListener((InvalidationListener) e -> {
            redrawScale = true;
            timeline.requestLayout();
        });

        background.setBackground(new Background(
                new BackgroundFill(Color.WHITE, null, null)
        ));

        // The measuring text node joins the skin's children so that the "text" style class can
        // style its font for computeMinWidth.
        getChildren().addAll(background, textForCssFont);

        textForCssFont.getStyleClass().add(TIME_CSS_STYLE);
    }

    protected double computeMinHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        return MIN_HEIGHT + topInset + bottomInset;
    }

    protected double computeMinWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
        // get font and size and calculate the maximum width
        // "durationProperty" better than startTimeProperty might have a bigger width
        final Font font = textForCssFont.getFont();
        final int duration = getSkinnable().durationProperty().get();
        final String durationText = getTimeAsString(duration);
        // calculate necessary width
        final double textSize = new FontMetrics(font).getStringBounds(durationText).getWidth();
        // The minimum width is the text width or 20 px, whichever is larger, plus the insets; for
        // example, a 35 px label with 2 px insets on each side gives 39.
        return Math.max(textSize, MIN_WIDTH) + leftInset + rightInset;
    }

    @Override
    protected void layoutChildren(double contentX, double contentY, double contentWidth, double contentHeight) {
        if (redrawScale) {
            // The old nodes leave the scene graph before the list is cleared, otherwise each
            // rebuild would stack new bands over the old ones.
            getChildren().removeAll(children);
            children.clear();
            layoutInArea(background, contentX, contentY, contentWidth, contentHeight, -1, HPos.LEFT, VPos.CENTER);

            // Bands are added to the list before labels, so the labels are painted above them.
            addColorBlocks(contentX, contentY, contentWidth, contentHeight);
            addTime(contentX, contentY, contentHeight);

            getChildren().addAll(children);
            redrawScale = false;
        }
    }

    private void addColorBlocks(double contentX, double contentY, double contentWidth, double contentHeight) {
        double startY = contentY;
        // Each band is contentHeight / lineCount high; for example, 300 px and 3 lines give bands
        // at y 0, 100 and 200. With a lineCount of 0 the loop adds nothing.
        double height = contentHeight / getSkinnable().lineCountProperty().get();
        for (int i = 0; i < getSkinnable().lineCountProperty().get(); i++) {
            final Color color = i % 2 == 0 ? LINE_COLOR : ALTERNATE_LINE_COLOR;
            final Pane pane = new Pane();
            pane.setBackground(new Background(new BackgroundFill(color, null, null)));
            layoutInArea(pane, contentX, startY, contentWidth, height, -1, HPos.LEFT, VPos.CENTER);
            children.add(pane);
            startY += height;
        }
    }

    private void addTime(double contentX, double contentY, double contentHeight) {
        double startY = contentY;
        double height = contentHeight / getSkinnable().lineCountProperty().get();
        for (int i = 0; i < getSkinnable().lineCountProperty().get(); i++) {
            Text timeLabel = new Text(getTimeAsString(getLineStartTime(i)));
            timeLabel.getStyleClass().add("text");
            // Text y is the baseline, so it is placed half the label height below the band's
            // middle. For example, with contentY 0, a band height of 100, i = 1 and a 16 px label:
            // 0 + 100 + 50 + 8 = 158.
            int timeStringY = (int) Math.round(startY + i * height + height / 2 + timeLabel.getBoundsInLocal().getHeight() / 2);
            timeLabel.setX(contentX);
            timeLabel.setY(timeStringY);
            children.add(timeLabel);
        }
    }

    /**
     * Returns the given duration in ms as string
     * If recording start time and time format is given, the durationInMs will be formatted to time.
     * Otherwise, it is formatted as duration
     */
    private String getTimeAsString(final long durationInMs) {
        if (getSkinnable().recordingStartTimeProperty().get() != null && getSkinnable().timeFormatProperty().get() != null) {
            return ETimeScaleFormat.formatMillisecondsAsTime(getSkinnable().recordingStartTimeProperty().get(),
                    durationInMs, getSkinnable().timeFormatProperty().get().getFormatterWithSeconds());
        } else {
            // The total duration is passed as the second argument, raised to at least 60000 ms.
            return ETimeScaleFormat.formatDuration(durationInMs, Math.max(getSkinnable().durationProperty().get(),
                    Duration.ofMinutes(1).toMillis()));
        }
    }

    /**
     * The start of line idx is startTime + idx * displayableDuration / lineCount, rounded; for
     * example, start 60000, displayable 30000, 3 lines and idx 2 give 80000.
     */
    private int getLineStartTime(int lineIdx) {
        return (int) Math.round(getSkinnable().startTimeProperty().get()
                + lineIdx * ((double) getSkinnable().displayableDurationProperty().get() / getSkinnable().lineCountProperty().get()));
    }

}

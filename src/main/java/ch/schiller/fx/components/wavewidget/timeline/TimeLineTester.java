/*
 * Demo window for TimeLine. Two sliders drive its duration and displayed duration through one-way
 * binds, and three labels show the duration, displayed duration and start time. Dragging the
 * scroller or pressing the end buttons shows the start time changing live.
 */
package ch.schiller.fx.components.wavewidget.timeline;

import javafx.application.Application;
import javafx.beans.binding.Bindings;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class TimeLineTester extends Application {

	@Override
	public void start(final Stage primaryStage) {
		// Slider range is 0 to 7,200,000 ms (two hours), starting at 10000. The frame slider spans
		// up to ten minutes.
		final Slider duration = new Slider(0, 120 * 60 * 1000, 10000);
		final Slider frameDuration = new Slider(0, 10 * 60 * 1000, 1000);
		final Label durationLabel = new Label();
		final Label frameDurationLabel = new Label();
		final Label startTimeLabel = new Label();

		final TimeLine timeLine = new TimeLine();
		// The slider's double value is truncated to int through the IntegerProperty bind, and the
		// one-way bind makes the property read-only to other setters.
		timeLine.durationProperty().bind(duration.valueProperty());
		timeLine.displayedDurationProperty().bind(frameDuration.valueProperty());

		durationLabel.textProperty().bind(Bindings.createStringBinding(
			() -> String.valueOf(timeLine.durationProperty().get()),
			timeLine.durationProperty()));
		frameDurationLabel.textProperty().bind(Bindings.createStringBinding(
			() -> String.valueOf(timeLine.displayedDurationProperty().get()),
			timeLine.displayedDurationProperty()));
		// Start time is the only value changed by the control itself, so this label echoes the
		// user's drags and scrolls.
		startTimeLabel.textProperty().bind(Bindings.createStringBinding(
			() -> String.valueOf(timeLine.startTimeProperty().get()),
			timeLine.startTimeProperty()));

		final BorderPane root = new BorderPane();
		root.setTop(new VBox(
			new HBox(new Label("Duration:"), duration),
			new HBox(new Label("Frame duration:"), frameDuration)));
		root.setCenter(new VBox(
			new HBox(new Label("Duration:"), durationLabel),
			new HBox(new Label("Frame duration:"), frameDurationLabel),
			new HBox(new Label("Start time: "), startTimeLabel)));
		// Placed at the bottom so the BorderPane stretches it to the full window width.
		root.setBottom(timeLine);

		final Scene scene = new Scene(root, 800, 600);
		primaryStage.setTitle("TimeLine Tester");
		primaryStage.setScene(scene);
		primaryStage.show();
	}

	public static void main(final String[] args) {
		launch(args);
	}
}

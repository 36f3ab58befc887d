/*
 * Builds a shown Stage holding a WaveDataWidget and a side bar, fed from the preview sample data
 * through a SimpleDataController. Tests get helpers to install tools, fire synthetic mouse drags
 * on the canvas and collect the texts the layers paint. Each constructor first sets up a curve
 * layout, then calls show(), which sets the data, size and scene, shows the stage and lays it out.
 * The static show wraps construction, the test and close in one FX-thread run, so the stage closes
 * even when an assertion fails.
 */
package ch.schiller.fx.components.wavewidget.tool;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.EScaleUnit;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.SampleList2DView;
import ch.schiller.fx.components.canvas.FontMetrics;
import ch.schiller.fx.components.canvas.IGraphicsContext;
import ch.schiller.fx.components.canvas.Rect2D;
import ch.schiller.fx.components.wavewidget.SampleDataUtils;
import ch.schiller.fx.components.wavewidget.SimpleDataController;
import ch.schiller.fx.components.wavewidget.layer.DefaultCurveLayerFactory;
import ch.schiller.fx.components.wavewidget.layer.Layers;
import ch.schiller.fx.components.wavewidget.layer.WaveDataWidget;
import ch.schiller.fx.components.wavewidget.layout.curvelayout.ContinuousSignalsLayout;
import ch.schiller.testutil.Fx;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javafx.event.Event;
import javafx.event.EventType;
import javafx.geometry.Dimension2D;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.stage.Stage;

/**
 * A host as the program builds it: a wave data widget (800 x 600) showing the 12-lead preview data in one column
 * of rows, with a side bar for the tools beside it. Call on the FX thread.
 */
final class WidgetHost {

	final WaveDataWidget widget = new WaveDataWidget(true, EScaleUnit.MILLIVOLT);
	/**
	 * A mutable clone, so the rhythm-strip constructor can append to it. Field initialisers run
	 * before either constructor body.
	 */
	final IMutableSampleList2D data = SampleDataUtils.createWaveDataBufferFromString(SampleDataUtils.DEFAULT_PREVIEW_CODE)
		.cloneMutable();
	/**
	 * Assigned by show() at the end of each constructor.
	 */
	final SimpleDataController controller;
	final Stage stage = new Stage();
	final VBox sideBar = new VBox();

	/** Shows the first leads, one per row, in a grid of one column. */
	WidgetHost(final int rows) {
		// One column of rows rows, fed from the Standard12 signals, so only as many leads show as
		// there are rows.
		Layers.configureWaveDataGridLayer(widget.getCurveGroup(), 1, rows,
			Arrays.asList(ELeadConfiguration.Standard12.getSignals()), DefaultCurveLayerFactory.offlineFactory());
		controller = show();
	}

	/** Shows lead II of a 30 s recording continuing from row to row, as a rhythm strip. */
	WidgetHost() {
		// Copies the original data before appending. Appending data to itself would double it on
		// each pass.
		final ISampleList2D sixSeconds = data.cloneMutable();
		for (int i = 0; i < 4; i++) {
			// Four copies appended give five in all: 5 * 6 s = 30 s.
			data.add(sixSeconds);
		}
		final ContinuousSignalsLayout layout = new ContinuousSignalsLayout(widget.getCurveGroup(),
			DefaultCurveLayerFactory.offlineFactory());
		layout.setSignalList(List.of(EECGSignal.ECG_II));
		widget.getCurveGroup().setCurveLayerLayout(layout);
		// 150 px rows fill the 600 px widget with four rows. RangeToolsTest drags by this height
		// to move a row.
		layout.setRowHeight(150);
		controller = show();
	}

	private SimpleDataController show() {
		final SimpleDataController dataController = new SimpleDataController(widget.getCurveGroup());
		// A view over every sample, taken after the rhythm-strip constructor has appended its
		// copies.
		dataController.setSampleData(new SampleList2DView(data, 0, data.getSampleCount()));
		widget.setPrefSize(800, 600);
		// BorderPane takes center, top, right, bottom, left in that order, so the side bar sits to
		// the left of the widget.
		stage.setScene(new Scene(new BorderPane(widget, null, null, null, sideBar)));
		stage.show();
		// Lays out once shown, so the widget has its size before tools are installed or
		// coordinates read.
		layout();
		return dataController;
	}

	/** Shows the host made on the FX thread, runs the test with it there and closes it. */
	static void show(final Supplier<WidgetHost> host, final Consumer<WidgetHost> test) {
		Fx.run(() -> {
			// Built inside the FX run because a Stage must be created on the FX application
			// thread.
			final WidgetHost shown = host.get();
			try {
				test.accept(shown);
			} finally {
				shown.close();
			}
		});
	}

	/** Puts the tool beside the widget and installs it (not as default tool). */
	<T extends Node & IWaveDataWidgetTool> T install(final T tool) {
		// The tool joins the scene before it is installed. The layout after installing gives its
		// controls their bounds.
		sideBar.getChildren().add(tool);
		tool.installOn(widget, false);
		layout();
		return tool;
	}

	void layout() {
		stage.getScene().getRoot().applyCss();
		stage.getScene().getRoot().layout();
	}

	/** Fires a primary-button mouse event at (x, y) of the widget's canvas. */
	void mouse(final EventType<MouseEvent> type, final double x, final double y) {
		final Node canvas = widget.getLayeredCanvas().getCanvas();
		// Converts canvas-local points to scene coordinates, which this MouseEvent constructor
		// takes. The screen position is left at 0, 0.
		final Point2D scene = canvas.localToScene(x, y);
		// Fired straight at the canvas, bypassing hit testing. The primary button counts as down
		// for every type but MOUSE_MOVED. Shift, control, alt, meta, the other buttons,
		// synthesized, popup trigger and still-since-press are all false, and there is no pick
		// result.
		Event.fireEvent(canvas, new MouseEvent(type, scene.getX(), scene.getY(), 0, 0, MouseButton.PRIMARY, 1, false,
			false, false, false, type != MouseEvent.MOUSE_MOVED, false, false, false, false, false, null));
	}

	/** Moves to, presses at, drags to and releases at the given points. */
	void drag(final double x1, final double y1, final double x2, final double y2) {
		// The move comes first so that a tool reacting to hover, such as one over a mark, sees the
		// pointer before the press. The drag jumps to the end point in a single event.
		mouse(MouseEvent.MOUSE_MOVED, x1, y1);
		mouse(MouseEvent.MOUSE_PRESSED, x1, y1);
		mouse(MouseEvent.MOUSE_DRAGGED, x2, y2);
		mouse(MouseEvent.MOUSE_RELEASED, x2, y2);
	}

	/** Paints the widget's layers and returns every text they draw. */
	List<String> drawnTexts() {
		final List<String> texts = new ArrayList<>();
		// Records each drawString text. It answers font, font metrics, a scale of 1 and string
		// bounds of 7 px per character by 12 px, and null for everything else.
		final IGraphicsContext context = (IGraphicsContext) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] {IGraphicsContext.class}, (proxy, method, args) -> {
				switch (method.getName()) {
					case "drawString":
						texts.add((String) args[0]);
						return null;
					case "getFont":
						return Font.getDefault();
					case "getFontMetrics":
						return new FontMetrics((Font) args[0]);
					case "getScale":
						return 1f;
					case "getStringBounds":
						return new Dimension2D(((String) args[0]).length() * 7, 12);
					default:
						return null;
				}
			});
		// Paints the root layer over the whole widget area.
		widget.getLayeredCanvas().getRootLayer().draw(context, new Rect2D(0, 0, widget.getWidth(), widget.getHeight()));
		return texts;
	}

	void close() {
		stage.close();
	}
}

package ch.schiller.fx.components.wavewidget.tool;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.fx.components.canvas.EDepthOrder;
import ch.schiller.fx.components.wavewidget.layer.FixedIntervalLayer;
import ch.schiller.fx.components.wavewidget.layer.IEcgCurveLayer;
import ch.schiller.fx.components.wavewidget.layer.WaveDataWidget;

import java.util.List;
import java.util.Objects;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;

/**
 * An abstract range tool with a fixed interval layer to measure visible signals on a wave chart
 */
public abstract class AbstractRangeTool extends ToggleButton implements IWaveDataWidgetTool {

	/**
	 * Exposed only through fontSizeProperty.
	 */
	private final IntegerProperty fontSize = new SimpleIntegerProperty(3);
	private final MousePressedHandler mousePressed = new MousePressedHandler();
	private final MouseDraggedHandler mouseDragged = new MouseDraggedHandler();
	private final MouseReleasedHandler mouseReleased = new MouseReleasedHandler();

	private final FixedIntervalLayer fixedIntervalLayer;
	/**
	 * Null before installOn and after uninstallFrom. The selection listener and setActive
	 * dereference it, so both need the tool to be installed.
	 */
	private WaveDataWidget waveDataWidget;
	/**
	 * Last mouse point used for moving the interval
	 */
	private Point2D oldMousePoint;

	/**
	 * Constructor
	 *
	 * @param icon         Icon which should be visible in the button
	 * @param intervalTime Length of the interval in ms
	 */
	public AbstractRangeTool(final Node icon, final int intervalTime) {
		// Icon-only button with no text.
		super(null, icon);
		this.setFocusTraversable(false);
		this.getStyleClass().addAll("sidebar-tool", "interval-tool");

		fixedIntervalLayer = new FixedIntervalLayer(intervalTime);
		// The layer stays hidden until setActive(true).
		fixedIntervalLayer.setVisible(false);
		// active tool
		selectedProperty().addListener((observable, oldValue, newValue) -> {
			// Selecting the button makes this the widget's active tool. Deselecting it clears the
			// active tool.
			waveDataWidget.activeToolProperty().set(newValue ? this : null);
		});
	}

	/**
	 * Sets the layer control so that the fixed interval can be clipped into the bounds of this control
	 */
	public final void setLayerControl(final Region control) {
		fixedIntervalLayer.setControl(control);
	}

	@Override
	public final void installOn(final WaveDataWidget waveDataWidget, final boolean isDefaultTool) {
		IWaveDataWidgetTool.super.installOn(waveDataWidget, isDefaultTool);
		this.waveDataWidget = waveDataWidget;
		fixedIntervalLayer.registerTo(waveDataWidget);
		// The handlers stay installed while the tool is idle and return early when the button is
		// not selected.
		waveDataWidget.getLayeredCanvas().getCanvas().addEventHandler(MouseEvent.MOUSE_PRESSED, mousePressed);
		waveDataWidget.getLayeredCanvas().getCanvas().addEventHandler(MouseEvent.MOUSE_DRAGGED, mouseDragged);
		waveDataWidget.getLayeredCanvas().getCanvas().addEventHandler(MouseEvent.MOUSE_RELEASED, mouseReleased);
		waveDataWidget.getLayeredCanvas().addLayer(EDepthOrder.MEASURE.getLayerZ(), fixedIntervalLayer);
	}

	@Override
	public final void uninstallFrom(final WaveDataWidget waveDataWidget) {
		// The tool may only be uninstalled from the widget it was installed on.
		if (!this.waveDataWidget.equals(waveDataWidget)) {
			throw new IllegalStateException("Cannot uninstall tool. Wrong wave data widget");
		}
		IWaveDataWidgetTool.super.uninstallFrom(waveDataWidget);

		fixedIntervalLayer.unregister();
		this.waveDataWidget.getLayeredCanvas().getCanvas().removeEventHandler(MouseEvent.MOUSE_PRESSED, mousePressed);
		this.waveDataWidget.getLayeredCanvas().getCanvas().removeEventHandler(MouseEvent.MOUSE_DRAGGED, mouseDragged);
		this.waveDataWidget.getLayeredCanvas().getCanvas().removeEventHandler(MouseEvent.MOUSE_RELEASED, mouseReleased);
		this.waveDataWidget.getLayeredCanvas().removeLayer(fixedIntervalLayer);
		// Cleared so the tool can be installed on another widget.
		this.waveDataWidget = null;
	}

	@Override
	public final void setActive(final boolean activateTool) {
		// active tool
		setSelected(activateTool);

		// interval layer
		updateFixedLayerAttributes();
		fixedIntervalLayer.setVisible(activateTool);
		fixedIntervalLayer.repaintAll();
	}

	/**
	 * Returns the interval start time in ms as index
	 *
	 * @return time in ms
	 */
	public final int getStartTime() {
		return fixedIntervalLayer.getStartTime();
	}

	/**
	 * Returns the interval sample count.
	 *
	 * @return sample count
	 */
	public final int getSampleCount() {
		return fixedIntervalLayer.getSampleCount();
	}

	/**
	 * Returns the interval length in ms.
	 *
	 * @return time in ms
	 */
	public final int getIntervalLength() {
		return fixedIntervalLayer.getIntervalLength();
	}

	public final IntegerProperty fontSizeProperty() {
		return fontSize;
	}

	/**
	 * The sampling frequency and the lead come from the first curve layer that has samples. Sample
	 * counts are summed over the layers of that lead, for example 5000 + 5000 = 10000 for a lead
	 * continued on a second row. Layers with null samples are
	 * skipped. With no curve layers, the interval layer keeps its previous settings. When every
	 * layer has null samples, UNDEFINED and 0 are still passed on.
	 */
	private void updateFixedLayerAttributes() {
		SamplingFrequency samplingFrequency = SamplingFrequency.UNDEFINED;
		ISignal lead = null;
		int sampleCount = 0;

		final List<IEcgCurveLayer> curveLayers = waveDataWidget.getCurveLayers();
		if (!curveLayers.isEmpty()) {
			for (final IEcgCurveLayer ecgCurveLayer : curveLayers) {
				if (ecgCurveLayer.getSamples() == null) {
					// ignore null samples
					continue;
				}
				if (SamplingFrequency.UNDEFINED.equals(samplingFrequency)) {
					samplingFrequency = ecgCurveLayer.getSamples().getSignalMetaData().getSamplingFrequency();
					lead = ecgCurveLayer.getLead();
				}
				if (Objects.equals(lead, ecgCurveLayer.getLead())) {
					sampleCount += ecgCurveLayer.getSamples().getSampleCount();
				}
			}

			fixedIntervalLayer.setCurveLayerLayout(waveDataWidget.getCurveGroup().getCurveLayerLayout());
			fixedIntervalLayer.setMmPerSecond(waveDataWidget.getCurveGroup().getMmPerSecond());
			fixedIntervalLayer.setSamplingFrequency(samplingFrequency);
			fixedIntervalLayer.setSampleCount(sampleCount);
		}
	}

	private class MousePressedHandler implements EventHandler<MouseEvent> {
		@Override
		public void handle(final MouseEvent event) {
			if (!isSelected()) {
				return;
			}

			// The start point is recorded for any mouse button; only the drag handler checks the
			// button.
			oldMousePoint = new Point2D(event.getX(), event.getY());
		}
	}

	private class MouseDraggedHandler implements EventHandler<MouseEvent> {

		@Override
		public void handle(final MouseEvent event) {
			if (!isSelected()) {
				return;
			}

			if (event.getButton() != MouseButton.PRIMARY) {
				return;
			}

			final Point2D newMousePoint = new Point2D(event.getX(), event.getY());
			// The reference point advances only when the layer accepts the move, so a refused move
			// is measured again from the last accepted point.
			if (fixedIntervalLayer.move(oldMousePoint, newMousePoint)) {
				oldMousePoint = newMousePoint;
			}
		}
	}

	private class MouseReleasedHandler implements EventHandler<MouseEvent> {
		@Override
		public void handle(final MouseEvent event) {
			// Cleared on every release, even when the tool is not selected.
			oldMousePoint = null;
		}
	}
}

/*
 * Lets a user edit the P, QRS and T boundary markers of an ECG wave data widget by dragging marker
 * lines, and add or remove the P markers and the T-offset marker with two sidebar toggles. Four
 * RemeasureLayer instances (P, QRS, PR, QT) draw the intervals, and listeners cross-link their
 * shared boundaries so that P start and PR start match, and PR end, QRS start and QT start match.
 * A change of the measurements property pushes its sample indices into the layers, while mouse
 * release or a toggle writes the layer indices back into a fresh copy of the set and may notify
 * the update handler. The mouse handlers run in order: moved picks the line under the pointer,
 * pressed starts remeasuring, dragged moves the index subject to minimum-gap checks, and released
 * commits. installOn must come before setActive, which is ignored while no widget is installed.
 */
package ch.schiller.fx.components.wavewidget.tool;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.data.ECalculatedSignal;
import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.IMutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.fx.components.canvas.EDepthOrder;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.fx.components.magnifier.MagnifyingGlassView;
import ch.schiller.fx.components.wavewidget.layer.EVerticalAlign;
import ch.schiller.fx.components.wavewidget.layer.IEcgCurveLayer;
import ch.schiller.fx.components.wavewidget.layer.RemeasureLayer;
import ch.schiller.fx.components.wavewidget.layer.WaveDataWidget;
import ch.schiller.ui.IApplicationWindow;

import java.awt.geom.Line2D;
import java.util.Arrays;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.scene.Cursor;
import javafx.scene.Scene;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

/**
 * Tool to add and modify the P, QRS and T marks on a wave data widget.
 * Visualizes these marks with separate RemeasureLayer on a WaveDataWidget.
 */
public final class RemeasureTool extends VBox implements IWaveDataWidgetTool
{
    /** the minimum time gap between starting and ending remeasure marks in milliseconds. */
    private static final int MIN_GAP_IN_MS = 10;

    /** the measurements used to add and modify the P, QRS and T marks */
    private final ObjectProperty<IImmutableMeasurementSet> measurements = new SimpleObjectProperty<>();
    /** the average sample list used to compute the positions of newly added markers. */
    private final ObjectProperty<IImmutableSampleList2D> averageSampleList = new SimpleObjectProperty<>();
    /** the font size of the markers */
    private final DoubleProperty fontSize = new SimpleDoubleProperty(3);

    /** the handlers to update the sample indices of the remeasure layers on a wave data widget. */
    private final MousePressedHandler mousePressed = new MousePressedHandler();
    private final MouseDraggedHandler mouseDragged = new MouseDraggedHandler();
    private final MouseReleasedHandler mouseReleased = new MouseReleasedHandler();
    /**
     * All four handlers share the mouseLayer, mouseIndexType and updateMeasurements fields below,
     * which the moved handler fills and the press, drag and release handlers read.
     */
    private final MouseMovedHandler mouseMoved = new MouseMovedHandler();

    /**
     * True from an accepted primary press until the next release; it shows the magnifier, lets
     * drags move a marker and stops hover detection from changing the selected line.
     */
    private final BooleanProperty remeasuring = new SimpleBooleanProperty();
    /**
     * Set from outside; together with active it gates hover, press and both toggles.
     */
    private final BooleanProperty editable = new SimpleBooleanProperty();
    /**
     * Only changed through setActive, so it stays false until the tool is installed on a widget.
     */
    private final BooleanProperty active = new SimpleBooleanProperty();

    /** the layers showing the P, QRS, PR and QT intervals */
    private final RemeasureLayer pLayer;
    private final RemeasureLayer qrsLayer;
    /**
     * The PR layer spans P onset to QRS onset, and the QT layer spans QRS onset to T offset, as
     * the update methods below assign their indices.
     */
    private final RemeasureLayer prLayer;
    private final RemeasureLayer qtLayer;

    /** the magnifying glass visualizer of the selected layer endpoint */
    private final MagnifyingGlassView glassView;
    /**
     * Wraps the magnifier; it is visible only while remeasuring and is kept at the right edge of
     * the widget once installed.
     */
    private final BorderPane glassPane;

    /** the toggles to add, remove the P and T markers*/
    private final ToggleButton pWaveToggle;
    private final ToggleButton tWaveToggle;

    /**
     * Null before installOn and after uninstallFrom; setActive and uninstallFrom both depend on
     * this.
     */
    private WaveDataWidget waveDataWidget;
    /** notified after the measurements were updated with valid marker positions. */
    private EventHandler<ActionEvent> eventHandler;

    /** the remeasure layer under the current mouse move or press event */
    private RemeasureLayer mouseLayer;
    /** the index type of the layer (start or end index) under the current mouse move or press event */
    private EIndexType mouseIndexType;
    /** the flag indicating that a marker was moved and the measurements must be updated on mouse release */
    private boolean updateMeasurements;

    /**
     * All four layers draw against the same signal property, and each layer's font size is bound
     * to the tool's single fontSize property.
     */
    public RemeasureTool(ReadOnlyObjectProperty<ISignal> signal)
    {
        /* --- create layers --- */
        this.pLayer = new RemeasureLayer(signal, EVerticalAlign.TOP, EnumTranslator.translate(ECalculatedSignal.P_DUR), Color.GREEN, 0.2);
        // Binding rather than copying means a later change to fontSizeProperty resizes the labels
        // of all four layers at once.
        this.pLayer.fontSizeProperty().bind(this.fontSize);
        this.qrsLayer = new RemeasureLayer(signal, EVerticalAlign.TOP, EnumTranslator.translate(ECalculatedSignal.QRS), Color.RED, 0.35);
        this.qrsLayer.fontSizeProperty().bind(this.fontSize);
        this.prLayer = new RemeasureLayer(signal, EVerticalAlign.BOTTOM, EnumTranslator.translate(ECalculatedSignal.PQ), Color.DARKGOLDENROD,
            0.2);
        this.prLayer.fontSizeProperty().bind(this.fontSize);
        this.qtLayer = new RemeasureLayer(signal, EVerticalAlign.BOTTOM, EnumTranslator.translate(ECalculatedSignal.QT), Color.BLUE, 0.35);
        this.qtLayer.fontSizeProperty().bind(this.fontSize);

        /* --- create magnifying glass --- */
        this.glassView = new MagnifyingGlassView(300, 200);
        this.glassView.setMagnificationFactor(2.5);
        this.glassPane = new BorderPane(this.glassView);
        this.glassPane.getStyleClass().add("remeasure-glass-pane");
        // The magnifier appears only during a drag, because remeasuring is true only between an
        // accepted press and the release.
        this.glassPane.visibleProperty().bind(this.remeasuring);

        /* --- connect measurements with all layers --- */
        setupMeasurementSynchronization();
        setupLayerSynchronization();

        /* --- add P wave add/remove toggle to sidebar --- */
        this.pWaveToggle = new ToggleButton(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.P_ADD_REMOVE));
        this.pWaveToggle.setId("PWaveToggleTool");
        this.pWaveToggle.getStyleClass().addAll("sidebar-tool", "pwave-toggle-tool");
        this.pWaveToggle.setFocusTraversable(false);
        // The selection state after the click decides the action: a newly selected toggle adds the
        // P markers, a deselected one removes them, and then the layer indices are written back
        // and the update handler may fire.
        this.pWaveToggle.setOnAction(event -> {
            if (this.pWaveToggle.isSelected())
            {
                addPMarkers();
            }
            else
            {
                removePMarkers();
            }
            updateMeasurements();
        });
        // The toggle can only be used while the tool is both active and editable.
        this.pWaveToggle.disableProperty().bind(this.active.not().or(this.editable.not()));

        /* --- add T wave add/remove toggle to sidebar --- */
        this.tWaveToggle = new ToggleButton(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.T_ADD_REMOVE));
        this.tWaveToggle.setId("QWaveToggleTool");
        this.tWaveToggle.getStyleClass().addAll("sidebar-tool", "qwave-toggle-tool");
        this.tWaveToggle.setFocusTraversable(false);
        // Works like the P toggle, but adds or removes only the T_OFF measurement.
        this.tWaveToggle.setOnAction(event -> {
            if (this.tWaveToggle.isSelected())
            {
                addTOffMarker();
            }
            else
            {
                removeTOffMarker();
            }
            updateMeasurements();
        });
        this.tWaveToggle.disableProperty().bind(this.active.not().or(this.editable.not()));

        // The tool itself is a VBox holding just the two toggles, so adding the tool to a sidebar
        // shows them.
        getChildren().addAll(this.pWaveToggle, this.tWaveToggle);
    }

    @Override
    public void installOn(WaveDataWidget waveDataWidget, boolean isDefaultTool)
    {
        // The widget is stored first; uninstallFrom compares against this reference and setActive
        // needs it to be non-null.
        this.waveDataWidget = waveDataWidget;
        IWaveDataWidgetTool.super.installOn(waveDataWidget, isDefaultTool);

        // The P and PR layers share a depth one above the MEASURE depth used by the QRS and QT
        // layers.
        this.waveDataWidget.getLayeredCanvas().addLayer(EDepthOrder.MEASURE.getLayerZ() + 1, this.pLayer);
        this.waveDataWidget.getLayeredCanvas().addLayer(EDepthOrder.MEASURE.getLayerZ(), this.qrsLayer);
        this.waveDataWidget.getLayeredCanvas().addLayer(EDepthOrder.MEASURE.getLayerZ() + 1, this.prLayer);
        this.waveDataWidget.getLayeredCanvas().addLayer(EDepthOrder.MEASURE.getLayerZ(), this.qtLayer);
        // The handlers go on the canvas, so marker editing only reacts to pointer events on the
        // drawn curves.
        this.waveDataWidget.getLayeredCanvas().getCanvas().addEventHandler(MouseEvent.MOUSE_PRESSED, this.mousePressed);
        this.waveDataWidget.getLayeredCanvas().getCanvas().addEventHandler(MouseEvent.MOUSE_DRAGGED, this.mouseDragged);
        this.waveDataWidget.getLayeredCanvas().getCanvas().addEventHandler(MouseEvent.MOUSE_RELEASED, this.mouseReleased);
        this.waveDataWidget.getLayeredCanvas().getCanvas().addEventHandler(MouseEvent.MOUSE_MOVED, this.mouseMoved);
        this.pLayer.registerTo(waveDataWidget);
        this.qrsLayer.registerTo(waveDataWidget);
        this.prLayer.registerTo(waveDataWidget);
        this.qtLayer.registerTo(waveDataWidget);

        // The glass pane is a canvas child that magnifies the whole widget; its layoutX is bound
        // to widget width minus pane width, so it stays flush with the right edge when either
        // resizes.
        this.waveDataWidget.getLayeredCanvas().getCanvas().getChildren().add(this.glassPane);
        this.glassView.setNodeToMagnify(this.waveDataWidget);
        this.glassPane.layoutXProperty().bind(waveDataWidget.widthProperty().subtract(this.glassPane.widthProperty()));
    }

    @Override
    public void uninstallFrom(WaveDataWidget waveDataWidget)
    {
        // Only the widget given to installOn may be passed here; any other widget raises
        // IllegalStateException.
        if (!this.waveDataWidget.equals(waveDataWidget))
        {
            throw new IllegalStateException("Cannot uninstall tool. Wrong wave data widget");
        }

        // Teardown undoes the installOn steps: glass binding and pane first, then layer
        // registration, mouse handlers and canvas layers.
        this.glassPane.layoutXProperty().unbind();
        this.glassView.setNodeToMagnify(null);
        this.waveDataWidget.getLayeredCanvas().getCanvas().getChildren().remove(this.glassPane);
        this.pLayer.unregister();
        this.qrsLayer.unregister();
        this.prLayer.unregister();
        this.qtLayer.unregister();
        this.waveDataWidget.getLayeredCanvas().getCanvas().removeEventHandler(MouseEvent.MOUSE_PRESSED, this.mousePressed);
        this.waveDataWidget.getLayeredCanvas().getCanvas().removeEventHandler(MouseEvent.MOUSE_DRAGGED, this.mouseDragged);
        this.waveDataWidget.getLayeredCanvas().getCanvas().removeEventHandler(MouseEvent.MOUSE_RELEASED, this.mouseReleased);
        this.waveDataWidget.getLayeredCanvas().getCanvas().removeEventHandler(MouseEvent.MOUSE_MOVED, this.mouseMoved);
        this.waveDataWidget.getLayeredCanvas().removeLayer(this.pLayer);
        this.waveDataWidget.getLayeredCanvas().removeLayer(this.qrsLayer);
        this.waveDataWidget.getLayeredCanvas().removeLayer(this.prLayer);
        this.waveDataWidget.getLayeredCanvas().removeLayer(this.qtLayer);

        IWaveDataWidgetTool.super.uninstallFrom(waveDataWidget);

        // setActive must run before the widget is cleared, because it returns early once
        // waveDataWidget is null and active would stay true.
        setActive(false);
        this.waveDataWidget = null;
    }

    @Override
    public void setActive(boolean activateTool)
    {
        // Calls made before installOn or after uninstallFrom are ignored, so the toggles stay
        // disabled until the tool is installed.
        if (this.waveDataWidget == null)
        {
            return;
        }
        this.active.set(activateTool);
    }

    /** Returns the measurements edited by this tool. */
    public ObjectProperty<IImmutableMeasurementSet> measurementsProperty()
    {
        // Setting a new set here runs the listener from setupMeasurementSynchronization, which
        // moves all layer markers and refreshes both toggles.
        return measurements;
    }

    /** Returns the average sample list. */
    public ObjectProperty<IImmutableSampleList2D> averageSampleListProperty()
    {
        return averageSampleList;
    }

    /**
     * The default of 3 is bound into all four layers by the constructor.
     */
    public DoubleProperty fontSizeProperty()
    {
        return fontSize;
    }

    /**
     * Only one handler is kept, and a new call replaces the previous one; updateMeasurements calls
     * it with a null event.
     */
    public void setOnUpdate(EventHandler<ActionEvent> eventHandler)
    {
        this.eventHandler = eventHandler;
    }

    public BooleanProperty editableProperty()
    {
        return editable;
    }



    /**
     * Pushes each new measurement set into the layers; every missing measurement sets its boundary
     * to index 0, and each setter also triggers the boundary links from setupLayerSynchronization.
     */
    private void setupMeasurementSynchronization()
    {
        this.measurements.addListener((observable, oldValue, newValue) -> {
            if (newValue != null)
            {
                updateTOff(newValue.get(ECalculatedSignal.T_OFF));
                updateQRSOff(newValue.get(ECalculatedSignal.QRS_OFF));
                updateQRSOn(newValue.get(ECalculatedSignal.QRS_ON));
                updatePOff(newValue.get(ECalculatedSignal.P_OFF));
                updatePOn(newValue.get(ECalculatedSignal.P_ON));
                // A layer is shown only when both of its endpoints exist; for example, with P_ON
                // present but P_OFF missing, the P layer is hidden while the PR layer is still
                // shown if QRS_ON is present.
                this.pLayer.setVisible(newValue.containsMeasurementFor(ECalculatedSignal.P_ON) &&
                    newValue.containsMeasurementFor(ECalculatedSignal.P_OFF));
                this.prLayer.setVisible(newValue.containsMeasurementFor(ECalculatedSignal.P_ON) &&
                    newValue.containsMeasurementFor(ECalculatedSignal.QRS_ON));
                this.qrsLayer.setVisible(newValue.containsMeasurementFor(ECalculatedSignal.QRS_ON) &&
                    newValue.containsMeasurementFor(ECalculatedSignal.QRS_OFF));
                this.qtLayer.setVisible(newValue.containsMeasurementFor(ECalculatedSignal.QRS_OFF) &&
                    newValue.containsMeasurementFor(ECalculatedSignal.T_OFF));
            }

            // setSelected does not fire the toggle's action handler, so reflecting the set here
            // cannot add or remove markers; a null set deselects both toggles but leaves the
            // layers as they were.
            this.pWaveToggle.setSelected(measurementsHasSignals(ECalculatedSignal.P_ON, ECalculatedSignal.P_OFF));
            this.tWaveToggle.setSelected(measurementsHasSignals(ECalculatedSignal.T_OFF));
        });
    }

    /**
     * Null means no P onset, which becomes index 0 on both the P and PR start markers.
     */
    private void updatePOn(Measurement measurement)
    {
        if (measurement != null)
        {
            this.pLayer.startSampleIdx().set(measurement.getValue());
            this.prLayer.startSampleIdx().set(measurement.getValue());
        }
        else
        {
            this.pLayer.startSampleIdx().set(0);
            this.prLayer.startSampleIdx().set(0);
        }
    }

    private void updatePOff(Measurement measurement)
    {
        if (measurement != null)
        {
            this.pLayer.endSampleIdx().set(measurement.getValue());
        }
        else
        {
            this.pLayer.endSampleIdx().set(0);
        }
    }

    /**
     * QRS onset is the boundary shared by three layers, so the PR end, QRS start and QT start all
     * receive the same value, or 0 when absent.
     */
    private void updateQRSOn(Measurement measurement)
    {
        if (measurement != null)
        {
            this.prLayer.endSampleIdx().set(measurement.getValue());
            this.qrsLayer.startSampleIdx().set(measurement.getValue());
            this.qtLayer.startSampleIdx().set(measurement.getValue());
        }
        else
        {
            this.prLayer.endSampleIdx().set(0);
            this.qrsLayer.startSampleIdx().set(0);
            this.qtLayer.startSampleIdx().set(0);
        }
    }

    private void updateQRSOff(Measurement measurement)
    {
        if (measurement != null)
        {
            this.qrsLayer.endSampleIdx().set(measurement.getValue());
        }
        else
        {
            this.qrsLayer.endSampleIdx().set(0);
        }
    }

    private void updateTOff(Measurement measurement)
    {
        if (measurement != null)
        {
            this.qtLayer.endSampleIdx().set(measurement.getValue());
        }
        else
        {
            this.qtLayer.endSampleIdx().set(0);
        }
    }

    /**
     * Writes the current layer indices back for those signals the set already holds, stores a
     * read-only copy, and calls the update handler only when the indices form a usable set.
     */
    private void updateMeasurements()
    {
        /* --- save the sample indices of the P, QRS and T layers to the measurement set --- */
        this.updateMeasurements = false;
        if (this.measurements.get() == null)
        {
            return;
        }
        // The stored set is immutable, so changes go into a writable clone that replaces it below.
        final IMutableMeasurementSet measurementSet = this.measurements.get().cloneWritable();

        // Only existing keys are overwritten: if P_ON is absent, the P start index is not written
        // and no P measurement is created.
        if (measurementSet.containsMeasurementFor(ECalculatedSignal.P_ON))
        {
            measurementSet.put(new Measurement(ECalculatedSignal.P_ON, EResolution.NONE, this.pLayer.startSampleIdx().get()));
        }
        if (measurementSet.containsMeasurementFor(ECalculatedSignal.P_OFF))
        {
            measurementSet.put(new Measurement(ECalculatedSignal.P_OFF, EResolution.NONE, this.pLayer.endSampleIdx().get()));
        }
        if (measurementSet.containsMeasurementFor(ECalculatedSignal.QRS_ON))
        {
            measurementSet.put(new Measurement(ECalculatedSignal.QRS_ON, EResolution.NONE, this.qrsLayer.startSampleIdx().get()));
        }
        if (measurementSet.containsMeasurementFor(ECalculatedSignal.QRS_OFF))
        {
            measurementSet.put(new Measurement(ECalculatedSignal.QRS_OFF, EResolution.NONE, this.qrsLayer.endSampleIdx().get()));
        }
        if (measurementSet.containsMeasurementFor(ECalculatedSignal.T_OFF))
        {
            measurementSet.put(new Measurement(ECalculatedSignal.T_OFF, EResolution.NONE, this.qtLayer.endSampleIdx().get()));
        }
        // Storing the new set re-runs the measurement listener, which re-applies these same
        // indices to the layers and refreshes the toggles.
        this.measurements.set(measurementSet.cloneReadOnly());

        /* --- check if Update event can be emitted, i.e. all non-optional indices are set to a positive value --- */
        boolean pLayerOk = ((this.pLayer.startSampleIdx().get() == 0) && (this.pLayer.endSampleIdx().get() == 0)) ||
            ((this.pLayer.startSampleIdx().get() > 0) && (this.pLayer.endSampleIdx().get() > 0));
        // QRS onset and offset and the T offset are required, so each must be above 0 for the
        // handler to be called.
        boolean qrsLayerOk = ((this.qrsLayer.startSampleIdx().get() > 0) && (this.qrsLayer.endSampleIdx().get() > 0));
        boolean qtLayerOk = this.qtLayer.endSampleIdx().get() > 0;

        /* --- emit update event if all layer sample indices positive --- */
        if (this.eventHandler != null &&
            pLayerOk &&
            qrsLayerOk &&
            qtLayerOk)
        {
            this.eventHandler.handle(null);
        }
    }

    /**
     * Keeps shared boundaries in step in both directions: P start with PR start, and PR end with
     * QRS start and QT start. Dragging the QRS start therefore moves the PR end and the QT start
     * as well, while the P end, QRS end and QT end are not linked.
     */
    private void setupLayerSynchronization()
    {
        this.pLayer.startSampleIdx()
            .addListener((observable, oldValue, newValue) -> this.prLayer.startSampleIdx().set(newValue.intValue()));
        this.prLayer.startSampleIdx()
            .addListener((observable, oldValue, newValue) -> this.pLayer.startSampleIdx().set(newValue.intValue()));
        this.prLayer.endSampleIdx().addListener((observable, oldValue, newValue) -> {
            this.qrsLayer.startSampleIdx().set(newValue.intValue());
            this.qtLayer.startSampleIdx().set(newValue.intValue());
        });
        this.qrsLayer.startSampleIdx().addListener((observable, oldValue, newValue) -> {
            this.prLayer.endSampleIdx().set(newValue.intValue());
            this.qtLayer.startSampleIdx().set(newValue.intValue());
        });
        this.qtLayer.startSampleIdx().addListener((observable, oldValue, newValue) -> {
            this.qrsLayer.startSampleIdx().set(newValue.intValue());
            this.prLayer.endSampleIdx().set(newValue.intValue());
        });
    }

    /**
     * Returns false when no set is stored or any listed signal is absent; with a set present and
     * no signals given it returns true.
     */
    private boolean measurementsHasSignals(ISignal... signals)
    {
        final IImmutableMeasurementSet measurementsForCheck = this.measurements.get();
        if (measurementsForCheck == null)
        {
            return false;
        }
        for (ISignal signal : signals)
        {
            if (!measurementsForCheck.containsMeasurementFor(signal))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds P_ON and P_OFF only when a set and an average sample list with a non-zero duration
     * exist and P_ON is not already present; otherwise nothing changes.
     */
    private void addPMarkers()
    {
        if (this.measurements.get() == null ||
            this.measurements.get().containsMeasurementFor(ECalculatedSignal.P_ON) ||
            this.averageSampleList.get() == null ||
            getDuration() == 0)
        {
            return;
        }

        final IMutableMeasurementSet writable = this.measurements.get().cloneWritable();
        // P onset is placed at index 1, not 0, so both P indices are positive, which the P check
        // in updateMeasurements requires for a present P wave.
        Measurement pOn = new Measurement(ECalculatedSignal.P_ON, EResolution.NONE, 1);
        writable.put(pOn);
        Measurement pOff = new Measurement(ECalculatedSignal.P_OFF, EResolution.NONE, getPOffIdx());
        writable.put(pOff);
        this.measurements.set(writable.cloneReadOnly());
    }

    /**
     * Both P measurements are removed even if only one of them is present; without either, the set
     * is left untouched.
     */
    private void removePMarkers()
    {
        if (this.measurements.get() == null)
        {
            return;
        }

        if (this.measurements.get().containsMeasurementFor(ECalculatedSignal.P_ON) ||
            this.measurements.get().containsMeasurementFor(ECalculatedSignal.P_OFF))
        {
            final IMutableMeasurementSet writable = this.measurements.get().cloneWritable();
            writable.remove(ECalculatedSignal.P_ON);
            writable.remove(ECalculatedSignal.P_OFF);
            this.measurements.set(writable.cloneReadOnly());
        }
    }

    /**
     * Same preconditions as addPMarkers but for T_OFF, whose position comes from getTOffIdx.
     */
    private void addTOffMarker()
    {
        if (this.measurements.get() == null ||
            this.measurements.get().containsMeasurementFor(ECalculatedSignal.T_OFF) ||
            this.averageSampleList.get() == null ||
            getDuration() == 0)
        {
            return;
        }

        Measurement tOff = new Measurement(ECalculatedSignal.T_OFF, EResolution.NONE, getTOffIdx());
        final IMutableMeasurementSet writable = this.measurements.get().cloneWritable();
        writable.put(tOff);
        this.measurements.set(writable.cloneReadOnly());
    }

    /**
     * Removes only T_OFF and leaves the set unchanged when there is no T_OFF.
     */
    private void removeTOffMarker()
    {
        if (this.measurements.get() == null)
        {
            return;
        }

        if (this.measurements.get().containsMeasurementFor(ECalculatedSignal.T_OFF))
        {
            final IMutableMeasurementSet writable = this.measurements.get().cloneWritable();
            writable.remove(ECalculatedSignal.T_OFF);
            this.measurements.set(writable.cloneReadOnly());
        }
    }

    /**
     * Puts P offset halfway between sample 0 and QRS onset using integer division; for example,
     * QRS_ON 121 gives 60, and with no QRS onset it falls back to index 2.
     */
    private int getPOffIdx()
    {
        Measurement qrsOnMeas = this.measurements.get().get(ECalculatedSignal.QRS_ON);
        if (qrsOnMeas == null)
        {
            return 2;
        }
        return qrsOnMeas.convert(EResolution.NONE).getValue() / 2;
    }

    /**
     * Places T offset midway between QRS offset and the end of the average, measured in samples;
     * for example, QRS_OFF 200 with 600 samples gives (200 + 600) / 2 = 400, and with no QRS
     * offset it is the end itself.
     */
    private int getTOffIdx()
    {
        // The average's duration in milliseconds is converted back to samples, giving roughly its
        // sample count after the truncation in getDuration.
        int sampleCount = (int) this.averageSampleList.get().getMetaData().getSamplingFrequency()
            .getSamplesForMilliseconds(getDuration());
        Measurement qrsOffMeas = this.measurements.get().get(ECalculatedSignal.QRS_OFF);
        if (qrsOffMeas == null)
        {
            return sampleCount;
        }
        return (qrsOffMeas.convert(EResolution.NONE).getValue() + sampleCount) / 2;
    }

    /**
     * Returns the length of the average sample list in whole milliseconds, truncated, or 0 without
     * a list; a result of 0 blocks both add methods.
     */
    private int getDuration()
    {
        if (this.averageSampleList.get() == null)
        {
            return 0;
        }
        return (int) this.averageSampleList.get().getMetaData().getSamplingFrequency()
            .getMillisecondsForSamples(this.averageSampleList.get().getSampleCount());
    }

    /**
     * Centres the magnifier on the first point of the selected start or end line, and does nothing
     * while no line is selected.
     */
    private void updateGlassView()
    {
        if (this.mouseLayer == null ||
            this.mouseIndexType == null)
        {
            return;
        }

        final Line2D line;
        if (this.mouseIndexType == EIndexType.START)
        {
            line = this.mouseLayer.getStartLine();
        }
        else
        {
            line = this.mouseLayer.getEndLine();
        }

        this.glassView.setLocationX(line.getX1());
        this.glassView.setLocationY(line.getY1());
    }

    /** Type of point to update, either start or end index. */
    private enum EIndexType
    {
        START,
        END
    }

    /**
     * Handles the mouse pressed events for remeasuring the P, QRS and T marks.
     */
    private class MousePressedHandler implements EventHandler<MouseEvent>
    {
        /**
         * Starts a drag only when the moved handler has found a marker line under the pointer, the
         * tool is editable and active, and the primary button was pressed.
         */
        @Override
        public void handle(MouseEvent event)
        {
            if (RemeasureTool.this.mouseLayer == null ||
                !RemeasureTool.this.editable.get() ||
                !RemeasureTool.this.active.get() ||
                event.getButton() != MouseButton.PRIMARY)
            {
                return;
            }
            RemeasureTool.this.remeasuring.set(true);
            updateGlassView();
        }
    }

    /**
     * Handles the mouse dragged events for remeasuring the P, QRS and T marks.
     */
    private class MouseDraggedHandler implements EventHandler<MouseEvent>
    {
        @Override
        public void handle(MouseEvent event)
        {
            // Drags count only after an accepted press, so mouseLayer is non-null here because the
            // press handler required it.
            if (!RemeasureTool.this.remeasuring.get())
            {
                return;
            }
            // The magnifier follows the line position from before this drag step, since the index
            // changes further down.
            updateGlassView();

            final IEcgCurveLayer ecgLayer = RemeasureTool.this.mouseLayer.getEcgLayer();
            // The pointer x is clamped to the ECG layer's bounds; for example, with bounds 50 to
            // 850, a pointer at 900 is treated as 850.
            final double x = Math.max(ecgLayer.getBounds().getX(), Math.min(ecgLayer.getBounds().getMaxX(), event.getX()));
            final int timeInMs = RemeasureTool.this.waveDataWidget.getCurveGroup()
                .getCurveLayerLayout().getTimeForCoordinate(new Point2D(x, event.getY()));
            // The time under the pointer is converted to a sample index with the ECG layer's own
            // sampling frequency, truncated to int.
            final int sampleIdx = (int) ecgLayer.getSamplingFrequency().getSamplesForMilliseconds(timeInMs);

            if (RemeasureTool.this.mouseIndexType == EIndexType.START)
            {
                // A rejected move leaves the marker where it was and does not set the commit flag.
                if (sampleIdxChangeAllowed(RemeasureTool.this.mouseLayer, RemeasureTool.this.mouseIndexType, sampleIdx))
                {
                    RemeasureTool.this.mouseLayer.startSampleIdx().set(sampleIdx);
                    RemeasureTool.this.updateMeasurements = true;
                }
            }
            else
            {
                if (sampleIdxChangeAllowed(RemeasureTool.this.mouseLayer, RemeasureTool.this.mouseIndexType, sampleIdx))
                {
                    RemeasureTool.this.mouseLayer.endSampleIdx().set(sampleIdx);
                    RemeasureTool.this.updateMeasurements = true;
                }
            }
        }

        /**
         * Checks first that the layer's own start and end stay at least MIN_GAP_IN_MS apart, then
         * applies the rules for the specific layer; for example, if two samples convert to 4 ms,
         * moving a start to 98 with the end at 100 is rejected.
         */
        private boolean sampleIdxChangeAllowed(RemeasureLayer layer, EIndexType type, int newValue)
        {
            final SamplingFrequency samplingFrequency = layer.getEcgLayer().getSamplingFrequency();
            /* --- do not allow to set the first index after the second one with regards to the MIN_GAP restriction --- */
            if (type == EIndexType.START && samplingFrequency.getMillisecondsForSamples(layer.endSampleIdx().get() - newValue) < MIN_GAP_IN_MS)
            {
                return false;
            }
            if (type == EIndexType.END && samplingFrequency.getMillisecondsForSamples(newValue - layer.startSampleIdx().get()) < MIN_GAP_IN_MS)
            {
                return false;
            }
            if (layer == RemeasureTool.this.pLayer)
            {
                return sampleIdxChangeAllowedForPLayer(samplingFrequency, type, newValue);
            }
            else if (layer == RemeasureTool.this.qrsLayer)
            {
                return sampleIdxChangeAllowedForQRSLayer(samplingFrequency, type, newValue);
            }
            else if (layer == RemeasureTool.this.qtLayer)
            {
                return sampleIdxChangeAllowedForQTLayer(samplingFrequency, type, newValue);
            }
            else if (layer == RemeasureTool.this.prLayer)
            {
                return sampleIdxChangeAllowedForPRLayer(samplingFrequency, type, newValue);
            }
            return true;
        }

        /**
         * P end must stay at least MIN_GAP_IN_MS before the QRS onset; P start has no extra rule
         * here.
         */
        private boolean sampleIdxChangeAllowedForPLayer(SamplingFrequency samplingFrequency, EIndexType type, int newValue)
        {
            if (type == EIndexType.END && samplingFrequency.getMillisecondsForSamples
                (RemeasureTool.this.qrsLayer.startSampleIdx().get() - newValue) < MIN_GAP_IN_MS)
            {
                return false;
            }
            return true;
        }

        /**
         * QRS start must stay MIN_GAP_IN_MS after P end, and QRS end MIN_GAP_IN_MS before the QT
         * end, or before the end of the average sample list while the QT layer is hidden.
         */
        private boolean sampleIdxChangeAllowedForQRSLayer(SamplingFrequency samplingFrequency, EIndexType type, int newValue)
        {
            if (type == EIndexType.START && samplingFrequency.getMillisecondsForSamples
                (newValue - RemeasureTool.this.pLayer.endSampleIdx().get()) < MIN_GAP_IN_MS)
            {
                return false;
            }
            int qtLayerEnd = (!RemeasureTool.this.qtLayer.isVisible() && RemeasureTool.this.averageSampleList.get() != null) ?
                RemeasureTool.this.averageSampleList.get().getSampleCount() : RemeasureTool.this.qtLayer.endSampleIdx().get();
            // The difference is computed as long, so the subtraction cannot overflow int before
            // the conversion to milliseconds.
            if (type == EIndexType.END && samplingFrequency.getMillisecondsForSamples
                ((long) qtLayerEnd - newValue) < MIN_GAP_IN_MS)
            {
                return false;
            }
            return true;
        }

        /**
         * Checks the QT start against P end and QRS end, and the QT end so that it stays
         * MIN_GAP_IN_MS after QRS end.
         */
        private boolean sampleIdxChangeAllowedForQTLayer(SamplingFrequency samplingFrequency, EIndexType type, int newValue)
        {
            if (type == EIndexType.START && samplingFrequency.getMillisecondsForSamples
                (newValue - RemeasureTool.this.pLayer.endSampleIdx().get()) < MIN_GAP_IN_MS)
            {
                return false;
            }
            if (type == EIndexType.START && samplingFrequency.getMillisecondsForSamples
                (RemeasureTool.this.qrsLayer.endSampleIdx().get() - newValue) < MIN_GAP_IN_MS)
            {
                return false;
            }
            if (type == EIndexType.END && samplingFrequency.getMillisecondsForSamples
                (newValue - RemeasureTool.this.qrsLayer.endSampleIdx().get()) < MIN_GAP_IN_MS)
            {
                return false;
            }
            return true;
        }

        /**
         * Applies the PR rules, comparing the new PR start or end against P end and QRS end.
         */
        private boolean sampleIdxChangeAllowedForPRLayer(SamplingFrequency samplingFrequency, EIndexType type, int newValue)
        {
            if (type == EIndexType.END && samplingFrequency.getMillisecondsForSamples
                (newValue - RemeasureTool.this.pLayer.endSampleIdx().get()) < MIN_GAP_IN_MS)
            {
                return false;
            }
            if (type == EIndexType.START && samplingFrequency.getMillisecondsForSamples
                (RemeasureTool.this.pLayer.endSampleIdx().get() - newValue) < MIN_GAP_IN_MS)
            {
                return false;
            }
            if (type == EIndexType.END && samplingFrequency.getMillisecondsForSamples
                (RemeasureTool.this.qrsLayer.endSampleIdx().get() - newValue) < MIN_GAP_IN_MS)
            {
                return false;
            }
            return true;
        }
    }

    /**
     * Handles the mouse released events for remeasuring the P, QRS and T marks.
     */
    private class MouseReleasedHandler implements EventHandler<MouseEvent>
    {
        /**
         * The release always ends remeasuring, and writes back only when a drag actually moved a
         * marker.
         */
        @Override
        public void handle(MouseEvent event)
        {
            RemeasureTool.this.remeasuring.set(false);
            if (RemeasureTool.this.updateMeasurements)
            {
                updateMeasurements();
            }
        }
    }

    /**
     * Handles the mouse moved events for remeasuring the P, QRS and T marks.
     */
    private class MouseMovedHandler implements EventHandler<MouseEvent>
    {
        /**
         * Horizontal tolerance in pixels on each side of a marker line for hover detection.
         */
        private static final int LINE_PADDING = 8;

        @Override
        public void handle(MouseEvent event)
        {
            // Hover detection pauses during a drag so the marker being dragged stays selected.
            if (RemeasureTool.this.remeasuring.get() ||
                !RemeasureTool.this.editable.get() ||
                !RemeasureTool.this.active.get())
            {
                return;
            }
            // The cursor is set on the scene of the application window found through the service
            // lookup, not on the canvas.
            Scene scene = ServiceLookup.lookup(IApplicationWindow.class).getScene();
            RemeasureTool.this.mouseLayer = null;
            RemeasureTool.this.mouseIndexType = null;

            // Layers are searched QT, PR, QRS, P, each end line before its start line, and the
            // first hit wins, so where lines of shared boundaries overlap under the pointer the
            // earliest in this order is the one edited.
            for (RemeasureLayer layer : Arrays.asList(RemeasureTool.this.qtLayer, RemeasureTool.this.prLayer,
                RemeasureTool.this.qrsLayer, RemeasureTool.this.pLayer))
            {
                if (isMouseEventOnLine(event, layer.getEndLine()))
                {
                    RemeasureTool.this.mouseLayer = layer;
                    RemeasureTool.this.mouseIndexType = EIndexType.END;
                    break;
                }
                if (isMouseEventOnLine(event, layer.getStartLine()))
                {
                    RemeasureTool.this.mouseLayer = layer;
                    RemeasureTool.this.mouseIndexType = EIndexType.START;
                    break;
                }
            }

            // show resize cursor while over a marker line
            scene.setCursor(RemeasureTool.this.mouseLayer == null ? Cursor.DEFAULT : Cursor.H_RESIZE);
        }

        /**
         * Treats the line as vertical: x must lie within LINE_PADDING of its first x coordinate
         * and y between its endpoints inclusive; for example, a line at x 200 accepts pointer x
         * from 192 to 208, and a null line never matches.
         */
        private boolean isMouseEventOnLine(MouseEvent event, Line2D line)
        {
            if (line == null)
            {
                return false;
            }

            final boolean isMouseOnXOfLine = event.getX() >= line.getX1() - LINE_PADDING &&
                event.getX() <= line.getX1() + LINE_PADDING;
            final double y1 = Math.min(line.getY1(), line.getY2());
            final double y2 = Math.max(line.getY1(), line.getY2());
            final boolean isMouseOnYOfLine = event.getY() >= y1 && event.getY() <= y2;

            return isMouseOnXOfLine && isMouseOnYOfLine;
        }
    }
}

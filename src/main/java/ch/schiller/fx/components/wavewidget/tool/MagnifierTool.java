/*
 * A toggle button that, when activated, points a MagnifyingGlass of a fixed size and zoom factor
 * at the wave data widget it is installed on, and detaches the glass when deactivated. Selecting
 * the button makes it the widget's active tool while it is installed.
 */
package ch.schiller.fx.components.wavewidget.tool;

import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.fx.components.magnifier.MagnifyingGlass;
import ch.schiller.fx.components.wavewidget.layer.WaveDataWidget;

import javafx.beans.value.ChangeListener;
import javafx.scene.control.ToggleButton;

/**
 * The magnifier tool of the wave data widget.
 */
public final class MagnifierTool extends ToggleButton implements IWaveDataWidgetTool {

    /**
     * Glass size and zoom used by the no-argument constructor.
     */
    private static final int DEFAULT_SIZE = 250;

    private static final double DEFAULT_FACTOR = 2.5;

    // Fields

    private final MagnifyingGlass glass;

    private WaveDataWidget widget;

    // Constructor

    public MagnifierTool() {
        this(DEFAULT_SIZE, DEFAULT_FACTOR);
    }

    public MagnifierTool(final int glassSize, final double zoomFactor) {
        super(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.SEARCH));

        setId("MagnifierTool");
        getStyleClass().addAll("sidebar-tool", "magnifier-tool");

        glass = new MagnifyingGlass(glassSize);
        glass.setMagnificationFactor(zoomFactor);

        selectedProperty().addListener((ChangeListener<Boolean>)(observable, oldValue, newValue) -> {
            // Selection changes made before installOn or after uninstallFrom have no widget to
            // notify.
            if (widget != null) {
                widget.activeToolProperty().set(newValue ? this : null);
            }
        });
    }

    @Override
    public void installOn(final WaveDataWidget waveDataWidget,
                          final boolean isDefaultTool) {
        IWaveDataWidgetTool.super.installOn(waveDataWidget, isDefaultTool);
        this.widget = waveDataWidget;
    }

    @Override
    public void uninstallFrom(final WaveDataWidget widget) {
        // Only the widget given to installOn is accepted; any other widget throws.
        if (!this.widget.equals(widget)) {
            throw new IllegalStateException("Cannot uninstall tool. Wrong wave data widget");
        }
        IWaveDataWidgetTool.super.uninstallFrom(widget);
        this.widget = null;
    }

    @Override
    public void setActive(final boolean activateTool) {
        setSelected(activateTool);
        // Null detaches the glass; activating before installOn also passes null because no widget
        // is stored.
        glass.setNodeToMagnify(activateTool ? widget : null);
    }
}

package ch.schiller.fx.components.wavewidget.tool;

import ch.schiller.fx.components.wavewidget.layer.WaveDataWidget;

/**
 * Interface for tools that can be installed on a {@code WaveDataWidget}.
 */
public interface IWaveDataWidgetTool {

    /**
     * Installs this tool on the {@code WaveDataWidget}.
     *
     * @param waveDataWidget the {@code WaveDataWidget} to install the tool on
     * @param isDefaultTool {@code true} if the tool is used as the default tool
     */
    default void installOn(final WaveDataWidget waveDataWidget, final boolean isDefaultTool) {
        // Takes the default slot only when asked, replacing whichever tool held it.
        if (isDefaultTool) {
            waveDataWidget.defaultToolProperty().set(this);
        }
    }

    /**
     * Uninstalls a tool from the {@code WaveDataWidget}.
     *
     * @param waveDataWidget the {@code WaveDataWidget} to uninstall the tool from
     */
    default void uninstallFrom(final WaveDataWidget waveDataWidget) {
        // Clears the default slot only when this tool holds it, so another tool's default stays in
        // place.
        if (waveDataWidget.defaultToolProperty().get() == this) {
            waveDataWidget.defaultToolProperty().set(null);
        }
    }

    /**
     * Marks this tool as active or inactive.
     *
     * @param activateTool {@code true} if the tool is activated, {@code false} if the tool has been
     * deactivated
     */
    default void setActive(final boolean activateTool) {
        // nothing to do
    }
}

package ch.schiller.fx.components.wavewidget.tool;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.canvas.CanvasUtils;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanExpression;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;
import javafx.scene.text.Font;

/**
 * A {@link AbstractRangeTool} for selecting an interval from which a resting ECG can be created.
 */
public final class CreateRestingEcgIntervalTool extends AbstractRangeTool {
    private static final int INTERVAL_TIME = 10_000;
    private final Button createEcgButton;

    /**
     * Creates an empty {@code CreateRestingEcgIntervalTool} instance.
     */
    public CreateRestingEcgIntervalTool() {
        super(SchillerIconViewFactory.createGlyph(ESchillerIcon.RESTING_ECG), INTERVAL_TIME);
        setId("CreateRestingEcgIntervalTool");
        setTooltip(new Tooltip(I18N.translate(CreateRestingEcgIntervalTool.class,
            "CreateRestingEcgIntervalTool.Tooltip.Text")));

        // add button for creating a resting ECG from the selected interval
        createEcgButton =
            new Button(I18N.translate(CreateRestingEcgIntervalTool.class,
                "CreateRestingEcgIntervalTool.CreateAction"));
        createEcgButton.setId("CreateRestingEcgFromRhythmButton");
        createEcgButton.setGraphic(SchillerIconViewFactory.createGlyph(ESchillerIcon.RESTING_ECG));
        createEcgButton.setFocusTraversable(false);
        // The font size is taken in millimetres and converted to pixels at the vertical screen
        // DPI, so the button text follows fontSizeProperty.
        createEcgButton.fontProperty().bind(Bindings.createObjectBinding(() -> {
            return Font.font(CanvasUtils.millimeterInPixel(fontSizeProperty().get(), CanvasUtils.getDpiY()));
        }, fontSizeProperty()));
        createEcgButton.getStyleClass().add("create-resting-ecg-button");
        // The base class shows this button as its layer control.
        setLayerControl(createEcgButton);
    }

    /**
     * Sets the action for the button.
     *
     * @param eventHandler the event handler to set for the action
     * @param disabledBinding the binding used for enabling or disabling the button
     */
    public void setCreateAction(final EventHandler<ActionEvent> eventHandler,
        final BooleanExpression disabledBinding) {
        // Until this is called, the button has no action and is enabled. A later call replaces
        // both the action and the binding.
        createEcgButton.setOnAction(eventHandler);
        createEcgButton.disableProperty().bind(disabledBinding);
    }
}

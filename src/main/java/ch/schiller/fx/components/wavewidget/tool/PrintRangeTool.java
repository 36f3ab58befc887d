/*
 * Turns the generic range tool into a print range tool, using the print-interval icon and a
 * default interval of 10_000. It adds a PDF button and a print button in an HBox that serves as
 * the layer control. Both buttons stay hidden and take no space until their action setter is
 * called. Their font size follows the tool's font size, which is converted from millimetres to
 * pixels.
 */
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
import javafx.scene.layout.HBox;
import javafx.scene.text.Font;

/**
 * Creates a resize and move tool for a waveform.
 *
 */
public final class PrintRangeTool extends AbstractRangeTool {

    /**
     * This value is passed to the superclass constructor as the tool's default interval.
     */
    private static final int INTERVAL_TIME = 10_000;    // default interval time

    private final Button pdfButton;
    private final Button printButton;

    /**
     * Constructor.
     */
    public PrintRangeTool() {
        super(SchillerIconViewFactory.createGlyph(ESchillerIcon.PRINT_INTERVAL), INTERVAL_TIME);

        this.setId("PrintRangeTool");
        this.setTooltip(new Tooltip(I18N.translate(PrintRangeTool.class, "PrintRangeTool.Tooltip.Text")));

        this.pdfButton = new Button(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.PDF_PAGE));
        this.pdfButton.setId("CreatePdfButton");
        this.pdfButton.setFocusTraversable(false);
        // The font size property is read as millimetres and converted to pixels using the vertical
        // screen DPI. The font is rebuilt on every size change.
        this.pdfButton.fontProperty().bind(Bindings.createObjectBinding(() -> {
            return Font.font(CanvasUtils.millimeterInPixel(fontSizeProperty().get(), CanvasUtils.getDpiY()));
        }, fontSizeProperty()));
        this.pdfButton.getStyleClass().add("print-range-button");
        this.pdfButton.setVisible(false);
        // Because managed is bound to visible, the hidden button takes no space in the button box.
        this.pdfButton.managedProperty().bind(this.pdfButton.visibleProperty());
        this.printButton = new Button(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.PRINT));
        this.printButton.setId("PrintButton");
        this.printButton.setFocusTraversable(false);
        this.printButton.fontProperty().bind(Bindings.createObjectBinding(() -> {
            return Font.font(CanvasUtils.millimeterInPixel(fontSizeProperty().get(), CanvasUtils.getDpiY()));
        }, fontSizeProperty()));
        this.printButton.getStyleClass().add("print-range-button");
        this.printButton.setVisible(false);
        this.printButton.managedProperty().bind(this.printButton.visibleProperty());

        final HBox buttonBox = new HBox(this.pdfButton, this.printButton);
        buttonBox.getStyleClass().add("print-range-button-box");

        this.setLayerControl(buttonBox);
    }

    /**
     * Sets the handler, binds the disabled state and shows the button. Calling it again replaces
     * the handler, and bind replaces the earlier binding. A null binding is rejected by JavaFX
     * bind.
     */
    public void setPdfAction(final EventHandler<ActionEvent> eventHandler,
                             final BooleanExpression disabledBinding) {
        this.pdfButton.setOnAction(eventHandler);

        this.pdfButton.disableProperty().bind(disabledBinding);
        this.pdfButton.setVisible(true);
    }

    /**
     * Works like setPdfAction, but for the print button.
     */
    public void setPrintAction(final EventHandler<ActionEvent> eventHandler,
                               final BooleanExpression disabledBinding) {
        this.printButton.setOnAction(eventHandler);

        this.printButton.disableProperty().bind(disabledBinding);
        this.printButton.setVisible(true);
    }
}

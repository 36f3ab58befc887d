/*
 * Shows a measured value of a signal as text and stores both in a measurement XML element. The
 * shown text uses the signal's display name, while the XML attribute uses its name, so the element
 * keeps the signal's name alongside the shown text.
 */
package ch.schiller.ui.interpretationeditor.textblock;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.ui.interpretationeditor.EInterpretationMenuItemType;

import javafx.scene.Node;

public class MeasurementTextBlock implements ITextBlock {

    public static final String STYLE = "measurement-text-block";

    private final ISignal signal;
    private final Number value;

    public MeasurementTextBlock(final ISignal signal, final Number value) {
        this.signal = signal;
        this.value = value;
    }

    public ISignal getSignal() {
        return this.signal;
    }

    public Number getValue() {
        return this.value;
    }

    /**
     * With display name "HR" and value 72 this gives "HR = 72"; the Number is appended through its
     * string form, so 72.5 stays "72.5".
     */
    @Override
    public String getText() {
        final StringBuilder sb = new StringBuilder(this.signal.getDisplayName());
        sb.append(" = ").append(this.value);
        return sb.toString();
    }

    @Override
    public Node getGraphic() {
        return SchillerIconViewFactory.createGlyph(ESchillerIcon.SUPERSCRIPT);
    }

    @Override
    public String getStyleClass() {
        return STYLE;
    }

    /**
     * The signal attribute comes from getName, not the display name, so the result looks like
     * <measurement signal="name" value="72">HR = 72</measurement>.
     */
    @Override
    public String asXml() {
        final StringBuilder builder = new StringBuilder();
        builder.append('<').append("measurement").append(' ');
        builder.append("signal").append("=\"").append(getSignal().getName()).append("\" ");
        builder.append("value").append("=\"").append(getValue()).append("\">");
        builder.append(getText());
        builder.append("</").append("measurement").append('>');
        return builder.toString();
    }

    @Override
    public EInterpretationMenuItemType getMenuItemType() {
        return EInterpretationMenuItemType.Measurement;
    }
}

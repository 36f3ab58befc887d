/*
 * Draws an icon as one text glyph from a bundled font. The static block registers the font when
 * the class loads, and each view uses that family at size 12. The displayed text is bound to the
 * glyphIcon property's unicode value. A listener adds a red fill to the inline style while the
 * icon is MISSING and strips it again afterwards. The no-argument constructor starts at MISSING,
 * so an unassigned view shows red.
 */
package ch.schiller.fx.components.icon;

import ch.schiller.commons.Strings;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

public final class SchillerIconView extends Text {
    private static final String STYLE_MISSING = "-fx-fill: red;";
    private static final String TTF_PATH = "/ch/schiller/fx/components/icon/schillerfont-ng.ttf";
    private static final String FONT_FAMILY = "schillerfont-ng";
    private static final Double DEFAULT_ICON_SIZE = 12d;

    static {
        // Registers the family so that the family name used in the constructor resolves. The
        // returned Font and its size of 10 are discarded.
        Font.loadFont(SchillerIconView.class.getResource(TTF_PATH).toExternalForm(), 10);
    }


    private final ObjectProperty<ESchillerIcon> glyphIcon = new SimpleObjectProperty<>();

    public SchillerIconView() {
        this(ESchillerIcon.MISSING);
    }

    public SchillerIconView(ESchillerIcon icon) {
        super();
        getStyleClass().add("schiller-icon");
        setFont(new Font(FONT_FAMILY, DEFAULT_ICON_SIZE));

        glyphIcon.set(icon);
        // A null icon yields null text. Because text is bound, callers change what is shown
        // through setGlyphIcon, not setText.
        textProperty().bind(Bindings.createStringBinding(() -> glyphIcon.get() != null ? glyphIcon.get().unicode() : null, glyphIcon));
        glyphIcon.addListener((observable, oldValue, newValue) -> updateStyleIfMissingIcon());
        // The listener only reacts to later changes, so the initial icon is checked here.
        updateStyleIfMissingIcon();
    }

    public final ObjectProperty<ESchillerIcon> glyphIconProperty() {
        return glyphIcon;
    }
    /**
     * @return Returns the {@link ESchillerIcon} that is displayed.
     */
    public final ESchillerIcon getGlyphIcon() {
        return glyphIconProperty().getValue();
    }

    /**
     * Sets the new {@link ESchillerIcon} that should be made visible.
     * @param icon the {@link ESchillerIcon}.
     */
    public final void setGlyphIcon(ESchillerIcon icon) {
        glyphIconProperty().setValue(icon);
    }

    private void updateStyleIfMissingIcon() {
        if (glyphIcon.get() == ESchillerIcon.MISSING) {
            // A ";" separator is added, so "-fx-opacity: 0.5" becomes "-fx-opacity: 0.5;-fx-fill:
            // red;".
            setStyle(getStyle() != null
                    ? getStyle() + ";" + STYLE_MISSING
                    : STYLE_MISSING);
        } else {
            if (getStyle() != null) {
                // Only the red rule is removed, so the example above leaves "-fx-opacity: 0.5;". A
                // result that is only whitespace is cleared to null.
                String newStyle = getStyle().replace(STYLE_MISSING, "");
                if (Strings.isBlank(newStyle)) {
                    setStyle(null);
                } else {
                    setStyle(newStyle);
                }
            }
        }
    }
}

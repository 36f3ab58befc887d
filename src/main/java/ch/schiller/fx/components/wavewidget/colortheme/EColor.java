package ch.schiller.fx.components.wavewidget.colortheme;

import java.util.Objects;

import javafx.scene.paint.Color;

/**
 * Enumeration of all {@link Color}s which can be used by the recorder themes
 *
 */
public enum EColor {

    /**
     * The {@link Color} <code>Black</code>
     */
    Black(Color.web("#1D1F21")),

    /**
     * The {@link Color} <code>White</code>
     */
    White(Color.WHITE),

    /**
     * The {@link Color} <code>Red</code>
     */
    Red(Color.RED.brighter()),

    /**
     * The {@link Color} <code>Orange</code>
     */
    Orange(Color.ORANGE),

    /**
     * The {@link Color} <code>Yellow</code>
     */
    Yellow(Color.YELLOW),

    /**
     * The {@link Color} <code>Lime</code>
     */
    Lime(Color.web("#E6F2D9")),

    /**
     * The {@link Color} <code>Green</code>
     */
    Green(Color.GREEN.brighter()),

    /**
     * The {@link Color} <code>Mint</code>
     */
    Mint(Color.web("#8CD9B2")),

    /**
     * The {@link Color} <code>Cyan</code>
     */
    Cyan(Color.CYAN),

    /**
     * The {@link Color} <code>Azure</code>
     */
    Azure(Color.web("#8CB3D9")),

    /**
     * The {@link Color} <code>Blue</code>
     */
    Blue(Color.BLUE),

    /**
     * The {@link Color} <code>Violet</code>
     */
    Violet(Color.DARKVIOLET),

    /**
     * The {@link Color} <code>Magenta</code>
     */
    Magenta(Color.MAGENTA),

    /**
     * The {@link Color} <code>Rose</code>
     */
    Rose(Color.web("#EE82EE"));

    /**
     * {@link Color} to be set if this <code>EColor</code> is used with its {@link #getColor()} method
     */
    private final Color color;

    /**
     * Constructor of this <code>EColor</code>
     *
     * @param color
     *            {@link Color} to be set if this <code>EColor</code> is used with its {@link #getColor()} method
     */
    private EColor(final Color color) {
        // Each constant holds a non-null color fixed at class load.
        this.color = color;
    }

    /**
     * Returns the {@link Color} of this <code>EColor</code>
     *
     * @return the {@link Color} of this <code>EColor</code>
     */
    public Color getColor() {
        return this.color;
    }

    /**
     * Returns the <code>EColor</code> of the given {@link Color}
     *
     * @return the <code>EColor</code> of the given {@link Color}
     */
    public static EColor fromColor(final Color color) {
        // Linear search with exact equality. The first constant whose color equals the argument
        // wins.
        for (final EColor ecolor : EColor.values()) {
            // A color derived differently, even if it looks the same, does not match and ends in
            // the exception below.
            if (Objects.equals(ecolor.getColor(), color)) {
                return ecolor;
            }
        }
        // A null argument never matches any constant and fails here with NullPointerException from
        // toString.
        throw new IllegalArgumentException("Color " + color.toString() + " not found");
    }

}

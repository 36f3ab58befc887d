package ch.schiller.fx.components.wavewidget.colortheme;

import ch.schiller.commons.I18N;
import ch.schiller.commons.wave.EGridColor;
import ch.schiller.commons.wave.EGridColorLightness;

import javafx.scene.paint.Color;

/**
 * Implementation of the {@link IRecorderTheme} interface.
 * <p>
 * Use this class to get the defined behaviour of the {@link IRecorderTheme} interface
 * for the {@link ch.schiller.commons.wave.ERecorderThemeType} DARK.
 * </p>
 *
 */
public final class DarkTheme implements IRecorderTheme {

    /**
     * Background color of the recorder.
     */
    private static final Color BACKGROUND_COLOR = EColor.Black.getColor();

    /**
     * Color of texts shown by the recorder.
     */
    private static final Color TEXT_COLOR = EColor.White.getColor();

    /**
     * Color for good quality.
     */
    private static final Color GOOD_QUALITY_COLOR = EColor.Green.getColor();

    /**
     * Color for medium quality.
     */
    private static final Color MEDIUM_QUALITY_COLOR = EColor.Yellow.getColor();

    /**
     * Color for bad quality.
     */
    private static final Color BAD_QUALITY_COLOR = EColor.Red.getColor();

    /**
     * The color of the major grid line in the {@link GridLayerLayout}
     */
    private static final EGridColor GRID_COLOR = null; // default: no custom grid color

    /**
     * Lightness of the minor grid line in the {@link GridLayerLayout}
     */
    private static final EGridColorLightness GRID_COLOR_LIGHTNESS = EGridColorLightness.Normal;
    
    /**
     * Defines if the lightness delta of the minor grid lines towards the major grid color
     * should be inverted. 
     */
    private static final boolean INVERT_GRID_LIGHTNESS_DELTA = true;

    /**
     * Constructor of this class.
     */
    private DarkTheme() {
    }

    /**
     * Holder to save the created instance of this class.
     */
    private static IRecorderTheme instance;

    /**
     * Returns the name to be displayed
     *
     * @return returns the name to be displayed
     */
    @Override
    public String getDisplayName() {
        // The key is resolved relative to this class.
        return I18N.translate(DarkTheme.class, "DarkTheme.Name");
    }

    /**
     * Returns an instance of this class.
     *
     * @return returns an instance of this class.
     */
    public static IRecorderTheme getInstance() {
        // Created on the first call and reused afterwards.
        if (instance == null) {
            instance = new DarkTheme();
        }
        return instance;
    }

    /**
     * Returns the {@link Color} to be used as background.
     *
     * @return the {@link Color} to be used as background.
     */
    @Override
    public Color getBackgroundColor() {
        // This is the near-black EColor.Black, not pure black. The light theme uses it for text.
        return BACKGROUND_COLOR;
    }

    /**
     * Returns the {@link Color} to be used for texts.
     *
     * @return the {@link Color} to be used for texts.
     */
    @Override
    public Color getTextColor() {
        return TEXT_COLOR;
    }

    /**
     * Returns the {@link Color} for a good signal quality.
     *
     * @return the {@link Color} for a good signal quality.
     */
    @Override
    public Color getGoodQualityColor() {
        return GOOD_QUALITY_COLOR;
    }

    /**
     * Returns the {@link Color} for a medium signal quality.
     *
     * @return the {@link Color} for a medium signal quality.
     */
    @Override
    public Color getMediumQualityColor() {
        // Yellow here, while the light theme uses orange for medium quality.
        return MEDIUM_QUALITY_COLOR;
    }

    /**
     * Returns the {@link Color} for a bad signal quality.
     *
     * @return the {@link Color} for a bad signal quality.
     */
    @Override
    public Color getBadQualityColor() {
        return BAD_QUALITY_COLOR;
    }

    /**
     * Returns the {@link EGridColor} to be used for the major grid line.
     * 
     * @return the {@link EGridColor} to be used for the major grid line.
     */
    @Override
    public EGridColor getGridColor() {
        // Null means no custom grid coloring, as the interface defines.
        return GRID_COLOR;
    }

    /**
     * Returns the {@link EGridColorLightness} to be used to define the lightness of the minor grid line.
     * 
     * The actual color depends on the {@link #getGridColor()} color used.
     * 
     * @return the {@link EGridColorLightness} to be used to define the lightness of the minor grid line.
     */
    @Override
    public EGridColorLightness getGridColorLightness() {
        // Normal lightness, the same value as in the light theme.
        return GRID_COLOR_LIGHTNESS;
    }
    
    /**
     * Defines if the lightness delta of the minor grid lines towards the major grid color
     * should be inverted.
     * 
     * Invert the lightness delta for dark backgrounds: If e.g. the lightness of the major
     * grid {@link EGridColor} is {@value EGridColor#ECG_RED} and the minor grid {@value EGridColorLightness#Highlight}
     * means in this particular theme that the color should be white.
     * 
     * In this case, the {@value EGridColor#ECG_RED} should appear as minor grid line (very light)
     * and the {@value EGridColor#ECG_RED_DARKER} (darker) as major grid line.
     * 
     * @return <code>true</code> if the lightness delta should be inverted. <code>false</code> otherwise.
     */
    @Override
    public boolean invertLightnessDelta() {
        // True because the background is dark, so minor grid lines become lighter than major ones.
        return INVERT_GRID_LIGHTNESS_DELTA;
    }    
}

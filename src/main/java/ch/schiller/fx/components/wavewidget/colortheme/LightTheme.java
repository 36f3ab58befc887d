package ch.schiller.fx.components.wavewidget.colortheme;

import ch.schiller.commons.I18N;
import ch.schiller.commons.wave.EGridColor;
import ch.schiller.commons.wave.EGridColorLightness;

import javafx.scene.paint.Color;

/**
 * Implementation of the {@link IRecorderTheme} interface.
 * <p>
 * Use this class to get the defined behaviour of the {@link IRecorderTheme} interface
 * for the {@link ch.schiller.commons.wave.ERecorderThemeType} LIGHT.
 * <p/>
 *
 */
public final class LightTheme implements IRecorderTheme {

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
    private static final boolean INVERT_GRID_LIGHTNESS_DELTA = false;
    
    /**
     * Background color of the recorder.
     */
    private static final Color BACKGROUND_COLOR = EColor.White.getColor();

    /**
     * Color of texts shown by the recorder.
     */
    private static final Color TEXT_COLOR = EColor.Black.getColor();

    /**
     * Color for good quality.
     */
    private static final Color GOOD_QUALITY_COLOR = EColor.Green.getColor();

    /**
     * Color for medium quality.
     */
    private static final Color MEDIUM_QUALITY_COLOR = EColor.Orange.getColor();

    /**
     * Color for bad quality.
     */
    private static final Color BAD_QUALITY_COLOR = EColor.Red.getColor();

    /**
     * Constructor of this class.
     */
    private LightTheme() {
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
        return I18N.translate(LightTheme.class, "LightTheme.Name");
    }

    /**
     * Returns an instance of this class.
     *
     * @return returns an instance of this class.
     */
    public static IRecorderTheme getInstance() {
        // Created on the first call and reused afterwards.
        if (instance == null) {
            instance = new LightTheme();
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
        // The background is plain white, while the text uses the near-black EColor.Black.
        return BACKGROUND_COLOR;
    }

    /**
     * Returns the {@link Color} to be used for texts.
     *
     * @return the {@link Color} to be used for texts.
     */
    @Override
    public Color getTextColor() {
        // This is the same near-black that the dark theme uses as its background.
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
        // Orange here, while the dark theme uses yellow for medium quality.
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
     * This default implementation returns <code>null</code> thus no custom grid
     * coloring is applied.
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
        // Normal lightness, the same value as in the dark theme.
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
        // False because the background is light, so the lightness delta applies as is.
        return INVERT_GRID_LIGHTNESS_DELTA;
    }    
}

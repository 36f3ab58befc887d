package ch.schiller.fx.components.wavewidget.colortheme;

import ch.schiller.commons.wave.EGridColor;
import ch.schiller.commons.wave.EGridColorLightness;

import javafx.scene.paint.Color;

/**
 * Interface defining the color scheme of the ecg recorder.
 * <p>
 * Use this interface to get the defined colors for the different {@link ch.schiller.commons.wave.ERecorderThemeType}s like DARK or LIGHT.
 * </p>
 *
 */
public interface IRecorderTheme {

    /**
     * Returns  the name of this {@link IRecorderTheme} suitable for displaying purpose
     *
     * @return the {@link IRecorderTheme} name to be displayed
     */
    String getDisplayName();

    /**
     * Returns the {@link Color} to be used as background.
     *
     * @return the {@link Color} to be used as background.
     */
    Color getBackgroundColor();

    /**
     * Returns the {@link Color} to be used for texts.
     *
     * @return the {@link Color} to be used for texts.
     */
    Color getTextColor();

    /**
     * Returns the {@link Color} for a good signal quality.
     *
     * @return the {@link Color} for a good signal quality.
     */
    Color getGoodQualityColor();

    /**
     * Returns the {@link Color} for a medium signal quality.
     *
     * @return the {@link Color} for a medium signal quality.
     */
    Color getMediumQualityColor();

    /**
     * Returns the {@link Color} for a bad signal quality.
     *
     * @return the {@link Color} for a bad signal quality.
     */
    Color getBadQualityColor();

    /**
     * Returns the {@link EGridColor} to be used for the major grid line.
     * <p>
     * Returns <code>null</code> if no custom grid coloring should be applied.
     * 
     * @return the {@link EGridColor} to be used for the major grid line or <code>null</code> if no custom grid coloring should be applied. 
     */
    EGridColor getGridColor();

    /**
     * Returns the {@link EGridColorLightness} to be used to define the lightness of the minor grid line.
     * 
     * The actual color however depends on the {@link #getGridColor()} color used for the major grid line.
     *
     * @return the {@link EGridColorLightness} to be used to define the lightness of the minor grid line.
     */
    EGridColorLightness getGridColorLightness();
    
   /**
     * Defines if the lightness delta of the minor grid lines towards the major grid color
     * should be inverted.
     * <p>
     * Invert the lightness delta for dark backgrounds: If e.g. the lightness of the major
     * grid {@link EGridColor} is {@value EGridColor#ECG_RED} and the minor grid {@value EGridColorLightness#Highlight}
     * means in this particular theme that the color should be white.
     * <p>
     * In this case, the {@value EGridColor#ECG_RED} should appear as minor grid line (very light)
     * and the {@value EGridColor#ECG_RED_DARKER} (darker) as major grid line.
     *
     * @return <code>true</code> if the lightness delta should be inverted. <code>false</code> otherwise.
     */
    boolean invertLightnessDelta();
}

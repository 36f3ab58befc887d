/*
 * Selects between a dark and a light screen theme.
 */
package ch.schiller.commons.wave;

/**
 * The colour themes of the ECG recorder screens.
 */
public enum ERecorderThemeType {
    DARK,
    LIGHT
}

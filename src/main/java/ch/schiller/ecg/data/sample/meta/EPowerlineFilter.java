/*
 * Names the setting of the mains-hum filter; OFF is its only constant.
 */
package ch.schiller.ecg.data.sample.meta;

/**
 * The filter against the mains hum.
 */
public enum EPowerlineFilter {
	OFF
}

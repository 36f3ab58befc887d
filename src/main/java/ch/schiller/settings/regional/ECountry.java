/*
 * Lists the countries that device settings can name; so far only CH.
 */
package ch.schiller.settings.regional;

/**
 * The countries a device can be set up for, named by their ISO 3166 code.
 */
public enum ECountry {
    CH
}

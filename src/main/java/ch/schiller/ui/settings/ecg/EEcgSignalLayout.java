/*
 * Offers two signal layouts: sequential or simultaneous.
 */
package ch.schiller.ui.settings.ecg;

public enum EEcgSignalLayout
{
	Sequential,
	Simultaneous
}

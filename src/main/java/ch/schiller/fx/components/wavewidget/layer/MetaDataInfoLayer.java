/*
 * Shows the filter description from signal meta data as text in the bottom right corner, inset 10
 * from the right and bottom edges.
 */
package ch.schiller.fx.components.wavewidget.layer;

import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;

import java.util.Objects;

import javafx.geometry.Insets;

public final class MetaDataInfoLayer extends TextLayer {
	private boolean displayBandwidth;
	private SignalMetaData2D metaData;

	public MetaDataInfoLayer() {
		super();
		setHorizontalAlign(EHorizontalAlign.RIGHT);
		setVerticalAlign(EVerticalAlign.BOTTOM);
		setInsets(new Insets(0, 10, 10, 0));
	}

	public boolean isDisplayBandwidth() {
		return displayBandwidth;
	}

	/**
	 * Always rebuilds the text, so the flag applies to the current meta data.
	 */
	public void setDisplayBandwidth(final boolean displayBandwidth) {
		this.displayBandwidth = displayBandwidth;
		updateFilterText();
	}

	public SignalMetaData2D getMetaData() {
		return metaData;
	}

	/**
	 * The text is rebuilt only when the meta data differs by equals; null clears it.
	 */
	public void setMetaData(final SignalMetaData2D metaData) {
		if (!Objects.equals(this.metaData, metaData)) {
			this.metaData = metaData;
			updateFilterText();
		}
	}

	private void updateFilterText() {
		setText(metaData == null ? null : metaData.getFilterAsDisplayText(displayBandwidth));
	}
}

/*
 * One entry of a DefaultLeadConfig that pairs a lead configuration with its default signal.
 * Equality and hashing use both fields, so a HashSet keeps only one copy of identical pairs.
 */
package ch.schiller.fx.components.leadconfig;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.services.settings.IXMLSetting;

import java.util.Objects;

public class DefaultLeadConfigItem implements IXMLSetting {
	
	private ELeadConfiguration leadConfiguration;
	private EECGSignal signal;
	
	/**
	 * Needed for XML binding and for getSettingValue, which fill the fields through the setters.
	 */
	public DefaultLeadConfigItem() {
	}

	public ELeadConfiguration getLeadConfiguration() {
		return leadConfiguration;
	}

	public void setLeadConfiguration(ELeadConfiguration leadConfiguration) {
		this.leadConfiguration = leadConfiguration;
	}

	public EECGSignal getSignal() {
		return signal;
	}

	public void setSignal(EECGSignal signal) {
		this.signal = signal;
	}

	/**
	 * Both fields feed the hash, so changing either one while the item is inside a HashSet makes
	 * the set unable to find it.
	 */
	@Override
	public int hashCode() {
		int hash = 7;
		hash = 97 * hash + Objects.hashCode(this.leadConfiguration);
		hash = 97 * hash + Objects.hashCode(this.signal);
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final DefaultLeadConfigItem other = (DefaultLeadConfigItem) obj;
		if (this.leadConfiguration != other.leadConfiguration) {
			return false;
		}
		if (this.signal != other.signal) {
			return false;
		}
		return true;
	}
	
	
}

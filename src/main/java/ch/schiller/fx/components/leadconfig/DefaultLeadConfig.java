/*
 * A setting stored as XML through field access. It holds one fallback signal and a set of items,
 * each pairing a lead configuration with its own default signal. getSignalForLeadConfig resolves
 * the signal for a configuration and lead order from these. equals and hashCode compare both
 * fields, so two settings with the same content compare equal.
 */
package ch.schiller.fx.components.leadconfig;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.services.settings.IXMLSetting;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * enthaelt die default-Rhythmen je Leadkonfiguration. 
 */
@XmlRootElement
@XmlAccessorType( XmlAccessType.FIELD )	
public class DefaultLeadConfig implements IXMLSetting {
	
	/** default-Signal für beliebige Rhythmen */
	private EECGSignal defaultLead;
	
	/**
	 * A HashSet keeps one copy of equal items, but two items with the same configuration and
	 * different signals can both be held.
	 */
	private Set<DefaultLeadConfigItem> items = new HashSet<>();

	public EECGSignal getDefaultLead() {
		return defaultLead;
	}

	public void setDefaultLead(EECGSignal defaultLead) {
		this.defaultLead = defaultLead;
	}

	public Set<DefaultLeadConfigItem> getItems() {
		return items;
	}

	public void setItems(Set<DefaultLeadConfigItem> items) {
		this.items = items;
	}
	
	/**
	 * Uses the same two fields as equals, so equal settings always have equal hashes.
	 */
	@Override
	public int hashCode() {
		int hash = 7;
		hash = 67 * hash + Objects.hashCode(this.defaultLead);
		hash = 67 * hash + Objects.hashCode(this.items);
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
		final DefaultLeadConfig other = (DefaultLeadConfig) obj;
		if (this.defaultLead != other.defaultLead) {
			return false;
		}
		if (!Objects.equals(this.items, other.items)) {
			return false;
		}
		return true;
	}
	
	/**
	 * findet das Default-Signal für die übergebene Lead-Konfiguration.
	 * Bei Cabrera-Reihenfolge wird aVR durch -aVR ersetzt.
	 */
	public ISignal getSignalForLeadConfig(ELeadConfiguration leadConfig, ELeadOrder leadOrder) {
		
		// treffer finden
		ISignal signal = this.getDefaultLead(); // Default
		// Stops at the first item whose configuration matches. With duplicate configurations, the
		// HashSet iteration order decides which one wins. With no match or an empty set, the
		// fallback is kept, which is null if it was never set.
		for (DefaultLeadConfigItem item : this.items) {
			if (item.getLeadConfiguration() == leadConfig) {
				signal = item.getSignal();
				break;
			}
		}
		
		// The swap is also applied when the fallback was chosen. For example, if no item matches
		// and the fallback is aVR, CABRERA order still yields -aVR.
		if (signal == EECGSignal.ECG_aVR && leadOrder == ELeadOrder.CABRERA) {
			signal = EECGSignal.ECG_NaVR;
		}
		
		return signal;
	}
	
}

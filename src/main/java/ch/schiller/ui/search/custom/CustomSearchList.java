package ch.schiller.ui.search.custom;

import ch.schiller.services.settings.IXMLSetting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * An XML setting holding a list of custom searches, identified by their IDs.
 */
@XmlRootElement(name = "customSearches")
@XmlAccessorType(XmlAccessType.FIELD)
public class CustomSearchList implements IXMLSetting
{
	/**
	 * Field access maps this list to repeated customSearch elements under the customSearches root.
	 */
	@XmlElement(name = "customSearch")
	private final List<CustomSearch> customSearches = new ArrayList<>();

	/**
	 * The no-argument constructor is required by JAXB for unmarshalling.
	 */
	public CustomSearchList()
	{
	}

	public CustomSearchList(Collection<CustomSearch> customSearches)
	{
		this.customSearches.addAll(customSearches);
	}

	/**
	 * Adds an entry or replaces its old value with the new value (if present).
	 * @param customSearch The new value. Replaces entries with the same ID.
	 * @return Operation successful.
	 * @see java.util.List#add
	 */
	public boolean add(CustomSearch customSearch)
	{
		for(CustomSearch cs : customSearches)
		{
			// Entries match by ID. Two null IDs count as equal.
			if(Objects.equals(cs.getId(), customSearch.getId()))
			{
				// Replacing in place keeps the position of the old entry.
				customSearches.set(customSearches.indexOf(cs), customSearch);
				return true;
			}
		}
		// No entry with that ID exists, so the new one is appended at the end.
		return customSearches.add(customSearch);
	}

	/**
	 * Deletes an entry if present.
	 * @param customSearch The value to remove. Removes entries with the same ID.
	 * @return Operation successful
	 * @see java.util.List#remove
	 */
	public boolean remove(CustomSearch customSearch)
	{
		for(CustomSearch cs : customSearches)
		{
			if(Objects.equals(cs.getId(), customSearch.getId()))
				return customSearches.remove(cs);
		}
		return false;
	}

	/**
	 * Obtains all custom search entries.
	 * @return The entries which can not be manipulated.
	 */
	public Collection<CustomSearch> getCustomSearches()
	{
		// A read-only view of the live list, so later adds and removes show through it.
		return Collections.unmodifiableList(customSearches);
	}


	@Override
	public boolean equals(Object obj)
	{
		if(this == obj)
		{
			return true;
		}
		if(obj == null)
		{
			return false;
		}
		if(getClass() != obj.getClass())
		{
			return false;
		}
		final CustomSearchList other = (CustomSearchList) obj;
		// List equality, so the same searches in a different order are not equal.
		if(!Objects.equals(this.customSearches, other.customSearches))
		{
			return false;
		}
		return true;
	}

	@Override
	public int hashCode()
	{
		int hash = 7;
		hash = 97 * hash + Objects.hashCode(customSearches);
		return hash;
	}
}

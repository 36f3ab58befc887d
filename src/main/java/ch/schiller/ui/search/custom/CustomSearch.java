/*
 * Abstract base that holds the id, name and description every custom search carries. With FIELD
 * access, JAXB reads and writes these fields directly, so the getters and setters serve only
 * callers in code.
 */
package ch.schiller.ui.search.custom;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * The stored description of a custom search: its id, name and description. Subclasses add the
 * criteria of their search and are stored with it in a {@link CustomSearchList}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class CustomSearch
{
	private String id;
	private String name;
	private String description;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * Two searches are equal only if they have the exact same runtime class and all three fields
	 * match. Fields that a subclass adds are not part of this comparison unless the subclass
	 * overrides equals.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if(this == obj)
		{
			return true;
		}
		if(obj == null || getClass() != obj.getClass())
		{
			return false;
		}
		final CustomSearch other = (CustomSearch) obj;
		return Objects.equals(id, other.id) && Objects.equals(name, other.name) && Objects.equals(description, other.description);
	}

	/**
	 * Hashes the same three fields that equals compares, so equal searches get equal hashes;
	 * Objects.hash accepts null fields.
	 */
	@Override
	public int hashCode()
	{
		return Objects.hash(id, name, description);
	}
}

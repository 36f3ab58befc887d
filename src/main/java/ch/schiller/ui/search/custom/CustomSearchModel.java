package ch.schiller.ui.search.custom;

import ch.schiller.persistence.spi.criteria.Query;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * The GUI-model that creates the queries, but has not anything graphic by itself. When creating a new model, you will
 * want to extend this, and to add all needed controls to the model.
 * @param <Search> The represented {@link CustomSearch}.
 * @param <Entity> The entity to query
 */
public abstract class CustomSearchModel<Search extends CustomSearch, Entity>
{
	/**
	 * The property name is given so listeners can tell the three properties apart.
	 */
	private final StringProperty id = new SimpleStringProperty(null, "id");
	private final StringProperty name = new SimpleStringProperty(null, "name");
	private final StringProperty description = new SimpleStringProperty(null, "description");

	public String getId()
	{
		return id.get();
	}

	public String getName()
	{
		return name.get();
	}

	public String getDescription()
	{
		return description.get();
	}

	public void setId(String id)
	{
		this.id.set(id);
	}

	public void setName(String name)
	{
		this.name.set(name);
	}

	public void setDescription(String description)
	{
		this.description.set(description);
	}

	public StringProperty idProperty()
	{
		return id;
	}

	public StringProperty nameProperty()
	{
		return name;
	}

	public StringProperty descriptionProperty()
	{
		return description;
	}

	/**
	 * Creates the concrete implementation of the model.
	 * @return The searching model (with data).
	 */
	protected abstract Search createSearch();

	/**
	 * Obtains the model values.
	 * @return The model, containing all custom search parameters.
	 */
	public Search getSearch()
	{
		// A fresh instance on every call. The common fields are set after createSearch(), so they
		// override any values it put there.
		final Search search = createSearch();

		search.setId(id.get());
		search.setName(name.get());
		search.setDescription(description.get());

		return search;
	}

	/**
	 * Sets the models properties. Use this to configure the model for the GUI.
	 * @param search The un-marshalled searching specific values.
	 */
	public void setSearch(Search search)
	{
		// Only the three common fields are copied here.
		setId(search.getId());
		setName(search.getName());
		setDescription(search.getDescription());
	}

	/**
	 * Sets all properties to initial values. Use this to reset all model values.
	 */
	public abstract void clear();

	/**
	 * Generates the query.
	 * @return A query for retrieving all found entities.
	 */
	public abstract Query<Entity> buildQuery();
}

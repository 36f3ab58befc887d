package ch.schiller.ui.search;

import java.util.Collection;

/**
 * A small wrapper for finally holding a number of search results.
 * @param <T> The type of the found elements.
 */
public final class SearchResult<T>
{
	/**
	 * Stored as passed in, with no copy or wrapper.
	 */
	private final Collection<T> data;

	public SearchResult(Collection<T> data)
	{
		this.data = data;
	}

	/**
	 * Obtains the found elements.
	 * @return The found elements.
	 */
	public Collection<T> getData()
	{
		return data;
	}
}

package ch.schiller.ui.search;

import java.util.Collection;

import javafx.concurrent.Task;

/**
 * A task that provides the most simple search using a string.
 * @param <T> The type of the found elements.
 */
public abstract class TextSearchTask<T> extends Task<SearchResult<T>>
{
	private final String text;

	public TextSearchTask(String text)
	{
		this.text = text;
	}

	@Override
	protected final SearchResult<T> call()
	{
		// When run by a Service, this executes on a background thread.
		return new SearchResult<>(getData(text));
	}

	/**
	 * Called off the JavaFX application thread, so it must not touch UI nodes.
	 */
	protected abstract Collection<T> getData(String text);
}

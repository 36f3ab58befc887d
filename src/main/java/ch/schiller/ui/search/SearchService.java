/*
 * Runs the chosen query entry's search task in the background, and each call to search starts it
 * again with the new entry.
 */
package ch.schiller.ui.search;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

public final class SearchService<T> extends Service<SearchResult<T>>
{
	private AbstractQueryEntry<T> search;

	public void search(AbstractQueryEntry<T> search)
	{
		this.search = search;
		// Restarting cancels any task still running, so only the newest search can deliver a
		// result.
		restart();
	}

	@Override
	protected Task<SearchResult<T>> createTask()
	{
		return search.createSearchTask();
	}
}

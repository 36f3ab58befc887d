package ch.schiller.ui.search;

import ch.schiller.persistence.spi.criteria.Query;

import java.util.Collection;

import javafx.concurrent.Task;

/**
 * This abstract query task turns a {@link Collection} of entities into a {@link SearchResult}.
 *
 * @param <E> the entity type
 * @param <R> the returntype
 */
public abstract class QuerySearchTask<E, R> extends Task<SearchResult<R>> {

    private final Query<E> query;

    /**
     * Creates a new query task.
     *
     * @param query the query to use
     */
    public QuerySearchTask(final Query<E> query) {
        this.query = query;
    }

    /**
     * Runs on the Task's background thread. It is final so subclasses only supply getData. An
     * exception from getData fails the task, and QueryWidget then shows its error dialog.
     */
    @Override
    protected final SearchResult<R> call() {
        return new SearchResult<>(getData(query));
    }

    /**
     * Returns the data for the query that will be converted into the search result.
     *
     * @param query the query to use
     * @return the data
     */
    protected abstract Collection<R> getData(final Query<E> query);
}

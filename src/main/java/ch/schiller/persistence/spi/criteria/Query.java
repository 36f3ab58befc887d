package ch.schiller.persistence.spi.criteria;

/**
 * A query for entities of one type. The persistence layer of the host program builds and runs
 * queries; the search views only hand them on.
 *
 * @param <E> the type of the entities the query finds
 */
public interface Query<E> {
}

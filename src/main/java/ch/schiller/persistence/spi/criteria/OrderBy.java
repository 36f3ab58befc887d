package ch.schiller.persistence.spi.criteria;

/**
 * The order the results of a {@link Query} are sorted in. The persistence layer of the host program
 * implements it; the search views only hand it on.
 */
public interface OrderBy {
}

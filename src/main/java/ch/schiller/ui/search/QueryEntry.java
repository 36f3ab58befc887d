package ch.schiller.ui.search;

/**
 * Entity for a query entry containing a key and a displayname.
 */
public interface QueryEntry {

    /**
     * Returns the key of the query entry.
     *
     * @return the key of the query entry.
     */
    String getKey();

    /**
     * Returns the dsiplayname of the query entry.
     *
     * @return the displayname of the query entry.
     */
    String getDisplayName();

}

package ch.schiller.ui.search.custom;

/**
 * Enumeration for differentiating different purposes for {@link CustomSearch}es.
 * <p>
 * It is used to provide predefined limitations for the number of {@link CustomSearch}es, meaning that each
 * {@link ISearchQueryEntry}-implementation should be represented by an unique {@link ECustomSearchType}.
 *
 * @see ISearchQueryEntry#getCustomSearchType()
 */
public enum ECustomSearchType
{
    /**
     * A maximum of 0 means newSearchAllowedProperty is never true for this type.
     */
    NonCustom(0),
    RecordingTypeSearch(20),
    ExportRecordingSearch(20),
    RescueSearch(20),
    /**
     * Only one search is allowed here, counting user-level and system-level searches together.
     */
    InboxSearch(1);

    private final int maxCount;

    /**
     * Constructs an instance with a predefined integer value to represent the limitation of
     * {@link CustomSearch} instances.
     *
     * @param maxCount  the maximum count of {@link CustomSearch} instances
     */
    ECustomSearchType(int maxCount)
    {
        this.maxCount = maxCount;
    }

    /**
     * Retrieves the maximum count for {@link CustomSearch} instances which can be persisted.
     *
     * @return  the maximum count for {@link CustomSearch} instances
     */
    public int getMaxCount()
    {
        return maxCount;
    }
}

package ch.schiller.ui.search.custom;

import ch.schiller.services.settings.XMLSettingsProperty;

import java.util.Set;

import javafx.beans.binding.BooleanExpression;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Service to register, store, access and maintain {@link CustomSearch}es.
 * <p>
 * There should exist exactly one implementation for each {@link ECustomSearchType}.
 *
 * @see CustomSearch
 * @see ECustomSearchType
 * @see ISearchQueryEntry#getCustomSearchType()
 */
@ParametersAreNonnullByDefault
public interface ICustomSearchService
{
    /**
     * User-level searches of this type. CustomSearchService counts the searches in both properties
     * through a binding that recomputes only when a property's value is replaced, which is what
     * keeps newSearchAllowedProperty current.
     */
    XMLSettingsProperty<CustomSearchList> userSettingsProperty();

    /**
     * System-level searches of this type. In CustomSearchService, a search whose id appears here
     * is reported as global. removeCustomSearch reaches this list only when the search is not
     * stored at user level.
     */
    XMLSettingsProperty<CustomSearchList> globalSettingsProperty();

    /**
     * Retrieves the unique {@link ECustomSearchType} for each implementation.
     *
     * @return the unique {@link ECustomSearchType}
     */
    ECustomSearchType getSearchType();

    /**
     * Saves the specified {@link CustomSearch} instance to the user-level {@link XMLSettingsProperty} for this
     * {@link ECustomSearchType}.
     *
     * @param search    the {@link CustomSearch} instance to save
     */
    void addCustomSearch(CustomSearch search);

    /**
     * Removes the specified {@link CustomSearch} instance from the user-level {@link XMLSettingsProperty} for this
     * {@link ECustomSearchType}, or from the system-level one if it is not stored on user-level.
     *
     * @param search the {@link CustomSearch} instance to remove
     */
    void removeCustomSearch(CustomSearch search);

    /**
     * Removes the specified {@link CustomSearch} instance from the user-level {@link XMLSettingsProperty}
     * for this {@link ECustomSearchType} and saves it in the {@link XMLSettingsProperty} for system-wide applied custom search instances.
     *
     * @param search the {@link CustomSearch} instance to elevate
     */
    void elevateCustomSearch(CustomSearch search);

    /**
     * Returns the unified list of stored {@link CustomSearch}es of the current search type.
     *
     * @return  all stored {@link CustomSearch}es of the current {@link ECustomSearchType}
     */
    @Nonnull
    Set<CustomSearch> getAllCustomSearches();

    /**
     * Retrieves the {@link CustomSearch} with the specified name. The method returns null if it could not be found.
     *
     * @param name  the name of the {@link CustomSearch} to retrieve
     * @return      the {@link CustomSearch} with the specified name
     */
    @Nullable
    CustomSearch getCustomSearch(String name);

    /**
     * Checks if the specified {@link CustomSearch} is globally applied or not.
     *
     * @param search    the {@link CustomSearch} to check for matching its global state
     * @return          {@code true} if the search instance is global, {@code false} otherwise.
     */
    boolean isGlobalSearch(CustomSearch search);

    /**
     * Returns the property telling whether a new {@link CustomSearch} is allowed to be added to the services.
     * It reflects whether there are free slots for new searches and follows changes to it.
     *
     * @return {@code true} if new {@link CustomSearch}es are allowed by the search type's max count threshold, {@code false} otherwise
     */
    BooleanExpression newSearchAllowedProperty();

    /**
     * Creates and returns a {@link CustomSearchQueryEntry} for the specified {@link CustomSearch} instance.
     *
     * @param search    the {@link CustomSearch} to create a {@link CustomSearchQueryEntry} for
     * @return          the created {@link CustomSearchQueryEntry}
     */
    CustomSearchQueryEntry createSearchQueryEntry(CustomSearch search);
}

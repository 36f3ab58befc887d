package ch.schiller.ui.search.custom;

import ch.schiller.services.settings.XMLSettingsProperty;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Abstract base class for a {@link ICustomSearchService}, which cares about storing {@link CustomSearch}
 * instances to predefined {@link XMLSettingsProperty}s.
 *
 * @see ICustomSearchService
 * @see CustomSearch
 * @see CustomSearchQueryEntry
 */
@ParametersAreNonnullByDefault
public abstract class CustomSearchService implements ICustomSearchService
{
    /**
     * Both counts feed newSearchAllowedProperty. maxCount comes from the search type.
     */
    private final IntegerProperty maxCount = new SimpleIntegerProperty();
    private final IntegerProperty searchCount = new SimpleIntegerProperty();

    private final XMLSettingsProperty<CustomSearchList> userSetting;
    private final XMLSettingsProperty<CustomSearchList> globalSetting;

    private final ECustomSearchType searchType;

    /**
     * Constructs an instance from a {@link ECustomSearchType} and two {@link XMLSettingsProperty}s, which will be
     * used to store {@link CustomSearch}s on user- and system-level.
     *
     * @param searchType    the {@link ECustomSearchType}, which classifies the {@link CustomSearch}s
     * @param userSetting   an {@link XMLSettingsProperty} for the {@link CustomSearchList} to handle user-level {@link CustomSearch}s
     * @param globalSetting an {@link XMLSettingsProperty} for the {@link CustomSearchList} to handle system-level {@link CustomSearch}s
     */
    public CustomSearchService(ECustomSearchType searchType, XMLSettingsProperty<CustomSearchList> userSetting, XMLSettingsProperty<CustomSearchList> globalSetting)
    {
        this.searchType = searchType;
        this.userSetting = userSetting;
        this.globalSetting = globalSetting;

        maxCount.set(searchType.getMaxCount());

        // Bind the search count to the two setting properties
        searchCount.bind(Bindings.createIntegerBinding(
                () -> userSetting.get().getCustomSearches().size() + globalSetting.get().getCustomSearches().size(),
                userSetting, globalSetting));
    }

    @Override
    public final ECustomSearchType getSearchType()
    {
        return searchType;
    }

    @Override
    public final XMLSettingsProperty<CustomSearchList> userSettingsProperty()
    {
        return userSetting;
    }

    @Override
    public final XMLSettingsProperty<CustomSearchList> globalSettingsProperty()
    {
        return globalSetting;
    }

    @Override
    public final void addCustomSearch(CustomSearch search)
    {
        // Works on a copy and sets it back, so the property receives a new list and the count
        // binding updates. The setting is only written when add reports a change.
        CustomSearchList userSearchList = new CustomSearchList(userSetting.get().getCustomSearches());
        if (userSearchList.add(search))
        {
            userSetting.set(userSearchList);
        }
    }

    @Override
    public void removeCustomSearch(CustomSearch search)
    {
        CustomSearchList userSearchList = new CustomSearchList(userSetting.get().getCustomSearches());
        CustomSearchList globalSearchList = new CustomSearchList(globalSetting.get().getCustomSearches());

        // The user-level list is tried first. The system-level list is only touched when the
        // search was not at user level.
        if (userSearchList.remove(search))
        {
            userSetting.set(userSearchList);
        }
        else if (globalSearchList.remove(search))
        {
            globalSetting.set(globalSearchList);
        }
    }

    @Override
    public final void elevateCustomSearch(CustomSearch search)
    {
        CustomSearchList userSearchList = new CustomSearchList(userSetting.get().getCustomSearches());
        CustomSearchList globalSearchList = new CustomSearchList(globalSetting.get().getCustomSearches());

        // The search is added to the system-level list whether or not it was found at user level.
        if (userSearchList.remove(search))
        {
            userSetting.set(userSearchList);
        }
        if (globalSearchList.add(search))
        {
            globalSetting.set(globalSearchList);
        }
    }

    @Override
    public final Set<CustomSearch> getAllCustomSearches()
    {
        // Return the unified set of search lists.
        Map<String, CustomSearch> searches = new HashMap<>();
        for (CustomSearch cs : userSetting.get().getCustomSearches())
        {
            searches.put(cs.getId(), cs);
        }
        for (CustomSearch cs : globalSetting.get().getCustomSearches())
        {
            searches.put(cs.getId(), cs);
        }
        return new HashSet<>(searches.values());
    }

    @Override
    public final CustomSearch getCustomSearch(String name)
    {
        // Returns the first exact match. If several searches share a name, the set's order decides
        // which one is returned.
        for (CustomSearch search : getAllCustomSearches())
        {
            if (Objects.equals(name, search.getName()))
            {
                return search;
            }
        }
        return null;
    }

    @Override
    public final boolean isGlobalSearch(CustomSearch search)
    {
        // Matches by id only, so a search counts as global if any system-level search has the same
        // id.
        for (CustomSearch cs : globalSetting.get().getCustomSearches())
        {
            if (Objects.equals(cs.getId(), search.getId()))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public BooleanExpression newSearchAllowedProperty()
    {
        // Counts both levels. For example, InboxSearch with a maximum of 1 allows a new search at
        // 0 stored and refuses it at 1. NonCustom, with a maximum of 0, never allows one.
        return searchCount.lessThan(maxCount);
    }
}

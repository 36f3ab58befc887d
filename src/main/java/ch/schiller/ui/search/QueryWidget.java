/*
 * A JavaFX bar that lets the user pick one of several query entries from a SearchButton menu,
 * shows that entry's input widget and custom action buttons, and runs its search on a background
 * SearchService. Entries come from addSearch. For each ICustomSearchService of the same search
 * type, its saved custom searches are added as further entries, and a listener on its user and
 * global setting lists adds or removes entries as those lists grow or shrink. Every entry's
 * order-by follows this widget's orderBy through a binding. As a lifecycle component, onPause also
 * cancels a running search, and onDestroy detaches the service listeners.
 */
package ch.schiller.ui.search;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.persistence.spi.criteria.OrderBy;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.search.custom.CustomSearch;
import ch.schiller.ui.search.custom.CustomSearchList;
import ch.schiller.ui.search.custom.CustomSearchQueryEntry;
import ch.schiller.ui.search.custom.ECustomSearchType;
import ch.schiller.ui.search.custom.ICustomSearchService;
import ch.schiller.ui.workflow.ILifecycleComponent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class QueryWidget<T> extends HBox implements ILifecycleComponent {
    private static final Logger LOG = LoggerFactory.getLogger(QueryWidget.class);

    private final SearchService<T> searchService = new SearchService<>();

    private final ObjectProperty<OrderBy> orderBy = new SimpleObjectProperty<>();
    @Nullable
    private final ObjectProperty<? extends QueryEntry> defaultSearchSetting;
    private final ObservableList<AbstractQueryEntry<T>> queryEntries = FXCollections.observableArrayList();
    /**
     * The menu shows entries sorted by display name, ignoring case, while the selection fallbacks
     * walk queryEntries in the order the entries were added.
     */
    private final SortedList<AbstractQueryEntry<T>> sortedQueryEntries = new SortedList<>(queryEntries, (q1, q2) -> q1.getDisplayName().compareToIgnoreCase(q2.getDisplayName()));
    private final SearchButton<T> searchButton;
    private final HBox customActionBox;
    /**
     * The listener on each service's two lists, kept to add it once however many entries share the
     * search type, and to remove it again on destroy.
     */
    private final Map<ICustomSearchService, ChangeListener<CustomSearchList>> serviceListeners = new HashMap<>();
    /**
     * Kept so the Enter key can fire the same handler as the search button; null until
     * setOnSearchAction is called.
     */
    private EventHandler<ActionEvent> searchAction = null;

    public QueryWidget() {
        this(null);
    }

    public QueryWidget(@Nullable ObjectProperty<? extends QueryEntry> defaultSearchSetting) {
        this.defaultSearchSetting = defaultSearchSetting;
        customActionBox = new HBox();
        customActionBox.getStyleClass().add("custom-action-box");
        getStyleClass().add("query-widget");
        searchButton = new SearchButton<>();
        searchButton.runningProperty().bind(searchService.runningProperty());
        // Switching entries takes out the old widget and its action buttons and pauses the old
        // entry before the new one is set up. Each entry is initialized lazily, only the first
        // time it becomes current.
        searchButton.currentFilterProperty().addListener((observable, oldQueryEntry, newQueryEntry) -> {
            if (oldQueryEntry != null) {
                getChildren().remove(oldQueryEntry.getWidget());
                customActionBox.getChildren().clear();
                oldQueryEntry.onPause();
            }
            if (newQueryEntry != null) {
                if (!newQueryEntry.isInitialized()) {
                    newQueryEntry.initialize();
                }
                customActionBox.getChildren().addAll(createButtons(newQueryEntry.getCustomActions()));
                final Node newWidget = newQueryEntry.getWidget();
                HBox.setHgrow(newWidget, Priority.ALWAYS);
                // Index 0 puts the entry's widget to the left of the VBox holding the action
                // buttons and the search button.
                getChildren().add(0, newWidget);
                newQueryEntry.onResume();
            }
        });
        VBox.setVgrow(customActionBox, Priority.ALWAYS);
        getChildren().add(new VBox(customActionBox, searchButton));
        // Enter calls the handler with a null event, so the handler must not rely on its event
        // argument.
        setOnKeyPressed(key -> {
            if (key.getCode() == KeyCode.ENTER && searchAction != null) {
                searchAction.handle(null);
            }
        });
        searchService.setOnFailed(e -> {
            LOG.error(String.format("Search [%s] failed", searchButton.currentFilterProperty().get().getDisplayName()), searchService.getException());
            Dialogs.showError(I18N.translate(QueryWidget.class, "QueryWidget.SearchError.Title"), I18N.translate(QueryWidget.class, "QueryWidget.SearchError.Text"), "SearchErrorDialog");
        });
    }

    public ReadOnlyObjectProperty<AbstractQueryEntry<T>> currentFilterProperty() {
        return searchButton.currentFilterProperty();
    }

    public ObservableList<Node> getButtons() {
        return searchButton.getButtons();
    }

    /**
     * Builds fresh text-less buttons each time an entry becomes current. A button is disabled
     * whenever its action is disabled, and the action itself handles the click, since CustomAction
     * is an EventHandler.
     */
    private List<Button> createButtons(final List<CustomAction> actions) {
        List<Button> buttons = new ArrayList<>();
        for (final CustomAction customAction : actions) {
            final Button button = new Button(null, customAction.getGraphic());
            button.setId(customAction.getId());
            button.getStyleClass().add("custom-action");
            button.setTooltip(new Tooltip(customAction.getTooltipText()));
            button.disableProperty().bind(customAction.disabledProperty());
            button.setOnAction(customAction);
            buttons.add(button);
        }
        return buttons;
    }

    /**
     * Adds a new query entry to this widget.
     *
     * @param newQueryEntry the query entry to be added
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void addSearch(final AbstractQueryEntry<T> newQueryEntry) {
        newQueryEntry.orderByProperty().bind(orderBy);
        queryEntries.add(newQueryEntry);
        final ECustomSearchType searchType = newQueryEntry.getCustomSearchType();
        // With two entries of the same search type, the second call skips every service already in
        // serviceListeners, so neither the custom entries nor the listeners are added twice.
        for (final ICustomSearchService service : ServiceLookup.lookupAll(ICustomSearchService.class)) {
            if (service.getSearchType() != searchType || serviceListeners.containsKey(service)) {
                continue;
            }
            final ChangeListener<CustomSearchList> listener = (observable, oldValue, newValue) -> customSearchListChanged(service, oldValue, newValue);
            serviceListeners.put(service, listener);
            // One listener serves both the user and the global list, so a change to either runs
            // the same add-or-remove logic.
            service.userSettingsProperty().addListener(listener);
            service.globalSettingsProperty().addListener(listener);
            for (final CustomSearch customSearch : service.getAllCustomSearches()) {
                queryEntries.add(createCustomQueryEntry(service, customSearch));
            }
        }
        // Rebuilding the menu also reselects the default query, so every added search resets the
        // current selection.
        buildPopupMenu();
    }

    /**
     * Only a change in the number of searches counts. An edit that keeps the count the same
     * changes no entries, and a size difference of more than one handles only the first missing
     * search.
     */
    private void customSearchListChanged(final ICustomSearchService service, final CustomSearchList oldValue, final CustomSearchList newValue) {
        final Collection<CustomSearch> oldList = oldValue.getCustomSearches();
        final Collection<CustomSearch> newList = newValue.getCustomSearches();
        if (oldList.size() > newList.size()) {
            // remove entry
            final CustomSearch removedSearch = getMissingSearch(oldList, newList);
            // Loops over a copy because entries are removed from queryEntries inside the loop. The
            // order-by is unbound before removal so that the detached entry no longer follows the
            // widget.
            for (final AbstractQueryEntry<T> queryEntry : new HashSet<>(queryEntries)) {
                if (Objects.equals(queryEntry.getId(), removedSearch.getId())) {
                    queryEntry.orderByProperty().unbind();
                    queryEntries.remove(queryEntry);
                    buildPopupMenu();
                }
            }
        } else if (newList.size() > oldList.size()) {
            // add entry
            final CustomSearch addedSearch = getMissingSearch(newList, oldList);
            final CustomSearchQueryEntry<?, ?, ?, T> queryEntry = createCustomQueryEntry(service, addedSearch);
            queryEntry.orderByProperty().bind(orderBy);
            queryEntries.add(queryEntry);
            buildPopupMenu();
            // A newly saved custom search becomes the current filter right away, replacing the
            // default chosen by buildPopupMenu.
            selectQuery(addedSearch.getId());
        }
    }

    /**
     * Returns the first search of the larger list that the smaller one lacks, as judged by the
     * searches' equals method. For example, old [a, b, c] and new [a, c] yield b. If no such
     * search exists, it throws.
     */
    private CustomSearch getMissingSearch(final Collection<CustomSearch> largerList, final Collection<CustomSearch> smallerList) {
        for (final CustomSearch search : largerList) {
            if (!smallerList.contains(search)) {
                return search;
            }
        }
        throw new IllegalStateException("Missing search not found");
    }

    private CustomSearchQueryEntry<?, ?, ?, T> createCustomQueryEntry(final ICustomSearchService service, final CustomSearch customSearch) {
        final CustomSearchQueryEntry<?, ?, ?, T> customQueryEntry = service.createSearchQueryEntry(customSearch);
        customQueryEntry.orderByProperty().bind(orderBy);
        return customQueryEntry;
    }

    /**
     * Hands the sorted view to the button and then picks the default, so any rebuild discards the
     * user's current choice.
     */
    private void buildPopupMenu() {
        searchButton.setMenuOptions(sortedQueryEntries);
        selectDefaultQuery();
    }

    /**
     * Disabled entries are never selected. A null id or no enabled match falls back to the first
     * enabled entry in the order added.
     */
    public void selectQuery(final String queryId) {
        // The id is compared with entry ids by equals, and the first enabled entry with that id in
        // the order added is chosen.
        if (queryId != null) {
            for (final AbstractQueryEntry<T> entry : queryEntries) {
                if (queryId.equals(entry.getId()) && !entry.disabledProperty().get()) {
                    searchButton.currentFilterProperty().set(entry);
                    return;
                }
            }
        }
        selectFirstQuery();
    }

    /**
     * A call made while a search is running does nothing. The success handler is replaced on each
     * call, so only the consumer of the latest started search receives the result.
     */
    public void search(final Consumer<SearchResult<T>> consumer) {
        if (searchService.isRunning()) {
            return;
        }
        searchService.setOnSucceeded(e -> consumer.accept(searchService.getValue()));
        searchService.search(searchButton.currentFilterProperty().get());
    }

    public ReadOnlyBooleanProperty searchRunningProperty() {
        return searchService.runningProperty();
    }

    /**
     * If there are no entries, or every entry is disabled, the current filter stays as it was.
     */
    private void selectFirstQuery() {
        for (final AbstractQueryEntry<T> entry : queryEntries) {
            if (!entry.disabledProperty().get()) {
                searchButton.currentFilterProperty().set(entry);
                return;
            }
        }
    }

    /**
     * Finds an enabled entry whose id equals the key of the default setting, then hands that id to
     * selectQuery. Without a setting or a match, it falls back to the first enabled entry.
     */
    private void selectDefaultQuery() {
        if (defaultSearchSetting != null) {
            for (final AbstractQueryEntry<T> entry : queryEntries) {
                if (entry.getId().equals(defaultSearchSetting.get().getKey()) && !entry.disabledProperty().get()) {
                    selectQuery(entry.getId());
                    return;
                }
            }
        }
        selectFirstQuery();
    }

    public void setOnSearchAction(final EventHandler<ActionEvent> searchAction) {
        this.searchAction = searchAction;
        // The same handler serves both the search button and the Enter key.
        searchButton.setOnAction(searchAction);
    }

    public void setOnResetAction(final EventHandler<ActionEvent> resetAction) {
        searchButton.setOnResetAction(resetAction);
    }

    /**
     * Set the search icon that should be shown.
     *
     * @param graphic the graphic to set
     */
    public void setSearchGraphic(final Node graphic) {
        searchButton.setSearchIcon(graphic);
    }

    public ObjectProperty<OrderBy> orderByProperty() {
        return orderBy;
    }

    /**
     * Only the current entry is resumed, because the others were paused when they were replaced.
     */
    @Override
    public void onResume() {
        final AbstractQueryEntry<T> query = searchButton.currentFilterProperty().get();
        if (query != null) {
            query.onResume();
        }
    }

    @Override
    public void onPause() {
        final AbstractQueryEntry<T> query = searchButton.currentFilterProperty().get();
        if (query != null) {
            query.onPause();
        }
        // Cancels a running search so that it does not continue while the widget is paused.
        if (searchService.isRunning()) {
            searchService.cancel();
        }
    }

    @Override
    public void onDestroy() {
        // Detaches the same listener instances that addSearch attached. Clearing the map means a
        // later addSearch would attach them again.
        serviceListeners.forEach((service, listener) -> {
            service.userSettingsProperty().removeListener(listener);
            service.globalSettingsProperty().removeListener(listener);
        });
        serviceListeners.clear();
    }

    /**
     * Resets all inputs of this query widget.
     */
    public void reset() {
        // Entries that were never selected were never initialized, so only initialized entries are
        // reset.
        for (final AbstractQueryEntry<T> entry : queryEntries) {
            if (entry.isInitialized()) {
                entry.reset();
            }
        }
    }
}

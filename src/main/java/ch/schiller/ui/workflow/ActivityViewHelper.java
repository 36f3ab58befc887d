/*
 * Builds the ordered list of views shown for a configuration. Configurable views are kept in a map
 * keyed by view type. On each start, the list is rebuilt from the view types the supplier returns,
 * and the base views follow in the order they were added. Views and the supplier must be
 * registered before onStart runs.
 */
package ch.schiller.ui.workflow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * This class helps to manage configuration states of views
 */
@ParametersAreNonnullByDefault
public final class ActivityViewHelper implements ILifecycleComponent {

    /**
     * Registering a second view with the same view type replaces the first one.
     */
    private final Map<ViewType, ActivityView> viewMap = new HashMap<>();

    private final ObservableList<ActivityView> views = FXCollections.observableArrayList();
    private final List<ActivityView> baseViews = new ArrayList<>();

    /**
     * Defaults to no view types, so until a supplier is set onStart yields only the base views.
     */
    private Supplier<List<? extends ViewType>> supplier = Collections::emptyList;

    public void addConfigurableView(final ActivityView view) {
        viewMap.put(view.getViewType(), view);
    }

    public void addBaseView(final ActivityView view) {
        baseViews.add(view);
    }

    public void setSupplier(final Supplier<List<? extends ViewType>> supplier) {
        this.supplier = supplier;
    }

    public ObservableList<ActivityView> getViews() {
        return views;
    }

    @Override
    public void onStart() {
        views.clear();

        for (final ViewType viewType : supplier.get()) {
            final ActivityView view = viewMap.get(viewType);
            if (view == null) {
                // The list was already cleared, so when this is thrown it holds only the views
                // matched so far.
                throw new IllegalStateException("View for viewtype " + viewType.getDisplayName() + " not present");
            }
            else {
                views.add(view);
            }
        }

        views.addAll(baseViews);
    }
}

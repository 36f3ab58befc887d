package ch.schiller.ui.workflow;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.configurableaction.ActivityConfigElement;
import ch.schiller.services.messaging.IMessageListener;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.ui.IApplicationWindow;
import ch.schiller.ui.workflow.lifecyclehelper.LifecycleComponentHelper;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;
import javafx.scene.Node;
import javafx.scene.input.KeyCombination;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract base class for all activities in this library
 * providing an patient workflow.
 * <p>
 * An activity controls the visualization of all its activity views
 * switching the content of an UI component between them. It includes information
 * to any of the views as well as action buttons available to all views.
 * 
 * @param <DataModelType> Class to represent model interface for the activity
 */
public abstract class Activity<DataModelType extends WorkflowDataModel> {

  /** Logger instance.  */
  private final static Logger LOG = LoggerFactory.getLogger(Activity.class);

  /* Protected attributes. */

  /** List with all activity views of the activity. */
  protected final ObservableList<ActivityView> activityViews = FXCollections.observableArrayList();

  /** Actions associated with the activity. Shown in the activity bar. */
  protected final ObservableList<ActivityAction> activityActions = FXCollections.observableArrayList();

  /** Actions associated with the activity views. Shown in the header. */
  protected final ObservableList<ActivityAction> viewActions = FXCollections.observableArrayList();

  /**
   * Info Node for the activity. Shown on the side panel.
   */
  protected final ObjectProperty<Node> infoNode = new SimpleObjectProperty<>();

  /** Activity state guard object notifying state changes. */
  private final ActivityStateGuard activityStateGuard = new ActivityStateGuard();


  /* Instance variables. */

  /** The graphic of the activity shown for example on the side panel. */
  private final Node graphics;

  /** State of the activity. */
  private final BooleanProperty enabled = new SimpleBooleanProperty(true);

  /** The activity type represented by this activity. */
  private final ActivityType activityType;

  /** Current activity view of the activity . */
  private final ObjectProperty<ActivityView> currentView = new SimpleObjectProperty<>();

  /** Current data model of the activity . */
  private final ObjectProperty<DataModelType> dataModel = new SimpleObjectProperty<>();

  /** Current navigator of the activity . */
  private final ObjectProperty<Navigator> navigator = new SimpleObjectProperty<>();

  /** Internal helper which changes activity view that is selected. */
  private final InvalidationListener currentViewIsSelectableListener = o -> selectableValueOfCurrentViewChanged();

  /** Internal helper which changes activity view that is disabled. */
  private final InvalidationListener currentViewIsDisabledListener = o -> disableValueOfCurrentViewChanged();

  /** Life-cycle helper managing resumption and pausing of listeners. */
  private final LifecycleComponentHelper lifecycleHelper = new LifecycleComponentHelper();

  /** Accelerators added to the scene when the activity is resumed (part of the activity life-cycle). */
  private final ObservableMap<KeyCombination, Runnable> accelerators = FXCollections.observableHashMap();



  /**
   * Supplies accelerators added to the scene when the activity is resumed.
   * <p>
   * Subclasses are allowed to fill this map.
   */
  public final ObservableMap<KeyCombination, Runnable> getAccelerators() {
    // Entries are copied into the scene only in resume(), so entries added while running take
    // effect on the next resume.
    return accelerators;
  }

  /**
   * Type of the activity.
   *
   */
  public ActivityType getActivityType() {
    return activityType;
  }

  /**
   * Navigator of the activity.
   * <p>
   * Navigator is defined by the activity's create(data model,
   * navigator) method.
   */
  public Navigator getNavigator() {
    return navigator.get();
  }

  /**
   * Navigator of the activity.
   * <p>
   * Navigator is defined by the activity's create(data model,
   * navigator) method.
   */
  public ReadOnlyObjectProperty<Navigator> navigatorProperty() {
    return navigator;
  }

  /**
   * Data model of the activity.
   * <p>
   * Data model is defined by the activity's create(data model, navigator) method.
   */
  public DataModelType getDataModel() {
    return dataModel.get();
  }

  /**
   * Data model of the activity.
   * <p>
   * Data model is defined by the activity's create(data model, navigator) method.
   */
  public ReadOnlyObjectProperty<DataModelType> dataModelProperty() {
    return dataModel;
  }

  /**
   * Associated graphics for this activity shown in the side panel.
   */
  public Node getGraphics() {
    return graphics;
  }

  /**
   * Info panel for the activity.
   */
  public ReadOnlyObjectProperty<Node> infoNodeProperty() {
    return infoNode;
  }

  /**
   * State of the activity.
   */
  public void setEnabled(boolean enabled) {
    this.enabled.set(enabled);
  }

  /**
   * State of the activity.
   */
  public boolean isEnabled() {
    return enabled.get();
  }

  /**
   * State of the activity.
   */
  public BooleanProperty enabledProperty() {
    return enabled;
  }

  /**
   * Returns the current view of the activity.
   * <p>
   * Current view is managed by activateView().
   */
  public ActivityView getCurrentView() {
    return currentView.get();
  }

  /**
   * Current activity view of the activity.
   * <p>
   * Current view is managed by activateView().
   */
  public ReadOnlyObjectProperty<ActivityView> currentViewProperty() {
    return currentView;
  }


  /**
   * Returns the activity state property of the activity.
   * <p>
   * See enumeration EActivityState.
   */
  public ReadOnlyObjectProperty<EActivityState> activityStateProperty() {
    return activityStateGuard.activityStateProperty();
  }

  /**
   * Current activity state of the activity.
   */
  public EActivityState getActivityState() {
    return activityStateGuard.getActivityState();
  }

  /**
   * Return all activity views of the activity.
   * <p>
   * See generic class ActivityView.
   */
  public ObservableList<ActivityView> getActivityViews() {
    return activityViews;
  }

  /**
   * Associated module buttons of the activity.
   * <p>
   * See generic class ActivityAction.
   */
  public ObservableList<ActivityAction> getActivityActions() {
    return activityActions;
  }

  /**
   * Associated widget buttons of the active activity view.
   * <p>
   * See generic class ActivityAction.
   */
  public ObservableList<ActivityAction> getViewActions() {
    return viewActions;
  }

  /**
   * Register life cycle component to the activity which will be notified on activity life cycle state changes.
   *
   * @param lfc
   */
  public final void register(ILifecycleComponent lfc) {
    lifecycleHelper.register(lfc);
  }

  /**
   * Deregister a life cycle component from the activity.
   * <p>
   *
   * @param lfc
   */
  public final void deregister(ILifecycleComponent lfc) {
    lifecycleHelper.deregister(lfc);
  }

  /**
   * Once the activity {@link #resume()}, the given property is kept updated with the given value.
   */
  public final <T> void bindWhenDisplayed(Property<T> property, ObservableValue<T> observable) {
    lifecycleHelper.bindOnResume(property, observable);
  }

  /**
   * Binds the content of the given list with the given collection as long the activity resumed.
   */
  public final <T> void bindContentWhenDisplayed(List<T> listToChange, ObservableList<T> observable) {
    lifecycleHelper.bindContentOnResume(listToChange, observable);
  }

  /**
   * Binds both properties bidirectionally as long as the activity is resumed.
   */
  public final <T> void bindBidirectionalWhenDisplayed(Property<T> property1, Property<T> property2) {
    lifecycleHelper.bindBidirectionalOnResume(property1, property2);
  }

  /**
   * Binds the content of both lists bidirectionally as long as the activity is resumed.
   */
  public final <T> void bindContentBidirectionalWhenDisplayed(ObservableList<T> list1, ObservableList<T> list2) {
    lifecycleHelper.bindContentBidirectionalOnResume(list1, list2);
  }

  /**
   * Once the activity started, the given property is kept updated with the given value.
   * <p>
   */
  public final <T> void bindWhenStarted(Property<T> property, ObservableValue<T> observable) {
    lifecycleHelper.bindOnStart(property, observable);
  }

  /**
   * Binds both properties bidirectionally as long as the activity is active.
   * <p>
   */
  public final <T> void bindBidirectionalWhenStarted(Property<T> property1, Property<T> property2) {
    lifecycleHelper.bindBidirectionalOnStart(property1, property2);
  }

  /**
   * Adds the given change listener as long as the activity is active.
   */
  public final <T> void addListenerWhenDisplayed(ObservableValue<T> observable, ChangeListener<T> listener) {
    lifecycleHelper.addChangeListenerOnResume(observable, listener);
  }

  /**
   * Adds the given listener as long as the activity is active.
   */
  public final <T> void addListenerWhenDisplayed(IMessageListener<T> messageListener) {
    lifecycleHelper.addMessageListenerOnResume(messageListener);
  }

  /**
   * Returns {@code true} if the activity was already initialized.
   */
  public boolean isInitialised() {
    // Any state past NEW counts as initialised, including STOPPED and DESTROYED.
    return activityStateGuard.getActivityState() != EActivityState.NEW;
  }

  /**
   * Constructor.
   *
   */
  public Activity(Node graphics, ActivityType activityType) {
    this.activityType = activityType;
    this.graphics = graphics;
  }

  /**
   * Creates the activity. Will be called once creating this activity.
   *
   * @param dataModel is the person data model for the activity.
   * @param navigator is the navigator of the activities.
   */
  public final void create(DataModelType dataModel, Navigator navigator) {
    // Model and navigator are set before onCreate so subclasses can read them there. A null
    // argument is rejected before any state changes.
    this.dataModel.set(Objects.requireNonNull(dataModel, "dataModel"));
    this.navigator.set(Objects.requireNonNull(navigator, "navigator"));

    try {
      onCreate(dataModel, navigator);
    }
    finally {
      // The state becomes INITIALISED even if onCreate throws; the exception still reaches the
      // caller.
      activityStateGuard.setActivityState(EActivityState.INITIALISED);
    }
  }

  /**
   * Called by create() method.
   */
  protected void onCreate(DataModelType dataModel, Navigator navigator){
    // can be overridden by subclasses
  }

  /**
   * Starts the activity.
   * <p>
   * It calls the method onStart().
   */
  public final void start() {
    try {
      onStart();
      lifecycleHelper.notifyStart();

      // The view selected before a stop is kept. The first view is used only when none was
      // selected yet.
      activateView(currentView.get() == null ? getFirstView() : currentView.get());

      // activateView may leave no current view when no view is enabled and selectable.
      if (currentView.get() != null) {
        ensureActivityViewState(currentView.get(), EActivityViewState.Started);
      }
    }
    catch (Exception ex) {
      // Failures are logged, not rethrown, and the state still becomes STARTED.
      LOG.error("Error while starting activity", ex);
    }
    finally {
      activityStateGuard.setActivityState(EActivityState.STARTED);
    }
  }

  /**
   * Called by the start() method.
   */
  protected void onStart(){
    // can be overridden by subclasses
  }

  /**
   * Activates the first view in the predefined list.
   */
  public final void selectFirstView() {
    activateView(getFirstView());
  }

  /**
   * Resumes this activity. Starts listeners and tasks.
   * <p>
   * It calls the method onResume().
   */
  public final void resume() {
    try {
      onResume();
      lifecycleHelper.notifyResume();

      // The accelerators go into the application window's scene. pause() removes them through the
      // current view's scene.
      if (!accelerators.isEmpty()) {
        ServiceLookup.lookup(IApplicationWindow.class).getScene().getAccelerators().putAll(accelerators);
      }

      if (currentView.get() != null) {
        // A view must be Started or Paused before it can be resumed.
        ensureActivityViewState(currentView.get(), EActivityViewState.Started, EActivityViewState.Paused);
        currentView.get().onResume();
        ensureActivityViewState(currentView.get(), EActivityViewState.Running);
      }
    }
    catch (Exception ex) {
      LOG.error("Error while resuming activity", ex);
    }
    finally {
      activityStateGuard.setActivityState(EActivityState.RUNNING);
    }
  }

  /**
   * Called by resume() method.
   */
  protected void onResume(){
    // can be overridden by subclasses
  }

  /**
   * Pauses this activity.
   * <p>
   * It calls the method onPause().
   */
  public final void pause() {
    try {
      onPause();
      lifecycleHelper.notifyPause();

      if (currentView.get() != null) {
        // Map.remove(key, value) removes an accelerator only while it still maps to this
        // activity's Runnable.
        accelerators.forEach(currentView.get().getNode().sceneProperty().get().getAccelerators()::remove);
        currentView.get().onPause();
        ensureActivityViewState(currentView.get(), EActivityViewState.Paused);
      }
    }
    catch (Exception ex) {
      LOG.error("Error while pausing activity", ex);
    }
    finally {
      activityStateGuard.setActivityState(EActivityState.PAUSED);
    }
  }

  /**
   * Called by pause() method.
   */
  protected void onPause(){
    // can be overridden by subclasses
  }

  /**
   * Stops this activity.
   * <p>
   * It calls the method onStop() and returns {@code false} if the activity cannot be stopped.
   */
  public boolean stop() {

    // Starts as true, so if onStop throws, the activity is still marked STOPPED.
    boolean canStop = true;
    try {
      canStop = onStop();
      // Lifecycle components are asked only when onStop agreed, so a refused stop leaves them
      // running. Any false vetoes the stop and leaves the state unchanged.
      canStop = canStop && lifecycleHelper.notifyStop();
      return canStop;
    }
    catch (Exception ex) {
      LOG.error("Error while stopping activity", ex);
      return true;
    }
    finally {
      if (canStop) {
        activityStateGuard.setActivityState(EActivityState.STOPPED);

        for (ActivityView view : getActivityViews()) {
          // Only Paused views are stopped; views never started were never paused.
          if (view.getActivityViewState() == EActivityViewState.Paused) {
            wrapInTryCatch(() -> view.onStop(), "Error stopping view");
          }
        }
      }
    }
  }

  /**
   * Called by stop() method.
   */
  protected boolean onStop() {
    return true;
  }

  /**
   * Restart of the activity.
   *
   * @param initController if {@code true}, all views are restarted and the first view is selected.
   */
  public final void restart(boolean initController) {
    try {
      // Each step is guarded on its own, so one failure does not skip the later steps.
      wrapInTryCatch(() -> onRestart(initController), "Error while restarting activity");
      wrapInTryCatch(() -> lifecycleHelper.notifyRestart(initController), "Error while restarting activity");

      if (initController) {
        for (ActivityView view : activityViews) {
          wrapInTryCatch(() -> view.onRestart(), "Error restarting view");
        }

        selectFirstView();
      }
    }
    finally {
      // RESTARTING is set last, after the first view has been reselected.
      activityStateGuard.setActivityState(EActivityState.RESTARTING);
    }

  }

  /**
   * Called by restart() method.
   */
  protected void onRestart(boolean initController){
    // can be overridden by subclasses
  }

  /**
   * Destroy of the activity, calls the method onDestroy().
   */
  public final void destroy() {

    try {
      wrapInTryCatch(() -> onDestroy(), "Error while destroying activity");
      wrapInTryCatch(() -> lifecycleHelper.notifyDestroy(), "Error while destroying activity");

      activityViews.forEach(view -> {
        // Views still New were never built, so they get no onDestroy.
        if (view.getActivityViewState() != EActivityViewState.New) {
          wrapInTryCatch(() -> view.onDestroy(), "Error destroying view");
          ensureActivityViewState(view, EActivityViewState.Destroyed);
        }
      });
    }
    finally {
      activityStateGuard.setActivityState(EActivityState.DESTROYED);
    }
  }

  /**
   * Called by destroy() method.
   */
  protected void onDestroy(){
    // can be overridden by subclasses
  }

  /**
   * Activates the given view.
   * <p>
   * The given view gets the currently visible activity view.
   *
   * @param view to be activated.
   */
  public void activateView(ActivityView view) {
    // Identity comparison. Activating the current view again does not re-add listeners, but the
    // start and resume checks below still run.
    boolean viewChanges = currentView.get() != view;

    if (currentView.get() != null && viewChanges) {
      currentView.get().disableProperty().removeListener(currentViewIsDisabledListener);
      currentView.get().selectableProperty().removeListener(currentViewIsSelectableListener);

      // The outgoing view is paused only while the activity runs. Otherwise pause() has already
      // paused it.
      if (activityStateGuard.getActivityState() == EActivityState.RUNNING) {
        currentView.get().onPause();
      }
    }

    currentView.set(view);

    if (currentView.get() != null){
      if (viewChanges) {
        currentView.get().selectableProperty().addListener(currentViewIsSelectableListener);
        currentView.get().disableProperty().addListener(currentViewIsDisabledListener);
      }

      if (currentView.get().getActivityViewState() == EActivityViewState.New) {
        // The returned node is discarded; the call is made only for its effect on a view still in
        // state New.
        currentView.get().getNode();
      }

      // Both fresh and stopped views are started before they can be resumed.
      if (currentView.get().getActivityViewState() == EActivityViewState.Initialized ||
          currentView.get().getActivityViewState() == EActivityViewState.Stopped) {
        currentView.get().onStart();
      }

      // Views are resumed only while the whole activity is running.
      if (activityStateGuard.getActivityState() == EActivityState.RUNNING && 
          currentView.get().getActivityViewState() != EActivityViewState.Running){
        currentView.get().onResume();
      }
    }
  }

  /**
   * Returns the activity bar layout settings property or {@code null} if the activity does not provide a preference.
   */
  @Nullable
  public XMLSettingsProperty<ActivityConfig> getActivityBarLayoutSetting() {
    return null;
  }

  /**
   * Returns the navigation bar layout settings property or {@code null} if the activity does not provide a preference.
   */
  @Nullable
  public XMLSettingsProperty<ActivityConfig> getNavigationBarLayoutSetting() {
    return null;
  }


  /**
   * Returns the first view in the predefined list.
   */
  @Nullable
  private ActivityView getFirstView() {

    XMLSettingsProperty<ActivityConfig> layoutSettings = getActivityBarLayoutSetting();

    ActivityView firstView = null;

    // Without a layout setting, list order decides: the first enabled, selectable view wins.
    if (layoutSettings == null) {
      for (ActivityView view : activityViews) {
        if (!view.isDisabled() && view.isSelectable()) {
          firstView = view;
          break;
        }
      }
    }
    else {
      // Picks the usable view with the smallest row index. Because the test is rowIdx <= idx, a
      // tie goes to the later element. For rows 2, 0, 0 whose views are all usable, the third
      // element wins. A disabled or unselectable view never lowers idx.
      int idx = Integer.MAX_VALUE;
      for (ActivityConfigElement element : layoutSettings.get().getElements()) {
        if (element.getRowIdx() == Math.min(element.getRowIdx(), idx)) {
          ActivityView view = getActivityViewByKey(element.getKey());
          if(view != null) {
            // TODO other activity views who have the same module?
            if (!view.isDisabled() && view.isSelectable()) {
              idx = element.getRowIdx();
              firstView = view;
            }
          }
        }
      }
    }

    return firstView;
  }

  /**
   * Returns the activity view for the given element.
   *
   */
  @Nullable
  private ActivityView getActivityViewByKey(String viewKey) {
    for (ActivityView view : activityViews) {
      // Returns the first view with the key; later views with the same key are never found.
      if (view.getViewType().getKey().equals(viewKey)) {
        return view;
      }
    }

    return null;
  }

  /**
   * Checks if the currently active activity view must be changed due to a change on selectable.
   */
  private void selectableValueOfCurrentViewChanged() {
    if (currentView.get() == null || !currentView.get().isSelectable()) {
      asyncSelectFirstView();
    }
  }

  /**
   * Checks if the currently active activity view must be changed due to a change on disabled.
   */
  private void disableValueOfCurrentViewChanged() {
    if (currentView.get() == null || currentView.get().isDisabled()) {
      asyncSelectFirstView();
    }
  }

  /**
   * Asynchronously selects the first activity view.
   */
  private void asyncSelectFirstView() {
    // The selection runs later on the FX thread, not inside the property listener that triggered
    // it. When the activity is not running, only the current view field and its listeners are set;
    // the view gets no start or resume calls.
    Platform.runLater(() -> {
        if (getActivityState() == EActivityState.RUNNING) {
          selectFirstView();
        }
        else {
          if (currentView.get() != null) {
            currentView.get().disableProperty().removeListener(currentViewIsDisabledListener);
            currentView.get().selectableProperty().removeListener(currentViewIsSelectableListener);
          }
          currentView.set(getFirstView());
          if (currentView.get() != null) {
            currentView.get().selectableProperty().addListener(currentViewIsSelectableListener);
            currentView.get().disableProperty().addListener(currentViewIsDisabledListener);
          }
        }
      });
  }

  /**
   * Logs and swallows any Exception; Errors still propagate.
   */
  private void wrapInTryCatch(Runnable r, String exceptionText) {
    try {
      r.run();
    } catch (Exception e) {
      LOG.error(exceptionText, e);
    }
  }

  /**
   * Asserts that a view is in one of the given states.
   * If not, write an error to the log.
   *
   * @param view The view for which to check the state.
   * @param states The states one of which the view must be.
   */
  private void ensureActivityViewState(ActivityView view, EActivityViewState... states) {
    // Calling with no states is a programming error, so it fails fast.
    if (states.length == 0) {
      throw new IllegalArgumentException("You must at least check for one state");
    }

    for (EActivityViewState state : states) {
      if (view.getActivityViewState() == state) {
        return;
      }
    }

    // A wrong view state is only logged; the life-cycle call continues.
    LOG.error(
        "Activity view {} must be in state {} (but is {}). Did you forget to call super.onXXX()?",
        view.getClass().getSimpleName(), Arrays.toString(states), view.getActivityViewState());
  }
}

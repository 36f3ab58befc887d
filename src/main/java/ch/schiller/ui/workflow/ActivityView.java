package ch.schiller.ui.workflow;

import ch.schiller.services.messaging.IMessageListener;
import ch.schiller.ui.Keyboard;
import ch.schiller.ui.workflow.lifecyclehelper.LifecycleComponentHelper;

import impl.org.controlsfx.skin.DecorationPane;

import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.input.KeyCombination;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Region;
import javafx.util.StringConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An {@link ActivityView} is a manageable and semi-independent part of an activity {@link Workflow}. A few actions are
 * provided in {@link #getViewActions()} and {@link #getNavigationActions()} which can be used by a hosting
 * {@link Activity}. The actions that are accessible through {@link #getNavigationActions()} are used for forward and
 * backward navigation between workflows. Actions found in {@link #getViewActions()} don't change the current workflow.
 *
 * <p>
 * It is <strong>sufficient</strong> to implement {@link #onCreate()} which is used to create the layout of the
 * {@link ActivityView}. The title defaults to the display name of the {@link ViewType} and can be changed through
 * {@link #displayNameProperty()}; the icon is set through {@link #graphicProperty()}. If a more complex lifecycle is
 * required the methods {@link #onStart()}, {@link #onResume()}, {@link #onPause()}, {@link #onStop()} and
 * {@link #onDestroy()} can be overridden, but construction of the layout must still be performed in
 * {@link #onCreate()}.
 *
 * <p>
 * This class provides automatic lifecycle management of components registered with
 * {@link #bindBidirectionalWhenDisplayed(Property, Property)},
 * {@link #bindBidirectionalWhenDisplayed(StringProperty, Property, StringConverter)},
 * {@link #bindContentBidirectionalWhenDisplayed(ObservableList, ObservableList)},
 * {@link #bindContentWhenDisplayed(List, ObservableList)} or {@link #register(ILifecycleComponent)}.
 *
 * <p>
 * {@link #bindWhenDisplayed(Property, ObservableValue)} can be used to defer a binding until the activity view is
 * displayed.
 */
public abstract class ActivityView {
    /**
     * Failures in the lifecycle callbacks are logged here, not rethrown, so one failing component
     * does not stop a state change.
     */
    private static final Logger LOG = LoggerFactory.getLogger(ActivityView.class);

    /** The actions which can be invoked for this activityview. */
    protected final ObservableList<ActivityAction> viewActions = FXCollections.observableArrayList();
    /**
     * Forward and backward navigation between workflows; actions that stay in the current workflow
     * belong in viewActions.
     */
    protected final ObservableList<ActivityAction> navigationActions = FXCollections.observableArrayList();

    /**
     * Starts in New. An illegal transition throws IllegalStateException, so the lifecycle methods
     * must be called in the order the guard allows.
     */
    private final ActivityViewStateGuard activityViewStateGuard = new ActivityViewStateGuard();

    /**
     * Views are selectable unless a caller clears this.
     */
    private final BooleanProperty selectableProperty = new SimpleBooleanProperty(true);

    private final StringProperty displayName = new SimpleStringProperty();
    private final ObjectProperty<Node> graphic = new SimpleObjectProperty<>();
    private final BooleanProperty needsKeyboard = new SimpleBooleanProperty(false);

    private final BooleanProperty disableProperty = new SimpleBooleanProperty(false);
    private final BooleanProperty readOnlyProperty = new SimpleBooleanProperty(false);

    private final LifecycleComponentHelper lifecycleHelper = new LifecycleComponentHelper();

    private final Navigator navigator;

    private final ViewType viewType;
    private BorderPane activityViewNode;

    /**
     * Copied into the scene on onResume and removed on onPause. The map itself is not observed, so
     * entries changed while displayed only reach the scene on the next resume.
     */
    private final ObservableMap<KeyCombination, Runnable> accelerators = FXCollections.observableHashMap();
    /**
     * Held in a field so onPause can remove the exact listener instance that onResume added.
     */
    private final ChangeListener<Scene> sceneChangeListener = (obs, oldScene, newScene) -> sceneChanged(oldScene,
            newScene);

    public ActivityView(final Navigator navigator, final ViewType viewType, final javafx.scene.Node graphic) {
        this.navigator = navigator;
        this.viewType = viewType;

        // Set defaults
        displayName.set(viewType.getDisplayName());
        // Registered before the graphic is set below, so the graphic passed to the constructor
        // also gets the icon style classes. Classes are only added to the new node, never removed
        // from the old one.
        this.graphic.addListener((ChangeListener<Node>) (obs, oldValue, newValue) -> {
            if(newValue != null) {
                newValue.getStyleClass().addAll("activitybar-icon", "configurable-icon");
            }
        });

        this.graphic.set(graphic);

        // Before the node exists updateKeyboard does nothing; getNode reads the flag itself when
        // it builds the layout.
        needsKeyboard.addListener((InvalidationListener) observable -> updateKeyboard());

    }

    public final ObservableMap<KeyCombination, Runnable> getAccelerators() {
        return accelerators;
    }

    public final BooleanProperty needsKeyboardProperty() {
        return needsKeyboard;
    }

    /**
     * Gets the display name property.
     *
     * @return the display name property
     */
    public final StringProperty displayNameProperty() {
        return displayName;
    }

    public final ObjectProperty<Node> graphicProperty() {
        return graphic;
    }

    public final BooleanProperty selectableProperty() {
        return selectableProperty;
    }

    public final boolean isSelectable() {
        return selectableProperty.get();
    }

    /**
     * Gets the disable property.
     *
     * @return the disable property
     */
    public final BooleanProperty disableProperty() {
        return disableProperty;
    }

    public final boolean isDisabled() {
        return disableProperty.get();
    }

    /**
     * Gets the read-only property.
     *
     * @return the read-only property
     */
    public final BooleanProperty readOnlyProperty() {
        return readOnlyProperty;
    }

    public final boolean isReadOnly() {
        return readOnlyProperty.get();
    }

    public final void setNeedsKeyboard(final boolean newState) {
        needsKeyboard.set(newState);
    }

    public final boolean isNeedsKeyboard() {
        return needsKeyboard.get();
    }

    /**
     * This property indicates the current lifecycle state of the {@link ActivityView}. Used mainly internally.
     *
     * @return A read-only property without additional setters to set the lifecycle state.
     */
    public final ReadOnlyObjectProperty<EActivityViewState> activityViewStateProperty() {
        return activityViewStateGuard.activityViewStateProperty();
    }

    /**
     * Gets the current lifecycle state of the {@link ActivityView}
     *
     * @return The current lifecycle state of the {@link ActivityView}
     */
    public final EActivityViewState getActivityViewState() {
        return activityViewStateGuard.getActivityViewState();
    }

    /**
     * Gets a list containing all actions which can be invoked on this particular activityview
     *
     * @return The list of view actions
     */
    public final ObservableList<ActivityAction> getViewActions() {
        return viewActions;
    }

    public final ObservableList<ActivityAction> getNavigationActions() {
        return navigationActions;
    }

    /**
     * This method must be called from an JavaFX thread. Gets the JavaFX {@link Node} of the activity view. The view
     * {@link Node} is lazy initialized.
     *
     * @return The view {@link Node} of this activity view.
     */
    public final Region getNode() {
        // Built once: only the first call runs onCreate and moves the state New -> Initialized. It
        // must happen before onStart, because Started can only be reached from Initialized.
        if (activityViewNode == null) {
            Region view = onCreate();
            // The view's disable is bound, so setting it directly on the view fails. The outer
            // node is disabled separately through readOnly, which also covers the keyboard area.
            view.disableProperty().bind(disableProperty);

            DecorationPane viewRootPane = new DecorationPane();
            viewRootPane.getChildren().add(view);

            // The keyboard is placed only if both conditions hold when the node is built. Later
            // changes to needsKeyboard go through updateKeyboard.
            if (isNeedsKeyboard() && Keyboard.getInstance().isOnScreenKeyboardActive()) {
                activityViewNode = new BorderPane(viewRootPane, null, null, Keyboard.getInstance().getKeyboardNode(),
                        null);
            } else {
                activityViewNode = new BorderPane(viewRootPane, null, null, null, null);
            }

            // The view type key is added as a style class so stylesheets can target each view
            // type.
            activityViewNode.getStyleClass().addAll("activity-view", viewType.getKey());
            activityViewNode.disableProperty().bind(readOnlyProperty);

            // At this point the view is initialized
            activityViewStateGuard.setActivityViewState(EActivityViewState.Initialized);
        }


        return activityViewNode;
    }

    /**
     * The keyboard node is one shared instance, and a node can have only one parent. While this
     * view is hidden it shows an image of the keyboard, so the live node can be attached to
     * another view.
     */
    public final void replaceKeyboardWithSnapshot() {
        if (!isNeedsKeyboard() || !Keyboard.getInstance().isOnScreenKeyboardActive()
                || activityViewNode == null) {
            return;
        }

        // The snapshot is taken while the keyboard is still attached, so the image shows its
        // current look.
        WritableImage fakeKeyboard = Keyboard.getInstance().getKeyboardNode().snapshot(null, null);
        activityViewNode.getChildren().remove(Keyboard.getInstance().getKeyboardNode());

        ImageView iv = new ImageView(fakeKeyboard);
        activityViewNode.setBottom(iv);
    }

    /**
     * Takes the shared keyboard back from whichever view holds it and replaces the snapshot image.
     * It has the same preconditions as replaceKeyboardWithSnapshot.
     */
    public final void replaceSnapshotWithKeyboard() {
        if (!isNeedsKeyboard() || !Keyboard.getInstance().isOnScreenKeyboardActive()
                || activityViewNode == null) {
            return;
        }

        activityViewNode.getChildren().remove(activityViewNode.getBottom());
        activityViewNode.setBottom(Keyboard.getInstance().getKeyboardNode());
    }

    /**
     * Registers a {@link ILifecycleComponent}.
     *
     * @param lfc
     *            The lifecycle component to register.
     */
    public final void register(final ILifecycleComponent lfc) {
        lifecycleHelper.register(lfc);
    }

    /**
     * Deregisters a {@link ILifecycleComponent}.
     *
     * @param lfc
     *            The lifecycle component to deregister.
     */
    public final void deregister(final ILifecycleComponent lfc) {
        lifecycleHelper.deregister(lfc);
    }

    /**
     * Binds a {@link Property} to a {@link ObservableValue}.
     *
     * @param property
     *            The property to bind.
     * @param observable
     *            The value to bind to.
     *
     * @param <T>
     *            The type of the properties/observable values.
     */
    public final <T> void bindWhenDisplayed(final Property<T> property, final ObservableValue<T> observable) {
        lifecycleHelper.bindOnResume(property, observable);
    }

    /**
     * Binds the content of the {@link List} {@code listToChange} to {@code observable}.
     *
     * @param listToChange
     *            The list to change or update.
     * @param observable
     *            The list to observe.
     *
     * @param <T>
     *            The type of the elements.
     */
    public final <T> void bindContentWhenDisplayed(final List<T> listToChange, final ObservableList<T> observable) {
        lifecycleHelper.bindContentOnResume(listToChange, observable);
    }

    /**
     * Binds two {@link Property} bidirectionally.
     *
     * @param property1
     *            First property
     * @param property2
     *            Second property
     *
     * @param <T>
     *            The property value type.
     */
    public final <T> void bindBidirectionalWhenDisplayed(final Property<T> property1, final Property<T> property2) {
        lifecycleHelper.bindBidirectionalOnResume(property1, property2);
    }

    /**
     * Binds a {@link StringProperty} bidirectionally with a generic {@link Property} (mostly an input form element).
     *
     * @param property
     *            The string property.
     * @param observable
     *            The generic property.
     * @param converter
     *            The converter between both values.
     *
     * @param <T>
     *            The property value type.
     */
    public final <T> void bindBidirectionalWhenDisplayed(final StringProperty property, final Property<T> observable,
            final StringConverter<T> converter) {
        lifecycleHelper.bindBidirectionalOnResume(property, observable, converter);
    }

    /**
     * Bidirectionally bind two {@link ObservableList}.
     *
     * @param list1
     *            First list
     * @param list2
     *            Second list
     *
     * @param <T>
     *            The element type.
     */
    public final <T> void bindContentBidirectionalWhenDisplayed(final ObservableList<T> list1,
            final ObservableList<T> list2) {
        lifecycleHelper.bindContentBidirectionalOnResume(list1, list2);
    }

    /**
     * Adds a {@link ChangeListener} while the activity view is displayed.
     *
     * @param observable
     *            The value to observe.
     * @param listener
     *            The listener to add.
     */
    public final <T> void addListenerWhenDisplayed(final ObservableValue<T> observable,
            final ChangeListener<T> listener) {
        lifecycleHelper.addChangeListenerOnResume(observable, listener);
    }

    /**
     * Registers a {@link IMessageListener} while the activity view is displayed.
     *
     * @param messageListener
     *            The message listener to register.
     */
    public final <T> void addListenerWhenDisplayed(final IMessageListener<T> messageListener) {
        lifecycleHelper.addMessageListenerOnResume(messageListener);
    }

    /**
     * Creates a view for this activityview. The implementation should create the UI of an activity view by
     * instantiating all the required Nodes and should return the root Node.
     *
     * @return The root Node of this activity view.
     */
    protected abstract Region onCreate();


    /**
     * Called when the activity view is past onCreate.
     * <p>
     * Do not call onCreate itself, that is used internally!
     */
    public void onStart() {
        // Components are notified before the state changes, so during their callbacks the view
        // still reports its previous state.
        try {
            lifecycleHelper.notifyStart();
        }
        catch (final Exception ex) {
            LOG.error("Error while starting activityview", ex);
        }
        finally {
            // Runs even if a component failed. An illegal transition still throws from here.
            activityViewStateGuard.setActivityViewState(EActivityViewState.Started);
        }
    }

    /**
     * Called every time the activity view is displayed.
     */
    public void onResume() {
        try {
            // Done first, so the live keyboard is back in place before components resume.
            replaceSnapshotWithKeyboard();
            // The scene listener only fires on later scene changes. The explicit call after it
            // installs the accelerators into a scene the node is already in.
            lifecycleHelper.notifyResume();

            // Add scene listener to the view
            getNode().sceneProperty().addListener(sceneChangeListener);
            /*
             * We call sceneChanged explicitly to add our accelerators to the current scene (if any)
             */
            sceneChanged(null, getNode().sceneProperty().get());
        }
        catch (final Exception ex) {
            LOG.error("Error while displaying activityview", ex);
        }
        finally {
            activityViewStateGuard.setActivityViewState(EActivityViewState.Running);
        }
    }

    /**
     * Called when the activity view is hidden.
     */
    public void onPause() {
        try {
            // The snapshot must be taken before the keyboard is handed over, while it is still
            // rendered in this view.
            replaceKeyboardWithSnapshot();

            lifecycleHelper.notifyPause();

            // Release the focus from any form element by focusing the enclosing node
            activityViewNode.requestFocus();

            // Remove scene listener from the view
            getNode().sceneProperty().removeListener(sceneChangeListener);
            // Takes this view's accelerators out of the scene it is leaving.
            sceneChanged(getNode().sceneProperty().get(), null);
        }
        catch (final Exception ex) {
            LOG.error("Error while hiding activityview", ex);
        }
        finally {
            activityViewStateGuard.setActivityViewState(EActivityViewState.Paused);
        }
    }

    /**
     * Called when the activity view is stopped.
     */
    public void onStop() {
        // Components are notified before the state changes, as in onStart.
        try {

            lifecycleHelper.notifyStop();
        }
        catch (final Exception ex) {
            LOG.error("Error while stopping activityview", ex);
        }
        finally {
            activityViewStateGuard.setActivityViewState(EActivityViewState.Stopped);
        }
    }

    /**
     * Called when the activity view is destroyed. This always happens as the last call for the activity view.
     */
    public void onDestroy() {
        // Reachable only from Initialized or Stopped. Destroyed has no outgoing transition, so no
        // lifecycle call is valid afterwards.
        try {
            lifecycleHelper.notifyDestroy();
        }
        catch (final Exception ex) {
            LOG.error("Error while destroying activityview", ex);
        }
        finally {
            activityViewStateGuard.setActivityViewState(EActivityViewState.Destroyed);
        }
    }

    /**
     * Unlike the other callbacks, this neither changes the state nor catches exceptions, so
     * failures reach the caller. It always passes true for reset.
     */
    public void onRestart() {
        lifecycleHelper.notifyRestart(true);
    }

    public final ViewType getViewType() {
        return viewType;
    }

    public final Navigator getNavigator() {
        return navigator;
    }

    /**
     * Setting bottom to null detaches the keyboard. This also covers needsKeyboard becoming false
     * while displayed.
     */
    private void updateKeyboard() {
        if (activityViewNode == null) {
            return;
        }
        if (needsKeyboard.get() && Keyboard.getInstance().isOnScreenKeyboardActive()) {
            activityViewNode.setBottom(Keyboard.getInstance().getKeyboardNode());
        } else {
            activityViewNode.setBottom(null);
        }

    }

    /**
     * Map.remove(key, value) deletes a combination only if the scene still maps it to this view's
     * Runnable, so entries installed by another view under the same key are kept. putAll
     * overwrites any existing scene entry with the same combination.
     */
    private void sceneChanged(final Scene oldScene, final Scene newScene) {
        if (oldScene != null) {
            accelerators.forEach(oldScene.getAccelerators()::remove);
        }

        if (newScene != null) {
            newScene.getAccelerators().putAll(accelerators);
        }
    }
}

package ch.schiller.ui.search.custom;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.fx.components.MandatoryTextField;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.services.ObservablePrivileges;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.search.AbstractQueryEntry;
import ch.schiller.ui.search.CustomAction;
import ch.schiller.usermanagement.model.EPrivilege;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.controlsfx.validation.ValidationMessage;
import org.controlsfx.validation.ValidationResult;
import org.controlsfx.validation.ValidationSupport;
import org.controlsfx.validation.Validator;

/**
 * Abstract base class for {@link ISearchQueryEntry} implementations, which can persist search criteria to predefined
 * {@link CustomSearch} instances.
 * <p>
 * It provides the UI elements to create, edit and elevate custom searches to system-wide searches. It also configures the
 * {@link ValidationSupport} functionality to keep track of mandatory search criteria
 * and to prevent erroneous search criteria.
 *
 * @param <Model>  type of the {@link CustomSearchModel} implementation
 * @param <Search> type of the actual {@link CustomSearch} instance
 * @param <Entity> type of the entity the {@link Model} applies to
 * @see ISearchQueryEntry
 * @see ECustomSearchType
 */
public abstract class CustomSearchQueryEntry<Model extends CustomSearchModel<Search, Entity>, Search extends CustomSearch, Entity, Result>
        extends AbstractQueryEntry<Result>
{
    /** The model which is bound to the UI elements implemented by this base class */
    protected Model customSearchModel;

    // Size restrictions of the input fields
    private static final int MAX_NAME_LENGTH = 50;
    private static final int MAX_DESCRIPTION_LENGTH = 100;

    private final BooleanProperty editMode = new SimpleBooleanProperty(false);
    private final BooleanProperty globalSearch = new SimpleBooleanProperty(false);

    /** Contains all mandatory fields and sets them as invalid if they are empty */
    private final ValidationSupport validationSupport = new ValidationSupport();

    /** The {@link ECustomSearchType}, to decide which {@link ICustomSearchService}-implementation to use */
    private final ECustomSearchType searchType;

    /**
     * Factory used to create new {@link Model} instances.
     * It is a functional interface, which has to be provided by implementations of this class.
     */
    private final ICustomSearchModelFactory<Model> searchModelFactory;

    // Custom Actions
    private NewSearchAction newSearchAction;
    private EditSearchAction editSearchAction;
    private SaveSearchAction saveSearchAction;
    private DiscardSearchAction discardSearchAction;
    private DeleteSearchAction deleteSearchAction;
    private ElevateSearchAction elevateSearchAction;

    // UI elements
    private Node headerComponent;
    private Node editComponent;

    private Label formTitleLabel;
    private MandatoryTextField nameTextField;
    private MandatoryTextField descriptionTextField;

    /** The actual {@link Node}, which will be delivered by the method {@link #getWidget()} */
    private Node searchComponent;

    private Search search;

    // The current state: New or Edit
    private State currentState;

    /**
     * Constructs an instance with the provided information.
     *
     * @param searchType          the {@link ECustomSearchType}, to decide which {@link ICustomSearchService}-implementation to use
     * @param filterId            the unique ID
     * @param filterName          the custom search's name
     * @param filterDescription   a description for the filter
     * @param isCustom            whether the filter is a custom search or not
     * @param searchModelFactory  a {@link ICustomSearchModelFactory}, used to create new {@link CustomSearchModel} instances
     */
    public CustomSearchQueryEntry(ECustomSearchType searchType, String filterId, String filterName, String filterDescription,
                                  boolean isCustom, ICustomSearchModelFactory<Model> searchModelFactory)
    {
        super(filterId, filterName, filterDescription, isCustom);
        this.searchType = searchType;
        this.searchModelFactory = searchModelFactory;
    }

    /**
     * Builds the model, the actions and the widgets once. setSearch may run before this, and the
     * stored search is applied to the freshly created model here.
     */
    @Override
    public void initialize()
    {
        if (isInitialized()) {
            // No matter how and when initialize() was called, the second call doesn't do anything.
            return;
        }

        // Initialization block
        this.customSearchModel = searchModelFactory.create();
        // A search set earlier could not reach the model, because the model did not exist yet.
        if (search != null) {
            customSearchModel.setSearch(search);
        }

        // The actions must exist before createEditPanel, which binds their disabled properties.
        this.newSearchAction = new NewSearchAction();
        this.editSearchAction = new EditSearchAction();
        this.saveSearchAction = new SaveSearchAction();
        this.discardSearchAction = new DiscardSearchAction();
        this.deleteSearchAction = new DeleteSearchAction();
        this.elevateSearchAction = new ElevateSearchAction();

        // Create UI elements
        this.headerComponent = createHeader();
        // Header and edit panel are bound to opposite values of editMode, so exactly one of them
        // is shown. Binding managed as well frees the hidden one's layout space.
        headerComponent.visibleProperty().bind(editMode.not());
        headerComponent.managedProperty().bind(editMode.not());
        this.editComponent = createEditPanel();
        // Needs headerComponent and editComponent already built, since it only places them.
        this.searchComponent = createSearchComponent();

        // Runs last, after every field used by getWidget and getCustomActions is set.
        super.initialize();
    }

    /**
     * Returns the edit mode property.
     *
     * @return a {@link ReadOnlyBooleanProperty} containing the current state of the edit mode
     */
    public ReadOnlyBooleanProperty editModeProperty()
    {
        return editMode;
    }

    /**
     * Sets the actual {@link Search} instance for this {@link CustomSearchQueryEntry}.
     *
     * @param search    the actual {@link Search} instance
     */
    public final void setSearch(Search search)
    {
        // Kept so that initialize and reset can reapply it to the model.
        this.search = search;

        // Throws IllegalStateException when no service handles searchType, even for a null search.
        ICustomSearchService service = getCustomSearchService();
        // A null search is never global. Otherwise the service decides by comparing ids with its
        // system-level list.
        globalSearch.set(search == null ? false : service.isGlobalSearch(search));
        // A stored search without an id is removed while it still has no id, then added again
        // carrying a random UUID, so the stored copy gets the same id.
        if (search != null && search.getId() == null)
        {
            service.removeCustomSearch(search);
            search.setId(UUID.randomUUID().toString());
            service.addCustomSearch(search);
        }
    }

    /**
     * Retrieves the instance of the {@link CustomSearchModel} implementation.
     *
     * @return  the {@link CustomSearchModel} implementation's instance
     */
    public final Model getCustomSearchModel()
    {
        return customSearchModel;
    }

    @Override
    public final ECustomSearchType getCustomSearchType()
    {
        return searchType;
    }

    @Override
    public final Node getWidget()
    {
        return searchComponent;
    }

    /**
     * The edit panel sits above the header in the same slot; their visibility bindings keep only
     * one on screen.
     */
    private Node createSearchComponent()
    {
        BorderPane pane = new BorderPane();
        pane.getStyleClass().add("custom-search");

        BorderPane topPanel = new BorderPane();
        topPanel.setCenter(headerComponent);
        topPanel.setTop(editComponent);

        pane.setTop(topPanel);
        Node queryComponent = getQueryComponent();
        pane.setCenter(queryComponent);

        return pane;
    }

    /**
     * Retrieves the {@link Node} which will be displayed as part of this {@link ISearchQueryEntry}.
     *
     * @return a {@link Node} providing search functionality
     */
    protected abstract Node getQueryComponent();

    /**
     * Creates the edit pane with all necessary UI elements.
     *
     * @return  a {@link Node} containing the edit pane
     */
    private Node createEditPanel()
    {
        formTitleLabel = new Label();
        formTitleLabel.getStyleClass().add("title-label");

        Label nameLabel = new Label(I18N.translate(CustomSearchQueryEntry.class, "CustomSearchQueryEntry.FormSearchName.Text") + ": ");
        // In the Edit state, keeping the current display name passes even though that name is
        // already stored, because it belongs to the search being edited. Any other name already
        // used by a user-level or system-level search of this type is an error.
        Validator<String> validator = (control, value) -> {
            ValidationResult result = new ValidationResult();
            if (currentState == State.Edit && Objects.equals(getDisplayName(), value))
            {
                // NOP as long as the name is not edited.
                return result;
            }

            if (!isSearchNameValid(value))
            {
                return result.add(ValidationMessage.error(control,
                        I18N.translate(CustomSearchQueryEntry.class, "CustomSearchQueryEntry.SearchExists.Text")));
            }

            return result;
        };
        // Names are limited to 50 characters and descriptions to 100.
        nameTextField = new MandatoryTextField(validationSupport, MAX_NAME_LENGTH, validator);
        nameTextField.setId("NameTextField");
        nameTextField.setPrefSize(200, nameTextField.getHeight());
        // The binding is bidirectional, so reset clearing the model's name also clears this field.
        nameTextField.validatedTextProperty().bindBidirectional(customSearchModel.nameProperty());

        Label descriptionLabel = new Label(I18N.translate(CustomSearchQueryEntry.class, "CustomSearchQueryEntry.FormSearchDescription.Text") + ": ");
        descriptionTextField = new MandatoryTextField(validationSupport, MAX_DESCRIPTION_LENGTH);
        descriptionTextField.setId("DescriptionTextField");
        descriptionTextField.validatedTextProperty().bindBidirectional(customSearchModel.descriptionProperty());
        VBox.setVgrow(descriptionTextField, Priority.ALWAYS);

        BorderPane editPane = new BorderPane();
        editPane.setId("EditPane");
        editPane.getStyleClass().add("edit-pane");
        editPane.setTop(formTitleLabel);
        editPane.setCenter(new HBox(10, nameLabel, nameTextField, descriptionLabel, descriptionTextField));
        editPane.visibleProperty().bind(editMode);
        editPane.managedProperty().bind(editMode);

        // Bind the disabled states of the actions
        newSearchAction.disabledProperty().bind(editMode
                .or(customSearchProperty())
                .or(ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.AdjustUserSettings).not())
                .or(getCustomSearchService().newSearchAllowedProperty().not()));

        // Editing needs a custom search entry and AdjustUserSettings. A global search also needs
        // AdjustSystemSettings.
        editSearchAction.disabledProperty().bind(editMode
                .or(customSearchProperty().not())
                .or(ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.AdjustUserSettings).not())
                .or(globalSearch.and(ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.AdjustSystemSettings).not())));

        // Save is enabled only in edit mode with both name and description non-empty. It does not
        // depend on the validator's result.
        saveSearchAction.disabledProperty().bind(editMode.not().or(
                nameTextField.validatedTextProperty().isEmpty().or(descriptionTextField.validatedTextProperty().isEmpty())));

        discardSearchAction.disabledProperty().bind(editMode.not());

        // The edit pane's visibility follows editMode, so delete is unavailable while editing. The
        // privilege rules are the same as for edit.
        deleteSearchAction.disabledProperty().bind(editPane.visibleProperty()
                .or(customSearchProperty().not())
                .or(ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.AdjustUserSettings).not())
                .or(globalSearch.and(ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.AdjustSystemSettings).not())));

        return editPane;
    }

    @Override
    public List<CustomAction> getCustomActions()
    {
        // A new list is built on each call, but it holds the same action instances every time.
        List<CustomAction> actionList = new ArrayList<>();
        actionList.add(newSearchAction);
        actionList.add(editSearchAction);
        actionList.add(saveSearchAction);
        actionList.add(discardSearchAction);
        actionList.add(deleteSearchAction);
        actionList.add(elevateSearchAction);

        return actionList;
    }

    @Override
    public void reset()
    {
        // Clears the model, then reapplies the saved search for custom entries so their criteria
        // come back. Name and description are emptied afterwards, and editMode is left.
        // currentState is not changed.
        this.customSearchModel.clear();
        if (isCustomSearch() && search != null)
        {
            this.customSearchModel.setSearch(search);
        }
        this.customSearchModel.setName("");
        this.customSearchModel.setDescription("");
        this.editMode.set(false);
    }

    /**
     * Retrieves an appropriate {@link ICustomSearchService} for the purpose of this {@link ISearchQueryEntry} implementation.
     *
     * @return  the first {@link ICustomSearchService} instance, which fits the specified {@link ECustomSearchType}
     */
    private ICustomSearchService getCustomSearchService()
    {
        // The first registered service whose type matches wins. It is looked up again on every
        // call.
        ICustomSearchService customService = null;
        for (ICustomSearchService service : ServiceLookup.lookupAll(ICustomSearchService.class))
        {
            if (service.getSearchType() == searchType)
            {
                customService = service;
                break;
            }
        }

        if (customService == null)
        {
            throw new IllegalStateException("A custom search service is needed to handle this search type!");
        }
        return customService;
    }

    /**
     * Checks whether a search name is valid or not.
     *
     * @param name  the name to check
     * @return      {@code true}, iff a search with the specified name does not exist yet
     */
    private boolean isSearchNameValid(String name)
    {
        // The name is matched exactly against user-level and system-level searches of this type.
        return getCustomSearchService().getCustomSearch(name) == null;
    }

    private enum State
    {
        New,
        Edit
    }

    // <editor-fold defaultstate="collapsed" desc="Actions">

    private final class ElevateSearchAction extends CustomAction
    {
        public ElevateSearchAction()
        {
            super(SchillerIconViewFactory.createGlyph(ESchillerIcon.PATIENT),
                    I18N.translate(ElevateSearchAction.class, "CustomSearchQueryEntry.ElevateSearch.Text"),
                    "ElevateSearchAction");
            // Evaluated once at construction rather than bound. globalSearch therefore only counts
            // if setSearch ran before initialize, and later changes are only reflected when handle
            // disables the action.
            setDisabled(!isCustomSearch() || globalSearch.get() || !ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.ElevateSettings).get());
        }

        @Override
        public void handle(ActionEvent event)
        {
            ICustomSearchService customService = getCustomSearchService();
            // The search is found by this entry's display name. If no stored search has that name,
            // the action throws instead of elevating.
            CustomSearch customSearch = customService.getCustomSearch(getDisplayName());
            if (customSearch == null)
            {
                throw new IllegalStateException("The custom search has to be registered in the service!");
            }
            else
            {
                customService.elevateCustomSearch(customSearch);
                globalSearch.set(true);
            }
            // A search that has just been elevated is global, so elevating again is blocked.
            setDisabled(true);
        }
    }

    private final class DeleteSearchAction extends CustomAction
    {
        public DeleteSearchAction()
        {
            super(SchillerIconViewFactory.createGlyph(ESchillerIcon.TRASH),
                    I18N.translate(DeleteSearchAction.class, "CustomSearchQueryEntry.DeleteSearch.Text"),
                    "DeleteSearchAction");
            setDisabled(!isCustomSearch());
        }

        @Override
        public void handle(ActionEvent event)
        {
            // Only a button whose data is YES deletes. Any other button, or closing the dialog,
            // does nothing.
            Dialogs.showConfirmation(I18N.translate(DeleteSearchAction.class, "CustomSearchQueryEntry.DeleteCustomSearch.Title"),
                    I18N.translate(DeleteSearchAction.class, "CustomSearchQueryEntry.DeleteCustomSearch.Text"),
                    "ConfirmDeleteCustomSearchDialog").filter(buttonType -> buttonType.getButtonData() == ButtonBar.ButtonData.YES)
                    .ifPresent(buttonType -> {
                        ICustomSearchService customService = getCustomSearchService();
                        // The search is found by display name. If the name is not registered, the
                        // action throws rather than removing nothing.
                        CustomSearch customSearch = customService.getCustomSearch(getDisplayName());
                        if (customSearch == null)
                        {
                            throw new IllegalStateException("The custom search has to be registered in the service!");
                        }
                        else
                        {
                            customService.removeCustomSearch(customSearch);
                        }
                    });
        }
    }

    private final class DiscardSearchAction extends CustomAction
    {
        public DiscardSearchAction()
        {
            super(SchillerIconViewFactory.createGlyph(ESchillerIcon.ROTATE_LEFT),
                    I18N.translate(DiscardSearchAction.class, "CustomSearchQueryEntry.DiscardSearch.Text"),
                    "DiscardSearchAction");
            setDisabled(true);
        }

        @Override
        public void handle(ActionEvent event)
        {
            reset();
        }
    }

    private final class SaveSearchAction extends CustomAction
    {
        public SaveSearchAction()
        {
            super(SchillerIconViewFactory.createGlyph(ESchillerIcon.SAVE),
                    I18N.translate(SaveSearchAction.class, "CustomSearchQueryEntry.SaveSearch.Text"),
                    "SaveSearchAction");
            setDisabled(true);
        }

        @Override
        public void handle(ActionEvent event)
        {
            // The Edit state replaces the stored search, and any other state adds a new one.
            // currentState is set by the Edit and New actions.
            if (currentState == State.Edit)
            {
                editSearch();
            }
            else
            {
                newSearch();
            }
            // Leaves edit mode and empties the name and description fields after every save.
            reset();
        }

        private void newSearch()
        {
            ICustomSearchService customService = getCustomSearchService();
            customService.addCustomSearch(customSearchModel.getSearch());
        }

        private void editSearch()
        {
            ICustomSearchService customService = getCustomSearchService();
            // The old entry is found by the current display name, so it is removed even after the
            // name has been changed in the form.
            customService.removeCustomSearch(customService.getCustomSearch(getDisplayName()));
            customService.addCustomSearch(customSearchModel.getSearch());
            // remove followed by add puts the search back at user level only. Elevating again
            // keeps a previously global search system-wide.
            if (globalSearch.get())
            {
                customService.elevateCustomSearch(customSearchModel.getSearch());
            }
        }
    }

    private final class EditSearchAction extends CustomAction
    {
        public EditSearchAction()
        {
            super(SchillerIconViewFactory.createGlyph(ESchillerIcon.EDIT),
                            I18N.translate(EditSearchAction.class, "CustomSearchQueryEntry.EditSearch.Text"),
                            "EditSearchAction");
            setDisabled(!isCustomSearch());
        }

        @Override
        public void handle(ActionEvent event)
        {
            // Resets first, so the model holds the saved criteria before the form is filled.
            reset();
            currentState = State.Edit;
            // Keeps an existing id so that the replaced search keeps its identity. Only a model
            // without an id gets a new UUID.
            customSearchModel.setId((customSearchModel.getId() == null ? UUID.randomUUID().toString() : customSearchModel.getId()));
            // Prefilling the current name lets the name validator accept it unchanged.
            nameTextField.setText(CustomSearchQueryEntry.this.getDisplayName());
            descriptionTextField.setText(CustomSearchQueryEntry.this.getDescription());
            formTitleLabel.setText(I18N.translate(EditSearchAction.class, "CustomSearchQueryEntry.FormTitleEdit.Text") + ":");
            editMode.set(true);
        }
    }

    private final class NewSearchAction extends CustomAction
    {
        public NewSearchAction()
        {
            super(SchillerIconViewFactory.createGlyph(ESchillerIcon.PLUS),
                            I18N.translate(NewSearchAction.class, "CustomSearchQueryEntry.NewSearch.Text"),
                            "NewSearchAction");
            // This initial value is replaced by the binding set up in createEditPanel.
            setDisabled(false);
        }

        @Override
        public void handle(ActionEvent event)
        {
            // The model is not reset here, so the new search starts from the criteria currently
            // entered.
            currentState = State.New;
            formTitleLabel.setText(I18N.translate(NewSearchAction.class, "CustomSearchQueryEntry.FormTitleCreate.Text") + ":");
            // Every new search gets a fresh id, even if the model already had one.
            customSearchModel.setId(UUID.randomUUID().toString());
            editMode.set(true);
        }
    }

    // </editor-fold>
}

/*
 * Connects an IInterpretationEditorModel to a rich text area, a header label with a tooltip and a
 * control bar for browsing, acronym lookup, automatic reinterpretation and validation. The
 * controls bind only to this class's own properties, which onResume binds to the model and onPause
 * unbinds again, so onResume and onPause must alternate. Edits flow from the text area into the
 * model: each HTML change is handed over and the category recomputed, and a key press on an
 * automatic interpretation switches it to manual. Changes of the active interpretation flow back
 * by loading its document into the text area while keeping the caret where possible, and the
 * header box's style class follows the model's category.
 */
package ch.schiller.ui.interpretationeditor;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.pdms.model.EDateFormat;
import ch.schiller.ecg.pdms.model.EInterpretationCategory;
import ch.schiller.ecg.pdms.model.EInterpretationMode;
import ch.schiller.ecg.pdms.model.ETimeFormat;
import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.ui.contentheader.IContentHeaderNode;
import ch.schiller.ui.interpretationeditor.textblock.ITextBlock;
import ch.schiller.ui.workflow.ILifecycleComponent;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Combined control that controls an instance of {@link IInterpretationEditorModel} and an instance of {@link InterpretationTextArea}
 * displaying/manipulating the model.
 */
public class InterpretationEditor implements IContentHeaderNode, ILifecycleComponent {
    
    /**
     * Lower-case name of every interpretation category, used as CSS style classes;
     * setHeaderBoxStyle removes all of them before adding the current one, so the header box
     * carries at most one category class at a time.
     */
    private static final List<String> POSSIBLE_CATEGORY_CLASSES = Arrays.asList(EInterpretationCategory.values()).stream().map(c -> c.name().toLowerCase()).collect(Collectors.toList());
    
    /**
     * Local mirrors of model state: the controls bind to these in the constructor, so onResume and
     * onPause only have to bind and unbind these properties, not the controls. While unbound they
     * keep their last value.
     */
    private final ObjectProperty<Interpretation> activeInterpretation = new SimpleObjectProperty<>();
    private final ObjectProperty<Interpretation> editedInterpretation = new SimpleObjectProperty<>();
    /**
     * Drives text area editability, prompt visibility, the lookup button and, once
     * setReinterpretationAction was called, the reinterpretation button.
     */
    private final BooleanProperty editable = new SimpleBooleanProperty();
    private final BooleanProperty validatable = new SimpleBooleanProperty();
    /**
     * Disable the newer and older browsing buttons at either end of the interpretation list.
     */
    private final BooleanProperty isNewestInterpretation = new SimpleBooleanProperty();
    private final BooleanProperty isOldestInterpretation = new SimpleBooleanProperty();
    private final StringProperty header = new SimpleStringProperty();
    private final StringProperty counter = new SimpleStringProperty();
    
    private final IInterpretationEditorModel editorModel;
    private final ReadOnlyObjectProperty<EDateFormat> dateFormat;
    private final ReadOnlyObjectProperty<ETimeFormat> timeFormat;
    
    /**
     * Its action and disable binding come from setReinterpretationAction, and its visibility is
     * bound in onResume; until then it has no action.
     */
    private final Button reinterpretationButton;
    
    private final HBox headerBox;
    private final BorderPane contentPane;
    private final InterpretationTextArea interpretationTextArea;
    private final InterpretationTooltip interpretationTooltip;
    private final Button newerInterpretationButton;
    private final Button olderInterpretationButton;
    private final Label counterLabel;
    private final Button lookupButton;
    private final Button validateButton;
    
    /**
     * Create a new {@link InterpretationEditor}
     * 
     * @param textBlocks            Observable list containing all possible text blocks from which the user can select one.
     * @param templates             Observable list containing all possible templates from which the user can select one using autocompletion.
     * @param editorModel           Associated model that contains the document being handled in the current editor as well as managing the possible
     *                              interpretations.
     * @param dateFormatProp        Date format to be used when displaying the interpretation timestamp.
     * @param timeFormatProp        Time format to be used when displaying the interpretation timestamp.
     */
    public InterpretationEditor(ObservableList<ITextBlock> textBlocks, ObservableList<InterpretationTemplate> templates, IInterpretationEditorModel editorModel, ReadOnlyObjectProperty<EDateFormat> dateFormatProp, ReadOnlyObjectProperty<ETimeFormat> timeFormatProp) {
        this.editorModel = editorModel;
        this.dateFormat = dateFormatProp;
        this.timeFormat = timeFormatProp;
        
        // header
        Label headerLabel = new Label(null);
        headerLabel.setId("HeaderLabel");
        headerLabel.textProperty().bind(header);
        
        // ...Tooltip
        interpretationTooltip = new InterpretationTooltip(headerLabel);
     
        // content
        interpretationTextArea = new InterpretationTextArea(textBlocks, templates, editorModel);
        // On every HTML change the new text and the text area's text block references go to the
        // model's duplicateNewestInterpretationIfNecessary, and only after that is the category
        // recomputed, so the category reflects the interpretation the model holds after that call.
        interpretationTextArea.htmlTextProperty().addListener((observable, oldValue, newValue) -> {
            editorModel.duplicateNewestInterpretationIfNecessary(newValue, interpretationTextArea.getTextBlockRefs());
            editorModel.updateInterpretationCategory();
        });

        interpretationTextArea.editableProperty().bind(editable);
        // Fires for every key press, including keys that do not change text; runLater defers the
        // check until the current event has been handled. If the edited interpretation is in Auto
        // mode the model switches to manual and the tooltip is refreshed from the active
        // interpretation.
        interpretationTextArea.addEventHandler(KeyEvent.KEY_PRESSED, event -> Platform.runLater(() -> {
            if ((editedInterpretation.get() != null) && (editedInterpretation.get().getMode() == EInterpretationMode.Auto)) {
                // change from automatic to manual interpretation
                editorModel.switchToManual();
                interpretationTooltip.updateTooltip(activeInterpretation.get());
            }
        }));
        
        Label promptLabel = new Label(I18N.translate(InterpretationEditor.class, "InterpretationEditor.Prompt.Text"));
        promptLabel.setId("InterpretationPromptLabel");
        promptLabel.getStyleClass().add("interpretation-prompt-label");
        promptLabel.setMouseTransparent(true);
        // Prompt is shown only while the text is empty, the area has no focus and editing is
        // allowed; focusing an empty area hides it. It is mouse transparent so clicks pass through
        // to the text area beneath it.
        promptLabel.visibleProperty().bind(interpretationTextArea.htmlTextProperty().isEmpty().and(interpretationTextArea.focusedProperty().not()).and(editable));
        StackPane.setAlignment(promptLabel, Pos.TOP_LEFT);
        
        // The listener covers later changes; the direct call handles the current value, which is
        // still null here because nothing is bound before onResume, so the text area starts with a
        // null document.
        activeInterpretation.addListener((ChangeListener<Interpretation>) (observable, oldValue, newValue) -> updateActiveInterpretation(newValue));
        updateActiveInterpretation(activeInterpretation.get());
         
        // Hand cursor and tooltip appear only while an active interpretation exists; see
        // createCursorBinding and createTooltipBinding.
        headerLabel.cursorProperty().bind(createCursorBinding());
        headerLabel.tooltipProperty().bind(createTooltipBinding());
        HBox.setHgrow(headerLabel, Priority.ALWAYS);
        
        // ...Buttons
        // ......show newer interpretation
        newerInterpretationButton = new Button(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.ANGLE_LEFT));
        newerInterpretationButton.setId("NewerInterpretationButton");
        // Browsing is delegated to the model, which updates the active interpretation and the
        // newest/oldest flags that in turn disable these buttons.
        newerInterpretationButton.setOnAction(event -> editorModel.selectNewerInterpretation());
        newerInterpretationButton.disableProperty().bind(isNewestInterpretation);
        newerInterpretationButton.setTooltip(new Tooltip(I18N.translate(InterpretationEditor.class, "InterpretationEditor.ShowNewer.Text")));
        
        // ......show older interpretation
        olderInterpretationButton = new Button(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.ANGLE_RIGHT));
        olderInterpretationButton.setId("OlderInterpretationButton");
        olderInterpretationButton.setOnAction(event -> editorModel.selectOlderInterpretation());
        olderInterpretationButton.disableProperty().bind(isOldestInterpretation);
        olderInterpretationButton.setTooltip(new Tooltip(I18N.translate(InterpretationEditor.class, "InterpretationEditor.ShowOlder.Text")));
        
        counterLabel = new Label();
        counterLabel.setId("CounterLabel");
        counterLabel.getStyleClass().add("counter");
        counterLabel.textProperty().bind(counter);
        
        // ......acronym lookup
        lookupButton = new Button(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.ALIGN_LEFT));
        lookupButton.setId("LookupButton");
        lookupButton.getStyleClass().add("lookup-button");
        // Lookup is possible only while editable; its action opens the text area's menu.
        lookupButton.disableProperty().bind(editable.not());
        lookupButton.setOnAction(event -> interpretationTextArea.showMenu());
        lookupButton.setTooltip(new Tooltip(I18N.translate(InterpretationEditor.class, "InterpretationEditor.Lookup.Text")));
        
        // ......automatic reinterpretation
        reinterpretationButton = new Button(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.ISO_AUTO));
        reinterpretationButton.setId("ReinterpretationButton");
        reinterpretationButton.getStyleClass().add("reinterpretation-button");
        reinterpretationButton.setTooltip(new Tooltip(I18N.translate(InterpretationEditor.class, "InterpretationEditor.Reinterpretation.Text")));
        
        // ......validation
        validateButton = new Button(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.CHECK));
        validateButton.setId("ValidateButton");
        // Validation is enabled only when the model's validatable binding is true, and always acts
        // on the newest interpretation, not on the one displayed.
        validateButton.disableProperty().bind(validatable.not());
        validateButton.setOnAction(event -> editorModel.validateNewestInterpretation());
        validateButton.setTooltip(new Tooltip(I18N.translate(InterpretationEditor.class, "InterpretationEditor.Validate.Text")));
            
        // ...controls HBox
        Pane filler = new Pane();
        filler.getStyleClass().add("filler");
        // The filler takes all spare width, pushing the lookup, reinterpretation and validate
        // buttons to the right edge, away from the browsing controls.
        HBox.setHgrow(filler, Priority.ALWAYS);
     
        HBox controlsHBox = new HBox(newerInterpretationButton, counterLabel, olderInterpretationButton, filler, lookupButton, reinterpretationButton, validateButton);
        controlsHBox.setFillHeight(true);
        controlsHBox.getStyleClass().add("controls-hbox");
        
        //
        // id and styles for content header node
        //
        headerBox = new HBox();
        headerBox.getChildren().clear();
        headerBox.getChildren().add(headerLabel);
        
        headerBox.getStyleClass().add("interpretation-header-node");
        // Keeps the header style class in sync with the model's category; the direct call applies
        // the category that is current at construction.
        editorModel.categoryOfActiveInterpretationProperty().addListener((ChangeListener<EInterpretationCategory>) (observable, oldValue, newValue) -> setHeaderBoxStyle(newValue));
        setHeaderBoxStyle(editorModel.categoryOfActiveInterpretationProperty().get());
        
        //
        // style for content node
        //
        contentPane = new BorderPane();
        // StackPane layers the prompt label above the text area; contentPane is what getContent
        // returns.
        contentPane.setCenter(new StackPane(interpretationTextArea, promptLabel));
        contentPane.getStyleClass().add("interpretation-editor");
        contentPane.setRight(null);
        contentPane.setBottom(controlsHBox);
    }
    
    /**
     * Saves the caret, loads the new document (null clears it) and restores the caret only if it
     * still fits. Example: caret at 40 with a new text of 25 characters is not restored; caret at
     * 10 moves back to 10. Called from the activeInterpretation listener, from the constructor and
     * from onResume.
     */
    private void updateActiveInterpretation(Interpretation activeInterpretation) {
        int caretPos = interpretationTextArea.getCaretPosition();
        
        interpretationTextArea.setTextBlockDocument(activeInterpretation == null ? null : activeInterpretation.getDocument());
        
        // try to reset cursor position
        if ((interpretationTextArea.getText() != null) && (caretPos <= interpretationTextArea.getText().length())) {
            interpretationTextArea.moveTo(caretPos);
        }
    }
    
    /**
     * Set the reinterpretation action that is triggered when pressing the 'Repeat interpretation' button.
     * 
     * @param reinterpretationAction        Action to set. If null the button will not be visible.
     * @param disableExpression             Expression that specifies if the button can be enabled.
     */
    public void setReinterpretationAction(@Nullable EventHandler<ActionEvent> reinterpretationAction, @Nonnull BooleanExpression disableExpression) {
        // Passing null leaves the button without an action; the visibility binding from onResume
        // then hides it. Calling again replaces both the action and the disable binding.
        reinterpretationButton.setOnAction(reinterpretationAction);
        // Disabled whenever the text is not editable or disableExpression is true.
        reinterpretationButton.disableProperty().bind(editable.not().or(disableExpression));
    }
    
    /**
     * Called when the interpretation editor is added to the scene tree. Can be used to reset properties.
     */
    @Override
    public void onResume() {
        // Setting a bound property throws, so this only works because no binding is active:
        // nothing is bound before the first resume, and onPause unbinds it afterwards. Calling
        // onResume twice without onPause in between fails here.
        interpretationTooltip.interpretationProperty().set(null);
        
        interpretationTooltip.dateFormatProperty().bind(dateFormat);
        interpretationTooltip.timeFormatProperty().bind(timeFormat);
        interpretationTooltip.interpretationProperty().bind(activeInterpretation);
        interpretationTooltip.interpretationCategoryProperty().bind(editorModel.categoryOfActiveInterpretationProperty());
        
        activeInterpretation.bind(editorModel.activeInterpretationProperty());
        // Binding fires the change listener only if the new value differs from the old one, so an
        // explicit call is needed to reload the document when the model's active interpretation
        // equals the one held before the pause; when it differs, the document is loaded twice.
        updateActiveInterpretation(editorModel.activeInterpretationProperty().get());
        editedInterpretation.bind(editorModel.editedInterpretationProperty());
        editable.bind(editorModel.interpretationEditableBinding());
        validatable.bind(editorModel.interpretationValidatableBinding());
        isNewestInterpretation.bind(editorModel.isNewestInterpretation());
        isOldestInterpretation.bind(editorModel.isOldestInterpretation());
        header.bind(editorModel.headerProperty());
        counter.bind(editorModel.counterProperty());
        
        // Visible only with an action set and automatic interpretation enabled in the model;
        // managed follows visible so a hidden button takes no space in the control bar.
        reinterpretationButton.visibleProperty().bind(reinterpretationButton.onActionProperty().isNotNull().and(editorModel.automaticInterpretationEnabledProperty()));
        reinterpretationButton.managedProperty().bind(reinterpretationButton.visibleProperty());
    }
    
    /**
     * Called when the interpretation editor is removed from the scene tree. Can be used to reset properties.
     */
    @Override
    public void onPause() {
        // Undoes every binding made in onResume; the local properties keep their last values and
        // the controls stay bound to them.
        interpretationTooltip.dateFormatProperty().unbind();
        interpretationTooltip.timeFormatProperty().unbind();
        interpretationTooltip.interpretationProperty().unbind();
        interpretationTooltip.interpretationCategoryProperty().unbind();
        
        activeInterpretation.unbind();
        editedInterpretation.unbind();
        editable.unbind();
        validatable.unbind();
        isNewestInterpretation.unbind();
        isOldestInterpretation.unbind();
        header.unbind();
        counter.unbind();
        
        reinterpretationButton.visibleProperty().unbind();
        reinterpretationButton.managedProperty().unbind();
    }

    /**
     * Recomputed whenever activeInterpretation changes: default cursor without an interpretation,
     * hand cursor with one.
     */
    private ObservableValue<Cursor> createCursorBinding() {
        return Bindings.createObjectBinding(() -> {
            if (activeInterpretation.get() == null) {
                return Cursor.DEFAULT;
            }

            return Cursor.HAND;
        }, activeInterpretation);
    }

    /**
     * Returning null removes the tooltip from the header label while there is no active
     * interpretation, so hovering shows nothing.
     */
    private ObservableValue<Tooltip> createTooltipBinding() {
        return Bindings.createObjectBinding(() -> {
            if (activeInterpretation.get() == null) {
                return null;
            }

            return interpretationTooltip;
        }, activeInterpretation);
    }

    @Override
    public HBox getHeader() {
        // Header node holding only the header label; its style class follows the active
        // interpretation's category.
        return headerBox;
    }

    @Override
    public Region getContent() {
        // Text area with prompt in the centre and the control bar at the bottom.
        return contentPane;
    }

    @Override
    public Priority getGrowPriority() {
        // The editor asks to take all the space available to it.
        return Priority.ALWAYS;
    }

    /**
     * Display/hide the controls to browse through the interpretations.
     *
     * @param state
     *            if true, show the browser, otherwise hide the browser.
     */
    public void showInterpretationBrowser(boolean state) {
        // Visibility and managed state change together, so hidden browsing controls also give up
        // their space in the control bar.
        newerInterpretationButton.setVisible(state);
        newerInterpretationButton.setManaged(state);
        olderInterpretationButton.setVisible(state);
        olderInterpretationButton.setManaged(state);
        counterLabel.setVisible(state);
        counterLabel.setManaged(state);
    }

    /**
     * Display/hide the button to show the acronyms menu.
     *
     * @param state
     *            if true, show the button, otherwise hide the button.
     */
    public void showAcronymLookupButton(boolean state) {
        // Managed follows visibility, so hiding the button frees its space.
        lookupButton.setVisible(state);
        lookupButton.setManaged(state);
    }

    /**
     * Display/hide the button to validate the current interpretation.
     *
     * @param state
     *            if true, show the button, otherwise hide the button.
     */
    public void showValidateButton(boolean state) {
        // Visibility only; when shown, enabling still depends on the validatable binding.
        validateButton.setVisible(state);
        validateButton.setManaged(state);
    }
    
    /**
     * Removes every category class and adds the lower-case name of the new category, so switching
     * from one category to another replaces the old class; null leaves the box with no category
     * class.
     */
    private void setHeaderBoxStyle(EInterpretationCategory newCategory) {
        headerBox.getStyleClass().removeAll(POSSIBLE_CATEGORY_CLASSES);
        if (newCategory != null) {
            headerBox.getStyleClass().add(newCategory.name().toLowerCase());
        }
    }
}

package ch.schiller.ui.interpretationeditor;

import ch.schiller.commons.I18N;
import ch.schiller.commons.Strings;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.EInterpretationCategory;
import ch.schiller.ecg.pdms.model.EInterpretationMode;
import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.ResponsiblePerson;
import ch.schiller.ecg.pdms.model.TextBlockDocument;
import ch.schiller.ecg.pdms.model.TextBlockRef;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.security.simple.ISecuritySubject;
import ch.schiller.ui.DirtyFlagSupport;
import ch.schiller.utils.InterpretationDateSorter;
import ch.schiller.utils.InterpretationUtils;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;

import org.fxmisc.richtext.model.ReadOnlyStyledDocument;
import org.fxmisc.richtext.model.SegmentOps;

/**
 * Default implementation of {@link IInterpretationEditorModel}.
 */
public final class InterpretationEditorModel implements IInterpretationEditorModel {

    private final DirtyFlagSupport dirtyFlagSupport = new DirtyFlagSupport();
    private final ObservableList<Interpretation> interpretations = FXCollections.observableArrayList();
    private final List<Interpretation> originalInterpretations = new ArrayList<>();
    /**
     * Index 0 is treated as the newest and the last index as the oldest everywhere in this class:
     * latest, counter, navigation, editable and validatable all rely on this.
     */
    private final SortedList<Interpretation> sortedInterpretations =
        new SortedList<>(this.interpretations, new InterpretationDateSorter());

    // the currently selected/active interpretation
    private final ObjectProperty<Interpretation> activeInterpretation = new SimpleObjectProperty<>();
    // points to the latest (newest) interpretation within all interpretations
    private final ObjectProperty<Interpretation> latestInterpretation = new SimpleObjectProperty<>();
    // the interpretation, which shall be changed (either the active one, or one derived from it)
    private final ObjectProperty<Interpretation> editedInterpretation =
        this.dirtyFlagSupport.include(new SimpleObjectProperty<>(null, "editedInterpretation"));
    // set to true, if the newest interpretation has been duplicated automatically
    private final BooleanProperty duplicated = new SimpleBooleanProperty(false);
    // tells, if the user is allowed to edit interpretations (from the GUI)
    private final BooleanProperty editEnabled = new SimpleBooleanProperty(false);
    // tells, if the user can have the rights so validate the interpretation (from the GUI)
    private final BooleanProperty validateEnabled = new SimpleBooleanProperty(false);
    // tells, if the user can have the rights re-validate the interpretation (from the GUI)
    private final BooleanProperty revalidateEnabled = new SimpleBooleanProperty(false);
    // indicates to the model, if automatic interpretations are allowed with the product or not
    private final BooleanProperty automaticInterpretationEnabled = new SimpleBooleanProperty(false);
    // indicates, if the active interpretation can be validated (read-only)
    private final BooleanProperty validatable = new SimpleBooleanProperty();
    // the person that created the currently selected interpretation
    private final ObjectProperty<ResponsiblePerson> describedBy = new SimpleObjectProperty<>();
    // the person who validated the displayed interpretation
    private final ObjectProperty<ResponsiblePerson> validatedBy = new SimpleObjectProperty<>();
    // can be used to check, if the linked recording and its interpretations are editable
    private final BooleanProperty editable = new SimpleBooleanProperty();
    // the active interpretation is the newest of all interpretations
    private final BooleanProperty isNewestInterpretation = new SimpleBooleanProperty(true);
    // the active interpretation is the oldest of all interpretations
    private final BooleanProperty isOldestInterpretation = new SimpleBooleanProperty(true);
    // the recording that owns this interpretation can be edited (set from outside)
    private final BooleanProperty recordingEditable = new SimpleBooleanProperty(false);
    // text counter information in format of "x/y #of-interpretations"
    private final StringProperty counter = new SimpleStringProperty();
    // header to be displayed above description such as "created by <person name>"
    private final StringProperty header = new SimpleStringProperty();
    // category of active interpretation
    private final ObjectProperty<EInterpretationCategory> category = new SimpleObjectProperty<>(null, "category", EInterpretationCategory.Undefined);

    public InterpretationEditorModel() {
        initializeListeners();
        // The license service is looked up at construction time. The binding re-evaluates
        // hasOption whenever the option property changes.
        automaticInterpretationEnabled.bind(
            Bindings.createBooleanBinding(() ->
                ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.ETMInterpretation),
                ServiceLookup.lookup(ILicenseService.class).optionProperty(EOption.ETMInterpretation)
            ));
    }

    private void initializeListeners() {
        // latest interpretation points to the newest of all interpretations
        latestInterpretation.bind(Bindings.createObjectBinding(() -> {
            if (sortedInterpretations.isEmpty()) {
                return null;
            } else {
                return sortedInterpretations.get(0);
            }
        }, sortedInterpretations));
        // on any change of the interpretations, the active interpretation points to the latest one
        sortedInterpretations.addListener((ListChangeListener<Interpretation>) change -> {
            // Any change to the list, even adding an older entry, moves the selection back to the
            // first sorted entry, which this class treats as the newest.
            while (change.next()) {
                if (sortedInterpretations.size() > 0) {
                    final Interpretation oldInterpretation = activeInterpretation.get();
                    activeInterpretation.set(sortedInterpretations.get(0));
                    // A ChangeListener on an ObjectProperty only fires when the new value is not
                    // equal to the old one. When the same entry stays first after a list change,
                    // the derived properties are refreshed here instead. For example, appending an
                    // older entry changes the counter from 1/2 to 1/3 while the active entry stays
                    // the same.
                    if (Objects.equals(oldInterpretation, activeInterpretation.get())) {
                        updateInterpretationProperties();
                    }
                } else {
                    // if there are no interpretations, set active interpretation to null
                    activeInterpretation.set(null);
                    // An empty list also ends any edit and clears the duplicate state, so the next
                    // edit starts fresh.
                    editedInterpretation.set(null);
                    duplicated.set(false);
                    isNewestInterpretation.set(true);
                    isOldestInterpretation.set(true);
                }
            }
        });
        // if active interpretation changes, check if its edit-able and/or validate-able
        activeInterpretation.addListener((observable, oldValue, newValue) -> {
            // Properties are updated before the category, which reads editedInterpretation but
            // none of the derived flags.
            updateInterpretationProperties();
            updateInterpretationCategory();
        });
        // if the recoding changes from read-only to editable or vice-versa update interpretation state
        recordingEditable.addListener((observableValue, previousEditState, currentEditState) -> {
            // Editability depends on the recording, the edit rights and, for validated entries,
            // the revalidate rights, so all three listeners recompute it.
            editable.set(isEditable());
            validatable.set(isValidatable());
        });
        // if the user changes the edit-enabled flag (like switching tabs, or if the model is updated from outside)
        editEnabled.addListener((observableValue, previousEditState, currentEditState) -> {
            editable.set(isEditable());
            validatable.set(isValidatable());
        });
        // if the user changes the validate-enabled flag (like switching tabs, or if the model is updated from outside)
        validateEnabled.addListener((observableValue, previousEditState, currentEditState) -> {
            // Validate rights only affect validatable, not editable.
            validatable.set(isValidatable());
        });
        // if the user changes the revalidate-enabled flag (like switching tabs, or if the model is updated from outside)
        revalidateEnabled.addListener((observableValue, previousEditState, currentEditState) -> {
            editable.set(isEditable());
            validatable.set(isValidatable());
        });
        // initialize binding values
        updateInterpretationProperties();
    }

    @Override
    public BooleanProperty automaticInterpretationEnabledProperty() {
        return automaticInterpretationEnabled;
    }

    @Override
    public BooleanProperty editInterpretationEnabledProperty() {
        return editEnabled;
    }

    @Override
    public BooleanProperty validateInterpretationEnabledProperty() {
        return validateEnabled;
    }

    @Override
    public BooleanProperty revalidateInterpretationEnabledProperty() {
        return revalidateEnabled;
    }

    @Override
    public ObservableList<Interpretation> getInterpretations() {
        return interpretations;
    }

    @Override
    public ObjectProperty<Interpretation> editedInterpretationProperty() {
        return editedInterpretation;
    }

    @Override
    public ReadOnlyObjectProperty<Interpretation> latestInterpretationProperty() {
        return latestInterpretation;
    }

    @Override
    public BooleanProperty recordingEditableProperty() {
        return recordingEditable;
    }

    @Override
    public ReadOnlyObjectProperty<Interpretation> activeInterpretationProperty() {
        return activeInterpretation;
    }

    @Override
    public ReadOnlyObjectProperty<EInterpretationCategory> categoryOfActiveInterpretationProperty() {
        return category;
    }

    @Override
    public ReadOnlyStringProperty counterProperty() {
        return counter;
    }

    @Override
    public ReadOnlyStringProperty headerProperty() {
        return header;
    }

    @Override
    public BooleanExpression interpretationValidatableBinding() {
        return validatable;
    }

    @Override
    public ReadOnlyObjectProperty<ResponsiblePerson> describedByProperty() {
        return describedBy;
    }

    @Override
    public ReadOnlyObjectProperty<ResponsiblePerson> validatedByProperty() {
        return validatedBy;
    }

    @Override
    public BooleanExpression interpretationEditableBinding() {
        return editable;
    }

    @Override
    public BooleanExpression isNewestInterpretation() {
        return isNewestInterpretation;
    }

    @Override
    public BooleanExpression isOldestInterpretation() {
        return isOldestInterpretation;
    }

    @Override
    public void selectNewerInterpretation() {
        int currentIdx = this.sortedInterpretations.indexOf(activeInterpretation.get());
        // Index 0 is the newest, so there is nothing newer to select.
        if (currentIdx == 0) {
            return;
        }
        // Editing is switched off before the selection moves, because only the newest entry can be
        // edited. The active listener then recomputes the flag.
        this.editable.set(false);
        this.activeInterpretation.set(sortedInterpretations.get(currentIdx - 1));
    }

    @Override
    public void selectOlderInterpretation() {
        int currentIdx = this.sortedInterpretations.indexOf(activeInterpretation.get());
        // The last index is the oldest.
        if (currentIdx == this.sortedInterpretations.size() - 1) {
            return;
        }
        this.editable.set(false);
        this.activeInterpretation.set(sortedInterpretations.get(currentIdx + 1));
    }

    @Override
    public void duplicateNewestInterpretationIfNecessary(String currentText, Set<TextBlockRef> textBlockRefs) {
        // A read-only state never creates or changes an interpretation.
        if (!editable.get()) {
            return;
        }
        // Once a duplicate exists, later calls overwrite its text and block references in place
        // instead of adding another entry. duplicated is cleared on reset, on revert and when the
        // list becomes empty.
        if (duplicated.get()) {
            this.editedInterpretation.get().getDocument().setText(currentText);
            this.editedInterpretation.get().getDocument().getTextBlockRefs().clear();
            for (TextBlockRef ref : textBlockRefs) {
                this.editedInterpretation.get().getDocument().addTextBlockRef(ref);
            }
            return;
        }
        // check if current interpretation content is the same as the active one
        String documentText = "<html><body></body></html>";
        if (activeInterpretation.get() != null &&
            activeInterpretation.get().getDocument() != null &&
            activeInterpretation.get().getDocument().getText() != null) {
            documentText = ReadOnlyStyledDocument.fromString(
                activeInterpretation.get().getDocument().getText(),
                "normal-text-block", null,
                SegmentOps.styledTextOps()
            ).getText();
        }
        // Unchanged content, or none at all (a cleared text area), never creates a new interpretation.
        if (currentText == null || InterpretationDocument.htmlInterpretationEquals(currentText, documentText)) {
            return;
        }
        // otherwise create a duplicate, save it to this interpretation model and use it as edit-able interpretation
        Interpretation newInterpretation;
        // The new entry gets an empty TextBlockDocument, so the getDocument calls below always
        // have a document to write to.
        if (activeInterpretation.get() == null) {
            newInterpretation = new Interpretation();
            newInterpretation.setDocument(new TextBlockDocument());
        } else {
            newInterpretation = activeInterpretation.get().createCopy();
        }
        newInterpretation.getDocument().setText(currentText);
        newInterpretation.getDocument().getTextBlockRefs().clear();
        for (TextBlockRef ref : textBlockRefs) {
            newInterpretation.getDocument().addTextBlockRef(ref);
        }
        newInterpretation.setMode(EInterpretationMode.Man);
        newInterpretation.setDescribedBy(createDescribedByPersonFromCurrentUser());
        // All timestamps set by this model are in UTC.
        newInterpretation.setDescribedDateTime(ZonedDateTime.now(ZoneOffset.UTC));
        newInterpretation.setValidated((byte) 0);
        newInterpretation.setValidatedBy(null);
        // A copy of a validated entry stays validated, but it is signed by the current user with
        // the current time. Reaching this point requires revalidate rights, because isEditable
        // only allows validated entries when revalidateEnabled is set.
        if (activeInterpretation.get() != null && activeInterpretation.get().getValidated() == 1) {
            // set validated state of new interpretation
            newInterpretation.setValidated((byte) 1);
            newInterpretation.setValidatedBy(createValidatedByPersonFromCurrentUser());
            newInterpretation.setValidatedDateTime(ZonedDateTime.now(ZoneOffset.UTC));
        }
        // Adding fires the list listener first, which selects the first sorted entry.
        // editedInterpretation is set only afterwards, so while that listener and the category
        // update run, the edited entry is still the previous one.
        this.interpretations.add(newInterpretation);
        this.editedInterpretation.set(newInterpretation);
        // This makes later calls update this entry instead of duplicating again.
        this.duplicated.set(true);
    }

    /**
     * Retrieves the textblock references from both interpretations of the edited interpretation
     * and tries to identify the interpretation category.
     */
    @Override
    public void updateInterpretationCategory() {
        Interpretation aInt = activeInterpretation.get();
        if (aInt == null) {
            this.category.set(EInterpretationCategory.Undefined);
            return;
        }
        Interpretation eInt = editedInterpretation.get();
        // This is an identity check. The category is recomputed from the text blocks and written
        // back only when the active entry is the very object being edited; otherwise the stored
        // category is shown.
        if (eInt != null && aInt == eInt) {
            String htmlInterpretation = null;
            String alternateHtmlInterpretation = null;
            if (eInt.getDocument() != null) {
                htmlInterpretation = activeInterpretation.get().getDocument().getText();
            }
            if (eInt.getAlternateDocument() != null) {
                alternateHtmlInterpretation = activeInterpretation.get().getAlternateDocument().getText();
            }
            // Blocks from the main and the alternate document are combined. A missing or empty
            // text contributes nothing.
            Collection<TextBlockRef> interpretationTextBlocks = new ArrayList<>(getTextBlocks(htmlInterpretation));
            interpretationTextBlocks.addAll(getTextBlocks(alternateHtmlInterpretation));
            this.category.set(InterpretationUtils.identifyInterpretationCategory(interpretationTextBlocks));
            eInt.setCategory(category.get());
        } else {
            this.category.set(aInt.getCategory());
        }
    }

    /**
     * Extracts all {@link TextBlockRef} from the given HTML.
     *
     * @param html the HTML to get {@link TextBlockRef} from.
     * @return a Collection of {@link TextBlockRef}s found in the HTML.
     */
    private Collection<TextBlockRef> getTextBlocks(String html) {
        if (html == null || html.isEmpty()) {
            return Collections.emptyList();
        }
        TextBlockDocument textblockDocument = new TextBlockDocument();
        textblockDocument.setText(html);
        InterpretationDocument interpretationDocument = new InterpretationDocument();
        interpretationDocument.setTextBlockDocument(textblockDocument);
        return interpretationDocument.getTextBlockRefs();
    }

    @Override
    public void validateNewestInterpretation() {
        // This always validates index 0, whichever entry is active. An empty list leaves
        // everything unchanged.
        if (sortedInterpretations.size() > 0) {
            Interpretation validatedInterpretation = sortedInterpretations.get(0);
            validatedInterpretation.setValidated((byte) 1);
            validatedInterpretation.setValidatedBy(createValidatedByPersonFromCurrentUser());
            validatedInterpretation.setValidatedDateTime(ZonedDateTime.now(ZoneOffset.UTC));
            updateInterpretationProperties();
            // set latest validated interpretation as edited one to enable undo of that operation
            editedInterpretation.set(validatedInterpretation);
        }
    }

    @Override
    public void addInterpretation(Interpretation newInterpretation) {
        if (activeInterpretation.get() != null && editedInterpretation.get() != null) {
            Interpretation oldInterpretation = activeInterpretation.get();
            // The flag is kept as it was before the swap. Replacing an entry never empties the
            // list, so the listener does not clear it.
            boolean oldDuplicatedFlag = duplicated.get();
            // If the active entry is not in the list, the new one is appended; otherwise it takes
            // the active entry's slot.
            if (this.interpretations.indexOf(oldInterpretation) == -1) {
                this.interpretations.add(newInterpretation);
            } else {
                this.interpretations.set(this.interpretations.indexOf(oldInterpretation), newInterpretation);
            }
            // By this point the list listener has already moved activeInterpretation to whichever
            // entry sorts first, so these calls act on that entry, not necessarily on
            // oldInterpretation.
            activeInterpretation.get().setDescribedBy(newInterpretation.getDescribedBy());
            activeInterpretation.get().setDescribedDateTime(newInterpretation.getDescribedDateTime());
            activeInterpretation.get().setMode(newInterpretation.getMode());
            if (activeInterpretation.get().getValidated() == 1) {
                // set validated state of new interpretation
                newInterpretation.setValidated(activeInterpretation.get().getValidated());
                newInterpretation.setValidatedBy(activeInterpretation.get().getValidatedBy().clone());
                newInterpretation.setValidatedDateTime(activeInterpretation.get().getValidatedDateTime());
            }
            updateInterpretationProperties();
            editedInterpretation.set(newInterpretation);
            duplicated.set(oldDuplicatedFlag);
        } else {
            // Reached when nothing is active or nothing is being edited. A validated active entry
            // passes its validated state on, signed by the current user.
            if (activeInterpretation.get() != null && activeInterpretation.get().getValidated() == 1) {
                newInterpretation.setValidated((byte) 1);
                newInterpretation.setValidatedBy(createValidatedByPersonFromCurrentUser());
                newInterpretation.setValidatedDateTime(ZonedDateTime.now(ZoneOffset.UTC));
            }
            // otherwise add the interpretation and use it as the edited one
            this.interpretations.add(newInterpretation);
            editedInterpretation.set(newInterpretation);
            // Later calls to duplicateNewestInterpretationIfNecessary update this entry instead of
            // adding one.
            duplicated.set(true);
        }
    }

    private ResponsiblePerson createDescribedByPersonFromCurrentUser() {
        ISecuritySubject subject = ServiceLookup.lookup(ISecuritySubject.class);
        ResponsiblePerson person = new ResponsiblePerson();
        // A blank name falls back to the principal. The limits 50 and 255 are repeated in
        // createValidatedByPersonFromCurrentUser and must stay in step with it.
        person.setName(Strings.left(
            Strings.isBlank(subject.getName()) ? subject.getPrincipal() : subject.getName(),
            50));
        person.setDepartment(Strings.left(subject.getDepartment(), 255));
        person.setInstitute(Strings.left(subject.getInstitute(), 255));
        return person;
    }

    private ResponsiblePerson createValidatedByPersonFromCurrentUser() {
        ISecuritySubject subject = ServiceLookup.lookup(ISecuritySubject.class);
        ResponsiblePerson person = new ResponsiblePerson();
        // Built the same way as the described-by person; keep the two methods in step.
        person.setName(Strings.left(
            Strings.isBlank(subject.getName()) ? subject.getPrincipal() : subject.getName(),
            50));
        person.setDepartment(Strings.left(subject.getDepartment(), 255));
        person.setInstitute(Strings.left(subject.getInstitute(), 255));
        return person;
    }

    private boolean isEditable() {
        if (!editEnabled.get()) {
            return false;
        }

        // A null active entry, or one not in the list, gives -1 and passes this check.
        if (sortedInterpretations.indexOf(activeInterpretation.get()) > 0) {
            return false; // editing not possible for interpretations that are not the latest one
        }

        if (!recordingEditable.get()) {
            return false; // editing not possible if recording is not editable
        }
        if (activeInterpretation.get() == null) { // creating a new interpretation is possible
            return true;
        }
        if (activeInterpretation.get().getValidated() == 0) {
            return true;
        } else if (activeInterpretation.get().getValidated() == 1) {
            return revalidateEnabled.get();
        }
        // Validated values other than 0 and 1 count as editable here.
        return true;
    }

    private boolean isValidatable() {
        // activated interpretation is the newest of all ones
        // ... and is not validated yet, the newest in the list and the users role allows validation
        return activeInterpretation.get() != null
            && activeInterpretation.get().getValidated() == 0
            && sortedInterpretations.indexOf(activeInterpretation.get()) == 0
            && validateEnabled.get()
            && editable.get();
    }

    private ResponsiblePerson getValidatedBy() {
        if (activeInterpretation.get() == null) {
            return null;
        }
        // A validator is shown only for validated entries, even if validatedBy is set.
        if (activeInterpretation.get().getValidated() == 0) {
            return null;
        }
        return activeInterpretation.get().getValidatedBy();
    }

    private ResponsiblePerson getDescribedBy() {
        if (activeInterpretation.get() == null) {
            return null;
        } else {
            return activeInterpretation.get().getDescribedBy();
        }
    }

    private boolean isNewestInterpretationActive() {
        if (sortedInterpretations.isEmpty()) {
            return true;
        }
        return sortedInterpretations.indexOf(activeInterpretationProperty().get()) == 0;
    }

    private boolean isOldestInterpretationActive() {
        if (sortedInterpretations.isEmpty()) {
            return true;
        }
        // With three entries and the active one at index 2, 2 + 1 == 3 marks it as oldest. An
        // index of -1 never matches a non-empty list.
        int index = sortedInterpretations.indexOf(activeInterpretationProperty().get());
        int size = sortedInterpretations.size();
        return index + 1 == size;
    }

    private String getCounterText() {
        if (sortedInterpretations.isEmpty()) {
            return "-/-";
        }
        // The counter is 1-based: with three entries the newest shows "1/3" and the oldest "3/3".
        // An active entry that is not in the list shows "0/3".
        return String.format("%s/%s",
            sortedInterpretations.indexOf(activeInterpretationProperty().get()) + 1,
            sortedInterpretations.size()
        );
    }

    private String getHeaderText() {
        if (activeInterpretationProperty().get() == null) {
            return I18N.translate(InterpretationEditorModel.class, "InterpretationEditorModel.NoInterpretation.Text");
        }
        if (activeInterpretationProperty().get().getValidated() == 0) {
            String name = I18N.translate(InterpretationEditorModel.class, "InterpretationEditorModel.Unknown");
            if (activeInterpretationProperty().get() != null &&
                activeInterpretationProperty().get().getDescribedBy() != null &&
                activeInterpretationProperty().get().getDescribedBy().getName() != null) {
                name = activeInterpretationProperty().get().getDescribedBy().getName();
            }
            return I18N.translate(InterpretationEditorModel.class, "InterpretationEditorModel.CreatedBy.Text") + " " + name;
        } else if (activeInterpretationProperty().get().getValidated() == 1) {
            String name = I18N.translate(InterpretationEditorModel.class, "InterpretationEditorModel.Unknown");
            if (activeInterpretationProperty().get() != null &&
                activeInterpretationProperty().get().getValidatedBy() != null &&
                activeInterpretationProperty().get().getValidatedBy().getName() != null) {
                name = activeInterpretationProperty().get().getValidatedBy().getName();
            }
            return I18N.translate(InterpretationEditorModel.class, "InterpretationEditorModel.ValidatedBy.Text") + " " + name;
        } else {
            // This is reached for any validated value other than 0 or 1.
            throw new IllegalStateException("Unknown interpretation validation state");
        }
    }

    private void updateInterpretationProperties() {
        editable.set(isEditable());
        // This must run after the editable update, because isValidatable reads editable.
        validatable.set(isValidatable());
        describedBy.set(getDescribedBy());
        validatedBy.set(getValidatedBy());
        isNewestInterpretation.set(isNewestInterpretationActive());
        isOldestInterpretation.set(isOldestInterpretationActive());
        counter.set(getCounterText());
        header.set(getHeaderText());
    }

    @Override
    public void switchToManual() {
        // switch the duplicated interpretation to manual if it is user-editable
        if (editedInterpretation.get() != null && editable.get()) {
            // mark as manual interpretation since content has been edited
            editedInterpretation.get().setMode(EInterpretationMode.Man);
            editedInterpretation.get().setDescribedBy(createDescribedByPersonFromCurrentUser());
            editedInterpretation.get().setDescribedDateTime(ZonedDateTime.now(ZoneOffset.UTC));
            updateInterpretationProperties();
        }
    }

    @Override
    public void fillModelWithInterpretationData(Recording recording) {
        // Clearing first fires the list listener, which resets the active and edited state before
        // new entries arrive.
        reset();
        for (Interpretation interpretation : recording.getInterpretations()) {
            interpretations.add(interpretation);
            // The clones form the baseline that revertChanges restores.
            originalInterpretations.add(interpretation.clone());
        }
        // The dirty baseline is reset after loading, so filling the model does not count as a
        // change.
        dirtyFlagSupport.reset();
    }

    @Override
    public Recording fillInterpretationDataWithModel(Recording recording) {
        // The recording's list is replaced by the model's, including any duplicates added while
        // editing.
        recording.getInterpretations().clear();
        interpretations.forEach(recording::addInterpretation);
        return recording;
    }

    @Override
    public void reset() {
        this.duplicated.set(false);
        this.interpretations.clear();
        // After a reset, revertChanges restores an empty list.
        this.originalInterpretations.clear();
        this.editedInterpretation.set(null);
        dirtyFlagSupport.reset();
    }

    @Override
    public BooleanExpression dirtyBinding() {
        return dirtyFlagSupport.dirtyFlagProperty();
    }

    @Override
    public boolean isDirty(Property<?> property) {
        return dirtyFlagSupport.isPropertyDirty(property);
    }

    @Override
    public void revertChanges() {
        // This is cleared so the next edit creates a new duplicate again.
        duplicated.set(false);
        List<Interpretation> clonedOriginals = new ArrayList<>();
        // The stored originals are never placed in the list themselves, only results of clone(),
        // so reverting can be repeated.
        for (Interpretation interpretation : originalInterpretations) {
            clonedOriginals.add(interpretation.clone());
        }
        // setAll fires a single list change, which selects the first sorted entry again.
        interpretations.setAll(clonedOriginals);
        dirtyFlagSupport.revertChanges();
    }
}

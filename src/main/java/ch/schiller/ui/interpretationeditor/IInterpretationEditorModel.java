/*
 * Contract of the interpretation editor's model, combining workflow data and dirty tracking with
 * the JavaFX state a view binds to. It exposes an observable list of interpretations and an
 * edited, a latest and an active interpretation. Boolean bindings report whether the selection is
 * at the newest or oldest end and whether it may be edited or validated. Recording data enters
 * through fillModelWithInterpretationData and returns through fillInterpretationDataWithModel.
 */
package ch.schiller.ui.interpretationeditor;

import ch.schiller.ecg.pdms.model.EInterpretationCategory;
import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.ResponsiblePerson;
import ch.schiller.ecg.pdms.model.TextBlockRef;
import ch.schiller.ui.IDirtySupport;
import ch.schiller.ui.workflow.WorkflowDataModel;

import java.util.Set;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.collections.ObservableList;

public interface IInterpretationEditorModel extends WorkflowDataModel, IDirtySupport {

	BooleanProperty automaticInterpretationEnabledProperty();

	BooleanProperty editInterpretationEnabledProperty();

	BooleanProperty validateInterpretationEnabledProperty();

	BooleanProperty revalidateInterpretationEnabledProperty();

	ObservableList<Interpretation> getInterpretations();

	ObjectProperty<Interpretation> editedInterpretationProperty();

	BooleanProperty recordingEditableProperty();

	/**
	 * Read-only properties can only be observed through this interface; any change to them comes
	 * from the model's own methods.
	 */
	ReadOnlyObjectProperty<Interpretation> latestInterpretationProperty();

	ReadOnlyObjectProperty<Interpretation> activeInterpretationProperty();

	ReadOnlyObjectProperty<EInterpretationCategory> categoryOfActiveInterpretationProperty();

	ReadOnlyStringProperty counterProperty();

	ReadOnlyStringProperty headerProperty();

	ReadOnlyObjectProperty<ResponsiblePerson> describedByProperty();

	ReadOnlyObjectProperty<ResponsiblePerson> validatedByProperty();

	BooleanExpression interpretationValidatableBinding();

	BooleanExpression interpretationEditableBinding();

	BooleanExpression isNewestInterpretation();

	BooleanExpression isOldestInterpretation();

	void selectNewerInterpretation();

	void selectOlderInterpretation();

	/**
	 * Its arguments match what InterpretationDocument yields from htmlTextProperty and
	 * getTextBlockRefs.
	 */
	void duplicateNewestInterpretationIfNecessary(String htmlText, Set<TextBlockRef> textBlockRefs);

	void validateNewestInterpretation();

	void addInterpretation(Interpretation interpretation);

	void switchToManual();

	void fillModelWithInterpretationData(Recording rec);

	Recording fillInterpretationDataWithModel(Recording rec);

	void updateInterpretationCategory();

}

/*
 * Drives InterpretationEditorModel, both alone and behind an InterpretationEditor, over recordings
 * whose interpretations have different described times. A license service and a security subject
 * are registered once for all tests, with a signed-in user whose name ends up on created, edited
 * and validated interpretations. The model's right properties (edit, validate, revalidate,
 * recording editable) decide whether text may change, and the editor's nodes are found by id and
 * driven by firing buttons and inserting text on the FX thread.
 */
package ch.schiller.ui.interpretationeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.EDateFormat;
import ch.schiller.ecg.pdms.model.EInterpretationMode;
import ch.schiller.ecg.pdms.model.ETimeFormat;
import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.TextBlockDocument;
import ch.schiller.persistence.spi.LicenseServiceStandIn;
import ch.schiller.security.simple.SecuritySubjectStandIn;
import ch.schiller.security.simple.data.UsernamePasswordToken;
import ch.schiller.security.simple.manager.MultipleRealmManager;
import ch.schiller.testutil.Fx;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Set;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class InterpretationEditorTest {

	/**
	 * Static, so the registration and login made in BeforeAll serve every test and are undone in
	 * AfterAll.
	 */
	private static final LicenseServiceStandIn LICENCE = new LicenseServiceStandIn();
	private static final SecuritySubjectStandIn SUBJECT = new SecuritySubjectStandIn();

	@BeforeAll
	static void signIn() throws Exception {
		ServiceLookup.add(LICENCE);
		ServiceLookup.add(SUBJECT);
		MultipleRealmManager.addUser("drwho", "pw");
		SUBJECT.login(new UsernamePasswordToken("drwho", "pw"));
	}

	@AfterAll
	static void signOut() {
		SUBJECT.logout();
		ServiceLookup.remove(SUBJECT);
		ServiceLookup.remove(LICENCE);
	}

	/**
	 * The day of the month sets the described date-time, and the model orders interpretations by
	 * it.
	 */
	static Interpretation interpretation(final String html, final int day, final EInterpretationMode mode) {
		final Interpretation interpretation = new Interpretation();
		final TextBlockDocument doc = new TextBlockDocument();
		doc.setText(html);
		interpretation.setDocument(doc);
		interpretation.setMode(mode);
		interpretation.setDescribedDateTime(ZonedDateTime.of(2020, 1, day, 8, 0, 0, 0, ZoneOffset.UTC));
		return interpretation;
	}

	/** Browse, edit (turns manual), validate, revert and write back a recording's interpretations. */
	@Test
	void browsesEditsValidatesAndWritesBack() {
		final Recording recording = new Recording();
		// Added out of date order; the editor must still show the newest one (day 3) first.
		recording.addInterpretation(interpretation("<html><body>old</body></html>", 1, EInterpretationMode.Man));
		recording.addInterpretation(interpretation("<html><body>new</body></html>", 3, EInterpretationMode.Auto));
		recording.addInterpretation(interpretation("<html><body>middle</body></html>", 2, EInterpretationMode.Auto));

		Fx.run(() -> {
			final InterpretationEditorModel model = new InterpretationEditorModel();
			model.editInterpretationEnabledProperty().set(true);
			model.validateInterpretationEnabledProperty().set(true);
			model.recordingEditableProperty().set(true);
			model.fillModelWithInterpretationData(recording);

			final InterpretationEditor editor = new InterpretationEditor(FXCollections.observableArrayList(), FXCollections.observableArrayList(), model,
					new SimpleObjectProperty<>(EDateFormat.Format3), new SimpleObjectProperty<>(ETimeFormat.Format1));
			// The reinterpretation action does nothing and its condition is always false.
			editor.setReinterpretationAction(event -> { }, Bindings.createBooleanBinding(() -> false));
			new Scene(new VBox(editor.getHeader(), editor.getContent()));
			// onResume is called before any node state is read.
			editor.onResume();
			final Node content = editor.getContent();
			final InterpretationTextArea area = (InterpretationTextArea) content.lookup("#InterpretationTextArea");
			final Label counter = (Label) content.lookup("#CounterLabel");

			assertEquals("new", area.getText(), "newest first");
			// The counter shows position and total, with the newest at position 1.
			assertEquals("1/3", counter.getText());
			assertTrue(content.lookup("#NewerInterpretationButton").isDisabled());
			assertFalse(content.lookup("#ReinterpretationButton").isVisible(), "the licence refuses ETMInterpretation");

			((Button) content.lookup("#OlderInterpretationButton")).fire();
			((Button) content.lookup("#OlderInterpretationButton")).fire();
			// Two clicks on older reach the oldest interpretation, at position 3 of 3.
			assertEquals("old", area.getText());
			assertEquals("3/3", counter.getText());
			assertFalse(area.isEditable(), "only the newest can be edited");
			assertTrue(content.lookup("#ValidateButton").isDisabled());
			((Button) content.lookup("#NewerInterpretationButton")).fire();
			((Button) content.lookup("#NewerInterpretationButton")).fire();
			assertTrue(area.isEditable());

			// Typing into the newest interpretation, which is automatic, adds a manual copy (3
			// become 4). The copy becomes both the active and the edited interpretation, carries
			// the signed-in user and receives the new html.
			area.insertText(area.getLength(), " edited");
			assertEquals(4, model.getInterpretations().size(), "the automatic newest is copied to a manual one");
			final Interpretation edited = model.activeInterpretationProperty().get();
			assertSame(edited, model.editedInterpretationProperty().get());
			assertEquals(EInterpretationMode.Man, edited.getMode());
			assertEquals("drwho", edited.getDescribedBy().getName());
			assertEquals("<html><body>new edited</body></html>", edited.getDocument().getText());
			assertEquals("new edited", area.getText());
			assertTrue(model.dirtyBinding().get());

			((Button) content.lookup("#ValidateButton")).fire();
			// Validation stores the flag, the user and a time, and the validated copy then needs
			// the revalidate right, which is not granted here.
			assertEquals(1, edited.getValidated());
			assertEquals("drwho", edited.getValidatedBy().getName());
			assertNotNull(edited.getValidatedDateTime());
			assertTrue(content.lookup("#ValidateButton").isDisabled());
			assertFalse(area.isEditable(), "a validated one needs the revalidate right");

			// The changes are written back into the same recording instance, including the added
			// copy.
			assertSame(recording, model.fillInterpretationDataWithModel(recording));
			assertEquals(4, recording.getInterpretations().size());

			// Reverting drops the copy and the validation: 3 interpretations remain, the text is
			// "new" again and nothing is validated.
			model.revertChanges();
			assertEquals(3, model.getInterpretations().size());
			assertEquals("new", area.getText());
			assertEquals(0, model.activeInterpretationProperty().get().getValidated());
		});
	}

	/** The editor, last on a recording with text, opens one without interpretations: the prompt shows until there is text. */
	@Test
	void promptShowsOnAnEmptyRecordingUntilThereIsText() {
		final Recording recording = new Recording();
		recording.addInterpretation(interpretation("<html><body>old</body></html>", 1, EInterpretationMode.Man));
		Fx.run(() -> {
			final InterpretationEditorModel model = new InterpretationEditorModel();
			model.editInterpretationEnabledProperty().set(true);
			model.recordingEditableProperty().set(true);
			model.fillModelWithInterpretationData(recording);
			final InterpretationEditor editor = new InterpretationEditor(FXCollections.observableArrayList(), FXCollections.observableArrayList(), model,
					new SimpleObjectProperty<>(EDateFormat.Format3), new SimpleObjectProperty<>(ETimeFormat.Format1));
			new Scene(new VBox(editor.getHeader(), editor.getContent()));
			editor.onResume();
			final InterpretationTextArea area = (InterpretationTextArea) editor.getContent().lookup("#InterpretationTextArea");
			final Node prompt = editor.getContent().lookup("#InterpretationPromptLabel");
			assertFalse(prompt.isVisible());

			// Loading an empty recording clears the area and shows the prompt; the first typed
			// text creates an interpretation whose html wraps it.
			model.fillModelWithInterpretationData(new Recording());
			assertEquals("", area.getText());
			assertTrue(prompt.isVisible());
			area.insertText(0, "first");
			assertFalse(prompt.isVisible());
			assertEquals("first", area.getText());
			assertEquals("<html><body>first</body></html>", model.activeInterpretationProperty().get().getDocument().getText());
		});
	}

	/** Without the edit right nothing changes; an empty recording gets its first interpretation; a validated one needs the revalidate right and its copy stays validated. */
	@Test
	void editRulesFollowRightsAndValidation() {
		// Uses the model alone, off the FX thread and without an editor.
		final InterpretationEditorModel model = new InterpretationEditorModel();
		model.recordingEditableProperty().set(true);
		model.fillModelWithInterpretationData(new Recording());
		// An empty recording shows -/- as its counter and a fixed header.
		assertEquals("-/-", model.counterProperty().get());
		assertEquals("No interpretation", model.headerProperty().get());
		// Without the edit right, duplicating adds nothing.
		model.duplicateNewestInterpretationIfNecessary("<html><body>first</body></html>", Set.of());
		assertTrue(model.getInterpretations().isEmpty(), "no edit right");

		model.editInterpretationEnabledProperty().set(true);
		// With the edit right, an empty recording gets its first interpretation, and the header
		// names its creator.
		model.duplicateNewestInterpretationIfNecessary("<html><body>first</body></html>", Set.of());
		assertEquals(1, model.getInterpretations().size());
		assertEquals("Created by drwho", model.headerProperty().get());

		final Interpretation validated = interpretation("<html><body>checked</body></html>", 1, EInterpretationMode.Auto);
		validated.setValidated((byte) 1);
		final Recording recording = new Recording();
		recording.addInterpretation(validated);
		model.fillModelWithInterpretationData(recording);
		// A validated interpretation is not editable until the revalidate right is granted.
		assertFalse(model.interpretationEditableBinding().get());
		model.revalidateInterpretationEnabledProperty().set(true);
		assertTrue(model.interpretationEditableBinding().get());
		// The copy of a validated interpretation stays validated, with the current user as
		// validator.
		model.duplicateNewestInterpretationIfNecessary("<html><body>checked again</body></html>", Set.of());
		final Interpretation copy = model.activeInterpretationProperty().get();
		assertEquals(2, model.getInterpretations().size());
		assertEquals(1, copy.getValidated());
		assertEquals("drwho", copy.getValidatedBy().getName());

		// A fresh model gets the validate right before the edit right, checking that the
		// validatable binding follows a right granted later.
		final InterpretationEditorModel granted = new InterpretationEditorModel();
		granted.recordingEditableProperty().set(true);
		granted.validateInterpretationEnabledProperty().set(true);
		final Recording unvalidated = new Recording();
		unvalidated.addInterpretation(interpretation("<html><body>new</body></html>", 1, EInterpretationMode.Auto));
		granted.fillModelWithInterpretationData(unvalidated);
		granted.editInterpretationEnabledProperty().set(true);
		assertTrue(granted.interpretationValidatableBinding().get(), "the edit right granted after the validate right");
	}
}

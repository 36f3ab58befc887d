/*
 * Tests drive an InterpretationTextArea shown in a real Stage on the FX thread. Text is typed by
 * inserting at the caret, and Ctrl+Space or showMenu opens the lookup popup. choose reads the
 * popup's list, selects an index and fires Enter to insert that item. Every area gets the same
 * four offered blocks from show, and templateModel gives it a model proxy that also implements
 * placeholder support. The stage field links show to the after-each close, so each test calls show
 * before anything else.
 */
package ch.schiller.ui.interpretationeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.TextBlockDocument;
import ch.schiller.testutil.Fx;
import ch.schiller.ui.interpretationeditor.textblock.AcronymTextBlock;
import ch.schiller.ui.interpretationeditor.textblock.CustomAcronymTextBlock;
import ch.schiller.ui.interpretationeditor.textblock.ITextBlock;
import ch.schiller.ui.interpretationeditor.textblock.MeasurementTextBlock;
import ch.schiller.ui.interpretationeditor.textblock.PlaceholderTextBlock;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.scene.Scene;
import javafx.scene.control.ListView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class InterpretationTextAreaTest {

	/**
	 * Set by show and closed after each test by close.
	 */
	private Stage stage;

	/** The host's model with template support: it fills every placeholder with the patient's name. */
	static IInterpretationEditorModel templateModel() {
		// The support overwrites every placeholder item in the document with the same fixed text,
		// whatever the placeholder's id.
		final InterpretationPlaceholderSupport support = document -> {
			final List<TextBlockItem> items = new ArrayList<>(document.getTextBlocks());
			// Items are handled from the last start position to the first, so each replacement
			// only shifts text after the items still to come. With placeholders at 10 and 30,
			// replacing at 30 first leaves the item at 10 where it was.
			items.sort((a, b) -> b.getStartPosition() - a.getStartPosition());
			for (final TextBlockItem item : items) {
				if (item.getTextBlock() instanceof PlaceholderTextBlock) {
					document.replace(item.getStartPosition(), item.getEndPosition(), "Muster", null);
				}
			}
		};
		// The proxy implements both interfaces, and this is what gives the area template support.
		// An area built without a model throws IllegalStateException on addTemplate, as the second
		// test checks. Only replacePlaceholders does any work.
		return (IInterpretationEditorModel) Proxy.newProxyInstance(InterpretationTextAreaTest.class.getClassLoader(),
				new Class<?>[] { IInterpretationEditorModel.class, InterpretationPlaceholderSupport.class },
				(proxy, method, args) -> {
					if (method.getName().equals("replacePlaceholders")) {
						support.replacePlaceholders((InterpretationDocument) args[0]);
					}
					// Every proxied call answers null, including replacePlaceholders, which is
					// void.
					return null;
				});
	}

	InterpretationTextArea show(final InterpretationTemplate template) {
		// The four kinds of block the lookup can offer: acronym, custom acronym, measurement and
		// placeholder.
		final List<ITextBlock> blocks = List.of(new AcronymTextBlock("D", 7, "Sinus rhythm"), new CustomAcronymTextBlock("Sick sinus"),
				new MeasurementTextBlock(ENumericSignal.HR, 72), new PlaceholderTextBlock("pat", "Patient name"));
		final InterpretationTextArea area = new InterpretationTextArea(FXCollections.observableArrayList(blocks),
				FXCollections.observableArrayList(template), templateModel());
		// An empty TextBlockDocument makes the area start with empty text, so getText can be
		// compared with exactly what the test inserts.
		area.setTextBlockDocument(new TextBlockDocument());
		stage = new Stage();
		stage.setScene(new Scene(area, 400, 200));
		// The area sits in a showing window, because popup() looks for the lookup menu among the
		// open windows.
		stage.show();
		return area;
	}

	@AfterEach
	void close() {
		// The stage must be closed on the FX thread, so Fx.run is used.
		Fx.run(() -> stage.close());
	}

	/**
	 * Returns the first showing lookup menu, or null when no popup is open; the tests use null to
	 * mean the popup closed.
	 */
	static InterpretationLookupMenu popup() {
		return Window.getWindows().stream().filter(w -> w instanceof InterpretationLookupMenu && w.isShowing())
				.map(InterpretationLookupMenu.class::cast).findFirst().orElse(null);
	}

	static void type(final InterpretationTextArea area, final String text) {
		// Consecutive calls append only because the caret ends up after the inserted text, which
		// the expected texts in the tests depend on.
		area.insertText(area.getCaretPosition(), text);
	}

	static void ctrlSpace(final InterpretationTextArea area) {
		// The constructor's flags are shift, control, alt and meta in that order, so this is Space
		// with Control held.
		area.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.SPACE, false, true, false, false));
	}

	/** Shown item texts in menu order; picks the one at index with Enter. */
	@SuppressWarnings("unchecked")
	static List<String> choose(final int index) {
		// The popup's skin root is a BorderPane with the item ListView in its centre. This fails
		// with a NullPointerException if no popup is open.
		final ListView<IInterpretationMenuItem> list = (ListView<IInterpretationMenuItem>) ((BorderPane) popup().getSkin().getNode()).getCenter();
		// The texts are captured before Enter, because a successful choice closes the popup.
		final List<String> shown = list.getItems().stream().map(IInterpretationMenuItem::getText).collect(Collectors.toList());
		list.getSelectionModel().select(index);
		// Enter on the list commits the selected item. On an empty list select(0) selects nothing,
		// so nothing is inserted.
		list.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
		return shown;
	}

	/** Ctrl+Space or the lookup opens the popup filtered by the typed word; a choice inserts one block or a template. */
	@Test
	void lookupInsertsBlocksAndTemplates() {
		final TextBlockDocument templateDoc = new TextBlockDocument();
		// The template holds one placeholder, which the model fills once the template is inserted.
		templateDoc.setText("<html><body>Normal ECG of <placeholder id=\"pat\">Patient name</placeholder>.</body></html>");
		final InterpretationTemplate template = new InterpretationTemplate(ERecordingType.RestingECG, "Normal template", templateDoc);
		Fx.run(() -> {
			final InterpretationTextArea area = show(template);
			type(area, "si");
			ctrlSpace(area);
			// "si" matches both names by prefix, with the custom acronym listed first, so index 1
			// picks the acronym block.
			assertEquals(List.of("Sick sinus", "Sinus rhythm"), choose(1), "prefix match, custom acronyms first");
			assertEquals("Sinus rhythm", area.getText(), "the typed word is replaced");
			assertTrue(popup() == null);

			type(area, " hr");
			// showMenu opens the same popup as the keyboard shortcut.
			area.showMenu();
			assertEquals(List.of("HR = 72"), choose(0));
			// "ss" matches "Sick sinus" by initials. The expected text at the end keeps "ss" in
			// front of the block, whereas the prefix matches replace the typed word.
			type(area, " ss");
			ctrlSpace(area);
			assertEquals(List.of("Sick sinus"), choose(0), "initials match");
			type(area, " pa");
			ctrlSpace(area);
			assertEquals(List.of("Patient name"), choose(0));
			assertEquals("Sinus rhythm HR = 72 ssSick sinus Patient name", area.getText());
			// In the HTML form each inserted block is a tag that carries its data, with the typed
			// "ss" left as plain text.
			assertEquals("<html><body><acronym domainId=\"D\" id=\"7\">Sinus rhythm</acronym> "
					+ "<measurement signal=\"HR\" value=\"72\">HR = 72</measurement> ss<customacronym>Sick sinus</customacronym> "
					+ "<placeholder id=\"pat\">Patient name</placeholder></body></html>", area.htmlTextProperty().get());
			// Of the four inserted blocks, only one shows up in getTextBlockRefs.
			assertEquals(1, area.getTextBlockRefs().size());

			type(area, " no");
			ctrlSpace(area);
			assertEquals(List.of("Normal template"), choose(0));
			// Both placeholders received the model's fixed text: the one inserted earlier and the
			// one inside the template.
			assertEquals("Sinus rhythm HR = 72 ssSick sinus Muster Normal ECG of Muster.", area.getText(), "the model filled the placeholders");
		});
	}

	/** A block is atomic: no typing and no popup inside it; nothing matches an unknown word; templates need template support. */
	@Test
	void noEditOrPopupInsideABlock() {
		Fx.run(() -> {
			// An empty template, because this test inserts no template.
			final InterpretationTextArea area = show(new InterpretationTemplate());
			type(area, "sinus");
			ctrlSpace(area);
			choose(0);
			// Position 3 lies inside the single "Sinus rhythm" block, so the insertion is refused
			// and the text stays the same.
			area.insertText(3, "X");
			assertEquals("Sinus rhythm", area.getText());
			area.moveTo(3);
			// With the caret inside a block, Ctrl+Space opens no popup.
			ctrlSpace(area);
			assertTrue(popup() == null);

			// The caret moves to the end so the following typing appends after the block.
			area.moveTo(area.getLength());
			type(area, " zz");
			ctrlSpace(area);
			// "zz" matches nothing, so the list is empty and choose returns an empty list.
			assertEquals(List.of(), choose(0));
			assertFalse(popup() == null, "nothing chosen, the popup stays");
			// The popup is hidden so that it does not stay open for later assertions or tests.
			popup().hide();
			// Without a model there is no template support, so adding a template fails.
			assertThrows(IllegalStateException.class, () -> new InterpretationTextArea(FXCollections.observableArrayList()).addTemplate(0, new InterpretationTemplate()));
		});
	}
}

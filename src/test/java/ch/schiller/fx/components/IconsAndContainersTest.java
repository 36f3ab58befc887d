/*
 * Tests icon views and small containers, then the sync-state view whose icon turns while syncing,
 * and a password-gated action whose dialogs are answered through UserInput. Node work runs inside
 * Fx.run or Fx.call on the FX thread. The test sleeps outside those blocks only so that the
 * rotation can advance between checks. The password test queues every dialog answer with
 * whenDialogShows before calling handle(), because a modal dialog blocks handle() until someone
 * answers it.
 */
package ch.schiller.fx.components;

import static ch.schiller.fx.components.UserInput.inScene;
import static ch.schiller.fx.components.UserInput.type;
import static ch.schiller.fx.components.UserInput.whenDialogShows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.fx.components.border.LegendPane;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.RecordingTypeIcon;
import ch.schiller.fx.components.icon.SchillerIconView;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.fx.components.icon.TextIcon;
import ch.schiller.testutil.Fx;
import ch.schiller.ui.contentheader.ContentHeader;

import java.util.ArrayList;
import java.util.List;

import javafx.css.PseudoClass;
import javafx.event.ActionEvent;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.junit.jupiter.api.Test;

class IconsAndContainersTest {

	@Test
	void iconsShowTheirGlyphsAndContainersLayOutTheirContent() throws InterruptedException {
		Fx.run(() -> {
			final SchillerIconView heart = new SchillerIconView(ESchillerIcon.HEART);
			assertEquals("schillerfont-ng", heart.getFont().getFamily());
			assertEquals(ESchillerIcon.HEART.unicode(), heart.getText());
			final Label label = SchillerIconViewFactory.createGlyph(ESchillerIcon.SAVE);
			assertEquals(ESchillerIcon.SAVE, ((SchillerIconView) label.getGraphic()).getGlyphIcon());
			// A stacked icon is a StackPane with one child per glyph given, here two.
			assertEquals(2, ((StackPane) SchillerIconViewFactory.createStackedIcon(ESchillerIcon.DATABASE, ESchillerIcon.CHECK)).getChildren().size());
			assertEquals("3", new TextIcon("3", ESchillerIcon.LIST).getText());

			final RecordingTypeIcon typeIcon = new RecordingTypeIcon();
			// The glyph is read from child index 1, so the test relies on the glyph being the
			// second child of the type icon.
			final SchillerIconView typeGlyph = (SchillerIconView) typeIcon.getChildren().get(1);
			// Every recording type must map to a real glyph (not MISSING) and add its lowercase
			// name as a style class.
			for (final ERecordingType type : ERecordingType.values()) {
				typeIcon.setRecordingType(type);
				assertNotEquals(ESchillerIcon.MISSING, typeGlyph.getGlyphIcon(), type.name());
				assertTrue(typeGlyph.getStyleClass().contains(type.name().toLowerCase()), type.name());
			}
			typeIcon.setRecordingType(ERecordingType.PFTCombined);
			assertEquals(ESchillerIcon.SPIROMETRY_ICON, typeGlyph.getGlyphIcon());
			// The loop set other types first, yet only the base class and the current type's class
			// remain, so the icon removes the previous type's style class on each change.
			assertEquals(List.of("schiller-icon", "pftcombined"), typeGlyph.getStyleClass());

			final Pane content = new Pane();
			final ContentHeader header = new ContentHeader();
			final ContentSplitPane split = inScene(new ContentSplitPane(header, content));
			// Content comes before the header in the items, whatever the constructor order.
			assertEquals(List.of(content, header), split.getItems());
			final LegendPane<Pane> legend = inScene(new LegendPane<>("Leads", new Pane(), Pos.TOP_LEFT));
			// The legend label pads its title with two spaces on each side.
			assertEquals("  Leads  ", ((Label) legend.lookup("#LegendPaneLabel")).getText());
			assertTrue(legend.getContent().getStyleClass().contains("legend-pane-content"));
		});

		// Fx.call hands the view back from the FX thread so that the later blocks can reach it;
		// the stream picks the only child of the wrapper StackPane.
		final SyncStateView sync = Fx.call(() -> inScene(new StackPane(new SyncStateView())).getChildren().stream()
				.map(SyncStateView.class::cast).findFirst().orElseThrow());
		Fx.run(() -> {
			sync.setState(SyncStateView.EState.FAILED);
			assertTrue(sync.getPseudoClassStates().contains(PseudoClass.getPseudoClass("failed")));
			// In the FAILED state the second child shows the TIMES glyph.
			assertEquals(ESchillerIcon.TIMES, ((SchillerIconView) sync.getChildrenUnmodifiable().get(1)).getGlyphIcon());
			sync.setState(SyncStateView.EState.SYNC_IN_PROGRESS);
		});
		// The sleep happens off the FX thread, so the FX thread is free to run the rotation of the
		// in-progress icon.
		Thread.sleep(300);
		Fx.run(() -> {
			// While a sync is in progress only the turning icon is shown, with no status glyph.
			assertEquals(1, sync.getChildrenUnmodifiable().size());
			assertTrue(sync.getChildrenUnmodifiable().get(0).getRotate() > 0, "the sync icon turns");
			sync.setState(SyncStateView.EState.SYNCED);
			// Leaving the in-progress state resets the rotation to 0 and brings back the status
			// glyph, now CHECK.
			assertEquals(0, sync.getChildrenUnmodifiable().get(0).getRotate());
			assertEquals(ESchillerIcon.CHECK, ((SchillerIconView) sync.getChildrenUnmodifiable().get(1)).getGlyphIcon());
		});
	}

	@Test
	void passwordProtectedActionRunsOnlyAfterAValidPasswordOrWhenSkipped() {
		final List<String> proceeded = new ArrayList<>();
		Fx.run(() -> {
			// Two answers are queued in order: first the password dialog gets a wrong password and
			// YES, then the error dialog that follows is closed with its first button.
			enterPassword("wrong", true);
			whenDialogShows(error -> ((Button) error.lookupButton(error.getButtonTypes().get(0))).fire());
			new ProtectedAction(proceeded, false).handle(new ActionEvent());
			// A wrong password never reaches proceed().
			assertTrue(proceeded.isEmpty());
			// This time the password is confirmed by an action event on the field instead of the
			// button, so confirming from the field also unlocks.
			enterPassword("1234", false);
			new ProtectedAction(proceeded, false).handle(new ActionEvent());
			assertEquals(List.of("proceeded"), proceeded);
			new ProtectedAction(proceeded, true).handle(new ActionEvent());
			// With skipPassword() true, proceed() runs straight away and no answer is queued, so a
			// dialog showing here would block the test.
			assertEquals(2, proceeded.size(), "skipped without a dialog");
			assertTrue(UserInput.showingDialog().isEmpty());
		});
	}

	/**
	 * Queues an answer that types the password and confirms it, either with the YES button or with
	 * an action event on the field.
	 */
	private static void enterPassword(final String password, final boolean pressUnlock) {
		whenDialogShows(pane -> {
			final PasswordField field = (PasswordField) pane.lookup(".password-field");
			type(field, password);
			if (pressUnlock) {
				((Button) pane.lookupButton(pane.getButtonTypes().stream().filter(t -> t.getButtonData() == ButtonBar.ButtonData.YES)
						.findFirst().orElseThrow())).fire();
			} else {
				// An action event on the field stands for pressing Enter in it.
				field.fireEvent(new ActionEvent());
			}
		});
	}

	/**
	 * Records each proceed() call in the shared list. Because executionAllowed() always returns
	 * true, only skipPassword() and the password check decide whether the action runs.
	 */
	private static final class ProtectedAction extends PasswordProtectedAction {
		private final List<String> proceeded;
		private final boolean skip;

		ProtectedAction(final List<String> proceeded, final boolean skip) {
			super("protected", "Protected", ESchillerIcon.LOCK);
			this.proceeded = proceeded;
			this.skip = skip;
		}

		@Override
		protected boolean skipPassword() {
			return skip;
		}

		@Override
		protected boolean executionAllowed() {
			return true;
		}

		@Override
		protected boolean isPasswordValid(final String password) {
			// Exactly one password string is valid; any other text, including null, is rejected.
			return "1234".equals(password);
		}

		@Override
		protected void proceed() {
			proceeded.add("proceeded");
		}
	}
}

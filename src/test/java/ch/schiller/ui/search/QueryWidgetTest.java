/*
 * A QueryWidget hosts two entries of a small enum. Its menu button decides which entry's widget is
 * its first child, and search runs that entry's task off the FX thread, passing the SearchResult
 * to a callback. The test waits for results with DialogDriver and checks the SearchResultNode text
 * and how the limit field writes back to its setting. It then drives a failing search through its
 * error dialog. Last, it checks that a widget without a default skips a disabled first entry.
 */
package ch.schiller.ui.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import ch.schiller.persistence.spi.criteria.Query;
import ch.schiller.services.settings.IntegerSettingsProperty;
import ch.schiller.testutil.Fx;
import ch.schiller.ui.DialogDriver;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.application.Platform;
import javafx.beans.property.SimpleObjectProperty;
import javafx.concurrent.Task;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;

import org.junit.jupiter.api.Test;

class QueryWidgetTest {

	/** The host's query entries: a key and a display name. */
	enum EQuery implements QueryEntry {
		/**
		 * The keys are also the ids of the menu items, which is how choose finds "TODAY" and
		 * "BROKEN".
		 */
		TODAY, BROKEN;

		@Override
		public String getKey() {
			return name();
		}

		@Override
		public String getDisplayName() {
			return name().toLowerCase();
		}
	}

	/** A host entry: its widget is a label; its task finds names on a background thread, or fails. */
	static final class Entry extends AbstractQueryEntry<String> {
		private final Label widget = new Label();
		/**
		 * Written by the background task and read by the test thread, hence volatile. It starts
		 * true, so reading false proves the task ran off the FX thread.
		 */
		volatile boolean ranOnFxThread = true;

		Entry(final EQuery query) {
			super(query, "entries of " + query.getDisplayName());
		}

		@Override
		public Node getWidget() {
			return widget;
		}

		@Override
		public Task<SearchResult<String>> createSearchTask() {
			// An empty anonymous Query, since getData ignores it.
			return new QuerySearchTask<String, String>(new Query<>() { }) {
				@Override
				protected Collection<String> getData(final Query<String> query) {
					ranOnFxThread = Platform.isFxApplicationThread();
					// When the id equals the BROKEN key, the task throws instead of returning
					// data, which drives the error path.
					if (getId().equals(EQuery.BROKEN.getKey())) {
						throw new IllegalStateException("database gone");
					}
					return List.of("Meier", "Muster");
				}
			};
		}
	}

	static void choose(final QueryWidget<String> widget, final String id) {
		final MenuButton menu = (MenuButton) widget.lookup("#MenuButton");
		// Fires the menu item with the given id; an unknown id fires nothing.
		menu.getItems().stream().filter(item -> item.getId().equals(id)).findFirst().ifPresent(MenuItem::fire);
	}

	/** The chosen entry shows its widget, its search runs in the background, the result node shows count and limit, errors show the dialog. */
	@Test
	void runsTheChosenSearchAndShowsResultOrError() throws Exception {
		final Entry today = Fx.call(() -> new Entry(EQuery.TODAY));
		final Entry broken = Fx.call(() -> new Entry(EQuery.BROKEN));
		// A limit setting whose field shows 50 at first.
		final IntegerSettingsProperty limit = new IntegerSettingsProperty("search.limit", "Limit", 50, 1, 500);
		// The property preselects BROKEN, which the first assertion checks.
		final QueryWidget<String> widget = Fx.call(() -> new QueryWidget<>(new SimpleObjectProperty<>(EQuery.BROKEN)));
		final SearchResultNode resultNode = Fx.call(() -> new SearchResultNode(limit));
		// Filled from the callback on the FX thread and read on the test thread, so a thread-safe
		// list is used.
		final List<SearchResult<String>> handed = new CopyOnWriteArrayList<>();
		Fx.run(() -> {
			widget.addSearch(today);
			widget.addSearch(broken);
			// CSS is applied so the controls have their skins, which the lookups into the widget
			// and result node rely on.
			new Scene(new VBox(widget, new SearchResultBox(new TableView<String>(), resultNode))).getRoot().applyCss();
			// The widget's first child is always the chosen entry's own widget, and only that one
			// is present.
			assertSame(broken.getWidget(), widget.getChildren().get(0), "the default setting chose broken");
			choose(widget, "TODAY");
			assertSame(today, widget.currentFilterProperty().get());
			assertSame(today.getWidget(), widget.getChildren().get(0));
			assertFalse(widget.getChildren().contains(broken.getWidget()));
			widget.search(result -> {
				// The callback gives the result node its count, so the node can be checked below.
				resultNode.numberOfFoundObjectsProperty().set(result.getData().size());
				handed.add(result);
			});
		});
		// Blocks the test thread, not the FX thread, until the background search has handed over
		// its result.
		DialogDriver.waitUntil(() -> handed.size() == 1);
		assertEquals(List.of("Meier", "Muster"), handed.get(0).getData());
		assertFalse(today.ranOnFxThread);
		Fx.run(() -> {
			// With 2 found objects the node's label reads in the plural.
			assertEquals("2 results, show at most", ((Label) resultNode.lookup("#SearchResultNode")).getText());
			assertEquals("50", ((TextField) resultNode.lookup("#SearchResultNodeLimit")).getText());
			((TextField) resultNode.lookup("#SearchResultNodeLimit")).setText("20");
			// Typing into the limit field writes the value back into the setting.
			assertEquals(20, limit.get());
			// This node gets its limit from a supplier. It reads 20 here, and with a count of 1
			// the text switches to the singular form with the limit in brackets.
			final SearchResultNode fixed = new SearchResultNode(limit::get);
			fixed.numberOfFoundObjectsProperty().set(1);
			assertEquals("1 result (at most 20)", fixed.getText());

			choose(widget, "BROKEN");
			// The broken search's callback would add to handed, which the count below shows never
			// happens.
			widget.search(handed::add);
		});
		// The failure shows the SearchErrorDialog, and OK dismisses it from the test thread.
		DialogDriver.press("SearchErrorDialog", "OkButton");
		// After the failure the widget no longer reports a running search.
		assertFalse(Fx.call(() -> widget.searchRunningProperty().get()));
		assertEquals(1, handed.size(), "a failed search hands nothing on");

		Fx.run(() -> {
			final QueryWidget<String> noDefault = new QueryWidget<>();
			final Entry disabled = new Entry(EQuery.TODAY);
			disabled.disabledProperty().set(true);
			final Entry enabled = new Entry(EQuery.BROKEN);
			noDefault.addSearch(disabled);
			noDefault.addSearch(enabled);
			// With no default property, the first enabled entry is chosen, and a disabled one is
			// skipped.
			assertSame(enabled, noDefault.currentFilterProperty().get(), "a disabled first entry is passed over");
		});
	}
}

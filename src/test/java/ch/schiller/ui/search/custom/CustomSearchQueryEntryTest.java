/*
 * Tests the custom-search part of a query widget through a small host: a search whose criterion is
 * one text, a model holding that text, an entry showing it in a field, and a service keeping a
 * user list among the signed-in user's settings and a global list among system-wide ones. Each
 * step of a test calls run, which signs a user in, reads a fresh Settings, registers a new service
 * and builds the widget on the FX thread. Calling settings.persist before the next run is what
 * carries saved searches into it. The privileges service and security subject are static, while
 * each test gets its own settings folder.
 */
package ch.schiller.ui.search.custom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.persistence.spi.criteria.Query;
import ch.schiller.security.simple.SecuritySubjectStandIn;
import ch.schiller.security.simple.data.UsernamePasswordToken;
import ch.schiller.security.simple.manager.MultipleRealmManager;
import ch.schiller.services.ObservablePrivileges;
import ch.schiller.services.settings.Settings;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.testutil.Fx;
import ch.schiller.ui.DialogDriver;
import ch.schiller.ui.search.QueryWidget;
import ch.schiller.ui.search.QuerySearchTask;
import ch.schiller.ui.search.SearchResult;
import ch.schiller.usermanagement.model.EPrivilege;

import java.nio.file.Files;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.concurrent.Task;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;

import javax.xml.bind.annotation.XmlSeeAlso;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CustomSearchQueryEntryTest {

	/** The host's search: its criterion is a text. */
	public static class TextSearch extends CustomSearch {
		/**
		 * The criterion the model copies in and out; it is the only state a TextSearch adds to its
		 * base class.
		 */
		String text;
	}

	/** The host's stored list, naming its search class for JAXB. */
	@XmlSeeAlso(TextSearch.class)
	public static class TextSearchList extends CustomSearchList {
	}

	/**
	 * Holds the criterion as a property so the entry's field and the model stay in step in both
	 * directions.
	 */
	public static class TextModel extends CustomSearchModel<TextSearch, String> {
		final StringProperty text = new SimpleStringProperty("");

		@Override
		protected TextSearch createSearch() {
			final TextSearch search = new TextSearch();
			// Takes a snapshot of the text at creation, so later typing does not change an already
			// created search.
			search.text = text.get();
			return search;
		}

		@Override
		public void setSearch(final TextSearch search) {
			// The base class takes the search first; setting text afterwards makes the bound field
			// show the stored criterion.
			super.setSearch(search);
			text.set(search.text);
		}

		@Override
		public void clear() {
			// Clearing resets only the criterion text.
			text.set("");
		}

		@Override
		public Query<String> buildQuery() {
			// The query carries nothing; the search task below answers from the text alone.
			return new Query<>() { };
		}
	}

	public static class TextEntry extends CustomSearchQueryEntry<TextModel, TextSearch, String, String> {
		TextEntry(final ECustomSearchType type, final String id, final String name, final String description, final boolean custom) {
			// The entry builds its own TextModel through this factory, and the field below binds
			// to that model's text.
			super(type, id, name, description, custom, TextModel::new);
		}

		@Override
		protected Node getQueryComponent() {
			final TextField field = new TextField();
			field.setId("CriterionField");
			// Bound both ways, so typing updates the model and setSearch updates the field.
			field.textProperty().bindBidirectional(customSearchModel.text);
			return field;
		}

		@Override
		public Task<SearchResult<String>> createSearchTask() {
			return new QuerySearchTask<String, String>(customSearchModel.buildQuery()) {
				@Override
				protected Collection<String> getData(final Query<String> query) {
					// The result is always one row, the current criterion, whatever the query
					// holds.
					return List.of(customSearchModel.text.get());
				}
			};
		}
	}

	/** The host's service: the user list is a setting of the signed-in user, the global list one of the system alone. */
	static final class TextSearchService extends CustomSearchService {
		TextSearchService(final ECustomSearchType type, final Settings settings) {
			// Both properties start from an empty TextSearchList, whose XmlSeeAlso lets JAXB store
			// TextSearch entries.
			super(type, new XMLSettingsProperty<>("search.user", "Searches", new TextSearchList()),
					new XMLSettingsProperty<>("search.global", "Searches of all", new TextSearchList()));
			// The user list goes with the user's settings and the global list with the system's,
			// which is how an elevated search reaches every user.
			settings.register(userSettingsProperty());
			settings.registerSystemWide(globalSettingsProperty());
		}

		@Override
		public CustomSearchQueryEntry<?, ?, ?, ?> createSearchQueryEntry(final CustomSearch search) {
			final TextEntry entry = new TextEntry(getSearchType(), search.getId(), search.getName(), search.getDescription(), true);
			// The cast holds because every stored search of this host is a TextSearch.
			entry.setSearch((TextSearch) search);
			return entry;
		}
	}

	private static final ObservablePrivileges PRIVILEGES = new ObservablePrivileges();
	private static final SecuritySubjectStandIn SUBJECT = new SecuritySubjectStandIn();
	private TextSearchService service;
	private Settings settings;

	@BeforeAll
	static void users() throws Exception {
		ServiceLookup.add(PRIVILEGES);
		// drwho has all three privileges, drno only ElevateSettings, and nurse none; the tests
		// expect nurse's edit actions to be disabled.
		MultipleRealmManager.addUser("drwho", "pw", EPrivilege.AdjustUserSettings.getKeyName(), EPrivilege.AdjustSystemSettings.getKeyName(),
				EPrivilege.ElevateSettings.getKeyName());
		MultipleRealmManager.addUser("drno", "pw", EPrivilege.ElevateSettings.getKeyName());
		MultipleRealmManager.addUser("nurse", "pw");
	}

	@AfterAll
	static void removeServices() {
		ServiceLookup.remove(PRIVILEGES);
	}

	@BeforeEach
	void newSettingsFolder() throws Exception {
		// A fresh folder per test keeps searches saved by one test out of the next; it must be set
		// before run creates Settings.
		System.setProperty(Settings.FOLDER_PROPERTY, Files.createTempDirectory("searches").toString());
	}

	@AfterEach
	void removeService() {
		// Also called at the start of every run, when the previous step's service may still be
		// registered.
		if (service != null) {
			ServiceLookup.remove(service);
			service = null;
		}
		SUBJECT.logout();
	}

	/** Signs the user in and starts a run: settings read, service registered, widget with the host's base entry. */
	QueryWidget<String> run(final String user, final ECustomSearchType type) throws Exception {
		// Drops the earlier service and signs out, so each run acts as a new session of the given
		// user.
		removeService();
		SUBJECT.login(new UsernamePasswordToken(user, "pw"));
		// A new Settings for the user reads what earlier runs persisted in this test's folder.
		settings = new Settings(user);
		service = new TextSearchService(type, settings);
		ServiceLookup.add(service);
		return Fx.call(() -> {
			final QueryWidget<String> widget = new QueryWidget<>();
			// The base entry is not custom and has id all, which later steps select to return to a
			// non-custom search.
			widget.addSearch(new TextEntry(type, "all", "All", "every recording", false));
			widget.selectQuery("all");
			return widget;
		});
	}

	static Button action(final QueryWidget<String> widget, final String id) {
		return (Button) widget.lookup("#" + id);
	}

	/**
	 * Looks only inside the widget's first child, where the tests expect the query component and
	 * the name and description fields.
	 */
	static void fill(final QueryWidget<String> widget, final String fieldId, final String text) {
		((TextField) widget.getChildren().get(0).lookup("#" + fieldId)).setText(text);
	}

	static List<String> names(final CustomSearchService service) {
		// Sorted, so assertions do not depend on the order of user and global searches.
		return service.getAllCustomSearches().stream().map(CustomSearch::getName).sorted().collect(Collectors.toList());
	}

	/** A search is named and saved, found again in a new run, edited, elevated to all users and deleted, as the privileges allow. */
	@Test
	void saveFindEditElevateDelete() throws Exception {
		final QueryWidget<String> first = run("drwho", ECustomSearchType.RecordingTypeSearch);
		Fx.run(() -> {
			fill(first, "CriterionField", "cardio");
			action(first, "NewSearchAction").fire();
			fill(first, "NameTextField", "Cardio");
			fill(first, "DescriptionTextField", "cardio patients");
			action(first, "SaveSearchAction").fire();
			assertEquals("Cardio", first.currentFilterProperty().get().getDisplayName(), "the new search is chosen");
		});
		// Without persisting, the second run's Settings would not find Cardio.
		settings.persist();

		final QueryWidget<String> second = run("drwho", ECustomSearchType.RecordingTypeSearch);
		// The id is taken from the service because the widget assigned it when saving.
		final String id = service.getCustomSearch("Cardio").getId();
		Fx.run(() -> {
			second.selectQuery(id);
			assertEquals("cardio", ((TextField) second.getChildren().get(0).lookup("#CriterionField")).getText(), "criterion read back");
			action(second, "EditSearchAction").fire();
			fill(second, "DescriptionTextField", "heart");
			action(second, "SaveSearchAction").fire();
			assertEquals("heart", service.getCustomSearch("Cardio").getDescription());
			assertFalse(service.isGlobalSearch(service.getCustomSearch("Cardio")));
			action(second, "ElevateSearchAction").fire();
			assertTrue(service.isGlobalSearch(service.getCustomSearch("Cardio")));
			// Elevating keeps the search's id and leaves it selected.
			assertEquals(id, second.currentFilterProperty().get().getId());
		});
		settings.persist();

		final QueryWidget<String> nurses = run("nurse", ECustomSearchType.RecordingTypeSearch);
		Fx.run(() -> {
			nurses.selectQuery(id);
			assertEquals("Cardio", nurses.currentFilterProperty().get().getDisplayName(), "elevated to all users");
			for (final String refused : List.of("NewSearchAction", "EditSearchAction", "DeleteSearchAction", "ElevateSearchAction")) {
				assertTrue(action(nurses, refused).isDisabled(), refused);
			}
		});
		SUBJECT.logout();

		SUBJECT.login(new UsernamePasswordToken("drwho", "pw"));
		// Signing drwho in enables Delete on the widget built for nurse, without a new run.
		assertFalse(Fx.call(() -> action(nurses, "DeleteSearchAction").isDisabled()));
		// Fired later because the confirmation dialog blocks; press then answers it with Yes.
		DialogDriver.later(() -> {
			action(nurses, "DeleteSearchAction").fire();
			return null;
		});
		DialogDriver.press("ConfirmDeleteCustomSearchDialog", "YesButton");
		Fx.waitForFx();
		assertEquals(List.of(), names(service));
		// After the delete the selection falls back to the base entry all.
		assertEquals("all", Fx.call(() -> nurses.currentFilterProperty().get().getId()));
	}

	/** A search elevated by drno stays for all, also when drwho's user file holds an older copy of the global list. */
	@Test
	void elevatedSearchSurvivesAnOlderCopy() throws Exception {
		run("drwho", ECustomSearchType.RecordingTypeSearch);
		// search sets the id to the name, so Cardio gets id Cardio.
		Fx.run(() -> service.elevateCustomSearch(search("Cardio")));
		settings.persist();
		run("drno", ECustomSearchType.RecordingTypeSearch);
		Fx.run(() -> service.elevateCustomSearch(search("Onco")));
		settings.persist();

		run("drwho", ECustomSearchType.RecordingTypeSearch);
		// drwho's file was persisted before drno elevated Onco, yet both global searches are
		// listed.
		assertEquals(List.of("Cardio", "Onco"), names(service));
		Fx.run(() -> service.removeCustomSearch(service.getCustomSearch("Cardio")));
		settings.persist();
		run("nurse", ECustomSearchType.RecordingTypeSearch);
		// drwho's removal of a global search reaches nurse, leaving only Onco.
		assertEquals(List.of("Onco"), names(service));
	}

	/** Two entries of one type list a saved search once; a destroyed widget no longer follows the service. */
	@Test
	void entriesOfOneTypeListASearchOnceUntilDestroyed() throws Exception {
		final QueryWidget<String> widget = run("drwho", ECustomSearchType.RecordingTypeSearch);
		Fx.run(() -> {
			// A second non-custom entry of the same type in the same widget.
			widget.addSearch(new TextEntry(ECustomSearchType.RecordingTypeSearch, "recent", "Recent", "this week", false));
			final QueryWidget<String> destroyed = new QueryWidget<>();
			destroyed.addSearch(new TextEntry(ECustomSearchType.RecordingTypeSearch, "all", "All", "every recording", false));
			// Destroyed before the save, so this widget must not get Cardio.
			destroyed.onDestroy();
			widget.selectQuery("all");
			action(widget, "NewSearchAction").fire();
			fill(widget, "NameTextField", "Cardio");
			fill(widget, "DescriptionTextField", "cardio patients");
			action(widget, "SaveSearchAction").fire();
			// Applying CSS in a scene builds the skins, which the MenuButton lookup in menu needs.
			new Scene(new VBox(widget, destroyed)).getRoot().applyCss();
			// Cardio appears once although two entries of its type are in the widget.
			assertEquals(List.of("All", "Cardio", "Recent"), menu(widget));
			assertEquals(List.of("All"), menu(destroyed));
		});
	}

	static List<String> menu(final QueryWidget<String> widget) {
		return ((MenuButton) widget.lookup("#MenuButton")).getItems().stream().map(MenuItem::getText).collect(Collectors.toList());
	}

	static TextSearch search(final String name) {
		final TextSearch search = new TextSearch();
		search.setId(name);
		search.setName(name);
		return search;
	}

	/** Discard stores nothing, a name in use is refused, and a type's maximum count refuses more searches. */
	@Test
	void discardDuplicateNameAndMaximum() throws Exception {
		// InboxSearch allows one saved search, which the last steps of this part check.
		final QueryWidget<String> widget = run("drwho", ECustomSearchType.InboxSearch);
		Fx.run(() -> {
			action(widget, "NewSearchAction").fire();
			fill(widget, "NameTextField", "Inbox");
			fill(widget, "DescriptionTextField", "mine");
			action(widget, "DiscardSearchAction").fire();
			assertEquals(List.of(), names(service));

			action(widget, "NewSearchAction").fire();
			fill(widget, "NameTextField", "Inbox");
			fill(widget, "DescriptionTextField", "mine");
			action(widget, "SaveSearchAction").fire();
			assertEquals(List.of("Inbox"), names(service));
			widget.selectQuery("all");
			assertTrue(action(widget, "NewSearchAction").isDisabled(), "InboxSearch holds one search");
		});

		final QueryWidget<String> other = run("drwho", ECustomSearchType.RecordingTypeSearch);
		Fx.run(() -> {
			// The first pass saves Inbox; the second starts another new search named Inbox and
			// leaves it unsaved.
			for (int i = 0; i < 2; i++) {
				other.selectQuery("all");
				action(other, "NewSearchAction").fire();
				fill(other, "NameTextField", "Inbox");
				fill(other, "DescriptionTextField", "mine");
				if (i == 0) {
					action(other, "SaveSearchAction").fire();
				}
			}
			// A name already in use disables Save, and a new name enables it again.
			assertTrue(action(other, "SaveSearchAction").isDisabled(), "the name is in use");
			fill(other, "NameTextField", "Inbox 2");
			assertFalse(action(other, "SaveSearchAction").isDisabled());
		});
	}
}

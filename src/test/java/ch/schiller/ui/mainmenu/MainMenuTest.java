/*
 * Each test builds a TestApplicationWindow and a MainMenu in an 800 by 600 scene on the FX thread.
 * It links the menu through the window's mainMenu field and registers the window in ServiceLookup,
 * so menu actions can close the menu through it. The window is unregistered after each test.
 * Actions made by action() record their ids in ran, so the tests can check which items ran and in
 * what order.
 */
package ch.schiller.ui.mainmenu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.testutil.Fx;
import ch.schiller.ui.workflow.TestApplicationWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.input.KeyCombination;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MainMenuTest {

    /**
     * Ids of the actions that ran, in firing order.
     */
    private final List<String> ran = new ArrayList<>();
    private TestApplicationWindow window;
    private MainMenu menu;
    private Scene scene;

    @BeforeEach
    void showMenuInWindow() {
        window = Fx.call(TestApplicationWindow::new);
        Fx.run(() -> {
            menu = new MainMenu();
            scene = new Scene(new Group(menu), 800, 600);
            // Actions that call closeMainMenu reach the menu through this field.
            window.mainMenu = menu;
        });
        // Registered outside Fx.run, after the window and menu both exist.
        ServiceLookup.add(window);
    }

    @AfterEach
    void removeWindow() {
        ServiceLookup.remove(window);
    }

    @Test
    void opensClosesAndRunsItsItemsAndToolsItems() {
        Fx.run(() -> {
            menu.addMenuItem(action("item"));
            menu.addSeparator();
            menu.addToolsItem(action("tool"));
            // The separator is added into the same container as the item added before it.
            assertSame(menu.lookup("#item").getParent(), menu.lookup(".separator").getParent());
            menu.showMenu();
            assertTrue(menu.menuShownProperty().get());
            ((Button) menu.lookup("#item")).fire();
            assertFalse(menu.menuShownProperty().get());

            menu.showMenu();
            ((Button) menu.lookup("#tool")).fire();
            assertFalse(menu.menuShownProperty().get());
            // Both the main item and the tools item ran, in firing order.
            assertEquals(Arrays.asList("item", "tool"), ran);
        });
    }

    @Test
    void acceleratorsRunItemsOnlyWhileOpen() {
        Fx.run(() -> {
            final KeyCombination key = KeyCombination.keyCombination("Shortcut+M");
            final MenuAction item = new MenuAction("item", "Item") {
                {
                    setAccelerator(key);
                    setEventHandler(e -> closeMainMenu());
                }
            };
            menu.addMenuItem(item);
            // The accelerator is not installed in the scene while the menu is closed.
            assertNull(scene.getAccelerators().get(key));
            menu.showMenu();
            // Once the menu is shown the accelerator exists, and running it runs the item's
            // handler.
            scene.getAccelerators().get(key).run();
            // the action closed the menu through the application window
            assertFalse(menu.menuShownProperty().get());
            // Closing the menu removes the accelerator again.
            assertNull(scene.getAccelerators().get(key));
        });
    }

    /**
     * Builds an item whose id and text are both id and whose handler appends id to ran.
     */
    private MenuAction action(final String id) {
        return new MenuAction(id, id) {
            {
                setEventHandler(e -> ran.add(id));
            }
        };
    }
}

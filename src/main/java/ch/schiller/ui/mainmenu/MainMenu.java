/*
 * Slide-out main menu built as an unmanaged group. It has a clickable header (bar icon, image,
 * title), a side panel with menu entries and a bottom tools row, and a dimming overlay over the
 * scene. toggleMenu drives every change: it stops the running timeline and adds or removes the
 * actions' accelerators on the scene. It then prepares a 200 ms open or close animation that
 * slides the header button by the menu width, collapses or restores the icon and fades the
 * overlay, and finally flips menuShown and plays. All added actions go into one observable list,
 * which the accelerator handling walks.
 */
package ch.schiller.ui.mainmenu;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;

import java.net.URL;

import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.application.ConditionalFeature;
import javafx.application.Platform;
import javafx.beans.Observable;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.css.PseudoClass;
import javafx.event.ActionEvent;
import javafx.geometry.Pos;
import javafx.scene.CacheHint;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.effect.ColorAdjust;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Rectangle;
import javafx.util.Duration;

import org.controlsfx.control.action.Action;

public class MainMenu extends Group {
	/**
	 * Set on the header and panel when opening starts, and cleared only when the close animation
	 * finishes.
	 */
	private static final PseudoClass OPEN = PseudoClass.getPseudoClass("open");

	/**
	 * A single timeline is reused; each toggle replaces its key frames and its finish handler.
	 */
	private final Timeline timeline;

	private final Group headerPane;
	private final BorderPane menu;
	private final VBox menuItemList;
	private final HBox toolsItemList;
	private final Node schillerButton;
	private final Rectangle overlay;
	private final Label header;
	private final Label menuIcon;

	/**
	 * Flips at the start of a toggle, not when the animation ends.
	 */
	private final BooleanProperty menuShown = new SimpleBooleanProperty(false);

	/**
	 * The extractor makes the list report an update whenever an action's visible property changes.
	 */
	private final ObservableList<MenuAction> actions = FXCollections
			.observableArrayList(action -> new Observable[] { action.visibleProperty() });

	public MainMenu() {
		this(MainMenu.class.getResource("/ch/schiller/ui/mainmenu/startbutton2.png"));
	}

	public MainMenu(URL imageUrl) {
		// Not laid out by the parent; all children are placed through the bindings below.
		setManaged(false);
		timeline = new Timeline();
		timeline.setCycleCount(1);

		ImageView schillerImage = new ImageView(imageUrl.toString());
		schillerImage.setId("SchillerButton");

		menuIcon = SchillerIconViewFactory.createGlyph(ESchillerIcon.BARS);
		menuIcon.getStyleClass().add("mainmenu-icon");

		schillerButton = new HBox(menuIcon, schillerImage);
		header = new Label(I18N.translate(MainMenu.class, "MainMenu.Title"));
		// The header sits just left of the button. Its width follows the menu width W, so when
		// closed (button at 0) it lies at -W, off to the left. When open (button at W) it lies at
		// 0.
		header.layoutXProperty().bind(schillerButton.layoutXProperty().subtract(header.widthProperty()));
		header.getStyleClass().add("mainlabel");
		headerPane = new Group(header, schillerButton);
		headerPane.getStyleClass().add("mainmenu-header");

		headerPane.setOnMouseClicked(e -> toggleMenu());

		menu = new BorderPane();
		menu.getStyleClass().add("mainmenu-bar");
		// Hidden until an open animation begins.
		menu.setVisible(false);
		menuItemList = new VBox();
		menuItemList.getStyleClass().add("menu-item-list");
		menuItemList.setFillWidth(true);
		menu.setCenter(menuItemList);
		toolsItemList = new HBox();
		toolsItemList.getStyleClass().add("tools-item-list");
		toolsItemList.setAlignment(Pos.CENTER);
		menu.setBottom(toolsItemList);

		// Zero-sized until opening sizes it to the scene; clicking it closes the menu.
		overlay = new Rectangle(0, 0);
		overlay.setOpacity(0);
		overlay.setVisible(false);
		overlay.setOnMouseClicked(e -> toggleMenu());

		// Same scheme as the header: the panel sits at -W when closed and slides to 0 as the
		// button moves to W.
		menu.layoutXProperty().bind(schillerButton.layoutXProperty().subtract(menu.widthProperty()));
		menu.layoutYProperty().bind(header.heightProperty());
		header.prefWidthProperty().bind(menu.widthProperty());

		// Child order sets stacking: the overlay is lowest and the header is on top.
		getChildren().addAll(overlay, menu, headerPane);

		addHeaderHoverEffect();
	}

	public final void showMenu() {
		// Does nothing if the menu is already open; hideMenu mirrors this.
		if (menuShown.get()) {
			return;
		}
		toggleMenu();
	}

	public final void hideMenu() {
		if (!menuShown.get()) {
			return;
		}
		toggleMenu();
	}

	protected final ObservableList<MenuAction> getActions() {
		return actions;
	}

	public final void addMenuItem(MenuAction action) {
		actions.add(action);
		// Entries appear in the order they are added.
		menuItemList.getChildren().add(createMenuEntry(action));
	}

	public final void addToolsItem(MenuAction action) {
		actions.add(action);
		toolsItemList.getChildren().add(createToolsEntry(action));
	}

	public final void addBottomMenuItem(MenuAction action) {
		actions.add(action);
		Button button = createMenuEntry(action);
		// Added directly to this group, so the item is not hidden with the panel. It slides with
		// the same binding and, when closed, sits off to the left. For example, with a menu height
		// of 600 and a button height of 40, its y is 550, 10 px above the panel bottom.
		button.layoutXProperty().bind(schillerButton.layoutXProperty().subtract(menu.widthProperty()));
		button.layoutYProperty().bind(menu.heightProperty().subtract(button.heightProperty()).subtract(10));
		button.prefWidthProperty().bind(menu.widthProperty());
		button.setFocusTraversable(false);
		getChildren().add(button);
	}

	public final void addSeparator() {
		Region separator = new Region();
		separator.getStyleClass().add("separator");
		menuItemList.getChildren().add(separator);
	}

	public final DoubleProperty prefHeightProperty() {
		return menu.prefHeightProperty();
	}

	public final ReadOnlyBooleanProperty menuShownProperty() {
		return menuShown;
	}

	public void toggleMenu() {
		// Stopping first lets a toggle during a running animation start the new one from the
		// current values.
		timeline.stop();

		if (menuShown.get()) {
			deregisterAcceleratorKeys();
			setupMenuCloseAnimation();
		}
		else {
			registerAcceleratorKeys();
			setupMenuOpenAnimation();
		}
		menuShown.set(!menuShown.get());
		timeline.play();
	}

	private void registerAcceleratorKeys() {
		// Accelerators exist only while the menu is open and only when the group is in a scene.
		// Actions whose accelerator is null at opening time are skipped.
		Scene scene = sceneProperty().get();
		if (scene != null) {
			for (MenuAction action : actions) {
				if (action.getAccelerator() != null) {
					// Putting into the scene's map replaces any runnable already bound to the same
					// key combination.
					scene.getAccelerators().put(action.getAccelerator(),
							() -> action.handle(new ActionEvent(action, null)));
				}
			}
		}
	}

	private void deregisterAcceleratorKeys() {
		Scene scene = sceneProperty().get();
		if (scene != null) {
			// Removal is by key combination, so any other runnable bound to the same keys is
			// removed as well.
			actions.stream().map(Action::getAccelerator).forEach(scene.getAccelerators()::remove);
		}
	}

	private void setupMenuOpenAnimation() {
		// The overlay is sized to the scene at the moment of opening and is not resized
		// afterwards.
		overlay.setWidth(getScene().getWidth());
		overlay.setHeight(getScene().getHeight());

		// The target is the menu width as read now, so a later change in width does not change the
		// running animation.
		final KeyValue kv = new KeyValue(schillerButton.layoutXProperty(), menu.widthProperty().get(),
				Interpolator.EASE_BOTH);
		final KeyValue kv2 = new KeyValue(menuIcon.maxWidthProperty(), 0, Interpolator.EASE_BOTH);
		final KeyValue kv3 = new KeyValue(menuIcon.minWidthProperty(), 0, Interpolator.EASE_BOTH);
		final KeyValue overlayKv = new KeyValue(overlay.opacityProperty(), 0.5, Interpolator.LINEAR);
		final KeyFrame kf = new KeyFrame(Duration.millis(200), kv, kv2, kv3, overlayKv);

		timeline.getKeyFrames().setAll(kf);
		// Caching stays on only for the slide; at its end the collapsed icon is also hidden.
		timeline.setOnFinished(e -> {
			menuIcon.setVisible(false);
			menu.setCache(false);
			menu.setCacheHint(CacheHint.DEFAULT);
		});

		headerPane.pseudoClassStateChanged(OPEN, true);
		overlay.setVisible(true);
		menu.setVisible(true);
		// Bitmap caching with the SPEED hint keeps the panel cheap to move during the animation.
		menu.setCache(true);
		menu.setCacheHint(CacheHint.SPEED);
		menu.pseudoClassStateChanged(OPEN, true);
		// Pinning min and max to the preferred width makes the icon shrink from its full width
		// down to 0.
		menuIcon.maxWidthProperty().set(menuIcon.getPrefWidth());
		menuIcon.minWidthProperty().set(menuIcon.getPrefWidth());
	}

	private void setupMenuCloseAnimation() {
		final KeyValue moveKv = new KeyValue(schillerButton.layoutXProperty(), 0, Interpolator.EASE_BOTH);
		final KeyValue moveKv2 = new KeyValue(menuIcon.maxWidthProperty(), menuIcon.getPrefWidth(),
				Interpolator.EASE_BOTH);
		final KeyValue moveKv3 = new KeyValue(menuIcon.minWidthProperty(), menuIcon.getPrefWidth(),
				Interpolator.EASE_BOTH);
		final KeyValue overlayKv = new KeyValue(overlay.opacityProperty(), 0, Interpolator.LINEAR);
		final KeyFrame kf = new KeyFrame(Duration.millis(200), moveKv, moveKv2, moveKv3, overlayKv);

		timeline.getKeyFrames().setAll(kf);
		// Hiding waits for the finish, so the panel and overlay stay visible while sliding out and
		// fading.
		timeline.setOnFinished(e -> {
			overlay.setVisible(false);
			menu.setVisible(false);
			headerPane.pseudoClassStateChanged(OPEN, false);
			menu.pseudoClassStateChanged(OPEN, false);
		});

		// The icon must be visible before it grows back to its preferred width.
		menuIcon.setVisible(true);
		menu.setCache(true);
		menu.setCacheHint(CacheHint.SPEED);
	}

	private Button createMenuEntry(MenuAction action) {
		Button menuEntry = new Button();
		menuEntry.setId(action.getId());
		menuEntry.graphicProperty().bind(action.graphicProperty());
		menuEntry.textProperty().bind(action.textProperty());
		menuEntry.setOnAction(e -> {
			// The menu starts closing, and the accelerators are removed, before the action runs.
			toggleMenu();
			action.handle(e);
		});
		// Dropping the "button" style class removes default button styling so the mainmenu-item
		// class controls the look.
		menuEntry.getStyleClass().remove("button");
		menuEntry.getStyleClass().add("mainmenu-item");
		menuEntry.setMaxWidth(Integer.MAX_VALUE);
		// A disabled action hides its menu entry, whereas a tools entry is shown disabled. Binding
		// managed to visible makes hidden entries take no space.
		menuEntry.visibleProperty().bind(action.visibleProperty().and(action.disabledProperty().not()));
		menuEntry.managedProperty().bind(menuEntry.visibleProperty());
		return menuEntry;
	}

	private Button createToolsEntry(MenuAction action) {
		Button menuEntry = new Button();
		menuEntry.setId(action.getId());
		menuEntry.graphicProperty().bind(action.graphicProperty());
		menuEntry.setOnAction(e -> {
			toggleMenu();
			action.handle(e);
		});
		menuEntry.getStyleClass().remove("button");
		menuEntry.getStyleClass().add("mainmenu-tools-item");
		menuEntry.setMaxWidth(Integer.MAX_VALUE);
		menuEntry.disableProperty().bind(action.disabledProperty());
		menuEntry.visibleProperty().bind(action.visibleProperty());
		menuEntry.managedProperty().bind(menuEntry.visibleProperty());
		return menuEntry;
	}

	private void addHeaderHoverEffect() {
		// The hover brightening is only added on platforms without touch input.
		if (!Platform.isSupported(ConditionalFeature.INPUT_TOUCH)) {
			ColorAdjust effect = new ColorAdjust();
			effect.setBrightness(0.4);

			headerPane.addEventHandler(MouseEvent.MOUSE_ENTERED, event -> {
				schillerButton.setEffect(effect);
				header.setEffect(effect);
			});

			headerPane.addEventHandler(MouseEvent.MOUSE_EXITED, event -> {
				schillerButton.setEffect(null);
				header.setEffect(null);
			});
		}
	}
}

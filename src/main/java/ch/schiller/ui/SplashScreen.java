package ch.schiller.ui;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.deviceinfo.IDeviceInfo;

import javafx.beans.property.StringProperty;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

/**
 * The Main splash screen shows a nice picture while loading the application.
 * <p>
 * This screen can be installed to any stage.
 */
public final class SplashScreen {

  private final Scene scene;
  private final Label messageLabel;

  /**
   * Instantiates a new main splash screen with the specified size using the default image resource.
   * 
   * @param screenWidth
   *          the screen width.
   * @param screenHeight
   *          the screen height.
   */
  public SplashScreen(int screenWidth, int screenHeight) {
    // The default image is read from the classpath, next to this class.
    this(screenWidth, screenHeight, new Image(SplashScreen.class.getResource("/ch/schiller/ui/splash.png").toExternalForm()));
  }

  /**
   * Instantiates a new main splash screen with the specified size using the provided image resource.
   * 
   * @param screenWidth
   *          the screen width.
   * @param screenHeight
   *          the screen height.
   * @param splashImage
   *          the image resource.
   */
  public SplashScreen(int screenWidth, int screenHeight, Image splashImage) {

    ImageView splashImageView = new ImageView(splashImage);

    StackPane splashPane = new StackPane();
    splashPane.getStyleClass().add("splash");
    splashPane.getChildren().add(splashImageView);

    Label versionLabel = new Label(getApplicationVersion());
    versionLabel.getStyleClass().add("version-info");
    splashPane.getChildren().add(versionLabel);

    // Without a device info service the version is treated as not final, so the demo notice is
    // shown.
    if (!isFinalVersion()) {
      Label demoLabel = new Label(I18N.translate(SplashScreen.class, "splash.forDemoPurposesOnly"));
      demoLabel.getStyleClass().add("demo-only-info");
      splashPane.getChildren().add(demoLabel);
    }

    messageLabel = new Label();
    messageLabel.getStyleClass().add("message-label");
    splashPane.getChildren().add(messageLabel);

    ImageView userManualImage = new ImageView(getClass().getResource("/ch/schiller/ui/usermanual96.png").toExternalForm());
    userManualImage.getStyleClass().add("usermanual-icon");
    // Unmanaged, so the StackPane does not center it and the layout coordinates below apply.
    userManualImage.setManaged(false);
    // Bottom-right corner with a 10 px margin for a 96 px icon. Example: 1280 x 800 gives a
    // position of (1174, 694).
    userManualImage.setLayoutX(screenWidth - 10 - 96);
    userManualImage.setLayoutY(screenHeight - 10 - 96);

    splashPane.getChildren().add(userManualImage);

    scene = new Scene(splashPane, screenWidth, screenHeight);
    scene.getStylesheets().add("/styles/splash.css");
    // No scene fill, so only what the pane draws is visible.
    scene.setFill(null);
  }

  /**
   * Returns a property, for which the message may be specified.
   * 
   * @return the message property.
   */
  public StringProperty messageProperty() {
    return messageLabel.textProperty();
  }

  private String getApplicationVersion() {
    // Shows a "not available" text when no device info service is registered.
    return ServiceLookup.lookupOptional(IDeviceInfo.class)
        .map(info -> I18N.translate(SplashScreen.class, "splash.version.format", info.getDeviceModel(), info.getVersion().getVersionName(),
            String.valueOf(info.getVersion().getVersionId())))
        .orElse(I18N.translate(SplashScreen.class, "splash.version.notavailable"));
  }

  private boolean isFinalVersion() {
    return ServiceLookup.lookupOptional(IDeviceInfo.class).map(info -> info.getVersion().isFinal()).orElse(Boolean.FALSE);
  }

  public void show(Stage stage) {
    // Replaces any scene the stage already shows.
    stage.setScene(scene);
    stage.show();
  }

}

/*
 * Warns that the battery is empty and counts down to a forced shutdown. A Timeline lowers
 * secondsToShutdown from 20 to 0, and the dialog text is bound to that counter. If the countdown
 * runs to its end, IShutdown.shutdown(true) is called. show() opens the dialog only while the
 * battery service reports the battery as empty. A listener on that same flag calls hide() once the
 * flag turns false, which stops the countdown before it can finish. hide() needs a preceding
 * show(), because it uses and then clears the dialog reference.
 */
package ch.schiller.fx.components.dialog;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.services.IShutdown;
import ch.schiller.services.spi.battery.IBatteryStateService;
import ch.schiller.ui.FTDialog;

import java.util.Objects;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.stage.Modality;
import javafx.util.Duration;

public final class UndervoltageShutdownDialog {

  private static final Duration SHUTDOWN_DELAY = Duration.seconds(20);

  /**
   * Holds the remaining whole seconds. It is driven only by the countdown timeline and read by the
   * dialog's text binding.
   */
  private final IntegerProperty secondsToShutdown = new SimpleIntegerProperty();

  private final Timeline countdown;

  private final IBatteryStateService batteryStateService;
  /**
   * Set by each show() and cleared by hide(), so it refers to the dialog of the current warning
   * only.
   */
  private FTDialog underVoltageDialog;

  public UndervoltageShutdownDialog(IBatteryStateService batteryStateService) {
    this.batteryStateService = batteryStateService;

    // The counter is interpolated from 20 at time zero to 0 at 20 s. Halfway, at 10 s, it holds
    // 10, so the bound text ticks down once per second.
    var start = new KeyFrame(Duration.ZERO, new KeyValue(secondsToShutdown, SHUTDOWN_DELAY.toSeconds()));
    var end = new KeyFrame(SHUTDOWN_DELAY, new KeyValue(secondsToShutdown, 0));
    countdown = new Timeline(start, end);

    // The handler runs only when the timeline reaches its end; countdown.stop() in hide() does not
    // fire onFinished, so a recovered battery cancels the shutdown.
    countdown.setOnFinished(event -> {
      ServiceLookup.lookup(IShutdown.class).shutdown(true);
    });
  }

  public void show() {
    underVoltageDialog = new FTDialog(I18N.translate(UndervoltageShutdownDialog.class, "undervoltageShutdownDialog.Title"), null, Alert.AlertType.ERROR, "UndervoltageDialog");
    var contentText = I18N.translate(UndervoltageShutdownDialog.class, "undervoltageShutdownDialog.Text");
    // The translated text is the format pattern, and secondsToShutdown is its only argument, so
    // the content text is re-formatted on every counter change.
    underVoltageDialog.getDialogPane().contentTextProperty().bind(Bindings.format(contentText, secondsToShutdown));
    // Modality.NONE leaves the rest of the UI usable while the warning is visible.
    underVoltageDialog.initModality(Modality.NONE);

    // The listener is attached before the flag is checked. If the battery turns out not to be
    // empty, it is detached again, so it stays registered only while a warning is displayed.
    ChangeListener<Boolean> changeListener = new CloseDialogListener();
    batteryStateService.batteryEmptyProperty().addListener(changeListener);

    if(batteryStateService.batteryEmptyProperty().get()) {
      underVoltageDialog.show();
      countdown.play();
    } else {
      batteryStateService.batteryEmptyProperty().removeListener(changeListener);
    }

  }

  public void hide() {
    countdown.stop();

    underVoltageDialog.setResult(ButtonType.CANCEL);
    underVoltageDialog = null;
  }

  //-----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

  private final class CloseDialogListener implements ChangeListener<Boolean> {
    @Override
    public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
      // Objects.equals tolerates a null newValue. Only a change to false closes the warning, while
      // a change to true is ignored.
      if(Objects.equals(newValue, Boolean.FALSE)) {
        // hide() is posted to the FX application thread rather than run inside the listener
        // callback.
        Platform.runLater(UndervoltageShutdownDialog.this::hide);
        // Each show() registers a new listener, so this one unregisters itself after its single
        // use.
        batteryStateService.batteryEmptyProperty().removeListener(this);
      }
    }
  }
}

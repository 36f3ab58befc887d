/*
 * Battery indicator icon for the header, driven by the battery state service. Each state maps to a
 * glyph. Empty additionally starts an endless blink of the whole pane's opacity and sets the empty
 * pseudo-class. Every other state stops the blink, restores full opacity and clears the
 * pseudo-class. The constructor registers the listener and then applies the current state once.
 */
package ch.schiller.ui.header;

import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconView;
import ch.schiller.services.spi.battery.EBatteryState;
import ch.schiller.services.spi.battery.IBatteryStateService;

import javafx.animation.Animation;
import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.value.ChangeListener;
import javafx.css.PseudoClass;
import javafx.geometry.Pos;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

public final class BatteryInfo extends StackPane implements IHeaderInfo {

    /**
     * Lets stylesheets restyle the pane while the battery is empty.
     */
    private static final PseudoClass STATE_EMPTY = PseudoClass.getPseudoClass("empty");

    private final Timeline blinkAnimation;
    private final SchillerIconView batteryIcon;


    public BatteryInfo(final IBatteryStateService batteryStateService) {

        super();

        // This glyph is replaced at once by the initial update at the end of the constructor.
        batteryIcon = new SchillerIconView(ESchillerIcon.BATTERY_EMPTY);

        // Built once and reused; it animates this pane's opacity, not just the icon's.
        blinkAnimation = createBlinker();

        getStyleClass().add("battery-info");
        setAlignment(Pos.CENTER);

        getChildren().add(batteryIcon);

        //Listen for battery info changes and display info in UI
        batteryStateService.batteryStateProperty().addListener((ChangeListener<EBatteryState>) (observable, oldValue, newValue) -> updateBatteryInfoLabel(newValue));
        // The listener reacts only to later changes, so this call shows the state at construction
        // time.
        updateBatteryInfoLabel(batteryStateService.batteryStateProperty().get()); // initially update
    }


    private void updateBatteryInfoLabel(final EBatteryState batState) {
        // Precondition: batState must not be null, because switching on a null enum throws
        // NullPointerException.
        switch (batState) {
            case Mains:
                stopEmptyBatteryAnimation();
                batteryIcon.setGlyphIcon(ESchillerIcon.PLUG);
                break;
            case Charging:
                stopEmptyBatteryAnimation();
                batteryIcon.setGlyphIcon(ESchillerIcon.BATTERY_BOLT);
                break;
            case Full:
                stopEmptyBatteryAnimation();
                batteryIcon.setGlyphIcon(ESchillerIcon.BATTERY_FULL);
                break;
            case High:
                stopEmptyBatteryAnimation();
                batteryIcon.setGlyphIcon(ESchillerIcon.BATTERY_THREE_QUARTERS);
                break;
            case Medium:
                stopEmptyBatteryAnimation();
                batteryIcon.setGlyphIcon(ESchillerIcon.BATTERY_HALF);
                break;
            case Low:
                stopEmptyBatteryAnimation();
                batteryIcon.setGlyphIcon(ESchillerIcon.BATTERY_ONE_QUARTER);
                break;
            case Empty:
                startEmptyBatteryAnimation();
                batteryIcon.setGlyphIcon(ESchillerIcon.BATTERY_EMPTY);
                break;
            // Any state not listed above shows the empty glyph without blinking.
            default:
                stopEmptyBatteryAnimation();
                batteryIcon.setGlyphIcon(ESchillerIcon.BATTERY_EMPTY);
                break;
        }

    }

    private void stopEmptyBatteryAnimation() {
        blinkAnimation.stop();
        // stop() leaves opacity at its last keyframe value, possibly 0, so it is reset to keep the
        // icon visible.
        setOpacity(1.0);
        pseudoClassStateChanged(STATE_EMPTY, false);
    }

    private void startEmptyBatteryAnimation() {
        // Repeated Empty updates would otherwise restart the blink from its first frame and break
        // its rhythm.
        if(blinkAnimation.getStatus() != Timeline.Status.RUNNING) {
            pseudoClassStateChanged(STATE_EMPTY, true);
            blinkAnimation.playFromStart();
        }
    }

    private Timeline createBlinker() {
        // With DISCRETE interpolation opacity jumps rather than fades: it is 1 from 0 to 0.5 s, 0
        // from 0.5 to 1 s, and the cycle repeats every second.
        final Timeline blink = new Timeline(
                new KeyFrame(Duration.seconds(0),
                        new KeyValue(opacityProperty(), 1, Interpolator.DISCRETE)),
                new KeyFrame(Duration.seconds(0.5),
                        new KeyValue(opacityProperty(), 0, Interpolator.DISCRETE)),
                new KeyFrame(Duration.seconds(1),
                        new KeyValue(opacityProperty(), 1, Interpolator.DISCRETE)));
        blink.setCycleCount(Animation.INDEFINITE);

        return blink;
    }
}

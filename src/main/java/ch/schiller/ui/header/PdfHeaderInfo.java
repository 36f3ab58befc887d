/*
 * Shows the state of PDF exports as a stack of overlays. The base icon fades in a loop while
 * exportRunning is true. An error glyph appears bottom-left while hasFailedExports holds, a check
 * appears when the queue is empty and nothing is running, and the queue size appears bottom-right.
 * Each overlay is bound, so it follows the list and flags without manual updates. Callers drive
 * the animation through exportRunningProperty.
 */
package ch.schiller.ui.header;

import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconView;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;

import javafx.animation.Animation;
import javafx.animation.FadeTransition;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

public final class PdfHeaderInfo extends StackPane implements IHeaderInfo {

    /**
     * Fade loop on syncIcon, played while an export runs.
     */
    private final Animation saveAnimation;

    private final Node syncIcon;

    private final BooleanProperty exportRunning = new SimpleBooleanProperty();

    public PdfHeaderInfo(
            final ObservableList<Recording> exportQueue,
            final BooleanBinding hasFailedExports) {
        getStyleClass().add("pdf-header-info");
        this.syncIcon = new SchillerIconView(ESchillerIcon.PDF_PAGE);
        // Created after syncIcon is assigned, because the fade targets that node.
        this.saveAnimation = createSaveAnimation();

        getChildren().add(syncIcon);
        // Reacts only to changes; the property starts false, so no animation runs at first.
        exportRunning.addListener((ChangeListener<Boolean>) (observable, oldVal, newVal) -> animateIcon(newVal));

        final Node errorFlag = SchillerIconViewFactory.createGlyph(ESchillerIcon.TIMES_CIRCLE);
        errorFlag.getStyleClass().add("sync-errors");
        errorFlag.visibleProperty().bind(hasFailedExports);
        StackPane.setAlignment(errorFlag, Pos.BOTTOM_LEFT);
        getChildren().add(errorFlag);

        final Node allSyncedIcon = SchillerIconViewFactory.createGlyph(ESchillerIcon.CHECK);
        allSyncedIcon.getStyleClass().add("all-synced");
        // Visible only with an empty queue and no running export; for example, an empty queue
        // while the last export is still running keeps the check hidden.
        allSyncedIcon.visibleProperty().bind(Bindings.isEmpty(exportQueue).and(exportRunning.not()));
        getChildren().add(allSyncedIcon);

        final Label syncCount = new Label();
        syncCount.getStyleClass().add("sync-count");
        syncCount.visibleProperty().bind(Bindings.isEmpty(exportQueue).not());
        // Shows the live queue size, for example "3" for three queued recordings; hidden when the
        // queue is empty.
        syncCount.textProperty().bind(Bindings.size(exportQueue).asString());
        StackPane.setAlignment(syncCount, Pos.BOTTOM_RIGHT);
        getChildren().add(syncCount);
    }

    public BooleanProperty exportRunningProperty() {
        return exportRunning;
    }

    private void animateIcon(boolean animate) {
        if (animate) {
            this.saveAnimation.playFromStart();
        } else {
            this.saveAnimation.stop();
            // Stopping leaves the icon at whatever opacity the fade had reached, so it is reset to
            // full.
            this.syncIcon.setOpacity(1d);
        }
    }

    /**
     * Fades from 1.0 to 0.5 over 300 ms and repeats without end; autoReverse stays off, so each
     * cycle jumps back to full opacity.
     */
    private Animation createSaveAnimation() {
        final FadeTransition fadeTransition
                = new FadeTransition(Duration.millis(300), syncIcon);
        fadeTransition.fromValueProperty().set(1);
        fadeTransition.toValueProperty().set(0.5);
        fadeTransition.setCycleCount(Animation.INDEFINITE);
        return fadeTransition;
    }

}

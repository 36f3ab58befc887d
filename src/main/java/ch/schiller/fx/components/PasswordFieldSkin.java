/*
 * Skins a PasswordField with an eye icon at its right edge: holding a press or touch on it shows
 * the plain text, and releasing masks it again. While masked, a character just typed stays
 * readable for 500 milliseconds. replaceText records which index to reveal, and maskText reveals
 * it and schedules a task on TaskScheduler. That task clears the index and then, on the FX thread,
 * calls reloadText to redraw the mask, which toggling the icon also does.
 */
package ch.schiller.fx.components;

import ch.schiller.commons.Strings;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.services.TaskScheduler;

import javafx.scene.control.skin.TextFieldSkin;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.Cursor;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;

/**
 * Adds an Icon to a password field which allows to show the typed password
 */
public class PasswordFieldSkin extends TextFieldSkin {
    
    /**
     * True if the password shall be displayed else false
     */
    private final BooleanProperty showPassword = new SimpleBooleanProperty();
    
    /**
     * the pane holding the icon to make the password visible
     */
    private final Pane unmanagedIconPane = new Pane();
    
    /**
     * the index of the character to display for 500 millis after the user has typed it
     */
    private int visibleCharIdx;
    
    /**
     * a task that will hide the typed character after 500 millis
     */
    private ScheduledFuture<?> hideTypedCharacterTask;

    public PasswordFieldSkin(PasswordField passwordField) {
        super(passwordField); 
        
        unmanagedIconPane.setManaged(false);
        // The icon is hidden for empty text and for text of exactly eight mask characters, the
        // same text that maskText and reloadText never reveal.
        unmanagedIconPane.visibleProperty().bind(getSkinnable().textProperty().isNotEmpty().and(getSkinnable().textProperty().isNotEqualTo("\u25cf\u25cf\u25cf\u25cf\u25cf\u25cf\u25cf\u25cf")));
        
        getChildren().add(unmanagedIconPane);
        
        Label iconLabel = new Label(null, ESchillerIcon.EYE.createIconLabel());
        iconLabel.graphicProperty().bind(Bindings.when(showPassword).then(ESchillerIcon.EYE_DISABLED.createIconLabel()).otherwise(ESchillerIcon.EYE.createIconLabel()));
        iconLabel.fontProperty().bind(getSkinnable().fontProperty());
        iconLabel.getStyleClass().add("icon-label");        
        
        BorderPane iconPane = new BorderPane(iconLabel);
        iconPane.getStyleClass().add("icon-pane");
        iconPane.prefWidthProperty().bind(unmanagedIconPane.widthProperty());
        iconPane.prefHeightProperty().bind(unmanagedIconPane.heightProperty());
        
        iconPane.setCursor(Cursor.HAND);

        // showPassword changes through Platform.runLater, so it and the reloadText it triggers run
        // on the FX thread after the current event has been handled.
        iconPane.setOnMousePressed(event -> Platform.runLater(() -> showPassword.set(true)));
        iconPane.setOnMouseReleased(event -> Platform.runLater(() -> showPassword.set(false)));
        iconPane.setOnTouchPressed(event -> Platform.runLater(() -> showPassword.set(true)));
        iconPane.setOnTouchReleased(event -> Platform.runLater(() -> showPassword.set(false)));
        unmanagedIconPane.getChildren().add(iconPane);
        showPassword.addListener((obs, oldValue, newValue) -> reloadText());
    }
    
    /**
     * @return a boolean property indicating whether the icon is visible or not
     */
    public BooleanProperty iconPaneVisibleProperty() {
        return unmanagedIconPane.visibleProperty();
    }
    
    @Override
    public void replaceText(int start, int end, String text) {
        // Only a single character typed while masked is revealed. Null text, pastes, deletions and
        // any edit made while the text is shown set the index to -1, so nothing is revealed.
        if(text != null && text.length() == 1 && !showPassword.get()) {
            cancelHideCharacterTask();
            this.visibleCharIdx = start;
        } else {
            this.visibleCharIdx = -1;
        }
        
        super.replaceText(start, end, text);
    }
    
    protected String maskText(String text) {
        // showPassword is still null if this runs during the superclass constructor, before this
        // class's field initializers have run.
        if(showPassword != null && showPassword.get()) {
            return text;
        }

        int length = text.length();
        StringBuilder maskBuilder = new StringBuilder(length);
        for (int idx = 0; idx < length; ++idx) {
            // Each masking pass that reaches the revealed index restarts the 500 ms timer, so the
            // earlier task is cancelled first.
            if(idx == visibleCharIdx && !"\u25cf\u25cf\u25cf\u25cf\u25cf\u25cf\u25cf\u25cf".equals(text)) {
                cancelHideCharacterTask();
                maskBuilder.append(text.charAt(idx));
                // The task runs off the FX thread: it clears the shared index and handle directly,
                // then redraws through Platform.runLater.
                hideTypedCharacterTask = TaskScheduler.getInstance().schedule(() -> {
                            visibleCharIdx = -1;
                            hideTypedCharacterTask = null;
                            Platform.runLater(this::reloadText);
                    }, 500, TimeUnit.MILLISECONDS);
            } else {
                maskBuilder.append('\u25CF');
            }
        }
        return maskBuilder.toString();
    }
    
    @Override
    protected void layoutChildren(double x, double y, double width, double height) {
        // The text area ends before the icon while it is visible.
        super.layoutChildren(x, y, width - (unmanagedIconPane.isVisible() ? unmanagedIconPane.getWidth() : 0), height);
        // The icon goes into a square whose side is the field height, flush with the right edge.
        layoutInArea(unmanagedIconPane, getSkinnable().getWidth()-getSkinnable().getHeight(),0,
                getSkinnable().getHeight(), getSkinnable().getHeight(), 0, HPos.RIGHT, VPos.CENTER);
    }
    
    private void cancelHideCharacterTask() {
        if(hideTypedCharacterTask != null) {
            hideTypedCharacterTask.cancel(true);
            hideTypedCharacterTask = null;
        }
    }
    
    /**
     * Setting the same string fires no change, so the text is cleared and set back. This makes the
     * skin mask it again with the current showPassword and revealed index, and the caret then goes
     * to the end. Blank text and the eight-mask-character text are left as they are.
     */
    private void reloadText() {
        String text = getSkinnable().getText();
        if(Strings.isNotBlank(text) && !"\u25cf\u25cf\u25cf\u25cf\u25cf\u25cf\u25cf\u25cf".equals(text)) {
            getSkinnable().setText("");
            getSkinnable().setText(text);
            getSkinnable().positionCaret(text.length());
        }
    }
}

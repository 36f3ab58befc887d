/*
 * Holds process-wide on-screen keyboard state in one lazily created instance: whether the keyboard
 * is active, and which node shows it.
 */
package ch.schiller.ui;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;

public final class Keyboard {

    public static final String NUMERIC_FLAG = "Numeric";
    public static final String TEXT_FLAG = "Text";
    public static final String START_WITH_CAPITAL_FLAG = "StartWithCapital";
    public static final String DEFAULT_ENABLE_SYMBOL = "DefaultEnableSymbol";
    public static final String DEFAULT_ENABLE_CTRL = "DefaultEnableCtrl";

    /**
     * Created on the first getInstance call; the method is synchronized so that concurrent first
     * calls share one instance.
     */
    private static Keyboard instance = null;
    /**
     * Active by default.
     */
    private final BooleanProperty onScreenKeyboardActiveProperty = new SimpleBooleanProperty(true);
    /**
     * Empty until setKeyboardNode is called, so getKeyboardNode may return null.
     */
    private final ObjectProperty<Node> keyboardNode = new SimpleObjectProperty<>();
    
    private Keyboard() {
        // nothing to do
    }

    public static synchronized Keyboard getInstance() {
        if (instance == null) {
            instance = new Keyboard();
        }
        return instance;
    }

    public Node getKeyboardNode() {
        return keyboardNode.get();
    }

    public void setKeyboardNode(Node node) {
        keyboardNode.set(node);
    }

    public boolean isOnScreenKeyboardActive() {
        return onScreenKeyboardActiveProperty.get();
    }

    public void setOnScreenKeyboardActive(boolean active) {
        onScreenKeyboardActiveProperty.set(active);
    }

    public BooleanProperty onScreenKeyboardActiveProperty() {
        return onScreenKeyboardActiveProperty;
    }
}

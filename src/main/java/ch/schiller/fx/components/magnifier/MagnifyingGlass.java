/*
 * Shows a borderless, always-on-top circular window that holds a MagnifyingGlassView of a target
 * node. setNodeToMagnify moves mouse and scroll event filters from the previous node to the new
 * one, and from then on those filters drive everything. Entering the node shows the window and
 * refreshes the image, and leaving hides it. Moving or dragging places the window above the
 * pointer and passes node-local coordinates to the view. Scrolling changes the magnification in
 * steps.
 */
package ch.schiller.fx.components.magnifier;

import javafx.event.EventHandler;
import javafx.event.EventType;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * Displays a magnified image of a selected node.
 *
 */
public final class MagnifyingGlass {

    /**
     * Gap in pixels between the bottom edge of the window and the pointer.
     */
    private static final int VERTICAL_DISTANCE = 30;
    private static final double FACTOR_STEP_SIZE = 0.5;

    private final Stage magnifierStage;
    private final MagnifyingGlassView magnifierView;

    /**
     * Kept in fields so that removeEventFilter receives the same instance that was added; a fresh
     * method reference would be a different object and would not be removed.
     */
    private final EventHandler<MouseEvent> mouseHandler = this::handleMouseEvents;
    private final EventHandler<ScrollEvent> scrollHandler = this::handleScrollEvents;

    /**
     * One size serves as both width and height, so the view is square and the circular clip fits
     * it exactly.
     */
    public MagnifyingGlass(int size) {
        this.magnifierView = new MagnifyingGlassView(size, size); 
        this.magnifierStage = createMagnifierStage();
    }

    private Stage createMagnifierStage() {
        Stage stage = new Stage(StageStyle.TRANSPARENT);
        stage.setAlwaysOnTop(true);

        // For size 200 the radius is 100. The black circle fills the whole disk while the view is
        // clipped to radius 98, leaving a 2-pixel ring. The transparent stage style, the
        // transparent scene fill and the root clip together leave only the disk visible.
        final int radius = (int) (this.magnifierView.getWidth() / 2);
        Circle border = new Circle(radius, radius, radius, Color.BLACK);
        this.magnifierView.setClip(new Circle(radius, radius, radius - 2));

        StackPane root = new StackPane(border, this.magnifierView);
        root.setClip(new Circle(radius, radius, radius));

        Scene scene = new Scene(root, radius * 2, radius * 2);
        scene.setFill(Color.TRANSPARENT);

        stage.setScene(scene);
        return stage;
    }

    private void changeNode(Node oldVal, Node newVal) {
        if (oldVal != null) {
            oldVal.removeEventFilter(MouseEvent.ANY, this.mouseHandler);
            oldVal.removeEventFilter(ScrollEvent.ANY, this.scrollHandler);
        }
        if (newVal != null) {
            newVal.addEventFilter(MouseEvent.ANY, this.mouseHandler);
            newVal.addEventFilter(ScrollEvent.ANY, this.scrollHandler);
        }
    }

    private void handleMouseEvents(MouseEvent event) {
        final EventType<? extends MouseEvent> type = event.getEventType();
        if (type == MouseEvent.MOUSE_ENTERED) {
            this.magnifierStage.show();
            this.magnifierView.updateImage();
        } else if (type == MouseEvent.MOUSE_EXITED) {
            this.magnifierStage.hide();
        } else if (type == MouseEvent.MOUSE_MOVED || type == MouseEvent.MOUSE_DRAGGED) {
            updateMagnifierCoordinates(event);
        }
    }

    /**
     * Wheel down lowers the factor by 0.5 but never below 2; any other delta raises it by 0.5 up
     * to 5. Starting from the view's default of 1.0, scrolling down jumps to 2 and scrolling up
     * gives 1.5. The event is consumed so the node does not scroll as well.
     */
    private void handleScrollEvents(ScrollEvent event) {
        if (event.getEventType() == ScrollEvent.SCROLL) {
            if (event.getDeltaY() < 0) {
                final double magnificationFactor = this.magnifierView.getMagnificationFactor();
                this.magnifierView.setMagnificationFactor(Math.max(2, magnificationFactor - FACTOR_STEP_SIZE));
            } else {
                final double magnificationFactor = this.magnifierView.getMagnificationFactor();
                this.magnifierView.setMagnificationFactor(Math.min(5, magnificationFactor + FACTOR_STEP_SIZE));
            }
            event.consume();
        }
    }

    /**
     * For size 200 the window goes to (screenX - 100, screenY - 230). When that would put it above
     * the top edge, it is pinned to y = 0 and shifted right along a circle of radius r = 130. For
     * example, at screenY = 100, y is -130, and the shift is sqrt(130² - 0²) = 130.
     */
    private void updateMagnifierCoordinates(MouseEvent event) {
        double x = event.getScreenX() - this.magnifierView.getWidth() / 2;
        double y = event.getScreenY() - this.magnifierView.getHeight() - VERTICAL_DISTANCE;
        if (y < 0.0) {
            double r = this.magnifierView.getHeight() / 2 + VERTICAL_DISTANCE;
            x += Math.sqrt(Math.pow(r, 2) - Math.pow(y + r, 2));
            y = 0.0;
        }
        this.magnifierStage.setX(x);
        this.magnifierStage.setY(y);
        // getX and getY are relative to the node that carries the filter, which is the coordinate
        // space the view uses.
        this.magnifierView.setLocationX(event.getX());
        this.magnifierView.setLocationY(event.getY());
    }

    /**
     * Tells the magnifying glass which node to magnify.
     * 
     * @param node
     */
    public void setNodeToMagnify(Node node) {
        // The old node is read from the view before it is replaced, so its filters can be removed.
        changeNode(this.magnifierView.getNodeToMagnify(), node);
        this.magnifierView.setNodeToMagnify(node);
    }

    /**
     * Tells the magnifier which magnification factor to use. If the factor is >
     * 1 the node will be magnified, if it is < 1 the node will be compressed.
     * 
     * @param magnificationFactor
     */
    public void setMagnificationFactor(double magnificationFactor) {
        // No clamping here, unlike scrolling; the next scroll brings the value back into the range
        // 2 to 5.
        this.magnifierView.setMagnificationFactor(magnificationFactor);
    }
}

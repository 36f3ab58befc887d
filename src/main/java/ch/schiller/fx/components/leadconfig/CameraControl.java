/*
 * Turns single-pointer drags on the SubScene, by mouse or by one finger, into camera movement:
 * horizontal drag turns the shared Rotate, vertical drag moves the shared Translate along Y. A
 * press stores the pointer position and the current camera Y and angle. Each later move recomputes
 * both values from those stored starting values, so the result depends only on the total offset
 * since the press. While the active property is false, every event is left alone and not consumed.
 */
package ch.schiller.fx.components.leadconfig;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.SubScene;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TouchEvent;
import javafx.scene.input.TouchPoint;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Translate;

/**
 * um die Kamera auf- und abzuwinkeln.
 */
final class CameraControl {

	/**
	 * Owned by the caller and changed in place, so the camera node using it moves directly.
	 */
	private final Translate cameraPosition;
	private final Rotate cameraYRotate;
	
	private final DoubleProperty minZoomProperty = new SimpleDoubleProperty(-25);
	private final DoubleProperty maxZoomProperty = new SimpleDoubleProperty(-5);
	private final BooleanProperty activeProperty = new SimpleBooleanProperty(true);
	
	/**
	 * Snapshot taken by startDrag; moveDrag needs these to have been set by a preceding press.
	 */
	private double dragStartX;
	private double dragStartY;
	private double dragStartRotateY;
	private double dragStartLocationY;	
	
	public CameraControl(SubScene scene, Translate cameraPosition, Rotate cameraYRotate) {
		
		this.cameraPosition = cameraPosition;
		this.cameraYRotate = cameraYRotate;	
		
		// Mouse- und Touch-Event handhaben
		scene.addEventHandler(MouseEvent.ANY, mouseEvent -> handleMouseEvent(mouseEvent));
		scene.addEventHandler(TouchEvent.ANY, touchEvent -> handleTouchEvent(touchEvent));
	}
		
	public DoubleProperty minZoomProperty() {
		return minZoomProperty;
	}

	public DoubleProperty maxZoomProperty() {
		return maxZoomProperty;
	}

	public BooleanProperty activeProperty() {
		return activeProperty;
	}

	public boolean isActive() {
		return activeProperty.get();
	}

	private void handleMouseEvent(MouseEvent event) {
		// Mouse events synthesized from touch are skipped, so one touch gesture is not applied
		// twice through both handlers.
		if (!isActive() || event.isSynthesized()) {
			return;
		}
		
		if (event.getEventType() == MouseEvent.MOUSE_PRESSED) {
			startDrag(event.getSceneX(), event.getSceneY());
			event.consume();
		} else if (event.getEventType() == MouseEvent.MOUSE_DRAGGED) {
			moveDrag(event.getSceneX(), event.getSceneY());
			event.consume();
		} 
	}

	private void handleTouchEvent(TouchEvent event) {
		// Gestures with two or more fingers are ignored, and so are not consumed.
		if (!isActive() || event.getTouchCount() != 1) {
			return;
		}
		
		TouchPoint touchPoint = event.getTouchPoint();
		
		if (event.getEventType() == TouchEvent.TOUCH_PRESSED) {
			startDrag(touchPoint.getSceneX(), touchPoint.getSceneY());
			event.consume();
		} else if (event.getEventType() == TouchEvent.TOUCH_MOVED) {
			moveDrag(touchPoint.getSceneX(), touchPoint.getSceneY());
			event.consume();
		} 
	}

	private void startDrag(double startX, double startY) {
		this.dragStartX = startX;
		this.dragStartY = startY;
		this.dragStartLocationY = cameraPosition.getY();
		this.dragStartRotateY = cameraYRotate.getAngle();		
	}

	/**
	 * Worked example: a start angle of 350 and 20 px to the right gives 350 + 14 = 364, and % 360
	 * gives 4. Java's remainder keeps the sign, so leftward drags can give negative angles above
	 * -360. A drag of 100 px downward moves Y by -0.7.
	 */
	private void moveDrag(double currentX, double currentY) {		
		final double xDelta = currentX - this.dragStartX;
		final double yDelta = currentY - this.dragStartY;
		
		// Y Position der Kamera setzen
		cameraPosition.setY(this.dragStartLocationY - (yDelta * 0.007));
		
		// Kamera drehen
		cameraYRotate.setAngle((this.dragStartRotateY + (xDelta * 0.7))%360);
	}
}

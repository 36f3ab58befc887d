/*
 * Skin for SyncStateView that shows a refresh icon, spinning during a sync, with a check or cross
 * overlaid at the bottom-right for synced or failed. State changes and scene changes both feed
 * updateStateIcon, which swaps the children and starts or stops the rotation; the icons and the
 * rotation are created lazily and reused.
 */
package ch.schiller.fx.components;

import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconView;

import javafx.animation.Interpolator;
import javafx.animation.RotateTransition;
import javafx.beans.value.ChangeListener;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.SkinBase;
import javafx.util.Duration;

public class SyncStateViewSkin extends SkinBase<SyncStateView>
{
	private Node syncIcon;
	private Node failedIcon;
	private Node successIcon;
	private RotateTransition syncRotator;

	public SyncStateViewSkin(SyncStateView control)
	{
		super(control);
		control.stateProperty().addListener((observable, oldValue, newValue) -> updateStateIcon(newValue));
		// The listener does not fire for the value present at construction, so the current state
		// is applied directly.
		updateStateIcon(control.getState());

		// The rotation only starts while the control is in a scene, so reapplying the state when a
		// scene is set starts a spin that was skipped earlier.
		ChangeListener<Scene> sceneListener = (observable, oldValue, newValue) -> {
			//Restart rotation animation when view is added to scene
			updateStateIcon(control.getState());
		};
		this.getSkinnable().sceneProperty().addListener(sceneListener);

	}

	private void updateStateIcon(SyncStateView.EState state)
	{
		switch (state)
		{
			case SYNCED:
				getChildren().setAll(getSyncIcon(), getSuccessIcon());
				break;
			case SYNC_IN_PROGRESS:
				getChildren().setAll(getSyncIcon());
				break;
			case FAILED:
				getChildren().setAll(getSyncIcon(), getFailedIcon());
				break;
			default:
				getChildren().clear();
		}

		if (state == SyncStateView.EState.SYNC_IN_PROGRESS && this.getSkinnable().getScene() != null)
		{
			startRotateAnimation();
		}
		else
		{
			stopRotateAnimation();
		}
	}

	private void startRotateAnimation()
	{
		if (syncRotator == null)
		{
			// One turn per second, linear and endless; because a stop resets the icon to 0
			// degrees, each play spins from 0 to 360.
			syncRotator = new RotateTransition(Duration.seconds(1));
			syncRotator.setToAngle(360);
			syncRotator.setCycleCount(RotateTransition.INDEFINITE);
			syncRotator.setInterpolator(Interpolator.LINEAR);
		}
		syncRotator.setNode(getSyncIcon());
		syncRotator.play();
	}

	public void stopRotateAnimation()
	{
		if (syncRotator != null)
		{
			syncRotator.stop();
		}
		if (syncIcon != null)
		{
			syncIcon.setRotate(0); //Return sync icon to original position
		}
	}

	private Node getSyncIcon()
	{
		if (syncIcon == null)
		{
			syncIcon = new SchillerIconView(ESchillerIcon.REFRESH);
		}
		return syncIcon;
	}

	private Node getFailedIcon()
	{
		if (failedIcon == null)
		{
			failedIcon = new SchillerIconView(ESchillerIcon.TIMES);
			failedIcon.getStyleClass().add("overlay");
		}
		return failedIcon;
	}

	private Node getSuccessIcon()
	{
		if (successIcon == null)
		{
			successIcon = new SchillerIconView(ESchillerIcon.CHECK);
			successIcon.getStyleClass().add("overlay");
		}
		return successIcon;
	}

	@Override
	protected void layoutChildren(double contentX, double contentY, double contentWidth, double contentHeight)
	{
		if (syncIcon != null)
		{
			layoutInArea(syncIcon, contentX, contentY, contentWidth, contentHeight, -1d, HPos.CENTER, VPos.CENTER);
		}

		// Overlays are laid out only while they are children, pinned to the bottom-right corner
		// over the centred sync icon.
		if (failedIcon != null && getChildren().contains(failedIcon))
		{
			layoutInArea(failedIcon, contentX, contentY, contentWidth, contentHeight, -1d, HPos.RIGHT, VPos.BOTTOM);
		}

		if (successIcon != null && getChildren().contains(successIcon))
		{
			layoutInArea(successIcon, contentX, contentY, contentWidth, contentHeight, -1d, HPos.RIGHT, VPos.BOTTOM);
		}
	}
}

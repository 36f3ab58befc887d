/*
 * Control that holds a synchronisation state and exposes it to CSS as the pseudo-classes failed,
 * synced and syncing, while SyncStateViewSkin draws the matching icons. The state starts as
 * UNDEFINED, which sets none of them.
 */
package ch.schiller.fx.components;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.css.PseudoClass;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;

public class SyncStateView extends Control
{
	private static final PseudoClass PSEUDO_CLASS_FAILED = PseudoClass.getPseudoClass("failed");
	private static final PseudoClass PSEUDO_CLASS_SYNCED = PseudoClass.getPseudoClass("synced");
	private static final PseudoClass PSEUDO_CLASS_SYNCING = PseudoClass.getPseudoClass("syncing");

	private final ObjectProperty<EState> stateProperty = new SimpleObjectProperty<>(EState.UNDEFINED);

	public SyncStateView()
	{
		getStyleClass().add("sync-state-view");
		// Each change sets the one matching pseudo-class and clears the other two; UNDEFINED
		// clears all three, so the initial value needs no listener call.
		stateProperty.addListener((observable, oldValue, newValue) -> {
			pseudoClassStateChanged(PSEUDO_CLASS_FAILED, newValue == EState.FAILED);
			pseudoClassStateChanged(PSEUDO_CLASS_SYNCED, newValue == EState.SYNCED);
			pseudoClassStateChanged(PSEUDO_CLASS_SYNCING, newValue == EState.SYNC_IN_PROGRESS);
		});
	}

	public ObjectProperty<EState> stateProperty()
	{
		return stateProperty;
	}

	public void setState(EState state)
	{
		stateProperty.set(state);
	}

	public EState getState()
	{
		return stateProperty.get();
	}

	@Override
	protected Skin<?> createDefaultSkin()
	{
		return new SyncStateViewSkin(this);
	}

	public enum EState
	{
		UNDEFINED,
		SYNCED,
		SYNC_IN_PROGRESS,
		FAILED
	}
}

/*
 * Header widget that shows a patient icon whose tooltip names the current user. The constructor
 * builds the icon and a tooltip whose graphic is a VBox holding the user label. It then registers
 * the instance with ServiceLookup and fills the label once. After that, only onSuccess refreshes
 * the text. Every other security callback does nothing, and every onCan* query answers true, so
 * this listener never blocks lock, unlock, login or logout.
 */
package ch.schiller.ui.header;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconView;
import ch.schiller.security.simple.ISecurityListener;
import ch.schiller.security.simple.ISecuritySubject;
import ch.schiller.security.simple.data.AuthenticationInfo;
import ch.schiller.security.simple.data.EAuthenticationMode;
import ch.schiller.security.simple.data.IAuthenticationToken;
import ch.schiller.security.simple.exception.AuthenticationException;
import ch.schiller.ui.tooltip.SemaTooltip;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.VBox;

public final class UserInfo extends VBox implements IHeaderInfo, ISecurityListener {

	private final Label userLabel;

	public UserInfo() {
		userLabel = new Label();

		final VBox connectionTooltipBox = new VBox();
		connectionTooltipBox.getStyleClass().add("tooltip-vbox");//$NON-NLS-1$
		this.getStyleClass().add("user-info"); //$NON-NLS-1$
		this.setAlignment(Pos.CENTER);

		final Node userIcon = new SchillerIconView(ESchillerIcon.PATIENT);
		final Tooltip userTooltip = new SemaTooltip(userIcon);
		userTooltip.setGraphic(connectionTooltipBox);

		connectionTooltipBox.getChildren().addAll(userLabel);

		this.getChildren().add(userIcon);

		ServiceLookup.add(this);
		// The label is filled right away from the ISecuritySubject that ServiceLookup returns at
		// construction time.
		updateUserInfo();
	}

	private void updateUserInfo() {
		ISecuritySubject subject = ServiceLookup.lookup(ISecuritySubject.class);
		// The principal is the argument of the translated "UserInfo.User" text rather than being
		// shown raw.
		userLabel.setText(I18N.translate(UserInfo.class, "UserInfo.User", subject.getPrincipal()));//$NON-NLS-1$
	}

	@Override
	public void onSuccess(AuthenticationInfo info) {
		// Each successful authentication re-reads the principal, so the label follows a change of
		// user.
		updateUserInfo();
	}

	@Override
	public void onFailure(IAuthenticationToken token, AuthenticationException ae) {

	}

	@Override
	public void onPreLogout(String principal) {

	}

	@Override
	public void onLogout(String principal) {

	}

	@Override
	public void onLock(String principal, EAuthenticationMode authenticationMode) {

	}

	@Override
	public void onUnlock(AuthenticationInfo info) {

	}

	@Override
	public boolean onCanUnlock() {
		return true;
	}

	@Override
	public boolean onCanLock(String principal) {
		return true;
	}

	@Override
	public boolean onCanLogin() {
		return true;
	}

	@Override
	public boolean onCanLogout(String principal) {
		return true;
	}

}

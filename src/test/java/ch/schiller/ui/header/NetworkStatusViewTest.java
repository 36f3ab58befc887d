/*
 * Registers NetworkInterfacesStandIn and a server connection in ServiceLookup, points the server
 * address at a ServerSocket on the loopback interface, and shows a NetworkStatusView. The view's
 * labels are checked against every listed interface, and the EMR label's reachable pseudo-class is
 * expected to follow the socket: present while it listens, gone after it closes. Switching the EMR
 * setting to None hides that label.
 */
package ch.schiller.ui.header;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.EnumStringConverter;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.semaserver.util.IServerConnection;
import ch.schiller.semaserver.util.ServerConnectionUtil;
import ch.schiller.services.settings.SettingsPropertyBase;
import ch.schiller.services.spi.net.EEmrIntegration;
import ch.schiller.services.spi.net.NetworkInterfaceInfo;
import ch.schiller.services.spi.net.NetworkInterfacesStandIn;
import ch.schiller.testutil.Fx;
import ch.schiller.ui.DialogDriver;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.util.List;
import java.util.stream.Collectors;

import javafx.css.PseudoClass;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class NetworkStatusViewTest {

	private static final PseudoClass REACHABLE = PseudoClass.getPseudoClass("reachable");

	/** The view lists this machine's interfaces with IPv4 and MAC, the EMR setting, and whether the server answers. */
	@Test
	void showsInterfacesEmrAndServerReachability() throws Exception {
		final NetworkInterfacesStandIn network = new NetworkInterfacesStandIn();
		final SettingsPropertyBase<EEmrIntegration> emr = new SettingsPropertyBase<>("emr", "EMR integration",
				EEmrIntegration.Server, new EnumStringConverter<>(EEmrIntegration.class));
		// Port 0 lets the operating system pick a free port, and the address built from
		// getLocalPort therefore points at a socket that really listens.
		final ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		final String address = "http://127.0.0.1:" + server.getLocalPort() + "/server";
		ServerConnectionUtil.SERVER_ADDRESS.set(address);
		// The connection is taken after the address is set, so it uses the socket's address.
		final IServerConnection connection = ServerConnectionUtil.getServerConnection();
		ServiceLookup.add(network);
		ServiceLookup.add(connection);
		// stage stays null if building the view fails; the finally block closes it only when it
		// exists.
		Stage stage = null;
		try {
			final NetworkStatusView view = Fx.call(() -> new NetworkStatusView(emr));
			stage = Fx.call(() -> {
				final Stage s = new Stage();
				s.setScene(new Scene(view, 800, 400));
				s.show();
				return s;
			});
			// Only the view's direct Label children are collected, in layout order.
			final List<String> texts = Fx.call(() -> view.getChildren().stream().filter(Label.class::isInstance)
					.map(n -> ((Label) n).getText()).collect(Collectors.toList()));
			for (NetworkInterfaceInfo info : network.getNetworkInterfaces()) {
				assertTrue(texts.contains(info.getDisplayName()), texts::toString);
				assertTrue(texts.contains("[MAC " + info.getMacAddress() + "]"), texts::toString);
			}
			// The loopback interface's IPv4 label directly follows its display name.
			final String loopback = NetworkInterface.getByInetAddress(InetAddress.getByName("127.0.0.1")).getDisplayName();
			assertEquals("127.0.0.1", texts.get(texts.indexOf(loopback) + 1));
			assertTrue(texts.contains("EMR integration"));

			final Label emrLabel = (Label) Fx.call(() -> view.lookup(".emr-integration-label"));
			assertEquals(address, Fx.call(emrLabel::getText));
			DialogDriver.waitUntil(() -> Fx.call(() -> has(emrLabel)));
			// Closing the socket makes the server unreachable, and the pseudo-class drops once the
			// view notices.
			server.close();
			DialogDriver.waitUntil(() -> Fx.call(() -> !has(emrLabel)));

			Fx.run(() -> emr.set(EEmrIntegration.None));
			assertFalse(Fx.call(emrLabel::isVisible));
		} finally {
			// Runs again after the close above, which has no effect on an already closed socket.
			server.close();
			ServiceLookup.remove(network);
			ServiceLookup.remove(connection);
			if (stage != null) {
				Fx.run(stage::close);
			}
		}
	}

	private static boolean has(final Node node) {
		return node.getPseudoClassStates().contains(REACHABLE);
	}
}

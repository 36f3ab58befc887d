/*
 * Builds a SplashScreen on a new stage for each case, keeps the root after closing the stage, and
 * reads its labels by style class. The device info comes from ServiceLookup: show registers the
 * given Device only around the construction and removes it afterwards. A null device means nothing
 * is registered.
 */
package ch.schiller.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.deviceinfo.IDeviceInfo;
import ch.schiller.testutil.Fx;

import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class SplashScreenTest {

	/** The splash screen shows the device's model and version; a version that is not final gets the demo notice. */
	@Test
	void showsDeviceVersion() {
		// With no device registered, the version label falls back to a fixed text.
		assertEquals("Version not available", Fx.call(() -> text(show(null), ".version-info")));

		final Parent released = show(new Device(true));
		// Model, version name and version id combine into "AT-1 version 2.4.1 (241)".
		assertEquals("AT-1 version 2.4.1 (241)", Fx.call(() -> text(released, ".version-info")));
		assertNull(Fx.call(() -> released.lookup(".demo-only-info")));

		// isFinal returning false adds the demo notice node.
		assertNotNull(Fx.call(() -> show(new Device(false)).lookup(".demo-only-info")));
	}

	private static Parent show(final IDeviceInfo device) {
		if (device != null) {
			ServiceLookup.add(device);
		}
		try {
			return Fx.call(() -> {
				final SplashScreen splash = new SplashScreen(640, 400);
				final Stage stage = new Stage();
				splash.show(stage);
				final Parent root = stage.getScene().getRoot();
				// The stage is closed at once; the detached root still answers lookups.
				stage.close();
				return root;
			});
		} finally {
			if (device != null) {
				ServiceLookup.remove(device);
			}
		}
	}

	private static String text(final Parent root, final String selector) {
		return ((Label) root.lookup(selector)).getText();
	}

	/** The host's device information. */
	private static final class Device implements IDeviceInfo, IDeviceInfo.IVersion {
		/**
		 * Returned by isFinal; false makes the splash screen show the demo notice.
		 */
		private final boolean released;

		Device(final boolean released) {
			this.released = released;
		}

		@Override
		public String getDeviceModel() {
			return "AT-1";
		}

		@Override
		public IVersion getVersion() {
			return this;
		}

		@Override
		public String getVersionName() {
			return "2.4.1";
		}

		@Override
		public int getVersionId() {
			return 241;
		}

		@Override
		public boolean isFinal() {
			return released;
		}
	}
}

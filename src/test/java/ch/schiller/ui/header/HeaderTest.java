/*
 * Builds every header info item on the FX thread, each fed by a field-held service or property,
 * puts them into a Header shown in a stage, and drives each item by changing its source. Changes
 * that land later are awaited by polling FX-thread queries with DialogDriver.waitUntil, while
 * immediate ones are asserted at once. Further tests cover the print queue dialog, the Header's
 * own layout, and ExitApplicationControl, which runs in a separate JVM because it ends the
 * platform. All node state is read and written through Fx.run or Fx.call, never directly from the
 * test thread.
 */
package ch.schiller.ui.header;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.EDateFormat;
import ch.schiller.ecg.pdms.model.ETimeFormat;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconView;
import ch.schiller.security.simple.SecuritySubjectStandIn;
import ch.schiller.security.simple.data.UsernamePasswordToken;
import ch.schiller.security.simple.manager.MultipleRealmManager;
import ch.schiller.semaserver.util.ServerConnectionUtil;
import ch.schiller.services.ServerConnectionStateStandIn;
import ch.schiller.services.datamanager.PrinterDevice;
import ch.schiller.services.spi.battery.BatteryStateServiceStandIn;
import ch.schiller.services.spi.battery.EBatteryState;
import ch.schiller.services.spi.net.NetworkInterfacesStandIn;
import ch.schiller.services.spi.order.OrderServiceStandIn;
import ch.schiller.services.storage.EStorageCapacityState;
import ch.schiller.services.thermal.ThermalSensorStandIn;
import ch.schiller.services.upload.RecordingUploadManager;
import ch.schiller.testutil.Fx;
import ch.schiller.thermalprinter.PrintJob;
import ch.schiller.ui.DialogDriver;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyIntegerWrapper;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.css.PseudoClass;
import javafx.event.Event;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.PopupWindow;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

class HeaderTest {

	private final BatteryStateServiceStandIn battery = new BatteryStateServiceStandIn();
	private final SimpleObjectProperty<ETimeFormat> timeFormat = new SimpleObjectProperty<>(ETimeFormat.Format1);
	private final OrderServiceStandIn orders = new OrderServiceStandIn();
	private final ReadOnlyObjectWrapper<EStorageCapacityState> storage = new ReadOnlyObjectWrapper<>(EStorageCapacityState.Empty);
	private final ThermalSensorStandIn cpu = new ThermalSensorStandIn("CPU", 36.57);
	private final ReadOnlyIntegerWrapper unsynced = new ReadOnlyIntegerWrapper();
	private final SecuritySubjectStandIn subject = new SecuritySubjectStandIn();
	private final ServerConnectionStateStandIn server = new ServerConnectionStateStandIn();
	private final RecordingUploadManager uploads = new RecordingUploadManager();
	private final ObservableList<Recording> exports = FXCollections.observableArrayList();
	private final ObservableList<Recording> failedExports = FXCollections.observableArrayList();
	/**
	 * Keeps the save task's call blocked until the test counts down, so TaskProgressInfo can be
	 * observed while the task runs.
	 */
	private final CountDownLatch saving = new CountDownLatch(1);
	private final Task<Void> save = new Task<Void>() {
		@Override
		protected Void call() throws Exception {
			saving.await();
			return null;
		}
	};

	/** The header holds the info items; each shows its service's state and follows its changes. */
	@Test
	void infoItemsFollowTheirServices() throws Exception {
		final NetworkInterfacesStandIn network = new NetworkInterfacesStandIn();
		// run does nothing here. The unsynced count comes from the unsynced field, so setting it
		// controls the sync item's visibility, and the failed count is a fresh wrapper that stays
		// 0.
		final IRecordingSyncInfoRefresh refresher = new IRecordingSyncInfoRefresh() {
			@Override
			public void run() {
			}

			@Override
			public ReadOnlyIntegerProperty unsynchedRecordingCountProperty() {
				return unsynced.getReadOnlyProperty();
			}

			@Override
			public ReadOnlyIntegerProperty syncFailedRecordingCountProperty() {
				return new ReadOnlyIntegerWrapper().getReadOnlyProperty();
			}
		};
		// Registers the account that the later login uses, so the user item has a name to show.
		MultipleRealmManager.addUser("nurse", "secret");
		ServerConnectionUtil.SERVER_ADDRESS.set("http://127.0.0.1:8080/server");
		// These services go into ServiceLookup before the items are built; the items created
		// without arguments (TemperatureInfo, NetworkInfo, UserInfo) are given no service any
		// other way.
		final List<Object> services = List.of(cpu, network, server, subject);
		services.forEach(ServiceLookup::add);
		// The list order fixes the indices used below: 0 battery, 1 clock, 2 order, 3 storage, 4
		// task, 5 temperature, 6 sync, 7 key state, 8 network, 9 user, 10 pdf, 11 upload.
		final List<Node> items = Fx.call(() -> List.of(new BatteryInfo(battery),
				new Clock(true, new SimpleObjectProperty<>(EDateFormat.Format3), timeFormat), new RecordingOrderInfo(orders),
				new StorageCapacityInfo(storage::getReadOnlyProperty), new TaskProgressInfo(save, ESchillerIcon.SAVE), new TemperatureInfo(),
				new RecordingSyncInfo(refresher, 0, 1), new KeyStateInfo(), new NetworkInfo(), new UserInfo(),
				new PdfHeaderInfo(exports, Bindings.isNotEmpty(failedExports)), new SyncHeaderInfo(uploads)));
		final Stage stage = Fx.call(() -> {
			final Header header = new Header();
			items.forEach(item -> header.addInfoNode((IHeaderInfo) item));
			final Stage s = new Stage();
			s.setScene(new Scene(header, 1200, 80));
			s.show();
			return s;
		});
		try {
			checkBatteryClockOrderStorageTask((BatteryInfo) items.get(0), (Clock) items.get(1), (RecordingOrderInfo) items.get(2),
					(StorageCapacityInfo) items.get(3), (TaskProgressInfo) items.get(4));

			final TemperatureInfo temperatures = (TemperatureInfo) items.get(5);
			// The first label holds the sensor name and the second the reading. 41.04 is shown
			// with one decimal as 41.0, and the pattern accepts a dot or a comma because the
			// decimal separator depends on the default locale.
			assertEquals("CPU", Fx.call(() -> ((Label) temperatures.getChildren().get(0)).getText()));
			Fx.run(() -> cpu.setTemperature(41.04));
			DialogDriver.waitUntil(() -> Fx.call(() -> ((Label) temperatures.getChildren().get(1)).getText()).matches("41[.,]0°"));

			final Node syncInfo = items.get(6);
			// With no unsynced recordings the sync item is hidden; setting the count to 3 makes it
			// visible.
			DialogDriver.waitUntil(() -> Fx.call(() -> !syncInfo.isVisible()));
			unsynced.set(3);
			DialogDriver.waitUntil(() -> Fx.call(syncInfo::isVisible));

			final Node capsLock = ((KeyStateInfo) items.get(7)).getChildren().get(0);
			assertFalse(Fx.call(capsLock::isVisible));
			Fx.run(() -> ((KeyStateInfo) items.get(7)).capsLockStateProperty().set(true));
			assertTrue(Fx.call(capsLock::isVisible));

			final NetworkInfo networkInfo = (NetworkInfo) items.get(8);
			Fx.run(() -> network.setConnected(true));
			// The first child's id switches between ConnectionOnline and ConnectionOffline as the
			// interface state changes. Marking the server available then sets the connected
			// pseudo-class.
			DialogDriver.waitUntil(() -> Fx.call(() -> "ConnectionOnline".equals(networkInfo.getChildren().get(0).getId())));
			Fx.run(() -> network.setConnected(false));
			DialogDriver.waitUntil(() -> Fx.call(() -> "ConnectionOffline".equals(networkInfo.getChildren().get(0).getId())));
			Fx.run(() -> server.setServerUnavailable(false));
			assertTrue(Fx.call(() -> has(networkInfo, "connected")));

			subject.login(new UsernamePasswordToken("nurse", "secret"));
			// Tooltip.install keeps the tooltip in the node's properties under this key; its
			// graphic is a VBox whose first label names the signed-in user.
			final Tooltip userTooltip = (Tooltip) ((UserInfo) items.get(9)).getChildren().get(0).getProperties().get("javafx.scene.control.Tooltip");
			assertEquals("User: nurse", Fx.call(() -> ((Label) ((VBox) userTooltip.getGraphic()).getChildren().get(0)).getText()));

			checkExportAndUpload((PdfHeaderInfo) items.get(10), items.get(11));
		} finally {
			// Unregisters the services and the user item and closes the stage even after a
			// failure, so later tests start without them.
			services.forEach(ServiceLookup::remove);
			ServiceLookup.remove(items.get(9));
			Fx.run(stage::close);
		}
	}

	private void checkBatteryClockOrderStorageTask(final BatteryInfo batteryInfo, final Clock clock, final RecordingOrderInfo orderInfo,
			final StorageCapacityInfo storageInfo, final TaskProgressInfo taskInfo) {
		// an empty battery blinks, a charging one shows the bolt
		Fx.run(() -> battery.setBatteryState(EBatteryState.Empty));
		assertTrue(Fx.call(() -> has(batteryInfo, "empty")));
		Fx.run(() -> battery.setBatteryState(EBatteryState.Charging));
		assertFalse(Fx.call(() -> has(batteryInfo, "empty")));
		// While charging, the empty pseudo-class is gone and the first child shows the
		// BATTERY_BOLT glyph.
		assertEquals(ESchillerIcon.BATTERY_BOLT, Fx.call(() -> ((SchillerIconView) batteryInfo.getChildren().get(0)).getGlyphIcon()));

		// today's date and a ticking time in the chosen format
		final Text date = (Text) clock.getChildren().get(0);
		final Text time = (Text) clock.getChildren().get(1);
		assertEquals(EDateFormat.Format3.getFormatter().format(LocalDate.now()), Fx.call(date::getText));
		final String first = Fx.call(time::getText);
		assertTrue(first.matches("\\d\\d:\\d\\d:\\d\\d"), first);
		// Waiting until the time text differs from the first reading proves the clock keeps
		// updating.
		DialogDriver.waitUntil(() -> !first.equals(Fx.call(time::getText)));
		Fx.run(() -> timeFormat.set(ETimeFormat.Format2));
		// Switching the bound property to Format2 re-renders the time at once in 12-hour form with
		// AM or PM.
		assertTrue(Fx.call(time::getText).matches("\\d\\d:\\d\\d:\\d\\d (AM|PM)"));

		// a waiting order shows the envelope and a notification
		final Node envelope = orderInfo.getChildren().get(0);
		assertFalse(Fx.call(envelope::isVisible));
		Fx.run(() -> orders.setWaitingOrder("4711"));
		assertTrue(Fx.call(envelope::isVisible));
		// The notification counts as shown once any PopupWindow is among the open windows.
		DialogDriver.waitUntil(() -> Fx.call(() -> Window.getWindows().stream().anyMatch(PopupWindow.class::isInstance)));

		Fx.run(() -> storage.set(EStorageCapacityState.AlmostFull));
		// The storage item carries exactly one capacity pseudo-class: almost-full replaces empty.
		assertTrue(Fx.call(() -> has(storageInfo, "almost-full") && !has(storageInfo, "empty")));

		// a running task pulses, then shows its result and fades out
		final AtomicBoolean finished = new AtomicBoolean();
		Fx.run(() -> taskInfo.setOnFinished(() -> finished.set(true)));
		// The task blocks on the latch, so the item can be seen pulsing (opacity below 1). The
		// countdown lets call return, after which the item gets the success pseudo-class and
		// finally calls onFinished.
		new Thread(save).start();
		DialogDriver.waitUntil(() -> Fx.call(() -> taskInfo.getOpacity() < 1.0));
		saving.countDown();
		DialogDriver.waitUntil(() -> Fx.call(() -> has(taskInfo, "success")));
		DialogDriver.waitUntil(finished::get);
	}

	/**
	 * PdfHeaderInfo follows the exports list and a binding on failedExports, and the upload item
	 * follows the upload manager. Neither shows all-synced while work is pending.
	 */
	private void checkExportAndUpload(final PdfHeaderInfo pdfInfo, final Node uploadInfo) {
		final Recording recording = new Recording();
		Fx.run(() -> pdfInfo.exportRunningProperty().set(true));
		assertFalse(Fx.call(() -> visible(pdfInfo, ".all-synced")), "not done while an export runs");
		Fx.run(() -> {
			exports.add(recording);
			uploads.enqueue(recording);
		});
		// The sync-count label shows the number of pending exports: one recording gives 1.
		assertEquals("1", Fx.call(() -> ((Label) pdfInfo.lookup(".sync-count")).getText()));
		assertFalse(Fx.call(() -> visible(pdfInfo, ".all-synced") || visible(uploadInfo, ".all-synced")));
		// Ends both flows with a failure: exports empty, one failed export, one failed upload, and
		// no running export.
		Fx.run(() -> {
			exports.clear();
			failedExports.add(recording);
			uploads.uploadFinished(recording, false);
			pdfInfo.exportRunningProperty().set(false);
		});
		// A failed export still lets the pdf item show all-synced next to its errors, while a
		// failed upload keeps the upload item from showing all-synced.
		assertTrue(Fx.call(() -> visible(pdfInfo, ".sync-errors") && visible(pdfInfo, ".all-synced")));
		assertTrue(Fx.call(() -> visible(uploadInfo, ".sync-errors") && !visible(uploadInfo, ".all-synced")));
	}

	/** The print queue icon opens the jobs; a failed job is retried, a running one cancelled, failed ones discarded. */
	@Test
	void printQueueCancelRetryDiscard() {
		// Keeps the second job blocked inside its work, so it stays RUNNING until it is cancelled.
		final CountDownLatch paper = new CountDownLatch(1);
		final PrintJob failing = new PrintJob("Report", () -> {
			throw new IllegalStateException("paper out");
		}, true);
		final PrintJob running = new PrintJob("ECG", () -> {
			try {
				paper.await();
			} catch (InterruptedException e) {
				// Restores the interrupt flag so that a cancel's interrupt is still visible after
				// the wait ends.
				Thread.currentThread().interrupt();
			}
		}, false);
		// The list is the printer spooler's shared job list, and the test leaves it empty again.
		final ObservableList<PrintJob> jobs = PrinterDevice.getSpooler().getPrintJobs();
		final PrinterInfo printerInfo = Fx.call(() -> new PrinterInfo(jobs));
		final Node icon = printerInfo.getChildren().get(0);
		assertFalse(Fx.call(icon::isVisible));
		Fx.run(() -> {
			PrinterDevice.addPrintJob(failing);
			PrinterDevice.addPrintJob(running);
		});
		// Once one job has failed and one runs, the queue icon is visible.
		DialogDriver.waitUntil(() -> Fx.call(() -> failing.getState() == Worker.State.FAILED && running.getState() == Worker.State.RUNNING));
		assertTrue(Fx.call(icon::isVisible));

		// The click is fired through DialogDriver.later, and DialogDriver.await then returns the
		// DialogPane of the dialog that the click opens.
		DialogDriver.later(() -> {
			Event.fireEvent(printerInfo, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
					false, false, false, false, false, false, false, true, false, false, null));
			return null;
		});
		final DialogPane pane = DialogDriver.await("PrintJobsDialog");
		final ListView<?> list = (ListView<?>) Fx.call(pane::getContent);
		// A failed job offers retry (button 4) and hides cancel (button 3).
		assertTrue(Fx.call(() -> jobButton(list, failing, 4).isVisible() && !jobButton(list, failing, 3).isVisible()));
		Fx.run(() -> jobButton(list, failing, 4).fire());
		Fx.run(() -> jobButton(list, running, 3).fire());
		// Retrying puts a new job in place of the failing one, and it fails again because its work
		// still throws; cancelling removes the running job. One FAILED job that is not the
		// original remains.
		DialogDriver.waitUntil(() -> Fx.call(() -> jobs.size() == 1 && jobs.get(0) != failing && jobs.get(0).getState() == Worker.State.FAILED));

		// The pane's first button type discards the failed jobs, and the icon hides once the list
		// is empty.
		Fx.run(() -> ((Button) pane.lookupButton(pane.getButtonTypes().get(0))).fire());
		assertTrue(Fx.call(jobs::isEmpty));
		assertFalse(Fx.call(icon::isVisible));
	}

	/** The header puts the newest item leftmost, refuses items that are no nodes and shows one info node at a time. */
	@Test
	void headerPlacesItems() {
		Fx.run(() -> {
			final Header header = new Header();
			final KeyStateInfo first = new KeyStateInfo();
			final KeyStateInfo second = new KeyStateInfo();
			header.addInfoNode(first);
			header.addInfoNode(second);
			// Each added item goes to the front of the right HBox, so the newest one is leftmost.
			assertEquals(List.of(second, first), ((HBox) header.getRight()).getChildren());
			header.removeInfoNode(first);
			assertEquals(List.of(second), ((HBox) header.getRight()).getChildren());
			// An IHeaderInfo that is not a Node is refused with IllegalArgumentException.
			assertThrows(IllegalArgumentException.class, () -> header.addInfoNode(new IHeaderInfo() {
			}));

			// Setting infoNode replaces the centre content instead of adding to it, and null
			// empties the centre.
			header.infoNode().set(new Label("A"));
			header.infoNode().set(new Label("B"));
			assertEquals(1, ((HBox) header.getCenter()).getChildren().size());
			header.infoNode().set(null);
			assertTrue(((HBox) header.getCenter()).getChildren().isEmpty());
		});
	}

	/** ExitApplicationControl's button ends the JavaFX platform (checked in a JVM of its own). */
	@Test
	void exitApplicationControlEndsPlatform() throws Exception {
		// The class path of this JVM, plus the entries of a launcher's own class loader.
		final StringBuilder classPath = new StringBuilder(System.getProperty("java.class.path"));
		// The child JVM needs this JVM's class path plus any entries a URLClassLoader launcher
		// added; each file URL is turned into a path through its URI.
		if (ExitMain.class.getClassLoader() instanceof URLClassLoader) {
			for (URL url : ((URLClassLoader) ExitMain.class.getClassLoader()).getURLs()) {
				classPath.append(File.pathSeparator).append(Paths.get(url.toURI()));
			}
		}
		// Runs ExitMain with this JVM's java binary. The process ends only once the FX platform
		// has exited, so a zero exit code within 60 seconds means the button ended the platform.
		final Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classPath.toString(),
				ExitMain.class.getName()).inheritIO().start();
		assertTrue(process.waitFor(60, TimeUnit.SECONDS), "the platform did not end");
		assertEquals(0, process.exitValue());
	}

	/** Shows an ExitApplicationControl and presses its button; the JVM ends only when the platform does. */
	public static final class ExitMain {
		/**
		 * Platform.startup starts the toolkit and runs the block on the FX thread; runLater fires
		 * the button only after the stage has been shown. main itself returns at once, and the JVM
		 * stays alive while the FX thread runs.
		 */
		public static void main(final String[] args) {
			Platform.startup(() -> {
				final ExitApplicationControl control = new ExitApplicationControl(new Insets(4));
				final Stage stage = new Stage();
				stage.setScene(new Scene(control));
				stage.show();
				Platform.runLater(((Button) control.getChildren().get(0))::fire);
			});
		}
	}

	/** The button (3 cancel, 4 retry) of the list cell that shows the job. */
	private static Button jobButton(final ListView<?> list, final PrintJob job, final int index) {
		// Lays out the list so a cell exists for each visible job. Each cell's graphic is an HBox
		// whose child at the given index is the button; orElseThrow fails when no rendered cell
		// holds the job.
		list.layout();
		return list.lookupAll(".list-cell").stream().map(ListCell.class::cast).filter(cell -> cell.getItem() == job)
				.map(cell -> (Button) ((HBox) cell.getGraphic()).getChildren().get(index)).findFirst().orElseThrow();
	}

	private static boolean visible(final Node parent, final String selector) {
		// Only the first node that matches the selector within the parent is checked.
		return parent.lookup(selector).isVisible();
	}

	private static boolean has(final Node node, final String pseudoClass) {
		return node.getPseudoClassStates().contains(PseudoClass.getPseudoClass(pseudoClass));
	}
}

/*
 * Sets up a runnable demo as the host program would: it creates and configures the host's service
 * objects, registers them with ServiceLookup, and logs a user in. It then builds the window with
 * its header status items and a 12-lead wave widget that a time line pages, with tools beside it.
 * Services are registered before the window and header items are made, so anything that looks them
 * up while being built finds them. ExampleWindow gives the library the IApplicationWindow it asks
 * for, with no menu or workflows.
 */
package ch.schiller.example;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.deviceinfo.DeviceInfoStandIn;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.EScaleUnit;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.SampleList2DView;
import ch.schiller.ecg.pdms.model.EDateFormat;
import ch.schiller.ecg.pdms.model.ETimeFormat;
import ch.schiller.fx.components.wavewidget.SampleDataUtils;
import ch.schiller.fx.components.wavewidget.TimeLineDataController;
import ch.schiller.fx.components.wavewidget.layer.DefaultCurveLayerFactory;
import ch.schiller.fx.components.wavewidget.layer.Layers;
import ch.schiller.fx.components.wavewidget.layer.WaveDataWidget;
import ch.schiller.fx.components.wavewidget.timeline.TimeLine;
import ch.schiller.fx.components.wavewidget.tool.MagnifierTool;
import ch.schiller.fx.components.wavewidget.tool.MeasurementTool;
import ch.schiller.fx.components.wavewidget.tool.ScaleChangeTool;
import ch.schiller.persistence.spi.LicenseServiceStandIn;
import ch.schiller.security.simple.SecuritySubjectStandIn;
import ch.schiller.security.simple.data.UsernamePasswordToken;
import ch.schiller.security.simple.manager.MultipleRealmManager;
import ch.schiller.semaserver.util.ServerConnectionUtil;
import ch.schiller.services.ServerConnectionStateStandIn;
import ch.schiller.services.ShutdownStandIn;
import ch.schiller.services.datamanager.PrinterDevice;
import ch.schiller.services.messaging.MessageServiceStandIn;
import ch.schiller.services.spi.battery.BatteryStateServiceStandIn;
import ch.schiller.services.spi.battery.EBatteryState;
import ch.schiller.services.spi.net.NetworkInterfacesStandIn;
import ch.schiller.services.spi.order.OrderServiceStandIn;
import ch.schiller.services.storage.StorageCapacityServiceStandIn;
import ch.schiller.services.thermal.ThermalSensorStandIn;
import ch.schiller.ui.IApplicationWindow;
import ch.schiller.ui.ShutdownHandler;
import ch.schiller.ui.header.BatteryInfo;
import ch.schiller.ui.header.Clock;
import ch.schiller.ui.header.Header;
import ch.schiller.ui.header.NetworkInfo;
import ch.schiller.ui.header.PrinterInfo;
import ch.schiller.ui.header.RecordingOrderInfo;
import ch.schiller.ui.header.StorageCapacityInfo;
import ch.schiller.ui.header.TemperatureInfo;
import ch.schiller.ui.header.UserInfo;
import ch.schiller.ui.mainmenu.MainMenu;
import ch.schiller.ui.settings.EWaveWidgetAmplitude;
import ch.schiller.ui.settings.EWaveWidgetSpeed;
import ch.schiller.ui.workflow.Activity;
import ch.schiller.ui.workflow.Workflow;
import ch.schiller.ui.workflow.WorkflowDataModel;

import java.nio.file.Paths;
import java.util.Arrays;

import javafx.application.Application;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Scene;
import javafx.scene.control.ToggleGroup;
import javafx.scene.effect.GaussianBlur;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * Usage example: does the host device program's part. It registers the stand-ins of the host's
 * services, shows the library's header with its status items, and 6 s of 12-lead preview data in
 * a wave data widget with tools beside it and a time line below it that pages the data.
 */
public class LibraryExample extends Application {

    /**
     * Hands control to JavaFX, which creates the application instance and calls start on the
     * application thread.
     */
    public static void main(final String[] args) {
        launch(args);
    }

    @Override
    public void start(final Stage stage) throws Exception {
        // The host's services, stood in for by stubs/.
        final BatteryStateServiceStandIn battery = new BatteryStateServiceStandIn();
        // A fixed state, so the battery header item has a value to show from the start.
        battery.setBatteryState(EBatteryState.Charging);
        final NetworkInterfacesStandIn network = new NetworkInterfacesStandIn();
        // Starts the repeated refresh of the network data the NetworkInfo item shows; the argument
        // is the interval passed to that class.
        network.refreshEvery(5);
        // Must be set before getServerConnection below and before the state object starts
        // checking, since both take the address from here.
        ServerConnectionUtil.SERVER_ADDRESS.set("http://127.0.0.1:8080/server");
        final ServerConnectionStateStandIn serverState = new ServerConnectionStateStandIn();
        serverState.checkEvery(10);
        // Measures the capacity of the volume that holds the working directory.
        final StorageCapacityServiceStandIn storage = new StorageCapacityServiceStandIn(Paths.get(System.getProperty("user.dir")));
        storage.watchEvery(60);
        final OrderServiceStandIn orders = new OrderServiceStandIn();
        final SecuritySubjectStandIn subject = new SecuritySubjectStandIn();
        // Registered in this list order; ServiceLookup.lookup returns the first instance of a
        // type, and added instances come before META-INF providers, so these objects win over any
        // registered provider.
        for (final Object service : Arrays.asList(battery, network, serverState, ServerConnectionUtil.getServerConnection(),
                storage, orders, subject, new ThermalSensorStandIn("CPU", 42.0), new ShutdownStandIn(),
                new DeviceInfoStandIn("Example", "1.0.0", 1, false), new LicenseServiceStandIn(), new MessageServiceStandIn())) {
            ServiceLookup.add(service);
        }
        // The account is created first, so the login on the next line can find it.
        MultipleRealmManager.addUser("demo", "demo");
        subject.login(new UsernamePasswordToken("demo", "demo"));

        final ExampleWindow window = new ExampleWindow();
        // Registered so that code looking up IApplicationWindow gets this window.
        ServiceLookup.add(window);

        // The header with its status items; the last added one shows leftmost.
        final Header header = window.getHeader();
        // Header items are added right to left, so the Clock ends up rightmost and UserInfo
        // leftmost.
        header.addInfoNode(new Clock(true, new SimpleObjectProperty<>(EDateFormat.Format3), new SimpleObjectProperty<>(ETimeFormat.Format1)));
        header.addInfoNode(new BatteryInfo(battery));
        header.addInfoNode(new NetworkInfo());
        header.addInfoNode(new StorageCapacityInfo(storage));
        header.addInfoNode(new TemperatureInfo());
        // Shows the print jobs of the shared spooler.
        header.addInfoNode(new PrinterInfo(PrinterDevice.getSpooler().getPrintJobs()));
        header.addInfoNode(new RecordingOrderInfo(orders));
        header.addInfoNode(new UserInfo());

        // 12 leads in a grid of 4 columns and 3 rows; the time line pages the 6 s of data.
        final WaveDataWidget widget = new WaveDataWidget(true, EScaleUnit.MILLIVOLT);
        // 4 columns × 3 rows give 12 cells, one for each of the Standard12 signals in their listed
        // order; the offline factory supplies the curve layers.
        Layers.configureWaveDataGridLayer(widget.getCurveGroup(), 4, 3, Arrays.asList(ELeadConfiguration.Standard12.getSignals()),
                DefaultCurveLayerFactory.offlineFactory());
        final TimeLine timeLine = new TimeLine();
        // The controller links the widget's curve group to the time line, so moving on the time
        // line changes which part of the data the curves show.
        final TimeLineDataController controller = new TimeLineDataController(widget.getCurveGroup(), timeLine);
        // Builds the sample buffer from the library's built-in preview data.
        final ISampleList2D data = SampleDataUtils.createWaveDataBufferFromString(SampleDataUtils.DEFAULT_PREVIEW_CODE);
        // The view runs from sample 0 to getSampleCount, so it covers the whole buffer and the
        // time line can page through all of it.
        controller.setSampleData(new SampleList2DView(data, 0, data.getSampleCount()));

        // The argument is passed to the tool as given.
        final MeasurementTool measurementTool = new MeasurementTool(3);
        final MagnifierTool magnifierTool = new MagnifierTool();
        // Putting the two tools in one ToggleGroup means selecting one deselects the other. The
        // scale tool stays outside the group, so it works alongside either of them.
        new ToggleGroup().getToggles().addAll(measurementTool, magnifierTool);
        final ScaleChangeTool scaleChangeTool = new ScaleChangeTool();
        // Offers every amplitude and speed the settings enums define.
        scaleChangeTool.getAmplitudes().setAll(EWaveWidgetAmplitude.values());
        scaleChangeTool.getSpeeds().setAll(EWaveWidgetSpeed.values());
        // All three tools work on the same widget.
        measurementTool.installOn(widget, false);
        magnifierTool.installOn(widget, false);
        scaleChangeTool.installOn(widget, false);

        // BorderPane arguments are center, top, right, bottom, left: the widget fills the centre,
        // the tools stack on the right 4 px apart, and the time line runs along the bottom.
        final BorderPane content = new BorderPane(widget, null, new VBox(4, measurementTool, magnifierTool, scaleChangeTool), timeLine, null);
        // This becomes the node that showDialogBackground blurs, so it has to be set before any
        // dialog opens.
        window.setCenter(content);

        stage.setTitle("Library example");
        // Initial window size in pixels; the window is the scene's root.
        stage.setScene(new Scene(window, 1280, 800));
        // F12 asks whether to shut down, through the IShutdown stand-in.
        new ShutdownHandler(KeyCode.F12).install(stage);
        // Shown last, after all services and nodes are in place.
        stage.show();
    }

    /**
     * The host's application window: the header above, the content below; it blurs the content
     * while a dialog shows. The example has no main menu and no workflows.
     */
    private static final class ExampleWindow extends BorderPane implements IApplicationWindow {

        /**
         * Made once and returned by getHeader, so every caller adds items to the same header.
         */
        private final Header header = new Header();
        /**
         * The wrapper lets this class hold the value while callers get only the read-only view
         * from workflowProperty.
         */
        private final ReadOnlyObjectWrapper<Workflow<?>> workflow = new ReadOnlyObjectWrapper<>();
        /**
         * A plain writable property; nothing in this class reacts to it.
         */
        private final ObjectProperty<Activity<? extends WorkflowDataModel>> activity = new SimpleObjectProperty<>();

        ExampleWindow() {
            // Inline style so the header stands out from the content without a style sheet.
            header.setStyle("-fx-background-color: #dde3ea; -fx-padding: 4;");
            setTop(header);
        }

        @Override
        public void showDialogBackground() {
            // Blurs the whole center node; it relies on a center having been set.
            getCenter().setEffect(new GaussianBlur());
        }

        @Override
        public void hideDialogBackground() {
            // Clearing the effect removes the blur that showDialogBackground set.
            getCenter().setEffect(null);
        }

        @Override
        public Header getHeader() {
            return header;
        }

        @Override
        public MainMenu getMainMenu() {
            // There is no main menu, so callers receive null.
            return null;
        }

        @Override
        public boolean setWorkflow(final Workflow workflow) {
            // Refuses every workflow, so the workflow property is never set.
            return false;
        }

        @Override
        public Workflow getWorkflow() {
            // Always null, since setWorkflow never stores a value.
            return workflow.get();
        }

        @Override
        public ReadOnlyObjectProperty<Workflow<?>> workflowProperty() {
            return workflow.getReadOnlyProperty();
        }

        /**
         * Nothing to do, because this window has no activity bar.
         */
        @Override
        public void closeActivityBar() {
        }

        @Override
        public ObjectProperty<Activity<? extends WorkflowDataModel>> activityProperty() {
            return activity;
        }

        @Override
        public boolean isBusy() {
            // The window never reports itself busy.
            return false;
        }
    }
}

/*
 * Renders the control as a 3D sub-scene holding a torso mesh, a perspective camera and one
 * textured disc per electrode of the current lead configuration. The torso and the electrode set
 * are each built by a background JavaFX Service and attached to the shared root3D group in the
 * service's succeeded callback, so either can be rebuilt on its own. Changes to the lead
 * configuration, coding schema, position lookup or the CSS high-poly flag start a rebuild. A
 * change of selected electrode animates the camera, and a click on a disc writes the selected
 * electrode back. Four properties are exposed to CSS through the nested StyleableProperties table.
 */
package ch.schiller.fx.components.leadconfig;

import ch.schiller.ecg.EElectrodePosition;
import ch.schiller.ecg.ELeadConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.InvalidationListener;
import javafx.beans.value.ChangeListener;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.css.CssMetaData;
import javafx.css.Styleable;
import javafx.css.StyleableBooleanProperty;
import javafx.css.StyleableDoubleProperty;
import javafx.css.StyleableObjectProperty;
import javafx.css.StyleableProperty;
import javafx.css.converter.BooleanConverter;
import javafx.css.converter.PaintConverter;
import javafx.css.converter.SizeConverter;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.PerspectiveCamera;
import javafx.scene.SceneAntialiasing;
import javafx.scene.SubScene;
import javafx.scene.control.SkinBase;
import javafx.scene.control.skin.ComboBoxBaseSkin;
import javafx.scene.image.Image;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.PickResult;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.Cylinder;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Translate;
import javafx.util.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Skin for {@link LeadConfig3dView} showing a 3D torso model with the electrodes of the lead configuration.
 */
public final class LeadConfig3dSkin extends SkinBase<LeadConfig3dView> {
    private static final Logger LOG = LoggerFactory.getLogger(LeadConfig3dSkin.class);
    /**
     * Background fill of the sub-scene; initNodes binds subScene.fillProperty to it, so a CSS
     * value for -fx-scene-color repaints the background directly.
     */
    private final StyleableObjectProperty<Paint> sceneColor = new StyleableObjectProperty<Paint>(Color.WHITE) {
        @Override
        public CssMetaData<LeadConfig3dView, Paint> getCssMetaData() {
            return StyleableProperties.SCENE_COLOR;
        }

        @Override
        public Object getBean() {
            return LeadConfig3dSkin.this;
        }

        @Override
        public String getName() {
            return "sceneColor";
        }
    };
    /**
     * CSS-settable choice between the two bundled torso meshes; the listener registered in the
     * constructor reloads the model and rebuilds the electrodes whenever it changes, and the model
     * task reads it when it runs to pick the file.
     */
    private final StyleableBooleanProperty highPolyModel = new StyleableBooleanProperty(false) {

        @Override
        public Object getBean() {
            return LeadConfig3dSkin.this;
        }

        @Override
        public String getName() {
            return "highPolyModel";
        }

        @Override
        public CssMetaData<? extends Styleable, Boolean> getCssMetaData() {
            return StyleableProperties.HIGH_POLY_MODEL;
        }
    };
    /**
     * Upper zoom bound, handed to CameraControl by a one-way binding in the constructor, so a CSS
     * value for -fx-max-zoom reaches the camera control; the default of -5 matches the CSS
     * metadata.
     */
    private final StyleableDoubleProperty maxZoom = new StyleableDoubleProperty(-5) {

        @Override
        public Object getBean() {
            return LeadConfig3dSkin.this;
        }

        @Override
        public String getName() {
            return "maxZoom";
        }

        @Override
        public CssMetaData<? extends Styleable, Number> getCssMetaData() {
            return StyleableProperties.MAX_ZOOM;
        }
    };
    /**
     * Lower zoom bound, wired the same way as maxZoom; the default of -25 lies below maxZoom's -5.
     */
    private final StyleableDoubleProperty minZoom = new StyleableDoubleProperty(-25) {

        @Override
        public Object getBean() {
            return LeadConfig3dSkin.this;
        }

        @Override
        public String getName() {
            return "minZoom";
        }

        @Override
        public CssMetaData<? extends Styleable, Number> getCssMetaData() {
            return StyleableProperties.MIN_ZOOM;
        }
    };
    /**
     * Electrode discs currently attached to root3D, kept separately so updateElectrodes can remove
     * exactly these nodes without touching the camera or torso, and so a click can be tested
     * against them.
     */
    private final Set<Node> electrodes = new HashSet<>();
    private final Group root3D = new Group();
    /**
     * Camera offset, last in the camera's transform list, so it is applied in the frame produced
     * by the X flip and the shared Y rotation; changing the Y angle therefore swings the camera
     * around the vertical axis through the origin.
     */
    private final Translate cameraPosition = new Translate();
    /**
     * Fixed eye at camera zero, so the eye sits exactly where the camera's transforms place it,
     * which the Translate-based positioning relies on.
     */
    private final PerspectiveCamera camera = new PerspectiveCamera(true);
    private final CameraControl cameraControl;
    /**
     * Reused for every camera move; it is stopped before being refilled, so a new selection starts
     * from wherever the previous animation left the camera.
     */
    private final Timeline displayElectrodeTimeline = new Timeline();
    private final ModelLoaderService modelLoader = new ModelLoaderService();
    private final ElectrodeUpdateService electrodeUpdater = new ElectrodeUpdateService();
    /**
     * Torso node currently in root3D, or null until the first model load succeeds; loadModel
     * removes it before loading a replacement.
     */
    private Node body3dObject;
    /**
     * Assigned once in initNodes and resized in layoutChildren.
     */
    private SubScene subScene;

    /**
     * Creates the skin for the given control.
     *
     * @param control The control for which this Skin should attach to.
     */
    public LeadConfig3dSkin(final LeadConfig3dView control) {
        super(control);
        // Must run before CameraControl is created and the click filter is added below, because
        // both use the sub-scene that initNodes builds.
        initNodes();
        displayElectrodeTimeline.setCycleCount(1);
        // One shared listener for the three properties that affect the electrodes; each
        // invalidation restarts the electrode service, which cancels any build still running.
        final InvalidationListener electrodeUpdateListener = o -> electrodeUpdater.updateElectrodes();
        control.leadConfigurationProperty().addListener(electrodeUpdateListener);
        control.codingSchemaProperty().addListener(electrodeUpdateListener);
        control.electrodePositionLookupProperty().addListener(electrodeUpdateListener);
        // A new lookup also snaps the camera straight to that lookup's default pose, without
        // animation.
        control.electrodePositionLookupProperty().addListener((InvalidationListener) o -> resetCameraAngle());
        // Runs on every change, including a change to null; for a null selection the animation
        // method only stops the running timeline.
        control.selectedElectrodeProperty().addListener((ChangeListener) (ov, oldValue, newValue) -> animateCameraToSelectedElectrode());
        // Switching mesh resolution restarts both services: the torso for the new file and the
        // electrode set.
        highPolyModel.addListener(
                o -> {
                    modelLoader.loadModel();
                    electrodeUpdater.updateElectrodes();
                }
        );
        // CameraControl is handed the very Translate and Rotate instances that sit on the camera,
        // so whatever it changes on them moves the camera directly.
        cameraControl = new CameraControl(subScene, cameraPosition, control.getCameraYRotate());
        cameraControl.minZoomProperty().bind(minZoom);
        cameraControl.maxZoomProperty().bind(maxZoom);
        // Manual camera input follows the control's manualCameraControl flag, which defaults to
        // true.
        cameraControl.activeProperty().bind(control.manualCameraControlProperty());
        // A filter runs in the capture phase before any handlers, so a click consumed on an
        // electrode does not reach handlers further down.
        subScene.addEventFilter(MouseEvent.MOUSE_CLICKED, event -> handlePickElectrodeEvent(event));
    }

    private void initNodes() {
        // Both background loads start immediately; their results are added to root3D only in the
        // services' succeeded callbacks, with the torso inserted at index 0 and the electrodes
        // appended.
        modelLoader.loadModel();
        electrodeUpdater.updateElectrodes();
        root3D.getChildren().add(camera);
        // The depth buffer is enabled so the torso hides the electrodes behind it; the 200 by 200
        // size is replaced on the first layout pass.
        subScene = new SubScene(root3D, 200, 200, true, SceneAntialiasing.BALANCED);
        subScene.fillProperty().bind(sceneColor);
        // Rotating 180 degrees about X flips JavaFX's downward Y axis so that positive Y points up
        // in the camera's frame.
        final Rotate yUpRotate = new Rotate(180, 0, 0, 0, Rotate.X_AXIS);
        // Order matters: the flip comes first, then the shared Y rotation, then the translation,
        // as described at cameraPosition.
        camera.getTransforms().addAll(yUpRotate, getSkinnable().getCameraYRotate(), cameraPosition);
        resetCameraAngle();
        subScene.setCamera(camera);
        getChildren().addAll(subScene);
    }

    /**
     * Copies the lookup's default pose into the shared Y rotation and the camera translation at
     * once; the lookup property is read without a null check, so it must be set.
     */
    private void resetCameraAngle() {
        final IElectrodePositionLookup3d.Position position = getSkinnable().electrodePositionLookupProperty()
                .get().getDefaultCameraPosition();
        getSkinnable().getCameraYRotate().setAngle(position.getRy());
        cameraPosition.setX(position.getX());
        cameraPosition.setY(position.getY());
        cameraPosition.setZ(position.getZ());
    }

    /**
     * Selects the electrode whose disc the pick ray hit; a disc's id is its EElectrodePosition
     * name, set in createElectrode, so valueOf maps it back. Clicks on the torso or on empty space
     * leave the event unconsumed.
     */
    private void handlePickElectrodeEvent(MouseEvent event) {
        if (event.getEventType() == MouseEvent.MOUSE_CLICKED) {
            final PickResult pickResult = event.getPickResult();
            final Node intersectedNode = pickResult.getIntersectedNode();
            // Compares by identity against the current set; while a rebuild is running the set is
            // empty, so no click can select anything.
            for (Node electrode : electrodes) {
                if (intersectedNode == electrode) {
                    getSkinnable().setSelectedElectrode(EElectrodePosition.valueOf(electrode.getId()));
                    event.consume();
                }
            }
        }
    }

    /**
     * Animates the camera and the angle to the currently selected electrode.
     */
    public void animateCameraToSelectedElectrode() {
        // Stopping first freezes the camera at its current values, which become the start of the
        // new interpolation.
        displayElectrodeTimeline.stop();
        final EElectrodePosition selectedElectrode = getSkinnable().getSelectedElectrode();
        if (selectedElectrode != null) {
            final IElectrodePositionLookup3d.Position position = getSkinnable().electrodePositionLookupProperty()
                    .get()
                    .getCameraPosition(selectedElectrode);
            // All four key frames end at 0.25 s, so the angle and X, Y and Z finish together, each
            // eased in and out from the value it holds when play starts.
            final KeyFrame angleValue = new KeyFrame(
                    Duration.seconds(.25),
                    new KeyValue(getSkinnable().getCameraYRotate().angleProperty(), position.getRy(), Interpolator.EASE_BOTH)
            );
            final KeyFrame xValue = new KeyFrame(
                    Duration.seconds(.25),
                    new KeyValue(cameraPosition.xProperty(), position.getX(), Interpolator.EASE_BOTH)
            );
            final KeyFrame yValue = new KeyFrame(
                    Duration.seconds(.25),
                    new KeyValue(cameraPosition.yProperty(), position.getY(), Interpolator.EASE_BOTH)
            );
            final KeyFrame zValue = new KeyFrame(
                    Duration.seconds(.25),
                    new KeyValue(cameraPosition.zProperty(), position.getZ(), Interpolator.EASE_BOTH)
            );
            displayElectrodeTimeline.getKeyFrames().setAll(angleValue, xValue, yValue, zValue);
            displayElectrodeTimeline.play();
        }
    }

    @Override
    protected void layoutChildren(double contentX, double contentY, double contentWidth, double contentHeight) {
        // Resizing the sub-scene to the content area replaces the initial 200 by 200 size.
        subScene.setWidth(contentWidth);
        subScene.setHeight(contentHeight);
    }

    @Override
    public void dispose() {
        super.dispose();
        // Clearing the children detaches the sub-scene, and with it the whole 3D graph, from the
        // control.
        this.getChildren().clear();
    }

    public StyleableObjectProperty<Paint> sceneColorProperty() {
        return sceneColor;
    }

    /**
     * The static list is built once in StyleableProperties; the instance method below returns the
     * same list.
     */
    public static List<CssMetaData<? extends Styleable, ?>> getClassCssMetaData() {
        return StyleableProperties.STYLEABLES;
    }

    public List<CssMetaData<? extends Styleable, ?>> getCssMetaData() {
        return getClassCssMetaData();
    }

    /**
     * Builds a fresh set of electrode discs off the FX thread, one per position of the current
     * lead configuration. Nothing is attached to the scene here; that happens in
     * ElectrodeUpdateService.succeeded.
     */
    private class ElectrodeUpdateTask extends Task<Set<Node>> {

        @Override
        protected Set<Node> call() throws Exception {
            // A new texture loader for each run, shared by all electrodes of that run.
            final ElectrodeTextureLoader textureLoader = new ElectrodeTextureLoader();
            final Set<Node> nodes = new HashSet<>();
            for (EElectrodePosition position : getSkinnable().getLeadConfiguration().getElectrodePositions()) {
                Node electrode = createElectrode(getSkinnable().getLeadConfiguration(), position, textureLoader);
                // Placement comes entirely from the transforms the lookup returns for this
                // position; the disc itself is created at the origin.
                electrode.getTransforms().addAll(getSkinnable().electrodePositionLookupProperty().get().getFullTransform(position));
                nodes.add(electrode);
            }
            return nodes;
        }

        private Node createElectrode(ELeadConfiguration leadConfig, EElectrodePosition position,
                                     ElectrodeTextureLoader textureLoader) {
            // Radius 0.08 and height 0.05 make a flat disc built around the Y axis, before the
            // lookup's transforms are applied.
            final Cylinder electrode = new Cylinder(0.08, 0.05);
            // The id is the enum name, the key handlePickElectrodeEvent uses to map a click back
            // to a position.
            electrode.setId(position.name());
            final Image texture = textureLoader.createTexture(getSkinnable().getCodingSchema(), leadConfig, position);
            // A white diffuse colour leaves the texture's own colours unchanged; no specular, bump
            // or self-illumination maps are set.
            electrode.setMaterial(new PhongMaterial(Color.WHITE, texture, null, null, null));
            return electrode;
        }
    }

    /**
     * Owns the electrode rebuild cycle; updateElectrodes must be called on the FX thread, as
     * Service.restart requires.
     */
    private final class ElectrodeUpdateService extends Service<Set<Node>> {
        public void updateElectrodes() {
            // The old discs are removed before the restart so two sets are never shown at once;
            // until a run succeeds, the scene has no electrodes.
            root3D.getChildren().removeAll(electrodes);
            electrodes.clear();
            super.restart();
        }

        @Override
        protected void succeeded() {
            // Runs on the FX thread; the task's set goes both into the tracking set and into
            // root3D, after the camera and torso.
            electrodes.addAll(getValue());
            root3D.getChildren().addAll(electrodes);
        }

        @Override
        protected void failed() {
            // On failure the electrode set stays empty and the error is only logged.
            LOG.error("Updating electrodes failed", getException());
        }

        @Override
        protected Task<Set<Node>> createTask() {
            return new ElectrodeUpdateTask();
        }
    }

    /**
     * Loads the torso mesh in the background; like the electrode service, it must be started from
     * the FX thread.
     */
    private final class ModelLoaderService extends Service<Node> {
        public void loadModel() {
            // Removing the current torso first means no torso is shown while the replacement
            // loads.
            if (body3dObject != null) {
                root3D.getChildren().remove(body3dObject);
            }
            super.restart();
        }

        @Override
        protected void succeeded() {
            body3dObject = getValue();
            // Index 0 puts the torso first among root3D's children, ahead of the camera and the
            // electrodes.
            root3D.getChildren().add(0, body3dObject);
        }

        @Override
        protected void failed() {
            LOG.error("Loading of torso model failed", getException());
        }

        @Override
        protected Task<Node> createTask() {
            return new Task<Node>() {
                @Override
                protected Node call() throws Exception {
                    // The flag is read when the task runs, so a restart after a change picks the
                    // new file; getClass() here is the anonymous task class in the same package,
                    // so the name resolves next to these classes.
                    String modelFile = highPolyModel.get() ? "body3d_high.mdl" : "body3d.mdl";
                    final LeadConfigModelLoader loader = new LeadConfigModelLoader();
                    final Node view = loader.loadPatientModel(getClass().getResource(modelFile));
                    view.getTransforms().add(new Translate(0, -5, 0));
                    return view;
                }
            };
        }
    }

    /**
     * CSS metadata for the four skin properties; each entry finds its property by casting the
     * view's current skin, so LeadConfig3dSkin must be the installed skin.
     */
    private static final class StyleableProperties {
        private static final CssMetaData<LeadConfig3dView, Paint> SCENE_COLOR =
                new CssMetaData<LeadConfig3dView, Paint>("-fx-scene-color",
                        PaintConverter.getInstance(), Color.ALICEBLUE) {
                    @Override
                    public boolean isSettable(LeadConfig3dView view) {
                        LeadConfig3dSkin skin = (LeadConfig3dSkin) view.getSkin();
                        // A bound property is reported as not settable, so CSS never overrides a
                        // binding; the same rule applies to all four entries.
                        return skin.sceneColor == null || !skin.sceneColor.isBound();
                    }

                    @Override
                    public StyleableProperty<Paint> getStyleableProperty(LeadConfig3dView view) {
                        final LeadConfig3dSkin skin = (LeadConfig3dSkin) view.getSkin();
                        return skin.sceneColor;
                    }
                };

        private static final CssMetaData<LeadConfig3dView, Boolean> HIGH_POLY_MODEL =
                new CssMetaData<LeadConfig3dView, Boolean>("-fx-high-poly-model",
                        BooleanConverter.getInstance(), Boolean.FALSE) {
                    @Override
                    public boolean isSettable(LeadConfig3dView view) {
                        LeadConfig3dSkin skin = (LeadConfig3dSkin) view.getSkin();
                        return skin.highPolyModel == null || !skin.highPolyModel.isBound();
                    }

                    @Override
                    public StyleableProperty<Boolean> getStyleableProperty(LeadConfig3dView view) {
                        final LeadConfig3dSkin skin = (LeadConfig3dSkin) view.getSkin();
                        return skin.highPolyModel;
                    }
                };
        private static final CssMetaData<LeadConfig3dView, Number> MAX_ZOOM =
                new CssMetaData<LeadConfig3dView, Number>("-fx-max-zoom",
                        SizeConverter.getInstance(), -5) {
                    @Override
                    public boolean isSettable(LeadConfig3dView view) {
                        LeadConfig3dSkin skin = (LeadConfig3dSkin) view.getSkin();
                        return skin.maxZoom == null || !skin.maxZoom.isBound();
                    }

                    @Override
                    public StyleableProperty<Number> getStyleableProperty(LeadConfig3dView view) {
                        final LeadConfig3dSkin skin = (LeadConfig3dSkin) view.getSkin();
                        return skin.maxZoom;
                    }
                };
        private static final CssMetaData<LeadConfig3dView, Number> MIN_ZOOM =
                new CssMetaData<LeadConfig3dView, Number>("-fx-min-zoom",
                        SizeConverter.getInstance(), -25) {
                    @Override
                    public boolean isSettable(LeadConfig3dView view) {
                        LeadConfig3dSkin skin = (LeadConfig3dSkin) view.getSkin();
                        return skin.minZoom == null || !skin.minZoom.isBound();
                    }

                    @Override
                    public StyleableProperty<Number> getStyleableProperty(LeadConfig3dView view) {
                        final LeadConfig3dSkin skin = (LeadConfig3dSkin) view.getSkin();
                        return skin.minZoom;
                    }
                };
        private static final List<CssMetaData<? extends Styleable, ?>> STYLEABLES;

        static {
            // Starts from ComboBoxBaseSkin's class metadata and appends the four entries; the
            // resulting list is unmodifiable.
            final List<CssMetaData<? extends Styleable, ?>> styleables = new ArrayList<>(ComboBoxBaseSkin.getClassCssMetaData());
            styleables.add(SCENE_COLOR);
            styleables.add(HIGH_POLY_MODEL);
            styleables.add(MIN_ZOOM);
            styleables.add(MAX_ZOOM);
            STYLEABLES = Collections.unmodifiableList(styleables);
        }
    }
}

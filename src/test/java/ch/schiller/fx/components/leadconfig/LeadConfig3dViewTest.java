/*
 * Shows a LeadConfig3dView in a real stage and inspects its SubScene, whose root holds the torso
 * mesh first and then one Cylinder per electrode with the position name as id. Electrodes appear
 * only after a delay, so waitForElectrodes polls from the test thread while every scene read and
 * event runs inside Fx.run or Fx.call. A synthetic click with a PickResult on C1 selects it and
 * turns the camera; once that turn ends, a press and drag rotate further, and switching the coding
 * schema rebuilds the electrodes with new textures.
 */
package ch.schiller.fx.components.leadconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.ecg.EElectrode;
import ch.schiller.ecg.EElectrodeCodingSchema;
import ch.schiller.ecg.EElectrodePosition;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.testutil.Fx;

import java.util.Set;
import java.util.stream.Collectors;

import javafx.event.Event;
import javafx.event.EventType;
import javafx.geometry.Point3D;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.SubScene;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.PickResult;
import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.Cylinder;
import javafx.scene.shape.MeshView;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class LeadConfig3dViewTest {

	@Test
	void electrodesAreShownSelectedByClickAndTheCameraTurnsWithADrag() throws InterruptedException {
		final LeadConfig3dView view = Fx.call(() -> {
			final LeadConfig3dView v = new LeadConfig3dView();
			v.setLeadConfiguration(ELeadConfiguration.Standard12);
			final Stage stage = new Stage();
			stage.setScene(new Scene(v, 300, 300));
			stage.show();
			return v;
		});
		final SubScene subScene = Fx.call(() -> (SubScene) view.getChildrenUnmodifiable().get(0));
		// Standard12 shows ten electrodes; the wait allows about five seconds for them.
		waitForElectrodes(subScene, 10);
		Fx.run(() -> {
			assertTrue(subScene.getRoot().getChildrenUnmodifiable().get(0) instanceof MeshView, "the torso comes first");
			assertEquals(ELeadConfiguration.Standard12.getElectrodePositions().stream().map(Enum::name).collect(Collectors.toSet()),
					electrodes(subScene).stream().map(Node::getId).collect(Collectors.toSet()));
			// The texture's corner pixel carries the electrode's primary colour, so it shows which
			// coding schema was applied.
			assertEquals(EElectrode.C1.getPrimaryColor(EElectrodeCodingSchema.IEC), textureCorner(subScene, "C1"));

			final Node c1 = electrode(subScene, "C1");
			// The click is fired on the SubScene with a PickResult naming C1, as a real pick would
			// deliver it.
			Event.fireEvent(subScene, mouse(MouseEvent.MOUSE_CLICKED, 0, new PickResult(c1, Point3D.ZERO, 1)));
			assertEquals(EElectrodePosition.C1, view.getSelectedElectrode());
		});
		// The turn to the selected electrode is animated; 500 ms lets it end before the angle is
		// read.
		Thread.sleep(500);
		Fx.run(() -> {
			final double selectedAngle = new RecgElectrodePositionLookup3d().getCameraPosition(EElectrodePosition.C1).getRy();
			assertEquals(selectedAngle, view.getCameraYRotate().getAngle(), 1e-6, "the camera turned to the electrode");
			Event.fireEvent(subScene, mouse(MouseEvent.MOUSE_PRESSED, 100, new PickResult(subScene, 100, 100)));
			Event.fireEvent(subScene, mouse(MouseEvent.MOUSE_DRAGGED, 150, new PickResult(subScene, 150, 100)));
			// A drag from x 100 to 150 is 50 pixels and must add 35 degrees, i.e. 0.7 degrees per
			// pixel.
			assertEquals(selectedAngle + 35, view.getCameraYRotate().getAngle(), 1e-6);
			view.setCodingSchema(EElectrodeCodingSchema.AHA);
		});
		// Changing the schema replaces the cylinders, so the wait runs again before a texture is
		// read.
		waitForElectrodes(subScene, 10);
		Fx.run(() -> {
			assertEquals(EElectrode.C1.getPrimaryColor(EElectrodeCodingSchema.AHA), textureCorner(subScene, "C1"));
			view.getScene().getWindow().hide();
		});
	}

	private static void waitForElectrodes(final SubScene subScene, final int count) throws InterruptedException {
		// Polls at most 100 times, 50 ms apart, reading the count on the FX thread each time; a
		// timeout shows up as a count mismatch in the final assert.
		for (int i = 0; i < 100 && Fx.call(() -> electrodes(subScene).size()) != count; i++) {
			Thread.sleep(50);
		}
		assertEquals(count, Fx.call(() -> electrodes(subScene).size()));
	}

	private static Set<Node> electrodes(final SubScene subScene) {
		// Only Cylinder children count as electrodes; the torso MeshView is skipped.
		return subScene.getRoot().getChildrenUnmodifiable().stream().filter(Cylinder.class::isInstance).collect(Collectors.toSet());
	}

	private static Node electrode(final SubScene subScene, final String id) {
		return electrodes(subScene).stream().filter(n -> id.equals(n.getId())).findFirst().orElseThrow();
	}

	private static int textureCorner(final SubScene subScene, final String id) {
		final PhongMaterial material = (PhongMaterial) ((Cylinder) electrode(subScene, id)).getMaterial();
		// Reads pixel (2, 2) of the diffuse map near its corner, without the alpha byte.
		return material.getDiffuseMap().getPixelReader().getArgb(2, 2) & 0xFFFFFF;
	}

	private static MouseEvent mouse(final EventType<MouseEvent> type, final double x, final PickResult pick) {
		// Primary button with one click, primary-button-down set and stillSincePress true; y is
		// fixed at 100 and x doubles as screen x.
		return new MouseEvent(type, x, 100, x, 100, MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, false,
				false, true, pick);
	}
}

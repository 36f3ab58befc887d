/*
 * Maps each electrode position to a fixed placement on the 3d model and to a camera pose for
 * viewing that placement. Both lookups go through the private enum: fromElectrodePosition finds
 * the constant whose electrode field is identical to the argument. The caller then gets either the
 * placement's full transform (a translate followed by the non-zero axis rotations) or the stored
 * camera Position. An electrode without an enum entry makes both lookups throw
 * NoSuchElementException, while the default camera pose does not depend on any electrode.
 */
package ch.schiller.fx.components.leadconfig;

import ch.schiller.ecg.EElectrodePosition;

import java.util.Collection;
import java.util.NoSuchElementException;

import javafx.scene.transform.Transform;

/**
 * Coordinates of ECG electrode positions for the 3d ECG view model.
 *
 */
public class EecgElectrodePositionLookup3d
		implements
		IElectrodePositionLookup3d {

	@Override
	public Collection<Transform> getFullTransform(final EElectrodePosition electrode) {
		// Position.getFullTransform builds a new list on every call, so callers may modify the
		// result without affecting the stored placement.
		final EPosition position = EPosition.fromElectrodePosition(electrode);
		return position.getFullTransform();
	}

	@Override
	public Position getCameraPosition(final EElectrodePosition electrode) {
		// Returns the Position instance held by the enum constant, so repeated calls for one
		// electrode yield the same object.
		final EPosition position = EPosition.fromElectrodePosition(electrode);
		return position.getCameraPosition();
	}

	@Override
	public Position getDefaultCameraPosition() {
		// Arguments are x, y, z, rx, ry, rz; only ry (-27.5) is non-zero, so this pose carries a
		// single Y-axis Rotate.
		return new Position(0.0,
				-0.4,
				-5.0,
				0.0,
				-27.5,
				0.0);
	}

	/**
	 * Electrode position with its location/rotation on the model and the
	 * camera position used to look at it.
	 */
	private static enum EPosition {

		/**
		 * The first Position is the placement on the model and the second is the camera pose.
		 * Camera entries keep x = 0, z = -5 and rx = rz = 0, varying only in height (y) and in the
		 * Y-axis angle that turns the model towards the electrode.
		 */
		R(EElectrodePosition.R,
				new Position(-0.45,
						1.3,
						0.2,
						55.0,
						0.0,
						15.0),
				new Position(0.0,
						-0.5,
						-5.0,
						0.0,
						21.0,
						0.0)),
		N(EElectrodePosition.N,
				new Position(-0.35,
						-0.05,
						0.33,
						90.0,
						0.0,
						30.0),
				new Position(0.0,
						-0.5,
						-5.0,
						0.0,
						21.0,
						0.0)),
		F(EElectrodePosition.F,
				new Position(0.35,
						-0.05,
						0.33,
						90.0,
						0.0,
						-30.0),
				new Position(0.0,
						-0.5,
						-5.0,
						0.0,
						21.0,
						0.0)),
		L(EElectrodePosition.L,
				new Position(0.45,
						1.3,
						0.2,
						55.0,
						0.0,
						-15.0),
				new Position(0.0,
						-0.5,
						-5.0,
						0.0,
						21.0,
						0.0)),

		C1(EElectrodePosition.C1,
				new Position(-0.2,
						0.8,
						0.45,
						90.0,
						0.0,
						0.0),
				new Position(0.0,
						-0.5,
						-5.0,
						0.0,
						21.0,
						0.0)),
		C2(EElectrodePosition.C2,
				new Position(0.2,
						0.8,
						0.45,
						90.0,
						0.0,
						0.0),
				new Position(0.0,
						-0.5,
						-5.0,
						0.0,
						-19.0,
						0.0)),
		C3(EElectrodePosition.C3,
				new Position(0.3,
						0.68,
						0.43,
						90.0,
						0.0,
						0.0),
				new Position(0.0,
						-0.5,
						-5.0,
						0.0,
						-27.0,
						0.0)),
		C4(EElectrodePosition.C4,
				new Position(0.4,
						0.55,
						0.4,
						90.0,
						0.0,
						-10.0),
				new Position(0.0,
						-0.5,
						-5.0,
						0.0,
						-45.0,
						0.0)),
		/**
		 * FRANK_C and NAP have identical placement and camera values, so both are drawn at the
		 * same spot.
		 */
		FRANK_C(EElectrodePosition.FRANK_C,
				new Position(0.5,
						0.55,
						0.35,
						90.0,
						0.0,
						-30.0),
				new Position(0.0,
						-1.0,
						-5.0,
						0.0,
						-45.0,
						0.0)),
		NAP(EElectrodePosition.NAP,
				new Position(0.5,
						0.55,
						0.35,
						90.0,
						0.0,
						-30.0),
				new Position(0.0,
						-1.0,
						-5.0,
						0.0,
						-45.0,
						0.0)),
		C5(EElectrodePosition.C5,
				new Position(0.63,
						0.55,
						0.18,
						90.0,
						0.0,
						-58.0),
				new Position(0.0,
						-0.6,
						-5.0,
						0.0,
						-68.0,
						0.0)),
		C6(EElectrodePosition.C6,
				new Position(0.65,
						0.55,
						-0.2,
						90.0,
						0.0,
						-85.0),
				new Position(0.0,
						-0.6,
						-5.0,
						0.0,
						-78.0,
						0.0)),
		/**
		 * Uses the same rotation and camera as C6, with x shifted from 0.65 to 0.55 and y raised
		 * from 0.55 to 0.62.
		 */
		FRANK_A(EElectrodePosition.FRANK_A,
				new Position(0.55,
						0.62,
						-0.2,
						90.0,
						0.0,
						-85.0),
				new Position(0.0,
						-0.6,
						-5.0,
						0.0,
						-78.0,
						0.0)),
		/**
		 * C7 to C9 add a 180 degree Y rotation to their placement, and their camera angles (233,
		 * 209, 188) exceed 180 to look at that side of the model.
		 */
		C7(EElectrodePosition.C7,
				new Position(0.6,
						0.55,
						-0.5,
						90.0,
						180.0,
						-60.0),
				new Position(0.0,
						-0.5,
						-5.0,
						0.0,
						233.0,
						0.0)),
		C8(EElectrodePosition.C8,
				new Position(0.45,
						0.55,
						-0.6,
						90.0,
						180.0,
						-20.0),
				new Position(0.0,
						-0.5,
						-5.0,
						0.0,
						209.0,
						0.0)),
		C9(EElectrodePosition.C9,
				new Position(0.2,
						0.55,
						-0.6,
						90.0,
						180.0,
						0.0),
				new Position(0.0,
						-0.7,
						-5.0,
						0.0,
						188.0,
						0.0)),

		/**
		 * The right-side entries negate x and rx of their left counterparts (C3 has x 0.3 and rx
		 * 90, C3R has x -0.3 and rx -90) while keeping y, z and rz.
		 */
		C3R(EElectrodePosition.C3R,
				new Position(-0.3,
						0.68,
						0.43,
						-90.0,
						0.0,
						0.0),
				new Position(0.0,
						-0.8,
						-5.0,
						0.0,
						18.0,
						0.0)),
		C4R(EElectrodePosition.C4R,
				new Position(-0.4,
						0.55,
						0.4,
						-90.0,
						0.0,
						-10.0),
				new Position(0.0,
						-0.7,
						-5.0,
						0.0,
						40.0,
						0.0)),
		C5R(EElectrodePosition.C5R,
				new Position(-0.63,
						0.55,
						0.18,
						-90.0,
						0.0,
						-58.0),
				new Position(0.0,
						-0.7,
						-5.0,
						0.0,
						72.0,
						0.0)),
		C6R(EElectrodePosition.C6R,
				new Position(-0.65,
						0.55,
						-0.2,
						-90.0,
						0.0,
						-85.0),
				new Position(0.0,
						-0.9,
						-5.0,
						0.0,
						70.0,
						0.0)),
		FRANK_I(EElectrodePosition.FRANK_I,
				new Position(-0.65,
						0.62,
						-0.2,
						-90.0,
						0.0,
						-85.0),
				new Position(0.0,
						-0.9,
						-5.0,
						0.0,
						70.0,
						0.0)),

		FRANK_E(EElectrodePosition.FRANK_E,
				new Position(0.0,
						0.62,
						0.45,
						-90.0,
						0.0,
						0.0),
				new Position(0.0,
						-0.7,
						-5.0,
						0.0,
						3.5,
						0.0)),
		/**
		 * The rx literals -70 here and 90 in FRANK_M are ints, widened to double by the
		 * constructor.
		 */
		FRANK_H(EElectrodePosition.FRANK_H,
				new Position(0.0,
						1.50,
						-0.65,
						-70,
						0.0,
						0.0),
				new Position(0.0,
						-0.7,
						-5.0,
						0.0,
						-161.0,
						0.0)),
		FRANK_M(EElectrodePosition.FRANK_M,
				new Position(0.0,
						0.65,
						-0.6,
						90,
						0.0,
						0.0),
				new Position(0.0,
						-0.7,
						-5.0,
						0.0,
						-161.0,
						0.0)),
		NST(EElectrodePosition.NST,
				new Position(-0.2,
						1.3,
						0.23,
						55.0,
						0.0,
						0.0),
				new Position(0.0,
						-1.6,
						-5.0,
						0.0,
						9.0,
						0.0)),
		NAX(EElectrodePosition.NAX,
				new Position(0.5,
						0.6,
						-0.6,
						-105.0,
						0.0,
						140.0),
				new Position(0.0,
						-0.7,
						-5.0,
						0.0,
						-144.0,
						0.0)),
		/**
		 * All values are zero, so Position adds no Rotate and the full transform is only a
		 * translate by (0, 0, 0).
		 */
		EX4(EElectrodePosition.EX4,
				new Position(0.0,
						0.0,
						0.0,
						0.0,
						0.0,
						0.0),
				new Position(0.0,
						0.0,
						0.0,
						0.0,
						0.0,
						0.0));

		/**
		 * Key compared by identity in fromElectrodePosition; each constant here holds a distinct
		 * electrode, so at most one constant matches.
		 */
		private final EElectrodePosition electrode;
		private final Position position;
		private final Position camera;

		private EPosition(
				final EElectrodePosition electrode,
				final Position position,
				final Position camera) {
			this.electrode = electrode;
			this.position = position;
			this.camera = camera;
		}

		public Position getCameraPosition() {
			return this.camera;
		}

		public Collection<Transform> getFullTransform() {
			return position.getFullTransform();
		}

		public static EPosition fromElectrodePosition(final EElectrodePosition electrode) {
			for (final EPosition position : EPosition.values()) {
				if (position.electrode == electrode) {
					return position;
				}
			}
			// Also reached for a null argument, since every constant holds a non-null electrode;
			// the message then reads "No position found for null".
			throw new NoSuchElementException("No position found for " + electrode);
		}
	}
}

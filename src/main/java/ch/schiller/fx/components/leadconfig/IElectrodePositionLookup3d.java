package ch.schiller.fx.components.leadconfig;

import ch.schiller.ecg.EElectrodePosition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javafx.geometry.Point3D;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Transform;
import javafx.scene.transform.Translate;

/**
 * Coordinates of ECG electrode positions for the 3d ECG view model.
 *
 */
public interface IElectrodePositionLookup3d {

	/**
	 * Returns a translation followed by the rotations; callers should keep that order.
	 */
	Collection<Transform> getFullTransform(final EElectrodePosition position);

	Position getCameraPosition(final EElectrodePosition position);

	Position getDefaultCameraPosition();

	/**
	 * Each position consists of a location (xyz) and a 3d rotation (rxyz).
	 * Every rotation axis is specified separately.
	 */
	static final class Position {

		private final Point3D location;
		private final Collection<Transform> rotation;
		private final double x;
		private final double y;
		private final double z;
		private final double rx;
		private final double ry;
		private final double rz;

		/**
		 * A Rotate is created only for a non-zero angle, always in X, Y, Z order. For example,
		 * (.., 90, 0, 30) yields two rotations and (0, 0, 0, 0, 0, 0) yields none.
		 */
		Position(
				final double x,
				final double y,
				final double z,
				final double rx,
				final double ry,
				final double rz) {
			this.location = new Point3D(x, y, z);
			this.x = x;
			this.y = y;
			this.z = z;
			this.rx = rx;
			this.ry = ry;
			this.rz = rz;

			final List<Transform> rotationTransforms = new ArrayList<>();
			if (rx != 0d) {
				rotationTransforms.add(new Rotate(rx, Rotate.X_AXIS));
			}
			if (ry != 0d) {
				rotationTransforms.add(new Rotate(ry, Rotate.Y_AXIS));
			}
			if (rz != 0d) {
				rotationTransforms.add(new Rotate(rz, Rotate.Z_AXIS));
			}

			// Read-only view, so callers cannot change the stored rotations.
			this.rotation = Collections.unmodifiableCollection(rotationTransforms);
		}

		/**
		 * @return Position in world (in ECG palette)
		 */
		public Point3D getLocation() {
			return this.location;
		}

		/**
		 * @return Rotations on all axis in world (ECG palette) coordinates
		 */
		public Collection<Transform> getRotation() {
			return this.rotation;
		}

		/**
		 * Get full transformation to ECG palette
		 *
		 * @return A collection of {@link Transform} to ECG palette coordinates.
		 */
		public Collection<Transform> getFullTransform() {
			// New list on each call, so callers may modify it without affecting this Position. The
			// Rotate instances themselves are shared. With the translate first, JavaFX applies the
			// rotations about the translated point rather than the model origin.
			final List<Transform> full = new ArrayList<>();
			full.add(new Translate(this.location.getX(), this.location.getY(), this.location.getZ()));
			full.addAll(this.rotation);
			return full;
		}

		public double getX() {
			return this.x;
		}

		public double getY() {
			return this.y;
		}

		public double getZ() {
			return this.z;
		}

		public double getRx() {
			return this.rx;
		}

		public double getRy() {
			return this.ry;
		}

		public double getRz() {
			return this.rz;
		}
	}
}

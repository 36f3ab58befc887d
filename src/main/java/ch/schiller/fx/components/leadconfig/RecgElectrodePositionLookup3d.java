/*
 * Places electrode markers on a 3D body model and aims the camera at them by looking up fixed
 * values per electrode in the nested enum. Both per-electrode lookups resolve the electrode
 * through EPosition.fromElectrodePosition, which throws NoSuchElementException for an electrode
 * with no enum constant. The placement transforms come from Position.getFullTransform, and the
 * camera Position is returned as stored. The default camera is fixed and does not depend on any
 * electrode.
 */
package ch.schiller.fx.components.leadconfig;

import ch.schiller.ecg.EElectrodePosition;

import java.util.Collection;
import java.util.NoSuchElementException;

import javafx.scene.transform.Transform;

/**
 * Contains translate and rotation coordinates for all electrodes, to place them
 * appropriate on a 3D body.
 */
public class RecgElectrodePositionLookup3d implements IElectrodePositionLookup3d {

    /**
     * Returns whatever the electrode's stored placement Position builds in getFullTransform, so
     * the order and content of the transforms are decided by Position.
     */
    @Override
    public Collection<Transform> getFullTransform(EElectrodePosition electrode) {
        EPosition position = EPosition.fromElectrodePosition(electrode);
        return position.getFullTransform();
    }

    /**
     * Returns the stored Position instance itself rather than a new one, so every call for the
     * same electrode yields the same object.
     */
    @Override
    public Position getCameraPosition(EElectrodePosition electrode) {
        EPosition position = EPosition.fromElectrodePosition(electrode);
        return position.getCameraPosition();
    }

    /**
     * A new instance on every call; the values match the R camera except the third value, which is
     * -14 instead of -13.
     */
    @Override
    public Position getDefaultCameraPosition() {
        return new Position(0, 1.7, -14, 0, -40, 0);
    }

    //=========================================================================

    private enum EPosition {

        /**
         * Each constant pairs one electrode with its placement on the body and its camera. Left
         * and right counterparts mirror each other: R and L use -2.4 and 2.4 as the first value,
         * and C3R to C6R negate the first value and the fourth value of C3 to C6 (0.3 / 90 versus
         * -0.3 / -90).
         */
        R(EElectrodePosition.R, new Position(-2.4, -0.05, -0.2, 0, 0, 215), new Position(0, 1.7, -13, 0, -40, 0)),
        N(EElectrodePosition.N, new Position(-0.38, -4.3, -0.4, -90, 180, 90), new Position(0, 1.7, -13, 0, -45, 0)),
        F(EElectrodePosition.F, new Position(0.38, -4.3, -0.4, 90, 0, 90), new Position(0, 1.7, -13, 0, 45, 0)),
        L(EElectrodePosition.L, new Position(2.4, -0.05, -0.2, 0, 0, -35), new Position(0, 1.7, -13, 0, 40, 0)),
        C1(EElectrodePosition.C1, new Position(-0.2, 0.8, 0.45, 90, 0, 0), new Position(0, -0.5, -5, 0, 21, 0)),
        C2(EElectrodePosition.C2, new Position(0.2, 0.8, 0.45, 90, 0, 0), new Position(0, -0.5, -5, 0, -19, 0)),
        C3(EElectrodePosition.C3, new Position(0.3, 0.68, 0.43, 90, 0, 0), new Position(0, -0.5, -5, 0, -27, 0)),
        C4(EElectrodePosition.C4, new Position(0.4, 0.55, 0.4, 90, 0, -10), new Position(0, -0.5, -5, 0, -45, 0)),
        // NAP = FRANK C
        FRANK_C(EElectrodePosition.FRANK_C, new Position(0.5, 0.55, 0.35, 90, 0, -30), new Position(0, -1, -5, 0, -45, 0)),
        /**
         * Uses exactly the same placement and camera as FRANK_C, so both electrodes appear at the
         * same spot.
         */
        NAP(EElectrodePosition.NAP, new Position(0.5, 0.55, 0.35, 90, 0, -30), new Position(0, -1, -5, 0, -45, 0)),
        C5(EElectrodePosition.C5, new Position(0.63, 0.55, 0.18, 90, 0, -58), new Position(0, -0.6, -5, 0, -68, 0)),
        C6(EElectrodePosition.C6, new Position(0.65, 0.55, -0.2, 90, 0, -85), new Position(0, -0.6, -5, 0, -78, 0)),
        // A = FRANK A
        FRANK_A(EElectrodePosition.FRANK_A, new Position(0.55, 0.62, -0.2, 90, 0, -85), new Position(0, -0.6, -5, 0, -78, 0)),
        /**
         * The constants C7 to C9 carry 180 as their fifth placement value, and their camera fifth
         * values lie between 188 and 233, unlike the front chest electrodes, whose values lie
         * between -78 and 21.
         */
        C7(EElectrodePosition.C7, new Position(0.6, 0.55, -0.5, 90, 180, -60), new Position(0, -0.5, -5, 0, 233, 0)),
        C8(EElectrodePosition.C8, new Position(0.45, 0.55, -0.6, 90, 180, -20), new Position(0, -0.5, -5, 0, 209, 0)),
        C9(EElectrodePosition.C9, new Position(0.2, 0.55, -0.6, 90, 180, 0), new Position(0, -0.7, -5, 0, 188, 0)),
        C3R(EElectrodePosition.C3R, new Position(-0.3, 0.68, 0.43, -90, 0, 0), new Position(0, -0.8, -5, 0, 18, 0)),
        C4R(EElectrodePosition.C4R, new Position(-0.4, 0.55, 0.4, -90, 0, -10), new Position(0, -0.7, -5, 0, 40, 0)),
        C5R(EElectrodePosition.C5R, new Position(-0.63, 0.55, 0.18, -90, 0, -58), new Position(0, -0.7, -5, 0, 72, 0)),
        C6R(EElectrodePosition.C6R, new Position(-0.65, 0.55, -0.2, -90, 0, -85), new Position(0, -0.9, -5, 0, 70, 0)),
        // I = FRANK I
        FRANK_I(EElectrodePosition.FRANK_I, new Position(-0.65, 0.62, -0.2, -90, 0, -85), new Position(0, -0.9, -5, 0, 70, 0)),
        // E = FRANK E
        FRANK_E(EElectrodePosition.FRANK_E, new Position(0.00, 0.62, 0.45, -90, 0, 0), new Position(0, -0.7, -5, 0, 3.5, 0)),
        // H = FRANK H
        FRANK_H(EElectrodePosition.FRANK_H, new Position(0.00, 1.50, -0.65, 110, 180, 0), new Position(0, -0.7, -5, 0, -161, 0)),
        // M = FRANK M
        FRANK_M(EElectrodePosition.FRANK_M, new Position(0.00, 0.65, -0.6, 270, 180, 0), new Position(0, -0.7, -5, 0, -161, 0)),
        // S = NST
        NST(EElectrodePosition.NST, new Position(-0.2, 1.30, 0.23, 55, 0, 0), new Position(0, -1.6, -5, 0, 9, 0)),
        /**
         * The last value pair here is the only one that combines a negative fourth value with a
         * positive sixth value (-105 and 140).
         */
        NAX(EElectrodePosition.NAX, new Position(0.50, 0.60, -0.6, -105, 0, 140), new Position(0, -0.7, -5, 0, -144, 0)),
        /**
         * All values are zero, so a lookup for EX4 succeeds and returns zero-valued Positions
         * instead of throwing.
         */
        EX4(EElectrodePosition.EX4, new Position(0, 0, 0, 0, 0, 0), new Position(0, 0, 0, 0, 0, 0));

        //---------------------------------------------------------------------

        private final EElectrodePosition electrode;
        /**
         * Placement on the body, fed into getFullTransform.
         */
        private final Position position;
        /**
         * Camera for viewing this electrode, returned unchanged by getCameraPosition.
         */
        private final Position camera;

        private EPosition(EElectrodePosition electrode, Position pos, Position cam) {
            this.electrode = electrode;
            position = pos;
            camera = cam;
        }

        public Position getCameraPosition() {
            return camera;
        }


        public Collection<Transform> getFullTransform() {
            return position.getFullTransform();
        }

        /**
         * Scans values() in declaration order and compares by identity. Every constant maps a
         * different electrode, so at most one match exists. A null argument matches no constant
         * and ends in the exception with the message "No position found for null".
         */
        public static EPosition fromElectrodePosition(EElectrodePosition electrode) {
            for (EPosition pos : values()) {
                if (pos.electrode == electrode)
                    return pos;
            }
            throw new NoSuchElementException("No position found for " + electrode);
        }
    }

}

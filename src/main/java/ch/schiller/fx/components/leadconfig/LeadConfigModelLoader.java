/*
 * Reads and writes JavaFX TriangleMesh data in a compact binary form, and wraps a loaded mesh in a
 * shaded MeshView for the torso. The format is four big-endian int counts (points, texture
 * coordinates, faces, smoothing groups), followed by that many floats, floats, ints and ints, in
 * that order. storeTriangleMesh and loadTriangleMesh write and read it in the same order, so a
 * stored mesh reloads with identical arrays.
 */
package ch.schiller.fx.components.leadconfig;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import javafx.collections.ObservableFloatArray;
import javafx.collections.ObservableIntegerArray;
import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.MeshView;
import javafx.scene.shape.ObservableFaceArray;
import javafx.scene.shape.TriangleMesh;

@SuppressWarnings("Duplicates")
final class LeadConfigModelLoader {
    /**
     * The material is a single flat diffuse colour with no texture; the mesh is used as loaded,
     * with no scaling or centring.
     */
    Node loadPatientModel(URL patientModelUrl) throws IOException {
        final TriangleMesh model = loadTriangleMesh(patientModelUrl);
        MeshView view = new MeshView(model);
        view.setMaterial(new PhongMaterial(Color.rgb(253, 228, 200)));
        return view;
    }

    void storeTriangleMesh(TriangleMesh mesh, final Path file) throws IOException {
        try (DataOutputStream output = new DataOutputStream(Files.newOutputStream(file))) {
            // The counts are array element counts, not vertex or face counts. A single triangle
            // with 3 points and one texture coordinate gives 9, 2, 6 and 1 (default point/texcoord
            // face format), so the file is 16 header bytes plus 36, 8, 24 and 4 bytes, 88 in all.
            output.writeInt(mesh.getPoints().size());
            output.writeInt(mesh.getTexCoords().size());
            output.writeInt(mesh.getFaces().size());
            output.writeInt(mesh.getFaceSmoothingGroups().size());

            final ObservableFloatArray points = mesh.getPoints();
            for (int i = 0; i < points.size(); i++) {
                output.writeFloat(points.get(i));
            }
            final ObservableFloatArray texCoords = mesh.getTexCoords();
            for (int i = 0; i < texCoords.size(); i++) {
                output.writeFloat(texCoords.get(i));
            }
            final ObservableFaceArray faces = mesh.getFaces();
            for (int i = 0; i < faces.size(); i++) {
                output.writeInt(faces.get(i));
            }
            final ObservableIntegerArray faceSmoothingGroups = mesh.getFaceSmoothingGroups();
            for (int i = 0; i < faceSmoothingGroups.size(); i++) {
                output.writeInt(faceSmoothingGroups.get(i));
            }
        }
    }

    TriangleMesh loadTriangleMesh(final URL location) throws IOException {
        final float[] points;
        final float[] texCoords;
        final int[] faces;
        final int[] faceSmoothingGroups;

        final int pointsCount, texCoordsCount, facesCount, faceSmoothingGroupCount;
        // A truncated file ends in an EOFException from readInt or readFloat, and a negative count
        // fails when its array is allocated.
        try (DataInputStream input = new DataInputStream(new BufferedInputStream(location.openStream()))) {
            pointsCount = input.readInt();
            texCoordsCount = input.readInt();
            facesCount = input.readInt();
            faceSmoothingGroupCount = input.readInt();

            points = new float[pointsCount];
            for (int i = 0; i < pointsCount; i++) {
                points[i] = input.readFloat();
            }
            texCoords = new float[texCoordsCount];
            for (int i = 0; i < texCoordsCount; i++) {
                texCoords[i] = input.readFloat();
            }
            faces = new int[facesCount];
            for (int i = 0; i < facesCount; i++) {
                faces[i] = input.readInt();
            }
            faceSmoothingGroups = new int[faceSmoothingGroupCount];
            for (int i = 0; i < faceSmoothingGroupCount; i++) {
                faceSmoothingGroups[i] = input.readInt();
            }
        }

        // The mesh is built only after every array has been read in full and the stream closed, so
        // a read failure leaves no partly filled mesh.
        final TriangleMesh mesh = new TriangleMesh();
        mesh.getPoints().addAll(points);
        mesh.getTexCoords().addAll(texCoords);
        mesh.getFaces().addAll(faces);
        mesh.getFaceSmoothingGroups().addAll(faceSmoothingGroups);
        return mesh;
    }
}

/*
 * A face mesh node whose vertex, normal, texture coordinate and triangle index data come from
 * native byte buffers. It fetches them once in the constructor and keeps typed views of them in
 * public fields. The getters return those cached views, while getCenterPose asks native code anew
 * on each call.
 */
package com.lanlefen.api;

import com.lanlefen.common.Pose;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class ARFaceMeshNode extends ARNode {
    public FloatBuffer verticesBuffer;
    public FloatBuffer normalsBuffer;
    public FloatBuffer textureCoordinatesBuffer;
    public IntBuffer triangleIndicesBuffer;

    public ARFaceMeshNode(long nodePtr, ARWorld world) {
        super(nodePtr, world);

        // The mesh buffers are filled only here and whenever populateMeshData is called again; the
        // getters never refresh them.
        populateMeshData();
    }

    /**
     * Unlike the mesh getters, this makes a native call each time.
     */
    public Pose getCenterPose() {
        return arGetCenterPose(mWorld.mWorldPtr, mNodePtr);
    }

    public FloatBuffer getNormals() {
        return normalsBuffer;
    }

    public FloatBuffer getTextureCoordinates() {
        return textureCoordinatesBuffer;
    }

    public IntBuffer getTriangleIndices() {
        return triangleIndicesBuffer;
    }

    public FloatBuffer getVertices() {
        return verticesBuffer;
    }

    public void populateMeshData() {
        ByteBuffer vertices =
                ARWorld.directByteBufferOrDefault(
                        arGetVerticesByteBuffer(mWorld.mWorldPtr, mNodePtr));
        // asFloatBuffer makes a view that shares the bytes rather than copying them, holding
        // remaining bytes divided by 4; 48 bytes give 12 floats.
        verticesBuffer = vertices.asFloatBuffer();

        ByteBuffer normals =
                ARWorld.directByteBufferOrDefault(
                        arGetNormalsByteBuffer(mWorld.mWorldPtr, mNodePtr));
        normalsBuffer = normals.asFloatBuffer();

        ByteBuffer textures =
                ARWorld.directByteBufferOrDefault(
                        arGetTextureCoordinatesByteBuffer(mWorld.mWorldPtr, mNodePtr));
        textureCoordinatesBuffer = textures.asFloatBuffer();

        ByteBuffer triangleIndices =
                ARWorld.directByteBufferOrDefault(
                        arGetTriangleIndicesByteBuffer(mWorld.mWorldPtr, mNodePtr));
        // The indices are read as 4-byte ints, so 36 remaining bytes give 9 indices.
        triangleIndicesBuffer = triangleIndices.asIntBuffer();
    }

    private native Pose arGetCenterPose(long arWorld, long arNode);

    private native ByteBuffer arGetNormalsByteBuffer(long arWorld, long arNode);

    private native ByteBuffer arGetTextureCoordinatesByteBuffer(long arWorld, long arNode);

    private native ByteBuffer arGetTriangleIndicesByteBuffer(long arWorld, long arNode);

    private native ByteBuffer arGetVerticesByteBuffer(long arWorld, long arNode);
}

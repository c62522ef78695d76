/*
 * Stand-in for the SDK's native engine liblanlefen, which can't be had: Robolectric shadows of the
 * SDK classes whose native methods the world, frames, map, nodes, anchors, camera configs and
 * reference databases call, over a small in-memory engine. Handles are keys into its table. It
 * answers from what it was given: what the app set (config, parameters, display geometry, anchors,
 * reference images and objects), the camera images handed to it (cameraImage) and the nodes its
 * algorithms would find (detect). The camera sits at the origin looking down -z (no tracking).
 * Licence checks are no part of it: ARCapability and ArCoreApk keep the host's default answer, false.
 * Registered for the SDK's tests in src/test/resources/com/lanlefen/robolectric.properties.
 */
package standin.lanlefen;

import android.content.Context;

import com.lanlefen.api.ARAnchor;
import com.lanlefen.api.ARBodyDetectNode;
import com.lanlefen.api.ARCameraConfig;
import com.lanlefen.api.ARCameraIntrinsics;
import com.lanlefen.api.ARConfig;
import com.lanlefen.api.ARDenseMesh;
import com.lanlefen.api.ARFaceMeshNode;
import com.lanlefen.api.ARFrame;
import com.lanlefen.api.ARHandGestureNode;
import com.lanlefen.api.ARIlluminationEstimate;
import com.lanlefen.api.ARImageNode;
import com.lanlefen.api.ARMap;
import com.lanlefen.api.ARNode;
import com.lanlefen.api.ARObjectNode;
import com.lanlefen.api.ARPlaneNode;
import com.lanlefen.api.ARQueryResult;
import com.lanlefen.api.ARReferenceImageDatabase;
import com.lanlefen.api.ARReferenceObjectDatabase;
import com.lanlefen.api.ARTrackingState;
import com.lanlefen.api.ARWorld;
import com.lanlefen.common.Pose;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class LanlefenEngine {
    private static final AtomicLong NEXT = new AtomicLong(1);
    private static final Map<Long, Object> HANDLES = new ConcurrentHashMap<>();

    static long handle(Object o) {
        long h = NEXT.getAndIncrement();
        HANDLES.put(h, o);
        return h;
    }

    @SuppressWarnings("unchecked")
    static <T> T of(long h) {
        return (T) HANDLES.get(h);
    }

    static final class Image {
        long timestamp;
        int width, height, depthWidth, depthHeight;
        byte[] nv21;
        short[] depth;
    }

    static final class Config {
        final Map<Integer, Integer> modes = new HashMap<>(), streams = new HashMap<>();
        int plane, illumination;
        long imageDb, objectDb;

        Config copyTo(Config c) {
            c.modes.clear();
            c.modes.putAll(modes);
            c.streams.clear();
            c.streams.putAll(streams);
            c.plane = plane;
            c.illumination = illumination;
            c.imageDb = imageDb;
            c.objectDb = objectDb;
            return c;
        }
    }

    static final class World {
        final Config config = new Config();
        final Set<Integer> started = new HashSet<>();
        final Map<Integer, Object> values = new HashMap<>();
        final List<Long> anchors = new ArrayList<>(), nodes = new ArrayList<>();
        final Set<Long> changedAnchors = new LinkedHashSet<>(), changedNodes = new LinkedHashSet<>();
        boolean resumed, geometryChanged;
        int rotation, viewWidth, viewHeight, textureName;
        String appKey, appSecret;
        Image camera;

        boolean running() {
            return resumed && !started.isEmpty();
        }
    }

    static final class Frame {
        final World world;
        Image image;
        boolean geometryChanged;
        long[] anchors = new long[0];
        List<Long> nodes = new ArrayList<>();

        Frame(World world) {
            this.world = world;
        }
    }

    static final class Anchor {
        final World world;
        final float[] t = new float[3], q = new float[4];
        boolean detached;

        Anchor(World world) {
            this.world = world;
        }
    }

    static final class Node {
        final int type;
        final Map<String, ?> values;

        Node(int type, Map<String, ?> values) {
            this.type = type;
            this.values = values;
        }
    }

    static final class Estimate {
        long timestamp;
        boolean valid;
        float intensity;
    }

    /** The camera hands the world an NV21 image, and a DEPTH16 image (millimetres) where it has one. */
    public static void cameraImage(long worldPtr, long timestamp, int width, int height, byte[] nv21,
                                   int depthWidth, int depthHeight, short[] depth) {
        Image im = new Image();
        im.timestamp = timestamp;
        im.width = width;
        im.height = height;
        im.nv21 = nv21.clone();
        im.depthWidth = depthWidth;
        im.depthHeight = depthHeight;
        im.depth = depth == null ? null : depth.clone();
        ((World) of(worldPtr)).camera = im;
    }

    /**
     * The engine's algorithms found a node: its ARWorld node type and the values its getters
     * answer, keyed by the getter's name without "get" (e.g. "extentX", "centerPose", "landMark2DPoints").
     */
    public static long detect(long worldPtr, int type, Map<String, ?> values) {
        World w = of(worldPtr);
        long h = handle(new Node(type, values));
        w.nodes.add(h);
        w.changedNodes.add(h);
        return h;
    }

    static Object value(long nodePtr, String key) {
        return ((Node) of(nodePtr)).values.get(key);
    }

    static float floatValue(long nodePtr, String key) {
        Object v = value(nodePtr, key);
        return v == null ? 0f : ((Number) v).floatValue();
    }

    static int intValue(long nodePtr, String key, int absent) {
        Object v = value(nodePtr, key);
        return v == null ? absent : ((Number) v).intValue();
    }

    static void fill(long nodePtr, String key, Object dest) {
        Object v = value(nodePtr, key);
        if (v != null) {
            System.arraycopy(v, 0, dest, 0, java.lang.reflect.Array.getLength(v));
        }
    }

    static int length(long nodePtr, String key, int per) {
        Object v = value(nodePtr, key);
        return v == null ? 0 : java.lang.reflect.Array.getLength(v) / per;
    }

    static long[] handles(List<Long> list) {
        long[] a = new long[list.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = list.get(i);
        }
        return a;
    }

    /** {fx, fy, cx, cy} of the camera image from its size and VIDEO_VERTICAL_FOV (degrees), or null. */
    static float[] intrinsics(World w) {
        Object fov = w.values.get(ARWorld.Parameter.VIDEO_VERTICAL_FOV.mIndex);
        if (w.camera == null || !(fov instanceof float[])) {
            return null;
        }
        float f = (float) (w.camera.height / 2.0 / Math.tan(Math.toRadians(((float[]) fov)[0]) / 2));
        return new float[] {f, f, w.camera.width / 2f, w.camera.height / 2f};
    }

    /** v rotated by the unit quaternion {x, y, z, w}; sign -1 rotates by its inverse. */
    static float[] rotate(float[] q, float[] v, float sign) {
        float ux = sign * q[0], uy = sign * q[1], uz = sign * q[2];
        float tx = 2 * (uy * v[2] - uz * v[1]), ty = 2 * (uz * v[0] - ux * v[2]), tz = 2 * (ux * v[1] - uy * v[0]);
        return new float[] {v[0] + q[3] * tx + (uy * tz - uz * ty),
                v[1] + q[3] * ty + (uz * tx - ux * tz),
                v[2] + q[3] * tz + (ux * ty - uy * tx)};
    }

    static float dot(float[] a, float[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    /** Unit vertex normals of a triangle mesh: the sum of the normals of the triangles at each vertex. */
    static float[] normals(float[] v, short[] index) {
        float[] n = new float[v.length];
        for (int t = 0; t + 2 < index.length; t += 3) {
            int a = index[t] * 3, b = index[t + 1] * 3, c = index[t + 2] * 3;
            float[] ab = {v[b] - v[a], v[b + 1] - v[a + 1], v[b + 2] - v[a + 2]};
            float[] ac = {v[c] - v[a], v[c + 1] - v[a + 1], v[c + 2] - v[a + 2]};
            float[] face = {ab[1] * ac[2] - ab[2] * ac[1], ab[2] * ac[0] - ab[0] * ac[2], ab[0] * ac[1] - ab[1] * ac[0]};
            for (int i : new int[] {a, b, c}) {
                for (int j = 0; j < 3; j++) {
                    n[i + j] += face[j];
                }
            }
        }
        for (int i = 0; i < n.length; i += 3) {
            float len = (float) Math.sqrt(n[i] * n[i] + n[i + 1] * n[i + 1] + n[i + 2] * n[i + 2]);
            for (int j = 0; len > 0 && j < 3; j++) {
                n[i + j] /= len;
            }
        }
        return n;
    }

    /**
     * The planes found so far as one mesh: each plane's polygon (x, z pairs about its centre pose)
     * placed in the world, and a triangle fan over it.
     */
    static Object[] planes(World w) {
        List<Float> v = new ArrayList<>();
        List<Short> index = new ArrayList<>();
        for (long h : w.nodes) {
            Node n = of(h);
            float[] polygon = (float[]) n.values.get("polygon");
            if (n.type != ARWorld.PLANE_NODE || polygon == null) {
                continue;
            }
            Pose pose = n.values.get("centerPose") == null ? new Pose() : (Pose) n.values.get("centerPose");
            int first = v.size() / 3;
            for (int i = 0; i + 1 < polygon.length; i += 2) {
                float[] p = rotate(pose.mRotation, new float[] {polygon[i], 0, polygon[i + 1]}, 1);
                for (int j = 0; j < 3; j++) {
                    v.add(p[j] + pose.mTranslation[j]);
                }
                if (i >= 4) {
                    index.add((short) first);
                    index.add((short) (first + i / 2 - 1));
                    index.add((short) (first + i / 2));
                }
            }
        }
        float[] vertices = new float[v.size()];
        short[] indices = new short[index.size()];
        for (int i = 0; i < vertices.length; i++) {
            vertices[i] = v.get(i);
        }
        for (int i = 0; i < indices.length; i++) {
            indices[i] = index.get(i);
        }
        return new Object[] {vertices, indices};
    }

    /** Hits of a ray on the planes found so far, nearest first: a plane is its centre pose's x-z extents. */
    static long[] hitTest(World w, float[] o, float[] d) {
        List<Map.Entry<Float, Long>> hits = new ArrayList<>();
        for (long h : w.nodes) {
            Node n = of(h);
            Pose pose = (Pose) n.values.get("centerPose");
            if (n.type != ARWorld.PLANE_NODE || pose == null) {
                continue;
            }
            float[] c = pose.mTranslation, up = rotate(pose.mRotation, new float[] {0, 1, 0}, 1);
            float den = dot(d, up);
            float t = den == 0 ? -1 : (dot(c, up) - dot(o, up)) / den;
            if (t <= 0) {
                continue;
            }
            float[] local = rotate(pose.mRotation,
                    new float[] {o[0] + t * d[0] - c[0], o[1] + t * d[1] - c[1], o[2] + t * d[2] - c[2]}, -1);
            if (Math.abs(local[0]) <= floatValue(h, "extentX") / 2 && Math.abs(local[2]) <= floatValue(h, "extentZ") / 2) {
                hits.add(new java.util.AbstractMap.SimpleEntry<>(t, h));
            }
        }
        hits.sort(Map.Entry.comparingByKey());
        long[] results = new long[hits.size()];
        for (int i = 0; i < results.length; i++) {
            results[i] = handle(hits.get(i).getValue());
        }
        return results;
    }

    @Implements(value = ARWorld.class, isInAndroidSdk = false)
    public static class ShadowWorld {
        @Implementation
        protected long arCreateWorld(Context context) {
            return handle(new World());
        }

        @Implementation
        protected void arSetAppKeyAndSecret(long worldPtr, String appKey, String appSecret) {
            World w = of(worldPtr);
            w.appKey = appKey;
            w.appSecret = appSecret;
        }

        @Implementation
        protected void arConfigure(long worldPtr, long configPtr) {
            ((Config) of(configPtr)).copyTo(((World) of(worldPtr)).config);
        }

        @Implementation
        protected long arGetConfig(long worldPtr) {
            return handle(((World) of(worldPtr)).config.copyTo(new Config()));
        }

        @Implementation
        protected void arStartUp(long worldPtr, int slamMode, int num) {
            ((World) of(worldPtr)).started.add(slamMode);
        }

        @Implementation
        protected void arStop(long worldPtr, int slamMode, int num) {
            ((World) of(worldPtr)).started.remove(slamMode);
        }

        @Implementation
        protected void arResume(long worldPtr) {
            ((World) of(worldPtr)).resumed = true;
        }

        @Implementation
        protected void arPause(long worldPtr) {
            ((World) of(worldPtr)).resumed = false;
        }

        /** A running world takes the latest camera image and what changed since the last update. */
        @Implementation
        protected void arUpdate(long worldPtr, long framePtr) {
            World w = of(worldPtr);
            Frame f = of(framePtr);
            if (!w.running()) {
                return;
            }
            f.image = w.camera;
            f.geometryChanged = w.geometryChanged;
            w.geometryChanged = false;
            f.anchors = handles(new ArrayList<>(w.changedAnchors));
            f.nodes = new ArrayList<>(w.changedNodes);
            w.changedAnchors.clear();
            w.changedNodes.clear();
        }

        @Implementation
        protected void arSetDisplayGeometry(long worldPtr, int rotation, int width, int height) {
            World w = of(worldPtr);
            w.rotation = rotation;
            w.viewWidth = width;
            w.viewHeight = height;
            w.geometryChanged = true;
        }

        @Implementation
        protected void arSetCameraTextureName(long worldPtr, int cameraTextureName) {
            ((World) of(worldPtr)).textureName = cameraTextureName;
        }

        @Implementation
        protected long arGetCameraConfig(long worldPtr) {
            Image im = ((World) of(worldPtr)).camera;
            return handle(im == null ? new int[2] : new int[] {im.width, im.height});
        }

        @Implementation
        protected long[] arGetCameraConfigList(long worldPtr) {
            return ((World) of(worldPtr)).camera == null ? new long[0] : new long[] {arGetCameraConfig(worldPtr)};
        }

        @Implementation
        protected int[] arGetIntValue(long worldPtr, int keyIndex, int subKeyIndex) {
            Object v = ((World) of(worldPtr)).values.get(keyIndex);
            return v instanceof int[] ? ((int[]) v).clone() : null;
        }

        @Implementation
        protected float[] arGetFloatValue(long worldPtr, int keyIndex, int subKeyIndex) {
            Object v = ((World) of(worldPtr)).values.get(keyIndex);
            return v instanceof float[] ? ((float[]) v).clone() : null;
        }

        @Implementation
        protected String arGetStringValue(long worldPtr, int keyIndex) {
            Object v = ((World) of(worldPtr)).values.get(keyIndex);
            return v instanceof String ? (String) v : null;
        }

        @Implementation
        protected void arSetIntValue(long worldPtr, int keyIndex, int[] values, int valuesSize) {
            ((World) of(worldPtr)).values.put(keyIndex, java.util.Arrays.copyOf(values, valuesSize));
        }

        @Implementation
        protected void arSetFloatValue(long worldPtr, int keyIndex, float[] values, int valuesSize) {
            ((World) of(worldPtr)).values.put(keyIndex, java.util.Arrays.copyOf(values, valuesSize));
        }

        @Implementation
        protected void arSetStringValue(long worldPtr, int keyIndex, String values, int valuesSize) {
            ((World) of(worldPtr)).values.put(keyIndex, values.substring(0, valuesSize));
        }

        @Implementation
        protected long arAcquireMap(long worldPtr) {
            return handle(of(worldPtr));
        }
    }

    @Implements(value = ARConfig.class, isInAndroidSdk = false)
    public static class ShadowConfig {
        @Implementation
        protected long arCreateConfig(long worldPtr) {
            return handle(new Config());
        }

        @Implementation
        protected long arGetARReferenceImageDatabase(long worldPtr, long configPtr) {
            return ((Config) of(configPtr)).imageDb;
        }

        @Implementation
        protected long arGetARReferenceObjectDatabase(long worldPtr, long configPtr) {
            return ((Config) of(configPtr)).objectDb;
        }

        @Implementation
        protected int arGetAlgorithmMode(long worldPtr, long configPtr, int type) {
            return ((Config) of(configPtr)).modes.getOrDefault(type, ARConfig.AlgorithmMode.DISABLED.mIndex);
        }

        @Implementation
        protected int arGetAlgorithmStreamMode(long worldPtr, long configPtr, int type) {
            return ((Config) of(configPtr)).streams.getOrDefault(type, 0);
        }

        @Implementation
        protected int arGetIlluminationEstimateMode(long worldPtr, long configPtr) {
            return ((Config) of(configPtr)).illumination;
        }

        @Implementation
        protected int arGetPlaneDetectingMode(long worldPtr, long configPtr) {
            return ((Config) of(configPtr)).plane;
        }

        @Implementation
        protected void arSetARReferenceImageDatabase(long worldPtr, long configPtr, long imageNodeMgrPtr) {
            ((Config) of(configPtr)).imageDb = imageNodeMgrPtr;
        }

        @Implementation
        protected void arSetARReferenceObjectDatabase(long worldPtr, long configPtr, long objectNodeMgrPtr) {
            ((Config) of(configPtr)).objectDb = objectNodeMgrPtr;
        }

        @Implementation
        protected void arSetAlgorithmMode(long worldPtr, long configPtr, int type, int mode) {
            ((Config) of(configPtr)).modes.put(type, mode);
        }

        @Implementation
        protected void arSetAlgorithmStreamMode(long worldPtr, long configPtr, int type, int mode) {
            ((Config) of(configPtr)).streams.put(type, mode);
        }

        @Implementation
        protected void arSetIlluminationEstimateMode(long worldPtr, long configPtr, int mode) {
            ((Config) of(configPtr)).illumination = mode;
        }

        @Implementation
        protected void arSetPlaneDetectingMode(long worldPtr, long configPtr, int mode) {
            ((Config) of(configPtr)).plane = mode;
        }
    }

    @Implements(value = ARFrame.class, isInAndroidSdk = false)
    public static class ShadowFrame {
        @Implementation
        protected long arCreateFrame(long worldPtr) {
            return handle(new Frame(of(worldPtr)));
        }

        /** A mesh of the depth image: a vertex per depth pixel, two triangles per square of four. */
        @Implementation
        protected long arAcquireDenseMesh(long worldPtr, long framePtr) {
            Frame f = of(framePtr);
            Image im = f.image;
            float[] k = intrinsics(f.world);
            if (im == null || im.depth == null || k == null) {
                return handle(new Object[] {new float[0], new short[0], new float[0]});
            }
            int w = im.depthWidth, h = im.depthHeight;
            float fx = k[0] * w / im.width, fy = k[1] * h / im.height;
            float[] v = new float[w * h * 3];
            short[] index = new short[Math.max(0, (w - 1) * (h - 1) * 6)];
            for (int y = 0, n = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int i = y * w + x;
                    float z = im.depth[i] / 1000f;
                    v[i * 3] = (x + 0.5f - w / 2f) * z / fx;
                    v[i * 3 + 1] = -(y + 0.5f - h / 2f) * z / fy;
                    v[i * 3 + 2] = -z;
                    if (x + 1 < w && y + 1 < h) {
                        short[] cell = {(short) i, (short) (i + w), (short) (i + 1), (short) (i + 1), (short) (i + w), (short) (i + w + 1)};
                        System.arraycopy(cell, 0, index, n, 6);
                        n += 6;
                    }
                }
            }
            return handle(new Object[] {v, index, normals(v, index)});
        }

        @Implementation
        protected long arAcquirePointCloud(long worldPtr, long framePtr) {
            return handle(((Object[]) of(arAcquireDenseMesh(worldPtr, framePtr)))[0]);
        }

        @Implementation
        protected void arGetDepthImageData(long worldPtr, long framePtr, ByteBuffer buf) {
            buf.asShortBuffer().put(((Frame) of(framePtr)).image.depth);
        }

        @Implementation
        protected int arGetDepthImageFormat(long worldPtr, long framePtr) {
            return arIsDepthAvailable(worldPtr, framePtr) ? ARFrame.PixelFormat.DEPTH16.nativeCode : ARFrame.PixelFormat.UNKNOWN.nativeCode;
        }

        @Implementation
        protected int arGetDepthImageHeight(long worldPtr, long framePtr) {
            Image im = ((Frame) of(framePtr)).image;
            return im == null ? 0 : im.depthHeight;
        }

        @Implementation
        protected int arGetDepthImageWidth(long worldPtr, long framePtr) {
            Image im = ((Frame) of(framePtr)).image;
            return im == null ? 0 : im.depthWidth;
        }

        /** Ambient intensity: the mean of the image's Y plane, 0 to 1, when the config asks for it. */
        @Implementation
        protected void arGetIlluminationEstimate(long worldPtr, long framePtr, long estimatePtr) {
            Frame f = of(framePtr);
            Estimate e = of(estimatePtr);
            e.valid = f.image != null && f.world.config.illumination != 0;
            if (e.valid) {
                long sum = 0;
                for (int i = 0; i < f.image.width * f.image.height; i++) {
                    sum += f.image.nv21[i] & 0xff;
                }
                e.intensity = sum / 255f / (f.image.width * f.image.height);
                e.timestamp = f.image.timestamp;
            }
        }

        @Implementation
        protected long[] arGetPreviewSize(long worldPtr, long framePtr) {
            Image im = ((Frame) of(framePtr)).image;
            return im == null ? new long[2] : new long[] {im.width, im.height};
        }

        @Implementation
        protected long arGetTimestamp(long worldPtr, long framePtr) {
            Image im = ((Frame) of(framePtr)).image;
            return im == null ? 0 : im.timestamp;
        }

        @Implementation
        protected long[] arGetUpdatedAnchors(long worldPtr, long framePtr) {
            return ((Frame) of(framePtr)).anchors.clone();
        }

        @Implementation
        protected long[] arGetUpdatedNodes(long worldPtr, long framePtr, int nodeType) {
            List<Long> list = new ArrayList<>();
            for (long h : ((Frame) of(framePtr)).nodes) {
                if (((Node) of(h)).type == nodeType) {
                    list.add(h);
                }
            }
            return handles(list);
        }

        @Implementation
        protected void arGetYUVData(long worldPtr, long framePtr, byte[] data) {
            byte[] nv21 = ((Frame) of(framePtr)).image.nv21;
            System.arraycopy(nv21, 0, data, 0, Math.min(nv21.length, data.length));
        }

        @Implementation
        protected boolean arHasDisplayGeometryChanged(long worldPtr, long framePtr) {
            return ((Frame) of(framePtr)).geometryChanged;
        }

        /** The ray through a view pixel, scaled to the camera image, from the camera at the origin. */
        @Implementation
        protected long[] arHitTest(long worldPtr, long framePtr, float pixelX, float pixelY) {
            World w = of(worldPtr);
            float[] k = intrinsics(w);
            if (k == null) {
                return new long[0];
            }
            float x = w.viewWidth > 0 ? pixelX * w.camera.width / w.viewWidth : pixelX;
            float y = w.viewHeight > 0 ? pixelY * w.camera.height / w.viewHeight : pixelY;
            return hitTest(w, new float[3], new float[] {(x - k[2]) / k[0], -(y - k[3]) / k[1], -1});
        }

        @Implementation
        protected long[] arHitTestRay(long worldPtr, long framePtr, float[] origin, float[] direction) {
            return hitTest(of(worldPtr), origin, direction);
        }

        @Implementation
        protected boolean arIsDepthAvailable(long worldPtr, long framePtr) {
            Image im = ((Frame) of(framePtr)).image;
            return im != null && im.depth != null;
        }
    }

    @Implements(value = ARIlluminationEstimate.class, isInAndroidSdk = false)
    public static class ShadowIlluminationEstimate {
        @Implementation
        protected long arCreateIlluminationEstimate(long worldPtr) {
            return handle(new Estimate());
        }

        @Implementation
        protected float arGetPixelIntensity(long worldPtr, long estimatePtr) {
            return ((Estimate) of(estimatePtr)).intensity;
        }

        @Implementation
        protected int arGetState(long worldPtr, long estimatePtr) {
            return ((Estimate) of(estimatePtr)).valid ? ARIlluminationEstimate.State.VALID.mIndex : ARIlluminationEstimate.State.NOT_VALID.mIndex;
        }

        @Implementation
        protected long arGetTimestamp(long worldPtr, long estimatePtr) {
            return ((Estimate) of(estimatePtr)).timestamp;
        }
    }

    @Implements(value = ARDenseMesh.class, isInAndroidSdk = false)
    public static class ShadowDenseMesh {
        @Implementation
        protected short[] arGetIndex(long worldPtr, long meshPtr) {
            return ((short[]) ((Object[]) of(meshPtr))[1]).clone();
        }

        @Implementation
        protected int arGetIndexCount(long worldPtr, long meshPtr) {
            return ((short[]) ((Object[]) of(meshPtr))[1]).length;
        }

        @Implementation
        protected float[] arGetVertex(long worldPtr, long meshPtr) {
            return ((float[]) ((Object[]) of(meshPtr))[0]).clone();
        }

        @Implementation
        protected int arGetVertexCount(long worldPtr, long meshPtr) {
            return ((float[]) ((Object[]) of(meshPtr))[0]).length / 3;
        }

        @Implementation
        protected float[] arGetNormal(long worldPtr, long meshPtr) {
            return ((float[]) ((Object[]) of(meshPtr))[2]).clone();
        }

        @Implementation
        protected int arGetFormat(long worldPtr, long meshPtr) {
            return ARDenseMesh.VertexFormat.POSITION_NORMAL.nativeCode;
        }
    }

    @Implements(value = ARQueryResult.class, isInAndroidSdk = false)
    public static class ShadowQueryResult {
        @Implementation
        protected long arAcquireNode(long worldPtr, long queryResultPtr) {
            return (Long) of(queryResultPtr);
        }
    }

    @Implements(value = ARMap.class, isInAndroidSdk = false)
    public static class ShadowMap {
        @Implementation
        protected long[] arGetAllAnchors(long worldPtr, long mapPtr) {
            return handles(((World) of(worldPtr)).anchors);
        }

        @Implementation
        protected long[] arGetAllNodes(long worldPtr, long mapPtr, int nodeId) {
            List<Long> list = new ArrayList<>();
            for (long h : ((World) of(worldPtr)).nodes) {
                if (((Node) of(h)).type == nodeId) {
                    list.add(h);
                }
            }
            return handles(list);
        }

        @Implementation
        protected float[] arGetAllPlanesVertexArray(long worldPtr, long mapPtr) {
            return (float[]) planes(of(worldPtr))[0];
        }

        @Implementation
        protected int arGetAllPlanesVertexCount(long worldPtr, long mapPtr) {
            return arGetAllPlanesVertexArray(worldPtr, mapPtr).length / 3;
        }

        @Implementation
        protected short[] arGetAllPlanesIndexArray(long worldPtr, long mapPtr) {
            return (short[]) planes(of(worldPtr))[1];
        }

        @Implementation
        protected int arGetAllPlanesIndexCount(long worldPtr, long mapPtr) {
            return arGetAllPlanesIndexArray(worldPtr, mapPtr).length;
        }

        @Implementation
        protected long arAcquireNewAnchor(long worldPtr, long mapPtr, Pose pose) {
            float[] raw = new float[7];
            pose.getRotationQuaternion(raw, 0);
            pose.getTranslation(raw, 4);
            return ShadowNode.arCreateAnchor(worldPtr, 0, raw);
        }
    }

    @Implements(value = ARAnchor.class, isInAndroidSdk = false)
    public static class ShadowAnchor {
        @Implementation
        protected Pose arGetPose(long worldPtr, long anchorPtr) {
            Anchor a = of(anchorPtr);
            return new Pose(a.t, a.q);
        }

        @Implementation
        protected void arDetachAnchor(long worldPtr, long anchorPtr) {
            Anchor a = of(anchorPtr);
            a.detached = true;
            a.world.anchors.remove(anchorPtr);
            a.world.changedAnchors.add(anchorPtr);
        }

        /** Tracked while the world runs, lost while it does not, stopped once detached. */
        @Implementation
        protected int arGetTrackingState(long worldPtr, long anchorPtr) {
            Anchor a = of(anchorPtr);
            ARTrackingState s = a.detached ? ARTrackingState.STOPPED
                    : a.world.running() ? ARTrackingState.SUCCESS : ARTrackingState.LOST;
            return s.mIndex;
        }
    }

    @Implements(value = ARNode.class, isInAndroidSdk = false)
    public static class ShadowNode {
        /** pose: the rotation quaternion in 0..3, the translation in 4..6. */
        @Implementation
        public static long arCreateAnchor(long serverPtr, long nodePtr, float[] pose) {
            World w = of(serverPtr);
            Anchor a = new Anchor(w);
            System.arraycopy(pose, 0, a.q, 0, 4);
            System.arraycopy(pose, 4, a.t, 0, 3);
            long h = handle(a);
            w.anchors.add(h);
            w.changedAnchors.add(h);
            return h;
        }

        @Implementation
        public static int arGetNodeType(long serverPtr, long nodePtr) {
            Node n = of(nodePtr);
            return n == null ? ARWorld.NOT_VALID_NODE : n.type;
        }

        /** Tracked while the world runs, lost while it does not, as anchors are. */
        @Implementation
        protected int arGetTrackingState(long serverPtr, long nodePtr) {
            return (((World) of(serverPtr)).running() ? ARTrackingState.SUCCESS : ARTrackingState.LOST).mIndex;
        }
    }

    @Implements(value = ARPlaneNode.class, isInAndroidSdk = false)
    public static class ShadowPlaneNode extends ShadowNode {
        @Implementation
        protected int arGetType(long serverPtr, long nodePtr) {
            return intValue(nodePtr, "planeType", -1);
        }

        @Implementation
        protected float[] arGetPolygon(long serverPtr, long nodePtr) {
            return (float[]) value(nodePtr, "polygon");
        }

        @Implementation
        protected Pose arGetCenterPose(long serverPtr, long nodePtr) {
            return (Pose) value(nodePtr, "centerPose");
        }

        @Implementation
        protected float arGetExtentX(long serverPtr, long nodePtr) {
            return floatValue(nodePtr, "extentX");
        }

        @Implementation
        protected float arGetExtentY(long serverPtr, long nodePtr) {
            return floatValue(nodePtr, "extentY");
        }

        @Implementation
        protected float arGetExtentZ(long serverPtr, long nodePtr) {
            return floatValue(nodePtr, "extentZ");
        }
    }

    @Implements(value = ARImageNode.class, isInAndroidSdk = false)
    public static class ShadowImageNode extends ShadowNode {
        @Implementation
        protected String arGetName(long serverPtr, long nodePtr) {
            return (String) value(nodePtr, "name");
        }

        @Implementation
        protected Pose arGetCenterPose(long serverPtr, long nodePtr) {
            return (Pose) value(nodePtr, "centerPose");
        }

        @Implementation
        protected float arGetExtentX(long serverPtr, long nodePtr) {
            return floatValue(nodePtr, "extentX");
        }

        @Implementation
        protected float arGetExtentZ(long serverPtr, long nodePtr) {
            return floatValue(nodePtr, "extentZ");
        }

        @Implementation
        protected int arGetIndex(long serverPtr, long nodePtr) {
            return intValue(nodePtr, "index", -1);
        }
    }

    @Implements(value = ARObjectNode.class, isInAndroidSdk = false)
    public static class ShadowObjectNode extends ShadowNode {
        @Implementation
        protected float arGetExtentY(long serverPtr, long nodePtr) {
            return floatValue(nodePtr, "extentY");
        }

        @Implementation
        protected Pose arGetCenterPose(long serverPtr, long nodePtr) {
            return (Pose) value(nodePtr, "centerPose");
        }

        @Implementation
        protected float arGetExtentX(long serverPtr, long nodePtr) {
            return floatValue(nodePtr, "extentX");
        }

        @Implementation
        protected float arGetExtentZ(long serverPtr, long nodePtr) {
            return floatValue(nodePtr, "extentZ");
        }

        @Implementation
        protected int arGetIndex(long serverPtr, long nodePtr) {
            return intValue(nodePtr, "index", -1);
        }

        @Implementation
        protected String arGetName(long serverPtr, long nodePtr) {
            return (String) value(nodePtr, "name");
        }
    }

    @Implements(value = ARHandGestureNode.class, isInAndroidSdk = false)
    public static class ShadowHandGestureNode extends ShadowNode {
        @Implementation
        protected void arHandGestureGetHandRect(long world, long node, int[] rect) {
            fill(node, "handRect", rect);
        }

        @Implementation
        protected void arHandGestureGetLandMark2DArray(long world, long node, float[] landmarks2D) {
            fill(node, "landMark2DPoints", landmarks2D);
        }

        @Implementation
        protected int arHandGestureGetLandMark2DCount(long world, long node) {
            return length(node, "landMark2DPoints", 2);
        }

        @Implementation
        protected int arHandGestureGetHandGestureType(long world, long node) {
            return intValue(node, "handGestureType", -1);
        }

        @Implementation
        protected float arHandGestureGetHandGestureTypeConfidence(long world, long node) {
            return floatValue(node, "handGestureTypeConfidence");
        }

        @Implementation
        protected int arHandGestureGetHandSide(long world, long node) {
            return intValue(node, "handSide", -1);
        }

        @Implementation
        protected int arHandGestureGetHandTowards(long world, long node) {
            return intValue(node, "handTowards", -1);
        }

        @Implementation
        protected void arHandGestureGetPalmCenter(long world, long node, float[] palmCenter) {
            fill(node, "palmCenter", palmCenter);
        }

        @Implementation
        protected void arHandGestureGetPalmNormal(long world, long node, float[] palmNormal) {
            fill(node, "palmNormal", palmNormal);
        }

        @Implementation
        protected void arHandGestureGetLandMark3DArray(long world, long node, float[] landmarks3D) {
            fill(node, "landMark3DPoints", landmarks3D);
        }

        @Implementation
        protected int arHandGestureGetLandMark3DCount(long world, long node) {
            return length(node, "landMark3DPoints", 3);
        }

        @Implementation
        protected void arHandGestureGetRGBSegArray(long serverPtr, long nodePtr, byte[] rgbSegImage) {
            fill(nodePtr, "rgbSegArray", rgbSegImage);
        }

        @Implementation
        protected int arHandGestureGetRGBSegWidth(long world, long node) {
            return intValue(node, "rgbSegWidth", 0);
        }

        @Implementation
        protected int arHandGestureGetRGBSegHeight(long world, long node) {
            return intValue(node, "rgbSegHeight", 0);
        }
    }

    @Implements(value = ARFaceMeshNode.class, isInAndroidSdk = false)
    public static class ShadowFaceMeshNode extends ShadowNode {
        /** The engine hands out its mesh arrays as direct buffers in native byte order. */
        static ByteBuffer direct(long node, String key) {
            Object v = value(node, key);
            if (v == null) {
                return null;
            }
            int n = java.lang.reflect.Array.getLength(v);
            ByteBuffer b = ByteBuffer.allocateDirect(n * 4).order(ByteOrder.nativeOrder());
            if (v instanceof float[]) {
                b.asFloatBuffer().put((float[]) v);
            } else {
                b.asIntBuffer().put((int[]) v);
            }
            return b;
        }

        @Implementation
        protected ByteBuffer arGetNormalsByteBuffer(long arWorld, long arNode) {
            return direct(arNode, "normals");
        }

        @Implementation
        protected ByteBuffer arGetTextureCoordinatesByteBuffer(long arWorld, long arNode) {
            return direct(arNode, "textureCoordinates");
        }

        @Implementation
        protected ByteBuffer arGetTriangleIndicesByteBuffer(long arWorld, long arNode) {
            return direct(arNode, "triangleIndices");
        }

        @Implementation
        protected ByteBuffer arGetVerticesByteBuffer(long arWorld, long arNode) {
            return direct(arNode, "vertices");
        }
    }

    @Implements(value = ARBodyDetectNode.class, isInAndroidSdk = false)
    public static class ShadowBodyDetectNode extends ShadowNode {
        @Implementation
        protected int arGetSkeletonPoint2dCount(long bodyDetectPtr, long nodePtr) {
            return length(nodePtr, "skeletonPoint2dArray", 2);
        }

        @Implementation
        protected void arGetSkeletonPoint2dArray(long bodyDetectPtr, long nodePtr, float[] ret) {
            fill(nodePtr, "skeletonPoint2dArray", ret);
        }
    }

    @Implements(value = ARCameraConfig.class, isInAndroidSdk = false)
    public static class ShadowCameraConfig {
        @Implementation
        protected int[] arGetImageDimensions(long worldPtr, long cameraConfigPtr) {
            return ((int[]) of(cameraConfigPtr)).clone();
        }
    }

    @Implements(value = ARCameraIntrinsics.class, isInAndroidSdk = false)
    public static class ShadowCameraIntrinsics {
        @Implementation
        protected long arCreateCameraIntrinsics(long worldPtr) {
            return handle(of(worldPtr));
        }

        @Implementation
        protected int[] arGetImageDimensions(long worldPtr, long cameraIntrinsicsPtr) {
            Image im = ((World) of(cameraIntrinsicsPtr)).camera;
            return im == null ? null : new int[] {im.width, im.height};
        }

        @Implementation
        protected float[] arGetFocalLength(long worldPtr, long cameraIntrinsicsPtr) {
            float[] k = intrinsics(of(cameraIntrinsicsPtr));
            return k == null ? null : new float[] {k[0], k[1]};
        }

        @Implementation
        protected float[] arGetPrincipalPoint(long worldPtr, long cameraIntrinsicsPtr) {
            float[] k = intrinsics(of(cameraIntrinsicsPtr));
            return k == null ? null : new float[] {k[2], k[3]};
        }
    }

    /** What a direct buffer holds from its start to its capacity, as native code reads it. */
    static byte[] bytes(ByteBuffer buffer) {
        ByteBuffer all = buffer.duplicate();
        all.clear();
        byte[] b = new byte[all.capacity()];
        all.get(b);
        return b;
    }

    @Implements(value = ARReferenceImageDatabase.class, isInAndroidSdk = false)
    public static class ShadowReferenceImageDatabase {
        @Implementation
        protected long arCreateAugmentedImageDatabase(long worldPtr) {
            return handle(new ArrayList<Object[]>());
        }

        /** Keeps the name and the grayscale rows (width bytes of each stride); answers the image's index. */
        @Implementation
        protected int arAddImage(long worldPtr, long imageNodeMgrPtr, String imageName,
                                 ByteBuffer imageGrayscaleBuffer, int width, int height, int stride) {
            List<Object[]> images = of(imageNodeMgrPtr);
            byte[] all = bytes(imageGrayscaleBuffer), pixels = new byte[width * height];
            for (int y = 0; y < height; y++) {
                System.arraycopy(all, y * stride, pixels, y * width, width);
            }
            images.add(new Object[] {imageName, pixels, width, height});
            return images.size() - 1;
        }

        @Implementation
        protected int arAddImageWithPhysicalSize(long worldPtr, long imageNodeMgrPtr, String imageName,
                ByteBuffer imageGrayscaleBuffer, int width, int height, int stride, float physicalMeter) {
            // physicalMeter is dropped here, so the image keeps no physical size, though the SDK's
            // call exists to give it one.
            return arAddImage(worldPtr, imageNodeMgrPtr, imageName, imageGrayscaleBuffer, width, height, stride);
        }

        @Implementation
        protected int arGetNumImages(long worldPtr, long imageNodeMgrPtr) {
            return ((List<?>) of(imageNodeMgrPtr)).size();
        }
    }

    @Implements(value = ARReferenceObjectDatabase.class, isInAndroidSdk = false)
    public static class ShadowReferenceObjectDatabase {
        @Implementation
        protected long arCreateReferenceObjectDatabase(long worldPtr) {
            return handle(new ArrayList<Object[]>());
        }

        @Implementation
        protected void arAddObject(long worldPtr, long referenceObjecDatabasePtr, String objectName, ByteBuffer objectPackageData) {
            List<Object[]> objects = of(referenceObjecDatabasePtr);
            objects.add(new Object[] {objectName, bytes(objectPackageData)});
        }

        @Implementation
        protected int arGetNumObjects(long worldPtr, long referenceObjecDatabasePtr) {
            return ((List<?>) of(referenceObjecDatabasePtr)).size();
        }
    }
}

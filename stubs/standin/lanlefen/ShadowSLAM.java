/*
 * Stand-in for the natives of SLAM (librgbd_slamjni, which can't be had): a Robolectric shadow that
 * logs what the engine is handed and answers from it. Its map is the frames it was given (none: no
 * map), its feature the last of them with the init size and focus at the start pose, and its
 * result's first value SLAM_RESET while it holds no frame. Natives it does not shadow answer their
 * type's default. Registered for the SDK's tests in src/test/resources/com/lanlefen/robolectric.properties.
 */
package standin.lanlefen;

import android.content.res.AssetManager;

import com.lanlefen.service.network.FeatureData;
import com.lanlefen.service.slam.algorithm.SLAM;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Implements(value = SLAM.class, isInAndroidSdk = false)
public class ShadowSLAM {
    public final List<String> calls = new ArrayList<>();
    private final List<byte[]> frames = new ArrayList<>();
    private int width, height;
    private float focus;

    @Implementation
    protected int initNativeSLAM(AssetManager am, String dir, int w, int h, float f, boolean imu, int trigger, long interval) {
        width = w;
        height = h;
        focus = f;
        frames.clear();
        calls.add("init " + w + " " + h + " " + f + " " + imu + " " + trigger + " " + interval);
        return 0;
    }

    @Implementation
    protected void resetNativeSLAM() {
        frames.clear();
        calls.add("reset");
    }

    @Implementation
    protected void destroyNativeSLAM() {
        frames.clear();
        calls.add("destroy");
    }

    @Implementation
    protected void setNativeImuData(float[] imu, int type, int index, long timestamp) {
        calls.add("imu " + index + " " + Arrays.toString(Arrays.copyOf(imu, Math.min(type, imu.length))) + " " + timestamp);
    }

    @Implementation
    protected byte[] processNativeSLAM(byte[] image, long timestamp, long duration) {
        frames.add(image.clone());
        calls.add("slam " + Arrays.toString(image) + " " + timestamp + " " + duration);
        return null;
    }

    @Implementation
    protected void processNativeFrame(ByteBuffer input, int order) {
        frames.add(Arrays.copyOf(LanlefenEngine.bytes(input), input.limit()));
        calls.add("frame " + input.limit() + " " + order);
    }

    @Implementation
    protected void setRollingShutterSkew(long skew) {
        calls.add("skew " + skew);
    }

    @Implementation
    protected void setFrame(ByteBuffer img, int format, int w, int h, int stride, long exposure, long timestamp) {
        frames.add(LanlefenEngine.bytes(img));
        calls.add("setFrame " + format + " " + w + "x" + h + " " + stride + " " + exposure + " " + timestamp);
    }

    @Implementation
    protected void processFrameDirectlyNative() {
        calls.add("process");
    }

    @Implementation
    protected float[] getResult() {
        return new float[] {frames.isEmpty() ? SLAM.SLAM_RESET : 0f};
    }

    @Implementation
    protected void addObjectNative(ByteBuffer meta, int order) {
        calls.add("addObject " + meta.remaining() + " " + order);
    }

    @Implementation
    protected byte[] getNativeSLAMMap() {
        if (frames.isEmpty()) {
            return null;
        }
        ByteArrayOutputStream map = new ByteArrayOutputStream();
        for (byte[] frame : frames) {
            map.write(frame, 0, frame.length);
        }
        return map.toByteArray();
    }

    @Implementation
    protected FeatureData getNativeFeature() {
        if (frames.isEmpty()) {
            return null;
        }
        byte[] last = frames.get(frames.size() - 1);
        return new FeatureData(width, height, last.length, last, new float[] {0, 0, 0, 1, 0, 0, 0},
                new double[] {width / 2.0, height / 2.0, focus, focus});
    }
}

package com.lanlefen.api;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * ARWorld is the starting point to run algorithms. It also has the responsibility of receiving
 * the updates from the application.
 */
public class ARWorld {
  /**
   * Native world handle; zero after finalize, and every native call below assumes it is still
   * valid.
   */
  public long mWorldPtr;
  public Context mContext;
  public ARFrame mFrame;

  /** The non available node */
  public static final int NOT_VALID_NODE = 0;
  /** The node for surface tracking algorithm */
  public static final int BASR_NODE = 1;
  /** The node for plane detection */
  public static final int PLANE_NODE = 2;
  /** The node for image recognition and tracking */
  public static final int IMAGE_NODE = 3;
  /** The node for object recognition and tracking */
  public static final int OBJECT_NODE = 4;
  /** The node for hand gesture */
  public static final int HAND_GESTURE_NODE = 6;
  /** The node for face mesh */
  public static final int FACE_MESH_NODE = 7;
  /** The node for body detection */
  public static final int BODY_DETECT_NODE = 8;

  /**
   * Returns the given buffer, or a new empty direct buffer if it is null, set to native byte order.
   *
   * @param byteBuffer The ByteBuffer object, may be null.
   * @return The buffer in native byte order
   */
  public static ByteBuffer directByteBufferOrDefault(ByteBuffer byteBuffer) {
    if (byteBuffer == null) {
      byteBuffer = ByteBuffer.allocateDirect(0);
    }
    return byteBuffer.order(ByteOrder.nativeOrder());
  }

  /**
   * Keys of the values read and written through the get/set value methods
   */
  public enum Parameter {
    /**
     * The vertical camera field of view
     */
    VIDEO_VERTICAL_FOV(50),
    /**
     * The slam info
     */
    SLAM_INFO(100),
    /**
     * The slam map quality info
     */
    SLAM_MAP_QUALITY(101),
    /**
     * The object tracking info
     */
    OBJECT_TRACKING_INFO(103),
    /**
     * The codes are sparse, so look values up with fromNumber, which returns null for an unknown
     * code.
     */
    ;
    public int mIndex;

    Parameter(int index) {
      mIndex = index;
    }

    public static Parameter fromNumber(int number) {
      for (Parameter p : values()) {
        if (p.mIndex == number) {
          return p;
        }
      }
      return null;
    }
  }

  /**
   * The constructor of ARWorld.
   *
   * @param context The application context object.
   */
  public ARWorld(Context context) {
    // The native library must be loaded before the first native call, arCreateWorld.
    System.loadLibrary("lanlefen");
    mContext = context;
    mWorldPtr = arCreateWorld(mContext);
  }

  /**
   * The resource release method to destroy the ARWorld instance.
   *
   * @throws Throwable Unexpected exception
   */
  @Override
  public void finalize() throws Throwable {
    // Destroys the native world once. Databases, frames and nodes created from this world all pass
    // this pointer to native code.
    if (mWorldPtr != 0) {
      arDestroyWorld(mWorldPtr);
      mWorldPtr = 0;
    }
    super.finalize();
  }

  /**
   * Set the AppKey and the Secret obtained when creating the application, which are used to verify that the access is authorized.
   *
   * @param appKey    The app key.
   * @param appSecret The app secret.
   */
  public void setAppKeyAndSecret(String appKey, String appSecret) {
    arSetAppKeyAndSecret(mWorldPtr, appKey, appSecret);
  }

  /**
   * Configure the parameters.
   *
   * @param config The configuration parameters.
   */
  public void configure(ARConfig config) {
    arConfigure(mWorldPtr, config.mConfigPtr);
  }

  /**
   * Start up the algorithm processing modules.
   *
   * @param algorithmType The algorithm type.
   * @param threadNum     The threads number used by the algorithm.
   */
  public void startUp(ARConfig.AlgorithmType algorithmType, int threadNum) {
    arStartUp(mWorldPtr, algorithmType.mIndex, threadNum);
  }

  /**
   * Stop the algorithm processing modules
   *
   * @param algorithmType The algorithm type.
   * @param threadNum     The threads number used by the algorithm.
   */
  public void stop(ARConfig.AlgorithmType algorithmType, int threadNum) {
    arStop(mWorldPtr, algorithmType.mIndex, threadNum);
  }

  /** Resume the ARWorld instance. */
  public void resume() {
    arResume(mWorldPtr);
  }

  /** Pause the ARWorld instance. */
  public void pause() {
    arPause(mWorldPtr);
  }

  /**
   * Updates the world and returns the current frame, which is created on first use.
   */
  public ARFrame update() {
    // One frame is reused across updates, so every call returns the same object, refreshed in
    // place.
    if (mFrame == null) {
      mFrame = new ARFrame(this);
    }
    arUpdate(mWorldPtr, mFrame.mFramePtr);
    return mFrame;
  }

  /**
   * Get the camera configuration parameters.
   *
   * @return The current camera configuration parameters.
   */
  public ARCameraConfig getCameraConfig() {
    long cameraConfigPtr = arGetCameraConfig(mWorldPtr);
    return new ARCameraConfig(this, cameraConfigPtr);
  }

  /**
   * Get the configuration parameters.
   *
   * @return The current configuration parameters.
   */
  public ARConfig getConfig() {
    long configPtr = arGetConfig(mWorldPtr);
    return new ARConfig(this, configPtr);
  }

  /**
   * Get a list of supported camera configuration parameters.
   *
   * @return A list of supported camera configuration parameters.
   */
  public List<ARCameraConfig> getSupportedCameraConfigs() {
    long[] cameraConfigPtrs = arGetCameraConfigList(mWorldPtr);
    // A null array from the native side is treated as an empty list.
    if (cameraConfigPtrs == null) {
      return new ArrayList<>();
    }
    List<ARCameraConfig> cameraConfigs = new ArrayList<>(cameraConfigPtrs.length);
    for (long cameraConfigPtr : cameraConfigPtrs) {
      cameraConfigs.add(new ARCameraConfig(this, cameraConfigPtr));
    }
    return cameraConfigs;
  }

  /**
   * Set information related to the display geometry.
   * You need to pass in the rotation angle and the width and height of the viewport.
   *
   * @param rotation Surface rotation value ({@code Surface.ROTATION_0}, {@code Surface.ROTATION_90}, {@code Surface.ROTATION_180},
   *                 {@code Surface.ROTATION_270}).
   * @param width    Viewport width.
   * @param height   Viewport height.
   */
  public void setDisplayGeometry(int rotation, int width, int height) {
    arSetDisplayGeometry(mWorldPtr, rotation, width, height);
  }


  /**
   * Set the gl texture name to be used for the camera image.
   *
   * @param cameraTextureName The gl texture name to set.
   */
  public void setCameraTextureName(int cameraTextureName) {
    arSetCameraTextureName(mWorldPtr, cameraTextureName);
  }

  /**
   * Wraps a native node in the node class matching its type.
   *
   * @param nodePtr The native node pointer
   * @return The node, or null if the type is not supported, in which case the native node is released
   */
  public ARNode createNode(long nodePtr) {
    // The node type decides which Java wrapper owns the native pointer. Type 5 and the other
    // unlisted types are not wrapped.
    int nodeType = ARNode.arGetNodeType(mWorldPtr, nodePtr);
    switch (nodeType) {
      case PLANE_NODE:
        return new ARPlaneNode(nodePtr, this);
      case IMAGE_NODE:
        return new ARImageNode(nodePtr, this);
      case OBJECT_NODE:
        return new ARObjectNode(nodePtr, this);
      case HAND_GESTURE_NODE:
        return new ARHandGestureNode(nodePtr, this);
      case FACE_MESH_NODE:
        return new ARFaceMeshNode(nodePtr, this);
      case BODY_DETECT_NODE:
        return new ARBodyDetectNode(nodePtr, this);
      default:
        // An unsupported node is released here, so callers must not use nodePtr after a null
        // result.
        ARNode.arReleaseNode(nodePtr);
        return null;
    }
  }

  /**
   * Get the integer values of a parameter.
   *
   * @param parameter  Int type parameter
   * @param subCommand Sub command
   * @return values of parameter
   */
  public int[] getIntValue(Parameter parameter, int subCommand) {
    return arGetIntValue(mWorldPtr, parameter.mIndex, subCommand);
  }

  /**
   * Get the floating point values of a parameter.
   *
   * @param parameter  Float type parameter
   * @param subCommand Sub command
   * @return values of parameter
   */
  public float[] getFloatValue(Parameter parameter, int subCommand) {
    return arGetFloatValue(mWorldPtr, parameter.mIndex, subCommand);
  }

  /**
   * Get the string value of a parameter.
   *
   * @param parameter String type parameter
   * @return value of parameter
   */
  public String getStringValue(Parameter parameter) {
    return arGetStringValue(mWorldPtr, parameter.mIndex);
  }

  /**
   * Set the integer values of a parameter.
   *
   * @param parameter Int type parameter
   * @param value     Int values
   */
  public void setIntValue(Parameter parameter, int[] value) {
    // value must not be null; its length is passed as the count.
    arSetIntValue(mWorldPtr, parameter.mIndex, value, value.length);
  }

  /**
   * Set the floating point values of a parameter.
   *
   * @param parameter Float type parameter
   * @param value     Float values
   */
  public void setFloatValue(Parameter parameter, float[] value) {
    arSetFloatValue(mWorldPtr, parameter.mIndex, value, value.length);
  }

  /**
   * Set the string value of a parameter.
   *
   * @param parameter String type parameter
   * @param value     String value
   */
  public void setStringValue(Parameter parameter, String value) {
    // The count passed is the number of Java chars in the string, not its encoded byte length.
    arSetStringValue(mWorldPtr, parameter.mIndex, value, value.length());
  }

  /**
   * Host an existing anchor in the cloud.
   *
   * @param anchor An existing anchor
   * @return The hosted anchor
   */
  public ARAnchor hostCloudAnchor(ARAnchor anchor) {
    long ptr = arHostCloudAnchor(mWorldPtr, anchor.mAnchorPtr);
    return new ARAnchor(ptr, this);
  }

  /**
   * Resolve a previously hosted anchor by its ID.
   *
   * @param anchorId The ID of the hosted anchor
   * @return The resolved anchor
   */
  public ARAnchor resolveCloudAnchor(String anchorId) {
    long ptr = arResolveCloudAnchor(mWorldPtr, anchorId);
    return new ARAnchor(ptr, this);
  }

  /**
   * Acquire the map of the current engine.
   *
   * @return The map
   */
  public ARMap acquireMap() {
    long ptr = arAcquireMap(mWorldPtr);
    return new ARMap(this, ptr);
  }


  /**
   * Convert the pointer array of the anchor returned by the update into a collection of ARAnchor.
   *
   * @param anchorPtrs ARAnchor pointer
   * @return The ARAnchor collection
   */
  public Collection<ARAnchor> anchorsToCollection(long[] anchorPtrs) {
    // Null input gives an empty mutable list, while non-null input gives an unmodifiable
    // collection.
    if (anchorPtrs == null) {
      return new ArrayList<>();
    }

    List<ARAnchor> list = new ArrayList<>();
    for (int i = 0; i < anchorPtrs.length; i++) {
      list.add(new ARAnchor(anchorPtrs[i], this));
    }

    return Collections.unmodifiableCollection(list);
  }


  private native void arSetDisplayGeometry(long worldPtr, int rotation, int width, int height);

  private native void arSetAppKeyAndSecret(long worldPtr, String appKey, String appSecret);

  private native void arSetCameraTextureName(long worldPtr, int cameraTextureName);

  private native long arCreateWorld(Context context);

  private native void arDestroyWorld(long worldPtr);

  private native void arConfigure(long worldPtr, long configPtr);

  private native void arStartUp(long worldPtr, int slamMode, int num);

  private native void arStop(long worldPtr, int slamMode, int num);

  private native void arResume(long worldPtr);

  private native void arPause(long worldPtr);

  private native void arUpdate(long worldPtr, long framePtr);

  private native long arGetConfig(long worldPtr);

  private native long arGetCameraConfig(long worldPtr);

  private native long[] arGetCameraConfigList(long worldPtr);

  private native int[] arGetIntValue(long worldPtr, int keyIndex, int subKeyIndex);

  private native float[] arGetFloatValue(long worldPtr, int keyIndex, int subKeyIndex);

  private native String arGetStringValue(long worldPtr, int keyIndex);

  private native long arAcquireMap(long worldPtr);

  private native void arSetIntValue(long worldPtr, int keyIndex, int[] values, int valuesSize);

  private native void arSetFloatValue(long worldPtr, int keyIndex, float[] values, int valuesSize);

  private native void arSetStringValue(long worldPtr, int keyIndex, String values, int valuesSize);

  private native long arHostCloudAnchor(long worldPtr, long anchorPtr);

  private native long arResolveCloudAnchor(long worldPtr, String anchorId);


}

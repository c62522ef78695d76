package com.lanlefen.sensor.camera;

import java.util.ArrayList;
import java.util.List;

/**
 * One camera frame slot: the images of one capture and their extra data. The stream type tells
 * the engine how to read the images (SLAM.processFrameDirectly).
 */
public class SImageV1 {
    public int mCameraStreamType;
    /**
     * Both lists start empty rather than null.
     */
    public List<SImageDataV1> mImageDataList = new ArrayList<>();
    public List<SImageDataV2> mImageData2List = new ArrayList<>();
}

package com.lanlefen.api;

import com.lanlefen.common.Pose;

/**
 * Java handle for a native anchor. Identity and hashing use only the native pointer.
 */
public class ARAnchor {

    public long mAnchorPtr;
    public final ARWorld mWorld;

    public ARAnchor(long anchorPtr, ARWorld world) {
        mAnchorPtr = anchorPtr;
        mWorld = world;
    }

    /**
     * Returns a default Pose when the world or the anchor pointer is missing or zero, instead of
     * calling native code.
     */
    public Pose getPose() {
        return mWorld != null && mWorld.mWorldPtr != 0 && mAnchorPtr != 0 ?
                arGetPose(mWorld.mWorldPtr, mAnchorPtr) : new Pose();
    }

    /**
     * Reports STOPPED when the native handles are unavailable.
     */
    public ARTrackingState getTrackingState() {
        return mWorld != null && mWorld.mWorldPtr != 0 && mAnchorPtr != 0 ?
                ARTrackingState.fromNumber(arGetTrackingState(mWorld.mWorldPtr, mAnchorPtr)) : ARTrackingState.STOPPED;
    }

    /**
     * Unlike the getters, this method does no null or zero check on the world or the anchor
     * pointer.
     */
    public void detach() {
        arDetachAnchor(mWorld.mWorldPtr, mAnchorPtr);
    }

    /**
     * Returns "" when the handles are unavailable.
     */
    public String acquireCloudAnchorId() {
        return mWorld != null && mWorld.mWorldPtr != 0 && mAnchorPtr != 0 ?
                arAcquireCloudAnchorId(mWorld.mWorldPtr, mAnchorPtr) : "";
    }


    /**
     * Reports SERVICE_UNAVAILABLE when the handles are unavailable, even though the service was
     * never queried.
     */
    public CloudAnchorState getCloudAnchorState() {
        return mWorld != null && mWorld.mWorldPtr != 0 && mAnchorPtr != 0 ?
                CloudAnchorState.fromNumber(arGetCloudAnchorState(mWorld.mWorldPtr, mAnchorPtr)) : CloudAnchorState.SERVICE_UNAVAILABLE;
    }

    /* 与 anchor 关联的云端持久 ID 状态。 */
    public enum CloudAnchorState {
        NONE(0), /* 该本地 anchor 没有关联的云端持久 ID */
        TASK_IN_PROGRESS(1), /* 与该本地 anchor 关联的云端持久 ID 正在请求云端服务 */
        SUCCESS(2), /* 与该本地 anchor 关联的云端持久 ID 成功请求云端服务 */
        INTERNAL_ERROR(-1), /* 在执行相应的 AR 会话中，发生内部错误 */
        NOT_AUTHORIZED(-2), /* 认证失败 */
        SERVICE_UNAVAILABLE(-3), /* 云端服务已关闭 */
        RESOURCE_EXHAUSTED(-4), /* 应用的资源已用完 */
        HOSTING_DATASET_PROCESSING_FAILED(-5), /* 与该本地 anchor 关联的云端持久 ID 对应的三维场景点云文件在上传时处理失败 */
        CLOUD_ID_NOT_FOUND(-6), /* 与该本地 anchor 关联的云端持久 ID 不存在 */
        RESOLVING_LOCALIZATION_NO_MATCH(-7), /* 与该本地 anchor 关联的云端持久 ID 对应的三维场景匹配错误 */
        RESOLVING_SDK_VERSION_TOO_OLD(-8), /* 当前使用的 SDK 版本过低 */
        RESOLVING_SDK_VERSION_TOO_NEW(-9), /* 当前使用的 SDK 版本过高 */
        /* anchor 无法构建 cloud anchor id，一种可能的情况是 anchor 已经无效。
         *  Anchor cannot build cloud anchor id, one possibility is the anchor is no longer valid
         */
        UNKNOWN(-11);

        public final int mIndex;

        private CloudAnchorState(int index) {
            mIndex = index;
        }

        /**
         * Returns null for a code that is not listed, for example -10.
         */
        public static CloudAnchorState fromNumber(int n) {
            for (CloudAnchorState t : values()) {
                if (t.mIndex == n) {
                    return t;
                }
            }
            return null;
        }
    }

    @Override
    public void finalize() throws Throwable {
        // Releases the native anchor at most once. Zeroing the pointer keeps a repeated finalize
        // from releasing it twice.
        if (mAnchorPtr != 0) {
            arReleaseAnchor(mAnchorPtr);
            mAnchorPtr = 0;
        }
        super.finalize();
    }

    @Override
    public int hashCode() {
        return ((Long) mAnchorPtr).hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        ARAnchor other = (ARAnchor) obj;
        if (this.mAnchorPtr == other.mAnchorPtr) {
            return true;
        }
        return false;
    }

    private native Pose arGetPose(long worldPtr, long anchorPtr);

    private native void arDetachAnchor(long worldPtr, long anchorPtr);

    private native int arGetTrackingState(long worldPtr, long anchorPtr);

    private native int arGetCloudAnchorState(long worldPtr, long anchorPtr);

    private native String arAcquireCloudAnchorId(long worldPtr, long anchorPtr);

    private native void arReleaseAnchor(long anchorPtr);
}

package com.lanlefen.service.common.algorithm;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;

import com.lanlefen.service.aidl.IDataFlowListener;
import com.lanlefen.service.common.util.LogUtils;

import java.nio.ByteBuffer;

/**
 * Every algorithm's Processer must extend this class.
 */
public abstract class AlgorithmProcesser {

    public AssetManager mAssetManager;
    public boolean mActived = false;
    public String mNativeLibDir;
    public String mPathToInternalDir;
    public int mWidth;
    public int mHeight;
    public Context mContext;

    /**
     * Reads the asset manager and native library directory from the context once, so the context
     * must be non-null. mWidth and mHeight are not set here and stay 0 until assigned.
     */
    public AlgorithmProcesser(Context context, String pathToInternal) {
        this.mContext = context;
        this.mAssetManager = context.getAssets();
        ApplicationInfo appInfo = context.getApplicationInfo();
        this.mNativeLibDir = appInfo.nativeLibraryDir;
        this.mPathToInternalDir = pathToInternal;
    }

    /**
     * Process algorithm's business logic for cmd and data.
     * <p>
     * The base implementation only logs the cmd; subclasses override it to act on the cmd
     * immediately.
     *
     * @param cmd process's cmd
     * @param data process's data byte buffer
     * @param clientListener listener of the client that sent the cmd
     */
    public void doAction(int cmd, ByteBuffer data, IDataFlowListener clientListener) {
        LogUtils.LOGI("doAction:" + cmd);
    }

    /**
     * @return the result byte array length
     */
    public abstract int getResultLength();

    /**
     * Get the process result callback handler.
     *
     * @return the result callback handler, 0 by default
     */
    public long getResultCallbackHandler() {
        // A return of 0 means this processer registers no result callback handler.
        return 0L;
    }

    /**
     * Process frame data
     *
     * @param imageData image data buffer
     */
    public void processFrame(ByteBuffer imageData) {
        LogUtils.LOGI("ProcessFrame");
    }

    /**
     * @return true if this algorithm has been actived
     */
    public boolean isActive() {
        return mActived;
    }

    /**
     * Update algorithm's status.
     *
     * @param isActive true if need to active this algorithm
     */
    public void setActive(boolean isActive) {
        // Only flips the flag. Subclasses that need to start or stop work on activation must
        // override this.
        this.mActived = isActive;
    }
}

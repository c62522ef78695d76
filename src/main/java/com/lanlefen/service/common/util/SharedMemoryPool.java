/*
 * Keeps a lazily created singleton pool of named Android shared-memory regions. Each region sits
 * in a helper that maps it read-write in native byte order and guards access with the helper's own
 * lock. Callers obtain a helper big enough for a payload, write or read through it, then recycle
 * it, which rewinds the buffer, puts it back and re-sorts the pool by ascending size. obtain,
 * recycle and the sort all lock the list itself, so they do not run at the same time. A helper
 * that has been handed out is missing from the list until it is recycled.
 */
package com.lanlefen.service.common.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.SharedMemory;
import android.system.ErrnoException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SharedMemoryPool {
    public static SharedMemoryPool mInstance;
    public static Object mInstanceLock = new Object();
    public List<SharedMemoryHelper> mSharedMemories = new ArrayList<SharedMemoryHelper>();

    static public class SharedMemoryHelper {
        public ByteBuffer mSharedMemoryBuffer;

        public SharedMemory mSharedMemory;
        /**
         * Starts at 0, so unless setRefCount raises it, a single release unmaps and closes the
         * region.
         */
        public int mRefCount = 0;
        public SharedMemoryPool mOwner;

        @TargetApi(Build.VERSION_CODES.O_MR1)
        public SharedMemoryHelper(int size, String name) {
            try {
                // If creation or mapping fails, the error is only printed and the fields stay
                // null, so get and put silently do nothing and getSize answers 0.
                mSharedMemory = SharedMemory.create(name, size);
                mSharedMemoryBuffer = mSharedMemory.mapReadWrite();
                mSharedMemoryBuffer.order(ByteOrder.nativeOrder());
            } catch (ErrnoException e) {
                e.printStackTrace();
            }
        }

        public SharedMemoryHelper(int size, String name, SharedMemoryPool owner) {
            this(size, name);
            mOwner = owner;
        }

        /**
         * Reads start at the buffer's current position, which is not reset here, and move it
         * forward by length; a helper whose mapping failed leaves outData untouched.
         */
        public synchronized void get(byte[] outData, int offset, int length) {
            if (mSharedMemory == null || mSharedMemoryBuffer == null) {
                return;
            }
            mSharedMemoryBuffer.get(outData, offset, length);
        }

        public synchronized SharedMemory getSharedMemeory() {
            return mSharedMemory;
        }

        public synchronized ByteBuffer getSharedMemoryBuffer() {
            return mSharedMemoryBuffer;
        }

        @TargetApi(Build.VERSION_CODES.O_MR1)
        public synchronized int getSize() {
            return mSharedMemory == null ? 0 : mSharedMemory.getSize();
        }

        public synchronized void put(byte[] inData) {
            if (mSharedMemoryBuffer == null || mSharedMemory == null) {
                return;
            }
            // Rewinding makes every put write from offset 0, and the position is left just after
            // inData.
            mSharedMemoryBuffer.rewind();
            mSharedMemoryBuffer.put(inData);
        }

        public synchronized void recycle() {
            if (mOwner != null) {
                mOwner.recycle(this);
            }
        }

        @TargetApi(Build.VERSION_CODES.O_MR1)
        public synchronized void release() {
            mRefCount--;
            // A count of 0 or below triggers unmap and close; for example, after setRefCount(2) it
            // takes two releases to free the region.
            if (mRefCount <= 0) {
                SharedMemory.unmap(mSharedMemoryBuffer);
                mSharedMemory.close();
            }
        }

        public synchronized void setOwner(SharedMemoryPool owner) {
            mOwner = owner;
        }

        public synchronized void setRefCount(int refCount) {
            mRefCount = refCount;
        }

        @TargetApi(Build.VERSION_CODES.O_MR1)
        public SharedMemoryHelper(SharedMemory sharedMemory, int mode) {
            try {
                mSharedMemoryBuffer = sharedMemory.map(mode, 0, sharedMemory.getSize());
                mSharedMemory = sharedMemory;
                mSharedMemoryBuffer.order(ByteOrder.nativeOrder());
            } catch (ErrnoException e) {
                e.printStackTrace();
            }
        }
    }

    public static SharedMemoryPool getInstance() {
        synchronized (mInstanceLock) {
            if (mInstance == null) {
                mInstance = new SharedMemoryPool();
            }
            return mInstance;
        }
    }

    public SharedMemoryPool() {
        // Two 512 KiB and two 5 MiB regions are added in ascending size, so the list starts sorted
        // without a sort call.
        mSharedMemories.add(new SharedMemoryHelper(512 * 1024, "sendcommand.callback1", this));
        mSharedMemories.add(new SharedMemoryHelper(512 * 1024, "sendcommand.callback2", this));
        mSharedMemories
            .add(new SharedMemoryHelper(5 * 1024 * 1024, "sendcommand.callback3", this));
        mSharedMemories
            .add(new SharedMemoryHelper(5 * 1024 * 1024, "sendcommand.callback4", this));
    }

    private void sortSharedMemories() {
        synchronized (mSharedMemories) {
            Collections.sort(mSharedMemories, new Comparator<SharedMemoryHelper>() {
                @Override
                public int compare(SharedMemoryHelper lhs, SharedMemoryHelper rhs) {
                    // Sorts ascending by size; a helper whose creation failed reports 0 and sorts
                    // first.
                    return lhs.getSize() - rhs.getSize();
                }
            });
        }
    }

    public SharedMemoryHelper obtain(int size) {
        synchronized (mSharedMemories) {
            // The pool is kept sorted by size, so the first larger entry is the smallest fit.
            for (SharedMemoryHelper memoryHelper : mSharedMemories) {
                // The test is strictly greater: obtain(524288) skips both 512 KiB regions, which
                // hold exactly 524288 bytes each, and takes a 5 MiB one.
                if (memoryHelper.getSize() > size) {
                    // Removing inside the for-each loop works only because the method returns
                    // right after.
                    mSharedMemories.remove(memoryHelper);
                    return memoryHelper;
                }
            }

            LogUtils.LOGI("create new SharedMemory for size:" + size);
            // The new helper is not added to the pool and joins it only when recycled. Its name
            // counts from the current pool size; for example, with all four regions handed out the
            // list is empty and the name ends in 1.
            return new SharedMemoryHelper(size,
                "sendcommand.callback" + (mSharedMemories.size() + 1), this);
        }
    }

    public void recycle(SharedMemoryHelper memoryHelper) {
        synchronized (mSharedMemories) {
            // Rewinding here means the next holder starts writing and reading at offset 0.
            memoryHelper.mSharedMemoryBuffer.rewind();
            mSharedMemories.add(memoryHelper);
            sortSharedMemories();
        }
    }
}

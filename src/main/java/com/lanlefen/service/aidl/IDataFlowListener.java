package com.lanlefen.service.aidl;

import android.os.IInterface;
import android.os.RemoteException;
import android.os.SharedMemory;

/**
 * Client callback of the algorithm service, in the form of an AIDL interface: a processer hands
 * its answer to the client as a block of shared memory.
 */
public interface IDataFlowListener extends IInterface {

    /**
     * @param sharedMemory the answer; the sender releases its own mapping after this returns
     */
    void onResponse(SharedMemory sharedMemory) throws RemoteException;
}

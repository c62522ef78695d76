package com.lanlefen.service.slam.algorithm

import android.os.IBinder
import android.os.SharedMemory
import android.system.OsConstants
import com.lanlefen.service.aidl.IDataFlowListener
import com.lanlefen.service.common.util.SharedMemoryPool
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** The parts in order, big-endian: Int, Float, Long, ByteArray as is, String as its UTF-8 length then bytes. */
fun layout(vararg parts: Any): ByteBuffer {
    // DataOutputStream always writes big-endian, whatever the platform order is.
    val bytes = ByteArrayOutputStream()
    val out = DataOutputStream(bytes)
    // A part of any other type, such as Double or Short, matches no branch and is dropped without
    // error. A String's length counts UTF-8 bytes, not chars: "牡丹" writes 6 and then six bytes.
    for (part in parts) when (part) {
        is Int -> out.writeInt(part)
        is Float -> out.writeFloat(part)
        is Long -> out.writeLong(part)
        is ByteArray -> out.write(part)
        is String -> part.toByteArray().let { out.writeInt(it.size); out.write(it) }
    }
    return ByteBuffer.wrap(bytes.toByteArray())
}

/** A client of the service: keeps each answer, read from the shared memory as the SDK maps it. */
class Replies : IDataFlowListener {
    val got = mutableListOf<ByteBuffer>()

    override fun onResponse(sharedMemory: SharedMemory) {
        // The whole region is copied, so each kept answer spans sharedMemory.size bytes.
        val bytes = ByteArray(sharedMemory.size)
        SharedMemoryPool.SharedMemoryHelper(sharedMemory, OsConstants.PROT_READ).get(bytes, 0, bytes.size)
        // Answers are read in native order, unlike the big-endian requests that layout builds.
        got += ByteBuffer.wrap(bytes).order(ByteOrder.nativeOrder())
    }

    override fun asBinder(): IBinder? = null
}

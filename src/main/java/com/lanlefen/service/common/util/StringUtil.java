package com.lanlefen.service.common.util;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class StringUtil {

    /**
     * Reads one string as the engine's byte answers hold it: an int with the byte length, then
     * that many UTF-8 bytes (the layout SLAM.hostAnchor writes its ids in). The buffer's position
     * moves past the string, so consecutive calls read consecutive strings.
     *
     * @param buffer buffer positioned at the length
     * @return the decoded string
     */
    public static String getStringFromByteBuffer(ByteBuffer buffer) {
        // A negative length throws on the array allocation; a length past the remaining bytes
        // throws BufferUnderflowException.
        int length = buffer.getInt();
        byte[] bytes = new byte[length];
        buffer.get(bytes);
        return new String(bytes, Charset.forName("UTF-8"));
    }
}

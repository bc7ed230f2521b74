/*
 * Reads a stream to its end in 4096-byte chunks and returns all the bytes; the stream stays open,
 * so closing it is up to the caller.
 */
package com.bradarix.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class InputStreamUtils {

    public static byte[] InputStreamTOByte(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        // read may fill only part of the buffer, so exactly count bytes are copied; -1 marks the
        // end.
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}

/*
 * Converts between Java strings and UTF-8 bytes in ByteBuffers; the static helpers do the work,
 * the MessageCodec methods delegate to them, and null maps to null both ways.
 */
package codec;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public final class StringCodec implements MessageCodec {
    public static final Charset UTF8_CHARSET = Charset.forName("UTF8");

    public static String decodeString(ByteBuffer buffer) {
        if (buffer == null) {
            return null;
        }
        int length = buffer.remaining();
        int offset = 0;
        byte[] bytes;
        // A buffer with a backing array is decoded from that array without copying; otherwise the
        // remaining bytes are copied out, which advances the buffer's position.
        if (buffer.hasArray()) {
            bytes = buffer.array();
            offset = buffer.arrayOffset();
        } else {
            bytes = new byte[length];
            buffer.get(bytes);
        }
        return new String(bytes, offset, length, UTF8_CHARSET);
    }

    public static ByteBuffer encodeString(String message) {
        if (message == null) {
            return null;
        }
        byte[] bytes = message.getBytes(UTF8_CHARSET);
        // The direct buffer is sized to the encoded byte count, so "é" gives 2 bytes, not 1.
        ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length);
        buffer.put(bytes);
        return buffer;
    }

    @Override
    public final Object decodeMessage(ByteBuffer message) {
        return decodeString(message);
    }

    @Override
    public final ByteBuffer encodeMessage(Object message) {
        // A message that is not a String throws ClassCastException here.
        return encodeString((String) message);
    }

    public static final StringCodec INSTANCE = new StringCodec();
}

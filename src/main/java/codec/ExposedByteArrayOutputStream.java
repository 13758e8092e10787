/*
 * Exposes the protected buf of ByteArrayOutputStream; the array can be longer than size() and is
 * replaced by a larger one as the stream grows.
 */
package codec;

import java.io.ByteArrayOutputStream;

/**
 * A ByteArrayOutputStream that hands out its internal array, so the written bytes can be put into
 * a ByteBuffer without copying them first. Only the first size() bytes are valid.
 */
public final class ExposedByteArrayOutputStream extends ByteArrayOutputStream {
    public byte[] getBuffer() {
        return buf;
    }
}

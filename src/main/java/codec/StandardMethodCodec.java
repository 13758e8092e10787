/*
 * Encodes and decodes method calls and reply envelopes as byte buffers, handing each single value
 * to StandardMessageCodec. A reply starts with a status byte: 0 then the result, or 1 then code,
 * message and details. Every encoder writes into an ExposedByteArrayOutputStream and copies
 * exactly size() bytes into a new direct buffer. Both decoders set native byte order and reject
 * wrongly typed values or leftover bytes.
 */
package codec;

import android.util.Log;

import androidx.appcompat.app.n_2;

import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class StandardMethodCodec implements MethodCodec {
    public static final StandardMethodCodec INSTANCE;

    static {
        INSTANCE = new StandardMethodCodec();
    }

    @Override
    public final ByteBuffer encodeSuccessEnvelope(Object result) {
        try {
            ExposedByteArrayOutputStream stream = new ExposedByteArrayOutputStream();
            stream.write(0);
            StandardMessageCodec.writeValue(stream, result);
            // Sizing by size() rather than by the backing array copies only the bytes written; if
            // 5 bytes sit in a larger internal array, the result holds just those 5.
            ByteBuffer buffer = ByteBuffer.allocateDirect(stream.size());
            buffer.put(stream.getBuffer(), 0, stream.size());
            return buffer;
        } catch (Throwable e2) {
            // Any failure, including a checked IOException from the writes, is rethrown unchanged
            // through rethrowUnchecked, so the method needs no throws clause.
            throw rethrowUnchecked(e2);
        }
    }

    @Override
    public final n_2 decodeMethodCall(ByteBuffer buffer) {
        // The order is set on the caller's buffer and stays changed after this returns.
        buffer.order(ByteOrder.nativeOrder());
        Serializable method = StandardMessageCodec.readValue(buffer);
        Serializable arguments = StandardMessageCodec.readValue(buffer);
        // A valid call is exactly a String name plus one arguments value with nothing after them;
        // a non-String name or trailing bytes raise IllegalArgumentException.
        if ((method instanceof String) && !buffer.hasRemaining()) {
            return new n_2((String) method, arguments, 16, false);
        }
        throw new IllegalArgumentException("Method call corrupted");
    }

    @Override
    public final Object decodeEnvelope(ByteBuffer buffer) {
        buffer.order(ByteOrder.nativeOrder());
        byte flag = buffer.get();
        switch (flag) {
            case 0:
                Serializable result = StandardMessageCodec.readValue(buffer);
                // Trailing bytes after a success value end the switch with break, so the rest is
                // then read as code, message and details.
                if (!buffer.hasRemaining()) {
                    return result;
                }
                break;
            case 1:
                break;
            default:
                throw new IllegalArgumentException("Envelope corrupted");
        }
        Serializable code = StandardMessageCodec.readValue(buffer);
        Serializable message = StandardMessageCodec.readValue(buffer);
        Serializable details = StandardMessageCodec.readValue(buffer);
        // Error replies are thrown as FlutterError, not returned; for example flag 1, code "E1", a
        // null message and any details yield FlutterError("E1", null, details).
        if ((code instanceof String) && (message == null || (message instanceof String)) && !buffer.hasRemaining()) {
            throw new FlutterError((String) code, (String) message, details);
        }
        throw new IllegalArgumentException("Envelope corrupted");
    }

    @Override
    public final ByteBuffer encodeErrorEvent(String errorCode, String errorMessage) throws IOException {
        ExposedByteArrayOutputStream stream = new ExposedByteArrayOutputStream();
        stream.write(1);
        StandardMessageCodec.writeValue(stream, "error");
        StandardMessageCodec.writeValue(stream, errorCode);
        stream.write(0);
        StandardMessageCodec.writeValue(stream, errorMessage);
        ByteBuffer buffer = ByteBuffer.allocateDirect(stream.size());
        buffer.put(stream.getBuffer(), 0, stream.size());
        return buffer;
    }

    @Override
    public final ByteBuffer encodeMethodCall(n_2 methodCall) {
        ExposedByteArrayOutputStream stream = new ExposedByteArrayOutputStream();
        // Only the two values d then e are written, with no status byte in front.
        StandardMessageCodec.writeValue(stream, methodCall.d);
        StandardMessageCodec.writeValue(stream, methodCall.e);
        ByteBuffer buffer = ByteBuffer.allocateDirect(stream.size());
        buffer.put(stream.getBuffer(), 0, stream.size());
        return buffer;
    }

    @Override
    public final ByteBuffer encodeErrorEnvelope(String errorCode, String errorMessage, Object errorDetails) {
        try {
            ExposedByteArrayOutputStream stream = new ExposedByteArrayOutputStream();
            stream.write(1);
            StandardMessageCodec.writeValue(stream, errorCode);
            StandardMessageCodec.writeValue(stream, errorMessage);
            // A Throwable is sent as the text of its stack trace, so the value writer gets a
            // String instead of the exception object.
            if (errorDetails instanceof Throwable) {
                StandardMessageCodec.writeValue(stream, Log.getStackTraceString((Throwable) errorDetails));
            } else {
                StandardMessageCodec.writeValue(stream, errorDetails);
            }
            ByteBuffer buffer = ByteBuffer.allocateDirect(stream.size());
            buffer.put(stream.getBuffer(), 0, stream.size());
            return buffer;
        } catch (Throwable e2) {
            throw rethrowUnchecked(e2);
        }
    }

    /**
     * The cast to T is erased at run time, so the original throwable is thrown as is; the
     * RuntimeException return type only lets callers write throw rethrowUnchecked(e).
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Contract used by a0_2: decodeMethodCall turns an incoming call into an n_2, and the two envelope
 * encoders build the success or error reply. encodeErrorEvent is the only method declared to throw
 * IOException.
 */
package codec;

import androidx.appcompat.app.n_2;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Turns method calls and their result envelopes into bytes and back.
 */
public interface MethodCodec {
    ByteBuffer encodeMethodCall(n_2 methodCall);

    n_2 decodeMethodCall(ByteBuffer buffer);

    ByteBuffer encodeSuccessEnvelope(Object result);

    ByteBuffer encodeErrorEnvelope(String errorCode, String errorMessage, Object errorDetails);

    ByteBuffer encodeErrorEvent(String errorCode, String errorMessage) throws IOException;

    /**
     * Returns the result of a success envelope and throws FlutterError for an error envelope.
     */
    Object decodeEnvelope(ByteBuffer buffer);
}

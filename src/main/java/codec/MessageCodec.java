/*
 * Contract for converting one message value to a ByteBuffer and back.
 */
package codec;

import java.nio.ByteBuffer;

/**
 * Turns single messages into bytes and back.
 */
public interface MessageCodec {
    ByteBuffer encodeMessage(Object message);

    Object decodeMessage(ByteBuffer message);
}

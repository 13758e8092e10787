// Plain stand-in for Flutter's engine (DartMessenger of io.flutter.embedding.engine.dart), used
// because Flutter's engine can't be had here. Messages are delivered at once on the caller's
// thread; send plays the part of the Dart side.
package messenger;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Routes binary messages to the handler registered for their channel.
 */
public class DartMessenger {

    /**
     * Receives the messages of one channel and answers each through its reply.
     */
    public interface BinaryMessageHandler {
        void onMessage(ByteBuffer message, BinaryReply reply);
    }

    /**
     * Takes the answer to one message; null is the empty reply.
     */
    public interface BinaryReply {
        void reply(ByteBuffer reply);
    }

    private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();

    /**
     * Registers handler for channel, replacing any earlier one; null removes it.
     */
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /**
     * Hands message to the handler registered for channel and passes its reply to callback (which
     * may be null). As in Flutter's engine, the message is the bytes before message.position(), as
     * the codecs' encode methods leave it, and a reply likewise; callback gets those bytes in a new
     * buffer at position 0. A channel without a handler gets the empty reply (null).
     */
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        // Flutter's engine throws IllegalStateException when a reply is submitted twice, while
        // this stub passes on every call.
        BinaryReply reply = replyBuffer -> {
            if (callback != null) {
                callback.reply(copyWritten(replyBuffer));
            }
        };
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.reply(null);
        } else {
            handler.onMessage(copyWritten(message), reply);
        }
    }

    /**
     * The bytes from 0 to the buffer's position, in a new direct buffer ready to be read.
     */
    private static ByteBuffer copyWritten(ByteBuffer buffer) {
        if (buffer == null) {
            return null;
        }
        ByteBuffer written = buffer.duplicate();
        written.flip();
        ByteBuffer copy = ByteBuffer.allocateDirect(written.remaining());
        copy.put(written);
        copy.flip();
        return copy;
    }
}

/*
 * Tests this package's message and method codecs. Every value type must survive writeValue
 * followed by readValue in the order written. Method calls with the wrong shape and envelopes with
 * a bad flag must be rejected, and an error envelope must decode to a thrown FlutterError.
 * StringCodec must use UTF-8 and map null to null. The helpers written and readable turn encoded
 * bytes into buffers positioned for reading.
 */
package codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StandardMethodCodecTest {

    private static final StandardMethodCodec CODEC = StandardMethodCodec.INSTANCE;

    /** The values written one after another, ready to be read. */
    private static ByteBuffer written(Object... values) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        for (Object value : values) {
            StandardMessageCodec.writeValue(stream, value);
        }
        // The wrapped buffer starts at position 0 with its limit at the written length, so
        // readValue walks the values in turn.
        return ByteBuffer.wrap(stream.toByteArray()).order(ByteOrder.nativeOrder());
    }

    /** An encoder's result (written up to its position) made ready to be read. */
    private static ByteBuffer readable(ByteBuffer encoded) {
        // An encoder leaves the position after the last byte written; flip moves the limit there
        // and the position back to 0, so decoding sees exactly the written bytes.
        encoded.flip();
        return encoded;
    }

    @Test
    public void eachValueTypeRoundTrips() {
        // Lengths of 300 and 70000 pass the 8-bit and 16-bit limits, so reading must handle sizes
        // that don't fit in one or two bytes.
        String longer = "x".repeat(300);
        String longest = "y".repeat(70000);
        Object[] values = {null, true, false, 7, -1L << 40, 2.5, "héllo", longer, longest,
                Arrays.asList(1, "a", null), Collections.singletonMap("k", Arrays.asList(3.25, false))};
        // The byte array goes between values[8] and values[9] because arrays must be compared with
        // assertArrayEquals, not equals.
        ByteBuffer buffer = written(values[0], values[1], values[2], values[3], values[4], values[5],
                values[6], values[7], values[8], new byte[]{1, 2, 3}, values[9], values[10]);

        // Indexes 0 to 8 cover null through the longest string, and each read consumes exactly one
        // value.
        for (int i = 0; i < 9; i++) {
            assertEquals(values[i], StandardMessageCodec.readValue(buffer));
        }
        assertArrayEquals(new byte[]{1, 2, 3}, (byte[]) StandardMessageCodec.readValue(buffer));
        assertEquals(values[9], StandardMessageCodec.readValue(buffer));
        assertEquals(values[10], StandardMessageCodec.readValue(buffer));
        // An empty remainder proves that no value read more or fewer bytes than were written for
        // it.
        assertFalse(buffer.hasRemaining());
    }

    @Test
    public void decodeMethodCallRejectsTrailingBytesAndNonStringMethod() {
        // Three values are one too many for a method name plus arguments, and a number where the
        // method name goes is the other rejected shape.
        assertThrows(IllegalArgumentException.class, () -> CODEC.decodeMethodCall(written("delete", "/x", 0)));
        assertThrows(IllegalArgumentException.class, () -> CODEC.decodeMethodCall(written(5, "/x")));
    }

    @Test
    public void decodeEnvelopeReadsSuccessAndErrorAndRejectsBadFlag() {
        assertEquals("ok", CODEC.decodeEnvelope(readable(CODEC.encodeSuccessEnvelope("ok"))));

        ByteBuffer error = readable(CODEC.encodeErrorEnvelope("E1", "failed", new IllegalStateException("boom")));
        // The error envelope is not returned as a value: decoding throws a FlutterError carrying
        // the code, message and details.
        FlutterError thrown = assertThrows(FlutterError.class, () -> CODEC.decodeEnvelope(error));
        assertEquals("E1", thrown.code);
        assertEquals("failed", thrown.getMessage());
        String details = (String) thrown.details;
        // The details are the exception's stack trace as text, meaning its toString followed by
        // tab-indented "at" frames.
        assertTrue(details, details.startsWith("java.lang.IllegalStateException: boom\n\tat "));

        // An envelope starting with byte 2 must be rejected as malformed.
        assertThrows(IllegalArgumentException.class, () -> CODEC.decodeEnvelope(ByteBuffer.wrap(new byte[]{2, 0})));
    }

    @Test
    public void stringCodecUsesUtf8AndMapsNullToNull() {
        ByteBuffer encoded = StringCodec.encodeString("héllo");
        // The character é takes two bytes in UTF-8, so the five characters of "héllo" encode to 6
        // bytes.
        assertEquals(6, encoded.position());
        assertEquals("héllo", StringCodec.decodeString(readable(encoded)));
        // A freshly wrapped array is already readable from position 0, so no flip is needed here.
        assertEquals("héllo", StringCodec.decodeString(ByteBuffer.wrap("héllo".getBytes(StandardCharsets.UTF_8))));
        assertNull(StringCodec.encodeString(null));
        assertNull(StringCodec.decodeString(null));
    }
}

/*
 * Serializes a small set of Java values into a self-describing byte stream and reads them back.
 * writeValue recurses through lists and maps, writing a type byte, then a size from writeSize for
 * sized values, then the data. readValue mirrors this: it reads the type byte and dispatches to
 * the matching reader. Doubles are preceded by padding so each starts at an offset that is a
 * multiple of 8 from the stream's start. The reader skips that padding by buffer position, so
 * position 0 of the buffer must be the message's first byte.
 */
package codec;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Flutter's standard message format for single values. Each value is one type byte followed by
 * its data. Multi-byte numbers are written in the platform's native byte order and read in the
 * buffer's order, so readers set the buffer to native order first.
 * Sizes take one byte below 254; 254 is followed by a 2-byte size and 255 by a 4-byte size.
 */
public final class StandardMessageCodec {
    /**
     * The codec keeps no state: all methods are static, and the private constructor makes this the
     * only instance.
     */
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();

    /**
     * Computed once; every multi-byte write picks its byte order from it.
     */
    private static final boolean LITTLE_ENDIAN = ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN;

    /**
     * Type tags written before each value; readValue accepts only these tags and reports any other
     * byte as a corrupted message.
     */
    private static final byte NULL = 0;
    private static final byte TRUE = 1;
    private static final byte FALSE = 2;
    private static final byte INT = 3;
    private static final byte LONG = 4;
    private static final byte DOUBLE = 6;
    private static final byte STRING = 7;
    private static final byte BYTE_ARRAY = 8;
    private static final byte LIST = 12;
    private static final byte MAP = 13;

    private StandardMessageCodec() {
    }

    /**
     * Writes null, Boolean, Integer, Long, Double, String, byte[], List or Map (their elements
     * likewise). Any other type throws IllegalArgumentException.
     */
    public static void writeValue(ByteArrayOutputStream stream, Object value) {
        if (value == null) {
            stream.write(NULL);
        } else if (value instanceof Boolean) {
            // Booleans carry no data: the tag alone is the value.
            stream.write((Boolean) value ? TRUE : FALSE);
        } else if (value instanceof Integer) {
            stream.write(INT);
            // Example on a little-endian device: 258 is written as 03 02 01 00 00.
            writeInt(stream, (Integer) value);
        } else if (value instanceof Long) {
            stream.write(LONG);
            writeLong(stream, (Long) value);
        } else if (value instanceof Double) {
            stream.write(DOUBLE);
            // The 8 bytes of a double start at a multiple of 8 from the start of the message.
            writeAlignment(stream, 8);
            // The double's raw bits go out through writeLong, so they follow the same byte order
            // as longs.
            writeLong(stream, Double.doubleToLongBits((Double) value));
        } else if (value instanceof String) {
            stream.write(STRING);
            // Strings are encoded to UTF-8 first, so the size counts bytes, not characters; "é"
            // writes size 2.
            writeBytes(stream, ((String) value).getBytes(StandardCharsets.UTF_8));
        } else if (value instanceof byte[]) {
            stream.write(BYTE_ARRAY);
            writeBytes(stream, (byte[]) value);
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            stream.write(LIST);
            // A list writes its element count, not its byte length; each element then carries its
            // own tag.
            writeSize(stream, list.size());
            for (Object item : list) {
                writeValue(stream, item);
            }
        } else if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            stream.write(MAP);
            writeSize(stream, map.size());
            // Keys and values alternate, key first, in the map's iteration order.
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                writeValue(stream, entry.getKey());
                writeValue(stream, entry.getValue());
            }
        } else {
            // value is non-null on this branch, so getClass cannot fail.
            throw new IllegalArgumentException("Unsupported value: '" + value + "' of type '" + value.getClass() + "'");
        }
    }

    /**
     * Reads one value from the buffer's position. Lists come back as ArrayList and maps as
     * HashMap. An empty buffer or an unknown type byte throws IllegalArgumentException.
     */
    public static Serializable readValue(ByteBuffer buffer) {
        // An empty buffer reports the same "Message corrupted" error as an unknown tag, instead of
        // the BufferUnderflowException that get would throw.
        if (!buffer.hasRemaining()) {
            throw new IllegalArgumentException("Message corrupted");
        }
        byte type = buffer.get();
        switch (type) {
            case NULL:
                return null;
            case TRUE:
                return true;
            case FALSE:
                return false;
            case INT:
                // getInt uses the buffer's order, which is why the buffer must be in native order
                // to read what writeInt wrote.
                return buffer.getInt();
            case LONG:
                return buffer.getLong();
            case DOUBLE:
                // Must run before getDouble so the read position lands past the padding the writer
                // inserted.
                readAlignment(buffer, 8);
                return buffer.getDouble();
            case STRING:
                return new String(readBytes(buffer), StandardCharsets.UTF_8);
            case BYTE_ARRAY:
                return readBytes(buffer);
            case LIST: {
                int size = readSize(buffer);
                ArrayList<Serializable> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    list.add(readValue(buffer));
                }
                return list;
            }
            case MAP: {
                int size = readSize(buffer);
                HashMap<Serializable, Serializable> map = new HashMap<>();
                for (int i = 0; i < size; i++) {
                    // The key is read first to match the writer's order; a repeated key keeps the
                    // later value, so the map can end up smaller than size.
                    Serializable key = readValue(buffer);
                    map.put(key, readValue(buffer));
                }
                return map;
            }
            default:
                throw new IllegalArgumentException("Message corrupted");
        }
    }

    /**
     * Example: 200 writes the single byte C8; 1000 writes FE then E8 03 on a little-endian device;
     * 70000 writes FF then four bytes.
     */
    private static void writeSize(ByteArrayOutputStream stream, int size) {
        if (size < 254) {
            stream.write(size);
        } else if (size <= 0xffff) {
            stream.write(254);
            writeChar(stream, size);
        } else {
            stream.write(255);
            writeInt(stream, size);
        }
    }

    /**
     * ByteArrayOutputStream.write(int) keeps only the low 8 bits, so each call emits one byte of
     * value.
     */
    private static void writeChar(ByteArrayOutputStream stream, int value) {
        if (LITTLE_ENDIAN) {
            stream.write(value);
            stream.write(value >>> 8);
        } else {
            stream.write(value >>> 8);
            stream.write(value);
        }
    }

    /**
     * Example: 0x01020304 is written as 04 03 02 01 little-endian and as 01 02 03 04 big-endian.
     */
    private static void writeInt(ByteArrayOutputStream stream, int value) {
        if (LITTLE_ENDIAN) {
            stream.write(value);
            stream.write(value >>> 8);
            stream.write(value >>> 16);
            stream.write(value >>> 24);
        } else {
            stream.write(value >>> 24);
            stream.write(value >>> 16);
            stream.write(value >>> 8);
            stream.write(value);
        }
    }

    /**
     * The long is split into two ints; on little-endian devices the low half goes first, so the
     * eight bytes read back as one native long.
     */
    private static void writeLong(ByteArrayOutputStream stream, long value) {
        if (LITTLE_ENDIAN) {
            writeInt(stream, (int) value);
            writeInt(stream, (int) (value >>> 32));
        } else {
            writeInt(stream, (int) (value >>> 32));
            writeInt(stream, (int) value);
        }
    }

    private static void writeBytes(ByteArrayOutputStream stream, byte[] bytes) {
        writeSize(stream, bytes.length);
        // The raw bytes follow the size with no terminator.
        stream.write(bytes, 0, bytes.length);
    }

    /**
     * Pads with zero bytes until the stream's size is a multiple of alignment.
     */
    private static void writeAlignment(ByteArrayOutputStream stream, int alignment) {
        // Example: after a 1-byte DOUBLE tag at the start of a message the size is 1 and mod is 1,
        // so 7 zero bytes are written and the double begins at offset 8.
        int mod = stream.size() % alignment;
        if (mod != 0) {
            for (int i = 0; i < alignment - mod; i++) {
                stream.write(0);
            }
        }
    }

    private static int readSize(ByteBuffer buffer) {
        if (!buffer.hasRemaining()) {
            throw new IllegalArgumentException("Message corrupted");
        }
        // Masked to 0..255 because Java bytes are signed; without the mask, 254 and 255 would read
        // as -2 and -1.
        int value = buffer.get() & 0xff;
        if (value < 254) {
            return value;
        } else if (value == 254) {
            // getChar is unsigned and gives 0..65535, matching writeChar.
            return buffer.getChar();
        } else {
            return buffer.getInt();
        }
    }

    private static byte[] readBytes(ByteBuffer buffer) {
        byte[] bytes = new byte[readSize(buffer)];
        // get(bytes) fills the whole array, so the buffer must hold at least the size just read.
        buffer.get(bytes);
        return bytes;
    }

    /**
     * Skips the padding writeAlignment put before the value.
     */
    private static void readAlignment(ByteBuffer buffer, int alignment) {
        // Uses the absolute buffer position, to match writeAlignment's use of the stream size.
        int mod = buffer.position() % alignment;
        if (mod != 0) {
            // Example: position 1 skips 7 bytes to reach 8; position 8 skips nothing.
            buffer.position(buffer.position() + alignment - mod);
        }
    }
}

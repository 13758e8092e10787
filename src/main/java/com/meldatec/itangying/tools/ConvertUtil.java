/*
 * Converts between byte arrays and int or short values. The one-argument readers and both writers
 * use big-endian order. The overloads that take an offset read little-endian from that offset when
 * the array is long enough. UdpClient reads its packet length with the little-endian short reader.
 */
package com.meldatec.itangying.tools;

public class ConvertUtil {
    /**
     * byte数组转换为int
     *
     * @param byteArray byte数组
     * @return int值
     */
    public static int byteArrayToInt(byte[] byteArray) {
        // Four or more bytes use only the first four, e.g. 01 02 03 04 gives 0x01020304; shorter
        // arrays use all bytes, e.g. 01 02 gives 258.
        if (byteArray.length == 0) {
            return 0;
        }

        int value = 0;
        if (byteArray.length >= 4) {
            for (int i = 0; i < 4; i++) {
                int shift = (4 - 1 - i) * 8;
                value += (byteArray[i] & 0x000000FF) << shift;//往高位游
            }
        } else {
            for (int i = byteArray.length - 1; i >= 0; i--) {
                int shift = (byteArray.length - 1 - i) * 8;
                value += (byteArray[i] & 0x000000FF) << shift;//往高位游
            }

        }
        return value;
    }

    // 字节数组转换为int
    public static int byteArrayToShort(byte[] array) {
        // Any length other than 2 gives 0; the sum is narrowed to short, so FF FF gives -1, not
        // 65535.
        if (array.length != 2) {
            return 0;
        }
        short value = 0;
        for (int i = 0; i < 2; i++) {
            int shift = (2 - 1 - i) * 8;
            value += (array[i] & 0x000000FF) << shift;//往高位游
        }
        return value;
    }

    //将int转化为字节数组, 高位数据在高位，低位数据在低位
    public static byte[] intToByteArray(int i) {
        // Example: 0x01020304 becomes 01 02 03 04.
        byte[] bytes = new byte[4];
        int shift = 0;
        for (int j = 0; j < bytes.length; j++) {
            shift = (bytes.length - 1 - j) * 8;
            bytes[j] = (byte) ((i >> shift) & 0xff);
        }
        return bytes;
    }

    //将short转化为字节数组, 高位数据在高位，低位数据在低位
    public static byte[] shortToByteArray(short value) {
        byte[] bytes = new byte[2];
        int shift = 0;
        for (int j = 0; j < bytes.length; j++) {
            shift = (bytes.length - 1 - j) * 8;
            bytes[j] = (byte) ((value >> shift) & 0xff);
        }
        return bytes;
    }

    /**
     * byte数组转换为int
     *
     * @param byteArray byte数组
     * @return int值
     */
    public static int byteArrayToInt(byte[] byteArray, int offset) {
        // byteArray[offset] is the lowest byte, e.g. 04 03 02 01 gives 0x01020304; offset+3 must
        // lie inside the array. Arrays under four bytes ignore offset and read big-endian.
        if (byteArray.length == 0) {
            return 0;
        }

        int value = 0;
        if (byteArray.length >= 4) {
            for (int i = 0; i < 4; i++) {
                int shift = (i) * 8;//  0 8 16 24 <-- 低字节   高字节 -->
                value += (byteArray[i + offset] & 0x000000FF) << shift;//往高位游
            }
        } else {
            for (int i = byteArray.length - 1; i >= 0; i--) {
                int shift = (byteArray.length - 1 - i) * 8;
                value += (byteArray[i] & 0x000000FF) << shift;//往高位游
            }

        }
        return value;
    }

    // 字节数组转换为int
    public static int byteArrayToShort(byte[] array, int offset) {
        // array[offset] is the low byte, and an int is returned, so FF FF gives 65535 and 08 00
        // gives 8; offset+1 must lie inside the array.
        if (array.length == 0) {
            return 0;
        }
        int value = 0;
        if (array.length >= 2) {
            for (int i = 0; i < 2; i++) {
                int shift = (i) * 8;//  0 8 <-- 低字节   高字节 -->
                value += (array[i + offset] & 0x000000FF) << shift;//往高位游
            }
        } else {
            for (int i = array.length - 1; i >= 0; i--) {
                int shift = (array.length - 1 - i) * 8;
                value += (array[i] & 0x000000FF) << shift;
            }
        }
        return value;
    }
}

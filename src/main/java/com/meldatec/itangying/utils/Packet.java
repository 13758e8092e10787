/*
 * Decodes integers stored least significant byte first in a byte array.
 */
package com.meldatec.itangying.utils;

/**
 * Byte-order helpers for the device's packets.
 */
public final class Packet {
    private Packet() {
    }

    /**
     * The 4 bytes from offset as a little-endian int: 01 00 00 00 gives 1.
     */
    public static int byteArrayToInt_Little(byte[] b, int offset) {
        // Each byte is masked with 0xff so a negative byte adds no sign bits. b needs offset + 4
        // bytes.
        return (b[offset] & 0xff)
                | (b[offset + 1] & 0xff) << 8
                | (b[offset + 2] & 0xff) << 16
                | (b[offset + 3] & 0xff) << 24;
    }
}

/*
 * Exercises MemoryStream as a growable in-memory stream with a movable position. It covers reads
 * and writes at the current position, seeks inside and beyond the data, copies to and from other
 * streams, and bounds checks on the offset and length arguments. A stream built from existing data
 * is left positioned at its end, so every test seeks before reading.
 */
package com.obbetra.sys;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import org.junit.jupiter.api.Test;

class MemoryStreamTest {

    /**
     * Fills a pattern whose values wrap when cast to byte: i = 40 gives 280, which is stored as
     * 24. Neighbouring bytes differ, so a misplaced read shows up.
     */
    private static byte[] bytes(int count) {
        byte[] data = new byte[count];
        for (int i = 0; i < count; i++)
            data[i] = (byte) (i * 7);
        return data;
    }

    @Test
    void bytesAreWrittenSoughtAndReadBack() throws IOException {
        byte[] data = bytes(20000);
        MemoryStream stream = new MemoryStream(data);
        assertEquals(20000, stream.getLength());
        // The array constructor leaves the position at the end, so a read before any seek gets -1.
        assertEquals(20000, stream.tell());
        assertEquals(-1, stream.read(new byte[10], 0, 10));

        assertTrue(stream.seek(8190));
        byte[] buffer = new byte[10];
        // A read from 8190 returns the ten bytes 8190 to 8199 and moves the position to 8200.
        assertEquals(10, stream.read(buffer, 0, 10));
        assertEquals(data[8190], buffer[0]);
        assertEquals(data[8199], buffer[9]);
        assertEquals(8200, stream.tell());

        stream.seek(19995);
        // Only 19995 to 19999 remain, so the read is short: it returns 5 rather than 10.
        assertEquals(5, stream.read(buffer, 0, 10));
        assertArrayEquals(data, stream.toByteArray());
    }

    @Test
    void writesOverwriteAndExtend() throws IOException {
        MemoryStream stream = new MemoryStream();
        stream.write(new byte[] { 1, 2, 3, 4 }, 0, 4);
        stream.seek(2);
        // Writing three bytes at position 2 overwrites 3 and 4 and extends the length from 4 to 5.
        stream.write(new byte[] { 9, 9, 9 }, 0, 3);
        assertArrayEquals(new byte[] { 1, 2, 9, 9, 9 }, stream.toByteArray());

        stream.seek(8);
        // Seeking to 8 when the length is 5 leaves a gap at 5 to 7, which the write fills with
        // zeros.
        stream.write(new byte[] { 5 }, 0, 1);
        assertArrayEquals(new byte[] { 1, 2, 9, 9, 9, 0, 0, 0, 5 }, stream.toByteArray());
    }

    @Test
    void streamsCopyFromAndToOtherStreams() throws IOException {
        byte[] data = bytes(10000);
        MemoryStream source = new MemoryStream(new ByteArrayInputStream(data));
        // The InputStream constructor also ends at the end of the data, and the copy below reads
        // from the current position, so the position is rewound first.
        source.seek(0);
        MemoryStream copy = new MemoryStream(source);
        assertArrayEquals(data, copy.toByteArray());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy.seek(100);
        // transferTo sends everything from the position onward: 10000 - 100 = 9900 bytes.
        assertEquals(9900, copy.transferTo(out));
        assertEquals(9900, out.size());
    }

    @Test
    void badOffsetsAreRefusedAndReadsPastTheEndGiveMinusOne() {
        MemoryStream stream = new MemoryStream(bytes(100));
        // Offset 5 plus length 10 passes the end of the 10-byte buffer.
        assertThrows(IndexOutOfBoundsException.class, () -> stream.read(new byte[10], 5, 10));
        assertThrows(IndexOutOfBoundsException.class, () -> stream.write(new byte[10], -1, 5));
        // A seek past the end is not refused, and reading there gives -1. A negative position is
        // accepted by seek, and the next read throws.
        stream.seek(20000);
        assertEquals(-1, stream.read(new byte[10], 0, 10));
        stream.seek(-1);
        assertThrows(IndexOutOfBoundsException.class, () -> stream.read(new byte[10], 0, 10));
    }
}

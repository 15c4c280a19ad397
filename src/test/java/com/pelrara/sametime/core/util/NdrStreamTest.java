/*
 * Writes values with NdrOutputStream, reads them back with NdrInputStream, and checks that a
 * length larger than the remaining data raises EOFException.
 */
package com.pelrara.sametime.core.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.EOFException;

import org.junit.jupiter.api.Test;

class NdrStreamTest
{
    @Test
    void roundTripWithMarks() throws Exception
    {
        NdrOutputStream section = new NdrOutputStream();
        section.writeUTF("subject");
        section.writeInt(3);
        section.writeUTF("added by a newer writer");
        NdrOutputStream out = new NdrOutputStream();
        // The section goes in as one length-prefixed block; loadMark enters it, and skipMarks
        // passes the trailing string that the reader never reads.
        out.writeBytes(section.toByteArray());
        out.writeBytes(new byte[] {4, 5});
        out.writeShort(-2);

        NdrInputStream in = new NdrInputStream(out.toByteArray());
        in.loadMark();
        assertEquals("subject", in.readUTF());
        assertEquals(3, in.readInt());
        in.skipMarks();
        assertArrayEquals(new byte[] {4, 5}, in.readBytes());
        // The 2 bytes left are the short written last.
        assertEquals(2, in.available());
        assertEquals(-2, in.readShort());
        assertEquals(0, in.available());
    }

    @Test
    void lengthBeyondTheDataIsRefused()
    {
        // The first four bytes give a length of 9, but only one byte follows.
        assertThrows(EOFException.class, () -> new NdrInputStream(new byte[] {0, 0, 0, 9, 1}).readBytes());
        // All four bytes set read as a length of -1, which must be refused too.
        assertThrows(EOFException.class, () -> new NdrInputStream(new byte[] {-1, -1, -1, -1}).loadMark());
    }
}

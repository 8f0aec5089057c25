/*
 * Tests NfcTagIO's NFC-V text format on StubTag. Text is written as UTF-8 with a zero terminator
 * and padded to whole four-byte blocks. Texts longer than 127 blocks are written in full. Blocks
 * out of range surface as RuntimeException messages that carry the tag's error text.
 */
package com.welretix.droid.nfc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.nfc.Tag;
import android.nfc.tech.TagTechnology;

import app.TagPayload;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import nfc.StubTag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NfcTagIOTest {
    private static final byte[] UID = {1, 2, 3, 4, 5, 6, 7, (byte) 0xe0};

    @Test
    public void nfcVTextIsZeroTerminatedInFourByteBlocks() throws Exception {
        // 32 bytes is eight four-byte blocks.
        StubTag stub = new StubTag(UID, TagTechnology.NFC_V, 32);
        Tag tag = stub.tag();
        NfcTagIO.writeTag(tag, new TagPayload("abcdefgh"), true);
        // Eight bytes plus the terminator need a third block, which is zero-filled: 12 bytes in
        // all.
        assertArrayEquals("abcdefgh\0\0\0\0".getBytes(StandardCharsets.UTF_8), Arrays.copyOf(stub.bytes(), 12));
        // A shorter text overwrites only its own blocks; reading stops at its terminator.
        NfcTagIO.writeTag(tag, new TagPayload("xyz"), true);
        // xyz and its terminator fill block 0 only; block 1 keeps efgh and block 2 still starts
        // with the old terminator.
        assertArrayEquals("xyz\0efgh\0".getBytes(StandardCharsets.UTF_8), Arrays.copyOf(stub.bytes(), 9));
        assertEquals("xyz", NfcTagIO.readTag(tag).getData());
    }

    @Test
    public void nfcVTextOfMoreThan127BlocksIsWrittenWhole() throws Exception {
        Tag tag = new StubTag(UID, TagTechnology.NFC_V, 1024).tag();
        String text = new String(new char[600]).replace('\0', 'a');
        // 600 chars plus the terminator make 601 bytes, or 151 blocks, which is past 127; the
        // 1024-byte tag has 256 blocks.
        NfcTagIO.writeTag(tag, new TagPayload(text), true);
        assertEquals(text, NfcTagIO.readTag(tag).getData());
    }

    @Test
    public void nfcVErrorsReportTheTagsErrorCode() throws Exception {
        // Two blocks: "abcdefgh" fills them and its terminator needs a third.
        Tag tag = new StubTag(UID, TagTechnology.NFC_V, 8).tag();
        try {
            // The write needs a third block the tag lacks and fails with the tag's out-of-range
            // error.
            NfcTagIO.writeTag(tag, new TagPayload("abcdefgh"), false);
            fail();
        }
        catch (RuntimeException e) {
            assertEquals("Write operation failed with error: Block not available (out of range)", e.getMessage());
        }
        try {
            // Reading hits the same out-of-range block and reports it with the read prefix.
            NfcTagIO.readTag(tag);
            fail();
        }
        catch (RuntimeException e) {
            assertEquals("Read operation failed with error: Block not available (out of range)", e.getMessage());
        }
    }
}

/*
 * Reads and writes one text string on an NFC tag through the platform's Ndef technology, or
 * NdefFormatable for a tag that has none. initialize must run first: it picks the technology once
 * and keeps it in a field for the later calls. Each read or write connects, performs one operation
 * and closes in a finally block, so no connection stays open between calls.
 */
package com.welretix.droid.nfc;

import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.TagTechnology;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Text as one NDEF text record. A tag that is only NdefFormatable holds no message to read; writing
 * formats it with the record.
 */
public class NdefTagScanner implements NfcTagScanner {
    private Ndef ndef;
    private NdefFormatable formatable;

    @Override
    public boolean initialize(Tag tag) {
        ndef = Ndef.get(tag);
        // At most one of the two fields is non-null after this, so later methods can branch on
        // ndef alone.
        formatable = ndef == null ? NdefFormatable.get(tag) : null;
        return ndef != null || formatable != null;
    }

    @Override
    public String readText() throws IOException, FormatException {
        if (ndef == null) {
            return null;
        }
        NdefMessage message;
        ndef.connect();
        try {
            message = ndef.getNdefMessage();
        }
        finally {
            // Closing in finally releases the tag even when the read throws.
            ndef.close();
        }
        // A tag that holds no message also comes back as null here.
        if (message == null) {
            return null;
        }
        // Only the first well-known text record counts, and records of any other type are skipped.
        for (NdefRecord record : message.getRecords()) {
            if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
                // Status byte: bit 7 set for UTF-16, bits 0-5 the length of the language code that
                // precedes the text.
                byte[] payload = record.getPayload();
                // For example, status byte 0x02 means UTF-8 with a two-letter language code, so
                // the text starts at index 3.
                int start = 1 + (payload[0] & 0x3f);
                Charset charset = (payload[0] & 0x80) != 0 ? Charset.forName("UTF-16") : CHARSET;
                return new String(payload, start, payload.length - start, charset);
            }
        }
        return null;
    }

    @Override
    public void writeText(String text) throws IOException, FormatException {
        // The message always holds exactly this one record, so any records already on the tag are
        // replaced.
        NdefMessage message = new NdefMessage(NdefRecord.createTextRecord(null, text));
        TagTechnology tech = ndef != null ? ndef : formatable;
        tech.connect();
        try {
            if (ndef != null) {
                ndef.writeNdefMessage(message);
            }
            else {
                // Formatting takes the message as its first content, so a blank tag gets its text
                // in a single operation.
                formatable.format(message);
            }
        }
        finally {
            tech.close();
        }
    }
}

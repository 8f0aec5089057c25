// Stand-in for an NFC tag held to the phone's reader, a device that can't be had here. It is the tag
// service behind one android.nfc.Tag (tag()): it holds the tag's bytes and answers what the platform's
// Ndef, NdefFormatable and NfcV classes send it: NDEF read, write and format, and the ISO 15693
// READ SINGLE BLOCK / WRITE SINGLE BLOCK frames (4-byte blocks, addressed by its UID). Taken away
// (setPresent(false)), it answers as a lost tag. Tests hand tag() to the app in an NFC intent, as the
// platform's dispatch would. Robolectric's shadow of BasicTagTechnology keeps connect() and close() to
// itself, so tag() hands the Tag out already connected to its technology.
package nfc;

import android.nfc.ErrorCodes;
import android.nfc.FormatException;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.IBinder;

import java.util.Arrays;

public class StubTag implements INfcTag {
    private static final int BLOCK_SIZE = 4;

    private final byte[] uid;
    private final int tech;
    private final byte[] memory;
    private boolean formatted;
    private int ndefLength;
    private boolean present = true;

    /**
     * tech is TagTechnology.NDEF (a formatted tag), NDEF_FORMATABLE (a blank one) or NFC_V; size is
     * its memory in bytes (NfcV: a multiple of 4).
     */
    public StubTag(byte[] uid, int tech, int size) {
        this.uid = uid;
        this.tech = tech;
        this.memory = new byte[size];
        this.formatted = tech == TagTechnology.NDEF;
    }

    public Tag tag() {
        Bundle extras = new Bundle();
        if (tech == TagTechnology.NDEF) {
            extras.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, memory.length);
            extras.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
            extras.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        }
        Tag tag = new Tag(uid, new int[] {tech}, new Bundle[] {extras}, 1, 1L, this);
        tag.setConnectedTechnology(tech);
        return tag;
    }

    /** The tag's memory: NfcV blocks, or the stored NDEF message followed by zeros. */
    public byte[] bytes() {
        return memory.clone();
    }

    public void setPresent(boolean present) {
        this.present = present;
    }

    @Override
    public int connect(int handle, int technology) {
        if (!present) {
            return ErrorCodes.ERROR_DISCONNECT;
        }
        return technology == tech ? ErrorCodes.SUCCESS : ErrorCodes.ERROR_NOT_SUPPORTED;
    }

    @Override
    public int reconnect(int handle) {
        return present ? ErrorCodes.SUCCESS : ErrorCodes.ERROR_DISCONNECT;
    }

    @Override
    public int[] getTechList(int handle) {
        return new int[] {tech};
    }

    @Override
    public boolean isNdef(int handle) {
        return present && formatted;
    }

    @Override
    public boolean isPresent(int handle) {
        return present;
    }

    @Override
    public TransceiveResult transceive(int handle, byte[] data, boolean raw) {
        if (!present) {
            return new TransceiveResult(TransceiveResult.RESULT_TAGLOST, null);
        }
        // Only the NfcV tag answers raw frames; on the NDEF and NDEF_FORMATABLE techs every
        // transceive fails, where the platform would pass the bytes to the tag and return its
        // reply.
        byte[] response = tech == TagTechnology.NFC_V ? answer(data) : null;
        return response == null ? new TransceiveResult(TransceiveResult.RESULT_FAILURE, null)
                : new TransceiveResult(TransceiveResult.RESULT_SUCCESS, response);
    }

    /**
     * Request: flags, command, the UID when the address flag (0x20) is set, block number, data.
     * Response: flags 0 and the block's data, or flags 1 (error) and an ISO 15693 error code. A
     * frame addressed to another UID gets no answer.
     */
    private byte[] answer(byte[] frame) {
        int i = 2;
        if ((frame[0] & 0x20) != 0) {
            if (frame.length < 10 || !Arrays.equals(Arrays.copyOfRange(frame, 2, 10), uid)) {
                return null;
            }
            i = 10;
        }
        int command = frame[1] & 0xff;
        if (command != 0x20 && command != 0x21) {
            return new byte[] {0x01, 0x01};
        }
        if (frame.length <= i || (command == 0x21 && frame.length < i + 1 + BLOCK_SIZE)) {
            return new byte[] {0x01, 0x02};
        }
        int offset = (frame[i] & 0xff) * BLOCK_SIZE;
        if (offset >= memory.length) {
            return new byte[] {0x01, 0x10};
        }
        if (command == 0x21) {
            System.arraycopy(frame, i + 1, memory, offset, BLOCK_SIZE);
            return new byte[] {0x00};
        }
        // The option flag (0x40) is not read: a real ISO 15693 tag puts a block security status
        // byte ahead of the data when that flag is set, while this answer is always flags 0 and
        // the four data bytes.
        byte[] response = new byte[1 + BLOCK_SIZE];
        System.arraycopy(memory, offset, response, 1, BLOCK_SIZE);
        return response;
    }

    @Override
    public NdefMessage ndefRead(int handle) {
        if (!present || !formatted || ndefLength == 0) {
            return null;
        }
        try {
            return new NdefMessage(Arrays.copyOf(memory, ndefLength));
        }
        catch (FormatException e) {
            return null;
        }
    }

    @Override
    public int ndefWrite(int handle, NdefMessage message) {
        byte[] data = message.toByteArray();
        if (!present || !formatted || data.length > memory.length) {
            return ErrorCodes.ERROR_IO;
        }
        Arrays.fill(memory, (byte) 0);
        System.arraycopy(data, 0, memory, 0, data.length);
        ndefLength = data.length;
        return ErrorCodes.SUCCESS;
    }

    @Override
    public int formatNdef(int handle, byte[] key) {
        if (!present) {
            return ErrorCodes.ERROR_IO;
        }
        // The key is never looked at here, and formatting stores no message, so ndefRead still
        // gives null until ndefWrite succeeds.
        if (tech != TagTechnology.NDEF_FORMATABLE) {
            return ErrorCodes.ERROR_NOT_SUPPORTED;
        }
        formatted = true;
        return ErrorCodes.SUCCESS;
    }

    @Override
    public int ndefMakeReadOnly(int handle) {
        return ErrorCodes.ERROR_NOT_SUPPORTED;
    }

    @Override
    public boolean ndefIsWritable(int handle) {
        return formatted;
    }

    @Override
    public Tag rediscover(int handle) {
        return null;
    }

    /**
     * The timeout is accepted but not kept: getTimeout always gives 0, where the platform's tag
     * service gives back the timeout last set for that technology.
     */
    @Override
    public int setTimeout(int technology, int timeout) {
        return ErrorCodes.SUCCESS;
    }

    @Override
    public int getTimeout(int technology) {
        return 0;
    }

    @Override
    public void resetTimeouts() {
    }

    @Override
    public boolean canMakeReadOnly(int ndefType) {
        return false;
    }

    @Override
    public int getMaxTransceiveLength(int technology) {
        return 253;
    }

    @Override
    public boolean getExtendedLengthApdusSupported() {
        return false;
    }

    @Override
    public boolean isTagUpToDate(long cookie) {
        return true;
    }

    @Override
    public IBinder asBinder() {
        return null;
    }
}

package com.welretix.droid.nfc;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.NfcV;

import java.io.IOException;

public class NfcVScanner implements NfcTagScanner {
    private static byte blockSize = 4;
    private static byte frameSize = 20;
    private static int maxDataSize = 1024;
    private NfcV nfcV;

    private static void checkResponse(byte[] response, String operation) {
        // Byte 0 holds the response flags; with its error flag (bit 0) set, byte 1 holds the code.
        NfcVError error = (response[0] & 0x01) == 0 ? NfcVError.COMMAND_WAS_SUCCESSFUL : NfcVError.fromCode(response[1]);
        if (!error.isSuccess()) {
            throw new RuntimeException(operation + " operation failed with error: " + error.getMessage());
        }
    }

    private byte[] truncate(byte[] buf, int truncatedLength) {
        if (buf.length == truncatedLength)
            return buf;
        byte[] truncated = new byte[truncatedLength];
        System.arraycopy(buf, 0, truncated, 0, truncatedLength);
        return truncated;
    }

    private byte[] buildReadRequest(byte[] uid, byte blockNo) {
        byte[] buf = new byte[frameSize];
        int i = 0;
        i = appendCommand(buf, i, NfcVCommand.READ_SINGLE_BLOCK);
        i = appendBytes(buf, i, uid);
        i = appendByte(buf, i, blockNo);
        return truncate(buf, i);
    }

    private byte[] buildWriteRequest(byte[] uid, byte blockNo, byte[] data, int offset) {
        int dataLength = Math.min(blockSize, data.length - offset);
        byte[] buf = new byte[frameSize + dataLength];
        int i = 0;
        i = appendCommand(buf, i, NfcVCommand.WRITE_SINGLE_BLOCK);
        i = appendBytes(buf, i, uid);
        i = appendByte(buf, i, blockNo);
        i = copyBytes(buf, i, data, offset, dataLength);
        return truncate(buf, i);
    }

    private static int countTrailingZeros(byte[] buf) {
        int i = buf.length-1;
        while (i > 0) {
            if (buf[i] != 0)
                break;
            i--;
        }
        return buf.length - i - 1;
    }

    private static int blocksFor(int rawDataLength)
    {
        return Double.valueOf(Math.ceil(1.0 * rawDataLength/ blockSize)).intValue();
    }

    private int appendBytes(byte[] dst, int index, byte[] val) {
        System.arraycopy(val, 0, dst, index, val.length);
        return index + val.length;
    }

    private int appendCommand(byte[] dst, int index, NfcVCommand command) {
        dst[index++] = command.getFlags();
        dst[index++] = command.getOpcode();
        return index;
    }

    private int appendByte(byte[] dst, int index, byte val) {
        dst[index++] = val;
        return index;
    }

    private int copyBytes(byte[] dst, int offset, byte[] src, int srcOffset, int length) {
        System.arraycopy(src, srcOffset, dst, offset, length);
        offset += length;
        return offset;
    }

    private void writeBlock(byte blockNo, byte[] data, int offset)
            throws IOException {
        byte[] uid = nfcV.getTag().getId();
        byte[] request = buildWriteRequest(uid, blockNo, data, offset);

        byte[] response;
        try {
            response = nfcV.transceive(request);
        }
        catch (IOException exception) {
            if (exception instanceof TagLostException) {
                response = new byte[] {NfcVError.COMMAND_WAS_SUCCESSFUL.code};
            }
            else {
                throw exception;
            }
        }
        checkResponse(response, "Write");
    }

    @Override
    public boolean initialize(Tag tag) {
        nfcV = NfcV.get(tag);
        return nfcV != null;
    }

    @Override
    public String readText() throws IOException {
        byte[] data = readData();
        return data != null && data.length != 0 && data[0] != 0 ? new String(data, CHARSET) : null;
    }

    @Override
    public void writeText(String text) throws IOException {
        if (text == null) {
            throw new IllegalArgumentException("Data parameter can't be null");
        }
        byte[] utf8Data = (text + '\u0000').getBytes(CHARSET);
        writeData(utf8Data);
    }

    public byte[] readData() throws IOException {
        if (nfcV == null) {
            throw new IllegalStateException("Not initialized");
        }
        nfcV.connect();

        byte[] buf = new byte[maxDataSize];
        byte curBlock = 0;
        int totalLen = 0;
        byte[] response;
        try {
            while (true) {
                byte[] uid = nfcV.getTag().getId();
                byte[] request = buildReadRequest(uid, curBlock++);
                response = nfcV.transceive(request);
                checkResponse(response, "Read");
                int zeroCount = countTrailingZeros(response);
                int moveLength = blockSize - zeroCount;
                System.arraycopy(response, 1, buf, totalLen, moveLength);
                totalLen += moveLength;

                if (zeroCount > 0)
                    break;
            }
        }
        finally {
            if (nfcV.isConnected()) {
                nfcV.close();
            }
        }
        return truncate(buf, totalLen);
    }

    public void writeData(byte[] data) throws IOException {
        if (nfcV == null) {
            throw new IllegalStateException("Not initialized");
        }
        nfcV.connect();

        int blocks = blocksFor(data.length);
        int addBytes = blocks * blockSize - data.length;
        if (addBytes > 0) {
            byte[] packetData = new byte[data.length + addBytes];
            System.arraycopy(data, 0, packetData, 0, data.length);
            data = packetData;
        }
        int blockNo;
        try {
            for (blockNo = 0; blockNo < blocks; blockNo++) {
                // The frame carries the block number as one unsigned byte.
                writeBlock((byte) blockNo, data, blockNo * blockSize);
            }
        } finally {
            if (nfcV.isConnected()) {
                nfcV.close();
            }
        }
    }

    private enum NfcVCommand
    {
        READ_MULTIPLE_BLOCKS(
                (byte)0x22, (byte)0x23),
        READ_SINGLE_BLOCK(
                (byte)0x22, (byte)0x20),
        WRITE_SINGLE_BLOCK(
                (byte)0x62, (byte)0x21);

        private byte flags;
        private byte opcode;

        NfcVCommand(byte flags, byte cmd) {
            this.flags = flags;
            this.opcode = cmd;
        }

        public byte getOpcode() {
            return opcode;
        }

        public byte getFlags() {
            return flags;
        }
    }

    private enum NfcVError
    {
        COMMAND_WAS_SUCCESSFUL(
                (byte)00, "Command was successful"),
        COMMAND_NOT_SUPPORTED(
                (byte)0x01, "Command not supported"),
        COMMAND_NOT_RECOGNISED(
                (byte)0x02, "Command not recognised (e.g. Format error)"),
        OPTION_NOT_SUPPORTED(
                (byte)0x03, "Option not supported"),
        UNKNOWN_ERROR(
                (byte)0x0f, "Unknown error"),
        BLOCK_NOT_AVAILABLE(
                (byte)0x10, "Block not available (out of range)"),
        BLOCK_ALREADY_LOCKED(
                (byte)0x11, "Block already locked (can\u2019t be locked again)"),
        CONTENTS_CANT_BE_CHANGED(
                (byte)0x12, "Block already locked \u2013 contents can\u2019t be changed"),
        PROGRAMMING_WAS_UNSUCCESSFUL(
                (byte)0x13, "Programming was unsuccessful"),
        LOCKING_KILL_WAS_UNSUCCESSFUL(
                (byte)0x14, "Locking/Kill was unsuccessful"),
        START_BLOCK_MUST_BE_EVEN((byte)0xa1, "Start block must be even"),
        ONE_OR_BOTH_BLOCKS_ALREADY_LOCKED((byte)0xa2, "One or both blocks already locked"),
        READ_ACCESS_DENIED((byte)0xb0, "Read Access denied");

        private byte code;
        private String message;

        NfcVError(byte code, String message) {
            this.code = code;
            this.message = message;
        }

        public static NfcVError fromCode(byte code) {
            for (NfcVError error : NfcVError.values()) {
                if (error.code == code)
                    return error;
            }
            return UNKNOWN_ERROR;
        }

        public String getMessage() {
            return message;
        }

        public boolean isSuccess() {
            return code == COMMAND_WAS_SUCCESSFUL.code;
        }
    }
}

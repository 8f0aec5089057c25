/*
 * Declares the contract for tag text access: initialize binds a scanner to one Tag, and readText
 * and writeText then work on that tag.
 */
package com.welretix.droid.nfc;

import android.nfc.FormatException;
import android.nfc.Tag;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes a tag's text through one tag technology. NfcTagIO creates implementations by
 * their no-argument constructor.
 */
public interface NfcTagScanner {
    /**
     * UTF-8, used for text records whose status byte does not flag UTF-16.
     */
    Charset CHARSET = StandardCharsets.UTF_8;

    /**
     * Returns false when the tag lacks this scanner's technology.
     */
    boolean initialize(Tag tag);

    String readText() throws IOException, FormatException;

    void writeText(String text) throws IOException, FormatException;
}

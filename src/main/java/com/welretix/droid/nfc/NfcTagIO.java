/*
 * Reads and writes a text payload on a tag by choosing a scanner class from the tag's tech list
 * through a static map of tech class names to NfcTagScanner types. The same map keys supply
 * getSupportedTechs for the dispatch tech lists. Reading returns null for unsupported or empty
 * tags; writing can read the data back and compare.
 */
package com.welretix.droid.nfc;

import android.nfc.FormatException;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.NfcV;

import app.TagPayload;
import app.util.Logger;
import app.util.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class NfcTagIO {
    /**
     * Keys are android.nfc.tech class names as Tag.getTechList reports them; Ndef and
     * NdefFormatable share one scanner type.
     */
    private static final Map<String, Class<? extends NfcTagScanner>> techHandlers = new HashMap<>();

    static {
        techHandlers.put(Ndef.class.getName(), NdefTagScanner.class);
        techHandlers.put(NdefFormatable.class.getName(), NdefTagScanner.class);
        techHandlers.put(NfcV.class.getName(), NfcVScanner.class);
    }

    /**
     * The first tech in the tag's own list that has a handler wins, e.g. {NfcA, NfcV} picks
     * NfcVScanner. Returns null if no tech matches or initialize fails; a failed reflective
     * instantiation becomes a RuntimeException, so each handler needs a public no-argument
     * constructor.
     */
    private static NfcTagScanner createScanner(Tag nfcTag) {
        String[] techList = nfcTag.getTechList();
        if (techList == null)
            return null;
        NfcTagScanner nfcScanner = null;
        Class<? extends NfcTagScanner> clazz = null;
        for (String techName : techList) {
            clazz = techHandlers.get(techName);
            if (clazz != null)
                break;
        }
        if (clazz != null) {
            try {
                nfcScanner = clazz.newInstance();
            }
            catch (Exception e) {
                throw new RuntimeException("Error " + clazz.getSimpleName() + " instantiation", e);
            }
            if (!nfcScanner.initialize(nfcTag)) {
                Logger.warn(NfcErrorCodes.NFC_GET_SCANNER, "NfcScanner initialization error " + nfcTag);
                return null;
            }
        }
        return nfcScanner;
    }

    /**
     * Order follows HashMap iteration, not the order of registration.
     */
    public static String[] getSupportedTechs() {
        return techHandlers.keySet().toArray(new String[techHandlers.size()]);
    }

    /**
     * Returns null, after logging, for an unsupported tag or for text that StringUtils.isEmpty
     * rejects; only a null tag throws.
     */
    public static TagPayload readTag(Tag nfcTag)
            throws FormatException, IOException {
        if (nfcTag == null) {
            throw new IllegalArgumentException("Parameter nfcTag can't be null");
        }
        NfcTagScanner scanner = createScanner(nfcTag);
        if (scanner == null) {
            Logger.warn(NfcErrorCodes.NFC_READ, "Not supported tag: " + nfcTag);
            return null;
        }
        String tagData = scanner.readText();
        if (StringUtils.isEmpty(tagData)) {
            Logger.debug(NfcErrorCodes.NFC_READ, "Empty tag");
            return null;
        }
        return new TagPayload(tagData);
    }

    /**
     * An unsupported tag only logs a warning and returns, with no exception.
     */
    public static void writeTag(Tag nfcTag, TagPayload tag, boolean specializedValidation)
            throws FormatException, IOException {
        if (nfcTag == null || tag == null) {
            throw new IllegalArgumentException("Neither nfcTag or tag parameters can't be null");
        }
        String tagData = tag.getData();
        if (tagData == null) {
            throw new IllegalArgumentException("Tag raw data can't be null");
        }
        NfcTagScanner scanner = createScanner(nfcTag);
        if (scanner == null) {
            Logger.warn(NfcErrorCodes.NFC_WRITE, "Not supported tag: " + nfcTag);
            return;
        }
        scanner.writeText(tagData);
        if (specializedValidation) {
            // With validation on, the scanner is initialized again on the same tag and its text
            // read back; any difference from the written string throws IllegalStateException.
            scanner.initialize(nfcTag);
            String written = scanner.readText();
            if (!tagData.equals(written)) {
                throw new IllegalStateException("Tag write operation validation failed");
            }
        }
    }
}

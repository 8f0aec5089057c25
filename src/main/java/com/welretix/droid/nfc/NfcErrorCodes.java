/*
 * Defines the LogTag constants, each a numeric code with a label, that NfcDispatchActivity and
 * NfcTagIO pass to Logger for their debug and warning messages.
 */
package com.welretix.droid.nfc;

import app.util.LogTag;

public class NfcErrorCodes {
    public static final LogTag NFC_READ = new LogTag(1840, "NfcManager.read");
    public static final LogTag NFC_WRITE = new LogTag(1841, "NfcManager.write");
    public static final LogTag NFC_GET_SCANNER = new LogTag(1842, "NfcManager.getScanner");
    public static final LogTag TAG_CAME_TOO_SOON = new LogTag(1850, "NfcActivityHelper.tagCameToSoon");
    public static final LogTag FG_ENABLE = new LogTag(1851, "NfcActivityHelper.enable");
    public static final LogTag FG_DISABLE = new LogTag(1852, "NfcActivityHelper.disable");
    public static final LogTag FG_ON_CREATE = new LogTag(1854, "NfcForegroundActivity.onCreate");
}

/*
 * Lets a class that cannot extend NfcDispatchActivity receive tags through a callback, whose
 * boolean result decides the tag feedback.
 */
package com.welretix.droid.nfc;

import android.nfc.Tag;

public class NfcTagListenerActivity extends NfcDispatchActivity {

    public interface TagCallback {
        boolean onTagDiscovered(Tag tag);
    }

    private TagCallback callback;

    public NfcTagListenerActivity(TagCallback callback) {
        this.callback = callback;
    }

    @Override
    protected boolean onTagDiscovered(Tag tag) {
        return callback.onTagDiscovered(tag);
    }
}

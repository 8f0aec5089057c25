/*
 * Writes the text in the data field to each dispatched tag, reading it back to verify, and appends
 * each outcome to the log view; it gets tags by registering an NfcTagListenerActivity with itself
 * as callback.
 */
package com.welretix.droid.nfc;

import android.nfc.Tag;
import android.os.Bundle;
import android.widget.TextView;

import app.base.LocationPermissionActivity;
import app.TagPayload;

public class NfcWriteActivity
        extends LocationPermissionActivity
        implements NfcTagListenerActivity.TagCallback
{
    private TextView logView;
    private TextView dataView;

    private void appendLog(String msg) {
        logView.setText(logView.getText() + "\n" + msg);
    }

    @Override
    public boolean onTagDiscovered(Tag nfcTag) {
        CharSequence data = dataView.getText();
        TagPayload tag = new TagPayload(data.toString());
        try {
            NfcTagIO.writeTag(nfcTag, tag, true);
            appendLog("Data written successfully");
            return true;
        }
        catch (Exception e) {
            appendLog("Error writing tag: " + e.getMessage());
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        addListener(new NfcTagListenerActivity(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nfc_write_screen);
        logView = findViewById(R.id.textLog);
        logView.setText("");

        dataView = findViewById(R.id.textData);
    }
}

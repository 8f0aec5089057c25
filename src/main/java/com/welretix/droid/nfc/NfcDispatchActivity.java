/*
 * Adds NFC foreground dispatch to an activity that this listener is attached to: at create it
 * looks up the default adapter and, only if NFC is present and enabled, builds the pending intent,
 * intent filters and tech lists. Resume and pause turn foreground dispatch on and off with that
 * data. A new intent whose action matches a filter yields its tag, which is passed to
 * onTagDiscovered unless it repeats the previous tag within a second. A true result from the
 * subclass plays a sound and a vibration.
 */
package com.welretix.droid.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;

import app.base.BaseActivityListener;
import app.base.LocationPermissionActivity;
import app.sound.NotificationSoundPlayer;
import app.util.Logger;

import java.util.Arrays;

/**
 * This class provide services with NFC intent dispatch support.
 */
public abstract class NfcDispatchActivity extends BaseActivityListener
{
    /**
     * Time and ID of the last tag handed to onTagDiscovered; both are set before the handler runs,
     * so a tag the handler rejects is still blocked for a second.
     */
    private long lastTagTime;
    private byte[] lastTagId;
    /**
     * Set only by initAdapter; when false, resume and pause leave foreground dispatch alone.
     */
    private boolean dispatchEnabled;
    private PendingIntent pendingIntent;
    private IntentFilter[] intentFilters;
    private String[][] techLists;
    private NfcAdapter adapter;
    private Activity activity;

    /**
     * True only when the tag ID equals the last one and less than 1000 ms have passed; e.g. last
     * at 5000 ms, now 5800 gives diff 800 and true, now 6000 gives 1000 and false. The first tag
     * (no last ID) is never too soon.
     */
    private boolean isSameTagTooSoon(long curTime, Tag tag) {
        if (lastTagId != null && Arrays.equals(lastTagId, tag.getId())) {
            long diff = curTime - lastTagTime;
            if (diff < 1000) {
                String msg = "Same tag" + Arrays.toString(lastTagId) + " came too soon. " +
                        diff + " of " + 1000 + " ms elapsed";
                Logger.debug(NfcErrorCodes.TAG_CAME_TOO_SOON, msg);
                return true;
            }
        }
        return false;
    }

    /**
     * Method called then NFC tag is attached to device
     *
     * @param tag Tag instance
     * @return True if the service has been succeeded with tag scanning action
     */
    abstract protected boolean onTagDiscovered(Tag tag);

    @Override
    public void onActivityPause(Activity activity) {
        if (dispatchEnabled) {
            String msg = "Disable FG dispatch of " + activity.getClass().getSimpleName();
            Logger.debug(NfcErrorCodes.FG_DISABLE, msg);
            adapter.disableForegroundDispatch(activity);
        }
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        initAdapter(activity);
    }

    @Override
    public void onThemedCreate(LocationPermissionActivity activity) {

    }

    /**
     * Only the first filter whose action matches is used, and the loop stops there even when the
     * intent has no tag extra, so each intent is handled at most once.
     */
    @Override
    public void onActivityNewIntent(Activity activity, Intent intent) {
        String action = intent.getAction();
        IntentFilter[] filters = intentFilters;
        // No filters when NFC was off or absent at create: no tag intent is dispatched here.
        if (filters == null) {
            return;
        }
        for (IntentFilter filter : filters) {
            if (filter.hasAction(action)) {
                Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                if (tag != null) {
                    long curTime = System.currentTimeMillis();
                    if (!isSameTagTooSoon(curTime, tag)) {
                        lastTagId = tag.getId();
                        lastTagTime = curTime;
                        if (onTagDiscovered(tag)) {
                            playTagFeedback();
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onActivityResume(Activity activity) {
        if (dispatchEnabled) {
            String msg = "Enable FG dispatch for " + activity.getClass().getSimpleName();
            Logger.debug(NfcErrorCodes.FG_ENABLE, msg);
            adapter.enableForegroundDispatch(activity, pendingIntent, intentFilters, techLists);
        }
    }

    /**
     * Null until onActivityCreate has run.
     */
    public Activity getActivity() {
        return activity;
    }

    /**
     * Each action becomes one IntentFilter in initAdapter; subclasses may override to narrow the
     * actions.
     */
    protected String[] getActions() {
        return new String[] {
                NfcAdapter.ACTION_TAG_DISCOVERED,
                NfcAdapter.ACTION_NDEF_DISCOVERED,
                NfcAdapter.ACTION_TECH_DISCOVERED
        };
    }

    protected String[][] getTechLists() {
        // One inner array per tech: Android matches ACTION_TECH_DISCOVERED when a tag has every tech
        // of some inner array.
        String[] techs = NfcTagIO.getSupportedTechs();
        // Example: supported techs {Ndef, NfcV} give {{Ndef}, {NfcV}}, so a tag with either tech
        // matches.
        String[][] techLists = new String[techs.length][];
        for (int i = 0; i < techs.length; i++) {
            techLists[i] = new String[] {techs[i]};
        }
        return techLists;
    }

    /**
     * Returns whether dispatch was enabled. When NFC is absent or off, the pending intent, filters
     * and tech lists are not built here, so the other callbacks do nothing for tags.
     */
    protected boolean initAdapter(Activity activity) {
        adapter = NfcAdapter.getDefaultAdapter(activity);
        if (adapter == null || !adapter.isEnabled()) {
            dispatchEnabled = false;
            String msg = "NFC is disabled " + activity.getClass().getSimpleName();
            Logger.debug(NfcErrorCodes.FG_ON_CREATE, msg);
        }
        else {
            dispatchEnabled = true;

            // SINGLE_TOP delivers tag intents to the running activity through onActivityNewIntent
            // instead of starting a new instance. Mutable, so the tag and action fill it in.
            pendingIntent = PendingIntent.getActivity(activity, 0, new Intent(activity,
                    activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);

            String[] actions = getActions();
            intentFilters = new IntentFilter[actions.length];
            for (int i = 0; i < actions.length; i++) {
                intentFilters[i] = new IntentFilter(actions[i]);
            }

            // Built from NfcTagIO's handler map, so only techs that have a scanner are dispatched
            // by tech.
            techLists = getTechLists();
        }
        return dispatchEnabled;
    }

    /**
     * Uses the activity stored at create, so it needs onActivityCreate to have run; plays the
     * default notification sound and vibrates for 300 ms.
     */
    protected void playTagFeedback() {
        Uri notification = Settings.System.DEFAULT_NOTIFICATION_URI;
        NotificationSoundPlayer soundPlayer = new NotificationSoundPlayer(activity);
        soundPlayer.execute(notification);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(300);
    }
}

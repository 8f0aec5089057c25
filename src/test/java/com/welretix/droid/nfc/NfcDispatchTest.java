/*
 * Robolectric tests of NFC foreground dispatch. Screens register a pending intent and tech lists
 * with the shadow NFC adapter. Tag intents built from StubTag objects reach a screen either
 * through that pending intent or straight through newIntent. The tests cover writing NDEF and
 * NFC-V tags and failure on a lost tag. They also cover turning a tag's flow reference into the
 * app's tag info and flow screen, the one-second drop of a repeated tag, and screens created while
 * NFC is off.
 */
package com.welretix.droid.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Vibrator;
import android.widget.TextView;

import app.TagPayload;
import app.base.BaseActivityListener;
import app.base.LocationPermissionActivity;
import app.core.flow.client.navigation.FlowNode;

import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.flow.FlowActivity;
import com.welretix.tms.droid.tasker.flow.FlowActivityTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nfc.StubTag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;

@RunWith(RobolectricTestRunner.class)
public class NfcDispatchTest {
    /**
     * Shadow of the default adapter, enabled before each test; one test turns it off again before
     * creating its screen.
     */
    private ShadowNfcAdapter adapter;

    @Before
    public void nfcOn() {
        Context context = RuntimeEnvironment.getApplication();
        // NfcAdapter.getDefaultAdapter returns null without the NFC feature, so the feature is
        // declared first.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        adapter = shadowOf(NfcAdapter.getDefaultAdapter(context));
        adapter.setEnabled(true);
    }

    private static Intent tagIntent(String action, Tag tag) {
        return new Intent(action).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    /** As the NFC service does: the tag fills in the screen's dispatch intent, which comes back to it. */
    private void dispatch(ActivityController<?> controller, Intent tagIntent) throws Exception {
        // Sends the screen's registered PendingIntent with the tag intent merged in as fill-in.
        // The activity this starts is then delivered back to the screen as a new intent.
        adapter.getIntent().send(RuntimeEnvironment.getApplication(), 0, tagIntent);
        controller.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static StubTag stub(int tech, int lastUidByte) {
        // Only the seventh UID byte varies, so tags from different calls have distinct UIDs; 64 is
        // the tag's byte capacity.
        return new StubTag(new byte[] {1, 2, 3, 4, 5, 6, (byte) lastUidByte, (byte) 0xe0}, tech, 64);
    }

    /** The node's flow reference as a tag writes it: ".layer.definition". */
    private static String ref(FlowNode node) {
        return "." + node.getRef().getLayer() + "." + node.getRef().getDefinition();
    }

    private static Vibrator vibrator() {
        return (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Test
    public void writeScreenWritesNdefAndNfcVTagsWithValidation() throws Exception {
        ActivityController<NfcWriteActivity> controller = Robolectric.buildActivity(NfcWriteActivity.class).setup();
        NfcWriteActivity activity = controller.get();
        // setup() resumes the screen, which enables foreground dispatch for it.
        assertSame(activity, adapter.getEnabledActivity());
        // One tech list per tech, so a tag with any one of them matches ACTION_TECH_DISCOVERED.
        for (String tech : NfcTagIO.getSupportedTechs()) {
            boolean matches = false;
            for (String[] list : adapter.getTechLists()) {
                // A list counts only when every tech in it equals this tech, so a single-tech list
                // must exist for each supported tech.
                matches |= Arrays.asList(tech).containsAll(Arrays.asList(list));
            }
            assertTrue(tech, matches);
        }
        ((TextView) activity.findViewById(R.id.textData)).setText(".def.sPlot 12");
        Tag ndef = stub(TagTechnology.NDEF, 1).tag();
        Tag nfcV = stub(TagTechnology.NFC_V, 2).tag();
        // The NDEF tag arrives as ACTION_NDEF_DISCOVERED and the NFC-V tag as
        // ACTION_TECH_DISCOVERED, both by the dispatch route.
        dispatch(controller, tagIntent(NfcAdapter.ACTION_NDEF_DISCOVERED, ndef));
        dispatch(controller, tagIntent(NfcAdapter.ACTION_TECH_DISCOVERED, nfcV));

        // Each successful write appends a newline and a success line to the log view.
        assertEquals("\nData written successfully\nData written successfully",
                ((TextView) activity.findViewById(R.id.textLog)).getText().toString());
        assertEquals(".def.sPlot 12", NfcTagIO.readTag(ndef).getData());
        assertEquals(".def.sPlot 12", NfcTagIO.readTag(nfcV).getData());
        // 300 ms is the length of the last vibration requested.
        assertEquals(300, shadowOf(vibrator()).getMilliseconds());

        // Pausing turns foreground dispatch off for the same screen.
        controller.pause();
        assertSame(activity, adapter.getDisabledActivity());
    }

    @Test
    public void lostTagIsReportedWithoutFeedback() {
        ActivityController<NfcWriteActivity> controller = Robolectric.buildActivity(NfcWriteActivity.class).setup();
        StubTag stub = stub(TagTechnology.NFC_V, 3);
        // With the stub marked absent, the write fails with the lost-tag message and no vibration
        // follows.
        stub.setPresent(false);
        controller.newIntent(tagIntent(NfcAdapter.ACTION_TECH_DISCOVERED, stub.tag()));

        assertEquals("\nError writing tag: Tag was lost.",
                ((TextView) controller.get().findViewById(R.id.textLog)).getText().toString());
        assertFalse(shadowOf(vibrator()).isVibrating());
    }

    @Test
    public void tagWithFlowReferenceBecomesTagInfoOnAnyScreenAndTheSameTagWithinOneSecondIsDropped() throws Exception {
        ActivityController<LocationPermissionActivity> controller = Robolectric.buildActivity(LocationPermissionActivity.class).setup();
        TaskerApp app = (TaskerApp) controller.get().getApplication();
        Tag first = stub(TagTechnology.NDEF, 4).tag();
        Tag second = stub(TagTechnology.NFC_V, 5).tag();
        // Both tags carry a flow reference before any screen sees them.
        NfcTagIO.writeTag(first, new TagPayload(".def.sVisit"), false);
        NfcTagIO.writeTag(second, new TagPayload(".def.sHarvest"), false);

        // A LocationPermissionActivity handles the tag itself. It sets the app's tag info and
        // current flow node to the same node and starts FlowActivity.
        controller.newIntent(tagIntent(NfcAdapter.ACTION_NDEF_DISCOVERED, first));
        assertEquals(".def.sVisit", ref(app.getCurrentTagInfo()));
        assertSame(app.getCurrentTagInfo(), app.getCurrentFlowNode());
        assertEquals(FlowActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        // The same tag, rewritten and scanned again within a second, is dropped, so the tag info
        // still refers to sVisit.
        NfcTagIO.writeTag(first, new TagPayload(".def.sOther"), false);
        controller.newIntent(tagIntent(NfcAdapter.ACTION_NDEF_DISCOVERED, first));
        assertEquals(".def.sVisit", ref(app.getCurrentTagInfo()));
        // A different tag within that second is accepted, so the drop applies per tag.
        controller.newIntent(tagIntent(NfcAdapter.ACTION_TECH_DISCOVERED, second));
        assertEquals(".def.sHarvest", ref(app.getCurrentTagInfo()));
        NfcTagIO.writeTag(second, new TagPayload(".def.sOther"), false);
        // After a full second of real sleep, the repeated second tag is read again and its new
        // reference is taken.
        Thread.sleep(1000);
        controller.newIntent(tagIntent(NfcAdapter.ACTION_TECH_DISCOVERED, second));
        assertEquals(".def.sOther", ref(app.getCurrentTagInfo()));
    }

    @Test
    public void tagOnTheFlowScreenOpensItsFlowOnce() throws Exception {
        // FlowActivity is set up here the same way as in FlowActivityTest: with GPS declared and
        // templates prepared.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        FlowActivityTest.prepareTemplates();
        ActivityController<FlowActivity> controller = Robolectric.buildActivity(FlowActivity.class).setup();
        // Clears launches made during setup, so only those caused by the tag are counted.
        shadowOf(controller.get()).clearNextStartedActivities();
        Tag tag = stub(TagTechnology.NDEF, 7).tag();
        NfcTagIO.writeTag(tag, new TagPayload(".def.sVisit"), false);
        controller.newIntent(tagIntent(NfcAdapter.ACTION_NDEF_DISCOVERED, tag));

        assertEquals(FlowActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        // A second started activity here would mean the flow screen was launched twice.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void screenCreatedWithNfcOffHasNoDispatchAndPassesIntentsOn() {
        // NFC is turned off before the screen is created, so the screen never enables dispatch.
        adapter.setEnabled(false);
        ActivityController<LocationPermissionActivity> controller = Robolectric.buildActivity(LocationPermissionActivity.class).setup();
        final List<Intent> passedOn = new ArrayList<>();
        // The listener records each new intent the screen passes on; the other callbacks do
        // nothing.
        controller.get().addListener(new BaseActivityListener() {
            public void onThemedCreate(LocationPermissionActivity activity) { }
            public void onActivityResume(Activity activity) { }
            public void onActivityPause(Activity activity) { }
            public void onActivityNewIntent(Activity activity, Intent intent) { passedOn.add(intent); }
        });
        controller.newIntent(tagIntent(NfcAdapter.ACTION_NDEF_DISCOVERED, stub(TagTechnology.NDEF, 6).tag()));

        assertNull(adapter.getEnabledActivity());
        assertNull(((TaskerApp) controller.get().getApplication()).getCurrentTagInfo());
        // With NFC off, the tag intent sets no tag info and reaches the listener exactly once.
        assertEquals(1, passedOn.size());
    }
}

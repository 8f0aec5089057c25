/*
 * Robolectric tests of dialogs and banners shown over a LocationPermissionActivity host.
 * ConfirmDialog variants report to one listener that records answers in order, which shows both
 * which callback came and that none came twice, including for taps and back presses during the
 * fade-out. HelpDialog stays showing until its fade ends, and DrawerItemView shows its error text
 * in a confirm dialog without cancel. AlertMessageView keeps a single instance, attaches to the
 * host's root frame, and a new screen gets its own banner.
 */
package com.welretix.tms.droid.tasker.popups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.base.LocationPermissionActivity;
import app.base.Shown;
import app.resource.StringResources;

import com.welretix.tms.droid.tasker.ViewIds;
import com.welretix.tms.droid.tasker.views.DrawerItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PopupsTest {

    private LocationPermissionActivity host;
    /**
     * Each callback appends here, so equality with a list checks both the order and the number of
     * answers.
     */
    private final List<String> answers = new ArrayList<>();
    private final ConfirmDialog.ConfirmListener listener = new ConfirmDialog.ConfirmListener() {
        @Override
        public void onConfirm() {
            answers.add("confirm");
        }

        @Override
        public void onCanceled() {
            answers.add("cancel");
        }
    };

    @Before
    public void host() {
        // Each test gets a fresh host activity.
        host = Robolectric.buildActivity(LocationPermissionActivity.class).setup().get();
    }

    /** Runs the dialog's fade-out to its end: Robolectric draws nothing by itself. */
    private static void finishFade(Dialog dialog) {
        // The first idle runs pending callbacks; measuring, laying out at 480x800 and drawing give
        // the views a size and let their animations advance, since view animations step only while
        // drawn; the second idle and draw run the fade to its end so the dialog is dismissed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = dialog.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        root.draw(canvas);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        root.draw(canvas);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void confirmDialogAnswersConfirmOrCancel() {
        // showFull takes title, body, confirm and cancel text as string resources, plus the
        // listener.
        ConfirmDialog dialog = ConfirmDialog.showFull(host, StringResources.utils_dialog_gps_title, StringResources.utils_dialog_gps_enable_text,
                StringResources.utils_button_ok_text, StringResources.utils_button_cancel_text, listener);
        // These resources resolve to "Location" and "Cancel" in the test's locale.
        assertEquals("Location", text(dialog, ViewIds.tv_dialog_title));
        assertEquals("Cancel", text(dialog, ViewIds.cancel));
        // Confirm starts the fade, and the dialog closes only once finishFade has run it out.
        Shown.click(dialog.findViewById(ViewIds.bt_complete));
        finishFade(dialog);
        assertFalse(dialog.isShowing());

        // showWithoutCancel takes plain strings and hides the cancel button.
        dialog = ConfirmDialog.showWithoutCancel(host, "Sync error", "No server", StringResources.utils_button_ok_text, listener);
        assertEquals(View.GONE, dialog.findViewById(ViewIds.cancel).getVisibility());
        // cancel() leads to onCanceled, so answers end as confirm, then cancel.
        dialog.cancel();
        finishFade(dialog);
        assertFalse(dialog.isShowing());
        assertEquals(List.of("confirm", "cancel"), answers);
    }

    @Test
    public void aSecondTapOrBackWhileTheDialogFadesOutIsNotAnswered() {
        ConfirmDialog dialog = ConfirmDialog.showWithMessage(host, StringResources.utils_dialog_gps_title,
                StringResources.utils_dialog_gps_enable_text, listener);
        Shown.click(dialog.findViewById(ViewIds.bt_complete));
        // The second tap and the back press come during the fade-out; only the first tap is
        // answered.
        Shown.click(dialog.findViewById(ViewIds.bt_complete));
        dialog.onBackPressed();
        finishFade(dialog);
        assertEquals(List.of("confirm"), answers);
    }

    @Test
    public void helpDialogShowsItsTextUntilClosed() {
        HelpDialog dialog = HelpDialog.showWithTitle(host, "Date", "The day the crop was sown.");
        assertEquals("The day the crop was sown.", text(dialog, ViewIds.tf_dialog_body));
        // Close starts the fade, so the dialog still shows until finishFade runs.
        Shown.click(dialog.findViewById(ViewIds.close));
        assertTrue(dialog.isShowing());
        finishFade(dialog);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void drawerItemShowsItsErrorInAConfirmDialog() {
        DrawerItemView item = new DrawerItemView(host, app.resource.LogoRes.ic_plus, "Sync", "Server unreachable");
        // The text set here replaces the item's own error text as the dialog body, so "Login
        // expired" shows rather than "Server unreachable".
        item.setErrorDialogText("Login expired");
        host.addContentView(item, new android.view.ViewGroup.LayoutParams(-1, -2));
        // The tappable view is the first child of the item's first child.
        Shown.click(((android.view.ViewGroup) item.getChildAt(0)).getChildAt(0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Sync", text(dialog, ViewIds.tv_dialog_title));
        assertEquals("Login expired", text(dialog, ViewIds.tf_dialog_body));
        // The error dialog offers no cancel.
        assertEquals(View.GONE, dialog.findViewById(ViewIds.cancel).getVisibility());
    }

    @Test
    public void alertBannerShowsOnTheRootFrameAndItsActionOpensTheError() {
        AlertMessageView banner = AlertMessageView.create(host, "Sync failed", "details", true, "Sync", "Server unreachable");
        // While a banner exists, create returns that same instance and ignores the new arguments.
        assertEquals(banner, AlertMessageView.create(host, "other", "other", false, "other", "other"));
        banner.show();
        // show attaches the banner to the host's root frame.
        assertEquals(host.getRootFrame(), banner.getParent());

        Shown.click(((android.view.ViewGroup) ((android.view.ViewGroup) banner.getChildAt(0)).getChildAt(1)).getChildAt(0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The action's dialog shows the last argument given to create as its body.
        assertEquals("Server unreachable", text(dialog, ViewIds.tf_dialog_body));

        banner.hide();
        // hide clears the instance, so getInstance returns null.
        assertEquals(null, AlertMessageView.getInstance());
    }

    @Test
    public void theNextScreenGetsItsOwnBannerNotTheOneOfTheScreenBefore() {
        // This banner stays shown on the first host while the next screen opens.
        AlertMessageView.create(host, "Sync failed", "details", true, "Sync", "Server unreachable").show();
        LocationPermissionActivity next = Robolectric.buildActivity(LocationPermissionActivity.class).setup().get();
        // For a different activity, create gives a banner attached to that activity rather than
        // the one already shown on the first host.
        AlertMessageView banner = AlertMessageView.create(next, "Sync failed", "details", true, "Sync", "Server unreachable");
        banner.show();
        assertEquals(next.getRootFrame(), banner.getParent());
        banner.hide();
    }
}

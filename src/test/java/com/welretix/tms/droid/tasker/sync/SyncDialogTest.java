/*
 * A unit test of SyncDialog's progress display, shown over a running activity: the percentage is
 * progress over max, truncated, while the bar takes the raw progress. Null arguments keep earlier
 * values, and a max of 0 or a completed sync hides the numbers.
 */
package com.welretix.tms.droid.tasker.sync;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.base.LocationPermissionActivity;

import com.welretix.droid.views.ImageViewButton;
import com.welretix.tms.droid.tasker.DrawableRes;
import com.welretix.tms.droid.tasker.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncDialogTest {

    @Test
    public void progressShowsAsATruncatedPercentUntilComplete() {
        LocationPermissionActivity screen = Robolectric.buildActivity(LocationPermissionActivity.class).setup().get();
        // Built with 2 as its second argument, the dialog shows its error icon as soon as it
        // opens.
        SyncDialog dialog = new SyncDialog(new ImageViewButton(screen, DrawableRes.ic_sync, -1), 2);
        dialog.show();
        TextView percent = (TextView) dialog.findViewById(ViewIds.syncPercentage);
        ProgressBar bar = (ProgressBar) dialog.findViewById(ViewIds.syncProgressBar);
        assertEquals(View.VISIBLE, dialog.findViewById(ViewIds.syncErrorIcon).getVisibility());

        // 37 of 120 is 30.8 %, shown as "30%", while the bar keeps the raw 37.
        dialog.update("Synchronizing data", false, 120, 37);
        assertEquals("30%", percent.getText().toString());
        assertEquals(37, bar.getProgress());
        // A progress-only update keeps the earlier max and message.
        dialog.update(null, false, null, 60);
        // 60 of the kept max of 120 is exactly 50 %.
        assertEquals("50%", percent.getText().toString());
        assertEquals("Synchronizing data", ((TextView) dialog.findViewById(ViewIds.syncMessage)).getText().toString());

        // Nothing to sync: a max of 0 shows no percentage.
        dialog.update(null, false, 0, 0);
        assertEquals(View.GONE, percent.getVisibility());

        dialog.update(null, true, null, null);
        assertEquals(View.GONE, percent.getVisibility());
        // The bar becomes INVISIBLE, not GONE, so it still takes its place in the layout.
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }
}

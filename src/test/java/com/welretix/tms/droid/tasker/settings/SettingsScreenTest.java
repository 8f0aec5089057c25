/*
 * Tests SettingsActivity, which shows a SettingsScreenFragment in settings_container chosen by the
 * "screen" extra, and the AdvancedMenu activity. open sets the activity up and takes the fragment
 * from that container. One test types a server address in the login screen's edit dialog and
 * checks that ServerSettings derives its URLs from it. Another checks that the default screen
 * shows the version, offers the log level and no server address, and that its GPS info switch
 * saves to ServerSettings. The last checks the menu's first two rows start the log viewer and the
 * NFC writer.
 */
package com.welretix.tms.droid.tasker.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import app.base.Shown;
import app.helpers.AppInfo;
import app.resource.StringResources;
import app.resource.XmlResources;

import com.welretix.droid.log.LogViewActivity;
import com.welretix.droid.nfc.NfcWriteActivity;
import com.welretix.droid.settings.ServerSettings;
import com.welretix.tms.droid.tasker.StringIds;
import com.welretix.tms.droid.tasker.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    private static SettingsScreenFragment open(Intent intent) {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // The cast fails if the container holds a fragment of another type.
        return (SettingsScreenFragment) activity.getSupportFragmentManager().findFragmentById(ViewIds.settings_container);
    }

    /** The login screen's hidden entry: a server address typed there is the one ServerSettings gives. */
    @Test
    public void loginScreenSavesServerAddress() {
        Context context = RuntimeEnvironment.getApplication();
        SettingsScreenFragment screen = open(new Intent(context, SettingsActivity.class)
            .putExtra("screen", XmlResources.login_preferences));
        // Preferences are found by the key taken from the string resource.
        EditTextPreference base = screen.findPreference(context.getString(StringResources.pref_url_base_id));
        Shown.click(Shown.row(screen.getListView(), base.getTitle().toString()));
        // Idling lets the edit dialog fragment be added before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        // This is the tag the preference library gives to its edit dialog fragment.
        DialogFragment dialog = (DialogFragment) screen.getParentFragmentManager()
            .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        // android.R.id.edit is the text field of the edit-text preference dialog.
        EditText field = dialog.getDialog().findViewById(android.R.id.edit);
        field.setText("http://localhost:9090/");
        Shown.click(((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("http://localhost:9090/", ServerSettings.getInstance().getBaseUrl());
        assertEquals("http://localhost:9090/login", ServerSettings.getInstance().getUrl(StringResources.pref_url_login_id));
        // After saving, the summary shows the new address.
        assertEquals("http://localhost:9090/", base.getSummary());
    }

    /**
     * Without a "screen" extra (the drawer's Settings) the application's screen shows, with the about entries filled
     * and the switch of the GPS status dialog's advanced info.
     */
    @Test
    public void appScreenShowsAboutAndTheGpsInfoSwitch() {
        Context context = RuntimeEnvironment.getApplication();
        SettingsScreenFragment screen = open(new Intent(context, SettingsActivity.class));
        Preference version = screen.findPreference(context.getString(StringResources.pref_about_version_id));
        assertEquals(AppInfo.getVersionName(context), version.getSummary());
        assertNotNull(screen.findPreference(context.getString(StringResources.pref_log_level_id)));
        // The server address belongs to the login screen only, so the default screen has no such
        // preference.
        assertEquals(null, screen.findPreference(context.getString(StringResources.pref_url_base_id)));
        Preference info = screen.findPreference(context.getString(StringIds.pref_gps_adv_location_info_id));
        Shown.click(Shown.row(screen.getListView(), info.getTitle().toString()));
        // One click turns the switch from off to on, and the value lands in ServerSettings under
        // the same key.
        assertTrue(ServerSettings.getInstance().getBoolean(StringIds.pref_gps_adv_location_info_id));
    }

    /** The advanced menu opens the log viewer and the NFC tag writer, which nothing else starts. */
    @Test
    public void advancedMenuOpensLogViewerAndNfcWriter() {
        AdvancedMenu menu = Robolectric.buildActivity(AdvancedMenu.class).setup().get();
        ViewGroup rows = menu.findViewById(ViewIds.advancedMainLayout);
        // The rows are taken by child index, so the first two children of advancedMainLayout must
        // stay in this order.
        Shown.click(rows.getChildAt(0));
        assertEquals(LogViewActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        Shown.click(rows.getChildAt(1));
        assertEquals(NfcWriteActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }
}

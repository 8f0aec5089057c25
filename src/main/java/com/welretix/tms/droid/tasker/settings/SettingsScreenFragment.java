/*
 * Shows a preference screen chosen by the launching intent's "screen" extra, or by the application
 * by default. It then fills in the summaries for the app version and the Android ID.
 */
package com.welretix.tms.droid.tasker.settings;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.resource.StringResources;
import app.helpers.AppInfo;
import app.base.AppInfoProvider;

/**
 * Preference screen whose content depends on a preferences resource.
 */
public class SettingsScreenFragment extends PreferenceFragmentCompat {
	/**
	 * Each summary is set only if the loaded screen contains that preference, so screens without
	 * these entries are left unchanged.
	 */
	private void showVersionInfo() {
		Preference p = findPreference(getResources().getString(StringResources.pref_about_version_id));
		if (p != null) {
			p.setSummary(AppInfo.getVersionName(getActivity()));
		}
		p = findPreference(getResources().getString(StringResources.pref_about_android_id));
		if (p != null) {
			p.setSummary(AppInfo.getAndroidId());
		}
	}

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The "screen" extra selects the preference screen; when it is missing (-1), the
        // application's is used.
        int preferencesRes = getActivity().getIntent().getIntExtra("screen", -1);
        AppInfoProvider application = (AppInfoProvider) getActivity().getApplication();
        if (preferencesRes == -1) {
            preferencesRes = application.getPreferencesRes();
        }
        setPreferencesFromResource(preferencesRes, rootKey);
        showVersionInfo();
    }
}

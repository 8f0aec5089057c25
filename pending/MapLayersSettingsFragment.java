// Compile-only placeholder for com.welretix.tms.droid.tasker.settings.MapLayersSettingsFragment, named by classes already in the
// build, until the issue that owns it brings the real class in; that developer deletes this file in
// the same commit. pending/ is empty at the end.
package com.welretix.tms.droid.tasker.settings;

import androidx.fragment.app.Fragment;

public class MapLayersSettingsFragment extends Fragment {
}

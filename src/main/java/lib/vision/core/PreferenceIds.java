/*
 * Exposes the camera preference key's string resource id as a constant.
 */
package lib.vision.core;

import com.welretix.tms.droid.tasker.R;

/**
 * Ids of the string resources that name the camera's preferences, set from R.string.
 */
public final class PreferenceIds {
    public static final int pref_permission_camera_asked_id = R.string.pref_permission_camera_asked_id;
}

/*
 * Declares the callbacks a listener gets from an activity's create, resume, pause and new-intent
 * events, plus a call when the options menu changes.
 */
package app.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * A plug-in of a LocationPermissionActivity (addListener), told of its lifecycle events.
 */
public interface ActivityListener
{
    void onActivityCreate(Activity activity, Bundle savedInstanceState);

    /**
     * After onActivityCreate, only for an activity that uses the themed action bar.
     */
    void onThemedCreate(LocationPermissionActivity activity);

    void onActivityResume(Activity activity);

    void onActivityPause(Activity activity);

    void onActivityNewIntent(Activity activity, Intent intent);

    void onOptionsMenuChanged();
}

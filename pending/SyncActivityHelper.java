// Compile-only placeholder for com.welretix.tms.droid.tasker.sync.SyncActivityHelper, named by classes already in the
// build, until the issue that owns it brings the real class in; that developer deletes this file in
// the same commit. pending/ is empty at the end.
package com.welretix.tms.droid.tasker.sync;

import android.app.Activity;

import app.base.BaseActivityListener;
import app.base.LocationPermissionActivity;

public class SyncActivityHelper extends BaseActivityListener {

    public boolean isError;

    public boolean flagUnused;

    public String getErrorText() {
        return "";
    }

    @Override
    public void onThemedCreate(LocationPermissionActivity activity) {
    }

    @Override
    public void onActivityResume(Activity activity) {
    }

    @Override
    public void onActivityPause(Activity activity) {
    }
}

// Compile-only placeholder for com.welretix.tms.droid.tasker.plnex.PlnexActivity, named by classes already in the
// build, until the issue that owns it brings the real class in; that developer deletes this file in
// the same commit. pending/ is empty at the end.
package com.welretix.tms.droid.tasker.plnex;

import com.welretix.tms.droid.tasker.BaseDrawerActivity;

public class PlnexActivity extends BaseDrawerActivity {
}

// Compile-only placeholder for com.welretix.tms.droid.tasker.flow.FlowActivity, named by classes already in the
// build, until the issue that owns it brings the real class in; that developer deletes this file in
// the same commit. pending/ is empty at the end.
package com.welretix.tms.droid.tasker.flow;

import com.welretix.tms.droid.tasker.BaseDrawerActivity;

public class FlowActivity extends BaseDrawerActivity {
}

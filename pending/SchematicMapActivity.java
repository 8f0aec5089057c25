// Compile-only placeholder for com.welretix.tms.droid.tasker.greenhouses.schematic.map.SchematicMapActivity, named by classes already in the
// build, until the issue that owns it brings the real class in; that developer deletes this file in
// the same commit. pending/ is empty at the end.
package com.welretix.tms.droid.tasker.greenhouses.schematic.map;

import com.welretix.tms.droid.tasker.BaseDrawerActivity;
import com.welretix.tms.droid.tasker.model.GreenhouseObject;

public class SchematicMapActivity extends BaseDrawerActivity {

    public static class Args {
        public long plotId;
    }

    private final Args args = new Args();

    public static void showGreenhouse(GreenhouseObject greenhouse) {
    }

    public Args getArgs() {
        return args;
    }
}

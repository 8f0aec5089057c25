/*
 * Holds fixed LogTag values for log entries, each pairing a numeric code with a label that names a
 * class and method. The codes are distinct within this class; the TaskerApp labels take 1000 to
 * 1016, and the other classes start at 1030.
 */
package com.welretix.tms.droid.tasker;

import app.util.LogTag;

public class EventCodes {

  /**
   * Codes 1002, 1011 and 1012 are not assigned in this class, so the TaskerApp numbers have gaps.
   */
  public static final LogTag taskerOnCreate = new LogTag(
    1000, "TaskerApp.onCreate"
  );

  public static final LogTag taskerPrepareFlow = new LogTag(
    1001, "TaskerApp.prepareFlow"
  );

  public static final LogTag taskerOnInitialize = new LogTag(
    1003, "TaskerApp.onInitialize"
  );

  public static final LogTag taskerOnStart = new LogTag(
    1004, "TaskerApp.onStart"
  );

  public static final LogTag taskerOnStop = new LogTag(
    1005, "TaskerApp.onStop"
  );

  /**
   * Labels with .LM. add a further name between TaskerApp and the method.
   */
  public static final LogTag taskerNotifyOnLocation = new LogTag(
    1006, "TaskerApp.LM.notifyOnLocation"
  );

  public static final LogTag taskerLmStart = new LogTag(
    1007, "TaskerApp.LM.start"
  );

  public static final LogTag taskerOnTagDiscovered = new LogTag(
    1008, "TaskerApp.onTagDiscovered"
  );

  public static final LogTag taskerLmNotifyOnStart = new LogTag(
    1009, "TaskerApp.LM.notifyOnStart"
  );

  public static final LogTag taskerLmNotifyOnStop = new LogTag(
    1010, "TaskerApp.LM.notifyOnStop"
  );

  public static final LogTag taskerLmNotifyOnDisabled = new LogTag(
    1013, "TaskerApp.LM.notifyOnDisabled"
  );

  public static final LogTag taskerOnBatteryLevelChanged = new LogTag(
    1014, "TaskerApp.onBatteryLevelChanged"
  );

  public static final LogTag taskerLoadWarmupState = new LogTag(
    1015, "TaskerApp.LM.loadLastWarmupState"
  );

  public static final LogTag taskerSaveWarmupState = new LogTag(
    1016, "TaskerApp.LM.saveLastWarmupState"
  );

  public static final LogTag dataStoreRecordSave = new LogTag(
    1030, "DataStoreRecordInfoActivity.save"
  );

  public static final LogTag dataStoreExport = new LogTag(
    1040, "DataStoreActivity.export"
  );

  public static final LogTag mainOnCreate = new LogTag(
    1053, "MainActivity.onCreate"
  );

  /**
   * Each label is free text given to the LogTag constructor, so renaming a method does not update
   * it.
   */
  public static final LogTag syncRemoveUpdates = new LogTag(
    1065, "SyncManager.removeUpdates"
  );

  public static final LogTag imageGetBitmap = new LogTag(
    1070, "ImageLoader.getBitmap"
  );

  public static final LogTag imageScaleImage = new LogTag(
    1071, "ImageLoader.scaleImage"
  );

  public static final LogTag imageLoaderRun = new LogTag(
    1072, "ImageLoader.Loader.run"
  );

  /**
   * These two labels join class and method with an underscore instead of the dot the others use.
   */
  public static final LogTag parseActionsTrace = new LogTag(
    1073, "AlertsActivity_parseActions"
  );

  public static final LogTag executeActionsTrace = new LogTag(
    1074, "AlertsActivity_executeActions"
  );


}

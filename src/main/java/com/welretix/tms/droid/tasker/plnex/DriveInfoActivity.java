/*
 * Collects machine details for one task before tracking starts: the machine picked from the task's
 * matching record, a starting hour meter and an implement width. onCreate reads the task by the
 * "activity_id" extra, finds the record whose id equals the task's entityId, and turns that
 * record's resources into selectable entries; it closes the screen if any step finds nothing. The
 * complete button runs submitForm, which checks the three fields in order and hands the values to
 * AgTrackActivity. The resource button opens a picker over those entries inside rootView.
 */
package com.welretix.tms.droid.tasker.plnex;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.resource.widgets.FloatingPanel;

import c.c.b.e.ActivityRecord;
import c.c.b.e.ActivityRepository;
import c.c.b.e.ResourceRecord;

import common.core.ui.pickers.FormFieldBinder;

import com.welretix.droid.views.EditTextTypeFaced;
import com.welretix.droid.views.TextInputLayoutTypeFaced;
import com.welretix.droid.views.TextViewTypeFaced;
import com.welretix.tms.droid.tasker.BaseDrawerActivity;
import com.welretix.tms.droid.tasker.LayoutRes;
import com.welretix.tms.droid.tasker.StringIds;
import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.ViewIds;
import com.welretix.tms.droid.tasker.gis.properties.PropertyField;
import com.welretix.tms.droid.tasker.plnex.data.PlnexTaskStore;
import com.welretix.tms.droid.tasker.plnex.model.PlnexTask;
import com.welretix.tms.droid.tasker.plnex.e.ResourceEntry;
import com.welretix.tms.droid.tasker.popups.ConfirmDialog;

import i.a.a.DataListener;

import java.util.Locale;

public class DriveInfoActivity extends BaseDrawerActivity implements View.OnClickListener {

    /**
     * Holds the content and any floating panels added over it; onBackPressed checks its last
     * child.
     */
    private FrameLayout rootView;
    private LinearLayout mainView;
    /**
     * Task id read from the intent; -1 means the extra was absent.
     */
    private long activityId;
    private PlnexTask task;
    /**
     * Id of the record inside the task's activity data whose resources are offered as machines.
     */
    private long entityId;
    /**
     * The same listener instance is attached to both the task data and the activity repository.
     */
    private final DataListener dataListener = new DataListener();
    /**
     * Picker entries built once in onCreate, one per resource of the matching record, in the same
     * order.
     */
    private ResourceEntry[] resourceEntries;
    /**
     * Static, so it is shared by all instances and reset by each onCreate.
     */
    private static boolean isRtl;

    @Override
    public boolean usesThemedActionBar() {
        return true;
    }

    @Override
    public boolean usesTabs() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // The most recently added child is on top, so a panel that is open is closed first and a
        // second press reaches the dialog.
        View view = rootView.getChildAt(rootView.getChildCount() - 1);
        if (view instanceof FloatingPanel) {
            ((FloatingPanel) view).close();
        } else {
            ConfirmDialog.showWithMessage(this, StringIds.utils_dialog_exit_title, StringIds.utils_dialog_exit_text, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // Leaves the screen only after the user confirms; cancelling keeps the form as
                    // it is.
                    DriveInfoActivity.super.onBackPressed();
                }

                @Override
                public void onCanceled() {
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // Both ids are wired to this listener in onCreate: the complete button and the resource
        // field's button.
        if (view.getId() == ViewIds.bt_complete) {
            submitForm();
        } else if (view.getId() == ViewIds.button) {
            showMachineSelector();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing extra yields the default -1, and the screen cannot load a task without it.
        activityId = intent.getLongExtra("activity_id", -1);
        if (activityId == -1) {
            finish();
            return;
        }
        task = ((PlnexTaskStore) TaskerApp.getInstance().getTaskStore()).loadTask(activityId, true);
        entityId = task.entityId;
        // A task without a linked record cannot offer machines, so the screen closes before any
        // layout is set.
        if (entityId == -1) {
            finish();
            return;
        }

        task.taskData.setListener(dataListener);
        ActivityRepository activityRepository = task.activityData;
        activityRepository.setListener(dataListener);
        ActivityRecord[] activities = activityRepository.getActivities();
        ActivityRecord entity = null;
        // Linear search that stops at the first record whose id equals entityId.
        for (ActivityRecord activity: activities) {
            if (activity.getId().longValue() == entityId) {
                entity = activity;
                break;
            }
        }
        // With no matching record there is no machine to pick, so the screen closes.
        if (entity == null) {
            finish();
            return;
        }
        // Load resources.
        final ResourceRecord[] resources = entity.getResources();
        resourceEntries = new ResourceEntry[resources.length];
        for (int i=0; i < resources.length; ++i) {
            resourceEntries[i] = new ResourceEntry(resources[i].getId(), resources[i].getName(), resources[i].getDescription());
        }

        // Before API 17 the locale direction cannot be queried, so layouts there are always
        // treated as left-to-right.
        isRtl = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL);

        setContentView(LayoutRes.drive_info_layout);
        rootView = findViewById(ViewIds.root_view);
        // Replaces the root's layout params so that it fills its LinearLayout parent.
        rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mainView = rootView.findViewById(ViewIds.main_view);

        FrameLayout resourceLayout = mainView.findViewById(ViewIds.resources);
        TextInputLayoutTypeFaced resourceHint = resourceLayout.findViewById(ViewIds.main_layout);
        resourceHint.setHint(getResources().getString(StringIds.machine));
        resourceLayout.findViewById(ViewIds.button).setOnClickListener(this);

        TextViewTypeFaced title = findViewById(ViewIds.main_title).findViewById(ViewIds.title);
        title.setText(StringIds.machine_details);

        TextInputLayoutTypeFaced hourMeterLayout = findViewById(ViewIds.hour_meter);
        hourMeterLayout.setHint(getResources().getString(StringIds.hour_meter));
        EditText hourMeterInput = (EditTextTypeFaced) hourMeterLayout.findViewById(ViewIds.text_field);
        // Aligns entered text to the reading start side: right for RTL locales, left otherwise.
        if (isRtl) hourMeterInput.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        else hourMeterInput.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        PropertyField.configureInput(hourMeterInput, 2, null);

        TextInputLayoutTypeFaced implementWidthLayout = mainView.findViewById(ViewIds.implement_width);
        // The hint string is a format pattern; "m" fills its placeholder as the unit.
        implementWidthLayout.setHint(String.format(getResources().getString(StringIds.implement_width), "m"));
        EditText implementWidthInput = (EditTextTypeFaced) implementWidthLayout.findViewById(ViewIds.text_field);
        if (isRtl) implementWidthInput.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        else implementWidthInput.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        PropertyField.configureInput(implementWidthInput, 3, null);

        findViewById(ViewIds.bt_complete).setOnClickListener(this);

        initToolbar();
    }

    /**
     * Validates fields in a fixed order (machine, hour meter, implement width); the first empty
     * one shows a toast, takes focus and stops the submit, so later fields are not checked.
     */
    private void submitForm() {
        View resourceLayout = mainView.findViewById(ViewIds.resources);
        EditText resourceInput = (EditTextTypeFaced) resourceLayout.findViewById(ViewIds.main_layout).findViewById(ViewIds.text_field);
        if (isRtl) resourceInput.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        else resourceInput.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The chosen machine is read from the input's tag, not its text; a null tag counts as no
        // machine chosen.
        ResourceEntry entry = (ResourceEntry) resourceInput.getTag();

        if (entry == null) {
            Toast.makeText(this, StringIds.please_fill_all_fields, Toast.LENGTH_SHORT).show();
            resourceInput.requestFocusFromTouch();
            return;
        }

        EditText hourMeterInput = (EditTextTypeFaced) findViewById(ViewIds.hour_meter).findViewById(ViewIds.text_field);
        if (isRtl) hourMeterInput.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        else hourMeterInput.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Trimmed so input of only spaces counts as empty; for example "  120 " becomes "120".
        String hourMeter = hourMeterInput.getText().toString().trim();
        if (hourMeter.length() == 0) {
            Toast.makeText(this, StringIds.please_fill_all_fields, Toast.LENGTH_SHORT).show();
            hourMeterInput.requestFocusFromTouch();
            return;
        }

        EditText implementWidthInput = (EditTextTypeFaced) mainView.findViewById(ViewIds.implement_width).findViewById(ViewIds.text_field);
        if (isRtl) implementWidthInput.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        else implementWidthInput.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        String implementWidth = implementWidthInput.getText().toString().trim();
        if (implementWidth.length() == 0) {
            Toast.makeText(this, StringIds.please_fill_all_fields, Toast.LENGTH_SHORT).show();
            implementWidthInput.requestFocusFromTouch();
            return;
        }

        Intent intent = new Intent(this, AgTrackActivity.class);
        intent.putExtra("activity_id", activityId);
        intent.putExtra("resourceId", entry.getId());
        // The hour meter travels as an int (for "120", 120), while the implement width below is
        // passed as the trimmed text.
        intent.putExtra("startHourMeter", Integer.parseInt(hourMeter));
        intent.putExtra("implement", implementWidth);

        startActivity(intent);

        // Closing this screen after starting tracking means going back from AgTrackActivity does
        // not return to the form.
        finish();
    }

    private void initToolbar() {
        setTitle(StringIds.drive_info);
        initBackAction();
    }

    /**
     * Builds a new binder on each tap over the same resourceEntries, with rootView as the
     * container it is given.
     */
    private void showMachineSelector() {
        EditTextTypeFaced input = mainView.findViewById(ViewIds.text_field);
        TextInputLayoutTypeFaced view = mainView.findViewById(ViewIds.resources).findViewById(ViewIds.main_layout);
        FormFieldBinder binder = new FormFieldBinder(this, rootView, resourceEntries, view, input, getLayoutInflater(), StringIds.machine, null);
        binder.prepare();
        binder.show();
    }
}

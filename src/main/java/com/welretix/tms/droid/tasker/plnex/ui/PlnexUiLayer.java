/*
 * Shows the plan-and-execute task panel over a map and drives completing the task, opening reports
 * and showing notes sent by the server. attach inflates the layout, adds the action bar buttons
 * and reads the activity id, notes and done color from the host intent; onResume then loads the
 * task through PlnexTaskStore, fills the progress display and registers this layer as the location
 * layer's task marker provider. Button presses arrive at onItemAction by id; the complete and
 * new-report actions set reResume so the next onResume recreates the activity. Tapping a marker
 * whose status is not completed opens a report for that status.
 */
package com.welretix.tms.droid.tasker.plnex.ui;

import android.content.res.Resources;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import client.common.app.dialogs.NotesDialog;
import client.common.app.dialogs.NotesDialogImpl;
import client.common.model.requests.Request;
import client.common.sync.api.reports.ReportBatch;

import com.welretix.droid.views.ActionBarItem;
import com.welretix.droid.views.TextViewTypeFaced;
import com.welretix.droid.views.VerticalProgressBar;
import com.welretix.droid.views.listener.ActionListener;
import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.ColorRes;
import com.welretix.tms.droid.tasker.gis.layers.BaseMapLayer;
import com.welretix.tms.droid.tasker.gis.layers.LayerHost;
import com.welretix.tms.droid.tasker.gis.layers.LocationLayer;
import com.welretix.tms.droid.tasker.gis.layers.tasks.plan.markers.TaskMarkerProvider;
import com.welretix.tms.droid.tasker.DrawableRes;
import com.welretix.tms.droid.tasker.ViewIds;
import com.welretix.tms.droid.tasker.LayoutRes;
import com.welretix.tms.droid.tasker.StringIds;
import com.welretix.tms.droid.tasker.popups.ConfirmDialog;
import com.welretix.tms.droid.tasker.gis.layers.terrace.legend.LegendItem;
import com.welretix.tms.droid.tasker.plnex.PlnexErrors;
import com.welretix.tms.droid.tasker.plnex.data.PlnexTaskStore;
import com.welretix.tms.droid.tasker.plnex.model.PlnexTask;

import platform.core.data.map.DataMap;
import platform.core.util.common.GroupKey;
import app.resource.AppManager;
import app.util.Logger;
import gps.core.track.fix.LayerEvent;

/**
 * Plan & Execute UI layer.
 */
public class PlnexUiLayer
    extends BaseMapLayer
    implements ActionListener, TaskMarkerProvider {
    
    private LinearLayout rootLayout;
    /**
     * Default z-order of 10 until setZIndex changes it.
     */
    private float zIndex = 10;
    private TextViewTypeFaced progressCountText;

    private VerticalProgressBar progressBar;
    private ActionBarItem notesButton;
    /**
     * Null until the first onResume loads it; onItemAction, matches and onMarkerTap dereference
     * it.
     */
    private PlnexTask task;
    private long activityId;

    private String notes;
    private int circleDoneColor;

    private Bitmap checkMarkBitmap;
    /**
     * When true, the next onResume recreates the host activity and resets the flag.
     */
    private boolean reResume = false;

    @Override
    public Bitmap getCheckMarkBitmap() {
        // Renders the check-mark drawable into a bitmap at its intrinsic size once, then reuses it
        // until release recycles it.
        if(checkMarkBitmap == null) {
            Resources res = TaskerApp.getInstance().getResources();
            Drawable d = res.getDrawable(DrawableRes.task_complete_check_mark);
            checkMarkBitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_4444);
            Canvas c = new Canvas(checkMarkBitmap);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            d.draw(c);
        }
        return checkMarkBitmap;
    }

    @Override
    public void onItemAction(ActionBarItem item, int actionId) {
        // Ids match those registered with addControlView in attach; 202 is only registered when
        // notes exist, so notesButton is set whenever it arrives.
        switch(actionId) {
        case 204: // complete task
            reResume = true;
            Log.i("Robin", "PlnexUiLayer.onClick (COMPLETE_TASK)");
            confirmComplete();
            break;

        case 203: // new report
            reResume = true;
            Log.i("Robin", "PlnexUiLayer.onClick (NEW_REPORT)");
            boolean hasStatus = task.hasCurrentStatus();
            // Opens the report with the task's current status when it has one, and with a null
            // status otherwise.
            PlnexTask.openReport(task, hasStatus ? task.getCurrentStatus() : null, hasStatus);
            break;
            
        case 202: // task notes
            showNotes();
            break;
        }
    }

    @Override
    public String getZIndexKey() {
        return "plnex_ui_layer_zindex";
    }

    @Override
    public float getZIndex() {
        return zIndex;
    }

    @Override
    public Object toKey(LayerEvent data) {
        // Events are used as their own keys.
        return data;
    }

    @Override
    public boolean matches(LayerEvent data) {
        // True only when the event's status key resolves to a completed status; unknown or
        // incomplete statuses give false.
        PlnexTask.TaskStatus status = task.getStatus(data.getStatusKey(task.activityId));
        return status != null && status.isCompleted();
    }

    /**
     * Reading the notes from the server passed in the intent.
     */
    private void loadNotes() {
        // Getting the notes from the Extra
        notes = layerHost.getIntent().getStringExtra("plnex_ui_layer_notes");
    }

    private void showNotes() {
        // Hides the "1" badge once the notes have been opened.
        notesButton.setDrawBadge(false);
        NotesDialog dialog = new NotesDialogImpl(notesButton, notes);
        dialog.setCloseOnTouch(true);
        dialog.show();
    }

    private void confirmComplete() {
        // Completes without a prompt when every form is done; otherwise asks first, and canceling
        // does nothing.
        if(task.isAllFormsCompleted()) {
            completeTask();
        } else {
            ConfirmDialog.showWithMessage(layerHost.getActivity(), StringIds.complete_task, StringIds.complete_task_message, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onCanceled() {
                }

                @Override
                public void onConfirm() {
                    completeTask();
                }
            });
        }
    }

    /**
     * Complete the task.
     */
    private void completeTask() {

        // On any failure the activity stays open with an error message, and finish is skipped if
        // submit throws.
        try {
            DataMap reportObj = task.getReport();
            DataMap formsSummary =
                task.getFormsSummary();

            reportObj.putLong("activity_id",
                task.activityId);
            reportObj.putLong("ptm", 2L);

            String groupId = reportObj.getString("group_id");
            // The stored group id is rebuilt through GroupKey with a second part of 0 and written
            // back before sending.
            groupId = new GroupKey(groupId, 0L).toString();
            reportObj.putString("group_id", groupId);
            reportObj.putBoolean("setPlanStatusOnly", true);

            Request req = new Request("dDone");
            req.setSession(TaskerApp.getInstance().getSyncManager().getSession());
            req.setShowProgress(false);

            ReportBatch report = new ReportBatch(req);
            report.addReports(reportObj, formsSummary);

            // The activity finishes only after submit returns; if it throws, the catch shows an
            // error toast and the activity stays open.
            TaskerApp.getInstance().getSyncManager().submit(false, report);

            layerHost.getActivity().finish();
        }
        catch(Throwable e) {
            Toast.makeText(layerHost.getActivity(), StringIds.err_unknownErrorShort, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try{
            // If loading throws CursorIndexOutOfBoundsException, the layer logs it, shows a toast
            // and finishes the activity, returning before progress or the marker provider are
            // touched.
            loadTask(activityId);
            // An iconResId of -1 leaves the crop icon background unchanged.
            if(task.iconResId != -1)
                rootLayout.findViewById(ViewIds.crop_icon_id).setBackgroundResource(task.iconResId);
        } catch(CursorIndexOutOfBoundsException e) {
            Logger.debug(PlnexErrors.ERROR_UI_LAYER_INSTANTIATE, e);
            Toast.makeText(layerHost.getActivity(), StringIds.err_unknownErrorShort, Toast.LENGTH_SHORT).show();
            // Finishing the Activity
            layerHost.getActivity().finish();
            return;
        }
        updateProgress();

        LocationLayer locationLayer = (LocationLayer) layerHost.findLayer(LocationLayer.class.getName());
        if (locationLayer != null) {
            locationLayer.setTaskMarkerProvider(this);
        }

        // After a 250 ms sleep on the calling thread, the flag is cleared before recreate, so one
        // action causes only one recreation.
        if(reResume) {
            try {
                Thread.sleep(250);
                Log.i("Robin", "ReResume");
                reResume = false;
                layerHost.getActivity().recreate();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the task of the given activity.
     * @throws CursorIndexOutOfBoundsException
     */
    private void loadTask(long activityId) {
        task = AppManager.getInstance().getService(PlnexTaskStore.class).loadTask(activityId, true);
    }

    private void showProgressCount(int completedFormsCount) {

        int formsCount = task.getFormsCount();

        progressCountText.setText(completedFormsCount + "/" + formsCount);

        // Float division keeps the fraction; e.g. 3 of 4 forms gives 0.75 and 75 percent. With
        // zero forms and zero completed, 0/0 is NaN, which the int cast turns into 0.
        float progress = ((float) completedFormsCount / (float) formsCount);

        int percent = (int) (100F * progress);

        progressBar.setProgress(percent);
    }

    /**
     * Update the progress with the config forms count.
     */
    private void updateProgress() {

        showProgressCount(task.getCompletedFormsCount());
    }

    @Override
    public void attach(LayerHost host, FrameLayout container) {
        super.attach(host, container);
        // The task code and type extras are read but not used
        host.getIntent().getStringExtra("plnex_ui_layer_task_code");
        host.getIntent().getStringExtra("plnex_ui_layer_task_type");
        // Inflating the layout itself from the LayoutResource
        rootLayout = (LinearLayout) LayoutInflater.from(host.getActivity()).
                inflate(LayoutRes.map_plan_and_execute_ui_layer, null);
        // Adding the view to the layer's frame
        container.addView(rootLayout);

        // Getting the ProgressBar and the TextView that presents the progress
        // percentage.
        progressBar = rootLayout.findViewById(ViewIds.progress);
        progressCountText = rootLayout.findViewById(ViewIds.progress_count);
        // The complete (204) and new-report (203) buttons are always added; the notes button (202)
        // only when the intent carries notes.
        host.addControlView(204, DrawableRes.map_ui_complete_task,
                DrawableRes.map_complete_task_pressed, this);
        host.addControlView(203, DrawableRes.map_plnex_ui_edit_button,
                DrawableRes.map_plnex_ui_edit_button_clicked, this);
        // loading the notes into a variable so I will know if I should show the notes or not.
        loadNotes();
        if(notes != null) {
            notesButton = host.addControlView(202,
				DrawableRes.map_plnex_notes_from_server,
				DrawableRes.map_plnex_notes_from_server_clicked, this);
            notesButton.setBadgeColor(host.getResources().getColor(ColorRes.action_bar_button_badge_color));
            notesButton.setBadgeText("1");
            notesButton.setDrawBadge(true);
        }

        // Setting the title part
        LegendItem legendItem = host.getCurrentPlot();
        if (legendItem != null) {
            TextView plotIdTextView = rootLayout.findViewById(ViewIds.plot_id);
            plotIdTextView.setText(legendItem.name);

            TextView cropTextView = rootLayout.findViewById(ViewIds.crop_id);
            cropTextView.setText(legendItem.groupName);
        }

        // Set activity Id
        activityId = host.getIntent().getLongExtra("plnex_ui_layer_activity_id", -1);
        // Setting the circle done color
        circleDoneColor = host.getIntent().getIntExtra("plnex_ui_circle_done_color",
            host.getResources().getColor(ColorRes.tasks_progress_done));
    }

    @Override
    public int getCircleDoneColor() {
        return circleDoneColor;
    }

    /**
     * Setting the re resume variable.
     * Some times we need to onResume the Activity after the Layers are
     * already created but not initialized.
     * @param value The value of re resume
     */
    public void setReResume(boolean value) {
        // Lets callers force a recreation on the next onResume, for layers already created but not
        // yet initialized.
        reResume = value;
        Log.i("robin", "setReResume: " + reResume);
    }

    @Override
    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    @Override
    public boolean onMarkerTap(Object data) {

        // Non-LayerEvent taps are reported as not handled.
        if (!(data instanceof LayerEvent)) {
            return false;
        }

        LayerEvent evt = (LayerEvent) data;
        
        PlnexTask.TaskStatus status = task.getStatus(evt.getStatusKey(task.activityId));
        
        // Only an existing, incomplete status opens a report, passed with hasStatus false;
        // completed or unknown statuses leave the tap unhandled.
        if (status != null && !status.isCompleted()) {
            PlnexTask.openReport(task, status, false);
            return true;
        }
        
        return false;
        
    }
    
    @Override 
    public void release() {
        super.release();
        // If the bitmap was never requested, recycle throws on the null field and the catch
        // ignores it.
        try {
            checkMarkBitmap.recycle();
            checkMarkBitmap = null;
        }
        catch (Throwable ex) {
            // Ignore
        }
    }
}

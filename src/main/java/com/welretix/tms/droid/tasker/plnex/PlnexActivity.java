/*
 * Lists the user's tasks in groups, in two views fed by one shared groups list: a horizontal card
 * strip and a vertical list, with the last choice kept in preferences. The screen registers with
 * the task store for refresh callbacks and reloads groups on each onResume, showing an all-clear
 * layout when there are none. Tapping a group opens a group dialog when it holds several tasks; a
 * single task opens an execution screen, a map, or is started directly. An open group dialog is
 * kept in step with reloaded groups by its key.
 */
package com.welretix.tms.droid.tasker.plnex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resource.AppManager;

import client.common.sync.api.RefreshListener;

import com.welretix.droid.views.decoration.LineDividerDecoration;
import com.welretix.droid.views.listener.GuardedIntHandler;
import com.welretix.tms.droid.tasker.AnimResIds;
import com.welretix.tms.droid.tasker.BaseDrawerActivity;
import com.welretix.tms.droid.tasker.LayoutRes;
import com.welretix.tms.droid.tasker.StringIds;
import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.ViewIds;
import com.welretix.tms.droid.tasker.gis.MapActivity2;
import com.welretix.tms.droid.tasker.gis.layers.FieldLayer;
import com.welretix.tms.droid.tasker.gis.layers.LocationLayer;
import com.welretix.tms.droid.tasker.gis.layers.SideNavigationLayer;
import com.welretix.tms.droid.tasker.gis.layers.TaskLayer;
import com.welretix.tms.droid.tasker.gis.layers.TerraceLayer;
import com.welretix.tms.droid.tasker.gis.layers.UserLocationLayer;
import com.welretix.tms.droid.tasker.plnex.b.TaskCardAdapter;
import com.welretix.tms.droid.tasker.plnex.b.TaskGroupDialog;
import com.welretix.tms.droid.tasker.plnex.data.PlnexTaskStore;
import com.welretix.tms.droid.tasker.plnex.group.TaskGroup;
import com.welretix.tms.droid.tasker.plnex.ui.PlnexUiLayer;
import com.welretix.tms.droid.tasker.plnex.model.PlnexTask;

import java.util.List;

public class PlnexActivity extends BaseDrawerActivity implements RefreshListener {

    /**
     * Cross-fades two views; creating an instance starts both animations, so callers need not keep
     * the reference.
     */
    private class ViewSwapper implements Animation.AnimationListener {
        View showView;
        View hideView;

        private ViewSwapper(View showView, View hideView) {
            Animation fadeIn = AnimationUtils.loadAnimation(PlnexActivity.this, AnimResIds.activity_anim_fade_in);
            Animation fadeOut = AnimationUtils.loadAnimation(PlnexActivity.this, AnimResIds.activity_anim_fade_out);
            // Only the fade-in reports back, so the visibility changes follow its start and end.
            fadeIn.setAnimationListener(this);
            this.showView = showView;
            this.hideView = hideView;
            hideView.startAnimation(fadeOut);
            this.showView.startAnimation(fadeIn);
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // Both views stay visible while the fades run so that the fading-out view remains
            // drawn.
            hideView.setVisibility(View.VISIBLE);
            showView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Once the fade-in ends, the hidden view stops taking layout space.
            hideView.setVisibility(View.GONE);
            showView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Null until loadTasks runs and when no tasks exist; both adapters hold this same list.
     */
    private List<TaskGroup> groups;
    private TaskCardAdapter cardAdapter;
    private TaskCardAdapter listAdapter;
    private LinearLayout cardsView;
    private LinearLayout listView;
    /**
     * Key of the group whose dialog was opened, used to find it again after a reload.
     */
    private String openedGroupKey;
    private TaskGroupDialog groupDialog;

    @Override
    public boolean usesThemedActionBar() {
        return false;
    }

    @Override
    public boolean usesTabs() {
        return true;
    }

    @Override
    public void restartActivity() {
        Intent intent = getIntent();
        finish();
        // The activity is finished in any case, but it is started again only when its window has
        // focus.
        if (hasWindowFocus()) {
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(StringIds.task_list);
        try {
            PlnexTaskStore taskStore = (PlnexTaskStore) TaskerApp.getInstance().getTaskStore();
            if (taskStore != null) {
                // Registers for refresh callbacks; onDestroy unregisters the same instance.
                taskStore.addRefreshListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        groups = null;
        PlnexTaskStore taskStore = (PlnexTaskStore) TaskerApp.getInstance().getTaskStore();
        if (taskStore != null) {
            taskStore.unregisterListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returns false when fetchTasks yields null, which happens with no store, a null array or
        // an empty array.
        if (!loadTasks()) {
            LinearLayout layout = new LinearLayout(this);
            layout.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            getLayoutInflater().inflate(LayoutRes.tasks_no_activities, layout);

            TextView allClearTitle = layout.findViewById(ViewIds.all_clear_title);
            TextView allClearText = layout.findViewById(ViewIds.all_clear_text);
            allClearTitle.setText(StringIds.task_list_all_clear_title);
            allClearText.setText(StringIds.task_list_all_clear_text);

            setContentView(layout);
        } else if (groupDialog != null && groupDialog.isShowing()) {
            TaskGroup group = null;
            for (TaskGroup item: groups) {
                if (openedGroupKey.equals(item.getKey())) {
                    group = item;
                    break;
                }
            }

            if (group != null) {
                groupDialog.setGroup(group);
            } else {
                // The opened group no longer exists after the reload, for example when its tasks
                // were finished, so the dialog is closed.
                groupDialog.dismiss();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private boolean loadTasks() {
        groups = fetchTasks();
        if (groups == null) return false;

        showTasks();

        return true;
    }

    private void showTasks() {
        // Inflates the list layout only once, so later resumes reuse the existing views and only
        // replace the adapters.
        if (findViewById(ViewIds.task_list_root_layout) == null) {
            setContentView(LayoutRes.tasks_list);
        }

        TextView eventCount = findViewById(ViewIds.event_count_textview);
        // Shows the number of groups, not of tasks.
        eventCount.setText("" + groups.size());

        // Shared by both adapters; position indexes into groups.
        GuardedIntHandler handler = new GuardedIntHandler() {
            @Override
            protected void onDispatch(int position) {
                TaskGroup group = groups.get(position);
                // A group with no tasks matches neither branch, so tapping it does nothing.
                if (group.getTasks().size() > 1) {
                    openedGroupKey = group.getKey();
                    groupDialog = new TaskGroupDialog(PlnexActivity.this, group);
                    groupDialog.show();
                } else if (group.getTasks().size() == 1) {
                    PlnexTask task = group.getTasks().get(0);
                    if(task.type.equals("executionTask")){
                        openExecution(task);
                    } else {
                        // A plotId of -1 means no plot, so the task is started without a map.
                        if (task.plotId != -1) {
                            openMap(position);
                        } else {
                            PlnexTask.start(task, null, true);
                        }
                    }
                }
            }
        };

        cardsView = findViewById(ViewIds.cards_view);
        RecyclerView cardsViewRecycler = findViewById(ViewIds.cards_view_recycler);
        // Both adapters share the same groups list instance.
        cardAdapter = new TaskCardAdapter(this, groups, LayoutRes.tasks_list_card_item, handler);
        cardsViewRecycler.setAdapter(cardAdapter);
        cardsViewRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        listView = findViewById(ViewIds.list_view);
        RecyclerView listViewRecycler = findViewById(ViewIds.list_view_recycler);
        listAdapter = new TaskCardAdapter(this, groups, LayoutRes.tasks_list_list_item, handler);
        listViewRecycler.setAdapter(listAdapter);
        listViewRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The divider is added only once, since repeated calls to showTasks reuse the same
        // RecyclerView.
        if (listViewRecycler.getItemDecorationCount() == 0) {
            listViewRecycler.addItemDecoration(new LineDividerDecoration(this, Color.parseColor("#fafafa")));
        }

        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        // Defaults to true, so the card view is shown until the user picks the list.
        boolean isLastViewCard = settings.getBoolean("is_last_view_card", true);
        if (!isLastViewCard) {
            RadioGroup radioGroup = findViewById(ViewIds.radio_group);
            // Runs before the listener is attached, so this initial check does not trigger an
            // animation or a preference write.
            radioGroup.check(ViewIds.task_list_button_list);
            cardsView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

        RadioGroup radioGroup = findViewById(ViewIds.radio_group);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switchView(checkedId == ViewIds.task_list_button_cards);
            }
        });
    }

    private void switchView(boolean viewCard) {
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        if (viewCard) {
            new ViewSwapper(cardsView, listView);
            editor.putBoolean("is_last_view_card", true);
        } else {
            new ViewSwapper(listView, cardsView);
            editor.putBoolean("is_last_view_card", false);
        }
        // Writes the choice synchronously, so the next showTasks reads the new value.
        editor.commit();
    }

    private void openExecution(PlnexTask task) {
        Intent intent = new Intent(this, ExecutionActivity.class);
        intent.putExtra("activity_id", task.id);
        startActivity(intent);
    }

    private void openMap(int position) {
        // Only reached for single-task groups, so the first task is the group's only task.
        openMapActivity(this, groups.get(position).getTasks().get(0));
    }

    /**
     * Static, so other activities can open the map for a task; layer names are passed as
     * class-name strings.
     */
    public static void openMapActivity(Activity activity, PlnexTask task) {
        Intent intent = new Intent(activity, MapActivity2.class);
        intent.putExtra("title", task.title);
        intent.putExtra("layers", new String[] {
                LocationLayer.class.getName(),
                SideNavigationLayer.class.getName(),
                UserLocationLayer.class.getName(),
                TerraceLayer.class.getName(),
                FieldLayer.class.getName(),
                PlnexUiLayer.class.getName(),
                TaskLayer.class.getName()
        });
        intent.putExtra("show_action_bar", true);
        intent.putExtra("show_zoom_control", false);
        intent.putExtra("plot_id", task.plotId);
        // The path id is sent as a one-element array.
        long[] pathIds = {task.getPathId()};
        intent.putExtra("path_id", pathIds);
        intent.putExtra("closest_stop_distance", true);
        intent.putExtra("plnex_ui_layer_activity_id", task.id);
        String notes = task.notes;
        // Notes are added only when present, so the map side sees a missing extra instead of null.
        if (notes != null) {
            intent.putExtra("plnex_ui_layer_notes", notes);
        }
        intent.putExtra("plnex_ui_layer_task_code", task.taskCode);
        intent.putExtra("plnex_ui_layer_task_type", task.taskType);
        activity.startActivity(intent);
    }

    /**
     * Reads from the store returned by AppManager; returns null instead of an empty list when
     * there is nothing to show.
     */
    public List<TaskGroup> fetchTasks (){

        List<TaskGroup> list = null;

        PlnexTaskStore taskStore = AppManager.getInstance().getService(PlnexTaskStore.class);
        if (taskStore != null) {
            PlnexTask[] tasks = taskStore.getTasks();
            if (null != tasks && tasks.length != 0) {
                list = TaskGroup.fromTasks(tasks);
            }
        }

        return list;
    }

}

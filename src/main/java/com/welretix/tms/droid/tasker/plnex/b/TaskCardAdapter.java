/*
 * RecyclerView adapter over task groups. Each row is inflated from the given layout and bound from
 * the group's tasks, with form counts summed across them. The list is held as passed, so changes
 * to it show once the adapter is notified. A tap reports the row's current position to the
 * handler.
 */
package com.welretix.tms.droid.tasker.plnex.b;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welretix.droid.views.listener.GuardedIntHandler;
import com.welretix.tms.droid.tasker.StringIds;
import com.welretix.tms.droid.tasker.ViewIds;
import com.welretix.tms.droid.tasker.plnex.group.TaskGroup;
import com.welretix.tms.droid.tasker.plnex.model.PlnexTask;

import java.util.List;

/**
 * One card or row per task group: the first task's title, the forms done of all its tasks and,
 * for a group of several, their number. A tap hands the group's position to the handler.
 */
public class TaskCardAdapter extends RecyclerView.Adapter<TaskCardAdapter.Holder> {

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView progress;
        final TextView count;

        Holder(View view) {
            super(view);
            // The layout passed in must contain these three ids; findViewById returns null for any
            // that is missing.
            title = view.findViewById(ViewIds.task_title);
            progress = view.findViewById(ViewIds.task_progress_text);
            count = view.findViewById(ViewIds.task_multiplot_text);
        }
    }

    private final Context context;
    private final List<TaskGroup> groups;
    private final int itemLayoutRes;
    private final GuardedIntHandler handler;

    public TaskCardAdapter(Context context, List<TaskGroup> groups, int itemLayoutRes, GuardedIntHandler handler) {
        this.context = context;
        this.groups = groups;
        this.itemLayoutRes = itemLayoutRes;
        this.handler = handler;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(itemLayoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        List<PlnexTask> tasks = groups.get(position).getTasks();
        // Sums over the group: tasks with 2 of 5 and 1 of 3 forms done show 3 of 8.
        int done = 0, count = 0;
        for (PlnexTask task : tasks) {
            done += task.getCompletedFormsCount();
            count += task.getFormsCount();
        }
        // The first task names the card, so a group must have at least one task.
        holder.title.setText(tasks.get(0).title);
        holder.progress.setText(context.getString(StringIds.plnex_task_progress, done, count));
        // The count shows only for groups of two or more tasks.
        holder.count.setVisibility(tasks.size() > 1 ? View.VISIBLE : View.GONE);
        holder.count.setText(String.valueOf(tasks.size()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time, not at bind time, so it stays right after rows
                // move. It is RecyclerView.NO_POSITION (-1) while the row is being removed.
                handler.dispatch(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }
}

/*
 * Lists a section's legend groups as TextView rows and keeps two lists: groups, the full set from
 * the caller, and shown, the filtered subset the RecyclerView displays. Filtering rebuilds shown
 * from groups. Every row tap flips the group's selection, redraws all rows and reports the new
 * state to the section listener.
 */
package com.welretix.tms.droid.tasker.gis.layers.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welretix.tms.droid.tasker.ColorRes;
import com.welretix.tms.droid.tasker.DimenRes;
import com.welretix.tms.droid.tasker.gis.layers.sections.list.SectionSelectionListener;
import com.welretix.tms.droid.tasker.gis.layers.terrace.legend.LegendGroup;

import java.util.ArrayList;

/**
 * The rows of one legend section: each group with its icon in the group's colour. A tap chooses or
 * drops the group's objects; a query leaves only the groups whose name holds it.
 */
public class LegendGroupAdapter extends RecyclerView.Adapter<LegendGroupAdapter.RowHolder> {

    private final Context context;
    private final ArrayList<LegendGroup> groups;
    /**
     * Starts as a copy of groups, so filtering never alters the caller's list; adapter positions
     * index this list, not groups.
     */
    private final ArrayList<LegendGroup> shown;
    private final int iconRes;
    private final SectionSelectionListener listener;

    public LegendGroupAdapter(Context context, ArrayList<LegendGroup> groups, int iconRes, SectionSelectionListener listener) {
        this.context = context;
        this.groups = groups;
        this.shown = new ArrayList<>(groups);
        this.iconRes = iconRes;
        this.listener = listener;
    }

    /**
     * Shows the groups whose name holds the lower-case query; true when none does, so the section
     * can hide.
     */
    public boolean selectItem(String query, boolean deleting) {
        // Rebuilt from the full list on every call, so a shorter query widens the result again,
        // and an empty query matches every name. The query must already be lower case, as only the
        // name is lowered.
        shown.clear();
        for (LegendGroup group : groups) {
            if (group.getName().toLowerCase().contains(query)) {
                shown.add(group);
            }
        }
        notifyDataSetChanged();
        return shown.isEmpty();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(context);
        int padding = context.getResources().getDimensionPixelSize(DimenRes.min_padding);
        row.setPadding(padding, padding, padding, padding);
        row.setCompoundDrawablePadding(padding);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RowHolder(row);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        final LegendGroup group = shown.get(position);
        TextView row = (TextView) holder.itemView;
        row.setText(group.getName());
        // mutate gives this row its own drawable state, so the colour filter does not spread to
        // other drawables loaded from the same resource.
        Drawable icon = context.getResources().getDrawable(iconRes).mutate();
        // SRC_ATOP paints the group colour over the icon's opaque pixels and keeps its transparent
        // ones.
        icon.setColorFilter(group.getColor(), PorterDuff.Mode.SRC_ATOP);
        row.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        // Set on every bind, including transparent, because a recycled row may carry a previous
        // group's highlight.
        row.setBackgroundColor(group.selected ? context.getResources().getColor(ColorRes.side_nav_bg_selected) : Color.TRANSPARENT);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The group flag, not its items, decides the toggle: a chosen group drops all its
                // items, otherwise all of them are chosen.
                if (group.selected) {
                    group.deselectAll();
                } else {
                    group.selectAll();
                }
                // Refreshes the whole list so the tapped row's background matches the new state
                // before the listener runs.
                notifyDataSetChanged();
                listener.onItemSelected(group.selected, true);
            }
        });
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        RowHolder(View itemView) {
            super(itemView);
        }
    }
}

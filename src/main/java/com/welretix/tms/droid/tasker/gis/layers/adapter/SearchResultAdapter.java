/*
 * Turns a flat list of search results into plain TextView rows. A result without a place is drawn
 * as a category header, and one with a place as a tappable entry. Each bind resets text, typeface,
 * icon and click listener, because RecyclerView reuses a row made for one kind to show the other.
 * The adapter reads the caller's list directly, so the caller must notify it after changing that
 * list.
 */
package com.welretix.tms.droid.tasker.gis.layers.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welretix.tms.droid.tasker.DimenRes;
import com.welretix.tms.droid.tasker.gis.layers.TaskLayer;
import com.welretix.tms.droid.tasker.gis.search.SearchResult;

import java.util.ArrayList;

/**
 * The search results: a header row with each category's icon and label, then its places with the
 * matched part in bold. Tapping a place hands it to the search layer.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.RowHolder> {

    private final Context context;
    private final TaskLayer taskLayer;
    /**
     * Held by reference; getItemCount and onBindViewHolder read the caller's list live.
     */
    private final ArrayList<SearchResult> results;

    public SearchResultAdapter(Context context, TaskLayer taskLayer, ArrayList<SearchResult> results) {
        this.context = context;
        this.taskLayer = taskLayer;
        this.results = results;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row is built the same way, with the start padding twice the others; whether it is
        // a header or a place is decided only at bind time, so one view type serves both.
        TextView row = new TextView(context);
        int padding = context.getResources().getDimensionPixelSize(DimenRes.min_padding);
        row.setPadding(padding * 2, padding, padding, padding);
        row.setCompoundDrawablePadding(padding);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RowHolder(row);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        final SearchResult result = results.get(position);
        TextView row = (TextView) holder.itemView;
        if (result.getPlace() == null) {
            row.setText(result.getCategory().labelRes);
            row.setTypeface(null, Typeface.BOLD);
            row.setCompoundDrawablesWithIntrinsicBounds(result.getCategory().iconRes, 0, 0, 0);
            // Without this, a recycled row that last showed a place would keep that place's tap
            // action.
            row.setOnClickListener(null);
        } else {
            SpannableString name = new SpannableString(result.getPlace().title);
            // Bold only when the match span lies inside the title: title Orchard (7 chars),
            // startIndex 2, length 3 bolds cha (2 to 5), while a startIndex of -1 leaves the title
            // plain.
            if (result.startIndex >= 0 && result.startIndex + result.length <= name.length()) {
                name.setSpan(new StyleSpan(Typeface.BOLD), result.startIndex, result.startIndex + result.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            row.setText(name);
            // Resets what a header bind set, since the row may have shown a header before.
            row.setTypeface(null, Typeface.NORMAL);
            row.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    taskLayer.selectItem(result.getPlace());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        RowHolder(View itemView) {
            super(itemView);
        }
    }
}

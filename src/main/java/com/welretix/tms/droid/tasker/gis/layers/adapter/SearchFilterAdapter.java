/*
 * Binds the given list of search sources, shared by reference with the caller, to one TextView
 * chip each showing the source category's label and icon. A chip's background shows whether its
 * source is enabled, and a tap flips the flag on the source object itself and then rebinds every
 * chip; the adapter keeps no state of its own.
 */
package com.welretix.tms.droid.tasker.gis.layers.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welretix.tms.droid.tasker.ColorRes;
import com.welretix.tms.droid.tasker.DimenRes;
import com.welretix.tms.droid.tasker.gis.search.PlaceCategory;
import com.welretix.tms.droid.tasker.gis.search.SearchSource;

import java.util.ArrayList;

/**
 * The search's filter chips, one per source: a tap leaves the source's results out or takes them
 * back in.
 */
public class SearchFilterAdapter extends RecyclerView.Adapter<SearchFilterAdapter.ChipHolder> {

    private final Context context;
    private final ArrayList<SearchSource> sources;

    public SearchFilterAdapter(Context context, ArrayList<SearchSource> sources) {
        this.context = context;
        // The list is kept, not copied, so enable flags set here are seen by whoever holds the
        // same sources.
        this.sources = sources;
    }

    @Override
    public ChipHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Chips are built in code, not inflated, so their only styling is the padding and gravity
        // set here.
        TextView chip = new TextView(context);
        int padding = context.getResources().getDimensionPixelSize(DimenRes.min_padding);
        chip.setPadding(padding, padding, padding, padding);
        // The gap between icon and label equals the padding around the chip.
        chip.setCompoundDrawablePadding(padding);
        chip.setGravity(Gravity.CENTER_VERTICAL);
        return new ChipHolder(chip);
    }

    @Override
    public void onBindViewHolder(ChipHolder holder, int position) {
        final SearchSource source = sources.get(position);
        PlaceCategory category = source.getCategory();
        TextView chip = (TextView) holder.itemView;
        chip.setText(category.labelRes);
        chip.setCompoundDrawablesWithIntrinsicBounds(category.iconRes, 0, 0, 0);
        // Enabled sources get the selected colour, disabled ones white.
        chip.setBackgroundColor(source.isEnabled() ? context.getResources().getColor(ColorRes.side_nav_bg_selected) : Color.WHITE);
        chip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the source captured at this bind; a rebind of the holder sets a fresh
                // listener for its new source.
                source.setEnabled(!source.isEnabled());
                // Rebinds all chips, not just this one, so every background matches its source.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return sources.size();
    }

    static class ChipHolder extends RecyclerView.ViewHolder {
        ChipHolder(View itemView) {
            super(itemView);
        }
    }
}

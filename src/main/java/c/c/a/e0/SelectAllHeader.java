/*
 * A CheckBox row whose tap is passed to the owning adapter's toggleShown. The adapter then binds
 * it again with the new all-selected state, which sets both the check mark and the text colour.
 */
package c.c.a.e0;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The first row of a SearchableSelectionAdapter: checked when every item shown is selected; a tap
 * selects them all, or clears them when they all were.
 */
public class SelectAllHeader extends RecyclerView.ViewHolder {

    /**
     * Set by SearchableSelectionAdapter's constructor, which links the header to its adapter.
     */
    SearchableSelectionAdapter<?> adapter;
    private final int textColor, selectedTextColor;

    public SelectAllHeader(Context context, int labelRes, int textColor, int selectedTextColor) {
        super(new CheckBox(context));
        this.textColor = textColor;
        this.selectedTextColor = selectedTextColor;
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ((CheckBox) itemView).setText(labelRes);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.toggleShown();
            }
        });
    }

    /**
     * The flag given here replaces whatever state the CheckBox's own click toggled, so the header
     * always matches the adapter's selection.
     */
    void bind(boolean allSelected) {
        ((CheckBox) itemView).setChecked(allSelected);
        ((CheckBox) itemView).setTextColor(allSelected ? selectedTextColor : textColor);
    }
}

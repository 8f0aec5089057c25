/*
 * A CheckBox row bound to one item at a time. On a tap the CheckBox flips itself; the listener
 * then reads the new state, recolours the text and reports the state to the adapter.
 */
package c.c.a.e0;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An item row of a SearchableSelectionAdapter: the item's label with a check box; a tap selects
 * or clears the item.
 */
public class SelectionItemHolder<T> extends SearchableSelectionAdapter.ItemHolder<T> {

    private final int textColor, selectedTextColor;
    /**
     * The item last bound. Rows are recycled, so this changes with each bind, and the click
     * listener reads it when the tap happens.
     */
    private T item;

    public SelectionItemHolder(Context context, final SearchableSelectionAdapter<T> adapter, int textColor,
            int selectedTextColor) {
        super(new CheckBox(context));
        this.textColor = textColor;
        this.selectedTextColor = selectedTextColor;
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read after the CheckBox has already toggled itself, so this is the new state.
                boolean on = ((CheckBox) view).isChecked();
                ((CheckBox) view).setTextColor(on ? SelectionItemHolder.this.selectedTextColor : SelectionItemHolder.this.textColor);
                adapter.setSelected(item, on);
            }
        });
    }

    @Override
    protected void bind(T item, String label, boolean selected) {
        this.item = item;
        CheckBox box = (CheckBox) itemView;
        box.setText(label);
        box.setChecked(selected);
        box.setTextColor(selected ? selectedTextColor : textColor);
    }
}

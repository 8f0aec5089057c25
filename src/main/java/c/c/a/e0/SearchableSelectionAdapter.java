/*
 * Combines a RecyclerView adapter with a search EditText, which the adapter creates and adds to
 * the caller's layout. Three collections drive it: the full sorted list, the shown list that is
 * rebuilt on each change to the text, and a selection set that outlives filtering, so items hidden
 * by a search stay selected. Position 0 is always the single SelectAllHeader, and position n shows
 * item n-1 of shown. Subclasses supply the item rows and labels; the header and the item holders
 * call back into toggleShown and setSelected.
 */
package c.c.a.e0;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A searchable multi-select list. A search box, put into the given search view, keeps the items
 * whose label holds the typed text (in any case); the first row, the header, selects every item
 * shown or, when all of them are selected, clears them; each item row toggles its item.
 */
public abstract class SearchableSelectionAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    static final int HEADER = 0, ITEM = 1;

    /**
     * The row of one item.
     */
    public abstract static class ItemHolder<T> extends RecyclerView.ViewHolder {

        public ItemHolder(View view) {
            super(view);
        }

        protected abstract void bind(T item, String label, boolean selected);
    }

    /**
     * One header holder serves position 0. The constructor links it back to this adapter so that
     * its taps can toggle the shown items.
     */
    private final SelectAllHeader header;
    private final List<T> items;
    /**
     * Rebuilt by filter(). It keeps the order of items, because filter walks the sorted list.
     */
    private final List<T> shown = new ArrayList<T>();
    /**
     * A copy of the caller's set, so changes made here never reach the caller's set.
     */
    private final Set<T> selected;

    public SearchableSelectionAdapter(RelativeLayout searchView, SelectAllHeader header, T[] items,
            Comparator<T> comparator, Set<T> initiallySelected) {
        this.header = header;
        // This link lets a tap on the header reach toggleShown.
        header.adapter = this;
        this.items = new ArrayList<T>(Arrays.asList(items));
        // Sorting a copy leaves the order of the caller's array as it was.
        Collections.sort(this.items, comparator);
        selected = new HashSet<T>(initiallySelected);
        EditText search = new EditText(searchView.getContext());
        search.setSingleLine(true);
        search.setHint(android.R.string.search_go);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });
        searchView.addView(search, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Runs the filter once with no text so that every item is shown before anything is typed.
        filter("");
    }

    /**
     * Called only for ITEM rows; the header holder is never created here.
     */
    protected abstract ItemHolder<T> createViewHolder(int viewType);

    protected abstract String getLabel(T item);

    public Set<T> getSelectedItems() {
        // Returns a copy, so callers can't change the adapter's selection through it.
        return new HashSet<T>(selected);
    }

    private void filter(String query) {
        // Typing " Rose" becomes "rose" and keeps "Wild Rose" and "ROSEMARY".
        String text = query.trim().toLowerCase();
        shown.clear();
        for (T item : items) {
            if (getLabel(item).toLowerCase().contains(text)) {
                shown.add(item);
            }
        }
        // A full refresh, because any number of rows may have come or gone.
        notifyDataSetChanged();
    }

    boolean allShownSelected() {
        // An empty shown list counts as not all selected, so the header stays unchecked when a
        // search matches nothing.
        return !shown.isEmpty() && selected.containsAll(shown);
    }

    void toggleShown() {
        // When every shown item is selected, only those items are cleared; items outside the
        // filter keep their state.
        if (allShownSelected()) {
            selected.removeAll(shown);
        } else {
            selected.addAll(shown);
        }
        notifyDataSetChanged();
    }

    void setSelected(T item, boolean on) {
        if (on) {
            selected.add(item);
        } else {
            selected.remove(item);
        }
        // Only the header is refreshed: the tapped row already shows its new state, while the
        // header's all-selected state may have flipped.
        notifyItemChanged(0);
    }

    @Override
    public int getItemCount() {
        // The extra row is the header, which is shown even when no item matches.
        return shown.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? HEADER : ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The same header holder is returned every time a HEADER row is needed.
        return viewType == HEADER ? header : createViewHolder(viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            header.bind(allShownSelected());
        } else {
            // Position 1 is shown.get(0), because position 0 is the header.
            T item = shown.get(position - 1);
            ((ItemHolder<T>) holder).bind(item, getLabel(item), selected.contains(item));
        }
    }
}

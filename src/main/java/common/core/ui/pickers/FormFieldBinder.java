/*
 * Binds a text field to a one-of-many choice shown in a floating list. The items are copied into
 * an array at construction. That array, not any later list, drives both the list rows built in
 * prepare and the lookup in onItemClick, so list positions map one to one onto items. The panel is
 * built once, on the first show, and then reused. A click goes to the SelectionListener or into
 * the field; the item is then dropped from the source list when one was kept, and the panel
 * closes.
 */
package common.core.ui.pickers;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.resource.widgets.FloatingPanel;

import com.welretix.droid.views.TextInputLayoutTypeFaced;

import java.util.List;

/**
 * Picks one of the items for a form field, in a FloatingPanel laid over the container: the field
 * then shows the item's name and carries the item as its tag. Given a list to take from, the picked
 * item leaves the list (toggleItem puts it back).
 */
public class FormFieldBinder implements AdapterView.OnItemClickListener {

    /**
     * Lets a caller intercept a pick before the field is filled; it receives the item's name, not
     * the item.
     */
    public interface SelectionListener {
        /**
         * @return true when the listener took the choice, so the field is left as it is
         */
        boolean onItemSelected(String value);
    }

    private final Activity activity;
    private final ViewGroup container;
    /**
     * Snapshot of the choices in display order; list positions index straight into it.
     */
    private final SelectableItem[] items;
    private final EditText field;
    private final int titleRes;
    private final SelectionListener listener;
    /**
     * The caller's own list, kept only when takeItem was true. Picks are removed from it, not from
     * items.
     */
    private List<SelectableItem> source;
    /**
     * Null until prepare runs.
     */
    private FloatingPanel panel;

    public FormFieldBinder(Activity activity, ViewGroup container, SelectableItem[] items, TextInputLayoutTypeFaced layout,
            EditText field, LayoutInflater inflater, int titleRes, SelectionListener listener) {
        this.activity = activity;
        this.container = container;
        this.items = items;
        this.field = field;
        this.titleRes = titleRes;
        this.listener = listener;
    }

    public FormFieldBinder(Activity activity, ViewGroup container, List<SelectableItem> items, TextInputLayoutTypeFaced layout,
            EditText field, LayoutInflater inflater, int titleRes, boolean takeItem, SelectionListener listener) {
        // The array copy is fixed here, so removing a picked item from source later does not
        // shrink a panel that is already built.
        this(activity, container, items.toArray(new SelectableItem[items.size()]), layout, field, inflater, titleRes, listener);
        source = takeItem ? items : null;
    }

    /**
     * The index of the item with the name, or -1.
     */
    public static int indexOf(String name, SelectableItem[] items) {
        for (int i = 0; i < items.length; i++) {
            // The first match wins when two items share a name.
            if (items[i].getName().equals(name)) return i;
        }
        return -1;
    }

    /**
     * The id of the item with the name, or null.
     */
    public static Long findId(String name, SelectableItem[] items) {
        int index = indexOf(name, items);
        // Example: with names {"A", "B"} and name "C", the index is -1 and the result is null.
        // Otherwise the item's long id is boxed.
        return index < 0 ? null : items[index].getId();
    }

    /**
     * Adds the item to the list when it is not there, else removes it.
     */
    public static void toggleItem(SelectableItem item, List<SelectableItem> items) {
        // remove uses the list's equals, so an item equal to one already present is taken out
        // rather than added a second time.
        if (!items.remove(item)) items.add(item);
    }

    /**
     * Builds the panel: the title over the names of the items.
     */
    public void prepare() {
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(activity);
        title.setText(titleRes);
        column.addView(title);
        String[] names = new String[items.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = items[i].getName();
        }
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(this);
        column.addView(list);
        panel = new FloatingPanel(activity);
        panel.addView(column);
    }

    public void show() {
        // Builds the panel on first use; later calls reuse it.
        if (panel == null) prepare();
        // Sized to match the container in both directions.
        container.addView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SelectableItem item = items[position];
        // With a null listener, or one that returns false, the default applies: the field shows
        // the name and its tag holds the item for later reads.
        if (listener == null || !listener.onItemSelected(item.getName())) {
            field.setText(item.getName());
            field.setTag(item);
        }
        // Runs whether or not the listener took the choice, so the item leaves source either way.
        if (source != null) source.remove(item);
        panel.close();
    }
}

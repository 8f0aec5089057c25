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

/**
 * Picks one of the items for a form field, in a FloatingPanel laid over the container: the field
 * then shows the item's name and carries the item as its tag.
 */
public class FormFieldBinder implements AdapterView.OnItemClickListener {

    public interface SelectionListener {
        /**
         * @return true when the listener took the choice, so the field is left as it is
         */
        boolean onItemSelected(String value);
    }

    private final Activity activity;
    private final ViewGroup container;
    private final SelectableItem[] items;
    private final EditText field;
    private final int titleRes;
    private final SelectionListener listener;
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
        container.addView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SelectableItem item = items[position];
        if (listener == null || !listener.onItemSelected(item.getName())) {
            field.setText(item.getName());
            field.setTag(item);
        }
        panel.close();
    }
}

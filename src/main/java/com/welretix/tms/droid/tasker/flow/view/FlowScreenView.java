/*
 * Builds one flow screen. A menu screen shows a FlowView of the definition's entries. A form
 * screen shows a label and a value view for each element, in a scrolling list. Typed edits are
 * written straight into the DataSource, and refresh copies the source's values back into the
 * views. Toolbar buttons forward to the activity's onToolbarItemSelected, and setWaiting disables
 * them. Every click handler reads the activity field when clicked, so after setActivity they reach
 * the new activity.
 */
package com.welretix.tms.droid.tasker.flow.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welretix.droid.views.DecimalEditText;
import com.welretix.tms.droid.tasker.StringIds;
import com.welretix.tms.droid.tasker.flow.FlowActivity;
import com.welretix.tms.droid.tasker.flow.engine.FlowEngine;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import app.core.model.template.TemplateDefinition;
import app.core.model.template.TemplateElement;
import common.core.android.ui.toolbar.ToolbarItem;
import common.core.engine.flow.model.FlowScreen;
import gps.core.track.fix.LayerEvent;
import internal.base.data.source.DataSource;

/**
 * A flow screen put into the flow activity: a menu's list, or a form screen's fields, above the
 * screen's toolbar. Fields show and edit the values of the flow's data source.
 */
public class FlowScreenView extends LinearLayout implements FlowScreen {

	private final TemplateDefinition definition;
	private final int layoutId;
	private final DataSource data;
	/**
	 * Value views keyed by field id in insertion order, so refresh walks them in screen order.
	 */
	private final Map<String, TextView> fields = new LinkedHashMap<String, TextView>();
	private final LinearLayout toolbar;
	/**
	 * Not final because setActivity replaces it; listeners read it at click time.
	 */
	private FlowActivity activity;

	/** A menu screen when screen is null; otherwise the form screen screen of definition (its index is the layout id). */
	public FlowScreenView(FlowActivity activity, FlowEngine engine, TemplateDefinition definition, TemplateElement screen, DataSource data, ToolbarItem... items) {
		super(activity);
		this.activity = activity;
		this.definition = definition;
		this.data = data;
		// List.indexOf gives -1 for a menu screen (screen null) or for a screen that is not a
		// direct element of the definition.
		layoutId = definition.getElements().indexOf(screen);
		setOrientation(VERTICAL);
		activity.setTitle(screen == null ? definition.getTitle() : screen.getString("title"));
		View content;
		if (screen == null) {
			content = new FlowView(activity, new FlowList(definition), engine);
		}
		else {
			LinearLayout list = new LinearLayout(activity);
			list.setOrientation(VERTICAL);
			for (TemplateElement field : screen.getElements()) addField(list, field, engine);
			content = new ScrollView(activity);
			((ScrollView) content).addView(list);
		}
		// Height 0 with weight 1 makes the content take all the height the toolbar leaves.
		addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		toolbar = new LinearLayout(activity);
		for (final ToolbarItem item : items) {
			// The button gets the item's id, which lets highlight find it by command id.
			button(toolbar, item.id, item.title, new OnClickListener() {
				@Override
				public void onClick(View v) {
					FlowScreenView.this.activity.onToolbarItemSelected(item);
				}
			});
		}
		addView(toolbar);
		// First fill of the fields from the data source. The text watchers are already attached,
		// so each setText here also writes the same value back through afterTextChanged.
		refresh(null, false, false, 0, 0);
	}

	private void addField(LinearLayout list, final TemplateElement field, final FlowEngine engine) {
		final String id = field.getId();
		String type = field.getString("type");
		TextView label = new TextView(activity);
		// Required fields are labelled with a trailing " *".
		label.setText(field.getBoolean("required") ? field.getLabel() + " *" : field.getLabel());
		list.addView(label);
		// Photo, point and polygon values are plain TextViews that are shown but not typed into;
		// number fields use DecimalEditText, and all others, date included, use EditText.
		final TextView value = "photo".equals(type) || "point".equals(type) || "polygon".equals(type) ? new TextView(activity)
				: "number".equals(type) ? new DecimalEditText(activity, null, true, 0) : new EditText(activity);
		value.setTag(id);
		list.addView(value);
		fields.put(id, value);
		if (value instanceof EditText) {
			value.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Number fields store DecimalEditText's getTextInternal rather than the
					// displayed text; other fields store the text as typed.
					data.setValue(id, value instanceof DecimalEditText ? ((DecimalEditText) value).getTextInternal() : s.toString());
				}
			});
		}
		if ("date".equals(type)) {
			// Not focusable, so a tap reaches the click listener instead of the keyboard; the
			// picker opens on the current date.
			value.setFocusable(false);
			value.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.showDatePicker((EditText) value, new Date());
				}
			});
		}
		else if ("photo".equals(type)) {
			button(list, View.NO_ID, StringIds.action_camera_title, new OnClickListener() {
				@Override
				public void onClick(View v) {
					// engine.target(id) is called at click time, and its result is handed to the
					// capture call.
					activity.captureFromCamera(engine.target(id));
				}
			});
			button(list, View.NO_ID, StringIds.action_gallery_title, new OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.pickFromGallery(engine.target(id));
				}
			});
		}
		else if ("scan".equals(type)) {
			button(list, View.NO_ID, StringIds.btn_scan_barcode, new OnClickListener() {
				@Override
				public void onClick(View v) {
					// engine.target(id) is called before the camera starts, and its return value
					// is not used here.
					engine.target(id);
					activity.startCameraCapture(null);
				}
			});
		}
		else if ("point".equals(type) || "polygon".equals(type)) {
			final boolean point = "point".equals(type);
			button(list, View.NO_ID, StringIds.lbl_menu_map, new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both map calls get the field id and the data source's id; the polygon call
					// also passes the field's record and mode strings.
					if (point) activity.openPointOnMap(id, data.getId());
					else activity.openPolygonOnMap(id, data.getId(), field.getString("record"), field.getString("mode"));
				}
			});
		}
	}

	private void button(LinearLayout parent, int id, int title, OnClickListener listener) {
		Button button = new Button(activity);
		button.setId(id);
		button.setText(title);
		button.setOnClickListener(listener);
		parent.addView(button);
	}

	public void setActivity(FlowActivity activity) {
		this.activity = activity;
	}

	/** Shows a toolbar command pressed; false when the screen has none with the id. */
	public boolean highlight(int commandId) {
		// Searches the toolbar only, so field buttons, which all have NO_ID, are never matched.
		View button = toolbar.findViewById(commandId);
		if (button != null) button.setPressed(true);
		return button != null;
	}

	@Override
	public String getTitle() {
		// Returns the definition's id, not the title shown by the constructor.
		return definition.getId();
	}

	@Override
	public Object getState() {
		// The data source is the screen state; refresh ignores its state argument and always reads
		// this source.
		return data;
	}

	@Override
	public int getLayoutId() {
		return layoutId;
	}

	@Override
	public void refresh(Object state, boolean relayout, boolean focus, int width, int height) {
		for (Map.Entry<String, TextView> field : fields.entrySet()) {
			String value = data.getValue(field.getKey());
			// Calls setText only when the text differs, which avoids re-firing the watcher and
			// resetting the cursor. data.getValue must not return null for any field id.
			if (!value.contentEquals(field.getValue().getText())) field.getValue().setText(value);
		}
		if (relayout) requestLayout();
	}

	@Override
	public void setWaiting(boolean waiting) {
		// Only toolbar buttons are disabled while waiting; field buttons stay usable.
		for (int i = 0; i < toolbar.getChildCount(); i++) toolbar.getChildAt(i).setEnabled(!waiting);
	}

	/** Nothing replays the event that the GPS wait kept. */
	@Override
	public void setPendingEvent(LayerEvent event) {
	}
}

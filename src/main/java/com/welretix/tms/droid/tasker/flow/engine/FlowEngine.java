/*
 * Keeps a stack of open template definitions. The current page of the form on top is screen, and
 * its answers live in a DataSource registered in sources. loadFlow starts from a node or from the
 * root menu, open pushes a definition, and show builds a FlowScreenView for the top on the UI
 * thread. Toolbar commands, back and dialog answers move between pages, pop the stack or send the
 * form; send stores the form in the flow store and starts the syncer. attachActivity must come
 * before any flow is shown.
 */
package com.welretix.tms.droid.tasker.flow.engine;

import com.welretix.tms.droid.tasker.StringIds;
import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.flow.FlowActivity;
import com.welretix.tms.droid.tasker.flow.FlowLogTags;
import com.welretix.tms.droid.tasker.flow.PhotoTarget;
import com.welretix.tms.droid.tasker.flow.store.FlowStore;
import com.welretix.tms.droid.tasker.flow.view.FlowScreenView;

import org.json.JSONException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.core.flow.client.navigation.BaseFlowNavigator;
import app.core.flow.client.navigation.FlowNode;
import app.core.model.template.TemplateDefinition;
import app.core.model.template.TemplateElement;
import app.core.model.template.TemplateLayer;
import app.util.Logger;
import client.common.sync.api.TaskCallback;
import common.core.android.ui.toolbar.ToolbarItem;
import common.core.engine.flow.model.FlowScreen;
import internal.base.data.source.DataSource;
import lib.common.model.ref.FlowRef;
import platform.core.data.map.DataMap;

/**
 * Runs the flows of the template layers that the sync stores: menus (their entries open other
 * flows) and forms (screens of fields, sent to the flow store when done). Each screen goes into
 * the attached flow activity through setContentView; the activity hands back the toolbar
 * commands, back, the answers to its dialogs, scanned codes and photos.
 */
public class FlowEngine extends BaseFlowNavigator implements PhotoTarget {

	/**
	 * Ids of the toolbar items below; HOME uses android.R.id.home instead.
	 */
	public static final int CMD_CANCEL = 1, CMD_NEXT = 2, CMD_SEND = 3;
	/** Ids of FlowActivity.showFlowDialog. */
	private static final int DIALOG_FLOW_ERROR = 3, DIALOG_FLOW_CANCEL = 4, DIALOG_SCREEN_CANCEL = 5;
	/**
	 * The root menu, definition sRoot of layer def, which loadFlow opens when it is given no node.
	 */
	private static final FlowRef ROOT = new FlowRef(".def.sRoot");
	private static final ToolbarItem HOME = new ToolbarItem(android.R.id.home, StringIds.map_back),
			CANCEL = new ToolbarItem(CMD_CANCEL, StringIds.utils_button_cancel_text),
			NEXT = new ToolbarItem(CMD_NEXT, StringIds.utils_button_done_text),
			SEND = new ToolbarItem(CMD_SEND, StringIds.utils_button_send_text);

	private final FlowStore store;
	private final Sources sources = new Sources();
	/** The open menus and, on top, the open form. */
	private final List<TemplateDefinition> stack = new ArrayList<TemplateDefinition>();
	/**
	 * Index of the form page being shown, starting at 0; Done adds one and a confirmed screen
	 * cancel subtracts one.
	 */
	private int screen;
	/**
	 * The answers of the open form, replaced each time a form opens.
	 */
	private DataSource data;
	private FlowActivity activity;
	private FlowScreenView current;
	/**
	 * Set by target before a photo or a scan, and read by accept and handleCodeScan.
	 */
	private String targetField;
	/**
	 * Id of the dialog whose answer setAnswer will handle, or 0 once it has been handled.
	 */
	private int question;
	/** The task report of the node the running flow was opened with, or null. */
	private DataMap taskReport;

	public FlowEngine(FlowStore store) {
		this.store = store;
	}

	/** The template layer, read from the store the first time; null when the store has none. */
	public TemplateLayer getLayer(String name) {
		// A layer already in the flow context is returned without reading the store. Only a
		// missing layer is read and parsed, and a parse failure is logged and gives null, the same
		// as an absent template.
		TemplateLayer layer = getFlowContext().getLayers().getLayer(name);
		String json = layer == null ? store.getTemplate(name) : null;
		if (json != null) {
			try {
				layer = new TemplateLayer(json);
				getFlowContext().getLayers().put(name, layer);
			}
			catch (JSONException e) {
				Logger.error(FlowLogTags.ENGINE, "Invalid template layer " + name, e);
			}
		}
		return layer;
	}

	public void attachActivity(FlowActivity activity) {
		this.activity = activity;
	}

	public Sources getSources() {
		return sources;
	}

	public FlowScreen getCurrentScreen() {
		return current;
	}

	public int getWidth() {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}

	public int getHeight() {
		return activity.getVisibleHeight();
	}

	/**
	 * Opens the node's flow, or with no node the running flow again (the root menu when none
	 * runs or on restart). Returns 1 when the template layer can't be read, 2 when the flow is not
	 * in it (FlowActivity then asks whether to open the root menu instead), else 0.
	 */
	public int loadFlow(boolean restart, FlowNode node) {
		// Example: returning to FlowActivity with a flow open and no node only redraws the top of
		// the stack. A restart, or an empty stack, falls through and loads the root menu.
		if (node == null && !restart && !stack.isEmpty()) {
			show();
			return 0;
		}
		FlowRef ref = node == null ? ROOT : node.getRef();
		TemplateLayer layer = getLayer(ref.getLayer());
		if (layer == null) return 1;
		TemplateDefinition definition = layer.findDefinition(ref.getDefinition());
		if (definition == null) {
			// Only question is set here; the caller shows the dialog, and setAnswer then treats
			// yes as opening the root menu.
			question = DIALOG_FLOW_ERROR;
			return 2;
		}
		// Opening a node drops every open menu and form, so this flow becomes the bottom of the
		// stack.
		stack.clear();
		taskReport = node == null ? null : node.taskReport;
		open(definition);
		return 0;
	}

	private void open(TemplateDefinition definition) {
		stack.add(definition);
		// Only a form gets a fresh page index and a new DataSource; a menu keeps the current ones.
		if (isForm(definition)) {
			screen = 0;
			data = new DataSource(definition.getId());
			sources.put(data.getId(), data);
		}
		show();
	}

	private static boolean isForm(TemplateDefinition definition) {
		// A definition is a form when its first element has the tag sc; an empty definition is a
		// menu.
		return !definition.getElements().isEmpty() && "sc".equals(definition.getElements().get(0).getTag());
	}

	private TemplateDefinition top() {
		return stack.get(stack.size() - 1);
	}

	private void show() {
		final TemplateDefinition definition = top();
		// The views are built on the UI thread. definition is captured now, but screen and data
		// are read only when the Runnable runs.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isForm(definition)) {
					// The last page gets Send instead of Done; for example, with 3 pages, page
					// index 2 shows Send.
					boolean last = screen == definition.getElements().size() - 1;
					current = new FlowScreenView(activity, FlowEngine.this, definition, definition.getElements().get(screen), data, HOME, CANCEL, last ? SEND : NEXT);
				}
				else {
					current = new FlowScreenView(activity, FlowEngine.this, definition, null, null, HOME);
				}
				activity.setContentView(current);
			}
		});
	}

	/** Opens the flow of a menu entry. */
	public void handleCommand(FlowNode node, boolean ask) {
		TemplateLayer layer = getLayer(node.getRef().getLayer());
		TemplateDefinition definition = layer == null ? null : layer.findDefinition(node.getRef().getDefinition());
		// A reference missing from its layer only shows an error; the stack stays as it was.
		if (definition == null) activity.showErrorMessage(activity.getString(StringIds.err_failedToLoadFlow));
		else open(definition);
	}

	/** A toolbar command; cancel asks first unless ask is false. */
	public void handleCommand(int id, boolean ask) {
		if (id == CMD_CANCEL) {
			if (ask) ask(DIALOG_FLOW_CANCEL);
			else close();
		}
		else if ((id == CMD_NEXT || id == CMD_SEND) && isComplete()) {
			// Send stores the form before close pops it, because close drops the form's data
			// source.
			if (id == CMD_SEND) {
				send();
				close();
			}
			else {
				// Done moves to the next page. The last page offers Send instead, so screen never
				// moves past the last index from here.
				screen++;
				show();
			}
		}
	}

	private void ask(int dialog) {
		question = dialog;
		activity.showDialogOnUi(dialog);
	}

	/** False, with the message naming the field, while a required field of the screen is empty. */
	private boolean isComplete() {
		for (TemplateElement field : top().getElements().get(screen).getElements()) {
			// Checks only the fields of the current page; the first required field that is blank
			// after trimming stops the check, and its label goes into the message.
			if (field.getBoolean("required") && data.getValue(field.getId()).trim().isEmpty()) {
				activity.showErrorMessage(activity.getString(StringIds.err_emptyValue, field.getLabel()));
				return false;
			}
		}
		return true;
	}

	/** Back in a form asks to leave the screen (or, on its first, the form); a menu goes back to the one before. */
	public boolean handleBack() {
		if (stack.isEmpty()) return false;
		if (isForm(top())) {
			// Example: on page 2, back asks whether to drop that page; on page 0, it asks whether
			// to leave the whole form.
			ask(screen > 0 ? DIALOG_SCREEN_CANCEL : DIALOG_FLOW_CANCEL);
			return true;
		}
		// A menu is popped; popping the last one returns false, so the activity handles back
		// itself.
		stack.remove(stack.size() - 1);
		if (stack.isEmpty()) return false;
		show();
		return true;
	}

	public boolean highlightBackCommand() {
		return current != null && current.highlight(android.R.id.home);
	}

	/** The answer to the question last asked. */
	public void setAnswer(boolean yes) {
		// question is cleared before acting, so a repeated answer does nothing.
		int asked = question;
		question = 0;
		if (asked == DIALOG_FLOW_CANCEL && yes) {
			close();
		}
		else if (asked == DIALOG_SCREEN_CANCEL && yes) {
			// A confirmed screen cancel erases the answers of the page being left, then shows the
			// page before it.
			for (TemplateElement field : top().getElements().get(screen).getElements()) data.remove(field.getId());
			screen--;
			show();
		}
		else if (asked == DIALOG_FLOW_ERROR && (!yes || loadFlow(true, null) != 0)) {
			activity.closeScreen();
		}
	}

	private void close() {
		// Pops the top and drops its data source; a menu never put a source, so for a menu the
		// remove changes nothing. With the stack empty the activity closes; otherwise the
		// definition below is shown again.
		sources.remove(stack.remove(stack.size() - 1).getId());
		if (stack.isEmpty()) activity.closeScreen();
		else show();
	}

	/** Stores the form as not sent, with its photos and the task report of a task's form, and starts sending. */
	private void send() {
		try {
			// The form's answers, as JSON, get a flow id from the store, and the image rows then
			// refer to that id.
			long flowId = store.saveFlow(data.getId(), data.toJson().toString());
			for (TemplateElement page : top().getElements()) {
				for (TemplateElement field : page.getElements()) {
					if (!"photo".equals(field.getString("type"))) continue;
					// A photo field holds paths joined by semicolons, as accept builds them. Empty
					// pieces are skipped, so a;;b adds two images.
					for (String path : data.getValue(field.getId()).split(";")) {
						if (!path.isEmpty()) store.addImage(flowId, path);
					}
				}
			}
			// Only a flow opened from a node with a task report carries one; the task store is
			// told, and the report is queued as a dReport item.
			if (taskReport != null) {
				((TaskCallback) TaskerApp.getInstance().getTaskStore()).onReportSaved(taskReport);
				store.queueItem("dReport", taskReport.serialize(false));
			}
			// Sending starts right away. A JSON failure skips all of this and is only logged,
			// while the caller's close still runs.
			TaskerApp.getInstance().getFlowSyncer().start();
		}
		catch (JSONException e) {
			Logger.error(FlowLogTags.ENGINE, "Failed to store flow " + data.getId(), e);
		}
	}

	/** The field that the next photo or scanned code goes to. */
	public FlowEngine target(String fieldId) {
		// Returns this so that the call can be chained; the target stays until it is set again.
		targetField = fieldId;
		return this;
	}

	@Override
	public void accept(File photo) {
		String photos = data.getValue(targetField);
		// Example: with a.jpg stored, a new b.jpg makes the value a.jpg;b.jpg.
		data.setValue(targetField, photos.isEmpty() ? photo.getPath() : photos + ";" + photo.getPath());
		current.refresh(null, false, false, 0, 0);
	}

	public void handleCodeScan(String code) {
		// A scanned code replaces the field's value rather than adding to it.
		data.setValue(targetField, code);
		current.refresh(null, false, false, 0, 0);
	}

	public void updateScreen(Object state, int width, int height) {
		current.refresh(state, false, false, width, height);
	}

	public void updateLayout(int layoutId, int height) {
		// Only a change to the current view's layout reattaches it; other layout ids are ignored.
		if (current.getLayoutId() == layoutId) activity.setContentView(current);
	}

	/** The data sources of the open forms, by id ("did"). */
	public static class Sources extends HashMap<String, DataSource> {

		/**
		 * Returns the source as Object, or null for an unknown id or for a source that close has
		 * already removed.
		 */
		public Object getSource(String did) {
			return get(did);
		}
	}
}

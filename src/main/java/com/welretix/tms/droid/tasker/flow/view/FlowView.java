/*
 * Lists the labels of a FlowList's top-level nodes in a ListView. A tap hands the node at the same
 * index to the engine. Long-press menus are registered only when some top-level node has children.
 * buildContextMenu fills a menu with the pressed row's child nodes, using their ids as item ids so
 * a choice can be mapped back with FlowList.getNodeById.
 */
package com.welretix.tms.droid.tasker.flow.view;

import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welretix.tms.droid.tasker.flow.FlowActivity;
import com.welretix.tms.droid.tasker.flow.engine.FlowEngine;

import java.util.ArrayList;
import java.util.List;

import app.core.flow.client.navigation.FlowNode;

/**
 * The list of a flow menu: a tap opens the entry's flow, a long press offers the entries nested
 * in it.
 */
public class FlowView extends ListView {

	private final FlowList flowList;

	public FlowView(FlowActivity activity, final FlowList flowList, final FlowEngine engine) {
		super(activity);
		this.flowList = flowList;
		List<String> labels = new ArrayList<String>();
		for (FlowNode node : flowList.getNodes()) labels.add(node.getLabel());
		// Labels are added in node order, so an adapter position equals the node's index in
		// getNodes.
		setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, labels));
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				engine.handleCommand(flowList.getNodes().get(position), true);
			}
		});
		if (flowList.hasContextMenu()) activity.registerForContextMenu(this);
	}

	public FlowList getFlowList() {
		return flowList;
	}

	/** Menu item ids are the ids of the nested nodes. */
	public void buildContextMenu(ContextMenu menu, ContextMenu.ContextMenuInfo menuInfo) {
		// menuInfo must be the AdapterContextMenuInfo that a ListView gives for its rows; its
		// position picks the top-level node.
		FlowNode node = flowList.getNodes().get(((AdapterContextMenuInfo) menuInfo).position);
		menu.setHeaderTitle(node.getLabel());
		// Every item has group 0 and order 0, so items appear in the order the children are added.
		for (FlowNode child : node.getChildren()) menu.add(0, child.getId(), 0, child.getLabel());
	}
}

/*
 * Lists report entries taken from the current flow template and opens the chosen report's flow
 * node when tapped. Each resume resets the blank-screen layout, then walks from the app's flow
 * navigator to its context, the "def" layer and the "sTopReports" definition. If any step is
 * missing, the placeholder stays. Each "mi" element that the template navigator finds becomes a
 * Report named after its label. On restart without a user, the login screen is launched.
 */
package com.welretix.tms.droid.tasker.reports;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.core.flow.client.navigation.BaseFlowNavigator;
import app.core.flow.client.navigation.FlowNavigator;
import app.core.flow.client.navigation.FlowNode;
import app.core.model.template.Metric;
import app.core.model.template.MetricElement;
import app.core.model.template.Report;
import app.core.model.template.TemplateDefinition;
import app.core.model.template.TemplateLayer;

import com.welretix.tms.droid.tasker.BaseDrawerActivity;
import com.welretix.tms.droid.tasker.LayoutRes;
import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.ViewIds;

import engine.flow.tree.FlowContext;
import engine.flow.tree.TemplateNavigator;

import java.util.ArrayList;
import java.util.List;

public class ReportsActivity extends BaseDrawerActivity {

	@Override
	public boolean usesTabs()
	{
		return false;
	}
	@Override
	public boolean usesThemedActionBar()
	{
		return true;
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		if (!((TaskerApp)getApplication()).getServices().hasUser()){
		launchLoginScreen();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Setting the content view on every resume rebuilds the screen, so the placeholder
		// reappears and the list starts empty each time.
		setContentView(LayoutRes.reports_blank_screen);
		FlowNavigator flowNavigator = ((TaskerApp)getApplication()).getFlowNavigator();
		if(flowNavigator == null) return;
		
        FlowContext context = ((BaseFlowNavigator) flowNavigator).getFlowContext();
		if (context == null) return;
		
	    // The layer result is used without a null check, so the "def" layer must exist.
	    TemplateLayer layer = context.getLayers().getLayer("def");
	    TemplateDefinition definition = layer.findDefinition("sTopReports");
        if (definition == null) return;

	    TemplateNavigator tmNavigator = new TemplateNavigator(definition);
	
	    // A null from findFirst means there are no reports, and the blank screen stays.
	    final Metric metric = (MetricElement) tmNavigator.findFirst("mi");
		if (metric == null ) return;

	    // The placeholders are hidden only once at least one metric exists.
	    findViewById(ViewIds.noReportsImage).setVisibility(View.GONE);
	    findViewById(ViewIds.noReportsText).setVisibility(View.GONE);
		
	    final ListView listViewReports = findViewById(ViewIds.reportsList); 
       
	    List<Report> reports = new ArrayList<Report>();
	    // The adapter wraps this same list, so the reports added by the loop are the ones it
	    // shows.
	    ReportAdapter adapter = new ReportAdapter(reports);
	    listViewReports.setAdapter(adapter);

	    // findNext continues from the navigator's previous match; the loop ends when it returns
	    // null.
	    Metric nextSiblingMetric = metric;
	    while ( nextSiblingMetric != null ) {
	    	
	       	final Report reportItem = nextSiblingMetric.toReport();
	       	reportItem.setName(nextSiblingMetric.getLabel());
	       	reports.add(reportItem);
           
           	// The cast assumes every "mi" match is a MetricElement.
           	nextSiblingMetric = (MetricElement) tmNavigator.findNext("mi");
	   }
	}  
	
	public class ReportAdapter extends ArrayAdapter<Report> {
		
	    public ReportAdapter(List<Report> reports) {
	        super(ReportsActivity.this,  LayoutRes.report_list_item, reports);
	    }

	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	        // If we weren't given a view, inflate one
	        if (convertView == null) {
	            // Inflating with a null parent ignores the root layout params of the row layout.
	            convertView = LayoutInflater.from(ReportsActivity.this)
	                    .inflate(LayoutRes.report_list_item, null);
	        }
	        final Report reportItem = getItem(position);
	       	if ( reportItem != null ) {
	        	// The click listener is replaced on every bind, so a recycled row opens the flow
	        	// of the item now shown in it.
	        	final TextView childReportsView = convertView.findViewById(ViewIds.listItem); 
	        	if ( childReportsView != null ) {
                	childReportsView.setText(reportItem.getName());
                	childReportsView.setOnClickListener(new View.OnClickListener() {
															@Override
															public void onClick(View v) {
																((TaskerApp)getApplication()).openFlowNode(new FlowNode(reportItem.getFlowId()), ReportsActivity.this);
															}

                	});
	        	}
	       	}
	       	return convertView;
		}
	}

}

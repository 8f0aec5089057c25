/*
 * A template element with tag "mi". TemplateElement builds one for each such child, and toReport
 * makes a Report from its "flow" attribute.
 */
package app.core.model.template;

import org.json.JSONException;
import org.json.JSONObject;

import lib.common.model.ref.FlowRef;

/**
 * An "mi" element: a metric whose "flow" attribute names the form of its report.
 */
public class MetricElement extends TemplateElement implements Metric {

	public MetricElement(JSONObject json) throws JSONException {
		super(json);
	}

	@Override
	public Report toReport() {
		return new Report(new FlowRef(getString("flow")));
	}
}

/*
 * Collects reports as JSON, in the order they are added, next to the Request they travel with;
 * serialize() gives one array text, "[]" when none were added.
 */
package client.common.sync.api.reports;

import org.json.JSONArray;

import client.common.model.requests.Request;
import platform.core.data.map.DataMap;

/**
 * Reports sent together under one request.
 */
public class ReportBatch {

	private final Request request;
	private final JSONArray reports = new JSONArray();

	public ReportBatch(Request request) {
		this.request = request;
	}

	public Request getRequest() {
		return request;
	}

	public void addReports(DataMap... maps) {
		for (DataMap map : maps) {
			reports.put(map.toJson(false));
		}
	}

	/**
	 * The JSON array of the reports, the body the request carries.
	 */
	public String serialize() {
		return reports.toString();
	}
}

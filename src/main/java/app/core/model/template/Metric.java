/*
 * Declares a metric's label and its conversion into a Report.
 */
package app.core.model.template;

/**
 * A metric of a report list: its label and the report it opens.
 */
public interface Metric {

	String getLabel();

	Report toReport();
}

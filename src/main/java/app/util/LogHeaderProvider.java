/*
 * Supplies the keys that Logger.writeEvents writes into its header line after DEVID.
 */
package app.util;

import java.util.Vector;

public interface LogHeaderProvider {
	public Vector<String> getHeaderKeys();
}

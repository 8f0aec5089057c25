/*
 * Pairs a numeric code with a name, and Logger.writeEvents writes only the code.
 */
package app.util;

public class LogTag {
	protected int code;
	protected String name;

	public LogTag(int code, String name) {
		this.code = code;
		this.name = name;
	}

	public int getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}

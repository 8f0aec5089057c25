/*
 * Holds one constant: the dot used as decimal separator.
 */
package app.core.util.format;

public final class Separators {
	/**
	 * The decimal separator of the internal number form, the one Double.parseDouble reads.
	 */
	public static final char DEFAULT_SEPARATOR = '.';
}

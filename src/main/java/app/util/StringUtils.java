/*
 * String checks that accept null: isEmpty treats null and "" alike, while hasText also rejects
 * strings that hold only spaces.
 */
package app.util;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * True when str holds at least one character that is not whitespace.
	 */
	public static boolean hasText(String str) {
		return str != null && str.trim().length() > 0;
	}
}

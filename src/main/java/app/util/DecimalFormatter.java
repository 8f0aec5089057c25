package app.util;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import app.core.util.format.Separators;

/**
 * Numbers in the user's locale, and back to the internal form with Separators.DEFAULT_SEPARATOR.
 */
public class DecimalFormatter {

	public static Locale getLocale() {
		return Locale.getDefault();
	}

	public static char getDecimalSeparator(Locale locale) {
		return DecimalFormatSymbols.getInstance(locale).getDecimalSeparator();
	}

	/**
	 * Exactly decimals fraction digits and no grouping, e.g. 1234.5 with 2 gives "1234,50" in German.
	 */
	public static String formatNumber(double value, int decimals) {
		NumberFormat format = NumberFormat.getInstance(getLocale());
		format.setGroupingUsed(false);
		format.setMinimumFractionDigits(decimals);
		format.setMaximumFractionDigits(decimals);
		return format.format(value);
	}

	/**
	 * Turns the locale separator, or the ',' a field shows in its place, into the internal one.
	 */
	public static String toInternal(String text) {
		return text.replace(getDecimalSeparator(getLocale()), Separators.DEFAULT_SEPARATOR)
				.replace(',', Separators.DEFAULT_SEPARATOR);
	}
}

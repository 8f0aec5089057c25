/*
 * Formats numbers with a NumberFormat for the default locale. Each call builds a new format and
 * sets its fraction digits, its grouping and an optional sign; formatFixed goes through
 * formatDistance. toInternal goes the other way and turns typed text into the internal decimal
 * separator.
 */
package app.util;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import app.core.util.format.Separators;

/**
 * Numbers in the user's locale, and back to the internal form with Separators.DEFAULT_SEPARATOR.
 */
public class DecimalFormatter {

	/**
	 * The locale is read on each call, so a new default locale applies to the next format.
	 */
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
	 * Between minFraction and maxFraction fraction digits, grouped, e.g. 1234.5 with 0, 0 gives
	 * "1,235" in English.
	 */
	public static String formatFixed(double value, int minFraction, int maxFraction) {
		// No conversion to kilometres, no sign and grouping on: 2500 with 0 and 1 gives "2,500" in
		// English.
		return formatDistance(value, minFraction, maxFraction, false, false, true);
	}

	/**
	 * A distance given in metres, shown in kilometres when asked, with a '+' before positive values
	 * when signed.
	 */
	public static String formatDistance(double metres, int minFraction, int maxFraction, boolean kilometres,
			boolean signed, boolean grouping) {
		NumberFormat format = NumberFormat.getInstance(getLocale());
		format.setGroupingUsed(grouping);
		format.setMinimumFractionDigits(minFraction);
		format.setMaximumFractionDigits(maxFraction);
		// Kilometres divide by 1000: 1234 m with 1 and 1 fraction digits gives "1.2".
		double value = kilometres ? metres / 1000 : metres;
		// Zero and negative values get no '+'. Negative values keep the minus sign that
		// NumberFormat writes.
		return (signed && value > 0 ? "+" : "") + format.format(value);
	}

	/**
	 * Turns the locale separator, or the ',' a field shows in its place, into the internal one.
	 */
	public static String toInternal(String text) {
		// The locale separator is replaced first, then any ',' that is left, so "1,5" typed in
		// either an English or a German locale ends up with the internal separator between 1 and
		// 5.
		return text.replace(getDecimalSeparator(getLocale()), Separators.DEFAULT_SEPARATOR)
				.replace(',', Separators.DEFAULT_SEPARATOR);
	}
}

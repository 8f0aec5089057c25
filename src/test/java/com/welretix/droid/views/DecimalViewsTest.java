/*
 * Checks DecimalEditText and DecimalTextView under a German default locale, where the comma is the
 * decimal separator. Commas that are typed or set become a dot in both the shown and internal
 * text. setText pads numbers to the field's decimals, and characters that cannot form a number are
 * refused.
 */
package com.welretix.droid.views;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DecimalViewsTest {
	private Locale saved;

	@Before
	public void german() {
		// The default locale is global to the JVM, so it is saved here and restored after each
		// test.
		saved = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
	}

	@After
	public void restore() {
		Locale.setDefault(saved);
	}

	private DecimalEditText field(boolean allowDecimal, int decimals) {
		return new DecimalEditText(RuntimeEnvironment.getApplication(), null, allowDecimal, decimals);
	}

	private void type(DecimalEditText field, String keys) {
		for (char c : keys.toCharArray()) {
			field.getText().insert(field.getSelectionStart(), String.valueOf(c));
		}
	}

	@Test
	public void editTextReadsLocaleDecimals() {
		DecimalEditText field = field(true, 3);
		field.setText("2.5");
		// setText pads 2.5 to the field's three decimals; typed text below is not padded.
		assertEquals("2.500", field.getText().toString());
		assertEquals("2.500", field.getTextInternal());

		field.setText("");
		type(field, "-12,5");
		assertEquals("-12.5", field.getText().toString());
		assertEquals(-12.5, Double.parseDouble(field.getTextInternal()), 0);
	}

	@Test
	public void editTextRefusesWhatIsNoNumber() {
		DecimalEditText field = field(true, 0);
		// The leading comma, the a, the extra separator and the trailing minus are refused, and
		// the other comma becomes a dot, leaving 1.5.
		type(field, ",1a,.5-");
		assertEquals("1.5", field.getText().toString());
		field.getText().insert(0, "-");
		// A second minus is refused because the text already starts with one.
		field.getText().insert(0, "-");
		assertEquals("-1.5", field.getText().toString());
		// A separator may replace the one that is selected.
		field.getText().replace(1, 4, "2,5");
		assertEquals("-2.5", field.getText().toString());
		field.setText("7");
		assertEquals("7.00", field.getText().toString());

		// Without decimals the comma is refused, so typing 3,5 gives 35.
		DecimalEditText whole = field(false, 2);
		type(whole, "3,5");
		assertEquals("35", whole.getText().toString());
	}

	@Test
	public void textViewShowsLocaleDecimals() {
		DecimalTextView view = new DecimalTextView(RuntimeEnvironment.getApplication(), null);
		view.setText("1234,5");
		assertEquals("1234.5", view.getText().toString());
		assertEquals("1234.5", view.getTextInternal());
	}
}

/*
 * Tests FormattedEditText with mask formatters. The field keeps its text in the mask's shape and
 * accepts a typed, set or replacing char only where the slot's class allows it. Literal chars are
 * skipped, and the field turns red when left incomplete. CharClassFormatter's slot classes are
 * also checked directly, as is the InvalidFormatException thrown for bad templates.
 */
package com.welretix.droid.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.exception.InvalidFormatException;
import app.util.CharClassFormatter;
import app.util.MaskFormatter;
import app.util.SimpleMaskFormatter;

@RunWith(RobolectricTestRunner.class)
public class FormattedEditTextTest {

	private FormattedEditText field(MaskFormatter formatter) {
		FormattedEditText field = new FormattedEditText(RuntimeEnvironment.getApplication(), null);
		field.setFormattedValidator(formatter);
		return field;
	}

	// Types each char at the cursor, as the keyboard does.
	private void type(FormattedEditText field, String keys) {
		for (char c : keys.toCharArray()) {
			field.getText().insert(field.getSelectionStart(), String.valueOf(c));
		}
	}

	@Test
	public void charClassMaskFormatsWhatFitsAndRefusesTheRest() throws Exception {
		FormattedEditText field = field(new CharClassFormatter("@L@l-@d@d"));
		// A char-class mask starts filled, with a space for each editable slot and the literal
		// dash in place.
		assertEquals("  -  ", field.getText().toString());
		type(field, "ab");
		// @L upper-cases the a and @l keeps the b lower-case; the cursor then skips the dash to
		// index 3.
		assertEquals("Ab-  ", field.getText().toString());
		assertEquals(3, field.getSelectionStart());
		type(field, "x");
		// x does not fit a @d slot and is refused.
		assertEquals("Ab-  ", field.getText().toString());
		type(field, "12");
		assertEquals("Ab-12", field.getText().toString());
		// Deleting a slot leaves a space there, so the text stays five chars long.
		field.getText().delete(4, 5);
		assertEquals("Ab-1 ", field.getText().toString());
	}

	@Test
	public void simpleMaskInsertsDigitsOnly() throws Exception {
		FormattedEditText field = field(new SimpleMaskFormatter("@d@d/@d@d"));
		// A simple mask starts empty and shows its template as a hint, with each @d as 0.
		assertEquals("", field.getText().toString());
		assertEquals("00/00", field.getHint().toString());
		type(field, "1a23");
		// The a is refused, and the slash is inserted after the second digit.
		assertEquals("12/3", field.getText().toString());
		type(field, "45");
		assertEquals("12/34", field.getText().toString());
		// A keyboard's correction that puts one char in place of two is dropped.
		field.getText().replace(3, 5, "6");
		assertEquals("12/34", field.getText().toString());
		// Deleting the first digit shifts the remaining digits left across the slash.
		field.getText().delete(0, 1);
		assertEquals("23/4", field.getText().toString());
	}

	@Test
	public void setTextTakesOnlyWhatTheMaskAccepts() throws Exception {
		FormattedEditText simple = field(new SimpleMaskFormatter("@d@d/@d@d"));
		simple.setText("12/34");
		assertEquals("12/34", simple.getText().toString());
		simple.setText("12-34");
		// The dash where the slash belongs leaves the digits in place.
		assertEquals("12/34", simple.getText().toString());

		FormattedEditText classes = field(new CharClassFormatter("@L@l-@d@d"));
		classes.setText("aB-12");
		// Set text is recased slot by slot.
		assertEquals("Ab-12", classes.getText().toString());
		classes.setText("Ab-1x");
		// The x is refused for the last @d slot, which keeps its 2.
		assertEquals("Ab-12", classes.getText().toString());
	}

	@Test
	public void incompleteFieldTurnsRedWhenLeft() throws Exception {
		FormattedEditText field = field(new SimpleMaskFormatter("@d@d"));
		field.setTextColor(Color.BLUE);
		// onFocusChanged is called directly. Losing focus while the field is empty, and so
		// incomplete, turns the text red.
		field.onFocusChanged(false, 0, null);
		assertEquals(Color.RED, field.getCurrentTextColor());
		field.onFocusChanged(true, 0, null);
		// Regaining focus restores the colour set before.
		assertEquals(Color.BLUE, field.getCurrentTextColor());
		type(field, "12");
		field.onFocusChanged(false, 0, null);
		// A complete field keeps its colour when left.
		assertEquals(Color.BLUE, field.getCurrentTextColor());
	}

	@Test
	public void charClassesAcceptTheirCharsOnly() throws Exception {
		CharClassFormatter f = new CharClassFormatter("@a@s@c@@@L");
		// @a, @s and @c are editable slots, @@ is a literal @ and @L is an upper-case slot, giving
		// three spaces, an @ and a space.
		assertEquals("   @ ", f.getText());
		// Slot 0 takes z but not 1, slot 1 takes 7 but not #, and slot 2 takes # but not a
		// newline.
		assertFalse(f.replaceAt("1", 0));
		assertTrue(f.replaceAt("z", 0));
		assertFalse(f.replaceAt("#", 1));
		assertTrue(f.replaceAt("7", 1));
		assertFalse(f.replaceAt("\n", 2));
		assertTrue(f.replaceAt("#", 2));
		// The literal @ at index 3 is neither editable nor replaceable.
		assertFalse(f.isEditable(3));
		assertFalse(f.replaceAt("x", 3));
		assertFalse(f.isComplete());
		// q in the @L slot is stored upper-case, and this completes the text.
		assertTrue(f.replaceAt("q", 4));
		assertEquals("z7#@Q", f.getText());
		assertTrue(f.isComplete());
		// Past the end, the last slot is cleared.
		assertEquals(4, f.deleteAt(5));
		assertEquals("z7#@ ", f.getText());
	}

	@Test
	public void badTemplatesThrowInvalidFormat() {
		// An unknown class letter and a trailing lone @ are both refused.
		for (String spec : new String[] { "@x", "@d@" }) {
			assertInvalid(() -> new CharClassFormatter(spec));
		}
		// SimpleMaskFormatter also refuses @L, which CharClassFormatter accepts.
		for (String spec : new String[] { "@L", "@d@" }) {
			assertInvalid(() -> new SimpleMaskFormatter(spec));
		}
	}

	/**
	 * Declares throws Exception so the lambdas may throw checked exceptions.
	 */
	private interface Maker {
		void make() throws Exception;
	}

	/**
	 * Passes only when InvalidFormatException is thrown; any other exception, or none, fails with
	 * an AssertionError.
	 */
	private void assertInvalid(Maker maker) {
		try {
			maker.make();
		} catch (InvalidFormatException e) {
			return;
		} catch (Exception e) {
			throw new AssertionError("wrong exception " + e);
		}
		throw new AssertionError("no exception");
	}
}

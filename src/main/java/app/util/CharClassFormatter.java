package app.util;

import java.util.ArrayList;

import app.exception.InvalidFormatException;

/**
 * Overwrite-mode mask with a character class per slot. Class markers are 0xFFFA to 0xFFFF, an
 * empty slot holds a space, and text always has the full template length.
 */
public class CharClassFormatter implements MaskFormatter {
	private char blank = (char) 0x20;
	private char[] template, value;
	private int position = 0;
	private String text;

	/**
	 * <pre>
	 * Special formatting characters:
	 * @@ as the two characters @@ : The single character @ will pass  through
	 * @d : digit; valid only during editing.
	 * @L : uppercase; valid only during editing.
	 * @l : lowercase; valid only during editing.
	 * @a : letter; valid only during editing.
	 * @s : letter or digit, valid only during editing.
	 * @c : any character, valid only during editing.
	 * </pre>
	 * 
	 * @param template the format spec
	 * @throws InvalidFormatException
	 */
	public CharClassFormatter(String template) throws InvalidFormatException {
		ArrayList<Character> templateList = new ArrayList<Character>();

		// Initialize the template array and the mask array.
		for (int i = 0; i < template.length(); i++) {
			char c = template.charAt(i);
			Character value = c;

			if (c == '@') {
				// We've potential escape sequence; a trailing @ falls to the default case.
				c = ++i < template.length() ? template.charAt(i) : 0;

				switch (c) {
				case '@':
					value = '@';
					break;
				case 'd':
					value = (char) 0xFFFF;
					break;
				case 's':
					value = (char) 0xFFFB;
					break;
				case 'c':
					value = (char) 0xFFFA;
					break;
				case 'a':
					value = (char) 0xFFFC;
					break;
				case 'l':
					value = (char) 0xFFFD;
					break;
				case 'L':
					value = (char) 0xFFFE;
					break;
				default:
					throw new InvalidFormatException("The format spec: " + template + " is invalid!");
				}
			}

			templateList.add(value);
		}

		this.template = new char[templateList.size()];
		value = new char[this.template.length];
		int pos = 0;

		for (Character c : templateList) {
			if (isPlaceholderChar(c)) {
				value[pos] = blank;
			} else {
				value[pos] = c.charValue();
			}

			this.template[pos++] = c;
		}

		// Starts as the literals with spaces in the slots, so "@d/@d" gives " / ".
		text = new String(value);
	}

	private boolean isPlaceholderChar(char c) {
		boolean ret = false;
		do {
			if (c == 0xFFFF) {
				ret = true;
				break;
			}

			if (c == 0xFFFB) {
				ret = true;
				break;
			}

			if (c == 0xFFFA) {
				ret = true;
				break;
			}

			if (c == 0xFFFE) {
				ret = true;
				break;
			}

			if (c == 0xFFFD) {
				ret = true;
				break;
			}

			if (c == 0xFFFC) {
				ret = true;
				break;
			}
		} while (false);

		return ret;
	}

	@Override
	public String getDefaultText() {
		return "";
	}

	/**
	 * On a literal, the nearest slot to its left is cleared instead. Returns the cleared index, or
	 * 0 when no slot lies at or before pos.
	 */
	@Override
	public int deleteAt(int pos) {
		int ret = 0;

		do {
			if (pos >= template.length || !isPlaceholderChar(template[pos])) {
				pos = findPrevPlaceholder(Math.min(pos, template.length - 1));
			}

			if (pos == -1) {
				break;
			}

			value[pos] = blank;
			text = new String(value);
			ret = pos;
		} while (false);

		return ret;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public boolean isEditable(int pos) {
		return isPlaceholderAt(pos);
	}

	/**
	 * At pos == template.length, it reports whether the last position is a digit slot.
	 */
	@Override
	public boolean isDigitSlot(int pos) {
		boolean ret = false;
		do {
			if (pos < template.length) {
				if (template[pos] == 0xFFFF) {
					ret = true;
					break;
				}

				ret = false;
				break;
			}

			if (template[pos - 1] == 0xFFFF) {
				ret = true;
				break;
			}

			ret = false;
		} while (false);
		return ret;
	}

	@Override
	public int nextSlot(int pos) {
		int ret = pos;

		do {
			ret++;
			if (ret >= template.length) {
				// No later slot: step past the current one if it is a slot itself.
				if (isPlaceholderChar(template[pos])) {
					ret = pos + 1;
				} else {
					ret = pos;
				}
				break;
			}

			if (isPlaceholderChar(template[ret])) {
				break;
			}
		} while (true);

		return ret;
	}

	/**
	 * Overwrites one slot and nothing shifts. Only the first char of val counts, and CR and LF are
	 * refused in every class.
	 */
	@Override
	public boolean replaceAt(String val, int index) {
		boolean ret = false;
		do {
			if (index >= template.length || !isPlaceholderChar(template[index])) {
				break;
			}

			char newChar = val.charAt(0);
			if (newChar == '\n' || newChar == '\r') {
				break;
			}

			switch (template[index]) {
			case 0xFFFF:
				if (!Character.isDigit(newChar)) {
					return false;
				}
				break;
			case 0xFFFE:
				if (!Character.isLetter(newChar)) {
					return false;
				}

				// The whole string is case-converted before char 0 is taken, so "ß" is stored as
				// 'S'.
				newChar = val.toUpperCase().charAt(0);
				break;
			case 0xFFFD:
				if (!Character.isLetter(newChar)) {
					return false;
				}

				newChar = val.toLowerCase().charAt(0);
				break;
			case 0xFFFC:
				if (!Character.isLetter(newChar)) {
					return false;
				}
				break;
			case 0xFFFB:
				if (!Character.isLetterOrDigit(newChar)) {
					return false;
				}
				break;
			case 0xFFFA:
				break;
			}

			value[index] = newChar;
			text = new String(value);
			position = index;
			ret = true;
		} while (false);

		return ret;
	}

	@Override
	public int getPosition() {
		return position;
	}

	@Override
	public boolean isComplete() {
		boolean ret = true;
		for (int i = 0; i < template.length; i++) {
			char c = template[i];
			if (isPlaceholderChar(c)) {
				if (value[i] == blank) {
					ret = false;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * val must have the template's length, a char of the slot's class in every slot and the exact
	 * literal elsewhere. On any mismatch, value is left as it was.
	 */
	@Override
	public boolean setValue(String val) {
		if (val.length() != template.length) {
			return false;
		}

		char[] old = value.clone();
		for (int i = 0; i < template.length; i++) {
			if (isPlaceholderChar(template[i]) ? !replaceAt(val.substring(i, i + 1), i)
					: template[i] != val.charAt(i)) {
				value = old;
				text = new String(value);
				return false;
			}
		}

		return true;
	}

	/**
	 * Scans from pos itself down to 0 and returns -1 when no slot is found.
	 */
	public int findPrevPlaceholder(int pos) {
		int ret = -1;
		for (int i = pos; i > -1; i--) {
			if (isPlaceholderChar(template[i])) {
				ret = i;
				break;
			}
		}

		return ret;
	}

	public boolean isPlaceholderAt(int pos) {
		return pos < template.length && isPlaceholderChar(template[pos]);
	}
}

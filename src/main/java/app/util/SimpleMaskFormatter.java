/*
 * Digit-only input mask whose edits act like insert and delete, shifting the digits after the edit
 * point one slot right or left. value holds the slot contents, with 0xfffe marking an empty slot,
 * and updateText rebuilds text as the prefix up to the first empty slot.
 */
package app.util;

import java.util.ArrayList;

import app.exception.InvalidFormatException;

public class SimpleMaskFormatter implements MaskFormatter {
	private char[] template, value;
	/**
	 * Index of the final slot, left at 0 when the template has none.
	 */
	private int position = 0, lastPlaceholder;
	private String text;

	/**
	 * <pre>
	 * Special formatting characters:
	 * @@ as the two characters @@ : The single character @ will pass  through
	 * @d : digit; valid only during editing.
	 * </pre>
	 * 
	 * @param template the format spec
	 * @throws InvalidFormatException
	 */
	public SimpleMaskFormatter(String template) throws InvalidFormatException {
		ArrayList<Character> templateList = new ArrayList<Character>();

		// Initialize the template array and the mask array.
		for (int i = 0; i < template.length(); i++) {
			char c = template.charAt(i);
			Character value = c;

			if (c == '@') {
				// We have potential escape sequence; a trailing @ falls to the default case.
				c = ++i < template.length() ? template.charAt(i) : 0;

				switch (c) {
				case '@':
					value = '@';
					break;
				case 'd':
					value = (char) 0xFFFF;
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
				value[pos] = (char) 0xfffe;
			} else {
				value[pos] = c.charValue();
			}

			this.template[pos++] = c;
		}

		for (int i = this.template.length - 1; i > -1; i--) {
			if (isPlaceholderChar(this.template[i])) {
				lastPlaceholder = i;
				break;
			}
		}

		updateText();
	}

	private void updateText() {
		char[] text = new char[value.length];
		int i;

		for (i = 0; i < value.length; i++) {
			// With "@d@d-@d@d" holding 1 and 2, the scan stops at the third slot and text is
			// "12-".
			if (!isPlaceholderChar(template[i]) || value[i] != (char) 0xfffe) {
				if (isPlaceholderChar(template[i])) {
					text[i] = value[i];
				} else {
					text[i] = value[i] = template[i];
				}
			} else {
				break;
			}
		}

		this.text = new String(text, 0, i);
	}

	private boolean isPlaceholderChar(char c) {
		return c == 0xFFFF;
	}

	@Override
	public String getDefaultText() {
		char[] defVal = new char[template.length];

		for (int i = 0; i < template.length; i++) {
			if (isPlaceholderChar(template[i])) {
				defVal[i] = '0';
			} else {
				defVal[i] = template[i];
			}
		}

		return new String(defVal);
	}

	/**
	 * Removes the digit at pos, shifts later digits one slot left and empties the last slot; a
	 * literal pos is ignored. Deleting at 1 in "12-34" yields "13-4".
	 */
	@Override
	public int deleteAt(int pos) {
		int ret = pos;

		do {
			if (!isPlaceholderChar(template[pos])) {
				break;
			}

			char c = 0xfffe;
			if (pos != lastPlaceholder) {
				int left;
				int right;

				for (left = pos; left < lastPlaceholder; left = right) {
					if (!isPlaceholderAt(left)) {
						left = nextSlot(left);
					}

					right = left + 1;
					if (!isPlaceholderAt(right)) {
						right = nextSlot(right);
					}

					if (!isPlaceholderAt(right)) {
						break;
					}

					value[left] = value[right];
				}

				value[left] = c;
			} else {
				value[lastPlaceholder] = c;
			}

			updateText();
		} while (false);

		return ret;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public boolean isEditable(int pos) {
		return true;
	}

	@Override
	public boolean isDigitSlot(int pos) {
		return true;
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
	 * Inserts the first character of val at index and shifts the filled slots right; it takes only
	 * digits and refuses once the last slot is filled.
	 */
	@Override
	public boolean replaceAt(String val, int index) {
		boolean ret = false;

		do {
			if (index > lastPlaceholder) {
				break;
			}

			if (value[lastPlaceholder] != (char) 0xfffe) {
				break;
			}

			char c = val.charAt(0);

			if (!Character.isDigit(c)) {
				break;
			}

			if (!isPlaceholderChar(template[index])) {
				// A literal index moves to the next slot, which exists because index is not past
				// lastPlaceholder.
				index = nextSlot(index);
			}

			do {
				// Finds the last filled slot at or after index, ending at index - 1 when none is
				// filled.
				int pos = lastPlaceholder;
				do {
					if (pos < index) {
						break;
					}

					if (isPlaceholderChar(template[pos]) && value[pos] != (char) 0xfffe) {
						break;
					}

					pos--;
				} while (true);

				// Moves right to left so no digit is overwritten before it shifts; inserting 2 at
				// 1 in "13-4" gives "12-34".
				for (int k = pos; k >= index; k--) {
					if (isPlaceholderChar(template[k])) {
						for (int m = k + 1; m <= lastPlaceholder; m++) {
							if (isPlaceholderChar(template[m])) {
								value[m] = value[k];
								break;
							}
						}
					}
				}

				value[index] = c;
				position = index;
				updateText();

				ret = true;
			} while (false);
		} while (false);

		return ret;
	}

	@Override
	public int getPosition() {
		return position;
	}

	/**
	 * text stops at the first empty slot, so a full-length text means every slot is filled.
	 */
	@Override
	public boolean isComplete() {
		return text.length() == template.length;
	}

	/**
	 * Validates the whole string before assigning, so a rejected value such as "12/34" leaves the
	 * state unchanged.
	 */
	@Override
	public boolean setValue(String val) {
		boolean ret = false;
		do {
			if (val.length() != template.length) {
				break;
			}

			char[] newVal = new char[template.length];

			for (int i = 0; i < val.length(); i++) {
				char c = val.charAt(i);

				if (isPlaceholderChar(template[i])) {
					if (!Character.isDigit(c)) {
						return false;
					}
				} else {
					if (template[i] != c) {
						return false;
					}
				}

				newVal[i] = c;
			}

			value = newVal;
			updateText();

			ret = true;
		} while (false);
		return ret;
	}

	public boolean isPlaceholderAt(int pos) {
		return pos < template.length && isPlaceholderChar(template[pos]);
	}
}

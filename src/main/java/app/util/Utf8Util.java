/*
 * Converts between Java strings and UTF-8 bytes one char at a time. U+0000 takes two bytes, and
 * each surrogate half is encoded on its own in three, so a supplementary character takes six;
 * utf8Length predicts the exact array size that encodeUtf8 fills.
 */
package app.util;

public class Utf8Util {
	public static final int utf8Length(String str) {
		int len = str.length();
		int ret = 0;

		for (int i = 0; i < len; i++) {
			char c = str.charAt(i);

			if (c >= 0x0001 && c <= 0x007f) {
				ret += 1;
			} else if (c > 0x07ff) {
				ret += 3;
			} else {
				ret += 2;
			}
		}

		return ret;
	}

	public static final String decodeUtf8(byte[] bytes) {
		return decodeUtf8Range(bytes, 0, bytes.length);
	}

	public static final String decodeUtf8Range(byte[] bytes, int offset, int length) {
		// Each byte yields at most one char, so length chars suffice and j counts those used.
		char[] out = new char[length];
		int i = 0, j = 0;

		while (i < length) {
			int c = bytes[offset + i] & 0xff;

			// The high nibble picks the form: 0–7 is a single byte, 12–13 a two-byte lead and 14 a
			// three-byte lead, while 8–11 and 15 throw.
			switch (c >> 4) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				i++;
				out[j++] = (char) c;
				break;
			case 12:
			case 13:
				i += 2;
				// A sequence running past length throws instead of reading beyond the range.
				if (i > length) {
					throw new IllegalArgumentException();
				}

				int c2 = bytes[offset + i - 1];
				if ((c2 & 0xC0) != 0x80) {
					throw new IllegalArgumentException();
				}

				out[j++] = (char) (((c & 0x1F) << 6) | ((c2 & 0x3F)));
				break;
			case 14:
				i += 3;
				if (i > length) {
					throw new IllegalArgumentException();
				}

				c2 = bytes[offset + i - 2];
				int c3 = bytes[offset + i - 1];
				if (((c2 & 0xC0) != 0x80) || ((c3 & 0xC0) != 0x80)) {
					throw new IllegalArgumentException();
				}

				out[j++] = (char) (((c & 0x0F) << 12) | ((c2 & 0x3F) << 6)
						| ((c3 & 0x3F) << 0));
				break;
			default:
				throw new IllegalArgumentException();
			}
		}

		return new String(out, 0, j);
	}

	public static final byte[] encodeUtf8(String str) {
		int len = str.length();
		byte[] ret = new byte[utf8Length(str)];
		int i = 0, j = 0;

		while (i < len) {
			char c = str.charAt(i++);
			if (c >= 0x0001 && c <= 0x007f) {
				ret[j++] = (byte) c;
			} else if (c > 0x07ff) {
				// None of the top 4 bits will be set since unicode can't actually go larger then 0xffff.
				
				ret[j++] = (byte) (0xe0 | ((c >> 12) & 0x0f));
				ret[j++] = (byte) (0x80 | ((c >> 6) & 0x3f));
				ret[j++] = (byte) (0x80 | ((c >> 0) & 0x3f));
			} else {
				// For example, 'é' (0xE9) gives 0xC3 0xA9.
				ret[j++] = (byte) (0xc0 | ((c >> 6) & 0x1f));
				ret[j++] = (byte) (0x80 | ((c >> 0) & 0x3f));
			}
		}

		return ret;
	}
}

/*
 * Holds MD5 working state: a 64-byte buffer, four state words and a count; the copy constructor
 * copies all three into fresh arrays.
 */
package app.util;

class Md5Context {
	byte buffer[] = new byte[64];
	int state[];
	long count = 0;

	public Md5Context() {
		state = new int[4];
		state[0] = 0x67452301;
		state[1] = 0xefcdab89;
		state[2] = 0x98badcfe;
		state[3] = 0x10325476;
	}

	public Md5Context(Md5Context context) {
		this();

		for (int i = 0; i < buffer.length; i++) {
			buffer[i] = context.buffer[i];
		}

		for (int i = 0; i < state.length; i++) {
			state[i] = context.state[i];
		}

		count = context.count;
	}
}

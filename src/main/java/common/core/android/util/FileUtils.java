/*
 * Copies a stream into a file.
 */
package common.core.android.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/** Copies the stream into the file and closes both. */
	public static void copyStream(InputStream in, File file) throws IOException {
		// Both resources are in the try header, so the caller's stream is closed even when opening
		// the file or a write throws. An existing file is overwritten.
		try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			// Copies in 8 KB chunks and writes only the n bytes each read filled, until read
			// reports the end.
			for (int n; (n = input.read(buffer)) > 0; ) out.write(buffer, 0, n);
		}
	}
}

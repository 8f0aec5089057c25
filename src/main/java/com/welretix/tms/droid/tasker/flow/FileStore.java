/*
 * Keeps all photo files in the images folder of the app's internal files directory, which is
 * created when a store is built.
 */
package com.welretix.tms.droid.tasker.flow;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * The folder of the flows' photo files, in the app's storage.
 */
public class FileStore {

	private final File folder;

	public FileStore(Context context) {
		folder = new File(context.getFilesDir(), "images");
		folder.mkdirs();
	}

	/** Creates the (empty) file, which the caller fills. */
	public File createFile(String base, String ext) throws IOException {
		File file = createCaptureFile(base, ext);
		// If the file already exists, createNewFile leaves it as it is, and the same File is
		// returned.
		file.createNewFile();
		return file;
	}

	/** The path a capture is to be written to. */
	public File createCaptureFile(String base, String ext) {
		return new File(folder, base + ext);
	}
}

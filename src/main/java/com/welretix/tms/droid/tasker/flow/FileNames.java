/*
 * Joins user, device and time into a file name; for example, u1, d2, 1000 and .jpg give
 * u1_d2_1000.jpg.
 */
package com.welretix.tms.droid.tasker.flow;

public class FileNames {

	/** userId_deviceId_millis, then the suffix when given. */
	public static String buildFileName(String userId, String deviceId, long millis, String suffix) {
		return userId + "_" + deviceId + "_" + millis + (suffix == null ? "" : suffix);
	}
}

/*
 * Reads the JVM Runtime figures and shifts each right by 20, which divides by 1048576 and drops
 * the remainder, so 2,000,000 bytes shows as 1 MB.
 */
package app.util;

/**
 * Memory figures of this process for the log.
 */
public class SystemStatus {

	/**
	 * E.g. "free 12 MB, total 64 MB, max 256 MB".
	 */
	public static String getMemoryStatus() {
		Runtime runtime = Runtime.getRuntime();
		return "free " + (runtime.freeMemory() >> 20) + " MB, total " + (runtime.totalMemory() >> 20)
				+ " MB, max " + (runtime.maxMemory() >> 20) + " MB";
	}
}

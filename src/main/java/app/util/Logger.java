/*
 * Static logging facade that forwards to one shared Logger held in instance. Each level method
 * first checks isEnabledFor, and only then builds a LogEvent and hands it to that level's abstract
 * dispatch method with a flagged marker, while log sends its event to write. Levels run 0 TRACE, 1
 * DEBUG, 2 INFO, 3 WARN, 4 ERROR and 5 WTF, and parseLevel and levelName convert between the
 * numbers and the names. writeEvents serialises a batch of events to a stream for subclasses.
 */
package app.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public abstract class Logger {
	/**
	 * Every static method dereferences this, so it must be assigned before the first logging call.
	 */
	protected static Logger instance;
	/**
	 * Starts at 0, so until setThreshold is called every level is enabled.
	 */
	protected int threshold;
	
	/**
	 * Lists the valid level numbers, which the level methods use as literals.
	 */
	public static final int[] levels = new int[] { 0, 1, 2, 3, 4, 5 };

	/**
	 * The event is built only after the level check, so disabled calls allocate nothing.
	 */
	public static void trace(LogTag tag, String message) {
		if (isEnabled(0)) {
			LogEvent e = new LogEvent(0, tag, message);
			instance.dispatchTrace(e, false);
		}
	}
	
	public static void warn(LogTag tag, String message) {
		if (isEnabled(3)) {
			LogEvent e = new LogEvent(3, tag, message);
			instance.dispatchWarn(e, false);
		}
	}

	public static void warn(LogTag tag, String message, Throwable t) {
		if (isEnabled(3)) {
			LogEvent e = new LogEvent(3, tag, message, t);
			instance.dispatchWarn(e, false);
		}
	}

	public static void warn(LogTag tag, Throwable t) {
		if (isEnabled(3)) {
			LogEvent e = new LogEvent(3, tag, t);
			instance.dispatchWarn(e, false);
		}
	}

	public static boolean isWarnEnabled() {
		return instance.isEnabledFor(3);
	}

	/**
	 * Level 5 is the highest, so it is dropped only when the threshold is above 5.
	 */
	public static void wtf(LogTag tag, String message) {
		if (isEnabled(5)) {
			LogEvent e = new LogEvent(5, tag, message);
			instance.dispatchWtf(e, false);
		}
	}

	public static boolean isWtfEnabled() {
		return instance.isEnabledFor(5);
	}
	
	/**
	 * Same as debug but passes flagged true; what the flag does is left to the subclass's dispatch
	 * method.
	 */
	public static void debugFlagged(LogTag tag, String message) {
		if (isEnabled(1)) {
			LogEvent e = new LogEvent(1, tag, message);
			instance.dispatchDebug(e, true);
		}
	}
	
	public static void debugFlagged(LogTag tag, String message, Throwable t) {
		if (isEnabled(1)) {
			LogEvent e = new LogEvent(1, tag, message, t);
			instance.dispatchDebug(e, true);
		}
	}
	
	public static void debugFlagged(LogTag tag, Throwable t) {
		if (isEnabled(1)) {
			LogEvent e = new LogEvent(1, tag, t);
			instance.dispatchDebug(e, true);
		}
	}
	
	public static void errorFlagged(LogTag tag, String message) {
		if (isEnabled(4)) {
			LogEvent e = new LogEvent(4, tag, message);
			instance.dispatchError(e, true);
		}
	}
	
	public static void errorFlagged(LogTag tag, String message, Throwable t) {
		if (isEnabled(4)) {
			LogEvent e = new LogEvent(4, tag, message, t);
			instance.dispatchError(e, true);
		}
	}
	
	public static void traceFlagged(LogTag tag, String message) {
		if (isEnabled(0)) {
			LogEvent e = new LogEvent(0, tag, message);
			instance.dispatchTrace(e, true);
		}
	}
	
	public static void debug(LogTag tag, String message) {
		if (isEnabled(1)) {
			LogEvent e = new LogEvent(1, tag, message);
			instance.dispatchDebug(e, false);
		}
	}

	public static void debug(LogTag tag, Throwable t) {
		if (isEnabled(1)) {
			LogEvent e = new LogEvent(1, tag, t);
			instance.dispatchDebug(e, false);
		}
	}

	public static boolean isDebugEnabled() {
		return instance.isEnabledFor(1);
	}

	public static void error(LogTag tag, String message) {
		if (isEnabled(4)) {
			LogEvent e = new LogEvent(4, tag, message);
			instance.dispatchError(e, false);
		}
	}

	public static void error(LogTag tag, String message, Throwable t) {
		if (isEnabled(4)) {
			LogEvent e = new LogEvent(4, tag, message, t);
			instance.dispatchError(e, false);
		}
	}

	/**
	 * The message becomes the throwable's class name and message through LogEvent, so t must be
	 * non-null.
	 */
	public static void error(LogTag tag, Throwable t) {
		if (isEnabled(4)) {
			LogEvent e = new LogEvent(4, tag, t);
			instance.dispatchError(e, false);
		}
	}

	public static Logger getInstance() {
		return instance;
	}

	/**
	 * Uses the simple class name and brackets the message, e.g. "IOException[disk full]", or
	 * "IOException[]" when the message is null.
	 */
	public static String describeThrowable(Throwable t) {
		StringBuffer ret = new StringBuffer();
		String name = t.getClass().getName();
		int lastDot = name.lastIndexOf('.');

		// A name without a package has no dot and is kept whole.
		if (lastDot > 0) {
			name = name.substring(lastDot + 1);
		}

		ret.append(name);
		ret.append('[');

		if (t.getMessage() != null) {
			ret.append(t.getMessage());
		}

		ret.append(']');

		return ret.toString();
	}

	/**
	 * Matching is case-sensitive, so "warn" throws IllegalArgumentException; levelName is its
	 * inverse.
	 */
	public static int parseLevel(String name) {
		int ret;
		if ("TRACE".equals(name)) {
			ret = 0;
		} else if ("DEBUG".equals(name)) {
			ret = 1;
		} else if ("INFO".equals(name)) {
			ret = 2;
		} else if ("WARN".equals(name)) {
			ret = 3;
		} else if ("ERROR".equals(name)) {
			ret = 4;
		} else if ("WTF".equals(name)) {
			ret = 5;
		} else {
			throw new IllegalArgumentException("Illegal log level: " + name);
		}

		return ret;
	}

	public static String levelName(int level) {
		String ret;

		switch (level) {
		case 0:
			ret = "TRACE";
			break;
		case 1:
			ret = "DEBUG";
			break;
		case 2:
			ret = "INFO";
			break;
		case 3:
			ret = "WARN";
			break;
		case 4:
			ret = "ERROR";
			break;
		case 5:
			ret = "WTF";
			break;
		default:
			throw new IllegalArgumentException("Illegal log level: " + level);
		}

		return ret;
	}

	public static void info(LogTag tag, String message) {
		if (isEnabled(2)) {
			LogEvent e = new LogEvent(2, tag, message);
			instance.dispatchInfo(e, false);
		}
	}

	public static boolean isInfoEnabled() {
		return instance.isEnabledFor(2);
	}

	public static boolean isEnabled(int level) {
		return instance.isEnabledFor(level);
	}

	/**
	 * Unlike the level methods, this bypasses the dispatch methods and hands the event to write.
	 */
	public static void log(int level, LogTag tag, String message) {
		if (isEnabled(level)) {
			LogEvent e = new LogEvent(level, tag, message);
			instance.write(e, false);
		}
	}

	protected abstract void write(LogEvent e, boolean flagged);
	
	/**
	 * Writes an optional header line "DEVID##key1##key2##" and then one line per event, such as
	 * "WARN,<millis>,7,text##", each ended by CRLF; bytes 35, 44, 13 and 10 are '#', ',', CR and
	 * LF.
	 */
	protected void writeEvents(Vector<LogEvent> eventList, OutputStream os) throws IOException {
		LogHeaderProvider headerProvider = getHeaderProvider();
		if (headerProvider != null) {
			Vector<String> headerKeys = getHeaderProvider().getHeaderKeys();
			os.write("DEVID".getBytes());
			os.write(35);
			os.write(35);

			for (int i = 0; i < headerKeys.size(); i++) {
				os.write(headerKeys.elementAt(i).getBytes());
				os.write(35);
				os.write(35);
			}

			os.write(13);
			os.write(10);
		}

		for (int i = 0; i < eventList.size(); i++) {
			LogEvent event = eventList.elementAt(i);

			// getLevelName throws for a level outside 0–5, and the tag must be non-null for its
			// code to be read.
			os.write(event.getLevelName().getBytes());
			os.write(44);
			os.write(String.valueOf(event.timestamp).getBytes());
			os.write(44);
			os.write(String.valueOf(event.tag.code).getBytes());
			os.write(44);

			// Only the message is UTF-8 encoded, and the other fields use the platform default
			// charset. A message that StringUtils.isNotEmpty rejects is written as NULL.
			String message = formatEvent(event);
			if (StringUtils.isNotEmpty(message)) {
				os.write(Utf8Util.encodeUtf8(message));
			} else {
				os.write("NULL".getBytes());
			}

			os.write(35);
			os.write(35);
			os.write(13);
			os.write(10);
		}
	}
	
	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}

	public abstract void setDeviceId(String deviceId);
	
	protected abstract void dispatchTrace(LogEvent e, boolean flagged);
	protected abstract void dispatchWarn(LogEvent e, boolean flagged);
	protected abstract void dispatchWtf(LogEvent e, boolean flagged);
	protected abstract void dispatchDebug(LogEvent e, boolean flagged);
	protected abstract void dispatchError(LogEvent e, boolean flagged);
	protected abstract void dispatchInfo(LogEvent e, boolean flagged);
	
	/**
	 * Supplies the message text that writeEvents writes for each event.
	 */
	protected abstract String formatEvent(LogEvent event);
	
	/**
	 * With threshold 3, WARN, ERROR and WTF pass while TRACE, DEBUG and INFO are dropped.
	 */
	public boolean isEnabledFor(int level) {
		return level >= threshold;
	}
	
	public abstract LogHeaderProvider getHeaderProvider();
}

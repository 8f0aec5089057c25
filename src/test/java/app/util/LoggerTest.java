/*
 * Tests Logger's static entry points against a recording sink: dropping levels below the
 * threshold, the level name round trip, and the upload text format. The sink is installed through
 * the static instance and removed after each test, so no test logs into another test's sink.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

public class LoggerTest {
	/**
	 * Tag id 2301 shows up in the written upload lines.
	 */
	private static final LogTag TAG = new LogTag(2301, "Test");

	// Records what reaches the sink, as AndroidLogger's dispatch methods receive it.
	static class Recorder extends Logger {
		final List<String> got = new ArrayList<>();
		/**
		 * Header lines returned to writeEvents.
		 */
		LogHeaderProvider header;

		void add(LogEvent e, boolean flagged) {
			got.add(e.getLevelName() + (flagged ? "!" : "") + ":" + e.getMessage());
		}

		protected void write(LogEvent e, boolean flagged) { add(e, flagged); }
		public void setDeviceId(String deviceId) { }
		protected void dispatchTrace(LogEvent e, boolean flagged) { add(e, flagged); }
		protected void dispatchWarn(LogEvent e, boolean flagged) { add(e, flagged); }
		protected void dispatchWtf(LogEvent e, boolean flagged) { add(e, flagged); }
		protected void dispatchDebug(LogEvent e, boolean flagged) { add(e, flagged); }
		protected void dispatchError(LogEvent e, boolean flagged) { add(e, flagged); }
		protected void dispatchInfo(LogEvent e, boolean flagged) { add(e, flagged); }
		/**
		 * Only the message is kept, so the recorded strings stay short.
		 */
		protected String formatEvent(LogEvent e) { return e.getMessage(); }
		public LogHeaderProvider getHeaderProvider() { return header; }
	}

	@After
	public void noSink() {
		Logger.instance = null;
	}

	@Test
	public void levelsBelowTheThresholdAreDropped() {
		Recorder sink = new Recorder();
		Logger.instance = sink;
		// Sent before the threshold is raised, this trace still reaches the sink.
		Logger.trace(TAG, "t");
		sink.setThreshold(Logger.parseLevel("WARN"));
		Logger.debug(TAG, "d");
		Logger.info(TAG, "i");
		Logger.warn(TAG, "w");
		// The flagged variant is recorded with "!" after the level name.
		Logger.errorFlagged(TAG, "e");
		// An empty message with a throwable records "class > message".
		Logger.error(TAG, "", new IllegalStateException("boom"));
		// Level 1 is dropped under the WARN threshold.
		Logger.log(1, TAG, "l");
		Logger.wtf(TAG, "f");
		assertEquals(List.of("TRACE:t", "WARN:w", "ERROR!:e", "ERROR:java.lang.IllegalStateException > boom",
				"WTF:f"), sink.got);
		assertTrue(Logger.isWarnEnabled() && !Logger.isInfoEnabled());
	}

	@Test
	public void levelNamesRoundTripAndUnknownOnesThrow() {
		// Every known level must survive name and parse unchanged.
		for (int level : Logger.levels) {
			assertEquals(level, Logger.parseLevel(Logger.levelName(level)));
		}
		// Parsing needs exact upper-case names, so "warn" and "" both throw.
		for (String bad : new String[] { "", "warn", "RO" }) {
			try {
				Logger.parseLevel(bad);
				fail(bad);
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void eventsAreWrittenInTheUploadFormat() throws Exception {
		Recorder sink = new Recorder();
		// The header lines follow DEVID, each one ending with ##.
		sink.header = () -> new Vector<>(List.of("admin", "1.0"));
		Vector<LogEvent> events = new Vector<>();
		// Level 3 is written as WARN and 4 as ERROR; a null message is written as NULL, and UTF-8
		// keeps ü unchanged.
		events.add(new LogEvent(12L, 3, TAG, "ü", null));
		events.add(new LogEvent(13L, 4, TAG, null, null));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		sink.writeEvents(events, out);
		assertEquals("DEVID##admin##1.0##\r\nWARN,12,2301,ü##\r\nERROR,13,2301,NULL##\r\n",
				out.toString("UTF-8"));
	}
}

/*
 * Carries one log record: a level, a tag, a message, an optional throwable and a millisecond
 * timestamp that each constructor but the last reads from the clock.
 */
package app.util;

public class LogEvent {
	protected long timestamp;
	protected LogTag tag;
	protected int level;
	protected String message;
	protected Throwable throwable;

	public LogEvent(int level, LogTag tag, String message) {
		timestamp = System.currentTimeMillis();
		this.level = level;
		this.tag = tag;
		this.message = message;
	}

	public LogEvent(int level, LogTag tag, String message, Throwable t) {
		timestamp = System.currentTimeMillis();
		this.level = level;
		this.tag = tag;

		// A message that StringUtils.isNotEmpty rejects is replaced by the throwable's description,
		// so t must then be non-null.
		if (StringUtils.isNotEmpty(message)) {
			this.message = message;
		} else {
			this.message = formatThrowable(t);
		}

		throwable = t;
	}

	/**
	 * t must be non-null, because the message is always derived from it.
	 */
	public LogEvent(int level, LogTag tag, Throwable t) {
		timestamp = System.currentTimeMillis();
		this.level = level;
		this.tag = tag;
		this.message = formatThrowable(t);
		this.throwable = t;
	}

	/**
	 * Keeps the given timestamp and message as passed, with no throwable fallback for an empty
	 * message.
	 */
	public LogEvent(long timestamp, int level, LogTag tag, String message,
			Throwable t) {
		this.timestamp = timestamp;
		this.level = level;
		this.tag = tag;
		this.message = message;
		this.throwable = t;
	}

	/**
	 * Gives the full class name plus the message when present, e.g. "java.io.IOException > disk
	 * full".
	 */
	protected String formatThrowable(Throwable t) {
		StringBuffer ret = new StringBuffer();

		ret.append(t.getClass().getName());

		if (StringUtils.isNotEmpty(t.getMessage())) {
			ret.append(" > ");
			ret.append(t.getMessage());
		}
        
        return ret.toString();
	}

	public Throwable getThrowable() {
		return throwable;
	}

	public int getLevel() {
		return level;
	}

	/**
	 * Logger.levelName throws IllegalArgumentException for levels outside 0–5.
	 */
	public String getLevelName() {
		return Logger.levelName(level);
	}

	public String getMessage() {
		return message;
	}

	public LogTag getTag() {
		return tag;
	}

	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Replaces only the message, leaving the timestamp, tag and throwable unchanged.
	 */
	public void setMessage(String message) {
		this.message = message;
	}
}

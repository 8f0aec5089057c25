/*
 * Packs a node id, the current epoch second and a per-second counter into a 64-bit id; generateId
 * is synchronized, so counter and lastSecond, which it shares with advanceSecond, change under one
 * lock.
 */
package app.util;

public class IdGenerator {
	protected int counter = 0;
	protected int lastSecond = 0;

	protected final int nodeId;
	protected final int counterBits;
	protected final int nodeShift;
	protected final int maxCounter;

	IdGenerator(int nodeId) {
		this(nodeId, 16, 8);
	}

	public IdGenerator(int nodeId, int counterBits, int nodeBits) {
		if (counterBits + nodeBits > 32) {
			throw new IllegalArgumentException("The sum of counter bits and node bits must not exceed 32");
		}

		if (counterBits < 7) {
			throw new IllegalArgumentException("Counter bits must be at least 7");
		}

		this.nodeId = normalizeNodeId(nodeId, nodeBits);
		this.counterBits = counterBits;
		nodeShift = 64 - nodeBits;
		// Equals 2^counterBits - 1, e.g. 65535 for 16 bits.
		maxCounter = (2 << (counterBits - 1)) - 1;
	}

	/**
	 * The defaults place the counter in bits 0–15, the seconds from bit 16 and the node id in bits
	 * 56–63.
	 */
	private long compose(int nodeId, int seconds, int counter) {
		long nodePart = ((long) nodeId) << nodeShift;
		long nodeAndCounter = counter | nodePart;
		long secondsPart = ((long) seconds) & 0xFFFFFFFFFFl;
		return nodeAndCounter | (secondsPart << counterBits);
	}

	private synchronized long generateId() {
		int seconds = advanceSecond();

		if (counter > maxCounter) {
			// Retries every 10 ms, about a second in all, until a new second resets the counter.
			for (int i = 0; i < 105 && counter > maxCounter; i++) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					throw new IllegalStateException("ID generation interrupted");
				}

				seconds = advanceSecond();
			}

			if (counter > maxCounter) {
				throw new IllegalStateException("Counter rewound - duplicate key possibility.");
			}
		}

		return compose(nodeId, seconds, counter);
	}

	private int advanceSecond() {
		int seconds = (int) (System.currentTimeMillis() / 1000);
		if (lastSecond != seconds) {
			lastSecond = seconds;
			// The counter is reset before the increment, so the first id of a second has counter
			// 1.
			counter = 0;
		}

		counter++;
		return seconds;
	}

	public static int normalizeNodeId(int nodeId, int nodeBits) {
		if (nodeBits > 32) {
			throw new IllegalArgumentException("Node ID bits must not exceed 32");
		}

		if (nodeBits < 7) {
			throw new IllegalArgumentException("Node ID bits must be at least 7");
		}

		int shiftBits = 32 - nodeBits;
		// Keeps the low nodeBits - 1 bits, so the result is never negative: with 8 bits, 200
		// becomes 72 and 128 becomes 0.
		return ((nodeId << shiftBits) & 0x7FFFFFFF) >> shiftBits;
	}

	public long nextId() {
		return generateId();
	}

	public long nextUniqueId() {
		return generateId();
	}
}

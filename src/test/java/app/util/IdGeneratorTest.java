/*
 * Tests the id generators: that the registry returns one generator per node, that ids grow and
 * never repeat, and the bit layout of node and seconds.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class IdGeneratorTest {

	@Test
	public void idsAreUniqueAndCarryTheirNode() {
		IdGeneratorRegistry registry = IdGeneratorRegistry.getInstance();
		IdGenerator four = registry.getGenerator(4);
		// The registry hands back the same generator for the same node.
		assertSame(four, registry.getGenerator(4));
		long seconds = System.currentTimeMillis() / 1000;
		Set<Long> ids = new HashSet<>();
		long last = 0;
		for (int i = 0; i < 1000; i++) {
			long id = four.nextId();
			assertTrue(id > last);
			last = id;
			ids.add(id);
			// Ids from node 5 are mixed in, so 2000 distinct ids prove that the two nodes never
			// collide.
			ids.add(registry.getGenerator(5).nextId());
		}
		assertEquals(2000, ids.size());
		// The node sits in the top 8 bits.
		assertEquals(4, last >>> 56);
		// Bits 16 to 55 hold the seconds, which must be within 2 of the time the test started.
		assertTrue(Math.abs(((last >>> 16) & 0xFFFFFFFFFFL) - seconds) <= 2);
	}

	@Test
	public void nodeIdsKeepTheTopBitClearAndBadSizesThrow() {
		// 200 is 0b11001000; clearing its top bit (128) leaves 72.
		assertEquals(72, IdGenerator.normalizeNodeId(200, 8));
		// Even node 255 is normalized, so the id stays positive.
		assertTrue(new IdGenerator(255, 16, 8).nextId() > 0);
		// Each size pair must be rejected with IllegalArgumentException.
		int[][] bad = { { 16, 17 }, { 6, 8 }, { 16, 6 } };
		for (int[] bits : bad) {
			try {
				new IdGenerator(1, bits[0], bits[1]);
				throw new AssertionError(bits[0] + "/" + bits[1]);
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}

package app.util;

import java.util.Hashtable;

public class IdGeneratorRegistry {
	private static final IdGeneratorRegistry INSTANCE = new IdGeneratorRegistry();
	private final Hashtable<Integer, IdGenerator> generators = new Hashtable<Integer, IdGenerator>(10);

	public static IdGeneratorRegistry getInstance() {
		return INSTANCE;
	}

	/**
	 * Keeps one generator per node id as its 8 node bits keep it, so 0 and 128 share one, built
	 * lazily with the default 16 counter and 8 node bits. It is synchronized so concurrent callers
	 * get the same one.
	 */
	public synchronized IdGenerator getGenerator(int nodeId) {
		Integer key = new Integer(IdGenerator.normalizeNodeId(nodeId, 8));
		IdGenerator ret = generators.get(key);

		if (ret == null) {
			ret = new IdGenerator(nodeId);
			generators.put(key, ret);
		}

		return ret;
	}
}

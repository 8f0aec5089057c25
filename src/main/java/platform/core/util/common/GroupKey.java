/*
 * Immutable id and part pair whose text form serves as the key.
 */
package platform.core.util.common;

/**
 * Key of a task group: the group's id and a part number, written as "id:part".
 */
public class GroupKey {

	private final String id;
	private final long part;

	public GroupKey(String id, long part) {
		this.id = id;
		this.part = part;
	}

	@Override
	public String toString() {
		// For example, id "a" and part 3 give "a:3".
		return id + ":" + part;
	}
}

/*
 * A mutable pair of ints that a ToolbarListener receives when its command is picked.
 */
package common.core.android.ui.toolbar;

/**
 * A command of a screen's toolbar: its id and the string id of its title.
 */
public class ToolbarItem {

	public int id;
	public int title;

	public ToolbarItem(int id, int title) {
		this.id = id;
		this.title = title;
	}
}

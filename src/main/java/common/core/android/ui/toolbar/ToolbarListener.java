/*
 * Callback a toolbar owner implements to learn which ToolbarItem the user picked.
 */
package common.core.android.ui.toolbar;

public interface ToolbarListener {

	void onToolbarItemSelected(ToolbarItem item);
}

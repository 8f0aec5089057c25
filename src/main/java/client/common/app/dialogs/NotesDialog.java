/*
 * Lets callers show the notes and choose whether a touch closes them.
 */
package client.common.app.dialogs;

/**
 * A popup of the notes the server gave a task.
 */
public interface NotesDialog {

	void setCloseOnTouch(boolean closeOnTouch);

	void show();
}

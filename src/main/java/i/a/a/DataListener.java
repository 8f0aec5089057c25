package i.a.a;

/**
 * Attached to the data a screen shows (DriveInfoActivity attaches one to a task's repositories),
 * for the time the screen shows it.
 */
public class DataListener {
}

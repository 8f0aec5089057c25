/*
 * It is run with execute(uri). Only the first URI is played, and a URI that RingtoneManager can't
 * resolve is skipped without any sound.
 */
package app.sound;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;

/**
 * Plays a sound given by its URI (such as the default notification sound) once, off the UI thread.
 */
public class NotificationSoundPlayer extends AsyncTask<Uri, Void, Void>
{
    private final Context context;

    public NotificationSoundPlayer(Context context)
    {
        // Only the application context is kept, so the task never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Uri... uris)
    {
        Ringtone ringtone = RingtoneManager.getRingtone(context, uris[0]);
        if (ringtone != null)
        {
            ringtone.play();
        }
        return null;
    }
}

package app.resource.util;

import android.content.res.Resources;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import com.welretix.tms.droid.tasker.FontResIds;
import com.welretix.tms.droid.tasker.TaskerApp;

public class BitmapUtils
{
    private static Typeface typeface;

    /**
     * dp to whole pixels at the display's density.
     */
    public static int dpToPx(float dp)
    {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * The app's text font, roboto_regular.
     */
    public static Typeface getTypeface()
    {
        if (typeface == null)
        {
            typeface = ResourcesCompat.getFont(TaskerApp.getInstance(), FontResIds.roboto_regular);
        }
        return typeface;
    }
}

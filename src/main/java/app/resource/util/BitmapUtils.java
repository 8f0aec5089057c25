package app.resource.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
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

    /**
     * The app drawable drawn into a new bitmap of the size.
     */
    public static Bitmap getScaledBitmap(int drawableRes, int width, int height)
    {
        return toBitmap(TaskerApp.getInstance().getResources().getDrawable(drawableRes), width, height);
    }

    public static Bitmap toBitmap(Drawable drawable, int width, int height)
    {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}

/*
 * Static UI helpers: dp-to-pixel conversion, a lazily loaded app font, a check-box tint, drawing a
 * drawable into a bitmap, and a date picker panel. showDatePicker builds a full-size panel with an
 * OK button and a DatePicker, adds it to the container and sets the activity title. OK writes the
 * picked date and its epoch millis back to the field, removes the panel and restores the earlier
 * title.
 */
package app.resource.util;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.welretix.droid.views.TextInputLayoutTypeFaced;
import com.welretix.droid.views.animation.AnimationEndListener;
import com.welretix.droid.views.animation.AnimationLoader;
import com.welretix.tms.droid.tasker.FontResIds;
import com.welretix.tms.droid.tasker.TaskerApp;

import internal.base.tools.util.DateFormats;

import java.util.Calendar;
import java.util.TimeZone;

public class BitmapUtils
{
    /**
     * Loaded on the first getTypeface call and kept for the life of the process.
     */
    private static Typeface typeface;

    /**
     * The tint of check boxes: blue when checked, grey when not.
     */
    public static final ColorStateList buttonTintList = new ColorStateList(
            new int[][]{{android.R.attr.state_checked}, {}}, new int[]{Color.rgb(0x19, 0x76, 0xD2), Color.GRAY});

    /**
     * dp to whole pixels at the display's density.
     */
    public static int dpToPx(float dp)
    {
        // Uses the system resources' density and rounds. Example: 10 dp at density 2.75 gives
        // 27.5, which rounds to 28.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * The app's text font, roboto_regular.
     */
    public static Typeface getTypeface()
    {
        // The font is looked up once; later calls return the cached Typeface.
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
        // ARGB_8888 keeps transparency; width and height must be positive or createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // setBounds makes the drawable scale to fill the whole bitmap.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Lays a date picker over the container, under the title; OK writes the date into the field
     * (yyyy-MM-dd) with its time in ms as the field's tag. The panel carries its hide animation as
     * its tag (Back plays it), at whose end it leaves the container.
     */
    public static void showDatePicker(final Activity activity, final ViewGroup container, ViewGroup pickLayout,
            TextInputLayoutTypeFaced layout, final TextView field, LayoutInflater inflater, int titleRes)
    {
        // Saved before setTitle(titleRes) replaces it, so that OK can put it back.
        final CharSequence title = activity.getTitle();
        final LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        // Clickable so that taps on the panel do not reach the container's views beneath it.
        panel.setClickable(true);
        // The tag holds the fade-out loader. When the animation ends, the removal is posted to the
        // container's queue, so it runs after the animation callback returns.
        panel.setTag(new AnimationLoader(activity, android.R.anim.fade_out, new AnimationEndListener()
        {
            @Override
            public void onAnimationEnd(Animation animation)
            {
                container.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        container.removeView(panel);
                    }
                });
            }
        }));
        final DatePicker picker = new DatePicker(activity);
        // Only a Long tag, as OK stores one, presets the picker; otherwise it starts at its own
        // default date.
        if (field.getTag() instanceof Long)
        {
            Calendar date = Calendar.getInstance();
            date.setTimeInMillis((Long) field.getTag());
            picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        }
        Button ok = new Button(activity);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Calendar date = Calendar.getInstance();
                // clear drops the current time fields, so the stored millis are midnight of the
                // picked day in the default zone.
                date.clear();
                date.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                field.setText(DateFormats.formatDate(date.getTime(), TimeZone.getDefault()));
                field.setTag(date.getTimeInMillis());
                // OK removes the panel at once, without the fade animation.
                container.removeView(panel);
                activity.setTitle(title);
            }
        });
        // The button is added before the picker, so it sits above it in the vertical panel.
        panel.addView(ok);
        panel.addView(picker);
        container.addView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activity.setTitle(titleRes);
    }
}

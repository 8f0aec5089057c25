/*
 * Runs as a single Robolectric test that starts the stub server, writes its address into the
 * server settings and drives the app's activities one after another. It then walks the last
 * screen's view tree twice: once to print texts and once to paint. Both walks skip any view that
 * shown rejects, so a hidden or zero-size view hides its whole subtree from the output and from
 * the picture. paint resolves colours through colorOf and fills through fill, drawing parents
 * before children so that later views cover earlier ones.
 */
package com.welretix.tms.droid.tasker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.DrawableWrapper;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.resource.StringResources;

import com.google.android.material.shape.MaterialShapeDrawable;
import com.welretix.droid.settings.ServerSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import server.StubServer;

/**
 * The start command (README: mvn -B -Pstart test), with Robolectric as the host. It starts the server
 * stand-in on a free local port, points the app's base URL at it, starts the manifest's launcher
 * activity and follows the screens it hands on to until one stays, then prints the texts that screen
 * shows and writes a sketch of it (backgrounds, icons, texts) to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Port 0 lets the server choose a free port, which getPort reads back; both directories
        // are relative to the working directory.
        StubServer server = new StubServer(0, new File("stubs/server"), new File("target/server-store")).start();
        try {
            // The base URL must be written before the first activity is built, so that every
            // screen's requests go to this server.
            ServerSettings.getInstance().putString(StringResources.pref_url_base_id,
                    "http://localhost:" + server.getPort() + "/");
            Context app = RuntimeEnvironment.getApplication();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity screen = null;
            while (intent != null) {
                // asSubclass throws ClassCastException if the started component is not an
                // Activity.
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                // setup drives the activity through create, start and resume and makes it visible.
                screen = Robolectric.buildActivity(type, intent).setup().get();
                // Running the posted main-looper tasks lets a screen finish or start the next one
                // before the check below.
                shadowOf(Looper.getMainLooper()).idle();
                // A finishing screen hands on to the activity it started, and
                // getNextStartedActivity consumes that intent. A screen that stays open, or that
                // finishes without starting anything, ends the loop and becomes the one shown.
                intent = screen.isFinishing() ? shadowOf(screen).getNextStartedActivity() : null;
            }
            // The decor view covers the window background as well as all of the content.
            View root = screen.getWindow().getDecorView();
            System.out.println("Screen: " + screen.getClass().getName());
            printTexts(root);
            // The image takes the decor view's laid-out size; a zero width or height makes
            // BufferedImage throw.
            BufferedImage image = new BufferedImage(root.getWidth(), root.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            // A TYPE_INT_RGB image starts black, so the white fill gives unpainted areas a white
            // background.
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            paint(g, root, 0, 0);
            File png = new File("target/screen.png");
            ImageIO.write(image, "png", png);
            System.out.println("Picture: " + png.getAbsolutePath());
        } finally {
            // The server is stopped even when building a screen or writing the picture throws.
            server.stop();
        }
    }

    static boolean shown(View view) {
        // GONE, INVISIBLE and zero-size views fail this check, and both walks return before
        // reaching their children.
        return view.getVisibility() == View.VISIBLE && view.getWidth() > 0 && view.getHeight() > 0;
    }

    static String textOf(TextView view) {
        // Falls back to the hint when the text is empty; a missing hint gives "".
        CharSequence text = view.getText().length() > 0 ? view.getText() : view.getHint();
        return text == null ? "" : text.toString().trim();
    }

    /**
     * Prints depth-first in child order, indented by two spaces, and skips views whose text and
     * hint are both empty.
     */
    static void printTexts(View view) {
        if (!shown(view)) {
            return;
        }
        if (view instanceof TextView && !textOf((TextView) view).isEmpty()) {
            System.out.println("  " + textOf((TextView) view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            printTexts(((ViewGroup) view).getChildAt(i));
        }
    }

    /**
     * Returns the ARGB colour a drawable fills with, or null when none can be read. A null
     * drawable matches no branch and gives null, and a GradientDrawable without a solid colour
     * falls through to the checks below.
     */
    static Integer colorOf(Drawable drawable) {
        if (drawable instanceof ColorDrawable) {
            return ((ColorDrawable) drawable).getColor();
        }
        if (drawable instanceof GradientDrawable && ((GradientDrawable) drawable).getColor() != null) {
            return ((GradientDrawable) drawable).getColor().getDefaultColor();
        }
        if (drawable instanceof MaterialShapeDrawable && ((MaterialShapeDrawable) drawable).getFillColor() != null) {
            return ((MaterialShapeDrawable) drawable).getFillColor().getDefaultColor();
        }
        // Wrappers, layers and state lists: the colour of what they draw first.
        if (drawable instanceof DrawableWrapper) {
            return colorOf(((DrawableWrapper) drawable).getDrawable());
        }
        if (drawable instanceof LayerDrawable && ((LayerDrawable) drawable).getNumberOfLayers() > 0) {
            return colorOf(((LayerDrawable) drawable).getDrawable(0));
        }
        // For a state list, getCurrent is the drawable chosen for the current state.
        return drawable instanceof DrawableContainer ? colorOf(drawable.getCurrent()) : null;
    }

    static void fill(Graphics2D g, Integer color, int x, int y, int width, int height) {
        if (color != null) {
            // The alpha channel is kept, so a semi-transparent colour blends over whatever was
            // painted before it.
            g.setColor(new Color(color, true));
            g.fillRect(x, y, width, height);
        }
    }

    static void paint(Graphics2D g, View view, int x, int y) {
        if (!shown(view)) {
            return;
        }
        Integer background = colorOf(view.getBackground());
        // When the background's own colour can't be read, a tint is used for the view's current
        // state; the default 0 is fully transparent, so the fill then shows nothing.
        if (background == null && view.getBackground() != null && view.getBackgroundTintList() != null) {
            background = view.getBackgroundTintList().getColorForState(view.getDrawableState(), 0);
        }
        fill(g, background, x, y, view.getWidth(), view.getHeight());
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            Integer color = colorOf(((ImageView) view).getDrawable());
            // An image whose colour is unknown is drawn as a light gray box over the whole view.
            fill(g, color != null ? color : Color.LIGHT_GRAY.getRGB(), x, y, view.getWidth(), view.getHeight());
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // The hint colour is used when the text is empty, matching the text that textOf picks.
            g.setColor(new Color(text.getText().length() > 0 ? text.getCurrentTextColor() : text.getCurrentHintTextColor(), true));
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.round(text.getTextSize())));
            // Before layout getBaseline is not positive, so the text size is used instead; for
            // example, 14 px text is drawn 14 px below the view's top.
            int baseline = text.getBaseline() > 0 ? text.getBaseline() : Math.round(text.getTextSize());
            // The first line's left edge reflects gravity such as centring; a hint has no layout
            // line, so it starts at 0.
            int left = text.getLayout() != null && text.getText().length() > 0 ? Math.round(text.getLayout().getLineLeft(0)) : 0;
            g.drawString(textOf(text), x + text.getTotalPaddingLeft() + left, y + baseline);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            // The child's origin is the parent's origin plus its left and top and its rounded
            // translation, minus the parent's scroll. For example, a parent at (0,100) with
            // scrollY 50 and a child at left 16, top 8 with translationX 4.6 gives (21,58).
            paint(g, child, x + child.getLeft() + Math.round(child.getTranslationX()) - view.getScrollX(),
                    y + child.getTop() + Math.round(child.getTranslationY()) - view.getScrollY());
        }
    }
}

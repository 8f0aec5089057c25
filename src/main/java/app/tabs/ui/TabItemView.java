/*
 * Builds one bottom-bar tab: a vertical column with a badge-capable icon button on top and an
 * auto-sized text label below. The icon is either badgeView, the plain icon, or badgeButton, a
 * second button created for numeric badges. setNumbersBadgeImage swaps between the two and keeps
 * the label last. setLabelShown resizes the icons and shows or hides the label, and
 * setTabItemSelected tints the icons and recolors the label. A view built with icon -1 or a null
 * label has no children and only fills space, so these methods must not be called on it.
 */
package app.tabs.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.main.ui.ColorRes;
import app.resource.DimenIds;
import app.resource.StringResources;

import com.welretix.droid.views.BadgeImageButton;
import com.welretix.droid.views.TextViewTypeFaced;

import java.util.Locale;

public class TabItemView extends LinearLayout {
    /**
     * True under a right-to-left default locale; the badge is then drawn on the icon's left side
     * instead of its right.
     */
    boolean rightToLeft;
    BadgeImageButton badgeView;
    /**
     * Null except while numeric badges are shown; setNumbersBadgeImage(true) creates it and
     * setNumbersBadgeImage(false) clears it.
     */
    BadgeImageButton badgeButton;
    TextViewTypeFaced label;
    /**
     * Kept so setNumbersBadgeImage can build badgeButton from the same drawable and size it the
     * same way.
     */
    int iconRes;
    /**
     * Label width in pixels, measured once in the constructor and never updated when the text size
     * changes.
     */
    int textWidth;

    /**
     * @param context the given context.
     * @param labelText the text value for the label.
     * @param tabChildIconIdentifier the icon used for the label.
     */
    @SuppressLint("RestrictedApi")
    public TabItemView(Context context, String labelText, int tabChildIconIdentifier) {
        super(context);
        iconRes = tabChildIconIdentifier;

        setOrientation(VERTICAL);
        // Weight 1 gives every tab, including an empty slot, an equal share of the parent row's
        // width.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0F));
        // An empty slot stops here: it gets no badgeView or label and is not clickable.
        if (tabChildIconIdentifier == -1 || labelText == null) return;

        setClickable(true);
        int padding = getResources().getDimensionPixelSize(DimenIds.tabs_padding);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            rightToLeft = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
        } else {
            rightToLeft = false;
        }
        // LayoutParams receives viewHeight then viewWidth, so the button is as wide as the
        // drawable's intrinsic width and as tall as its intrinsic height, until setLabelShown
        // replaces these params.
        int viewWidth = this.getResources().getDrawable(iconRes).getIntrinsicHeight();
        int viewHeight = this.getResources().getDrawable(iconRes).getIntrinsicWidth();
        badgeView = new BadgeImageButton(this.getContext(), iconRes, -1, true);
        LayoutParams layoutParams = new LayoutParams(viewHeight, viewWidth);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        badgeView.setLayoutParams(layoutParams);
        setPadding(0, padding, 0, 0);
        badgeView.setClickable(false);
        badgeView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The badge starts with empty text; TabManagerView turns it on with setDrawBadge and a
        // text when needed.
        badgeView.setBadgeText("");
        badgeView.setBadgeColor(Color.RED);
        badgeView.setBadgeTextColor(Color.WHITE);
        if (rightToLeft) {
            badgeView.setBadgeOnRightSide(false);
        } else {
            badgeView.setBadgeOnRightSide(true);
        }
        // Clipping is off so the badge can extend past the icon's and this view's bounds.
        setClipChildren(false);
        setClipToPadding(false);
        badgeView.setClipToOutline(false);
        addView(badgeView);
        label = new TextViewTypeFaced(this.getContext(), StringResources.roboto_regular);
        label.setText(labelText);
        Rect bounds = new Rect();
        Paint textPaint = label.getPaint();
        // The width is measured with the label's initial paint, before auto-sizing is configured,
        // so it reflects the default text size rather than the auto-sized one.
        textPaint.getTextBounds(label.getText().toString(), 0, label.getText().length(), bounds);
        textWidth = bounds.width();
        label.setGravity(Gravity.CENTER_HORIZONTAL);
        // Auto-sizing scales the text uniformly between 4 and 24 dp in 1 dp steps to fit the
        // label's space.
        label.setAutoSizeTextTypeUniformWithConfiguration(4, 24, 1, TypedValue.COMPLEX_UNIT_DIP);
        label.setPadding(0, padding, 0, padding);
        label.setTextColor(Color.parseColor("#798c97"));
        label.setClickable(false);
        addView(label);
    }

    /**
     * @param width the width to compare against
     * @return whether the label's text width is larger than the given width
     */
    public boolean isTextWiderThan(int width) {
        return textWidth > width;
    }

    /**
     * setLabelShown adjusts the gravity, layout, and dimensions of the tab layout.
     *
     * @param labelShown true shows the label below the icon; false hides the label and centers the icon with margins
     */
    public void setLabelShown(boolean labelShown) {
        int padding = getResources().getDimensionPixelSize(DimenIds.tabs_padding);
        // The icon size is two thirds of (two thirds of the bar height minus three paddings); with
        // a 96 px bar and 8 px padding: (64 - 24) * 2 / 3 = 26 px.
        int measure = (getResources().getDimensionPixelSize(DimenIds.tabs_manager_height) * 2 / 3 - padding * 3);
        measure = measure * 2 / 3;
        LayoutParams layoutParams;

        if (labelShown) {
            layoutParams = new LayoutParams(measure, measure);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams.weight = 1.0F;
            layoutParams.setMargins(0, 0, 0, 0);
            setPadding(0, padding, 0, 0);
            label.setVisibility(View.VISIBLE);
        } else {
            layoutParams = new LayoutParams(measure, measure);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams.weight = 1.0F;
            // The params already hold 26 px; measure is reused for top and bottom margins of 45
            // percent (26 * 45 / 100 = 11 px) that center the icon once the label is gone.
            measure = measure * 45 / 100;
            layoutParams.setMargins(0, measure, 0, measure);
            setPadding(0, 0, 0, padding);
            label.setVisibility(View.GONE);
        }
        // The same LayoutParams object goes to both icons; only one of them is attached at a time.
        badgeView.setLayoutParams(layoutParams);

        // badgeButton is null unless numeric badges are shown; the call then throws, the catch
        // ignores it, and only badgeView is resized.
        try {
            badgeButton.setLayoutParams(layoutParams);
        } catch (Exception e) {}
    }

    public void setImageButtonIcon(int resource) {
        badgeView.setImageResource(resource);
    }

    /**
     * setNumbersBadgeImage swaps the tab icon between the numbers badge button and the plain badge icon.
     *
     * @param showNumbers true shows the numbers badge button, false restores the plain icon
     */
    public void setNumbersBadgeImage(boolean showNumbers) {
        if (showNumbers) {
            // When numbers are already shown, the method returns before touching any view, so
            // repeated calls keep one button and one label.
            if (badgeButton != null) return;
            // Removing all children drops the label too; the label is re-added at the end so it
            // stays below the icon.
            removeAllViews();
            int padding = getResources().getDimensionPixelSize(DimenIds.tabs_padding);
            int viewWidth = this.getResources().getDrawable(iconRes).getIntrinsicHeight();
            int viewHeight = this.getResources().getDrawable(iconRes).getIntrinsicWidth();
            badgeButton = new BadgeImageButton(this.getContext(), iconRes, -1, true);
            LayoutParams layoutParams = new LayoutParams(viewHeight, viewWidth);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            badgeButton.setLayoutParams(layoutParams);
            // A negative top padding pulls the numbers button up by one padding, where the plain
            // icon uses a positive one.
            setPadding(0, -padding, 0, 0);
            badgeButton.setClickable(false);
            badgeButton.setBadgeText("");
            badgeButton.setBadgeColor(Color.RED);
            badgeButton.setBadgeTextColor(Color.WHITE);
            setClipChildren(false);
            setClipToPadding(false);
            badgeButton.setClipToOutline(false);
            badgeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (rightToLeft) {
                badgeButton.setBadgeOnRightSide(false);
            } else {
                badgeButton.setBadgeOnRightSide(true);
            }
            addView(badgeButton);
        } else {
            // This also works when badgeButton is already null; badgeView is reattached with the
            // layout params it last had.
            removeAllViews();
            badgeButton = null;
            addView(badgeView);
        }
        addView(label);
    }

    /**
     * setTabItemSelected sets isSelected and changes icon tint as well as text color based on the given value.
     *
     * @param isSelected does the given view need a selection response or not
     */
    public void setTabItemSelected(boolean isSelected) {
        // Needs label and badgeView, so only non-empty tabs may be passed. The blue matches the
        // floating button's fill and the gray matches the label's initial color.
        setSelected(isSelected);
        if (isSelected) {
            if (badgeButton != null) {
                badgeButton.setTint(Color.parseColor("#008EF4"));
            }
            badgeView.setTint(Color.parseColor("#008EF4"));
            label.setTextColor(getResources().getColor(ColorRes.tabs_item_selected));
        } else {
            if (badgeButton != null) {
                badgeButton.setTint(Color.parseColor("#798C97"));
            }
            badgeView.setTint(Color.parseColor("#798C97"));
            label.setTextColor(getResources().getColor(ColorRes.tabs_item_deselected));
        }
    }
}

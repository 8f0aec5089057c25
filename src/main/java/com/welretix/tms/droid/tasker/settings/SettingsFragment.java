/*
 * Builds the settings screen in code inside an inflated root layout: a header card with logo, user
 * name and last login, a sync card, and a scrolling menu with GPS, management, about, contact and
 * logout rows. Each menu row expands in place to show a sub-panel, and expanding one collapses any
 * other open section by invoking that section's own click listener. A tap on the sync card asks
 * the host activity to begin a sync and runs a rotating icon animation until setSyncStatus reports
 * a result. The host activity must be a SettingsActivity2, which supplies sync state, feature
 * flags, status texts, logout and fragment navigation.
 */
package com.welretix.tms.droid.tasker.settings;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.transition.TransitionInflater;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.resource.LogoRes;
import app.resource.StringResources;
import app.helpers.AppInfo;
import app.resource.util.BitmapUtils;
import app.session.AppSessionHolder;
import lib.common.geo.location.priority.LocationPriority;

import gps.core.track.fix.LayerEvent;
import gps.core.track.fix.LocationFix;
import app.util.DecimalFormatter;

import com.welretix.droid.settings.ServerSettings;
import com.welretix.droid.views.ImageViewButton;
import com.welretix.droid.views.TextViewTypeFaced;
import com.welretix.tms.droid.tasker.ColorRes;
import com.welretix.tms.droid.tasker.DimenRes;
import com.welretix.tms.droid.tasker.DrawableRes;
import com.welretix.tms.droid.tasker.LayoutRes;
import com.welretix.tms.droid.tasker.SlideResIds;
import com.welretix.tms.droid.tasker.StringIds;
import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.ViewIds;
import com.welretix.tms.droid.tasker.popups.ConfirmDialog;
import com.welretix.tms.droid.tasker.flow.SendStatusFlags.FlowState;
import com.welretix.tms.droid.tasker.flow.store.FlowStore;
import com.welretix.tms.droid.tasker.gis.GpsAccuracy;
import com.welretix.tms.droid.tasker.gis.LocationCallback;
import com.welretix.tms.droid.tasker.management.AddLocationActivity;
import com.welretix.tms.droid.tasker.views.DrawerItemView;

import java.util.Locale;

/**
 * Keeps every view it builds in a field so the host activity can update the screen after
 * onViewCreated through setSyncStatus, setSyncErrorVisible, setGpsErrorVisible and
 * refreshSentStatus. The four expanded flags record which menu section is open; each expand branch
 * calls collapseOtherSections, so at most one section stays open.
 */
public class SettingsFragment extends Fragment {
    /**
     * The inflated root from the layout file; onViewCreated appends the header row, the sync card
     * and the menu container to it in that order, which is their order on screen.
     */
    private LinearLayout rootLayout;
    private LinearLayout headerRow;
    private LinearLayout headerCard;
    private LinearLayout logoLayout;
    private LinearLayout headerTextLayout;
    private LinearLayout menuContainer;
    /**
     * Scroll container around menuItems, so the menu can scroll when an expanded section makes it
     * taller than the space left under the two cards.
     */
    private ScrollView menuScroll;
    private LinearLayout menuItems;
    private LinearLayout syncContainer;
    private LinearLayout syncCard;
    private LinearLayout syncIconLayout;
    private LinearLayout syncTextLayout;
    private LinearLayout syncProgressLayout;

    private LinearLayout gpsRow;
    /**
     * Assigned by createGpsMenuRow; it is null until onViewCreated has built the GPS row, which is
     * why setGpsErrorVisible checks it before use.
     */
    private LinearLayout gpsErrorLayout;
    private LinearLayout managementRow;

    private LinearLayout contactRow;
    private LinearLayout aboutRow;

    /**
     * The GPS detail panel and its four label/value rows are created once per view build and
     * reused on every expand: buildGpsDetails adds children to them and clearGpsDetailViews
     * empties them again, because a view that still has a parent cannot be added to another one.
     */
    LinearLayout gpsDetailLayout;
    LinearLayout locationNameRow;
    LinearLayout locationValueLayout;
    LinearLayout locationLabelLayout;

    /**
     * the inside layout
     */
    LinearLayout insideRow;
    LinearLayout insideValueLayout;
    LinearLayout insideLabelLayout;
    /**
     * the accuracy layout
     */
    LinearLayout accuracyRow;
    LinearLayout accuracyValueLayout;
    LinearLayout accuracyLabelLayout;
    /**
     * the satellites layout
     */
    LinearLayout satellitesRow;
    LinearLayout satellitesValueLayout;
    LinearLayout satellitesLabelLayout;

    /**
     * Four display strings from getLocationDetails in a fixed order: location name, inside yes/no,
     * accuracy summary, satellite count. buildGpsDetails reads them by index 0 to 3.
     */
    String[] locationDetails;
    /**
     * Created anew on every GPS expand and started there; it is stopped on collapse, or in
     * onDestroyView when the view goes away while the section is open.
     */
    LocationCallback locationCallBack;
    /**
     * Width in pixels of the GPS row's arrow column, read by a posted runnable in
     * createGpsMenuRow; buildGpsDetails halves it to place the value texts.
     */
    int chevronWidth;


    ImageView logoImage;
    /**
     * Header texts: the user name comes from the session and the last-login line from shared
     * preferences, both set once when the view is built.
     */
    private TextViewTypeFaced userNameText;
    private TextViewTypeFaced lastLoginText;
    /**
     * Public so the host activity can reach it. It is built on every view build, but it sits
     * inside the sync card only while a sync error is shown.
     */
    public DrawerItemView syncErrorView;
    /**
     * Right-to-left flag taken from the default locale in onViewCreated; it mirrors margins,
     * paddings and gravities in every row built afterwards.
     */
    boolean rtl;
    /**
     * Set when the activity's sync state is 103 at view creation; it shows the GPS error icon and
     * makes buildGpsDetails paint the accuracy row in the error color.
     */
    boolean gpsAlert = false;

    /**
     * Sync card views that startSyncAnimation and setSyncStatus change: the icon rotates and the
     * progress bar takes the place of the status text while a sync runs.
     */
    ImageView resyncIcon;
    ProgressBar syncProgressBar;
    TextViewTypeFaced syncStatusText;
    /**
     * Counters filled by hasPendingItems and read by getSentSummary. The pending counts are unsent
     * items; the totals add sent and sending items to them.
     */
    int pendingFlowCount, pendingImageCount, totalFlowCount, totalImageCount;
    TextViewTypeFaced pendingSentText;
    /**
     * The last toast shown by showToast, kept so the next call can cancel it before showing a new
     * one.
     */
    Toast toast;
    /**
     * Derived from the sync state codes 101, 102 and 104; it picks the sync icon column weight and
     * decides whether the error view is added to the card when it is built.
     */
    boolean errorVisibleAtStart = false; // error state at activity start state
    /**
     * Set by setSyncStatus and cleared when a tap starts a new sync; the animation loop in
     * startSyncAnimation reads it on each tick to decide whether to stop.
     */
    boolean syncReported = false;

    boolean gpsExpanded = false; // state of gps expansion
    boolean managementExpanded = false; // state of management expansion
    boolean aboutExpanded = false; // state of about expansion
    boolean contactExpanded = false; // state of contact expansion

    private LinearLayout logoutRow;
    private LinearLayout logoutIconLayout;
    private LinearLayout logoutTextLayout;
    /**
     * Feature flags from the activity: index 0 enables the add-location entry and index 1 the map
     * layers entry. The management row is hidden when both are false.
     */
    boolean[] menuEnabled;

    /**
     * Builds one collapsible menu row: a vertical outer layout and, on its first line, three
     * columns for icon, title and arrow. Returns {outer row, arrow column, icon column, title
     * column}; the click listeners in onViewCreated replace the contents of indexes 1 to 3 by
     * position, so this order must stay as it is.
     */
    public LinearLayout[] createMenuRow(int drawable,int drawableS,int label)
    {
        // rowLayout
        LinearLayout layout = new LinearLayout(getContext());
        // Vertical so that a submenu added later by a click listener appears below the icon, title
        // and arrow line.
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.TRANSPARENT);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        int padding = getResources().getDimensionPixelSize(DimenRes.min_padding);
        int verticalPadding = BitmapUtils.dpToPx(15.0f);
        layout.setPadding(padding,verticalPadding,padding,verticalPadding);
        // Only the outer row is clickable; the inner layouts and views are set non-clickable, so a
        // tap anywhere on the line reaches the row's click listener.
        layout.setClickable(true);
        // The transition animates children being added to or removed from the row;
        // collapseOtherSections removes it for a moment so that a forced collapse happens without
        // animation.
        LayoutTransition layoutTransition = new LayoutTransition();
        layout.setLayoutTransition(layoutTransition);

        LinearLayout childContainer = new LinearLayout(getContext());
        childContainer.setOrientation(LinearLayout.HORIZONTAL);
        childContainer.setBackgroundColor(Color.TRANSPARENT);
        childContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        childContainer.setClickable(false);


        // icon layout
        LinearLayout layout_row1 = new LinearLayout(getContext());
        layout_row1.setBackgroundColor(Color.TRANSPARENT);
        // All three columns use MATCH_PARENT widths with weights 3, 1 and 3, and LinearLayout then
        // gives a larger weight a smaller share. For inner width W each starts at W, the excess W
        // - 3W = -2W is split by weight, so the icon and arrow columns get W - 6W/7 = W/7 and the
        // title W - 2W/7 = 5W/7.
        LinearLayout.LayoutParams params_row1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 3);
        if (rtl) {
            // The 12 is in raw pixels, not dp. On right-to-left layouts the icon sits on the
            // right, so the gap to the title moves to its left side.
            params_row1.leftMargin = 12;
        } else {
            params_row1.rightMargin = 12;
        }
        layout_row1.setLayoutParams(params_row1);
        layout_row1.setClickable(false);

        // menu icon
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(drawable);
        icon.setClickable(false);
        // The gravity is set on the same params object already given to layout_row1 and then
        // reused for both icons, so all three views carry it.
        params_row1.gravity = Gravity.CENTER;
        icon.setLayoutParams(params_row1);

        ImageView icon_selected = new ImageView(getContext());
        icon_selected.setImageResource(drawableS);
        icon_selected.setClickable(false);
        // The selected icon starts hidden; the expand and collapse branches do not toggle it but
        // replace the whole icon column content instead.
        icon_selected.setVisibility(View.GONE);
        icon_selected.setLayoutParams(params_row1);

        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        icon_selected.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        layout_row1.addView(icon);
        layout_row1.addView(icon_selected);


        // title layout
        LinearLayout layout_row2 = new LinearLayout(getContext());
        layout_row2.setBackgroundColor(Color.TRANSPARENT);
        layout_row2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        layout_row2.setClickable(false);
        // Collapsed rows use the roboto_regular typeface; the expand branches swap the title for a
        // roboto_medium one and the collapse branches swap it back.
        TextViewTypeFaced title = new TextViewTypeFaced(getContext(), StringResources.roboto_regular);
        title.setText(label);
        title.setClickable(false);
        layout_row2.addView(title);

        // arrow layout
        LinearLayout layout_row3 = new LinearLayout(getContext());
        layout_row3.setBackgroundColor(Color.TRANSPARENT);
        layout_row3.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 3));
        layout_row3.setClickable(false);
        ImageView chevron = new ImageView(getContext());
        chevron.setImageResource(DrawableRes.ic_expand_chevron);
        LinearLayout.LayoutParams params_chevron = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params_chevron.gravity = Gravity.CENTER;

        // The arrow keeps padding * 2 between itself and the title, on the left for left-to-right
        // layouts and on the right for right-to-left ones.
        if (rtl) {
            params_chevron.setMargins(0,0,padding * 2, 0);
        } else {
            params_chevron.setMargins(padding * 2,0,0, 0);
        }
        chevron.setLayoutParams(params_chevron);
        chevron.setClickable(false);
        layout_row3.addView(chevron);

        childContainer.addView(layout_row1);
        childContainer.addView(layout_row2);
        childContainer.addView(layout_row3);
        layout.addView(childContainer);
        return new LinearLayout[]{layout, layout_row3, layout_row1, layout_row2};
    }

    /**
     * Same structure as createMenuRow plus an error column between title and arrow, with weights
     * 2, 1, 2 and 2. For inner width W the excess W - 4W = -3W gives each weight-2 column W - 6W/7
     * = W/7 and the title W - 3W/7 = 4W/7. It also assigns gpsErrorLayout and, later,
     * chevronWidth, so it must run before setGpsErrorVisible and buildGpsDetails can use them.
     */
    public LinearLayout[] createGpsMenuRow(int drawable,int drawableS,int label) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.TRANSPARENT);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        int padding = getResources().getDimensionPixelSize(DimenRes.min_padding);
        int verticalPadding = BitmapUtils.dpToPx(15.0f);
        layout.setPadding(padding, verticalPadding, padding, verticalPadding);
        layout.setClickable(true);
        LayoutTransition layoutTransition = new LayoutTransition();
        layout.setLayoutTransition(layoutTransition);

        LinearLayout childContainer = new LinearLayout(getContext());
        childContainer.setOrientation(LinearLayout.HORIZONTAL);
        childContainer.setBackgroundColor(Color.TRANSPARENT);
        childContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        childContainer.setClickable(false);


        // icon layout
        LinearLayout layout_row1 = new LinearLayout(getContext());
        layout_row1.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams params_row1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 2);
        if (rtl) {
            params_row1.leftMargin = 12;
        } else {
            params_row1.rightMargin = 12;
        }
        layout_row1.setLayoutParams(params_row1);
        layout_row1.setClickable(false);

        // menu icon
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(drawable);
        icon.setClickable(false);
        params_row1.gravity = Gravity.CENTER;
        icon.setLayoutParams(params_row1);

        ImageView icon_selected = new ImageView(getContext());
        icon_selected.setImageResource(drawableS);
        icon_selected.setClickable(false);
        icon_selected.setVisibility(View.GONE);
        icon_selected.setLayoutParams(params_row1);

        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        icon_selected.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        layout_row1.addView(icon);
        layout_row1.addView(icon_selected);


        // title layout
        LinearLayout layout_row2 = new LinearLayout(getContext());
        layout_row2.setBackgroundColor(Color.TRANSPARENT);
        layout_row2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        layout_row2.setClickable(false);
        TextViewTypeFaced title = new TextViewTypeFaced(getContext(), StringResources.roboto_regular);
        title.setText(label);
        title.setClickable(false);
        layout_row2.addView(title);

        // error layout
        gpsErrorLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams errorParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,2);
        gpsErrorLayout.setLayoutParams(errorParams);
        gpsErrorLayout.setBackgroundColor(Color.TRANSPARENT);
        gpsErrorLayout.setVisibility(View.INVISIBLE);
        ImageView error = new ImageView(getContext());
        error.setImageResource(DrawableRes.ic_error_general);
        LinearLayout.LayoutParams errorImageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // END combined with CENTER_VERTICAL puts the icon next to the arrow column for both layout
        // directions, since END follows the layout direction.
        errorImageParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        error.setLayoutParams(errorImageParams);
        gpsErrorLayout.addView(error);
        // Setting a click listener makes the error icon clickable, so a tap on it opens the status
        // dialog instead of toggling the GPS section. The host activity must be a
        // SettingsActivity2 with a gpsStatusController.
        gpsErrorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows a one-button dialog titled with the GPS icon title and carrying the error
                // text from the activity's gpsStatusController; both listener callbacks are empty,
                // so nothing else happens when it is closed.
                ConfirmDialog.showWithoutCancel((SettingsActivity2)getActivity(), getResources().getString(StringIds.gps_icon_title), ((SettingsActivity2)getActivity()).gpsStatusController.getErrorText(), StringIds.close, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                    }
                    @Override
                    public void onCanceled() {
                    }
                });
            }
        });

        // arrow layout
        LinearLayout layout_row3 = new LinearLayout(getContext());
        layout_row3.setBackgroundColor(Color.TRANSPARENT);
        layout_row3.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 2));
        layout_row3.setClickable(false);
        ImageView chevron = new ImageView(getContext());
        chevron.setImageResource(DrawableRes.ic_expand_chevron);
        LinearLayout.LayoutParams params_chevron = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params_chevron.gravity = Gravity.CENTER;

        if (rtl) {
            params_chevron.setMargins(0, 0, padding * 2, 0);
        } else {
            params_chevron.setMargins(padding * 2, 0, 0, 0);
        }
        chevron.setLayoutParams(params_chevron);
        chevron.setClickable(false);
        layout_row3.addView(chevron);

        //gets the chevron width after screen draw
        layout_row3.post(new Runnable() {
            @Override
            public void run() {
                // The runnable runs later on the main thread through the view's queue;
                // chevronWidth holds whatever width the arrow column has at that moment and is
                // shared with buildGpsDetails.
                chevronWidth = layout_row3.getWidth();
            }
        });

        childContainer.addView(layout_row1);
        childContainer.addView(layout_row2);
        childContainer.addView(gpsErrorLayout);
        childContainer.addView(layout_row3);
        layout.addView(childContainer);
        return new LinearLayout[]{layout, layout_row3, layout_row1, layout_row2};
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The slide transition plays when this fragment leaves the screen, for example when the
        // map layers fragment is shown in its place.
        setExitTransition(TransitionInflater.from(getActivity()).inflateTransition(SlideResIds.slide_right));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the empty root layout; every visible element is created in code in
        // onViewCreated.
        return inflater.inflate(LayoutRes.fragment_settings, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The rows are built collapsed with the next view, so an open GPS section's fixes end here.
        if (gpsExpanded) {
            locationCallBack.stop();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The instance is shown again after the map layers settings: its rows are built collapsed.
        gpsExpanded = managementExpanded = aboutExpanded = contactExpanded = false;

        // the rootLayout = vertical layout with rows
        rootLayout = view.findViewById(ViewIds.fragment_settings_layout);
        // setLayoutParams replaces any params the layout file gave the root, making it fill its
        // parent.
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        rootLayout.setBackgroundColor(getResources().getColor(ColorRes.mbg_500));

        // rtl
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                rtl = true;
            } else {
                rtl = false;
            }
        } else {
            rtl = false;
        }

        // paddings
        int minPadding = getResources().getDimensionPixelSize(DimenRes.min_padding);
        int onePaddingNumber = BitmapUtils.dpToPx(12.0f);
        // the first row = userName
        // the user row layout
        headerRow = new LinearLayout(getContext());
        headerRow.setOrientation(LinearLayout.HORIZONTAL);
        headerRow.setBackgroundColor(Color.TRANSPARENT);
        headerRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        headerRow.setClickable(false);

        // the user card layout
        headerCard = new LinearLayout(getContext());
        LinearLayout.LayoutParams params_headerCard = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins on the left, top and right only, so stacked cards are separated by the top
        // margin of the card below.
        params_headerCard.setMargins(minPadding,minPadding,minPadding,0);
        headerCard.setLayoutParams(params_headerCard);
        headerCard.setOrientation(LinearLayout.HORIZONTAL);
        headerCard.setBackgroundColor(getResources().getColor(ColorRes.app_white));
        headerCard.setClickable(false);
        headerCard.setPadding(0,onePaddingNumber,0, onePaddingNumber);
        // setBackgroundResource replaces the plain color set a few lines above with the rounded
        // white drawable.
        headerCard.setBackgroundResource(DrawableRes.rounded_white_bg_small_radius);

        // the logo layout
        logoLayout = new LinearLayout(getContext());
        // Logo weight 4 and text weight 1, both MATCH_PARENT: the excess W - 2W = -W gives the
        // logo column W - 4W/5 = W/5 and the text column W - W/5 = 4W/5.
        LinearLayout.LayoutParams params_logoLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,4);
        logoLayout.setLayoutParams(params_logoLayout);
        logoLayout.setPadding(onePaddingNumber,0,onePaddingNumber,0);

        logoImage = new ImageView(getContext());
        // getCompanyLogo reads the session through getActivity, so this has to run while the
        // fragment is attached to its activity.
        logoImage.setImageResource(getCompanyLogo());
        logoImage.setAdjustViewBounds(true);
        logoImage.setClickable(false);
        logoImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // The logo is a fixed 56 dp square; CENTER_INSIDE with adjustViewBounds scales a larger
        // image down to fit inside it without cropping.
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(BitmapUtils.dpToPx(56.0f), BitmapUtils.dpToPx(56.0f));
        logoImage.setLayoutParams(imageParams);
        logoLayout.addView(logoImage);

        // the headerTextLayout
        headerTextLayout = new LinearLayout(getContext());
        headerTextLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,1));
        headerTextLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout headerTextLayout1 = new LinearLayout(getContext());
        headerTextLayout1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,1));
        // Both text lines have weight 1 with WRAP_CONTENT height, so they share the spare card
        // height equally; BOTTOM gravity pushes the name down against the last-login line below
        // it.
        headerTextLayout1.setGravity(Gravity.BOTTOM);

        LinearLayout headerTextLayout2 = new LinearLayout(getContext());
        headerTextLayout2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,1));

        userNameText = new TextViewTypeFaced(getContext(), StringResources.roboto_medium);
        lastLoginText = new TextViewTypeFaced(getContext(), StringResources.roboto_regular);

        userNameText.setClickable(false);
        lastLoginText.setClickable(false);

        // The application object must implement AppSessionHolder; otherwise this cast throws
        // ClassCastException.
        String userName = ((AppSessionHolder)(getActivity().getApplication())).getSession().getUserName();
        userNameText.setText(userName);
        headerTextLayout1.addView(userNameText);
        lastLoginText.setText(getLastLoginText());
        headerTextLayout2.addView(lastLoginText);

        headerTextLayout.addView(headerTextLayout1);
        headerTextLayout.addView(headerTextLayout2);
        headerCard.addView(logoLayout);
        headerCard.addView(headerTextLayout);
        headerRow.addView(headerCard);
        rootLayout.addView(headerRow);



        /** the second row = sync button card**/
        // the syncContainer
        syncContainer = new LinearLayout(getContext());
        syncContainer.setOrientation(LinearLayout.HORIZONTAL);
        syncContainer.setBackgroundColor(Color.TRANSPARENT);
        syncContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        syncContainer.setClickable(false);

        syncCard = new LinearLayout(getContext());
        syncCard.setLayoutParams(params_headerCard);
        syncCard.setOrientation(LinearLayout.HORIZONTAL);
        syncCard.setBackgroundColor(getResources().getColor(ColorRes.app_white));
        syncCard.setClickable(true);
        // Half of min_padding above and below, so the sync card is thinner than the header card,
        // which uses 12 dp.
        syncCard.setPadding(0,minPadding / 2,0, minPadding / 2);
        syncCard.setBackgroundResource(DrawableRes.rounded_white_bg_small_radius);

        // Binds the start-sync touch handler before the card's children exist; the handler reads
        // those child fields only when a touch arrives, after the build has finished.
        bindSyncTouch(true);

        int syncState = ((SettingsActivity2)getActivity()).getSyncState();  // get the state from the parent activity
        // Codes 101, 102 and 104 show the sync error view from the start and 103 only flags the
        // GPS row; any other code shows neither.
        errorVisibleAtStart = syncState == 101 || syncState == 102 || syncState == 104;

        gpsAlert = syncState == 103;

        syncIconLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams params_syncIconLayout;
        if(errorVisibleAtStart) { // if error dialog is to be visible:
            // With the error view in the card the weights are 3, 1 and 3, which gives W/7, 5W/7
            // and W/7 for inner width W. Without it the weights 6 and 1 give W - 6W/7 = W/7 and
            // 6W/7, so the icon column keeps the same W/7 width in both cases.
            params_syncIconLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 3);
        } else { // if no error dialog is to be visible:
            params_syncIconLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 6);
        }
        syncIconLayout.setLayoutParams(params_syncIconLayout);

        syncIconLayout.setClickable(true);
        syncIconLayout.setGravity(Gravity.CENTER_VERTICAL);

        resyncIcon = new ImageView(getContext());
        resyncIcon.setImageResource(DrawableRes.ic_resync_new);
        resyncIcon.setClickable(false);
        LinearLayout.LayoutParams params_resyncIcon = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,3);
        params_resyncIcon.gravity = Gravity.CENTER;
        if (rtl) {
            params_resyncIcon.rightMargin = BitmapUtils.dpToPx(15.0f);
        } else {
            params_resyncIcon.leftMargin = BitmapUtils.dpToPx(15.0f);
        }
        resyncIcon.setLayoutParams(params_resyncIcon);
        resyncIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        syncIconLayout.addView(resyncIcon);

        syncTextLayout = new LinearLayout(getContext());
        syncTextLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,1));
        syncTextLayout.setOrientation(LinearLayout.VERTICAL);
        syncTextLayout.setPadding(minPadding, minPadding, minPadding, minPadding);
        syncTextLayout.setClickable(false);

        TextViewTypeFaced syncName = new TextViewTypeFaced(getContext(), StringResources.roboto_medium);
        syncStatusText = new TextViewTypeFaced(getContext(), StringResources.roboto_regular);

        // the sync title
        syncName.setText(StringIds.lbl_menu_resyncFlow);
        syncName.setClickable(false);
        syncTextLayout.addView(syncName);

        // inflate error text colors:
        if(((SettingsActivity2)getActivity()).syncStatus == null)
            ((SettingsActivity2)getActivity()).syncStatus = getResources().getString(StringIds.err_connectAndWaitForSyncToComplete);
        // A null status on the activity is replaced by the connect-and-wait text and written back
        // there, so later reads on the activity see it too. The error color applies only when the
        // text equals one of two resource strings exactly; any other text keeps the default color.
        if(((SettingsActivity2)getActivity()).syncStatus.equals(getResources().getString(StringIds.msg_flowSyncFailedShort)) || ((SettingsActivity2)getActivity()).syncStatus.equals(getResources().getString(StringIds.err_lastFlowUpdateMoreThan24HoursAgoShort)))
            syncStatusText.setTextColor(Color.parseColor("#DA4644"));
        else
            syncStatusText.setTextColor(syncStatusText.getTextColors().getDefaultColor());

        syncStatusText.setText(((SettingsActivity2) getActivity()).syncStatus);
        syncStatusText.setClickable(false);
        syncTextLayout.addView(syncStatusText);

        // refreshSentStatus queries the flow store and sets both text and visibility of this line,
        // so it shows only when something is still unsent.
        pendingSentText = new TextViewTypeFaced(getContext(), StringResources.roboto_regular);
        pendingSentText.setClickable(false);
        refreshSentStatus();
        syncTextLayout.addView(pendingSentText);

        // the synchronization progress bar
        syncProgressLayout = new LinearLayout(getContext());
        syncProgressLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        syncProgressLayout.setOrientation(LinearLayout.HORIZONTAL);
        syncProgressLayout.setClickable(false);

        // syncProgressLabel
        LinearLayout syncProgressLabel = new LinearLayout(getContext());
        // The bar ends minPadding * 2 short of the end side, on the right for left-to-right
        // layouts and on the left for right-to-left ones.
        LinearLayout.LayoutParams syncProgressLabelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,1);
        if (rtl) {
            syncProgressLabelParams.setMargins(minPadding * 2,0,0, 0);
        } else {
            syncProgressLabelParams.setMargins(0,0,minPadding * 2, 0);
        }
        syncProgressLabel.setLayoutParams(syncProgressLabelParams);
        syncProgressLabel.setGravity(Gravity.BOTTOM);
        syncProgressBar = new ProgressBar(getContext(),null,android.R.attr.progressBarStyleHorizontal);
        // Indeterminate, so the bar animates on its own without progress values while it is
        // visible.
        syncProgressBar.setIndeterminate(true);
        syncProgressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor("#008EF4")));
        LinearLayout.LayoutParams syncProgressBarParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        syncProgressBarParams.setMargins(0,0,0,0);
        syncProgressBar.setLayoutParams(syncProgressBarParams);
        syncProgressLabel.addView(syncProgressBar);
        // add the layout holding the progressBar
        syncProgressLayout.addView(syncProgressLabel);
        // Hidden at build time; startSyncAnimation shows it in place of the status text and the
        // stop branch of the animation hides it again.
        syncProgressLayout.setVisibility(View.GONE);
        syncTextLayout.addView(syncProgressLayout);



        // Built even when no error is shown, so the touch handlers and setSyncErrorVisible can
        // always reach it; its dialog text is the activity's syncActivityHelper error text read at
        // this moment.
        syncErrorView = new DrawerItemView((SettingsActivity2)getActivity(), DrawableRes.ic_error_general, getResources().getString(StringIds.sync_progress), ((SettingsActivity2) getActivity()).syncActivityHelper.getErrorText());
        LinearLayout.LayoutParams params_syncErrorView = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 3);
        syncErrorView.setLayoutParams(params_syncErrorView);
        syncErrorView.setPadding(0,0,0, minPadding);
        syncErrorView.setGravity(Gravity.CENTER);
        if(!errorVisibleAtStart)
            syncErrorView.setVisibility(View.INVISIBLE);



        syncCard.addView(syncIconLayout);
        syncCard.addView(syncTextLayout);
        // Added only when the error starts visible; otherwise setSyncErrorVisible(true) adds it
        // later, after checking getParent so it is not added twice.
        if(errorVisibleAtStart)
            syncCard.addView(syncErrorView);


        syncContainer.addView(syncCard);
        // Right after the card is attached, a sync that the activity reports as already in
        // progress restarts the animation, which also switches the card to the toast handler.
        rootLayout.addView(syncContainer);

        // resume the animation if a sync is running
        if ( ((SettingsActivity2)getActivity()).isSyncInProgress())
            startSyncAnimation();

        /** the third row = menu **/
        // the gps/management/aboutRow
        menuContainer = new LinearLayout(getContext());
        menuContainer.setOrientation(LinearLayout.VERTICAL);
        menuContainer.setBackgroundColor(Color.TRANSPARENT);
        menuContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        menuContainer.setClickable(false);

        // A ScrollView accepts a single direct child, so all menu rows are first grouped in
        // menuItems and only that layout is added to it.
        menuScroll = new ScrollView(getContext());
        menuScroll.setLayoutParams(params_headerCard);
        menuScroll.setBackgroundColor(getResources().getColor(ColorRes.app_white));
        menuScroll.setBackgroundResource(DrawableRes.rounded_white_bg_small_radius);

        menuItems = new LinearLayout(getContext());
        menuItems.setOrientation(LinearLayout.VERTICAL);
        menuItems.setBackgroundColor(Color.TRANSPARENT);
        menuItems.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        menuItems.setClickable(false);

        // menu rows
        final LinearLayout[] gpsRowLayout = createGpsMenuRow(DrawableRes.ic_gps_icon,DrawableRes.ic_gps_icon_selected, StringIds.pref_category_gps);
        // gpsErrorLayout exists only because createGpsMenuRow on the line above has just assigned
        // it for this view build.
        if(gpsAlert)
            gpsErrorLayout.setVisibility(View.VISIBLE);
        gpsRow = gpsRowLayout[0];

        final LinearLayout[] managementRowLayout = createMenuRow(DrawableRes.ic_tool,DrawableRes.ic_tool_selected, StringIds.settings_category_management);
        managementRow = managementRowLayout[0];

        final LinearLayout[] aboutRowLayout = createMenuRow(DrawableRes.ic_about,DrawableRes.ic_about_selected, StringIds.utils_pref_category_about_settings);
        aboutRow = aboutRowLayout[0];


        final LinearLayout[] contactRowLayout = createMenuRow(DrawableRes.ic_contact_support,DrawableRes.ic_contact_support_selected, StringIds.settings_category_contact_support);
        contactRow = contactRowLayout[0];

        menuEnabled = ((SettingsActivity2) getActivity()).getFeatureFlags();

        // The management row is kept only when at least one of its two entries is enabled; GONE
        // removes its space from the menu entirely.
        boolean canAddLocation = menuEnabled[0];
        boolean canShowLayers = menuEnabled[1];
        if (!canAddLocation && !canShowLayers) {
            managementRow.setVisibility(View.GONE);
        }else {
            managementRow.setVisibility(View.VISIBLE);
        }

        // the gpsDetails
        gpsDetailLayout = new LinearLayout(getContext());

        // These detail layouts are empty shells here; buildGpsDetails gives them params and
        // children on each expand.
        locationNameRow = new LinearLayout(getContext());
        locationValueLayout = new LinearLayout(getContext());
        locationLabelLayout = new LinearLayout(getContext());
        insideRow = new LinearLayout(getContext());
        insideValueLayout = new LinearLayout(getContext());
        insideLabelLayout = new LinearLayout(getContext());
        accuracyRow = new LinearLayout(getContext());
        accuracyValueLayout = new LinearLayout(getContext());
        accuracyLabelLayout = new LinearLayout(getContext());
        satellitesRow = new LinearLayout(getContext());
        satellitesValueLayout = new LinearLayout(getContext());
        satellitesLabelLayout = new LinearLayout(getContext());


        // the logout row
        logoutRow = new LinearLayout(getContext());
        logoutRow.setOrientation(LinearLayout.HORIZONTAL);
        logoutRow.setBackgroundColor(Color.TRANSPARENT);
        logoutRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int logoutPadding = BitmapUtils.dpToPx(15.0f);
        logoutRow.setPadding(minPadding,logoutPadding,minPadding, logoutPadding);
        logoutRow.setClickable(true);

        // the logout icon layout
        logoutIconLayout = new LinearLayout(getContext());
        logoutIconLayout.setBackgroundColor(Color.TRANSPARENT);
        // Icon weight 6 and text weight 1 with MATCH_PARENT widths: the icon column gets W - 6W/7
        // = W/7, the same share as the icon columns of the other rows, and the text gets 6W/7.
        logoutIconLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 6));
        logoutIconLayout.setClickable(false);

        // logout icon
        ImageView logoutIcon = new ImageView(getContext());
        logoutIcon.setImageResource(DrawableRes.ic_logout);
        logoutIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        logoutIcon.setClickable(false);

        LinearLayout.LayoutParams params_logout_row1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params_logout_row1.gravity = Gravity.CENTER;
        if (rtl) {
            params_logout_row1.leftMargin = 12;
        } else {
            params_logout_row1.rightMargin = 12;
        }
        logoutIcon.setLayoutParams(params_logout_row1);
        logoutIconLayout.addView(logoutIcon);

        // the logout text layout
        logoutTextLayout = new LinearLayout(getContext());
        logoutTextLayout.setBackgroundColor(Color.TRANSPARENT);
        logoutTextLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        logoutTextLayout.setClickable(false);
        TextViewTypeFaced logoutText = new TextViewTypeFaced(getContext(), StringResources.roboto_regular);
        logoutText.setText(StringIds.nav_logout);
        logoutText.setClickable(false);

        logoutTextLayout.addView(logoutText);
        logoutRow.addView(logoutIconLayout);
        logoutRow.addView(logoutTextLayout);

        // The order of these addView calls is the order on screen; the logout row comes last and
        // has no expandable section.
        menuItems.addView(gpsRow);
        menuItems.addView(managementRow);
        menuItems.addView(aboutRow);
        menuItems.addView(contactRow);
        menuItems.addView(logoutRow);
        menuScroll.addView(menuItems);
        menuContainer.addView(menuScroll);
        rootLayout.addView(menuContainer);

        // the logout touch listener
        logoutRow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every event, so the row never gets a click callback.
                // ACTION_DOWN sets the grey highlight and ACTION_UP clears it and opens the
                // confirmation dialog.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    //  When user first touches the screen we set to new color
                    logoutRow.setBackgroundColor(Color.LTGRAY); //LTGRAY
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    logoutRow.setBackgroundColor(Color.TRANSPARENT);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(StringIds.logout_button_text);
                    builder.setMessage(StringIds.logout_confirm_title);
                    // Only the positive button reaches the activity's confirmLogout; the negative
                    // button's empty handler leaves the dialog to close on its own.
                    builder.setPositiveButton(StringIds.logout_button_text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((SettingsActivity2)getActivity()).confirmLogout();
                        }
                    });

                    builder.setNegativeButton(StringIds.cancel_button_label, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                }
                return true;
            }
        });

        // the gui stuff
        final int padding = minPadding;

        // the gps click listener
        gpsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch follows gpsExpanded. Expanding swaps in the collapse arrow, creates
                // and starts a location callback, seeds locationDetails, builds the detail rows,
                // adds the panel, collapses any other open section and swaps in the selected icon
                // and title. Collapsing reverses these steps and stops the callback.
                if (!gpsExpanded) {
                    gpsExpanded = true;
                    ImageView chevron = new ImageView(getContext());
                    chevron.setImageResource(DrawableRes.ic_collapse_chevron);
                    LinearLayout.LayoutParams params_chevron = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params_chevron.gravity = Gravity.CENTER;

                    if (rtl) {
                        params_chevron.setMargins(0, 0, padding * 2, 0);
                    } else {
                        params_chevron.setMargins(padding * 2, 0, 0, 0);
                    }
                    chevron.setLayoutParams(params_chevron);
                    chevron.setClickable(false);

                    // Index 1 is the arrow column returned by createGpsMenuRow; emptying it and
                    // adding the new image swaps the arrow.
                    gpsRowLayout[1].removeAllViews();
                    gpsRowLayout[1].addView(chevron);

                    // The panel object comes from onViewCreated and is reused; only its params and
                    // settings are applied again on each expand.
                    gpsDetailLayout.setBackgroundColor(Color.TRANSPARENT);
                    gpsDetailLayout.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams gpsDetailsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    gpsDetailLayout.setLayoutParams(gpsDetailsParams);
                    gpsDetailLayout.setClickable(false);


                    // Each new fix only refreshes locationDetails; the texts on screen are taken
                    // from that array when buildGpsDetails runs.
                    locationCallBack = new LocationCallback() {
                        @Override
                        protected void onLocationChanged(LocationFix fix) {
                            locationDetails = getLocationDetails(fix != null ? fix.getLocation() : null);

                        }

                    };
                    // The callback is started before getLastFix is read below, and a new one is
                    // created on every expand.
                    locationCallBack.start();


                    // Without a last fix, getLocationDetails(null) leaves accuracy and satellites
                    // at the not-available text, while the name and inside values still come from
                    // the location manager's best fix.
                    if(locationCallBack.getLastFix() != null) {
                        locationDetails = getLocationDetails(locationCallBack.getLastFix().getLocation());

                    } else {
                        locationDetails = getLocationDetails(null);

                    }

                    // gpsAlert is fixed when the view is built; setGpsErrorVisible later changes
                    // only the icon, not the colors chosen here.
                    if(gpsAlert){
                        buildGpsDetails(true);
                    } else {
                        buildGpsDetails(false);
                    }

                    // The panel goes into the vertical outer row below the icon, title and arrow
                    // line, and the row's LayoutTransition animates its arrival.
                    gpsRow.addView(gpsDetailLayout);
                    // Runs after the panel is in place; the other open sections are collapsed
                    // through their own listeners without animation.
                    collapseOtherSections("gps");



                    // menu icon
                    ImageView icon_selected = new ImageView(getContext());
                    icon_selected.setImageResource(DrawableRes.ic_gps_icon_selected);
                    icon_selected.setClickable(false);
                    LinearLayout.LayoutParams params_icon_selected = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 2);
                    params_icon_selected.gravity = Gravity.CENTER;
                    if (rtl) {
                        params_icon_selected.leftMargin = 12;
                    } else {
                        params_icon_selected.rightMargin = 12;
                    }
                    icon_selected.setLayoutParams(params_icon_selected);
                    icon_selected.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                    TextViewTypeFaced title_selected = new TextViewTypeFaced(getContext(), StringResources.roboto_medium);
                    title_selected.setText(StringIds.pref_category_gps);
                    title_selected.setClickable(false);


                    // Index 2 is the icon column and index 3 the title column; they get the
                    // selected icon and a roboto_medium title, and the collapse branch below
                    // restores the plain icon and a roboto_regular title.
                    gpsRowLayout[2].removeAllViews();
                    gpsRowLayout[2].addView(icon_selected);

                    gpsRowLayout[3].removeAllViews();
                    gpsRowLayout[3].addView(title_selected);


                } else {
                    ImageView chevron = new ImageView(getContext());
                    chevron.setImageResource(DrawableRes.ic_expand_chevron);
                    LinearLayout.LayoutParams params_chevron = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params_chevron.gravity = Gravity.CENTER;

                    if (rtl) {
                        params_chevron.setMargins(0, 0, padding * 2, 0);
                    } else {
                        params_chevron.setMargins(padding * 2, 0, 0, 0);
                    }
                    chevron.setLayoutParams(params_chevron);
                    chevron.setClickable(false);

                    gpsRowLayout[1].removeAllViews();
                    gpsRowLayout[1].addView(chevron);

                    // The rows are emptied before the panel is removed, so the next expand can add
                    // the same row objects again without a parent conflict.
                    clearGpsDetailViews();
                    gpsRow.removeView(gpsDetailLayout);
                    // Stops the callback created by the matching expand; a later expand creates a
                    // new one.
                    locationCallBack.stop();
                    gpsExpanded = false;
                    gpsRow.setPressed(false);

                    // menu icon
                    ImageView icon_unselected = new ImageView(getContext());
                    icon_unselected.setImageResource(DrawableRes.ic_gps_icon);
                    icon_unselected.setClickable(false);
                    LinearLayout.LayoutParams params_icon_unselected = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 2);
                    params_icon_unselected.gravity = Gravity.CENTER;
                    if (rtl) {
                        params_icon_unselected.leftMargin = 12;
                    } else {
                        params_icon_unselected.rightMargin = 12;
                    }
                    icon_unselected.setLayoutParams(params_icon_unselected);
                    icon_unselected.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                    TextViewTypeFaced title_unselected = new TextViewTypeFaced(getContext(), StringResources.roboto_regular);
                    title_unselected.setText(StringIds.pref_category_gps);
                    title_unselected.setClickable(false);

                    gpsRowLayout[2].removeAllViews();
                    gpsRowLayout[2].addView(icon_unselected);

                    gpsRowLayout[3].removeAllViews();
                    gpsRowLayout[3].addView(title_unselected);

                }


            }
        });

        // the management click listener
        managementRow.setOnClickListener(new View.OnClickListener() {
            // The submenu belongs to this listener instance and is reused: each expand fills it
            // and each collapse empties and detaches it. Which entries appear follows menuEnabled,
            // read from the activity in onViewCreated.
            LinearLayout submenu = new LinearLayout(getContext());
            TextViewTypeFaced text = new TextViewTypeFaced(getContext(), StringResources.roboto_regular);
            @Override
            public void onClick(View v) {
                if (!managementExpanded) {
                    managementExpanded = true;
                    ImageView chevron = new ImageView(getContext());
                    chevron.setImageResource(DrawableRes.ic_collapse_chevron);
                    LinearLayout.LayoutParams params_chevron = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params_chevron.gravity = Gravity.CENTER;

                    if (rtl) {
                        params_chevron.setMargins(0,0,padding * 2, 0);
                    } else {
                        params_chevron.setMargins(padding * 2,0,0, 0);
                    }
                    chevron.setLayoutParams(params_chevron);
                    chevron.setClickable(false);

                    managementRowLayout[1].removeAllViews();
                    managementRowLayout[1].addView(chevron);


                    // The submenu's params are set again on every expand; weight 1 with
                    // MATCH_PARENT lets it take the full width under the row line.
                    submenu.setBackgroundColor(Color.TRANSPARENT);
                    submenu.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams submenuParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    submenu.setLayoutParams(submenuParams);
                    submenu.setClickable(false);

                    // add location
                    LinearLayout addLocation = new LinearLayout(getContext());
                    addLocation.setBackgroundColor(Color.TRANSPARENT);
                    LinearLayout.LayoutParams addLocationParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,1);
                    addLocation.setLayoutParams(addLocationParams);
                    addLocation.setClickable(true);

                    TextViewTypeFaced addLocationText = new TextViewTypeFaced(getContext(), StringResources.roboto_regular);

                    addLocationText.setClickable(false);
                    addLocationText.setText(StringIds.add_location);
                    // Sub-entries are indented padding * 5 on the start side with padding * 2
                    // above; with a min_padding of 8 px, for example, that is 40 px and 16 px.
                    if (rtl) {
                        addLocationText.setPadding(0,padding * 2, padding * 5, padding);
                    } else {
                        addLocationText.setPadding(padding * 5,padding * 2, 0, padding);
                    }

                    addLocation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens AddLocationActivity with a plain explicit intent carrying no
                            // extras.
                            Intent intent = new Intent(getContext(), AddLocationActivity.class);
                            startActivity(intent);
                        }
                    });

                    // map layers settings
                    LinearLayout mapLayers = new LinearLayout(getContext());
                    mapLayers.setBackgroundColor(Color.TRANSPARENT);
                    LinearLayout.LayoutParams mapLayersParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,1);
                    mapLayers.setLayoutParams(mapLayersParams);
                    mapLayers.setClickable(true);

                    TextViewTypeFaced mapLayersText = new TextViewTypeFaced(getContext(), StringResources.roboto_regular);

                    mapLayersText.setClickable(false);
                    mapLayersText.setText(StringIds.nav_map_layers_settings);
                    if (rtl) {
                        mapLayersText.setPadding(0,padding * 2, padding * 5, padding);
                    } else {
                        mapLayersText.setPadding(padding * 5,padding * 2, 0, padding);
                    }

                    mapLayers.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The map settings fragment comes from the activity and is shown under
                            // the tag offlineMapLayers. When this fragment's view is built again
                            // later, onViewCreated resets every section to collapsed.
                            Fragment mapSettingsFragment = ((SettingsActivity2)getActivity()).getMapSettingsFragment();
                            ((SettingsActivity2)getActivity()).showFragment(mapSettingsFragment, "offlineMapLayers");
                        }
                    });

                    addLocation.addView(addLocationText);
                    mapLayers.addView(mapLayersText);
                    // The row is hidden when both flags are false, so a tapped, expanding
                    // management row adds at least one of the two entries.
                    if (menuEnabled[0]) // add location enabled:
                        submenu.addView(addLocation);
                    if (menuEnabled[1]) // map layers enabled:
                        submenu.addView(mapLayers);
                    managementRow.addView(submenu);
                    collapseOtherSections("management");


                    // menu icon
                    ImageView icon_selected = new ImageView(getContext());
                    icon_selected.setImageResource(DrawableRes.ic_tool_selected);
                    icon_selected.setClickable(false);
                    LinearLayout.LayoutParams params_icon_selected = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 3);
                    params_icon_selected.gravity = Gravity.CENTER;
                    if (rtl) {
                        params_icon_selected.leftMargin = 12;
                    } else {
                        params_icon_selected.rightMargin = 12;
                    }
                    icon_selected.setLayoutParams(params_icon_selected);
                    icon_selected.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                    TextViewTypeFaced title_selected = new TextViewTypeFaced(getContext(), StringResources.roboto_medium);
                    title_selected.setText("Management");
                    title_selected.setClickable(false);

                    // add the icon and the text view
                    managementRowLayout[2].removeAllViews();
                    managementRowLayout[2].addView(icon_selected);

                    managementRowLayout[3].removeAllViews();
                    managementRowLayout[3].addView(title_selected);
                }
                else {
                    ImageView chevron = new ImageView(getContext());
                    chevron.setImageResource(DrawableRes.ic_expand_chevron);
                    LinearLayout.LayoutParams params_chevron = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params_chevron.gravity = Gravity.CENTER;

                    if (rtl) {
                        params_chevron.setMargins(0,0,padding * 2, 0);
                    } else {
                        params_chevron.setMargins(padding * 2,0,0, 0);
                    }
                    chevron.setLayoutParams(params_chevron);
                    chevron.setClickable(false);

                    managementRowLayout[1].removeAllViews();
                    managementRowLayout[1].addView(chevron);

                    // Emptying the reused submenu before detaching it lets the next expand add
                    // fresh entries instead of stacking them on the old ones.
                    submenu.removeAllViews();
                    managementRow.removeView(submenu);
                    managementExpanded = false;
                    managementRow.setPressed(false);

                    // menu icon
                    ImageView icon_unselected = new ImageView(getContext());
                    icon_unselected.setImageResource(DrawableRes.ic_tool);
                    icon_unselected.setClickable(false);
                    LinearLayout.LayoutParams params_icon_unselected = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 3);
                    params_icon_unselected.gravity = Gravity.CENTER;
                    if (rtl) {
                        params_icon_unselected.leftMargin = 12;
                    } else {
                        params_icon_unselected.rightMargin = 12;
                    }
                    icon_unselected.setLayoutParams(params_icon_unselected);
                    icon_unselected.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                    TextViewTypeFaced title_unselected = new TextViewTypeFaced(getContext(), StringResources.roboto_regular);
                    title_unselected.setText("Management");
                    title_unselected.setClickable(false);

                    managementRowLayout[2].removeAllViews();
                    managementRowLayout[2].addView(icon_unselected);

                    managementRowLayout[3].removeAllViews();
                    managementRowLayout[3].addView(title_unselected);
                }


            }
        });

        // the about click listener
        aboutRow.setOnClickListener(new View.OnClickListener() {
            // The about section shows two label/value pairs, app version and Android version, with
            // labels in roboto_medium and values in roboto_regular; the submenu is reused across
            // expands like the management one.
            LinearLayout submenu = new LinearLayout(getContext());
            @Override
            public void onClick(View v) {
                if (!aboutExpanded) {
                    aboutExpanded = true;
                    ImageView chevron = new ImageView(getContext());
                    chevron.setImageResource(DrawableRes.ic_collapse_chevron);
                    LinearLayout.LayoutParams params_chevron = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params_chevron.gravity = Gravity.CENTER;

                    if (rtl) {
                        params_chevron.setMargins(0,0,padding * 2, 0);
                    } else {
                        params_chevron.setMargins(padding * 2,0,0, 0);
                    }
                    chevron.setLayoutParams(params_chevron);
                    chevron.setClickable(false);

                    aboutRowLayout[1].removeAllViews();
                    aboutRowLayout[1].addView(chevron);

                    submenu.setBackgroundColor(Color.TRANSPARENT);
                    submenu.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams submenuParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    submenu.setLayoutParams(submenuParams);
                    submenu.setClickable(false);

                    TextViewTypeFaced versionText = new TextViewTypeFaced(getContext(), StringResources.roboto_medium);

                    versionText.setText(StringIds.utils_pref_about_version_settings);
                    versionText.setClickable(false);

                    if (rtl) {
                        versionText.setPadding(0,padding * 2, padding * 5, padding / 2);
                    } else {
                        versionText.setPadding(padding * 5,padding * 2, 0, padding / 2);
                    }



                    TextViewTypeFaced versionDesc = new TextViewTypeFaced(getContext(), StringResources.roboto_regular);
                    // The version name comes from AppInfo through the fragment context, read anew
                    // on each expand.
                    versionDesc.setText(AppInfo.getVersionName(getContext()));
                    versionDesc.setClickable(false);
                    versionDesc.setPadding(padding * 5,0, 0, 0);
                    if (rtl) {
                        versionDesc.setPadding(padding,0, padding * 5, 0);
                    } else {
                        versionDesc.setPadding(padding * 5,0, 0, 0);
                    }

                    //  the android version
                    TextViewTypeFaced androidText = new TextViewTypeFaced(getContext(), StringResources.roboto_medium);

                    androidText.setText(StringIds.pref_about_android);
                    androidText.setClickable(false);

                    if (rtl) {
                        androidText.setPadding(0,padding * 2, padding * 5, padding / 2);
                    } else {
                        androidText.setPadding(padding * 5,padding * 2, 0, padding / 2);
                    }

                    // the android ver desc
                    TextViewTypeFaced androidDesc = new TextViewTypeFaced(getContext(), StringResources.roboto_regular);
                    androidDesc.setText(AppInfo.getAndroidVersion());
                    androidDesc.setClickable(false);
                    androidDesc.setPadding(padding * 5,0, 0, padding);
                    if (rtl) {
                        androidDesc.setPadding(padding,0, padding * 5, 0);
                    } else {
                        androidDesc.setPadding(padding * 5,0, 0, 0);
                    }

                    // Pairs are added in order: app version label and value, then Android version
                    // label and value.
                    submenu.addView(versionText);
                    submenu.addView(versionDesc);
                    submenu.addView(androidText);
                    submenu.addView(androidDesc);
                    aboutRow.addView(submenu);
                    collapseOtherSections("about");

                    // menu icon
                    ImageView icon_selected = new ImageView(getContext());
                    icon_selected.setImageResource(DrawableRes.ic_about_selected);
                    icon_selected.setClickable(false);
                    LinearLayout.LayoutParams params_icon_selected = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 3);
                    params_icon_selected.gravity = Gravity.CENTER;
                    if (rtl) {
                        params_icon_selected.leftMargin = 12;
                    } else {
                        params_icon_selected.rightMargin = 12;
                    }
                    icon_selected.setLayoutParams(params_icon_selected);
                    icon_selected.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                    TextViewTypeFaced title_selected = new TextViewTypeFaced(getContext(), StringResources.roboto_medium);
                    title_selected.setText(StringIds.utils_pref_category_about_settings);
                    title_selected.setClickable(false);

                    // add the icon and the text view
                    aboutRowLayout[2].removeAllViews();
                    aboutRowLayout[2].addView(icon_selected);

                    aboutRowLayout[3].removeAllViews();
                    aboutRowLayout[3].addView(title_selected);
                }
                else {
                    ImageView chevron = new ImageView(getContext());
                    chevron.setImageResource(DrawableRes.ic_expand_chevron);
                    LinearLayout.LayoutParams params_chevron = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params_chevron.gravity = Gravity.CENTER;

                    if (rtl) {
                        params_chevron.setMargins(0,0,padding * 2, 0);
                    } else {
                        params_chevron.setMargins(padding * 2,0,0, 0);
                    }
                    chevron.setLayoutParams(params_chevron);
                    chevron.setClickable(false);

                    aboutRowLayout[1].removeAllViews();
                    aboutRowLayout[1].addView(chevron);

                    submenu.removeAllViews();
                    // Detaching after emptying leaves the reused submenu without parent or
                    // children for the next expand.
                    aboutRow.removeView(submenu);
                    aboutExpanded = false;
                    aboutRow.setPressed(false);

                    // menu icon
                    ImageView icon_unselected = new ImageView(getContext());
                    icon_unselected.setImageResource(DrawableRes.ic_about);
                    icon_unselected.setClickable(false);
                    LinearLayout.LayoutParams params_icon_unselected = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 3);
                    params_icon_unselected.gravity = Gravity.CENTER;
                    if (rtl) {
                        params_icon_unselected.leftMargin = 12;
                    } else {
                        params_icon_unselected.rightMargin = 12;
                    }
                    icon_unselected.setLayoutParams(params_icon_unselected);
                    icon_unselected.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                    TextViewTypeFaced title_unselected = new TextViewTypeFaced(getContext(), StringResources.roboto_regular);
                    title_unselected.setText(StringIds.utils_pref_category_about_settings);
                    title_unselected.setClickable(false);


                    aboutRowLayout[2].removeAllViews();
                    aboutRowLayout[2].addView(icon_unselected);

                    aboutRowLayout[3].removeAllViews();
                    aboutRowLayout[3].addView(title_unselected);
                }


            }
        });


        // the contact click listener
        contactRow.setOnClickListener(new View.OnClickListener() {
            // The contact section shows two entries, a chat-app support entry and a mail support
            // entry, each with an icon column and a text column; its submenu is reused across
            // expands.
            LinearLayout submenu = new LinearLayout(getContext());
            TextViewTypeFaced text = new TextViewTypeFaced(getContext(), StringResources.roboto_regular);
            @Override
            public void onClick(View v) {
                if (!contactExpanded) {
                    contactExpanded = true;
                    ImageView chevron = new ImageView(getContext());
                    chevron.setImageResource(DrawableRes.ic_collapse_chevron);
                    LinearLayout.LayoutParams params_chevron = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params_chevron.gravity = Gravity.CENTER;

                    if (rtl) {
                        params_chevron.setMargins(0, 0, padding * 2, 0);
                    } else {
                        params_chevron.setMargins(padding * 2, 0, 0, 0);
                    }
                    chevron.setLayoutParams(params_chevron);
                    chevron.setClickable(false);

                    contactRowLayout[1].removeAllViews();
                    contactRowLayout[1].addView(chevron);

                    submenu.setBackgroundColor(Color.TRANSPARENT);
                    submenu.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams submenuParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    submenu.setLayoutParams(submenuParams);
                    submenu.setClickable(false);

                    // add whats app support
                    LinearLayout whatsAppSupport = new LinearLayout(getContext());
                    whatsAppSupport.setBackgroundColor(Color.TRANSPARENT);
                    whatsAppSupport.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    whatsAppSupport.setClickable(true);

                    LinearLayout whatsAppLayout = new LinearLayout(getContext());
                    whatsAppLayout.setBackgroundColor(Color.TRANSPARENT);
                    // Icon column weight 3 and text weight 1 inside a horizontal entry: for width
                    // W the icon gets W - 3W/4 = W/4 and the text 3W/4.
                    whatsAppLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 3));
                    whatsAppLayout.setClickable(false);

                    if (rtl) {
                        whatsAppLayout.setPadding(0, padding * 2, padding * 5, padding);
                    } else {
                        whatsAppLayout.setPadding(padding * 5, padding * 2, 0, padding);
                    }

                    ImageView whatsAppIcon = new ImageViewButton(getContext(), DrawableRes.ic_whatsapp, Color.WHITE);
                    whatsAppIcon.setClickable(false);


                    LinearLayout whatAppTextLayout = new LinearLayout(getContext());
                    whatAppTextLayout.setBackgroundColor(Color.TRANSPARENT);
                    whatAppTextLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    whatAppTextLayout.setClickable(false);
                    // The text column gets the same top and bottom padding as the icon column, so
                    // icon and text line up.
                    whatAppTextLayout.setPadding(0, padding * 2, 0, padding);

                    TextViewTypeFaced whatsAppSupportText = new TextViewTypeFaced(getContext(), StringResources.roboto_regular);
                    whatsAppSupportText.setClickable(false);


                    whatsAppSupportText.setText(StringIds.settings_category_contact_support_whatsapp);

                    whatsAppSupport.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String supportPhoneNumber = "+1 5550100000";
                            String url = "https://api.whatsapp.com/send?phone=" + supportPhoneNumber;
                            // getPackageInfo throws NameNotFoundException when the chat app
                            // package is not installed, so the view intent is only started after
                            // the lookup succeeds; otherwise the catch shows a short toast.
                            try {
                                PackageManager pm = ((SettingsActivity2) getActivity()).getPackageManager();
                                pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(url));
                                startActivity(i);
                            } catch (PackageManager.NameNotFoundException e) {
                                Toast.makeText(getContext(), "Whatsapp app not installed in your phone", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }
                    });

                    // add mail support
                    LinearLayout mailSupport = new LinearLayout(getContext());
                    mailSupport.setBackgroundColor(Color.TRANSPARENT);
                    mailSupport.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    mailSupport.setClickable(true);

                    LinearLayout mailLayout = new LinearLayout(getContext());
                    mailLayout.setBackgroundColor(Color.TRANSPARENT);
                    mailLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 3));
                    mailLayout.setClickable(false);

                    if (rtl) {
                        mailLayout.setPadding(0, padding * 2, padding * 5, padding);
                    } else {
                        mailLayout.setPadding(padding * 5, padding * 2, 0, padding);
                    }


                    ImageView mailIcon = new ImageViewButton(getContext(), DrawableRes.ic_mail, Color.WHITE);
                    mailIcon.setClickable(false);


                    LinearLayout mailTextLayout = new LinearLayout(getContext());
                    mailTextLayout.setBackgroundColor(Color.TRANSPARENT);
                    mailTextLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    mailTextLayout.setClickable(false);
                    mailTextLayout.setPadding(0, padding * 2, 0, padding);

                    TextViewTypeFaced mailSupportText = new TextViewTypeFaced(getContext(), StringResources.roboto_regular);
                    mailSupportText.setClickable(false);


                    mailSupportText.setText(StringIds.settings_category_contact_support_mail);

                    mailSupport.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String email = "helpdesk@support.example";
                            String subject = "App Support Request";
                            String body = "";

                            // Subject and body go through Uri.encode, so spaces and reserved
                            // characters survive inside the mailto query.
                            String mailTo = "mailto:" + email +
                                    "?subject=" + Uri.encode(subject) +
                                    "&body=" + Uri.encode(body);

                            // ACTION_VIEW with a mailto URI leaves the choice of mail app to the
                            // system.
                            Intent emailIntent = new Intent(Intent.ACTION_VIEW);
                            emailIntent.setData(Uri.parse(mailTo));

                            startActivity(emailIntent);
                        }
                    });

                    whatsAppLayout.addView(whatsAppIcon);
                    whatAppTextLayout.addView(whatsAppSupportText);
                    whatsAppSupport.addView(whatsAppLayout);
                    whatsAppSupport.addView(whatAppTextLayout);
                    mailLayout.addView(mailIcon);
                    mailTextLayout.addView(mailSupportText);
                    mailSupport.addView(mailLayout);
                    mailSupport.addView(mailTextLayout);

                    // Chat entry first, mail entry second; the submenu then goes under the contact
                    // row line.
                    submenu.addView(whatsAppSupport);
                    submenu.addView(mailSupport);
                    contactRow.addView(submenu);


                    // Runs after the submenu is added, as in the other sections, so any previously
                    // open section closes without animation.
                    collapseOtherSections("contact");

                    // menu icon
                    ImageView icon_selected = new ImageView(getContext());
                    icon_selected.setImageResource(DrawableRes.ic_contact_support_selected);
                    icon_selected.setClickable(false);


                    TextViewTypeFaced title_selected = new TextViewTypeFaced(getContext(), StringResources.roboto_medium);
                    title_selected.setText("Contact Support");
                    title_selected.setClickable(false);

                    // add the icon and the text view
                    contactRowLayout[2].removeAllViews();
                    contactRowLayout[2].addView(icon_selected);

                    contactRowLayout[3].removeAllViews();
                    contactRowLayout[3].addView(title_selected);
                } else {
                    ImageView chevron = new ImageView(getContext());
                    chevron.setImageResource(DrawableRes.ic_expand_chevron);
                    LinearLayout.LayoutParams params_chevron = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params_chevron.gravity = Gravity.CENTER;

                    if (rtl) {
                        params_chevron.setMargins(0,0,padding * 2, 0);
                    } else {
                        params_chevron.setMargins(padding * 2,0,0, 0);
                    }
                    chevron.setLayoutParams(params_chevron);
                    chevron.setClickable(false);

                    contactRowLayout[1].removeAllViews();
                    contactRowLayout[1].addView(chevron);

                    submenu.removeAllViews();
                    contactRow.removeView(submenu);
                    contactExpanded = false;
                    contactRow.setPressed(false);

                    // menu icon
                    ImageView icon_unselected = new ImageView(getContext());
                    icon_unselected.setImageResource(DrawableRes.ic_contact_support);
                    icon_unselected.setClickable(false);


                    TextViewTypeFaced title_unselected = new TextViewTypeFaced(getContext(), StringResources.roboto_regular);
                    title_unselected.setText("Contact Support");
                    title_unselected.setClickable(false);

                    contactRowLayout[2].removeAllViews();
                    contactRowLayout[2].addView(icon_unselected);

                    contactRowLayout[3].removeAllViews();
                    contactRowLayout[3].addView(title_unselected);
                }


            }
        });
    }

    /**
     * Fills the four detail rows from locationDetails, so that array must hold four entries before
     * the call. Each row has a label half and a value half of equal weight, with the value aligned
     * to the end side. The accuracy label and value take the error color when the accuracy text
     * contains "Low" or error is true.
     */
    private void buildGpsDetails(boolean error) {
        // paddings
        int minPadding = getResources().getDimensionPixelSize(DimenRes.min_padding);
        int onePaddingNumber = BitmapUtils.dpToPx(12.0f);
        // Example: a chevronWidth of 120 px gives imageSize 60; with onePaddingNumber at 36 px,
        // sideMargin is 24, the gap kept between each value and the end side of the row.
        int imageSize = chevronWidth / 2;
        int sideMargin = imageSize - onePaddingNumber;

        // The different rows
        TextViewTypeFaced locationNameText = new TextViewTypeFaced(getContext(), StringResources.roboto_regular);
        TextViewTypeFaced insideText = new TextViewTypeFaced(getContext(), StringResources.roboto_regular);
        TextViewTypeFaced accuracyText = new TextViewTypeFaced(getContext(), StringResources.roboto_regular);
        TextViewTypeFaced satellitesText = new TextViewTypeFaced(getContext(), StringResources.roboto_regular);

        // One params object is shared by all four value texts, so they all get the same margins
        // and end-side gravity.
        LinearLayout.LayoutParams locationValueParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        locationValueParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        if (rtl) {
            locationValueParams.setMargins(sideMargin,0,minPadding * 2, 0);
        } else {
            locationValueParams.setMargins(minPadding * 2,0,sideMargin, 0);
        }
        /**the locationRow **/
        // set the params
        locationNameRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        locationNameRow.setBackgroundColor(Color.TRANSPARENT);
        locationNameRow.setClickable(false);
        locationNameRow.setOrientation(LinearLayout.HORIZONTAL);

        // the first label layout
        locationLabelLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        locationLabelLayout.setBackgroundColor(Color.TRANSPARENT);
        locationLabelLayout.setClickable(false);


        // The second value layout
        locationValueLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        locationValueLayout.setBackgroundColor(Color.TRANSPARENT);
        locationValueLayout.setClickable(false);
        // LEFT or RIGHT is chosen per direction, so values sit on the end side both for
        // left-to-right and right-to-left layouts.
        if (rtl) {
            locationValueLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else {
            locationValueLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }

        // set the label content
        locationNameText.setText(StringIds.utils_locInfo_location_name);
        locationNameText.setClickable(false);
        if (rtl) {
            locationNameText.setPadding(0,minPadding * 2, minPadding * 5, minPadding);
        } else {
            locationNameText.setPadding(minPadding * 5,minPadding * 2, 0, minPadding);
        }
        locationLabelLayout.addView(locationNameText);

        // set value content
        TextViewTypeFaced locationName = new TextViewTypeFaced(getContext(), StringResources.roboto_regular);
        locationName.setText(locationDetails[0]);
        locationName.setClickable(false);
        locationName.setLayoutParams(locationValueParams);
        locationValueLayout.addView(locationName);

        // fill the row
        locationNameRow.addView(locationLabelLayout);
        locationNameRow.addView(locationValueLayout);


        /**the insideRow **/
        // set the params
        insideRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        insideRow.setBackgroundColor(Color.TRANSPARENT);
        insideRow.setClickable(false);
        insideRow.setOrientation(LinearLayout.HORIZONTAL);

        // the first label layout
        insideLabelLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        insideLabelLayout.setBackgroundColor(Color.TRANSPARENT);
        insideLabelLayout.setClickable(false);

        // The second value layout
        insideValueLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        insideValueLayout.setBackgroundColor(Color.TRANSPARENT);
        insideValueLayout.setClickable(false);
        if (rtl) {
            insideValueLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else {
            insideValueLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }

        // set the label content
        insideText.setText(StringIds.utils_locInfo_location_inside);
        insideText.setClickable(false);
        if (rtl) {
            insideText.setPadding(0,minPadding * 2, minPadding * 5, minPadding);
        } else {
            insideText.setPadding(minPadding * 5,minPadding * 2, 0, minPadding);
        }
        insideLabelLayout.addView(insideText);

        // set value content
        TextViewTypeFaced inside = new TextViewTypeFaced(getContext(), StringResources.roboto_regular);
        inside.setText(locationDetails[1]);
        inside.setClickable(false);
        inside.setLayoutParams(locationValueParams);
        insideValueLayout.addView(inside);

        // the row
        insideRow.addView(insideLabelLayout);
        insideRow.addView(insideValueLayout);


        /**the accuracyRow **/
        // set the params
        accuracyRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        accuracyRow.setBackgroundColor(Color.TRANSPARENT);
        accuracyRow.setClickable(false);
        accuracyRow.setOrientation(LinearLayout.HORIZONTAL);

        // the first label layout
        accuracyLabelLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        accuracyLabelLayout.setBackgroundColor(Color.TRANSPARENT);
        accuracyLabelLayout.setClickable(false);

        // The second value layout
        accuracyValueLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        accuracyValueLayout.setBackgroundColor(Color.TRANSPARENT);
        accuracyValueLayout.setClickable(false);
        if (rtl) {
            accuracyValueLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else {
            accuracyValueLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }

        // set the label content
        accuracyText.setText(StringIds.accuracy_label);
        accuracyText.setClickable(false);
        if (rtl) {
            accuracyText.setPadding(0,minPadding * 2, minPadding * 5, minPadding);
        } else {
            accuracyText.setPadding(minPadding * 5,minPadding * 2, 0, minPadding);
        }


        // contains matches "Low" anywhere in the accuracy text; the same test runs again for the
        // value text below, so label and value always share a color.
        if (locationDetails[2].contains("Low") || error) {
            accuracyText.setTextColor(Color.parseColor("#DA4644"));
        }else{
            accuracyText.setTextColor(accuracyText.getTextColors().getDefaultColor());
        }

        accuracyLabelLayout.addView(accuracyText);

        // set value content
        TextViewTypeFaced accuracy = new TextViewTypeFaced(getContext(), StringResources.roboto_regular);
        accuracy.setText(locationDetails[2]);
        accuracy.setClickable(false);
        accuracy.setLayoutParams(locationValueParams);
        if (locationDetails[2].contains("Low") || error) {
            accuracy.setTextColor(Color.parseColor("#DA4644"));
        }else{
            accuracy.setTextColor(accuracy.getTextColors().getDefaultColor());
        }
        accuracyValueLayout.addView(accuracy);



        // fill the row
        accuracyRow.addView(accuracyLabelLayout);
        accuracyRow.addView(accuracyValueLayout);

        /**the satellites **/
        // set the params
        satellitesRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        satellitesRow.setBackgroundColor(Color.TRANSPARENT);
        satellitesRow.setClickable(false);
        satellitesRow.setOrientation(LinearLayout.HORIZONTAL);

        // the first label layout
        satellitesLabelLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        satellitesLabelLayout.setBackgroundColor(Color.TRANSPARENT);
        satellitesLabelLayout.setClickable(false);

        // The second value layout
        satellitesValueLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        satellitesValueLayout.setBackgroundColor(Color.TRANSPARENT);
        satellitesValueLayout.setClickable(false);
        if (rtl) {
            satellitesValueLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else {
            satellitesValueLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }

        // set the label content
        satellitesText.setText(StringIds.satellites_label);
        satellitesText.setClickable(false);
        if (rtl) {
            satellitesText.setPadding(0,minPadding * 2, minPadding * 5, minPadding);
        } else {
            satellitesText.setPadding(minPadding * 5,minPadding * 2, 0, minPadding);
        }

        satellitesLabelLayout.addView(satellitesText);

        // set value content
        TextViewTypeFaced satellites = new TextViewTypeFaced(getContext(), StringResources.roboto_regular);
        satellites.setText(locationDetails[3]);
        satellites.setClickable(false);
        satellites.setLayoutParams(locationValueParams);
        satellitesValueLayout.addView(satellites);

        // fill the row
        satellitesRow.addView(satellitesLabelLayout);
        satellitesRow.addView(satellitesValueLayout);


        // add the rows to the gpsDetailLayout
        gpsDetailLayout.addView(locationNameRow);
        gpsDetailLayout.addView(insideRow);
        gpsDetailLayout.addView(accuracyRow);
        gpsDetailLayout.addView(satellitesRow);



    }

    /**
     * Collapses every open section except the named one by calling its click listener, which sees
     * its flag set and runs the collapse branch. The row's LayoutTransition is removed during the
     * call so the collapse is not animated, and a new one is installed afterwards. Names are gps,
     * management, about or contact; any other string collapses all open sections.
     */
    private void collapseOtherSections(String section) {

        if(!section.equals("gps") && gpsExpanded) {
            gpsRow.setLayoutTransition(null);
            // callOnClick runs the listener at once, so gpsExpanded is already false when this
            // call returns; collapse branches do not call back into this method.
            gpsRow.callOnClick();
            gpsRow.setLayoutTransition(new LayoutTransition());
        }
        if(!section.equals("management") && managementExpanded) {
            managementRow.setLayoutTransition(null);
            managementRow.callOnClick();
            managementRow.setLayoutTransition(new LayoutTransition());
        }
        if(!section.equals("about") && aboutExpanded) {
            aboutRow.setLayoutTransition(null);
            aboutRow.callOnClick();
            aboutRow.setLayoutTransition(new LayoutTransition());
        }
        if(!section.equals("contact") && contactExpanded) {
            contactRow.setLayoutTransition(null);
            contactRow.callOnClick();
            contactRow.setLayoutTransition(new LayoutTransition());
        }
    }


    /**
     * Reads lastLoginDate from the app's private shared preferences and appends it after the
     * localized label and a space; when the key is missing, only the label and the space remain.
     */
    private String getLastLoginText() {
        SharedPreferences prefs = this.getContext().getSharedPreferences("com.welretix.tms.droid.tasker", Context.MODE_PRIVATE);
        return getResources().getString(StringIds.last_login_date) + " " + prefs.getString("lastLoginDate", "");
    }


    /**
     * clears the views under the gpsDetail Layout
     */
    private void clearGpsDetailViews() {
        // Value and label layouts are emptied first, then each row, then the panel; afterwards no
        // row or layout has a parent or children, ready for the next buildGpsDetails.
        locationValueLayout.removeAllViews();
        locationLabelLayout.removeAllViews();

        locationNameRow.removeAllViews();

        insideValueLayout.removeAllViews();
        insideLabelLayout.removeAllViews();

        insideRow.removeAllViews();
        accuracyValueLayout.removeAllViews();
        accuracyLabelLayout.removeAllViews();

        accuracyRow.removeAllViews();
        satellitesValueLayout.removeAllViews();
        satellitesLabelLayout.removeAllViews();

        satellitesRow.removeAllViews();
        gpsDetailLayout.removeAllViews();

    }

    /**
     * shows or hides the error icon of the gps row
     * @param visible true if you want the gps error icon visible
     */
    public void setGpsErrorVisible(boolean visible) {
        // Returns quietly when called before onViewCreated has built the GPS row.
        if(gpsErrorLayout == null) {
            return;
        }
        // INVISIBLE rather than GONE keeps the error column's space, so the title and arrow do not
        // move.
        gpsErrorLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

    }

    /**
     * builds the location name, inside, accuracy and satellite texts
     *
     * @param lastEvent event
     * @return a list of location values
     */
    private String[] getLocationDetails(LayerEvent lastEvent) {
        // The location name and inside flag come from the location manager's best-priority fix,
        // while accuracy and satellites come from lastEvent; every part that cannot be filled
        // stays at the not-available text.
        String na = getResources().getString(StringIds.gps_status_general_na);
        String[] values = new String[]{na, na, na, na}; // location NA,Inside NA,accuracy NA,satellite NA

        LocationFix fix = TaskerApp.getInstance().getLocationManager().getFix(LocationPriority.BEST);
        String locationName = null;
        if (fix != null) {
            locationName = fix.getDescription();
        }

        String location = locationName != null ? locationName : na;
        values[0] = location;

        // Yes or No is shown only when there is a fix with a description; a fix without a
        // description shows the not-available text.
        String isInfields = (fix != null && locationName != null) ? (fix.isInside() ? getResources().getString(StringIds.yes_button_text) : getResources().getString(StringIds.no_button_text)) : na;
        values[1] = isInfields;

        String accuracyString = na;
        String satelites = na;
        if (lastEvent != null) {
            StringBuilder stringBuilder = new StringBuilder();
            int locationAgeSeconds = TaskerApp.getInstance().getLocationManager().getAgeSeconds(lastEvent);
            // The text takes the form label (accuracy and metre unit, age part). The label comes
            // from GpsAccuracy.fromLocation with the best fix and the age of lastEvent, and a
            // negative age is passed as 0; for example an age of -2 seconds is shown as 0, while
            // 14 stays 14.
            stringBuilder.append(getResources().getString(GpsAccuracy.fromLocation(fix, locationAgeSeconds).getLabelRes())).append(" (").append(
                    DecimalFormatter.formatFixed(lastEvent.getAccuracy(), 0, 0))
                    .append(getResources().getString(StringIds.utils_dist_unit_m))
                    .append(", ")
                    .append(getResources().getString(StringIds.utils_locInfo_location_age_part, locationAgeSeconds > 0 ? locationAgeSeconds : 0))
                    .append(")");
            accuracyString = stringBuilder.toString();
            // Concatenation with an empty string turns the satellite count into its decimal text.
            satelites = "" + lastEvent.getSatelliteCount();
        }

        values[2] = accuracyString;
        values[3] = satelites;

        return values;
    }

    /**
     * starts the synchronization animation, which runs until a sync status arrives
     */
    public void startSyncAnimation() {
        // Swaps the status text for the progress bar and rebinds the card to the toast handler, so
        // taps during a sync show a message instead of starting another sync.
        syncProgressLayout.setVisibility(View.VISIBLE);
        syncStatusText.setVisibility(View.GONE);
        bindSyncTouch(false);

        // new Handler() binds to the looper of the calling thread, so when called on the main
        // thread every tick also runs there, where the views may be changed; the runnable reposts
        // itself every 100 ms.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            // The icon turns one 60-degree step on every third tick, i.e. every 300 ms: i counts
            // 0, 1, 2, and at 2 the angle is applied and i resets. Angles run -60, -120, -180,
            // -240, -300, then 0 and -60 again, so a full turn takes six steps or 1.8 s.
            int angle = -60;
            int i = 0;
            boolean stop = false;

            @Override
            public void run() {
                try {
                    // syncReported becomes true only when setSyncStatus delivers a result, so the loop
                    // stops at its next tick.
                    if (syncReported) { // set once a sync status arrives
                        stop = true;
                    } else if (i == 2) {
                        i = 0;
                        resyncIcon.setRotation(angle);
                        if (angle == -300) {
                            angle = 0;
                        } else {
                            angle -= 60;
                        }
                    } else {
                        i++;
                    }
                } catch (Exception e) {
                    // Any exception in a tick is printed and the loop carries on; the next tick is
                    // posted unless stop has been set.
                    e.printStackTrace();
                }
                if (!stop) {
                    handler.postDelayed(this, 100);
                } else {
                    // On stop, the progress, status text, bar visibility, icon angle and touch
                    // binding are all restored to the idle state, and no further tick is posted.
                    syncProgressBar.setProgress(0);
                    syncStatusText.setVisibility(View.VISIBLE);
                    syncProgressLayout.setVisibility(View.GONE);
                    resyncIcon.setRotation(0);
                    bindSyncTouch(true);


                }
            }
        }, 100);
    }

    /**
     * sets the touch listener of the sync card: it starts a sync when bind is true,
     * otherwise it shows a sync in progress toast
     *
     * @param bind if a touch should start a sync
     */
    private void bindSyncTouch(boolean bind) {
        // Both variants return true and consume the whole gesture, and both highlight the icon,
        // text and error view on ACTION_DOWN and clear them on ACTION_UP; syncErrorView is colored
        // even when it is not inside the card.
        syncCard.setOnTouchListener(bind ? new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    //  When user first touches the screen we set to new color
                    syncIconLayout.setBackgroundColor(Color.LTGRAY);
                    syncTextLayout.setBackgroundColor(Color.LTGRAY);
                    syncErrorView.setBackgroundColor(Color.LTGRAY);


                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The steps after this keep an order: the activity's beginSync is called, the
                    // sent line is hidden, syncReported is cleared so a result from an earlier
                    // sync cannot stop the new animation at its first tick, and then the animation
                    // starts.
                    syncIconLayout.setBackgroundColor(Color.TRANSPARENT);
                    syncTextLayout.setBackgroundColor(Color.TRANSPARENT);
                    syncErrorView.setBackgroundColor(Color.TRANSPARENT);
                    ((SettingsActivity2) getActivity()).beginSync();
                    setSentStatusVisible(false);
                    syncReported = false;
                    startSyncAnimation();
                }
                return true;
            }
        } : new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    syncIconLayout.setBackgroundColor(Color.LTGRAY);
                    syncTextLayout.setBackgroundColor(Color.LTGRAY);
                    syncErrorView.setBackgroundColor(Color.LTGRAY);

                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                    syncIconLayout.setBackgroundColor(Color.TRANSPARENT);
                    syncTextLayout.setBackgroundColor(Color.TRANSPARENT);
                    syncErrorView.setBackgroundColor(Color.TRANSPARENT);
                    // Shown through showToast, which cancels any earlier toast, so repeated taps
                    // during a sync do not queue messages.
                    showToast(getResources().getString(StringIds.settings_sync_in_progress));
                }
                return true;
            }
        });
    }

    /**
     * gets the company logo for the signed-in account.
     *
     * @return the corresponding icon
     */
    public int getCompanyLogo(){
        // Fixed company ids are checked first, then the server name, and the generic user icon is
        // the fallback. The order decides which logo wins when both an id and a server name match.
        // The second branch is skipped while TaskerApp.SKIP_PARTNER_LOGO is set. A null company
        // id falls through to the server-name checks.
        Long brandId = ((AppSessionHolder)getActivity().getApplication()).getSession().getBrandId();
        int companyIcon;
        // brandId is a boxed Long; each test checks null first, so == compares the unboxed value
        // against the literal instead of throwing on a missing id.
        if (brandId != null && brandId == 72159845111627777L) {
            companyIcon = LogoRes.royal_exchange_logo;
        } else if ((!TaskerApp.SKIP_PARTNER_LOGO) && ((brandId != null && brandId == 72161267673006081L) || (brandId != null && brandId == 72160673687928833L))) {
            companyIcon = LogoRes.hzpc_logo;
        } else if (brandId != null && brandId == 72161902657339407L) {
            companyIcon = LogoRes.scor_logo;
        } else if (brandId != null && (brandId == 72161962593222657L || brandId == 72162625685225473L)) {
            companyIcon = LogoRes.agrilever_logo;
        } else if (ServerSettings.getInstance().getBaseUrl().toLowerCase().contains("jarvis")) {
            companyIcon = LogoRes.jarvis_logo;
        } else if (ServerSettings.getInstance().getBaseUrl().toLowerCase().contains("ricetec")) {
            companyIcon = LogoRes.rice_tec_logo;
        } else {
            companyIcon = DrawableRes.ic_user_icon;
        }

        return companyIcon;
    }

    /**
     * refresh the pending sent status with current data from the flow store
     */
    public void refreshSentStatus() {
        // hasPendingItems also refreshes the four counters that getSentSummary reads, so it must
        // run first; with nothing unsent the line is hidden instead of showing full totals.
        if (hasPendingItems()) {
            pendingSentText.setText(getSentSummary());
            pendingSentText.setVisibility(View.VISIBLE);
        } else {
            pendingSentText.setVisibility(View.GONE);
        }
    }


    public void setSentStatusVisible(boolean visible){
        // Only toggles visibility; the text stays as refreshSentStatus last set it.
        if (visible) {
            pendingSentText.setVisibility(View.VISIBLE);
        }else{
            pendingSentText.setVisibility(View.GONE);
        }
    }

    /**
     * sets the text of the sync status
     *
     * @param status the text we want to see as status
     */
    public void setSyncStatus(String status) {
        // Marks the sync as reported first; a running animation sees this on its next 100 ms tick
        // and restores the idle card.
        syncReported = true;
        // The color follows the same two-string rule as in onViewCreated, so the initial and the
        // reported status are colored alike; status must not be null, since equals is called on
        // it.
        syncStatusText.setText(status);
        // paint error
        if(status.equals(getResources().getString(StringIds.msg_flowSyncFailedShort)) || status.equals(getResources().getString(StringIds.err_lastFlowUpdateMoreThan24HoursAgoShort))) {
            syncStatusText.setTextColor(Color.parseColor("#DA4644"));
        } else {
            syncStatusText.setTextColor(syncStatusText.getTextColors().getDefaultColor());
        }
        // The sent-status line, hidden when the sync started, is recomputed from the flow store
        // after the result.
        refreshSentStatus();
    }

    /**
     * Sets the sync error view visible=true/false
     *
     * @param visible true if we want to show the errorDialog
     */
    public void setSyncErrorVisible(boolean visible , String errorText) {
        // Returns without change when called before onViewCreated has created the error view.
        if (syncErrorView == null) {
            return;
        }
        if (visible) { // sync button become red
            syncStatusText.setTextColor(Color.parseColor("#DA4644"));
        } else { //  /* sync text color  */
            syncStatusText.setTextColor(syncStatusText.getTextColors().getDefaultColor());
        }


        //  show or hide the error view
        if (visible) {
            // Weight 3 matches the 3, 1, 3 layout used while the error view is present: W/7, 5W/7,
            // W/7. A view that already has a parent cannot be added again, hence the getParent
            // check. Hiding uses weight 7 against the text's 1, giving the icon W - 7W/8 = W/8 and
            // the text 7W/8.
            syncIconLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 3));
            //  element if doesnt exist already
            if(syncErrorView.getParent() == null)
                syncCard.addView(syncErrorView);
            syncErrorView.setErrorDialogText(errorText);
            syncErrorView.setVisibility(View.VISIBLE);

        } else {
            syncIconLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 7)); // move back to 7
            // removeView does nothing when the view is not a child of the card, so hiding twice in
            // a row has no further effect.
            syncCard.removeView(syncErrorView);
            syncErrorView.setVisibility(View.INVISIBLE);

        }

        // getView is non-null only between onCreateView and onDestroyView, so this method must be
        // called while the fragment's view exists.
        getView().invalidate();
    }

    /**
     * checks the flow store for unsent flows or images and updates the counters
     *
     */
    public boolean hasPendingItems() {
        // The store's database cleanUp runs before every count, so each call of this method also
        // triggers it; the four counters are overwritten on every call.
        FlowStore flowStore = TaskerApp.getInstance().getFlowStore();

        flowStore.getDatabase().cleanUp();

        pendingFlowCount = flowStore.countFlows(FlowState.NOT_SENT);
        pendingImageCount = flowStore.countImages(FlowState.NOT_SENT);
        // Example: 2 unsent, 3 sent and 1 sending flows give pendingFlowCount 2 and totalFlowCount
        // 6; images are counted the same way.
        totalFlowCount = pendingFlowCount + flowStore.countFlows(FlowState.SENT, FlowState.SENDING);
        totalImageCount = pendingImageCount + flowStore.countImages(FlowState.SENT, FlowState.SENDING);
        return pendingFlowCount > 0 || pendingImageCount > 0;
    }

    public String getSentSummary() {
        // Passes sent-of-total pairs, images first and flows second: with 5 images of which 2 are
        // pending and 6 flows of which 2 are pending, the format arguments are 3, 5, 4, 6. The
        // values are current only after hasPendingItems has run.
        return getString(StringIds.current_data_and_images_sent_state, totalImageCount - pendingImageCount, totalImageCount, totalFlowCount - pendingFlowCount, totalFlowCount);
    }

    public void showToast(final String toast) {
        // Cancelling the previous toast first makes rapid calls replace the message instead of
        // queueing; the application context is taken through getActivity, so the fragment must be
        // attached.
        if (this.toast != null) {
            this.toast.cancel();
        }
        this.toast = Toast.makeText(getActivity().getApplicationContext(), toast, Toast.LENGTH_SHORT);
        this.toast.show();
    }

}

/*
 * Manages a growing list of location rows inside a collapsible section, each row picking one
 * location from an offered list. The constructor loads plots and sensor locations and sorts both
 * by name, ignoring case. It then calls refresh, which clears the rows, copies the list for the
 * current mode into offeredLocations and adds one empty row. onClick finds its row through the
 * layout stored in each button's tag: the pick button opens a picker over offeredLocations, and
 * the trash button clears or removes its row. getLocationIds collects the ids tagged on every
 * non-empty row.
 */
package com.welretix.tms.droid.tasker.management.locations;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import common.core.data.settings.AppSettings;
import common.core.ui.pickers.FormFieldBinder;
import common.core.ui.pickers.SelectableItem;

import com.welretix.droid.views.CollapsibleView;
import com.welretix.droid.views.EditTextTypeFaced;
import com.welretix.droid.views.TextInputLayoutTypeFaced;
import com.welretix.tms.droid.tasker.LayoutRes;
import com.welretix.tms.droid.tasker.StringIds;
import com.welretix.tms.droid.tasker.ViewIds;
import com.welretix.tms.droid.tasker.gis.data.LocationLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class LocationListView implements View.OnClickListener {

  private final Activity activity;
  private final LayoutInflater inflater;
  private final CollapsibleView associatedLocations;
  private final SelectableItem[] plots;
  private final SelectableItem[] plotsAndGreenhouses;
  private final LinearLayout mainLayout;
  private final ViewGroup parentView;
  private final AppSettings prefs;
  /**
   * False by default, so the plots list is used until setSensorMode(true).
   */
  private boolean sensorMode;
  /**
   * A mutable copy that toggleItem updates on selection and removal, so it can drift from the
   * source arrays.
   */
  private List<SelectableItem> offeredLocations;

  public LocationListView(Activity activity, ViewGroup parentView, LayoutInflater inflater, AppSettings prefs) {
    LocationLoader loader = new LocationLoader(true);
    plots = loader.getPlots();
    plotsAndGreenhouses = loader.getSensorLocations();

    // Compares names ignoring case, so "apple" sorts before "Bravo".
    Comparator<SelectableItem> comparator = new Comparator<SelectableItem>() {
      @Override
      public int compare(SelectableItem location1, SelectableItem location2) {
        return location1.getName().compareToIgnoreCase(location2.getName());
      }
    };

    Arrays.sort(plots, comparator);
    Arrays.sort(plotsAndGreenhouses, comparator);

    this.activity = activity;
    this.parentView = parentView;
    associatedLocations = (CollapsibleView) parentView.findViewById(ViewIds.associated_locations);
    mainLayout = (LinearLayout) associatedLocations.findViewById(ViewIds.main_layout);
    this.inflater = inflater;
    this.prefs = prefs;
    refresh();
  }

  private void addRow() {
    View rowLayout = inflater.inflate(LayoutRes.add_location_location_item, null);

    View button = rowLayout.findViewById(ViewIds.button);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      boolean rtlLayout = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) ==
          View.LAYOUT_DIRECTION_RTL;
      if (rtlLayout)
        ((LinearLayout) rowLayout.findViewById(ViewIds.button)).setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }
    // The button and the trash both carry the whole row as their tag, which onClick uses to reach
    // that row's field.
    button.setTag(rowLayout);
    button.setOnClickListener(this);

    View trash = rowLayout.findViewById(ViewIds.trash);
    trash.setTag(rowLayout);
    trash.setOnClickListener(this);

    mainLayout.addView(rowLayout);
  }

  private ArrayList<SelectableItem> toList(SelectableItem[] locations) {
    // Copies into a new list so that toggling items in offeredLocations never writes into the
    // sorted source arrays.
    ArrayList<SelectableItem> copy = new ArrayList<>(locations.length);
    for (int i = 0; i < locations.length; i++)
      copy.add(locations[i]);

    return copy;
  }

  private void refresh() {
    mainLayout.removeAllViews();

    // A fresh copy on each refresh discards any earlier toggling done on the previous list.
    offeredLocations = sensorMode ? toList(plotsAndGreenhouses) : toList(plots);
    addRow();
  }

  public ArrayList<Long> getLocationIds() {
    ArrayList<Long> locationIds = new ArrayList<>();
    int index = 0;
    while (index < mainLayout.getChildCount()) {
      View child = mainLayout.getChildAt(index);
      EditTextTypeFaced editText = (EditTextTypeFaced) child.findViewById(ViewIds.text_field);
      // Empty rows are skipped; any row with text is expected to carry a SelectableItem tag.
      if (editText.getText().length() != 0)
        locationIds.add(((SelectableItem) editText.getTag()).getId());
      index++;
    }

    return locationIds;
  }

  public boolean hasNoLocations() {
    // Looks at the offered list, not at the rows, so it reports whether the current mode has any
    // locations left.
    return offeredLocations.isEmpty();
  }

  public void setSensorMode(boolean sensorMode) {
    // An unchanged mode returns early and keeps the rows; a real change runs refresh, which wipes
    // every row.
    if (this.sensorMode == sensorMode)
      return;

    this.sensorMode = sensorMode;
    refresh();
  }

  public void setTitle(int titleId) {
    associatedLocations.setTitle(titleId);
  }

  @Override
  public void onClick(View view) {
    Object tag = view.getTag();
    // Views without a row tag are ignored.
    if ((tag instanceof View)) {
      View rowLayout = (View) tag;
      if (view.getId() == ViewIds.button) {
        final TextInputLayoutTypeFaced layout = (TextInputLayoutTypeFaced) rowLayout.findViewById(ViewIds.main_layout);
        final EditTextTypeFaced editText = (EditTextTypeFaced) layout.findViewById(ViewIds.text_field);

        boolean rtlLayout = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
          rtlLayout = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) ==
              View.LAYOUT_DIRECTION_RTL;

        if (rtlLayout)
          editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        else
          editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        // Sensor mode has its own title; otherwise the plots-only setting chooses between the
        // plots title and the plots-and-greenhouses title.
        int titleId = sensorMode ?
            StringIds.sensors_and_traps :
            prefs.isPlotsOnly() ?
                StringIds.plots :
                StringIds.plots_n_greenshouses;

        FormFieldBinder binder = new FormFieldBinder(activity, parentView, offeredLocations, layout, editText, inflater, titleId,
            true, new FormFieldBinder.SelectionListener() {
          @Override
          public boolean onItemSelected(String s) {
            // If the field has no tagged item when the listener runs, another empty row is
            // appended; otherwise the tagged item is passed to toggleItem with offeredLocations.
            if (editText.getTag() == null) {
              LocationListView.this.addRow();
            } else {
              FormFieldBinder.toggleItem((SelectableItem) editText.getTag(),
                  LocationListView.this.offeredLocations);
            }

            return false;
          }
        });

        binder.show();
      } else {
        if (view.getId() != ViewIds.trash)
          return;
        TextInputLayoutTypeFaced mainView = (TextInputLayoutTypeFaced) rowLayout.findViewById(ViewIds.main_layout);
        EditTextTypeFaced editText = (EditTextTypeFaced) mainView.findViewById(ViewIds.text_field);
        boolean isRtl = false;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
          isRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
              == View.LAYOUT_DIRECTION_RTL;
        }
        if (isRtl) {
          editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else {
          editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
        // The last remaining row is never removed, only cleared by its text; getLocationIds then
        // skips it because it checks text length.
        if (mainLayout.getChildCount() == 1) {
          editText.setText("");
        } else {
          // A non-last row is removed only if it has text, after its item is toggled in
          // offeredLocations; empty rows that are not last stay in place.
          if (editText.getText().length() != 0) {
            FormFieldBinder.toggleItem((SelectableItem) editText.getTag(),
                offeredLocations);
            mainLayout.removeView(rowLayout);
          }
        }
      }
    }
  }
}

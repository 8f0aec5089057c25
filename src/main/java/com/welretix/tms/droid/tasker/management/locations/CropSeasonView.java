/*
 * Builds one crop-and-season entry form inside the given parent layout and registers itself in the
 * caller's list of such entries. The constructor inflates the layout, sets hints and right-to-left
 * alignment, and wires each button to this object's onClick. It also decides whether the crop
 * picker and the account-filter check box are shown. onClick routes each tap to a picker for the
 * crop, the from date, the until date or the season year, to a help dialog, or to a dialog that
 * appends a new season year. offeredCrops, maintained by setCropChecked and filterCrops, is the
 * list the crop picker shows, and the getters read the chosen values back from view tags and text.
 */
package com.welretix.tms.droid.tasker.management.locations;

import android.graphics.Color;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.resource.util.BitmapUtils;
import common.core.ui.pickers.FormFieldBinder;
import common.core.ui.pickers.TextInputDialog;

import com.welretix.droid.views.EditTextTypeFaced;
import com.welretix.droid.views.TextInputLayoutTypeFaced;
import com.welretix.tms.droid.tasker.LayoutRes;
import com.welretix.tms.droid.tasker.StringIds;
import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.ViewIds;
import com.welretix.tms.droid.tasker.popups.HelpDialog;
import com.welretix.tms.droid.tasker.gis.data.Crop;
import com.welretix.tms.droid.tasker.gis.data.SeasonYear;
import com.welretix.tms.droid.tasker.management.AddLocationActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class CropSeasonView implements View.OnClickListener {

  /**
   * Read once per instance from the app's current account; filterCrops compares each crop's
   * account id against it.
   */
  private final long accountId = TaskerApp.getInstance().getAccount().getId();
  private final AddLocationActivity activity;
  private final LayoutInflater inflater;
  private final FrameLayout container;
  private final LinearLayout parentLayout;
  private final Crop[] crops;
  private final FrameLayout rootView;
  private final View cropLayout;
  /**
   * Crops the picker lists: every crop while the check box is unchecked, only this account's crops
   * after filterCrops. With more than one crop it is set during construction, before any picker
   * can open.
   */
  private Crop[] offeredCrops;
  /**
   * Not final because the add-season dialog grows it by one entry on each submit.
   */
  private SeasonYear[] seasons;
  /**
   * Replaced by a new binder each time the crop or season picker opens.
   */
  private FormFieldBinder formBinder;

  public CropSeasonView(AddLocationActivity activity, FrameLayout container, LinearLayout parentLayout,
                        ArrayList<CropSeasonView> existingViews, Crop[] crops, SeasonYear[] seasons,
                        String cropHint, LayoutInflater inflater) {
    this.activity = activity;
    this.container = container;
    this.parentLayout = parentLayout;
    rootView = (FrameLayout) inflater.inflate(LayoutRes.add_location_crop_season, null);

    // Direction comes from the default locale; below API 17 it stays false, so those devices
    // always get left-to-right alignment.
    boolean rtlLayout = false;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      rtlLayout = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) ==
          View.LAYOUT_DIRECTION_RTL;
    }

    if (rtlLayout)
      ((LinearLayout) rootView.findViewById(ViewIds.button)).setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

    this.crops = crops;
    this.seasons = seasons;
    this.inflater = inflater;
    parentLayout.addView(rootView);

    // The main layout of the season crop
    cropLayout = rootView.findViewById(ViewIds.crop_main_layout);

    // A caller-supplied hint takes the place of the default crop string; showSeasonYear and
    // hideSeasonYear later overwrite either one.
    if (cropHint != null) {
      TextInputLayoutTypeFaced layoutTypeFaced = (TextInputLayoutTypeFaced) cropLayout.findViewById(ViewIds.main_layout);
      layoutTypeFaced.setHint(cropHint);
    } else {
      TextInputLayoutTypeFaced layoutTypeFaced = (TextInputLayoutTypeFaced) cropLayout.findViewById(ViewIds.main_layout);
      layoutTypeFaced.setHint(container.getResources().getString(StringIds.crop));
    }

    CheckBox cropCheckBox = (CheckBox) rootView.findViewById(ViewIds.check_box);
    // With one crop or fewer there is nothing to choose, so the picker is hidden and the one crop
    // is shown, and picked.
    if (crops.length <= 1) {
      cropCheckBox.setVisibility(View.GONE);
      cropLayout.findViewById(ViewIds.button).setVisibility(View.GONE);
      EditTextTypeFaced editText = (EditTextTypeFaced) cropLayout.findViewById(ViewIds.main_layout)
          .findViewById(ViewIds.text_field);
      // With zero crops the field stays empty and untagged, so getCrop returns null.
      if (crops.length == 1) {
        editText.setText(crops[0].getName());
        // getCrop returns this tag, not the text, so both must be set together.
        editText.setTag(crops[0]);
      }

    // if only one crop, hide the checkbox
    } else {
      View button = cropLayout.findViewById(ViewIds.button);
      button.setOnClickListener(this);

      // With no crop tagged yet, filterCrops returns false, so the field is cleared; either way
      // offeredCrops now holds only this account's crops.
      setCropChecked(true);

      // If the account owns none of the crops, the filtered picker would be empty, so all crops
      // are offered and the check box is hidden. For example, with 4 crops that all belong to
      // other accounts, offeredCrops ends up holding all 4.
      if (offeredCrops.length == 0) {
        offeredCrops = this.crops;
        cropCheckBox.setVisibility(View.GONE);
      } else {

        // set the color of the checkbox based on the OS version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
          cropCheckBox.setButtonTintList(BitmapUtils.buttonTintList);
        cropCheckBox.setTypeface(BitmapUtils.getTypeface());
        cropCheckBox.setTextColor(Color.BLACK);
        // The listener is attached after this call, so setting the initial state does not run
        // setCropChecked a second time.
        cropCheckBox.setChecked(true);
        cropCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecking widens the list to all crops; checking filters again and may clear the
            // chosen crop.
            setCropChecked(isChecked);
          }
        });
      }
    }

    View fromLayout = rootView.findViewById(ViewIds.main_from_date_layout);
    View fromDateView = fromLayout.findViewById(ViewIds.date_button);
    fromDateView.setOnClickListener(this);
    TextInputLayoutTypeFaced textLayout;
    EditText editTextView;

    TextInputLayoutTypeFaced fromDateLayout = (TextInputLayoutTypeFaced) fromLayout.findViewById(ViewIds.date_layout);
    fromDateLayout.setHint(container.getResources().getString(StringIds.from));


    // In right-to-left layouts the date text is aligned right and the button content left,
    // matching the crop row above.
    if (rtlLayout) {
      LinearLayout linearLayout = (LinearLayout) fromLayout.findViewById(ViewIds.date_button);
      linearLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
      editTextView = (EditText) fromLayout
        .findViewById(ViewIds.date_layout).findViewById
        (ViewIds.date);
      editTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    }

    View untilDateLayout = rootView.findViewById(ViewIds.main_until_date_layout);
    View untilDateButton = untilDateLayout.findViewById(ViewIds.date_button);
    untilDateButton.setOnClickListener(this);
    textLayout = (TextInputLayoutTypeFaced)
        untilDateLayout.findViewById(ViewIds.date_layout);
    textLayout.setHint(container.getResources().getString(StringIds.until));

    if (rtlLayout) {
      LinearLayout lin = (LinearLayout)
          untilDateLayout.findViewById(ViewIds.date_button);
      lin.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
      editTextView = (EditText) untilDateLayout
        .findViewById(ViewIds.date_layout).findViewById
          (ViewIds.date);
      editTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    }

    rootView.findViewById(ViewIds.date_help).setOnClickListener(this);

    // Without preset seasons the season picker button is hidden, but the add-season controls below
    // stay active.
    if (seasons == null || seasons.length == 0) {
      rootView.findViewById(ViewIds.season_year_button).setVisibility(View.GONE);
    } else {
      rootView.findViewById(ViewIds.season_year_button).setOnClickListener(this);
      rootView.findViewById(ViewIds.season_year).setOnClickListener(this);
    }

    rootView.findViewById(ViewIds.add_season_year_button).setOnClickListener(this);
    rootView.findViewById(ViewIds.add_season_year_text).setOnClickListener(this);
    // Adding this entry to the caller's list is what lets the caller read its values back later.
    existingViews.add(this);
  }

  private void showHelp() {
    // The location type is lower-cased before it is placed into the help message format.
    String message = String.format(
        container.getResources().getString(StringIds.date_season_help_message),
        activity.getLocationType().toLowerCase());
    HelpDialog.showWithTitle(container.getContext(),
        container.getResources().getString(StringIds.date_season_help_title),
        message);
  }

  private void pickFromDate() {
    ViewGroup parentView = (ViewGroup) rootView.findViewById(ViewIds.main_from_date_layout);
    TextInputLayoutTypeFaced layoutTypeFaced = (TextInputLayoutTypeFaced) parentView.findViewById(ViewIds.date_layout);
    EditText editText = (EditText) rootView.findViewById(ViewIds.main_from_date_layout).findViewById(ViewIds.date);
    // getFromDate later reads the tag of this same date field.
    BitmapUtils.showDatePicker(activity, container, parentView, layoutTypeFaced, editText, inflater, StringIds.from_date);
  }

  private void pickCrop() {
    TextInputLayoutTypeFaced inputLayout =
        (TextInputLayoutTypeFaced) rootView.findViewById(ViewIds.crop_main_layout).findViewById(ViewIds.main_layout);
    EditTextTypeFaced editText = (EditTextTypeFaced) inputLayout.findViewById(ViewIds.text_field);

    // Alignment is recomputed on each open, using the same locale check as the constructor.
    boolean rtlLayout = false;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
      rtlLayout = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    if (rtlLayout)
      editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    else
      editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

    // A new binder on each open, so it lists whatever offeredCrops holds now: account crops
    // when checked, all crops when unchecked.
    formBinder = new FormFieldBinder(activity, container, offeredCrops, inputLayout, editText, inflater, StringIds.crop, null);
    formBinder.prepare();
    formBinder.show();
  }

  private void pickSeasonYear() {
    // Does nothing while seasons is null. A new binder is built on each open, so any years added
    // through the add dialog are listed.
    if (seasons != null) {
      TextInputLayoutTypeFaced inputLayout =
          (TextInputLayoutTypeFaced) rootView.findViewById(ViewIds.season_year_layout);
      EditTextTypeFaced editText = (EditTextTypeFaced) inputLayout.findViewById(ViewIds.season_year);
      formBinder = new FormFieldBinder(activity, container, seasons, inputLayout, editText, inflater,
          StringIds.season_year, null);
      formBinder.show();
    }
  }

  /**
   * Applies the check-box state to offeredCrops and drops a current selection that the new list no
   * longer contains.
   */
  private void setCropChecked(boolean isChecked) {
    if (!isChecked) {
      // Unchecked: all crops are offered, and any current selection stays valid because it comes
      // from that same full list.
      offeredCrops = crops;
    } else if (!filterCrops(getCrop())) {
      // Checked but the selection is missing or belongs to another account: text and tag are
      // cleared, so getCrop returns null.
      EditText cropEditText = (EditText) rootView.findViewById(ViewIds.crop_main_layout)
          .findViewById(ViewIds.text_field);
      cropEditText.setTag(null);
      cropEditText.setText("");
    }
  }

  /**
   * Keeps only crops of the current account in offeredCrops. It returns true only when
   * selectedCrop is non-null and matches one of them by id. For example, with 3 crops, 2 of them
   * this account's, and the third one picked, 2 remain and the result is false.
   */
  private boolean filterCrops(Crop selectedCrop) {
    ArrayList<Crop> filteredCrops = new ArrayList<>();
    // Starting true when selectedCrop is null skips the id comparison, so null is never
    // dereferenced; the return line still rejects null.
    boolean isSelectedCropFound = selectedCrop == null;
    for (int i = 0; i < crops.length; i++) {

      if (crops[i].getAccountId() == accountId) {
        filteredCrops.add(crops[i]);
        if (!isSelectedCropFound && selectedCrop.getId() == crops[i].getId()) {
          isSelectedCropFound = true;
        }
      }
    }

    offeredCrops = filteredCrops.toArray(new Crop[filteredCrops.size()]);
    return isSelectedCropFound && selectedCrop != null;
  }

  private void pickUntilDate() {
    ViewGroup parentView = (ViewGroup) rootView.findViewById(ViewIds.main_until_date_layout);
    TextInputLayoutTypeFaced layout = (TextInputLayoutTypeFaced) parentView
      .findViewById(ViewIds.date_layout);
    EditText editText = (EditText) rootView.findViewById(ViewIds.main_until_date_layout)
      .findViewById(ViewIds.date);
    BitmapUtils.showDatePicker(activity, container, parentView, layout, editText, inflater, StringIds.until_date);
  }

  public void showSeasonYear() {
    // Showing the season row also resets the crop hint to the generic crop string, replacing any
    // hint the caller passed in.
    rootView.findViewById(ViewIds.main_season_year_layout).setVisibility(View.VISIBLE);
    TextInputLayoutTypeFaced layout = (TextInputLayoutTypeFaced) cropLayout.findViewById(ViewIds.main_layout);
    layout.setHint(container.getResources().getString(StringIds.crop));
  }

  public void hideSeasonYear() {
    // With the season row hidden, the crop field is relabeled with the measurement crop-type
    // string.
    rootView.findViewById(ViewIds.main_season_year_layout).setVisibility(View.GONE);
    TextInputLayoutTypeFaced textInputLayout =
        (TextInputLayoutTypeFaced) cropLayout.findViewById(ViewIds.main_layout);
    textInputLayout.setHint(container.getResources().getString(StringIds.measurement_crop_type));
  }

  public Crop getCrop() {
    // Null when no crop is chosen, or after setCropChecked has cleared the selection.
    return (Crop) rootView.findViewById(ViewIds.crop_main_layout)
      .findViewById(ViewIds.text_field).getTag();
  }

  public ViewGroup getCropLayout() {
    return (ViewGroup) cropLayout;
  }

  public ViewGroup getFromDateLayout() {
    return (ViewGroup) rootView.findViewById(ViewIds.main_from_date_layout);
  }

  public ViewGroup getRootView() {
    return rootView;
  }

  public String getSeasonYear() {
    // Holds either the picked text or the text set by the add-season dialog; an empty string when
    // neither has happened.
    return ((EditText) rootView.findViewById(ViewIds.season_year))
      .getText().toString();
  }

  public Long getFromDate() {
    // Null until a date has been stored as the tag of the from-date field.
    return (Long) rootView.findViewById(ViewIds.main_from_date_layout).
        findViewById(ViewIds.date).getTag();
  }

  public String getNotes() {
    // Trimmed, so notes containing only whitespace come back as an empty string.
    return ((EditText) rootView.findViewById(ViewIds.additional_notes)).getText().toString().trim();
  }

  public Long getUntilDate() {
    // Null until a date has been stored as the tag of the until-date field.
    return (Long) rootView.findViewById(ViewIds.main_until_date_layout).
        findViewById(ViewIds.date).getTag();
  }

  @Override
  public void onClick(View view) {
    // The crop and both date rows reuse the same child ids, so those buttons are matched by
    // identity within their own parent layout; the other controls have unique ids.
    if (view == rootView.findViewById(ViewIds.crop_main_layout).
        findViewById(ViewIds.button)) {
      this.pickCrop();
    } else if (view == rootView.findViewById(ViewIds.main_from_date_layout)
      .findViewById(ViewIds.date_button)) {
      this.pickFromDate();
    } else if (view == rootView.findViewById(ViewIds.main_until_date_layout)
        .findViewById(ViewIds.date_button)) {
      this.pickUntilDate();
    } else if (view.getId() == ViewIds.date_help) {
      this.showHelp();
    } else if (view.getId() == ViewIds.season_year_button
        || view.getId() == ViewIds.season_year) {
      this.pickSeasonYear();
    } else if (view.getId() == ViewIds.add_season_year_button
      || view.getId() == ViewIds.add_season_year_text) {

        TextInputDialog addSeasonDialog =
              new TextInputDialog(container.getContext(), new TextInputDialog.Listener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onSubmit(String s) {
              // A null array is treated as empty, so the first year added gets index 0.
              if (seasons == null)
                seasons = new SeasonYear[0];
              // The array grows by one and the new year takes its last slot as its index. For
              // example, with 2 seasons the array becomes length 3 and gets SeasonYear(2, s).
              seasons = Arrays.copyOf(seasons, seasons.length + 1);
              seasons[seasons.length - 1] = new SeasonYear(seasons.length -
                1, s);
              EditTextTypeFaced editText = (EditTextTypeFaced) rootView.findViewById(ViewIds.season_year);
              // Only the text is set here; getSeasonYear reads text, so no tag is needed.
              editText.setText(s);
            }
          });
        // A numeric keypad is requested, and input is further limited to digits and a hyphen.
        addSeasonDialog.setInputType(InputType.TYPE_CLASS_NUMBER);
        addSeasonDialog.setAllowedChars("0123456789-");
        addSeasonDialog.setHint(StringIds.add_year_input_hint);
        addSeasonDialog.setSubmitTitle(StringIds.add_year_submit_title);
        addSeasonDialog.setTitles(StringIds.add_season, StringIds.add_year_title);
        addSeasonDialog.show();
      }
  }
}

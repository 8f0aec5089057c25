/*
 * Lets the user turn automatic download of map layer images on or off, choose between all growers
 * and a picked subset, and confirm that choice when leaving the screen. onViewCreated reads the
 * stored state from GrowerSelectionPrefs and from a private SharedPreferences file, wires the
 * switch and the radio buttons, and then builds the searchable grower list through
 * setupGrowersList. Both the back control and the back key run applyAutoDownloadSettings. That
 * method compares what is on screen with what is saved. When they differ, it shows a confirm
 * dialog whose listeners write the prefs, start MapLayerImagesDownloadService and return to the
 * main settings fragment. If the user cancels the mobile-data warning, registerNetworkReceiver
 * waits for the connection to move from mobile data to Wi-Fi and starts the download then.
 */
package com.welretix.tms.droid.tasker.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resource.DimenIds;
import c.c.a.e0.SearchableSelectionAdapter;
import c.c.a.e0.SelectAllHeader;
import c.c.a.e0.SelectionItemHolder;

import com.welretix.droid.views.TextViewTypeFaced;
import com.welretix.tms.droid.tasker.ColorRes;
import com.welretix.tms.droid.tasker.DimenRes;
import com.welretix.tms.droid.tasker.LayoutRes;
import com.welretix.tms.droid.tasker.SlideResIds;
import com.welretix.tms.droid.tasker.StringIds;
import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.ViewIds;
import com.welretix.tms.droid.tasker.gis.GrowerSelectionPrefs;
import com.welretix.tms.droid.tasker.gis.model.Grower;
import com.welretix.tms.droid.tasker.gis.properties.MapLayersRepository;
import com.welretix.tms.droid.tasker.gis.layers.MapLayerImagesDownloadService;
import com.welretix.tms.droid.tasker.popups.ConfirmDialog;

import java.util.HashSet;
import java.util.Set;

/**
 * Implements BackConsumer, so the back key goes through the same save-and-confirm path as the back
 * control on screen.
 */
public class MapLayersSettingsFragment extends Fragment implements BackConsumer {

    /**
     * Pixel size of DimenRes.min_padding, read in onViewCreated before the layout listener first
     * uses it in getGrowersListHeight.
     */
    int minPadding;

    protected LinearLayout mapLayersLayout;
    protected LinearLayout titleWrapperLayout;
    protected LinearLayout autoDownloadWrapperLayout;
    protected LinearLayout growersSelectionWrapperLayout;
    protected LinearLayout growersSelectionLayout;

    protected LinearLayout growersMainLayout;
    protected RadioButton allGrowersRadioButton, selectedGrowersRadioButton;
    protected RelativeLayout searchableSelectionView;
    protected TextViewTypeFaced dataValueTextView;
    protected TextViewTypeFaced selectedGrowersTextView;
    protected GrowerSelectionPrefs growerSelectionPrefs;

    protected MapLayersRepository mapLayersRepository;
    protected SearchableSelectionAdapter<Grower> growerSelectionAdapter;
    protected RecyclerView itemsRecyclerView;

    protected androidx.appcompat.widget.SwitchCompat autoDownloadSwitch;

    /**
     * Assigned by registerNetworkReceiver. The receiver sets it back to null after it unregisters
     * itself on a mobile-to-Wi-Fi change, which also keeps it from unregistering twice.
     */
    BroadcastReceiver networkReceiver;
    /**
     * Set to true in several places and never set back to false here. Once a change has been seen,
     * every later applyAutoDownloadSettings call on this instance shows a dialog.
     */
    boolean settingsChanged = false;
    /**
     * Assigned in onViewCreated and called by updateAutoDownloadViews to reapply the radio state.
     * Unlike the buttons' own click listeners, it neither reads nor writes the stored grower
     * count.
     */
    View.OnClickListener radioClickListener;
    /**
     * Private preferences file named after SettingsActivity2's class name. It holds the keys
     * growersSelected, runWifiBroadcaster, networkState and previousNetworkState.
     */
    SharedPreferences preferences;
    /**
     * Static, so every instance shares it. It holds the growersSelected value last read for the
     * selected-growers label.
     */
    protected static int selectedGrowersCount;

    public MapLayersSettingsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TransitionInflater inflater = TransitionInflater.from(getActivity());
        Transition transition = inflater.inflateTransition(SlideResIds.slide_left);
        this.setExitTransition(transition);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(LayoutRes.fragment_map_layers_settings, container, false);
    }

    /**
     * Height left for the grower list: the root layout's height, minus the tab bar height, minus
     * the title and auto-download rows, plus minPadding. Example: 1600 - 120 - (100 + 200) + 8 =
     * 1188. Any exception, such as a null activity once the fragment is detached, gives 0.
     */
    private int getGrowersListHeight() {

        int height = 0;

        try {

            height = mapLayersLayout.getHeight() - getActivity().getResources().getDimensionPixelSize(DimenIds.tabs_manager_height) - (titleWrapperLayout.getHeight() + autoDownloadWrapperLayout.getHeight()) + minPadding;

        } catch (Exception e) {
            return 0;
        }

        return height;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        minPadding = getResources().getDimensionPixelSize(DimenRes.min_padding);

        mapLayersLayout = view.findViewById(ViewIds.fragment_map_layers_settings_layout);

        titleWrapperLayout = view.findViewById(ViewIds.titleWrapperLayout);
        autoDownloadWrapperLayout = view.findViewById(ViewIds.autoDownloadWrapperLayout);
        growersSelectionWrapperLayout = view.findViewById(ViewIds.growersSelectionWrapperLayout);

        preferences = getActivity().getSharedPreferences(SettingsActivity2.class.getName(), Context.MODE_PRIVATE);
        selectedGrowersTextView = view.findViewById(ViewIds.selectedGrowersTextView);


        // Labels the selected-growers option with the count saved on the last exit, for example
        // "<option text> (3)". A count of 0 shows the bare option text.
        selectedGrowersCount = preferences.getInt("growersSelected", 0);

        if (selectedGrowersCount != 0) {
            selectedGrowersTextView.setText(getActivity().getResources().getString(StringIds.auto_download_selected_growers_option) + " (" + selectedGrowersCount + ")");
        } else {
            selectedGrowersTextView.setText(getActivity().getResources().getString(StringIds.auto_download_selected_growers_option));
        }


        LinearLayout backToSettingsLayout = view.findViewById(ViewIds.backToSettingsLayout);
        growersMainLayout = view.findViewById(ViewIds.growersMainLayout);
        growersSelectionLayout = view.findViewById(ViewIds.growersSelectionLayout);

        // INVISIBLE rather than GONE keeps the list in the layout. The global layout listener can
        // then size it before the selected-growers option makes it visible.
        growersSelectionWrapperLayout.setVisibility(View.INVISIBLE);

        growerSelectionPrefs = new GrowerSelectionPrefs(getActivity());

        itemsRecyclerView = view.findViewById(ViewIds.itemsView);
        // The repository comes from the application object and supplies the stored image size
        // shown in updateAutoDownloadViews.
        mapLayersRepository = ((TaskerApp) getActivity().getApplication()).getMapLayersRepository();
        searchableSelectionView = view.findViewById(ViewIds.main_searchable_selection_view);

        // The list height is recomputed on every layout pass and applied when it changed (new
        // parameters lay the screen out again).
        growersSelectionWrapperLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = getGrowersListHeight();
                if (growersSelectionWrapperLayout.getLayoutParams().height != height) {
                    growersSelectionWrapperLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
                }
            }
        });

        backToSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyAutoDownloadSettings();
            }
        });

        allGrowersRadioButton = view.findViewById(ViewIds.allGrowersRadioButton);
        selectedGrowersRadioButton = view.findViewById(ViewIds.selectedGrowersRadioButton);
        dataValueTextView = view.findViewById(ViewIds.dataValueTextView);

        // Reads the previously stored count into selectedGrowersCount before storing the adapter's
        // current size, so the label shows the count from before this click. Example: stored 2 and
        // 5 now ticked gives a label of "(2)" and a stored value of 5. Any exception there shows
        // the bare label.
        allGrowersRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allGrowersRadioButton.setChecked(true);
                selectedGrowersRadioButton.setChecked(false);

                growersSelectionWrapperLayout.setVisibility(View.INVISIBLE);
                allGrowersRadioButton.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#008EF4")));
                selectedGrowersRadioButton.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#BCC5CB")));

                try {
                    selectedGrowersCount = preferences.getInt("growersSelected", 0);
                    preferences.edit().putInt("growersSelected", growerSelectionAdapter.getSelectedItems().size()).apply();
                } catch (Exception e) {
                    selectedGrowersCount = 0;
                }

                if (selectedGrowersCount != 0) {
                    selectedGrowersTextView.setText(getActivity().getResources().getString(StringIds.auto_download_selected_growers_option) + " (" + selectedGrowersCount + ")");
                } else {
                    selectedGrowersTextView.setText(getActivity().getResources().getString(StringIds.auto_download_selected_growers_option));
                }

            }
        });
        // Does the same as the all-growers listener, except that it shows the grower list and
        // gives the checked tint to this button.
        selectedGrowersRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allGrowersRadioButton.setChecked(false);
                selectedGrowersRadioButton.setChecked(true);

                growersSelectionWrapperLayout.setVisibility(View.VISIBLE);
                selectedGrowersRadioButton.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#008EF4")));
                allGrowersRadioButton.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#BCC5CB")));

                try {
                    selectedGrowersCount = preferences.getInt("growersSelected", 0);
                    preferences.edit().putInt("growersSelected", growerSelectionAdapter.getSelectedItems().size()).apply();
                } catch (Exception e) {
                    selectedGrowersCount = 0;
                }

                if (selectedGrowersCount != 0) {
                    selectedGrowersTextView.setText(getActivity().getResources().getString(StringIds.auto_download_selected_growers_option) + " (" + selectedGrowersCount + ")");
                } else {
                    selectedGrowersTextView.setText(getActivity().getResources().getString(StringIds.auto_download_selected_growers_option));
                }
            }
        });

        // Sets the initial radio state. It comes from the prefs when auto download is on;
        // otherwise it defaults to all growers. In that default case no tint is set here, but
        // radioClickListener applies the tints once the switch is turned on.
        if (growerSelectionPrefs.isAutoDownloadEnabled()) {
            if (growerSelectionPrefs.isAllGrowersSelected()) {
                allGrowersRadioButton.setChecked(true);
                selectedGrowersRadioButton.setChecked(false);

                allGrowersRadioButton.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#008EF4")));
                selectedGrowersRadioButton.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#BCC5CB")));
            } else {
                allGrowersRadioButton.setChecked(false);
                selectedGrowersRadioButton.setChecked(true);

                selectedGrowersRadioButton.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#008EF4")));
                allGrowersRadioButton.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#BCC5CB")));
            }
        } else {
            allGrowersRadioButton.setChecked(true);
            selectedGrowersRadioButton.setChecked(false);
        }

        // Any view other than allGrowersRadioButton is treated as the selected-growers option. The
        // first tint colour marks the checked button and the second marks the unchecked one.
        radioClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == allGrowersRadioButton) {
                    allGrowersRadioButton.setChecked(true);
                    selectedGrowersRadioButton.setChecked(false);

                    growersSelectionWrapperLayout.setVisibility(View.INVISIBLE);
                    allGrowersRadioButton.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#008EF4")));
                    selectedGrowersRadioButton.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#BCC5CB")));


                } else {
                    allGrowersRadioButton.setChecked(false);
                    selectedGrowersRadioButton.setChecked(true);

                    growersSelectionWrapperLayout.setVisibility(View.VISIBLE);
                    selectedGrowersRadioButton.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#008EF4")));
                    allGrowersRadioButton.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#BCC5CB")));


                }
            }
        };
        autoDownloadSwitch = view.findViewById(ViewIds.autoDownloadSwitch);
        // The switch starts from the stored flag. updateAutoDownloadViews has to run after
        // radioClickListener is assigned above, because it calls that listener when the switch is
        // on.
        autoDownloadSwitch.setChecked(growerSelectionPrefs.isAutoDownloadEnabled());
        updateAutoDownloadViews();

        // This is a click listener, not a checked-change listener. Code that calls setChecked
        // elsewhere therefore calls updateAutoDownloadViews itself.
        autoDownloadSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateAutoDownloadViews();
            }
        });

        // Runs last. The radio listeners and applyAutoDownloadSettings all read
        // growerSelectionAdapter, which is built here.
        setupGrowersList();
    }

    /**
     * Always returns true, so the back key never falls through to the activity.
     * applyAutoDownloadSettings decides where navigation goes.
     */
    @Override
    public boolean consumesBack() {
        applyAutoDownloadSettings();
        return true;
    }

    protected void applyAutoDownloadSettings() {
        // Stores the current selection size before any comparison, so the count stays stored even
        // if the dialog is later cancelled.
        preferences.edit().putInt("growersSelected", growerSelectionAdapter.getSelectedItems().size()).apply();
        // Marks a change when the switch differs from the stored flag, when the all/selected
        // choice differs, or when both are on but the grower sets differ. Equal size plus
        // containsAll means the sets are equal. Example: saved {A,B} and ticked {A,C} have the
        // same size, but containsAll fails, so this counts as a change.
        if (autoDownloadSwitch.isChecked()) {
            if (growerSelectionPrefs.isAutoDownloadEnabled() && allGrowersRadioButton.isChecked() == growerSelectionPrefs.isAllGrowersSelected()) {
                Set<Grower> selectedItems = growerSelectionAdapter.getSelectedItems();
                Set<Grower> savedItems = growerSelectionPrefs.getSelectedGrowers();
                if (selectedItems.size() != savedItems.size() || !selectedItems.containsAll(savedItems)) {
                    settingsChanged = true;
                }
            } else {
                settingsChanged = true;
            }
        } else if (growerSelectionPrefs.isAutoDownloadEnabled()) {
            settingsChanged = true;
        }

        if (settingsChanged) {
            int msgId;
            int okId = StringIds.dialog_ok_button;
            if (autoDownloadSwitch.isChecked()) {
                // With the switch on, "selected growers" chosen and nothing ticked, the no-growers
                // message is used; otherwise the change-confirmation message is used.
                msgId = selectedGrowersRadioButton.isChecked() && growerSelectionAdapter.getSelectedItems().size() == 0 ? StringIds.auto_download_config_no_growers_Selected : StringIds.auto_download_config_confirm_text_change;
            } else {
                // Turning auto download off clears runWifiBroadcaster. The network receiver only
                // starts a download while that flag is true.
                preferences.edit().putBoolean("runWifiBroadcaster", false).apply();
                msgId = StringIds.auto_download_config_confirm_text_delete_all;
            }

            androidx.fragment.app.FragmentActivity activityContext;
            int titleId;
            int cancelId;
            ConfirmDialog.ConfirmListener listener;

            // Error case: the switch is on, selected growers is chosen and none are ticked.
            // Confirming turns auto download off and leaves the screen. Cancelling does nothing,
            // so the user stays here to pick growers.
            if (autoDownloadSwitch.isChecked() && selectedGrowersRadioButton.isChecked() && growerSelectionAdapter.getSelectedItems().size() == 0) {
                activityContext = getActivity();
                titleId = StringIds.pref_error;
                okId = StringIds.utils_dialog_exit_title; // Используем кнопку выхода
                cancelId = StringIds.logout_cancel_button_text;
                listener = new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        autoDownloadSwitch.setChecked(false);
                        updateAutoDownloadViews();
                        // Only writes the flag when it is stored as enabled. The grower set in the
                        // prefs is left as it was.
                        if (growerSelectionPrefs.isAutoDownloadEnabled()) {
                            growerSelectionPrefs.setAutoDownloadEnabled(false);
                        }
                        Fragment f = ((SettingsActivity2) getActivity()).getMainSettingsFragment();
                        ((SettingsActivity2) getActivity()).showFragment(f, "mainSettings");
                    }

                    @Override
                    public void onCanceled() {
                    }
                };
            } else {
                activityContext = getActivity();
                titleId = StringIds.auto_download_config_confirm_title;
                cancelId = StringIds.logout_cancel_button_text;
                listener = new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Writes the on-screen state into growerSelectionPrefs. "All growers" is
                        // stored as an empty set with the all flag set to true.
                        if (autoDownloadSwitch.isChecked()) {
                            if (!growerSelectionPrefs.isAutoDownloadEnabled()) {
                                growerSelectionPrefs.setAutoDownloadEnabled(true);
                            }
                            if (allGrowersRadioButton.isChecked()) {
                                growerSelectionPrefs.setSelectedGrowers(new HashSet<Grower>(), true);
                            } else {
                                growerSelectionPrefs.setSelectedGrowers(growerSelectionAdapter.getSelectedItems(), false);
                            }
                        } else if (growerSelectionPrefs.isAutoDownloadEnabled()) {
                            growerSelectionPrefs.setAutoDownloadEnabled(false);
                        }
                        // Checks the stored set after writing it. If none are saved, it shows a
                        // toast, keeps settingsChanged true and stays on this screen without
                        // downloading.
                        if (autoDownloadSwitch.isChecked() && allGrowersRadioButton.isChecked() == false && growerSelectionPrefs.getSelectedGrowers().size() == 0) {
                            Toast.makeText(getActivity().getApplicationContext(), StringIds.auto_download_config_no_growers_Selected, Toast.LENGTH_LONG).show();
                            settingsChanged = true;
                            return;
                        }

                        // Possible values are "wifi", "mobile" and "off". Only "mobile" leads to
                        // the warning below. On Wi-Fi, or with no network, the download service
                        // starts at once.
                        String networkState = getNetworkType();

                        if (autoDownloadSwitch.isChecked() && !networkState.equals("wifi") && !networkState.equals("off")) {
                            // Confirming downloads now over mobile data. Cancelling defers the
                            // download until Wi-Fi through the network receiver. Either choice
                            // returns to the main settings fragment.
                            ConfirmDialog.showFull(getContext(), StringIds.dialog_warn_title, StringIds.auto_download_config_no_wifi, StringIds.terms_of_use_confirm, StringIds.gps_wait_button, new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    MapLayerImagesDownloadService.startDownload(getContext());
                                    Fragment f = ((SettingsActivity2) getActivity()).getMainSettingsFragment();
                                    ((SettingsActivity2) getActivity()).showFragment(f, "mainSettings");
                                }

                                @Override
                                public void onCanceled() {
                                    // Setting the flag to true lets the receiver start the
                                    // download on the next mobile-to-Wi-Fi change.
                                    preferences.edit().putBoolean("runWifiBroadcaster", true).apply();
                                    registerNetworkReceiver();
                                    Fragment f = ((SettingsActivity2) getActivity()).getMainSettingsFragment();
                                    ((SettingsActivity2) getActivity()).showFragment(f, "mainSettings");
                                }
                            });
                        } else {
                            MapLayerImagesDownloadService.startDownload(getActivity());
                            Fragment f = ((SettingsActivity2) getActivity()).getMainSettingsFragment();
                            ((SettingsActivity2) getActivity()).showFragment(f, "mainSettings");
                        }
                    }

                    @Override
                    public void onCanceled() {
                        // If the switch is on but no growers are stored, the switch is turned back
                        // off on screen only. The values in growerSelectionPrefs stay as they
                        // were.
                        if (autoDownloadSwitch.isChecked() && growerSelectionPrefs.getSelectedGrowers().size() == 0) {
                            autoDownloadSwitch.setChecked(false);
                            updateAutoDownloadViews();
                        }
                        Fragment f = ((SettingsActivity2) getActivity()).getMainSettingsFragment();
                        ((SettingsActivity2) getActivity()).showFragment(f, "mainSettings");
                    }
                };
            }

            ConfirmDialog.showFull(activityContext, titleId, msgId, okId, cancelId, listener);
        } else {
            // No change was detected, so the screen returns to the main settings without a dialog.
            Fragment f = ((SettingsActivity2) getActivity()).getMainSettingsFragment();
            ((SettingsActivity2) getActivity()).showFragment(f, "mainSettings");
        }
    }

    /**
     * Builds the adapter from the repository's growers, treating null as an empty array. The list
     * is sorted with SettingsActivity2.EntryNameComparator, pre-ticked with the saved selection,
     * and each row is labelled with Grower.name. The header and the rows get the same colour for
     * both of their colour arguments.
     */
    protected void setupGrowersList() {
        Grower[] growers = TaskerApp.getInstance().getMapLayersRepository().getGrowers();
        if (growers == null) {
            growers = new Grower[]{};
        }
        int textColor = getResources().getColor(ColorRes.map_layers_selected_text_color);

        growerSelectionAdapter = new SearchableSelectionAdapter<Grower>(
                searchableSelectionView,
                new SelectAllHeader(getActivity(), StringIds.select_all_highlighted_growers, textColor, textColor),
                growers,
                new SettingsActivity2.EntryNameComparator(),
                growerSelectionPrefs.getSelectedGrowers()) {

            @Override
            protected ItemHolder<Grower> createViewHolder(int viewType) {
                return new SelectionItemHolder<Grower>(
                        getActivity().getApplication(), this, textColor, textColor);
            }

            @Override
            protected String getLabel(Grower e) {
                return e.name;
            }

            ;
        };
        itemsRecyclerView.setAdapter(growerSelectionAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        itemsRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Tints the switch and shows or hides the grower section. When the switch is on, it shows the
     * stored image size, refreshes the count label and reapplies the radio state, which also sets
     * the list's visibility. When it is off, both grower layouts become GONE and take no space.
     */
    protected void updateAutoDownloadViews() {
        if (autoDownloadSwitch.isChecked()) {
            autoDownloadSwitch.getThumbDrawable().setColorFilter(getResources().getColor(ColorRes.map_layers_selected_text_color), PorterDuff.Mode.MULTIPLY);
            autoDownloadSwitch.getTrackDrawable().setColorFilter(getResources().getColor(ColorRes.map_layers_auto_download_switch_bg), PorterDuff.Mode.MULTIPLY);

            double imageSizeInBytes = mapLayersRepository.getImagesSize();
            // Converts bytes to binary megabytes, for example 5,242,880 / 1,048,576 = 5.00 Mb.
            // String.format uses the default locale, so the decimal separator can be a comma.
            double floatMB = imageSizeInBytes / (1024. * 1024.);
            dataValueTextView.setText(String.format("%.2f Mb", floatMB));

            try {
                selectedGrowersCount = preferences.getInt("growersSelected", 0);
            } catch (Exception e) {
                selectedGrowersCount = 0;
            }
            if (selectedGrowersCount != 0) {
                selectedGrowersTextView.setText(getActivity().getResources().getString(StringIds.auto_download_selected_growers_option) + " (" + selectedGrowersCount + ")");
            } else {
                selectedGrowersTextView.setText(getActivity().getResources().getString(StringIds.auto_download_selected_growers_option));
            }

            if (allGrowersRadioButton.isChecked()) {
                radioClickListener.onClick(allGrowersRadioButton);
            } else {
                radioClickListener.onClick(selectedGrowersRadioButton);
            }
            growersMainLayout.setVisibility(View.VISIBLE);
        } else {
            // Multiplying by white leaves the thumb drawable's own colours as they are.
            autoDownloadSwitch.getThumbDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            autoDownloadSwitch.getTrackDrawable().setColorFilter(getResources().getColor(ColorRes.map_layers_auto_download_switch_unchecked_bg), PorterDuff.Mode.MULTIPLY);
            growersMainLayout.setVisibility(View.GONE);
            growersSelectionWrapperLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Checks Wi-Fi before mobile, so when both report connected the result is "wifi". A null
     * NetworkInfo counts as not connected, and with neither connected the result is "off".
     */
    public String getNetworkType() {
        ConnectivityManager connectionManager = (ConnectivityManager) getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (wifiInfo != null && wifiInfo.isConnected()) {
            return "wifi";
        } else if (mobileInfo != null && mobileInfo.isConnected()) {
            return "mobile";
        } else {
            return "off";
        }
    }

    /**
     * Seeds networkState as "mobile" so that the first broadcast records "mobile" as the previous
     * state. If that first broadcast already sees Wi-Fi, the download rule fires at once.
     */
    public void registerNetworkReceiver() {
        Log.i("Ravid", "Starting broadcast receiver");
        IntentFilter myIntentFilter = new IntentFilter();
        // Listens for Wi-Fi enabled-state changes, Wi-Fi network state changes and supplicant
        // state changes.
        myIntentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        myIntentFilter.addAction("android.net.wifi.STATE_CHANGE");
        myIntentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);

        ConnectivityManager connectionManager = (ConnectivityManager) getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        preferences.edit().putString("networkState", "mobile").apply();
        preferences.edit().putString("previousNetworkState", "off").apply();

        // Starts the pending download once the connection moves from mobile data to Wi-Fi
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i("Ravid", "BroadcastReceiver onReceive()");
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ConnectivityManager connectionManager = (ConnectivityManager) context.getSystemService(getActivity().CONNECTIVITY_SERVICE);
                NetworkInfo wifiInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobileInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                // Moves the stored state into previousNetworkState before recording the new one,
                // so each broadcast is compared with the one before it.
                preferences.edit().putString("previousNetworkState", preferences.getString("networkState", "mobile")).apply();
                // Uses isConnectedOrConnecting, so a Wi-Fi link that is still connecting already
                // counts as "wifi", unlike getNetworkType's isConnected.
                if (wifiInfo != null && wifiInfo.isConnectedOrConnecting()) {
                    Log.d("Ravid", "Network On; WiFi Connected");
                    preferences.edit().putString("networkState", "wifi").apply();
                } else if (mobileInfo != null && mobileInfo.isConnected()) {
                    Log.d("Ravid", "Network On; WiFi Disconnected");
                    preferences.edit().putString("networkState", "mobile").apply();
                } else {
                    Log.d("Ravid", "Network Off");
                    preferences.edit().putString("networkState", "off").apply();
                }

                Log.i("Ravid", "Broadcaster data: " + "previousNetworkState = " + preferences.getString("previousNetworkState", "mobile") + " | " + "networkState = " + preferences.getString("networkState", "mobile"));
                String previousState = preferences.getString("previousNetworkState", "mobile");
                String state = preferences.getString("networkState", "mobile");
                // Only a step from mobile to Wi-Fi acts. Steps such as off to Wi-Fi or Wi-Fi to
                // Wi-Fi do nothing, and the receiver stays registered.
                if (previousState.equals("mobile") && state.equals("wifi")) {
                    if (preferences.getBoolean("runWifiBroadcaster", true)) {
                        MapLayerImagesDownloadService.startDownload(context);
                    }
                    // Clears the flag and unregisters even when no download was started, so each
                    // registration acts at most once.
                    preferences.edit().putBoolean("runWifiBroadcaster", false).apply();
                    if (networkReceiver != null) {
                        context.unregisterReceiver(networkReceiver);
                        networkReceiver = null;
                    }
                }

            }
        };
        // Registered with the fragment's context. The receiver later unregisters itself through
        // the context it receives in onReceive.
        getContext().registerReceiver(networkReceiver, myIntentFilter);
    }
}

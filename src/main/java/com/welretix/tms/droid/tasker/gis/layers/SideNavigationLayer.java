/*
 * A sliding side panel that lists legend sections for plots, traps and sensors, with a search box
 * and a sensors-and-traps switch. attach inflates the panel, wires its listeners, restores the
 * switch from preferences and starts a background thread that groups the legend items. That thread
 * may write a cache file, and the panel cannot open until the thread sets loaded. The filter
 * button added in initButton toggles the panel: opening adds rootView to the container and slides
 * it in, and closing slides it out, after which HideAnimationListener removes it. A match count
 * shared by every section drives the button's badge and whether the host's layers are active.
 */
package com.welretix.tms.droid.tasker.gis.layers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import app.resource.util.MapStyle;
import com.welretix.droid.views.ActionBarItem;
import com.welretix.droid.views.EditTextTypeFaced;
import com.welretix.droid.views.ImageViewButton;
import com.welretix.droid.views.decoration.TopOffsetDecoration;
import com.welretix.droid.views.listener.ActionListener;
import com.welretix.tms.droid.tasker.AnimResIds;
import com.welretix.tms.droid.tasker.ColorRes;
import com.welretix.tms.droid.tasker.DrawableRes;
import com.welretix.tms.droid.tasker.LayoutRes;
import com.welretix.tms.droid.tasker.StringIds;
import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.ViewIds;
import com.welretix.tms.droid.tasker.gis.MapActivity2;
import com.welretix.tms.droid.tasker.gis.layers.sections.list.SectionSelectionListener;
import com.welretix.tms.droid.tasker.gis.layers.terrace.legend.LegendGroup;
import com.welretix.tms.droid.tasker.gis.layers.terrace.legend.LegendItem;
import com.welretix.tms.droid.tasker.views.SectionedView;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class SideNavigationLayer extends BaseMapLayer implements TextWatcher, View.OnClickListener, ActionListener {

    /**
     * Resolved once when the class loads, so TaskerApp.getInstance() must already be available
     * before this class is first used.
     */
    public static final int sideNavBgSelectedColor = TaskerApp.getInstance().getResources().getColor(ColorRes.side_nav_bg_selected);

    /**
     * Starts at -1 and is replaced in attach by the launch-intent extra, if one is present.
     */
    private float zIndex = -1f;
    private LinearLayout animationView;
    private final int actionBarButtonId = ViewIds.legend_action_bar_button_id;

    LinearLayout rootView;
    private ActionBarItem filterButton;
    private ImageViewButton searchButton;
    private LinearLayout sectionsLayout;
    /**
     * The length of the previous query, which lets filterItems tell a deleted character from an
     * added one.
     */
    private int lastQueryLength;
    private EditTextTypeFaced searchEdit;
    private SectionedView cropsSection;
    private SectionedView trapsSection;
    private SectionedView sensorsSection;
    private Switch sensorsTrapsSwitch;
    private ArrayList<SectionedView> sections = new ArrayList<>();
    /**
     * A running total of selected matches, changed only through sectionListener and filterItems.
     */
    private int matchCount = 0;
    /**
     * Set only after the loading thread finishes without an IOException; until then openSideNav
     * just shows a toast.
     */
    private boolean loaded = false;
    /**
     * panelOpen is true while the panel is open or opening. animating blocks open and close
     * until the current slide finishes.
     */
    private boolean panelOpen = false;
    private boolean animating = false;
    private boolean searchActive = false;

    /**
     * Returns true only when it starts a slide-out. It returns false while an animation is running
     * or when the panel is already closed, and tryClose passes that result on.
     */
    private synchronized boolean hideSideNav() {

        if (animating) {
            return false;
        }
        if (panelOpen) {

            showFilterUnselected();

            animating = true;
            // panelOpen is cleared at once, but rootView stays in the container until
            // HideAnimationListener removes it when the slide-out ends.
            panelOpen = false;

            Animation animation = AnimationUtils.loadAnimation(layerHost.getMapHost(), AnimResIds.slide_out_to_right);
            animation.setAnimationListener(new HideAnimationListener(this));
            animationView.startAnimation(animation);
            return true;
        }
        return false;
    }

    @Override
    public void onItemAction(ActionBarItem item, int id) {

        // While a slide is running, both calls return without any effect, so repeated taps cannot
        // stack animations.
        if (panelOpen) {
            hideSideNav();
        } else {
            openSideNav();
        }
    }

    @Override
    public float getZIndex() {
        return zIndex;
    }

    @Override
    public String getZIndexKey() {
        return "side_navigation_layer_zindex";
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The query is trimmed and lower-cased, so "  Traps " becomes "traps".
        String query = editable.toString().trim().toLowerCase();
        searchActive = query.length() != 0;
        searchEdit.setActive(searchActive);
        filterItems(query);
    }

    private synchronized void filterItems(String query) {

        for (SectionedView section : sections) {

            // The second argument is true when the query got shorter, for example "tra" after
            // "trap". A section that returns true is hidden.
            boolean shouldHide = section.selectSubItem(query, query.length() < lastQueryLength);

            if (shouldHide) {
                section.setVisibility(View.GONE);
            } else {
                section.setVisibility(View.VISIBLE);
            }
        }

        lastQueryLength = query.length();

        // This resets the selection: a count of 3 is forced to 1, then onItemSelected(false,
        // false) subtracts 1, leaving 0. That hides the badge and sets the host's layers inactive.
        if (this.matchCount != 0) {
            this.matchCount = 1;
            sectionListener.onItemSelected(false, false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    @Override
    public void attach(LayerHost layerHost, FrameLayout container) {

        // Must run first, so that layerHost and the z-index are set before the rest of this method
        // uses them.
        super.attach(layerHost, container);

        LayoutInflater inflater = LayoutInflater.from(layerHost.getMapHost());
        // Inflated without a parent; openSideNav adds it to the container.
        rootView = (LinearLayout) inflater.inflate(LayoutRes.map_side_navigation, null);
        animationView = rootView.findViewById(ViewIds.navigation_animation_view);

        searchEdit = rootView.findViewById(ViewIds.search_edit_text);
        sensorsTrapsSwitch = rootView.findViewById(ViewIds.sensors_traps_switch);

        SharedPreferences preferences = layerHost.getMapHost().getSharedPreferences(MapActivity2.class.getName(), Context.MODE_PRIVATE);
        // Defaults to true, so the switch starts on when nothing has been saved yet.
        boolean show = preferences.getBoolean("sensorsTrapsSwitch", true);

        // Checked before the listener is attached, so restoring the saved state does not fire
        // SensorsSwitchListener or rewrite the preference.
        sensorsTrapsSwitch.setChecked(show);
        sensorsTrapsSwitch.setText(StringIds.sensors_and_traps);

        sensorsTrapsSwitch.setOnCheckedChangeListener(new SensorsSwitchListener(this, layerHost, preferences));

        sectionsLayout = rootView.findViewById(ViewIds.sections_parent_layout);

        cropsSection = rootView.findViewById(ViewIds.crops);
        trapsSection = rootView.findViewById(ViewIds.traps);
        sensorsSection = rootView.findViewById(ViewIds.sensors);

        rootView.setOnClickListener(this);

        // Giving animationView a click listener makes it clickable, so taps on the panel itself
        // stop there instead of reaching rootView, whose click closes the panel.
        animationView.setOnClickListener(this);

        searchButton = rootView.findViewById(ViewIds.search);
        searchButton.setOnClickListener(this);

        searchEdit.addTextChangedListener(this);

        // Returns at once; the sections fill in on a background thread.
        loadLegendData();
    }

    @Override
    public void show() {
        openSideNav();
    }

    @Override
    public boolean tryClose() {
        return hideSideNav();
    }

    @Override
    public void hide() {
        hideSideNav();
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == ViewIds.root_view) {
            hideSideNav();
        } else if (view.getId() == ViewIds.search) {
            toggleSearchInput();
        }
    }

    @Override
    public void release() {
        super.release();
        // super.release has already cleared the host, so only the views are still in use here.
        rootView.destroyDrawingCache();
        rootView = null;
    }

    @Override
    public void initButton() {
        // The red badge shows matchCount whenever that count is non-zero.
        filterButton = layerHost.addControlView(actionBarButtonId, DrawableRes.ic_filter_updated, DrawableRes.ic_filter_updated_selected, this);
        filterButton.setBadgeColor(Color.RED);
    }

    private void loadLegendData() {

        new Thread() {
            @Override
            public void run() {
                try {

                    // legend types: 1 plots, 3 traps, 2 sensors
                    if (populateSection(cropsSection, layerHost.getPlotFeatures(), DrawableRes.ic_map_legend_plots, 1, "1.0"))
                        sections.add(cropsSection);

                    // In a crop-scanner build, the trap and sensor sections receive empty arrays.
                    // That only removes their views and keeps them out of sections.
                    if (!TaskerApp.cropScannerBuild) {

                        if (populateSection(trapsSection, layerHost.getTraps(), DrawableRes.ic_map_legend_item_trap, 3, "1.0"))
                            sections.add(trapsSection);

                        if (populateSection(sensorsSection, layerHost.getSensors(), DrawableRes.ic_map_legend_item_sensor, 2, "1.0"))
                            sections.add(sensorsSection);

                    } else {

                        populateSection(trapsSection, new LegendItem[0], DrawableRes.ic_map_legend_item_trap, 3, "1.0");
                        populateSection(sensorsSection, new LegendItem[0], DrawableRes.ic_map_legend_item_sensor, 2, "1.0");
                    }

                    loaded = true;

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Returns false and removes the section's view when there are no items. Otherwise it groups
     * the items by groupName, sorts the groups, caches or styles them and binds them to the view
     * with sectionListener.
     */
    private boolean populateSection(final SectionedView sectionView, LegendItem[] items, int iconRes, final int legendType, final String version) throws IOException {

        if (items.length == 0) {
            sectionsLayout.removeView(sectionView);
            return false;
        }

        final String cacheFileName;
        // A cache file is written only when the host shows all plots; for example, traps then
        // produce legend_cache_3.data.
        if (layerHost.isShowAllPlots() && legendType != -1) {
            cacheFileName = "legend_cache_" + legendType + ".data";
        } else {
            cacheFileName = null;
        }

        MapStyle[] mapStyles = null;
        // Only plots, legend type 1, get map styles; the other sections pass null.
        if (legendType == 1) {
            mapStyles = LegendItem.getMapStyles();
        }

        ArrayList<LegendGroup> groups;
        HashMap<String, LegendGroup> groupsMap = new HashMap<>();

        for (int i = 0; i < items.length; ++i) {

            // Items with a null groupName are skipped. The first item with a given name creates
            // the group, and later items with that name join it.
            if (items[i].groupName != null) {
                String groupName = items[i].groupName;
                LegendGroup group = groupsMap.get(groupName);

                if (group == null) {
                    groupsMap.put(groupName, new LegendGroup(items[i]));
                } else {
                    group.add(items[i]);
                }
            }
        }

        groups = new ArrayList<>(groupsMap.values());
        // HashMap values come back in no fixed order, so sorting gives the list a stable display
        // order.
        Collections.sort(groups, LegendGroup.comparator());

        if (cacheFileName != null) {

            DataOutputStream stream = new DataOutputStream(layerHost.getMapHost().openFileOutput(cacheFileName, Context.MODE_PRIVATE));
            // The file layout is the version string, written with writeUTF, then the group count,
            // then each group as written by LegendGroup.write.
            stream.writeUTF(version);
            writeLegendCache(stream, groups, mapStyles);
            stream.close();

        } else {
            // Without a cache file, styles are applied to the groups in memory instead of going to
            // LegendGroup.write.
            applyStyle(groups, mapStyles);
        }

        TopOffsetDecoration topOffsetDecoration = new TopOffsetDecoration(layerHost.getMapHost(), 0);

        sectionView.setOnItemsSelected(sectionListener);
        sectionView.setAdapterData(groups, iconRes, topOffsetDecoration, sectionListener);

        return true;
    }

    private void applyStyle(ArrayList<LegendGroup> groups, MapStyle[] mapStyles) {
        for (int i = 0, l = groups.size(); i < l; ++i) {
            groups.get(i).applyStyle(mapStyles);
        }
    }

    /**
     * Shared by every section. A selection of a group with 4 matches adds 4, shows badge "4" and
     * sets layers active; deselecting it brings the count back to 0 and hides the badge.
     */
    private final SectionSelectionListener sectionListener = new SectionSelectionListener() {
        @Override
        public synchronized void onItemSelected(boolean selected, boolean saveState) {
            adjustMatchCount(selected, saveState, 1);
        }

        @Override
        public void adjustMatchCount(boolean selected, boolean saveState, int matchesCount) {

            matchCount += (selected) ? matchesCount : -matchesCount;

            if (matchCount != 0) {
                filterButton.setBadgeText("" + matchCount);
                filterButton.setDrawBadge(true);
            } else {
                filterButton.setDrawBadge(false);
            }

            // Layers are active only while the count is positive.
            layerHost.setLayersActive(matchCount > 0);
        }
    };

    private void toggleSearchInput() {

        if (searchActive) {
            // Clearing the text fires afterTextChanged with an empty query, which sets
            // searchActive back to false and re-filters every section.
            searchEdit.setText("");
        } else {
            searchEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) layerHost.getMapHost().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void openSideNav() {

        // Opening is refused while the legend is still loading or a slide is running.
        if (!loaded) {
            Toast.makeText(layerHost.getMapHost(), StringIds.side_navigation_loading, Toast.LENGTH_LONG).show();
            return;
        }
        if (animating) {
            return;
        }
        if (!panelOpen) {

            // Order: the host is told this layer is removed, the button is shown as selected and
            // layers resume, and only then is the view added and animated.
            layerHost.notifyLayerRemoved(this);

            showFilterSelected();

            layerHost.notifyLayersResume();

            panelOpen = true;
            animating = true;

            container.addView(rootView);

            Animation animation = AnimationUtils.loadAnimation(layerHost.getMapHost(), AnimResIds.slide_in_from_right);
            // The slide-in needs only to clear animating; removing the view is left to
            // HideAnimationListener.
            animation.setAnimationListener(new ResetAnimationListener());
            animationView.startAnimation(animation);
        }
    }

    /**
     * Deletes every file in the app's files directory whose name starts with the prefix that
     * populateSection uses for its cache names.
     */
    public static void clearLegendCache() {
        String[] fileList = TaskerApp.getInstance().getApplicationContext().fileList();

        for (String fileName : fileList) {
            if (fileName.startsWith("legend_cache_")) {
                TaskerApp.getInstance().getApplicationContext().deleteFile(fileName);
            }
        }
    }

    private void writeLegendCache(DataOutputStream stream, ArrayList<LegendGroup> groups, MapStyle[] styles) throws IOException {

        final int size = groups.size();
        // The count lets a reader know how many groups follow.
        stream.writeInt(size);

        for (int i = 0; i < size; ++i) {
            groups.get(i).write(stream, styles);
        }
    }

    private void showFilterSelected() {
        filterButton.setBackgroundResource(DrawableRes.ic_filter_updated_selected);
    }

    private void showFilterUnselected() {
        filterButton.setBackgroundResource(DrawableRes.ic_filter_updated);
    }

    /**
     * A non-static inner class, so it can clear the enclosing layer's animating flag.
     * HideAnimationListener extends it and calls super first.
     */
    class ResetAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            animating = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}

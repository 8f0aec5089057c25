/*
 * Map layer that, from its stack button, opens a panel for picking an imagery type, lists the
 * dates available for that type and draws one image of the picked date as a map overlay. Once a
 * type is picked, a grey preview layer of the plots appears, and tapping a plot narrows the date
 * list to that plot's grower and shows its outline, name, crop and area. State is shared through
 * shown (panel open), hidden (suspended by navigation), selectedType, selectedPlot and
 * selectedGrowerId, which both the layer and its date adapter read. attach must run before the
 * panel is built, since it supplies the repository and the location layer. Navigation callbacks
 * hide the panels and later bring them back without dropping the selection.
 */
package com.welretix.tms.droid.tasker.gis.layers;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.geo.GeoPoint;
import app.util.units.AreaUnit;
import app.resource.DimenIds;
import app.resource.utils.AreaFormatter;
import app.resource.util.BitmapUtils;
import app.resource.util.MapStyle;
import app.resource.views.ViewVisibility;
import app.util.Logger;

import com.google.android.m4b.maps.model.LatLng;
import com.welretix.droid.settings.ServerSettings;
import com.welretix.droid.views.ActionBarItem;
import com.welretix.droid.views.animation.AnimationEndListener;
import com.welretix.droid.views.animation.AnimationLoader;
import com.welretix.droid.views.listener.ActionListener;
import com.welretix.tms.droid.tasker.AnimResIds;
import com.welretix.tms.droid.tasker.ColorRes;
import com.welretix.tms.droid.tasker.DimenRes;
import com.welretix.tms.droid.tasker.DrawableRes;
import com.welretix.tms.droid.tasker.LayoutRes;
import com.welretix.tms.droid.tasker.StringIds;
import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.ViewIds;
import com.welretix.tms.droid.tasker.gis.MapActivity2;
import com.welretix.tms.droid.tasker.gis.data.LogTags;
import com.welretix.tms.droid.tasker.gis.properties.MapLayersRepository;
import com.welretix.tms.droid.tasker.gis.data.PlotGroup;
import com.welretix.tms.droid.tasker.gis.data.imagery.ImageType;
import com.welretix.tms.droid.tasker.gis.layers.terrace.layer.MapZoomLevels;
import com.welretix.tms.droid.tasker.gis.layers.terrace.legend.LegendItem;
import com.welretix.tms.droid.tasker.gis.layers.tiles.overlays.ImageOverlay;
import com.welretix.tms.droid.tasker.gis.style.Palette;
import com.welretix.tms.droid.tasker.location.PlotPolygon;
import com.welretix.tms.droid.tasker.model.MapObjectGroup;
import com.welretix.tms.droid.tasker.plnex.views.MultiPolygonView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Map layer that lets the user pick an image type and a date and shows the
 * matching image overlay, together with details of a selected plot.
 */
public class NdviLayer extends BaseMapLayer implements ActionListener, UserLocationLayer.NavigationListener {
    /**
     * Id of the stack button created in attach; hide also passes it to setControlMode.
     */
    private final int buttonId = ViewIds.map_layers_button_id;
    /**
     * Z index handed to each new image overlay; starts at 1 and is replaced through setZIndex.
     */
    private float zIndex = 1;
    /**
     * Key of the chosen image type, or null while the crop and variety item is chosen or the panel
     * is closed; it decides whether the date panel returns after navigation.
     */
    protected String selectedType;
    /**
     * Plot picked by selectPlot, or null when no plot is chosen; it gates the zoom button and
     * decides whether closing the panel must clear a plot first.
     */
    protected MapObjectGroup selectedPlot;
    protected PlotGroup selectedPlotGroup;
    /** current image overlay displayed in map */
    protected ImageOverlay imageLayer;
    /**
     * Grey plot layer that exists only while a type is chosen; map clicks pick plots from it, and
     * its presence is what makes onMapClick consume the click.
     */
    protected MapZoomLevels previewLayer;
    /** set while the layer is suspended */
    protected boolean hidden = false;

    /**
     * Looked up in attach and may be null; it is hidden while the preview layer is shown and shown
     * again when the preview is released.
     */
    protected TerraceLayer terraceLayer;
    /**
     * Found by class name in attach; this layer turns its location button and long press off and
     * on as types and plots are picked.
     */
    protected UserLocationLayer locationLayer;
    /**
     * Position of the chosen type in typeNames, used by showImages to pick one image; -1 while the
     * crop and variety item is chosen.
     */
    int selectedIndex = -1;

    protected Palette palette;
    protected RelativeLayout plotPanel;
    protected MultiPolygonView plotPolygon;
    protected TextView plotTitle;
    protected TextView plotCrop;
    protected TextView plotArea;
    protected ImageView closeButton;
    protected ImageView zoomButton;
    /**
     * Side navigation or task layer that took over the screen while the panel was open; while set,
     * map clicks go straight to the base class.
     */
    private MapLayer activeOverlay;

    /**
     * Grower of the selected plot, or 0 when no plot is chosen; at 0 the date list gains a leading
     * latest images item and uses narrow items.
     */
    protected long selectedGrowerId;
    /**
     * Type names in the order getImageTypes returned them, rebuilt each time the panel is created.
     */
    String[] typeNames;

    /**
     * True from the end of createLayerView until hideLayerPanel runs.
     */
    private boolean shown;
    private MapLayersRepository dataSource;
    private GridLayout typeGrid;
    private LinearLayout typeSelectionView;
    private RelativeLayout layerView;
    private RecyclerView dateList;
    /**
     * Replaced with a new adapter each time the panel view is created.
     */
    private DateAdapter dateAdapter;
    private RelativeLayout bottomPanel;
    private View paletteView;
    private ActionBarItem stackButton;
    /**
     * Grid item currently highlighted; a click on the item that is already highlighted is ignored.
     */
    private View selectedTypeView;

    /**
     * Handle click events from stack button and show or hide layer
     * panel.
     *
     * @param action item
     * @param viewId item identifier
     */
    @Override
    public void onItemAction(ActionBarItem action, int viewId) {
        // The same button toggles the panel: the layer leaves the host's stack while its panel is
        // open and rejoins it when the panel closes.
        if(!shown) {
            // notify we're removing this layer from stack
            layerHost.notifyLayerRemoved(this);
            // create layer view and show it
            createLayerView();
            // update button ico pressed
            stackButton.setImageId(DrawableRes.ic_stack_selected);
        } else {
            // The panel is closed first, clearing plot, type, image overlay and preview, before
            // the host sees the layer again.
            hideLayerPanel();
            layerHost.notifyLayerAdded(this);
            // update button icon default
            stackButton.setImageId(DrawableRes.ic_stack);
            // show user location button
            locationLayer.setLocationButtonVisible(true);

            // Long press is turned off when a type is clicked in the grid, so it is turned back on
            // here.
            locationLayer.setLongPressDisabled(false);
        }
    }

    /**
     * Mirrors onNavigationBegin: the bottom panel returns only if a type is chosen, and the zoom button
     * only if a plot is selected.
     */
    @Override
    public void onNavigationEnd() {
        // hidden is cleared before the checks, so later calls such as selectPlot and selectType
        // work again.
        hidden = false;
        if(selectedType!=null) {
            ViewVisibility.showAnimated(layerHost.getMapHost(), bottomPanel);
        }
        if(selectedPlot!=null) {
            // Matches the requestRefresh made in onNavigationBegin, as in selectPlot when a plot
            // is shown.
            layerHost.onNoRefresh();
            ViewVisibility.showView(layerHost.getMapHost(), zoomButton);
        }
    }

    @Override
    public void detachLayer(MapLayer layer) {
        // Layers detached while the panel is closed, and layers of any other type, leave
        // activeOverlay and the panel unchanged.
        if(shown) {
            // While the panel is open, a side navigation or task layer takes over: it is
            // remembered as the active overlay and the panel is hidden until attachLayer sees that
            // same layer come back.
            if (layer instanceof SideNavigationLayer) {
                activeOverlay = layer;
                ViewVisibility.setVisibility(layerHost.getMapHost(), layerView, View.GONE);
            } else if (layer instanceof TaskLayer) {
                activeOverlay = layer;
                ViewVisibility.setVisibility(layerHost.getMapHost(), layerView, View.GONE);
            }
        }
    }

    @Override
    public String getZIndexKey() {
        // Fixed key under which the host stores this layer's z index.
        return "map_layers_layer_zindex";
    }

    @Override public void release() {
        // terraceLayer is cleared before hide, so releasing the preview layer during hide does not
        // show the terrace layer again.
        terraceLayer = null;
        hide();
        super.release();
    }

    public boolean selectPlot(LegendItem item) {
        // All checks must hold: not suspended, panel open, date panel visible and the item a plot
        // group; otherwise nothing changes and false is returned.
        if(!hidden && shown && bottomPanel.getVisibility()==View.VISIBLE && item instanceof MapObjectGroup) {
            final MapObjectGroup plot = (MapObjectGroup)item;
            // The grower id comes from the plot group found by plotId, not from the legend item
            // itself.
            selectedPlotGroup = dataSource.getPlotGroup(plot.plotId);
            final long growerId = selectedPlotGroup.getGrowerId();

            final LinkedList<Long> dates;
            // The date list is reloaded only when the plot or its grower changes. Selecting the same
            // plot again keeps the current list, scroll position and highlighted date.
            if(selectedGrowerId!=growerId || plot!=selectedPlot) {
                // update dates based on selected grower and plot
                this.selectedGrowerId = growerId;
                this.selectedPlot = plot;
                // Dates are filtered by the chosen type and the plot's grower and copied into a
                // new list for the adapter.
                dates = new LinkedList<Long>(dataSource.getDates(selectedType, selectedGrowerId));
            } else {
                dates = null;
            }
            // The outline is redrawn on every call, even when the date list is kept, so the panel
            // always matches the tapped plot.
            drawPlots(plotPolygon, selectedPlotGroup, selectedPlot.colorIndex);
            plotPolygon.invalidate();
            plotTitle.setText(selectedPlot.plotName);
            plotCrop.setText(selectedPlot.cropName);
            // The area unit is read from the server settings on each call, so a changed setting
            // shows at the next selection.
            plotArea.setText(AreaFormatter.format(layerHost.getMapHost(), selectedPlot.area, AreaUnit.valueOf(ServerSettings.getInstance().getString(StringIds.pref_map_area_unit_id))));

            // A hidden plot panel means this is the first plot since the selection was cleared, so
            // the date panel is hidden, the plot panel made visible and the date panel shown
            // again; otherwise only the list is reloaded.
            if(plotPanel.getVisibility() != View.VISIBLE) {
                //slide out bottom panel
                ViewVisibility.hideAnimated(layerHost.getMapHost(), bottomPanel);
                //slide in plot panel
                plotPanel.setVisibility(View.VISIBLE);
                // update date adapter to position 0
                if(dates!=null) {
                    // Reloading resets the highlight to position 0, and the images of that first
                    // date are drawn at once.
                    dateAdapter.setDates(dates, selectedGrowerId, palette, dataSource.getPlotValues(selectedType, selectedPlot.index));
                    showImages(dateAdapter.getImages());
                    // scroll dates list to first position
                    dateList.scrollToPosition(0);
                }
                //slide in bottom panel
                ViewVisibility.showAnimated(layerHost.getMapHost(), bottomPanel);
            } else {
                // Same reload as above; the panels are already visible, so no hide and show is
                // needed.
                if (dates != null) {
                    dateAdapter.setDates(dates, selectedGrowerId, palette, dataSource.getPlotValues(selectedType, selectedPlot.index));
                    dateList.scrollToPosition(0);
                    showImages(dateAdapter.getImages());
                }
            }
            // The map is fitted to the plot on every call, even when the same plot is tapped
            // again.
            fitBoundsWithMargin(selectedPlot.bounds, true);
            layerHost.onNoRefresh();
            ViewVisibility.showView(layerHost.getMapHost(), zoomButton);
            // Posted so it runs after the current layout pass; the location button stays hidden
            // while a plot is shown.
            plotPanel.post(new Runnable() {
                @Override
                public void run() {
                    plotPanel.getHeight();
                    locationLayer.setLocationButtonVisible(false);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Static, so it reads no layer state and only fills the given view; it is used for the plot
     * panel outline.
     */
    public static void drawPlots(MultiPolygonView polygonView, PlotGroup plotGroup, int colorIndex) {

        // The view is reset, filled and committed once per group. Every polygon of the group uses
        // the same colour, that of the colour index, and polygons without points are left out.
        MapStyle[] styles = LegendItem.getMapStyles();
        polygonView.clear();
        for(PlotPolygon plot:plotGroup.getPlots()) {
            List<LatLng> plotPoints = plot.getPoints();
            if(plotPoints==null){
                // skip plots with no points
                continue;
            }
            // One GeoPoint per LatLng, in the same order, so each polygon keeps its vertex order.
            GeoPoint[] plotSides = new GeoPoint[plotPoints.size()];
            int pointIndex = 0;
            // copy points
            for(LatLng point:plotPoints) {
                GeoPoint sidePoint = new GeoPoint(point.latitude, point.longitude);
                plotSides[pointIndex++] = sidePoint;
            }
            // The colour index wraps around the style table, for example with five styles a colour
            // index of 7 uses style 2.
            polygonView.addPolygon(styles[colorIndex % styles.length].fillColor, plotSides);
        }
        // Fitting happens once, after every polygon of the group has been added.
        polygonView.fitBounds();
    }

    /**
     * Stored as the item view's tag, so the shared click listener reads the position and images
     * bound to that view even after the holder is reused.
     */
    static class DateItemTag {
        public int position;
        public List<ImageFile> images;

        public DateItemTag(int position, List<ImageFile> images) {
            this.position = position;
            this.images = images;
        }
    }

    /**
     * Recycle view adapter for rendering NDVI dates
     */
    class DateAdapter extends RecyclerView.Adapter<DateViewHolder> {

        /**
         * Date values; when growerId is 0, list positions sit one ahead of indexes in this list.
         */
        protected List<Long> dates;
        /**
         * Highlighted item; reset to 0 on every reload, which is the latest images item when
         * selectedGrowerId is 0 and the first date otherwise.
         */
        protected int selectedPosition;
        /**
         * Grower passed to setDates; it sets the date offset and the per-item text, while item
         * count and width read the outer selectedGrowerId.
         */
        protected long growerId;

        public DateAdapter(List<Long> dates) {
            this.dates = dates;
            this.selectedPosition = 0;
            this.growerId = 0;
        }

        /**
         * The new list replaces the old one, the highlight returns to position 0 and every item is
         * bound again.
         */
        public void setDates(List<Long> dates, long growerId, Palette palette, Map<Long, Float> indexValues) {
            this.dates = dates;
            this.growerId = growerId;
            this.selectedPosition = 0;
            this.notifyDataSetChanged();
        }

        /**
         * Returns the images of the highlighted item; with no dates it returns null even when a
         * latest images item is listed.
         */
        public List<ImageFile> getImages() {
            if(dates==null || dates.size()==0)
                return null;
            if(selectedGrowerId==0 && selectedPosition==0)
                return dataSource.getLatestImages();
            else {
                // The offset here follows growerId, not selectedGrowerId. This stays in step with
                // getItemCount only because every setDates call passes selectedGrowerId as growerId,
                // so both are 0 together.
                Date date = new Date(dates.get((growerId==0)?selectedPosition-1:selectedPosition));
                return dataSource.getImagesForDate(date.getTime(), this.growerId);
            }
        }

        @Override
        public DateViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflated with attach false, since the RecyclerView adds the item view itself.
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.layer_date_item, viewGroup, false);
            return new DateViewHolder(v);
        }

        @Override
        public void onBindViewHolder(DateViewHolder dateViewHolder, int position) {
            // Size is set on every bind because the width depends on selectedGrowerId, which can
            // change between binds.
            ViewGroup.MarginLayoutParams marginLayout = (ViewGroup.MarginLayoutParams)dateViewHolder.dateItemView.getLayoutParams();
            marginLayout.height = layerHost.getMapHost().getResources().getDimensionPixelSize(DimenRes.date_item_height);
            // Items are narrower in the "no plot selected" list and wider once a plot's grower is
            // set.
            marginLayout.width = layerHost.getMapHost().getResources().getDimensionPixelSize((selectedGrowerId==0)?DimenRes.date_item_small:DimenRes.date_item_large);
            // With tabs, the bottom margin is the tab bar height minus the minimum padding, and
            // the left margin is the minimum padding.
            if(layerHost.getMapHost().usesTabs()) {
                int bottom = layerHost.getMapHost().getResources().getDimensionPixelSize(DimenIds.tabs_manager_height) - layerHost.getMapHost().getResources().getDimensionPixelSize(DimenIds.min_padding);
                marginLayout.setMargins(layerHost.getMapHost().getResources().getDimensionPixelSize(DimenRes.min_padding), 0, 0, bottom);
            }
            dateViewHolder.dateItemView.setLayoutParams(marginLayout);
            final int textColor;
            // Only the item at selectedPosition gets the selected background and colour; all
            // others use black text.
            if(position==selectedPosition) {
                dateViewHolder.dateItemView.setBackgroundResource(DrawableRes.date_item_bg_selected);
                textColor = layerHost.getMapHost().getResources().getColor(ColorRes.map_layers_selected_text_color);
            } else {
                textColor = Color.BLACK;
                dateViewHolder.dateItemView.setBackgroundResource(DrawableRes.date_item_bg);
            }
            dateViewHolder.topText.setTextColor(textColor);
            dateViewHolder.bottomText.setTextColor(textColor);

            final List<ImageFile> images;
            // The latest images item has only a title; the second line, the index info and the
            // index view are all hidden.
            if(selectedGrowerId==0 && position==0) {
                dateViewHolder.topText.setText(layerHost.getMapHost().getResources().getString(StringIds.map_layers_date_item_latest_images_title));
                dateViewHolder.bottomText.setVisibility(View.GONE);
                dateViewHolder.indexInfoView.setVisibility(View.GONE);
                dateViewHolder.dateIndex.setVisibility(View.GONE);
                images = dataSource.getLatestImages();
            } else {
                // For example, with growerId 0 and dates [d1, d2], position 2 reads index 1, which
                // is d2.
                Date date = new Date(dates.get((growerId==0)?position-1:position));
                dateViewHolder.topText.setText(dateFormat.format(date));
                // Images are fetched at bind time and stored in the tag, so a click shows what was
                // bound, not a fresh lookup.
                images = dataSource.getImagesForDate(date.getTime(), growerId);
                if(growerId==0) {
                    dateViewHolder.bottomText.setVisibility(View.VISIBLE);
                    dateViewHolder.indexInfoView.setVisibility(View.GONE);
                    dateViewHolder.dateIndex.setVisibility(View.GONE);
                    // Without a grower, the second line shows how many growers have images on that
                    // date.
                    Set<Long> growerIds = dataSource.getGrowerIds(date.getTime());
                    dateViewHolder.bottomText.setText(layerHost.getMapHost().getResources().getString(StringIds.map_layers_date_item_growers, growerIds.size()));
                } else {
                    dateViewHolder.bottomText.setVisibility(View.GONE);
                    dateViewHolder.indexInfoView.setVisibility(View.GONE);
                    dateViewHolder.dateIndex.setVisibility(View.GONE);
                }
            }

            // The tag is rewritten on each bind, since a recycled view may now stand for another
            // position.
            dateViewHolder.dateItemView.setTag(new DateItemTag(position,images));
            dateViewHolder.dateItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DateItemTag tag = (DateItemTag) v.getTag();
                    // Tapping the highlighted item again does nothing, so its overlay is not
                    // rebuilt.
                    if (selectedPosition != tag.position) {
                        List<ImageFile> selectedImages = tag.images;
                        showImages(selectedImages);
                        Logger.trace(LogTags.MAP_LAYERS, "Has "+selectedImages.size()+" image files");
                        for(ImageFile file:selectedImages)
                            Logger.trace(LogTags.MAP_LAYERS, "Image file: "+file);
                        selectedPosition = tag.position;
                        // Every item is rebound so the old highlight is removed and the new one
                        // drawn.
                        notifyDataSetChanged();
                    }
                }
            });
            dateViewHolder.dateItemView.invalidate();
            dateViewHolder.dateItemView.requestLayout();
        }

        @Override
        public int getItemCount() {
            // With selectedGrowerId at 0 the list gets one extra leading "latest images" item, so
            // positions shift by one against dates. For example, dates [d1, d2] give three items,
            // and position 1 maps to d1.
            final int plus = (selectedGrowerId==0)?1:0;// latest images tag
            // getItemCount reads selectedGrowerId while date lookups read growerId, so the two
            // must match for positions to stay in range.
            return dates.size() + plus;
        }

    }

    /**
     * Child views are looked up once per holder, so binding does no view searches.
     */
    class DateViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout indexInfoView;
        public ImageView indexSign;
        public TextView indexText;
        public TextView topText;
        public TextView bottomText;
        public MultiPolygonView dateIndex;
        public RelativeLayout dateItemView;
        public TextView indexCompareText;

        public DateViewHolder(View itemView) {
            super(itemView);

            topText = itemView.findViewById(ViewIds.top_text);
            bottomText = itemView.findViewById(ViewIds.bottom_text);
            dateIndex = itemView.findViewById(ViewIds.date_index);
            dateItemView = itemView.findViewById(ViewIds.date_item_view);
            indexInfoView = itemView.findViewById(ViewIds.index_info_view);
            indexText = itemView.findViewById(ViewIds.index_text);
            indexSign = itemView.findViewById(ViewIds.index_sign);
            indexCompareText = itemView.findViewById(ViewIds.index_compare_text);
        }

    }

    /**
     * Static and shared by every instance; it is created in onResume with the default locale, so
     * it must run before any date item is bound.
     */
    private static SimpleDateFormat dateFormat;

    /**
     * Keeps the chosen type and reloads its dates for all growers, so the panel goes back to the
     * state right after a type was picked.
     */
    private void clearPlotSelection() {
        ViewVisibility.hideAnimated(layerHost.getMapHost(), bottomPanel);
        // Resetting the grower id to 0 brings back the leading "latest images" item on reload.
        this.selectedGrowerId = 0;
        this.selectedPlot = null;
        // update dates based on selected grower and plot
        List<Long> dates = new LinkedList<Long>(dataSource.getDates(selectedType, selectedGrowerId));
        // No index values are passed, since no plot is selected.
        dateAdapter.setDates(dates, selectedGrowerId, palette, null);
        // With the grower at 0 and position at 0, this draws the latest images.
        showImages(dateAdapter.getImages());
        // The plot panel is hidden between the date panel's hide and show, so the date panel
        // returns without it.
        plotPanel.setVisibility(View.GONE);
        //slide in bottom panel
        ViewVisibility.showAnimated(layerHost.getMapHost(), bottomPanel);
        // The zoom button only makes sense with a plot, so it is hidden with the selection.
        ViewVisibility.hideView(layerHost.getMapHost(), zoomButton);
        // Asks the host to refresh, the reverse of the onNoRefresh made when a plot is selected.
        layerHost.requestRefresh();
    }

    /**
     * Order matters: the plot is cleared while selectedType still holds the type, then the type
     * and its overlay are dropped.
     */
    protected void hideLayerPanel() {
        if (selectedPlot != null)
            clearPlotSelection();
        // clear image layer; a reopened panel starts with no type chosen
        if(selectedType!=null) {
            // Passing null removes the current overlay and draws nothing.
            showImages(null);
            selectedType = null;
        }

        // Releasing the preview also shows the terrace layer again, if one was found in attach.
        releasePreviewLayer();

        // View removal waits for the fade-out to end, but shown is cleared at once below. From
        // then on the layer counts as closed even while the view is still on screen. The views
        // are kept here, since a reopened panel has new ones by the time the fade ends.
        final GridLayout closingGrid = typeGrid;
        final RelativeLayout closingView = layerView;
        // The listener uses closingGrid and closingView, not the fields, which may already point
        // at a reopened panel's views.
        Animation fadeOut = new AnimationLoader(layerView.getContext(), AnimResIds.anim_fade_out, new AnimationEndListener(){
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                // remove children from layer view
                closingGrid.removeAllViews();
                // clear layer view
                container.removeView(closingView);
            }
        }).getAnimation();
        layerView.startAnimation(fadeOut);
        // The panel counts as closed from here, so hide and onItemAction act on the new state at
        // once.
        shown = false;
    }

    /**
     * A null view is ignored; value true sets the selected background and colour, false clears the
     * background and uses black text.
     */
    protected void setTypeSelected(View selectedTypeView, boolean value) {
        if(selectedTypeView!=null) {
            LinearLayout image = selectedTypeView
                    .findViewById(ViewIds.type_selection_image_container);
            TextView text = selectedTypeView
                    .findViewById(ViewIds.type_selection_text);
            final int textColor;
            if (value) {
                image.setBackgroundResource(DrawableRes.type_item_bg_selected);
                textColor = layerHost.getMapHost().getResources().getColor(ColorRes.map_layers_selected_text_color);
            } else {
                textColor = Color.BLACK;
                image.setBackground(null);
            }
            text.setTextColor(textColor);
        }
    }

    /**
     * The old overlay is always cleared, hidden and removed first, so at most one image overlay
     * exists; null only clears.
     */
    public void showImages(List<ImageFile> images) {
        if(imageLayer!=null) {
            imageLayer.clear();
            imageLayer.hide();
            imageLayer.remove();
            imageLayer = null;
        }
        if(images!=null) {
            // The image list is turned into legend items so one of them can be wrapped in a single
            // row for the overlay.
            LegendItem[] imageArray = images.toArray(new LegendItem[images.size()]);
            try {
                // Draws only the image at selectedIndex; for example, with type names [A, B] and B
                // chosen, the image at index 1 is drawn.
                imageLayer = new ImageOverlay(layerHost, zIndex, googleMap, new LegendItem[][]{{imageArray[selectedIndex]}});
                imageLayer.redraw();
            } catch(Exception e) {
                e.printStackTrace();
                // If building the overlay throws, for example for an index outside the array,
                // imageLayer stays null and a short toast is shown.
                Toast.makeText(container.getContext(), "No image file of type " + selectedType + " is available for this date", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public float getZIndex() {
        return zIndex;
    }

    /**
     * Builds a new view tree on every open; attach must have run, since this reads the repository
     * and adds to the container.
     */
    protected void createLayerView() {
        layerView = (RelativeLayout) layerHost.getMapHost().getLayoutInflater().inflate(LayoutRes.map_layers_layer,null);

        typeGrid = layerView.findViewById(ViewIds.type_list);
        bottomPanel = layerView.findViewById(ViewIds.layer_bottom);
        dateList = layerView.findViewById(ViewIds.date_list);
        typeSelectionView = layerView.findViewById(ViewIds.type_selection_view);

        // Margins are given in dp and turned into pixels: 70 dp at the top and 20 dp at the end of
        // the type selection view.
        int topMargin = BitmapUtils.dpToPx(70);
        int endMargin = BitmapUtils.dpToPx(20);

        typeSelectionView.setPadding(0, topMargin, endMargin, 0);

        paletteView = layerView.findViewById(ViewIds.palette);
        plotPanel = layerView.findViewById(ViewIds.root_view);
        int minPadding = layerHost.getMapHost().getResources().getDimensionPixelSize(DimenRes.min_padding);
        int tabHeight = layerHost.getMapHost().getResources().getDimensionPixelSize(DimenIds.tabs_manager_height);
        LinearLayout.LayoutParams mainViewLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 3f);
        plotPanel.setLayoutParams(mainViewLayout);

        plotPolygon = layerView.findViewById(ViewIds.plot_polygon);
        plotTitle = layerView.findViewById(ViewIds.plot_title);
        plotCrop = layerView.findViewById(ViewIds.plot_crop);
        plotArea = layerView.findViewById(ViewIds.plot_area);
        closeButton = layerView.findViewById(ViewIds.close_action);
        // Closing the plot panel clears only the plot; the chosen type and its images stay.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearPlotSelection();
            }
        });
        zoomButton = layerView.findViewById(ViewIds.zoom_to_plot);
        // The zoom button is invisible until a plot is selected; selectPlot shows it and
        // clearPlotSelection hides it again.
        zoomButton.setVisibility(View.INVISIBLE);
        zoomButton.setClickable(true);
        zoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-fits the map to the selected plot, the same fit selectPlot makes.
                fitBoundsWithMargin(selectedPlot.bounds, true);
            }
        });

        // The plot panel stays hidden until the first plot is picked.
        plotPanel.setVisibility(View.GONE);

        // create dates list adapter
        LinkedList<Long> dates = new LinkedList<Long>();
        // Starts with an empty list; with selectedGrowerId at 0 it still lists one item, the
        // latest images entry, while the bottom panel is invisible.
        dateAdapter = new DateAdapter(dates);
        dateList.setAdapter(dateAdapter);

        // create layout manager to specify list orientation
        LinearLayoutManager listLayoutManager =
                new LinearLayoutManager(layerHost.getMapHost(), LinearLayoutManager.HORIZONTAL, false);
        // Dates scroll side by side.
        dateList.setLayoutManager(listLayoutManager);

        // inflate All crop and variety Type source
        LinearLayout cropAndVarietyLayout = (LinearLayout) layerHost.getMapHost().getLayoutInflater()
                .inflate(LayoutRes.map_layers_layer_type,null);
        TextView cropAndVarietyText = cropAndVarietyLayout
                .findViewById(ViewIds.type_selection_text);
        cropAndVarietyText.setText(StringIds.crop_and_variety_title);
        ImageView cropAndVarietyImage = cropAndVarietyLayout
                .findViewById(ViewIds.type_selection_image);
        cropAndVarietyImage.setImageResource(DrawableRes.crop_and_variety_image);
        // The crop and variety item starts highlighted, matching selectedType being null on a new
        // panel.
        selectedTypeView = cropAndVarietyLayout;
        setTypeSelected(cropAndVarietyLayout, true);
        cropAndVarietyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing crop and variety restores the location controls, clears the type and
                // preview, and disables layers on the map activity.
                if(v!=selectedTypeView) {
                    locationLayer.setLocationButtonVisible(true);
                    locationLayer.setLongPressDisabled(false);
                    // -1 marks that no image type is chosen.
                    selectedIndex = -1;
                    selectType(null, null);
                    setTypeSelected(selectedTypeView, false);
                    selectedTypeView = v;
                    setTypeSelected(selectedTypeView, true);
                    if (layerHost.getMapHost() instanceof MapActivity2)
                        ((MapActivity2) layerHost.getMapHost()).setLayersEnabled(false);
                }
            }
        });
        typeGrid.addView(cropAndVarietyLayout);
        // create list
        Set<ImageType> imageTypes = dataSource.getImageTypes();
        typeNames = new String[imageTypes.size()];
        int typeIndex = 0;
        for(final ImageType type:imageTypes) {
            typeNames[typeIndex++] = type.name;
            LinearLayout parent = (LinearLayout) layerHost.getMapHost().getLayoutInflater()
                    .inflate(LayoutRes.map_layers_layer_type,null);
            ImageView typeImage = parent
                    .findViewById(ViewIds.type_selection_image);
            // Every type item shows the same image; only the text differs.
            typeImage.setImageResource(DrawableRes.ndvi_sentinal_2_image);
            TextView typeText = parent
                    .findViewById(ViewIds.type_selection_text);
            typeText.setText(type.name);
            parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(v!=selectedTypeView) {
                        // The position is found by name, so for duplicate names the first match
                        // wins.
                        for(int index = 0; index<typeNames.length;++index) {
                            if(typeNames[index].equals(type.name)) {
                                selectedIndex = index;
                                break;
                            }
                        }
                        // The type is applied before the highlight moves, so the dates and images
                        // load for the new type at once.
                        selectType(type.key, type.name);
                        setTypeSelected(selectedTypeView, false);
                        selectedTypeView = v;
                        setTypeSelected(selectedTypeView, true);
                        if (layerHost.getMapHost() instanceof MapActivity2)
                            ((MapActivity2) layerHost.getMapHost()).setLayersEnabled(true);
                        // Any running navigation is cancelled, and the location button and long
                        // press are turned off while a type is shown.
                        locationLayer.triggerNavigationCancel();
                        locationLayer.setLocationButtonVisible(false);
                        locationLayer.setLongPressDisabled(true);
                    }
                }
            });
            typeGrid.addView(parent);
        }
        // show selection view
        ViewVisibility.showView(layerHost.getMapHost(), typeSelectionView);
        // INVISIBLE keeps the panel's place in the layout until selectType shows it.
        bottomPanel.setVisibility(View.INVISIBLE);
        container.addView(layerView);
        // Set last, once the views exist, since other methods read these fields whenever shown is
        // true.
        shown = true;
    }

    @Override
    public void hide() {
        // Runs for the base hide first, then hands control back to the stack button and closes the
        // panel if it is open.
        super.hide();
        if(layerHost!=null)
            layerHost.setControlMode(buttonId);
        if(shown) {
            hideLayerPanel();
        }
    }

    /**
     * Creates the preview once; later calls do nothing while it exists.
     */
    protected void ensurePreviewLayer() {
        if(previewLayer==null) {
            if(terraceLayer!=null)
                terraceLayer.hide();

            // We show preview image layer before selection occurs
            previewLayer = new MapZoomLevels(layerHost, 1f, googleMap, new LegendItem[][] {layerHost.getPlotFeatures()});
            previewLayer.setColor(Color.LTGRAY);
            previewLayer.show();
        }
    }

    /**
     * Does nothing when no preview exists, so the terrace layer is only shown again after a
     * preview was released.
     */
    protected void releasePreviewLayer() {
        if(previewLayer!=null) {
            previewLayer.clear();
            previewLayer.hide();
            previewLayer.release();
            previewLayer = null;

            if(terraceLayer!=null)
                terraceLayer.show();
        }
    }

    /**
     * A null type clears the images, the date panel and the preview. Otherwise it loads the type's
     * dates for the current selectedGrowerId and shows its palette.
     */
    protected void selectType(String type, String title) {
        // Uses selectedGrowerId as it stands, so a plot picked earlier keeps its grower filter
        // when the type changes.
        if(type==null) {
            // hide bottom panel with date list
            ViewVisibility.hideAnimated(layerHost.getMapHost(), bottomPanel
            );
            showImages(null);
            selectedType = null;
            releasePreviewLayer();
        } else {
            ensurePreviewLayer();
            selectedType = type;
            // Dates are copied into a new list before they go to the adapter.
            LinkedList<Long> dates = new LinkedList<Long>(dataSource.getDates(type, selectedGrowerId));
            Logger.trace(LogTags.MAP_LAYERS, "Got dates: "+dates);
            // The palette under the key ndvi is used for every type.
            palette = dataSource.getPrefs().getPalette("ndvi");
            dateAdapter.setDates(dates, selectedGrowerId, palette, null);
            showImages(dateAdapter.getImages());
            // The gradient runs left to right through the palette colours, with the first and last
            // palette values shown as its minimum and maximum.
            GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, palette.colors);
            paletteView.setBackground(drawable);
            TextView value = bottomPanel.findViewById(ViewIds.palette_type_text);
            value.setText(title);
            value = bottomPanel.findViewById(ViewIds.palette_min_value);
            value.setText("" + palette.values[0]);
            value = bottomPanel.findViewById(ViewIds.palette_max_value);
            value.setText("" + palette.values[palette.values.length-1]);
            // display bottom panel unless the layer is suspended
            if(!hidden)
                ViewVisibility.showAnimated(layerHost.getMapHost(), bottomPanel);
        }
    }

    @Override
    public boolean onMapClick(LatLng point) {
        // While a side navigation or task layer has taken over, clicks go straight to the base
        // class.
        if(activeOverlay==null) {
            // A map click hides the type grid, leaving more room for the map.
            if(shown && typeSelectionView.getVisibility()==View.VISIBLE) {
                ViewVisibility.hideView(layerHost.getMapHost(), typeSelectionView);
            }
            if(previewLayer!=null) {
                // With a preview present the click is used even if it hits no plot; only plot
                // groups are passed to selectPlot.
                LegendItem item = previewLayer.pickAt(point);
                if(item instanceof MapObjectGroup)
                    selectPlot(item);
                return true;
            }
        }
        // Reached when another layer holds the screen or no type is chosen.
        return super.onMapClick(point);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on each resume so dates follow the current default locale, such as a short month
        // name and day.
        dateFormat = new SimpleDateFormat("MMM dd", Locale.getDefault());
    }

    @Override
    public void setZIndex(float index) {
        zIndex = index;
    }

    @Override
    public void attachLayer(MapLayer layer) {
        // clear parent layer and show
        // our selection view
        if(layer==activeOverlay) {
            activeOverlay = null;
            ViewVisibility.showView(layerHost.getMapHost(), layerView);
            layerView.requestLayout();
        }
    }

    @Override
    public boolean isBlocking() {
        // Redraws the overlay and refreshes the preview each time the host asks, and never blocks.
        if(imageLayer!=null)
            imageLayer.redraw();
        if(previewLayer!=null)
            previewLayer.refresh();
        return false;
    }

    /**
     * Hides panel and zoom button without dropping the selection, so onNavigationEnd can bring them
     * back.
     */
    @Override
    public void onNavigationBegin() {
        // hidden is set first so selectPlot and selectType keep the panels hidden until
        // onNavigationEnd.
        hidden = true;
        if(selectedType!=null) {
            ViewVisibility.hideAnimated(layerHost.getMapHost(), bottomPanel);
        }
        if(selectedPlot!=null) {
            // Paired with the onNoRefresh in onNavigationEnd.
            layerHost.requestRefresh();
            ViewVisibility.hideView(layerHost.getMapHost(), zoomButton);
        }
    }

    @Override
    public void attach(LayerHost host, FrameLayout container) {
        super.attach(host, container);
        // The stack button uses the same icon in both states here; onItemAction switches it to the
        // selected icon while the panel is open.
        stackButton = host.createOverlayView(1,
                buttonId, DrawableRes.ic_stack, DrawableRes.ic_stack, this);
        // The repository comes from the application object, so the host's activity must belong to
        // TaskerApp.
        dataSource = ((TaskerApp)host.getMapHost().getApplication()).getMapLayersRepository();
        shown = false;
        selectedGrowerId = 0;
        // Other layers are found by class name; either may be missing, and then the cast yields
        // null.
        terraceLayer = (TerraceLayer) host.findLayer(TerraceLayer.class.getName());
        locationLayer = (UserLocationLayer)host.findLayer(UserLocationLayer.class.getName());
        // The navigation listener is added only when a location layer exists.
        if(locationLayer!=null)
            locationLayer.addNavigationListener(this);
        // Cleared so a reattached layer starts with no layer taking over.
        activeOverlay = null;
    }
}

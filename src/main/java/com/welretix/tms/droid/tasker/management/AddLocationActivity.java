/*
 * Runs a form for creating one location record. onCreate reads intent extras and inflates the
 * layout, then setupViews loads regions, plots, crop seasons, sub-location types and properties
 * from the GIS repository, wires the rows to onClick, applies the default location type through
 * onLocationTypeChanged and starts a background grower load. Pickers fill the fields, and
 * onLocationTypeChanged switches between the polygon-and-area section and the single-point
 * section. A map activity returns shapes through onActivityResult into polygons and areaValue.
 * saveLocation checks the fields in a fixed order, builds a LocationRequest, stores it, starts a
 * sync and shows the result dialog.
 */
package com.welretix.tms.droid.tasker.management;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.resource.helpers.AreaLabels;
import app.resource.util.BitmapUtils;
import app.resource.widgets.FloatingPanel;
import app.resource.widgets.WaitDialog;
import app.user.UserInfo;
import app.util.geo.GeoPoint;
import app.util.units.AreaUnit;
import common.core.ui.pickers.FormFieldBinder;

import com.google.android.m4b.maps.model.LatLng;
import com.welretix.droid.settings.ServerSettings;
import com.welretix.droid.views.CollapsibleView;
import com.welretix.droid.views.EditTextTypeFaced;
import com.welretix.droid.views.ImageViewButton;
import com.welretix.droid.views.TextInputLayoutTypeFaced;
import com.welretix.droid.views.TextViewTypeFaced;
import com.welretix.droid.views.animation.AnimationLoader;
import com.welretix.tms.droid.tasker.BaseDrawerActivity;
import com.welretix.tms.droid.tasker.ColorRes;
import com.welretix.tms.droid.tasker.DrawableRes;
import com.welretix.tms.droid.tasker.LayoutRes;
import com.welretix.tms.droid.tasker.StringIds;
import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.ViewIds;
import com.welretix.tms.droid.tasker.popups.ConfirmDialog;
import com.welretix.tms.droid.tasker.popups.HelpDialog;
import com.welretix.tms.droid.tasker.gis.MapActivity2;
import com.welretix.tms.droid.tasker.gis.layers.FieldLayer;
import com.welretix.tms.droid.tasker.gis.layers.PointLayer;
import com.welretix.tms.droid.tasker.gis.layers.PolygonLayer;
import com.welretix.tms.droid.tasker.gis.layers.TaskLayer;
import com.welretix.tms.droid.tasker.gis.layers.TerraceLayer;
import com.welretix.tms.droid.tasker.gis.layers.UserLocationLayer;
import com.welretix.tms.droid.tasker.gis.layers.geometry.PolygonUtils;
import com.welretix.tms.droid.tasker.gis.model.CropSeason;
import com.welretix.tms.droid.tasker.gis.model.GisRepository;
import com.welretix.tms.droid.tasker.gis.model.Grower;
import com.welretix.tms.droid.tasker.gis.model.Language;
import com.welretix.tms.droid.tasker.gis.model.LocationRecord;
import com.welretix.tms.droid.tasker.gis.model.LocationRequest;
import com.welretix.tms.droid.tasker.gis.model.LocationType;
import com.welretix.tms.droid.tasker.gis.model.Plot;
import com.welretix.tms.droid.tasker.gis.model.PlotKind;
import com.welretix.tms.droid.tasker.gis.properties.PropertyField;
import com.welretix.tms.droid.tasker.gis.model.Region;
import com.welretix.tms.droid.tasker.gis.model.SubLocationType;
import com.welretix.tms.droid.tasker.location.LocationPoint;
import com.welretix.tms.droid.tasker.location.LocationUtils;
import com.welretix.tms.droid.tasker.management.locations.CropSeasonView;
import com.welretix.tms.droid.tasker.management.locations.LocationListView;
import com.welretix.tms.droid.tasker.plnex.views.MultiPolygonView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the single click listener for the form's rows and buttons, and onClick dispatches each
 * click to the picker, help, map and save methods. Fields set in onCreate from intent extras
 * configure the form once. polygons, areaValue, locationType, growers and the view lists change as
 * the user works.
 */
public class AddLocationActivity extends BaseDrawerActivity implements View.OnClickListener {
	/**
	 * Static, and reset by each onCreate to the default locale's layout direction. The setup and
	 * picker methods read it to right-align text fields and left-align picker buttons in
	 * right-to-left locales.
	 */
	private static boolean isRtl;

	private boolean gisEnabled;
	/**
	 * Filled from the gis_latitude and gis_longitude extras, with -1 when an extra is absent. In
	 * saveLocation any value other than -1 replaces that axis of the derived coordinate, checked
	 * per axis.
	 */
	private Double gisLatitude;
	private Double gisLongitude;
	/**
	 * When the location_type_code extra is present, setupViews offers only the type with this
	 * code, and subLocationTypesCode narrows that type's sub-types.
	 */
	private String locationTypeCode;
	private String[] subLocationTypesCode;
	private String[] cropTypesCode;
	/**
	 * Parallel arrays from the extras: dynamicPropsValues[j] prefills the property whose key
	 * equals dynamicPropsKeys[j]. They are read only when the keys array is non-null, and the
	 * values array needs an entry at each index where a key matches.
	 */
	private String[] dynamicPropsKeys;
	private String[] dynamicPropsValues;
	private String locationName;
	/**
	 * When false, setupViews locks the prefilled name field against editing.
	 */
	private boolean locationNameEditable;
	/**
	 * Holds -1 when the linked_plot extra is absent. Any other id becomes the only associated
	 * location that is saved, and the list view's selection is ignored.
	 */
	private long linkedPlot;
	private String cropSeasonTitle;
	private boolean showAssociatedLocations;
	/**
	 * Holds -1 when the selected_grower extra is absent; otherwise setupViews loads only the
	 * growers with this id.
	 */
	private long selectedGrower;

	private UserInfo userInfo;
	/**
	 * A single task instance, created with the activity and executed once at the end of
	 * setupViews. chooseGrower and onPostExecute also lock on it while they check growers and hand
	 * over waitDialog.
	 */
	private LoadGrowersTask loadLock;

	private CollapsibleView generalView;
	private CollapsibleView gisLocationView;
	private LocationListView associatedLocations;
	private CollapsibleView dynamicPropsView;
	/**
	 * Name layouts added by addTranslation, each tagged with its language name and kept in the
	 * order added. saveLocation reads only the first two.
	 */
	private ArrayList<TextInputLayoutTypeFaced> translationFields = new ArrayList<TextInputLayoutTypeFaced>();
	private CollapsibleView cropsSeasonsView;
	/**
	 * Handed to CropSeasonView in setupSeasonSection. onLocationTypeChanged and saveLocation read
	 * index 0, so the list must hold an entry before either runs.
	 */
	private ArrayList<CropSeasonView> sectionControllers = new ArrayList<CropSeasonView>();

	/**
	 * availableLocationTypes is the subset of locationTypes that the picker offers. The code
	 * treats locationTypes indexes 0 and 1 as polygon kinds with area, dates and plot group, and
	 * index 2 as the point kind, which needs a crop but has no season dates.
	 */
	private LocationType[] availableLocationTypes;
	private LocationType[] locationTypes;
	private Language[] languages;
	private Grower[] growers;
	private Region[] regions;
	private Plot[] plots;
	/**
	 * Plots of the chosen grower, rebuilt by filterPlotsByGrower. The array starts empty, which
	 * hides the plot group row for the polygon kinds.
	 */
	private Plot[] plotGroups;
	private CropSeason[] cropSeasons;
	private PlotKind[] seasonYears;

	private PropertyField[] properties;
	/**
	 * Rebuilt by each refreshDynamicProperties call as the properties whose type code matches the
	 * selected type or sub-type.
	 */
	private List<PropertyField> dynamicProperties;

	/**
	 * Holds a location type display name, not a code; each lookup maps the name back to an index
	 * with FormFieldBinder.indexOf.
	 */
	private String locationType;

	private FrameLayout fragmentContainer;
	private LinearLayout contentLayout;
	/**
	 * The picker opened most recently; each choose method replaces it.
	 */
	private FormFieldBinder activeDialog;

	/**
	 * Rings returned by the map. A single ring holding a single point stands for a picked point
	 * rather than a polygon. The field is null when no shape or point is set, which is the state
	 * clearPolygon restores.
	 */
	private ArrayList<ArrayList<LatLng>> polygons;
	/**
	 * Area computed from polygons in areaUnit and cut to three decimals. A value of 0.0 means no
	 * area has been computed, and the area field's watcher skips validation in that state.
	 */
	private double areaValue;
	/**
	 * Chosen in setupViews from the server setting. Its factor divides polygon areas into this
	 * unit, and saveLocation multiplies the typed area by the same factor before sending it.
	 */
	private AreaUnit areaUnit;
	private Resources resources;

	private WaitDialog waitDialog;

	public AddLocationActivity() {
		loadLock = new LoadGrowersTask();
		// Taken from the application instance; setupCoordinateField reads its hints through this
		// object.
		resources = TaskerApp.getInstance().getResources();
	}

	/**
	 * Builds the crop or crop-season section inside cropsSeasonsView, passing it the controller
	 * list, the season and year choices and an optional custom title. setupViews must call this
	 * before onLocationTypeChanged, because that method reads sectionControllers.get(0).
	 */
	private void setupSeasonSection() {
		new CropSeasonView(this, fragmentContainer, cropsSeasonsView, sectionControllers,
				cropSeasons, seasonYears, cropSeasonTitle, getLayoutInflater());
	}

	private void setupAreaField() {
		// The hint is the area_in template filled with the label of the current unit.
		String text = String.format(getResources().getString(StringIds.area_in), AreaLabels.label(this, areaUnit));
		TextInputLayoutTypeFaced areaLayout = (TextInputLayoutTypeFaced) gisLocationView
				.findViewById(ViewIds.area_text_layout);
		areaLayout.setHint(text);
		final EditText areaField = (EditText) areaLayout.findViewById(ViewIds.text_field);
		areaField.setGravity(isRtl ? (Gravity.RIGHT | Gravity.CENTER_VERTICAL)
				: (Gravity.LEFT | Gravity.CENTER_VERTICAL));
		PropertyField.configureInput(areaField, 3, null);
		// The watcher compares what the user types with the computed area each time the text
		// changes.
		areaField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// With no computed area there is nothing to compare against. This early return
				// also lets code empty the field after zeroing areaValue without validateArea
				// writing the old value back in.
				if (areaValue == 0.0) return;
				String area = s.toString().trim();
				// An emptied field makes validateArea write the computed area back. Example: with
				// areaValue at 12.345 and the field erased, the field shows 12.345 again. That
				// setText runs this watcher again, the two values are equal, and the warning
				// hides.
				validateArea(area);
			}
		});
	}

	/**
	 * Map
	 */

	private void openMapForPolygon(boolean edit) {
		// Opens the map with an explicit set of layers for drawing or editing polygons, and passes
		// the current polygons when edit is true. NO_HISTORY keeps the map activity out of the
		// back stack. Both map launches use request code 3, which is the only code
		// onActivityResult handles.
		ArrayList<String> layersList = new ArrayList<String>();
		layersList.add(TaskLayer.class.getName());
		layersList.add(UserLocationLayer.class.getName());
		layersList.add(TerraceLayer.class.getName());
		layersList.add(FieldLayer.class.getName());
		layersList.add(PolygonLayer.class.getName());
		Intent in = new Intent(this, MapActivity2.class);
		if (edit) PolygonLayer.putPolygons(polygons, in);
		in.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		in.putExtra("layers", layersList.toArray(new String[layersList.size()]));
		in.putExtra("save_load_last_location", false);
		in.putExtra("show_action_bar", true);
		in.putExtra("location_search_static_search_bar", true);
		startActivityForResult(in, 3);
	}

	private void openMapForLocation(boolean edit) {
		// Point picking uses the map's default layers plus the point layer. With edit set, it
		// passes the first point of the first ring, so polygons must be non-null.
		ArrayList<String> layersList = MapActivity2.getDefaultLayerClassNames();
		layersList.add(PointLayer.class.getName());
		Intent in = new Intent(this, MapActivity2.class);
		if (edit) PointLayer.putLocation(polygons.get(0).get(0), in);
		in.putExtra("layers", layersList.toArray(new String[layersList.size()]));
		in.putExtra("save_load_last_location", false);
		in.putExtra("show_action_bar", true);
		in.putExtra("location_search_static_search_bar", true);
		startActivityForResult(in, 3);
	}

	/**
	 * Rebuilds the properties section for the current type, or for the chosen sub-type when the
	 * type has sub-types. The old section is removed first, so repeated type changes do not stack
	 * sections. Prefill values come from the dynamic_props extras, matched by key.
	 */
	private void refreshDynamicProperties() {
		if (dynamicPropsView != null) contentLayout.removeView(dynamicPropsView);
		// Resolves the type by name in the full locationTypes array, while the type pickers use
		// availableLocationTypes.
		LocationType selectedType = locationTypes[FormFieldBinder.indexOf(locationType, locationTypes)];
		View subLocationView = generalView.findViewById(ViewIds.location_sub_type);
		SubLocationType[] subTypes = selectedType.getSubTypes();
		// When sub-types exist, the sub-type field must hold one of their names, because the index
		// found is used without a check. updateSubLocationType sets that field to the first
		// sub-type beforehand.
		if (subTypes != null && subTypes.length > 0) {
			int index = FormFieldBinder.indexOf(((EditTextTypeFaced) subLocationView.findViewById(ViewIds.text_field))
					.getText().toString(), subTypes);
			selectedType = subTypes[index];
		}
		String locationTypeCode = selectedType.getCode();

		dynamicProperties = new ArrayList<PropertyField>();
		for (int i = 0; i < properties.length; ++i) {
			// Properties of type 10 are not shown on this form
			if (locationTypeCode.contains(properties[i].typeCode) && properties[i].type != 10)
				dynamicProperties.add(properties[i]);
		}

		if (dynamicProperties.size() > 0) {
			// Inflated without a parent and appended at the end of contentLayout, after the other
			// sections.
			dynamicPropsView = (CollapsibleView) getLayoutInflater().inflate(LayoutRes.collapsible_layout, null);
			dynamicPropsView.setTitle(StringIds.properties);
			contentLayout.addView(dynamicPropsView);
			for (int i = 0; i < dynamicProperties.size(); ++i) {
				final PropertyField property = dynamicProperties.get(i);

				String value = null;
				if (dynamicPropsKeys != null) {
					// Linear search by key. The first matching key wins, later duplicates are
					// ignored, and a property with no match gets a null value.
					for (int j = 0; j < dynamicPropsKeys.length; ++j) {
						if (dynamicPropsKeys[j].equals(property.key)) {
							value = dynamicPropsValues[j];
							break;
						}
					}
				}

				PropertyField.addProperty(this, property, value, dynamicPropsView, fragmentContainer, getLayoutInflater());
			}
		}
	}

	private void onLocationTypeChanged(String value) {
		// The old name is kept to tell whether the user is leaving the point kind at index 2.
		String previous = locationType;
		locationType = value;
		// The sub-type row is updated before the icon and property refresh below, because
		// updateCoordinateIcon and refreshDynamicProperties read the sub-type field's text.
		updateLocationNameHint();
		updateSubLocationType();
		// The polygon kinds (indexes 0 and 1) show the polygon button, the area field, the dates
		// and the season year. Any other kind gets point picking only.
		if (value.equals(locationTypes[0].getName()) || value.equals(locationTypes[1].getName())) {
			// When coming from the point kind, a stored point gets the polygon kinds' location
			// mark, and a stored multi-point shape is cleared.
			if (previous.equals(locationTypes[2].getName())) updateCoordinateIcon();
			String hintTemplate = getString(StringIds.location_group);
			String hintText = String.format(hintTemplate, locationType);
			TextInputLayoutTypeFaced plotNameLayout = (TextInputLayoutTypeFaced) generalView
					.findViewById(ViewIds.plot_group).findViewById(ViewIds.main_layout);
			plotNameLayout.setHint(hintText);
			gisLocationView.findViewById(ViewIds.add_polygon).setVisibility(View.VISIBLE);
			gisLocationView.findViewById(ViewIds.area_text_layout).setVisibility(View.VISIBLE);
			// The crop-scanner build keeps the "or" text hidden.
			if (!TaskerApp.cropScannerBuild)
				gisLocationView.findViewById(ViewIds.or_text_field).setVisibility(View.VISIBLE);
			generalView.findViewById(ViewIds.general_date_layout).setVisibility(View.VISIBLE);
			if (showAssociatedLocations) {
				associatedLocations.setTitle(StringIds.link_to_sensors_traps);
				associatedLocations.setSensorMode(true);
			}
			cropsSeasonsView.setTitle(StringIds.crop_season);
			sectionControllers.get(0).showSeasonYear();
		} else {
			// For point kinds, a stored polygon is cleared, while a stored point stays and gets
			// the marker for the selected sub-type.
			updateCoordinateIcon();
			gisLocationView.findViewById(ViewIds.add_polygon).setVisibility(View.GONE);
			gisLocationView.findViewById(ViewIds.area_text_layout).setVisibility(View.GONE);
			gisLocationView.findViewById(ViewIds.or_text_field).setVisibility(View.GONE);
			// areaValue is zeroed before the field is emptied, so the area watcher returns early
			// instead of refilling the field.
			areaValue = 0.0;
			EditTextTypeFaced areaField = (EditTextTypeFaced) gisLocationView.findViewById(ViewIds.area_text_layout)
					.findViewById(ViewIds.text_field);
			areaField.setText("");
			gisLocationView.findViewById(ViewIds.set_location).setVisibility(View.VISIBLE);
			((MultiPolygonView) gisLocationView.findViewById(ViewIds.multipolygon)).clear();
			generalView.findViewById(ViewIds.general_date_layout).setVisibility(View.GONE);
			cropsSeasonsView.setTitle(StringIds.crop);
			sectionControllers.get(0).hideSeasonYear();
			if (showAssociatedLocations) {
				// The link label depends on greenhouse support, and sensor mode is off for point
				// kinds.
				if (userInfo.isGreenhouseEnabled())
					associatedLocations.setTitle(StringIds.link_to_plots_or_greenhouse);
				else associatedLocations.setTitle(StringIds.link_to_plots);
				associatedLocations.setSensorMode(false);
			}
		}
		// With GIS off, the whole location section is hidden instead of retitled.
		if (gisEnabled) {
			if (locationTypes[2].getName().equals(locationType))
				gisLocationView.setTitle(StringIds.trap_coordinate);
			else gisLocationView.setTitle(String.format(getResources().getString(StringIds.plot_area), value));
		} else if (gisLocationView.getVisibility() == View.VISIBLE)
			gisLocationView.setVisibility(View.GONE);
		// The associated-locations block is hidden when its list is empty or was never created;
		// nothing here shows it again.
		if (associatedLocations != null) {
			if (associatedLocations.hasNoLocations()) findViewById(ViewIds.associated_locations).setVisibility(View.GONE);
		} else findViewById(ViewIds.associated_locations).setVisibility(View.GONE);
		// These run last because both read the locationType just set and the sub-type row just
		// refreshed.
		updatePlotGroupVisibility();
		refreshDynamicProperties();
	}

	/**
	 * Restricts plot groups to the plots whose grower id matches the grower chosen by name. It
	 * clears any earlier plot group choice, which may belong to another grower, and re-evaluates
	 * the plot group row. When there are no plots at all it returns and leaves plotGroups
	 * unchanged.
	 */
	private void filterPlotsByGrower(String growerName) {
		if (plots.length == 0) return;
		ArrayList<Plot> plotsList = new ArrayList<Plot>();
		Long growerId = FormFieldBinder.findId(growerName, growers);
		for (int i = 0, length = plots.length; i < length; ++i) {
			if (plots[i].getGrowerId() == growerId.longValue()) plotsList.add(plots[i]);
		}
		EditText plotGroupField = (EditText) generalView.findViewById(ViewIds.plot_group).findViewById(ViewIds.text_field);
		plotGroupField.setText("");
		plotGroups = plotsList.toArray(new Plot[plotsList.size()]);
		updatePlotGroupVisibility();
	}

	/**
	 * Runs on the AsyncTask's worker thread. A growers array that is already set, as on the
	 * selected_grower path in setupViews, is kept as it is.
	 */
	private void loadGrowers() {
		if (growers == null) growers = ((GisRepository) TaskerApp.getInstance().getRepository()).getGrowers();
	}

	// The leading 0 reads a lone point, as typed first for ".5", as 0.
	private static double parseTypedArea(String area) {
		return Double.parseDouble("0" + area);
	}

	/**
	 * Compares a typed area with the computed areaValue, or restores the computed value when the
	 * field is empty.
	 */
	private void validateArea(String area) {
		if (area.length() > 0) {
			double areaInsert = parseTypedArea(area);
			TextViewTypeFaced areaErr = (TextViewTypeFaced) gisLocationView.findViewById(ViewIds.area_err);
			// A typed area more than 10% off the computed one shows the warning.
			if (Math.abs(areaInsert - areaValue) > areaValue / 10) {
				areaErr.setVisibility(View.VISIBLE);
				areaErr.setText(String.format(getResources().getString(StringIds.area_differ_more_10),
						areaValue + " " + areaUnit.label));
			} else areaErr.setVisibility(View.GONE);
		} else {
			TextViewTypeFaced areaErr = (TextViewTypeFaced) gisLocationView.findViewById(ViewIds.area_err);
			areaErr.setVisibility(View.GONE);
			EditTextTypeFaced areaField = (EditTextTypeFaced) gisLocationView.findViewById(ViewIds.area_text_layout)
					.findViewById(ViewIds.text_field);
			// Writing text here runs the field's watcher again; it then finds the two values equal
			// and hides the warning.
			areaField.setText("" + areaValue);
		}
	}
	
	/**
	 * The lowercased type name fills the title once and the message twice.
	 */
	private void showDateHelp() {
		String locationTypeName = locationType.toLowerCase();
		HelpDialog.showWithTitle(this, String.format(getResources().getString(StringIds.date_help_title), locationTypeName),
				String.format(getResources().getString(StringIds.date_help_message), locationTypeName, locationTypeName));
	}

	/**
	 * Removes the stored shape or point and returns the location section to its empty state, with
	 * the add buttons showing.
	 */
	private void clearPolygon() {
		EditText areaField = (EditText) gisLocationView.findViewById(ViewIds.area_text_layout)
				.findViewById(ViewIds.text_field);
		String area = areaField.getText().toString().trim();
		// A typed area equal to the computed one was filled in by validateArea, so it is cleared
		// along with the shape; any other typed value stays. Each branch sets areaValue to 0.0,
		// and the first does so before setText, so the watcher returns early.
		if (area.length() > 0) {
			double areaInsert = parseTypedArea(area);
			if (areaInsert == areaValue) {
				areaValue = 0.0;
				areaField.setText("");
			} else areaValue = 0.0;
		} else areaValue = 0.0;
		MultiPolygonView multiPolygonView = ((MultiPolygonView) gisLocationView.findViewById(ViewIds.multipolygon));
		multiPolygonView.clear();
		// With polygons null, updateCoordinateIcon returns at once and saveLocation falls back to
		// typed coordinates or (0, 0).
		polygons = null;
		gisLocationView.findViewById(ViewIds.location_view).setVisibility(View.GONE);
		gisLocationView.findViewById(ViewIds.circle_location_layout).setVisibility(View.GONE);
		gisLocationView.findViewById(ViewIds.multipolygon_layout).setVisibility(View.GONE);
		View coordinatesView = gisLocationView.findViewById(ViewIds.gis_coordinates);
		coordinatesView.setVisibility(View.GONE);

		View latitudeView = coordinatesView.findViewById(ViewIds.gis_latitude);
		((EditTextTypeFaced) latitudeView.findViewById(ViewIds.text_field)).setText("");

		View longitudeView = coordinatesView.findViewById(ViewIds.gis_longitude);
		((EditTextTypeFaced) longitudeView.findViewById(ViewIds.text_field)).setText("");
		gisLocationView.findViewById(ViewIds.add_location_layout).setVisibility(View.VISIBLE);
	}

	/**
	 * Chooses the editor from the stored shape: a first ring with more than one point opens the
	 * polygon editor, and a single point opens the point editor. polygons must be non-null here.
	 */
	private void editPolygon() {
		int polySize = polygons.get(0).size();
		if (polySize > 1) openMapForPolygon(true);
		else openMapForLocation(true);
	}

	/**
	 * Shows help whose message includes the lowercased type name.
	 */
	private void showExternalIdHelp() {
		String locationTypeName = locationType.toLowerCase();
		HelpDialog.showWithTitle(this, getResources().getString(StringIds.external_id),
				String.format(getResources().getString(StringIds.external_id_help_message), locationTypeName));
	}

	/**
	 * Opens the date picker for the general from-date row; saveLocation later reads the chosen
	 * date from the field's tag as a long.
	 */
	private void pickFromDate() {
		ViewGroup fromPickLayout = (ViewGroup) generalView.findViewById(ViewIds.main_from_date_layout);
		TextInputLayoutTypeFaced fromLayout = (TextInputLayoutTypeFaced) fromPickLayout.findViewById(ViewIds.date_layout);
		TextView fromField = (TextView) fromLayout.findViewById(ViewIds.date);
		BitmapUtils.showDatePicker(this, fragmentContainer, fromPickLayout, fromLayout, fromField, getLayoutInflater(),
				StringIds.from_date);
	}

	/**
	 * Loads lookup data, decides which location types are offered and which is the default, and
	 * configures each row of the form. onCreate calls it after the views are found. It ends by
	 * applying the default type and starting the grower load.
	 */
	private void setupViews() {
		// Refresh data
		areaUnit = AreaUnit.valueOf(ServerSettings.getInstance().getString(StringIds.pref_map_area_unit_id));
		// A selected_grower extra other than -1 restricts the grower list to that id. Combined
		// with the one-grower check below, a single match is preselected.
		if (selectedGrower != -1)
			growers = ((GisRepository) TaskerApp.getInstance().getRepository()).getGrowersById(selectedGrower);
		regions = ((GisRepository) TaskerApp.getInstance().getRepository()).getRegions();
		SubLocationType[] locTypes = ((GisRepository) TaskerApp.getInstance().getRepository()).getSubLocationTypes();
		plots = ((GisRepository) TaskerApp.getInstance().getRepository()).getPlots();
		// plotGroups starts empty and fills only when a grower is picked.
		plotGroups = new Plot[0];
		cropSeasons = ((GisRepository) TaskerApp.getInstance().getRepository()).getCropSeasons();
		// When crop_types_code was passed, only the crop seasons matching those codes are offered.
		if (cropTypesCode != null && cropTypesCode.length > 0)
			cropSeasons = CropSeason.filterByCodes(cropSeasons, cropTypesCode);
		properties = ((GisRepository) TaskerApp.getInstance().getRepository()).getProperties();

		// Fill "locationTypes"
		locationTypes = LocationType.buildTypes(locTypes);

		// With a type code, only that type is offered, and its sub-types are narrowed when
		// sub-type codes were passed. Without one, the first type is offered, plus the second when
		// the user has greenhouse support.
		ArrayList<LocationType> availableLocationTypesList = new ArrayList<LocationType>();
		if (locationTypeCode != null) {
			LocationType type = LocationType.findByCode(locationTypeCode, locationTypes);
			availableLocationTypesList.add(type);
			if (subLocationTypesCode != null) type.restrictSubTypes(subLocationTypesCode);
		} else {
			availableLocationTypesList.add(locationTypes[0]);
			if (userInfo.isGreenhouseEnabled()) availableLocationTypesList.add(locationTypes[1]);
		}
		availableLocationTypes = availableLocationTypesList.toArray(new LocationType[availableLocationTypesList.size()]);

		// Fill "languages"
		languages = Language.getAll();

		// Fill "seasonYears"
		seasonYears = PlotKind.getAll();

		// Default location type: the crop-scanner build takes the last one offered (the greenhouse
		// when there are two).
		LocationType selectedType = availableLocationTypes[(TaskerApp.cropScannerBuild ? availableLocationTypes.length - 1 : 0)];
		// Stored as a display name; later lookups match on this name.
		locationType = selectedType.getName();

		// A passed name is prefilled. When locationNameEditable is false, the field is disabled
		// and is neither focusable in touch mode nor clickable.
		if (locationName != null) {
			EditText nameField = (EditText) generalView.findViewById(ViewIds.location_name).findViewById(ViewIds.text_field);
			nameField.setText(locationName);
			if (!locationNameEditable) {
				nameField.setEnabled(false);
				nameField.setFocusableInTouchMode(false);
				nameField.setClickable(false);
			}
		}

		// Set title for external id field
		TextInputLayoutTypeFaced externalField = (TextInputLayoutTypeFaced) generalView
				.findViewById(ViewIds.external_id);
		externalField.setHint(getResources().getString(StringIds.external_id));

		// Setup location type
		View locationTypeView = generalView.findViewById(ViewIds.location_type);
		TextInputLayoutTypeFaced locationTypeLayout = (TextInputLayoutTypeFaced) locationTypeView
				.findViewById(ViewIds.main_layout);
		String locationTypeHint = getResources().getString(StringIds.location_type);
		locationTypeLayout.setHint(locationTypeHint);
		// With only one type on offer the picker button is hidden, and chooseLocationType also
		// returns early in that case.
		if (availableLocationTypes.length > 1)
			locationTypeView.findViewById(ViewIds.button).setOnClickListener(this);
		else locationTypeView.findViewById(ViewIds.button).setVisibility(View.GONE);
		((EditTextTypeFaced) locationTypeView.findViewById(ViewIds.text_field)).setText(locationType);
		if (isRtl) ((EditTextTypeFaced) locationTypeView.findViewById(ViewIds.text_field))
				.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		// Setup sub location type
		View subLocationTypeView = generalView.findViewById(ViewIds.location_sub_type);
		TextInputLayoutTypeFaced subLocationTypeLayout = (TextInputLayoutTypeFaced) subLocationTypeView
				.findViewById(ViewIds.main_layout);
		subLocationTypeLayout.setHint(getResources().getString(StringIds.location_sub_type));
		subLocationTypeView.findViewById(ViewIds.button).setOnClickListener(this);

		// Setup region
		if (regions.length != 0) {
			View regionView = generalView.findViewById(ViewIds.region);
			TextInputLayoutTypeFaced regionLayout = (TextInputLayoutTypeFaced) regionView.findViewById(ViewIds.main_layout);
			regionLayout.setHint(getResources().getString(StringIds.region));
			regionView.findViewById(ViewIds.button).setOnClickListener(this);
		} else generalView.findViewById(ViewIds.region).setVisibility(View.GONE);
		if (isRtl) ((LinearLayout) generalView.findViewById(ViewIds.region).findViewById(ViewIds.button))
				.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

		// Setup grower
		View growerView = generalView.findViewById(ViewIds.grower);
		TextInputLayoutTypeFaced growerLayout = (TextInputLayoutTypeFaced) growerView.findViewById(ViewIds.main_layout);
		String growerHint = getResources().getString(StringIds.grower_obligatory);
		growerLayout.setHint(growerHint);
		// At this point growers is non-null only when selected_grower restricted it. If exactly
		// one grower matches, it is prefilled and its picker button hidden.
		if (growers != null && growers.length == 1) {
			growerView.findViewById(ViewIds.button).setVisibility(View.GONE);
			((EditTextTypeFaced) growerLayout.findViewById(ViewIds.text_field)).setText(growers[0].name);
		} else growerView.findViewById(ViewIds.button).setOnClickListener(this);
		if (isRtl) ((LinearLayout) generalView.findViewById(ViewIds.grower).findViewById(ViewIds.button))
				.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

		// Setup plot group
		View groupView = generalView.findViewById(ViewIds.plot_group);
		TextInputLayoutTypeFaced groupLayout = (TextInputLayoutTypeFaced) groupView.findViewById(ViewIds.main_layout);
		groupLayout.setHint(getResources().getString(StringIds.plot_group));
		// The plot group picker and its help icon both route through onClick.
		groupView.findViewById(ViewIds.button).setOnClickListener(this);
		generalView.findViewById(ViewIds.plot_group_help).setOnClickListener(this);

		// Setup Translation
		generalView.findViewById(ViewIds.add_translation).setOnClickListener(this);

		// Setup from date
		View fromPickView = generalView.findViewById(ViewIds.main_from_date_layout);
		fromPickView.findViewById(ViewIds.date_button).setOnClickListener(this);
		if (isRtl) {
			((LinearLayout) fromPickView.findViewById(ViewIds.date_button)).setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			((EditText) fromPickView.findViewById(ViewIds.date_layout).findViewById(ViewIds.date))
					.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		}
		TextInputLayoutTypeFaced fromPickLayout = (TextInputLayoutTypeFaced) fromPickView
				.findViewById(ViewIds.date_layout);
		fromPickLayout.setHint(getResources().getString(StringIds.from));

		// Setup until date
		View untilPickView = generalView.findViewById(ViewIds.main_until_date_layout);
		untilPickView.findViewById(ViewIds.date_button).setOnClickListener(this);
		if (isRtl) {
			((LinearLayout) untilPickView.findViewById(ViewIds.date_button))
					.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			((EditText) untilPickView.findViewById(ViewIds.date_layout).findViewById(ViewIds.date))
					.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		}
		TextInputLayoutTypeFaced untilPickLayout = (TextInputLayoutTypeFaced) untilPickView
				.findViewById(ViewIds.date_layout);
		untilPickLayout.setHint(getResources().getString(StringIds.until));

		// Setup question mark
		generalView.findViewById(ViewIds.date_help).setOnClickListener(this);
		generalView.findViewById(ViewIds.external_id_help).setOnClickListener(this);

		// Setup save button
		findViewById(ViewIds.save).setOnClickListener(this);

		// GIS
		if (gisEnabled) {
			// Setup buttons
			gisLocationView.findViewById(ViewIds.add_polygon).setOnClickListener(this);

			// The crop-scanner build starts with point picking and the "or" text hidden;
			// onLocationTypeChanged shows set_location again for point kinds.
			if (TaskerApp.cropScannerBuild) {
				gisLocationView.findViewById(ViewIds.set_location).setVisibility(View.GONE);
				gisLocationView.findViewById(ViewIds.or_text_field).setVisibility(View.GONE);
			}
			gisLocationView.findViewById(ViewIds.set_location).setOnClickListener(this);
			gisLocationView.findViewById(ViewIds.edit).setOnClickListener(this);
			gisLocationView.findViewById(ViewIds.delete_polygon).setOnClickListener(this);

			// Setup coordinate
			View coordinateView = gisLocationView.findViewById(ViewIds.gis_coordinates);
			// The typed coordinate fields stay hidden until the map returns a point.
			coordinateView.setVisibility(View.GONE);
			setupCoordinateField((TextInputLayoutTypeFaced) coordinateView.findViewById(ViewIds.gis_latitude),
					StringIds.latitude_label);
			setupCoordinateField((TextInputLayoutTypeFaced) coordinateView.findViewById(ViewIds.gis_longitude),
					StringIds.longitude_label);

			setupAreaField();
		}
		// The season section must exist before onLocationTypeChanged reads
		// sectionControllers.get(0). The default type is then applied as if the user had picked
		// it.
		setupSeasonSection();
		onLocationTypeChanged(locationType);
		// Growers load in the background; until they arrive, chooseGrower shows a wait dialog
		// instead of the picker.
		loadLock.execute();
	}

	/**
	 * Opens a language picker that lists only the languages with no translation field yet, matched
	 * by the tag each field carries. Picking one inserts a name field for that language above the
	 * add row.
	 */
	private void addTranslation() {
		Language[] values = languages;
		if (translationFields.size() > 0) {
			ArrayList<Language> languagesLeft = new ArrayList<Language>();
			for (int i = 0; i < languages.length; ++i) {
				boolean contains = false;
				for (int c = 0; c < translationFields.size(); ++c) {
					// Tags hold language names, so a language counts as used when some field's tag
					// equals its name.
					if (translationFields.get(c).getTag().equals(languages[i].getName())) {
						contains = true;
						break;
					}
				}
				if (!contains) languagesLeft.add(languages[i]);
			}
			values = languagesLeft.toArray(new Language[languagesLeft.size()]);
		}
		activeDialog = new FormFieldBinder(this, fragmentContainer, values, null, null, getLayoutInflater(),
				StringIds.choose_language_to_add, new FormFieldBinder.SelectionListener() {
			@Override
			public boolean onItemSelected(final String value) {
				FrameLayout newPlotLayout = (FrameLayout) getLayoutInflater()
						.inflate(LayoutRes.add_location_language_plot_name, null);
				TextInputLayoutTypeFaced nameField = (TextInputLayoutTypeFaced) newPlotLayout
						.findViewById(ViewIds.location_name);
				// The tag links the field to its language, for the filter above, for
				// updateLocationNameHint and for the id lookup in saveLocation.
				nameField.setTag(value);
				LinearLayout addTranslationRow = (LinearLayout) fragmentContainer.findViewById(ViewIds.add_translation);
				LinearLayout parent = (LinearLayout) addTranslationRow.getParent();
				// Inserting at the add row's own index places the new field just above it.
				parent.addView(newPlotLayout, (parent.indexOfChild(addTranslationRow)));
				// The " (language)" suffix is the part updateLocationNameHint keeps when the type
				// changes.
				nameField.setHint(String.format(getString(StringIds.location_name), locationType) + " (" + value + ")");
				translationFields.add(nameField);

				ImageViewButton imgBtn = (ImageViewButton) newPlotLayout.findViewById(ViewIds.trash);
				// The trash button carries its whole row, so removeTranslation can drop both the
				// row and its list entry.
				imgBtn.setTag(newPlotLayout);
				imgBtn.setOnClickListener(AddLocationActivity.this);

				// Once each language has a field, the add row hides; removeTranslation shows it
				// again.
				if (translationFields.size() == languages.length)
					generalView.findViewById(ViewIds.add_translation).setVisibility(View.GONE);

				return true;
			}
		});
		activeDialog.show();
	}

	/**
	 * Opens the grower picker once growers are loaded, and shows a wait dialog before that. When
	 * the load ends, onPostExecute cancels that dialog, and its onCancel calls this method again,
	 * which now reaches the picker. Both branches hold loadLock, the same monitor onPostExecute
	 * takes.
	 */
	private void chooseGrower() {
		synchronized (loadLock) {
			if (growers == null) {
				waitDialog = new WaitDialog(this) {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Rerun same user action
						chooseGrower();
					}
				};
				waitDialog.show(StringIds.add_location_wait);
			} else {
				View growerView = generalView.findViewById(ViewIds.grower);
				TextInputLayoutTypeFaced growerLayout = (TextInputLayoutTypeFaced) growerView
						.findViewById(ViewIds.main_layout);
				final EditTextTypeFaced field = (EditTextTypeFaced) growerLayout.findViewById(ViewIds.text_field);
				if (isRtl) field.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				else field.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				activeDialog = new FormFieldBinder(this, fragmentContainer, growers, growerLayout, field,
						getLayoutInflater(), StringIds.grower, new FormFieldBinder.SelectionListener() {
					@Override
					public boolean onItemSelected(final String value) {
						// Plots are refiltered only when the pick differs from the grower shown,
						// so picking the same grower again keeps the chosen plot group.
						if (!field.getText().toString().equals(value)) filterPlotsByGrower(value);
						return false;
					}
				});
				activeDialog.show();
			}
		}
	}

	/**
	 * Offers the available types. A pick that differs from the field text updates the field and
	 * runs onLocationTypeChanged. With a single type, this returns without opening anything.
	 */
	private void chooseLocationType() {
		if (availableLocationTypes.length == 1) return;
		View locationTypeView = generalView.findViewById(ViewIds.location_type);
		TextInputLayoutTypeFaced locationTypeLayout = (TextInputLayoutTypeFaced) locationTypeView
				.findViewById(ViewIds.main_layout);
		final EditTextTypeFaced field = (EditTextTypeFaced) locationTypeLayout.findViewById(ViewIds.text_field);
		field.setGravity(isRtl ? (Gravity.RIGHT | Gravity.CENTER_VERTICAL)
				: (Gravity.LEFT | Gravity.CENTER_VERTICAL));
		activeDialog = new FormFieldBinder(this, fragmentContainer, availableLocationTypes, locationTypeLayout, field,
				getLayoutInflater(), StringIds.location_type, new FormFieldBinder.SelectionListener() {
			@Override
			public boolean onItemSelected(final String value) {
				if (!field.getText().toString().equals(value)) {
					field.setText(value);
					onLocationTypeChanged(value);
				}
				return true;
			}
		});
		activeDialog.show();
	}

	/**
	 * Lists only plotGroups, the current grower's plots; the picker writes the choice into the
	 * field and has no extra callback.
	 */
	private void choosePlotGroup() {
		TextInputLayoutTypeFaced plotGroupLayout = (TextInputLayoutTypeFaced) generalView
				.findViewById(ViewIds.plot_group).findViewById(ViewIds.main_layout);
		EditTextTypeFaced plotGroupField = (EditTextTypeFaced) plotGroupLayout.findViewById(ViewIds.text_field);
		plotGroupField.setGravity(isRtl ? (Gravity.RIGHT | Gravity.CENTER_VERTICAL) : Gravity.LEFT
				| Gravity.CENTER_VERTICAL);
		activeDialog = new FormFieldBinder(this, fragmentContainer, plotGroups, plotGroupLayout, plotGroupField,
				getLayoutInflater(), StringIds.choose_plot_group, null);
		activeDialog.show();
	}

	private void showPlotGroupHelp() {
		TextInputLayoutTypeFaced plotGroupLayout = (TextInputLayoutTypeFaced) generalView
				.findViewById(ViewIds.plot_group).findViewById(ViewIds.main_layout);
		String message = String.format(getString(StringIds.location_group_help), locationType);
		HelpDialog.showWithTitle(this, plotGroupLayout.getHint().toString(), message);
	}

	/**
	 * The region picker writes straight into the region field and has no extra callback.
	 */
	private void chooseRegion() {
		View regionView = generalView.findViewById(ViewIds.region);
		TextInputLayoutTypeFaced regionLayout = (TextInputLayoutTypeFaced) regionView.findViewById(ViewIds.main_layout);
		EditTextTypeFaced field = (EditTextTypeFaced) regionLayout.findViewById(ViewIds.text_field);
		field.setGravity(isRtl ? (Gravity.RIGHT | Gravity.CENTER_VERTICAL) : Gravity.LEFT
				| Gravity.CENTER_VERTICAL);
		activeDialog = new FormFieldBinder(this, fragmentContainer, regions, regionLayout, field, getLayoutInflater(),
				StringIds.region, null);
		activeDialog.show();
	}

	/**
	 * Offers the sub-types of the type shown in the type field, looked up in
	 * availableLocationTypes. A changed pick rebuilds the properties section and refreshes the
	 * point marker, since both depend on the sub-type code.
	 */
	private void chooseSubLocationType() {
		View subLocationTypeView = generalView.findViewById(ViewIds.location_sub_type);
		TextInputLayoutTypeFaced subLocationTypeLayout = (TextInputLayoutTypeFaced) subLocationTypeView
				.findViewById(ViewIds.main_layout);
		final EditTextTypeFaced field = (EditTextTypeFaced) subLocationTypeLayout.findViewById(ViewIds.text_field);
		field.setGravity(isRtl ? (Gravity.RIGHT | Gravity.CENTER_VERTICAL)
				: (Gravity.LEFT | Gravity.CENTER_VERTICAL));
		EditTextTypeFaced locationTypeField = (EditTextTypeFaced) generalView.findViewById(ViewIds.location_type)
				.findViewById(ViewIds.text_field);
		String locationType = locationTypeField.getText().toString();
		LocationType selectedType = availableLocationTypes[FormFieldBinder.indexOf(locationType, availableLocationTypes)];
		SubLocationType[] subTypes = selectedType.getSubTypes();
		activeDialog = new FormFieldBinder(this, fragmentContainer, subTypes, subLocationTypeLayout, field,
				getLayoutInflater(), StringIds.location_type, new FormFieldBinder.SelectionListener() {
			@Override
			public boolean onItemSelected(final String value) {
				if (!field.getText().toString().equals(value)) {
					field.setText(value);
					refreshDynamicProperties();
					updateCoordinateIcon();
				}
				return true;
			}
		});
		activeDialog.show();
	}

	/**
	 * Called with the trash button's tag, which is the translation row. It removes the row's name
	 * layout from translationFields, detaches the row, and shows the add button again because a
	 * language is free once more. Any other tag does nothing.
	 */
	private void removeTranslation(Object view) {
		if (view != null && view instanceof FrameLayout) {
			FrameLayout plotNameLayout = (FrameLayout) view;
			View nameLayout = plotNameLayout.findViewById(ViewIds.location_name);
			translationFields.remove(nameLayout);
			LinearLayout parent = (LinearLayout) plotNameLayout.getParent();
			parent.removeView(plotNameLayout);

			View addButton = generalView.findViewById(ViewIds.add_translation);
			if (addButton.getVisibility() != View.VISIBLE) addButton.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Saving first asks for confirmation; only onConfirm reaches saveLocation.
	 */
	private void confirmSave() {
		ConfirmDialog.showWithMessage(this, StringIds.save_lcoation, StringIds.save_location_confirmation,
				new ConfirmDialog.ConfirmListener() {
					@Override
					public void onConfirm() {
						saveLocation();
					}

					@Override
					public void onCanceled() {
					}
				});
	}

	/**
	 * Checks the form in a fixed order and stops at the first failure, which shows a message and
	 * moves focus to the field. It then builds a LocationRequest from the fields, the season, the
	 * shape and the extras. The request is stored through the map layers repository, a sync
	 * starts, and the result dialog shows.
	 */
	private void saveLocation() {
		// Validations
		String locationName = requireField(ViewIds.text_field, -1, (ViewGroup) generalView
						.findViewById(ViewIds.location_name), String.format(getString(StringIds.please_enter_plot_name),
				locationType));
		if (locationName == null) return;
		String growerName = requireField(ViewIds.text_field, ViewIds.button, (ViewGroup) generalView
						.findViewById(ViewIds.grower),
				getResources().getString(StringIds.please_select_grower));
		if (growerName == null) return;
		// The grower name is mapped back to its id in growers.
		long growerId = FormFieldBinder.findId(growerName, growers);
		CropSeasonView seasonView = sectionControllers.get(0);
		// The point kind (index 2) requires a crop. The crop layout sits inside the season
		// section, so the section's top is added as the scroll offset to reach it.
		if (locationType.equals(locationTypes[2].getName())) {
			String cropName = requireFieldAt(ViewIds.text_field, ViewIds.button, seasonView.getCropLayout(),
					getResources().getString(StringIds.please_set_crop_for_season), cropsSeasonsView.getTop());
			if (cropName == null) return;
		}
		CropSeason season = (CropSeason) seasonView.getCrop();
		// For the other kinds, a chosen season needs a from-date, and an until-date must not be
		// earlier than it.
		if (!locationTypes[2].getName().equals(locationType) && season != null) {
			if (seasonView.getFromDate() == null) {
				String fromDate = requireFieldAt(ViewIds.date, ViewIds.date_button, seasonView.getFromDateLayout(),
						getResources().getString(StringIds.please_set_date_for_season), cropsSeasonsView.getTop());
				if (fromDate == null) return;
			}
			if (seasonView.getUntilDate() != null && seasonView.getUntilDate() < seasonView.getFromDate()) {
				Toast.makeText(this, StringIds.until_from_date_err, Toast.LENGTH_LONG).show();
				return;
			}
		}

		// Only required properties are checked, and an empty value stops the save.
		if (dynamicProperties != null && dynamicProperties.size() > 0) for (PropertyField property : dynamicProperties) {
			if (!property.required) continue;
			if (property.getValue().length() == 0) {
				Toast.makeText(this, String.format(getString(StringIds.property_must_be_filled), property.title),
						Toast.LENGTH_SHORT).show();
				return;
			}
		}

		FrameLayout fromPickLayout = (FrameLayout) generalView.findViewById(ViewIds.main_from_date_layout);
		EditText fromField = (EditText) fromPickLayout.findViewById(ViewIds.date);

		FrameLayout untilPickLayout = (FrameLayout) generalView.findViewById(ViewIds.main_until_date_layout);
		EditText untilField = (EditText) untilPickLayout.findViewById(ViewIds.date);

		// An until-date makes the from-date required. Both dates are read back as longs from the
		// date fields' tags and compared.
		if (untilField.length() > 0) {
			String date = requireField(ViewIds.date, ViewIds.date_button, fromPickLayout, String.format(getString(
					StringIds.please_set_date_for_location), locationType));
			if (date == null) return;
			long untilDate = (long) untilField.getTag();
			long fromDate = (long) fromField.getTag();
			if ((untilDate < fromDate)) {
				Toast.makeText(this, StringIds.until_from_date_err, Toast.LENGTH_LONG).show();
				return;
			}
		}

		LatLng inputCoordinate = null;
		ViewGroup coordinateView = (ViewGroup) gisLocationView.findViewById(ViewIds.gis_coordinates);
		// The coordinate fields are visible after a point pick. Both must then be filled, and
		// their text is parsed as doubles into the coordinate.
		if (coordinateView.getVisibility() != View.GONE) {
			String latitude = requireField(ViewIds.text_field, -1, (ViewGroup) coordinateView
							.findViewById(ViewIds.gis_latitude),
					String.format(getString(StringIds.please_insert_coordinate), getString(StringIds.latitude_label)));
			if (latitude == null) return;
			String longitude = requireField(ViewIds.text_field, -1, (ViewGroup) coordinateView
							.findViewById(ViewIds.gis_longitude),
					String.format(getString(StringIds.please_insert_coordinate), getString(StringIds.longitude_label)));
			if (longitude == null) return;
			inputCoordinate = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
		}

		String regionName = ((EditTextTypeFaced) generalView.findViewById(ViewIds.region)
				.findViewById(ViewIds.text_field)).getText().toString();
		Long regionId = null;
		// An empty region name means no region id is sent.
		if (regionName.length() > 0) regionId = FormFieldBinder.findId(regionName, regions);

		String externalId = ((EditTextTypeFaced) generalView.findViewById(ViewIds.external_id)
				.findViewById(ViewIds.text_field)).getText().toString().trim();
		// A blank external id is sent as null.
		if (externalId.length() == 0) externalId = null;

		Double area = null;
		if (gisEnabled) {
			EditTextTypeFaced areaField = (EditTextTypeFaced) gisLocationView
					.findViewById(ViewIds.area_text_layout).findViewById(ViewIds.text_field);
			String strArea = areaField.getText().toString();
			// The typed area is converted with the unit's factor and cut, not rounded, to three
			// decimals. Example: with a factor of 1, a typed 1.2345 becomes 1234.5 after scaling
			// by 1000, the int cast drops it to 1234, and the result is 1.234.
			if (strArea.length() > 0) {
				area = ((int) ((parseTypedArea(strArea) * areaUnit.factor) * 1000)) / 1000d;
			}
		}

		Long groupId = null;
		// A plot group is sent only while its row is visible and a group name is filled in.
		if (generalView.findViewById(ViewIds.plot_group).getVisibility() == View.VISIBLE) {
			EditText plotGroupField = (EditText) generalView.findViewById(ViewIds.plot_group)
					.findViewById(ViewIds.text_field);
			String group = plotGroupField.getText().toString();
			if (group.length() > 0) groupId = FormFieldBinder.findId(group, plotGroups);
		}

		// LocationRequest instance creation
		LocationRequest locationRequest = new LocationRequest();
		locationRequest.setName(locationName);
		LocationType subLocationType;
		int locationTypeIndex = FormFieldBinder.indexOf(locationType, availableLocationTypes);
		View subLocation = generalView.findViewById(ViewIds.location_sub_type);
		// A visible sub-type row means the sub-type's code is sent; otherwise the type's own code
		// is sent. The type id comes from whichever of the two was chosen.
		if (subLocation.getVisibility() != View.GONE) {
			SubLocationType[] subTypes = availableLocationTypes[locationTypeIndex].getSubTypes();
			EditText subLocationField = (EditText) subLocation.findViewById(ViewIds.text_field);
			int index = FormFieldBinder.indexOf(subLocationField.getText().toString(), subTypes);
			locationRequest.setTypeCode(subTypes[index].getCode());
			subLocationType = subTypes[index];
		} else {
			subLocationType = availableLocationTypes[locationTypeIndex];
			locationRequest.setTypeCode(subLocationType.getCode());
		}
		locationRequest.setTypeId(subLocationType.getTypeId());

		// Only the first two translation fields are read. A language id of 1 fills the first
		// translated name, and any other id fills the second.
		if (translationFields.size() > 0) {
			long id = FormFieldBinder.findId((String) translationFields.get(0).getTag(), languages);
			EditText translationField = (EditText) translationFields.get(0).findViewById(ViewIds.text_field);
			if (id == 1) locationRequest.setNameLanguage1(translationField.getText().toString());
			else locationRequest.setNameLanguage2(translationField.getText().toString());

			if (translationFields.size() > 1) {
				id = FormFieldBinder.findId((String) translationFields.get(1).getTag(), languages);
				EditText translationField2 = (EditText) translationFields.get(1).findViewById(ViewIds.text_field);
				if (id == 1) locationRequest.setNameLanguage1(translationField2.getText().toString());
				else locationRequest.setNameLanguage2(translationField2.getText().toString());
			}
		}
		locationRequest.setGrowerName(growerName);
		locationRequest.setRegionId(regionId);

		locationRequest.setGrowerId(growerId);
		locationRequest.setGroupId(groupId);

		// A fixed zoom of 12 is sent with each request.
		locationRequest.setZoom(12.0F);
		locationRequest.setExternalId(externalId);
		locationRequest.setArea(area);
		// The general dates are sent only when picked, and are read from the fields' tags.
		if (fromField.getTag() != null) locationRequest.setFromDate((Long) fromField.getTag());
		if (untilField.getTag() != null) locationRequest.setUntilDate((Long) untilField.getTag());
		// A season record is attached even when no season was chosen; it is filled only when one
		// was.
		LocationRecord recordRequest = new LocationRecord();
		locationRequest.setSeasonRecord(recordRequest);

		// Season linking
		if (season != null) {
			recordRequest.setSeasonId(season.getId());
			recordRequest.setCropId(season.getCropId());
			// Variety fields are copied only when the season has a variety.
			if (season.getVarietyId() != null) {
				recordRequest.setVarietyId(season.getVarietyId());
				recordRequest.setVarietyName(season.getVarietyName());
			}
			recordRequest.setCropName(season.getCropName());
			recordRequest.setCropTypeId(season.getCropTypeId());
			recordRequest.setFromDate(seasonView.getFromDate());
			Long endDate = seasonView.getUntilDate();
			if (endDate != null) recordRequest.setUntilDate(endDate);
			if (seasonView.getNotes().length() > 0) recordRequest.setNotes(seasonView.getNotes());
		}

		// A linked_plot id replaces the list's selection, and an empty list sets no associations.
		if (showAssociatedLocations) {
			ArrayList<Long> associatedLocations;
			if (linkedPlot != -1) {
				associatedLocations = new ArrayList<Long>();
				associatedLocations.add(linkedPlot);
			} else associatedLocations = this.associatedLocations.getLocationIds();
			if (associatedLocations.size() != 0)
				locationRequest.setAssociatedLocations(associatedLocations);
		}
		if (dynamicProperties != null && dynamicProperties.size() > 0)
			locationRequest.setProperties(dynamicProperties);

		// If point is null
		if (inputCoordinate == null) {
			if (polygons != null) {
				if (polygons.size() == 1 && polygons.get(0).size() == 1) inputCoordinate = polygons.get(0).get(0);
				else {
					ArrayList<LocationPoint> locationsList = PolygonUtils.toLocationPoints(polygons);
					LatLng circleCenter = LocationUtils.boundingCircle(locationsList).getCenter();
					locationRequest.setPolygon(locationsList);
					inputCoordinate = circleCenter;
				}
			} else inputCoordinate = new LatLng(0, 0);
		}

		// Extras override the derived coordinate per axis. Example: with only gis_latitude passed
		// as 32.1 and a derived point of (31.0, 35.0), the result is (32.1, 35.0).
		if (gisLatitude != -1 && gisLongitude != -1) inputCoordinate = new LatLng(gisLatitude, gisLongitude);
		else {
			if (gisLatitude != -1)
				inputCoordinate = new LatLng(gisLatitude, inputCoordinate.longitude);
			if (gisLongitude != -1)
				inputCoordinate = new LatLng(inputCoordinate.latitude, gisLongitude);
		}

		locationRequest.setLocation(inputCoordinate);
		// The request is saved before the sync starts. The dialog receives the polygons and
		// whether the type is a polygon kind.
		TaskerApp.getInstance().getMapLayersRepository().saveLocation(locationRequest);
		TaskerApp.getInstance().getSyncManager().sync();
		// isPolygonType takes an index into locationTypes, whose default ordering it knows.
		new SaveResultDialog(this, isPolygonType(FormFieldBinder.indexOf(locationType, locationTypes)), polygons).show();
	}

	/**
	 * Sets the hint and a key listener that accepts digits, a sign and a decimal point, so
	 * negative and fractional coordinates can be typed.
	 */
	private void setupCoordinateField(TextInputLayoutTypeFaced parentView, int title) {
		parentView.setHint(resources.getString(title));
		EditText editText = (EditText) parentView.findViewById(ViewIds.text_field);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
		editText.setKeyListener(DigitsKeyListener.getInstance(true, true));
	}

	/**
	 * Matches the shown marker to the stored shape. With no shape there is nothing to do. A single
	 * point gets the location mark for polygon kinds, or a marker chosen by sub-type code for
	 * other kinds. Any other shape is cleared through clearPolygon.
	 */
	private void updateCoordinateIcon() {
		if (polygons == null) return;
		if (polygons.get(0).size() == 1) {
			LinearLayout circleLayout = (LinearLayout) gisLocationView.findViewById(ViewIds.circle_location_layout);
			if (locationType.equals(locationTypes[0].getName())
					|| locationType.equals(locationTypes[1].getName())) {
				circleLayout.findViewById(ViewIds.coordinate_type)
						.setBackgroundResource(DrawableRes.add_location_location_mark);
			} else {
				// Reads the sub-type field's text, so the type must have sub-types and the field
				// must hold one of them. Sub-type codes starting with TP14 get ic_sensor_marker,
				// and all others get ic_trap_mark.
				int index = FormFieldBinder.indexOf(locationType, availableLocationTypes);
				View subLoc = generalView.findViewById(ViewIds.location_sub_type);
				SubLocationType[] subTypes = availableLocationTypes[index].getSubTypes();
				EditText subLocationField = (EditText) subLoc.findViewById(ViewIds.text_field);
				int subIndex = FormFieldBinder.indexOf(subLocationField.getText().toString(), subTypes);
				String code = subTypes[subIndex].getCode();
				if (code.startsWith("TP14")) circleLayout.findViewById(ViewIds.coordinate_type)
						.setBackgroundResource(DrawableRes.ic_sensor_marker);
				else circleLayout.findViewById(ViewIds.coordinate_type)
						.setBackgroundResource(DrawableRes.ic_trap_mark);
			}
		} else {
			polygons = null;
			clearPolygon();
		}
	}

	/**
	 * Shows the sub-type row only for types that have sub-types, preselecting the first one. The
	 * picker button hides when that is the only choice.
	 */
	private void updateSubLocationType() {
		int i = FormFieldBinder.indexOf(locationType, availableLocationTypes);
		LocationType selectedType = availableLocationTypes[i];
		SubLocationType[] subTypes = selectedType.getSubTypes();
		View subLocationView = generalView.findViewById(ViewIds.location_sub_type);
		if (subTypes != null && subTypes.length > 0) {
			subLocationView.setVisibility(View.VISIBLE);
			((EditTextTypeFaced) subLocationView.findViewById(ViewIds.text_field)).setText(subTypes[0].getName());

			if (subTypes.length == 1) generalView.findViewById(ViewIds.location_sub_type).findViewById(ViewIds.button)
					.setVisibility(View.GONE);
			else generalView.findViewById(ViewIds.location_sub_type).findViewById(ViewIds.button)
					.setVisibility(View.VISIBLE);
		} else subLocationView.setVisibility(View.GONE);
	}

	/**
	 * Sets the name hint for the current type, with "*" marking the field as required. It rewrites
	 * each translation hint with the new name and keeps its " (language)" suffix; a hint ending in
	 * " (Spanish)", for instance, becomes the newly filled template followed by " (Spanish)".
	 */
	private void updateLocationNameHint() {
		String hintTemplate = getString(StringIds.location_name);
		String hintText = String.format(hintTemplate, locationType);
		TextInputLayoutTypeFaced plotNameLayout = (TextInputLayoutTypeFaced) generalView
				.findViewById(ViewIds.location_name);
		plotNameLayout.setHint(hintText + "*");

		for (int i = 0; i < translationFields.size(); i++) {
			String currentHint = translationFields.get(i).getHint().toString();
			String subHint = currentHint.substring(currentHint.indexOf(" ("));
			translationFields.get(i).setHint(hintText + subHint);
		}
	}

	/**
	 * Only the polygon kinds change the plot group row: it shows when the grower has plots and
	 * hides otherwise. For other kinds, its visibility stays as it was.
	 */
	private void updatePlotGroupVisibility() {
		if (locationType.equals(locationTypes[0].getName())
				|| locationType.equals(locationTypes[1].getName())) {
			if (plotGroups.length > 0) generalView.findViewById(ViewIds.plot_group_parent_layout)
					.setVisibility(View.VISIBLE);
			else generalView.findViewById(ViewIds.plot_group_parent_layout).setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the picker for the general until-date row; saveLocation reads the result from the
	 * field's tag.
	 */
	private void pickUntilDate() {
		ViewGroup untilPickLayout = (ViewGroup) generalView.findViewById(ViewIds.main_until_date_layout);
		TextInputLayoutTypeFaced untilLayout = (TextInputLayoutTypeFaced) untilPickLayout
				.findViewById(ViewIds.date_layout);
		TextView untilField = (TextView) untilLayout.findViewById(ViewIds.date);
		BitmapUtils.showDatePicker(this, fragmentContainer, untilPickLayout, untilLayout, untilField, getLayoutInflater(),
				StringIds.until_date);
	}

	/**
	 * The same check as requireFieldAt, with no extra scroll.
	 */
	private String requireField(int fieldId, int buttonId, ViewGroup parent, String errMsg) {
		return requireFieldAt(fieldId, buttonId, parent, errMsg, 0);
	}

	/**
	 * Returns the field's text untrimmed when it has non-blank content; otherwise it shows errMsg,
	 * moves focus and returns null. The field is looked up in parent, or in the whole activity
	 * when parent is null.
	 */
	private String requireFieldAt(int fieldId, int buttonId, ViewGroup parent, String errMsg, int scrollOffset) {
		EditText field = (EditText) (parent != null ? parent.findViewById(fieldId) : findViewById(fieldId));
		String value = field.getText().toString();
		if (value.trim().length() == 0) {
			if (errMsg != null) Toast.makeText(AddLocationActivity.this, errMsg, Toast.LENGTH_SHORT).show();
			// A buttonId of -1 focuses the text field itself; otherwise the row's picker button
			// gets focus. In both cases the scroll view moves to the row's top plus scrollOffset.
			if (buttonId == -1) {
				field.requestFocusFromTouch();
				// This return comes before the scroll step, so a row that passes -1 is focused but
				// not scrolled to.
				return null;
			} else {
				View button = parent.findViewById(buttonId);
				// A row without that button falls back to an activity-wide lookup of buttonId.
				if (parent == null || button == null) findViewById(buttonId).requestFocusFromTouch();
				else button.requestFocusFromTouch();
			}
			// parent.getTop is relative to its own parent, so callers with deeper-nested rows pass
			// the enclosing section's top as scrollOffset.
			if (parent != null) findViewById(ViewIds.mainScrollView).scrollTo(0, parent.getTop() + scrollOffset);
			else findViewById(ViewIds.mainScrollView).scrollTo(0, field.getScrollY() + scrollOffset);
			return null;
		} else return value;
	}

	@Override
	public boolean usesThemedActionBar() {
		return true;
	}

	@Override
	public boolean usesTabs() {
		return false;
	}

	/**
	 * Returns the display name of the selected type.
	 */
	public String getLocationType() {
		return locationType;
	}

	/**
	 * Takes an index into locationTypes; 0 and 1 are the polygon kinds, matching the branch in
	 * onLocationTypeChanged.
	 */
	public boolean isPolygonType(int index) {
		return index == 0 || index == 1;
	}

	/**
	 * Handles the map result for request code 3 while GIS is on. A polygon result replaces
	 * polygons, draws each ring, recomputes areaValue and revalidates the typed area. A point
	 * result stores the point, fills the coordinate fields and sets the marker.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (!gisEnabled) return;
		if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
			gisLocationView.findViewById(ViewIds.add_location_layout).setVisibility(View.GONE);
			gisLocationView.findViewById(ViewIds.location_view).setVisibility(View.VISIBLE);
			MultiPolygonView multiPolygonView = ((MultiPolygonView) gisLocationView.findViewById(ViewIds.multipolygon));
			// Earlier drawings are cleared first, so the view shows only the returned shape.
			multiPolygonView.clear();
			if (PolygonLayer.hasPolygons(data)) {
				gisLocationView.findViewById(ViewIds.multipolygon_layout).setVisibility(View.VISIBLE);
				gisLocationView.findViewById(ViewIds.circle_location_layout).setVisibility(View.GONE);
				gisLocationView.findViewById(ViewIds.gis_coordinates).setVisibility(View.GONE);
				polygons = PolygonLayer.getPolygons(data);
				EditText areaField = (EditText) gisLocationView.findViewById(ViewIds.area_text_layout)
						.findViewById(ViewIds.text_field);
				String area = areaField.getText().toString().trim();
				if (area.length() > 0) {
					double areaInsert = parseTypedArea(area);
					// A typed area equal to the old computed one was filled in automatically, so
					// it is blanked, and validateArea then writes the new computed value into the
					// field.
					if (areaInsert == areaValue) area = "";
				}
				areaValue = 0.0;
				for (ArrayList<LatLng> polygon : polygons) {
					GeoPoint geoPolygon[] = new GeoPoint[polygon.size()];
					// Each ring's area is divided by the unit factor and added to the total.
					areaValue += LocationUtils.polygonArea(polygon) / areaUnit.factor;
					for (int i = 0, length = polygon.size(); i < length; ++i) {
						LatLng mapPoint = polygon.get(i);
						geoPolygon[i] = new GeoPoint(mapPoint.latitude, mapPoint.longitude);
					}
					multiPolygonView.addPolygon(getResources().getColor(ColorRes.lightish_blue), geoPolygon);
				}
				// Cuts the total to three decimals. Example: 1234.56789 becomes 1234567 after
				// scaling and the cast, then 1234.567.
				areaValue = (int) (areaValue * 1000);
				areaValue = areaValue / 1000;
				validateArea(area);
				multiPolygonView.fitBounds();
			} else {
				// Point results arrive as paths whose first point is the picked location.
				polygons = PointLayer.getPaths(data);
				gisLocationView.findViewById(ViewIds.multipolygon_layout).setVisibility(View.GONE);
				View coordinateView = gisLocationView.findViewById(ViewIds.gis_coordinates);
				coordinateView.setVisibility(View.VISIBLE);
				LatLng coordinate = polygons.get(0).get(0);
				View latitudeView = coordinateView.findViewById(ViewIds.gis_latitude);
				((EditTextTypeFaced) latitudeView.findViewById(ViewIds.text_field)).setText(coordinate.latitude + "");
				View longitudeView = coordinateView.findViewById(ViewIds.gis_longitude);
				((EditTextTypeFaced) longitudeView.findViewById(ViewIds.text_field)).setText(coordinate.longitude + "");
				gisLocationView.findViewById(ViewIds.circle_location_layout).setVisibility(View.VISIBLE);
				// The marker depends on the current type and sub-type.
				updateCoordinateIcon();
			}
		}
	}

	/**
	 * Back first closes the topmost overlay in fragmentContainer. That is either a floating panel,
	 * or a date picker placed last in a LinearLayout, which receives an onKeyDown carrying a back
	 * key event and then the hide animation stored in the container's tag. In both cases the title
	 * returns to add_location. With no overlay open, back asks for confirmation before finishing.
	 */
	@Override
	public void onBackPressed() {
		if (fragmentContainer.getChildCount() > 0) {
			View stackedView = fragmentContainer.getChildAt(fragmentContainer.getChildCount() - 1);
			if (stackedView instanceof FloatingPanel) {
				((FloatingPanel) stackedView).close();
				setTitle(StringIds.add_location);
				return;
			} else if (stackedView instanceof LinearLayout) {
				LinearLayout container = (LinearLayout) stackedView;
				if (container.getChildCount() > 0) {
					View last = container.getChildAt(container.getChildCount() - 1);
					if (last instanceof DatePicker) {
						last.onKeyDown(KeyEvent.KEYCODE_UNKNOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
						Animation hideAnimation = ((AnimationLoader) container.getTag()).getAnimation();
						container.startAnimation(hideAnimation);

						setTitle(StringIds.add_location);
						return;
					}
				}
			}
		}
		ConfirmDialog.showWithMessage(this, StringIds.exit_add_location, StringIds.confirm_exit_add_location,
				new ConfirmDialog.ConfirmListener() {
					@Override
					public void onConfirm() {
						finish();
					}

					@Override
					public void onCanceled() {

					}
				});
	}

	@Override
	public void onClick(View v) {
		// Several rows reuse the ids ViewIds.button and date_button, so those are matched by view
		// instance; ids unique on the form are matched by getId.
		if (v == generalView.findViewById(ViewIds.location_type).findViewById(ViewIds.button))
			chooseLocationType();
		else if (v == generalView.findViewById(ViewIds.location_sub_type).findViewById(ViewIds.button))
			chooseSubLocationType();
		else if (v.getId() == ViewIds.add_translation) addTranslation();
		else if (v.getId() == ViewIds.trash) removeTranslation(v.getTag());
		else if (v == generalView.findViewById(ViewIds.region).findViewById(ViewIds.button))
			chooseRegion();
		else if (v == generalView.findViewById(ViewIds.grower).findViewById(ViewIds.button))
			chooseGrower();
		else if (v == generalView.findViewById(ViewIds.plot_group).findViewById(ViewIds.button))
			choosePlotGroup();
		else if (v.getId() == ViewIds.plot_group_help)
			showPlotGroupHelp();
		else if (v == generalView.findViewById(ViewIds.main_from_date_layout).findViewById(ViewIds.date_button))
			pickFromDate();
		else if (v == generalView.findViewById(ViewIds.main_until_date_layout).findViewById(ViewIds.date_button))
			pickUntilDate();
		else if (v.getId() == ViewIds.date_help)
			showDateHelp();
		else if (v.getId() == ViewIds.external_id_help)
			showExternalIdHelp();
		else if (v.getId() == ViewIds.add_polygon)
			openMapForPolygon(false);
		else if (v.getId() == ViewIds.set_location)
			openMapForLocation(false);
		else if (v.getId() == ViewIds.save)
			confirmSave();
		else if (gisEnabled) {
			// Edit and delete are handled only with GIS on, and they are checked after every other
			// button.
			if (v == gisLocationView.findViewById(ViewIds.edit))
				editPolygon();
			else if (v == gisLocationView.findViewById(ViewIds.delete_polygon))
				clearPolygon();
		}
	}

	/**
	 * Reads the extras with their defaults, inflates the layout and finds the sections, then calls
	 * setupViews, which needs each view found here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Below API 17 the direction is not queried, so left-to-right applies.
		isRtl = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			isRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;

		Intent in = getIntent();
		// GIS is on unless disable_gis is true.
		gisEnabled = !in.getBooleanExtra("disable_gis", false);
		gisLatitude = in.getDoubleExtra("gis_latitude", -1);
		gisLongitude = in.getDoubleExtra("gis_longitude", -1);
		locationTypeCode = in.getStringExtra("location_type_code");
		subLocationTypesCode = in.getStringArrayExtra("sub_location_types_code");
		cropTypesCode = in.getStringArrayExtra("crop_types_code");
		dynamicPropsKeys = in.getStringArrayExtra("dynamic_props_keys");
		dynamicPropsValues = in.getStringArrayExtra("dynamic_props_values");
		locationName = in.getStringExtra("location_name");
		locationNameEditable = in.getBooleanExtra("location_name_editable", true);
		cropSeasonTitle = in.getStringExtra("crop_season_title");
		selectedGrower = in.getLongExtra("selected_grower", -1);
		linkedPlot = in.getLongExtra("linked_plot", -1);
		// The crop-scanner build has no associated-locations list, so associatedLocations stays
		// null there and is null-checked in onLocationTypeChanged.
		showAssociatedLocations = !TaskerApp.cropScannerBuild;
		userInfo = TaskerApp.getInstance().getMapLayersRepository().getUserInfo();
		initBackAction();
		setTitle(StringIds.add_location);
		// The content view must be set before the findViewById lookups below.
		setContentView(LayoutRes.add_location_layout);

		fragmentContainer = (FrameLayout) findViewById(ViewIds.fragment_map_layers_settings_layout);
		contentLayout = (LinearLayout) fragmentContainer.findViewById(ViewIds.main_layout);
		generalView = (CollapsibleView) fragmentContainer.findViewById(ViewIds.general);
		gisLocationView = (CollapsibleView) fragmentContainer.findViewById(ViewIds.gis_location);
		if (showAssociatedLocations) {
			associatedLocations = new LocationListView(this, fragmentContainer, getLayoutInflater(), userInfo);
		} else findViewById(ViewIds.associated_locations).setVisibility(View.GONE);
		generalView.setTitle(StringIds.general);
		cropsSeasonsView = (CollapsibleView) fragmentContainer.findViewById(ViewIds.crops_seasons);
		// A passed crop_season_title replaces the default section title for now;
		// onLocationTypeChanged, run from setupViews, sets the title again for the selected type.
		if (cropSeasonTitle != null) cropsSeasonsView.setTitle(cropSeasonTitle);
		else cropsSeasonsView.setTitle(StringIds.crop_season);

		// The container is stretched to fill its parent in both directions.
		ViewGroup.LayoutParams params = fragmentContainer.getLayoutParams();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		fragmentContainer.setLayoutParams(params);

		setupViews();
	}

	/**
	 * Loads growers off the main thread. onPostExecute runs on the main thread and cancels any
	 * wait dialog that chooseGrower opened; the dialog's onCancel then calls chooseGrower again,
	 * now that growers is set.
	 */
	class LoadGrowersTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			loadGrowers();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			synchronized (loadLock) {
				// No dialog means no grower tap happened during the load, so there is nothing to
				// hand over.
				if (waitDialog != null) {
					waitDialog.cancel();
					waitDialog = null;
				}
			}
		}
	}
}

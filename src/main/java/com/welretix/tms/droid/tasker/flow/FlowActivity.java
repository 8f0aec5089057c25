/*
 * Hosts the screens of a flow run by a FlowEngine that the application object holds. onCreate
 * attaches the engine, loads the current flow node in a background task, and routes every content
 * view into one root layout sized to the visible height. The engine calls back into the activity
 * to show dialogs, toasts, progress, tones, date pickers, and map, camera, gallery and scanner
 * screens, most of them posted to the UI thread. Results come back through onActivityResult by
 * request code and are written into the engine's data sources or handed to a PhotoTarget, after
 * which the screen is refreshed. Confirm dialogs and GPS state changes answer the engine through
 * setAnswer.
 */
package com.welretix.tms.droid.tasker.flow;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.m4b.maps.model.LatLng;
import com.welretix.droid.settings.ServerSettings;
import com.welretix.tms.droid.tasker.BaseDrawerActivity;
import com.welretix.tms.droid.tasker.R;
import com.welretix.tms.droid.tasker.Styles;
import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.popups.ConfirmDialog;
import com.welretix.tms.droid.tasker.popups.HelpDialog;
import com.welretix.tms.droid.tasker.flow.engine.FlowEngine;
import com.welretix.tms.droid.tasker.flow.view.FlowScreenView;
import com.welretix.tms.droid.tasker.flow.view.FlowView;
import com.welretix.tms.droid.tasker.gis.MapActivity2;
import com.welretix.tms.droid.tasker.gis.layers.LocationLayer;
import com.welretix.tms.droid.tasker.gis.layers.PathLayer;
import com.welretix.tms.droid.tasker.gis.layers.PointLayer;
import com.welretix.tms.droid.tasker.gis.layers.PolygonLayer;
import com.welretix.tms.droid.tasker.gis.properties.MapLayersRepository;
import com.welretix.tms.droid.tasker.gis.properties.PathRecord;
import com.welretix.tms.droid.tasker.location.LocationUtils;
import com.welretix.tms.droid.tasker.nfc.NfcHandler;

import app.resource.AppManager;
import app.base.BaseApplication;
import common.core.android.model.PlotRecord;
import common.core.android.ui.toolbar.ToolbarItem;
import common.core.android.ui.toolbar.ToolbarListener;
import app.helpers.DialogHelper;
import common.core.android.util.FileUtils;
import app.helpers.GpsUtils;
import app.core.flow.client.navigation.FlowNode;
import common.core.engine.flow.model.FlowScreen;
import internal.base.data.DataElement;
import internal.base.data.source.DataPoint;
import internal.base.data.source.DataRecord;
import internal.base.data.source.DataSource;
import internal.base.tools.location.AreaCalculator;
import gps.core.track.fix.LayerEvent;
import internal.base.tools.util.DateFormats;
import app.util.Logger;
import utils.mobile.integrations.camera.CameraIntents;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

public class FlowActivity extends BaseDrawerActivity implements GpsWaitDialog.GpsStateListener, DialogHelper.DialogCallback, ToolbarListener {

	/**
	 * Dialog ids passed to showFlowDialog, or to DialogHelper for the permission dialog; they
	 * share no namespace with the activity request codes below, so the overlapping values do not
	 * clash.
	 */
	private static final int DIALOG_PHOTO_ERROR = 1;
	private static final int DIALOG_FILE_ERROR = 2;
	private static final int DIALOG_FLOW_ERROR = 3;
	private static final int DIALOG_FLOW_CANCEL = 4;
	private static final int DIALOG_SCREEN_CANCEL = 5;
	private static final int DIALOG_EXCEPTION = 6;
	private static final int DIALOG_HELP = 8;
	private static final int DIALOG_DESCRIPTION = 9;
	private static final int DIALOG_PERMISSION_SETTINGS = 10;

	/**
	 * Map request codes; the polygon editor is launched with PATH_REQUEST, and onActivityResult
	 * routes it to handlePolygonResult. Camera, gallery and scan use the literal codes 10, 20 and
	 * 30.
	 */
	private static final int PATH_REQUEST = 4;
	private static final int POINT_REQUEST = 5;

	private FlowEngine flowEngine;
	/**
	 * Both dialog fields are only read and cleared inside runnables posted to the UI thread by
	 * dismissDialog and dismissProgress, and set by showProgressMessage on that thread.
	 */
	private Dialog dialog;
	private ProgressDialog progressDialog;
	/**
	 * Shared between the methods that set a message and showFlowDialog, which reads it later on
	 * the UI thread, so it must be assigned before the dialog id is posted.
	 */
	private String errorMessage;
	/**
	 * Remembered in onCreateContextMenu so onContextItemSelected can map the chosen item id back
	 * to a node of that view's list.
	 */
	private FlowView contextFlowView;
	/**
	 * Set by onScanResult and consumed in onResume, which runs after the activity result is
	 * delivered.
	 */
	private String scannedCode = null;
	/**
	 * When true, the next back press is swallowed and the flag reset.
	 */
	private boolean suppressBack = false;
	private Uri galleryUri;
	private File photoFile;
	private FileStore fileStore;
	private com.welretix.tms.droid.tasker.gis.LocationCallback locationListener;
	/**
	 * Set when a map is opened; onResume passes it back to the location manager as the current
	 * location.
	 */
	private String currentPlotId;
	private LinearLayout rootLayout;
	private EditText dateField;
	private Date selectedDate;
	/**
	 * Receiver for captured or picked photos; when null at result time the flow engine is used
	 * instead.
	 */
	private PhotoTarget photoTarget;
	private ToneGenerator toneGenerator;
	private Handler handler;

	/**
	 * Copies only URIs that have an authority (content URIs); anything else is logged and yields
	 * null, as does an IOException. The copy goes into the file store under a freshly generated
	 * name with a .jpg suffix.
	 */
	public static File copyGalleryImage(Context context, FileStore fileStore, Uri uri) {
		if (uri.getAuthority() != null) {
			try {
				InputStream inputStream = context.getContentResolver().openInputStream(uri);
				File result = fileStore.createFile(newImageFileName(), ".jpg");
				FileUtils.copyStream(inputStream, result);
				return result;
			}
			catch (IOException e) {
				Logger.warn(FlowLogTags.IMAGE, "Unable to copy image from gallery");
			}
		}
		else {
			Logger.warn(FlowLogTags.IMAGE, "No rights to acccess image from gallery");
		}
		return null;
	}

	/**
	 * The name combines the user id, device id and current time in milliseconds, so two calls in
	 * the same millisecond by the same user and device give the same name.
	 */
	public static String newImageFileName() {
		BaseApplication ctx = TaskerApp.getInstance();
		return FileNames.buildFileName(ctx.getServices().getUserId(), ctx.getServices().getDeviceId(), System.currentTimeMillis(), null);
	}

	/**
	 * Writes the single location picked on the map into the record named by dataPath in the source
	 * did, creating the record if absent or clearing its children otherwise. Only the first point
	 * of the first returned path is kept, so the map must return at least one path with one point.
	 * Coordinates are also stored as "lat,lon", then the current screen state and layout are
	 * rebuilt so the new value appears.
	 */
	private void handlePointResult(Intent intent, int resultCode) {
		if (resultCode == RESULT_OK) {
			ArrayList<ArrayList<LatLng>> pointPaths = PointLayer.getPaths(intent);
			String dataPath = intent.getStringExtra("dataPath");
			String did = intent.getStringExtra("did");
			DataSource ds = (DataSource) flowEngine.getSources().getSource(did);
			DataRecord dr = ds.findRecord(dataPath);
			if (dr == null) {
				dr = new DataRecord();
				dr.setName(dataPath);
				ds.add(dr);
			}
			else {
				dr.getChildren().clear();
			}

			DataElement p = new DataPoint();
			dr.add(p);
			LatLng point = pointPaths.get(0).get(0);
			p.setNumber("lat", point.latitude);
			p.setNumber("lon", point.longitude);
			ds.setCoordinates(dataPath, point.latitude + "," + point.longitude);

			// updateScreen must come before updateLayout; both use the engine's current width and
			// height.
			flowEngine.updateScreen(flowEngine.getCurrentScreen().getState(), flowEngine.getWidth(), flowEngine.getHeight());
			flowEngine.updateLayout(flowEngine.getCurrentScreen().getLayoutId(), flowEngine.getHeight());
		}
	}

	/**
	 * Stores every returned polygon into one record, so the boundaries between polygons are not
	 * kept: points of all polygons are appended in order, and the coordinate string concatenates
	 * "lat,lon;" per point. The record is created when absent, or emptied first, so repeated edits
	 * replace rather than append.
	 */
	private void handlePolygonResult(Intent intent, int resultCode) {
		if (resultCode == RESULT_OK) {
			ArrayList<ArrayList<LatLng>> polygons = PolygonLayer.getPolygons(intent);
			String dataPath = intent.getStringExtra("dataPath");
			String did = intent.getStringExtra("did");
			DataSource ds = (DataSource) flowEngine.getSources().getSource(did);
			DataRecord polygonRecord = ds.findRecord(dataPath);
			if (polygonRecord == null) {
				polygonRecord = new DataRecord();
				polygonRecord.setName(dataPath);
				ds.add(polygonRecord);
			}
			else {
				polygonRecord.getChildren().clear();
			}

			// Areas that come back null are skipped. For two polygons of 1.5 and 2.0 in the app's
			// units the sum is 3.5; if every area is null, polygonArea is not written at all and
			// keeps any older value.
			Double combinedArea = null;
			StringBuilder coordinatesBuilder = new StringBuilder();
			for (ArrayList<LatLng> polygon : polygons) {
				Double area = new AreaCalculator(LocationUtils.toPoints(polygon)).withUnits(TaskerApp.getInstance().getUnits()).area();
				if(area != null) combinedArea = combinedArea != null ? combinedArea + area : area;
				// drop the last one, which duplicates the first
				polygon.remove(polygon.size() - 1);
				for (LatLng coordinate : polygon) {
					DataElement p = new DataPoint();
					p.setNumber("lat", coordinate.latitude);
					p.setNumber("lon", coordinate.longitude);
					polygonRecord.add(p);
					coordinatesBuilder.append(coordinate.latitude).append(",").append(coordinate.longitude).append(";");
				}
			}
			if (combinedArea != null) {
				ds.setNumber("polygonArea", combinedArea);
			}
			ds.setCoordinates(dataPath, coordinatesBuilder.toString());

			flowEngine.updateScreen(flowEngine.getCurrentScreen().getState(), flowEngine.getWidth(), flowEngine.getHeight());
			flowEngine.updateLayout(flowEngine.getCurrentScreen().getLayoutId(), flowEngine.getHeight());
		}
	}


	/**
	 * The calendar starts at the current moment and only year, month and day are replaced, so the
	 * time of day stays the current one. DatePicker months and Calendar.MONTH are both zero based,
	 * so picking 5 March passes 2 straight through.
	 */
	private void onDatePicked(DatePicker view, int chosenYear, int chosenMonth, int chosenDay) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, chosenYear);
		calendar.set(Calendar.MONTH, chosenMonth);
		calendar.set(Calendar.DATE, chosenDay);
		String chosenDate = DateFormats.formatDate(calendar.getTime(), TimeZone.getDefault());
		dateField.setText(chosenDate);
	}

	/**
	 * The capture file is kept in photoFile because onPhotoResult reads it when request 10
	 * returns.
	 */
	private void launchCamera() {
		if (Logger.isDebugEnabled()) Logger.debug(FlowLogTags.CAMERA, "Requesting photo");
		photoFile = fileStore.createCaptureFile(newImageFileName(), ".jpg");
		Intent captureIntent = CameraIntents.createCaptureIntent(this, photoFile.getAbsolutePath());
		startActivityForResult(captureIntent, 10);
	}

	/**
	 * A MediaStore entry titled with a new image name is inserted first and its URI kept in
	 * galleryUri. The picker itself is started on the UI thread with request code 20.
	 */
	private void launchGalleryPicker() {
		ContentValues values = new ContentValues();
		String fileName = newImageFileName();
		values.put(MediaStore.Images.Media.TITLE, fileName);
		this.galleryUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		if (Logger.isDebugEnabled()) Logger.debug(FlowLogTags.CAMERA, "Requesting photo from gallery: " + fileName);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent pickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				pickerIntent.setType("image/jpeg");
				pickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
				// Replaces the ACTION_PICK set in the constructor, so the chooser is built around
				// ACTION_GET_CONTENT for JPEG images with multiple selection allowed.
				pickerIntent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(Intent.createChooser(pickerIntent, "Select Picture"), 20);
			}
		});
	}

	public void showActions(ToolbarItem[] items, int layoutTop) {
		ActionMenus.show(items, layoutTop, this);
	}

	@SuppressWarnings("unused")
	public void openPointOnMap(String dataPath, String did) {
		ArrayList<String> layerNames = MapActivity2.getDefaultLayerClassNames();
		layerNames.add(PointLayer.class.getName());

		Intent intent = new Intent(this, MapActivity2.class);

		DataSource ds = (DataSource) flowEngine.getSources().getSource(did);
		DataElement record = ds.findRecord(dataPath);
		if (record != null) {
			DataPoint firstPoint = (DataPoint) record.getChildren().getItems().get(0);
			double latitude = firstPoint.getDouble("lat");
			double longitude = firstPoint.getDouble("lon");
			PointLayer.putLocation(new LatLng(latitude, longitude), intent);
		}
		intent.putExtra("show_action_bar", true);
		intent.putExtra("location_search_static_search_bar", true);
		intent.putExtra("layers", layerNames.toArray(new String[layerNames.size()]));
		intent.putExtra("save_load_last_location", false);
		intent.putExtra("dataPath", dataPath);
		intent.putExtra("did", did);
		startActivityForResult(intent, POINT_REQUEST);
	}

	/**
	 * Besides the polygon being edited, sends every child of recordName as a reference polygon:
	 * each becomes an extra "extraPolygons0", "extraPolygons1" and so on holding
	 * "plotName;coordinates", and "extraPolygons" holds their count. The edited record's points
	 * are sent as one ring closed by repeating the first point, the inverse of the trimming in
	 * handlePolygonResult.
	 */
	public void openPolygonOnMap(String dataPath, String did, String recordName, String popupMode) {
		ArrayList<String> layerNames = MapActivity2.getDefaultLayerClassNames();
		layerNames.add(PolygonLayer.class.getName());

		// The "multipolygon" extra is false only when popupMode is "singlePolygon".
		boolean multiPolygons = !"singlePolygon".equals(popupMode);
		Intent intent = new Intent(this, MapActivity2.class);

		DataSource ds = (DataSource) flowEngine.getSources().getSource(did);
		DataRecord recordForPolygon = ds.getRecord(recordName);
		// An empty or missing reference record sends neither the numbered extras nor the count.
		if (recordForPolygon != null && recordForPolygon.getChildCount() > 0) {
			Vector<DataElement> childrenItems = recordForPolygon.getChildren().getItems();
			int countRecordedPolygons = childrenItems.size();
			int extraPolygonCounter = 0;
			for (DataElement child : childrenItems) {
				DataPoint dataPoint = (DataPoint) child;
				String plotName = dataPoint.getString("plotName");
				String coordinates = dataPoint.getString("coordinates");
				String plotNameAndCoordinates = plotName + ";" + coordinates;
				intent.putExtra("extraPolygons" + extraPolygonCounter, plotNameAndCoordinates);
				extraPolygonCounter++;
			}
			intent.putExtra("extraPolygons", countRecordedPolygons);
		}

		DataElement record = ds.findRecord(dataPath);
		if (record != null) {
			ArrayList<ArrayList<LatLng>> polygon = new ArrayList<>();
			ArrayList<LatLng> rings = new ArrayList<>();
			polygon.add(rings);
			Vector<DataElement> childrens = record.getChildren().getItems();
			LatLng first = null;
			for (DataElement child : childrens) {
				DataPoint point = (DataPoint) child;
				double latitude = point.getDouble("lat");
				double longitude = point.getDouble("lon");
				if (first == null) {
					first = new LatLng(latitude, longitude);
					rings.add(first);
				}
				else {
					rings.add(new LatLng(latitude, longitude));
				}
			}
			rings.add(first);
			PolygonLayer.putPolygons(polygon, intent);
		}
		intent.putExtra("show_action_bar", true);
		intent.putExtra("location_search_static_search_bar", true);
		intent.putExtra("layers", layerNames.toArray(new String[layerNames.size()]));
		intent.putExtra("save_load_last_location", false);
		intent.putExtra("multipolygon", multiPolygons);
		intent.putExtra("dataPath", dataPath);
		intent.putExtra("did", did);
		startActivityForResult(intent, PATH_REQUEST);
	}

	/**
	 * Loads the flow off the UI thread. onPostExecute maps result 1 to the file error dialog and 2
	 * to the flow error dialog; any other value shows nothing.
	 */
	private class LoadFlowTask extends AsyncTask<String, Void, Integer> {

		private FlowNode flow;

		public LoadFlowTask(FlowNode flow) {
			this.flow = flow;
		}

		@Override
		protected Integer doInBackground(String... params) {
			return flowEngine.loadFlow(false, flow);
		}

		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
				case 1:
					showFlowDialog(DIALOG_FILE_ERROR);
					break;
				case 2:
					showFlowDialog(DIALOG_FLOW_ERROR);
					break;
			}
		}
	}

	/**
	 * Returns null when there is no engine or no current screen; callers compare the title against
	 * the root screen name.
	 */
	public String getCurrentScreenName() {
		if (flowEngine == null) return null;
		FlowScreen screen = flowEngine.getCurrentScreen();
		if (screen == null) return null;
		return screen.getTitle();
	}

	/**
	 * The root screen is recognised by the title "sRoot". A null title counts as not root, so
	 * without an engine or screen this returns true.
	 */
	public boolean isNotRootScreen() {
		return !"sRoot".equals(getCurrentScreenName());
	}

	/**
	 * The field is checked again inside the runnable because it may have been cleared by another
	 * posted dismissal before this one runs.
	 */
	public void dismissDialog() {
		if (dialog != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
				}
			});
		}
	}

	public void dismissProgress() {
		if (progressDialog != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				}
			});
		}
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
	 * Only a successful result with an intent and a non-null SCAN_RESULT extra is stored; the code
	 * is acted on later in onResume.
	 */
	protected void onScanResult(int requestCode, int result, Intent intent) {
		if (result == RESULT_OK && intent != null) {
			String scanResult = intent.getStringExtra("SCAN_RESULT");
			if (scanResult != null) {
				scannedCode = scanResult;
				if (scannedCode == null) {
					// i.e scanned code is not available 
					suppressBack = true;
				}
			}
		}
	}

	/**
	 * A null photoFile on success is turned into an exception so the catch shows the photo error.
	 * A cancelled capture does nothing. photoFile is cleared on every path, so a second result for
	 * the same capture finds it null.
	 */
	protected void onPhotoResult(int result, Intent data) {
		try {
			if (result == RESULT_OK) {
				if (photoFile == null) {
					throw new RuntimeException("Last captured file path is NULL ?!");
				}
				else {
					Logger.debug(FlowLogTags.IMAGE, "Image captured and saved to : " + photoFile.getAbsolutePath());
					if (photoTarget == null) {
						photoTarget = flowEngine;
					}
					photoTarget.accept(photoFile);
				}
			}
			else if (result == RESULT_CANCELED) {
			}
			else {
				showPhotoError();
				Logger.warn(FlowLogTags.IMAGE, "Failed to capture photo");
			}
		}
		catch (Exception e) {
			Logger.error(FlowLogTags.IMAGE, "Failed to capture photo", e);
			try {
				showPhotoError();
			}
			catch (Exception e1) {
				Logger.error(FlowLogTags.IMAGE, "Failed to show error message", e1);
			}
		}
		photoFile = null;
	}

	/**
	 * Tries each item of a multi-selection first, accepting every one that copies, and falls back
	 * to the single data URI only when none was accepted. If nothing at all could be copied the
	 * photo error is shown. A missing result or non-OK code is only logged.
	 */
	protected void onGalleryResult(int requestCode, int result, Intent data) {
		try {
			if (result == RESULT_OK && data != null) {
				boolean processed = false;
				if (photoTarget == null) {
					photoTarget = flowEngine;
				}
				// multiple selection is returned as clip data, looked up reflectively
				Object objClipData = null;
				try {
					// getClipData is looked up through reflection; a failure is logged and leaves
					// objClipData null, which sends control to the single-URI fallback.
					objClipData = data.getClass().getMethod("getClipData").invoke(data);
				}
				catch (Exception e) {
					Logger.error(FlowLogTags.IMAGE, "Exception when trying to invoke getClipData", e);
				}
				if (objClipData != null && objClipData instanceof ClipData) {
					ClipData clipData = (ClipData) objClipData;
					for (int i = 0; i < clipData.getItemCount(); i++) {
						Uri selectedImage = clipData.getItemAt(i).getUri();
						File photo = copyGalleryImage(this, fileStore, selectedImage);
						if (photo != null) {
							photoTarget.accept(photo);
							processed = true;
						}
					}
				}
				// fall back to the single selected image
				if (!processed && data.getData() != null) {
					File photo = copyGalleryImage(this, fileStore, data.getData());
					if (photo != null) {
						photoTarget.accept(photo);
						processed = true;
					}
				}
				if (!processed) {
					showPhotoError();
					Logger.warn(FlowLogTags.IMAGE, "Failed to get image from gallery");
				}
			}
			else {
				Logger.debug(FlowLogTags.IMAGE, "No image was selected");
			}
		}
		catch (Exception e) {
			Logger.error(FlowLogTags.IMAGE, "Failed to get image from photo application", e);
			try {
				showPhotoError();
			}
			catch (Exception e1) {
				Logger.error(FlowLogTags.IMAGE, "Failed to show error message", e1);
			}
		}
	}

	public void resetSuppressBack() {
		suppressBack = false;
	}

	/**
	 * The tone plays for 1000 ms. It uses the generator created in onStart and released in onStop,
	 * so it relies on being called while the activity is started.
	 */
	public void playTone(int tone) {
		final int t = tone;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				toneGenerator.startTone(t, 1000);
			}
		});
	}

	/**
	 * Runs the action on the handler created in onCreate, which is bound to the UI thread's
	 * looper.
	 */
	public void postDelayedAction(Runnable action, int delay) {
		handler.postDelayed(action, delay);
	}

	public void reloadFlow() {
		ActionMenus.reload();
	}

	/**
	 * Launches the scanner with request code 30; its result reaches onScanResult.
	 */
	public void startCameraCapture(String[] modes) {
		runOnUiThread(() -> {
			Intent intent = CameraIntents.createScanIntent(FlowActivity.this);
			startActivityForResult(intent, 30);
		});
	}

	/**
	 * Records the target first so the result finds it even after a permission round trip. When
	 * storage was denied before, the pref marks it as asked, and Android no longer shows a
	 * rationale, a settings dialog is shown instead of a request that would be refused silently.
	 * Otherwise the permission is requested with code 60 and onRequestPermissionsResult opens the
	 * gallery.
	 */
	public synchronized void pickFromGallery(PhotoTarget target) {
		photoTarget = target;
		int permStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permStorage == PackageManager.PERMISSION_GRANTED) {
			launchGalleryPicker();
		}
		else if (permStorage == PackageManager.PERMISSION_DENIED) {
			if (ServerSettings.getInstance().getBoolean(R.string.pref_permission_storage_asked_id)) {
				if (! ActivityCompat.shouldShowRequestPermissionRationale(FlowActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					DialogHelper.showDialog(this, DIALOG_PERMISSION_SETTINGS, R.string.dialog_permissions_denied_title, R.string.dialog_gallery_settings_text, false);
					return;
				}
			}
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 60);
		}
	}

	/**
	 * Checks each camera permission against its matching entry in permissionAskedIds, so both
	 * arrays must have equal length and order. A single permission that was denied for good shows
	 * the settings dialog and stops the whole capture; the rest are requested together with code
	 * 50. The camera starts directly only when all are already granted.
	 */
	public synchronized void captureFromCamera(PhotoTarget target) {
		photoTarget = target;
		List<String> permissions = new ArrayList<>();
		for (int i = 0; i < CameraIntents.permissions.length; i++) {
			String permString = CameraIntents.permissions[i];
			int askedPrefInt = CameraIntents.permissionAskedIds[i];
			int permissionState = ContextCompat.checkSelfPermission(this, permString);

			if (permissionState != PackageManager.PERMISSION_GRANTED) {
				if (ServerSettings.getInstance().getBoolean(askedPrefInt)) {
					/* From the docs:
					Note: If the user turned down the permission request and checked
					the box titled don't ask again, this method always returns false. */
					if (! ActivityCompat.shouldShowRequestPermissionRationale(FlowActivity.this, permString)) {
						//We asked for a permission before and the user doesn't want it - point him in the right direction. ✌
						DialogHelper.showDialog(this, DIALOG_PERMISSION_SETTINGS, R.string.dialog_permissions_denied_title, R.string.dialog_capture_settings_text, false);
						return; // You can go only settings ¯\_(ツ)_/¯
					}
					permissions.add(permString);
				}
				else {
					permissions.add(permString);
				}
			}
		}
		if (! permissions.isEmpty()) {
			ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 50);
		}
		else {
			launchCamera();
		}
	}

	public void attachToFlowView() {
		if (flowEngine != null && flowEngine.getCurrentScreen() != null) {
			// The current screen is cast to FlowScreenView, so the engine's screens are expected
			// to be of that type.
			FlowScreenView screenView = (FlowScreenView) flowEngine.getCurrentScreen();
			screenView.setActivity(this);
		}
	}

	public void setLocationListener(com.welretix.tms.droid.tasker.gis.LocationCallback locationListener) {
		this.locationListener = locationListener;
	}

	public void closeScreen() {
		runOnUiThread(new Runnable() {
			public void run() {
				finish();
			}
		});
	}

	@SuppressWarnings("unused")
	public void showDatePicker(EditText view, Date defaultDate) {
		dateField = view;
		selectedDate = defaultDate;
		// start the picker at the given date
		final Calendar c = Calendar.getInstance();
		c.setTime(this.selectedDate);
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		// create a new DatePickerDialog with values you want to show
		DatePickerDialog datePickerDialog = new DatePickerDialog(this, Styles.datePicker, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int chosenYear, int chosenMonth, int chosenDay) {
				onDatePicked(datePicker, chosenYear, chosenMonth, chosenDay);
			}
		}, year, month, day);
		// show date picker dialog
		datePickerDialog.show();
	}

	/**
	 * Loads the localized message into errorMessage before posting, since DIALOG_PHOTO_ERROR shows
	 * whatever text that field holds.
	 */
	protected void showPhotoError() {
		errorMessage = getResources().getString(R.string.err_failedToObtainPhoto);
		showDialogOnUi(DIALOG_PHOTO_ERROR);
	}

	public void showDialogOnUi(final int id) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showFlowDialog(id);
			}
		});
	}

	public void showDialogWithMessage(int id, String message) {
		errorMessage = message;
		showDialogOnUi(id);
	}


	/**
	 * Reuses the photo error dialog id, which simply shows errorMessage under an error title.
	 */
	public void showErrorMessage(String message) {
		errorMessage = message;
		showDialogOnUi(DIALOG_PHOTO_ERROR);
	}

	public void showToastOnUi(final int duration, final String text) {
		runOnUiThread(new Runnable() {
			public void run() {
				showToast(duration, text);
			}
		});
	}

	@SuppressWarnings("unused")
	public void openMapAtLocation(double locationLatitude, double locationLongitude, boolean centre) {
		Intent intent = new Intent(this, MapActivity2.class);
		ArrayList<String> layerNames = MapActivity2.getDefaultLayerClassNames();
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

		currentPlotId = TaskerApp.getInstance().getLocationManager().getCurrentPlotId();
		if (currentPlotId != null) {
			MapLayersRepository repository = AppManager.getInstance().getService(MapLayersRepository.class);
			PlotRecord plot = repository.findPlot(currentPlotId);
			intent.putExtra("plot_id", plot.getId().longValue());
		}
		intent.putExtra("layers", layerNames.toArray(new String[layerNames.size()]));
		startActivity(intent);
	}

	/**
	 * With isId the key is looked up directly as a path id; otherwise it is a key within the
	 * current plot and nothing is found without one. A found path adds the path and location
	 * layers. This activity finishes right after starting the map, and the log line is written
	 * only when level 3 logging is enabled.
	 */
	public void openPathOnMap(long pathKey, boolean isId, boolean isPathSurvey, String plotName, boolean centreOnCurrentLocation) {
		Intent intent = new Intent(this, MapActivity2.class);
		ArrayList<String> layerNames = MapActivity2.getDefaultLayerClassNames();

		currentPlotId = TaskerApp.getInstance().getLocationManager().getCurrentPlotId();
		MapLayersRepository repository = AppManager.getInstance().getService(MapLayersRepository.class);
		PlotRecord plot = null;
		if (currentPlotId != null) {
			plot = repository.findPlot(currentPlotId);
			// findPlot is expected to return a plot for the current id, since its id is read
			// without a check.
			intent.putExtra("plot_id", plot.getId().longValue());
		}
		PathRecord pathRecord = null;
		if (isId) {
			pathRecord = repository.findPathById(pathKey);
		}
		else {
			if (plot != null) {
				pathRecord = AppManager.getInstance().getService(MapLayersRepository.class).findPath(plot.getKey(), pathKey);
			}
		}
		if (pathRecord != null) {
			layerNames.add(PathLayer.class.getName());
			layerNames.add(LocationLayer.class.getName());
			intent.putExtra("path_id", new long[]{pathRecord.getKey().longValue()});
			// show closest stop distance
			intent.putExtra("closest_stop_distance", true);
			intent.putExtra("terrace_allow_report", false);
		}
		intent.putExtra("layers", layerNames.toArray(new String[layerNames.size()]));
		intent.putExtra("show_action_bar", true);
		startActivity(intent);
		finish();
		if (Logger.isEnabled(3)) {
			Logger.warn(FlowLogTags.PATH, "Path ID: " + pathKey + ", Is ID: " + isId + ", Show Rep Btn: " + isPathSurvey + ", Pest Code: " + plotName + ", Navigate: " + centreOnCurrentLocation);
		}
	}

	/**
	 * Must run on the UI thread; showDialogOnUi posts here. Any id not listed throws, including
	 * DIALOG_PERMISSION_SETTINGS. The confirm dialogs pass the user's choice back through setAnswer.
	 */
	public void showFlowDialog(int id) {
		switch (id) {
			case DIALOG_FILE_ERROR:
				HelpDialog.showWithMessageId(this, R.string.dialog_error_title, R.string.err_fatal);
				break;
			case DIALOG_DESCRIPTION:
				HelpDialog.showWithMessageText(this, R.string.dialog_info_title, errorMessage);
				break;
			case DIALOG_EXCEPTION:
				ConfirmDialog.showWithMessageText(this, R.string.dialog_warn_title, errorMessage, new ConfirmDialog.ConfirmListener() {
					@Override
					public void onConfirm() {
						// Every confirm dialog reports the user's choice back to the engine
						// through setAnswer, true on confirm and false on cancel.
						flowEngine.setAnswer(true);
					}

					@Override
					public void onCanceled() {
						flowEngine.setAnswer(false);
					}
				});
				break;
			case DIALOG_FLOW_ERROR:
				ConfirmDialog.showWithMessage(this, R.string.dialog_error_title, R.string.err_failedToStartLastFlow, new ConfirmDialog.ConfirmListener() {
					@Override
					public void onConfirm() {
						flowEngine.setAnswer(true);
					}

					@Override
					public void onCanceled() {
						flowEngine.setAnswer(false);
					}
				});
				break;
			case DIALOG_SCREEN_CANCEL:
				ConfirmDialog.showWithMessage(this, R.string.dialog_warn_title, R.string.question_cancelScreen, new ConfirmDialog.ConfirmListener() {
					@Override
					public void onConfirm() {
						flowEngine.setAnswer(true);
					}

					@Override
					public void onCanceled() {
						flowEngine.setAnswer(false);
					}
				});
				break;
			case DIALOG_FLOW_CANCEL:
				ConfirmDialog.showWithMessage(this, R.string.dialog_warn_title, R.string.question_cancelFlow, new ConfirmDialog.ConfirmListener() {
					@Override
					public void onConfirm() {
						flowEngine.setAnswer(true);
					}

					@Override
					public void onCanceled() {
						flowEngine.setAnswer(false);
					}
				});
				break;
			case DIALOG_HELP:
				HelpDialog.showWithMessageText(this, R.string.dialog_warn_title, errorMessage);
				break;
			case DIALOG_PHOTO_ERROR:
				HelpDialog.showWithMessageText(this, R.string.dialog_error_title, errorMessage);
				break;
			default:
				throw new IllegalArgumentException("Dialog ID " + id + " is not defined.");
		}
	}

	/**
	 * Updates the message of an open progress dialog or creates one; it stays until
	 * dismissProgress clears the field.
	 */
	public void showProgressMessage(final String message) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (progressDialog != null) {
					progressDialog.setMessage(message);
				}
				else {
					progressDialog = ProgressDialog.show(FlowActivity.this, "", message);
				}
			}
		});
	}

	@Override
	public void onToolbarItemSelected(ToolbarItem item) {
		// The home button acts as back only away from the root screen; other toolbar ids are
		// handed to the engine as commands.
		if (item.id == android.R.id.home) {
			if (isNotRootScreen()) {
				onBackPressed();
			}
		}
		else {
			flowEngine.handleCommand(item.id, true);
		}
	}

	@Override
	protected void resumePendingSync() {
		// The shared prep flags are locked so only one caller flips preparing from false to true;
		// an already-set flag is left alone.
		TaskerApp.PrepFlags flags = ((TaskerApp) getApplication()).getFlowState();
		synchronized (flags) {
			if (! flags.getPreparing()) {
				flags.setPreparing(true);
			}
		}
	}

	protected void showToast(int duration, String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	public void showGpsWaitDialog(final com.welretix.tms.droid.tasker.gis.LocationCallback callback, final long waitTime, final LayerEvent evt) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final GpsWaitDialog dialog = GpsWaitDialog.newInstance(callback, waitTime, evt);
				dialog.show(getFragmentManager(), "gps-wait-dialog");
			}
		});
	}

	/**
	 * super runs first so the base class also sees every result. Codes not listed are only logged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int result, Intent data) {
		super.onActivityResult(requestCode, result, data);
		switch (requestCode) {
			case 10:
				onPhotoResult(result, data);
				break;
			case 20:
				onGalleryResult(requestCode, result, data);
				break;
			case POINT_REQUEST:
				handlePointResult(data, result);
				break;
			case PATH_REQUEST:
				handlePolygonResult(data, result);
				break;
			case 30:
				onScanResult(requestCode, result, data);
				break;
			default:
				Logger.error(FlowLogTags.IMAGE, "requestCode: " + requestCode + " not supported");
				break;
		}
	}

	@Override
	public void onBackPressed() {
		try {
			if (!suppressBack) {
				if (!isNotRootScreen()) {
					finish();
					super.onBackPressed();
				}
				else {
					if (!flowEngine.handleBack()) finish();
				}
			}
			else {
				suppressBack = false;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			finish();
			super.onBackPressed();
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (contextFlowView != null) {
			FlowNode node = contextFlowView.getFlowList().getNodeById(item.getItemId());
			if (node != null) {
				flowEngine.handleCommand(node, true);
			}
		}
		return true;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The NFC listener and the handler are set up before super.onCreate, so they already exist
		// when the base class runs its setup.
		if (GpsUtils.isSupported(this)) {
			addListener(new NfcHandler());
		}
		handler = new Handler();
		super.onCreate(savedInstanceState);
		// On its first draw the root layout only resizes itself to the visible height and
		// invalidates, skipping that frame; every later draw is normal.
		rootLayout = new LinearLayout(this) {
			private boolean layoutPending = true;

			@Override
			public void draw(Canvas canvas) {
				if (layoutPending) {
					layoutPending = false;
					FlowActivity.this.rootLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, FlowActivity.this.getVisibleHeight()));
					FlowActivity.this.rootLayout.invalidate();
				}
				else {
					super.draw(canvas);
				}
			}
		};
		rootLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		rootLayout.setBackgroundColor(Color.TRANSPARENT);
		// The base setContentView is called directly because this class's own overloads either
		// throw or expect rootLayout to be set already.
		super.setContentView(rootLayout);
		TaskerApp ctx = (TaskerApp) getApplication();
		flowEngine = (FlowEngine) ctx.getFlowNavigator();
		// Without an engine the map activity is started instead, and none of the flow setup below
		// is done, so fileStore stays null.
		if (flowEngine == null) {
			Intent intent = new Intent(getApplication(), MapActivity2.class);
			startActivity(intent);
		}
		else {
			flowEngine.attachActivity(this);
			fileStore = new FileStore(this);
			FlowNode info = ctx.getCurrentFlowNode();
			if (info == null) {
				info = ctx.getCurrentTagInfo();
			}
			// The flow node is read before the application's references are cleared, and the task
			// keeps its own reference to it.
			ctx.clearFlowRefs();
			new LoadFlowTask(info).execute();
			setupDrawer(null);
			attachToFlowView();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		// Only flow views whose list offers a context menu build one and become the target for
		// onContextItemSelected.
		if (view instanceof FlowView) {
			FlowView flowView = (FlowView) view;
			if (flowView.getFlowList().hasContextMenu()) {
				flowView.buildContextMenu(menu, menuInfo);
				this.contextFlowView = flowView;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				if (flowEngine == null) {
					flowEngine = (FlowEngine) ((TaskerApp) getApplication()).getFlowNavigator();
				}
				return flowEngine.highlightBackCommand();
			}
			catch (Exception e) {
				e.printStackTrace();
				Logger.error(FlowLogTags.ENGINE, "NullPointerException on flowEngine.highlightBackCommand()");
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key up and always consumed there, so the framework's own back
		// handling on this key is bypassed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		boolean permComplete = true;
		for (int i = 0; i < permissions.length; i++) {
			if (grantResults.length <= i || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				permComplete = false;
				if (! ActivityCompat.shouldShowRequestPermissionRationale(FlowActivity.this, permissions[i])) {
					// remember the denial so the settings dialog is shown next time
					int prefInt = Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i]) ? R.string.pref_permission_storage_asked_id : R.string.pref_permission_camera_asked_id;
					ServerSettings.getInstance().putBoolean(prefInt, true);
				}
			}
		}
		switch (requestCode) {
			case 50:
				if (permComplete) {
					launchCamera();
				}
				else {
					Logger.warn(FlowLogTags.CAMERA, "Cannot start camera. User denied Camera or Storage permissions");
					return;
				}
				break;
			case 60:
				if (permComplete) {
					launchGalleryPicker();
				}
				else {
					Logger.warn(FlowLogTags.CAMERA, "Cannot start gallery. User denied Storage permission");
					return;
				}
		}
	}

	@Override
	protected void onResume() {
		try {
			resumePendingSync();
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.e("CrashReport", "FlowActivity - onResume() - manageReportState() ::\n" + e.getMessage());
			Logger.error(FlowLogTags.RESUME, "FlowActivity - onResume() - manageReportState(): " + e.getMessage());
		}

		TaskerApp ctx = (TaskerApp) getApplication();
		try {
			if (locationListener != null) {
				ctx.getLocationManager().start(locationListener, false);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.e("CrashReport", "FlowActivity - onResume() - getLocationManager().start() ::\n" + e.getMessage());
			Logger.error(FlowLogTags.RESUME, "FlowActivity - onResume() - getLocationManager().start(): " + e.getMessage());
		}
		try {
			if (currentPlotId != null) {
				ctx.getLocationManager().setCurrentLocation(currentPlotId);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.e("CrashReport", "FlowActivity - onResume() - getLocationManager().setCurrentLocation() ::\n" + e.getMessage());
			Logger.error(FlowLogTags.RESUME, "FlowActivity - onResume() - getLocationManager().setCurrentLocation(): " + e.getMessage());
		}
		super.onResume();

		try {
			// The code is cleared only after handleCodeScan returns, so if it throws the code is
			// kept and tried again on the next resume.
			if (scannedCode != null) {
				flowEngine.handleCodeScan(scannedCode);
				scannedCode = null;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.e("CrashReport", "FlowActivity - onResume() - flowEngine.onCodeScan() ::\n" + e.getMessage());
			Logger.error(FlowLogTags.RESUME, "FlowActivity - onResume() - flowEngine.onCodeScan(): " + e.getMessage());
		}

		try {
			if (flowEngine.getCurrentScreen() != null) {
				flowEngine.getCurrentScreen().refresh(null, false, false, flowEngine.getWidth(), flowEngine.getHeight());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.e("CrashReport", "FlowActivity - onResume() - flowEngine.getCurrentScreen().update() ::\n" + e.getMessage());
			Logger.error(FlowLogTags.RESUME, "FlowActivity - onResume() - flowEngine.getCurrentScreen().update(): " + e.getMessage());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Created on start and released on stop, so the generator exists only while the activity
		// is started.
		toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (toneGenerator != null) {
			toneGenerator.release();
			toneGenerator = null;
		}
	}

	@Override
	public void onGpsStateChanged(boolean enabled, LayerEvent evt) {
		if (!enabled) {
			flowEngine.getCurrentScreen().setWaiting(true);
			if (evt != null) {
				flowEngine.getCurrentScreen().setPendingEvent(evt);
			}
		}
		flowEngine.setAnswer(enabled);
	}

	/**
	 * Only setContentView(View) is supported, because every screen must be placed inside
	 * rootLayout.
	 */
	@Override
	public void setContentView(int layoutResID) {
		throw new RuntimeException("Not supported!");
	}

	@Override
	public void setContentView(View view) {
		// The root keeps its current width but is reset to the visible height, and any previous
		// screen view is removed before the new one is added.
		rootLayout.setLayoutParams(new LinearLayout.LayoutParams(rootLayout.getWidth(), getVisibleHeight()));
		rootLayout.removeAllViews();
		rootLayout.addView(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		throw new RuntimeException("Not supported!");
	}

	@Override
	public void onDialogResult(int requestCode, int result) {
		switch (requestCode) {
			case DIALOG_PERMISSION_SETTINGS:
				// retryAction runs after the permission settings dialog returns, whatever its
				// result; other dialog codes go to the base class.
				retryAction();
				break;
			default:
				super.onDialogResult(requestCode, result);
		}
	}
}

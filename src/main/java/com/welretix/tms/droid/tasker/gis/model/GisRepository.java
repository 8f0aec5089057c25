package com.welretix.tms.droid.tasker.gis.model;

import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.gis.properties.PathRecord;
import com.welretix.tms.droid.tasker.gis.properties.PropertyDbHelper;
import common.core.android.model.PlotRecord;
import app.user.UserInfo;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welretix.tms.droid.tasker.gis.properties.MapLayersRepository;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The user's locations and the catalogues the location screens offer, as the last sync brought
 * them. Plot kinds: 1 plot, 2 sensor, 3 trap. Location type ids: 1 plot, 2 greenhouse, 3 trap or
 * sensor. The locations the user adds wait in the flow store's queue until the sync sends them.
 */
public class GisRepository extends PropertyDbHelper implements MapLayersRepository {

	public static final String[] TABLES = {
		"growers (_id INTEGER PRIMARY KEY, name TEXT)",
		"regions (_id INTEGER PRIMARY KEY, name TEXT)",
		"plots (_id INTEGER PRIMARY KEY, name TEXT, kind INTEGER, grower_id INTEGER, group_name TEXT, crop_id TEXT, "
			+ "crop_name TEXT, area REAL, lat REAL, lon REAL, polygon TEXT)",
		"crop_seasons (_id INTEGER PRIMARY KEY, code TEXT, crop_id INTEGER, crop_name TEXT, variety_id INTEGER, "
			+ "variety_name TEXT, crop_type_id INTEGER, account_id INTEGER)",
		"location_types (_id INTEGER PRIMARY KEY, code TEXT, name TEXT, type_id INTEGER)",
		"properties (_id INTEGER PRIMARY KEY, type_code TEXT, key TEXT, label TEXT, hint TEXT, type INTEGER, "
			+ "options TEXT, required INTEGER, position INTEGER)"
	};

	private boolean upgraded;

	public GisRepository(Context context) {
		super(context, "gis.db", null, 1);
	}

	@Override
	public boolean needsMigration() {
		getWritableDatabase();
		boolean migrate = upgraded;
		upgraded = false;
		return migrate;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String table : TABLES) {
			db.execSQL("CREATE TABLE " + table);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (String table : TABLES) {
			db.execSQL("DROP TABLE IF EXISTS " + table.substring(0, table.indexOf(' ')));
		}
		onCreate(db);
		upgraded = true;
	}

	/**
	 * Replaces the rows of a table with the downloaded ones. Each row's keys are column names; "id"
	 * goes to _id, and arrays or objects are kept as their JSON text.
	 */
	public void replaceAll(String table, JSONArray rows) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			clearTable(table);
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				ContentValues values = new ContentValues();
				for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
					String key = keys.next();
					Object value = row.get(key);
					String column = key.equals("id") ? "_id" : key;
					if (value instanceof Number) values.put(column, value.toString());
					else if (value instanceof Boolean) values.put(column, (Boolean) value ? 1 : 0);
					else if (value != JSONObject.NULL) values.put(column, value.toString());
				}
				insertRow(table, values);
			}
			db.setTransactionSuccessful();
		} catch (org.json.JSONException e) {
			throw new IllegalArgumentException(e);
		} finally {
			db.endTransaction();
		}
		notifyListeners();
	}

	/**
	 * Every row of the table that matches, ordered by name where the table has one.
	 */
	public Cursor rows(String table, String selection, String... args) {
		return getReadableDatabase().query(table, null, selection, args, null, null,
				table.equals("crop_seasons") ? "crop_name" : "name");
	}

	@Override
	public Grower[] getGrowers() {
		List<Grower> list = readGrowers(null);
		return list.isEmpty() ? null : list.toArray(new Grower[list.size()]);
	}

	/**
	 * The folder of the downloaded map images.
	 */
	public static File getImagesDir(Context context) {
		return new File(context.getFilesDir(), "map_layers");
	}

	@Override
	public long getImagesSize() {
		long size = 0;
		File[] files = getImagesDir(com.welretix.tms.droid.tasker.TaskerApp.getInstance()).listFiles();
		for (File file : files == null ? new File[0] : files) {
			size += file.length();
		}
		return size;
	}

	public boolean hasImage(long imageId) {
		Cursor c = rows("images", "_id = ?", Long.toString(imageId));
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	/**
	 * Keeps a downloaded image; the values are the images table's columns.
	 */
	public void saveImage(ContentValues values) {
		insertRow("images", values);
	}

	/**
	 * Deletes the images, with their files, of every grower that is not in the set.
	 */
	public void keepImages(java.util.Set<Long> growerIds) {
		Cursor c = getReadableDatabase().query("images", new String[] {"_id", "grower_id", "path"}, null, null, null, null, null);
		try {
			while (c.moveToNext()) {
				if (!growerIds.contains(c.getLong(1))) {
					new File(c.getString(2)).delete();
					deleteRows("images", "_id = ?", new String[] {c.getString(0)});
				}
			}
		} finally {
			c.close();
		}
	}

	public Grower[] getGrowersById(long growerId) {
		List<Grower> list = readGrowers(Long.toString(growerId));
		return list.toArray(new Grower[list.size()]);
	}

	private List<Grower> readGrowers(String id) {
		List<Grower> list = new ArrayList<Grower>();
		Cursor c = id == null ? rows("growers", null) : rows("growers", "_id = ?", id);
		try {
			while (c.moveToNext()) list.add(new Grower(c.getLong(0), c.getString(1)));
		} finally {
			c.close();
		}
		return list;
	}

	@Override
	public PlotRecord findPlot(String plotId) {
		Cursor c = rows("plots", "_id = ?", plotId);
		try {
			return c.moveToFirst() ? new PlotRecord(c.getLong(0)) : null;
		} finally {
			c.close();
		}
	}

	/** The sync stores no paths, so none is found. */
	@Override
	public PathRecord findPathById(long pathId) {
		return null;
	}

	@Override
	public PathRecord findPath(Long plotKey, long pathKey) {
		return null;
	}

	public Region[] getRegions() {
		List<Region> list = new ArrayList<Region>();
		Cursor c = rows("regions", null);
		try {
			while (c.moveToNext()) list.add(new Region(c.getLong(0), c.getString(1)));
		} finally {
			c.close();
		}
		return list.toArray(new Region[list.size()]);
	}

	public Plot[] getPlots() {
		List<Plot> list = new ArrayList<Plot>();
		Cursor c = rows("plots", "kind = ?", "1");
		try {
			while (c.moveToNext()) {
				list.add(new Plot(c.getLong(0), c.getString(1), c.getLong(c.getColumnIndexOrThrow("grower_id"))));
			}
		} finally {
			c.close();
		}
		return list.toArray(new Plot[list.size()]);
	}

	public SubLocationType[] getSubLocationTypes() {
		List<SubLocationType> list = new ArrayList<SubLocationType>();
		Cursor c = rows("location_types", null);
		try {
			while (c.moveToNext()) list.add(new SubLocationType(c.getString(1), c.getString(2), c.getLong(3)));
		} finally {
			c.close();
		}
		return list.toArray(new SubLocationType[list.size()]);
	}

	public CropSeason[] getCropSeasons() {
		List<CropSeason> list = new ArrayList<CropSeason>();
		Cursor c = rows("crop_seasons", null);
		try {
			while (c.moveToNext()) {
				list.add(new CropSeason(c.getLong(0), c.getString(1), c.getLong(2), c.getString(3),
						c.isNull(4) ? null : c.getLong(4), c.getString(5), c.getLong(6), c.getLong(7)));
			}
		} finally {
			c.close();
		}
		return list.toArray(new CropSeason[list.size()]);
	}

	/**
	 * Queues the new location for the next sync.
	 */
	public void saveLocation(LocationRequest request) {
		TaskerApp.getInstance().getFlowStore().queueItem("addLocation", request.serialize(false));
	}

	public UserInfo getUserInfo() {
		Cursor c = rows("location_types", "type_id = ?", "2");
		try {
			return new UserInfo(c.getCount() > 0);
		} finally {
			c.close();
		}
	}
}

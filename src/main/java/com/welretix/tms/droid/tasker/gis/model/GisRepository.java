/*
 * Keeps the synced GIS data in the SQLite database gis.db and serves it to the location forms and
 * the map layers. The sync fills each table through replaceAll, which swaps a table's rows in one
 * transaction. The getters then read rows back into model objects, mostly by column position, so
 * they depend on the column order in TABLES. Image rows point to files in the map_layers folder,
 * and the image queries sort by type so their lists line up with getImageTypes. A schema version
 * change drops every table and raises a flag that needsMigration reports once.
 */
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

import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.LatLngBounds;
import com.welretix.tms.droid.tasker.gis.data.PlotGroup;
import com.welretix.tms.droid.tasker.gis.data.PlotStore;
import com.welretix.tms.droid.tasker.gis.data.imagery.ImageType;
import com.welretix.tms.droid.tasker.gis.layers.ImageFile;
import com.welretix.tms.droid.tasker.gis.properties.MapLayersRepository;
import com.welretix.tms.droid.tasker.gis.style.MapLayerPrefs;
import com.welretix.tms.droid.tasker.location.PlotPolygon;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The user's locations and the catalogues the location screens offer, as the last sync brought
 * them. Plot kinds: 1 plot, 2 sensor, 3 trap, 4 greenhouse. Location type ids: 1 plot, 2 greenhouse, 3 trap or
 * sensor. The locations the user adds wait in the flow store's queue until the sync sends them.
 */
public class GisRepository extends PropertyDbHelper implements MapLayersRepository {

	/**
	 * Each entry is a table name, a space, then the column list in parentheses. onCreate prefixes
	 * each entry with CREATE TABLE, and onUpgrade takes the text before the first space as the
	 * table name. Getters that read columns by index, such as getCropSeasons, rely on this column
	 * order.
	 */
	public static final String[] TABLES = {
		"growers (_id INTEGER PRIMARY KEY, name TEXT)",
		"regions (_id INTEGER PRIMARY KEY, name TEXT)",
		"plots (_id INTEGER PRIMARY KEY, name TEXT, kind INTEGER, grower_id INTEGER, group_name TEXT, crop_name TEXT, "
			+ "area REAL, lat REAL, lon REAL, polygon TEXT)",
		"crop_seasons (_id INTEGER PRIMARY KEY, code TEXT, crop_id INTEGER, crop_name TEXT, variety_id INTEGER, "
			+ "variety_name TEXT, crop_type_id INTEGER, account_id INTEGER)",
		"location_types (_id INTEGER PRIMARY KEY, code TEXT, name TEXT, type_id INTEGER)",
		"properties (_id INTEGER PRIMARY KEY, type_code TEXT, key TEXT, label TEXT, hint TEXT, type INTEGER, "
			+ "options TEXT, required INTEGER, position INTEGER)",
		"images (_id INTEGER PRIMARY KEY, grower_id INTEGER, type TEXT, type_name TEXT, date INTEGER, path TEXT, "
			+ "south REAL, west REAL, north REAL, east REAL, value REAL)",
		"paths (_id INTEGER PRIMARY KEY, plot_id INTEGER, points TEXT)"
	};

	/**
	 * Set by onUpgrade when opening the database dropped the old tables, and cleared by the first
	 * needsMigration that reads it.
	 */
	private boolean upgraded;

	public GisRepository(Context context) {
		super(context, "gis.db", null, 2);
	}

	@Override
	public boolean needsMigration() {
		// Opening the database is what runs onUpgrade when the stored version is older than 2, so
		// the flag must be read after this call. Clearing it after the read makes the answer true
		// only once per upgrade.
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
			// Drops by name only: "growers (_id INTEGER ..." gives growers. All synced rows are
			// lost, which needsMigration then reports.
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
		// The clear and the inserts run inside one transaction on this database. A JSONException
		// skips setTransactionSuccessful, so endTransaction rolls the writes back and the
		// listeners are not notified.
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
					// The id key becomes the _id primary key, and every other key must already
					// match a column of the table.
					String column = key.equals("id") ? "_id" : key;
					// Numbers go in as text, and the INTEGER and REAL column affinity turns them
					// back into numbers. Booleans become 1 or 0, and JSON null leaves the column
					// out so it stays NULL. Nested arrays or objects are stored as their JSON
					// text, which is how the polygon and points columns later reach
					// PlotStore.parsePoints.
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
		// Runs only after a commit, since the rethrown exception leaves the method before this
		// line.
		notifyListeners();
	}

	/**
	 * Every row of the table that matches, ordered by name where the table has one.
	 */
	public Cursor rows(String table, String selection, String... args) {
		// Sorts by name, or by crop_name for crop_seasons, so any other table passed here must
		// have a name column.
		return getReadableDatabase().query(table, null, selection, args, null, null,
				table.equals("crop_seasons") ? "crop_name" : "name");
	}

	@Override
	public Grower[] getGrowers() {
		List<Grower> list = readGrowers(null);
		// An empty growers table gives null, unlike getGrowersById, which gives an empty array.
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
		// listFiles returns null when the folder does not exist yet, which counts as 0 bytes. Only
		// the files directly in the folder are summed.
		File[] files = getImagesDir(TaskerApp.getInstance()).listFiles();
		for (File file : files == null ? new File[0] : files) {
			size += file.length();
		}
		return size;
	}

	public boolean hasImage(long imageId) {
		Cursor c = getReadableDatabase().query("images", new String[] {"_id"}, "_id = ?", new String[] {Long.toString(imageId)}, null, null, null);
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
	public void keepImages(Set<Long> growerIds) {
		// With an empty set every image goes. The file is removed before its row, and a file that
		// cannot be deleted does not stop the row's deletion.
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

	@Override
	public PathRecord findPath(Long plotKey, long pathKey) {
		// Both the path key and the plot must match, so a path kept under another plot is not
		// found.
		return path("_id = ? AND plot_id = ?", Long.toString(pathKey), String.valueOf(plotKey));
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
		// Only kind 1 rows are plots, so sensors, traps and greenhouses are left out.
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
				// Columns are read by position in the crop_seasons definition. A NULL variety_id
				// stays null instead of becoming 0.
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
		// The request is serialized at this moment, so changes made to it afterwards are not sent.
		TaskerApp.getInstance().getFlowStore().queueItem("addLocation", request.serialize(false));
	}

	public UserInfo getUserInfo() {
		Cursor c = rows("location_types", "type_id = ?", "2");
		try {
			// True when the catalogue has at least one location type with type id 2.
			return new UserInfo(c.getCount() > 0);
		} finally {
			c.close();
		}
	}

	@Override
	public PlotGroup getPlotGroup(long plotId) {
		Cursor c = rows("plots", "_id = ?", Long.toString(plotId));
		try {
			List<PlotPolygon> plots = new ArrayList<PlotPolygon>();
			// No plot row gives null, and a plot without a polygon gives a group with an empty
			// outline list.
			if (!c.moveToNext()) {
				return null;
			}
			String polygon = c.getString(c.getColumnIndexOrThrow("polygon"));
			if (polygon != null) plots.add(new PlotPolygon(PlotStore.parsePoints(polygon)));
			return new PlotGroup(c.getLong(c.getColumnIndexOrThrow("grower_id")), plots);
		} finally {
			c.close();
		}
	}

	@Override
	public Collection<Long> getDates(String type, long growerId) {
		List<Long> dates = new ArrayList<Long>();
		// A grower id of 0 selects the images of all growers, and DISTINCT merges dates that
		// several growers share.
		Cursor c = growerId == 0
				? getReadableDatabase().rawQuery("SELECT DISTINCT date FROM images WHERE type = ? ORDER BY date DESC", new String[] {type})
				: getReadableDatabase().rawQuery("SELECT DISTINCT date FROM images WHERE type = ? AND grower_id = ? ORDER BY date DESC",
						new String[] {type, Long.toString(growerId)});
		try {
			while (c.moveToNext()) dates.add(c.getLong(0));
		} finally {
			c.close();
		}
		return dates;
	}

	@Override
	public Map<Long, Float> getPlotValues(String type, int index) {
		Map<Long, Float> values = new LinkedHashMap<Long, Float>();
		Cursor c = getReadableDatabase().rawQuery("SELECT date, value FROM images WHERE type = ? AND value IS NOT NULL", new String[] {type});
		try {
			while (c.moveToNext()) values.put(c.getLong(0), c.getFloat(1));
		} finally {
			c.close();
		}
		return values;
	}

	@Override
	public List<ImageFile> getLatestImages() {
		return images("");
	}

	@Override
	public List<ImageFile> getImagesForDate(long date, long growerId) {
		return growerId == 0 ? images(" AND date = ?", Long.toString(date))
				: images(" AND date = ? AND grower_id = ?", Long.toString(date), Long.toString(growerId));
	}

	/**
	 * One image a type, in getImageTypes' order, as NdviLayer.showImages picks them by the type's
	 * position: the newest that matches, or null where the type has none.
	 */
	private List<ImageFile> images(String selection, String... args) {
		List<ImageFile> images = new ArrayList<ImageFile>();
		// For every distinct type, the correlated subquery picks one _id: the newest row of that
		// type that also meets the extra selection, with ties on date going to the lowest
		// grower_id. The selection text is spliced into the subquery, so its placeholders bind to
		// args. A type with no matching row still yields a row through the LEFT JOIN, with NULL
		// columns. Ordering by type keeps the positions equal to getImageTypes. Example: types A
		// and B, where only B has an image on the date, give [null, image of B].
		Cursor c = getReadableDatabase().rawQuery("SELECT images.* FROM (SELECT DISTINCT type AS kind FROM images) LEFT JOIN images ON _id = "
				+ "(SELECT _id FROM images WHERE type = kind" + selection + " ORDER BY date DESC, grower_id LIMIT 1) ORDER BY kind", args);
		try {
			while (c.moveToNext()) {
				// A NULL _id marks a type without a match, and the null entry keeps the later
				// types at their positions.
				if (c.isNull(c.getColumnIndexOrThrow("_id"))) {
					images.add(null);
					continue;
				}
				ImageFile image = new ImageFile();
				image.id = c.getLong(c.getColumnIndexOrThrow("_id"));
				image.growerId = c.getLong(c.getColumnIndexOrThrow("grower_id"));
				image.typeKey = c.getString(c.getColumnIndexOrThrow("type"));
				image.name = image.title = c.getString(c.getColumnIndexOrThrow("type_name"));
				image.date = c.getLong(c.getColumnIndexOrThrow("date"));
				image.path = c.getString(c.getColumnIndexOrThrow("path"));
				image.bounds = new LatLngBounds(new LatLng(c.getDouble(c.getColumnIndexOrThrow("south")), c.getDouble(c.getColumnIndexOrThrow("west"))),
						new LatLng(c.getDouble(c.getColumnIndexOrThrow("north")), c.getDouble(c.getColumnIndexOrThrow("east"))));
				images.add(image);
			}
		} finally {
			c.close();
		}
		return images;
	}

	@Override
	public Set<Long> getGrowerIds(long date) {
		Set<Long> ids = new LinkedHashSet<Long>();
		Cursor c = getReadableDatabase().rawQuery("SELECT DISTINCT grower_id FROM images WHERE date = ?", new String[] {Long.toString(date)});
		try {
			while (c.moveToNext()) ids.add(c.getLong(0));
		} finally {
			c.close();
		}
		return ids;
	}

	@Override
	public Set<ImageType> getImageTypes() {
		Set<ImageType> types = new LinkedHashSet<ImageType>();
		// Ordered by type, like the image query, so the indexes match. DISTINCT runs over both
		// columns, so it gives one row per pair of type and name.
		Cursor c = getReadableDatabase().rawQuery("SELECT DISTINCT type, type_name FROM images ORDER BY type", null);
		try {
			while (c.moveToNext()) types.add(new ImageType(c.getString(0), c.getString(1)));
		} finally {
			c.close();
		}
		return types;
	}

	@Override
	public PathRecord findPathById(long id) {
		return path("_id = ?", Long.toString(id));
	}

	private PathRecord path(String selection, String... args) {
		Cursor c = getReadableDatabase().query("paths", null, selection, args, null, null, null);
		try {
			// Takes the first matching row only; its points text is turned back into coordinates
			// by PlotStore.parsePoints.
			return c.moveToNext() ? new PathRecord(c.getLong(0), PlotStore.parsePoints(c.getString(c.getColumnIndexOrThrow("points")))) : null;
		} finally {
			c.close();
		}
	}

	@Override
	public MapLayerPrefs getPrefs() {
		// Returns a new default instance on every call; nothing here stores preferences.
		return new MapLayerPrefs();
	}
}

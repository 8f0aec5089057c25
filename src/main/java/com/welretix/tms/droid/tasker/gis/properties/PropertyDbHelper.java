/*
 * Reads the properties table into PropertyField objects for subclasses such as GisRepository,
 * which create the table and fill it during sync. Both getters share read, which looks columns up
 * by name, so the column order of the table does not matter here.
 */
package com.welretix.tms.droid.tasker.gis.properties;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The database that keeps the location properties the sync brought (table properties: _id,
 * type_code, key, label, hint, type, options, required, position), as the fields the add-location
 * form shows.
 */
public abstract class PropertyDbHelper extends BaseDbHelper {

    public PropertyDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Every property, by position.
     */
    public PropertyField[] getProperties() {
        List<PropertyField> list = new ArrayList<PropertyField>();
        // Ordered by ascending position, which is the order the fields come out in.
        Cursor c = getReadableDatabase().query("properties", null, null, null, null, null, "position");
        try {
            while (c.moveToNext()) list.add(read(c));
        } finally {
            c.close();
        }
        return list.toArray(new PropertyField[list.size()]);
    }

    /**
     * The property with the id, or null.
     */
    public PropertyField getProperty(long propertyId) {
        Cursor c = query("properties", null, "_id = ?", new String[]{Long.toString(propertyId)});
        try {
            return c.moveToFirst() ? read(c) : null;
        } finally {
            c.close();
        }
    }

    private static PropertyField read(Cursor c) {
        int type = c.getInt(c.getColumnIndexOrThrow("type"));
        // Columns that may be NULL go through getStringColumn. The sixth argument is true only for
        // types 2 and 3, and the options are passed on as the stored text.
        PropertyField p = new PropertyField(c.getLong(c.getColumnIndexOrThrow("_id")), getStringColumn(c, "label"),
                getStringColumn(c, "hint"), c.getInt(c.getColumnIndexOrThrow("position")), type, type == 2 || type == 3,
                null, null, getStringColumn(c, "options"), false);
        // typeCode, key and required are set after construction, and a NULL required reads as
        // false.
        p.typeCode = getStringColumn(c, "type_code");
        p.key = getStringColumn(c, "key");
        p.required = getBooleanColumn(c, "required", false);
        return p;
    }
}

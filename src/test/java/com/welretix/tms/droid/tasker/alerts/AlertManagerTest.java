package com.welretix.tms.droid.tasker.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;

import com.welretix.tms.droid.tasker.TaskerApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import app.base.LocationPermissionActivity;
import app.tabs.ui.TabManagerView;
import lib.shared.data.db.Database;

@RunWith(RobolectricTestRunner.class)
public class AlertManagerTest {

    /** The alerts tab's badge text, or null while it shows none. */
    static String badge(TabManagerView tabs) {
        Object button = ReflectionHelpers.getField(ReflectionHelpers.getField(tabs, "notificationsTab"), "badgeButton");
        return button == null ? null : (String) ReflectionHelpers.getField(button, "badgeText");
    }

    static void store(long id, int read) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("title", "alert " + id);
        values.put("time", System.currentTimeMillis());
        values.put("read", read);
        TaskerApp.getInstance().getFlowStore().getDatabase().insert("alerts", values);
    }

    @Test
    public void badgeFollowsTheUnreadCountOnEachResume() {
        store(1, 0);
        store(2, 0);
        store(3, 1);
        LocationPermissionActivity screen = Robolectric.buildActivity(LocationPermissionActivity.class).setup().get();
        AlertManager manager = new AlertManager();
        manager.bindTabs(screen.tabs);
        assertEquals("2", badge(screen.tabs));

        Database db = TaskerApp.getInstance().getFlowStore().getDatabase();
        ContentValues read = new ContentValues();
        read.put("read", 1);
        db.update("alerts", read, "_id = ?", "1");
        manager.onActivityResume(screen);
        assertEquals("1", badge(screen.tabs));

        db.update("alerts", read, null);
        manager.onActivityResume(screen);
        assertNull(badge(screen.tabs));
        // A screen without tabs is left alone.
        manager.bindTabs(null);
        manager.onActivityResume(screen);
    }
}

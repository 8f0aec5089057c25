/*
 * Reads every row of the alerts table into a cursor sorted by time, newest first, and backs a
 * RecyclerView adapter with it. Binding a row moves the shared cursor to that row's position.
 * Tapping a row writes read = 1, queries again, rebinds the tab badge and shows the alert in a
 * help dialog. The cursor is replaced rather than refreshed in place, and it is closed on destroy.
 */
package com.welretix.tms.droid.tasker.alerts;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welretix.tms.droid.tasker.BaseDrawerActivity;
import com.welretix.tms.droid.tasker.LayoutRes;
import com.welretix.tms.droid.tasker.StringIds;
import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.ViewIds;
import com.welretix.tms.droid.tasker.popups.HelpDialog;

import lib.shared.data.db.Database;

/**
 * The alerts tab's screen: the user's alerts that sync stores, newest first, each with how long ago
 * it came, the unread ones in bold. Opening one shows its text and marks it read.
 */
public class AlertsActivity extends BaseDrawerActivity {

    private Database database;
    /**
     * Replaced on each load. getItemCount reads it, so it must be loaded before the list's first
     * layout, which is why onCreate ends with load.
     */
    private Cursor alerts;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(StringIds.alerts_alerts_title);
        setContentView(LayoutRes.alerts_screen);
        database = TaskerApp.getInstance().getFlowStore().getDatabase();
        RecyclerView list = findViewById(ViewIds.alertsRecyclerView);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemCount() {
                return alerts.getCount();
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(getLayoutInflater().inflate(LayoutRes.alert_list_item, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                alerts.moveToPosition(position);
                // The column indexes follow load's projection: 0 _id, 1 title, 2 text, 3 time, 4
                // read.
                final long id = alerts.getLong(0);
                final String title = alerts.getString(1), text = alerts.getString(2);
                TextView titleView = holder.itemView.findViewById(ViewIds.alertItemTitle);
                titleView.setText(title);
                // A read value of 0 means unread, so the title is drawn bold.
                titleView.setTypeface(null, alerts.getInt(4) == 0 ? Typeface.BOLD : Typeface.NORMAL);
                ((TextView) holder.itemView.findViewById(ViewIds.alertItemInterval))
                        .setText(AlertTimeFormatter.formatElapsed(AlertsActivity.this, alerts.getLong(3)));
                // id, title and text are copied into finals at bind time, because by the time of
                // the click the shared cursor will have moved to another row.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        open(id, title, text);
                    }
                });
            }
        });
        load();
    }

    private void load() {
        if (alerts != null) {
            // The old cursor is closed before the new query replaces it.
            alerts.close();
        }
        alerts = database.getReadableDatabase().query("alerts", new String[] {"_id", "title", "text", "time", "read"},
                null, null, null, null, "time DESC");
        // The whole list rebinds, so a row that has just been read loses its bold.
        adapter.notifyDataSetChanged();
    }

    private void open(long id, String title, String text) {
        ContentValues values = new ContentValues();
        values.put("read", 1);
        database.update("alerts", values, "_id = ?", Long.toString(id));
        // Reloads after the update so that the tapped row shows as read.
        load();
        // Binding the inherited tab bar again makes AlertManager recount unread rows and lower the
        // badge.
        if (alertsManager != null) {
            alertsManager.bindTabs(tabs);
        }
        HelpDialog.showWithTitle(this, title, text);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        alerts.close();
    }
}

/*
 * A started service hands each start to one shared single-thread executor, so runs never overlap
 * and later starts queue behind the current one. A run works out the chosen grower ids, trims the
 * stored images to those growers, then asks the sync URL for the image list and fetches each
 * missing file from the gis service URL, writing it under the images directory and saving its row.
 * Every run ends with stopSelf for its own start id, whether it succeeded or failed.
 */
package com.welretix.tms.droid.tasker.gis.layers;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Base64;

import app.util.Logger;

import com.welretix.droid.settings.ServerSettings;
import com.welretix.tms.droid.tasker.StringIds;
import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.alerts.LogTags;
import com.welretix.tms.droid.tasker.gis.GrowerSelectionPrefs;
import com.welretix.tms.droid.tasker.gis.model.GisRepository;
import com.welretix.tms.droid.tasker.gis.model.Grower;
import com.welretix.tms.droid.tasker.settings.SettingsActivity2;

import lib.common.utils.net.ApiClient;
import lib.common.utils.net.BaseRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the map layer images on the device in step with the auto-download settings
 * (GrowerSelectionPrefs), one run at a time in the background: it deletes the images of the growers
 * that are not chosen (all of them while auto-download is off) and downloads the chosen growers'
 * images that the device lacks. The server lists the images in the sync download of the kind
 * "images"; each file comes from the images URL.
 */
public class MapLayerImagesDownloadService extends Service {

    /**
     * Static, so every service instance feeds the same queue; with one thread two downloads never
     * write files at the same time.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void startDownload(Context context) {
        context.startService(new Intent(context, MapLayerImagesDownloadService.class));
    }

    /**
     * At the start of the map: downloads what the chosen growers lack, unless auto-download is off or
     * the download waits for Wi-Fi.
     */
    public static void ensureScheduled(Context context) {
        // Reads the settings screen's preferences file, named after its class; a missing key
        // counts as not waiting.
        boolean waitsForWifi = context.getSharedPreferences(SettingsActivity2.class.getName(), MODE_PRIVATE)
                .getBoolean("runWifiBroadcaster", false);
        if (new GrowerSelectionPrefs(context).isAutoDownloadEnabled() && !waitsForWifi) {
            startDownload(context);
        }
    }

    /**
     * Ends the wait for Wi-Fi (the device moved from mobile data to Wi-Fi): the download runs now.
     */
    public static void stopWifiDownload(Context context) {
        startDownload(context);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download();
                } catch (IOException | JSONException e) {
                    Logger.warn(LogTags.SYNC, "Map layer images not downloaded", e);
                } finally {
                    // stopSelf with this start id stops the service only when no newer start has
                    // arrived, so a queued run is not cut short; it runs after exceptions too.
                    stopSelf(startId);
                }
            }
        });
        // If the process dies, the system does not restart the service; the next ensureScheduled
        // or startDownload starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void download() throws IOException, JSONException {
        TaskerApp app = (TaskerApp) getApplication();
        GisRepository repository = (GisRepository) app.getRepository();
        GrowerSelectionPrefs prefs = new GrowerSelectionPrefs(this);
        Set<Long> growerIds = new HashSet<Long>();
        if (prefs.isAutoDownloadEnabled()) {
            Grower[] all = repository.getGrowers();
            // With all growers selected the ids come from the repository; a null array there
            // counts as no growers.
            Collection<Grower> chosen = !prefs.isAllGrowersSelected() ? prefs.getSelectedGrowers()
                    : Arrays.asList(all == null ? new Grower[0] : all);
            for (Grower grower : chosen) {
                growerIds.add(grower.id);
            }
        }
        // Runs before the empty check, so the trim also happens when auto-download is off or no
        // grower is chosen.
        repository.keepImages(growerIds);
        // Nothing to fetch, so no request is sent.
        if (growerIds.isEmpty()) {
            return;
        }
        BaseRequest list = request(ServerSettings.getInstance().getUrl(StringIds.pref_url_data_sync_id));
        list.addParam("action", "download");
        list.addParam("kind", "images");
        JSONArray rows = send(list).getJSONArray("rows");
        File dir = GisRepository.getImagesDir(this);
        // The result of mkdirs is not checked; a directory that cannot be made shows up as
        // FileOutputStream throwing, which ends the run.
        dir.mkdirs();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            long id = row.getLong("id");
            // Rows of other growers, or whose id already has a stored image, are skipped, so a
            // rerun fetches only what is new.
            if (!growerIds.contains(row.getLong("grower_id")) || repository.hasImage(id)) {
                continue;
            }
            BaseRequest image = request(ServerSettings.getInstance().getUrl(StringIds.pref_url_gis_service_id));
            image.addParam("name", row.getString("file"));
            // The row id prefixes the file name, so two rows naming the same file get separate
            // files, e.g. 17-a.png and 18-a.png.
            File file = new File(dir, id + "-" + row.getString("file"));
            FileOutputStream out = new FileOutputStream(file);
            try {
                // The file arrives base64-encoded in data; close in finally runs even when the
                // request or decode fails, and that exception ends the whole run before saveImage.
                out.write(Base64.decode(send(image).getString("data"), Base64.DEFAULT));
            } finally {
                out.close();
            }
            // The row is saved only after its file is written, so a failed download leaves no
            // image record.
            ContentValues values = new ContentValues();
            values.put("_id", id);
            values.put("path", file.getPath());
            String[] columns = {"grower_id", "type", "type_name", "date", "south", "west", "north", "east", "value"};
            for (String column : columns) {
                // JSON nulls are stored as null rather than the text "null"; every other value,
                // numbers included, is stored as its string form.
                values.put(column, row.isNull(column) ? null : row.getString(column));
            }
            repository.saveImage(values);
        }
    }

    private BaseRequest request(String url) {
        BaseRequest request = new BaseRequest(url);
        // Every request carries the user's name and password as the un and pw parameters.
        request.addParam("un", ((TaskerApp) getApplication()).getServices().getUserName());
        request.addParam("pw", ((TaskerApp) getApplication()).getServices().getUserPassword());
        return request;
    }

    private static JSONObject send(BaseRequest request) throws IOException, JSONException {
        JSONObject answer = new JSONObject(ApiClient.post(request.getUrl(), request.toString()));
        // A missing or false success flag becomes an IOException with the server's error text
        // (empty when absent), so server refusals are handled like network failures.
        if (!answer.optBoolean("success")) {
            throw new IOException(answer.optString("error"));
        }
        return answer;
    }
}

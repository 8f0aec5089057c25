/*
 * Robolectric tests for MapLayersActivity, the screen that switches automatic download of map
 * layer images on and picks the growers to download for. Choices stay on the screen until back is
 * pressed. A dialog then asks for confirmation, and only after it are GrowerSelectionPrefs
 * written, the app flag set and MapLayerImagesDownloadService started. setUp stores three growers.
 * The helpers idle the main looper after each action and lay out the list at a fixed size so every
 * row has a view holder to read or click.
 */
package com.welretix.tms.droid.tasker.gis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welretix.tms.droid.tasker.StringIds;
import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.ViewIds;
import com.welretix.tms.droid.tasker.gis.layers.MapLayerImagesDownloadService;
import com.welretix.tms.droid.tasker.gis.model.GisRepository;
import com.welretix.tms.droid.tasker.gis.model.Grower;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.base.Shown;

@RunWith(RobolectricTestRunner.class)
public class MapLayersActivityTest {

    private TaskerApp app;
    private MapLayersActivity screen;

    @Before
    public void setUp() throws Exception {
        // Three growers are stored. Two names start with a capital and one with a lower-case
        // letter, which the sort test relies on.
        app = TaskerApp.getInstance();
        ((GisRepository) app.getRepository()).replaceAll("growers", new JSONArray(
                "[{\"id\":11,\"name\":\"De Vries Farms\"},{\"id\":12,\"name\":\"Greenfield BV\"},{\"id\":13,\"name\":\"alpha Agro\"}]"));
    }

    private void open() {
        // Each test opens its own instance after setting any preferences it needs, because the
        // screen reads them on start.
        screen = Robolectric.buildActivity(MapLayersActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        Shown.click(screen.findViewById(id));
        idle();
    }

    private RecyclerView list() {
        return screen.findViewById(ViewIds.itemsView);
    }

    /** The rows shown: the header first, then the growers, each as its label and check state. */
    private List<String> rows() {
        RecyclerView list = list();
        // An exact 480 by 2000 size is enough to bind all four rows, so
        // findViewHolderForAdapterPosition returns a holder for each of them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Every row, the header included, is a CheckBox. Its text and checked state are all
            // this helper reads.
            CheckBox row = (CheckBox) list.findViewHolderForAdapterPosition(i).itemView;
            rows.add((row.isChecked() ? "+" : "-") + row.getText());
        }
        return rows;
    }

    private void clickRow(int position) {
        // Called only for its layout side effect, so the holder at position exists before the
        // click.
        rows();
        Shown.click(list().findViewHolderForAdapterPosition(position).itemView);
        idle();
    }

    private void search(String text) {
        // The search field is the first child of this layout.
        RelativeLayout box = screen.findViewById(ViewIds.main_searchable_selection_view);
        ((EditText) box.getChildAt(0)).setText(text);
        idle();
    }

    private String dialogText(int id) {
        // Reads from the most recent dialog, so it must be called after the dialog it means has
        // been shown.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void theSwitchAndTheChosenGrowersAreSavedOnLeavingAfterTheConfirm() throws Exception {
        File dir = GisRepository.getImagesDir(app);
        dir.mkdirs();
        // Sets the file length without writing data. 1572864 bytes is 1.5 × 1048576, which the
        // size text shows as "1.50Mb".
        new RandomAccessFile(new File(dir, "1-a.png"), "rw").setLength(1572864);
        open();
        // Auto-download starts off, so the settings below the switch are hidden.
        assertEquals(View.GONE, screen.findViewById(ViewIds.main_content).getVisibility());

        click(ViewIds.enable_switch);
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.main_content).getVisibility());
        assertEquals("1.50Mb", ((TextView) screen.findViewById(ViewIds.sizeText)).getText().toString());
        click(ViewIds.selected_growers_selection);
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.selection_content).getVisibility());

        // "GREEN" matches one grower, ignoring case. Row 0 is the select-all header, so the click
        // selects only the grower shown, id 12.
        search("GREEN");
        clickRow(0);
        // The selection changed, so back opens the change confirmation instead of finishing.
        screen.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(StringIds.auto_download_config_confirm_text_change),
                dialogText(ViewIds.tf_dialog_body));
        // Confirming is the step that saves. Everything asserted below is read back after it.
        Shown.click(dialog.findViewById(ViewIds.bt_complete));
        idle();

        GrowerSelectionPrefs prefs = new GrowerSelectionPrefs(app);
        assertTrue(prefs.isAutoDownloadEnabled());
        assertFalse(prefs.isAllGrowersSelected());
        // Only id 12 is saved, and isAllGrowersSelected is false, even though the header was the
        // row clicked.
        assertEquals(Collections.singleton(new Grower(12, null)), prefs.getSelectedGrowers());
        assertTrue(app.isOfflineMapLayersEnabled());
        // Saving also starts the download service.
        assertEquals(MapLayerImagesDownloadService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anEmptySelectionIsRefusedAndLeavingThenSavesNothing() {
        open();
        click(ViewIds.enable_switch);
        click(ViewIds.selected_growers_selection);
        screen.onBackPressed();
        assertEquals(app.getString(StringIds.pref_error), dialogText(ViewIds.tv_dialog_title));
        assertEquals(app.getString(StringIds.auto_download_config_no_growers_Selected),
                dialogText(ViewIds.tf_dialog_body));
        // Cancel stays on the screen; confirm leaves without saving.
        Shown.click(ShadowDialog.getLatestDialog().findViewById(ViewIds.cancel));
        // Cancel dismisses the dialog and keeps the screen open.
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        // Confirming this dialog finishes the screen. The preference stays off and no service is
        // started.
        Shown.click(ShadowDialog.getLatestDialog().findViewById(ViewIds.bt_complete));
        assertTrue(screen.isFinishing());
        assertFalse(new GrowerSelectionPrefs(app).isAutoDownloadEnabled());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void searchAndSelectAllTouchOnlyTheGrowersShown() {
        new GrowerSelectionPrefs(app).setAutoDownloadEnabled(true);
        // Grower 13 is saved as selected before the screen opens, so it shows checked.
        new GrowerSelectionPrefs(app).setSelectedGrowers(Collections.singleton(new Grower(13, null)), false);
        open();
        // Sorted by name, capitals first; the saved grower is selected.
        String all = app.getString(StringIds.select_all_highlighted_growers);
        // The order follows plain string comparison, where capitals come before lower case, so the
        // lower-case name is last.
        assertEquals(List.of("-" + all, "-De Vries Farms", "-Greenfield BV", "+alpha Agro"), rows());

        // "v" matches two growers ignoring case. Clicking the header checks both, and clicking it
        // again unchecks them.
        search("v");
        clickRow(0);
        assertEquals(List.of("+" + all, "+De Vries Farms", "+Greenfield BV"), rows());
        clickRow(0);
        assertEquals(List.of("-" + all, "-De Vries Farms", "-Greenfield BV"), rows());

        search("");
        // With the filter cleared, the grower hidden by the search keeps its check, so select-all
        // only changed the rows that were shown.
        assertEquals(List.of("-" + all, "-De Vries Farms", "-Greenfield BV", "+alpha Agro"), rows());
        // Nothing changed, so leaving asks nothing.
        screen.onBackPressed();
        // The state matches what was saved before, so back finishes at once and no dialog is
        // shown.
        assertTrue(screen.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }
}

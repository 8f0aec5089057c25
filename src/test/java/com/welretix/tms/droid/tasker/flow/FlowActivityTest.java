/*
 * Drives the form flow screen with templates read from the stub server's files. Each test prepares
 * the templates, opens a flow the way the app does, then acts on the engine's current screen by
 * field tag or command id. After each action it idles the main looper so posted work completes.
 * The tests cover required-field refusal, sending with a German decimal comma, cancel and back
 * questions, an unknown flow falling back to the root menu, and photo and barcode results filling
 * their fields. Static helpers are shared with other tests.
 */
package com.welretix.tms.droid.tasker.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welretix.droid.settings.ServerSettings;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.welretix.tms.droid.tasker.R;
import com.welretix.tms.droid.tasker.StringIds;
import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.ViewIds;
import com.welretix.tms.droid.tasker.flow.SendStatusFlags.FlowState;
import com.welretix.tms.droid.tasker.flow.engine.FlowEngine;
import com.welretix.tms.droid.tasker.flow.view.FlowScreenView;
import com.welretix.tms.droid.tasker.flow.view.FlowView;
import com.welretix.tms.droid.tasker.reports.ReportsActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Locale;

import app.base.Shown;
import app.core.flow.client.navigation.FlowNode;
import app.resource.StringResources;
import lib.common.model.ref.FlowRef;
import lib.common.utils.net.ApiClient;
import platform.api.data.JsonOptions;
import platform.api.data.JsonParser;
import platform.api.data.JsonReader;
import platform.api.data.entity.JsonObject;
import server.StubServer;
import utils.mobile.integrations.camera.CameraActivity;

/** Flows from the stand-in's form templates. */
@RunWith(RobolectricTestRunner.class)
public class FlowActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set once before each test and shared by all the helpers below.
     */
    private TaskerApp app;
    /**
     * The controller is kept so tests can pause and resume the flow screen after it is started.
     */
    private ActivityController<FlowActivity> controller;
    private FlowActivity activity;

    /** Stores the stand-in's form templates as the sync does, and prepares the flow engine. */
    @Before
    public void setUp() throws Exception {
        app = prepareTemplates();
    }

    /**
     * Public and static so other tests can prepare the same templates.
     */
    public static TaskerApp prepareTemplates() throws Exception {
        // Makes every AsyncTask run at once on the calling thread, so template and flow work
        // finishes before the next line.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TaskerApp app = (TaskerApp) RuntimeEnvironment.getApplication();
        for (String row : Files.readAllLines(Paths.get("stubs/server/templates.tsv"))) {
            String[] cells = row.split("\t");
            // Only rows with exactly three tab-separated cells whose third cell is a JSON object
            // are stored, under the name in the second cell. Headers and other rows are skipped.
            if (cells.length == 3 && cells[2].startsWith("{")) app.getFlowStore().saveTemplate(cells[1], cells[2]);
        }
        // Template reads are cached, and a miss is cached too. Clearing the cache lets the
        // templates saved above be found.
        app.getFlowStore().clearCache();
        app.prepareFlow();
        return app;
    }

    /** Opens the flow the way the reports list does, and starts the flow screen. */
    private void open(String ref) {
        Activity from = Robolectric.setupActivity(Activity.class);
        // The starting screen only records the intent to open the flow. The flow activity is built
        // from that intent in start.
        app.openFlowNode(new FlowNode(new FlowRef(ref)), from);
        start(from);
    }

    private void start(Activity from) {
        // Reads and consumes the intent that the previous step started. setup runs the activity
        // through create, start and resume.
        controller = Robolectric.buildActivity(FlowActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        activity = controller.get();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static FlowScreenView screen() {
        // The navigator must be a FlowEngine for this cast, and the current screen must be a
        // FlowScreenView.
        return (FlowScreenView) ((FlowEngine) TaskerApp.getInstance().getFlowNavigator()).getCurrentScreen();
    }

    /** Types the text into the field, key by key as the keyboard does. */
    private void type(String field, String text) {
        ((EditText) screen().findViewWithTag(field)).getText().append(text);
    }

    private void click(View view) {
        Shown.click(view);
        // Idling after every click lets the flow engine's posted screen changes happen before the
        // next check.
        idle();
    }

    private void command(int id) {
        // Command buttons are found on the current screen by command id, such as
        // FlowEngine.CMD_NEXT.
        click(screen().findViewById(id));
    }

    /** The texts of the latest dialog. */
    static String dialogText() {
        StringBuilder text = new StringBuilder();
        // Walks the dialog's whole view tree, so both message and button labels end up in the
        // result, one per line.
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView) text.append(((TextView) view).getText()).append('\n');
        // Depth-first: a view group's own text is added before its children's, so the texts come
        // in layout order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
    }

    /** Answers the latest dialog with its positive or negative button. */
    static void answer(boolean yes) {
        // bt_complete is the confirming button and cancel the refusing one, as in the logout
        // dialog.
        Shown.click(ShadowDialog.getLatestDialog().findViewById(yes ? ViewIds.bt_complete : ViewIds.cancel));
        idle();
    }

    @Test
    public void formFromTheStandInsTemplatesIsFilledRefusedWhileRequiredEmptyAndSent() throws Exception {
        // The server runs on a free port and writes what it receives into the temporary folder,
        // where the test reads the sent flow back.
        StubServer server = new StubServer(0, new File("stubs/server"), folder.getRoot()).start();
        Locale locale = Locale.getDefault();
        // The German locale makes the comma the decimal separator in the form. The previous locale
        // is restored in the finally block.
        Locale.setDefault(Locale.GERMANY);
        try {
            String base = "http://localhost:" + server.getPort() + "/";
            ServerSettings.getInstance().putString(StringIds.pref_url_base_id, base);
            JsonObject login = (JsonObject) new JsonParser(new JsonReader(new JsonOptions()))
                    .parse(ApiClient.post(base + "login", "action=login&un=anna&pw=field2024"));
            ServerSettings.getInstance().putString(StringResources.pref_user_data, login.getValue("user").toString());
            // Emptying the templates means the sync must fetch them from the server, not use the
            // files stored in setUp.
            app.getFlowStore().getDatabase().delete("templates", null);
            app.getFlowSyncer().sync();
            await();
            // Restarting after the sync makes the app use the templates it just fetched.
            app.restart();

            // The "+" tab of a drawer screen opens the root menu.
            ReportsActivity drawerScreen = Robolectric.setupActivity(ReportsActivity.class);
            // This click only records the flow to start. start then builds the flow screen from
            // the intent the drawer screen sent.
            app.onAddButtonClicked();
            start(drawerScreen);
            assertEquals("sRoot", activity.getCurrentScreenName());
            ListView menu = (ListView) screen().getChildAt(0);
            // The root menu offers two flows, and the first is the scouting form.
            assertEquals(2, menu.getAdapter().getCount());
            Shown.clickItem(menu, 0);
            idle();
            assertEquals("fScouting", activity.getCurrentScreenName());

            command(FlowEngine.CMD_NEXT);
            // Moving on with the required Plot field empty shows a refusal dialog and keeps the
            // form on its first layout, layout 0.
            assertTrue(dialogText(), dialogText().contains("Please fill in Plot."));
            assertEquals(0, screen().getLayoutId());

            type("plot", "A1");
            // Typed with a comma, as a German user would.
            type("count", "12,5");
            command(FlowEngine.CMD_NEXT);
            assertEquals(1, screen().getLayoutId());
            command(FlowEngine.CMD_SEND);
            // Sending closes the form and returns to the root menu. The upload then runs in the
            // syncer, so the test waits for it.
            assertEquals("sRoot", activity.getCurrentScreenName());
            await();

            assertEquals(1, app.getFlowStore().countFlows(FlowState.SENT));
            // The server stores each received flow as a file under the user's flows folder.
            // Exactly one must be there.
            File[] sent = new File(folder.getRoot(), "anna/flows").listFiles();
            assertEquals(1, sent.length);
            JSONObject values = new JSONObject(new String(Files.readAllBytes(sent[0].toPath()))).getJSONObject("values");
            assertEquals("A1", values.getString("plot"));
            // The German decimal comma reaches the server as a point.
            assertEquals("12.5", values.getString("count"));
        } finally {
            Locale.setDefault(locale);
            server.stop();
        }
    }

    private void await() throws InterruptedException {
        // Same bounded wait as in the alerts test: up to 500 rounds of 20 ms, then the main looper
        // runs its posted work.
        for (int i = 0; i < 500 && app.getFlowSyncer().isRunning(); i++) Thread.sleep(20);
        idle();
    }

    @Test
    public void cancelAsksFirstAndBackOnALaterScreenClearsIt() {
        open(".def.fScouting");
        // A sync's restart waits while the form is open.
        Object engine = app.getFlowNavigator();
        // A restart requested while a form is open is only recorded. The engine object stays the
        // same until the form closes.
        app.restart();
        assertTrue(app.getFlowState().restartRequested);
        assertSame(engine, app.getFlowNavigator());

        activity.onBackPressed();
        // On the first screen, back asks whether to cancel the whole flow. Refusing keeps the form
        // open.
        assertTrue(dialogText().contains(activity.getString(R.string.question_cancelFlow)));
        answer(false);
        assertEquals("fScouting", activity.getCurrentScreenName());

        type("plot", "A1");
        type("count", "12");
        command(FlowEngine.CMD_NEXT);
        ((FlowEngine) app.getFlowNavigator()).target("photo").accept(new File("/x.jpg"));
        activity.onBackPressed();
        // On a later screen, back asks whether to clear that screen instead of the whole flow.
        assertTrue(dialogText().contains(activity.getString(R.string.question_cancelScreen)));
        answer(true);
        // Confirming goes back to the first layout with the values typed there kept.
        assertEquals(0, screen().getLayoutId());
        assertEquals("A1", ((EditText) screen().findViewWithTag("plot")).getText().toString());
        // The count is compared as a number, so the format the field uses to show it does not
        // matter.
        assertEquals(12, Double.parseDouble(text("count")), 0);
        command(FlowEngine.CMD_NEXT);
        // Clearing the later screen dropped the photo set on it, so the field is empty when the
        // user comes back.
        assertEquals("", ((TextView) screen().findViewWithTag("photo")).getText().toString());

        command(FlowEngine.CMD_CANCEL);
        answer(true);
        assertTrue(activity.isFinishing());
        // Cancelling a confirmed flow finishes the screen and stores nothing waiting to be sent.
        assertEquals(0, app.getFlowStore().countFlows(FlowState.NOT_SENT));
    }

    @Test
    public void unknownFlowOffersTheRootMenuAndNestedEntriesFormTheContextMenu() {
        open(".def.nothing");
        // A flow name with no template leads to an error dialog. Confirming it opens the root
        // menu.
        assertTrue(dialogText().contains(activity.getString(R.string.err_failedToStartLastFlow)));
        answer(true);
        assertEquals("sRoot", activity.getCurrentScreenName());

        FlowView menu = (FlowView) screen().getChildAt(0);
        assertTrue(menu.getFlowList().hasContextMenu());
        ContextMenu context = new ContextMenuBuilder(activity);
        // The menu list offers a context menu, and its one entry is a nested flow, which opens the
        // trap form.
        activity.onCreateContextMenu(context, menu, new AdapterView.AdapterContextMenuInfo(null, 0, 0));
        assertEquals(1, context.size());
        activity.onContextItemSelected(context.getItem(0));
        idle();
        assertEquals("fTrap", activity.getCurrentScreenName());
        activity.onBackPressed();
        // Back from the nested form asks first. Confirming returns to the root menu.
        answer(true);
        assertEquals("sRoot", activity.getCurrentScreenName());
        activity.onBackPressed();
        // Back on the root menu finishes the screen without a question.
        assertTrue(activity.isFinishing());
    }

    private View button(int title) {
        ArrayList<View> found = new ArrayList<>();
        // Matches views by their visible text, which is why labels are looked up through string
        // resources.
        screen().findViewsWithText(found, activity.getString(title), View.FIND_VIEWS_WITH_TEXT);
        // Other views with the same text are skipped. The first Button wins, and null means there
        // is none.
        for (View view : found) if (view instanceof Button) return view;
        return null;
    }

    private String text(String field) {
        return ((TextView) screen().findViewWithTag(field)).getText().toString();
    }

    @Test
    public void photosFromTheGalleryAndTheCameraAndAScannedCodeFillTheirFields() throws Exception {
        // The user can grant only what the manifest asks for.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The photo field is on the second layout, so Plot is filled to get past the required
        // check.
        open(".def.fScouting");
        type("plot", "A1");
        command(FlowEngine.CMD_NEXT);

        click(button(StringIds.action_gallery_title));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The gallery button starts a chooser, and the actual picker request is wrapped inside it.
        Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/jpeg", picker.getType());
        Uri picked = Uri.parse("content://media/picked/1");
        // The picked content reads as the four bytes of "jpeg". The check below finds those same
        // bytes in the stored photo file.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream("jpeg".getBytes()));
        // Delivering the result for the chooser intent lets the screen handle it as the gallery's
        // answer.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));

        click(button(StringIds.action_camera_title));
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), capture.getComponent().getClassName());
        // The camera is given the file path to write to, and its result carries no data. The field
        // then uses this path.
        String shot = capture.getStringExtra("imageFilePath");
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);

        // The field lists photo paths joined by ";" in the order they were added. The gallery
        // picture is copied to a local file first.
        String[] photos = text("photo").split(";");
        assertEquals("jpeg", new String(Files.readAllBytes(Paths.get(photos[0]))));
        assertEquals(shot, photos[1]);
        command(FlowEngine.CMD_SEND);
        // Both photos are stored as images waiting to be sent together with the form.
        assertEquals(2, app.getFlowStore().countImages(FlowState.NOT_SENT));

        open(".def.fTrap");
        click(button(StringIds.btn_scan_barcode));
        Intent scan = shadowOf(activity).getNextStartedActivity();
        // The scanner's answer arrives in the SCAN_RESULT extra of the result intent.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "TR-42"));
        // The code field is checked after a pause and resume of the flow screen.
        controller.pause().resume();
        assertEquals("TR-42", text("code"));
    }
}

// Part of the server stand-in (see StubServer): the sync endpoint. The app posts un and pw (the
// session key it got at login) and either action=download with a kind (growers, regions, plots,
// crop_seasons, location_types, properties, paths, tasks, templates, alerts), answered with the rows of
// <kind>.tsv that belong to the user, or action=flow, image or item to upload what it holds, kept
// under <storeDir>/<user>/. A dDone item marks its tasks done, so they are no longer sent; a dReport
// item (the task report of a task's form) keeps the task's forms done, sent from then on.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SyncHandler implements HttpHandler {

    private static final Pattern ACTIVITY_ID = Pattern.compile("\"activity_id\":(\\d+)");
    private static final Pattern FORMS_DONE = Pattern.compile("\"activity_forms_completed_count\":(\\d+)");

    private final StubServer server;

    SyncHandler(StubServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = StubServer.readForm(exchange);
        String login = params.get("un");
        String[] user = server.accounts.bySession(login, params.get("pw"));
        if (user == null) {
            StubServer.send(exchange, 200, StubServer.error("LOGIN_EXPIRED", true));
            return;
        }
        String rights;
        try {
            rights = server.accounts.rightsError(user, new Date());
        } catch (java.text.ParseException e) {
            throw new IOException(e);
        }
        if (rights != null) {
            StubServer.send(exchange, 200, StubServer.error("NO_ACCESS_RIGHTS", true));
            return;
        }
        File userDir = new File(server.storeDir, user[Accounts.LOGIN]);
        String action = params.get("action");
        if ("download".equals(action)) {
            StubServer.send(exchange, 200, rows(params.get("kind"), user[Accounts.LOGIN], done(userDir), formsDone(userDir)));
            return;
        }
        if (!"flow".equals(action) && !"image".equals(action) && !"item".equals(action)) {
            StubServer.send(exchange, 200, StubServer.error("Unknown action: " + action, false));
            return;
        }
        File dir = new File(userDir, action + "s");
        dir.mkdirs();
        String name = System.currentTimeMillis() + "-" + String.valueOf(params.get("name")).replaceAll("[^A-Za-z0-9._-]", "_");
        byte[] data = "image".equals(action) ? java.util.Base64.getDecoder().decode(params.get("data"))
                : params.get("data").getBytes(StandardCharsets.UTF_8);
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(data);
        }
        if ("dDone".equals(params.get("name"))) {
            Matcher m = ACTIVITY_ID.matcher(params.get("data"));
            try (FileOutputStream out = new FileOutputStream(new File(userDir, "done.txt"), true)) {
                while (m.find()) {
                    out.write((m.group(1) + "\n").getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        Matcher id = ACTIVITY_ID.matcher(params.get("data")), forms = FORMS_DONE.matcher(params.get("data"));
        if ("dReport".equals(params.get("name")) && id.find() && forms.find()) {
            try (FileOutputStream out = new FileOutputStream(new File(userDir, "forms_done.txt"), true)) {
                out.write((id.group(1) + "\t" + forms.group(1) + "\n").getBytes(StandardCharsets.UTF_8));
            }
        }
        StubServer.send(exchange, 200, "{\"success\":true}");
    }

    /** Ids of the tasks the user reported done. */
    private static Set<String> done(File userDir) throws IOException {
        File file = new File(userDir, "done.txt");
        return file.exists() ? new HashSet<>(Files.readAllLines(file.toPath())) : new HashSet<String>();
    }

    /** The forms done of each task the user reported a form of, by task id; the last report counts. */
    private static Map<String, String> formsDone(File userDir) throws IOException {
        Map<String, String> forms = new HashMap<>();
        File file = new File(userDir, "forms_done.txt");
        for (String line : file.exists() ? Files.readAllLines(file.toPath()) : Collections.<String>emptyList()) {
            String[] cells = line.split("\t");
            forms.put(cells[0], cells[1]);
        }
        return forms;
    }

    /**
     * The rows of <kind>.tsv whose first column is the user's login or "*", as JSON objects keyed
     * by the column names of the file's first row; numbers go as numbers. Done tasks are left out, and
     * a task's forms_completed is the one its reports gave.
     */
    private String rows(String kind, String login, Set<String> done, Map<String, String> formsDone) throws IOException {
        if (kind == null || !kind.matches("[a-z_]+") || !new File(server.dataDir, kind + ".tsv").exists()) {
            return StubServer.error("Unknown kind: " + kind, false);
        }
        List<String[]> table = server.readTable(kind + ".tsv");
        String[] columns = table.get(0);
        StringBuilder json = new StringBuilder("{\"success\":true,\"rows\":[");
        String sep = "";
        for (String[] row : table.subList(1, table.size())) {
            if (!(row[0].equals(login) || row[0].equals("*")) || ("tasks".equals(kind) && done.contains(row[1]))) {
                continue;
            }
            json.append(sep).append('{');
            for (int i = 1; i < columns.length; i++) {
                String value = "forms_completed".equals(columns[i]) && formsDone.containsKey(row[1]) ? formsDone.get(row[1]) : row[i];
                json.append(i > 1 ? "," : "").append(StubServer.quote(columns[i])).append(':')
                        .append(value.isEmpty() ? "null" : value.matches("-?\\d+(\\.\\d+)?") ? value : StubServer.quote(value));
            }
            json.append('}');
            sep = ",";
        }
        return json.append("]}").toString();
    }
}

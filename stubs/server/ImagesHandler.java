// Part of the server stand-in (see StubServer): the map layer images endpoint. The app posts un and pw
// (the session key it got at login) and the name of an image file that images.tsv lists for the user
// (the sync download of the kind "images" lists them); the answer carries the file of the images
// folder, base64-encoded, as data.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;

class ImagesHandler implements HttpHandler {

    private final StubServer server;

    ImagesHandler(StubServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = StubServer.readForm(exchange);
        String login = params.get("un");
        if (server.accounts.bySession(login, params.get("pw")) == null) {
            StubServer.send(exchange, 200, StubServer.error("LOGIN_EXPIRED", true));
            return;
        }
        String name = params.get("name");
        for (String[] row : server.readTable("images.tsv")) {
            if ((row[0].equals(login) || row[0].equals("*")) && row[row.length - 1].equals(name)) {
                byte[] data = Files.readAllBytes(new File(new File(server.dataDir, "images"), name).toPath());
                StubServer.send(exchange, 200, "{\"success\":true,\"data\":" + StubServer.quote(Base64.getEncoder().encodeToString(data)) + "}");
                return;
            }
        }
        StubServer.send(exchange, 200, StubServer.error("Unknown image: " + name, false));
    }
}

// Part of the server stand-in (see StubServer): the log upload endpoint. The app posts its log in the
// logger's format: a header line DEVID##<user>##<password>## and one line LEVEL,time,tag,message##
// per entry. The lines are appended to <storeDir>/logs/<user>.log.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

class LogHandler implements HttpHandler {

    private final StubServer server;

    LogHandler(StubServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String text = new String(StubServer.readBody(exchange), StandardCharsets.UTF_8);
        String[] parts = text.split("\r\n", 2);
        String[] header = parts[0].split("##");
        if (!"DEVID".equals(header[0]) || header.length < 2) {
            StubServer.send(exchange, 400, "Missing DEVID header");
            return;
        }
        File dir = new File(server.storeDir, "logs");
        dir.mkdirs();
        String user = header[1].replaceAll("[^A-Za-z0-9._-]", "_");
        try (FileOutputStream out = new FileOutputStream(new File(dir, user + ".log"), true)) {
            out.write(parts.length > 1 ? parts[1].getBytes(StandardCharsets.UTF_8) : new byte[0]);
        }
        StubServer.send(exchange, 200, "{\"success\":true}");
    }
}

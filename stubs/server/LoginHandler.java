// Part of the server stand-in (see StubServer): the login endpoint. The app posts action=login with
// un, pw, lang, btadr and apver; the answer is the user with a session key and the config values of
// config.tsv, or the failure envelope with INVALID_USERNAME_PASSWORD or NO_ACCESS_RIGHTS.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

class LoginHandler implements HttpHandler {

    private final StubServer server;

    LoginHandler(StubServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = StubServer.readForm(exchange);
        if (!"login".equals(params.get("action"))) {
            StubServer.send(exchange, 200, StubServer.error("Unknown action: " + params.get("action"), false));
            return;
        }
        String login = params.get("un");
        String error;
        try {
            error = server.accounts.check(login, params.get("pw"), new Date());
        } catch (java.text.ParseException e) {
            throw new IOException(e);
        }
        if (error != null) {
            StubServer.send(exchange, 200, StubServer.error(error, true));
            return;
        }
        String[] u = server.accounts.get(login);
        StringBuilder json = new StringBuilder("{\"success\":true,\"user\":{\"tag\":\"user\"")
                .append(",\"login\":").append(StubServer.quote(u[Accounts.LOGIN]))
                .append(",\"password\":").append(StubServer.quote(server.accounts.openSession(login)))
                .append(",\"userId\":").append(u[Accounts.USER_ID])
                .append(",\"deviceId\":").append(StubServer.quote(u[Accounts.DEVICE_ID]))
                .append(",\"domain\":").append(StubServer.quote(u[Accounts.DOMAIN]))
                .append(",\"brandId\":").append(u[Accounts.BRAND_ID])
                .append(",\"companyId\":").append(u[Accounts.COMPANY_ID])
                .append("},\"config\":[");
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String sep = "";
        for (String[] row : server.readTable("config.tsv")) {
            // A value that starts with "/" is a path on this server.
            String value = row[1].startsWith("/") ? host + row[1] : row[1];
            json.append(sep).append("{\"tag\":\"dset\",\"name\":").append(StubServer.quote(row[0]))
                    .append(",\"value\":").append(StubServer.quote(value)).append('}');
            sep = ",";
        }
        StubServer.send(exchange, 200, json.append("]}").toString());
    }
}

// Stands in for the app's HTTPS backend under all its host names and both path keys: answers the
// endpoints from Store (by the path's last segment), serves the shop logo at /logo.png, and adds a
// trip for a city on POST /stub/add-delivery (form param cityId, optional type food|box), which
// the realtime server then announces.
package stubserver;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

public class Backend implements HttpHandler {

    final Store store;
    final Realtime realtime;

    Backend(Store store, Realtime realtime) {
        this.store = store;
        this.realtime = realtime;
    }

    void start(SSLContext ssl) throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host") + path);
            if (path.equals("/logo.png")) {
                send(exchange, 200, "image/png", Files.readAllBytes(Paths.get("stubs/server/logo.png")));
                return;
            }
            Map<String, String> params = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String answer = path.equals("/stub/add-delivery") ? addDelivery(params)
                    : store.answer(path.substring(path.lastIndexOf('/') + 1), params);
            if (answer == null) {
                send(exchange, 404, "text/plain; charset=utf-8", "no such endpoint".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    String addDelivery(Map<String, String> params) {
        ObjectNode out = Store.JSON.createObjectNode();
        try {
            Store.Delivery d = store.add(params.getOrDefault("cityId", ""), params.get("type"));
            out.put("Error", "false").put("deliveryId", d.id).put("type", d.type);
            System.out.println("added " + d.type + " delivery " + d.id + " in city " + d.cityId);
            realtime.announce(d.cityId);
        } catch (Store.Fail f) {
            out.put("Error", "true").put("ErrorMessage", f.getMessage());
        }
        return out.toString();
    }

    static Map<String, String> form(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

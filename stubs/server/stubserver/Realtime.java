// Stands in for the realtime trip-notification server (socket.io at realtime.example): broadcasts
// the "notification" event for a new trip in a city, and a ping every few seconds.
package stubserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class Realtime {

    final SocketIOServer server;

    Realtime(String keyStore) throws IOException {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.2");
        config.setPort(443);
        config.setKeyStoreFormat("PKCS12");
        config.setKeyStore(new FileInputStream(keyStore));
        config.setKeyStorePassword("changeit");
        config.getSocketConfig().setReuseAddress(true);
        server = new SocketIOServer(config);
        server.addConnectListener(client -> System.out.println("realtime: connected " + client.getSessionId()));
        server.addEventListener("pong", Object.class,
                (client, data, ack) -> System.out.println("realtime: pong from " + client.getSessionId()));
    }

    void start(int pingSeconds) {
        server.start();
        Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(() -> send("ping", "ping"),
                pingSeconds, pingSeconds, TimeUnit.SECONDS);
    }

    /** Tells the clients of a city that a new trip waits there. */
    void announce(String cityId) {
        System.out.println("realtime: notification for city " + cityId);
        send("notification", cityId);
    }

    // The app reads both "type" and "message" of every event, pings included.
    void send(String type, String message) {
        server.getBroadcastOperations().sendEvent("notification", Map.of("type", type, "message", message));
    }
}

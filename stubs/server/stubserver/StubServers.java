// Stands in for the app's servers: starts the HTTPS backend (Backend, on 127.0.0.1:443) and the
// realtime socket.io server (Realtime, on 127.0.0.2:443) with one keystore. Run from the project
// root: StubServers <server.p12> (password changeit); system property stub.ping.seconds (10).
package stubserver;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServers {

    public static void main(String[] args) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[0])) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(factory.getKeyManagers(), null, null);

        Store store = new Store(Paths.get("stubs/server/seed.json"), Paths.get("target/stub/sms.log"));
        Realtime realtime = new Realtime(args[0]);
        realtime.start(Integer.getInteger("stub.ping.seconds", 10));
        new Backend(store, realtime).start(ssl);
        System.out.println("stub servers ready");
    }
}

/*
 * Stand-in for the ad server (an ad service is not rebuilt here): a small HTTPS server on
 * 127.0.0.1:443 that answers /ad/ads with the JSON ad registered for the request's a= token in
 * stubs/adserver/ads.properties (404 for a token it doesn't know), and serves the files of
 * stubs/adserver that the ads name, such as the banner image. Its certificate is the build's
 * target/adserver.p12; the tests' JVM resolves adserver.example to 127.0.0.1 and trusts it.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class AdServer {
    private static final Path DIR = Paths.get("stubs", "adserver");
    private static HttpsServer server;

    private AdServer() {
    }

    /** Starts the server once for this JVM. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/adserver.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/ad/", AdServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if (path.equals("/ad/ads")) {
            Properties ads = new Properties();
            try (InputStream in = Files.newInputStream(DIR.resolve("ads.properties"))) {
                ads.load(in);
            }
            String ad = ads.getProperty(token(exchange.getRequestURI().getRawQuery()));
            if (ad != null) {
                body = ad.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            }
        } else {
            Path file = DIR.resolve(path.substring("/ad/".length()));
            if (Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** The value of the a= parameter, or "" when there is none. */
    private static String token(String query) {
        if (query != null) {
            for (String parameter : query.split("&")) {
                if (parameter.startsWith("a=")) {
                    return parameter.substring(2);
                }
            }
        }
        return "";
    }
}

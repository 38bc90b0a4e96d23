// Stand-in for Facebook's Graph API, a sign-in service: HTTPS on 127.0.0.1:443, where stubs/hosts
// points graph.facebook.com, with the certificate of stubs/graph.p12 (the JVM's trust store). It
// answers the SDK's "me" request with the user fields it was given, when the request carries the
// access token it was given; anything else gets a Graph error.
package net.prilanor.premierleaguepredictor.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GraphServer {

    private static HttpsServer server;
    private static String accessToken;
    private static String me;

    /** Serves the given user (a Graph user object in JSON) to requests with the given token. */
    public static synchronized void start(String token, String user) throws IOException, GeneralSecurityException {
        accessToken = token;
        me = user;
        if (server != null)
            return;
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/", GraphServer::handle);
        server.start();
    }

    /** TLS with the certificate of stubs/graph.p12, made for graph.facebook.com and league-service.example. */
    static SSLContext tls() throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/graph.p12")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        return ssl;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        boolean found;
        String body;
        synchronized (GraphServer.class) {
            // Any other token gets error 100 here, where Graph itself answers a bad token with
            // code 190.
            found = path.endsWith("/me") && query != null && query.contains("access_token=" + accessToken);
            body = found ? me
                    : "{\"error\":{\"message\":\"Unsupported request\",\"type\":\"GraphMethodException\",\"code\":100}}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(found ? 200 : 400, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

/*
 * Stand-in for the outside servers that the code calls (station content, weather, ad, video-info and tracking
 * servers): one in-process HTTP server on 127.0.0.1:80 and one HTTPS server on 127.0.0.1:443 that hand each request
 * to the site registered for its Host header in stubs/sites.txt ("host fully.qualified.SiteClass").
 * The JVM setting -Djdk.net.hosts.file=stubs/hosts points the code's host names at this machine, and
 * -Djavax.net.ssl.trustStore names the key pair made at build time (target/stub-keystore.jks).
 * Every request is recorded so that tests can read what the code asked for. -Dstubs.bind=127.0.0.N (with a hosts file
 * naming that address) lets two test runs share the machine.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServers {

    /** One stand-in site; it answers every request whose Host header names it. */
    public interface Site {
        void handle(Request request) throws IOException;
    }

    /** A recorded request and the means to answer it. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final String rawQuery;
        public final Map<String, String> query;
        public final byte[] body;
        public final Map<String, List<String>> headers;
        /** Whether the request came over HTTPS. */
        public final boolean secure;
        final HttpExchange exchange;

        Request(HttpExchange exchange, String host, byte[] body) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.host = host;
            this.path = exchange.getRequestURI().getRawPath();
            this.rawQuery = exchange.getRequestURI().getRawQuery();
            this.query = parseQuery(rawQuery);
            this.body = body;
            this.headers = exchange.getRequestHeaders();
            this.secure = exchange instanceof HttpsExchange;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** Adds a header to the answer; call it before reply. */
        public void header(String name, String value) {
            exchange.getResponseHeaders().add(name, value);
        }

        public void reply(int status, String contentType, byte[] data) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            if (data.length > 0) {
                OutputStream out = exchange.getResponseBody();
                out.write(data);
                out.close();
            }
            exchange.close();
        }

        public void reply(int status, String contentType, String text) throws IOException {
            reply(status, contentType + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public void notFound() throws IOException {
            reply(404, "text/plain", "not found: " + path);
        }

        @Override
        public String toString() {
            return method + " " + host + path + (rawQuery == null ? "" : "?" + rawQuery);
        }
    }

    private static final Map<String, Site> SITES = new HashMap<String, Site>();
    private static final List<Request> REQUESTS = Collections.synchronizedList(new ArrayList<Request>());
    private static boolean started;

    private StubServers() {
    }

    /** Starts both servers once per JVM, with every site listed in stubs/sites.txt. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        try {
            for (String line : Files.readAllLines(file("sites.txt").toPath(), StandardCharsets.UTF_8)) {
                String[] parts = line.trim().split("\\s+");
                if (parts.length == 2 && !parts[0].startsWith("#")) {
                    SITES.put(parts[0].toLowerCase(), (Site) Class.forName(parts[1]).getDeclaredConstructor().newInstance());
                }
            }
            HttpHandler handler = new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    dispatch(exchange);
                }
            };
            HttpServer http = HttpServer.create(new InetSocketAddress(System.getProperty("stubs.bind", "127.0.0.1"), 80), 50);
            http.createContext("/", handler);
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
            HttpsServer https = HttpsServer.create(new InetSocketAddress(System.getProperty("stubs.bind", "127.0.0.1"), 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", handler);
            https.setExecutor(Executors.newCachedThreadPool());
            https.start();
            started = true;
        } catch (java.net.BindException e) {
            started = true; // already serving in this JVM (another class loader started it)
        } catch (Exception e) {
            throw new IllegalStateException("stand-in servers did not start", e);
        }
    }

    /** The requests received so far, oldest first. */
    public static List<Request> requests() {
        synchronized (REQUESTS) {
            return new ArrayList<Request>(REQUESTS);
        }
    }

    public static void clearRequests() {
        REQUESTS.clear();
    }

    /** A file of the stand-ins' data (stubs/ of the project, found from the working directory). */
    public static File file(String name) {
        File dir = new File("stubs");
        if (!dir.isDirectory()) {
            dir = new File(System.getProperty("stubs.dir", "../stubs"));
        }
        return new File(dir, name);
    }

    /** The text of a data file under stubs/data. */
    public static String data(String name) {
        try {
            return new String(Files.readAllBytes(file("data/" + name).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IllegalArgumentException e) {
                map.put(key, value);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
        Request request = new Request(exchange, host, readAll(exchange.getRequestBody()));
        REQUESTS.add(request);
        Site site = SITES.get(host);
        try {
            if (site == null) {
                request.reply(404, "text/plain", "no stand-in site for host " + host);
            } else {
                site.handle(request);
            }
        } catch (RuntimeException e) {
            request.reply(500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static SSLContext sslContext() throws Exception {
        String store = System.getProperty("javax.net.ssl.trustStore", "target/stub-keystore.jks");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("JKS");
        InputStream in = new FileInputStream(store);
        try {
            keys.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }
}

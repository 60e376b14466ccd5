/*
 * Stand-in for the app's backend servers, which can't be had here: the sign-in (token) server, the
 * vehicle list, the consent (RODO) service and the store page that the update check reads. It
 * keeps its state in memory and takes its users and vehicles from fleet-data.txt beside it.
 * A hosts file points the app's host names at this machine; start it alone with
 * `java stubs/backend/fleet/FleetBackend.java` from the project's root (ports 8443, 8081, 8080, 443; all HTTPS).
 */
package fleet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class FleetBackend {
    static final Map<String, String> passwords = new HashMap<>();
    /** The date each user accepted the consent form; a user who has not accepted is absent. */
    static final Map<String, String> consent = new ConcurrentHashMap<>();
    /** The last consent form each user sent, field by field. */
    public static final Map<String, Map<String, String>> forms = new ConcurrentHashMap<>();
    /**
     * A token stays in this map for as long as the process runs, so it is still accepted after the
     * 3600 seconds that the token response gives as its lifetime.
     */
    static final Map<String, String> tokens = new ConcurrentHashMap<>();
    static final List<String[]> vehicles = new ArrayList<>();
    static final List<HttpServer> servers = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Fleet backend stand-in listening on 127.0.0.1: 8443 (token), 8081 (vehicles), 8080 (consent), 443 (store), all HTTPS");
    }

    /** Starts the servers once; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (!servers.isEmpty()) return;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("fleet.data", "stubs/backend/fleet-data.txt")), StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|", -1);
            if (f[0].equals("user")) {
                passwords.put(f[1], f[2]);
                if (!f[3].isEmpty()) consent.put(f[1], f[3]);
            } else if (f[0].equals("vehicle")) {
                vehicles.add(f);
            }
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        char[] pass = "fleetpass".toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("fleet.keystore", "stubs/backend/fleet.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);

        serve(HttpsServer.create(new InetSocketAddress("127.0.0.1", 8443), 0), ssl, "/v1/oauth/token", FleetBackend::token);
        serve(HttpsServer.create(new InetSocketAddress("127.0.0.1", 8081), 0), ssl, "/v1/tracked-vehicles", FleetBackend::vehicles);
        HttpServer rodo = HttpsServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        rodo.createContext("/v1/check-rodo", FleetBackend::checkRodo);
        serve(rodo, ssl, "/v1/accept-rodo", FleetBackend::acceptRodo);
        serve(HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0), ssl, "/store/apps/details", FleetBackend::store);
    }

    static void serve(HttpServer server, SSLContext ssl, String path, HttpHandler handler) {
        if (ssl != null) ((HttpsServer) server).setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext(path, handler);
        server.start();
        servers.add(server);
    }

    public static synchronized void stop() {
        for (HttpServer s : servers) s.stop(0);
        servers.clear();
    }

    static Map<String, String> params(String query) throws IOException {
        Map<String, String> p = new HashMap<>();
        if (query == null) return p;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            p.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return p;
    }

    static void answer(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** OAuth2 password grant: a user of the data file gets a fresh token, anyone else 401. */
    static void token(HttpExchange ex) throws IOException {
        Map<String, String> p = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String user = p.get("username");
        if (!"POST".equals(ex.getRequestMethod()) || !"password".equals(p.get("grant_type"))
                || user == null || !passwords.containsKey(user) || !passwords.get(user).equals(p.get("password"))) {
            answer(ex, 401, "application/json", "{\"error\":\"invalid_grant\"}");
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        answer(ex, 200, "application/json", "{\"access_token\":" + q(token) + ",\"token_type\":\"bearer\",\"expires_in\":3600}");
    }

    /** The user of a token that this server issued, or null after a 401 was sent. */
    static String user(HttpExchange ex, Map<String, String> p) throws IOException {
        String user = tokens.get(String.valueOf(p.get("access_token")));
        if (user == null) answer(ex, 401, "application/json", "{\"error\":\"invalid_token\"}");
        return user;
    }

    static void vehicles(HttpExchange ex) throws IOException {
        if (user(ex, params(ex.getRequestURI().getRawQuery())) == null) return;
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder json = new StringBuilder("[");
        for (String[] v : vehicles) {
            if (json.length() > 1) json.append(',');
            json.append("{\"name\":").append(q(v[2]))
                    .append(",\"owner\":{\"name\":").append(q(v[3])).append('}')
                    .append(",\"driver\":{\"imie\":").append(q(v[4])).append(",\"nazwisko\":").append(q(v[5])).append('}');
            if (!v[6].isEmpty()) {   // a vehicle that has never reported has no latest record
                String time = iso.format(new Date(System.currentTimeMillis() - Long.parseLong(v[6]) * 60000));
                json.append(",\"latestRecord\":{\"receivingTime\":").append(q(time))
                    .append(",\"speed\":").append(v[7])
                    .append(v[8].isEmpty() ? "" : ",\"fuelLevel\":" + v[8])
                    .append(",\"ignitionOn\":").append(v[9])
                    .append(",\"powerVoltage\":").append(v[10]).append(",\"batteryVoltage\":").append(v[11])
                    .append(",\"position\":{\"latitude\":").append(v[12]).append(",\"longitude\":").append(v[13])
                    .append(",\"satellites\":").append(v[14])
                    .append(",\"address\":{\"country\":").append(q(v[15])).append(",\"city\":").append(q(v[16]))
                    .append(",\"street\":").append(q(v[17])).append("}}}");
            }
            json.append(",\"_links\":{\"self\":{\"href\":").append(q("https://maps.fleet.example:8081/v1/tracked-vehicles/" + v[1])).append("}}}");
        }
        answer(ex, 200, "application/json", json.append(']').toString());
    }

    static void checkRodo(HttpExchange ex) throws IOException {
        String user = user(ex, params(ex.getRequestURI().getRawQuery()));
        if (user == null) return;
        String date = consent.get(user);
        answer(ex, 200, "application/json", "{\"status_rodo\":" + q(String.valueOf(date)) + "}");   // the text "null": not accepted
    }

    static void acceptRodo(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex.getRequestURI().getRawQuery());
        String user = user(ex, p);
        if (user == null) return;
        p.remove("access_token");
        forms.put(user, p);
        consent.put(user, today());
        answer(ex, 200, "application/json", "{\"status_rodo\":" + q(consent.get(user)) + "}");
    }

    /** The store's page of the app, listing the version set by -Dfleet.store.version (1.5 when unset). */
    static void store(HttpExchange ex) throws IOException {
        answer(ex, 200, "text/html", "<html><body><div><div>Updated</div><span>" + today() + "</span></div>"
                + "<div><div>Current Version</div><span>" + System.getProperty("fleet.store.version", "1.5") + "</span></div></body></html>");
    }
}

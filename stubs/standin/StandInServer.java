/*
 * Stand-in for the club's web service (appuserservice.asmx and OrganizationService.asmx on the
 * hosts the app names), which can't be had. A small HTTP server on 127.0.0.1:80, and HTTPS on 443
 * with the key the build makes in target/standin.p12 (appuserservice.asmx answers there alone),
 * that works on in-memory data seeded from stubs/standin/seed.json; stubs/hosts maps the app's
 * hosts here.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {

    private static final String SEED = "stubs/standin/seed.json";
    // made by the build; the test JVM trusts it (javax.net.ssl.trustStore in the pom)
    private static final String KEY = "target/standin.p12";
    private static final char[] KEY_PASSWORD = "standin".toCharArray();
    private static final String SERVICE_DATE = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String[] ALERTS = {"ClassOpenPush", "ClassOpenEmail", "LaunchPush", "LaunchEmail",
            "WaitlistPush", "WaitlistEmail", "ClubPush", "ClubEmail", "WeeklySummaryEmail"};

    private static boolean started = false;
    private static JSONObject data;

    /** Starts the server once per JVM; its threads are daemons. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
            KeyStore key = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(KEY)) {
                key.load(in, KEY_PASSWORD);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(key, KEY_PASSWORD);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
            // Sets up the JDK's TLS now, before Robolectric puts its own provider first.
            tls.createSSLEngine();
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            for (final HttpServer server : new HttpServer[] {HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0), https}) {
                server.createContext("/", StandInServer::handle);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stand-in");
                    t.setDaemon(true);
                    return t;
                }));
                // The dispatcher thread takes its daemon flag from the thread that starts it.
                Thread starter = new Thread(server::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
            }
        } catch (BindException e) {
            // Another copy of this class (another class loader) already serves the port.
        } catch (Exception e) {
            throw new IllegalStateException("stand-in web service did not start", e);
        }
        started = true;
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p;
        if ("POST".equals(ex.getRequestMethod())) {
            p = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } else {
            p = parseForm(ex.getRequestURI().getRawQuery());
        }
        try {
            synchronized (StandInServer.class) {
                if (path.startsWith("/images/") && path.endsWith(".png")) {
                    String id = path.substring(8, path.length() - 4);
                    if (findMember("AppUserID", id) != null) {
                        send(ex, 200, "image/png", placeholderPng(Integer.parseInt(id)));
                        return;
                    }
                } else if (path.startsWith("/appuserservice.asmx/") && ex instanceof HttpsExchange) {
                    // the member service, which carries passwords and sessions, answers on HTTPS alone
                    String answer = userService(path.substring(21), p);
                    if (answer != null) {
                        String type = answer.startsWith("{") || answer.startsWith("[") ? "application/json" : "text/plain";
                        send(ex, 200, type + "; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                } else if (path.equals("/OrganizationService.asmx/OrganizationGet")) {
                    send(ex, 200, "application/json; charset=utf-8", organizationGet(p).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                send(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException | NumberFormatException e) {
            send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The answer of appuserservice.asmx/method, or null when there is no such method. */
    private static String userService(String method, Map<String, String> p) throws JSONException {
        switch (method) {
            case "AppUserLoginSH": {
                String login = value(p, "Login");
                String password = value(p, "Password");
                JSONArray members = data.getJSONArray("members");
                for (int i = 0; i < members.length(); i++) {
                    JSONObject m = members.getJSONObject(i);
                    boolean named = (!m.isNull("NetworkUserName") && login.equalsIgnoreCase(m.getString("NetworkUserName")))
                            || login.equalsIgnoreCase(m.getString("Email"));
                    if (named && !password.isEmpty() && password.equals(m.getString("Password"))) {
                        return newSession(m).toString();
                    }
                }
                return new JSONObject().put("AppUserID", 0).toString();
            }
            case "AppUserLoginSHBarcode": {
                JSONObject m = findMember("Barcode", value(p, "Barcode"));
                // An unknown card gets a body that is not a JSON object.
                return m == null ? "null" : newSession(m).toString();
            }
            case "AppUserUpdate": {
                JSONObject m = findMember("AppUserID", value(p, "AppUserID"));
                if (m == null) {
                    return new JSONObject().put("AppUserID", 0).toString();
                }
                String[][] fields = {{"FirstName", "FirstName"}, {"LastName", "LastName"}, {"UserName", "NetworkUserName"},
                        {"Password", "Password"}, {"Email", "Email"}, {"DeviceToken", "DeviceToken"}, {"Gender", "Gender"},
                        {"FocusAreas", "FocusAreas"}, {"Height", "Height"}, {"Weight", "Weight"}};
                for (String[] f : fields) {
                    if (p.containsKey(f[0])) {
                        m.put(f[1], p.get(f[0]));
                    }
                }
                if (p.containsKey("DOB")) {
                    String dob = serviceDate(p.get("DOB"));
                    if (dob != null) {
                        m.put("DOB", dob);
                    }
                }
                m.put("UpdatedDate", new SimpleDateFormat(SERVICE_DATE).format(new Date()));
                return m.toString();
            }
            case "AppUserLogout": {
                String session = value(p, "SessionID");
                JSONObject m = session.isEmpty() ? null : findMember("SessionID", session);
                if (m != null) {
                    m.put("SessionID", "");
                }
                return new JSONObject().put("Value", m != null ? "Success" : "Failed").toString();
            }
            case "AppUserPushNotificationList": {
                // AppUserID and Count are numbers; text that is not one is answered with an error (500)
                String id = String.valueOf(Integer.parseInt(value(p, "AppUserID")));
                JSONArray all = data.getJSONObject("notifications").optJSONArray(id);
                JSONArray list = new JSONArray();
                int count = p.containsKey("Count") ? Integer.parseInt(p.get("Count")) : Integer.MAX_VALUE;
                for (int i = 0; all != null && i < all.length() && i < count; i++) {
                    list.put(all.get(i));
                }
                return list.toString();
            }
            case "AppUserAlertsListAndroid": {
                JSONArray results = new JSONArray();
                JSONObject alerts = data.getJSONObject("alerts").optJSONObject(value(p, "AppUserID"));
                if (alerts != null) {
                    results.put(alerts);
                }
                return new JSONObject().put("results", results).toString();
            }
            case "AppUserAlertsUpdate": {
                JSONObject alerts = data.getJSONObject("alerts").optJSONObject(value(p, "AppUserID"));
                if (alerts == null) {
                    return "[{\"Value\":\"Failed\"}]";
                }
                for (String name : ALERTS) {
                    if (p.containsKey(name)) {
                        alerts.put(name, "true".equalsIgnoreCase(p.get(name)));
                    }
                }
                return "[{\"Value\":\"Success\"}]";
            }
            default:
                return null;
        }
    }

    private static String organizationGet(Map<String, String> p) throws JSONException {
        JSONArray orgs = data.getJSONArray("organizations");
        JSONArray results = new JSONArray();
        for (int i = 0; i < orgs.length(); i++) {
            JSONObject o = orgs.getJSONObject(i);
            if (p.containsKey("networkID") && !p.get("networkID").equals(o.getString("NetworkID"))) {
                continue;
            }
            if (p.containsKey("organizationId") && !p.get("organizationId").equals(o.getString("OrganizationID"))) {
                continue;
            }
            results.put(o);
        }
        return new JSONObject().put("results", results).toString();
    }

    private static JSONObject newSession(JSONObject member) throws JSONException {
        member.put("SessionID", UUID.randomUUID().toString());
        return member;
    }

    private static JSONObject findMember(String field, String value) throws JSONException {
        JSONArray members = data.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            JSONObject m = members.getJSONObject(i);
            if (m.getString(field).equals(value)) {
                return m;
            }
        }
        return null;
    }

    /** The screens send the birthday as MM/dd/yyyy; the service keeps and gives its own form. */
    private static String serviceDate(String text) {
        String[] forms = {"MM/dd/yyyy", SERVICE_DATE};
        for (String form : forms) {
            SimpleDateFormat in = new SimpleDateFormat(form);
            in.setLenient(false);
            try {
                return new SimpleDateFormat(SERVICE_DATE).format(in.parse(text));
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }

    private static String value(Map<String, String> p, String key) {
        return p.containsKey(key) ? p.get(key) : "";
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String val = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(val, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** A 32x32 picture of one solid colour, chosen by the member's id. */
    private static byte[] placeholderPng(int id) throws IOException {
        int size = 32;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream pixels = new DeflaterOutputStream(raw);
        for (int y = 0; y < size; y++) {
            pixels.write(0);
            for (int x = 0; x < size; x++) {
                pixels.write(new byte[]{(byte) (id * 70), (byte) (id * 130), (byte) (id * 200)});
            }
        }
        pixels.close();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] header = {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0};
        chunk(png, "IHDR", header);
        chunk(png, "IDAT", raw.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] body) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(body);
        writeInt(png, body.length);
        png.write(type.getBytes(StandardCharsets.US_ASCII));
        png.write(body);
        writeInt(png, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}

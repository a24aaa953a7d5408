// Stand-in for the lab's server, used by tests and the launcher: HTTP plumbing, form and multipart parsing, request log.
package labserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The lab's server as the app sees it on its base_url (http://127.0.0.1:18089): every path of SyvoVoApi under
 * /android/vampire/v21, the pages /order-payment/ and /coc-enroll/, and uploaded files under /media/.
 * State lives in memory (a Gson tree loaded from lab-seed.json) and changes with each call.
 */
public class LabServer {
    public static final String API = "/android/vampire/v21";
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** One request the app made: method, path below API, query and text fields, file parts (name → size), JSON body. */
    public static final class Call {
        public final String method, path, deviceId;
        public final Map<String, String> query, fields;
        public final Map<String, Integer> files = new LinkedHashMap<>();
        public final JsonElement json;

        Call(Lab.Req r) {
            method = r.method;
            path = r.path;
            deviceId = r.device;
            query = Collections.unmodifiableMap(new LinkedHashMap<>(r.q));
            fields = Collections.unmodifiableMap(new LinkedHashMap<>(r.f));
            r.files.forEach((k, v) -> files.put(k, v.data().length));
            json = r.json == null ? null : r.json.deepCopy();
        }

        public String field(String name) { return fields.get(name); }

        @Override
        public String toString() { return method + " " + path + " " + query + fields + files + (json == null ? "" : " " + json); }
    }

    private final HttpServer http;
    private final Lab lab;
    private final List<Call> calls = Collections.synchronizedList(new ArrayList<>());

    private LabServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        lab = new Lab(seed(), "http://127.0.0.1:" + http.getAddress().getPort());
        http.createContext("/", this::handle);
    }

    /** Starts a server with fresh seed state on 127.0.0.1:port (0 picks a free port). */
    public static LabServer start(int port) {
        try {
            LabServer s = new LabServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() { http.stop(0); }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return lab.base; }

    /** The live state (seed keys: slots, persons, partner_centers, dropoffs, deposits, uploads, trips, ...); tweak it between calls. */
    public JsonObject state() { return lab.st; }

    /** The stored slot (live); its orders are under "vampire_orders", the patient of an order is "_person" (a person_id). */
    public JsonObject slot(int slotId) { synchronized (lab) { return lab.slot(slotId); } }

    /** The stored order (live), wherever it is. */
    public JsonObject order(String orderId) { synchronized (lab) { return lab.order(orderId); } }

    /** The slot as /worklist-item/ serves it (a WorklistItem). */
    public JsonObject worklistItem(int slotId) { synchronized (lab) { return lab.item(lab.slot(slotId)); } }

    /** Marks everything due on the slot as paid online, as the payment page or the UPI app would. */
    public void markPaid(int slotId) { synchronized (lab) { lab.markPaid(lab.slot(slotId)); } }

    /** The bytes of an upload, by the URL or file name that state().get("uploads") lists. */
    public byte[] upload(String urlOrName) { synchronized (lab) { return lab.media.get(urlOrName.substring(urlOrName.lastIndexOf('/') + 1)); } }

    /** Every API request so far, oldest first. */
    public List<Call> requests() { synchronized (calls) { return new ArrayList<>(calls); } }

    /** The latest request to an API path such as "/update-order/", or null. */
    public Call lastRequest(String path) {
        synchronized (calls) {
            for (int i = calls.size() - 1; i >= 0; i--) if (calls.get(i).path.equals(path)) return calls.get(i);
        }
        return null;
    }

    public void clearRequests() { calls.clear(); }

    /** Runs work while every answer waits, as on a slow network: the app's calls are served once it returns. */
    public void holdingAnswers(Runnable work) { synchronized (lab) { work.run(); } }

    /** Runs the stand-in alone: port 18089 or args[0]. */
    public static void main(String[] args) {
        LabServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18089);
        System.out.println("Lab server stand-in on " + s.baseUrl() + " (devices phlebo-device-1, pickup-device-1); Ctrl-C stops it");
    }

    static JsonObject seed() throws IOException {
        try (InputStream in = LabServer.class.getResourceAsStream("/lab-seed.json")) {
            byte[] text = in != null ? in.readAllBytes() : Files.readAllBytes(Paths.get("stubs/lab-server/data/lab-seed.json"));
            return JsonParser.parseString(new String(text, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=UTF-8";
        byte[] out;
        try {
            Lab.Req r = parse(ex);
            Object answer;
            synchronized (lab) {
                if (r.path.startsWith(API + "/")) {
                    r.path = r.path.substring(API.length());
                    try {
                        answer = lab.api(r);
                    } finally {
                        calls.add(new Call(r)); // once answered, so a test that sees the call sees its effect
                    }
                } else answer = lab.web(r);
            }
            if (answer instanceof Lab.Page p) {
                type = p.type();
                out = p.body();
            } else out = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        } catch (Lab.Refusal e) {
            status = e.status;
            out = GSON.toJson(Lab.obj("reason", e.getMessage())).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = GSON.toJson(Lab.obj("reason", "Server error: " + e)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    static Lab.Req parse(HttpExchange ex) throws IOException {
        Lab.Req r = new Lab.Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        r.device = ex.getRequestHeaders().getFirst("device-id");
        decode(ex.getRequestURI().getRawQuery(), r.q);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/x-www-form-urlencoded")) decode(new String(body, StandardCharsets.UTF_8), r.f);
        else if (type.startsWith("multipart/form-data")) multipart(body, attr(type, "boundary"), r);
        else if (type.contains("json") && body.length > 0) r.json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        return r;
    }

    static void decode(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data as Retrofit 1 sends it: parts with a filename are files, the rest text fields. */
    static void multipart(byte[] body, String boundary, Lab.Req r) {
        if (boundary == null) throw Lab.no("Multipart body without a boundary");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start), head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || head < 0 || head > next) break;
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, head + 4, next - 2);
            String name = attr(headers, "name"), filename = attr(headers, "filename");
            if (filename != null) r.files.put(name, new Lab.Part(filename, data));
            else r.f.put(name, new String(data, StandardCharsets.UTF_8));
            at = next;
        }
    }

    static String attr(String header, String key) {
        Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=(?:\"([^\"]*)\"|([^;\\s]+))").matcher(header);
        return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}

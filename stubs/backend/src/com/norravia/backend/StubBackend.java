package com.norravia.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend server, for local runs and tests. It listens on 127.0.0.1 only,
 * takes every API call as a POST (form or multipart body), answers {"status","msg","data"} from the
 * in-memory Store, and serves seed files and uploads at GET /files/<name>. One request at a time.
 * Run: java com.norravia.backend.StubBackend [port] (default 8086), from the project root or with
 * -Dbackend.dir=<folder holding seed.json and files/>.
 */
public class StubBackend {
    private final int port;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private HttpServer server;
    private ExecutorService executor;
    private Store store;

    /** Port 0 binds a free port; baseUrl() gives it after start(). */
    public StubBackend(int port) {
        this.port = port;
    }

    /** Seeds the data afresh and starts serving. */
    public void start() {
        store = new Store(new File(System.getProperty("backend.dir", "stubs/backend")));
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newSingleThreadExecutor();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        store.base = baseUrl();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** e.g. http://127.0.0.1:8086, no trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The last SMS code sent to this phone, or null. */
    public String lastSmsCode(String tel) {
        return store.sms.lastCode(tel);
    }

    public static void main(String[] args) {
        StubBackend backend = new StubBackend(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
        backend.start();
        System.out.println("Stand-in backend on " + backend.baseUrl() + " (Ctrl-C stops it)");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (method.equals("GET") && path.startsWith("/files/")) {
                byte[] file = store.files.get(path.substring(7));
                if (file == null) send(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, fileType(path), file);
            } else if (!store.isApi(path)) {
                send(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            } else if (!method.equals("POST")) {
                send(ex, 405, "text/plain", "Method Not Allowed".getBytes(StandardCharsets.UTF_8));
            } else {
                String json = gson.toJson(store.handle(path, parse(ex)));
                send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    private static String fileType(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    // ---- request bodies ----

    private Store.Req parse(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Store.Req r = new Store.Req(ex.getRequestHeaders().getFirst("user-token"));
        String lower = type == null ? "" : type.toLowerCase(Locale.ROOT);
        if (lower.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                r.fields.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        } else if (lower.startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(type);
            if (m.find()) multipart(body, m.group(1), r);
        }
        return r;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s.replace('+', ' ');
        }
    }

    /** Text parts become fields; parts with a filename are stored as uploads. */
    private void multipart(byte[] body, String boundary, Store.Req r) {
        byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, first, 0);
        if (pos < 0) return;
        pos += first.length;
        while (pos + 2 <= body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int start = pos + 2;
            int headEnd = indexOf(body, blank, start);
            int end = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
            if (end < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, end);
            String name = attr(head, "name"), filename = attr(head, "filename");
            if (filename == null) r.fields.put(name, new String(data, StandardCharsets.UTF_8));
            else r.files.add(new String[]{name, store.saveUpload(filename, data)});
            pos = end + delim.length;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("(?i);\\s*" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }
}

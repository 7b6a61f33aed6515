/*
 * Stand-in for the app's backend, which can't be had: a small HTTP server that answers the
 * commands the app posts to http://app.example/service/API/<Command> from its own state, takes
 * the payment service's notices under /bee/Pay/, and serves uploaded files under /upload/ and
 * the app's web pages (/phone/) and ad images (/ads/) from the web folder beside data.json.
 * Replies are one JSON object: status (0 ok, else a code), message, and the payload fields.
 * Catalogue and content come from data.json beside this file; a state file may add drivers.
 * The app's socket (driver positions, one JSON object a line) is accepted on a port of its own.
 */
package beeserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class BeeServer {

    public static final String API = "/service/API/";
    public static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");

    /** One command: the form fields in, the reply out. */
    public interface Command {
        JsonObject handle(Map<String, String> form) throws Exception;
    }

    private static BeeServer shared;

    private final int port;
    private final int socketPort;
    final JsonObject data;
    final Map<String, Driver> drivers = new ConcurrentHashMap<>();
    /** Last SMS code per phone and source ("phone|source"). */
    final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    final Map<String, Command> commands = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    final AtomicInteger ids = new AtomicInteger(1000);
    final Path files;
    /** The app's web pages and ad images, beside data.json. */
    final Path web;
    /** The server's clock (withdrawals, statistics, VIP and insurance times). */
    public volatile Clock clock = Clock.system(ZONE);
    private HttpServer http;
    private ServerSocket socketServer;

    public BeeServer(int port, int socketPort, File dataFile) throws IOException {
        this.port = port;
        this.socketPort = socketPort;
        this.data = JsonParser.parseString(Files.readString(dataFile.toPath())).getAsJsonObject();
        this.files = Files.createTempDirectory("bee-upload");
        this.web = dataFile.toPath().resolveSibling("web");
        Accounts.register(this);
        Orders.register(this);
        Purchases.register(this);
        Agents.register(this);
    }

    /** The server all tests and the start share in one JVM. */
    public static synchronized BeeServer startShared() throws IOException {
        if (shared == null) {
            shared = new BeeServer(Integer.getInteger("bee.server.port", 80),
                    Integer.getInteger("bee.socket.port", 8090), new File("stubs/server/data.json"));
            shared.start();
        }
        return shared;
    }

    /** Adds the drivers of a state file: {"drivers":[{...Driver fields...}]}. */
    public void loadState(File stateFile) throws IOException {
        JsonObject state = JsonParser.parseString(Files.readString(stateFile.toPath())).getAsJsonObject();
        if (state.has("drivers")) {
            for (JsonElement e : state.getAsJsonArray("drivers")) {
                Driver d = new Gson().fromJson(e, Driver.class);
                if (d.user_id == null) {
                    d.user_id = newId();
                }
                if (d.serial_number == null) {
                    d.serial_number = "BEE" + d.user_id;
                }
                drivers.put(d.phone_number, d);
            }
        }
    }

    public Driver driver(String phone) {
        return phone == null ? null : drivers.get(phone);
    }

    /** The last SMS code sent to a phone for a source (login, change_phone, take). */
    public String smsCode(String phone, String source) {
        return smsCodes.get(phone + "|" + source);
    }

    /** Checks and uses up the SMS code of a phone and source. */
    boolean takeSmsCode(String phone, String source, String code) {
        return code != null && smsCodes.remove(phone + "|" + source, code);
    }

    String newId() {
        return String.valueOf(ids.incrementAndGet());
    }

    long now() {
        return clock.millis();
    }

    void put(String name, Command command) {
        commands.put(name, command);
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext(API, ex -> reply(ex, commands.get(ex.getRequestURI().getPath().substring(API.length()))));
        http.createContext(Purchases.NOTIFY, ex -> reply(ex, form -> Purchases.notice(this, form)));
        http.createContext("/upload/", ex -> serveFile(ex, files, "/upload/"));
        http.createContext("/phone/", ex -> serveFile(ex, web, "/"));
        http.createContext("/ads/", ex -> serveFile(ex, web, "/"));
        socketServer = new ServerSocket(socketPort, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::acceptSockets, "bee-socket");
        accept.setDaemon(true);
        accept.start();
        http.start();
        System.out.println("bee server on 127.0.0.1:" + port + ", socket " + socketPort);
    }

    public void stop() throws IOException {
        http.stop(0);
        socketServer.close();
    }

    private void acceptSockets() {
        while (!socketServer.isClosed()) {
            try {
                Socket s = socketServer.accept();
                Thread t = new Thread(() -> readSocket(s), "bee-socket-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Keeps each driver's last position. */
    private void readSocket(Socket s) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                JsonObject msg = JsonParser.parseString(line).getAsJsonObject();
                Driver d = driver(msg.get("phone").getAsString());
                if (d == null) {
                    continue;
                }
                if ("gps".equals(msg.get("type").getAsString())) {
                    d.position = new double[] {msg.get("lat").getAsDouble(), msg.get("lon").getAsDouble()};
                    d.orderRunning = msg.get("order").getAsBoolean();
                } else {
                    d.orderRunning = false;
                }
            }
        } catch (Exception e) {
            // client went away
        }
    }

    private void reply(HttpExchange ex, Command command) throws IOException {
        JsonObject reply;
        try {
            reply = command == null ? error(404, "unknown command " + ex.getRequestURI().getPath()) : command.handle(readForm(ex));
        } catch (Exception e) {
            reply = error(500, String.valueOf(e.getMessage()));
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The file under root that the request's path names after prefix. */
    private static void serveFile(HttpExchange ex, Path root, String prefix) throws IOException {
        Path file = root.resolve(ex.getRequestURI().getPath().substring(prefix.length())).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] body = Files.readAllBytes(file);
        if (file.toString().endsWith(".html")) {
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        }
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The form fields; an uploaded file's field holds the path it is served under (/upload/...). */
    Map<String, String> readForm(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            readMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), form);
        } else {
            readUrlEncoded(new String(body, StandardCharsets.UTF_8), form);
        }
        readUrlEncoded(ex.getRequestURI().getRawQuery(), form);
        return form;
    }

    private static void readUrlEncoded(String part, Map<String, String> form) {
        if (part == null || part.isEmpty()) {
            return;
        }
        for (String pair : part.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            form.put(key, value);
        }
    }

    private void readMultipart(byte[] body, String boundary, Map<String, String> form) throws IOException {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = attribute(headers, "name");
            if (name == null) {
                continue;
            }
            String filename = attribute(headers, "filename");
            if (filename != null) {
                String ext = filename.contains(".") ? filename.substring(filename.lastIndexOf('.')) : ".jpg";
                String stored = UUID.randomUUID() + ext;
                Files.write(files.resolve(stored), content.getBytes(StandardCharsets.ISO_8859_1));
                form.put(name, "/upload/" + stored);
            } else {
                form.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    /** The bytes of an uploaded file, by the path it is served under. */
    public byte[] file(String path) throws IOException {
        return Files.readAllBytes(files.resolve(path.substring("/upload/".length())));
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    static JsonObject ok(JsonObject payload) {
        payload.addProperty("status", 0);
        payload.addProperty("message", "ok");
        return payload;
    }

    static JsonObject ok() {
        return ok(new JsonObject());
    }

    static JsonObject error(int status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        return reply;
    }

    static double money(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** Arguments: [port [socket port [state file]]]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        int socketPort = args.length > 1 ? Integer.parseInt(args[1]) : 8090;
        BeeServer server = new BeeServer(port, socketPort, new File("stubs/server/data.json"));
        if (args.length > 2) {
            server.loadState(new File(args[2]));
        }
        server.start();
    }
}

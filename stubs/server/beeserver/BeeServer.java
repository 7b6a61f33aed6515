/*
 * Stand-in for the app's backend, which can't be had: a small HTTP server that answers the
 * commands the app posts to http://app.example/service/API/<Command> from its own state.
 * Replies are one JSON object: status (0 ok, else a code), message, and the payload fields.
 * Catalogue and content come from data.json beside this file; a state file may add drivers,
 * messages and wallet records.
 */
package beeserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class BeeServer {

    public static final String API = "/service/API/";

    /** One command: the form fields in, the reply out. */
    public interface Command {
        JsonObject handle(Map<String, String> form) throws Exception;
    }

    private static BeeServer shared;

    private final int port;
    private final JsonObject data;
    private final Map<String, Command> commands = new HashMap<>();
    private HttpServer http;

    public BeeServer(int port, File dataFile) throws IOException {
        this.port = port;
        this.data = JsonParser.parseString(Files.readString(dataFile.toPath())).getAsJsonObject();
        commands.put("GetAppInfo", form -> ok(data.getAsJsonObject("app_info").deepCopy()));
    }

    /** The server all tests and the start share in one JVM. */
    public static synchronized BeeServer startShared() throws IOException {
        if (shared == null) {
            shared = new BeeServer(Integer.getInteger("bee.server.port", 80), new File("stubs/server/data.json"));
            shared.start();
        }
        return shared;
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext(API, this::serve);
        http.start();
        System.out.println("bee server on 127.0.0.1:" + port);
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(API.length());
        JsonObject reply;
        try {
            Command command = commands.get(name);
            reply = command == null ? error(404, "unknown command " + name) : command.handle(readForm(ex));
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

    static Map<String, String> readForm(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        String query = ex.getRequestURI().getRawQuery();
        for (String part : new String[] {query, body}) {
            if (part == null || part.isEmpty()) {
                continue;
            }
            for (String pair : part.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                form.put(key, value);
            }
        }
        return form;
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

    static JsonObject error(int status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        return reply;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        new BeeServer(port, new File(args.length > 1 ? args[1] : "stubs/server/data.json")).start();
    }
}

/*
 * Stand-in for the app's backend, which can't be had: a small HTTP server that answers the
 * commands the app posts to http://app.example/service/API/<Command> from its own state.
 * Replies are one JSON object: status (0 ok, else a code), message, and the payload fields.
 * Catalogue and content come from data.json beside this file; a state file may add drivers.
 * The app's socket (driver positions, one JSON object a line) is accepted on a port of its own.
 */
package beeserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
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
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BeeServer {

    public static final String API = "/service/API/";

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
    private final Map<String, Command> commands = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private ServerSocket socketServer;
    private int nextUser = 1000;

    public BeeServer(int port, int socketPort, File dataFile) throws IOException {
        this.port = port;
        this.socketPort = socketPort;
        this.data = JsonParser.parseString(Files.readString(dataFile.toPath())).getAsJsonObject();
        register();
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
                    d.user_id = String.valueOf(nextUser++);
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

    private void register() {
        commands.put("GetAppInfo", form -> ok(data.getAsJsonObject("app_info").deepCopy()));
        commands.put("GetAds", form -> ok(data.getAsJsonObject("ads").deepCopy()));
        commands.put("GetSecurityCode", form -> {
            String phone = form.get("phone_number");
            if (phone == null || !phone.matches("\\d{11}")) {
                return error(10, "手机号码不正确");
            }
            String source = form.getOrDefault("source", "login");
            String code = String.format("%06d", random.nextInt(1000000));
            smsCodes.put(phone + "|" + source, code);
            System.out.println("SMS " + phone + " " + source + " " + code);
            JsonObject reply = new JsonObject();
            reply.addProperty("phone_number", phone);
            return ok(reply);
        });
        commands.put("Login", this::login);
        commands.put("UserInfo", form -> {
            Driver d = driver(form.get("phone_number"));
            return d == null ? error(1, "请先登录") : ok(profile(d));
        });
        commands.put("CheckCanOrder", form -> {
            Driver d = driver(form.get("phone"));
            if (d == null || !d.user_id.equals(form.get("user_id"))) {
                return error(1, "请先登录");
            }
            return canPayOrder(d) ? ok(new JsonObject()) : error(19, "余额不足，请充值");
        });
        commands.put("MessageCenter", form -> {
            if (driver(form.get("phone_number")) == null) {
                return error(1, "请先登录");
            }
            JsonObject reply = new JsonObject();
            reply.add("messages", data.getAsJsonArray("messages").deepCopy());
            return ok(reply);
        });
        commands.put("ReportApps", form -> {
            Driver d = driver(form.get("phone_number"));
            if (d == null) {
                return error(1, "请先登录");
            }
            d.apps = form.getOrDefault("apps", "");
            return ok(new JsonObject());
        });
        commands.put("startOrderSend", form -> {
            Driver d = driver(form.get("phone"));
            if (d == null) {
                return error(1, "请先登录");
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("start_send_status", sendOwnerSms(d, form.get("customer_phone"), "1".equals(form.get("start_need_send"))) ? 1 : 0);
            return ok(reply);
        });
    }

    private JsonObject login(Map<String, String> form) {
        String phone = form.get("phone_number");
        String code = form.get("security_code");
        String city = form.get("city");
        JsonArray cities = data.getAsJsonArray("service_cities");
        if (city != null && !city.isEmpty() && cities != null && !cities.contains(new com.google.gson.JsonPrimitive(city))) {
            return error(24, "所在城市未开通服务");
        }
        Driver d = driver(phone);
        if (code == null) {
            // 自动登录：只认已登录过的司机
            if (d == null) {
                return error(102, "登录已失效，请重新登录");
            }
        } else {
            String sent = smsCode(phone, "login");
            if (sent == null) {
                return error(10, "请先获取验证码");
            }
            if (!sent.equals(code)) {
                return error(11, "验证码错误");
            }
            smsCodes.remove(phone + "|login");
            if (d == null) {
                d = new Driver();
                d.phone_number = phone;
                synchronized (this) {
                    d.user_id = String.valueOf(nextUser++);
                }
                d.serial_number = "BEE" + d.user_id;
                drivers.put(phone, d);
            }
        }
        return ok(profile(d));
    }

    static JsonObject profile(Driver d) {
        JsonObject p = new JsonObject();
        p.addProperty("phone_number", d.phone_number);
        p.addProperty("user_id", d.user_id);
        p.addProperty("serial_number", d.serial_number);
        p.addProperty("nick_name", d.nick_name);
        p.addProperty("thumbnail", d.thumbnail);
        p.addProperty("cityno", d.cityno);
        p.addProperty("account_balance", d.account_balance);
        p.addProperty("gift_use_total", d.gift_use_total);
        p.addProperty("vip_end_time", d.vip_end_time);
        p.addProperty("bee_agent", d.bee_agent);
        p.addProperty("indent_price", d.indent_price);
        p.addProperty("recharge", d.recharge);
        return p;
    }

    /** An order can be paid by VIP, a free order, or the balance. */
    static boolean canPayOrder(Driver d) {
        return d.isVip(System.currentTimeMillis()) || d.gift_use_total > 0 || d.account_balance >= d.indent_price;
    }

    /** An SMS to the car owner costs 0.1 bee coin. */
    private synchronized boolean sendOwnerSms(Driver d, String customerPhone, boolean wanted) {
        if (!wanted || customerPhone == null || !customerPhone.matches("\\d{11}") || d.account_balance < 0.1) {
            return false;
        }
        d.account_balance = Math.round((d.account_balance - 0.1) * 100) / 100.0;
        d.sentSms.add(customerPhone);
        System.out.println("SMS-OWNER " + d.phone_number + " " + customerPhone);
        return true;
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext(API, this::serve);
        http.start();
        socketServer = new ServerSocket(socketPort, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::acceptSockets, "bee-socket");
        accept.setDaemon(true);
        accept.start();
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

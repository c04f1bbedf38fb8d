/*
 * Stand-in for the SDK's own game server (accounts, pay, config, logs): one small HTTP server on 127.0.0.1,
 * built on the JDK's com.sun.net.httpserver. It answers every path the SDK's Retrofit interfaces and the config
 * fetch name from the request, and keeps its state in memory. It is not the real backend.
 */
package gameserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class GameServer {
    /** The port u8_developer_config.properties names for TLOG_URL (another one with -Dgameserver.port=...). */
    public static final int PORT = Integer.getInteger("gameserver.port", 18765);
    /** Host names the code fixes that this stand-in answers over https (see Hosts), comma-separated. */
    static final String HOSTS = System.getProperty("gameserver.hosts", "");

    /** One answer per path: the parameters of the request (query and form) in, the JSON body out. */
    public interface Route {
        Object answer(Request request);
    }

    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final Map<String, String> headers;
        public final byte[] body;

        Request(String method, String path, Map<String, String> params, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.headers = headers;
            this.body = body;
        }

        public String get(String name) {
            return params.get(name);
        }
    }

    private static GameServer running;

    private final HttpServer server;
    private final Map<String, Route> routes = new HashMap<>();
    /** client id -> client key, as the game passes them to papersdk://api/game/init. */
    public final Map<String, String> appKeys = new HashMap<>();
    /** Requests being answered right now. */
    public final AtomicInteger inFlight = new AtomicInteger();
    /** Every request as "METHOD path", in arrival order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** Every TLog the SDK uploaded, decrypted, in arrival order. */
    public final List<String> tlogs = new CopyOnWriteArrayList<>();
    /** The client config that POST /v1/config hands out. */
    public final JSONObject config;

    public static synchronized GameServer start() throws IOException {
        if (running == null) {
            running = new GameServer(PORT);
        }
        return running;
    }

    private GameServer(int port) throws IOException {
        appKeys.put("1001", "k");
        appKeys.put("1002", "k");
        appKeys.put("1003", "k");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        config = ConfigPaths.defaultConfig(this);
        ConfigPaths.register(this);
        LogPaths.register(this);
        LogUploadPaths.register(this);
        PayPaths.register(this);
        AccountPaths.register(this);
        YouthPaths.register(this);
        RiskPaths.register(this);
        FilePaths.register(this);
        PagePaths.register(this);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "game-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        if (!HOSTS.isEmpty()) {
            try {
                Hosts.start(Arrays.asList(HOSTS.split(",")), PagePaths.secure(this).getAddress().getPort());
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** SignInterceptor's signature: sig = md5(the client's key + timestamp), lowercase hex. */
    boolean signed(Request request) {
        String key = appKeys.get(request.get("clientid"));
        String timestamp = request.get("timestamp");
        return key != null && timestamp != null && ConfigPaths.md5(key + timestamp).equals(request.get("sig"));
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    void handle(HttpExchange exchange) throws IOException {
        inFlight.incrementAndGet();
        try {
            String path = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestMethod() + " " + path);
            byte[] body = readAll(exchange.getRequestBody());
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            Map<String, String> headers = new HashMap<>();
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            Route route = routes.get(path);
            if (route == null) {
                send(exchange, 404, "{\"ret\":404,\"msg\":\"no such path\"}");
                return;
            }
            Object answer = route.answer(new Request(exchange.getRequestMethod(), path, params, headers, body));
            if (answer instanceof Response) {
                ((Response) answer).send(exchange);
            } else {
                send(exchange, 200, answer instanceof String ? (String) answer : JSONObject.toJSONString(answer));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "{\"ret\":500,\"msg\":\"" + e + "\"}");
        } finally {
            inFlight.decrementAndGet();
        }
    }

    /** An answer that is not JSON: a status, headers and raw bytes (files). */
    public static class Response {
        final int status;
        final Map<String, String> headers;
        final byte[] body;

        public Response(int status, Map<String, String> headers, byte[] body) {
            this.status = status;
            this.headers = headers;
            this.body = body;
        }

        void send(HttpExchange exchange) throws IOException {
            headers.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        new Response(status, Collections.singletonMap("Content-Type", "application/json; charset=utf-8"),
                json.getBytes(StandardCharsets.UTF_8)).send(exchange);
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** {"ret":ret,"msg":msg} plus the given fields. */
    public static JSONObject result(int ret, String msg) {
        JSONObject json = new JSONObject();
        json.put("ret", ret);
        json.put("msg", msg);
        return json;
    }
}

// Stand-in for the app's API server, written for this project: a small HTTP server on loopback with
// in-memory state. The app reaches it through its DomainHelper setting (http://127.0.0.1:<port>).
// Replies use the envelope {"code", "message", "rc", "rm", "data"}; code 0 is success.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

public final class ApiServer implements Api.Routes {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ServerState state;
    /** "METHOD /path" → handler. */
    private final Map<String, Api.Handler> routes = new HashMap<>();
    private final List<ApiRequest> requests = new CopyOnWriteArrayList<>();
    private final VideoApi videos = new VideoApi();
    private final EventLogApi eventLog = new EventLogApi();
    private TeenagerApi teenager;

    /** The areas of the API. A new area is a class implementing Api and one entry here. */
    private List<Api> areas(ServerState state) {
        return Arrays.asList(new AccountApi(state), new ConfigApi(state), teenager = new TeenagerApi(state), videos, eventLog);
    }

    private ApiServer(int port, int privacyVersion) throws IOException {
        state = new ServerState(privacyVersion);
        for (Api area : areas(state)) {
            area.register(this);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // No executor: one thread handles the requests in turn, so the areas' state needs no locks.
        server.createContext("/", this::serve);
        server.start();
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free port. */
    public static ApiServer start(int port, int privacyVersion) throws IOException {
        return new ApiServer(port, privacyVersion);
    }

    /** "http://127.0.0.1:<port>", the value for the app's domain setting. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last SMS code sent to the mobile ("86:13800000000"), or null. */
    public String lastSmsCode(String mobile) {
        return state.lastSmsCodes.get(mobile);
    }

    /** The videos that GET /video/info knows. */
    public VideoApi videos() {
        return videos;
    }

    /**
     * The analytics events uploaded to POST /mobilelog/rest/EventLog/, oldest first, each a map:
     * "basic" and "attr" (maps), "is_cache" ("0", or "1" for a re-sent cache) and "cookies".
     */
    public List<Map<String, Object>> eventLog() {
        return eventLog.events();
    }

    /** The teenager-mode password the server keeps for a device (its open_udid), or null. */
    public String teenagerPassword(String device) {
        return teenager.password(device);
    }

    /** The revoke key the server gave a device that forgot its teenager-mode password, or null. */
    public String teenagerRevokeKey(String device) {
        return teenager.revokeKey(device);
    }

    /** Every request that reached the server, oldest first. */
    public List<ApiRequest> requests() {
        return new ArrayList<>(requests);
    }

    /** The requests to one path, oldest first. */
    public List<ApiRequest> requests(String path) {
        List<ApiRequest> out = new ArrayList<>();
        for (ApiRequest r : requests) {
            if (normalize(r.path()).equals(normalize(path))) {
                out.add(r);
            }
        }
        return out;
    }

    @Override
    public void add(String method, String path, Api.Handler handler) {
        routes.put(method + " " + normalize(path), handler);
    }

    private static String normalize(String path) {
        return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        Map<String, Object> reply = new LinkedHashMap<>();
        String path = "?";
        try {
            ApiRequest request = ApiRequest.read(exchange);
            requests.add(request);
            path = request.path();
            Object data = dispatch(request);
            envelope(reply, 0, "ok", data);
        } catch (ApiError e) {
            status = e.httpStatus;
            envelope(reply, e.code, e.getMessage(), null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            envelope(reply, ApiError.SERVER_ERROR, "服务器内部错误", null);
        }
        System.out.println("[API] " + exchange.getRequestMethod() + " " + path + " -> " + reply.get("code"));
        byte[] out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private Object dispatch(ApiRequest request) throws ApiError {
        String path = normalize(request.path());
        Api.Handler handler = routes.get(request.method() + " " + path);
        if (handler == null) {
            for (String key : routes.keySet()) {
                if (key.endsWith(" " + path)) {
                    throw new ApiError(ApiError.METHOD_NOT_ALLOWED, "不支持的请求方式", 405);
                }
            }
            throw new ApiError(ApiError.NOT_FOUND, "接口不存在", 404);
        }
        if (request.bodyError() != null) {
            throw new ApiError(ApiError.BAD_REQUEST, request.bodyError(), 400);
        }
        return handler.handle(request);
    }

    private static void envelope(Map<String, Object> reply, int code, String message, Object data) {
        reply.put("code", code);
        reply.put("message", message);
        reply.put("rc", code);
        reply.put("rm", message);
        reply.put("data", data);
    }

    /** Options: --port N (default 8080), --privacy-version N (default 1). Runs until killed. */
    public static void main(String[] args) throws Exception {
        int port = 8080;
        int privacyVersion = 1;
        for (int i = 0; i < args.length; i++) {
            if ("--port".equals(args[i]) && i + 1 < args.length) {
                port = Integer.parseInt(args[++i]);
            } else if ("--privacy-version".equals(args[i]) && i + 1 < args.length) {
                privacyVersion = Integer.parseInt(args[++i]);
            } else {
                System.err.println("usage: ApiServer [--port N] [--privacy-version N]");
                System.exit(2);
            }
        }
        final ApiServer server = start(port, privacyVersion);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("API stand-in listening on " + server.url() + " (privacy version " + privacyVersion + ")");
        new CountDownLatch(1).await();
    }
}

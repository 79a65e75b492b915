// Stand-in for the app's event log server (loopback, in-memory), written for this project: takes the
// analytics uploads and keeps the events they carry.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventLogApi implements Api {

    private static final Gson GSON = new Gson();

    private final List<Map<String, Object>> events = new CopyOnWriteArrayList<>();

    @Override
    public void register(Routes routes) {
        // VelmeTiaEventSender: multipart jsondata, count, app_code, app_ver; cookies __openudid and
        // __mfwapp_launch_guid. jsondata is {"post_style", "update": {"data": "<JSON array of
        // events>", "sign", "ts", "tms", "is_cache": "0"|"1"}}.
        routes.add("POST", "/mobilelog/rest/EventLog/", request -> {
            String jsondata = request.required("jsondata", ApiError.PARAM_MISSING, "缺少jsondata");
            Map<String, String> cookies = cookies(request.header("Cookie"));
            List<Map<String, Object>> received = new ArrayList<>();
            try {
                JsonObject update = JsonParser.parseString(jsondata).getAsJsonObject().getAsJsonObject("update");
                String isCache = update.get("is_cache").getAsString();
                JsonArray data = JsonParser.parseString(update.get("data").getAsString()).getAsJsonArray();
                for (JsonElement event : data) {
                    Map<String, Object> entry = new LinkedHashMap<>();
                    entry.put("basic", GSON.fromJson(event.getAsJsonObject().get("basic"), Map.class));
                    entry.put("attr", GSON.fromJson(event.getAsJsonObject().get("attr"), Map.class));
                    entry.put("is_cache", isCache);
                    entry.put("cookies", cookies);
                    received.add(entry);
                }
            } catch (JsonParseException | IllegalStateException | NullPointerException e) {
                throw new ApiError(ApiError.BAD_REQUEST, "jsondata格式错误", 400);
            }
            events.addAll(received);
            return true;
        });
    }

    /** Each event received, oldest first: basic and attr (maps), is_cache ("0"/"1") and the cookies. */
    List<Map<String, Object>> events() {
        return new ArrayList<>(events);
    }

    private static Map<String, String> cookies(String header) {
        Map<String, String> cookies = new LinkedHashMap<>();
        if (header == null) {
            return cookies;
        }
        for (String pair : header.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        return cookies;
    }
}

// Stand-in for the app's backend API: what the app sends in the background (APM statistics).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import stubserver.BackendServer.Reply;
import stubserver.BackendServer.Request;

/**
 * POST /blued/statistics takes a batch of APM logs: the app gzips {"batch":[log, ...]} itself
 * and the transport gzips the body once more (the server undoes that one). Each log is kept as an
 * "apm" record, its fields as the app wrote them (all strings).
 */
public class BackgroundRoutes {

    public static void register(final BackendServer server) {
        server.route("POST", "/blued/statistics", request -> {
            byte[] batch = Request.readAll(new GZIPInputStream(new ByteArrayInputStream(request.body)));
            String json = new String(batch, StandardCharsets.UTF_8);
            for (JsonElement log : new JsonParser().parse(json).getAsJsonObject().getAsJsonArray("batch")) {
                Map<String, Object> entry = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> field : log.getAsJsonObject().entrySet()) {
                    entry.put(field.getKey(), field.getValue().getAsString());
                }
                server.record("apm", entry);
            }
            return Reply.ok(new ArrayList<>());
        });
    }
}

// Stand-in for the app's backend API: upload tokens and the file upload behind them (share thumbnails, avatars, post pictures).
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.BackendServer.Reply;
import stubserver.BackendServer.Request;

/**
 * The app was built for the Qiniu cloud: it asks GET /blued/qiniu?filter=token&action=... for an
 * upload token (data[0], with the upload hosts in extra.upload) and then uploads. Here the upload
 * goes to POST /blued/qiniu/upload (multipart field "file"), which keeps the bytes and answers
 * {url, key}; the url serves them back. Each upload is kept as an "upload" record {key, uid,
 * size}.
 */
public class ShareRoutes {

    public static void register(final BackendServer server) {
        final Map<String, byte[]> files = new ConcurrentHashMap<>();

        server.route("GET", "/blued/qiniu", request -> {
            request.requireUser();
            String token = UUID.randomUUID().toString().replace("-", "");
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("pid", token);
            item.put("url", "");
            Map<String, Object> upload = new LinkedHashMap<>();
            upload.put("bucket", request.param("action"));
            upload.put("host", request.baseUrl() + "/blued/qiniu/upload");
            upload.put("backup", request.baseUrl() + "/blued/qiniu/upload");
            upload.put("ip", "");
            Map<String, Object> extra = new LinkedHashMap<>();
            extra.put("upload", upload);
            return Reply.ok(Collections.singletonList(item), extra);
        });
        server.route("POST", "/blued/qiniu/upload", request -> {
            BackendServer.User user = request.requireUser();
            byte[] file = multipartFile(request, "file");
            if (file == null) {
                return Reply.error(400, 400, "no file");
            }
            String key = UUID.randomUUID().toString().replace("-", "") + ".jpg";
            files.put(key, file);
            Map<String, Object> record = new LinkedHashMap<>();
            record.put("key", key);
            record.put("uid", user.uid);
            record.put("size", file.length);
            server.record("upload", record);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("url", request.baseUrl() + "/blued/qiniu/files/" + key);
            item.put("key", key);
            return Reply.ok(Collections.singletonList(item));
        });
        server.route("GET", "/blued/qiniu/files/{key}", request -> {
            // "key!style" (e.g. !o.png, !480x720.png) names a variant of the stored file: serve the file.
            byte[] file = files.get(request.pathParam("key").split("!")[0]);
            if (file == null) {
                return Reply.error(404, 404, "no such file");
            }
            return Reply.bytes("image/jpeg", file);
        });
    }

    /**
     * The bytes of the multipart/form-data part with this field name, or null.
     */
    static byte[] multipartFile(Request request, String field) {
        String contentType = request.header("Content-Type");
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        byte[] delimiter = ("--" + contentType.substring(at + "boundary=".length())).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = request.body;
        for (int start = indexOf(body, delimiter, 0); start >= 0; ) {
            int next = indexOf(body, delimiter, start + delimiter.length);
            if (next < 0) {
                break;
            }
            byte[] part = Arrays.copyOfRange(body, start + delimiter.length, next);
            int headerEnd = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            String headers = headerEnd < 0 ? "" : new String(part, 0, headerEnd, StandardCharsets.ISO_8859_1);
            if (headers.contains("name=\"" + field + "\"")) {
                // The part's data ends with the CRLF that precedes the next delimiter.
                return Arrays.copyOfRange(part, headerEnd + 4, part.length - 2);
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}

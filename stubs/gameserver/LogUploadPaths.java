/*
 * Part of the game-server stand-in (see GameServer): the log upload of the SDK's log viewer,
 * POST /api/external/userFeedback/addUserFeedback (multipart/form-data: text fields and the file part
 * "logFile"). Each upload is kept with a new ticket id; one without a log file is refused.
 */
package gameserver;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogUploadPaths {
    public static final String FILE = "logFile";
    /** Every accepted upload: its fields, the file part's text under "logFile", its name under "logFile.name" and its "id". */
    public static final List<Map<String, String>> uploads = new CopyOnWriteArrayList<>();
    private static final AtomicInteger tickets = new AtomicInteger(1000);

    static void register(GameServer server) {
        server.route("/api/external/userFeedback/addUserFeedback", request -> {
            String type = request.headers.get("content-type");
            int at = type == null ? -1 : type.indexOf("boundary=");
            if (!"POST".equals(request.method) || at < 0) {
                return GameServer.result(1, "multipart/form-data expected");
            }
            Map<String, String> fields = parts(request.body, type.substring(at + 9).replace("\"", ""));
            if (!fields.containsKey(FILE)) {
                return GameServer.result(2, "no log file");
            }
            String id = "T" + tickets.incrementAndGet();
            fields.put("id", id);
            uploads.add(fields);
            JSONObject answer = GameServer.result(0, "success");
            answer.put("data", new JSONObject(Map.of("id", id)));
            return answer;
        });
    }

    /** name -> text of each part; a file part also gives "name.name" = its file name. */
    static Map<String, String> parts(byte[] body, String boundary) {
        Map<String, String> fields = new LinkedHashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) continue;
            String head = part.substring(0, end);
            String value = part.substring(end + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            String name = attribute(head, "name");
            if (name == null) continue;
            fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            String file = attribute(head, "filename");
            if (file != null) fields.put(name + ".name", file);
        }
        return fields;
    }

    private static String attribute(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }
}

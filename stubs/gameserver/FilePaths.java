/*
 * Part of the game-server stand-in (see GameServer): files for the download routes, GET /files?name=<n>&size=<bytes>.
 * The content is generated from the name (byte i = (i * 31 + hash of name) & 0xff), size bytes long; without size the
 * file does not exist (404). Honours "Range: bytes=<start>-" (206 with Content-Range, 416 when start >= size).
 * pace=<ms> sleeps that long after every 8 KB sent, so a download can be caught part way.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class FilePaths {

    static void register(GameServer server) {
        server.route("/files", request -> {
            String name = request.get("name") == null ? "" : request.get("name");
            long size;
            try {
                size = Long.parseLong(request.get("size"));
            } catch (Exception e) {
                size = -1;
            }
            if (size < 0) {
                return new GameServer.Response(404, Collections.emptyMap(), new byte[0]);
            }
            long start = 0;
            String range = request.headers.get("range");
            if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
                start = Long.parseLong(range.substring(6, range.length() - 1));
                if (start >= size) {
                    return new GameServer.Response(416,
                            Collections.singletonMap("Content-Range", "bytes */" + size), new byte[0]);
                }
            }
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/octet-stream");
            if (range != null) {
                headers.put("Content-Range", "bytes " + start + "-" + (size - 1) + "/" + size);
            }
            long pace = request.get("pace") == null ? 0 : Long.parseLong(request.get("pace"));
            return new FileResponse(range != null ? 206 : 200, headers, content(name, start, size), pace);
        });
    }

    /** The bytes of file name from start to its end. */
    static byte[] content(String name, long start, long size) {
        byte[] data = new byte[(int) (size - start)];
        int seed = name.hashCode();
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) ((start + i) * 31 + seed);
        }
        return data;
    }

    /** A file answer sent in 8 KB pieces, pace ms apart. */
    static class FileResponse extends GameServer.Response {
        private final long pace;

        FileResponse(int status, Map<String, String> headers, byte[] body, long pace) {
            super(status, headers, body);
            this.pace = pace;
        }

        @Override
        void send(HttpExchange exchange) throws IOException {
            headers.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int p = 0; p < body.length; p += 8192) {
                    out.write(body, p, Math.min(8192, body.length - p));
                    out.flush();
                    if (pace > 0) {
                        Thread.sleep(pace);
                    }
                }
            } catch (InterruptedException | IOException e) {
                // the client went away (paused or deleted download)
            }
        }
    }
}

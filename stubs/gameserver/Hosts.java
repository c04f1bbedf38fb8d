/*
 * Part of the game-server stand-in (see GameServer): host names that the code fixes for the game's own servers
 * (the log upload's https://feedback.example) are answered by this stand-in when they are listed in
 * -Dgameserver.hosts=name,... As a DNS entry would on a device, the JVM's https proxy is pointed at a small CONNECT
 * tunnel here that leads each listed host to the TLS side of the stand-in (PagePaths), whose certificate names
 * them; other hosts are refused.
 */
package gameserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class Hosts {
    static void start(List<String> names, int securePort) throws IOException {
        ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (true) {
                Socket client = proxy.accept();
                daemon(() -> tunnel(client, names, securePort));
            }
        });
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
    }

    private static void tunnel(Socket client, List<String> names, int securePort) throws IOException {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            String[] request = line(in).split(" ");
            while (!line(in).isEmpty()) {
                // the headers of the CONNECT request
            }
            String host = request.length > 1 ? request[1].substring(0, Math.max(0, request[1].lastIndexOf(':'))) : "";
            if (!"CONNECT".equals(request[0]) || !names.contains(host)) {
                c.getOutputStream().write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            try (Socket target = new Socket(InetAddress.getLoopbackAddress(), securePort)) {
                c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                daemon(() -> {
                    try (Socket t = target) {
                        t.getInputStream().transferTo(c.getOutputStream());
                    }
                });
                in.transferTo(target.getOutputStream());
            }
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
            if (b != '\r') out.write(b);
        }
        return out.toString(StandardCharsets.US_ASCII);
    }

    private interface Job {
        void run() throws IOException;
    }

    private static void daemon(Job job) {
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } catch (IOException ignored) {
                // the peer closed the connection
            }
        }, "game-server-hosts");
        thread.setDaemon(true);
        thread.start();
    }
}

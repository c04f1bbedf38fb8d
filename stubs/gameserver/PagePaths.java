/*
 * Part of the game-server stand-in (see GameServer): the game's web pages for the web-view routes.
 * GET /web/page?title=<t> is an HTML page that defines onNativeMessage/onNativeEvent/onScreenShotCB,
 * calls the bridges (androidBridge, PGJSBridge), has an <input type=file> and an image to long-press.
 * GET /web/image.png is that image (a small PNG drawn from the request's size, default 4x4).
 * WebviewActivity opens only https pages, so every path of the stand-in is also served over TLS on a second port
 * (secureUrl): its certificate is made for 127.0.0.1 and the names in -Dgameserver.hosts at start (the JDK's
 * keytool) and is the JVM's trust store and HttpsURLConnection's default, as a device trusts its game's server.
 */
package gameserver;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Collections;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class PagePaths {
    private static HttpsServer secure;

    static void register(GameServer server) {
        server.route("/web/page", PagePaths::page);
        server.route("/web/image.png", PagePaths::image);
    }

    /** The https address of path (e.g. "web/page?title=x") on the TLS side of the stand-in. */
    public static String secureUrl(String path) throws Exception {
        return "https://127.0.0.1:" + secure(GameServer.start()).getAddress().getPort() + "/" + path;
    }

    static synchronized HttpsServer secure(GameServer game) throws Exception {
        if (secure == null) {
            secure = startSecure(game);
        }
        return secure;
    }

    static Object page(GameServer.Request request) {
        String title = request.get("title") == null ? "Game page" : request.get("title");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title>\n"
                + "<script>\n"
                + "var bridge = window.androidBridge || window.PGJSBridge;\n"
                + "function onNativeMessage(json) { var m = JSON.parse(json);"
                + " document.getElementById('log').textContent += 'message ' + m.handleId + ' ' + m.ret + '\\n'; }\n"
                + "function onNativeEvent(name, args) {"
                + " document.getElementById('log').textContent += 'event ' + name + ' ' + decodeURIComponent(args) + '\\n'; }\n"
                + "function onScreenShotCB(path) { document.getElementById('log').textContent += 'shot ' + path + '\\n'; }\n"
                + "</script></head><body><h1>" + title + "</h1>\n"
                + "<button onclick=\"bridge.closePage()\">close</button>\n"
                + "<button onclick=\"bridge.back()\">back</button>\n"
                + "<button onclick=\"bridge.refreshPage()\">refresh</button>\n"
                + "<button onclick=\"bridge.share('s1', JSON.stringify({type: 1, text: 'hello'}))\">share</button>\n"
                + "<button onclick=\"alert(bridge.getLaunchParameters())\">launch parameters</button>\n"
                + "<input type=\"file\" accept=\"image/*\">\n"
                + "<img src=\"image.png\" alt=\"long-press to save\">\n"
                + "<pre id=\"log\"></pre></body></html>";
        return new GameServer.Response(200, Collections.singletonMap("Content-Type", "text/html; charset=utf-8"),
                html.getBytes(StandardCharsets.UTF_8));
    }

    static Object image(GameServer.Request request) {
        int size = request.get("size") == null ? 4 : Integer.parseInt(request.get("size"));
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < size * size; i++) {
            image.setRGB(i % size, i / size, (i * 0x102030) & 0xffffff);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return new GameServer.Response(200, Collections.singletonMap("Content-Type", "image/png"), out.toByteArray());
    }

    private static HttpsServer startSecure(GameServer game) throws Exception {
        File dir = Files.createTempDirectory("pages").toFile();
        File store = new File(dir, "pages.p12");
        char[] password = "stand-in".toCharArray();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "pages", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1",
                "-ext", "san=ip:127.0.0.1" + GameServer.HOSTS.replaceAll("([^,]+)", ",dns:$1"), "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", new String(password), "-keypass", new String(password))
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(password));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", game::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "game-server-tls");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return server;
    }
}

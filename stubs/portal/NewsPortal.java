// Replaces the news portal, a server that can't be had, over HTTP on 127.0.0.1 port 80: token_in.php and
// token_up.php keep push tokens under the ids that it gives out in turn; shownotice.php answers the items of
// news.json beside this file (id N: the Nth, or 404; no id: every item, the newest last); images/news/NAME
// serves the image files beside it.
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NewsPortal {
    static final Path DIR = Paths.get("stubs", "portal");
    public static final Map<String, String> tokens = new ConcurrentHashMap<>();
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        server.createContext("/android/token_in.php", exchange -> {
            String id = String.valueOf(tokens.size() + 1);
            tokens.put(id, form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("token"));
            reply(exchange, 200, ("{\"id\":\"" + id + "\"}").getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/android/token_up.php", exchange -> {
            Map<String, String> params = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String id = params.get("id");
            boolean known = id != null && tokens.replace(id, params.get("token")) != null;
            reply(exchange, known ? 200 : 404, ("{\"id\":\"" + (known ? id : "") + "\"}").getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/android/shownotice.php", exchange -> {
            String id = form(exchange.getRequestURI().getRawQuery()).getOrDefault("id", "");
            try {
                JSONArray news = new JSONArray(new String(Files.readAllBytes(DIR.resolve("news.json")), StandardCharsets.UTF_8));
                JSONArray user = new JSONArray();
                for (int i = 0; i < news.length(); i++) {
                    if (id.isEmpty() || id.equals(String.valueOf(i + 1))) {
                        user.put(news.getJSONObject(i));
                    }
                }
                reply(exchange, user.length() == 0 ? 404 : 200, new JSONObject().put("user", user).toString().getBytes(StandardCharsets.UTF_8));
            } catch (JSONException e) {
                throw new IOException(e);
            }
        });
        server.createContext("/images/news/", exchange -> {
            Path image = DIR.resolve(exchange.getRequestURI().getPath().substring("/images/news/".length()));
            if (Files.isRegularFile(image)) {
                reply(exchange, 200, Files.readAllBytes(image));
            } else {
                reply(exchange, 404, new byte[0]);
            }
        });
        server.start();
    }

    static Map<String, String> form(String text) {
        Map<String, String> params = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            String[] keyValue = pair.split("=", 2);
            params.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8), keyValue.length < 2 ? "" : URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
        }
        return params;
    }

    static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

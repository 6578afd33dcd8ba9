/*
 * Stand-in for the IM server (tests and example), JDK only, on loopback:
 * java stubs/IMServer.java PORT (0: any; it prints its address, then each request).
 * GET /login, /upload/urls, /download/urls (appid, user and comma lists) reply
 * {"code":0,"files":[...]}, code -1 before sign-in; PUT and GET /files/KEY.EXT move the bytes.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class IMServer {

    static final Set<String> users = ConcurrentHashMap.newKeySet();
    static final Map<String, String> extensions = new ConcurrentHashMap<>();
    static final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                reply(exchange, 500, new byte[0]);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("IMServer on http://127.0.0.1:" + server.getAddress().getPort());
    }

    static void handle(HttpExchange exchange) throws Exception {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        System.out.println(method + " " + path);
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/";

        if (path.startsWith("/files/")) {
            String name = path.substring("/files/".length());
            String key = name.substring(0, Math.max(name.lastIndexOf('.'), 0));
            boolean issued = name.equals(key + "." + extensions.get(key));
            if (method.equals("PUT")) {
                byte[] bytes = exchange.getRequestBody().readAllBytes();
                String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
                boolean same = md5.equals(exchange.getRequestHeaders().getFirst("File-MD5"));
                if (issued && same) {
                    files.put(key, bytes);
                }
                reply(exchange, !issued ? 404 : same ? 200 : 400, new byte[0]);
            } else {
                byte[] bytes = issued ? files.get(key) : null;
                reply(exchange, bytes == null ? 404 : 200, bytes == null ? new byte[0] : bytes);
            }
            return;
        }

        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String userID = query.getOrDefault("user", "");
        String user = query.get("appid") + "/" + userID;
        StringBuilder entries = new StringBuilder();
        if (path.equals("/login") && !userID.isEmpty()) {
            users.add(user);
        } else if (!users.contains(user)) {
            reply(exchange, 200, "{\"code\":-1}".getBytes(StandardCharsets.UTF_8));
            return;
        } else if (path.equals("/upload/urls")) {
            for (String extension : query.getOrDefault("extensions", "").split(",", -1)) {
                String key = UUID.randomUUID().toString().replace("-", "");
                extensions.put(key, extension);
                entries.append(entry(key, base + key + "." + extension));
            }
        } else if (path.equals("/download/urls")) {
            for (String key : query.getOrDefault("keys", "").split(",")) {
                if (files.containsKey(key)) {
                    entries.append(entry(key, base + key + "." + extensions.get(key)));
                }
            }
        } else if (!path.equals("/login")) {
            reply(exchange, 404, new byte[0]);
            return;
        }
        String list = entries.length() == 0 ? "" : entries.substring(1);
        reply(exchange, 200, ("{\"code\":0,\"files\":[" + list + "]}").getBytes(StandardCharsets.UTF_8));
    }

    static String entry(String key, String url) {
        return String.format(",{\"filekey\":\"%s\",\"fileupurl\":\"%s\",\"filedownloadurl\":\"%2$s\"}", key, url);
    }

    static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

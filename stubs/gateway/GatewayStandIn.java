/**
 * Stand-in for the measurement SDK's gateway (the servers in com.obletia.tracer.Config), a server
 * that can't be had. Plain HTTP on 127.0.0.1:
 * GET profile/version answers {"version": ...} and GET profile/data {"version": ..., "data": "..."},
 * both read from a JSON file {"version": "...", "data": {profile}} on every request;
 * POST send takes a JSON array of records and appends each record as one line to a file.
 * The tests and the SDK example reach it as the HTTP proxy (http.proxyHost/http.proxyPort), so the
 * gateway URLs keep their host names; stubs/gateway/hosts maps those names to 127.0.0.1.
 * Run alone: java stubs/gateway/GatewayStandIn.java [port] [profile.json] [records file]
 */
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GatewayStandIn {

    public static final int DEFAULT_PORT = 18080;

    private final HttpServer server;
    private final Path profile;
    private final Path records;

    private GatewayStandIn(HttpServer server, Path profile, Path records) {
        this.server = server;
        this.profile = profile;
        this.records = records;
    }

    /**
     * Port 0 picks a free port; port() tells which.
     */
    public static GatewayStandIn start(int port, Path profile, Path records) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        GatewayStandIn gateway = new GatewayStandIn(server, profile, records);
        server.createContext("/", gateway::handle);
        server.start();
        return gateway;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        int status = HttpURLConnection.HTTP_OK;
        String answer;
        try {
            if (method.equals("GET") && path.endsWith("/profile/version")) {
                answer = "{\"version\":" + members(read(profile)).get("version") + "}";
            } else if (method.equals("GET") && path.endsWith("/profile/data")) {
                Map<String, String> file = members(read(profile));
                answer = "{\"version\":" + file.get("version") + ",\"data\":" + quote(file.get("data")) + "}";
            } else if (method.equals("POST") && path.endsWith("/send")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                StringBuilder lines = new StringBuilder();
                for (String record : items(body)) {
                    lines.append(record.replace('\n', ' ')).append('\n');
                }
                if (records.getParent() != null) {
                    Files.createDirectories(records.getParent());
                }
                synchronized (this) {
                    Files.write(records, lines.toString().getBytes(StandardCharsets.UTF_8),
                            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                }
                answer = "{\"stored\":" + items(body).size() + "}";
            } else {
                status = HttpURLConnection.HTTP_NOT_FOUND;
                answer = "{}";
            }
        } catch (IOException | RuntimeException e) {
            status = HttpURLConnection.HTTP_INTERNAL_ERROR;
            answer = "{}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    /**
     * The members of a JSON object, each value as its JSON text.
     */
    static Map<String, String> members(String object) {
        Map<String, String> members = new LinkedHashMap<>();
        for (String member : split(object.trim(), '{')) {
            int colon = end(member, 0, true);
            members.put(unquote(member.substring(0, colon).trim()), member.substring(colon).trim().substring(1).trim());
        }
        return members;
    }

    /**
     * The items of a JSON array, each as its JSON text.
     */
    static List<String> items(String array) {
        return split(array.trim(), '[');
    }

    /**
     * Splits the body of an object or array at its top-level commas.
     */
    private static List<String> split(String json, char open) {
        List<String> parts = new ArrayList<>();
        if (json.isEmpty() || json.charAt(0) != open) {
            throw new IllegalArgumentException("not a JSON " + (open == '{' ? "object" : "array"));
        }
        int start = 1;
        while (true) {
            int stop = end(json, start, false);
            String part = json.substring(start, stop).trim();
            if (!part.isEmpty()) {
                parts.add(part);
            }
            if (stop >= json.length() - 1) {
                return parts;
            }
            start = stop + 1;
        }
    }

    /**
     * Index of the first top-level ',' (or ':' with colon) or closing bracket at or after from.
     */
    private static int end(String json, int from, boolean colon) {
        int depth = 0;
        boolean inString = false;
        for (int i = from; i < json.length(); i++) {
            char c = json.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' || c == '[') {
                depth++;
            } else if ((c == '}' || c == ']') && depth-- == 0) {
                return i;
            } else if ((c == ',' || (colon && c == ':')) && depth == 0) {
                return i;
            }
        }
        return json.length();
    }

    private static String unquote(String text) {
        return text.startsWith("\"") ? text.substring(1, text.length() - 1) : text;
    }

    private static String quote(String text) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                quoted.append('\\').append(c);
            } else if (c < ' ') {
                quoted.append(' ');
            } else {
                quoted.append(c);
            }
        }
        return quoted.append('"').toString();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path profile = Paths.get(args.length > 1 ? args[1] : "stubs/gateway/profile.json");
        Path records = Paths.get(args.length > 2 ? args[2] : "target/gateway/records.jsonl");
        GatewayStandIn gateway = start(port, profile, records);
        System.out.println("gateway stand-in on 127.0.0.1:" + gateway.port() + ", profile " + profile
                + ", records " + records);
    }
}

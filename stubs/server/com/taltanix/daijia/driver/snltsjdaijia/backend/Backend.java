// Stand-in for the driver server and the Wx order server, which cannot be had: a small HTTP server on
// loopback that answers every ApiService call from the records it holds and keeps each request it gets.
package com.taltanix.daijia.driver.snltsjdaijia.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class Backend {

    /** The record set each GET path reads; paths under /wx/ are the Wx order server's. */
    private static final Map<String, String> COLLECTIONS = Map.of(
            "/driver/settings", "settings",
            "/notice/findOne", "notices",
            "/announcement/findOne", "announcements",
            "/daijia/findOne", "daijia",
            "/wx/zhuanche/findOne", "zhuanche",
            "/wx/errand/findOne", "errand");

    /** A request as the server got it: query and form fields together. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;

        Request(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = params;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    private final JsonObject records;
    private final HttpServer server;
    private final List<Request> requests = new CopyOnWriteArrayList<>();

    /** Serves the records of the data file on loopback, on the given port or a free one for 0. */
    public Backend(File data, int port) throws IOException {
        records = JsonParser.parseString(Files.readString(data.toPath())).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Base URL of the driver server. */
    public String url() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    /** Base URL of the Wx order server. */
    public String wxUrl() {
        return url() + "wx/";
    }

    public JsonObject records(String collection) {
        return records.getAsJsonObject(collection);
    }

    /** Adds or replaces a record, e.g. put("notices", "7", notice). */
    public void put(String collection, String key, Object record) {
        records(collection).add(key, new Gson().toJsonTree(record));
    }

    public List<Request> requests() {
        return requests;
    }

    public List<Request> requests(String path) {
        return requests.stream().filter(r -> r.path.equals(path)).collect(Collectors.toList());
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = fields(exchange.getRequestURI().getRawQuery());
        JsonObject answer = new JsonObject();
        if ("POST".equals(exchange.getRequestMethod())) {
            params.putAll(fields(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            System.out.println("[backend] form " + path + " " + params);
            answer.addProperty("code", 0);
        } else {
            String collection = COLLECTIONS.get(path);
            String key = params.containsKey("employToken") ? params.get("employToken") : params.get("id");
            JsonElement record = collection == null || key == null ? null : records(collection).get(key);
            answer.addProperty("code", record == null ? 404 : 0);
            answer.add("data", record);
        }
        requests.add(new Request(exchange.getRequestMethod(), path, params));
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static Map<String, String> fields(String encoded) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return fields;
    }
}

package com.brisabex.enterprise.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.rules.ExternalResource;

/**
 * Stand-in for the app's backend (https://backend.example/api/): a JUnit rule running an HTTP
 * server on 127.0.0.1 for RestServiceFactory's three calls, with api.base.url pointing at it.
 */
public class BackendServer extends ExternalResource {

    /** Registered tokens in order: a token's push id is its place, counting from 1. */
    public final CopyOnWriteArrayList<String> tokens = new CopyOnWriteArrayList<>();
    public final Map<String, String> platforms = new ConcurrentHashMap<>();
    public final Map<String, Integer> badges = new ConcurrentHashMap<>();
    /** versionName by versionCode. */
    public final TreeMap<Integer, String> releases = new TreeMap<>();
    private HttpServer server;

    @Override
    protected void before() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/", this::handle);
        server.start();
        System.setProperty("api.base.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/");
    }

    @Override
    protected void after() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        JsonObject body = new Gson().fromJson(new InputStreamReader(exchange.getRequestBody()), JsonObject.class);
        JsonObject reply = new JsonObject();
        int status = 200;
        if (call.equals("POST /api/notifications/create")) {
            String token = body.get("token").getAsString();
            tokens.addIfAbsent(token);
            platforms.put(token, body.get("platform").getAsString());
            reply.addProperty("pushId", tokens.indexOf(token) + 1);
        } else if (call.equals("GET /api/release-trackers/latest") && !releases.isEmpty()) {
            reply.addProperty("versionCode", releases.lastKey());
            reply.addProperty("versionName", releases.lastEntry().getValue());
        } else if (call.equals("PUT /api/notifications/badge") && tokens.contains(body.get("deviceToken").getAsString())) {
            boolean clearBadge = "clearBadge=true".equals(exchange.getRequestURI().getQuery());
            badges.put(body.get("deviceToken").getAsString(), clearBadge ? 0 : body.get("count").getAsInt());
        } else {
            status = 404;
        }
        byte[] out = reply.toString().getBytes();
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }
}

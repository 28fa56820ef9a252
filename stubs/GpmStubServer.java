/*
 * Stand-in for the GPM web service, which can't be had here: answers the four calls of GpmWsClient
 * from a data file (stubs/gpm-data.json by default). Not the real service.
 */
package com.renrilia.gpm.webservice.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renrilia.gpm.webservice.util.GpmWsCommonConstant;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for the GPM web service, on the loopback address. */
public final class GpmStubServer {
    private static final String CONTEXT = "/gpm/services/wsJaxrs/";

    private final HttpServer server;
    private final JsonNode data;

    private GpmStubServer(int port, File dataFile) throws IOException {
        data = new ObjectMapper().readTree(dataFile);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(CONTEXT, this::handle);
        server.start();
    }

    /** Starts the stand-in on the port (0 for a free one) with the data file. */
    public static GpmStubServer start(int port, File dataFile) throws IOException {
        return new GpmStubServer(port, dataFile);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String credentials = data.path("username").asText() + ":" + data.path("password").asText();
        String expected = "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));

        if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            send(exchange, 401, "text/plain", "");
            return;
        }

        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String call = exchange.getRequestURI().getPath().substring(CONTEXT.length());
        JsonNode app = data.path("apps").path(String.valueOf(query.get("appCode")));
        boolean certMatches = app.isObject() && app.path("cert").asText().equals(query.get("appCert"));

        if ("checkAppVisit".equals(call)) {
            String result = !app.isObject() ? GpmWsCommonConstant.RESULT_000001
                : certMatches ? GpmWsCommonConstant.RESULT_000000 : GpmWsCommonConstant.RESULT_000002;
            send(exchange, 200, "text/plain", result);
        } else if (call.matches("getModuleCodes|getModuleCodeAndResourceCodes|getModuleCodeAndDatas")) {
            JsonNode entry = certMatches
                ? app.path("accounts").path(String.valueOf(query.get("accountId"))).get(call) : null;
            String empty = "getModuleCodeAndDatas".equals(call) ? "{}" : "[]";
            send(exchange, 200, "application/json", entry == null ? empty : entry.toString());
        } else {
            send(exchange, 404, "text/plain", "");
        }
    }

    /** The first value of each query parameter. */
    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<String, String>();

        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.putIfAbsent(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }

        return query;
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);

        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Arguments: [port, 8090 by default] [data file, stubs/gpm-data.json by default]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        File dataFile = new File(args.length > 1 ? args[1] : "stubs/gpm-data.json");
        GpmStubServer stub = start(port, dataFile);
        System.out.println("GPM web service stand-in on http://localhost:" + stub.getPort() + "/gpm/services/");
    }
}

/*
 * Local stand-in for the maker's servers, for tests and the example: plain Java on
 * com.sun.net.httpserver, started in-process on a free loopback port. Each area registers its
 * endpoints (see the *Endpoints classes beside this one); every request is recorded so a test or
 * the example can show what the SDK sent.
 */
package com.beldedor.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubServer {

    /** One request as the server received it. */
    public static class Request {
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final String body;
        /** The caller's IP address. */
        public final String remoteAddress;

        Request(String path, Map<String, String> query, Map<String, String> headers, String body, String remoteAddress) {
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
            this.remoteAddress = remoteAddress;
        }
    }

    /** Answers one request with a body (status 200). */
    public interface Handler {
        String handle(Request request) throws Exception;
    }

    private final HttpServer server;
    private final List<Request> received = Collections.synchronizedList(new ArrayList<Request>());

    public StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    }

    public static StubServer start() throws IOException {
        StubServer stub = new StubServer();
        ConfigEndpoints.register(stub);
        AnalyticsEndpoints.register(stub);
        stub.server.start();
        return stub;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void handle(String path, final Handler handler) {
        server.createContext(path, exchange -> {
            Request request = read(exchange);
            received.add(request);
            byte[] reply;
            int status = 200;
            try {
                reply = handler.handle(request).getBytes("UTF-8");
            } catch (Exception e) {
                status = 500;
                reply = String.valueOf(e).getBytes("UTF-8");
            }
            exchange.sendResponseHeaders(status, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        });
    }

    /** Everything received so far under the path, oldest first. */
    public List<Request> received(String path) {
        List<Request> list = new ArrayList<>();
        synchronized (received) {
            for (Request request : received) {
                if (request.path.equals(path)) {
                    list.add(request);
                }
            }
        }
        return list;
    }

    /** Parses k=v&k=v (URL-encoded) into a map. */
    public static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                map.put(key, value);
            } catch (Exception ignored) {
            }
        }
        return map;
    }

    private static Request read(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> headers = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
        }
        return new Request(exchange.getRequestURI().getPath(), parseQuery(exchange.getRequestURI().getRawQuery()),
                headers, bytes.toString("UTF-8"), exchange.getRemoteAddress().getAddress().getHostAddress());
    }
}

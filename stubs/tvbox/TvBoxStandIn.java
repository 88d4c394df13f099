/*
 * Stand-in for the remote-control receiver app on the TV box: a small HTTP server on 127.0.0.1 that
 * answers the app's own calls (GET /info, POST /pair, POST /command) and prints each command it takes.
 * It is not part of the app; the tests start it in-process, and the README starts it by itself.
 */
package tvbox;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class TvBoxStandIn {
    private static final SecureRandom RANDOM = new SecureRandom();

    public final String id = "tvbox-" + Long.toHexString(RANDOM.nextLong());
    public final String name = "TelvaDex TV";
    /** The PIN shown on the TV: six digits chosen at start. */
    public final String pin = String.format("%06d", RANDOM.nextInt(1_000_000));
    /** Every command body taken with a valid token, in order. */
    public final List<JSONObject> received = Collections.synchronizedList(new ArrayList<>());
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final HttpServer server;

    public TvBoxStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject answer;
        try {
            switch (exchange.getRequestURI().getPath()) {
                case "/info":
                    answer = new JSONObject().put("id", id).put("name", name);
                    break;
                case "/pair":
                    if (pin.equals(body(exchange).optString("pin"))) {
                        String token = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
                        tokens.add(token);
                        answer = new JSONObject().put("ok", true).put("id", id).put("name", name).put("token", token);
                    } else {
                        status = 403;
                        answer = error("PIN incorrecto");
                    }
                    break;
                case "/command":
                    if (tokens.contains(String.valueOf(exchange.getRequestHeaders().getFirst("X-U8K-Token")))) {
                        JSONObject command = body(exchange);
                        received.add(command);
                        System.out.println("command " + command);
                        answer = new JSONObject().put("ok", true);
                    } else {
                        status = 401;
                        answer = error("Token no válido: vinculá de nuevo");
                    }
                    break;
                default:
                    status = 404;
                    answer = error("No encontrado");
            }
        } catch (JSONException e) {
            status = 400;
            answer = error("Solicitud inválida");
        }
        reply(exchange, status, answer);
    }

    private static JSONObject error(String text) {
        return new JSONObject(Map.of("ok", false, "error", text));
    }

    private static JSONObject body(HttpExchange exchange) throws IOException, JSONException {
        try (InputStream input = exchange.getRequestBody()) {
            return new JSONObject(new String(input.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange exchange, int status, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        TvBoxStandIn box = new TvBoxStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("TV box stand-in on 127.0.0.1:" + box.port() + " · PIN " + box.pin);
    }
}

// A small working replacement for the portal's device-registration endpoint, which can't be had here.
// Start it with: java -cp target/classes server.RegistrationServer PORT
// It takes ServerUtilities' form POST at /register_device, records and prints each registration that has
// a profile id and a token (200), and refuses one that lacks either (400).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RegistrationServer {

    public final List<Map<String, String>> registrations = new CopyOnWriteArrayList<>();
    private final HttpServer http;

    public RegistrationServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/register_device", this::register);
        http.start();
    }

    public String url() {
        return "http://localhost:" + http.getAddress().getPort() + "/register_device";
    }

    public void stop() {
        http.stop(0);
    }

    private void register(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] nameValue = pair.split("=", 2);
            form.put(nameValue[0], nameValue.length == 2 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        int status = isBlank(form.get("profile_id")) || isBlank(form.get("token")) ? 400 : 200;
        if (status == 200) {
            registrations.add(form);
            System.out.println("registered " + form);
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    private static boolean isBlank(String value) {
        return value == null || value.isEmpty();
    }

    public static void main(String[] args) throws IOException {
        RegistrationServer server = new RegistrationServer(Integer.parseInt(args[0]));
        System.out.println("registration server at " + server.url());
    }
}

/*
 * Stand-in for the company's web server (http://<company_url>/user/api/...), which is not part of
 * this project. It serves the two calls the app makes, on 127.0.0.1 only:
 *   GET  .../user/api/purpose_list.php?db=NAME  -> {"data":[{"name":"..."},...]} from a data file
 *        whose lines are "db=purpose" (stubs/purposes.txt by default)
 *   POST .../user/api/add_appointment.php       -> keeps the appointment and answers "success", or
 *        "conflict" when that db already holds one for the same visiting user, date and time
 * Run alone: java stubs/CompanyServer.java PORT [PURPOSES_FILE]
 */
package com.obtezo.visitorshield.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompanyServer {
    private final HttpServer server;
    private final Path purposes;
    private final List<Map<String, String>> appointments = new ArrayList<>();

    public CompanyServer(int port, Path purposes) throws IOException {
        this.purposes = purposes;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        Path purposes = Paths.get(args.length > 1 ? args[1] : "stubs/purposes.txt");
        CompanyServer server = new CompanyServer(Integer.parseInt(args[0]), purposes);
        System.out.println("Company server stand-in on 127.0.0.1:" + server.port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The appointments kept so far, each as the form fields it was posted with. */
    public synchronized List<Map<String, String>> appointments() {
        return new ArrayList<>(appointments);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/user/api/purpose_list.php") && exchange.getRequestMethod().equals("GET")) {
            answer(exchange, 200, purposeList(form(exchange.getRequestURI().getRawQuery()).get("db")));
        } else if (path.endsWith("/user/api/add_appointment.php") && exchange.getRequestMethod().equals("POST")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            answer(exchange, 200, addAppointment(form(body)));
        } else {
            answer(exchange, 404, "not found");
        }
    }

    private String purposeList(String db) throws IOException {
        StringBuilder json = new StringBuilder("{\"data\":[");
        String prefix = db + "=";
        for (String line : Files.readAllLines(purposes, StandardCharsets.UTF_8)) {
            if (!line.startsWith(prefix)) continue;
            if (json.charAt(json.length() - 1) == '}') json.append(',');
            String name = line.substring(prefix.length()).trim().replace("\\", "\\\\").replace("\"", "\\\"");
            json.append("{\"name\":\"").append(name).append("\"}");
        }
        return json.append("]}").toString();
    }

    private synchronized String addAppointment(Map<String, String> appointment) {
        for (Map<String, String> kept : appointments) {
            if (same(kept, appointment, "db") && same(kept, appointment, "visiting")
                    && same(kept, appointment, "date") && same(kept, appointment, "time")) {
                return "conflict";
            }
        }
        appointments.add(appointment);
        return "success";
    }

    private static boolean same(Map<String, String> a, Map<String, String> b, String key) {
        return String.valueOf(a.get(key)).equals(String.valueOf(b.get(key)));
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return fields;
        for (String pair : encoded.split("&")) {
            String[] nameValue = pair.split("=", 2);
            fields.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        return fields;
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(bytes);
        }
    }
}

/*
 * Stand-in for the weather web service that WeatherService calls, which this machine cannot
 * reach. It answers GET /data/2.5/weather?lat=..&lon=..&units=..&APPID=.. with the nearest place
 * of a data file of places (places.csv beside this file), as JSON with the keys that
 * WeatherResponse reads.
 *
 * Run it by itself:  java stubs/weatherstub/WeatherStub.java PORT [PLACES_FILE]
 * and point the app at it with -Dweather.url=http://localhost:PORT
 * Tests start it in-process with WeatherStub.start(port, placesFile).
 */
package weatherstub;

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
import java.util.Locale;
import java.util.Map;

public final class WeatherStub {

    public static void main(String[] args) throws IOException {
        Path places = Paths.get(args.length > 1 ? args[1] : "stubs/weatherstub/places.csv");
        start(Integer.parseInt(args[0]), places);
        System.out.println("Weather stand-in on http://localhost:" + args[0] + ", places from " + places);
    }

    /**
     * Serves the places of placesFile, a CSV of: name, country, lat, lon, temperature in Celsius,
     * humidity, wind speed in m/s, wind direction in degrees, sunrise, sunset. Port 0 takes a free
     * port; the returned server tells which, and stops with stop(0).
     */
    public static HttpServer start(int port, Path placesFile) throws IOException {
        final List<String[]> places = new ArrayList<>();
        for (String line : Files.readAllLines(placesFile, StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                places.add(line.split(","));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/data/2.5/weather", exchange -> answer(exchange, places));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, List<String[]> places) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String key = query.get("APPID");
        Double lat = number(query.get("lat"));
        Double lon = number(query.get("lon"));
        int status = 200;
        String body;
        if (key == null || key.isEmpty()) {
            status = 401;
            body = "{\"cod\":401,\"message\":\"Invalid API key.\"}";
        } else if (lat == null || lon == null) {
            status = 400;
            body = "{\"cod\":\"400\",\"message\":\"lat and lon must be numbers\"}";
        } else {
            body = toJson(nearest(places, lat, lon), "metric".equals(query.get("units")));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static Double number(String text) {
        try {
            return text == null ? null : Double.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The place with the smallest great-circle distance; the haversine term grows with the
     * distance, so it is compared as it is.
     */
    private static String[] nearest(List<String[]> places, double lat, double lon) {
        String[] best = null;
        double bestTerm = Double.MAX_VALUE;
        for (String[] place : places) {
            double pLat = Math.toRadians(Double.parseDouble(place[2]));
            double pLon = Math.toRadians(Double.parseDouble(place[3]));
            double sinLat = Math.sin((pLat - Math.toRadians(lat)) / 2);
            double sinLon = Math.sin((pLon - Math.toRadians(lon)) / 2);
            double term = sinLat * sinLat + Math.cos(pLat) * Math.cos(Math.toRadians(lat)) * sinLon * sinLon;
            if (term < bestTerm) {
                bestTerm = term;
                best = place;
            }
        }
        return best;
    }

    private static String toJson(String[] p, boolean metric) {
        double celsius = Double.parseDouble(p[4]);
        return String.format(Locale.ROOT,
                "{\"name\":\"%s\",\"sys\":{\"country\":\"%s\",\"sunrise\":%s,\"sunset\":%s},"
                        + "\"main\":{\"temp\":%.2f,\"humidity\":%s},"
                        + "\"wind\":{\"speed\":%s,\"deg\":%s}}",
                p[0], p[1], p[8], p[9], metric ? celsius : celsius + 273.15, p[5], p[6], p[7]);
    }
}

/*
 * Stand-in for the shuttle API and its payment page (/shuttle/). From data/shuttle/shuttle.json:
 * the places, and the routes with their timetables, stations and prices. It computes the
 * departures of the coming days, keeps the reservations in memory (the data's sample ones too, set
 * relative to today), tells whether a reservation can be tracked (on its travel day), places the
 * bus along its stations by the time, and gives the terms. The checkout page stands in for the
 * billing service too: it charges no card, so every payment answers unpaid, by sending the page to
 * payment/failed.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShuttleHandler implements HttpHandler {

    static class Data {
        int daysAhead;
        List<JsonObject> places;
        Map<String, JsonObject> stations;
        List<Route> routes;
        List<Seed> reservations;
        JsonObject terms;
    }

    static class Route {
        String routeId, origin, destination;
        double price;
        int seats;
        List<Integer> days;
        List<String> departures;
        List<List<String>> stops;
    }

    static class Seed {
        String reservationId, routeId, departure;
        int dayOffset, persons;
    }

    /** The members of the app's reservation request that the checks and the price read. */
    static class Request {
        String itineraryId, originPlaceId, destinationPlaceId;
        int persons, suitcases, handbags;
        List<JsonObject> passengers;
    }

    static class Reservation {
        String reservationId, itineraryId;
        transient Route route;
        transient LocalDateTime departure;
        int persons, handbags, suitcases;
        double amount;
    }

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static final DateTimeFormatter ID = DateTimeFormatter.ofPattern("yyyyMMddHHmm");

    private final Gson gson = new Gson();
    private final Data data;
    private final Map<String, Reservation> reservations = new LinkedHashMap<>();
    private int next = 1001;

    public ShuttleHandler(File data) throws IOException {
        this.data = gson.fromJson(StubServer.read(new File(data, "shuttle/shuttle.json")), Data.class);
        for (Seed seed : this.data.reservations) {
            Reservation r = new Reservation();
            r.reservationId = seed.reservationId;
            r.route = route(seed.routeId);
            r.departure = LocalDate.now().plusDays(seed.dayOffset).atTime(LocalTime.parse(seed.departure));
            r.itineraryId = r.route.routeId + "-" + ID.format(r.departure);
            r.persons = seed.persons;
            r.amount = seed.persons * r.route.price;
            reservations.put(r.reservationId, r);
        }
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/shuttle/".length());
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        if (path.equals("places")) {
            sendPlaces(exchange);
        } else if (path.equals("itineraries")) {
            sendItineraries(exchange, query);
        } else if (path.equals("reservations") && exchange.getRequestMethod().equals("POST")) {
            reserve(exchange);
        } else if (path.startsWith("tracker/")) {
            track(exchange, path.substring("tracker/".length()));
        } else if (path.equals("terms")) {
            StubServer.sendJson(exchange, 200, gson.toJson(data.terms));
        } else if (path.equals("payment/checkout")) {
            checkout(exchange, query);
        } else if (path.equals("payment/failed")) {
            StubServer.send(exchange, 200, "text/html; charset=utf-8",
                    "<html><body><h2>Payment failed</h2></body></html>".getBytes(StandardCharsets.UTF_8));
        } else {
            error(exchange, 404, "not found");
        }
    }

    /** The places, and per origin the destinations its routes go to. */
    private void sendPlaces(HttpExchange exchange) throws IOException {
        Map<String, JsonArray> destinations = new LinkedHashMap<>();
        for (Route route : data.routes) {
            destinations.computeIfAbsent(route.origin, o -> new JsonArray()).add(route.destination);
        }
        JsonArray combinations = new JsonArray();
        for (Map.Entry<String, JsonArray> e : destinations.entrySet()) {
            JsonObject combination = new JsonObject();
            combination.addProperty("origin", e.getKey());
            combination.add("destinations", e.getValue());
            combinations.add(combination);
        }
        JsonObject body = new JsonObject();
        body.add("places", gson.toJsonTree(data.places));
        body.add("combinations", combinations);
        StubServer.sendJson(exchange, 200, body.toString());
    }

    /** The route's departures of the coming days still ahead, with seats for the persons asked. */
    private void sendItineraries(HttpExchange exchange, Map<String, String> query) throws IOException {
        Route route = null;
        for (Route r : data.routes) {
            if (r.origin.equals(query.get("departure")) && r.destination.equals(query.get("arrival"))) route = r;
        }
        if (route == null) {
            error(exchange, 404, "no route");
            return;
        }
        int persons = Integer.parseInt(query.getOrDefault("persons", "1"));
        JsonArray items = new JsonArray();
        JsonArray enabledDates = new JsonArray();
        LocalDate lastDay = null;
        for (LocalDateTime departure : departures(route, persons)) {
            JsonObject item = new JsonObject();
            item.addProperty("itineraryId", route.routeId + "-" + ID.format(departure));
            item.addProperty("departureDate", DAY.format(departure));
            item.addProperty("departureTime", departure.toLocalTime().toString());
            items.add(item);
            if (!departure.toLocalDate().equals(lastDay)) {
                enabledDates.add(departure.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
                lastDay = departure.toLocalDate();
            }
        }
        JsonObject itineraries = new JsonObject();
        itineraries.add("items", items);
        itineraries.add("enabledDates", enabledDates);
        JsonObject body = new JsonObject();
        body.addProperty("price", route.price);
        body.add("itineraries", itineraries);
        StubServer.sendJson(exchange, 200, body.toString());
    }

    private List<LocalDateTime> departures(Route route, int persons) {
        List<LocalDateTime> list = new ArrayList<>();
        LocalDateTime now = LocalDateTime.now();
        for (int d = 0; d < data.daysAhead; d++) {
            LocalDate day = LocalDate.now().plusDays(d);
            if (!route.days.contains(day.getDayOfWeek().getValue())) continue;
            for (String time : route.departures) {
                LocalDateTime departure = day.atTime(LocalTime.parse(time));
                if (departure.isAfter(now) && freeSeats(route, departure) >= persons) list.add(departure);
            }
        }
        return list;
    }

    private int freeSeats(Route route, LocalDateTime departure) {
        int free = route.seats;
        for (Reservation r : reservations.values()) {
            if (r.route == route && r.departure.equals(departure)) free -= r.persons;
        }
        return free;
    }

    /** Keeps a reservation whose itinerary is one of its route's departures with seats for all. */
    private void reserve(HttpExchange exchange) throws IOException {
        Request request = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), Request.class);
        int dash = request.itineraryId == null ? -1 : request.itineraryId.lastIndexOf('-');
        Route route = dash < 0 ? null : route(request.itineraryId.substring(0, dash));
        if (route == null || !route.origin.equals(request.originPlaceId) || !route.destination.equals(request.destinationPlaceId)) {
            error(exchange, 400, "unknown itinerary for this route");
            return;
        }
        LocalDateTime departure = LocalDateTime.parse(request.itineraryId.substring(dash + 1), ID);
        if (request.persons < 1 || !departures(route, request.persons).contains(departure)) {
            error(exchange, 400, "no such departure with " + request.persons + " free seats");
            return;
        }
        if (request.passengers == null || request.passengers.size() != request.persons) {
            error(exchange, 400, "one passenger per person is needed");
            return;
        }
        Reservation r = new Reservation();
        r.reservationId = "EV" + next++;
        r.itineraryId = request.itineraryId;
        r.route = route;
        r.departure = departure;
        r.persons = request.persons;
        r.handbags = request.handbags;
        r.suitcases = request.suitcases;
        r.amount = request.persons * route.price + request.handbags * 3.0 + request.suitcases * 5.0;
        reservations.put(r.reservationId, r);
        JsonObject body = new JsonObject();
        body.add("reservation", gson.toJsonTree(r));
        StubServer.sendJson(exchange, 200, body.toString());
    }

    /** tracker/{code}/validity, or tracker/{code} for the bus position; an unknown code is 400. */
    private void track(HttpExchange exchange, String rest) throws IOException {
        boolean validity = rest.endsWith("/validity");
        Reservation r = reservations.get(validity ? rest.substring(0, rest.length() - "/validity".length()) : rest);
        if (r == null) {
            error(exchange, 400, "unknown reservation");
            return;
        }
        JsonObject body = new JsonObject();
        if (validity) {
            JsonArray stations = new JsonArray();
            for (List<String> stop : r.route.stops) stations.add(data.stations.get(stop.get(0)));
            JsonObject coordinates = new JsonObject();
            coordinates.add("position", position(r));
            coordinates.add("stations", stations);
            body.addProperty("valid", r.departure.toLocalDate().equals(LocalDate.now()));
            body.add("coordinates", coordinates);
        } else {
            body.add("coordinates", position(r));
        }
        StubServer.sendJson(exchange, 200, body.toString());
    }

    /** Where the bus is now: at the first station before departure, at the last after arrival, in between by the stops' minutes. */
    private JsonObject position(Reservation r) {
        double minutes = ChronoUnit.SECONDS.between(r.departure, LocalDateTime.now()) / 60.0;
        List<List<String>> stops = r.route.stops;
        JsonObject from = data.stations.get(stops.get(0).get(0));
        JsonObject to = from;
        double part = 0;
        for (int i = 0; i < stops.size(); i++) {
            to = data.stations.get(stops.get(i).get(0));
            double at = Double.parseDouble(stops.get(i).get(1));
            if (minutes <= at) {
                double before = i == 0 ? at : Double.parseDouble(stops.get(i - 1).get(1));
                part = at == before ? 1 : Math.max(0, minutes - before) / (at - before);
                break;
            }
            from = to;
            part = 1;
        }
        JsonObject position = new JsonObject();
        position.addProperty("latitude", between(from, to, "latitude", part));
        position.addProperty("longitude", between(from, to, "longitude", part));
        return position;
    }

    private static double between(JsonObject from, JsonObject to, String key, double part) {
        double a = from.get(key).getAsDouble();
        return a + (to.get(key).getAsDouble() - a) * part;
    }

    /** The checkout, as the billing stand-in: no card is charged here, so the page goes to payment/failed. */
    private void checkout(HttpExchange exchange, Map<String, String> query) throws IOException {
        exchange.getResponseHeaders().set("Location", "/shuttle/payment/failed?reservationId=" + query.getOrDefault("reservationId", ""));
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private Route route(String routeId) {
        for (Route r : data.routes) if (r.routeId.equals(routeId)) return r;
        return null;
    }

    private void error(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("error", message);
        StubServer.sendJson(exchange, code, body.toString());
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }
}

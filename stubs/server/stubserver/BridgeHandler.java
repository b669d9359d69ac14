/*
 * Stand-in for the bridge service: the state of the Chalkida bridge, computed from the daily
 * schedule of openings in bridge/schedule.json and the current time. Answers a JSON array whose
 * first object holds status ("1" while the bridge is open for ships), to_change ("1" when the next
 * change is due within notice_minutes), last_modified, datetime_from / datetime_to (the current or
 * next opening) and change_at, as "yyyy-MM-dd HH:mm:ss".
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class BridgeHandler implements HttpHandler {

    private static final DateTimeFormatter SQL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private final File schedule;

    public BridgeHandler(File data) {
        schedule = new File(data, "bridge/schedule.json");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonObject data = JsonParser.parseString(StubServer.read(schedule)).getAsJsonObject();
        JsonArray answer = new JsonArray();
        answer.add(state(data, LocalDateTime.now().withNano(0)));
        StubServer.sendJson(exchange, 200, answer.toString());
    }

    /** The bridge's state at the given time under the schedule. */
    static JsonObject state(JsonObject data, LocalDateTime now) {
        long notice = data.get("notice_minutes").getAsLong();
        // The openings of yesterday, today and tomorrow, in time order.
        List<LocalDateTime[]> openings = new ArrayList<>();
        for (int day = -1; day <= 1; day++) {
            for (JsonElement e : data.getAsJsonArray("openings")) {
                JsonObject o = e.getAsJsonObject();
                LocalDateTime from = now.toLocalDate().plusDays(day).atTime(LocalTime.parse(o.get("from").getAsString()));
                LocalDateTime to = now.toLocalDate().plusDays(day).atTime(LocalTime.parse(o.get("to").getAsString()));
                openings.add(new LocalDateTime[]{from, to});
            }
        }
        openings.sort((a, b) -> a[0].compareTo(b[0]));

        LocalDateTime[] previous = null;
        for (LocalDateTime[] opening : openings) {
            boolean open = !now.isBefore(opening[0]) && now.isBefore(opening[1]);
            if (open || opening[0].isAfter(now)) {
                // Open: the next change is the closing; closed: it is this opening's start.
                LocalDateTime changeAt = open ? opening[1] : opening[0];
                JsonObject state = new JsonObject();
                state.addProperty("status", open ? "1" : "0");
                state.addProperty("to_change", now.plusMinutes(notice).isBefore(changeAt) ? "0" : "1");
                state.addProperty("last_modified", (open ? opening[0] : previous[1]).format(SQL));
                state.addProperty("datetime_from", opening[0].format(SQL));
                state.addProperty("datetime_to", opening[1].format(SQL));
                state.addProperty("change_at", changeAt.format(SQL));
                return state;
            }
            previous = opening;
        }
        throw new IllegalStateException("no opening in the schedule");
    }
}

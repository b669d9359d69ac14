/*
 * Stand-in for the pharmacies service: which pharmacies are open in which periods today, computed
 * from pharmacies/pharmacies.json and the date. Answers {"data": {<Greek city>: {"objF": <the
 * city's pharmacies as JSON text>, "timePeriods": "HH:mm-HH:mm,..."}}}, each pharmacy with an
 * "activity" array flagging the periods it is open in today: its own hours on weekdays, the first
 * period only on Saturday, none on Sunday, and every period on the day it is on duty (the city's
 * pharmacies take turns, one a day).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.Map;

public class PharmaciesHandler implements HttpHandler {

    private final File file;

    public PharmaciesHandler(File data) {
        file = new File(data, "pharmacies/pharmacies.json");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonObject cities = JsonParser.parseString(StubServer.read(file)).getAsJsonObject().getAsJsonObject("cities");
        LocalDate today = LocalDate.now();
        JsonObject data = new JsonObject();
        for (Map.Entry<String, JsonElement> city : cities.entrySet()) {
            JsonObject c = city.getValue().getAsJsonObject();
            JsonArray list = c.getAsJsonArray("pharmacies");
            int onDuty = (int) (today.toEpochDay() % list.size());
            JsonArray objF = new JsonArray();
            for (int i = 0; i < list.size(); i++) {
                JsonObject pharmacy = list.get(i).getAsJsonObject().deepCopy();
                JsonArray hours = pharmacy.remove("hours").getAsJsonArray();
                JsonArray activity = new JsonArray();
                for (int k = 0; k < hours.size(); k++) {
                    boolean open;
                    if (i == onDuty) open = true;
                    else if (today.getDayOfWeek() == DayOfWeek.SUNDAY) open = false;
                    else if (today.getDayOfWeek() == DayOfWeek.SATURDAY) open = k == 0 && hours.get(k).getAsString().equals("1");
                    else open = hours.get(k).getAsString().equals("1");
                    activity.add(new JsonPrimitive(open ? "1" : "0"));
                }
                pharmacy.add("activity", activity);
                objF.add(pharmacy);
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("objF", objF.toString());
            entry.addProperty("timePeriods", c.get("periods").getAsString());
            data.add(city.getKey(), entry);
        }
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        StubServer.sendJson(exchange, 200, answer.toString());
    }
}

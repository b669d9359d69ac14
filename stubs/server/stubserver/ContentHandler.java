/*
 * Stand-in for the content server: GET content/<lang>/categories (the main categories),
 * content/<lang>/subcategories and content/<lang>/items, and images/<file> (the pictures). The data
 * file content/content.json holds both languages: a value {"el": .., "en": ..} is given in the
 * language asked for, "{day+N}" is the date N days from today in the app's date format, an item's
 * "extra" object becomes its extra_fields text ([{"alias", "value"}], "url" for the website) and
 * its "media" list its media text ([{"link"}]).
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
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentHandler implements HttpHandler {

    private static final Pattern DAY = Pattern.compile("\\{day([+-]\\d+)\\}");
    private final File data;

    public ContentHandler(File data) {
        this.data = data;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        if (path.length == 3 && path[1].equals("images")) {
            File image = new File(data, "images/" + path[2]);
            if (image.isFile()) {
                StubServer.send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
            } else {
                StubServer.send(exchange, 404, "text/plain", new byte[0]);
            }
            return;
        }
        JsonObject content = JsonParser.parseString(StubServer.read(new File(data, "content/content.json"))).getAsJsonObject();
        if (path.length != 4 || !content.has(path[3]) || !(path[2].equals("el") || path[2].equals("en"))) {
            StubServer.sendJson(exchange, 404, "[]");
            return;
        }
        String lang = path[2];
        JsonArray out = new JsonArray();
        for (JsonElement entry : content.getAsJsonArray(path[3])) {
            JsonObject row = new JsonObject();
            for (Map.Entry<String, JsonElement> field : entry.getAsJsonObject().entrySet()) {
                JsonElement value = localize(field.getValue(), lang);
                if (field.getKey().equals("extra")) {
                    JsonArray extra = new JsonArray();
                    for (Map.Entry<String, JsonElement> e : value.getAsJsonObject().entrySet()) {
                        JsonObject alias = new JsonObject();
                        alias.addProperty("alias", e.getKey());
                        alias.add(e.getKey().equals("website") ? "url" : "value", e.getValue());
                        extra.add(alias);
                    }
                    row.addProperty("extra_fields", extra.toString());
                } else if (field.getKey().equals("media")) {
                    JsonArray media = new JsonArray();
                    for (JsonElement link : value.getAsJsonArray()) {
                        JsonObject l = new JsonObject();
                        l.add("link", link);
                        media.add(l);
                    }
                    row.addProperty("media", media.toString());
                } else {
                    row.add(field.getKey(), value);
                }
            }
            row.addProperty("language", lang);
            out.add(row);
        }
        StubServer.sendJson(exchange, 200, out.toString());
    }

    static JsonElement localize(JsonElement value, String lang) {
        if (value.isJsonObject()) {
            JsonObject object = value.getAsJsonObject();
            if (object.has("el") && object.has("en") && object.size() == 2) {
                return localize(object.get(lang), lang);
            }
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> e : object.entrySet()) {
                copy.add(e.getKey(), localize(e.getValue(), lang));
            }
            return copy;
        }
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
            Matcher day = DAY.matcher(value.getAsString());
            if (day.matches()) {
                Calendar date = Calendar.getInstance();
                date.add(Calendar.DAY_OF_MONTH, Integer.parseInt(day.group(1)));
                Locale locale = lang.equals("el") ? new Locale("el", "GR") : Locale.ENGLISH;
                return new JsonPrimitive(new SimpleDateFormat("EEEE, dd MMMM yyyy", locale).format(date.getTime()));
            }
        }
        return value;
    }
}

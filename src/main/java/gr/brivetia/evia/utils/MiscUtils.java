/*
 * Helpers used across the app: loading images from a local cache or the network with Ion, reading
 * fields out of JSON arrays of alias/value objects, checking offer date ranges, computing
 * great-circle distances in kilometres, reading filter lists from bundled JSON assets, and
 * building Pharmacy lists from a JSON object keyed by city. Each instance holds the image cache
 * folder and two date formatters, while plus_status and the accent map are static and shared by
 * every instance. Pharmacy loading flows from parse_pharmacies to find_pharmacies_json to
 * parse_pharma_object. Many methods catch their own exceptions and return an empty, null or
 * partial result instead of throwing.
 */
package gr.brivetia.evia.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.ion.Ion;

import gr.brivetia.evia.Database.Items;
import gr.brivetia.evia.Database.Pharmacy;
import gr.brivetia.evia.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiscUtils {

    PointLocation me;

    /**
     * Email shape: a local part, then @, then a domain, then a top-level domain of two to four
     * letters.
     */
    public static Pattern pattern = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}");

    /**
     * Cache folder for downloaded images, built once per instance from external storage plus
     * Configuration.SDimagePath; loadImageView looks up its files here.
     */
    File folder = new File(Environment.getExternalStorageDirectory().toString() + Configuration.SDimagePath);
    String extStorageDirectory = folder.toString();
    Locale locale = new Locale("el", "GR");

    /**
     * Pattern is full weekday, two-digit day, full month name and four-digit year. The Greek
     * formatter parses Greek names and the English one parses English names; the English one also
     * computes today's midnight.
     */
    SimpleDateFormat sdf=new SimpleDateFormat("EEEE, dd MMMM yyyy",locale);
    SimpleDateFormat sdf_eng=new SimpleDateFormat("EEEE, dd MMMM yyyy", Locale.ENGLISH);
    /**
     * Static, so the alternation in return_plus carries on across every MiscUtils instance.
     */
    public static int plus_status=0;
    public static String city="";
    /**
     * Maps accented Greek vowels and final sigma to plain lowercase letters; removeAccents changes
     * only the 15 keys put below.
     */
    private static Map<Character, Character> MAP_NORM = new HashMap<Character, Character>(23);
    String[] plusArray={"ic_plus_blue","ic_plus_light_blue"};

    static{
        MAP_NORM.put('ά', 'α');
        MAP_NORM.put('έ', 'ε');
        MAP_NORM.put('ί', 'ι');
        MAP_NORM.put('ό', 'ο');
        MAP_NORM.put('ύ', 'υ');
        MAP_NORM.put('ή', 'η');
        MAP_NORM.put('ς', 'σ');
        MAP_NORM.put('ώ', 'ω');
        MAP_NORM.put('Ά', 'α');
        MAP_NORM.put('Έ', 'ε');
        MAP_NORM.put('Ί', 'ι');
        MAP_NORM.put('Ό', 'ο');
        MAP_NORM.put('Ύ', 'υ');
        MAP_NORM.put('Ή', 'η');
        MAP_NORM.put('Ώ', 'ω');
    }

    /**
     * Shows the cached copy if one exists under the hashed file name, and otherwise downloads from
     * Configuration.imageUrl plus url; both paths use the header drawable as a placeholder. An
     * empty url shows the noimage drawable instead, and any error is only logged.
     */
    public void loadImageView(Context context, ImageView view, String url) {
        try {
            if (!url.equals("")) {
                // The cache key is the hex of the full URL, so the same relative url always maps
                // to the same file.
                String file_name = toHex(Configuration.imageUrl + url);
                File file = new File(extStorageDirectory, file_name + ".PNG");
                if (file.exists()) {
                    Ion.with(context)
                            .load(file).withBitmap()
                            .placeholder(context.getResources().getDrawable(R.drawable.header))
                            .intoImageView(view);
                } else if (url != null) {
                    url = Configuration.imageUrl + url;
                    Ion.with(context)
                            .load(url)
                            .withBitmap()
                            .placeholder(context.getResources().getDrawable(R.drawable.header))
                            .intoImageView(view);
                }
            } else {

                // An android.resource URI lets Ion load a bundled drawable through the same call
                // chain.
                Ion.with(context)
                        .load("android.resource://" + context.getPackageName() + "/" + R.drawable.noimage)
                        .withBitmap()
                        .intoImageView(view);
            }
        } catch (Exception e) {
            Log.e("exception", e.toString());
        }
    }

    /**
     * getActiveNetworkInfo is null when there is no default network, so the null test must come
     * first.
     */
    public boolean isNetworkAvailable(Context mContext) {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }
    /**
     * Collects the "link" value of each object in a JSON array. On malformed JSON, the links read
     * before the error are still returned.
     */
    public ArrayList<String> parse_media(String media)
    {
        ArrayList<String> links=new ArrayList<String>();
        JSONArray obj = null;
        try {
            obj = new JSONArray(media);
            int length = obj.length();

            for(int i=0;i<length;i++)
            {
                JSONObject json = obj.getJSONObject(i);
                links.add(json.get("link").toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return links;
    }

    /**
     * Returns the "value" of the element whose alias is "latlong", and the last such element wins.
     * Null input or malformed JSON yields an empty string.
     */
    public String parse_extraFieldsMap(String extraFields)
    {
        String latlong="";
        JSONArray obj = null;
        if (extraFields!=null) {
            try {
                obj = new JSONArray(extraFields);
                int length = obj.length();

                for (int i = 0; i < length; i++) {
                    JSONObject json = obj.getJSONObject(i);
                    if (json.get("alias").toString().equals("latlong")) {
                        latlong = json.get("value").toString();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                latlong = "";
            }
        }
        return latlong;
    }

    /**
     * Deletes a file, or a whole directory tree depth first, including the directory passed in.
     */
    public void clean_cached_image(File dir){
        if (dir!= null) {
            if (dir.isDirectory())
            {
                // listFiles returns null when the directory cannot be read; nothing is listed then.
                File[] children = dir.listFiles();
                if (children != null)
                for (File child:children)
                {
                    clean_cached_image(child);
                }
            }
            // Runs after the children are removed, since File.delete fails on a non-empty
            // directory; its boolean result is ignored.
            dir.delete();
        }
    }

    /**
     * Shows a message with a single OK button. Because of setCancelable(false), the back key or a
     * tap outside won't close it; only the button does.
     */
    public void AlertDialog(Context context,String message)
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.YourDialogStyle);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Builds a cache file name from a string by reading its bytes as an unsigned hex number, then
     * trimming with getLast10. For example, a 20-byte ASCII string gives 40 hex digits, of which
     * the last 29 are kept.
     */
    public String toHex(String number){

        // Signum 1 makes the bytes read as a positive magnitude, so the hex has no minus sign.
        BigInteger bi = new BigInteger(1, number.getBytes());
        return getLast10(String.format("%x", bi));
    }
    /**
     * Strings longer than 30 characters keep their last 29; a string of length 30 or less comes
     * back unchanged.
     */
    public String getLast10(String string){
        if (string.length()>30){
            return string.substring(string.length()-29);
        }else{
            return string;
        }
    }

    /**
     * Uses Android's Patterns.EMAIL_ADDRESS, and rejects null or empty input first.
     */
    public static final boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
    /**
     * Finds the object whose alias equals value and returns its "value" field, or its "url" field
     * when value is "website". The last match wins, and no match gives an empty string.
     */
    public String parseExtraFields(String jsonString,String value)
    {
        String result="";
        JSONArray obj = null;
        try {
            obj = new JSONArray(jsonString);
            int length = obj.length();

            for(int i=0;i<length;i++)
            {
                JSONObject json = obj.getJSONObject(i);

                // An element without an "alias" key throws JSONException, which discards any match
                // already found and returns an empty string.
                if (json.get("alias").equals(value)) {

                    if (value.equals("website")) {
                        result=json.get("url").toString();
                    } else {
                        result = json.get("value").toString();
                        if (result == null) {
                            result = "";
                        }
                    }

                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * Both dates must be non-empty; they are parsed in the format of the current language. Valid
     * from the start day through the end day.
     */
    public boolean check_if_offer_is_valid(String to_date,String from_date){
        if (!from_date.equals("") && !to_date.equals("")) {
            Date now;
            boolean isValid;
            try {
                Date f;
                // to_date is the end of the range and from_date the start, despite the parameter
                // order. Configuration.lang picks the Greek or English formatter, and any failure
                // to parse from_date makes the offer invalid.
                if (Configuration.lang.equals("el")) {
                    f = sdf.parse(from_date);
                } else {
                    f = sdf_eng.parse(from_date);
                }
                // Parsed dates fall at midnight, so today is taken at midnight too.
                now = sdf_eng.parse(sdf_eng.format(new Date()));
                // The from_date result is kept as a fallback for when to_date cannot be parsed.
                Boolean isAfter = now.after(f);
                Boolean isEqual = f.equals(now);
                isValid = isAfter || isEqual;
            } catch (Exception e) {
                Log.e("error in date", "");
                return false;
            }
            try {
                Date fr;
                if (Configuration.lang.equals("el")) {
                    fr = sdf.parse(to_date);
                } else {
                    fr = sdf_eng.parse(to_date);
                }
                Boolean isBefore = now.before(fr);
                Boolean isEqual2 = fr.equals(now);
                return isValid && (isBefore || isEqual2);
            } catch (Exception e) {
                // if to_date can't be parsed, the from_date check decides
                Log.e("error in date", "");
                return isValid;
            }
        }
        return false;
    }


    /**
     * Like parseExtraFields but without the website case. It returns null when no alias matches
     * and an empty string when the JSON is malformed, so callers can tell a missing field from bad
     * data.
     */
    public String  parseExtraFieldsRate(String jsonString,String value)
    {
        String result=null;
        JSONArray obj = null;
        try {
            obj = new JSONArray(jsonString);
            int length = obj.length();

            for(int i=0;i<length;i++)
            {
                JSONObject json = obj.getJSONObject(i);

                if (json.get("alias").equals(value)) {
                    result=json.get("value").toString();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }


        return result;

    }

    /**
     * Free space on the file system holding f, in mebibytes: available blocks times block size,
     * divided by 1048576 (2^20). For example, 262144 free blocks of 4096 bytes give 1073741824
     * bytes, which is 1024.0.
     */
    public  float megabytesAvailable(File f) {
        StatFs stat = new StatFs(f.getPath());
        long bytesAvailable = 0L;
        if(Build.VERSION.SDK_INT>=18) {
            bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
        } else {
            // Before API 18 only the int getters exist; casting each to long before multiplying
            // keeps the product from overflowing int.
            bytesAvailable = (long)stat.getBlockSize() * (long)stat.getAvailableBlocks();
        }

        return (float)bytesAvailable / 1048576.0F;
    }

    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }
    /* This function converts radians to decimal degrees */
    private double rad2deg(double rad) {
        return (rad * 180 / Math.PI);
    }

    /**
     * Reads the item's "latlong" extra field and returns the great-circle distance in kilometres
     * from me, using the spherical law of cosines. It returns 0.0 when the field is empty or me is
     * null. A field that isn't two comma-separated numbers makes parseDouble throw.
     */
    public Double distanceFromMe(Items item,PointLocation me ) {
        double theta;
        double dist = 0.0;
        String latlong=parseExtraFields(item.getExtra_fields(), "latlong");
        if (!latlong.equals("")) {
            // Example: "38.46, 23.6" becomes "38.46,23.6". Removing ",.*" then leaves the latitude
            // "38.46", and removing ".*," leaves the longitude "23.6".
            latlong = latlong.replaceAll("\\s+", "");
            double old_latitude = Double.parseDouble(latlong.replaceAll(",.*", ""));
            double old_longtude = Double.parseDouble(latlong.replaceAll(".*,", ""));

            PointLocation old = new PointLocation(old_latitude, old_longtude);

            if (me != null) {

                theta = (old.longitude - me.longitude);
                dist = Math.sin(deg2rad(old.latitude)) * Math.sin(deg2rad(me.latitude)) + Math.cos(deg2rad(old.latitude)) * Math.cos(deg2rad(me.latitude)) * Math.cos(deg2rad(theta));
                // Rounding can push the cosine slightly above 1 for identical points; clamping
                // keeps acos from returning NaN.
                dist = Math.acos(Math.min(dist, 1));
                dist = rad2deg(dist);
                // Degrees of arc times 60 give nautical miles, times 1.1515 give statute miles,
                // and times 1.609344 give kilometres, so one degree is about 111.2 km.
                dist = dist * 60 * 1.1515;
                dist = dist * 1.609344;
            }
        }

        return dist;
    }

    /**
     * Same distance formula as distanceFromMe, with the reference point passed as two Doubles; a
     * null my_latitude returns 0.0.
     */
    public Double distanceFromMeWithCord(String latlong,Double my_latitude,Double my_longitude ) {
        double theta;
        double dist = 0.0;

        if (!latlong.equals("")) {
            latlong = latlong.replaceAll("\\s+", "");
            double old_latitude = Double.parseDouble(latlong.replaceAll(",.*", ""));
            double old_longtude = Double.parseDouble(latlong.replaceAll(".*,", ""));

            PointLocation old = new PointLocation(old_latitude, old_longtude);

            if (my_latitude != null) {

                theta = (old.longitude - my_longitude);
                dist = Math.sin(deg2rad(old.latitude)) * Math.sin(deg2rad(my_latitude)) + Math.cos(deg2rad(old.latitude)) * Math.cos(deg2rad(my_latitude)) * Math.cos(deg2rad(theta));
                dist = Math.acos(Math.min(dist, 1));
                dist = rad2deg(dist);
                dist = dist * 60 * 1.1515;
                dist = dist * 1.609344;
            }
        }

        return dist;
    }

    public String empty_space(){
        return " ";
    }
    /**
     * Returns the two plus icon names in turn, and since the counter is static, all instances
     * share the alternation. Counter 0 gives ic_plus_blue, 1 gives ic_plus_light_blue, and 2 gives
     * ic_plus_blue again.
     */
    public String return_plus(){

        String plus= plusArray[plus_status%2];
        plus_status++;
        return plus;
    }

    /**
     * Reads the filters asset for the current language into a UTF-8 string: filters_el.json for
     * "el", filters_en.json otherwise. It returns null on an I/O error.
     */
    public String loadJSONFromAsset(Context context) {
        String json = null;
        try {
            InputStream is;
            if (Configuration.get_lang().equals("el")) {

                is = context.getAssets().open("filters_el.json");
            } else {
                is = context.getAssets().open("filters_en.json");
            }

            // The buffer is sized from available() and filled with a single read.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }


    /**
     * Parses the filters asset and returns the array stored under the key flag, such as
     * "pw_city_pharma" for the list of pharmacy cities.
     */
    public JsonArray fill_filters_from_json(Context context, String flag) {


        String jsonString = loadJSONFromAsset(context);
        JsonParser parser = new JsonParser();
        JsonElement rootElement = parser.parse(jsonString); //response will be the json String
        JsonObject rootObject = rootElement.getAsJsonObject();
        JsonArray cityarray=rootObject.get(flag).getAsJsonArray();
        return cityarray;
    }


    /**
     * Decodes HTML entities in text, parses the result as a JSON object and returns its "link"
     * string. Any failure, including a missing key, yields an empty string.
     */
    public String give_url(String text){
        String url="";
        try{
             Spanned result = Html.fromHtml(text);
            String source = result.toString();
            JsonParser parser = new JsonParser();
            JsonElement rootElement = parser.parse(source); //response will be the json String
            JsonObject rootObject = rootElement.getAsJsonObject();
            url=rootObject.get("link").getAsString();
        }catch (Exception e){

        }
        return url;

    }

    /**
     * Replaces each character found in MAP_NORM and leaves the rest, so "Εύβοια" becomes "Ευβοια".
     * Unaccented capitals stay capital.
     */
    public static String removeAccents(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(str);
        for (int i = 0; i < str.length(); i++) {
            // The loop reads from sb, but replacements never change the length, so indexes still
            // match str.
            Character c = MAP_NORM.get(sb.charAt(i));
            if (c != null) {
                sb.setCharAt(i, c.charValue());
            }
        }
        return sb.toString();
    }

    /**
     * When area names Evia in either language, or is "all", this gathers pharmacies from every
     * city in the pw_city_pharma filter list; otherwise area is used directly as the city key.
     * Errors are logged, and the list gathered so far is returned.
     */
    public ArrayList<Pharmacy> parse_pharmacies(Context context, JsonObject object, String area, boolean onlyActive) {
        ArrayList<Pharmacy> ehp = new ArrayList<>();

        try{
            if (area.contains("Evia") || area.contains("Εύβοια") || area.contains("all") ) {
                JsonArray cities = fill_filters_from_json(context, "pw_city_pharma");

                for (JsonElement element : cities) {

                    String greek_city = element.getAsJsonObject().get("name").getAsString();
                    if (Configuration.lang.equals("en")) {
                        Manager m= new Manager();
                        // In English mode the filter name is passed through m.find_greek, and that
                        // result is the key looked up under "data".
                        greek_city = m.find_greek(context,greek_city);
                    }

                    boolean flag;
                    // With "all", each city's pharmacies are taken without an area test. With an
                    // Evia area, a pharmacy is kept only if its area text plus the evia string
                    // contains area.
                    if (area.equals("all")){
                        flag =true;
                    }else {
                      flag = false;
                    }
                    ArrayList<Pharmacy> a_ehp = find_pharmacies_json(object, greek_city, area,context, flag,onlyActive);
                    ehp.addAll(a_ehp);

                }
            }else {
                // Here area itself is the city key, and the empty area string turns off area
                // filtering, so every pharmacy of that city is returned; onlyActive has no effect
                // on this path.
                ArrayList<Pharmacy> a_ehp = find_pharmacies_json(object, area, "",context, false,onlyActive);
                ehp.addAll(a_ehp);
            }
        }catch (Exception e){
            Log.e("E",e.getMessage());
        }

        return ehp;
    }

    /**
     * Looks up greek_city under "data", parses its "objF" string as a JSON array of pharmacies,
     * and keeps those that pass the filters, attaching the city's timePeriods string to each. A
     * missing city or field throws, is logged, and returns whatever was collected before it.
     */
    public ArrayList<Pharmacy> find_pharmacies_json(JsonObject object, String greek_city, String area, Context context, boolean all_area,boolean onlyActive) {

        ArrayList<Pharmacy> ehp = new ArrayList<>();
        try {

            JsonObject city_obj = object.get("data").getAsJsonObject().get(greek_city).getAsJsonObject();

            // objF holds JSON encoded as a string, so it is parsed a second time below.
            String pharmacies = city_obj.get("objF").getAsString();

            String timePeriods = city_obj.get("timePeriods").getAsString();

            JsonParser parser = new JsonParser();
            JsonElement rootElement = parser.parse(pharmacies); //response will be the json String
            JsonArray ar = rootElement.getAsJsonArray();

            for (JsonElement element : ar) {
                if (all_area) {
                    if (onlyActive) {
                        Pharmacy pharmacy = parse_pharma_object(element,timePeriods);
                        // onlyActive keeps only pharmacies whose protinomeno value is exactly "1".
                        if (pharmacy.getProtinomeno().equals("1")) {
                            ehp.add(pharmacy);
                        }
                    } else {
                        ehp.add(parse_pharma_object(element,timePeriods));
                    }
                }else {
                    String each_area;
                    if (!area.equals("")) {
                        // For example, an area "A" with the evia string "B" gives "A B", which is
                        // kept when it contains the requested area.
                        each_area = element.getAsJsonObject().get("area").getAsString() + " " + context.getResources().getString(R.string.evia);
                        if (each_area.contains(area)) ehp.add(parse_pharma_object(element,timePeriods));
                    }else{
                       ehp.add(parse_pharma_object(element,timePeriods));
                    }
                }

            }
        }catch (Exception e){

            Log.e("E",e.getMessage());
        }

        return ehp;
    }

    /**
     * Copies each named field into a new Pharmacy. Every key read here must be present: a missing
     * one makes get return null and the next call throw, which stops the caller's loop.
     */
    Pharmacy parse_pharma_object(JsonElement element,String timePeriods){

        Pharmacy gs = new Pharmacy();
        gs.setId(element.getAsJsonObject().get("id").getAsString());
        gs.setName(element.getAsJsonObject().get("name").getAsString());
        gs.setName1(element.getAsJsonObject().get("name1").getAsString());
        gs.setAddress(element.getAsJsonObject().get("address").getAsString());
        gs.setAddress1(element.getAsJsonObject().get("address1").getAsString());
        gs.setTk(element.getAsJsonObject().get("tk").getAsString());
        gs.setTown(element.getAsJsonObject().get("town").getAsString());
        gs.setTown1(element.getAsJsonObject().get("town1").getAsString());
        gs.setPhone(element.getAsJsonObject().get("phone").getAsString());
        gs.setGPS(element.getAsJsonObject().get("GPS").getAsString());
        gs.setActivity(element.getAsJsonObject().get("activity").getAsJsonArray());
        gs.setTimePeriods(timePeriods);
        gs.setArea(element.getAsJsonObject().get("area").getAsString());
        gs.setArea1(element.getAsJsonObject().get("area1").getAsString());

        gs.setProtinomeno(element.getAsJsonObject().get("protinomeno").getAsString());
        return gs;
    }
}

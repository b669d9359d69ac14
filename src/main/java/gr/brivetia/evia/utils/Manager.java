package gr.brivetia.evia.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import gr.brivetia.evia.Activities.BridgeActivity;
import gr.brivetia.evia.Activities.ListViewItemsController;
import gr.brivetia.evia.Database.Categories;
import gr.brivetia.evia.Database.DatabaseHelper;
import gr.brivetia.evia.Database.Items;
import gr.brivetia.evia.Database.Pharmacy;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Talks to the app's servers (content, pharmacies, bridge) and shows the progress dialog.
 */
public class Manager {

    ProgressDialog progress;
    MiscUtils utils = new MiscUtils();

    public void Show_progressBar(Context context, String message) {
        progress = new ProgressDialog(context);
        progress.setMessage(message);
        progress.setCancelable(false);
        progress.show();
    }

    public void Show_progressBar(WeakReference<Context> context, String message) {
        if (context.get() != null) Show_progressBar(context.get(), message);
    }

    public void hide_progressBar() {
        if (progress != null && progress.isShowing()) progress.dismiss();
    }

    /**
     * Downloads the main categories, the sub-categories and the items in the current language,
     * replaces the database's content with them and caches their pictures; the listener gets 200,
     * or -1 when the download failed and the database was left as it was.
     */
    public void download_content(final Context context, final ManagerCompleteListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = 200;
                try {
                    String url = Configuration.contentUrl + Configuration.get_lang() + "/";
                    JsonArray parents = Ion.with(context).load(url + "categories").asJsonArray().get();
                    JsonArray categories = Ion.with(context).load(url + "subcategories").asJsonArray().get();
                    JsonArray items = Ion.with(context).load(url + "items").asJsonArray().get();

                    DatabaseHelper dbH = new DatabaseHelper(context);
                    dbH.cleanData(dbH.getWritableDatabase());
                    Gson gson = new Gson();
                    ArrayList<String> images = new ArrayList<>();
                    for (JsonElement element : parents) {
                        Categories cat = gson.fromJson(element, Categories.class);
                        dbH.saveCategories(cat, "ParentCategories");
                        images.add(cat.getImage());
                    }
                    for (JsonElement element : categories) {
                        dbH.saveCategories(gson.fromJson(element, Categories.class), "Categories");
                    }
                    for (JsonElement element : items) {
                        Items item = gson.fromJson(element, Items.class);
                        dbH.saveItems(item);
                        images.addAll(utils.parse_media(item.getMedia()));
                    }
                    cache_images(context, images);
                } catch (Exception e) {
                    Log.e("content", e.toString());
                    code = -1;
                }
                final int result = code;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete(null, result);
                    }
                });
            }
        }).start();
    }

    /**
     * Replaces the image cache with the given pictures, under the names loadImageView looks for;
     * nothing is cached when less than 50 MB are free.
     */
    void cache_images(Context context, ArrayList<String> images) {
        utils.clean_cached_image(utils.folder);
        utils.folder.mkdirs();
        if (utils.megabytesAvailable(utils.folder) < 50) return;
        for (String image : images) {
            if (image == null || image.equals("")) continue;
            String url = Configuration.imageUrl + image;
            try {
                Ion.with(context).load(url).write(new File(utils.folder, utils.toHex(url) + ".PNG")).get();
            } catch (Exception e) {
                Log.e("cache", e.toString());
            }
        }
    }

    /**
     * Asks the bridge service for its state and hands it to the activity.
     */
    public void BridgeApi(final BridgeActivity activity) {
        Ion.with(activity).load(Configuration.bridgeUrl).asJsonArray().setCallback(new FutureCallback<JsonArray>() {
            @Override
            public void onCompleted(Exception e, JsonArray result) {
                if (e == null && result != null) {
                    activity.show_res_bridge(activity, result);
                } else {
                    Log.e("bridge", String.valueOf(e));
                }
            }
        });
    }

    /**
     * Fetches the pharmacies on duty and lists those of place ("all", a region or a city; the data
     * is keyed by Greek city names, so an English city name is turned into the Greek one).
     */
    public void PharmaciesApi(final ListViewItemsController activity, final String place, final boolean onlyActive) {
        final String area = Configuration.lang.equals("en") ? find_greek(activity, place) : place;
        Ion.with(activity).load(Configuration.pharmaciesUrl).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                ArrayList<Pharmacy> pharmacies = new ArrayList<>();
                if (e == null && result != null) {
                    pharmacies = utils.parse_pharmacies(activity, result, area, onlyActive);
                } else {
                    Log.e("pharmacies", String.valueOf(e));
                }
                activity.load_pharmacies(activity, pharmacies);
            }
        });
    }

    /**
     * The Greek name of a city of the pharmacies' list, found at the same place in the Greek
     * filters; any other name is returned as it is.
     */
    public String find_greek(Context context, String english) {
        try {
            JsonArray en = pharmacy_cities(context, "filters_en.json");
            JsonArray el = pharmacy_cities(context, "filters_el.json");
            for (int i = 0; i < en.size(); i++) {
                if (en.get(i).getAsJsonObject().get("name").getAsString().equals(english)) {
                    return el.get(i).getAsJsonObject().get("name").getAsString();
                }
            }
        } catch (Exception e) {
            Log.e("find_greek", e.toString());
        }
        return english;
    }

    private JsonArray pharmacy_cities(Context context, String asset) throws Exception {
        InputStream is = context.getAssets().open(asset);
        byte[] buffer = new byte[is.available()];
        is.read(buffer);
        is.close();
        return JsonParser.parseString(new String(buffer, "UTF-8")).getAsJsonObject().getAsJsonArray("pw_city_pharma");
    }
}

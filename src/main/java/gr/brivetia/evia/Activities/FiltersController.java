/*
 * Shows a list of filter entries for the category and screen described by the launching intent.
 * onCreate copies the intent extras into fields and then calls processList, which starts an
 * ItemsLoader. On a background thread the loader reads a JSON array from MiscUtils, turns each
 * object into a Filters entry, drops some entries by type, and may sort the rest into
 * filtersArrayList. On the UI thread it then adds a header image and binds the list to a
 * FiltersAdapter. The intent fields and filtersArrayList are shared by the activity and the inner
 * task, so the extras must be read before the task starts.
 */
package gr.brivetia.evia.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import gr.brivetia.evia.Adapters.FiltersAdapter;
import gr.brivetia.evia.Database.Categories;
import gr.brivetia.evia.Database.DatabaseHelper;
import gr.brivetia.evia.Database.Filters;
import gr.brivetia.evia.R;
import gr.brivetia.evia.utils.MiscUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FiltersController extends AppCompatActivity {

    Context context = this;
    MiscUtils utils = new MiscUtils();
    ListView listView;
    ArrayList<Filters> filtersArrayList;
    FiltersAdapter cust;
    DatabaseHelper dbH;
    ImageView ads;
    ViewGroup header;
    String url;
    String id_general, name, type, city_name;
    /**
     * getBooleanExtra falls back to false when an extra is missing, so these flags are non-null
     * once onCreate has run.
     */
    Boolean city, stay, place, events;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.Backgroundgrey)));
        setContentView(R.layout.activity_list_view_controller);

        // The list is created before processList, so the background task always has a target to
        // append to.
        filtersArrayList = new ArrayList<>();

        id_general = getIntent().getStringExtra("cat_id");
        name = getIntent().getStringExtra("name");
        type = getIntent().getStringExtra("type");
        stay = getIntent().getBooleanExtra("stay", false);
        url = getIntent().getStringExtra("url");
        city = getIntent().getBooleanExtra("city", false);
        place = getIntent().getBooleanExtra("place", false);
        events = getIntent().getBooleanExtra("events", false);
        city_name = getIntent().getStringExtra("city_name");


        getSupportActionBar().setTitle(name);
        // Runs last because the loader reads type, name, url, events, id_general and city_name
        // from the fields set above.
        processList(id_general);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The map menu is inflated only for stay listings; returning true still shows the menu,
        // which is empty otherwise.
        if (stay) {
            getMenuInflater().inflate(R.menu.map_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_map:
                return true;
            // This is the up arrow enabled in onCreate; it closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    public void processList(String id) {
        ItemsLoader itemsLoader = new ItemsLoader();
        // An AsyncTask can execute only once, so every call builds a new loader; each run appends
        // to the same filtersArrayList and adds another header.
        itemsLoader.begin(this, id);
    }

    private class ItemsLoader extends AsyncTask<String, Integer, Integer> {
        private ProgressDialog progress = null;
        private Context context;
        private String id;

        void begin(Context c, String id) {
            this.context = c;
            this.id = id;
            execute();
        }

        @Override
        protected void onPreExecute() {
            progress = new ProgressDialog(context);
            progress.setMessage(context.getString(R.string.please_wait_searching));
            progress.setCancelable(false);
            progress.setCanceledOnTouchOutside(false);
            progress.show();
        }


        @Override
        protected void onProgressUpdate(Integer... values) {
            progress.setMessage(context.getString(R.string.please_wait_searching) + " - " + values[0] + "%");
        }

        @Override
        protected Integer doInBackground(String... arg0) {
            try {
                JsonArray array;
                dbH = new DatabaseHelper(context);

                // These seven types pick the JSON source by type; any other type, or a null type,
                // picks it by the screen name.
                if (type != null) {
                    if (type.equals("pw_place") || type.equals("pw_city") || type.equals("pw_place_events") || type.equals("pw_city_events") || type.equals("pw_online") || type.equals("pw_pharma") || type.equals("pw_city_pharma")) {
                        array = utils.fill_filters_from_json(context, type);
                    } else {
                        array = utils.fill_filters_from_json(context, name);
                    }
                } else {
                    array = utils.fill_filters_from_json(context, name);
                }


                int arraySize = array.size();
                for (int i = 0; i < arraySize; i++) {
                    // The cast to float avoids integer division. With arraySize 4 and i = 1 it
                    // reports (1/4)*100 = 25, and the last value sent is 75, never 100.
                    publishProgress((int) (((float)i / arraySize) * 100));
                    JsonObject object = array.get(i).getAsJsonObject();

                    Filters mCust = new Filters();
                    // toString on a JSON string element keeps its surrounding quotes, and replace
                    // removes them along with any quotes inside the value.
                    mCust.setName(object.get("name").toString().replace("\"", ""));
                    String mType = object.get("type").toString().replace("\"", "");
                    mCust.setType(mType);
                    mCust.setPlus(utils.return_plus());
                    // Every entry carries the id given to begin, together with the screen's events
                    // flag and url.
                    mCust.setId(id);
                    mCust.setEvents(events);
                    mCust.setUlr(url);
                    // When a city is already set, each entry inherits its name.
                    if (city_name != null) {
                        mCust.setCity_name(city_name);

                        // A city is already chosen, so city/place filters are skipped
                        if (mType.equals("pw_city") || mType.equals("pw_place") || mType.equals("pw_city_events") || mType.equals("pw_place_events")) {
                            continue;
                        }
                    }

                    // A city entry is kept only if the category's entries from getCategory have at
                    // least one item in that city, summed through getCountItemsCity. An empty
                    // id_general skips the lookup and keeps the entry. id_general must not be null
                    // here.
                    if (mType.equals("pw_city_items")) {
                        int count_cities = 0;
                        ArrayList<Categories> category = new ArrayList<>();
                        if (!id_general.equals(""))
                            category = dbH.getCategory(id_general);

                        if (category.size() > 0) {
                            for (int j = 0; j < category.size(); j++) {
                                count_cities = count_cities + dbH.getCountItemsCity(category.get(j).getId(), mCust.getName());
                            }
                        }

                        if (count_cities == 0 && !id_general.equals(""))
                            continue;

                    }

                    filtersArrayList.add(mCust);
                }

                // Sorting applies only to city listings. compareTo is case-sensitive, so "Zeta"
                // sorts before "alpha".
                if (type != null && (type.equals("pw_city") || type.equals("pw_city_events") || type.equals("pw_city_pharma"))) {
                    Collections.sort(filtersArrayList, new Comparator<Filters>() {
                        @Override
                        public int compare(Filters one, Filters other) {
                            return one.getName().compareTo(other.getName());
                        }
                    });
                }


            } catch (Exception e) {
                // Any failure, such as an object without a "name" key, is only logged, and the
                // entries added before it are still shown.
                Log.e("exception ", e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // onPostExecute runs on the UI thread, and context is the activity passed to begin, so
            // the cast holds.
            listView = (ListView) ((Activity) context).findViewById(R.id.list_categories);
            header = (ViewGroup) getLayoutInflater().inflate(R.layout.header_layout, listView, false);
            ads = (ImageView) header.findViewById(R.id.header);
            utils.loadImageView(context, ads, url);

            // The header is added as not selectable, and it shifts adapter rows down by one
            // position in the ListView.
            listView.addHeaderView(header, null, false);
            cust = new FiltersAdapter(context, filtersArrayList);
            listView.setAdapter(cust);
            // The dialog is dismissed only after the adapter is set, because it was made
            // non-cancelable while loading.
            if (progress != null) {
                progress.dismiss();
            }
        }

        @Override
        protected void onCancelled() {
            // onPostExecute does not run after a cancel, so the dialog has to be dismissed here as
            // well.
            if (progress != null) {
                progress.dismiss();
            }
        }
    }
}

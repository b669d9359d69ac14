/*
 * Shows the sub-categories of one category under a header picture. onCreate copies the intent's
 * extras into fields, loads the header from "url", and hands the rows built by load_categories to
 * ListControllerAdapter. load_categories reads the rows through DatabaseHelper and may sort them.
 * It then puts the special rows in front and copies the screen's filters and url onto every row,
 * so the adapter can read them from each row.
 */
package gr.brivetia.evia.Activities;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import gr.brivetia.evia.Adapters.ListControllerAdapter;
import gr.brivetia.evia.Database.Categories;
import gr.brivetia.evia.Database.DatabaseHelper;
import gr.brivetia.evia.Database.Items;
import gr.brivetia.evia.R;
import gr.brivetia.evia.utils.MiscUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lists the sub-categories of "cat_id". The list of cities ("type_welcome") starts with the
 * region's welcome row, and a city's own list ("type" pw_city) with its welcome row and its city
 * row, as ListControllerAdapter expects them at positions 0 and 1.
 */
public class ListViewController extends AppCompatActivity {

    ListView listView;
    DatabaseHelper dbH;
    MiscUtils utils = new MiscUtils();
    /**
     * Each of these is an intent extra. For sorting and type_welcome only their presence counts:
     * any non-null value turns on the sort or the welcome row.
     */
    String id, name, url, city_name, events, type, type_welcome, sorting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.Backgroundgrey)));
        setContentView(R.layout.activity_list_view_controller);

        id = getIntent().getStringExtra("cat_id");
        name = getIntent().getStringExtra("name");
        url = getIntent().getStringExtra("url");
        city_name = getIntent().getStringExtra("city_name");
        events = getIntent().getStringExtra("events");
        type = getIntent().getStringExtra("type");
        type_welcome = getIntent().getStringExtra("type_welcome");
        sorting = getIntent().getStringExtra("sorting");
        getSupportActionBar().setTitle(name);

        listView = (ListView) findViewById(R.id.list_categories);
        ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.header_layout, listView, false);
        utils.loadImageView(this, (ImageView) header.findViewById(R.id.header), url);
        // Added before setAdapter; passing false keeps the header from being selectable.
        listView.addHeaderView(header, null, false);
        listView.setAdapter(new ListControllerAdapter(this, load_categories()));
    }

    ArrayList<Categories> load_categories() {
        dbH = new DatabaseHelper(this);
        ArrayList<Categories> list = dbH.getCategory(id);
        // The sort runs before the special rows are inserted, so those rows stay at the top.
        // String.compareTo orders by char code, so it is case-sensitive: "Zeta" comes before
        // "alpha".
        if (sorting != null) {
            Collections.sort(list, new Comparator<Categories>() {
                @Override
                public int compare(Categories one, Categories other) {
                    return one.getName().compareTo(other.getName());
                }
            });
        }
        // Welcome goes to 0, then city to 1, so welcome stays first: [A, B] becomes [welcome,
        // city, A, B].
        if ("pw_city".equals(type)) {
            list.add(0, row(getString(R.string.welcone_mayor)));
            list.add(1, row(city_name));
        }
        if (type_welcome != null) {
            ArrayList<Items> welcome = dbH.getItems(id);
            // The welcome row is added only when the category holds exactly one item; with none or
            // several, the list is left as it is.
            if (welcome.size() == 1) {
                Categories row = row(welcome.get(0).getName());
                row.setType("pw_city");
                list.add(0, row);
            }
        }
        // This loop runs after the inserts, so the prepended rows also get the plus, filters and
        // url. In a pw_city list every row's type, the prepended ones included, becomes
        // pw_city_names.
        for (Categories cat : list) {
            cat.setPlus(utils.return_plus());
            // This makes one database query per row.
            cat.setHas_subcategories(dbH.check_if_has_sub_category(cat.getId()));
            cat.setCity_filter(city_name);
            cat.setEvent_filter(events);
            cat.setUlr(url);
            if ("pw_city".equals(type)) cat.setType("pw_city_names");
        }
        return list;
    }

    /**
     * A row of this list that stands for an item of the category rather than a sub-category.
     */
    Categories row(String title) {
        // No id is set, only the parent, so the row carries the listed category's id as its
        // parent.
        Categories row = new Categories();
        row.setName(title);
        row.setParent(id);
        row.setDescription("");
        return row;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen rather than navigating to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

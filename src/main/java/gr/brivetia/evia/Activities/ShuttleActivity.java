/*
 * Builds the shuttle menu screen: a toolbar with an up arrow, and a ListView with a picture header
 * followed by three fixed rows drawn by ShuttleAdapter. The rows are built in code as Categories
 * entries, each with a type key, a localized name, an optional description and the plus value from
 * MiscUtils, and the up arrow is routed to the normal back behaviour.
 */
package gr.brivetia.evia.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import gr.brivetia.evia.Adapters.ShuttleAdapter;
import gr.brivetia.evia.Database.Categories;
import gr.brivetia.evia.R;
import gr.brivetia.evia.utils.MiscUtils;

import java.util.ArrayList;

public class ShuttleActivity extends AppCompatActivity {

    Toolbar toolbar;
    ViewGroup header;
    ListView listView;
    ShuttleAdapter cust;

    MiscUtils utils = new MiscUtils();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shuttle);

        toolbar = (Toolbar) findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);




        listView = (ListView) findViewById(R.id.mainList);

        // Inflating against listView with attachToRoot false gives the header the list's layout
        // params while leaving the attaching to addHeaderView.
        header = (ViewGroup) getLayoutInflater().inflate(R.layout.header_layout, listView, false);
        // The false makes the header unselectable; as a header it also shifts the ListView's
        // positions one ahead of the indices into list.
        listView.addHeaderView(header, null, false);

        ImageView imageViewHeader = (ImageView) header.findViewById(R.id.header);
        imageViewHeader.setImageResource(R.drawable.bus);

        ArrayList<Categories> list = new ArrayList<>();
        Categories categories_item = new Categories();
        categories_item.setType("pw_book_online");
        categories_item.setName(getString(R.string.evia_shuttle_book_online));
        // The first row sets its description to null explicitly and the third never sets one,
        // leaving the Categories default.
        categories_item.setDescription(null);
        categories_item.setPlus(utils.return_plus());
        list.add(categories_item);

        Categories categories_item_2 = new Categories();
        categories_item_2.setType("pw_show_bus");
        categories_item_2.setName(getString(R.string.show_bus));
        categories_item_2.setDescription(getString(R.string.find_your_bus));
        categories_item_2.setPlus(utils.return_plus());
        list.add(categories_item_2);

        Categories categories_item_3 = new Categories();
        categories_item_3.setType("pw_info");
        categories_item_3.setName(getString(R.string.shuttle_info));
        categories_item_3.setPlus(utils.return_plus());
        list.add(categories_item_3);




        // The adapter gets the three-entry list built above; with the header, the ListView shows
        // four entries.
        cust = new ShuttleAdapter(ShuttleActivity.this,list);
        listView.setAdapter(cust);



    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                // Up behaves like back, then the call still falls through to the superclass.
                onBackPressed();
                break;

        }
        return super.onOptionsItemSelected(item);

    }


}

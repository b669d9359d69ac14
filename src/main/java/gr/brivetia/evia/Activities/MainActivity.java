/*
 * Builds the main screen. When MiscUtils reports a network, onCreate shows a progress dialog while
 * Manager.download_content refreshes the database, and lists the categories only in the callback.
 * Without a network it lists what the database already holds.
 */
package gr.brivetia.evia.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import gr.brivetia.evia.Adapters.MainScreenAdapter;
import gr.brivetia.evia.Database.Categories;
import gr.brivetia.evia.Database.DatabaseHelper;
import gr.brivetia.evia.R;
import gr.brivetia.evia.utils.Manager;
import gr.brivetia.evia.utils.ManagerCompleteListener;
import gr.brivetia.evia.utils.MiscUtils;

import java.util.ArrayList;

/**
 * The main screen: refreshes the content from the server when the network is there, then lists
 * the main categories that the database holds.
 */
public class MainActivity extends AppCompatActivity {

    ListView listView;
    DatabaseHelper dbH;
    MiscUtils utils = new MiscUtils();
    Manager manager = new Manager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        listView = (ListView) findViewById(R.id.mainList);
        dbH = new DatabaseHelper(this);

        if (utils.isNetworkAvailable(this)) {
            manager.Show_progressBar(this, getString(R.string.please_wait_searching));
            // Manager posts this callback to the main thread whatever the result code, so when the
            // download fails the list is still shown from the old data.
            manager.download_content(this, new ManagerCompleteListener() {
                @Override
                public void onComplete(Object dataObject, int requestCode) {
                    manager.hide_progressBar();
                    show_categories();
                }
            });
        } else {
            show_categories();
        }
    }

    void show_categories() {
        ArrayList<Categories> list = dbH.GetParentCategories();
        // A null list is handed to MainScreenAdapter as it is; only the plus marks are skipped.
        if (list != null) {
            for (Categories cat : list) {
                cat.setPlus(utils.return_plus());
            }
        }
        listView.setAdapter(new MainScreenAdapter(this, list));
    }
}

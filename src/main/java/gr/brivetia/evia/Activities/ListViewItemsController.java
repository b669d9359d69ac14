/*
 * Shows one list screen whose content is chosen by the "type" intent extra: items read from
 * DatabaseHelper, or pharmacies that are open at the current time. onCreate reads the extras, asks
 * for fine location (which, once granted, stores the best last known position in me and in default
 * preferences) and then calls set_type_list, which picks one loader. Item loaders fill itemsText
 * and pass it to processList, which adds distance or event-date text, filters, sorts and binds
 * filterItems to ListItemsControllerAdapter. The public load_pharmacies overload takes a pharmacy
 * list, keeps the open ones, saves them as JSON for the map, sorts them by the saved coordinates
 * and binds PharmacyAdapter. The map action hands itemsText or items_offers to the map screen
 * through the DataResult singleton.
 */
package gr.brivetia.evia.Activities;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import gr.brivetia.evia.Adapters.ListItemsControllerAdapter;
import gr.brivetia.evia.Adapters.PharmacyAdapter;
import gr.brivetia.evia.Database.Categories;
import gr.brivetia.evia.Database.DatabaseHelper;
import gr.brivetia.evia.Database.Items;
import gr.brivetia.evia.Database.Pharmacy;
import gr.brivetia.evia.Map.MapsActivity;
import gr.brivetia.evia.R;
import gr.brivetia.evia.utils.Configuration;
import gr.brivetia.evia.utils.DataResult;
import gr.brivetia.evia.utils.Manager;
import gr.brivetia.evia.utils.MiscUtils;
import gr.brivetia.evia.utils.PointLocation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTimeComparator;

public class ListViewItemsController extends AppCompatActivity {

    /**
     * Built during field initialization, before onCreate, with the activity as its context.
     */
    DatabaseHelper dbH=new DatabaseHelper(this);
    /**
     * Scratch list that each database query in the loaders overwrites; its contents are then
     * appended to itemsText.
     */
    ArrayList<Items> items;
    ArrayList<Categories> categories;
    ArrayList<Categories> categories_in;
    /**
     * Raw items gathered by a loader; processList reads it and openMap passes it to the map
     * screen.
     */
    ArrayList<Items> itemsText;
    /**
     * Items actually shown; processList fills it, and order_booking, order_tripAdvisor and unique
     * may replace it with a new list.
     */
    ArrayList<Items> filterItems;
    /**
     * Offers that passed the validity check; only the pw_offer map view reads it.
     */
    ArrayList<Items> items_offers;

    ListView listView;
    TextView emptyElement;
    ListItemsControllerAdapter cust;

    MiscUtils utils=new MiscUtils ();
    /**
     * Starts as this activity; the public load_pharmacies overload reassigns it to the activity it
     * is given.
     */
    Context context=this;

    /**
     * id comes from the "cat_id" extra; an empty id makes the place and city types, and openMap,
     * take the pharmacy route.
     */
    String id,type,city_name,category_offer;
    /**
     * Intent title, also used as the place or city filter and as the offer name that
     * set_offers_in_item matches.
     */
    String name;
    String rating;
    String url;

    SharedPreferences prefs;
    SimpleDateFormat sdf=new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ss.000'Z'");
    /**
     * Day-level display and comparison format; set_date_in_items compares two strings in this form
     * to tell whether two instants fall on the same day.
     */
    SimpleDateFormat sdf2=new SimpleDateFormat ("dd-MM-yyyy");
    Locale locale = new Locale("el", "GR");
    /**
     * sdf3 and sdf_eng parse event dates written with full weekday and month names, in Greek or
     * English, chosen by Configuration.lang.
     */
    SimpleDateFormat sdf3 = new SimpleDateFormat("EEEE, dd MMMM yyyy",locale);
    SimpleDateFormat sdf_eng = new SimpleDateFormat("EEEE, dd MMMM yyyy",Locale.ENGLISH);
    SimpleDateFormat sdf_now=new SimpleDateFormat ("dd/MM/yyyy");

    /**
     * Parses the "HH:mm" bounds of pharmacy shifts; the resulting dates carry only a time of day.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");


    Manager manager=new Manager ();
    //My Location
    PointLocation me;

    /**
     * Loaded from default preferences by getLocation, defaulting to 0 when no position was ever
     * saved; unboxed by the pharmacy distance code.
     */
    Float latitude,longitude;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

        // The up arrow enabled here is handled as android.R.id.home in onOptionsItemSelected,
        // which closes the screen.
        getSupportActionBar ().setDisplayHomeAsUpEnabled (true);
        getSupportActionBar ().setBackgroundDrawable (new ColorDrawable (ContextCompat.getColor (this, R.color.Backgroundgrey)));

        setContentView (R.layout.activity_list_view_items);
        emptyElement =(TextView) findViewById (R.id.emptyElement);
        itemsText=new ArrayList<> ();
        items=new ArrayList<> ();
        items_offers=new ArrayList<> ();
        filterItems=new ArrayList<> ();
        // All extras may be null when absent; set_type_list then fails on type and its catch logs
        // the error.
        id = getIntent ().getStringExtra ("cat_id");
        type=getIntent ().getStringExtra ("type");
        name=getIntent ().getStringExtra ("name");
        url=getIntent ().getStringExtra ("url");
        city_name=getIntent ().getStringExtra ("city_name");

        getSupportActionBar ().setTitle (name);

        // With permission already granted, findLocation runs here and sets me before the list is
        // built. When a request is needed, the answer arrives later in onRequestPermissionsResult,
        // after set_type_list has already run.
        checkLocationPermission();

        set_type_list();

    }

    /**
     * Routes each type string to its loader; an unmatched type loads nothing and leaves the list
     * blank. Any exception thrown by a loader, including one from a null type or id, is logged
     * here and ends loading.
     */
    void set_type_list(){
        try{

            if(type.equals("pw_trip") || type.equals("pw_trip_events")){
                get_trip_avdisor();
            }else if (type.equals("pw_book")){
               get_booking();
            }else if (type.equals("pw_place_items") || type.equals("pw_place_events")){
                // A place or city entry with no category id lists the pharmacies of that place,
                // using name as the place.
                if(id.equals("")){
                    load_pharmacies(name,false);
                }else{
                    get_place_items();
                }
            }else if (type.equals("pw_city_items") || type.equals("pw_city_events")){
                if(id.equals("")){
                    load_pharmacies(name,false);
                }else{
                    get_city_items();
                }
            }else if (type.equals("pw_joomla_k2_child") || type.equals("pw_sub_events")) {
                get_general();
            }else if(type.equals("pw_beaches")||type.equals("pw_xon")||type.equals("pw_place_all")){
                get_beaches();
            }else if (type.equals("pw_recome")){
                get_reco();
            }else if (type.equals("pw_favorites")){
                get_favorites ();
            }else if (type.equals("pw_offer")){
                get_offers ();
            }else if(type.equals("pw_pharma_all")){//api routes
                load_pharmacies("all",false);
            }else if (type.equals("pw_pharma_prop")){
                load_pharmacies("all",true);
            }

        }
        catch (Exception ex){
            Log.e ("exception",ex.toString ());
        }


    }

    /**
     * Passes this activity, the place and the flag on to Manager.PharmaciesApi.
     */
    void load_pharmacies(String place,boolean with_lineitem){
        manager.PharmaciesApi ((ListViewItemsController) context,place,with_lineitem);
    }

    /**
     * Views are looked up through the given activity rather than this instance, and context is
     * reassigned so that getLocation and save_for_map read that activity's preferences.
     */
    public void load_pharmacies (final ListViewItemsController context, ArrayList<Pharmacy> results) {
        listView =(ListView) context.findViewById (R.id.list_items);
        emptyElement =(TextView) context.findViewById (R.id.emptyElement);
        this.context=context;

        // Local list that shadows the filterItems field; only pharmacies open right now go on.
        final ArrayList<Pharmacy> filterItems =find_active (results);

        // Serialized before set_meters_in_item runs, so the stored JSON holds the filtered list
        // without the distance text set below.
        save_for_map (filterItems);
        // Must run before set_meters_in_item and the sort, which unbox latitude and longitude.
        getLocation();
        set_meters_in_item (filterItems);

        // Nearest first, measured from the saved coordinates rather than from me.
        Collections.sort (filterItems, new Comparator<Pharmacy> () {
            @Override
            public int compare (Pharmacy c1, Pharmacy c2) {
                return utils.distanceFromMeWithCord (c1.getGPS (), (double) latitude, (double) longitude)
                        .compareTo (utils.distanceFromMeWithCord (c2.getGPS (), (double) latitude, (double) longitude));
            }
        });

        ViewGroup header = (ViewGroup) context.getLayoutInflater()
                .inflate(R.layout.header_layout, listView, false);
        ImageView img=(ImageView)header.findViewById(R.id.header);
        utils.loadImageView(context,img,url);

        // Added as a non-selectable header, so list positions seen by click handlers are shifted
        // by one.
        listView.addHeaderView(header,null, false);

        // The header is added in both branches; only a non-empty list gets an adapter.
        if (filterItems.size()==0){
            emptyElement.setText(context.getResources().getString(R.string.no_contents_pharmacies));
            listView.setEmptyView (emptyElement);
        }
        else{
            final PharmacyAdapter adapter= new PharmacyAdapter (context, filterItems);
            listView.setAdapter (adapter);
        }
    }

    /**
     * Keeps each pharmacy that has at least one flagged shift containing the current time of day.
     * Activity entry k is a flag and pairs with the k-th comma-separated "HH:mm-HH:mm" period of
     * getTimePeriods. Example: flag "1" with period "08:00-14:00" at 10:15 compares above 08:00
     * and below 14:00, so the pharmacy is kept.
     */
    ArrayList<Pharmacy> find_active(ArrayList<Pharmacy> filterItems){
        ArrayList<Pharmacy> pharmacies=new ArrayList<> ();
        for(int i=0;i<filterItems.size ();i++){
            int active=0;
            JsonArray activity=filterItems.get (i).getActivity ();
            for(int k=0;k<activity.size ();k++){
                // Only flags equal to "1" are checked; any other value skips that period.
                if(activity.get (k).getAsString ().equals ("1")){

                    String [] time_periods=filterItems.get (i).getTimePeriods ().split (",");
                    // A malformed period or a missing k-th period throws here; it is logged and
                    // the pharmacy's other periods are still checked.
                    try {
                        String[] start_end_time=time_periods[k].split ("-");
                        String start_pharmacy =start_end_time[0];
                        Date join_time_shift_1 = timeFormat.parse (start_pharmacy);

                        final Calendar joinShiftOne = Calendar.getInstance ();
                        joinShiftOne.setTime (join_time_shift_1);
                        String end_pharmacy=start_end_time[1];

                        // A shift ending at midnight would parse to the start of the day and no
                        // time could fall before it, so it is treated as ending at 23:59.
                        if(end_pharmacy.equals ("00:00"))
                            end_pharmacy="23:59";

                        Date left_time_shift_1 = timeFormat.parse (end_pharmacy);

                        final Calendar leftShiftOne = Calendar.getInstance ();
                        leftShiftOne.setTime (left_time_shift_1);

                        Date now=Calendar.getInstance ().getTime ();
                        // ten_pm is used only in the log line below and has no effect on the
                        // result.
                        Date ten_pm=timeFormat.parse ("22:30");

                        // Compares only time-of-day fields, so the 1970 date from timeFormat does
                        // not matter; compare returns -1, 0 or 1.
                        DateTimeComparator dtComparator = DateTimeComparator.getTimeOnlyInstance ();
                        Log.e ("pharma x after 10",String.valueOf (now.after (ten_pm)));

                        // Both bounds are exclusive: at exactly the start or end minute the shift
                        // does not count.
                        if(dtComparator.compare (now,joinShiftOne.getTime ())==1 && dtComparator.compare (now,leftShiftOne.getTime ())==-1){
                            active=1;
                        }
                    }
                    catch (Exception e){
                        Log.e ("exception",e.toString ());
                    }
                }
            }
            if(active!=0){
                pharmacies.add (filterItems.get (i));
            }

        }
        return pharmacies;
    }

    /**
     * Stores the list as JSON under "pharmacies" in default preferences; apply writes in the
     * background.
     */
    void save_for_map(ArrayList<Pharmacy> pharmacies){
        SharedPreferences.Editor editor_second= PreferenceManager.getDefaultSharedPreferences (context).edit ();
        Gson gson = new Gson ();
        String json_c = gson.toJson (pharmacies);
        editor_second.putString ("pharmacies",json_c);
        editor_second.apply ();
    }

    /**
     * If category id has no children, its own items are read directly. Otherwise each child is
     * visited: when the child has children of its own, only those grandchildren's items are read,
     * or else the child's items are. Items are filtered by MiscUtils.city when it is not empty.
     */
    void get_trip_avdisor(){
        categories= dbH.getCategory (id);
        if(categories.size ()==0){
            if(!MiscUtils.city.equals ("")){
                itemsText=dbH.get_items_by_city (MiscUtils.city,id);
            }
            else{
                itemsText=dbH.getItems (id);
            }

        }
        else{ //is sub from
            for(int i=0;i<categories.size ();i++){
                String cat_id_out=categories.get (i).getId ();
                if(!MiscUtils.city.equals ("")){
                    categories_in= dbH.getCategory (cat_id_out);

                    if(categories_in.size ()!=0){
                        for(int k=0;k<categories_in.size ();k++){//items are in second sub
                            String cat_id_in=categories_in.get (k).getId ();
                            items= dbH.get_items_by_city (MiscUtils.city,cat_id_in);
                            // City queries are checked for null, plain getItems results only for
                            // size.
                            if(items!=null) itemsText.addAll (items);
                        }
                    }
                    else{//items are in first sub
                        items= dbH.get_items_by_city (MiscUtils.city,cat_id_out);
                        if(items!=null) itemsText.addAll (items);
                    }
                }
                else{
                    categories_in= dbH.getCategory (cat_id_out);

                    if(categories_in.size ()!=0){
                        for(int k=0;k<categories_in.size ();k++){//items are in second sub
                            String cat_id_in=categories_in.get (k).getId ();
                            items= dbH.getItems (cat_id_in);
                            if(items.size ()!=0) itemsText.addAll (items);
                        }
                    }
                    else{//items are in first sub
                        items= dbH.getItems (cat_id_out);
                        if(items.size ()!=0) itemsText.addAll (items);
                    }
                }
            }
        }
        processList (itemsText);
    }

    /**
     * Reads only one level: the items of each direct child of id; id's own items are not read.
     */
    void get_booking(){
        categories= dbH.getCategory (id);

        for(int i=0;i<categories.size ();i++){
            String cat_id=categories.get (i).getId ();
            if(!MiscUtils.city.equals ("")){
                items= dbH.get_items_by_city (MiscUtils.city,cat_id);
                if(items!=null) itemsText.addAll (items);
            }
            else{
                items= dbH.getItems (cat_id);
                if(items.size ()!=0) itemsText.addAll (items);
            }
        }

        processList (itemsText);
    }

    /**
     * Same two-level walk as get_trip_avdisor, with items filtered by the place in name.
     */
    void get_place_items(){

        categories= dbH.getCategory (id);
        // Without children, itemsText is replaced by the query result, which may be null;
        // processList accepts null.
        if(categories.size ()==0) itemsText=dbH.get_items_by_place (name,id);
        else{ //is sub from
            for(int i=0;i<categories.size ();i++){
                String cat_id_out=categories.get (i).getId ();
                categories_in= dbH.getCategory (cat_id_out);

                if(categories_in.size ()!=0){
                    for(int k=0;k<categories_in.size ();k++){//items are in second sub
                        String cat_id_in=categories_in.get (k).getId ();
                        items=dbH.get_items_by_place (name,cat_id_in);
                        if(items!=null) itemsText.addAll (items);
                    }
                }
                else{//items are in first sub
                    items= dbH.get_items_by_place (name,cat_id_out);
                    if(items!=null) itemsText.addAll (items);
                }
            }
        }

        processList (itemsText);
    }

    /**
     * Same two-level walk as get_place_items, with name used as the city filter.
     */
    void get_city_items(){

        categories= dbH.getCategory (id);
        if(categories.size ()==0) itemsText=dbH.get_items_by_city (name,id);//is not sub from
        else{ //is sub from
            for(int i=0;i<categories.size ();i++){
                String cat_id_out=categories.get (i).getId ();
                categories_in= dbH.getCategory (cat_id_out);

                if(categories_in.size ()!=0){
                    for(int k=0;k<categories_in.size ();k++){//items are in second sub
                        String cat_id_in=categories_in.get (k).getId ();
                        items=dbH.get_items_by_city (name,cat_id_in);
                        if(items!=null) itemsText.addAll (items);
                    }
                }
                else{//items are in first sub
                    items= dbH.get_items_by_city (name,cat_id_out);
                    if(items!=null) itemsText.addAll (items);
                }
            }
        }

        processList (itemsText);

    }


    //items of the category (in the selected city, if any), sorted by name
    void get_beaches(){

        if(!MiscUtils.city.equals ("")){
            itemsText=dbH.get_items_by_city (MiscUtils.city,id);
            // processList later sorts these types by distance; as Collections.sort is stable, this
            // name order survives only among items at equal distance.
            Collections.sort (itemsText, new Comparator<Items> () {
                @Override
                public int compare (Items s1, Items s2) {
                    return s1.getName ().compareToIgnoreCase (s2.getName ());
                }
            });
            processList (itemsText);
        }
        else{
            itemsText=dbH.getItems (id);
            Collections.sort (itemsText, new Comparator<Items> () {
                @Override
                public int compare (Items s1, Items s2) {
                    return s1.getName ().compareToIgnoreCase (s2.getName ());
                }
            });
            processList (itemsText);
        }
    }


    /**
     * Items of category id, limited to MiscUtils.city when it is set; no subcategory walk.
     */
    void get_general(){
        if(!MiscUtils.city.equals ("")){
            itemsText=dbH.get_items_by_city (MiscUtils.city,id);
            processList (itemsText);
        }
        else{
            itemsText=dbH.getItems (id);
            processList (itemsText);
        }
    }

    /**
     * The category's name is looked up and passed with its id to get the featured items.
     */
    void get_reco(){
        category_offer = dbH.get_name_from_id (id);
        itemsText = dbH.getFeatureItems (id,category_offer);
        processList (itemsText);
    }

    /**
     * Each value stored in the "Favorites" preferences is an item key for getFavorite; the keys
     * themselves are ignored.
     */
    void get_favorites () {
        // Replaces the intent title with the favorites string resource.
        name=getResources ().getString (R.string.favorites);
        getSupportActionBar ().setTitle (name);

        prefs = getSharedPreferences ("Favorites", MODE_PRIVATE);
        Map<String, ?> allEntries = prefs.getAll ();

        for (Map.Entry<String, ?> entry : allEntries.entrySet ()) {
            itemsText.add (dbH.getFavorite (entry.getValue ().toString ()));
        }

        processList (itemsText);
    }

    /**
     * Loads every item; processList keeps only those whose "offer" field equals name and that have
     * a valid offer window.
     */
    void get_offers () {
        itemsText = dbH.getAllItems ();
        processList (itemsText);
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater ().inflate (R.menu.map_menu, menu);
        // Returning true makes the inflated map menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id){
            case R.id.action_map:
                // Local Manager shadowing the field; the bar is hidden right after openMap because
                // startActivity returns without waiting for the map screen.
                Manager manager=new Manager ();
                manager.Show_progressBar (context, "Παρακαλώ Περιμένετε");
                openMap ();
                manager.hide_progressBar ();
                return true;
            case R.id.action_home_list:
                go_home ();
                return true;
            case android.R.id.home:
                this.finish ();
                return true;
        }

        return super.onOptionsItemSelected (item);
    }

    void go_home(){
        Intent intent=new Intent (this,MainActivity.class);
        // Reuses an existing MainActivity in the task and closes the activities above it instead
        // of stacking a new one.
        intent.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity (intent);
    }

    /**
     * Passes the list through DataResult instead of intent extras. The later setData calls replace
     * the list for offers and set the same itemsText again for favorites. Exceptions, for example
     * from a null type or id, are logged and no screen opens.
     */
    void openMap () {

        try{

            Intent intent=new Intent (context,MapsActivity.class);

            DataResult.getInstance ().setData (itemsText);//for map screen

            if(type.equals ("pw_offer")){
                DataResult.getInstance ().setData (items_offers);//for map screen
                intent.putExtra ("offer",true);
            }
            if(type.equals ("pw_favorites")){
                DataResult.getInstance ().setData (itemsText);//for map screen
            }

            // The pharmacy flag tells the map screen the list is pharmacies rather than items.
            if(id.equals ("")){
                intent.putExtra ("pharmacies",true);
            }

            intent.putExtra ("name",name);
            startActivity(intent);

        }
        catch (Exception ex){
            Log.e ("error",ex.toString ());
        }
    }

    /**
     * For each item it adds distance or event date text, applies type rules and fills filterItems,
     * then sorts and binds the adapter. A null list skips all of this and shows the empty view.
     */
    public void processList (ArrayList<Items> itemsText) {
        if(itemsText!=null){
            for(int i=0;i<itemsText.size ();i++){


                Items item=itemsText.get (i),temp_item;
                // Event types and pw_city_names get a date text and drop past events; every other
                // type gets distance text.
                if(!type.equals ("pw_city_names") && !type.equals ("pw_trip_events") && !type.equals ("pw_city_events") && !type.equals ("pw_place_events") && !type.equals ("pw_sub_events")){
                    temp_item=set_meters_in_item (item);
                }
                else{
                    temp_item=set_date_in_items (itemsText.get (i));
                    if(temp_item==null){//date is passed
                        continue;
                    }
                }

                // Offer items are added to filterItems only inside set_offers_in_item, never by
                // the add below.
                if(type.equals ("pw_offer")){
                    set_offers_in_item (temp_item);
                }
                else{
                    // temp_item and itemsText.get(i) are the same object, so the rate set here is
                    // the one sort_arrays reads.
                    if (type.equals ("pw_book")){
                        String extra_fields=itemsText.get (i).getExtra_fields ();
                        rating= utils.parseExtraFieldsRate (extra_fields, "booking");
                        itemsText.get (i).setRate (rating);
                    }
                    else if (type.equals ("pw_trip")){
                        String extra_fields=itemsText.get (i).getExtra_fields ();
                        rating= utils.parseExtraFieldsRate (extra_fields, "tripAdvisor");
                        itemsText.get (i).setRate (rating);
                    }
                    else if (type.equals ("pw_sub")){
                        // Featured items are added here as well as by the unconditional add below,
                        // so they sit twice in filterItems until unique keeps the first copy of
                        // each object.
                        if(itemsText.get (i).getFeatures ().equals ("1")){
                            filterItems.add (itemsText.get (i));
                        }
                    }

                    filterItems.add (itemsText.get (i));
                }
            }
            // Must run before the adapter is built: for booking and tripAdvisor it replaces
            // filterItems with a filtered list.
            sort_arrays ();
        }

        listView =(ListView) findViewById (R.id.list_items);

        if (filterItems.size()==0){
            // For favorites the empty view keeps its layout text.
            if(!type.equals ("pw_favorites")){
                emptyElement.setText(getResources ().getString (R.string.no_contents));
            }

            listView.setEmptyView (findViewById (R.id.emptyElement));

        }
        else{

            // Duplicates are removed only when there is something to show.
            filterItems=unique (filterItems);

            cust= new ListItemsControllerAdapter (context, filterItems);
            listView.setAdapter (cust);

        }
    }


    /**
     * distanceFromMe returns kilometres, cut to a whole number for the check and the km form, e.g.
     * 3.7 gives "3km"; the metres come from the uncut distance, e.g. 1.56 gives "1560m".
     */
    Items set_meters_in_item(Items item){

        double distance=utils.distanceFromMe (item,me);
        int km=(int) distance;

        if(km>1)
            item.setMeters (String.valueOf(km) + "km");
        else
            item.setMeters (String.valueOf((int) (distance*1000)) + "m");

        return item;

    }

    /**
     * Uses the saved latitude and longitude, not me, and shows two decimals: 1.234 gives "1.23 km"
     * and 0.5 gives "500.00 m". String.format follows the default locale, so only the km form has
     * a decimal comma turned into a dot.
     */
    void set_meters_in_item (ArrayList<Pharmacy> pharmacies){//foreach pharmacy

        for(int i=0;i<pharmacies.size ();i++){
            Pharmacy ph=pharmacies.get (i);
            double km=utils.distanceFromMeWithCord (ph.getGPS (),(double) latitude,(double) longitude).doubleValue ();

            if(km>1.0){
                ph.setMeters ((String.format ("%.2f",km)+" km").replace (",","."));
            }
            else{
                ph.setMeters (String.format ("%.2f",(km*1000))+" m");
            }

        }


    }

    /**
     * Needs me to be set; values are stored as floats, so precision drops to float before
     * getLocation reads them back.
     */
    void saveLocation(){
        SharedPreferences.Editor editor_second= PreferenceManager.getDefaultSharedPreferences (context).edit ();
        editor_second.putFloat ("latitude", (float) me.latitude);
        editor_second.putFloat ("longitude", (float) me.longitude);
        editor_second.apply ();

    }

    void getLocation(){
        SharedPreferences defaulPreferences= PreferenceManager.getDefaultSharedPreferences (context);
        latitude=defaulPreferences.getFloat ("latitude",0);
        longitude=defaulPreferences.getFloat ("longitude",0);
    }

    /**
     * Returns null for an event already over and the item with its start date as display text
     * otherwise. If the extra fields fail to parse, the exception is logged and the item comes
     * back unchanged and stays in the list.
     */
    Items set_date_in_items (Items item) {

        try{

            String start_date,end_date;

            start_date=utils.parseExtraFields (item.getExtra_fields (),"events_from");
            end_date=utils.parseExtraFields (item.getExtra_fields (),"events_to");

            Date start=(Configuration.lang.equals ("el")) ? sdf3.parse (start_date) : sdf_eng.parse (start_date);
            Date end=(Configuration.lang.equals ("el")) ? sdf3.parse (end_date) : sdf_eng.parse (end_date) ;

            start_date=sdf2.format (start);
            end_date=sdf2.format (end);
            Date now=new Date ();
            String string_now=sdf2.format (now);

            // The parsed end falls at the start of its day, so on the last day now is already
            // after it; equal_to_end keeps the event listed through that whole day.
            boolean compareToEnd=now.before (end);
            boolean equal_to_end=string_now.equals (end_date);

            if(compareToEnd || equal_to_end){ //now is not come
                // The meters field doubles as the display slot for the start date in dd-MM-yyyy
                // form.
                item.setMeters (sdf2.format (start));
            }
            else{//now is after or day is end
                item=null;
            }

        }
        catch (Exception ex){
            Log.i ("exception",ex.toString ());
        }

        return item;

    }

    /**
     * Checks only items whose "offer" field equals the screen name. Each of the three from/to
     * pairs is one offer window, and a single valid window is enough to add the item both to the
     * shown list and to the map list.
     */
    void set_offers_in_item (Items item){
        String extra_fields=item.getExtra_fields ();
        String offer= utils.parseExtraFields (extra_fields,"offer");
        if(offer.equals (name)){

            String to_offers=utils.parseExtraFields (extra_fields,"to");
            String from_offers=utils.parseExtraFields (extra_fields,"from");
            String to_offers_dio=utils.parseExtraFields (extra_fields,"to_dio");
            String from_offers_dio=utils.parseExtraFields (extra_fields,"from_dio");
            String to_offers_tria=utils.parseExtraFields (extra_fields,"to_tria");
            String from_offers_tria=utils.parseExtraFields (extra_fields,"from_tria");

            boolean offers_1 =utils.check_if_offer_is_valid (to_offers,from_offers);
            boolean offers_2 =utils.check_if_offer_is_valid (to_offers_dio,from_offers_dio);
            boolean offers_3 =utils.check_if_offer_is_valid (to_offers_tria,from_offers_tria);

            if(offers_1 || offers_2 || offers_3){
                items_offers.add (item);
                filterItems.add (item);
            }
        }
    }

    /**
     * Booking and tripAdvisor types sort by rate, event types by start date, and all others by
     * distance from me, nearest first.
     */
    void sort_arrays(){
        if(type.equals ("pw_book")){
            order_booking ();
        }
        else if (type.equals ("pw_trip")){
            order_tripAdvisor ();
        }
        else if(type.equals ("pw_trip_events") || type.equals ("pw_city_events") || type.equals ("pw_place_events") || type.equals ("pw_sub_events")){
            order_date ();
        }
        else{
            Collections.sort (filterItems, new Comparator<Items> () {
                @Override
                public int compare (Items s1, Items s2) {
                    return utils.distanceFromMe (s1,me).compareTo (utils.distanceFromMe (s2,me));
                }
            });
        }
    }

    /**
     * Parses in the format of the current language, as set_date_in_items does; dates that fail to
     * parse compare as equal and keep their relative order.
     */
    void order_date(){
        Collections.sort (filterItems, new Comparator<Items> () {
            @Override
            public int compare (Items s1, Items s2) {

                String start_date1=utils.parseExtraFields (s1.getExtra_fields (),"events_from");
                String start_date2=utils.parseExtraFields (s2.getExtra_fields (),"events_from");

                try {
                    Date dateOne = (Configuration.lang.equals ("el")) ? sdf3.parse (start_date1) : sdf_eng.parse (start_date1);
                    Date dateTwo = (Configuration.lang.equals ("el")) ? sdf3.parse (start_date2) : sdf_eng.parse (start_date2);

                    if (dateOne.before (dateTwo))
                        return -1;
                    else if (dateOne.after (dateTwo)) {
                        return 1;
                    }

                } catch (Exception ex) {

                }

                return 0;

            }
        });
    }

    /**
     * Keeps only rates that parse as a float and are not 0, and caches each parsed value.
     * Non-numeric rates are logged and dropped. The comparator swaps its arguments, so the highest
     * rate comes first: 9.1, 0 and 8.7 give 9.1 then 8.7.
     */
    void order_booking() {

        ArrayList<Items> temp=new ArrayList<> ();
        for(int i=0;i<filterItems.size ();i++){
            String rate=filterItems.get (i).getRate ();
            try{
                Float float_result=Float.valueOf (rate);
                filterItems.get (i).setRate_float (float_result);
                if(float_result!=0f){
                    temp.add (filterItems.get (i));
                }
            }
            catch (Exception ex){
                Log.e ("not a number",ex.toString ());
            }
        }
         // The shown list becomes the filtered copy, so dropped items never reach the adapter.
         filterItems=temp;

        Collections.sort (filterItems, new Comparator<Items> () {
            @Override
            public int compare (final Items object1, final Items object2) {
                Float item1=object1.getRate_float ();
                return Float.compare (object2.getRate_float (),item1);
            }
        });

    }

    /**
     * Only rates of the form "n/m" are kept, ranked by the part before the slash, e.g. "4/5" gives
     * 4 and "4.5/5" gives 4.5; lowest comes first.
     */
    void order_tripAdvisor(){
        ArrayList<Items> temp=new ArrayList<> ();

        for(int i=0;i<filterItems.size ();i++){
            String rate_tripAdvisor=filterItems.get (i).getRate ();
            // Rates without a slash are left out of the new list.
            if(rate_tripAdvisor.contains ("/")){
                rate_tripAdvisor = rate_tripAdvisor.substring (0, rate_tripAdvisor.indexOf ("/"));
                Float rate=Float.valueOf (rate_tripAdvisor);
                filterItems.get (i).setRate_float (rate);
                temp.add (filterItems.get (i));
            }
        }

        filterItems=temp;
        try {

            Collections.sort (filterItems, new Comparator<Items> () {
                @Override
                public int compare (Items s1, Items s2) {
                    return s1.getRate_float ().compareTo (s2.getRate_float ());
                }
            });

        } catch (Exception e) {

            Log.e ("exception",e.toString ());

        }
    }

    /**
     * Keeps the first copy of each item in its original order; equality follows Items' equals and
     * hashCode, so one object listed twice collapses to a single entry.
     */
    private ArrayList<Items> unique(ArrayList<Items> list) {
        ArrayList<Items> result = new ArrayList<Items>();
        Set<Items> set = new HashSet<Items>();
        for (Items item : list) {
            if (set.add(item))
                result.add(item);
        }
        return result;
    }

    /**
     * Rebuilds the favorites from preferences and binds them straight to a new adapter, so there
     * is no distance text, sorting or duplicate removal here. It needs listView, which processList
     * sets during onCreate before the first onResume.
     */
    void refresh_favorites(){

         prefs = getSharedPreferences ("Favorites", MODE_PRIVATE);
         itemsText.clear ();
         Map<String, ?> allEntries = prefs.getAll ();

         for (Map.Entry<String, ?> entry : allEntries.entrySet ()) {
             itemsText.add (dbH.getFavorite (entry.getValue ().toString ()));
         }

         if (itemsText.size()==0){
             if(!type.equals ("pw_favorites")){
                 emptyElement.setText (getResources ().getString (R.string.no_contents));
            }
             // The old adapter is detached before the empty view is shown, so removed favorites
             // disappear.
             listView.setAdapter (null);
             listView.setEmptyView (findViewById (R.id.emptyElement));

         }
         else{

             listView.setAdapter (null);
             cust= new ListItemsControllerAdapter (context, itemsText);
             listView.setAdapter (cust);

        }

    }

    /**
     * When permission is granted, the location is read at once. Otherwise the request goes out,
     * after an explanation dialog if the system says one should be shown, and the answer returns
     * to onRequestPermissionsResult under MapsActivity.MY_PERMISSIONS_REQUEST_LOCATION.
     */
    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission (context,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {


            if (ActivityCompat.shouldShowRequestPermissionRationale (this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {


                new AlertDialog.Builder (this)
                        .setTitle ("Location Permission Needed")
                        .setMessage ("This app needs the Location permission, please accept to use location functionality")
                        .setPositiveButton ("OK", new DialogInterface.OnClickListener () {
                            @Override
                            public void onClick (DialogInterface dialogInterface, int i) {
                                //Prompt the user once explanation has been shown
                                ActivityCompat.requestPermissions ((ListViewItemsController) context,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        MapsActivity.MY_PERMISSIONS_REQUEST_LOCATION);
                            }
                        })
                        .create ()
                        .show ();


            } else {

                ActivityCompat.requestPermissions ((ListViewItemsController) context,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MapsActivity.MY_PERMISSIONS_REQUEST_LOCATION);
            }
        }
        else{
            findLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult (int requestCode,
                                            String permissions[], int[] grantResults) {
        // Other request codes are ignored and super is not called.
        switch (requestCode) {
            case MapsActivity.MY_PERMISSIONS_REQUEST_LOCATION: {

                // Only one permission was requested, so only the first result is checked; an empty
                // result array counts as denied.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (ContextCompat.checkSelfPermission (this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {


                        findLocation();

                    }

                } else {

                    Toast.makeText (this, "permission denied", Toast.LENGTH_LONG).show ();
                }
                return;
            }
        }
    }

    /**
     * Takes the most accurate last known fix among the enabled providers and saves it; it does not
     * ask for a fresh fix. Without permission it only shows an alert.
     */
    void findLocation(){
        if (ContextCompat.checkSelfPermission (context,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {

            // The provider checks are wrapped in try blocks; a check that throws leaves its flag
            // false.
            Boolean gps_enabled = false, network_enabled = false;
            LocationManager lm = (LocationManager) getSystemService (Service.LOCATION_SERVICE);

            try {
                gps_enabled = lm.isProviderEnabled (LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
            }

            try {
                network_enabled = lm.isProviderEnabled (LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {
            }

            // The settings dialog does not stop this method: the last known locations below are
            // still read.
            if (!gps_enabled && !network_enabled) {

                AlertDialog.Builder builder=new AlertDialog.Builder (this);
                builder.setMessage ("GPS is not enabled. Do you want to go to settings menu?");
                builder.setPositiveButton ("GPS is settings"
                        , new DialogInterface.OnClickListener () {

                            @Override
                            public void onClick (DialogInterface dialog, int which) {

                                Intent intent=new Intent (Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity (intent);

                            }
                        });
                builder.setNegativeButton ("cancel", new DialogInterface.OnClickListener () {
                    @Override
                    public void onClick (DialogInterface dialog, int which) {

                    }
                });
                builder.show ();

            }


            LocationManager mLocationManager = (LocationManager) getApplicationContext ()
                    .getSystemService (Context.LOCATION_SERVICE);
            List<String> providers = mLocationManager.getProviders (true);
            Location bestLocation = null;
            for (String provider : providers) {
                Location l = mLocationManager.getLastKnownLocation (provider);
                if (l == null) {
                    continue;
                }
                if (bestLocation == null
                        || l.getAccuracy () < bestLocation.getAccuracy ()) {
                    bestLocation = l;
                }
            }

            // With no fix from any provider, me and the saved coordinates keep their earlier
            // values.
            if (bestLocation != null) {
                try {
                    me=new PointLocation (bestLocation.getLatitude (),bestLocation.getLongitude ());
                    saveLocation ();

                } catch (NullPointerException m) {
                    m.printStackTrace ();
                }
            }


        }else{
            utils.AlertDialog (this,"Δεν μπορουμε να παρουμε την θέση σας");
        }
    }

    @Override
    protected void onResume () {
        super.onResume ();

        // onResume also runs right after onCreate, so on first display the favorites built by
        // processList are replaced at once by refresh_favorites; later it picks up favorites
        // changed while another screen was in front.
        if(type.equals ("pw_favorites"))
            refresh_favorites ();
    }


}

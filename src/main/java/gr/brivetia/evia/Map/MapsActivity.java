/*
 * Shows places on a map as clustered markers, taking them from one of three sources picked by
 * intent extras: all database items, the shared DataResult list, or pharmacies stored as JSON in
 * shared preferences. onCreate reads the extras and asks for the map; onMapReady loads the data,
 * and every loading path ends in annotations(), which builds a ClusterManager, adds one MyItem per
 * parsable coordinate and widens the shared bounds builder. The location permission flow then
 * turns on the my-location layer and, once the map has loaded, fits the camera to those bounds.
 * Tapping an item's info window opens directions to it.
 */
package gr.brivetia.evia.Map;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import gr.brivetia.evia.Activities.ItemController;
import gr.brivetia.evia.Database.DatabaseHelper;
import gr.brivetia.evia.Database.Items;
import gr.brivetia.evia.Database.Pharmacy;
import gr.brivetia.evia.R;
import gr.brivetia.evia.utils.DataResult;
import gr.brivetia.evia.utils.Manager;
import gr.brivetia.evia.utils.MapCallBack;
import gr.brivetia.evia.utils.MiscUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener, ClusterManager.OnClusterItemInfoWindowClickListener<MyItem> {
    /**
     * Set only in onMapReady, so every method that draws on the map must run after that callback.
     */
    private GoogleMap mMap;
    DatabaseHelper dbH;
    String name;
    /**
     * Each load appends one list of items; place_into_map reads only the list at index 0, so later
     * appends never reach the map.
     */
    ArrayList<ArrayList<Items>> AllCord;
    /**
     * Collects the position of every placed marker across both placement methods; animate turns it
     * into the camera bounds.
     */
    LatLngBounds.Builder builder = new LatLngBounds.Builder();
    Context context = this;
    String id;
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    private ClusterManager<MyItem> mClusterManager;
    private HashMap<ClusterManager<MyItem>, Integer> mHashMap = new HashMap<>();
    boolean offer;
    boolean getAll;

    MapCallBack mapCallBack;
    MiscUtils utils;
    boolean pharmacies;
    /**
     * Filled by getPharmacies from shared preferences; it must be set before
     * place_into_mapPharmacies reads it.
     */
    ArrayList<Pharmacy> pharmaciesArray;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
// Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later in onMapReady; initialize must already have set dbH, AllCord and
        // the flags that callback relies on.
        mapFragment.getMapAsync(this);
        initialize();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onMapReady(final GoogleMap googleMap) {
        mMap = googleMap;
        // A "cat_id" extra selects the full database load with reload on; without it the flags
        // read in initialize choose the source.
        id=getIntent().getStringExtra("cat_id");
        if(id!=null)
            process_cord_full();
        else
            process_cord();

        checkLocationPermission();

        // In the synchronous loading paths this runs after annotations and replaces the cluster
        // manager's listener, so taps reach onInfoWindowClick; with getAllItems, annotations runs
        // later on the UI thread and its listener stays in place.
        mMap.setOnInfoWindowClickListener(this);
}

    void annotations(boolean reload){
        // A new manager is made on every call; routing camera-idle and marker clicks to it makes
        // it recluster on zoom or pan and handle taps.
        mClusterManager = new ClusterManager<MyItem>(this, mMap);
        mMap.setOnCameraIdleListener(mClusterManager);
        mMap.setOnMarkerClickListener(mClusterManager);
        mMap.setInfoWindowAdapter(mClusterManager.getMarkerManager());
        // With reload, process_cord appends another list and makes its own annotations pass
        // (later, with getAllItems), which places the first list; this pass places nothing more.
        if(reload) {
            process_cord();
            return;
        }
        if(pharmacies)
            place_into_mapPharmacies();
         else

            place_into_map();

        // The renderer decides when items merge into a cluster and which icon, title and snippet
        // each single marker gets.
        mClusterManager.setRenderer(new OwnIconRenderer(context, mMap, mClusterManager));
        mClusterManager.getMarkerCollection().setOnInfoWindowAdapter(new MapsActivity.MyCustomAdapterForItems());
        mMap.setOnInfoWindowClickListener(mClusterManager);
        mClusterManager.setOnClusterItemInfoWindowClickListener(this);
    }

    /**
     * newLatLngBounds with 150 pixels of padding; build() throws when no position was included,
     * and that exception is caught so the camera stays where it was.
     */
    void animate(){
        try {
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 150);
            mMap.animateCamera(cu);
        }
        catch (Exception e){
        }
    }
    private void initialize() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat
                .getColor(this, R.color.Backgroundgrey)));
        // "name" becomes the action bar title; the three boolean extras default to false when
        // absent.
        name=getIntent().getStringExtra("name");
        offer=getIntent().getBooleanExtra("offer",false);
        getAll=getIntent().getBooleanExtra("getAllItems",false);
        pharmacies=getIntent().getBooleanExtra("pharmacies",false);
        getSupportActionBar().setTitle(name);
        dbH=new DatabaseHelper(this);
        AllCord= new ArrayList<>();
        utils=new MiscUtils();

    }
    /**
     * Reads every item on the UI thread and places it, unlike the getAllItems path, which reads on
     * a worker thread.
     */
    private void process_cord_full() {

             ArrayList<Items> text = dbH.getAllItems();
             AllCord.add(text);
annotations(true);
    }
    private void process_cord() {
// Priority is getAllItems, then pharmacies, then the DataResult list, so only one source is used
// even if several extras are set.
if(getAll) {
     new Thread(new Runnable() {
        @Override
        public void run() {
            final Manager manager = new Manager();
            // Views and the map may only be touched on the main thread, so the progress bar and
            // the placement are posted back with runOnUiThread while the database read stays on
            // the worker.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    manager.Show_progressBar(new WeakReference<Context>(MapsActivity.this.context), "Παρακαλώ περιμένετε");
                }
            });
            // A new helper made on the worker thread replaces dbH, which onInfoWindowClick later
            // uses.
            dbH = new DatabaseHelper(MapsActivity.this.context);
            final ArrayList<Items> itemstext = dbH.getAllItems();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AllCord.add(itemstext);
                    annotations(false);
                    manager.hide_progressBar();

                }
            });


        }
    }).start();
}
else if(pharmacies){
    // Runs synchronously so pharmaciesArray is filled before annotations places the pharmacies.
    getPharmacies();
    annotations(false);
}
else {
                // Items prepared elsewhere and held by the DataResult singleton.
                ArrayList<Items> items = DataResult.getInstance().getData();
                AllCord.add(items);
                annotations(false);

            }
        }


void getPharmacies(){
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    // An empty string is the default when the key has never been stored.
    String json =prefs.getString("pharmacies", "");
    Gson gson = new Gson();
     pharmaciesArray = gson.fromJson(json,
            new TypeToken<ArrayList<Pharmacy>>(){}.getType());
}
    /**
     * Reads coordinates and an icon name from each item's extra fields; an item that fails to
     * parse is logged and skipped, and the rest are still placed.
     */
    private void place_into_map() {

        // only the first loaded list is placed on the map
        final ArrayList<Items> text = AllCord.get(0);
            if(text!=null){
            for (int i = 0; i < text.size(); i++) {
                try {
                     String extra_fields = text.get(i).getExtra_fields();
                     String gps = utils.parse_extraFieldsMap(extra_fields);
                     String pin_name = utils.parseExtraFields(extra_fields, "pin");
                    // The three offer windows are checked in order and each valid one overwrites
                    // pin_name, so the "tria" window wins over "dio", which wins over the first;
                    // for example a percentage of "20%" gives the drawable name "offers_20".
                    if(offer){
                        String to_from = utils.parseExtraFields(extra_fields, "to");
                        String from_from = utils.parseExtraFields(extra_fields, "from");

                        String to_from_dio = utils.parseExtraFields(extra_fields, "to_dio");
                        String from_from_dio = utils.parseExtraFields(extra_fields, "from_dio");

                        String to_from_tria = utils.parseExtraFields(extra_fields, "to_tria");
                        String from_from_tria = utils.parseExtraFields(extra_fields, "from_tria");

                        boolean valid_offer=utils.check_if_offer_is_valid(to_from,from_from);
                        boolean valid_offer_dio=utils.check_if_offer_is_valid(to_from_dio,from_from_dio);
                        boolean valid_offer_tria=utils.check_if_offer_is_valid(to_from_tria,from_from_tria);

                        if(valid_offer){
                            String percentage=utils.parseExtraFields(extra_fields, "percentage");
                            pin_name="offers_"+percentage.replaceAll("%","");
                        }
                        if(valid_offer_dio){
                            String percentage=utils.parseExtraFields(extra_fields, "percentage_dio");
                            pin_name="offers_"+percentage.replaceAll("%","");
                        }
                        if(valid_offer_tria){
                            String percentage=utils.parseExtraFields(extra_fields, "percentage_tria");
                            pin_name="offers_"+percentage.replaceAll("%","");
                        }


                    }
                    // Items without coordinates are skipped. For "38.5, 23.6", whitespace removal
                    // gives "38.5,23.6", the first regex keeps "38.5" and the second keeps "23.6";
                    // the first number is the latitude.
                    if (!gps.equals("")) {
                        gps = gps.replaceAll("\\s+", "");
                        double lat = Double.parseDouble(gps.replaceAll(",.*", ""));
                        double lng = Double.parseDouble(gps.replaceAll(".*,", ""));
                        LatLng loc= new LatLng(lat,lng);
                        // Built only to read back its position for the bounds builder; the cluster
                        // manager draws the real marker.
                        MarkerOptions marker = new MarkerOptions().position(loc);
                        MyItem offsetItem = new MyItem(lat,lng,context,text.get(i).getName(),pin_name);
                        mClusterManager.addItem(offsetItem);
                        builder.include(marker.getPosition());
 }
                }
                catch (Exception e){
                    Log.e("excetpion",e.toString());
                }

            }

        }
        // Runs the clustering pass after all items are added; without it nothing is drawn until
        // the next camera idle.
        mClusterManager.cluster();

    }


    /**
     * Same coordinate parsing as place_into_map, but the icon depends on the pharmacy flag and the
     * id is stored for the marker snippet.
     */
    private void place_into_mapPharmacies() {

            for (int i = 0; i < pharmaciesArray.size(); i++) {
                try {
                    String gps = pharmaciesArray.get(i).getGPS();

                    if (!gps.equals("")) {
                        gps = gps.replaceAll("\\s+", "");
                        double lat = Double.parseDouble(gps.replaceAll(",.*", ""));
                        double lng = Double.parseDouble(gps.replaceAll(".*,", ""));
                        LatLng loc = new LatLng(lat, lng);
                        MarkerOptions marker = new MarkerOptions().position(loc);
                        // A getProtinomeno value of "1" selects the "prot_pharma" drawable; any
                        // other value selects "pharm".
                        String icon = pharmaciesArray.get(i).getProtinomeno().equals("1") ? "prot_pharma" : "pharm";
                        MyItem offsetItem = new MyItem(lat, lng, context, pharmaciesArray.get(i).getName(),icon,pharmaciesArray.get(i).getId());
                        mClusterManager.addItem(offsetItem);
                        builder.include(marker.getPosition());
                    }
                } catch (Exception e) {
                    Log.e("excetpion", e.toString());
                }

            }


        mClusterManager.cluster();

    }
    /**
     * Matches the marker title against an item name in the database and opens ItemController with
     * that item's fields.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {

                Log.e("name",marker.getTitle());
            Items item =dbH.get_item_by_name(marker.getTitle());
                Intent intent = new Intent(context, ItemController.class);
                intent.putExtra("title",item.getName());
                intent.putExtra("media",item.getMedia());
                intent.putExtra("text",item.getIntro_text());
                intent.putExtra("extra",item.getExtra_fields());
                context.startActivity(intent);


    }

    /**
     * Enables the blue-dot layer only with fine location granted, otherwise shows an alert; the
     * camera move waits for the map-loaded callback so the map has a size when the bounds are
     * applied.
     */
    void findLocation(){
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
        }
        else {
            utils.AlertDialog(MapsActivity.this,"Δεν μπορουμε να παρουμε την θεση σας");
        }
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        String provider = locationManager.getBestProvider(new Criteria(), true);
        Location myLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback(){
            @Override
            public void onMapLoaded() {
                animate();
            }
        });

    }



 /**
  * When not yet granted, either explains first and then asks, or asks at once; the answer comes
  * back in onRequestPermissionsResult. Only a grant leads to findLocation, so the camera fits the
  * markers only in that case.
  */
 private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
// Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
// Show an explanation to the user *asynchronously* -- don't block
                //this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                new AlertDialog.Builder(this)
                        .setTitle("Location Permission Needed")
                        .setMessage("This app needs the Location permission, please accept to use location functionality")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
//Prompt the user once explanation has been shown
                                ActivityCompat.requestPermissions(MapsActivity.this,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        MY_PERMISSIONS_REQUEST_LOCATION );
                            }
                        })
                        .create()
                        .show();


            } else {
// No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION );
            }
        } else {
            findLocation();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // The request code 99 ties this branch to the requests made in
            // checkLocationPermission.
            case MY_PERMISSIONS_REQUEST_LOCATION: {
// If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
// permission was granted
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                       findLocation();
                    }
                } else {
// Permission denied
                    Toast.makeText(this, "permission denied", Toast.LENGTH_LONG).show();
                }
                return;
            }

        }
    }

    /**
     * Draws a cluster only when it holds more than ten items; smaller groups show as individual
     * icons.
     */
    class OwnIconRenderer extends DefaultClusterRenderer<MyItem> {

        public OwnIconRenderer(Context context, GoogleMap map,
                               ClusterManager<MyItem> clusterManager) {
            super(context, map, clusterManager);
        }


        @Override
        protected boolean shouldRenderAsCluster(Cluster<MyItem> cluster) {

            // Ten nearby items stay ten markers, while eleven merge into one cluster.
            return cluster.getSize() > 10;
        }
        @Override
        protected void onBeforeClusterItemRendered(MyItem item, MarkerOptions markerOptions) {

            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
            // For a 1080x1920 screen at 440 dpi the sides are about 2.45 and 4.36 inches, so the
            // diagonal is about 5.0 and the 134 pixel icon is chosen; devices of 6.5 inches or
            // more get 74 pixels.
            float yInches= metrics.heightPixels/metrics.ydpi;
            float xInches= metrics.widthPixels/metrics.xdpi;
            double diagonalInches = Math.sqrt(xInches*xInches + yInches*yInches);
            try {
                if (diagonalInches >= 6.5){
                    // 6.5inch device or bigger

                    markerOptions.icon(BitmapDescriptorFactory.
                            fromBitmap(resizeMapIcons(item.getPin_name(),74,74)));
                }else{
                    // smaller device
                    markerOptions.icon(BitmapDescriptorFactory.
                            fromBitmap(resizeMapIcons(item.getPin_name(),134,134)));
                }

                // The snippet carries the pharmacy id, and stays null for items built without one;
                // if the icon lookup fails, the catch below leaves the default marker.
                markerOptions.snippet(item.id);
                markerOptions.title(item.getName());
            }
            catch (Exception e){
                Log.e("exception",e.toString());
            }
            super.onBeforeClusterItemRendered(item, markerOptions);
        }

        /**
         * Resolves the drawable by name at run time, so every pin name from the data must match a
         * drawable in this package.
         */
        public Bitmap resizeMapIcons(String iconName, int width, int height){
            Resources resources = getResources();


            // An empty pin name falls back to the "pin" drawable.
            String pin=iconName.equals("")?"pin":iconName;
            Bitmap imageBitmap = BitmapFactory.decodeResource(resources,resources.getIdentifier(pin, "drawable", context.getPackageName()));
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(imageBitmap, width, height, false);
            return resizedBitmap;
        }
    }
    /**
     * Opens directions to the tapped item, naming the maps app's activity explicitly.
     */
    @Override
    public void onClusterItemInfoWindowClick(MyItem item) {
        double lat = item.getPosition().latitude;
        double lng = item.getPosition().longitude;

        // Locale.ENGLISH keeps a decimal point rather than a locale comma; 38.5, 23.6 becomes
        // "daddr=38.500000,23.600000".
        String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f", lat, lng);
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse(uri));
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        startActivity(intent);

    }
    /**
     * One inflated view is reused for every marker and only its title text changes. Because
     * getInfoWindow returns a view, it replaces the whole default window.
     */
    public class MyCustomAdapterForItems implements GoogleMap.InfoWindowAdapter {
        private final View myContentsView;

        MyCustomAdapterForItems() {
            myContentsView = getLayoutInflater().inflate(R.layout.info_window_layout, null);
        }
        @Override
        public View getInfoWindow(Marker marker) {
            TextView tvTitle = ((TextView)myContentsView.findViewById(R.id.title_info));
            tvTitle.setText(marker.getTitle());

            return myContentsView;
        }
        @Override
        public View getInfoContents(Marker marker) {
            TextView tvTitle = ((TextView)myContentsView.findViewById(R.id.title_info));
            tvTitle.setText(marker.getTitle());
            return myContentsView;
        }
    }
    @Override
    public void onBackPressed(){
        super.onBackPressed();


    }
}

/*
 * Shows one listing whose data arrives entirely as intent extras: an HTML body, a swipeable image
 * pager, contact buttons, up to three dated offers and a favourite toggle. onCreate opens the
 * "Favorites" preferences and then calls initialize. initialize reads every extra into fields,
 * reports a screen view, wires the views, and then runs find_opening_hours (only when a type extra
 * is present), CheckExtrafieds and place_offer in that order. The buttons, their dimming and the
 * offer panels all read the single extraFields string through MiscUtils.parseExtraFields. The
 * inner pager adapter shares the activity's imageArray and utils fields.
 */
package gr.brivetia.evia.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import gr.brivetia.evia.AnalyticsApplication;
import gr.brivetia.evia.R;
import gr.brivetia.evia.utils.Configuration;
import gr.brivetia.evia.utils.MiscUtils;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import me.relex.circleindicator.CircleIndicator;

public class ItemController extends AppCompatActivity {
    /**
     * Pager entries. Filled from parse_media in initialize, or set to a single empty string when
     * the media extra is empty, so the pager always has at least one page.
     */
    ArrayList<String> imageArray = new ArrayList<String>();
    MiscUtils utils;
    TextView textTextView;
    /**
     * Captures the activity itself, so the adapter's ImageViews and the email chooser use the
     * activity as their context.
     */
    Context context = this;
    private Tracker mTracker;
    ImageButton call, mail, web, map;
    /**
     * Copied straight from the intent extras in initialize; getStringExtra yields null for any
     * extra the caller did not put. opening_hours is the exception and is built by
     * find_opening_hours.
     */
    String title, text, image, extraFields, opening_hours, timetable;
    String gps_pharmacy, phone_pharmacy, type, activity;
    TextView restText, restText2, restText3;
    private static final String TAG = "Item";
    /**
     * Each favourite is stored with the item title as both key and value, so two items with the
     * same title share one favourite entry.
     */
    SharedPreferences prefs;
    ImageView favorites;
    /**
     * Toggle state for the favourite button: true while the title is not stored, so a tap stores
     * it; set from the stored state in onCreate.
     */
    boolean showingFirst = true;
    LinearLayout offer_view, offer1, offer2, offer3;
    TextView date_offer, perce, date_offer2, perce2, date_offer3, perce3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_item_controller);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this,R.color.Backgroundgrey)));
        // Must be assigned before initialize, which reads the stored favourite state.
        prefs = getSharedPreferences("Favorites", Context.MODE_PRIVATE);

        initialize();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up arrow just closes this screen, because setDisplayHomeAsUpEnabled
            // is on. Every case still falls through to the super call.
            case android.R.id.home:
                this.finish();

                break;

            case R.id.action_home:
                go_home();

                break;

        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP reuses a MainActivity instance already in the task and drops the
     * activities above it, instead of stacking a new home screen.
     */
    void go_home() {

        Intent goHome = new Intent(this, MainActivity.class);
        goHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(goHome);


    }

    /**
     * The order matters here. The buttons get their listener before CheckExtrafieds may remove it,
     * and find_opening_hours must append to text before the text is displayed.
     */
    private void initialize() {


        utils = new MiscUtils();
        textTextView = (TextView) findViewById(R.id.text);


        getIntent();
        title = getIntent().getStringExtra("title");
        text = getIntent().getStringExtra("text");
        image = getIntent().getStringExtra("media");
        extraFields = getIntent().getStringExtra("extra");
        gps_pharmacy = getIntent().getStringExtra("gps");
        phone_pharmacy = getIntent().getStringExtra("phone");
        type = getIntent().getStringExtra("type");
        timetable = getIntent().getStringExtra("timetable");
        activity = getIntent().getStringExtra("activity");


        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();


        Log.i(TAG, "Setting screen name: " + title);
        // The item title is used as the analytics screen name, so each item is reported as its own
        // screen.
        mTracker.setScreenName(title);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        call = (ImageButton) findViewById(R.id.call);
        mail = (ImageButton) findViewById(R.id.email);
        web = (ImageButton) findViewById(R.id.web);
        map = (ImageButton) findViewById(R.id.map);

        offer_view = (LinearLayout) findViewById(R.id.offer_view);
        offer1 = (LinearLayout) findViewById(R.id.offer1);
        offer2 = (LinearLayout) findViewById(R.id.offer2);
        offer3 = (LinearLayout) findViewById(R.id.offer3);


        date_offer = (TextView) findViewById(R.id.date_offer);
        perce = (TextView) findViewById(R.id.perce);

        restText = (TextView) findViewById(R.id.restText);


        date_offer2 = (TextView) findViewById(R.id.date_offer2);
        perce2 = (TextView) findViewById(R.id.perce2);

        restText2 = (TextView) findViewById(R.id.restText2);


        date_offer3 = (TextView) findViewById(R.id.date_offer3);
        perce3 = (TextView) findViewById(R.id.perce3);

        restText3 = (TextView) findViewById(R.id.restText3);

        favorites = (ImageView) findViewById(R.id.add_to_favorites);

        // Items that carry a type extra get no favourite button; the same condition adds opening
        // hours further down.
        if (type != null)
            favorites.setVisibility(View.GONE);

        // A stored entry for this title shows the filled icon and clears showingFirst, so the
        // first tap removes the favourite instead of adding it.
        if (prefs.getString(title, "") != "") {
            favorites.setImageResource(R.drawable.favorite_filled);
            showingFirst = false;
        } else
            favorites.setImageResource(R.drawable.favorite);


        // One listener serves all four buttons and dispatches on the view id.
        call.setOnClickListener(ClickExtraFields);
        mail.setOnClickListener(ClickExtraFields);
        web.setOnClickListener(ClickExtraFields);
        map.setOnClickListener(ClickExtraFields);

        // parse_media turns the media string into the list of pager entries.
        if (!image.equals(""))
            imageArray = utils.parse_media(image);
        else imageArray.add("");

        ViewPager pager = (ViewPager) findViewById(R.id.pager);

        ImagePagerAdapter adapterPager = new ImagePagerAdapter();

        pager.setAdapter(adapterPager);


        pager.setAdapter(new ImagePagerAdapter());
        // The indicator draws one dot per adapter page and follows the pager's current position.
        CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        adapterPager.registerDataSetObserver(indicator.getDataSetObserver());

        // This must run before the setText call below, because find_opening_hours appends its HTML
        // to text.
        if (type != null) {
            find_opening_hours();
        }

        // fromHtml renders the body's tags, including the <b> and <br> markup added for opening
        // hours.
        textTextView.setText(Html.fromHtml(text));
        getSupportActionBar().setTitle(title);

        CheckExtrafieds();
        place_offer();

        // Each tap flips the icon, writes or removes the preference, and flips showingFirst, so
        // the icon and the stored state stay in step.
        favorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (showingFirst) {
                    favorites.setImageResource(R.drawable.favorite_filled);
                    add_to_favorites();
                    showingFirst = false;
                } else {
                    favorites.setImageResource(R.drawable.favorite);
                    remove_from_favorites();
                    showingFirst = true;
                }
            }

        });

    }

    /**
     * activity is parsed as a JSON array of flags and timetable is split on commas. A flag equal
     * to "1" at index i keeps part i. For example, timetable "Mon 9-5,Tue 9-5" with activity
     * ["1","0"] gives the bold timetable label followed by "<br>Mon 9-5". The array needs at least
     * one flag per timetable part.
     */
    void find_opening_hours() {

        Type collectionType = new TypeToken<JsonArray>() {
        }.getType();
        Gson gson = new Gson();
        JsonArray myCustomArray = gson.fromJson(activity, collectionType);
        String[] parts = timetable.split(",");

        opening_hours = "<b>" + getResources().getString(R.string.timetable) + "</b>";
        for (int i = 0; i < parts.length; i++)

            if (myCustomArray.get(i).getAsString().equals("1")) {
                opening_hours += "<br>" + parts[i];
            }

        // The timetable block is joined to the body with a blank line.
        text += "<br><br>" + opening_hours;

        // The larger text size applies only to items that show opening hours.
        textTextView.setTextSize(20);
    }

    /**
     * apply() writes in the background; the in-memory preferences update at once, so later reads
     * in this activity already see the entry.
     */
    void add_to_favorites() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(title, title).apply();


    }

    /**
     * commit() writes synchronously before returning.
     */
    void remove_from_favorites() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(title);
        editor.commit();

    }

    /**
     * Each button builds its own intent from extraFields. Phone and map first check the pharmacy
     * extras.
     */
    View.OnClickListener ClickExtraFields = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.call:

                    Intent call;
                    // A phone extra in the intent takes precedence over the phone entry in
                    // extraFields.
                    if (phone_pharmacy != null)
                        call = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("tel:" + phone_pharmacy));
                    else
                        call = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("tel:" + utils.parseExtraFields(extraFields, "phone")));

                    startActivity(call);
                    break;


                case R.id.email:
                    Intent email = new Intent(Intent.ACTION_SEND);
                    // The email field becomes the single recipient, and the chooser lets the user
                    // pick a mail app.
                    email.setType("plain/text");
                    email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{utils.parseExtraFields(extraFields, "email")});
                    context.startActivity(Intent.createChooser(email, "Send mail..."));


                    break;

                case R.id.web:
                    Intent web = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(utils.parseExtraFields(extraFields, "website")));
                    startActivity(web);
                    break;

                case R.id.map:
                    String gps;

                    // A gps extra takes precedence over the latlong entry in extraFields.
                    if (gps_pharmacy != null)
                        gps = gps_pharmacy;
                    else
                        gps = utils.parseExtraFields(extraFields, "latlong");

                    // Stripping whitespace first lets both replacements below split the pair. For
                    // "38.46, 23.59": ",.*" deletes from the first comma to give "38.46", and the
                    // greedy ".*," deletes up to the last comma to give "23.59".
                    gps = gps.replaceAll("\\s+", "");
                    double lat = Double.parseDouble(gps.replaceAll(",.*", ""));
                    double longt = Double.parseDouble(gps.replaceAll(".*,", ""));

                    // Locale.ENGLISH keeps a dot as the decimal separator inside the URL; %f
                    // writes six decimals, for example 38.460000.
                    String geoUri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f", lat, longt);


                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
                    // The class name pins the intent to the maps app's activity instead of letting
                    // the system choose a handler.
                    i.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                    startActivity(i);

                    break;


            }
        }
    };

    /**
     * Dims each button to half opacity and detaches its listener when its data is empty. Phone and
     * map count as present if either the extraFields entry or the matching pharmacy extra exists.
     */
    void CheckExtrafieds() {

        if (utils.parseExtraFields(extraFields, "phone").equals("") && phone_pharmacy == null) {
            call.setAlpha(0.5f);
            call.setOnClickListener(null);
        }


        if (utils.parseExtraFields(extraFields, "email").equals("")) {
            mail.setAlpha(0.5f);
            mail.setOnClickListener(null);
        }

        if (utils.parseExtraFields(extraFields, "website").equals("")) {
            web.setAlpha(0.5f);
            web.setOnClickListener(null);
        }


        if (utils.parseExtraFields(extraFields, "latlong").equals("") && gps_pharmacy == null) {
            map.setAlpha(0.5f);
            map.setOnClickListener(null);
        }

    }

    /**
     * Runs the same check three times, for the plain keys and for the keys suffixed _dio and
     * _tria. An offer's date line, percentage and description are filled only when both its from
     * and to entries are present and its to date is today or later. A parse error is caught and
     * logged, which leaves that offer empty and therefore hidden.
     */
    void place_offer() {

        String to;
        String from;
        String percentage;
        String description;
        String date_view = "";

        // The pattern expects a full weekday name, a two-digit day, a full month name and a
        // four-digit year. Greek names are used when Configuration.lang is "el", English
        // otherwise.
        SimpleDateFormat sdfGreek = new SimpleDateFormat("EEEE, dd MMMM yyyy", new Locale("el", "GR"));
        SimpleDateFormat sdfEnglish = new SimpleDateFormat("EEEE, dd MMMM yyyy", Locale.ENGLISH);

        to = utils.parseExtraFields(extraFields, "to");
        from = utils.parseExtraFields(extraFields, "from");

        percentage = "";
        description = "";

        // from is only checked for presence; the end date alone decides whether the offer is still
        // running.
        if (!to.equals("") && !from.equals(""))

            try {

                Date date_to;


                if (Configuration.lang.equals("el"))
                    date_to = sdfGreek.parse(to);
                else date_to = sdfEnglish.parse(to);

                // A date parsed from this pattern falls at midnight, so today is taken at midnight
                // too, and an offer is still shown on its last day.
                Date d = sdfEnglish.parse(sdfEnglish.format(new Date()));

                // The equality test keeps the offer visible on its last day; before() alone would
                // exclude it.
                if (d.before(date_to) || (date_to.equals(d))) {
                    percentage = utils.parseExtraFields(extraFields, "percentage");
                    description = utils.parseExtraFields(extraFields, "description");

                    date_view = getResources().getString(R.string.from) + " " + from + " " + getResources().getString(R.string.to) + " " + to;

                }

            } catch (Exception e) {
                Log.e("error in date", "");
            }


        String to_dio;
        String from_dio;
        String percentage_dio;
        String description_dio;
        String date_view_dio = "";

        to_dio = utils.parseExtraFields(extraFields, "to_dio");
        from_dio = utils.parseExtraFields(extraFields, "from_dio");

        percentage_dio = "";
        description_dio = "";


        if (!to_dio.equals("") && !from_dio.equals("")) {

            try {

                Date date_to_dio;


                if (Configuration.lang.equals("el"))
                    date_to_dio = sdfGreek.parse(to_dio);
                else date_to_dio = sdfEnglish.parse(to_dio);

                Date d = sdfEnglish.parse(sdfEnglish.format(new Date()));

                if (d.before(date_to_dio) || (date_to_dio.equals(d))) {
                    percentage_dio = utils.parseExtraFields(extraFields, "percentage_dio");
                    description_dio = utils.parseExtraFields(extraFields, "description_dio");

                    date_view_dio = getResources().getString(R.string.from) + " " + from_dio + " " + getResources().getString(R.string.to) + " " + to_dio + "    ";


                }

            } catch (Exception e) {
                Log.e("error in date", "");
            }


        }

        String to_tria;
        String from_tria;
        String percentage_tria;
        String description_tria;
        String date_view_tria = "";

        to_tria = utils.parseExtraFields(extraFields, "to_tria");
        from_tria = utils.parseExtraFields(extraFields, "from_tria");

        percentage_tria = "";
        description_tria = "";

        if (!to_tria.equals("") && !from_tria.equals(""))

            try {

                Date date_to_tria;


                if (Configuration.lang.equals("el"))
                    date_to_tria = sdfGreek.parse(to_tria);
                else date_to_tria = sdfEnglish.parse(to_tria);

                Date d = sdfEnglish.parse(sdfEnglish.format(new Date()));

                if (d.before(date_to_tria) || (date_to_tria.equals(d))) {
                    percentage_tria = utils.parseExtraFields(extraFields, "percentage_tria");
                    description_tria = utils.parseExtraFields(extraFields, "description_tria");

                    date_view_tria = getResources().getString(R.string.from) + " " + from_tria + " " + getResources().getString(R.string.to) + " " + to_tria + "   ";

                }

            } catch (Exception e) {
                Log.e("error in date", "");
            }


        // An empty date line is the single signal for hiding a panel. It covers missing dates, an
        // expired offer and a parse failure alike.
        if (!date_view.equals("")) {
            date_offer.setText(date_view);
            perce.setText(percentage);
            restText.setText(description);
        } else
            offer1.setVisibility(View.GONE);

        if (!date_view_dio.equals("")) {
            date_offer2.setText(date_view_dio);
            perce2.setText(percentage_dio);
            restText2.setText(description_dio);
        } else
            offer2.setVisibility(View.GONE);

        if (!date_view_tria.equals("")) {
            date_offer3.setText(date_view_tria);
            perce3.setText(percentage_tria);
            restText3.setText(description_tria);
        } else
            offer3.setVisibility(View.GONE);


        // When all three offers are hidden, the whole offer container is hidden as well.
        if (date_view.equals("") && date_view_dio.equals("") && date_view_tria.equals(""))
            offer_view.setVisibility(View.GONE);

    }


    /**
     * Creates one full-size, center-cropped ImageView per imageArray entry and opens the tapped
     * image in ImageViewer.
     */
    public class ImagePagerAdapter extends PagerAdapter {


        /**
         * The view id was set to the page position, so it indexes imageArray directly and sends
         * that entry as the "name" extra.
         */
        View.OnClickListener open_image = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getApplicationContext(), ImageViewer.class);
                int i = view.getId();
                intent.putExtra("name", imageArray.get(i));
                startActivity(intent);
            }
        };

        @Override
        public int getCount() {
            return imageArray.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page's key object is the ImageView itself, so identity comparison is enough.
            return (view == object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // the position doubles as the view id so the click handler can find the image
            imageView.setId(position);
            image = imageArray.get(position);
            imageView.setOnClickListener(open_image);
            // The page loads its entry through MiscUtils, using the activity as context.
            utils.loadImageView(context, imageView, image);

            container.addView(imageView);
            return imageView;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same ImageView that instantiateItem added and returned as the key.
            container.removeView((ImageView) object);
        }

    }


}

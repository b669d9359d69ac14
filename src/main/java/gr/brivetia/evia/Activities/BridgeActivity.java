/*
 * Shows a bridge's current state and refreshes it by calling Manager.BridgeApi on the UI thread
 * every ten seconds while the activity is running. show_res_bridge renders a JSON array response
 * by reading its first element. It uses the two flags "status" and "to_change" to choose one of
 * four images, text sets and time displays. Datetimes arrive as strings in the SQL-style pattern.
 * They are either reformatted for display by give_time or turned into a count of minutes remaining
 * by count_down. Polling starts in onResume and is cancelled in onPause.
 */
package gr.brivetia.evia.Activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import gr.brivetia.evia.R;
import gr.brivetia.evia.utils.Manager;
import gr.brivetia.evia.utils.MiscUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class BridgeActivity extends AppCompatActivity {

    Manager manager = new Manager();
    /**
     * Both context and bridgeActivity refer to this activity, so the anonymous timer task and
     * runnable can reach it.
     */
    Context context = this;
    /**
     * This is the display pattern that give_time converts to; formater_sql is the pattern the
     * incoming JSON datetimes must match.
     */
    SimpleDateFormat formater = new SimpleDateFormat("dd-MM-yyyy HH:mm");
    SimpleDateFormat formater_sql = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    MiscUtils utils = new MiscUtils();
    BridgeActivity bridgeActivity = this;
    private Timer myTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bridge);
        setTitle(getResources().getString(R.string.bridge));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Poll the bridge status every 10 seconds
        myTimer = new Timer();
        // With an initial delay of 0 and a period of 10000 ms, the first poll runs immediately and
        // later polls run every ten seconds on the Timer's own thread.
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.e("run", "run api");
                // The task runs on the timer thread, so the API call is posted to the UI thread,
                // where the views it may update live.
                bridgeActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        manager.BridgeApi((BridgeActivity)context);
                    }
                });
            }

        }, 0, 10000);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void show_res_bridge(BridgeActivity activity,JsonArray json)
    {

        TextView status;
        TextView status_sub;
        TextView time;
        TextView time_label;
        ImageView image_status;
        LinearLayout space_time;
        TextView time_from;
        TextView time_to;

        status = (TextView)activity.findViewById(R.id.status);
        status_sub = (TextView)activity.findViewById(R.id.status_sub);
        time = (TextView)activity.findViewById(R.id.time);
        time_label = (TextView)activity.findViewById(R.id.time_label);
        image_status = (ImageView)activity.findViewById(R.id.image_status);
        space_time = (LinearLayout)activity.findViewById(R.id.space_time);
        time_from = (TextView) activity.findViewById(R.id.time_from);
        time_to = (TextView) activity.findViewById(R.id.time_to);


        String status_string;
        String to_change;
        String last_modified;
        String from;
        String to;
        String change_at;

        // Only the first array element is read. An empty array throws here, and each getAsString
        // below expects its key to be present with a non-null value.
        JsonObject js = json.get(0).getAsJsonObject();

        status_string = js.get("status").getAsString();
        to_change = js.get("to_change").getAsString();
        last_modified = js.get("last_modified").getAsString();
        from = js.get("datetime_from").getAsString();
        to = js.get("datetime_to").getAsString();
        change_at = js.get("change_at").getAsString();


        // The default is the single time line; only the first branch switches to the from/to
        // range.
        space_time.setVisibility(View.GONE);
        time.setVisibility(View.VISIBLE);

        // Exactly four string combinations of status and to_change are handled. Any other value
        // leaves the image and texts as they were, apart from the visibility reset above.
        if(status_string.equals("0") && to_change.equals("0"))
        {
            // The drawable is looked up by name at runtime, so a resource named bridge_1 must
            // exist in the package.
            int id = activity.getResources().getIdentifier("bridge_1", "drawable", activity.getPackageName());
            image_status.setImageDrawable(activity.getResources().getDrawable(id));
            status.setText(activity.getResources().getString(R.string.bridge_1));
            status_sub.setText(activity.getResources().getString(R.string.sub_1));
            time_label.setText(activity.getResources().getString(R.string.time_1));

            space_time.setVisibility(View.VISIBLE);
            time.setVisibility(View.GONE);
            // In this state the range is shown as two formatted times, each prefixed by its label
            // and a separator from utils.
            time_from.setText(activity.getResources().getString(R.string.from_time) + utils.empty_space() + give_time(from));
            time_to.setText(activity.getResources().getString(R.string.to_time) + utils.empty_space() + give_time(to));
        }
        else if(status_string.equals("0") && to_change.equals("1"))
        {
            int id = activity.getResources().getIdentifier("bridge_3", "drawable", activity.getPackageName());
            image_status.setImageDrawable(activity.getResources().getDrawable(id));
            status.setText(activity.getResources().getString(R.string.bridge_2));
            status_sub.setText(activity.getResources().getString(R.string.sub_2));
            time_label.setText(activity.getResources().getString(R.string.time_2));
            // The text shows whole minutes until change_at, followed by the minute label.
            time.setText(count_down(change_at) + " " + activity.getResources().getString(R.string.min));

        }
        else if(status_string.equals("1") && to_change.equals("0"))
        {
            int id = activity.getResources().getIdentifier("bridge_2", "drawable", activity.getPackageName());
            image_status.setImageDrawable(activity.getResources().getDrawable(id));
            status.setText(activity.getResources().getString(R.string.bridge_3));
            status_sub.setText(activity.getResources().getString(R.string.sub_3));
            time_label.setText(activity.getResources().getString(R.string.time_3));
            // In this state the single time line shows when the record was last modified, in
            // display format.
            time.setText(give_time(last_modified));
        }
        else if(status_string.equals("1") && to_change.equals("1"))
        {
            int id = activity.getResources().getIdentifier("bridge_4", "drawable", activity.getPackageName());
            image_status.setImageDrawable(activity.getResources().getDrawable(id));
            status.setText(activity.getResources().getString(R.string.bridge_4));
            status_sub.setText(activity.getResources().getString(R.string.sub_4));
            time_label.setText(activity.getResources().getString(R.string.time_4));
            time.setText(count_down(change_at) + " " + activity.getResources().getString(R.string.min));
        }

    }


    // Minutes left until the given time, "0" if it has passed or cannot be parsed
    String count_down(String time)
    {
        // The default of "0" covers parse failures as well as times that have already passed.
        String val = "0";
        try {

            Date userDate = formater_sql.parse(time);

            Date now = new Date();

            // This is negative when the target time is already in the past.
            long diff = userDate.getTime() - now.getTime();

            // toMinutes truncates, so 90 seconds left gives 1, and 59 seconds left gives 0, which
            // is reported as "0".
            long diffMinutes = TimeUnit.MILLISECONDS.toMinutes(diff);

            if(diffMinutes > 0)
            {

                val = String.valueOf(diffMinutes);
            }

        } catch (Exception e) {

            Log.e("exception", e.toString());
        }

        return val;
    }


    // Reformats an SQL datetime for display; returns the input unchanged if it cannot be parsed
    String give_time(String time)
    {
        try {

            // On a parse failure the assignment below is skipped, so the raw input string is
            // returned and displayed.
            Date userDate = formater_sql.parse(time);

            time = formater.format(userDate);

        } catch (Exception e) {

            Log.e("exception", e.toString());
        }

        return time;
    }


    @Override
    protected void onPause() {
        super.onPause();
        // A cancelled Timer cannot be rescheduled; onResume creates a new one.
        myTimer.cancel();
    }
}

package gr.brivetia.evia;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.onesignal.OneSignal;

import gr.brivetia.evia.utils.Configuration;
import gr.brivetia.evia.utils.MyNotificationOpenedHandler;

/**
 * The application: takes the content language from the device (Greek, else English), sets up push
 * notifications and holds the analytics tracker.
 */
public class AnalyticsApplication extends Application {

    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        Configuration.lang = getResources().getConfiguration().locale.getLanguage().equals("el") ? "el" : "en";
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new MyNotificationOpenedHandler(this))
                .init();
    }

    /**
     * The tracker runs as a dry run: hits are built but not sent, as this build has no analytics
     * account.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.setDryRun(true);
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }
}

package gr.brivetia.evia.utils;

/**
 * Where the app's servers are and which language its content is in. The servers' address is a
 * setting: the system property "evia.server", on this machine unless it is given.
 */
public class Configuration {

    /**
     * "el" or "en"; AnalyticsApplication sets it from the device's language on start.
     */
    public static String lang = "el";

    public static String server = System.getProperty("evia.server", "http://127.0.0.1:8765/");

    public static String contentUrl = server + "content/";
    public static String imageUrl = server + "images/";
    public static String pharmaciesUrl = server + "pharmacies";
    public static String bridgeUrl = server + "bridge";
    public static String shuttleApi = server + "shuttle/";

    /**
     * Folder under external storage that holds the cached images.
     */
    public static String SDimagePath = "/EviaImages";

    public static String get_lang() {
        return lang;
    }
}

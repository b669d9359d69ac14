/*
 * Holds one pharmacy as plain private fields, each with one getter and one setter and no logic.
 * Every value, GPS and meters included, is kept as the service's text, and activity is kept as a
 * raw Gson JsonArray.
 */
package gr.brivetia.evia.Database;

import com.google.gson.JsonArray;

/**
 * One pharmacy on duty, as the pharmacies service gives it; the fields ending in 1 hold the
 * English text. activity flags which of the comma-separated timePeriods it is open in.
 */
public class Pharmacy {

    private String id;
    private String name;
    private String name1;
    private String address;
    private String address1;
    private String tk;
    private String town;
    private String town1;
    private String phone;
    /**
     * GPS is kept as one string; nothing here splits it into latitude and longitude.
     */
    private String GPS;
    /**
     * This array is not parsed here. Its entries flag periods of timePeriods, so the two must stay
     * in the same order.
     */
    private JsonArray activity;
    /**
     * Holds one string of comma-separated periods; splitting it is left to whoever reads this
     * object.
     */
    private String timePeriods;
    private String area;
    private String area1;
    private String protinomeno;
    /**
     * Distance is stored as text, so comparing distances needs a numeric parse first: as strings,
     * "900" sorts after "1000".
     */
    private String meters;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName1() {
        return name1;
    }

    public void setName1(String name1) {
        this.name1 = name1;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getTk() {
        return tk;
    }

    public void setTk(String tk) {
        this.tk = tk;
    }

    public String getTown() {
        return town;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public String getTown1() {
        return town1;
    }

    public void setTown1(String town1) {
        this.town1 = town1;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getGPS() {
        return GPS;
    }

    public void setGPS(String GPS) {
        this.GPS = GPS;
    }

    /**
     * Returns the stored array itself, so changes made through it show in this object.
     */
    public JsonArray getActivity() {
        return activity;
    }

    public void setActivity(JsonArray activity) {
        this.activity = activity;
    }

    public String getTimePeriods() {
        return timePeriods;
    }

    public void setTimePeriods(String timePeriods) {
        this.timePeriods = timePeriods;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getArea1() {
        return area1;
    }

    public void setArea1(String area1) {
        this.area1 = area1;
    }

    public String getProtinomeno() {
        return protinomeno;
    }

    public void setProtinomeno(String protinomeno) {
        this.protinomeno = protinomeno;
    }

    public String getMeters() {
        return meters;
    }

    public void setMeters(String meters) {
        this.meters = meters;
    }
}

/*
 * Carries one filter entry as strings plus an events flag, built through the five-argument or the
 * empty constructor and then adjusted by setters, which store values unchecked.
 */
package gr.brivetia.evia.Database;

public class Filters {
    String name, id, category_offer, plus, city, place, city_name, ulr;
    /**
     * Defaults to false, and getEvents returns it as a primitive, so a Filters from either
     * constructor reports no events until setEvents(true) is called.
     */
    boolean events;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Declared after its accessors, which Java allows. Like city, place and city_name it is not a
     * constructor parameter, so it stays null unless setType is called.
     */
    String  type;

    public boolean getEvents() {
        return events;
    }

    public void setEvents(boolean events) {
        this.events = events;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getUlr() {
        return ulr;
    }

    public void setUlr(String ulr) {
        this.ulr = ulr;
    }

    /**
     * Takes ulr as its fifth argument. It leaves city, place, city_name and type null and events
     * false.
     */
    public Filters(String name, String id, String category_offer, String plus, String ulr) {
        this.name = name;
        this.id = id;
        this.category_offer = category_offer;
        this.plus = plus;
        this.ulr = ulr;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getCategory_offer() {
        return category_offer;
    }

    public String getPlus() {
        return plus;
    }

    public String getCity() {
        return city;
    }

    public String getPlace() {
        return place;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCategory_offer(String category_offer) {
        this.category_offer = category_offer;
    }

    public void setPlus(String plus) {
        this.plus = plus;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public Filters() {
    }
}

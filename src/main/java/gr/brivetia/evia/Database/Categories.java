/*
 * Holds one category record as strings plus an integer ordering and a subcategory flag, filled
 * either through one of three constructors or field by field with setters. No accessor validates
 * or converts anything: each setter stores its argument as given, null included, and each getter
 * returns the stored value. The fields plus, city_filter, event_filter, ulr and has_subcategories
 * are not constructor parameters, so they stay null or false until their setters are called.
 */
package gr.brivetia.evia.Database;

public class Categories {

    /**
     * Fields have package access, so code in gr.brivetia.evia.Database can read and write them
     * without going through the accessors below.
     */
    String id, name, type, link, image, external_id, features, status, left_sibling, right_sibling, language, description, parent, plus, city_filter, event_filter, ulr;
    /**
     * Kept as an int, unlike the string fields, so a category built with the five-argument or the
     * no-argument constructor reports 0 here.
     */
    int ordering;
    /**
     * False until setHas_subcategories is called; no constructor sets it.
     */
    boolean has_subcategories;

    /**
     * Fills only id, name, type, link and image; every other string field stays null and ordering
     * stays 0, so getParent() on such an object returns null.
     */
    public Categories(String id, String name, String type, String link, String image) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.link = link;
        this.image = image;
    }

    /**
     * The field and its accessor pair use the spelling ulr, so callers must use getUlr and setUlr.
     */
    public String getUlr() {
        return ulr;
    }

    public void setUlr(String ulr) {
        this.ulr = ulr;
    }

    public String getEvent_filter() {
        return event_filter;
    }

    public void setEvent_filter(String event_filter) {
        this.event_filter = event_filter;
    }

    public String getCity_filter() {
        return city_filter;
    }

    public void setCity_filter(String city_filter) {
        this.city_filter = city_filter;
    }

    public boolean isHas_subcategories() {
        return has_subcategories;
    }

    public void setHas_subcategories(boolean has_subcategories) {
        this.has_subcategories = has_subcategories;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPlus() {
        return plus;
    }

    public void setPlus(String plus) {
        this.plus = plus;
    }

    /**
     * Stores the fourteen values in parameter order. The strings are positional, so swapping two
     * arguments such as left_sibling and right_sibling still compiles and stores each under the
     * other's name.
     */
    public Categories(String id, String name, String type, String link, String image, String external_id, String features, String status,
                      String left_sibling, String right_sibling, String language, String description, String parent, int ordering) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.link = link;
        this.image = image;
        this.external_id = external_id;
        this.features = features;
        this.status = status;
        this.left_sibling = left_sibling;
        this.right_sibling = right_sibling;
        this.language = language;
        this.description = description;
        this.parent = parent;
        this.ordering = ordering;
    }

    /**
     * Leaves every field at its default (null, 0, false), so the object carries data only after
     * setters or direct writes from within the package.
     */
    public Categories() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getLink() {
        return link;
    }

    public String getImage() {
        return image;
    }

    public String getExternal_id() {
        return external_id;
    }

    public String getFeatures() {
        return features;
    }

    public String getStatus() {
        return status;
    }

    public String getLeft_sibling() {
        return left_sibling;
    }

    public String getRight_sibling() {
        return right_sibling;
    }

    public String getLanguage() {
        return language;
    }

    public String getParent() {
        return parent;
    }

    public int getOrdering() {
        return ordering;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setExternal_id(String external_id) {
        this.external_id = external_id;
    }

    public void setFeatures(String features) {
        this.features = features;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setLeft_sibling(String left_sibling) {
        this.left_sibling = left_sibling;
    }

    public void setRight_sibling(String right_sibling) {
        this.right_sibling = right_sibling;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public void setOrdering(int ordering) {
        this.ordering = ordering;
    }
}

/*
 * Holds one item record as strings plus two boxed rating values, and implements Serializable so it
 * can be written with Java serialization. Callers pick one of five public constructors, taking
 * from zero to nineteen strings, and fill the rest with setters. equals and hashCode use the name
 * alone, which decides how Items behave in hash-based collections and in list lookups such as
 * contains or indexOf. A static Parcelable.Creator can also build an Items from an Android Parcel.
 */
package gr.brivetia.evia.Database;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Objects;

public class Items implements Serializable {
    /**
     * ordering, meters and rate are strings here, so comparing them as text puts "10" before "9";
     * a numeric order requires parsing them first.
     */
    String id, name, intro_text, full_text, author, created, modified, link, media, external_id, extra_fields, status,
            pure_text, cat_id, ordering, features, meters, rate, city, place, category_offer;
    /**
     * Boxed, so it is null until setRate_number is called, and unboxing getRate_number() into an
     * int before then throws NullPointerException.
     */
    Integer rate_number;
    /**
     * Has the same null default as rate_number; no constructor sets either rating field.
     */
    Float rate_float;

    public String getCategory_offer() {
        return category_offer;
    }

    public void setCategory_offer(String category_offer) {
        this.category_offer = category_offer;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getCity() {
        return city;
    }

    public String getPlace() {
        return place;
    }

    public String getFeatures() {
        return features;
    }

    public void setFeatures(String features) {
        this.features = features;
    }

    public String getMeters() {
        return meters;
    }

    public void setMeters(String meters) {
        this.meters = meters;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIntro_text() {
        return intro_text;
    }

    public String getFull_text() {
        return full_text;
    }

    public String getAuthor() {
        return author;
    }

    public String getCreated() {
        return created;
    }

    public String getModified() {
        return modified;
    }

    public String getLink() {
        return link;
    }

    public String getMedia() {
        return media;
    }

    public String getExternal_id() {
        return external_id;
    }

    public String getExtra_fields() {
        return extra_fields;
    }

    public String getStatus() {
        return status;
    }

    public String getPure_text() {
        return pure_text;
    }

    public String getCat_id() {
        return cat_id;
    }

    public String getOrdering() {
        return ordering;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIntro_text(String intro_text) {
        this.intro_text = intro_text;
    }

    public void setFull_text(String full_text) {
        this.full_text = full_text;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public void setExternal_id(String external_id) {
        this.external_id = external_id;
    }

    public void setExtra_fields(String extra_fields) {
        this.extra_fields = extra_fields;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setPure_text(String pure_text) {
        this.pure_text = pure_text;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public void setOrdering(String ordering) {
        this.ordering = ordering;
    }

    public Items() {
    }

    public Integer getRate_number() {
        return rate_number;
    }

    public void setRate_number(Integer rate_number) {
        this.rate_number = rate_number;
    }

    public Float getRate_float() {
        return rate_float;
    }

    public void setRate_float(Float rate_float) {
        this.rate_float = rate_float;
    }

    /**
     * Sets only id. Every other field stays null, so this object equals any other Items whose name
     * is also null.
     */
    public Items(String id) {
        this.id = id;
    }

    public Items(String id, String name, String intro_text, String media) {
        this.media = media;
        this.id = id;
        this.name = name;
        this.intro_text = intro_text;
    }

    /**
     * Positional sixteen-string constructor that leaves city, place and category_offer null. The
     * next constructor takes the same strings and adds those three at the end.
     */
    public Items(String id, String name, String intro_text, String full_text, String author, String created,
                 String modified, String link, String media, String external_id, String extra_fields,
                 String status, String pure_text, String cat_id, String ordering, String features) {
        this.id = id;
        this.name = name;
        this.intro_text = intro_text;
        this.full_text = full_text;
        this.author = author;
        this.created = created;
        this.modified = modified;
        this.link = link;
        this.media = media;
        this.external_id = external_id;
        this.extra_fields = extra_fields;
        this.status = status;
        this.pure_text = pure_text;
        this.cat_id = cat_id;
        this.ordering = ordering;
        this.features = features;
    }

    public Items(String id, String name, String intro_text, String full_text, String author, String created,
                 String modified, String link, String media, String external_id, String extra_fields,
                 String status, String pure_text, String cat_id, String ordering, String features, String city, String place, String category_offer) {
        this.id = id;
        this.name = name;
        this.intro_text = intro_text;
        this.full_text = full_text;
        this.author = author;
        this.created = created;
        this.modified = modified;
        this.link = link;
        this.media = media;
        this.external_id = external_id;
        this.extra_fields = extra_fields;
        this.status = status;
        this.pure_text = pure_text;
        this.cat_id = cat_id;
        this.ordering = ordering;
        this.features = features;
        this.city = city;
        this.place = place;
        this.category_offer = category_offer;
    }

    /**
     * An instance field, so Java serialization writes it along with the strings. Only the Parcel
     * constructor assigns it.
     */
    private int mData;
    /**
     * Static, so it is not part of the serialized state. createFromParcel hands the Parcel to the
     * private constructor, and newArray returns an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<Items> CREATOR = new Parcelable.Creator<Items>() {
         @Override
         public Items createFromParcel(Parcel in) {
             return new Items(in);
         }
         @Override
         public Items[] newArray(int size) {
              return new Items[size];
         }
    };
    /**
     * Reads a single int into mData and nothing more, so every string and rating field of the
     * result is null.
     */
    private Items(Parcel in) {
         mData = in.readInt();
    }

    /**
     * Only name is compared. Two items with ids "1" and "2" that are both named "Cafe" are
     * therefore equal, and so are two items with null names. The getClass check means an Items
     * never equals an instance of a subclass.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Items items = (Items) o;

        return Objects.equals(name, items.name);
    }

    /**
     * Hashes name alone to stay consistent with equals. Objects.hashCode returns 0 for a null
     * name, so every nameless item gets the same hash.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }
}

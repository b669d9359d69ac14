/*
 * Keeps a local SQLite copy of three tables, Categories, ParentCategories and Items, and maps
 * their rows to and from the app's Categories, Items and Filters objects. Writers build a
 * ContentValues row from a model object's getters and hand it to replace. Most readers run a
 * SELECT with bound parameters, walk the cursor and copy each column back through the matching
 * setter. The schema comes from the CREATE strings and the static version number; a version higher
 * than the one stored on the device makes onUpgrade drop and rebuild all three tables, discarding
 * their rows. Read methods share the db field, and on no match they return, depending on the
 * method, null, an empty list, a blank object or an empty string.
 */
package gr.brivetia.evia.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import gr.brivetia.evia.utils.MiscUtils;

import java.util.ArrayList;

/**
 * Column types are TEXT apart from the INTEGER ids and the ParentCategories parent column, so most
 * filters compare strings exactly: every argument is bound as text, and SQLite's = on a TEXT
 * column is case-sensitive.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    // Logcat tag
    private static final String LOG = "DatabaseHelper";

    /**
     * Holds the handle from the most recent getReadableDatabase call; every read method reassigns
     * it on entry, while the write methods use a local handle instead. SQLiteOpenHelper keeps its
     * open database, so repeated calls do not reopen the file.
     */
    SQLiteDatabase db;

    // database version
    private static int DATABASE_VERSION = 17;

    // Database Name
    private static final String DATABASE_NAME = "PWEviaDB";

    // Table Names
    private static final String TABLE_CATEGORIES = "Categories";
    /**
     * Top-level category rows, read by GetParentCategories and get_name_from_id; it has the same
     * columns as Categories except that parent is INTEGER here.
     */
    private static final String TABLE_PARENTCATEGORIES = "ParentCategories";

    /**
     * Items of every category live in this one table; the cat_id column ties a row to its
     * category, and most item queries filter on it.
     */
    private static final String TABLE_ITEMS = "Items";


    // Common column names
    private static final String KEY_ID = "id";
    /**
     * Each name serves at once as a column in the CREATE strings, a ContentValues key and a
     * getColumnIndex lookup. Renaming or adding one changes the schema, and existing devices only
     * get the new columns after a version bump makes onUpgrade rebuild the tables.
     */
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_EXTERNAL_ID = "external_id";
    private static final String KEY_LINK = "link";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_TYPE = "type";
    private static final String KEY_NAME = "name";



    //parent categories column names
    private static final String KEY_IMAGE = "image";
    private static final String KEY_RIGHT_SIBLING = "right_sibling";
    private static final String KEY_LEFT_SIBLING = "left_sibling";
    private static final String KEY_PARENT = "parent";
    private static final String KEY_ORDERING = "ordering";
    private static final String KEY_STATUS = "status";
    private static final String KEY_FEATURES = "features";


    //items column names
    private static final String KEY_INTRO_TEXT = "intro_text";
    private static final String KEY_FULL_TEXT = "full_text";
    private static final String KEY_AUTHOR = "author";
    private static final String KEY_CREATED = "created";
    private static final String KEY_MODIFIED = "modified";
    private static final String KEY_MEDIA = "media";
    private static final String KEY_EXTRA_FIELDS = "extra_fields";
    private static final String KEY_PURE_TEXT = "pure_text";
    private static final String KEY_CAT_ID = "cat_id";
    private static final String KEY_CITY = "city";
    private static final String KEY_PLACE = "place";
    private static final String KEY_CATEGORY_OFFER = "offer";

    /**
     * Shared helper used by get_city_item for its accent stripping; get_filters makes its own
     * instance instead.
     */
    MiscUtils utils = new MiscUtils();




    // Table Create Statements
    //create categories table
    private static final String CREATE_TABLE_CATEGORIES = "CREATE TABLE IF NOT EXISTS " + TABLE_CATEGORIES + "("
            + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT,"
            + KEY_TYPE + " TEXT," + KEY_LINK + " TEXT," + KEY_IMAGE
            + " TEXT," + KEY_EXTERNAL_ID + " TEXT," + KEY_STATUS
            +" TEXT NULL," + KEY_FEATURES+" TEXT,"+KEY_LEFT_SIBLING+
            " TEXT,"+KEY_RIGHT_SIBLING + " TEXT," +KEY_LANGUAGE + " TEXT,"+
            KEY_DESCRIPTION + " TEXT," + KEY_PARENT + " TEXT," + KEY_ORDERING
            + " TEXT" + ")";

    //create parent categories table
    private static final String CREATE_TABLE_PARENTCATEGORIES = "CREATE TABLE IF NOT EXISTS " + TABLE_PARENTCATEGORIES + "("
            + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT,"
            + KEY_TYPE + " TEXT," + KEY_LINK + " TEXT," + KEY_IMAGE
            + " TEXT," + KEY_EXTERNAL_ID + " TEXT NULL," + KEY_FEATURES+" TEXT,"+KEY_STATUS+" TEXT,"+KEY_LEFT_SIBLING+
            " TEXT,"+KEY_RIGHT_SIBLING + " TEXT," +KEY_LANGUAGE + " TEXT,"+
            KEY_DESCRIPTION + " TEXT," + KEY_PARENT + " INTEGER," + KEY_ORDERING
            + " TEXT" + ")";


    /**
     * Unlike the two category tables, id here is not a primary key and no column is unique. The
     * replace in saveItems therefore has nothing to conflict with and adds a row on every call, so
     * an item saved twice is stored twice until cleanNews or cleanData removes it.
     */
    private static final String CREATE_TABLE_ITEMS = "CREATE TABLE IF NOT EXISTS " + TABLE_ITEMS + "("
            + KEY_ID + " INTEGER," + KEY_NAME + " TEXT,"
            + KEY_INTRO_TEXT + " TEXT," + KEY_LINK + " TEXT," + KEY_FULL_TEXT
            + " TEXT," + KEY_AUTHOR+" TEXT,"+KEY_CREATED+
            " TEXT," +KEY_MODIFIED + " TEXT NULL," + KEY_FEATURES
            + " TEXT," + KEY_MEDIA + " TEXT,"  + KEY_EXTERNAL_ID
            + " TEXT," + KEY_EXTRA_FIELDS + " TEXT,"  +KEY_STATUS + " TEXT,"+ KEY_PURE_TEXT+" TEXT," +KEY_CAT_ID +" TEXT,"+KEY_CITY+" TEXT,"+KEY_PLACE +" TEXT,"+ KEY_ORDERING
            + " TEXT,"+KEY_CATEGORY_OFFER +" TEXT"+")";

    /**
     * Returns the static value that the next constructor call will pass to SQLiteOpenHelper, not
     * the version recorded in an already opened database file.
     */
    public static int getDatabaseVersion(){
        return DATABASE_VERSION;
    }
    /**
     * Affects only helpers created after this call. Raising the value above the stored version
     * makes their first open run onUpgrade and empty all three tables. Lowering it below the
     * stored version reaches SQLiteOpenHelper's default onDowngrade, which this class does not
     * override and which throws.
     */
    public static void setDatabaseVersion(int i){
        DATABASE_VERSION = i;
    }

    /**
     * Opening is lazy: the database file is created or upgraded on the first getReadableDatabase
     * or getWritableDatabase call, not here.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    /**
     * SQLiteOpenHelper calls this when the database file is first created, and onUpgrade and
     * cleanData call it directly after dropping everything. The IF NOT EXISTS in each CREATE
     * string means a table that is still present is left as it is rather than causing an error.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("create", "creating tables...");

        // The three statements can run in any order, since no table declares a foreign key to
        // another.
        db.execSQL(CREATE_TABLE_CATEGORIES);
        db.execSQL(CREATE_TABLE_PARENTCATEGORIES);
        db.execSQL(CREATE_TABLE_ITEMS);
    }

    /**
     * No migration is attempted. Whatever the old and new numbers are, every table is dropped and
     * recreated empty, so all stored categories and items are lost and must be saved again. For
     * example, going from 16 to 17 leaves three empty tables with the current column sets.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("dropring", "droping tables...");

        // IF EXISTS keeps the drop from failing when one of the tables was never created under the
        // old version.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORIES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PARENTCATEGORIES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ITEMS);

        // create new tables
        onCreate(db);
    }

    /**
     * Writes one category into whichever table the caller names; callers use this for both
     * category tables, since they share these columns. Because id is INTEGER PRIMARY KEY in both,
     * replace overwrites any row with the same id: saving id 5 twice leaves a single row holding
     * the second call's values.
     */
    public void saveCategories(Categories cat,String table){
        // No try block is needed around the write below, because SQLiteDatabase.replace logs an
        // SQLException and returns -1 instead of throwing. A row that cannot be stored is skipped
        // with only a log entry.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // This value becomes the row key; a null id lets SQLite assign the next rowid itself.
        values.put(KEY_ID, cat.getId());
        values.put(KEY_NAME, cat.getName());
        values.put(KEY_TYPE, cat.getType());
        values.put(KEY_LINK, cat.getLink());
        values.put(KEY_IMAGE, cat.getImage());
        values.put(KEY_EXTERNAL_ID, cat.getExternal_id());
        values.put(KEY_FEATURES, cat.getFeatures());
        values.put(KEY_LEFT_SIBLING, cat.getLeft_sibling());
        values.put(KEY_RIGHT_SIBLING, cat.getRight_sibling());
        values.put(KEY_LANGUAGE, cat.getLanguage());
        values.put(KEY_DESCRIPTION, cat.getDescription());
        values.put(KEY_PARENT, cat.getParent());
        values.put(KEY_ORDERING, cat.getOrdering());

        // insert row
        db.replace(table, null, values);
    }

    /**
     * Appends one item row to Items. The table has no key, so each call adds a row rather than
     * updating an earlier one with the same id or name.
     */
    public void saveItems(Items item){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID, item.getId());
        values.put(KEY_NAME, item.getName());
        values.put(KEY_INTRO_TEXT, item.getIntro_text());
        values.put(KEY_LINK, item.getLink());
        values.put(KEY_FULL_TEXT, item.getFull_text());
        values.put(KEY_EXTERNAL_ID, item.getExternal_id());
        values.put(KEY_AUTHOR, item.getAuthor());
        values.put(KEY_CREATED, item.getCreated());
        values.put(KEY_MODIFIED, item.getModified());
        values.put(KEY_MEDIA, item.getMedia());
        values.put(KEY_EXTRA_FIELDS, item.getExtra_fields());
        values.put(KEY_STATUS, item.getStatus());
        values.put(KEY_PURE_TEXT, item.getPure_text());
        values.put(KEY_CAT_ID,item.getCat_id());
        values.put(KEY_FEATURES, item.getFeatures());
        values.put(KEY_CITY,item.getCity());
        values.put(KEY_PLACE,item.getPlace());
        values.put(KEY_CATEGORY_OFFER, item.getCategory_offer());
        // insert row
        try{
            db.replace(TABLE_ITEMS, null, values);
        }
        catch (Exception e){}

    }


    /**
     * Uses the handle the caller passes in, which must be writable. Rows are deleted first, then
     * the tables are dropped and recreated through onCreate, so the result is three empty tables
     * with the current column sets.
     */
    public void cleanData(SQLiteDatabase db) {
        Log.i("dropring", "droping tables...");

        db.delete(TABLE_CATEGORIES,null,null);
        db.delete(TABLE_PARENTCATEGORIES,null,null);
        db.delete(TABLE_ITEMS,null,null);

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORIES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PARENTCATEGORIES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ITEMS);

        // create new tables
        onCreate(db);
    }

    /**
     * saveItems appends rather than updates, so deleting by cat_id is what clears a category's
     * earlier item rows.
     */
    public void cleanNews(String cat_id) {

        SQLiteDatabase db = this.getWritableDatabase();
        Log.i("deleting", "cleaning news...");
        // String.valueOf on a null cat_id yields the text "null". A null argument therefore
        // deletes only rows whose cat_id is literally that text, never every row. The same holds
        // for each String.valueOf binding in this class.
        db.delete(TABLE_ITEMS, KEY_CAT_ID+"=?", new String[]{String.valueOf(cat_id)});
    }

    /**
     * Reads every row of ParentCategories. With no ORDER BY, rows come back in whatever order
     * SQLite returns, not sorted by the ordering column. Returns null rather than an empty list
     * when the table is empty, so callers must check for null; getCategory, by contrast, returns
     * an empty list.
     */
    public  ArrayList<Categories> GetParentCategories(){
        ArrayList<Categories> cat = new ArrayList<>();
        Cursor c;
        String selectQuery = "SELECT  * FROM " + TABLE_PARENTCATEGORIES;
        Log.e(LOG, selectQuery);
        // The handle is assigned to the shared field and is not closed here; only the cursor is
        // closed before returning.
        db = this.getReadableDatabase();
        c = db.rawQuery(selectQuery, null);
        // getCount runs the query. When it is above zero, moveToFirst always succeeds, so the
        // inner check never takes the other branch.
        if(c.getCount() > 0){
            if (c.moveToFirst()) {
                do {
                    Categories categories = new Categories();
                    categories.setId(c.getString(c.getColumnIndex(KEY_ID)));
                    categories.setName(c.getString(c.getColumnIndex(KEY_NAME)));
                    categories.setType(c.getString(c.getColumnIndex(KEY_TYPE)));
                    categories.setLink(c.getString(c.getColumnIndex(KEY_LINK)));
                    categories.setImage(c.getString(c.getColumnIndex(KEY_IMAGE)));
                    categories.setExternal_id(c.getString(c.getColumnIndex(KEY_EXTERNAL_ID)));
                    categories.setFeatures(c.getString(c.getColumnIndex(KEY_FEATURES)));
                    categories.setLeft_sibling(c.getString(c.getColumnIndex(KEY_LEFT_SIBLING)));
                    categories.setRight_sibling(c.getString(c.getColumnIndex(KEY_RIGHT_SIBLING)));
                    categories.setLanguage(c.getString(c.getColumnIndex(KEY_LANGUAGE)));
                    categories.setDescription(c.getString(c.getColumnIndex(KEY_DESCRIPTION)));
                    categories.setParent(c.getString(c.getColumnIndex(KEY_PARENT)));
                    // ordering is stored as TEXT but read with getInt, so the value depends on
                    // SQLite converting the text: a stored "3" comes back as 3.
                    categories.setOrdering(c.getInt(c.getColumnIndex(KEY_ORDERING)));
                    // adding to the list
                    cat.add(categories);
                } while (c.moveToNext());
            }
        }
        else cat=null;


        c.close();
        return cat;
    }

    /**
     * Returns the child categories whose parent column equals parent_id, or an empty list when
     * there are none. Categories.parent is TEXT, so this is a string comparison: "12" matches a
     * stored "12" but not "012".
     */
    public ArrayList<Categories> getCategory(String parent_id)
    {
        ArrayList<Categories> cat=new ArrayList<>();


        Cursor c;

        String selectQuery = "SELECT  * FROM " + TABLE_CATEGORIES + " WHERE parent=?";

        Log.e(LOG, selectQuery);

        db = this.getReadableDatabase();
        c = db.rawQuery(selectQuery, new String[]{String.valueOf(parent_id)});


        if (c.getCount()>0) {

            if (c.moveToFirst()) {
                do {

                    Categories categories = new Categories();
                    categories.setId(c.getString(c.getColumnIndex(KEY_ID)));
                    categories.setName(c.getString(c.getColumnIndex(KEY_NAME)));
                    categories.setType(c.getString(c.getColumnIndex(KEY_TYPE)));
                    categories.setLink(c.getString(c.getColumnIndex(KEY_LINK)));
                    categories.setImage(c.getString(c.getColumnIndex(KEY_IMAGE)));
                    categories.setExternal_id(c.getString(c.getColumnIndex(KEY_EXTERNAL_ID)));
                    categories.setFeatures(c.getString(c.getColumnIndex(KEY_FEATURES)));
                    categories.setLeft_sibling(c.getString(c.getColumnIndex(KEY_LEFT_SIBLING)));
                    categories.setRight_sibling(c.getString(c.getColumnIndex(KEY_RIGHT_SIBLING)));
                    categories.setLanguage(c.getString(c.getColumnIndex(KEY_LANGUAGE)));
                    categories.setParent(c.getString(c.getColumnIndex(KEY_PARENT)));
                    categories.setOrdering(c.getInt(c.getColumnIndex(KEY_ORDERING)));
                    categories.setDescription(c.getString(c.getColumnIndex(KEY_DESCRIPTION)));

                    // adding to the list
                    cat.add(categories);
                } while (c.moveToNext());
            }
        }


        c.close();
        return cat;

    }

    /**
     * Runs the same query as getCategory but uses only its row count, so no row data is read. The
     * result is never null: it is true when at least one child exists and false otherwise.
     */
    public Boolean check_if_has_sub_category(String parent_id)
    {
        Boolean has_sub=false;
        Cursor c;

        String selectQuery = "SELECT  * FROM " + TABLE_CATEGORIES + " WHERE parent=?";

        Log.e(LOG, selectQuery);

        db = this.getReadableDatabase();
        c = db.rawQuery(selectQuery, new String[]{String.valueOf(parent_id)});
        if (c.getCount()>0){
            has_sub=true;
        }
        c.close();
        return has_sub;
    }

    /**
     * Lists the items of one category, matched on cat_id as text, and returns an empty list rather
     * than null when none exist. Duplicates left by repeated saveItems calls appear once per
     * stored row.
     */
    public ArrayList<Items> getItems(String cat_id)
    {
        ArrayList<Items> items=new ArrayList<>();
        Cursor c;
        String selectQuery =  "SELECT  * FROM " + TABLE_ITEMS + " WHERE "+KEY_CAT_ID + "=?";
        Log.e(LOG, selectQuery);

        db = this.getReadableDatabase();
        c = db.rawQuery(selectQuery, new String[]{String.valueOf(cat_id)});
        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                do {
                    Items it = new Items();
                    it.setId(c.getString(c.getColumnIndex(KEY_ID)));
                    it.setName(c.getString(c.getColumnIndex(KEY_NAME)));
                    it.setIntro_text(c.getString(c.getColumnIndex(KEY_INTRO_TEXT)));
                    it.setLink(c.getString(c.getColumnIndex(KEY_LINK)));
                    it.setFull_text(c.getString(c.getColumnIndex(KEY_FULL_TEXT)));
                    it.setExternal_id(c.getString(c.getColumnIndex(KEY_EXTERNAL_ID)));
                    it.setAuthor(c.getString(c.getColumnIndex(KEY_AUTHOR)));
                    it.setCreated(c.getString(c.getColumnIndex(KEY_CREATED)));
                    it.setModified(c.getString(c.getColumnIndex(KEY_MODIFIED)));
                    it.setMedia(c.getString(c.getColumnIndex(KEY_MEDIA)));
                    it.setExtra_fields(c.getString(c.getColumnIndex(KEY_EXTRA_FIELDS)));
                    it.setOrdering(c.getString(c.getColumnIndex(KEY_ORDERING)));
                    it.setStatus(c.getString(c.getColumnIndex(KEY_STATUS)));
                    it.setPure_text(c.getString(c.getColumnIndex(KEY_PURE_TEXT)));
                    it.setCat_id(c.getString(c.getColumnIndex(KEY_CAT_ID)));
                    it.setFeatures(c.getString(c.getColumnIndex(KEY_FEATURES)));
                    it.setCity(c.getString(c.getColumnIndex(KEY_CITY)));
                    it.setPlace(c.getString(c.getColumnIndex(KEY_PLACE)));
                    it.setCategory_offer(c.getString(c.getColumnIndex(KEY_CATEGORY_OFFER)));

                    // adding to the list
                    items.add(it);
                } while (c.moveToNext());
            }
        }
        c.close();
        return items;
    }
    //find the item whose name matches @city, ignoring case and accents
    public Items get_city_item(String city)
    {
        // Holds each row's name after lowercasing and accent removal, for comparison with the city
        // argument normalized the same way.
        String compare;
        // Starts blank, so a city with no matching row yields an empty Items object rather than
        // null; callers can recognise that case only by its unset fields.
        Items item =new Items();
        ArrayList<Items> items=new ArrayList<>();
        Cursor c;
        // The whole Items table is loaded and filtered in Java, because the comparison depends on
        // the accent removal in MiscUtils, which runs in Java rather than in the SQL query.
        String selectQuery =  "SELECT  * FROM " + TABLE_ITEMS;
        Log.e(LOG, selectQuery);

        db = this.getReadableDatabase();
        c = db.rawQuery(selectQuery, null);
        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                do {
                    Items it = new Items();
                    it.setId(c.getString(c.getColumnIndex(KEY_ID)));
                    it.setName(c.getString(c.getColumnIndex(KEY_NAME)));
                    it.setIntro_text(c.getString(c.getColumnIndex(KEY_INTRO_TEXT)));
                    it.setLink(c.getString(c.getColumnIndex(KEY_LINK)));
                    it.setFull_text(c.getString(c.getColumnIndex(KEY_FULL_TEXT)));
                    it.setExternal_id(c.getString(c.getColumnIndex(KEY_EXTERNAL_ID)));
                    it.setAuthor(c.getString(c.getColumnIndex(KEY_AUTHOR)));
                    it.setCreated(c.getString(c.getColumnIndex(KEY_CREATED)));
                    it.setModified(c.getString(c.getColumnIndex(KEY_MODIFIED)));
                    it.setMedia(c.getString(c.getColumnIndex(KEY_MEDIA)));
                    it.setExtra_fields(c.getString(c.getColumnIndex(KEY_EXTRA_FIELDS)));
                    it.setOrdering(c.getString(c.getColumnIndex(KEY_ORDERING)));
                    it.setStatus(c.getString(c.getColumnIndex(KEY_STATUS)));
                    it.setPure_text(c.getString(c.getColumnIndex(KEY_PURE_TEXT)));
                    it.setCat_id(c.getString(c.getColumnIndex(KEY_CAT_ID)));
                    it.setFeatures(c.getString(c.getColumnIndex(KEY_FEATURES)));
                    it.setCity(c.getString(c.getColumnIndex(KEY_CITY)));
                    it.setPlace(c.getString(c.getColumnIndex(KEY_PLACE)));
                    it.setCategory_offer(c.getString(c.getColumnIndex(KEY_CATEGORY_OFFER)));
                    // adding to the list
                    items.add(it);
                } while (c.moveToNext());
            }
        }
        // All rows are copied into the list and the cursor is closed before the matching loop
        // runs, so no cursor stays open during the comparison.
        c.close();
        //find the corresponding item
        for (int i=0;i<items.size();i++){
            // Both sides are lowercased and then stripped of accents; for example, a name "Paris"
            // and a city "PARIS" both become "paris" and match. Every item name must be non-null
            // here, because toLowerCase on a null name throws.
            compare =items.get(i).getName().toLowerCase();
            compare = utils.removeAccents(compare);

            if (compare.equals(utils.removeAccents(city.toLowerCase()))) {
                // The loop keeps going after a match, so when several rows normalize to the same
                // name, the last one in the list is returned.
                item = items.get(i);
            }
        }
        return  item;
    }


    //get an item by his name
    public  Items get_item_by_name(String name){

        // One object is reused for every matching row. With several rows sharing the name, each
        // row overwrites the previous fields and the last row's values are returned; with no
        // match, the blank object comes back, never null.
        Items items=new Items();
        Cursor c;
        // The match is exact and case-sensitive, unlike the normalized comparison in
        // get_city_item.
        String selectQuery =  "SELECT  * FROM " + TABLE_ITEMS + " WHERE "+KEY_NAME + "=?";
        Log.e(LOG, selectQuery);

        db = this.getReadableDatabase();
        c = db.rawQuery(selectQuery, new String[]{String.valueOf(name)});
        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                do {
                    items.setId(c.getString(c.getColumnIndex(KEY_ID)));
                    items.setName(c.getString(c.getColumnIndex(KEY_NAME)));
                    items.setIntro_text(c.getString(c.getColumnIndex(KEY_INTRO_TEXT)));
                    items.setLink(c.getString(c.getColumnIndex(KEY_LINK)));
                    items.setFull_text(c.getString(c.getColumnIndex(KEY_FULL_TEXT)));
                    items.setExternal_id(c.getString(c.getColumnIndex(KEY_EXTERNAL_ID)));
                    items.setAuthor(c.getString(c.getColumnIndex(KEY_AUTHOR)));
                    items.setCreated(c.getString(c.getColumnIndex(KEY_CREATED)));
                    items.setModified(c.getString(c.getColumnIndex(KEY_MODIFIED)));
                    items.setMedia(c.getString(c.getColumnIndex(KEY_MEDIA)));
                    items.setExtra_fields(c.getString(c.getColumnIndex(KEY_EXTRA_FIELDS)));
                    items.setOrdering(c.getString(c.getColumnIndex(KEY_ORDERING)));
                    items.setStatus(c.getString(c.getColumnIndex(KEY_STATUS)));
                    items.setPure_text(c.getString(c.getColumnIndex(KEY_PURE_TEXT)));
                    items.setCat_id(c.getString(c.getColumnIndex(KEY_CAT_ID)));
                    items.setFeatures(c.getString(c.getColumnIndex(KEY_FEATURES)));
                    items.setCity(c.getString(c.getColumnIndex(KEY_CITY)));
                    items.setPlace(c.getString(c.getColumnIndex(KEY_PLACE)));
                    items.setCategory_offer(c.getString(c.getColumnIndex(KEY_CATEGORY_OFFER)));
                } while (c.moveToNext());
            }
        }

        c.close();
        return items;

    }
    //find items of category @catid which correspond at @place
    public ArrayList<Items> get_items_by_place(String place,String catid)
    {
        // Returns items of category catid whose place equals the given text, or null when none
        // match.
        ArrayList<Items> items=new ArrayList<>();
        Cursor c;
        // Both conditions must hold, and the arguments bind in placeholder order: place first,
        // then catid.
        String selectQuery =  "SELECT  * FROM " + TABLE_ITEMS + " WHERE "+KEY_PLACE + "=? AND "+KEY_CAT_ID + "=?";
        Log.e(LOG, selectQuery);

        db = this.getReadableDatabase();
        c = db.rawQuery(selectQuery, new String[]{String.valueOf(place), String.valueOf(catid)});
        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                do {
                    Items it = new Items();
                    it.setId(c.getString(c.getColumnIndex(KEY_ID)));
                    it.setName(c.getString(c.getColumnIndex(KEY_NAME)));
                    it.setIntro_text(c.getString(c.getColumnIndex(KEY_INTRO_TEXT)));
                    it.setLink(c.getString(c.getColumnIndex(KEY_LINK)));
                    it.setFull_text(c.getString(c.getColumnIndex(KEY_FULL_TEXT)));
                    it.setExternal_id(c.getString(c.getColumnIndex(KEY_EXTERNAL_ID)));
                    it.setAuthor(c.getString(c.getColumnIndex(KEY_AUTHOR)));
                    it.setCreated(c.getString(c.getColumnIndex(KEY_CREATED)));
                    it.setModified(c.getString(c.getColumnIndex(KEY_MODIFIED)));
                    it.setMedia(c.getString(c.getColumnIndex(KEY_MEDIA)));
                    it.setExtra_fields(c.getString(c.getColumnIndex(KEY_EXTRA_FIELDS)));
                    it.setOrdering(c.getString(c.getColumnIndex(KEY_ORDERING)));
                    it.setStatus(c.getString(c.getColumnIndex(KEY_STATUS)));
                    it.setPure_text(c.getString(c.getColumnIndex(KEY_PURE_TEXT)));
                    it.setCat_id(c.getString(c.getColumnIndex(KEY_CAT_ID)));
                    it.setFeatures(c.getString(c.getColumnIndex(KEY_FEATURES)));
                    it.setCity(c.getString(c.getColumnIndex(KEY_CITY)));
                    it.setPlace(c.getString(c.getColumnIndex(KEY_PLACE)));
                    it.setCategory_offer(c.getString(c.getColumnIndex(KEY_CATEGORY_OFFER)));

                    // adding to the list
                    items.add(it);
                } while (c.moveToNext());
            }
        }
        else items=null;
        c.close();
        return items;

    }


    /**
     * Mirrors get_items_by_place but filters on city; it returns null when nothing matches, so
     * callers must check before iterating.
     */
    public ArrayList<Items> get_items_by_city(String city, String catid)
    {
        ArrayList<Items> items=new ArrayList<>();
        Cursor c;
        String selectQuery =  "SELECT  * FROM " + TABLE_ITEMS + " WHERE " +KEY_CITY + " = ?"+ " AND "+KEY_CAT_ID + " = ?";
        Log.e(LOG, selectQuery);

        db = this.getReadableDatabase();
        // Parameters bind in placeholder order, so city must come before catid here; swapping them
        // would compare the city against cat_id.
        c = db.rawQuery(selectQuery, new String[]{String.valueOf(city), String.valueOf(catid)});
        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                do {
                    Items it = new Items();
                    it.setId(c.getString(c.getColumnIndex(KEY_ID)));
                    it.setName(c.getString(c.getColumnIndex(KEY_NAME)));
                    it.setIntro_text(c.getString(c.getColumnIndex(KEY_INTRO_TEXT)));
                    it.setLink(c.getString(c.getColumnIndex(KEY_LINK)));
                    it.setFull_text(c.getString(c.getColumnIndex(KEY_FULL_TEXT)));
                    it.setExternal_id(c.getString(c.getColumnIndex(KEY_EXTERNAL_ID)));
                    it.setAuthor(c.getString(c.getColumnIndex(KEY_AUTHOR)));
                    it.setCreated(c.getString(c.getColumnIndex(KEY_CREATED)));
                    it.setModified(c.getString(c.getColumnIndex(KEY_MODIFIED)));
                    it.setMedia(c.getString(c.getColumnIndex(KEY_MEDIA)));
                    it.setExtra_fields(c.getString(c.getColumnIndex(KEY_EXTRA_FIELDS)));
                    it.setOrdering(c.getString(c.getColumnIndex(KEY_ORDERING)));
                    it.setStatus(c.getString(c.getColumnIndex(KEY_STATUS)));
                    it.setPure_text(c.getString(c.getColumnIndex(KEY_PURE_TEXT)));
                    it.setCat_id(c.getString(c.getColumnIndex(KEY_CAT_ID)));
                    it.setFeatures(c.getString(c.getColumnIndex(KEY_FEATURES)));
                    it.setCity(c.getString(c.getColumnIndex(KEY_CITY)));
                    it.setPlace(c.getString(c.getColumnIndex(KEY_PLACE)));
                    it.setCategory_offer(c.getString(c.getColumnIndex(KEY_CATEGORY_OFFER)));

                    // adding to the list
                    items.add(it);
                } while (c.moveToNext());
            }
        }
        else items=null;
        c.close();
        return items;

    }






    /**
     * Returns items whose offer column equals offer and whose features column holds YES, or null
     * when none match.
     */
    public ArrayList<Items> getFeatureItems(String cat_id,String offer)
    {
        ArrayList<Items> items=new ArrayList<>();
        Cursor c;
        // YES is written into the SQL as a literal and compared case-sensitively, so a stored
        // "yes" does not count as featured; only offer is a bound parameter.
        String selectQuery =  "SELECT  * FROM " + TABLE_ITEMS + " WHERE "+KEY_CATEGORY_OFFER + "=? AND " + KEY_FEATURES +"=" + "'YES'";

        Log.e(LOG, selectQuery);

        db = this.getReadableDatabase();
        c = db.rawQuery(selectQuery, new String[]{String.valueOf(offer)});
        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                do {
                    Items it = new Items();
                    it.setId(c.getString(c.getColumnIndex(KEY_ID)));
                    it.setName(c.getString(c.getColumnIndex(KEY_NAME)));
                    it.setIntro_text(c.getString(c.getColumnIndex(KEY_INTRO_TEXT)));
                    it.setLink(c.getString(c.getColumnIndex(KEY_LINK)));
                    it.setFull_text(c.getString(c.getColumnIndex(KEY_FULL_TEXT)));
                    it.setExternal_id(c.getString(c.getColumnIndex(KEY_EXTERNAL_ID)));
                    it.setAuthor(c.getString(c.getColumnIndex(KEY_AUTHOR)));
                    it.setCreated(c.getString(c.getColumnIndex(KEY_CREATED)));
                    it.setModified(c.getString(c.getColumnIndex(KEY_MODIFIED)));
                    it.setMedia(c.getString(c.getColumnIndex(KEY_MEDIA)));
                    it.setExtra_fields(c.getString(c.getColumnIndex(KEY_EXTRA_FIELDS)));
                    it.setOrdering(c.getString(c.getColumnIndex(KEY_ORDERING)));
                    it.setStatus(c.getString(c.getColumnIndex(KEY_STATUS)));
                    it.setPure_text(c.getString(c.getColumnIndex(KEY_PURE_TEXT)));
                    it.setCat_id(c.getString(c.getColumnIndex(KEY_CAT_ID)));
                    it.setFeatures(c.getString(c.getColumnIndex(KEY_FEATURES)));

                    // adding to the list
                    items.add(it);
                } while (c.moveToNext());
            }
        }
        else items=null;
        c.close();
        return items;

    }

    /**
     * COUNT(*) always yields exactly one row, so moveToFirst cannot fail here, and a category with
     * no items gives 0.
     */
    public int getCountItems(String cat_id) {
        String countQuery = "SELECT COUNT(*) FROM " + TABLE_ITEMS + " WHERE "+KEY_CAT_ID + "=?";
        db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery,new String[]{String.valueOf(cat_id)});
        cursor.moveToFirst();
        int count= cursor.getInt(0);
        cursor.close();
        return count;
    }
    /**
     * Counts items that match both cat_id and city. The arguments are bound with cat_id first to
     * follow the placeholder order, and the result is 0 when nothing matches.
     */
    public int getCountItemsCity(String cat_id,String city) {
        String countQuery = "SELECT COUNT(*) FROM " + TABLE_ITEMS + " WHERE "+KEY_CAT_ID + "=? AND "+KEY_CITY+" = ?";
        db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery,new String[]{String.valueOf(cat_id), String.valueOf(city)});
        cursor.moveToFirst();
        int count= cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * Finds a category named exactly filters under parent_id and returns its id as text, or an
     * empty string when there is none. If several such rows exist, id is overwritten on each pass
     * and the last one is returned.
     */
    public String get_id_of_filters(String parent_id){
        String id="";
        Cursor c;
        String selectQuery =  "SELECT * FROM " + TABLE_CATEGORIES + " WHERE "+ KEY_PARENT + "=?" + " AND " +KEY_NAME+"='filters'" ;
        db = this.getReadableDatabase();
        c = db.rawQuery(selectQuery, new String[]{String.valueOf(parent_id)});
        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                do {
                    id= c.getString(c.getColumnIndex(KEY_ID));
                }
                while (c.moveToNext()) ;
            }
        }
        c.close();
        return id;
    }

    /**
     * Returns the name of the ParentCategories row with this id, or an empty string if there is
     * none. Because id is the INTEGER PRIMARY KEY, at most one row matches, and a text argument
     * such as "7" is compared as the number 7.
     */
    public String get_name_from_id(String id){
        String name="";
        Cursor c;
        String selectQuery =  "SELECT * FROM " + TABLE_PARENTCATEGORIES + " WHERE "+ KEY_ID + "=?" ;
        db = this.getReadableDatabase();
        c = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                do {
                    name = c.getString(c.getColumnIndex(KEY_NAME));
                }
                while (c.moveToNext()) ;
            }
        }
        c.close();
        return name;

    }

    /**
     * Turns every child category of parent_id into a Filters entry carrying its name and type. The
     * query has no filter on name, so every child row is included; the result is an empty list
     * when there are none.
     */
    public ArrayList<Filters> get_filters(String parent_id,String id){
        Cursor c;
        String selectQuery =  "SELECT * FROM " + TABLE_CATEGORIES + " WHERE "+ KEY_PARENT + "=?" ;
        ArrayList<Filters> filters=new ArrayList<>();
        // This local instance shadows the utils field; either one supplies return_plus.
        MiscUtils utils = new MiscUtils();

        db = this.getReadableDatabase();
        c = db.rawQuery(selectQuery, new String[]{String.valueOf(parent_id)});
        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                do {

                    Filters f=new Filters();
                    f.setName(c.getString(c.getColumnIndex(KEY_NAME)));
                    f.setType(c.getString(c.getColumnIndex(KEY_TYPE)));
                    // return_plus is called once per row, so each entry gets its own value.
                    f.setPlus(utils.return_plus());
                    // Every entry receives the id passed in by the caller, not the row's own id
                    // column.
                    f.setId(id);
                    filters.add(f);
                } while (c.moveToNext());
            }
        }
        c.close();
        return filters;
    }


    /**
     * Returns every row of Items, or null when the table is empty, unlike getItems, which returns
     * an empty list.
     */
    public ArrayList<Items> getAllItems()
    {

        ArrayList<Items> it=new ArrayList<>();
        Cursor c;
        String selectQuery = "SELECT  * FROM " + TABLE_ITEMS;
        Log.e(LOG, selectQuery);
        db = this.getReadableDatabase();
        c = db.rawQuery(selectQuery, null);
        if(c.getCount() > 0){
            if (c.moveToFirst()) {
                do {
                    Items item = new Items();
                    item.setId(c.getString(c.getColumnIndex(KEY_ID)));
                    item.setName(c.getString(c.getColumnIndex(KEY_NAME)));
                    item.setIntro_text(c.getString(c.getColumnIndex(KEY_INTRO_TEXT)));
                    item.setLink(c.getString(c.getColumnIndex(KEY_LINK)));
                    item.setFull_text(c.getString(c.getColumnIndex(KEY_FULL_TEXT)));
                    item.setFull_text(c.getString(c.getColumnIndex(KEY_FULL_TEXT)));
                    item.setExternal_id(c.getString(c.getColumnIndex(KEY_EXTERNAL_ID)));
                    item.setAuthor(c.getString(c.getColumnIndex(KEY_AUTHOR)));
                    item.setCreated(c.getString(c.getColumnIndex(KEY_CREATED)));
                    item.setModified(c.getString(c.getColumnIndex(KEY_MODIFIED)));
                    item.setMedia(c.getString(c.getColumnIndex(KEY_MEDIA)));
                    item.setExtra_fields(c.getString(c.getColumnIndex(KEY_EXTRA_FIELDS)));
                    item.setOrdering(c.getString(c.getColumnIndex(KEY_ORDERING)));
                    item.setStatus(c.getString(c.getColumnIndex(KEY_STATUS)));
                    item.setPure_text(c.getString(c.getColumnIndex(KEY_PURE_TEXT)));
                    item.setCat_id(c.getString(c.getColumnIndex(KEY_CAT_ID)));
                    item.setCity(c.getString(c.getColumnIndex(KEY_CITY)));
                    item.setPlace(c.getString(c.getColumnIndex(KEY_PLACE)));


                    // adding to the list
                    it.add(item);
                } while (c.moveToNext());
            }
        }
        else it=null;


        c.close();
        return it;

    }

    /**
     * Looks up an item by exact, case-sensitive name. Returns it filled from the last matching
     * row, or null when no row matches or an exception is thrown inside the try.
     */
    public Items getFavorite(String name)
    {
        String getFav = "SELECT  * FROM " + TABLE_ITEMS + " WHERE " + KEY_NAME +"=?";
        Cursor c;
        Log.e(LOG, getFav);
        // fav collects the columns, but item stays null unless at least one row was found, so a
        // failed lookup is distinguishable from a match, unlike in get_item_by_name.
        Items fav = new Items();
        Items item =null;

        // Any exception from opening the database or reading the cursor is caught and ignored. The
        // method then returns whatever item holds at that point, which is null unless the match
        // had already been recorded.
        try {
            db = this.getReadableDatabase();
            c = db.rawQuery(getFav, new String[]{String.valueOf(name)});
            if(c.getCount() > 0){
                if (c.moveToFirst()) {
                    do {

                        fav.setId(c.getString(c.getColumnIndex(KEY_ID)));
                        fav.setName(c.getString(c.getColumnIndex(KEY_NAME)));
                        fav.setIntro_text(c.getString(c.getColumnIndex(KEY_INTRO_TEXT)));
                        fav.setLink(c.getString(c.getColumnIndex(KEY_LINK)));
                        fav.setFull_text(c.getString(c.getColumnIndex(KEY_FULL_TEXT)));
                        fav.setFull_text(c.getString(c.getColumnIndex(KEY_FULL_TEXT)));
                        fav.setExternal_id(c.getString(c.getColumnIndex(KEY_EXTERNAL_ID)));
                        fav.setAuthor(c.getString(c.getColumnIndex(KEY_AUTHOR)));
                        fav.setCreated(c.getString(c.getColumnIndex(KEY_CREATED)));
                        fav.setModified(c.getString(c.getColumnIndex(KEY_MODIFIED)));
                        fav.setMedia(c.getString(c.getColumnIndex(KEY_MEDIA)));
                        fav.setExtra_fields(c.getString(c.getColumnIndex(KEY_EXTRA_FIELDS)));
                        fav.setOrdering(c.getString(c.getColumnIndex(KEY_ORDERING)));
                        fav.setStatus(c.getString(c.getColumnIndex(KEY_STATUS)));
                        fav.setPure_text(c.getString(c.getColumnIndex(KEY_PURE_TEXT)));
                        fav.setCat_id(c.getString(c.getColumnIndex(KEY_CAT_ID)));

                    } while (c.moveToNext());
                }
                // only a fully read match is returned
                item = fav;
            }
            c.close();
        }
        catch (Exception e){

        }




        return item;
    }
}

package gr.brivetia.evia.utils;

import gr.brivetia.evia.Database.Items;

import java.util.ArrayList;

/**
 * Holds the items that a list hands to the map screen.
 */
public class DataResult {

    private static DataResult instance;
    private ArrayList<Items> data;

    public static DataResult getInstance() {
        if (instance == null) instance = new DataResult();
        return instance;
    }

    public ArrayList<Items> getData() {
        return data;
    }

    public void setData(ArrayList<Items> data) {
        this.data = data;
    }
}

/*
 * A cluster item holding a position, a display name, the drawable name for its icon and an
 * optional id. The renderer reads the name, pin name and id to build each marker.
 */
package gr.brivetia.evia.Map;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;

public class MyItem implements ClusterItem {
    Context  context;
    private final LatLng mPosition;
    String name;
    String pin_name;
    MarkerOptions markerOptions;
    String id;

    /**
     * Used for database items, which leaves id null.
     */
    public MyItem(double lat, double lng,Context context,String name,String pin_name) {
        mPosition = new LatLng(lat, lng);
        this.context=context;
        this.name = name;
        this.pin_name = pin_name;
        markerOptions=new MarkerOptions().position(mPosition).title(name);
    }
    public MyItem(double lat, double lng,Context context,String name,String pin_name,String id) {
        mPosition = new LatLng(lat, lng);
        this.context=context;
        this.name = name;
        this.pin_name = pin_name;
        this.id=id;
        // Title is name followed by id, so "A" with id "7" gives "A7".
        markerOptions=new MarkerOptions().position(mPosition).title(name+id);
    }
    public String getName() {
        return name;
    }
    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    /**
     * Returns null, so the marker title comes from the renderer.
     */
    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getSnippet() {
        return null;
    }

    public void setPin_name(String pin_name) {
        this.pin_name = pin_name;
    }

    public String getPin_name() {
        return pin_name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}

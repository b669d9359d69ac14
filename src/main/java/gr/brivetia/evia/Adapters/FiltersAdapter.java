/*
 * Renders a list of Filters rows and turns a tap on a row into opening the screen its type string
 * asks for. getView picks one of two layouts per row, an image-only ad layout for type "pw_ad" and
 * a title-plus-icon layout for all other types, and reuses a recycled view only when its Holder
 * belongs to the same layout. Each call also attaches a fresh click listener bound to that row's
 * position, which maps the type to a target activity and fills the Intent extras it receives. Ad
 * rows are resolved to a database item by name on tap, and a type matching no branch makes the tap
 * do nothing.
 */
package gr.brivetia.evia.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import gr.brivetia.evia.Activities.BridgeActivity;
import gr.brivetia.evia.Activities.FiltersController;
import gr.brivetia.evia.Activities.ItemController;
import gr.brivetia.evia.Activities.ListViewController;
import gr.brivetia.evia.Activities.ListViewItemsController;
import gr.brivetia.evia.Database.DatabaseHelper;
import gr.brivetia.evia.Database.Filters;
import gr.brivetia.evia.Database.Items;
import gr.brivetia.evia.R;
import gr.brivetia.evia.utils.MiscUtils;

import java.util.ArrayList;

public class FiltersAdapter extends BaseAdapter {
    Context context;
    DatabaseHelper dbH;
    /**
     * The initial empty list is replaced by the constructor, which stores the caller's list
     * reference itself, so edits to that list are what the adapter reads.
     */
    ArrayList<Filters> list = new ArrayList<Filters>();
    /**
     * Fetched from the context inside getView each time a new view is inflated.
     */
    private LayoutInflater inflater = null;
    MiscUtils utils = new MiscUtils();
    public FiltersAdapter(Context con,ArrayList<Filters> filters) {
        list = filters;
        context=con;
    }



    @Override
    public int getCount() {
        int size;
        // A null or empty list counts as zero rows, so the list shows nothing instead of failing.
        if (list == null || list.isEmpty()) {
            return 0;
        } else {
            size = list.size();
            if (size == 0) {
                return 0;
            } else {
                return size;
            }
        }
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow row order and change if the list is
        // reordered.
        return position;
    }

    /**
     * One class serves both layouts: an ad holder fills only Image_AD, a text holder fills
     * titleList and imagePlus and leaves Image_AD null, and that null is the marker getView uses
     * to tell which layout a recycled view has.
     */
    public class Holder {
        TextView titleList;
        ImageView imagePlus;
        ImageView Image_AD;


    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder;
        // Every Filters row needs a non-null type, since equals is called on it here and again on
        // tap.
        if(list.get(position).getType().equals("pw_ad")){
            // A recycled view of the other layout (told apart by its holder's Image_AD) is not reused.
            if (convertView == null || ((Holder) convertView.getTag()).Image_AD == null) {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.ad_layout, null);
                holder = new Holder();
                holder.Image_AD = (ImageView) convertView.findViewById(R.id.image_ad);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Ad rows whose name is one of these two fixed strings show the example_laundry
            // drawable; every other ad row shows taxi_ad_filters.
            if(list.get(position).getName().equals("ΠΛΥΝΤΗΡΙΑ ΠΑΡΑΔΕΙΓΜΑ") || list.get(position).getName().equals("EXAMPLE LAUNDRY")){
                // getIdentifier looks the drawable up by name at run time and returns 0 when no
                // such drawable exists, in which case getDrawable throws.
                int resID = context.getResources().getIdentifier("example_laundry", "drawable", context.getPackageName());
                holder.Image_AD.setImageDrawable(context.getResources().getDrawable(resID));
            }
            else{
                int resID = context.getResources().getIdentifier("taxi_ad_filters", "drawable", context.getPackageName());
                holder.Image_AD.setImageDrawable(context.getResources().getDrawable(resID));
            }
        }
        else{
            // Mirror of the check above: a recycled ad view has a non-null Image_AD and so is not
            // reused for a text row.
            if (convertView == null || ((Holder) convertView.getTag()).Image_AD != null) {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_layout, null);
                holder = new Holder();
                holder.titleList = (TextView) convertView.findViewById(R.id.titleListCategory);
                holder.imagePlus = (ImageView) convertView.findViewById(R.id.imagePlusList);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.titleList.setText(list.get(position).getName());
            // getPlus holds a drawable name rather than an id, resolved the same way, so it must
            // name an existing drawable in this package.
            int resID = context.getResources().getIdentifier(list.get(position).getPlus(), "drawable", context.getPackageName());
            holder.imagePlus.setImageDrawable(context.getResources().getDrawable(resID));

        }

        // A new listener is set on every call, replacing whatever a recycled view carried, so a
        // tap reads the row at this view's current position; the row's fields are read at tap
        // time, not when the view is built.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String type = list.get(position).getType();
                String id = list.get(position).getId();
                // Trip types open the items list and also pass the row name as city_name.
                if(type.equals("pw_trip") || type.equals("pw_trip_events")){
                    Intent i = new Intent(context,ListViewItemsController.class);
                    i.putExtra("cat_id",id);
                    i.putExtra("type",type);
                    i.putExtra("city_name",list.get(position).getName());
                    i.putExtra("name",list.get(position).getName());

                    context.startActivity(i);

                }
                else if(type.equals("pw_book")){
                    Intent i = new Intent(context,ListViewItemsController.class);
                    i.putExtra("cat_id",id);
                    i.putExtra("type",type);
                    i.putExtra("name",list.get(position).getName());
                    context.startActivity(i);

                }
                else if(type.equals("pw_place")){
                    // Place, place-events and city rows open FiltersController with cat_id, type,
                    // name and the row's getUlr value; pw_place_events also adds events set to
                    // true.
                    Intent i = new Intent(context,FiltersController.class);
                    i.putExtra("cat_id",id);
                    i.putExtra("type",type);
                    i.putExtra("name",list.get(position).getName());
                    i.putExtra("url",list.get(position).getUlr());
                    context.startActivity(i);



                }
                else if(type.equals("pw_place_events")){
                    Intent i = new Intent(context,FiltersController.class);
                    i.putExtra("cat_id",id);
                    i.putExtra("type",type);
                    i.putExtra("name",list.get(position).getName());
                    i.putExtra("events",true);
                    i.putExtra("url",list.get(position).getUlr());
                    context.startActivity(i);


                }
                else if(type.equals("pw_city")){
                    Intent i = new Intent(context,FiltersController.class);
                    i.putExtra("cat_id",id);
                    i.putExtra("type",type);
                    i.putExtra("name",list.get(position).getName());
                    i.putExtra("url",list.get(position).getUlr());
                    context.startActivity(i);


                }
                else if(type.equals("pw_city_items")){
                    // The events flag overrides the type passed on: a pw_city_items row with
                    // getEvents() true arrives as pw_city_events.
                    Intent i = new Intent(context,ListViewItemsController.class);
                    i.putExtra("cat_id",id);
                    i.putExtra("url",list.get(position).getUlr());
                    i.putExtra("name",list.get(position).getName());
                    if(list.get(position).getEvents()){
                        i.putExtra("type","pw_city_events");
                    }
                    else{
                        i.putExtra("type",type);

                    }

                    context.startActivity(i);



                }
                else if(type.equals("pw_place_items") || type.equals("pw_pharma_all") || type.equals("pw_pharma_prop")){
                    // Same rule for these three types: with getEvents() true, even a pw_pharma_all
                    // row is sent as pw_place_events.
                    Intent i = new Intent(context,ListViewItemsController.class);
                    i.putExtra("cat_id",id);
                    i.putExtra("url",list.get(position).getUlr());
                    i.putExtra("name",list.get(position).getName());

                    if(list.get(position).getEvents()){
                        i.putExtra("type","pw_place_events");
                    }
                    else{
                        i.putExtra("type",type);

                    }

                    context.startActivity(i);



                }
                else if(type.equals("pw_sub")){
                    // Sub rows open ListViewController without a type extra; the events variant
                    // below passes events as the type string, not the boolean used for
                    // pw_place_events.
                    Intent i = new Intent(context,ListViewController.class);
                    i.putExtra("cat_id",id);
                    i.putExtra("name",list.get(position).getName());
                    i.putExtra("url",list.get(position).getUlr());
                    i.putExtra("city_name",list.get(position).getCity_name());

                    context.startActivity(i);



                }
                else if(type.equals("pw_sub_events")){
                    Intent i = new Intent(context,ListViewController.class);
                    i.putExtra("cat_id",id);
                    i.putExtra("name",list.get(position).getName());
                    i.putExtra("url",list.get(position).getUlr());
                    i.putExtra("city_name",list.get(position).getCity_name());
                    i.putExtra("events",type);

                    context.startActivity(i);
                }
                else if(type.equals("pw_recome")){
                    Intent i = new Intent(context,ListViewItemsController.class);
                    i.putExtra("cat_id",id);
                    i.putExtra("type",type);
                    i.putExtra("url",list.get(position).getUlr());

                    i.putExtra("name",list.get(position).getName());
                    context.startActivity(i);

                }
                else if(type.equals("pw_offer")){
                    Intent i = new Intent(context,ListViewItemsController.class);
                    i.putExtra("cat_id",id);
                    i.putExtra("name",list.get(position).getName());
                    i.putExtra("url",list.get(position).getUlr());
                    i.putExtra("type",type);
                    context.startActivity(i);
                }
                else if(type.equals("pw_beaches") || type.equals("pw_xon")){
                    Intent i = new Intent(context,ListViewItemsController.class);
                    i.putExtra("cat_id",id);
                    i.putExtra("name",list.get(position).getName());
                    i.putExtra("url",list.get(position).getUlr());
                    i.putExtra("type",type);
                    context.startActivity(i);
                }
                else if (type.equals("pw_ad")) {
                    // A new DatabaseHelper is built on every ad tap and the item is found by the
                    // row's name; the returned item must not be null, and one whose name is null
                    // opens nothing.
                    dbH = new DatabaseHelper(context);
                    Items item_to_open = dbH.get_item_by_name(list.get(position).getName());
                    if (item_to_open.getName() != null) {
                        // The item's title, media, intro text and extra fields are copied into
                        // extras, so ItemController gets the content itself rather than an id.
                        Intent i = new Intent(context, ItemController.class);
                        i.putExtra("title",item_to_open.getName());
                        i.putExtra("media",item_to_open.getMedia());
                        i.putExtra("text",item_to_open.getIntro_text());
                        i.putExtra("extra", item_to_open.getExtra_fields());
                        context.startActivity(i);


                    }
                }
                else if(type.equals("pw_pharma") || type.equals("pw_city_pharma")){
                    Intent i = new Intent(context,FiltersController.class);
                    // Pharmacy types send empty cat_id and url, leaving only name and type to tell
                    // the target what to show.
                    i.putExtra("cat_id","");
                    i.putExtra("name",list.get(position).getName());
                    i.putExtra("url","");
                    i.putExtra("type",type);
                    context.startActivity(i);


                }
                else if(type.equals("pw_bridge")){
                    // The bridge screen is opened with no extras.
                    Intent i = new Intent(context, BridgeActivity.class);
                    context.startActivity(i);
                }

            }
        });

        // The returned view is either the reused one or a fresh inflation, in both cases tagged
        // with a Holder for its layout.
        return convertView;
    }

}

/*
 * Fills a ListView with pharmacy rows and opens a detail screen for the tapped one. getView picks
 * the English or default name, address and town by Configuration.lang and strips markup from the
 * address. It also alternates the plus icon by row parity, shows the distance text, and shows an
 * extra icon when the pharmacy's protinomeno value is "1". A tap builds an Intent for
 * ItemController with the pharmacy's title, address lines, phone, timetable, GPS, a "pharmacy"
 * type and its activity serialized to JSON with Gson.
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

import com.google.gson.Gson;

import gr.brivetia.evia.Activities.ItemController;
import gr.brivetia.evia.Database.Pharmacy;
import gr.brivetia.evia.R;
import gr.brivetia.evia.utils.Configuration;
import gr.brivetia.evia.utils.MiscUtils;

import java.util.ArrayList;

public class PharmacyAdapter extends BaseAdapter {

    /**
     * Obtained from the context the first time a row is inflated and kept for later rows.
     */
    private LayoutInflater inflater = null;
    ArrayList<Pharmacy> list = new ArrayList<Pharmacy>();
    /**
     * title and address are instance fields overwritten on every getView call, so they only hold
     * the values of the row bound last.
     */
    String title;
    String address;
    MiscUtils utils = new MiscUtils();
    Context context;

    public PharmacyAdapter(Context context, ArrayList<Pharmacy> list) {

        // The caller's list is kept by reference and read again at both bind and click time.
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so an id follows the position, not the pharmacy.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup group) {
        Holder holder;
        final Pharmacy pharm = list.get(position);
        // A recycled row already carries its Holder as its tag; only a new row is inflated and
        // tagged.
        if (convertView == null) {

            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.pharmacies_layout, null);
            holder = new Holder();
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // The views are looked up again on every call, including for recycled rows whose holder
        // already has them.
        holder.titleCategory = (TextView) convertView
                .findViewById(R.id.titleCategory);
        holder.subTitleCategory = (TextView) convertView
                .findViewById(R.id.subTitleCategory);
        holder.imagePlus = (ImageView) convertView.findViewById(R.id.imagePlus);
        holder.meters = (TextView) convertView.findViewById(R.id.meters);
        holder.protinomeno = (ImageView) convertView.findViewById(R.id.protinomeno);

        // "en" uses the name1, address1 and town1 fields; any other language value uses the
        // unsuffixed ones.
        if (Configuration.lang.equals("en")) {
            title = list.get(position).getName1();
            // The regex removes everything from a '<' up to the next '>', so "<b>Main St</b>"
            // becomes "Main St". The result is joined to the upper-cased town through
            // MiscUtils.empty_space().
            address = list.get(position).getAddress1().replaceAll(
                    "\\<[^>]*>", "")
                    + utils.empty_space()
                    + list.get(position).getTown1().toUpperCase();
        } else {
            title = list.get(position).getName();
            address = list.get(position).getAddress().replaceAll(
                    "\\<[^>]*>", "")
                    + utils.empty_space()
                    + list.get(position).getTown().toUpperCase();
        }


        // Both icons are looked up by drawable name in this package on every call.
        int color_even = context.getResources().getIdentifier(
                "ic_plus_light_blue", "drawable", context.getPackageName());
        int color_odd = context.getResources().getIdentifier("ic_plus_blue",
                "drawable", context.getPackageName());

        // Even positions get the light-blue icon and odd ones the blue, so row 0 is light blue,
        // row 1 blue, row 2 light blue again.
        if (position % 2 == 0)
            holder.imagePlus.setImageDrawable(context.getResources()
                    .getDrawable(color_even));
        else
            holder.imagePlus.setImageDrawable(context.getResources()
                    .getDrawable(color_odd));
        holder.subTitleCategory.setText(address);
        holder.titleCategory.setText(title);
        holder.meters.setText(list.get(position).getMeters());

        // The icon is set to GONE explicitly because a recycled row may still show it from an
        // earlier pharmacy.
        if (list.get(position).getProtinomeno().equals("1")){
            holder.protinomeno.setVisibility(View.VISIBLE);
        }else {
            holder.protinomeno.setVisibility(View.GONE);
        }

        // A new listener replaces the old one on each bind and captures this call's position, so a
        // recycled row opens the pharmacy it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Both branches put the same extras; they differ only in the order of the putExtra
                // calls.
                if(list.get(position).getProtinomeno().equals("1")){

                    Pharmacy item = list.get(position);

                    Intent myIntent = new Intent(context, ItemController.class);

                    if (Configuration.lang.equals("en")) {
                        myIntent.putExtra("title", item.getName1());
                        // The detail text is address, tk and town on three lines, taken from the
                        // same language variant as the title.
                        myIntent.putExtra("text", item.getAddress1() + "\n" + item.getTk()+"\n"+item.getTown1());
                    } else {
                        myIntent.putExtra("title", item.getName());
                        myIntent.putExtra("text", item.getAddress() + "\n" + item.getTk()+"\n"+item.getTown());
                    }

                    myIntent.putExtra("phone", item.getPhone());
                    myIntent.putExtra("timetable", item.getTimePeriods());
                    myIntent.putExtra("gps", item.getGPS());
                    myIntent.putExtra("media", "");
                    myIntent.putExtra("extra", "");
                    myIntent.putExtra("type", "pharmacy");
                    // The activity object is carried as a JSON string produced by Gson rather than
                    // as an object extra.
                    myIntent.putExtra("activity",new Gson().toJson(item.getActivity()));
                    context.startActivity(myIntent);
                }else {

                    Pharmacy item = list.get(position);

                    Intent myIntent = new Intent(context, ItemController.class);
                    if (Configuration.lang.equals("en")) {
                        myIntent.putExtra("title", item.getName1());
                        myIntent.putExtra("text", item.getAddress1() + "\n" + item.getTk()+"\n"+item.getTown1());
                    } else {
                        myIntent.putExtra("title", item.getName());
                        myIntent.putExtra("text", item.getAddress() + "\n" + item.getTk()+"\n"+item.getTown());
                    }
                    myIntent.putExtra("media", "");
                    myIntent.putExtra("extra", "");
                    myIntent.putExtra("type", "pharmacy");
                    myIntent.putExtra("gps", item.getGPS());
                    myIntent.putExtra("phone", item.getPhone());
                    myIntent.putExtra("timetable", item.getTimePeriods());
                    myIntent.putExtra("activity",new Gson().toJson(item.getActivity()));
                    context.startActivity(myIntent);
                }

            }
        });
        return convertView;
    }

    public class Holder {
        TextView titleCategory;
        TextView subTitleCategory;
        ImageView imagePlus;
        TextView meters;
        ImageView protinomeno;

    }
}

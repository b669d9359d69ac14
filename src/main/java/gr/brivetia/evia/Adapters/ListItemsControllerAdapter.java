/*
 * Shows one row per Items entry with its name, rating, first image and distance, and opens
 * ItemController with the item's title, media, intro text and extra fields when a row is tapped.
 * All rows share list_layout_items, so any recycled view is reused with its cached holder. getView
 * resets all four shown fields on each bind, so no values carry over from the row a view showed
 * before.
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

import gr.brivetia.evia.Activities.ItemController;
import gr.brivetia.evia.Database.Items;
import gr.brivetia.evia.R;
import gr.brivetia.evia.utils.MiscUtils;

import java.util.ArrayList;

public class ListItemsControllerAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	ArrayList<Items> list = new ArrayList<Items>();
	Context context;
	/**
	 * title and rating are overwritten on every bind and hold only the most recently bound row's
	 * values.
	 */
	String title,rating;
	MiscUtils utils = new MiscUtils();
	ArrayList<String> imageArray = new ArrayList<String>();

	public ListItemsControllerAdapter(Context c, ArrayList<Items> v) {
		list = v;
		context = c;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are shown instead of throwing.
		if (list == null || list.isEmpty()) {
			return 0;
		} else {
			if (list.size() == 0)
				return 0;
			else
				return list.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		View vi = convertView;
		if(convertView==null){
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.list_layout_items, null);
			holder = new Holder();
			holder.titleList = (TextView)vi.findViewById(R.id.titleList);
			holder.img = (ImageView)vi.findViewById(R.id.imageList);
			holder.rate = (TextView)vi.findViewById(R.id.rate);
			holder.meters = (TextView)vi.findViewById(R.id.meters);
			vi.setTag(holder);
		}else{
			holder =  (Holder)vi.getTag();
		}
		title = list.get(position).getName();
		holder.titleList.setText(title);
		// When the rate is null, the text is cleared, so a recycled row drops the rating of the
		// item it showed before.
		if(list.get(position).getRate() != null){
			rating = list.get(position).getRate();
			String rateText = rating;
			// A rate of "0" or "0/62" is shown as blank rather than as the raw value.
			if(list.get(position).getRate().equals("0") || list.get(position).getRate().equals("0/62"))
				rateText = "";
			holder.rate.setText(rateText);
		}
		else holder.rate.setText("");
		String image_url="";
		String media = list.get(position).getMedia();
		if(media != null){
			// The first parsed media entry becomes the row image. With no media or an empty
			// result, the image is loaded with an empty URL, which still replaces the recycled
			// row's image call.
			imageArray = utils.parse_media(media);
			if (imageArray.size() > 0) {
				image_url = imageArray.get(0);
			}
		}
		utils.loadImageView(context,holder.img,image_url);

		String meters_old = list.get(position).getMeters();
		// A null distance or "0m" clears the text, so a recycled row drops the previous item's
		// distance.
		if (meters_old != null && !meters_old.equals("0m"))
			holder.meters.setText(meters_old);
		else holder.meters.setText("");

		// The tap reads the item at this position from the list at tap time, not at bind time.
		vi.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				Intent j = new Intent();
				j.setClass(context, ItemController.class);
				j.putExtra("title",list.get(position).getName());
				j.putExtra("media",list.get(position).getMedia());
				j.putExtra("text",list.get(position).getIntro_text());
				j.putExtra("extra",list.get(position).getExtra_fields());
				context.startActivity(j);
			}
		});
		return vi;
	}

	/**
	 * Caches the four child views of list_layout_items in the row's tag so they are looked up only
	 * on inflation.
	 */
	public class Holder{
		TextView titleList;
		TextView rate;
		TextView meters;
		ImageView img;
	}

}

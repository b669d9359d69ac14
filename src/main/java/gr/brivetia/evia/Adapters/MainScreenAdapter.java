/*
 * Builds the main menu with one row per top-level Categories entry. A row is an image-only ad
 * (ad_layout) when its description yields a URL; otherwise it is a main_category_layout row with a
 * title, a tag-stripped description and a drawable named by getPlus. Taps are dispatched on the
 * category type string to the map, a city list, filters, the shuttle screen or an item page, and
 * some types are handled with no action. The pw_online, pw_shuttle and fallback branches clear the
 * static MiscUtils.city before starting the next screen.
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

import gr.brivetia.evia.Activities.FiltersController;
import gr.brivetia.evia.Activities.ItemController;
import gr.brivetia.evia.Activities.ListViewController;
import gr.brivetia.evia.Activities.ShuttleActivity;
import gr.brivetia.evia.Database.Categories;
import gr.brivetia.evia.Database.DatabaseHelper;
import gr.brivetia.evia.Database.Items;
import gr.brivetia.evia.Map.MapsActivity;
import gr.brivetia.evia.R;
import gr.brivetia.evia.utils.Manager;
import gr.brivetia.evia.utils.MiscUtils;

import java.util.ArrayList;

public class MainScreenAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	/**
	 * Overwritten on each bind; it holds only the last bound row's name.
	 */
	String title;

	ArrayList<Categories> list = new ArrayList<Categories>();
	Context context;
	MiscUtils utils = new MiscUtils();
	DatabaseHelper dbH;
	/**
	 * Used only to show and hide a progress bar around the map launch.
	 */
	Manager manager = new Manager();
	public MainScreenAdapter(Context c, ArrayList<Categories> v) {
		list = v;
		context = c;
	}

	@Override
	public int getCount() {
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
		final Categories cat = list.get(position);
		String AD = utils.give_url(cat.getDescription());
		// Here any description yielding a URL makes an ad row, regardless of subcategories, unlike
		// ListControllerAdapter.
		if(!AD.equals("")){
			// Both layouts share one view-type slot, so a recycled view of the other layout is not
			// reused; its holder tells the layouts apart by Image_AD.
			if(convertView==null || ((Holder)vi.getTag()).Image_AD==null){
				inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vi = inflater.inflate(R.layout.ad_layout, null);
				holder = new Holder();
				holder.Image_AD = (ImageView)vi.findViewById(R.id.image_ad);
				vi.setTag(holder);
			}else{
				holder =  (Holder)vi.getTag();
			}
			utils.loadImageView(context,holder.Image_AD,cat.getImage());
		}else{
			if(convertView==null || ((Holder)vi.getTag()).Image_AD!=null){
				inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vi = inflater.inflate(R.layout.main_category_layout, null);
				holder = new Holder();
				vi.setTag(holder);
			}else{
				holder =  (Holder)vi.getTag();
			}
			// The child views are looked up again on every bind, including reuse, so for list rows
			// the holder mainly marks the layout kind through its null Image_AD.
			holder.titleCategory = (TextView)vi.findViewById(R.id.titleCategory);
			holder.subTitleCategory = (TextView)vi.findViewById(R.id.subTitleCategory);
			holder.imagePlus = (ImageView)vi.findViewById(R.id.imagePlus);
			holder.imageBus = (ImageView)vi.findViewById(R.id.imageView);

			title = list.get(position).getName();

			// Only a null description hides the subtitle; an empty one leaves an empty, visible
			// subtitle. Tags are stripped, so "<b>Beaches</b>" shows as "Beaches".
			if (list.get(position).getDescription() != null) {
				holder.subTitleCategory.setVisibility(View.VISIBLE);
				holder.subTitleCategory.setText(list.get(position).getDescription()
						.replaceAll("\\<[^>]*>", ""));
			} else {
				holder.subTitleCategory.setVisibility(View.GONE);
			}
			// getPlus names a drawable resource that is resolved at run time, so it must match a
			// drawable in this package.
			int resID = context.getResources().getIdentifier(list.get(position).getPlus(), "drawable", context.getPackageName());
			holder.imagePlus.setImageDrawable(context.getResources().getDrawable(resID));
			holder.titleCategory.setText(title);


		}

		// The type is read from the list at tap time, so the listener follows the current list
		// contents.
		vi.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				String type = list.get(position).getType();
				// The map opens with all items. The progress bar is hidden as soon as
				// startActivity returns, which is when the launch is requested.
				if (type.equals("pw_maps")) {
					Intent intent = new Intent(context,MapsActivity.class);
					intent.putExtra("name", "Map");
					intent.putExtra("getAllItems", true);
					manager.Show_progressBar(context,"Παρακαλώ Περιμένετε");
					context.startActivity(intent);
					manager.hide_progressBar();
				} else if(type.equals("pw_city")) {
					// pw_city opens the city list with the fixed marker extras type_welcome and
					// sorting set to "yes".
					Intent i = new Intent();
					i.setClass(context, ListViewController.class);
					i.putExtra("cat_id",list.get(position).getId());
					i.putExtra("type_welcome","type_welcome");
					i.putExtra("name",list.get(position).getName());
					i.putExtra("sorting","yes");
					context.startActivity(i);
				} else if(type.equals("pw_online")) {
					MiscUtils.city ="";
					// pw_online opens FiltersController with empty cat_id and url, so no single
					// category is selected.
					Intent i = new Intent(context,FiltersController.class);
					i.putExtra("cat_id", "");
					i.putExtra("name", list.get(position).getName());
					i.putExtra("url", "");
					i.putExtra("type",type);
					context.startActivity(i);
				} else if(type.equals("pw_shuttle")) {
					MiscUtils.city ="";
					Intent shuttle = new Intent(context,ShuttleActivity.class);
					context.startActivity(shuttle);
				} else if (type.equals("pw_book_online")) {
					// nothing to open
				} else if (type.equals("pw_show_bus")) {
					// nothing to open
				} else if (type.equals("pw_info")) {
					// nothing to open
				} else if(!utils.give_url(cat.getDescription()).equals("")) {
					// Ad rows open the item found by the category's name.
					dbH = new DatabaseHelper(context);
					Items item = dbH.get_item_by_name(list.get(position).getName());
					Intent j = new Intent(context,ItemController.class);
					j.putExtra("title",item.getName());
					j.putExtra("media",item.getMedia());
					j.putExtra("text",item.getIntro_text());
					j.putExtra("extra",item.getExtra_fields());
					context.startActivity(j);
				} else {
					// Any other type opens FiltersController for this category, passing its image
					// as the url extra.
					MiscUtils.city ="";
					Intent i = new Intent(context, FiltersController.class);
					i.putExtra("cat_id", list.get(position).getId());
					i.putExtra("name", list.get(position).getName());
					i.putExtra("url", list.get(position).getImage());
					i.putExtra("type", type);
					context.startActivity(i);
				}
			}
		});
		return vi;
	}

	/**
	 * Row view cache; Image_AD is set only for ad rows, and getView uses it to decide whether a
	 * recycled view matches the needed layout.
	 */
	public class Holder{
		TextView titleCategory;
		TextView subTitleCategory;
		ImageView imagePlus;
		ImageView imageBus;
		ImageView Image_AD;
	}

}

/*
 * Fills a list view with one row per Categories entry and opens the next screen when a row is
 * tapped. getView picks one of two layouts for each row: ad_layout, showing only an image, when
 * the description yields a URL and the category has no subcategories; otherwise list_layout, with
 * a title, an optional subtitle and a drawable named by getPlus. Item counts in titles, and the
 * items opened on tap, come from a DatabaseHelper that is created anew for each use and stored in
 * the shared dbH field. Taps are routed by category type and, for city types, by row position,
 * starting ItemController, FiltersController, ListViewController or ListViewItemsController with
 * the row's data as extras.
 */
package gr.brivetia.evia.Adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import gr.brivetia.evia.Activities.FiltersController;
import gr.brivetia.evia.Activities.ItemController;
import gr.brivetia.evia.Activities.ListViewController;
import gr.brivetia.evia.Activities.ListViewItemsController;
import gr.brivetia.evia.Database.Categories;
import gr.brivetia.evia.Database.DatabaseHelper;
import gr.brivetia.evia.Database.Items;
import gr.brivetia.evia.R;
import gr.brivetia.evia.utils.MiscUtils;

import java.util.ArrayList;

public class ListControllerAdapter extends BaseAdapter{
	private LayoutInflater inflater = null;
	/**
	 * The constructor replaces this empty list with the caller's list reference, which may be
	 * null.
	 */
	ArrayList<Categories> list = new ArrayList<Categories>();
	DatabaseHelper dbH;
	MiscUtils utils = new MiscUtils();

	Context context;
	public ListControllerAdapter(Context con, ArrayList<Categories> v) {
		list = v;
		context = con;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows instead of throwing.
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
		// The row id is the position itself, so ids shift when entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Rows alternate between ad_layout and list_layout, yet getViewTypeCount is not
		// overridden, so a recycled view of the other layout (told apart by its holder's Image_AD)
		// is not reused.
		View vi = convertView;
		Categories cat = list.get(position);
		String Id = cat.getId();
		String type = cat.getType();
		String AD = utils.give_url(cat.getDescription());
		// The null description is replaced on the list's own Categories object, so later equals
		// calls here and in the click handler work on an empty string.
		if(cat.getDescription() == null){
			cat.setDescription("");
		}
		// A non-empty URL in the description marks the row as an ad
		if(!cat.getDescription().equals("") && !cat.isHas_subcategories() && !AD.equals("")){
			if(convertView==null || ((Holder)vi.getTag()).Image_AD==null){
				inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vi = inflater.inflate(R.layout.ad_layout, null);
				holder = new Holder();
				holder.Image_AD = (ImageView)vi.findViewById(R.id.image_ad);
				vi.setTag(holder);
			}else{
				holder =  (Holder)vi.getTag();
			}
			utils.loadImageView(context,holder.Image_AD,list.get(position).getImage());
		}else{
			// This mirrors the ad branch: a recycled ad row (Image_AD set) lacks the title,
			// subtitle and plus views, so a list_layout row is inflated instead.
			if(convertView==null || ((Holder)vi.getTag()).Image_AD!=null){
				inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vi = inflater.inflate(R.layout.list_layout, null);
				holder = new Holder();
				holder.titleList = (TextView)vi.findViewById(R.id.titleListCategory);
				holder.subTitleCategory = (TextView)vi.findViewById(R.id.subTitleListCategory);
				holder.imagePlus = (ImageView)vi.findViewById(R.id.imagePlusList);
				vi.setTag(holder);
			}else{
				holder =  (Holder)vi.getTag();
			}

			// Categories that lead further (subcategories or city types) show only their name. A
			// subtitle with HTML tags stripped appears only for pw_city_names and
			// pw_joomla_k2_child rows with a non-empty description; for example "<p>Old town</p>"
			// displays as "Old town".
			if ((cat.isHas_subcategories() || cat.getType().equals("pw_city") || cat.getType().equals("pw_city_names"))) {
				holder.titleList.setText(list.get(position).getName());
				if ((type.equals("pw_city_names") || type.equals("pw_joomla_k2_child"))
						&& cat.getDescription() != null && !cat.getDescription().isEmpty()) {
					holder.subTitleCategory.setText(cat.getDescription().replaceAll("\\<[^>]*>", ""));
					holder.subTitleCategory.setVisibility(View.VISIBLE);
				} else {
					holder.subTitleCategory.setVisibility(View.GONE);
				}
			} else if (cat.getCity_filter() != null) {
				if (cat.getCity_filter().equals("")) {
					holder.titleList.setText(cat.getName() + " ("
							+ find_count(Id) + ")");
				} else {
					holder.titleList.setText(cat.getName() + " ("
							+ find_count_city(Id, cat.getCity_filter()) + ")");
				}
			} else if (cat.getEvent_filter() != null) {
				// Event-filtered categories show the bare name without a count query.
				holder.titleList.setText(cat.getName());
			}else {
				holder.titleList.setText(cat.getName() + " ("
						+ find_count(Id) + ")");
			}
			// getPlus names a drawable resource that is resolved at run time, so the name must
			// match a drawable in this package.
			int resID = context.getResources().getIdentifier(list.get(position).getPlus(), "drawable", context.getPackageName());
			holder.imagePlus.setImageDrawable(context.getResources().getDrawable(resID));
		}

		// Each bind sets a new listener that replaces any listener on a recycled view; it captures
		// position and re-reads the list on tap.
		vi.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				Categories cat = list.get(position);
				// In pw_city_names lists, rows 0 and 1 are fixed entries. Row 0 opens an item of
				// the parent category, row 1 opens the item for the city in getCity_filter, and
				// later rows open FiltersController for that city.
				if(cat.getType().equals("pw_city_names")){
					if (position == 0) {
						dbH = new DatabaseHelper(context);
						ArrayList<Items> items = dbH.getItems(list.get(0).getParent());
						// With one item, it opens only if its name equals the welcone_mayor
						// string. With exactly two items, the second one opens. With any other
						// count, nothing opens.
						if (items.size()>=1){
							if (items.size()==1){
								if (items.get(0).getName().equals(context.getResources().getString(R.string.welcone_mayor))){
									Intent intent = new Intent();
									intent.setClass(context, ItemController.class);
									intent.putExtra("title", items.get(0).getName());
									intent.putExtra("media", items.get(0).getMedia());
									intent.putExtra("text", items.get(0).getIntro_text());
									intent.putExtra("extra", items.get(0).getExtra_fields());
									context.startActivity(intent);
								}
							}else if (items.size()==2) {
								Intent intent = new Intent();
								intent.setClass(context, ItemController.class);
								intent.putExtra("title", items.get(1).getName());
								intent.putExtra("media",items.get(1).getMedia());
								intent.putExtra("text",items.get(1).getIntro_text());
								intent.putExtra("extra",items.get(1).getExtra_fields());
								context.startActivity(intent);
							}
						}
					} else if (position == 1) {
						dbH = new DatabaseHelper(context);
						Items item = dbH.get_city_item(cat.getCity_filter());
						// The city item opens only when the lookup returned one with a name.
						if (item.getName() != null) {
							Intent intent = new Intent();
							intent.setClass(context, ItemController.class);
							intent.putExtra("title", item.getName());
							intent.putExtra("media", item.getMedia());
							intent.putExtra("text", item.getIntro_text());
							intent.putExtra("extra", item.getExtra_fields());
							context.startActivity(intent);
						}
					}else {
						Intent intent = new Intent();
						intent.setClass(context, FiltersController.class);
						intent.putExtra("cat_id",list.get(position).getId());
						intent.putExtra("name",list.get(position).getName());
						intent.putExtra("city_name",list.get(position).getCity_filter());
						intent.putExtra("url", list.get(position).getImage());
						intent.putExtra("type", list.get(position).getType());
						context.startActivity(intent);
					}
				} else if (cat.getType().equals("pw_city")) {
					// In pw_city lists, row 0 opens the parent's item only when exactly one
					// exists. Other rows open the city's category list and store the city name in
					// the static MiscUtils.city, which is shared across the process.
					if (position == 0) {
						dbH = new DatabaseHelper(context);
						ArrayList<Items> items = dbH.getItems(list.get(0).getParent());
						if (items.size()==1){
							Intent intent = new Intent();
							intent.setClass(context, ItemController.class);
							intent.putExtra("title", items.get(0).getName());
							intent.putExtra("media",items.get(0).getMedia());
							intent.putExtra("text",items.get(0).getIntro_text());
							intent.putExtra("extra",items.get(0).getExtra_fields());
							context.startActivity(intent);
						}
					} else {
						Intent i = new Intent();
						i.setClass(context, ListViewController.class);
						MiscUtils.city = cat.getName();
						i.putExtra("cat_id", cat.getId());
						i.putExtra("name", cat.getName());
						i.putExtra("city_name", cat.getName());
						i.putExtra("type", list.get(position).getType());
						context.startActivity(i);
					}
				} else if (!cat.getDescription().equals("") && !utils.give_url(cat.getDescription()).equals("")) {
					try {
						dbH = new DatabaseHelper(context);
						Items item = dbH.get_item_by_name(list.get(position).getName());
						if (item.getName() != null ) {
							Intent j = new Intent();
							j.setClass(context, ItemController.class);
							j.putExtra("title",item.getName());
							j.putExtra("media",item.getMedia());
							j.putExtra("text",item.getIntro_text());
							j.putExtra("extra",item.getExtra_fields());
							context.startActivity(j);
						}
					} catch (Exception e) {
						Log.e("item","no");
					}
				}  else {
					// Other categories open a further category list when they have subcategories,
					// and otherwise the item list. For the item list, the type extra uses the
					// event filter in place of the category type when one is set.
					if (cat.isHas_subcategories()) {
						Intent i = new Intent();
						i.setClass(context, ListViewController.class);
						i.putExtra("cat_id", cat.getId());
						i.putExtra("name", cat.getName());
						i.putExtra("url", list.get(position).getUlr());
						context.startActivity(i);
					} else {
						Intent i = new Intent();
						i.setClass(context, ListViewItemsController.class);
						i.putExtra("cat_id", cat.getId());
						i.putExtra("name", cat.getName());
						if (cat.getEvent_filter() != null) {
							i.putExtra("type", cat.getEvent_filter());
						}else{
							i.putExtra("type", cat.getType());
						}
						i.putExtra("city_name", cat.getCity_filter());
						context.startActivity(i);
					}

				}

			}
		});
		return vi;
	}

	/**
	 * Caches a row's child views in the view tag. Image_AD is set only for ad rows, which is how
	 * getView tells the two layouts apart.
	 */
	public class Holder{
		TextView titleList;
		TextView subTitleCategory;
		ImageView Image_AD;
		ImageView imagePlus;
	}
	/**
	 * Both count helpers create a new DatabaseHelper per call and store it in dbH, so each leaf
	 * list_layout row queries the database on every bind.
	 */
	int find_count(String  cat_id) {
		dbH = new DatabaseHelper(context);
		return dbH.getCountItems(cat_id);
	}
	int find_count_city(String cat_id,String city) {
		dbH = new DatabaseHelper(context);
		return dbH.getCountItemsCity(cat_id,city);
	}

}

/*
 * Shows shuttle-menu categories in a ListView, either as an image banner or as a titled row, and
 * turns a tap into navigation chosen by the category's type string. getView picks the layout by
 * whether MiscUtils.give_url finds a URL in the description. It also refuses to reuse a recycled
 * view of the other layout. The click handler checks the known pw_* types in order, then falls
 * back to an item detail screen for banner categories and to FiltersController for the rest. The
 * pw_show_bus path asks for a reservation id, checks it through RetrofitManager, and opens bus
 * tracking only when the response says it is valid.
 */
package gr.brivetia.evia.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;

import gr.brivetia.evia.Activities.BookingOnlineActivity;
import gr.brivetia.evia.Activities.BusTrackingActivity;
import gr.brivetia.evia.Activities.FiltersController;
import gr.brivetia.evia.Activities.ItemController;
import gr.brivetia.evia.Activities.ListViewController;
import gr.brivetia.evia.Activities.ShuttleActivity;
import gr.brivetia.evia.Activities.ShuttleInfoActivity;
import gr.brivetia.evia.Database.Categories;
import gr.brivetia.evia.Database.DatabaseHelper;
import gr.brivetia.evia.Database.Items;
import gr.brivetia.evia.Map.MapsActivity;
import gr.brivetia.evia.Models.TrackerValidityResponse;
import gr.brivetia.evia.R;
import gr.brivetia.evia.utils.Dialogs;
import gr.brivetia.evia.utils.Manager;
import gr.brivetia.evia.utils.ManagerCompleteListener;
import gr.brivetia.evia.utils.MiscUtils;
import gr.brivetia.evia.utils.RetrofitManager;

import java.util.ArrayList;

public class ShuttleAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    /**
     * Replaced by the constructor's argument, which may be null; getCount treats null as empty.
     */
    ArrayList<Categories> list = new ArrayList<>();
    String title;
    MiscUtils utils = new MiscUtils();
    Manager manager = new Manager();
    Context context;
    /**
     * Created only when a banner category whose type matches none of the pw_* values is tapped.
     */
    DatabaseHelper dbH;

    public ShuttleAdapter(Context context, ArrayList<Categories> list) {

        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null or empty list yields zero rows, so getView is never asked for one.
        if (list == null || list.isEmpty()) return 0;

        int size = list.size();
        if (size == 0) return 0;
        else return size;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Both layouts share one Holder class; a recycled view of the other layout, told apart by its
     * holder's Image_AD, is not reused.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Categories cat = list.get(position);

        // Categories whose description holds a URL are shown as ad banners
        if (!utils.give_url(cat.getDescription()).equals("")) {
            Holder holder;
            // A recycled list row has a holder with no Image_AD, so it is dropped and an ad layout
            // inflated instead. Every view made here carries a Holder tag, which is what lets the
            // cast succeed.
            if (convertView == null || ((Holder) convertView.getTag()).Image_AD == null) {
                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.ad_layout, null);
                holder = new Holder();

                holder.Image_AD = (ImageView) convertView.findViewById(R.id.image_ad);
                convertView.setTag(holder);

            } else {
                holder = (Holder) convertView.getTag();
            }
            // The banner shows only the category's image; no title or subtitle exists in this
            // layout.
            utils.loadImageView(context, holder.Image_AD, cat.getImage());
        } else {
            Holder holder;
            // The mirror check: a recycled banner has Image_AD set and so is not reused for a list
            // row.
            if (convertView == null || ((Holder) convertView.getTag()).Image_AD != null) {
                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_layout, null);
                holder = new Holder();
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // Looked up on each bind, including for reused holders that already have them.
            holder.titleCategory = (TextView) convertView
                    .findViewById(R.id.titleListCategory);
            holder.subTitleCategory = (TextView) convertView
                    .findViewById(R.id.subTitleListCategory);
            holder.imagePlus = (ImageView) convertView
                    .findViewById(R.id.imagePlusList);

            title = list.get(position).getName();

            // The explicit VISIBLE is needed because a reused row may have been hidden for an
            // earlier category. Tags are stripped with the same regex as elsewhere, so
            // "<p>Port</p>" shows as "Port".
            if (list.get(position).getDescription() != null) {
                holder.subTitleCategory.setVisibility(View.VISIBLE);
                holder.subTitleCategory.setText(list.get(position)
                        .getDescription().replaceAll(
                                "\\<[^>]*>", ""));
            } else {
                holder.subTitleCategory.setVisibility(View.GONE);
            }

            // getPlus holds a drawable resource name, which is resolved to an id in this package
            // at runtime.
            int image = context.getResources().getIdentifier(
                    list.get(position).getPlus(), "drawable",
                    context.getPackageName());
            holder.imagePlus.setImageDrawable(context.getResources().getDrawable(image));

            holder.titleCategory.setText(title);
        }

        // The listener reads the category at position on each tap; cat, captured at bind time, is
        // used only for the banner URL check.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Order matters: the pw_* checks run before the URL check, so a banner whose type
                // is one of them opens that type's screen instead of the item details.
                String type = list.get(position).getType();

                if (type.equals("pw_maps")) {
                    Intent myIntent = new Intent(context, MapsActivity.class);
                    myIntent.putExtra("name", "Map");
                    myIntent.putExtra("getAllItems", true);
                    // The message is Greek for "please wait"; the bar is shown around the
                    // startActivity call and hidden right after it returns.
                    manager.Show_progressBar(context, "Παρακαλώ Περιμένετε");
                    context.startActivity(myIntent);
                    manager.hide_progressBar();
                } else if (type.equals("pw_city")) {
                    Intent myIntent = new Intent(context, ListViewController.class);
                    // pw_city opens the category's own list with sorting set to "yes" and the
                    // type_welcome marker.
                    myIntent.putExtra("cat_id", list.get(position).getId());
                    myIntent.putExtra("type_welcome", "type_welcome");
                    myIntent.putExtra("name", list.get(position).getName());
                    myIntent.putExtra("sorting", "yes");
                    context.startActivity(myIntent);

                } else if (type.equals("pw_online")) {
                    // The static MiscUtils.city is cleared before opening, as in the pw_shuttle
                    // and fallback branches.
                    MiscUtils.city = "";
                    Intent myIntent = new Intent(context, FiltersController.class);
                    // pw_online sends an empty category id and url, unlike the fallback branch,
                    // which sends the category's own values.
                    myIntent.putExtra("cat_id", "");
                    myIntent.putExtra("name", list.get(position).getName());
                    myIntent.putExtra("url", "");
                    myIntent.putExtra("type", type);

                    context.startActivity(myIntent);
                } else if (type.equals("pw_shuttle")) {

                    MiscUtils.city = "";
                    Intent myIntent = new Intent(context, ShuttleActivity.class);
                    context.startActivity(myIntent);
                } else if (type.equals("pw_book_online")) {

                    Intent myIntent = new Intent(context, BookingOnlineActivity.class);
                    context.startActivity(myIntent);
                } else if (type.equals("pw_show_bus")) {

                    // Ask for a reservation id and check it before opening bus tracking
                    EditText editTextReservationId = new EditText(context);

                    // The EditText is the dialog's custom view; its text is read only when the
                    // confirm button is pressed.
                    SweetAlertDialog checkValidityDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
                    checkValidityDialog.setCustomView(editTextReservationId)
                            .setConfirmButton(R.string.ok, new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                     String reservationId = editTextReservationId.getText().toString();
                                    // The check runs through RetrofitManager, and the result
                                    // arrives in onComplete with the response object and a status
                                    // code.
                                    new RetrofitManager().getTrackerValidity(reservationId, new ManagerCompleteListener() {
                                        @Override
                                        public void onComplete(Object object, int code) {

                                            // The cast happens before the code is checked, but the
                                            // response is only read in the 200 branch.
                                            TrackerValidityResponse response = (TrackerValidityResponse) object;

                                            // The input dialog is dismissed for every outcome
                                            // before any result or error is shown.
                                            checkValidityDialog.dismissWithAnimation();

                                            // 200 and 400 have their own answers; any other code
                                            // shows that the call failed.
                                            if (code == 200) {

                                                // A 200 can still carry an invalid reservation; only
                                                // a valid one opens tracking, the other case shows
                                                // the invalid-tracking error.
                                                if (response.isValid()) {

                                                    Intent intent = new Intent(context, BusTrackingActivity.class);
                                                    // The whole response goes to BusTrackingActivity as
                                                    // Gson JSON under "map data", with the typed
                                                    // reservation id alongside.
                                                    intent.putExtra("map data", new Gson().toJson(response));
                                                    intent.putExtra("reservation id", reservationId);
                                                    context.startActivity(intent);

                                                } else {
                                                    SweetAlertDialog errorDialog = Dialogs.errorDialog(context, context.getResources().getString(R.string.error_track_invalid));
                                                    errorDialog.show();
                                                }

                                            } else if (code == 400) {
                                                SweetAlertDialog errorDialog = Dialogs.errorDialog(context, context.getResources().getString(R.string.error_track_not_exist));
                                                errorDialog.show();
                                            } else {
                                                Dialogs.errorDialog(context, context.getResources().getString(R.string.error_call_failure)).show();
                                            }
                                        }
                                    });
                                }
                            }).setCancelButton(R.string.dialog_cancel, new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // Cancel only closes the dialog; no request is sent.
                            sweetAlertDialog.dismissWithAnimation();
                        }
                    }).setTitleText(context.getResources().getString(R.string.dialog_track_title))
                            .show();
                } else if (type.equals("pw_info")) {
                    Intent myIntent = new Intent(context, ShuttleInfoActivity.class);
                    context.startActivity(myIntent);
                } else if (!utils.give_url(cat.getDescription()).equals("")) {

                    // Banner categories are linked to items by name. The item with the category's
                    // name is loaded, and its name, media, intro text and extra fields are passed
                    // to ItemController.
                    dbH = new DatabaseHelper(context);
                    Items item = dbH.get_item_by_name(list.get(position).getName());
                    Intent myIntent = new Intent(context, ItemController.class);
                    myIntent.putExtra("title", item.getName());
                    myIntent.putExtra("media", item.getMedia());
                    myIntent.putExtra("text", item.getIntro_text());
                    myIntent.putExtra("extra", item.getExtra_fields());
                    context.startActivity(myIntent);
                } else {

                    MiscUtils.city = "";
                    Intent myIntent = new Intent(context, FiltersController.class);
                    // Every other category opens FiltersController with its own id, name and type,
                    // and its image sent under the "url" key.
                    myIntent.putExtra("cat_id", list.get(position).getId());
                    myIntent.putExtra("name", list.get(position).getName());
                    myIntent.putExtra("url", list.get(position).getImage());
                    myIntent.putExtra("type", type);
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
        ImageView Image_AD;
    }
}

/*
 * Lets the user pick a travel date, a departure time and how many bags and suitcases to take for a
 * trip whose origin, destination and party size come from the BookingOnlineActivity's booking
 * object, and shows the running price. Creating the view binds the widgets, fills the labels from
 * earlier booking values and starts the itineraries request; a successful answer stores the
 * itineraries, indexes them by id and prices the tickets. The date sheet offers only days that
 * have departures, the time sheet lists the departures of the chosen day, and confirming a time
 * resolves the chosen itinerary's position. The bag and suitcase counts live only in their text
 * labels, and onPause reads them and the total back out to hand to the activity.
 */
package gr.brivetia.evia.Fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import gr.brivetia.evia.Activities.BookingOnlineActivity;
import gr.brivetia.evia.Models.ItemResponse;
import gr.brivetia.evia.Models.ItinerariesSearchResponse;
import gr.brivetia.evia.R;
import gr.brivetia.evia.utils.Dialogs;
import gr.brivetia.evia.utils.ManagerCompleteListener;
import gr.brivetia.evia.utils.RetrofitManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Collectors;

public class BookingWhenFragment extends Fragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Position of the chosen itinerary in the response's item list, or -1 while no departure time
     * is confirmed; reset whenever a new response arrives or the date sheet opens, since a time
     * belongs to one date.
     */
    int itineraryIndex = -1;
    /**
     * Maps each itinerary id to its position in the item list, so the item found for a chosen date
     * and time can be turned back into the index the activity stores.
     */
    HashMap<String, Integer> itinerariesCodeToIndex = new HashMap<>();
    /**
     * Day picked in the date sheet, or null until one is picked; the time card refuses to open
     * while it is null, and only its dd-MM-yyyy day is ever compared.
     */
    Calendar selectedDate;

    /**
     * Set by updatePrices; onPause takes the total from its label rather than from this field.
     */
    double totalPrice;
    double ticketsPrice;
    double suitcasePrice;
    double bagPrice;

    CardView cardViewDate;
    CardView cardViewTime;

    /**
     * Tinted black when a press would change the count and light grey at 0 or 5; the tint is only
     * visual, as each handler checks the count itself.
     */
    ImageButton imageButtonBagMinus;
    ImageButton imageButtonBagPlus;
    ImageButton imageButtonSuitcaseMinus;
    ImageButton imageButtonSuitcasePlus;

    TextView textViewDate;
    TextView textViewTime;

    /**
     * Hold the plain counts, e.g. "3", while the matching quantity labels hold "x3"; each handler
     * changes both together so they stay equal.
     */
    TextView textViewBag;
    TextView textViewSuitcase;

    TextView textViewTicketQuantity;
    TextView textViewTicketPrice;

    TextView textViewBagQuantity;
    TextView textViewBagPrice;

    TextView textViewSuitcaseQuantity;
    TextView textViewSuitcasePrice;

    TextView textViewTotalPrice;

    /**
     * The bag and suitcase rows are visible only while their count is above 0.
     */
    LinearLayout ticketsLayout;
    LinearLayout bagLayout;
    LinearLayout suitcaseLayout;

    Button buttonContinue;

    /**
     * Null until a request answers with 200; the date card, the time sheet and the ticket price
     * all depend on it.
     */
    ItinerariesSearchResponse itineraries;

    /**
     * Fragments need a public no-argument constructor so the platform can recreate them.
     */
    public BookingWhenFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Views are bound before setUpView and setUpListeners, which both use the fields.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_booking_when, container, false);

        cardViewDate = (CardView) view.findViewById(R.id.cardViewDate);
        cardViewTime = (CardView) view.findViewById(R.id.cardViewTime);

        imageButtonBagMinus = (ImageButton) view.findViewById(R.id.imageButtonWhenBagMinus);
        imageButtonBagPlus = (ImageButton) view.findViewById(R.id.imageButtonWhenBagPlus);

        imageButtonSuitcaseMinus = (ImageButton) view.findViewById(R.id.imageButtonWhenSuitcaseMinus);
        imageButtonSuitcasePlus = (ImageButton) view.findViewById(R.id.imageButtonWhenSuitcasePlus);

        textViewDate = (TextView) view.findViewById(R.id.textViewDate);
        textViewTime = (TextView) view.findViewById(R.id.textViewTime);

        textViewBag = (TextView) view.findViewById(R.id.textViewWhenBag);
        textViewSuitcase = (TextView) view.findViewById(R.id.textViewWhenSuitcase);

        textViewTicketQuantity = (TextView) view.findViewById(R.id.textViewWhenTicketsQuantity);
        textViewTicketPrice = (TextView) view.findViewById(R.id.textViewWhenTicketsPrice);

        textViewBagQuantity = (TextView) view.findViewById(R.id.textViewWhenBagQuantity);
        textViewBagPrice = (TextView) view.findViewById(R.id.textViewWhenBagPrice);

        textViewSuitcaseQuantity = (TextView) view.findViewById(R.id.textViewWhenSuitcaseQuantity);
        textViewSuitcasePrice = (TextView) view.findViewById(R.id.textViewWhenSuitcasePrice);

        textViewTotalPrice = (TextView) view.findViewById(R.id.textViewWhenTotalPrice);

        buttonContinue = (Button) view.findViewById(R.id.buttonWhenContinue);

        ticketsLayout = (LinearLayout) view.findViewById(R.id.ticketsLayout);
        bagLayout = (LinearLayout) view.findViewById(R.id.bagLayout);
        suitcaseLayout = (LinearLayout) view.findViewById(R.id.suitcaseLayout);

        setUpView();
        setUpListeners();

        return view;
    }

    /**
     * Fills the labels from the activity's booking object; a handbag or suitcase count of -1 means
     * no earlier value, leaving the layout's own defaults.
     */
    private void setUpView() {

        // Kept in "xN" form because updatePrices reads the ticket count back from this label.
        textViewTicketQuantity.setText("x" + String.valueOf(((BookingOnlineActivity) getActivity()).getBookingObject().getPeople()));

        totalPrice = 0;
        ticketsPrice = 0.0;
        suitcasePrice = 0;
        bagPrice = 0;

        // Prices are first shown by updatePrices when the response arrives, not here.
        makeItinerariesCall();

        if (((BookingOnlineActivity) getActivity()).getBookingObject().getHandbags() != -1) {
            textViewBagQuantity.setText("x" + String.valueOf(((BookingOnlineActivity) getActivity()).getBookingObject().getHandbags()));
            textViewBag.setText(String.valueOf(((BookingOnlineActivity) getActivity()).getBookingObject().getHandbags()));
            // A saved count above 0 shows its row and enables minus; at the ceiling of 5, plus is
            // greyed as the plus handler would have left it.
            if (((BookingOnlineActivity) getActivity()).getBookingObject().getHandbags() > 0) {
                bagLayout.setVisibility(View.VISIBLE);
                imageButtonBagMinus.setColorFilter(ContextCompat.getColor(getContext(), R.color.text_black), PorterDuff.Mode.SRC_IN);
                if (((BookingOnlineActivity) getActivity()).getBookingObject().getHandbags() == 5)
                    imageButtonBagPlus.setColorFilter(ContextCompat.getColor(getContext(), R.color.light_grey), PorterDuff.Mode.SRC_IN);
            }
        }

        if (((BookingOnlineActivity) getActivity()).getBookingObject().getSuitcases() != -1) {
            textViewSuitcaseQuantity.setText("x" + String.valueOf(((BookingOnlineActivity) getActivity()).getBookingObject().getSuitcases()));
            textViewSuitcase.setText(String.valueOf(((BookingOnlineActivity) getActivity()).getBookingObject().getSuitcases()));
            if (((BookingOnlineActivity) getActivity()).getBookingObject().getSuitcases() > 0) {
                suitcaseLayout.setVisibility(View.VISIBLE);
                imageButtonSuitcaseMinus.setColorFilter(ContextCompat.getColor(getContext(), R.color.text_black), PorterDuff.Mode.SRC_IN);
                if (((BookingOnlineActivity) getActivity()).getBookingObject().getSuitcases() == 5)
                    imageButtonSuitcasePlus.setColorFilter(ContextCompat.getColor(getContext(), R.color.light_grey), PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Shows a loading dialog and requests the itineraries between the places chosen by index in
     * the booking object, for the booking's number of people.
     */
    private void makeItinerariesCall() {
        SweetAlertDialog loadingDialog = Dialogs.loadingDialog(getContext());
        loadingDialog.show();

        String count = String.valueOf(((BookingOnlineActivity) getActivity()).getBookingObject().getPeople());
        // Origin and destination indexes point into the activity's places list, so that list must
        // already be loaded when this fragment is shown.
        String originId = ((BookingOnlineActivity) getActivity()).getPlaces().getPlaces().get(((BookingOnlineActivity) getActivity()).getBookingObject().getOriginIndex()).getPlaceId();
        String destId = ((BookingOnlineActivity) getActivity()).getPlaces().getPlaces().get(((BookingOnlineActivity) getActivity()).getBookingObject().getDestinationIndex()).getPlaceId();

        RetrofitManager retrofitManager = new RetrofitManager();

        retrofitManager.getItineraries(originId, destId, count, new ManagerCompleteListener() {
            @Override
            public void onComplete(Object response, int responseCode) {
                // A step left before the answer (its activity destroyed) has no activity or dialog
                // window any more, so the answer is dropped.
                if (!isAdded()) return;
                // Dismissed on both success and failure, so the dialog never stays up after an
                // answer.
                loadingDialog.dismiss();
                if (responseCode == 200) {
                    itineraries = (ItinerariesSearchResponse) response;

                    // A new list invalidates any earlier index or date, since they referred to the
                    // old items.
                    itineraryIndex = -1;
                    selectedDate = null;

                    ((BookingOnlineActivity) getActivity()).setItineraries(itineraries);

                    // Each item's id is mapped to its position; a repeated id keeps the later
                    // position.
                    for (int i = 0; i < itineraries.getItineraries().getItems().size(); i++)
                        itinerariesCodeToIndex.put(itineraries.getItineraries().getItems().get(i).getItineraryId(), i);

                    ((BookingOnlineActivity) getActivity()).getBookingObject().setItineraryIndex(-1);

                    updatePrices();
                } else
                    Toast.makeText(getContext(), getString(R.string.error_call_failure), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * All handlers are attached here; the stepper handlers hold the count between 0 and 5.
     */
    private void setUpListeners() {
        cardViewDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // itineraries is only set after a successful response, so after a failed call
                // the tap repeats the failure.
                if (itineraries == null)
                    Dialogs.errorDialog(getContext(), getString(R.string.error_call_failure)).show();
                else if (itineraries.getItineraries().getEnabledDates().size() > 0)
                    openDateSheet();
                else
                    Dialogs.warningDialog(getContext(), getString(R.string.error_no_dates)).show();
            }
        });

        cardViewTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A departure time depends on the chosen day, so a date must come first.
                if (selectedDate == null)
                    Dialogs.warningDialog(getContext(), getString(R.string.error_select_date)).show();
                else
                    openTimeSheet();
            }
        });

        imageButtonBagMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: at 5, minus re-enables plus and gives 4; at 1 it gives 0, then hides
                // the bag row and greys minus.
                if (Integer.parseInt(textViewBag.getText().toString()) > 0) {
                    if (Integer.parseInt(textViewBag.getText().toString()) == 5) {
                        imageButtonBagPlus.setColorFilter(ContextCompat.getColor(getContext(), R.color.text_black), PorterDuff.Mode.SRC_IN);
                    }
                    textViewBag.setText(String.valueOf(Integer.parseInt(textViewBag.getText().toString()) - 1));
                    textViewBagQuantity.setText("x" + String.valueOf(Integer.parseInt(textViewBagQuantity.getText().toString().substring(1)) - 1));
                    // Called after both labels change, since updatePrices reads the quantity
                    // label.
                    updatePrices();
                    if (Integer.parseInt(textViewBag.getText().toString()) == 0) {
                        bagLayout.setVisibility(View.GONE);
                        imageButtonBagMinus.setColorFilter(ContextCompat.getColor(getContext(), R.color.light_grey), PorterDuff.Mode.SRC_IN);
                    }
                }
            }
        });

        imageButtonBagPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: at 0, plus shows the row and enables minus, then gives 1; at 4 it greys
                // plus, since the count is about to reach 5.
                if (Integer.parseInt(textViewBag.getText().toString()) < 5) {
                    if (Integer.parseInt(textViewBag.getText().toString()) == 0) {
                        bagLayout.setVisibility(View.VISIBLE);
                        imageButtonBagMinus.setColorFilter(ContextCompat.getColor(getContext(), R.color.text_black), PorterDuff.Mode.SRC_IN);
                    }
                    if (Integer.parseInt(textViewBag.getText().toString()) == 4) {
                        imageButtonBagPlus.setColorFilter(ContextCompat.getColor(getContext(), R.color.light_grey), PorterDuff.Mode.SRC_IN);
                    }
                    textViewBag.setText(String.valueOf(Integer.parseInt(textViewBag.getText().toString()) + 1));
                    textViewBagQuantity.setText("x" + String.valueOf(Integer.parseInt(textViewBagQuantity.getText().toString().substring(1)) + 1));
                    updatePrices();
                }
            }
        });

        imageButtonSuitcaseMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same stepping as the bag minus button, over the suitcase labels and row.
                if (Integer.parseInt(textViewSuitcase.getText().toString()) > 0) {
                    if (Integer.parseInt(textViewSuitcase.getText().toString()) == 5) {
                        imageButtonSuitcasePlus.setColorFilter(ContextCompat.getColor(getContext(), R.color.text_black), PorterDuff.Mode.SRC_IN);
                    }
                    textViewSuitcase.setText(String.valueOf(Integer.parseInt(textViewSuitcase.getText().toString()) - 1));
                    textViewSuitcaseQuantity.setText("x" + String.valueOf(Integer.parseInt(textViewSuitcaseQuantity.getText().toString().substring(1)) - 1));
                    updatePrices();
                    if (Integer.parseInt(textViewSuitcase.getText().toString()) == 0) {
                        suitcaseLayout.setVisibility(View.GONE);
                        imageButtonSuitcaseMinus.setColorFilter(ContextCompat.getColor(getContext(), R.color.light_grey), PorterDuff.Mode.SRC_IN);
                    }
                }
            }
        });

        imageButtonSuitcasePlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same stepping as the bag plus button, over the suitcase labels and row.
                if (Integer.parseInt(textViewSuitcase.getText().toString()) < 5) {
                    if (Integer.parseInt(textViewSuitcase.getText().toString()) == 0) {
                        suitcaseLayout.setVisibility(View.VISIBLE);
                        imageButtonSuitcaseMinus.setColorFilter(ContextCompat.getColor(getContext(), R.color.text_black), PorterDuff.Mode.SRC_IN);
                    }
                    if (Integer.parseInt(textViewSuitcase.getText().toString()) == 4) {
                        imageButtonSuitcasePlus.setColorFilter(ContextCompat.getColor(getContext(), R.color.light_grey), PorterDuff.Mode.SRC_IN);
                    }
                    textViewSuitcase.setText(String.valueOf(Integer.parseInt(textViewSuitcase.getText().toString()) + 1));
                    textViewSuitcaseQuantity.setText("x" + String.valueOf(Integer.parseInt(textViewSuitcaseQuantity.getText().toString().substring(1)) + 1));
                    updatePrices();
                }
            }
        });

        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity is told to move on only once a date and time are both chosen.
                if (isInputValid()) {
                    ((BookingOnlineActivity) getActivity()).whenContinueClicked();
                }
            }
        });
    }

    /**
     * A label still showing its placeholder text means that value was never chosen; the date is
     * checked first, so only one error shows at a time.
     */
    private boolean isInputValid() {

        if (textViewDate.getText().equals(getString(R.string.select_date))) {
            Dialogs.errorDialog(getContext(), getString(R.string.error_select_date)).show();
            return false;
        }

        if (textViewTime.getText().equals(getString(R.string.select_time))) {
            Dialogs.errorDialog(getContext(), getString(R.string.error_select_time)).show();
            return false;
        }

        return true;
    }

    private void updatePrices() {
        // Quantities are read back from the "xN" labels by dropping the leading "x". The labels
        // are the only place these counts are held, so every label update must keep that format or
        // parseInt throws. Example: "x3" tickets at 12.5 gives 37.50, 2 suitcases at 5.0 gives
        // 10.00, 1 bag at 3.0 gives 3.00, and the total is 50.50. Without itineraries (a failed
        // call) the ticket price is unknown and counts as 0, as the layout shows it.
        ticketsPrice = Integer.parseInt(textViewTicketQuantity.getText().toString().substring(1)) * (itineraries == null ? 0 : itineraries.getPrice());
        // Suitcases cost 5.0 each and bags 3.0 each, whatever the itinerary.
        suitcasePrice = Integer.parseInt(textViewSuitcaseQuantity.getText().toString().substring(1)) * 5.0;
        bagPrice = Integer.parseInt(textViewBagQuantity.getText().toString().substring(1)) * 3.0;

        totalPrice = ticketsPrice + suitcasePrice + bagPrice;

        // Locale.UK forces a dot as decimal separator, e.g. "50.50€", which onPause relies on when
        // it parses the total with Double.parseDouble.
        textViewTicketPrice.setText(String.format(Locale.UK, "%.2f", ticketsPrice) + "€");
        textViewBagPrice.setText(String.format(Locale.UK, "%.2f", bagPrice) + "€");
        textViewSuitcasePrice.setText(String.format(Locale.UK, "%.2f", suitcasePrice) + "€");
        textViewTotalPrice.setText(String.format(Locale.UK, "%.2f", totalPrice) + "€");
    }

    /**
     * Lists every day between the first and last enabled date that has no departure. Duplicate
     * timestamps are dropped keeping their order, and the dates must be ascending: cal2 only moves
     * forward, so an earlier day would never be matched. The list must be non-empty; the date card
     * checks that before opening the sheet.
     */
    private ArrayList<Calendar> getDisabledDates() {
        ArrayList<Calendar> disabledDates = new ArrayList<>();

        LinkedHashSet<Long> enabledDates = new LinkedHashSet<>(itineraries.getItineraries().getEnabledDates());
        ArrayList<Long> list = new ArrayList<>();
        list.clear();
        list.addAll(enabledDates);

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);

        Calendar cal = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        // cal2 walks day by day from the first enabled date; only the dd-MM-yyyy day is compared,
        // so time of day is ignored.
        cal2.setTimeInMillis(list.get(0));

        Calendar cal3 = Calendar.getInstance();
        for (int i = 0; i < list.size(); i++) {
            cal.setTimeInMillis(list.get(i));
            if (i > 0) {
                cal3.setTimeInMillis(list.get(i - 1));
                // Repeated departures on the same day are skipped; the whole dd-MM-yyyy day is
                // compared, so the same day number in another month is not.
                if (sdf.format(cal.getTime()).equals(sdf.format(cal3.getTime()))) {
                    continue;
                }
            }

            // Example: enabled days 1st, 1st again and 4th: the 1st matches at once and cal2 moves
            // to the 2nd, the second 1st is skipped, and the 4th adds the 2nd and 3rd, giving
            // [2nd, 3rd].
            while (!sdf.format(cal.getTime()).equals(sdf.format(cal2.getTime()))) {
                // The added Calendar is kept and a clone is advanced, so each disabled entry stays
                // a distinct day.
                disabledDates.add(cal2);
                cal2 = (Calendar) cal2.clone();

                cal2.add(Calendar.DAY_OF_MONTH, 1);
            }
            // Steps past the enabled day itself, which is never added.
            cal2.add(Calendar.DAY_OF_MONTH, 1);

        }

        return disabledDates;
    }

    /**
     * Opening the sheet clears the chosen time and index even if the picker is then cancelled,
     * since a time only belongs to one date.
     */
    private void openDateSheet() {
        itineraryIndex = -1;
        textViewTime.setText(getString(R.string.select_time));

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);

        Calendar currDate = Calendar.getInstance();

        // The picker is bounded by the earliest and latest enabled timestamps, with the gap days
        // disabled inside that range.
        Calendar minDate = Calendar.getInstance();
        minDate.setTimeInMillis(Collections.min(itineraries.getItineraries().getEnabledDates()));

        Calendar maxDate = Calendar.getInstance();
        maxDate.setTimeInMillis(Collections.max(itineraries.getItineraries().getEnabledDates()));


        // Opens on the earliest enabled day, or on the previously picked day when there is one.
        currDate.setTime(minDate.getTime());

        if (selectedDate != null)
            currDate.setTime(selectedDate.getTime());

        ArrayList<Calendar> disabledDays = new ArrayList<>(getDisabledDates());
        Calendar[] disabledDays2 = new Calendar[disabledDays.size()];
        disabledDays2 = disabledDays.toArray(disabledDays2);

        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, currDate);

        datePickerDialog.setAccentColor(getContext().getResources().getColor(R.color.orange));

        datePickerDialog.setMinDate(minDate);
        datePickerDialog.setMaxDate(maxDate);

        datePickerDialog.setDisabledDays(disabledDays2);
        // Shown through the activity's framework fragment manager, unlike the time sheet, which
        // uses the support one.
        datePickerDialog.show(getActivity().getFragmentManager(), "Datepickerdialog");
    }

    /**
     * Offers the departure times of items whose departureDate string equals the selected day
     * formatted dd-MM-yyyy, so the response's dates must use that same format to match.
     */
    private void openTimeSheet() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);

        final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        final PickerFragment timePicker = new PickerFragment();

        timePicker.setTitle(getString(R.string.please_select_time));

        final ArrayList<String> choices =
                (ArrayList<String>) itineraries.getItineraries().getItems()
                        .stream()
                        .filter((itinerary) -> itinerary.getDepartureDate().equals(sdf.format(selectedDate.getTime())))
                        .map((itinerary) -> itinerary.getDepartureTime())
                        .collect(Collectors.toList());

        timePicker.setRadioButtons(choices, getContext());

        // Preselects the time already shown, if one was chosen.
        if (!textViewTime.getText().toString().equals(getString(R.string.select_time)))
            timePicker.setPositionFromString(textViewTime.getText().toString());

        timePicker.setOnEventListener(new PickerFragment.OnEventListener() {
            @Override
            public void onConfirm(int pos) {
                textViewTime.setText(choices.get(pos));

                // Runs the same date filter that built choices, so a matching item is found; when
                // two items share date and time, either one may be taken.
                Optional<ItemResponse> it = itineraries.getItineraries().getItems()
                        .stream()
                        .filter((itinerary) -> itinerary.getDepartureDate().equals(sdf.format(selectedDate.getTime())))
                        .filter((itinerary) -> itinerary.getDepartureTime().equals(choices.get(pos)))
                        .findAny();

                // The found item's id is turned back into its list position, which the activity
                // later stores.
                itineraryIndex = itinerariesCodeToIndex.get(it.get().getItineraryId());

                timePicker.dismiss();
            }
        });

        timePicker.show(fragmentManager, null);
    }

    /**
     * Hands the chosen itinerary index, both counts and the total to the activity each time the
     * fragment pauses; the total is the label's text before "€", e.g. "50.50€" gives 50.5.
     */
    @Override
    public void onPause() {
        ((BookingOnlineActivity) getActivity()).whenSaveData(
                itineraryIndex,
                Integer.parseInt(textViewBag.getText().toString()),
                Integer.parseInt(textViewSuitcase.getText().toString()),
                Double.parseDouble(textViewTotalPrice.getText().toString().split("€")[0])
        );
        super.onPause();
    }


    /**
     * Called by the date picker with a zero-based month, as Calendar uses; the time of day stays
     * the current one, which is harmless as only the dd-MM-yyyy day is compared.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.YEAR, year);

        // The time label was already cleared when the sheet opened, so a new date always needs a
        // new time.
        textViewDate.setText(sdf.format(calendar.getTime()));
        // A copy is kept so the picker's reopening and the time filter use this day.
        selectedDate = (Calendar) calendar.clone();
    }

}

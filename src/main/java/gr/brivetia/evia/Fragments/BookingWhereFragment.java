/*
 * Lets the user choose an origin, a destination and a passenger count from 0 to 10 for an online
 * booking, and keeps those choices in the hosting BookingOnlineActivity. The place list comes from
 * the activity's cached PlacesResponse, or from a RetrofitManager call whose answer is then cached
 * on the activity. placeCodeToIndex turns the place ids used in combinations into positions in
 * that list. The origin picker lists every place, while the destination picker lists only the
 * destinations of the combination whose origin is the chosen place; both open as PickerFragment
 * bottom sheets. Continue validates the labels before calling whereContinueClicked, and onPause
 * writes the indices and count back to the activity so setUpView can restore them when the view is
 * rebuilt.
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
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import gr.brivetia.evia.Activities.BookingOnlineActivity;
import gr.brivetia.evia.Models.CombinationResponse;
import gr.brivetia.evia.Models.PlaceResponse;
import gr.brivetia.evia.Models.PlacesResponse;
import gr.brivetia.evia.R;
import gr.brivetia.evia.utils.Dialogs;
import gr.brivetia.evia.utils.ManagerCompleteListener;
import gr.brivetia.evia.utils.RetrofitManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.stream.Collectors;

/**
 * Every getActivity() result is cast to BookingOnlineActivity, so this fragment must be hosted by
 * that activity.
 */
public class BookingWhereFragment extends Fragment {

    //VIEWS
    Button buttonContinue;
    CardView cardViewFrom, cardViewTo;
    ImageButton imageButtonMinus, imageButtonPlus;
    TextView textViewFrom, textViewTo, textViewPeople;

    //Places
    PlacesResponse places;
    /**
     * Maps a place id to its position in places.getPlaces(). It is filled when places arrive, from
     * the cache or from the call, and destination ids from a combination are resolved through it.
     */
    HashMap<String, Integer> placeCodeToIndex = new HashMap<>();

    //Indices of the selected origin and destination
    int fromIndex = -1;
    /**
     * Both indices are positions in places.getPlaces(), not in a picker's choice list, and -1
     * means nothing is chosen; the booking object uses the same sentinel.
     */
    int toIndex = -1;

    public BookingWhereFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_booking_where, container, false);

        //attach to xml
        attachToXml(view);
        // Runs after attachToXml because it writes to the text views that attachToXml finds.
        setUpView();

        //listener for views
        setUpListeners();

        return view;
    }

    private void attachToXml(View view) {
        cardViewFrom = view.findViewById(R.id.cardViewFrom);
        cardViewTo = view.findViewById(R.id.cardViewTo);
        imageButtonMinus = view.findViewById(R.id.imageButtonWhereMinus);
        imageButtonPlus = view.findViewById(R.id.imageButtonWherePlus);
        textViewFrom = view.findViewById(R.id.textViewFrom);
        textViewTo = view.findViewById(R.id.textViewTo);
        textViewPeople = view.findViewById(R.id.textViewWherePeople);
        buttonContinue = view.findViewById(R.id.buttonWhereContinue);
    }

    private void setUpView() {

        // When the activity has no cached places, the network call fills places later, so until
        // the answer arrives places is null. The restore branches below read places, so they need
        // the activity to already hold places whenever it holds a saved index.
        if (((BookingOnlineActivity) getActivity()).getPlaces() == null) {
            makeGetPlacesCall();
        } else {
            places = ((BookingOnlineActivity) getActivity()).getPlaces();
            //Create object for index of each place
            for (int i = 0; i < places.getPlaces().size(); i++) {
                placeCodeToIndex.put(places.getPlaces().get(i).getPlaceId(), i);
            }
        }

        if (((BookingOnlineActivity) getActivity()).getBookingObject().getOriginIndex() != -1) {
            fromIndex = ((BookingOnlineActivity) getActivity()).getBookingObject().getOriginIndex();
            // Greek ("el") uses the Greek name; any other language uses the default name.
            if(Locale.getDefault().getLanguage().equals("el"))
            {
                textViewFrom.setText(places.getPlaces().get(fromIndex).getNameEl());
            }
            else
            {
                textViewFrom.setText(places.getPlaces().get(fromIndex).getName());
            }

        }

        if (((BookingOnlineActivity) getActivity()).getBookingObject().getDestinationIndex() != -1) {
            toIndex = ((BookingOnlineActivity) getActivity()).getBookingObject().getDestinationIndex();
            if(Locale.getDefault().getLanguage().equals("el"))
            {
                textViewTo.setText(places.getPlaces().get(toIndex).getNameEl());
            }
            else
            {
                textViewTo.setText(places.getPlaces().get(toIndex).getName());
            }
        }

        // -1 means no count was saved yet.
        if (((BookingOnlineActivity) getActivity()).getBookingObject().getPeople() != -1) {

            // The minus button is greyed at zero, so when the label still reads 0 and the saved
            // count is positive, the button is darkened before the label changes to that count.
            if(Integer.parseInt(textViewPeople.getText().toString()) == 0 && ((BookingOnlineActivity) getActivity()).getBookingObject().getPeople() > 0)
            {
                imageButtonMinus.setColorFilter(ContextCompat.getColor(getContext(), R.color.text_black), android.graphics.PorterDuff.Mode.SRC_IN);
            }


            textViewPeople.setText(String.valueOf(((BookingOnlineActivity) getActivity()).getBookingObject().getPeople()));

        }
    }

    private void makeGetPlacesCall() {
        //Show dialog
        SweetAlertDialog dialog = Dialogs.loadingDialog(getContext());
        // The loading dialog stays up until the callback dismisses it.
        dialog.show();
        new RetrofitManager().getAllPlaces(new ManagerCompleteListener() {
            @Override
            public void onComplete(Object obj, int status) {
                // A step left before the answer (its activity destroyed, e.g. on rotation) has no
                // activity or dialog window any more, so the answer is dropped.
                if (!isAdded()) return;
                dialog.dismiss();
                // Only status 200 counts as success; any other status leaves places null.
                if (status == 200) {
                    // The list is cached on the activity so that a later rebuild of this view
                    // skips the call.
                    places = (PlacesResponse) obj;
                    ((BookingOnlineActivity) getActivity()).setPlaces(places);
                    //Create object for index of each place
                    for (int i = 0; i < places.getPlaces().size(); i++) {
                        placeCodeToIndex.put(places.getPlaces().get(i).getPlaceId(), i);
                    }
                }
                //Failure
                else {
                    // On failure places stays null; the origin card then shows this failure
                    // again, and the destination card needs an origin first.
                    Toast.makeText(getContext(), getString(R.string.error_call_failure), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void setUpListeners() {
        cardViewFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // places stays null after a failed call, so the tap repeats the failure.
                if (places == null)
                    Dialogs.errorDialog(getContext(), getString(R.string.error_call_failure)).show();
                else
                    openFromSheet();
            }
        });

        cardViewTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Whether an origin was chosen is judged by the label still showing the
                // placeholder text, not by fromIndex.
                if (textViewFrom.getText().toString().equals(getString(R.string.select_origin))) {
                    Dialogs.errorDialog(getContext(), getString(R.string.error_select_origin)).show();
                } else {
                    openToSheet();
                }
            }
        });

        imageButtonMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count stays between 0 and 10. The >0 check blocks going below zero; the
                // tints only show which buttons still work.
                if (Integer.parseInt(textViewPeople.getText().toString()) > 0) {

                    // Leaving 10 makes plus usable again. For example, 10 darkens plus and the
                    // label becomes 9.
                    if(Integer.parseInt(textViewPeople.getText().toString())==10)
                    {
                        imageButtonPlus.setColorFilter(ContextCompat.getColor(getContext(), R.color.text_black), android.graphics.PorterDuff.Mode.SRC_IN);
                    }

                    textViewPeople.setText(String.valueOf(Integer.parseInt(textViewPeople.getText().toString()) - 1));

                    // The count is read again after the decrement. For example, 1 becomes 0 and
                    // minus turns grey.
                    if(Integer.parseInt(textViewPeople.getText().toString()) == 0)
                    {
                        imageButtonMinus.setColorFilter(ContextCompat.getColor(getContext(), R.color.light_grey), android.graphics.PorterDuff.Mode.SRC_IN);
                    }

                }
            }
        });

        imageButtonPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both tint checks test the value before the increment. At 0 minus is darkened
                // because the count is about to become 1; at 9 plus is greyed because the new
                // value, 10, is the maximum.
                if (Integer.parseInt(textViewPeople.getText().toString()) < 10) {

                    if(Integer.parseInt(textViewPeople.getText().toString())==0)
                    {
                        imageButtonMinus.setColorFilter(ContextCompat.getColor(getContext(), R.color.text_black), android.graphics.PorterDuff.Mode.SRC_IN);
                    }

                    if(Integer.parseInt(textViewPeople.getText().toString())==9)
                    {
                        imageButtonPlus.setColorFilter(ContextCompat.getColor(getContext(), R.color.light_grey), android.graphics.PorterDuff.Mode.SRC_IN);
                    }

                    textViewPeople.setText(String.valueOf(Integer.parseInt(textViewPeople.getText().toString()) + 1));
                }
            }
        });

        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The checks run in order, and the first failure shows its own dialog.
                if (isInputValid()) {
                    //Notify BookingOnlineActivity to continue
                    ((BookingOnlineActivity) getActivity()).whereContinueClicked();
                }

            }
        });
    }

    private boolean isInputValid() {
        // Each label is compared with its placeholder string. The first match shows one error
        // dialog and returns false, so only one error is shown per tap.
        if (textViewFrom.getText().equals(getString(R.string.select_origin))) {
            Dialogs.errorDialog(getContext(), getString(R.string.error_select_origin)).show();
            return false;
        }
        if (textViewTo.getText().equals(getString(R.string.select_destination))) {
            Dialogs.errorDialog(getContext(), getString(R.string.error_select_destination)).show();
            return false;
        }
        // A zero count is rejected even when both places are set.
        if (textViewPeople.getText().equals("0")) {
            Dialogs.errorDialog(getContext(), getString(R.string.error_people)).show();
            return false;
        }

        return true;
    }

    private void openToSheet() {
        // The picker is shown with the activity's fragment manager, not a child manager of this
        // fragment.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        String lang = Locale.getDefault().getLanguage();

        //Create Object
        PickerFragment toPicker = new PickerFragment();
        toPicker.setTitle(getString(R.string.please_select_destination));
        ArrayList<String> choices = new ArrayList<>();

        //Check combinations for available destinations
        CombinationResponse combination = places.getCombinations().stream().filter(combinationResponse -> combinationResponse.getOrigin()
                .equals(places.getPlaces().get(fromIndex).getPlaceId())).findAny().orElse(null);

        if (combination != null) {

            //Choose names based on current language. If language is not greek, then select english
            if (lang.equals("el")) {
                // choices are built in the order of combination.getDestinations(), so picker
                // position i stands for destination id i. onConfirm relies on this to turn a
                // position back into a place.
                for (int i = 0; i < combination.getDestinations().size(); i++) {
                    // Each destination id is resolved through placeCodeToIndex to get its entry in
                    // the place list and then its name.
                    choices.add(places.getPlaces().get(placeCodeToIndex.get(combination.getDestinations().get(i))).getNameEl());
                }
            } else {
                for (int i = 0; i < combination.getDestinations().size(); i++) {
                    choices.add(places.getPlaces().get(placeCodeToIndex.get(combination.getDestinations().get(i))).getName());
                }
            }

            //Set destinations into radio buttons
            toPicker.setRadioButtons(choices, getContext());

            // Preselects the current destination by matching its label text against the new
            // choices; if no choice matches, nothing is checked.
            if (!textViewTo.getText().toString().equals(getString(R.string.select_destination))) {
                toPicker.setPositionFromString(textViewTo.getText().toString());
            }

            //Perform callback method when a radio button is selected
            toPicker.setOnEventListener(new PickerFragment.OnEventListener() {
                @Override
                public void onConfirm(int position) {
                    textViewTo.setText(choices.get(position));
                    // The picker position is turned back into a place-list index. For example,
                    // with destinations [B, C], position 1 gives toIndex =
                    // placeCodeToIndex.get(C).
                    toIndex = placeCodeToIndex.get(combination.getDestinations().get(position));
                    toPicker.dismiss();
                }
            });

            toPicker.show(fm, null);
        }
        //Combination not found
        else {
            // Shown when the chosen origin has no combination, so no destination list can be
            // built.
            SweetAlertDialog dialog = Dialogs.warningDialog(getContext(), "There are no destinations to the origin you selected");
            dialog.setConfirmButton(R.string.ok, new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    // Dismisses only the warning; the destination stays as it was.
                    sweetAlertDialog.dismissWithAnimation();
                }
            });

            dialog.show();
        }
    }

    private void openFromSheet() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        String lang = Locale.getDefault().getLanguage();

        //Create Object
        PickerFragment fromPicker = new PickerFragment();
        fromPicker.setTitle(getString(R.string.please_select_origin));

        ArrayList<String> choices;

        //Choose names based on current language. If language is not greek, then select english
        if (lang.equals("el")) {
            // The cast relies on Collectors.toList() producing an ArrayList.
            choices = (ArrayList<String>) places.getPlaces().stream().map(placeResponse -> placeResponse.getNameEl()).collect(Collectors.toList());
        } else {
            // These choices keep the order of places.getPlaces(), so a picker position is also a
            // place-list index.
            choices = (ArrayList<String>) places.getPlaces().stream().map(placeResponse -> placeResponse.getName()).collect(Collectors.toList());
        }

        //Set origins into radio buttons
        fromPicker.setRadioButtons(choices, getContext());

        // Preselects the current origin by its label text.
        if (!textViewFrom.getText().toString().equals(getString(R.string.select_origin))) {
            fromPicker.setPositionFromString(textViewFrom.getText().toString());
        }

        //Perform callback method when a radio button is selected
        fromPicker.setOnEventListener(new PickerFragment.OnEventListener() {
            @Override
            public void onConfirm(int position) {
                textViewFrom.setText(choices.get(position));
                // A new origin may not reach the old destination, so the destination is reset:
                // its label to the placeholder, toIndex to none.
                textViewTo.setText(R.string.select_destination);
                toIndex = -1;
                // Valid only because the origin picker lists every place in list order.
                fromIndex = position;
                fromPicker.dismiss();
            }
        });

        // The origin card only reaches this method when places is not null.
        fromPicker.show(fm, null);
    }

    @Override
    public void onPause() {
        ((BookingOnlineActivity) getActivity()).whereSaveData(fromIndex, toIndex, Integer.parseInt(textViewPeople.getText().toString()));
        super.onPause();
    }
}

/*
 * Collects a contact phone number, an email address and one details entry per passenger, then
 * creates the reservation through RetrofitManager. When that call succeeds, the fragment starts
 * PaymentActivity for a result and shows the payment outcome. The number of passenger entries
 * follows the people count stored in the activity's booking object, and PeopleInfoAdapter shows
 * and supplies them. Data goes back to the activity through whoSaveData both before the
 * reservation call and in onPause, so returning to this step restores the email and matching
 * passengers.
 */
package gr.brivetia.evia.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.hbb20.CountryCodePicker;

import gr.brivetia.evia.Activities.BookingOnlineActivity;
import gr.brivetia.evia.Activities.PaymentActivity;
import gr.brivetia.evia.Adapters.PeopleInfoAdapter;
import gr.brivetia.evia.Models.PersonRequest;
import gr.brivetia.evia.Models.ReservationResponse;
import gr.brivetia.evia.R;
import gr.brivetia.evia.utils.Dialogs;
import gr.brivetia.evia.utils.ManagerCompleteListener;
import gr.brivetia.evia.utils.MiscUtils;
import gr.brivetia.evia.utils.RetrofitManager;

import java.util.ArrayList;

/**
 * Every getActivity() result is cast to BookingOnlineActivity, so this fragment must be hosted by
 * that activity.
 */
public class BookingWhoFragment extends Fragment {

    //VIEWS
    EditText editTextMobile,editTextEmail,editTextName;
    CountryCodePicker countryCodePicker;
    RecyclerView recyclerPeople;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager layoutManager;
    Button buttonWhoContinue;

    //PERSON REQUEST--
    ArrayList<PersonRequest> peopleInfo;

    public BookingWhoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_booking_who, container, false);
        editTextMobile = view.findViewById(R.id.editTextWhoMobile);
        editTextEmail = view.findViewById(R.id.editTextWhoEmail);
        recyclerPeople = view.findViewById(R.id.recyclerPeople);
        buttonWhoContinue = view.findViewById(R.id.buttonWhoContinue);
        countryCodePicker = view.findViewById(R.id.countryCodePicker);

        //Set up view and listeners
        setUpView();
        setUpListeners(view);
        return view;
    }

    private void setUpView() {

        // Ties the phone field to the country code picker, so getFullNumberWithPlus and
        // isValidFullNumber work on the number typed there.
        countryCodePicker.registerCarrierNumberEditText(editTextMobile);

        //Set email
        if(((BookingOnlineActivity)getActivity()).getBookingObject().getEmail() != null && !((BookingOnlineActivity)getActivity()).getBookingObject().getEmail().isEmpty()){
            // A saved email is restored, but the phone field always starts empty.
            editTextEmail.setText(((BookingOnlineActivity)getActivity()).getBookingObject().getEmail());
        }

        //If passengers are already saved for the current number of people
        if(((BookingOnlineActivity)getActivity()).getBookingObject().getPassengers() != null && ((BookingOnlineActivity)getActivity()).getBookingObject().getPassengers().size() == ((BookingOnlineActivity)getActivity()).getBookingObject().getPeople()){
            // Saved passengers are reused, in a new list, only when their number equals the
            // current people count. For example, if the count changed from 2 to 3, three blank
            // entries are built instead.
            peopleInfo = new ArrayList<>(((BookingOnlineActivity)getActivity()).getBookingObject().getPassengers());
        }
        //Need new PersonRequest list
        else{
            // Each new entry starts with empty first name, last name and passport id; with people
            // 0 the list is empty.
            peopleInfo = new ArrayList<>();
            for (int i = 0; i < ((BookingOnlineActivity)getActivity()).getBookingObject().getPeople(); i++) {
                PersonRequest person = new PersonRequest();
                person.setFirstName("");
                person.setLastName("");
                person.setPassportId("");
                peopleInfo.add(person);
            }
        }

        //Set up recycler view
        recyclerPeople.setNestedScrollingEnabled(false);
        // A vertical linear list shows one row per passenger.
        layoutManager = new LinearLayoutManager(getContext());
        recyclerPeople.setLayoutManager(layoutManager);
        mAdapter = new PeopleInfoAdapter(peopleInfo);
        recyclerPeople.setAdapter(mAdapter);
    }

    private void setUpListeners(View view) {
        buttonWhoContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The reservation call is made only when every field passes.
                if (isInputValid()) {

                    makeCreateReservationCall();
                }
            }
        });
    }

    private void makeCreateReservationCall() {
        //First save data
        ((BookingOnlineActivity)getActivity()).whoSaveData(countryCodePicker.getFullNumberWithPlus(),editTextEmail.getText().toString(),((PeopleInfoAdapter)mAdapter).getPeopleDetails());

        //Show dialog
        SweetAlertDialog dialog = Dialogs.loadingDialog(getContext());
        // The save above must come first, because getReservationObjectFromBooking builds the
        // request from the booking object it updates.
        dialog.show();

        //Make an api call to create reservation
        new RetrofitManager().createReservation(((BookingOnlineActivity)getActivity()).getReservationObjectFromBooking(), new ManagerCompleteListener() {
            @Override
            public void onComplete(Object obj, int status) {
                // A step left before the answer (its activity destroyed, e.g. on rotation) has no
                // activity or dialog window any more, so the answer is dropped.
                if (!isAdded()) return;
                // The loading dialog stays up until this callback runs, so it is dismissed before
                // either branch.
                dialog.dismiss();
                //Successful
                if (status == 200) {
                    ReservationResponse reservationResponse = (ReservationResponse) obj;

                    //Start payment activity, send data for payment
                    Intent paymentIntent = new Intent(getContext(), PaymentActivity.class);
                    // The amount is the booking's total price as a string, and the email is the
                    // one just saved. Request code 1 is the value onActivityResult checks.
                    paymentIntent.putExtra("amount",String.valueOf(((BookingOnlineActivity)getActivity()).getBookingObject().getTotalPrice()));
                    paymentIntent.putExtra("email",((BookingOnlineActivity)getActivity()).getBookingObject().getEmail());
                    paymentIntent.putExtra("reservationId",reservationResponse.getReservation().getReservationId());
                    startActivityForResult(paymentIntent, 1);

                }
                //Failure
                else {
                    // On failure nothing is reset, so the user can tap continue again.
                    Toast.makeText(getContext(), getString(R.string.error_call_failure), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private boolean isInputValid() {
        // Checks run in order: phone present, phone valid for the picked country, email present,
        // email matching MiscUtils.pattern, then the adapter's passenger check. The first failure
        // shows its dialog and returns false.
        if (editTextMobile.getText().toString().isEmpty()) {
            Dialogs.errorDialog(getContext(), getString(R.string.error_empty_phone)).show();
            return false;
        } else if (!countryCodePicker.isValidFullNumber()) {
            Dialogs.errorDialog(getContext(), getString(R.string.error_invalid_phone)).show();
            return false;
        } else if (editTextEmail.getText().toString().isEmpty()) {
            Dialogs.errorDialog(getContext(), getString(R.string.error_empty_email)).show();
            return false;
        } else if (!MiscUtils.pattern.matcher(editTextEmail.getText().toString()).matches()) {
            Dialogs.errorDialog(getContext(), getString(R.string.error_invalid_email)).show();
            return false;
        } else if (!((PeopleInfoAdapter) mAdapter).isPassengerInfoValid()) {
            Dialogs.errorDialog(getContext(), getString(R.string.error_invalid_passengers_info)).show();
            return false;
        }
        return true;
    }

    @Override
    public void onPause() {


        // An empty phone field is saved as an empty string instead of the picker's full number.
        String mobileNumber = "";
        if(!editTextMobile.getText().toString().isEmpty()) {
            mobileNumber = countryCodePicker.getFullNumberWithPlus();
        }

        ((BookingOnlineActivity)getActivity()).whoSaveData(mobileNumber,editTextEmail.getText().toString(),((PeopleInfoAdapter)mAdapter).getPeopleDetails());
        // Saving on pause keeps the edits when the user leaves this step, even without continuing.
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the payment started above. RESULT_OK shows a success dialog whose
        // confirm button finishes the activity; RESULT_CANCELED shows an error; any other code
        // does nothing.
        if(requestCode == 1){
            if(resultCode == Activity.RESULT_OK){
                SweetAlertDialog dialog = new SweetAlertDialog(getContext(),SweetAlertDialog.SUCCESS_TYPE);
                dialog.setConfirmButton(R.string.ok, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        getActivity().finish();
                    }
                }).setContentText(getString(R.string.success_payment)).show();
            }
            else if(resultCode == Activity.RESULT_CANCELED){
                Dialogs.errorDialog(getContext(), getString(R.string.error_payment)).show();
            }
        }
    }
}

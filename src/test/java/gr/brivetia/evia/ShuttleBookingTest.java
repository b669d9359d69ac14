/*
 * Books shuttle trips through BookingOnlineActivity against the shuttle API that StubServer
 * serves, walking the where, when and who steps by clicking views and reading the SweetAlertDialog
 * titles that the checks raise. The helpers share a static ActivityController in screen, set by
 * where() and used by tests that recreate or destroy the activity. Payment is followed by building
 * PaymentActivity from the intent the booking starts for a result, driving its WebViewClient, and
 * handing the result back with receiveResult. The failure tests point Configuration.shuttleApi at
 * a closed port and restore it in a finally block.
 */
package gr.brivetia.evia;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static gr.brivetia.evia.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import gr.brivetia.evia.Activities.BookingOnlineActivity;
import gr.brivetia.evia.Activities.PaymentActivity;
import gr.brivetia.evia.Fragments.PickerFragment;
import gr.brivetia.evia.utils.Configuration;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Booking a shuttle trip against the shuttle API stand-in: the three steps, their checks, the price, the payment. */
@RunWith(RobolectricTestRunner.class)
public class ShuttleBookingTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    static String dialogTitle() {
        // The latest dialog must be a SweetAlertDialog; any other dialog type throws
        // ClassCastException.
        return ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText();
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idling the main looper runs anything the click posted to the main thread before the next
        // step looks at the screen.
        shadowOf(getMainLooper()).idle();
    }

    static String text(BookingOnlineActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void check(BookingOnlineActivity a, int button, int message) {
        click(a.getWindow().getDecorView(), button);
        // The step's check must answer with a dialog titled with the given string resource.
        assertEquals(a.getString(message), dialogTitle());
    }

    /** Taps the choice with this text (null: the first) in the open picker. */
    static void pick(BookingOnlineActivity a, String choice) {
        PickerFragment picker = null;
        // The loop keeps the last PickerFragment found; with none open, picker stays null and
        // getView throws NullPointerException.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof PickerFragment) picker = (PickerFragment) f;
        }
        RadioGroup group = picker.getView().findViewById(R.id.radioGroupPicker);
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            // A null choice clicks only the first button; otherwise each button whose text equals
            // the choice is clicked.
            if (choice == null ? i == 0 : button.getText().toString().equals(choice)) button.performClick();
        }
        shadowOf(getMainLooper()).idle();
    }

    /** The booking screen that where() started. */
    static ActivityController<BookingOnlineActivity> screen;

    /** The where step, as far as it is answered (null: left out). */
    static BookingOnlineActivity where(String from, String to, int people) throws Exception {
        // Each call replaces the shared screen, so later recreate or destroy calls act on the
        // newest one.
        screen = Robolectric.buildActivity(BookingOnlineActivity.class).setup();
        BookingOnlineActivity a = screen.get();
        // The origin and destination pickers need the places loaded from the API first.
        waitFor(() -> a.getPlaces() != null);
        View v = a.getWindow().getDecorView();
        if (from != null) {
            click(v, R.id.cardViewFrom);
            pick(a, from);
        }
        if (to != null) {
            click(v, R.id.cardViewTo);
            pick(a, to);
        }
        // Each plus click adds one passenger; zero leaves the count unset for the check tests.
        for (int i = 0; i < people; i++) click(v, R.id.imageButtonWherePlus);
        return a;
    }

    static void toWhen(BookingOnlineActivity a) throws Exception {
        click(a.getWindow().getDecorView(), R.id.buttonWhereContinue);
        // Continuing requests the itineraries; the when step is ready once they arrive.
        waitFor(() -> a.getItineraries() != null);
    }

    static DatePickerDialog openDates(BookingOnlineActivity a) {
        click(a.getWindow().getDecorView(), R.id.cardViewDate);
        // The date picker is a framework fragment, so it is found through getFragmentManager(),
        // not the support one, under the tag "Datepickerdialog".
        return (DatePickerDialog) a.getFragmentManager().findFragmentByTag("Datepickerdialog");
    }

    /** Picks the first enabled day in the date picker, then its first time. */
    static void pickDateAndTime(BookingOnlineActivity a) {
        DatePickerDialog dates = openDates(a);
        Calendar first = dates.getMinDate();
        // getMinDate() is the first selectable day, so selecting it and pressing OK picks the
        // earliest date; the time card then opens the picker and its first choice is taken.
        dates.onDayOfMonthSelected(first.get(Calendar.YEAR), first.get(Calendar.MONTH), first.get(Calendar.DAY_OF_MONTH));
        click(dates.getView(), com.wdullaer.materialdatetimepicker.R.id.mdtp_ok);
        click(a.getWindow().getDecorView(), R.id.cardViewTime);
        pick(a, null);
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Fills one row per passenger: first name, last name, id. */
    static void passengers(BookingOnlineActivity a, String... fields) {
        // Only rows the RecyclerView has laid out as children are filled, one per passenger.
        RecyclerView rows = a.findViewById(R.id.recyclerPeople);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            type(row, R.id.editTextFirstName, fields[0]);
            type(row, R.id.editTextLastName, fields[1]);
            // The row index is appended so the ids differ: with "AK12345" the rows get AK123450
            // and AK123451.
            type(row, R.id.editTextId, fields[2] + i);
        }
    }

    /** Fills the who step with a valid mobile, e-mail and passengers. */
    static void answerWho(BookingOnlineActivity a) {
        View v = a.getWindow().getDecorView();
        // A ten-digit mobile and an e-mail with a dotted domain, forms the checks test shows the
        // who step accepts.
        type(v, R.id.editTextWhoMobile, "6912345678");
        type(v, R.id.editTextWhoEmail, "maria@example.com");
        passengers(a, "Maria", "Papadopoulou", "AK12345");
    }

    @Test
    public void bookingForTwoWithBagsReachesPaymentAndShowsItsAnswer() throws Exception {
        BookingOnlineActivity a = where("Athens Airport", "Chalkida", 2);
        toWhen(a);
        pickDateAndTime(a);
        View v = a.getWindow().getDecorView();
        click(v, R.id.imageButtonWhenBagPlus);
        click(v, R.id.imageButtonWhenSuitcasePlus);
        // Two tickets, one bag at 3.00€ and one suitcase at 5.00€ total 44.00€, so a ticket to
        // Chalkida costs 18.00€ (2 × 18 + 3 + 5 = 44).
        assertEquals("44.00€", text(a, R.id.textViewWhenTotalPrice));
        click(v, R.id.buttonWhenContinue);

        answerWho(a);
        click(v, R.id.buttonWhoContinue);
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
        // The amount reaches payment as a string with one decimal.
        assertEquals("44.0", sent.intent.getStringExtra("amount"));

        // The stand-in's billing answers unpaid: the page goes to payment/failed and the error shows.
        assertEquals(RESULT_CANCELED, pay(sent.intent, false));
        // receiveResult hands the payment result back to the booking screen, whose handler then
        // shows the payment error.
        shadowOf(a).receiveResult(sent.intent, RESULT_CANCELED, new Intent());
        assertEquals(a.getString(R.string.error_payment), dialogTitle());

        // Tried again, and paid (only this test says so): the success dialog's OK ends the booking.
        click(v, R.id.buttonWhoContinue);
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent again = shadowOf(a).getNextStartedActivityForResult().intent;
        // Each try makes a new reservation, so the second intent carries a different
        // reservationId.
        assertTrue(!again.getStringExtra("reservationId").equals(sent.intent.getStringExtra("reservationId")));
        assertEquals(RESULT_OK, pay(again, true));
        shadowOf(a).receiveResult(again, RESULT_OK, new Intent());
        SweetAlertDialog success = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.success_payment), success.getContentText());
        // Confirming the success dialog finishes the booking screen.
        success.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        assertTrue(a.isFinishing());
    }

    /** Opens the payment screen as the booking does and follows its checkout page as the WebView would, or lands on payment/successful when paid. */
    static int pay(Intent intent, boolean paid) throws Exception {
        // The payment screen loads into its WebView the checkout URL carrying amount, email and a
        // reservation id starting with EV.
        PaymentActivity p = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        WebView web = p.findViewById(R.id.webViewPayment);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(Configuration.shuttleApi + "payment/checkout?amount=44.0&email=maria@example.com&reservationId=EV"));
        String next = Configuration.shuttleApi + "payment/successful";
        if (!paid) {
            // Redirects are turned off so the checkout's Location header is read, not followed;
            // new URL(base, Location) resolves a relative path against the checkout URL.
            HttpURLConnection checkout = (HttpURLConnection) new URL(url).openConnection();
            checkout.setInstanceFollowRedirects(false);
            next = new URL(new URL(url), checkout.getHeaderField("Location")).toString();
        }
        // Only onPageStarted is called, with the page the WebView would go to next; from that URL
        // the client sets the result and finishes the payment screen.
        shadowOf(web).getWebViewClient().onPageStarted(web, next, null);
        assertTrue(p.isFinishing());
        return shadowOf(p).getResultCode();
    }

    @Test
    public void eachStepChecksItsAnswersAndBackGoesOneStep() throws Exception {
        // Nothing is answered, so each check below meets the first missing answer in order.
        BookingOnlineActivity a = where(null, null, 0);
        View v = a.getWindow().getDecorView();
        check(a, R.id.buttonWhereContinue, R.string.error_select_origin);
        // The destination card refuses to open before an origin is chosen.
        check(a, R.id.cardViewTo, R.string.error_select_origin);
        click(v, R.id.cardViewFrom);
        pick(a, "Athens Airport");
        check(a, R.id.buttonWhereContinue, R.string.error_select_destination);
        click(v, R.id.cardViewTo);
        pick(a, "Eretria");
        check(a, R.id.buttonWhereContinue, R.string.error_people);
        click(v, R.id.imageButtonWherePlus);
        toWhen(a);

        check(a, R.id.buttonWhenContinue, R.string.error_select_date);
        // The time card likewise needs a date first.
        check(a, R.id.cardViewTime, R.string.error_select_date);
        DatePickerDialog dates = openDates(a);
        Calendar first = dates.getMinDate();
        dates.onDayOfMonthSelected(first.get(Calendar.YEAR), first.get(Calendar.MONTH), first.get(Calendar.DAY_OF_MONTH));
        click(dates.getView(), com.wdullaer.materialdatetimepicker.R.id.mdtp_ok);
        check(a, R.id.buttonWhenContinue, R.string.error_select_time);
        click(v, R.id.cardViewTime);
        pick(a, null);
        click(v, R.id.buttonWhenContinue);

        check(a, R.id.buttonWhoContinue, R.string.error_empty_phone);
        type(v, R.id.editTextWhoMobile, "12345");
        check(a, R.id.buttonWhoContinue, R.string.error_invalid_phone);
        // An international number with spaces passes, as the next error concerns the e-mail.
        type(v, R.id.editTextWhoMobile, "+44 7911 123456");
        check(a, R.id.buttonWhoContinue, R.string.error_empty_email);
        type(v, R.id.editTextWhoEmail, "maria@example");
        check(a, R.id.buttonWhoContinue, R.string.error_invalid_email);
        type(v, R.id.editTextWhoEmail, "maria@example.com");
        // An empty last name and short ids such as AK0 give the passengers error.
        passengers(a, "Maria", "", "AK");
        check(a, R.id.buttonWhoContinue, R.string.error_invalid_passengers_info);

        // Clearing itineraries lets the wait below see them loaded again when back returns to the
        // when step.
        a.setItineraries(null);
        a.onBackPressed();
        waitFor(() -> a.getItineraries() != null);
        // Back from who to when resets the date to its prompt.
        assertEquals(a.getString(R.string.select_date), text(a, R.id.textViewDate));
        a.onBackPressed();
        shadowOf(getMainLooper()).idle();
        // Back to where keeps the destination and the passenger count.
        assertEquals("Eretria", text(a, R.id.textViewTo));
        assertEquals("1", text(a, R.id.textViewWherePeople));
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void priceIsTicketsPlusThreePerBagAndFivePerSuitcase() throws Exception {
        BookingOnlineActivity a = where("Athens Airport", "Eretria", 3);
        toWhen(a);
        View v = a.getWindow().getDecorView();
        // Three tickets at 66.00€ make 22.00€ each from Athens Airport to Eretria.
        assertEquals("x3", text(a, R.id.textViewWhenTicketsQuantity));
        assertEquals("66.00€", text(a, R.id.textViewWhenTicketsPrice));
        click(v, R.id.imageButtonWhenBagPlus);
        click(v, R.id.imageButtonWhenBagPlus);
        // Two bags are 2 × 3 = 6.00€; six suitcase taps come to 25.00€, five suitcases' worth at
        // 5.00€, for 66 + 6 + 25 = 97.00€.
        for (int i = 0; i < 6; i++) click(v, R.id.imageButtonWhenSuitcasePlus);
        assertEquals("6.00€", text(a, R.id.textViewWhenBagPrice));
        assertEquals("25.00€", text(a, R.id.textViewWhenSuitcasePrice));
        assertEquals("97.00€", text(a, R.id.textViewWhenTotalPrice));
        click(v, R.id.imageButtonWhenBagMinus);
        click(v, R.id.imageButtonWhenBagMinus);
        // With no bags the bag row hides and the total drops by 6 to 91.00€.
        assertEquals(View.GONE, a.findViewById(R.id.bagLayout).getVisibility());
        assertEquals("91.00€", text(a, R.id.textViewWhenTotalPrice));
    }

    @Test
    public void daysWithoutDeparturesAreDisabled() throws Exception {
        // Athens Airport to Eretria runs on Mondays, Wednesdays and Fridays (stubs/data/shuttle).
        BookingOnlineActivity a = where("Athens Airport", "Eretria", 1);
        toWhen(a);
        DatePickerDialog dates = openDates(a);
        // A clone is stepped a day at a time from the first to the last selectable day, both
        // included.
        Calendar day = (Calendar) dates.getMinDate().clone();
        int enabled = 0;
        while (!day.after(dates.getMaxDate())) {
            int weekday = day.get(Calendar.DAY_OF_WEEK);
            boolean runs = weekday == Calendar.MONDAY || weekday == Calendar.WEDNESDAY || weekday == Calendar.FRIDAY;
            // A day must be out of range exactly when no departure runs on its weekday.
            assertEquals(day.getTime().toString(), !runs,
                    dates.isOutOfRange(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)));
            enabled += runs ? 1 : 0;
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Eight running days at three a week need a range of more than two weeks.
        assertTrue(enabled >= 8);
    }

    /**
     * A step that may throw checked exceptions, which Runnable cannot.
     */
    interface Step { void run() throws Exception; }

    /** Runs the step with the shuttle API unreachable (a closed port) until the failure shows. */
    static void unreachable(Step step) throws Exception {
        String api = Configuration.shuttleApi;
        // Nothing listens on loopback port 1, so every call to the API fails to connect.
        Configuration.shuttleApi = "http://127.0.0.1:1/shuttle/";
        try {
            step.run();
            // The failure shows as a toast; the wait ends once any toast has been shown.
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            // The API address is put back even if the step or the wait throws, so later tests
            // reach the server.
            Configuration.shuttleApi = api;
        }
    }

    @Test
    public void failedPlacesThenOriginCardSaysSo() throws Exception {
        // The screen is built while places cannot load, so tapping the origin card reports the
        // call failure.
        unreachable(() -> screen = Robolectric.buildActivity(BookingOnlineActivity.class).setup());
        check(screen.get(), R.id.cardViewFrom, R.string.error_call_failure);
    }

    /** The when step after its departures could not be had. */
    static BookingOnlineActivity whenFailed() throws Exception {
        BookingOnlineActivity a = where("Athens Airport", "Chalkida", 1);
        // The where step is answered with the API reachable; only continuing, which requests
        // departures, runs against the closed port.
        unreachable(() -> click(a.getWindow().getDecorView(), R.id.buttonWhereContinue));
        return a;
    }

    @Test
    public void failedItinerariesThenDateCardSaysSo() throws Exception {
        check(whenFailed(), R.id.cardViewDate, R.string.error_call_failure);
    }

    @Test
    public void failedItinerariesThenBagsAreStillPriced() throws Exception {
        BookingOnlineActivity a = whenFailed();
        click(a.getWindow().getDecorView(), R.id.imageButtonWhenBagPlus);
        // Without itineraries no ticket price counts, so one bag alone makes the 3.00€ total.
        assertEquals("3.00€", text(a, R.id.textViewWhenTotalPrice));
    }

    @Test
    public void openPickerClosesWhenTheScreenIsRecreated() throws Exception {
        where(null, null, 0);
        click(screen.get().getWindow().getDecorView(), R.id.cardViewFrom);
        // recreate() rebuilds the screen with the origin picker open; no PickerFragment may come
        // back on the new one.
        screen.recreate();
        shadowOf(getMainLooper()).idle();
        for (Fragment f : screen.get().getSupportFragmentManager().getFragments()) assertTrue(!(f instanceof PickerFragment));
    }

    @Test
    public void placesArrivingAfterRotationAreForTheNewScreen() throws Exception {
        // Started only, so the places are still on their way when the screen is rotated.
        screen = Robolectric.buildActivity(BookingOnlineActivity.class).create().start();
        screen.recreate();
        waitFor(() -> screen.get().getPlaces() != null);
    }

    @Test
    public void departuresArrivingAfterTheScreenClosedAreDropped() throws Exception {
        BookingOnlineActivity a = where("Athens Airport", "Chalkida", 1);
        // Clicking without idling leaves the departures answer outstanding; pending fragment
        // changes run, then the screen is destroyed, and the next where() idles while the late
        // answer arrives.
        a.findViewById(R.id.buttonWhereContinue).performClick();
        a.getSupportFragmentManager().executePendingTransactions();
        screen.pause().stop().destroy();
        where(null, null, 0);
    }

    @Test
    public void reservationArrivingAfterRotationIsDropped() throws Exception {
        BookingOnlineActivity a = where("Athens Airport", "Chalkida", 1);
        toWhen(a);
        pickDateAndTime(a);
        View v = a.getWindow().getDecorView();
        click(v, R.id.buttonWhenContinue);
        answerWho(a);
        // Clicking without idling leaves the reservation call outstanding across the rotation; the
        // new screen must still load its places.
        v.findViewById(R.id.buttonWhoContinue).performClick();
        screen.recreate();
        waitFor(() -> screen.get().getPlaces() != null);
    }
}

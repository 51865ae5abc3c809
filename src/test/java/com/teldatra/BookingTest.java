/*
 * Robolectric tests for booking a doctor, nurse or physiotherapist at home; all three share the
 * DoctorAtHome form. start() signs in and builds Perspective, open() reaches the form from a home
 * tile or a drawer item, and fill() enters zip, date and time through the platform pickers.
 * submit() clicks submit and turns whatever comes back into one string: a validation toast, the
 * price dialog's message, or the free time slots one per line. The last test goes on to pay
 * through ConfirmAddressForServices and Checkout, then checks the server's booking record and that
 * the booked slot is no longer offered.
 */
package com.teldatra;

import static com.teldatra.TestSupport.text;
import static com.teldatra.TestSupport.idle;
import static com.teldatra.TestSupport.SERVER;
import static com.teldatra.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.razorpay.Checkout;
import com.teldatra.base.ApiIHandler;
import com.teldatra.base.ApiUrls;
import com.teldatra.base.RetrofitClient;
import com.teldatra.fragments.ConfirmAddressForServices;
import com.teldatra.fragments.DoctorAtHome;
import com.teldatra.models.RegisterResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    /**
     * Set by start(); every helper that opens a form reads it.
     */
    private Perspective perspective;

    private RegisterResponse start() throws Exception {
        RegisterResponse user = TestSupport.signIn();
        perspective = Robolectric.buildActivity(Perspective.class).setup().get();
        TestSupport.waitForReply();
        return user;
    }

    /**
     * Home tiles are views, but drawer entries are menu items, not views, so a null findViewById
     * means the id is a drawer item. Either way the DoctorAtHome view is returned, so every
     * service is expected under that one tag.
     */
    private View open(int tileOrDrawerItem) {
        View tile = perspective.findViewById(tileOrDrawerItem);
        if (tile != null) {
            tile.performClick();
        } else {
            NavigationView nav = (NavigationView) perspective.findViewById(R.id.nav_view);
            perspective.onNavigationItemSelected(nav.getMenu().findItem(tileOrDrawerItem));
        }
        idle();
        return perspective.getSupportFragmentManager().findFragmentByTag(DoctorAtHome.TAG).getView();
    }

    /**
     * Each row is built with a null convertView and cast to TextView, so the adapter's row views
     * must be TextViews themselves, for both the spinner and the slot list.
     */
    private static List<String> rows(AdapterView<?> view) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            rows.add(((TextView) view.getAdapter().getView(i, null, view)).getText().toString());
        }
        return rows;
    }

    /**
     * The categories arrive in a reply, and the spinner has no adapter until then.
     */
    private static List<String> categories(View form) throws Exception {
        final Spinner spinner = (Spinner) form.findViewById(R.id.spin_cat);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return spinner.getAdapter() != null;
            }
        });
        return rows(spinner);
    }

    /** Types the zip code and picks 2031-08-day, hour:minute in the pickers. */
    private static void fill(View form, String zip, int day, int hour, int minute) {
        ((EditText) form.findViewById(R.id.edit_zipcode)).setText(zip);
        form.findViewById(R.id.txt_select_date).performClick();
        idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 7 is August; with day 5 the form shows
        // "05-08-2031".
        date.updateDate(2031, 7, day);
        // The positive button delivers the picked date to the form's listener.
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        form.findViewById(R.id.txt_select_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The hour is on the 24-hour clock: 12 and 5 show as "12:05 PM", and 15 and 0 as a 3 PM
        // slot.
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Waits until the click has produced something: any toast, or a latest dialog that is showing
     * and is not the ProgressDialog shown while waiting. && binds tighter than ||, so a toast
     * alone ends the wait. Callers reset toasts first so an older toast cannot end it.
     */
    private static Dialog reply() throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return ShadowToast.getTextOfLatestToast() != null || d.isShowing() && !(d instanceof ProgressDialog);
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Submits; returns the toast, the price dialog's message or the free time slots, one a line. */
    private static String submit(View form) throws Exception {
        // Without the reset, a toast from an earlier submit would be returned as this one's
        // result.
        ShadowToast.reset();
        form.findViewById(R.id.btn_submit).performClick();
        Dialog d = reply();
        // A toast takes precedence over any dialog that is also open.
        if (ShadowToast.getTextOfLatestToast() != null) {
            return ShadowToast.getTextOfLatestToast();
        }
        // Only the slot dialog holds list_time_slot; the price dialog does not, so its text is
        // read from the message view of its window.
        ListView slots = (ListView) d.findViewById(R.id.list_time_slot);
        return slots == null ? text(d.getWindow().getDecorView(), android.R.id.message) : TextUtils.join("\n", rows(slots));
    }

    @Test
    public void doctorTileShowsCategoriesAndPickedTimeThenThePrice() throws Exception {
        start();
        View form = open(R.id.layout_doc);
        assertEquals("Book a Doctor", perspective.getTitle().toString());
        assertEquals(View.VISIBLE, form.findViewById(R.id.txt_note).getVisibility());
        assertEquals(Arrays.asList("General Physician", "Paediatrician", "Dermatologist"), categories(form));
        ((Spinner) form.findViewById(R.id.spin_cat)).setSelection(1);

        // 5 August 2031 at 12:05; noon shows as PM.
        fill(form, "110001", 5, 12, 5);
        assertEquals("05-08-2031", text(form, R.id.txt_select_date));
        assertEquals("12:05 PM", text(form, R.id.txt_select_time));
        assertEquals("Facility is available at price of Rs. 500", submit(form));
    }

    @Test
    public void nurseAndPhysioFromTheDrawer() throws Exception {
        start();
        View nurse = open(R.id.nav_nurse_hom);
        assertEquals("Book a Nurse", perspective.getTitle().toString());
        assertEquals(Arrays.asList("Injection and Dressing", "Elderly Care", "Post-operative Care"), categories(nurse));

        // Opening another service replaces the form; the physiotherapist form hides the category
        // row.
        View physio = open(R.id.nav_physo_home);
        assertEquals("Book a Physiotherapist", perspective.getTitle().toString());
        assertEquals(View.GONE, physio.findViewById(R.id.layout_spin).getVisibility());
        fill(physio, "400001", 16, 15, 0);
        assertEquals("Facility is available at price of Rs. 400", submit(physio));
    }

    @Test
    public void submitChecksFieldsThenOffersFreeSlotsOrTheServersError() throws Exception {
        start();
        View form = open(R.id.layout_physo);
        // With nothing filled in, the zip is checked first.
        assertEquals("Please enter zip code", submit(form));
        ((EditText) form.findViewById(R.id.edit_zipcode)).setText("560001");
        assertEquals("Please select date.", submit(form));
        ((TextView) form.findViewById(R.id.txt_select_date)).setText("17-8-2031");
        assertEquals("Please select time.", submit(form));

        // At 20:00 the reply is a list of free slots instead of a price.
        fill(form, "560001", 17, 20, 0);
        List<String> slots = Arrays.asList(submit(form).split("\n"));
        assertEquals(9, slots.size());
        for (String slot : slots) {
            // Each slot reads "start - end", and the two ends must differ.
            String[] ends = slot.split(" - ");
            assertNotEquals(slot, ends[0], ends[1]);
        }
        // The slot dialog is dismissed, otherwise reply() would still see it showing after the
        // next submit.
        ShadowDialog.getLatestDialog().dismiss();

        fill(form, "999999", 17, 10, 0);
        // For this zip the server's error text is shown as a toast.
        assertEquals("Sorry, we do not serve this zip code yet.", submit(form));
    }

    @Test
    public void aServerThatNeverAnswersClosesTheWaitDialog() throws Exception {
        start();
        View form = open(R.id.layout_physo);
        fill(form, "400001", 16, 15, 0);
        // Only the first base address goes to a server that never answers; the form is filled
        // beforehand against the working server.
        TestSupport.pointAt(TestSupport.silentServer(), SERVER.baseUrl());
        try {
            form.findViewById(R.id.btn_submit).performClick();
            // No assertion: the test passes when this wait returns without throwing.
            TestSupport.waitForReply();
        } finally {
            TestSupport.pointAt(SERVER.baseUrl(), SERVER.baseUrl());
        }
    }

    @Test
    public void payingBooksTheServiceAndTakesThatTime() throws Exception {
        RegisterResponse user = start();
        // A primary address is seeded so the confirm page has one to tap; the API takes city, zip,
        // state in that order.
        RetrofitClient.getRetrofit().create(ApiIHandler.class).getNewAddress(user.loginId, "12 Lake Road", "Flat 3",
                "Chennai", "600001", "Tamil Nadu", "India", "1", ApiUrls.SECRET_KEY).execute();

        View form = open(R.id.layout_doc);
        // Waits for the categories to load before filling the form.
        categories(form);
        // 18 August 2031 at 11:00, the slot this booking takes.
        fill(form, "600001", 18, 11, 0);
        submit(form);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Fragment confirm = perspective.getSupportFragmentManager().findFragmentByTag(ConfirmAddressForServices.TAG);
        // The price from the dialog, 500 for a doctor, is passed to the confirm page as an
        // argument.
        assertEquals(500, confirm.getArguments().getInt("price"));

        final ListView addresses = (ListView) confirm.getView().findViewById(R.id.list_address);
        ((android.app.AlertDialog) reply()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final TextView cartSize = (TextView) perspective.findViewById(R.id.txt_cartSize);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(cartSize.getText().toString());
            }
        });

        // The next payment is approved before the address tap that starts it.
        Checkout.approveNextPayment();
        // Reset so the wait below can only end on a toast raised after the tap.
        ShadowToast.reset();
        shadowOf(addresses).populateItems();
        shadowOf(addresses).performItemClick(0);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "Your service is booked.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The last recorded booking is this test's; service time reads as "dd-MM-yyyy hh:mm
        // AM/PM", e.g. "18-08-2031 11:00 AM".
        Map<String, String> booking = SERVER.bookings.get(SERVER.bookings.size() - 1);
        assertEquals(user.loginId, booking.get("user_id"));
        assertEquals("1", booking.get("service_id"));
        assertEquals("600001", booking.get("zipcode"));
        assertEquals("18-08-2031 11:00 AM", booking.get("service_time"));

        // Asking again for the same day and hour now gets the slot list, because 11:00 is taken;
        // 11–12 is gone while 10–11 is still free.
        form = open(R.id.layout_doc);
        categories(form);
        fill(form, "600001", 18, 11, 0);
        List<String> slots = Arrays.asList(submit(form).split("\n"));
        assertFalse(slots.contains("11:00 AM - 12:00 PM"));
        assertTrue(slots.contains("10:00 AM - 11:00 AM"));
    }
}

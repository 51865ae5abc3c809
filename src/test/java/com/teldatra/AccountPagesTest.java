/*
 * Robolectric tests that drive the signed-in main activity, Perspective, through its drawer and
 * home tiles, and check the account pages against the test server TestSupport.SERVER, whose
 * recorded orders, messages and emergency calls are read back. Each test calls home(), which signs
 * in, builds the activity and waits for its first replies, then opens a page with open() and
 * asserts on the fragment view, toasts, dialogs or started intents. Some tests repoint the app
 * with TestSupport.pointAt at a silent server or a closed port and restore the shared server in a
 * finally block, so a failing step never leaves later tests talking to the wrong address.
 */
package com.teldatra;

import static com.teldatra.TestSupport.text;
import static com.teldatra.TestSupport.idle;
import static com.teldatra.TestSupport.SERVER;
import static com.teldatra.TestSupport.waitForReply;
import static com.teldatra.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teldatra.base.ApiIHandler;
import com.teldatra.base.ApiUrls;
import com.teldatra.base.RetrofitClient;
import com.teldatra.base.SessionManager;
import com.teldatra.fragments.ContactUs;
import com.teldatra.fragments.OpenWebView;
import com.teldatra.fragments.OrderHistory;
import com.teldatra.models.RegisterResponse;

import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest {

    /**
     * Signed-in user from the latest home() call; it stays null until a test calls home(), so
     * assertions on user ids must come after that call.
     */
    private RegisterResponse user;

    /** Perspective for a signed-in user, once its home data and banners have arrived. */
    private Perspective home() throws Exception {
        // Signing in comes before the activity is built, so the activity starts as a signed-in
        // screen; the user is kept for the user-id checks.
        user = TestSupport.signIn();
        // setup() runs create, start, resume and visible, so the drawer and the home tiles exist
        // for findViewById.
        Perspective perspective = Robolectric.buildActivity(Perspective.class).setup().get();
        // Waits for the replies the home screen asked for at start, so later assertions do not
        // race them.
        waitForReply();
        return perspective;
    }

    /**
     * Selects a drawer item by id as if tapped, drains the main looper, and returns the view of
     * the fragment added under tag. Pass null for items such as logout that add no fragment. A
     * non-null tag with no matching fragment throws NullPointerException.
     */
    private static View open(Perspective perspective, int item, String tag) {
        // The activity's listener is called directly instead of clicking, so the drawer never has
        // to be opened.
        perspective.onNavigationItemSelected(((NavigationView) perspective.findViewById(R.id.nav_view)).getMenu().findItem(item));
        // Fragment transactions are committed asynchronously; without draining the looper the tag
        // lookup below would find nothing.
        idle();
        return tag == null ? null : perspective.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /**
     * Opens order history and then waits for its request, so the list or the empty text is already
     * set when the caller looks.
     */
    private static View orderHistory(Perspective perspective) throws Exception {
        View page = open(perspective, R.id.nav_order_history, OrderHistory.title);
        waitForReply();
        return page;
    }

    /**
     * Reads the body text of a dialog through android.R.id.message; it throws if that view is
     * absent, which is why the emergency wait checks for the view first.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Robolectric's shadow of the application's LocationManager; tests call this several times and
     * rely on settings made through one call being seen by the next.
     */
    private static ShadowLocationManager location() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * Taps the emergency tile, checks the confirmation question and answers yes. What appears
     * next, the location-settings dialog or the request, depends on the location setup done before
     * the call.
     */
    private static void askForEmergencyHelp(Perspective perspective) {
        perspective.findViewById(R.id.layout_emergncy).performClick();
        Dialog question = ShadowDialog.getLatestDialog();
        // The latest dialog must be this confirmation; if anything opened after it, this assertion
        // fails first.
        assertEquals("Do you really need medical emergency help?", message(question));
        ((android.app.AlertDialog) question).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the looper so whatever the yes answer posts has started before the caller checks
        // it.
        idle();
    }

    @Test
    public void orderHistoryShowsARowPerOrderedItem() throws Exception {
        // Clearing before sign-in also means index 0 of SERVER.orders, read below, is this test's
        // order.
        SERVER.orders.clear(); // the app asks for every user's orders (no user id): keep only this one
        Perspective perspective = home();
        // The app's own Retrofit client is used to set up server data directly, without going
        // through the UI.
        ApiIHandler api = RetrofitClient.getRetrofit().create(ApiIHandler.class);
        String key = ApiUrls.SECRET_KEY;
        api.addToCart(user.userId, "1", "0", key).execute();
        // The order needs an address id, so an address is created and then read back as the first
        // entry of the address book.
        api.getNewAddress(user.userId, "12 Hill Road", "", "Pune", "411001", "MH", "India", "1", key).execute();
        String addressId = api.getAddressBook(user.userId, key).execute().body().addresses.get(0).id;
        // Order body as savePaymentForItem takes it: one product line of product 1 with amount 25
        // and quantity 1, total 25. These numbers come back in the row as "Quantity: 1" and "Rs.
        // 25".
        JSONObject cart = new JSONObject().put("user_id", user.userId).put("address_id", addressId).put("total_amount", "25")
                .put("product", new JSONArray().put(new JSONObject().put("product_id", "1").put("amount", "25").put("quantity", "1")));
        api.savePaymentForItem(cart.toString(), key).execute();
        // Order history is opened only after the order exists, so its request sees it.
        ListView list = (ListView) orderHistory(perspective).findViewById(R.id.list_order_history);
        assertEquals(1, list.getAdapter().getCount());
        // getView with a null convertView inflates a fresh row, so it can be read without laying
        // out the list.
        View row = list.getAdapter().getView(0, null, list);
        // The server assigns the order id, so the expected text is built from the recorded order.
        assertEquals("Order ID: " + SERVER.orders.get(0).get("order_id").getAsString(), text(row, R.id.row_order_id));
        assertEquals("Paracetamol 500 mg, 10 tablets", text(row, R.id.row_name));
        assertEquals("Quantity: 1", text(row, R.id.row_quantity));
        assertEquals("Rs. 25", text(row, R.id.row_price));
    }

    @Test
    public void orderHistoryFromAServerThatNeverAnswersClosesTheWaitDialog() throws Exception {
        Perspective perspective = home();
        // Only the first base address is switched to a server that never answers; the second stays
        // on the working server.
        TestSupport.pointAt(TestSupport.silentServer(), SERVER.baseUrl());
        try {
            // No assertion follows: the test passes when orderHistory, including its wait, returns
            // without throwing.
            orderHistory(perspective);
        } finally {
            // Restoring in finally keeps later tests on the working server even when the call
            // above throws.
            TestSupport.pointAt(SERVER.baseUrl(), SERVER.baseUrl());
        }
    }

    @Test
    public void orderHistoryShowsTheEmptyTextWithoutOrders() throws Exception {
        // With no orders stored at all, the order request gets an empty list back.
        SERVER.orders.clear();
        View page = orderHistory(home());
        assertEquals(View.VISIBLE, page.findViewById(R.id.txt_no_data).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.list_order_history).getVisibility());
    }

    @Test
    public void contactUsSendsTheMessage() throws Exception {
        Perspective perspective = home();
        View form = open(perspective, R.id.nav_contact_us, ContactUs.TAG);
        // Values in the same order as the field ids below; index i of each array belongs together.
        String[] values = {"Asha Rao", "asha@mail.test", "9876543210", "Late delivery", "My order came late."};
        int[] fields = {R.id.edit_name, R.id.edit_email, R.id.edit_mobile, R.id.edit_subject, R.id.edit_msg};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) form.findViewById(fields[i])).setText(values[i]);
        }
        form.findViewById(R.id.btn_submit).performClick();
        // The send is asynchronous, so the test waits for the success toast instead of checking
        // right after the click.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "Thanks for contacting us.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // After a successful send the form fragment is removed, so the tag lookup returns null.
        assertNull(perspective.getSupportFragmentManager().findFragmentByTag(ContactUs.TAG));
        // The last recorded message is this test's. Its user id must be the signed-in user's,
        // because no form field carries it.
        Map<String, String> sent = SERVER.contactMessages.get(SERVER.contactMessages.size() - 1);
        assertEquals(user.userId, sent.get("user_id"));
        assertEquals("My order came late.", sent.get("message"));
    }

    @Test
    public void contactUsChecksTheFieldsInOrderThenSaysWhenSendingFails() throws Exception {
        View form = open(home(), R.id.nav_contact_us, ContactUs.TAG);
        // Counted before any submit, so the later check proves that no invalid attempt reached the
        // server.
        int messages = SERVER.contactMessages.size();
        form.findViewById(R.id.btn_submit).performClick();
        // With every field empty, the name is checked first.
        assertEquals("Enter name", ShadowToast.getTextOfLatestToast());
        // Each step sets one field, submits and expects the toast of the next check: name, email,
        // mobile, subject, message. The five-digit mobile "98765" still gets the mobile toast, and
        // only ten digits move on to the subject check.
        Object[][] steps = {{R.id.edit_name, "Asha", "Enter email"}, {R.id.edit_email, "asha@mail.test", "Please enter 10 digit mobile number!"},
                {R.id.edit_mobile, "98765", "Please enter 10 digit mobile number!"}, {R.id.edit_mobile, "9876543210", "Enter subject"},
                {R.id.edit_subject, "Late delivery", "Enter msg"}};
        for (Object[] step : steps) {
            ((EditText) form.findViewById((Integer) step[0])).setText((String) step[1]);
            form.findViewById(R.id.btn_submit).performClick();
            assertEquals(step[2], ShadowToast.getTextOfLatestToast());
        }
        // Drains the looper so any request an invalid submit might have posted would already be
        // recorded before counting.
        idle();
        assertEquals(messages, SERVER.contactMessages.size());

        ((EditText) form.findViewById(R.id.edit_msg)).setText("My order came late.");
        // Only the second base address is moved to a port with nothing listening, so the send
        // fails while other calls keep working.
        TestSupport.pointAt(SERVER.baseUrl(), TestSupport.closedPort());
        try {
            form.findViewById(R.id.btn_submit).performClick();
            TestSupport.waitForToast("Something went wrong.Try after some time.");
        } finally {
            TestSupport.pointAt(SERVER.baseUrl(), SERVER.baseUrl());
        }
    }

    @Test
    public void drawerPagesLoadTheirWebPages() throws Exception {
        Perspective perspective = home();
        // Each row pairs a drawer item id with the URL its page must load.
        Object[][] pages = {{R.id.nav_help, "https://www.info.example/App/about-us.html"},
                {R.id.nav_tnc, "https://pharmacy.example/homes/terms_and_conditions"},
                {R.id.nav_rtn_policy, "https://pharmacy.example/homes/return_policy"},
                {R.id.nav_prcy_policy, "https://pharmacy.example/homes/privacy_policy"}};
        for (Object[] page : pages) {
            // Every one of these drawer items shows its page under the same OpenWebView tag.
            WebView web = (WebView) open(perspective, (Integer) page[0], OpenWebView.title).findViewById(R.id.webView1);
            // The shadow records the last loadUrl call, so the URL is checked without any network.
            assertEquals(page[1], shadowOf(web).getLastLoadedUrl());
            // Going back removes the page before the next item, so only one fragment with that tag
            // is present when the next lookup runs.
            perspective.onBackPressed();
            idle();
        }
    }

    @Test
    public void emergencyWithLocationOffAsksToTurnItOn() throws Exception {
        // Both providers are turned off before the activity is built and before the emergency tap.
        location().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        location().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Perspective perspective = home();
        askForEmergencyHelp(perspective);

        // This dialog is the support-library AlertDialog, unlike the platform one used for the
        // question, hence the different casts.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(perspective.getString(R.string.gps_network_not_enabled), message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // getNextStartedActivity pops the intents the activity started; the first one must open
        // the location settings screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(perspective).getNextStartedActivity().getAction());
    }

    /** GPS on, with a last known location, and the app allowed to read it. */
    private static Location locationOn() {
        // Provider, last known fix and permission must all be set before the emergency tap, so
        // callers run this before home().
        location().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The fix is 18.52, 73.85, which the emergency test expects back as the strings "18.52"
        // and "73.85".
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(18.52);
        here.setLongitude(73.85);
        location().setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Robolectric reports a permission as denied until it is granted here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return here;
    }

    @Test
    public void emergencySendsTheLastKnownLocation() throws Exception {
        Location here = locationOn();
        askForEmergencyHelp(home());

        // While the request runs, the latest dialog can be one without a message view, so the view
        // is null-checked before message() reads it.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                Dialog latest = ShadowDialog.getLatestDialog();
                return latest.findViewById(android.R.id.message) != null && message(latest).equals(
                        "We are trying to contact your nearest available hospital. Call you back shortly.");
            }
        });
        // The last recorded call is this test's; the coordinates must match the last known fix
        // exactly.
        Map<String, String> call = SERVER.emergencyCalls.get(SERVER.emergencyCalls.size() - 1);
        assertEquals(user.userId, call.get("user_id"));
        assertEquals("18.52", call.get("lat"));
        assertEquals("73.85", call.get("long"));

        // Feeds a fix through the location updates; after it the app must have removed its
        // listener, which the empty listener list shows.
        location().simulateLocation(here);
        idle();
        assertTrue("the first fix ends the updates", location().getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void emergencySaysWhenTheLocationCanNotBeSent() throws Exception {
        locationOn();
        Perspective perspective = home();
        // Only the second address is moved to a closed port, so the emergency request fails after
        // the question is answered.
        TestSupport.pointAt(SERVER.baseUrl(), TestSupport.closedPort());
        try {
            askForEmergencyHelp(perspective);
            TestSupport.waitForToast("Something went wrong. Please try after some time.");
        } finally {
            TestSupport.pointAt(SERVER.baseUrl(), SERVER.baseUrl());
        }
    }

    @Test
    public void logoutClearsTheSessionAndReturnsToSignIn() throws Exception {
        Perspective perspective = home();
        // Logout adds no fragment, so a null tag skips the lookup.
        open(perspective, R.id.nav_logout, null);
        assertEquals("Logout successfully...", ShadowToast.getTextOfLatestToast());
        assertFalse(new SessionManager(perspective).isLoggedIn());
        // The first started activity must be WithOutLogin.
        assertEquals(WithOutLogin.class.getName(), shadowOf(perspective).getNextStartedActivity().getComponent().getClassName());
        // The activity finishes itself, so going back cannot return to the signed-in screen.
        assertTrue(perspective.isFinishing());
    }
}

/*
 * Robolectric tests for the address book reached from the drawer: listing, editing, adding, and
 * the prompt shown for an empty book. Each test signs in through signIn(), seeds addresses
 * straight through the API with addAddress, then builds Perspective in openFromDrawer and waits
 * for the list with book(rows), which polls until the adapter holds the expected count. Fragments
 * are found by tag through screen(), and serverBook() reads the addresses back from the server to
 * check what the forms sent. perspective is set only by openFromDrawer, so screen() and book()
 * must run after it.
 */
package com.teldatra;

import static com.teldatra.TestSupport.text;
import static com.teldatra.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.teldatra.base.ApiIHandler;
import com.teldatra.base.ApiUrls;
import com.teldatra.base.RetrofitClient;
import com.teldatra.fragments.AddNewAddress;
import com.teldatra.fragments.AddressBook;
import com.teldatra.fragments.EditAddress;
import com.teldatra.models.AddressBookResponse;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {

    /**
     * Form field ids in the order the add form checks them; the tests index their expected-value
     * arrays by the same positions.
     */
    private static final int[] FIELDS = {R.id.edit_address_1, R.id.edit_address_2, R.id.edit_city, R.id.edit_state,
            R.id.edit_zipcode, R.id.edit_country};

    private ApiIHandler api;
    private String userId;
    private Perspective perspective;

    @Before
    public void signIn() throws Exception {
        // loginId serves as the user id for every call in these tests.
        userId = TestSupport.signIn().loginId;
        api = RetrofitClient.getRetrofit().create(ApiIHandler.class);
    }

    /**
     * Parameters are in reading order, but the API takes the zip before the state, so the two are
     * swapped in the call; the country is always India and primary is "1" or "0".
     */
    private void addAddress(String line1, String line2, String city, String state, String zip, String primary)
            throws Exception {
        api.getNewAddress(userId, line1, line2, city, zip, state, "India", primary, ApiUrls.SECRET_KEY).execute();
    }

    private List<AddressBookResponse.Address> serverBook() throws Exception {
        // The addresses as the server now stores them, used to check what a form actually saved.
        return api.getAddressBook(userId, ApiUrls.SECRET_KEY).execute().body().addresses;
    }

    private View screen(String tag) {
        // Throws NullPointerException when no fragment with that tag is attached.
        return perspective.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private void openFromDrawer() throws Exception {
        // The activity is built only now, so addresses seeded earlier are already on the server
        // when the book loads.
        perspective = Robolectric.buildActivity(Perspective.class).setup().get();
        TestSupport.waitForReply();
        NavigationView nav = (NavigationView) perspective.findViewById(R.id.nav_view);
        // No looper drain here: book() polls until the fragment and its reply have both arrived.
        perspective.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_address_book));
    }

    /** Waits until the address book on top lists that many rows; returns its list. */
    private ListView book(final int rows) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) screen(AddressBook.TITLE).findViewById(R.id.list_address);
                return list.getAdapter() != null && list.getAdapter().getCount() == rows;
            }
        });
        ListView list = (ListView) screen(AddressBook.TITLE).findViewById(R.id.list_address);
        // populateItems lays out the rows so getChildAt returns views; without it the list has no
        // children.
        shadowOf(list).populateItems();
        return list;
    }

    @Test
    public void drawerListsTheAddressesAndEditOpensTheFilledForm() throws Exception {
        // Only the first address is primary, which the row marker checks below.
        addAddress("12 Lake Road", "Block B", "Pune", "Maharashtra", "411001", "1");
        addAddress("4 Hill Street", "Flat 2", "Chennai", "Tamil Nadu", "600001", "0");
        openFromDrawer();
        ListView list = book(2);
        View first = list.getChildAt(0);
        assertEquals("12 Lake Road, Block B", text(first, R.id.row_address));
        assertEquals("Pune, Maharashtra - 411001", text(first, R.id.row_city));
        assertEquals("India", text(first, R.id.row_country));
        // The primary marker shows only on the primary row and is gone on the other.
        assertEquals(View.VISIBLE, first.findViewById(R.id.row_primary).getVisibility());
        assertEquals("4 Hill Street, Flat 2", text(list.getChildAt(1), R.id.row_address));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.row_primary).getVisibility());

        first.findViewById(R.id.row_edit).performClick();
        // Drains the looper so the edit form's fragment transaction has run before the lookup.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View form = screen(EditAddress.TAG);
        // Expected values by FIELDS position; the edit form is filled from the tapped row.
        String[] shown = {"12 Lake Road", "Block B", "Pune", "Maharashtra", "411001", "India"};
        for (int i = 0; i < FIELDS.length; i++) {
            assertEquals(shown[i], text(form, FIELDS[i]));
        }
        // The address was stored with primary "1", so the box starts checked.
        assertTrue(((CheckBox) form.findViewById(R.id.check_primary)).isChecked());
    }

    @Test
    public void addNewChecksEachFieldInTurnThenTheBookShowsTheNewAddress() throws Exception {
        addAddress("12 Lake Road", "Block B", "Pune", "Maharashtra", "411001", "1");
        openFromDrawer();
        book(1);
        screen(AddressBook.TITLE).findViewById(R.id.btn_add_new).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View form = screen(AddNewAddress.TITLE);
        // Toast expected for each empty field in FIELDS order. Each loop step submits, checks the
        // toast for field i, then fills field i, so the next submit moves on to field i + 1.
        String[] toasts = {"Enter address line 1", "Enter address line 2", "Enter city", "Enter state",
                "Enter zip code", "Enter country"};
        String[] values = {"7 Park Avenue", "Sector 5", "Kolkata", "West Bengal", "700001", "India"};
        for (int i = 0; i < FIELDS.length; i++) {
            form.findViewById(R.id.btn_submit).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            ((EditText) form.findViewById(FIELDS[i])).setText(values[i]);
        }
        // All six fields are filled now, so this submit goes to the server.
        form.findViewById(R.id.btn_submit).performClick();

        // The new address comes back second, after the seeded one.
        ListView list = book(2);
        assertEquals("7 Park Avenue, Sector 5", text(list.getChildAt(1), R.id.row_address));
        assertEquals("Kolkata, West Bengal - 700001", text(list.getChildAt(1), R.id.row_city));
        AddressBookResponse.Address added = serverBook().get(1);
        assertEquals("700001", added.shippingZip);
        // The primary box was never touched on the add form, so the server stores "0".
        assertEquals("0", added.primaryAddress);
    }

    @Test
    public void editSendsTheChangeAndTheBookShowsIt() throws Exception {
        // Seeded as not primary, so the test can check that the box turns it into the primary one.
        addAddress("4 Hill Street", "Flat 2", "Chennai", "Tamil Nadu", "600001", "0");
        openFromDrawer();
        book(1).getChildAt(0).findViewById(R.id.row_edit).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View form = screen(EditAddress.TAG);
        CheckBox primary = (CheckBox) form.findViewById(R.id.check_primary);
        assertFalse(primary.isChecked());
        ((EditText) form.findViewById(R.id.edit_city)).setText("Madurai");
        ((EditText) form.findViewById(R.id.edit_zipcode)).setText("625001");
        primary.setChecked(true);
        form.findViewById(R.id.btn_submit).performClick();

        // The edit form closes once its submit has been handled; waiting for that keeps book(1)
        // from reading the list before it is reloaded.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return perspective.getSupportFragmentManager().findFragmentByTag(EditAddress.TAG) == null;
            }
        });
        View row = book(1).getChildAt(0);
        assertEquals("Madurai, Tamil Nadu - 625001", text(row, R.id.row_city));
        assertEquals(View.VISIBLE, row.findViewById(R.id.row_primary).getVisibility());
        // The server copy must carry both changes: the new city and primary "1".
        AddressBookResponse.Address edited = serverBook().get(0);
        assertEquals("Madurai", edited.shippingCity);
        assertEquals("1", edited.primaryAddress);
    }

    @Test
    public void anEmptyBookOffersToAddOne() throws Exception {
        // Nothing is seeded, so the book comes back empty.
        openFromDrawer();
        // An earlier dialog could still be the latest, so the wait also checks that this one is
        // showing and carries the prompt message.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d instanceof AlertDialog && d.isShowing() && "No Address found. Want to add new address?"
                        .equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
            }
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Answering yes opens the add form.
        assertTrue(screen(AddNewAddress.TITLE).isShown());
    }
}

/*
 * Robolectric tests for the cart summary and its checkout. The @Before method signs in, puts
 * products 1 and 3 in the cart through the API and builds Perspective, so each test starts with a
 * badge of two. openCart() taps the badge and polls the CartSummary list, and payForFirstAddress()
 * answers the address prompt and taps the first address on ConfirmAddressForServices. The tests
 * then read SERVER's recorded orders and unique codes and fetch the cart back through the API.
 * Checkout.approveNextPayment decides whether the payment after the tap succeeds; the test without
 * it ends with a cancelled payment.
 */
package com.teldatra;

import static com.teldatra.TestSupport.waitForToast;
import static com.teldatra.TestSupport.text;
import static com.teldatra.TestSupport.SERVER;
import static com.teldatra.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.razorpay.Checkout;
import com.teldatra.base.ApiIHandler;
import com.teldatra.base.ApiUrls;
import com.teldatra.base.RetrofitClient;
import com.teldatra.fragments.AddNewAddress;
import com.teldatra.fragments.CartSummary;
import com.teldatra.fragments.ConfirmAddressForServices;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CartTest {

    private ApiIHandler api;
    private String userId;
    private Perspective perspective;

    @Before
    public void signInWithTwoProducts() throws Exception {
        userId = TestSupport.signIn().loginId;
        api = RetrofitClient.getRetrofit().create(ApiIHandler.class);
        api.addToCart(userId, "1", "0", ApiUrls.SECRET_KEY).execute();
        api.addToCart(userId, "3", "0", ApiUrls.SECRET_KEY).execute();
        // The activity is built after both products are in the cart, so its badge starts at 2.
        perspective = Robolectric.buildActivity(Perspective.class).setup().get();
        TestSupport.waitForReply();
    }

    private View screen(String tag) {
        return perspective.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Opens the cart from the badge and waits for its reply; returns its list. */
    private ListView openCart(final int rows) throws Exception {
        perspective.findViewById(R.id.img_cart).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) screen(CartSummary.TAG).findViewById(R.id.list_cartdata);
                return list.getAdapter() != null && list.getAdapter().getCount() == rows;
            }
        });
        ListView list = (ListView) screen(CartSummary.TAG).findViewById(R.id.list_cartdata);
        shadowOf(list).populateItems();
        return list;
    }

    /**
     * The badge is updated by its own request after a change, so its text is polled until it reads
     * count.
     */
    private void waitForBadge(final String count) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return count.equals(text(perspective.getWindow().getDecorView(), R.id.txt_cartSize));
            }
        });
    }

    /**
     * getMessage returns a CharSequence, and String.valueOf turns it into text even when it is
     * null, so the comparison never throws.
     */
    private static AlertDialog waitForDialog(final String message) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d instanceof AlertDialog && d.isShowing()
                        && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
            }
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The address choice's Ok, then a tap on the first address, which opens the payment. */
    private void payForFirstAddress() throws Exception {
        waitForDialog("Select address from list. Or Edit from Address book.")
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView addresses = (ListView) screen(ConfirmAddressForServices.TAG).findViewById(R.id.list_address);
        shadowOf(addresses).populateItems();
        // The first row must be the seeded address before it is tapped.
        assertEquals("12 Lake Road, Block B", text(addresses.getChildAt(0), R.id.row_address));
        shadowOf(addresses).performItemClick(0);
    }

    /**
     * SERVER.orders can hold other users' orders, so only those whose user_id matches are counted.
     */
    private int ordersOfUser() {
        int n = 0;
        for (JsonObject order : SERVER.orders) {
            n += userId.equals(order.get("user_id").getAsString()) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void badgeOpensTheCartAndRemoveTakesAnItemOut() throws Exception {
        waitForBadge("2");
        ListView list = openCart(2);
        // Product 1 is listed first.
        assertEquals("Paracetamol 500 mg, 10 tablets", text(list.getChildAt(0), R.id.row_name));
        assertEquals("Rs. 120", text(list.getChildAt(1), R.id.row_price));
        // The total is 145.0: the second row is Rs. 120, so the first item makes up the other 25.
        assertEquals("Total Price Rs. 145.0", text(screen(CartSummary.TAG), R.id.txt_total_price));

        // Removes the first item, product 1.
        list.getChildAt(0).findViewById(R.id.row_remove).performClick();
        waitForToast("Product is removed from cart.");
        waitForBadge("1");
        // The list is looked up and laid out again after the removal, so getChildAt reflects only
        // the remaining item.
        ListView again = (ListView) screen(CartSummary.TAG).findViewById(R.id.list_cartdata);
        shadowOf(again).populateItems();
        assertEquals(1, again.getAdapter().getCount());
        assertEquals("Vitamin C 500 mg, 30 tablets", text(again.getChildAt(0), R.id.row_name));
    }

    @Test
    public void paidCheckoutSendsTheOrderAndEmptiesTheCart() throws Exception {
        // A primary address is seeded so the address choice can be paid for directly.
        api.getNewAddress(userId, "12 Lake Road", "Block B", "Pune", "411001", "Maharashtra", "India", "1",
                ApiUrls.SECRET_KEY).execute();
        openCart(2);
        // Counted before checkout; one successful order must add exactly one unique code.
        int codes = SERVER.uniqueCodes.size();
        screen(CartSummary.TAG).findViewById(R.id.btn_continue).performClick();
        // Approved before the address tap, which opens the payment.
        Checkout.approveNextPayment();
        payForFirstAddress();
        waitForToast("Order successfully received.");
        assertEquals(codes + 1, SERVER.uniqueCodes.size());
        // An empty back stack means checkout returned to the home screen.
        assertEquals(0, perspective.getSupportFragmentManager().getBackStackEntryCount());

        assertEquals(1, ordersOfUser());
        JsonObject order = SERVER.orders.get(SERVER.orders.size() - 1);
        // Both cart items go into OrderItem, and the total matches the cart's 145.0 with no
        // tolerance.
        assertEquals(2, order.getAsJsonArray("OrderItem").size());
        assertEquals(145.0, order.get("total_amount").getAsDouble(), 0);
        assertTrue(order.get("razorpay_payment_id").getAsString().startsWith("pay_"));
        // Reading the cart back proves the server emptied it; status 0 is the reply checked for
        // here.
        assertEquals(0, api.getCartData(userId, ApiUrls.SECRET_KEY).execute().body().status);
    }

    @Test
    public void withoutAnAddressOneIsAddedThenAnUnpaidPaymentMakesNoOrder() throws Exception {
        // No address is seeded, so continuing asks to add one.
        openCart(2);
        screen(CartSummary.TAG).findViewById(R.id.btn_continue).performClick();
        waitForDialog("No Address found. Want to add new address?")
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the looper so the add form's fragment transaction has run.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View form = screen(AddNewAddress.TITLE);
        int[] ids = {R.id.edit_address_1, R.id.edit_address_2, R.id.edit_city, R.id.edit_state, R.id.edit_zipcode,
                R.id.edit_country};
        String[] values = {"12 Lake Road", "Block B", "Pune", "Maharashtra", "411001", "India"};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) form.findViewById(ids[i])).setText(values[i]);
        }
        // Saving the address returns the flow to the address choice that payForFirstAddress
        // answers.
        form.findViewById(R.id.btn_submit).performClick();

        // No payment was approved this time, so the payment ends as cancelled by the user.
        payForFirstAddress();
        waitForDialog("Payment Cancelled by User.");
        // The static price keeps 145, so a second try charges the same amount.
        assertEquals("a second try asks for the same amount", 145, ConfirmAddressForServices.price);
        assertEquals(0, ordersOfUser());
        // No order was made and both items are still in the cart.
        assertEquals(2, api.getCartData(userId, ApiUrls.SECRET_KEY).execute().body().cartItems.size());
    }

    @Test
    public void anEmptyCartShowsTheServerMessageAndNoContinue() throws Exception {
        // Both products are removed through the API before the cart is opened, so the server
        // reports an empty cart.
        api.removeCartItem(userId, "1", ApiUrls.SECRET_KEY).execute();
        api.removeCartItem(userId, "3", ApiUrls.SECRET_KEY).execute();
        perspective.findViewById(R.id.img_cart).performClick();
        waitForToast("Your cart is empty.");
        // With nothing to buy, the continue button is hidden.
        assertEquals(View.GONE, screen(CartSummary.TAG).findViewById(R.id.btn_continue).getVisibility());
    }
}

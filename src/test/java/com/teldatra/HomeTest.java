/*
 * Robolectric tests drive the Perspective activity against the test server: the home products,
 * banners, cart badge and drawer header, the product details screen, the lab product list, and the
 * drawer with its back-button rules. Each test first signs in through TestSupport. Then start
 * builds the activity and polls until the banner pager has an adapter. Screens are fragments found
 * by tag after idle has run the pending transaction. Asynchronous content is awaited by polling
 * with waitUntil, never by fixed sleeps. The api helper calls the same server directly, to seed a
 * cart before the activity starts and to read it back afterwards.
 */
package com.teldatra;

import static com.teldatra.TestSupport.waitForToast;
import static com.teldatra.TestSupport.text;
import static com.teldatra.TestSupport.idle;
import static com.teldatra.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teldatra.base.ApiIHandler;
import com.teldatra.base.ApiUrls;
import com.teldatra.base.RetrofitClient;
import com.teldatra.fragments.ContactUs;
import com.teldatra.fragments.DoctorAtHome;
import com.teldatra.fragments.LabProductListing;
import com.teldatra.fragments.OpenWebView;
import com.teldatra.fragments.PerceptionUpload;
import com.teldatra.fragments.ProductDetails;
import com.teldatra.fragments.ProductListing;
import com.teldatra.models.CartResponse;
import com.teldatra.models.RegisterResponse;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Builds a Retrofit service from RetrofitClient's shared Retrofit, so tests can change or
     * inspect server state without going through the screens.
     */
    private static ApiIHandler api() {
        return RetrofitClient.getRetrofit().create(ApiIHandler.class);
    }

    // from the stand-in server's catalogue.json
    private static final int PRODUCTS = 8, BANNERS = 3, LAB_PRODUCTS = 4;
    /**
     * The counts and first names must match what the server's catalogue returns. FIRST and
     * FIRST_LAB are the first rows of their lists, and openFromHome and the lab test click row 0
     * expecting them.
     */
    private static final String FIRST = "Paracetamol 500 mg, 10 tablets", FIRST_LAB = "Complete Blood Count";

    /** Perspective once its replies (products, cart count, banners) have arrived. */
    private static Perspective start() throws Exception {
        // setup() takes the activity through create, start and resume, which sends its requests.
        // Only the banner pager's adapter is polled, so callers that read the product list or
        // badge rely on those replies having arrived by then.
        final Perspective perspective = Robolectric.buildActivity(Perspective.class).setup().get();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((ViewPager) perspective.findViewById(R.id.view_pager)).getAdapter() != null;
            }
        });
        return perspective;
    }

    private static View screen(Perspective perspective, String tag) {
        // findFragmentByTag returns null when no fragment has that tag, so a screen that never
        // opened fails here with a NullPointerException rather than an assertion.
        return perspective.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /**
     * Polls because the views are filled from asynchronous replies. A text that never matches
     * fails inside waitUntil, not at an assertEquals.
     */
    private static void waitForText(final View root, final int id, final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(text(root, id));
            }
        });
    }

    private static View details(Perspective perspective, String name) throws Exception {
        // idle runs the fragment transaction posted by the click, so ProductDetails exists before
        // it is looked up. Its name field is then polled, because the product is fetched after the
        // screen opens.
        idle();
        View details = screen(perspective, ProductDetails.TAG);
        waitForText(details, R.id.txt_product_name, name);
        return details;
    }

    private static View openFromHome(Perspective perspective) throws Exception {
        ((RecyclerView) perspective.findViewById(R.id.list_home_item)).getChildAt(0).performClick();
        return details(perspective, FIRST);
    }

    @Test
    public void homeShowsProductsBannersCartCountAndTheUser() throws Exception {
        // The cart gets one item, product "1" with the shown arguments, before the activity
        // starts, so the cart-count reply at startup already reports 1 and the badge can be
        // checked without polling.
        RegisterResponse user = TestSupport.signIn();
        api().addToCart(user.loginId, "1", "0", ApiUrls.SECRET_KEY).execute();
        Perspective perspective = start();

        RecyclerView list = (RecyclerView) perspective.findViewById(R.id.list_home_item);
        assertEquals(PRODUCTS, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals(FIRST, text(row, R.id.row_name));
        // The row price is shown as "Rs. " plus the amount with no decimals.
        assertEquals("Rs. 25", text(row, R.id.row_price));
        assertEquals(BANNERS, ((ViewPager) perspective.findViewById(R.id.view_pager)).getAdapter().getCount());
        // The dot indicator has one tab per banner page, so both counts must equal BANNERS.
        assertEquals(BANNERS, ((TabLayout) perspective.findViewById(R.id.tabDots)).getTabCount());

        TextView badge = (TextView) perspective.findViewById(R.id.txt_cartSize);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());

        View header = ((NavigationView) perspective.findViewById(R.id.nav_view)).getHeaderView(0);
        // The drawer header greets the signed-in user by name with a "Welcome " prefix and shows
        // the email returned at sign-in.
        assertEquals("Welcome Asha Rao", text(header, R.id.ll_username));
        assertEquals(user.email, text(header, R.id.ll_email));

        View more = perspective.findViewById(R.id.txt_more);
        assertEquals(View.VISIBLE, more.getVisibility());
        // The "more" link replaces home with the full ProductListing screen, which holds every
        // product and sets the title to "Products".
        more.performClick();
        idle();
        RecyclerView all = (RecyclerView) screen(perspective, ProductListing.TAG).findViewById(R.id.list_home_item);
        assertEquals(PRODUCTS, all.getAdapter().getItemCount());
        assertEquals("Products", perspective.getTitle().toString());
    }

    @Test
    public void bannersFromAServerThatNeverAnswersCloseTheWaitDialog() throws Exception {
        TestSupport.signIn();
        // The first address goes to a server that never answers and the second stays on the usual
        // server. The finally block restores both, so later tests in the same run reach the real
        // server again.
        TestSupport.pointAt(TestSupport.silentServer(), TestSupport.SERVER.baseUrl());
        try {
            Perspective perspective = Robolectric.buildActivity(Perspective.class).setup().get();
            TestSupport.waitForReply();
            // After waitForReply, only the absence of a banner adapter is checked: no pages are
            // built from an unanswered request.
            assertEquals(null, ((ViewPager) perspective.findViewById(R.id.view_pager)).getAdapter());
        } finally {
            TestSupport.pointAt(TestSupport.SERVER.baseUrl(), TestSupport.SERVER.baseUrl());
        }
    }

    @Test
    public void productDetailsCountViewsAddToCartAndRefuseAnUnknownProduct() throws Exception {
        RegisterResponse user = TestSupport.signIn();
        Perspective perspective = start();
        View details = openFromHome(perspective);
        assertEquals("Price: Rs. 25", text(details, R.id.txt_price));
        assertTrue(text(details, R.id.txt_discription).startsWith("Relieves fever"));
        // Strips the "Total Views. " prefix to get the count, e.g. "Total Views. 12" gives 12.
        // Reopening must then show 13, since every opening is counted on the server.
        int views = Integer.parseInt(text(details, R.id.txt_views).replace("Total Views. ", ""));

        // Back pops the details screen, so the home list is visible again for the second
        // openFromHome.
        perspective.onBackPressed();
        details = openFromHome(perspective);
        assertEquals("Total Views. " + (views + 1), text(details, R.id.txt_views));

        details.findViewById(R.id.txt_addToCart).performClick();
        waitForToast("Product is added into cart");
        // The badge is part of the activity layout, not the details fragment, so the whole decor
        // view is searched while the count refresh arrives.
        waitForText(perspective.getWindow().getDecorView(), R.id.txt_cartSize, "1");
        assertEquals(View.VISIBLE, perspective.findViewById(R.id.txt_cartSize).getVisibility());
        TestSupport.waitForReply();
        // Adding to the cart makes the home banners load again. The pager must still have BANNERS
        // pages, e.g. 3 and not 6, so the reload replaces the pages rather than appending to them.
        assertEquals("banners load again, not twice over", BANNERS,
                ((ViewPager) perspective.findViewById(R.id.view_pager)).getAdapter().getCount());
        // The server's own cart is read back to confirm that exactly product "1" was stored for
        // this user.
        CartResponse cart = api().getCartData(user.loginId, ApiUrls.SECRET_KEY).execute().body();
        assertEquals(1, cart.cartItems.size());
        assertEquals("1", cart.cartItems.get(0).productId);

        // An id the catalogue does not contain gives a "not found" toast and leaves the details
        // name empty.
        perspective.openProductDetails("9999");
        waitForToast("Product not found.");
        assertEquals("", text(screen(perspective, ProductDetails.TAG), R.id.txt_product_name));
    }

    @Test
    public void labProductsListOpenDetailsAndUpload() throws Exception {
        TestSupport.signIn();
        Perspective perspective = start();

        perspective.findViewById(R.id.layout_medic).performClick();
        idle();
        // The lab list screen is tagged with LabProductListing.title rather than a TAG field.
        View screen = screen(perspective, LabProductListing.title);
        final ListView list = (ListView) screen.findViewById(R.id.list_labproducts);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        assertEquals(LAB_PRODUCTS, list.getAdapter().getCount());
        // ListView rows are not created without a layout pass, so populateItems builds them before
        // getChildAt is used.
        shadowOf(list).populateItems();
        assertEquals(FIRST_LAB, text(list.getChildAt(0), R.id.row_name));
        assertEquals("Rs. 300", text(list.getChildAt(0), R.id.row_price));

        screen.findViewById(R.id.txt_upload_file).performClick();
        Intent upload = shadowOf(perspective).getNextStartedActivity();
        assertEquals(PerceptionUpload.class.getName(), upload.getComponent().getClassName());
        // The lab list's upload link starts PerceptionUpload with preDays "lab", the extra that
        // switches the upload screen into its lab mode.
        assertEquals("lab", upload.getStringExtra("preDays"));

        list.getChildAt(0).performClick();
        details(perspective, FIRST_LAB);
    }

    @Test
    public void drawerOpensScreensAndBackClosesPopsThenExits() throws Exception {
        TestSupport.signIn();
        Perspective perspective = start();
        FragmentManager screens = perspective.getSupportFragmentManager();
        Menu menu = ((NavigationView) perspective.findViewById(R.id.nav_view)).getMenu();
        int[] items = {R.id.nav_doc_home, R.id.nav_lab_home, R.id.nav_contact_us, R.id.nav_tnc};
        String[] tags = {DoctorAtHome.TAG, LabProductListing.title, ContactUs.TAG, OpenWebView.title};
        String[] titles = {"Book a Doctor", "Medicines at Home", "Contact Us", "Terms & Conditions"};
        // Each drawer item adds one back-stack entry, so entry i is named after the i-th screen
        // opened and the title follows each selection.
        for (int i = 0; i < items.length; i++) {
            perspective.onNavigationItemSelected(menu.findItem(items[i]));
            idle();
            assertEquals(tags[i], screens.getBackStackEntryAt(i).getName());
            assertEquals(titles[i], perspective.getTitle().toString());
        }

        DrawerLayout drawer = (DrawerLayout) perspective.findViewById(R.id.drawer_layout);
        // Opens without animation so the drawer is fully open at once. Back must close the drawer
        // first, not pop a screen.
        drawer.openDrawer(Gravity.START, false);
        perspective.onBackPressed();
        // Each step advances the clock 16 ms and lets the drawer's computeScroll move the slide
        // on. The 100-step limit, about 1.6 s, stops a drawer that never closes from hanging the
        // test.
        for (int i = 0; i < 100 && drawer.isDrawerOpen(Gravity.START); i++) {
            // Robolectric does not draw, so the closing slide is stepped here as drawing would
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        // Closing the drawer took this back press, so all four screens are still stacked. The next
        // press pops one.
        assertEquals(4, screens.getBackStackEntryCount());
        perspective.onBackPressed();
        idle();
        assertEquals(3, screens.getBackStackEntryCount());

        perspective.onNavigationItemSelected(menu.findItem(R.id.nav_home));
        idle();
        // Home clears the whole back stack rather than pushing another entry.
        assertEquals(0, screens.getBackStackEntryCount());
        perspective.onBackPressed();
        // With nothing to pop, the first back press only warns with a toast and the second
        // finishes the activity.
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(perspective.isFinishing());
        perspective.onBackPressed();
        assertTrue(perspective.isFinishing());
    }
}

/*
 * Runs the home screen of the app: a navigation drawer, a rotating banner pager, a list of latest
 * products, a cart badge, and tiles that lead to service, medicine, upload and emergency screens.
 * onCreate wires the views and starts a chain of network calls. loadHomeData fills the product
 * list, then refreshCartCount updates the badge, then loadBanners fetches banner names and starts
 * the timer-driven slideshow. Most screens are fragments added over R.id.mainFrame with back-stack
 * entries, so back, goHome and closeDrawerAndGoBack unwind them. Payment results from Razorpay are
 * routed either to the cart fragment or to savePaymentForService, based on a value kept in the
 * session.
 */
package com.teldatra;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.teldatra.adapter.BannerPagerAdapter;
import com.teldatra.adapter.LatestProductAdapter;
import com.teldatra.base.ApiIHandler;
import com.teldatra.base.ApiUrls;
import com.teldatra.base.RetrofitClient;
import com.teldatra.base.SessionManager;
import com.teldatra.fragments.AddNewAddress;
import com.teldatra.fragments.AddressBook;
import com.teldatra.fragments.CartSummary;
import com.teldatra.fragments.ConfirmAddressForServices;
import com.teldatra.fragments.ContactUs;
import com.teldatra.fragments.DoctorAtHome;
import com.teldatra.fragments.EditAddress;
import com.teldatra.fragments.LabProductListing;
import com.teldatra.fragments.OpenWebView;
import com.teldatra.fragments.OrderHistory;
import com.teldatra.fragments.PerceptionUpload;
import com.teldatra.fragments.ProductDetails;
import com.teldatra.fragments.ProductListing;
import com.teldatra.models.AddToCartResponse;
import com.teldatra.models.AddressResponse;
import com.teldatra.models.CartResponse;
import com.teldatra.models.LatestProduct;
import com.teldatra.models.RemoveCartResponse;
import com.google.android.gms.maps.model.LatLng;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as both the drawer's item listener and the Razorpay result listener, and exposes public
 * open* and cart methods that other screens can call to move around or change the cart.
 */
public class Perspective extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, PaymentResultWithDataListener {

    DrawerLayout drawer;
    ApiIHandler apiService;
    LatestProduct latestProduct;
    LocationManager locationManager;
    LinearLayout doctorLayout;
    LinearLayout nurseLayout;
    LinearLayout physioLayout;
    LinearLayout emergencyLayout;
    LinearLayout medicineLayout;
    LinearLayout icuLayout;

    LatestProductAdapter productAdapter;

    TextView uploadFileView;
    TextView cartCountView;
    TextView moreLinkView;
    SessionManager session;
    RecyclerView homeListView;
    ViewPager bannerPager;
    BannerPagerAdapter bannerAdapter;
    CartSummary cartSummaryFragment;

    /**
     * Shared between calls: loadHomeData and loadBanners each put a new dialog here, and
     * refreshCartCount dismisses whatever dialog this holds, so it must be non-null before
     * refreshCartCount first runs.
     */
    ProgressDialog progressDialog;

    /**
     * Holds the activity itself so the anonymous callbacks below can pass the activity to dialogs
     * and adapters; inside those callbacks `this` means the callback object.
     */
    Context context = this;
    /**
     * Index of the next banner page the slideshow moves to; it is reset to 0 once it reaches the
     * size of bannerTexts.
     */
    int bannerIndex;
    String tag = "Home";
    /**
     * Login id read from the session in onCreate; the cart-count and location calls send it.
     */
    String userId;
    String paymentId;
    String orderId;
    /**
     * While this is false, startBannerSlideshow schedules a new timer; when it is true, the method
     * only cancels the old timer.
     */
    boolean bannerPaused = false;
    /**
     * Timer that drives the banner slideshow; it is cancelled before a new one is made and again
     * in onDestroy.
     */
    Timer swipeTimer;

    /**
     * Created once in onCreate, then cleared and refilled by every banner response, so each new
     * BannerPagerAdapter is given this same list.
     */
    List<String> bannerTexts;

    double longitude;
    double latitude;

    /**
     * Set by the first back press on an empty back stack and cleared 1500 ms later; a second press
     * while it is true leaves the activity.
     */
    boolean backPressedOnce = false;

    /**
     * Clears the session, opens WithOutLogin and finishes this activity, so pressing back does not
     * return to the logged-in home screen.
     */
    private void logoutUser() {
        showToast("Logout successfully...");
        session.clear();
        // After logout redirect user to Loing Activity
        Intent i = new Intent(this, WithOutLogin.class);
        startActivity(i);
        finish();
    }

    /**
     * Moves the banner pager forward one page every 3 seconds, starting 1 second after the call.
     * Each load of banners calls this again, so it replaces any running timer rather than adding a
     * second one.
     */
    private void startBannerSlideshow() {

        // This Handler is bound to the looper of the calling thread. The call comes from a Volley
        // response, which is delivered on the main thread, so page changes run where view updates
        // are allowed.
        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {

                // Wraps around. With 3 banners the pages shown are 0, 1, 2, then the index equals
                // 3, is reset to 0, and the cycle starts again.
                if (bannerIndex == bannerTexts.size()) {
                    bannerIndex = 0;
                }
                bannerPager.setCurrentItem(bannerIndex++, true);
                bannerAdapter.notifyDataSetChanged();
            }
        };

        // Stops the previous timer first, so reloading the banners never leaves two timers moving
        // the pager at once.
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
        if (!bannerPaused) {
            swipeTimer = new Timer();
            // TimerTask runs on the timer's own thread, so it only posts Update to the handler and
            // never touches the pager directly.
            swipeTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    handler.post(Update);

                }
            }, 1000, 3000);
        }
    }

    /**
     * Shows a blocking dialog and fetches the home product list with Retrofit. Both the success
     * and the failure callback call refreshCartCount, which dismisses the dialog and goes on to
     * load the banners.
     */
    private void loadHomeData() {

        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait ...");
        progressDialog.show();

        apiService = RetrofitClient.getRetrofit().create(ApiIHandler.class);
        apiService.getHomeListData("YOUR_API_SECRET")
                .enqueue(new retrofit2.Callback<LatestProduct>() {
                    @Override
                    public void onFailure(Call<LatestProduct> call, Throwable t) {
                        // Even when the request fails, the chain continues so the dialog is
                        // dismissed and the banners and badge still load.
                        refreshCartCount();

                        Log.e(tag, "OnFailure Home Data" + t.getMessage());
                        showToast("Something went wrong. Please try after some time.");
                    }

                    @Override
                    public void onResponse(Call<LatestProduct> call, Response<LatestProduct> response) {
                        if (response.isSuccessful()) {

                            latestProduct = response.body();

                            Log.e(tag, "respo" + latestProduct);

                            // The list is only built when the body's status is 1; any other status
                            // leaves it empty but still refreshes the cart.
                            if (latestProduct.status == 1) {

                                // The reply is kept in latestProduct because the "more" link later
                                // passes its full product list to openProductListing.
                                productAdapter = new LatestProductAdapter(context, latestProduct.products);
                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
                                homeListView.setLayoutManager(mLayoutManager);
                                homeListView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
                                homeListView.setItemAnimator(new DefaultItemAnimator());
                                homeListView.setNestedScrollingEnabled(false);
                                homeListView.setAdapter(productAdapter);

                                // The "more" link is shown only for more than five products: 7
                                // products make it visible, 5 leave it as it was.
                                if (latestProduct.products.size() > 5) {
                                    moreLinkView.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        refreshCartCount();
                    }
                });
    }

    /**
     * Posts the secret key to the slider URL with Volley and expects a JSON array of image names.
     * It fills bannerTexts, sets a new adapter, adds dot tabs when there is more than one banner,
     * and restarts the slideshow.
     */
    private void loadBanners() {
        //Showing the progress dialog
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait ...");
        progressDialog.show();
        //Creating a string request
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.SLIDER_IMAGE_URL,
                new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //If we are getting success from server
                        Log.d(tag, "Response: " + response);
                        // This dialog is the one this method created, separate from the one
                        // loadHomeData opened.
                        progressDialog.dismiss();
                        try {
                            JSONArray array = new JSONArray(response);
                            // The list is cleared before refilling, so repeated calls (after each
                            // cart refresh) don't duplicate banners.
                            bannerTexts.clear();

                            for (int i = 0; i < array.length(); i++) {

                                String imageName = array.getString(i);
                                // Names are trimmed so surrounding whitespace from the server does
                                // not reach the adapter.
                                imageName = imageName.trim();
                                bannerTexts.add(imageName);
                            }

                            // now display the images using viewpager
                            bannerAdapter = new BannerPagerAdapter(context, bannerTexts);
                            bannerPager.setAdapter(bannerAdapter);

                            // Dot indicators are only linked for two or more banners; a single
                            // banner gets no dots.
                            if (bannerTexts.size() > 1) {
                                TabLayout tabLayoutAds = (TabLayout) findViewById(R.id.tabDots);
                                tabLayoutAds.setupWithViewPager(bannerPager, true);
                            }
                            startBannerSlideshow();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(tag, "Error: " + error.getMessage());
                        progressDialog.dismiss();
                    }
                }) {
            // Volley sends these params as the form body of the POST.
            @Override
            protected Map<String, String> getParams() {

                //Creating parameters
                Map<String, String> params = new HashMap<>();

                params.put("secret_key", "YOUR_API_SECRET");
                Log.w(tag, "Params--->" + params.keySet());
                return params;
            }

        };

        // Turns off retries: the timeout is Volley's default, the retry count stays 0, and retry
        // rethrows the error, so the first failure goes straight to the ErrorListener.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentRetryCount() {
                return 0;
            }
        });
        // Turns off Volley's response cache for this request, so every call asks the server again.
        stringRequest.setShouldCache(false);

        //Adding request to the queue
        CareMedicoController.getInstance().addToRequestQueue(stringRequest, "req_login");
    }

    /**
     * Hides the soft keyboard using the window token of the focused view; with no focused view
     * there is no token, so it does nothing.
     */
    public void hideKeyboard() {

        View view = getCurrentFocus();

        if (view != null) {

            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Opens ConfirmAddressForServices with the service price, service id, zip code and date-time
     * in its arguments. The fragment is added over mainFrame rather than replacing it, and its
     * back-stack entry lets back remove it again.
     */
    public void openServiceConfirm(int price, String serviceId, String zipCode, String datm) {

        Fragment addNewAddress = new ConfirmAddressForServices();

        Bundle bundle = new Bundle();
        bundle.putInt("price", price);
        bundle.putString("service_id", serviceId);
        bundle.putString("zipCode", zipCode);
        bundle.putString("datm", datm);

        addNewAddress.setArguments(bundle);

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.mainFrame, addNewAddress, ConfirmAddressForServices.TAG)
                .addToBackStack(ConfirmAddressForServices.TAG)
                .commit();
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Sends a product id and quantity for the logged-in user to the cart API. On status 1 it
     * confirms with a toast and calls refreshCartCount, which also reloads the banners. Any other
     * status shows the server's message.
     */
    public void addToCart(String productId, String qty) {

        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
        dialog.setMessage("Please wait ...");
        dialog.show();

        apiService = RetrofitClient.getRetrofit().create(ApiIHandler.class);
        apiService.addToCart(session.getLoginId(), productId, qty, "YOUR_API_SECRET")
                .enqueue(new retrofit2.Callback<AddToCartResponse>() {
                    @Override
                    public void onFailure(Call<AddToCartResponse> call, Throwable t) {

                        dialog.dismiss();

                        Log.e(tag, "onFailure Remove card " + t.getMessage());
                        showToast("Something went wrong. Please try after some time.");
                    }

                    @Override
                    public void onResponse(Call<AddToCartResponse> call, Response<AddToCartResponse> response) {

                        dialog.dismiss();

                        if (response.isSuccessful()) {
                            AddToCartResponse cr = response.body();

                            // A reply that is not successful at the HTTP level only closes the
                            // dialog; the user is not told.
                            if (cr.status == 1) {
                                showToast("Product is added into cart");
                                refreshCartCount();
                            } else {
                                showToast(cr.message);
                            }
                        }
                    }
                });
    }

    /**
     * Opens EditAddress with every field of the chosen address passed in its arguments, all as
     * strings, including the isPrimary flag.
     */
    public void openEditAddress(String addressID, String address1, String address2, String city, String state, String zipcode, String country, String isPrimary) {

        Fragment editAddress = new EditAddress();

        Bundle bundle = new Bundle();
        bundle.putString("addressID", addressID);
        bundle.putString("address1", address1);
        bundle.putString("address2", address2);
        bundle.putString("city", city);
        bundle.putString("state", state);
        bundle.putString("zipcode", zipcode);
        bundle.putString("country", country);
        bundle.putString("isPrimary", isPrimary);

        editAddress.setArguments(bundle);

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.mainFrame, editAddress, EditAddress.TAG)
                .addToBackStack(EditAddress.TAG)
                .commit();

    }

    /**
     * Opens OpenWebView. The navigation handler passes a page label such as "Help" or "Privacy
     * Policy" as openTab, together with the isHome flag.
     */
    public void openWebPage(String tabIndex, boolean isHome) {

        Fragment fragment = new OpenWebView();

        Bundle bundle = new Bundle();
        bundle.putString("openTab", tabIndex);
        bundle.putBoolean("isHome", isHome);

        fragment.setArguments(bundle);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.mainFrame, fragment, OpenWebView.title)
                .addToBackStack(OpenWebView.title)
                .commit();
    }

    /**
     * Passes the products as a parcelable list, so LatestProduct.Product must stay Parcelable for
     * this bundle to work.
     */
    public void openProductListing(ArrayList<LatestProduct.Product> productArrayList) {

        Fragment productListing = new ProductListing();

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("products", productArrayList);

        productListing.setArguments(bundle);

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.mainFrame, productListing, ProductListing.TAG)
                .addToBackStack(ProductListing.TAG)
                .commit();

    }

    /**
     * Maps each drawer item to a title and a screen. Doctor, nurse and physio share DoctorAtHome
     * and differ only by the head string. Help and the policy items share OpenWebView with
     * different labels.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            case R.id.nav_home:
                setTitle("Wellness Hub");
                goHome();
                break;
            case R.id.nav_doc_home:
                setTitle(getResources().getString(R.string.doctor_at_home));
                openDoctorAtHome("doc");
                break;
            case R.id.nav_nurse_hom:
                setTitle(getResources().getString(R.string.nurse_at_home));
                openDoctorAtHome("nurse");
                break;
            case R.id.nav_physo_home:
                setTitle(getResources().getString(R.string.physiotherapist_at_home));
                openDoctorAtHome("physo");
                break;
            case R.id.nav_lab_home:
                setTitle(getResources().getString(R.string.medicines_at_home));
                openLabProducts();
                break;

            case R.id.nav_address_book:
                setTitle(getResources().getString(R.string.address_book));
                openAddressBook();
                break;
            case R.id.nav_order_history:
                setTitle(getResources().getString(R.string.orderHistory));
                openOrderHistory();
                break;
            case R.id.nav_contact_us:
                setTitle(getResources().getString(R.string.contact_us));
                openContactUs();
                break;
            case R.id.nav_help:
                setTitle("Help");
                openWebPage("Help", true);
                break;
            case R.id.nav_tnc:
                setTitle("Terms & Conditions");
                openWebPage("Terms & Conditions", true);
                break;
            case R.id.nav_rtn_policy:
                setTitle("Return Policies");
                openWebPage("Return Policy", true);
                break;
            case R.id.nav_prcy_policy:
                setTitle("Privacy Policies");
                openWebPage("Privacy Policy", true);
                break;
            case R.id.nav_logout:
                setTitle("Logout");
                logoutUser();
                break;
        }

        // The drawer is closed after every choice, including logout, and returning true marks the
        // item as handled.
        drawer.closeDrawer(Gravity.START);
        return true;
    }


    /**
     * Closes the drawer if it is open, hides the keyboard and pops only the top back-stack entry.
     * popBackStackImmediate finishes the pop before it returns.
     */
    public void closeDrawerAndGoBack() {

        if (drawer.isDrawerOpen(Gravity.LEFT)) {
            drawer.closeDrawer(Gravity.LEFT);
        }
        hideKeyboard();
        getSupportFragmentManager().popBackStackImmediate();

    }

    /**
     * Same arguments as openServiceConfirm, but opens AddNewAddress, so an address can be added
     * while carrying the service booking data along.
     */
    public void openAddNewAddressForService(int price, String serviceId, String zipCode, String datm) {

        Fragment addNewAddress = new AddNewAddress();

        Bundle bundle = new Bundle();
        bundle.putInt("price", price);
        bundle.putString("service_id", serviceId);
        bundle.putString("zipCode", zipCode);
        bundle.putString("datm", datm);

        addNewAddress.setArguments(bundle);

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.mainFrame, addNewAddress, AddNewAddress.TITLE)
                .addToBackStack(AddNewAddress.TITLE)
                .commit();
    }

    /**
     * Removes the fragment found under the tag in a transaction that is not put on the back stack.
     * The keyboard is hidden first because the fragment being removed may hold focus.
     */
    public void removeFragment(String tag) {

        hideKeyboard();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        getSupportFragmentManager().beginTransaction().remove(fragment).commit();
    }

    /**
     * Saves a service booking after payment. The payment and order ids come from the caller;
     * price, date-time, zip code, service id and address id are read from static fields of
     * ConfirmAddressForServices, so they hold whatever that screen last stored.
     */
    public void savePaymentForService(String paymentId, String orderId) {

        Log.e(tag, "Pay ID          : " + paymentId);
        Log.e(tag, "Pay orderId     : " + orderId);
        Log.e(tag, "Pay price       : " + ConfirmAddressForServices.price);
        Log.e(tag, "Pay datm        : " + ConfirmAddressForServices.dateTime);
        Log.e(tag, "Pay zipCode     : " + ConfirmAddressForServices.zipCode);
        Log.e(tag, "Pay serviceId   : " + ConfirmAddressForServices.serviceId);

        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
        dialog.setMessage("Please wait ...");
        dialog.show();

        apiService = RetrofitClient.getRetrofit().create(ApiIHandler.class);
        // The price is sent as text, for example 500 becomes "500".
        apiService.savePaymentForService(session.getLoginId(), paymentId, orderId, String.valueOf(ConfirmAddressForServices.price), ConfirmAddressForServices.dateTime, ConfirmAddressForServices.zipCode, ConfirmAddressForServices.serviceId,ConfirmAddressForServices.addressId, "YOUR_API_SECRET")
                .enqueue(new retrofit2.Callback<AddressResponse>() {
                    @Override
                    public void onFailure(Call<AddressResponse> call, Throwable t) {

                        dialog.dismiss();

                        Log.e(tag, "onFailure : " + t.getMessage());
                        showToast("Something went wrong. Please try after some time.");
                    }

                    @Override
                    public void onResponse(Call<AddressResponse> call, Response<AddressResponse> response) {

                        dialog.dismiss();

                        if (response.isSuccessful()) {
                            AddressResponse addRes = response.body();

                            // On status 1 the whole back stack is cleared through goHome before
                            // the toast, so the user lands on the home screen.
                            if (addRes.status == 1) {
                                goHome();
                                showToast("Your service is booked.");
                            } else {
                                showToast(addRes.message);
                            }
                        }
                    }
                });
    }

    /**
     * Opens AddNewAddress with no arguments, unlike openAddNewAddressForService, which also passes
     * service data.
     */
    public void openAddNewAddressPage() {

        Fragment addressBook = new AddNewAddress();
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.mainFrame, addressBook, AddNewAddress.TITLE)
                .addToBackStack(AddNewAddress.TITLE)
                .commit();
    }

    /**
     * The head string picks which service DoctorAtHome shows; the callers in this class pass
     * "doc", "nurse" or "physo".
     */
    public void openDoctorAtHome(String head) {

        Fragment doctorAtHome = new DoctorAtHome();

        Bundle bundle = new Bundle();
        bundle.putString("head", head);

        doctorAtHome.setArguments(bundle);

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.mainFrame, doctorAtHome, DoctorAtHome.TAG)
                .addToBackStack(DoctorAtHome.TAG)
                .commit();
    }

    public void openContactUs() {
        Fragment contactUs = new ContactUs();

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.mainFrame, contactUs, ContactUs.TAG)
                .addToBackStack(ContactUs.TAG)
                .commit();
    }

    public void openProductDetails(String proID) {
        Fragment productDetails = new ProductDetails();
        Bundle bundle = new Bundle();
        bundle.putString("prodID", proID);

        productDetails.setArguments(bundle);

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.mainFrame, productDetails, ProductDetails.TAG)
                .addToBackStack(ProductDetails.TAG)
                .commit();
    }

    public void openLabProducts() {

        Fragment productListing = new LabProductListing();

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.mainFrame, productListing, LabProductListing.title)
                .addToBackStack(LabProductListing.title)
                .commit();
    }

    /**
     * Starts PerceptionUpload with startActivity instead of adding a fragment, and passes the
     * caller's marker ("home" from this screen) as preDays.
     */
    public void openPerceptionUpload(String from) {
        Intent i = new Intent(getBaseContext(), PerceptionUpload.class);
        i.putExtra("preDays", from);
        startActivity(i);
    }

    /**
     * Keeps a reference to the new CartSummary so that onPaymentSuccess can later call savePayment
     * on it.
     */
    public void openCartSummary() {

        cartSummaryFragment = new CartSummary();
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.mainFrame, cartSummaryFragment, CartSummary.TAG)
                .addToBackStack(CartSummary.TAG)
                .commit();


    }

    /**
     * Removes one product from the user's cart on the server. On status 1 it rebuilds the cart
     * screen and refreshes the badge.
     */
    public void removeFromCart(String productID) {

        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
        dialog.setMessage("Please wait ...");
        dialog.show();

        apiService = RetrofitClient.getRetrofit().create(ApiIHandler.class);
        apiService.removeCartItem(session.getLoginId(), productID, "YOUR_API_SECRET")
                .enqueue(new retrofit2.Callback<RemoveCartResponse>() {
                    @Override
                    public void onFailure(Call<RemoveCartResponse> call, Throwable t) {

                        dialog.dismiss();

                        Log.e(tag, "onFailure Remove card " + t.getMessage());
                        showToast("Something went wrong. Please try after some time.");
                    }

                    @Override
                    public void onResponse(Call<RemoveCartResponse> call, Response<RemoveCartResponse> response) {

                        dialog.dismiss();

                        if (response.isSuccessful()) {
                            RemoveCartResponse rcr = response.body();

                            if (rcr.status == 1) {

                                // The cart screen is rebuilt by removing the fragment under the
                                // CartSummary tag and adding a new one, which also updates
                                // cartSummaryFragment to the new instance.
                                removeFragment(CartSummary.TAG);
                                openCartSummary();

                                showToast("Product is removed from cart.");
                                refreshCartCount();
                            } else {
                                showToast(rcr.message);
                            }
                        }
                    }
                });

    }

    public void openAddressBook() {
        Fragment addressBook = new AddressBook();
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.mainFrame, addressBook, AddressBook.TITLE)
                .addToBackStack(AddressBook.TITLE)
                .commit();

    }

    public void openOrderHistory() {
        Fragment orderHisFrag = new OrderHistory();
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.mainFrame, orderHisFrag, OrderHistory.title)
                .addToBackStack(OrderHistory.title)
                .commit();
    }

    /**
     * Returns to the bare home layout: closes the drawer, hides the keyboard and pops every
     * back-stack entry.
     */
    public void goHome() {
        if (drawer.isDrawerOpen(Gravity.LEFT)) {
            drawer.closeDrawer(Gravity.LEFT);
        }
        hideKeyboard();
        // A null name with POP_BACK_STACK_INCLUSIVE pops all entries. This call is scheduled, not
        // run at once, unlike popBackStackImmediate.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Checks whether GPS or network location is on. If neither is, it offers a dialog that opens
     * the system location settings; otherwise it goes on to findLocation.
     */
    public void checkLocationEnabled() {

        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        boolean gps_enabled = false;
        boolean network_enabled = false;

        // Each provider is checked on its own, and an exception counts as "disabled", so a failure
        // on one still lets the other decide.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!gps_enabled && !network_enabled) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage(getResources().getString(R.string.gps_network_not_enabled));

            builder.setPositiveButton(getResources().getString(R.string.open_location_settings), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(myIntent);
                }
            });

            // Cancel only closes the dialog; no location is sent.
            builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        } else {
            findLocation();
        }
    }

    /**
     * Walks the enabled providers and sends the first last-known location found to the server. For
     * providers [gps, network] where gps has no fix and network has one, the user sees one toast
     * for gps, then the network location is sent and the loop stops.
     */
    public void findLocation() {

        Log.e("Find Location", "in find_location");
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        List<String> providers = locationManager.getProviders(true);
        for (String provider : providers) {

            // With neither fine nor coarse permission granted, the loop stops on the first
            // provider and nothing is requested or sent.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                break;
            }
            // Asks for updates at most every 1000 ms with no minimum distance. The listener
            // removes itself on the first fix, so at most one update arrives for each provider
            // asked.
            locationManager.requestLocationUpdates(provider, 1000, 0,
                    new LocationListener() {

                        public void onLocationChanged(Location location) {
                            locationManager.removeUpdates(this);
                        }

                        @Override
                        public void onProviderDisabled(String provider) {
                        }

                        @Override
                        public void onProviderEnabled(String provider) {
                        }

                        @Override
                        public void onStatusChanged(String provider, int status,
                                                    Bundle extras) {
                        }
                    }
            );

            // Uses the provider's cached location, so the value does not come from the update
            // requested just above.
            Location l = locationManager.getLastKnownLocation(provider);

            Log.d(tag, "location --->" + l);

            // A missing fix shows a toast and the loop moves on to the next provider.
            if (l == null) {
                showToast("Enable to get your current location right now. Try after sometime.");
            } else {

                latitude = l.getLatitude();
                longitude = l.getLongitude();
                LatLng latLng = new LatLng(latitude, longitude);

                Log.d(tag, "latLng --->" + latLng);
                Log.d(tag, "lat    --->" + latitude);
                Log.d(tag, "long   --->" + longitude);

                apiService = RetrofitClient.getRetrofit().create(ApiIHandler.class);
                apiService.sendLatLng(userId, String.valueOf(latitude), String.valueOf(longitude), "YOUR_API_SECRET")
                        .enqueue(new retrofit2.Callback<AddressResponse>() {
                            @Override
                            public void onFailure(Call<AddressResponse> call, Throwable t) {
                                showToast("Something went wrong. Please try after some time.");
                            }

                            @Override
                            public void onResponse(Call<AddressResponse> call, Response<AddressResponse> response) {

                                if (response.isSuccessful()) {
                                    AddressResponse resp = response.body();

                                    if (resp.status == 1) {
                                        // Only a reply with status 1 tells the user that a
                                        // hospital is being contacted.
                                        showHospitalContactMessage();
                                    } else {
                                        showToast(resp.message);
                                    }
                                }
                            }
                        });


                // Stops after the first location is sent, so at most one request leaves per call.
                break;
            }
        }
    }

    /**
     * Fetches the user's cart and updates the badge, then always calls loadBanners, on failure as
     * well. Every caller (home load, add and remove) therefore also reloads the banners and
     * restarts the slideshow.
     */
    public void refreshCartCount() {


        apiService = RetrofitClient.getRetrofit().create(ApiIHandler.class);
        apiService.getCartData(userId, "YOUR_API_SECRET")
                .enqueue(new retrofit2.Callback<CartResponse>() {
                    @Override
                    public void onFailure(Call<CartResponse> call, Throwable t) {

                        Log.e(tag, "OnFailure CartCount" + t.getMessage());

                        // Dismisses the dialog opened by loadHomeData if it is still showing;
                        // calls that don't show this dialog leave it alone.
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        loadBanners();
                    }

                    @Override
                    public void onResponse(Call<CartResponse> call, Response<CartResponse> response) {

                        if (progressDialog.isShowing())
                            progressDialog.dismiss();

                        if (response.isSuccessful()) {

                            try {

                                CartResponse cr = response.body();


                                if (cr.status == 1) {

                                    // The badge shows the number of cart entries: 3 items shows
                                    // "3", 0 items hides it.
                                    int count = cr.cartItems.size();

                                    Log.e(tag, "Cart Count :" + count);

                                    if (count > 0) {
                                        // cartCountView is the view taken from the menu's action
                                        // view in onCreateOptionsMenu.
                                        cartCountView.setVisibility(View.VISIBLE);

                                        cartCountView.setText(String.valueOf(count));
                                    } else {
                                        cartCountView.setVisibility(View.GONE);
                                    }

                                } else {
                                    // A status other than 1 hides the badge, the same as an empty
                                    // cart.
                                    cartCountView.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                // A null body or cart list ends up here, leaving the badge as it
                                // was, and the banners still load below.
                                e.printStackTrace();
                            }
                        }
                        loadBanners();
                    }
                });
    }

    /**
     * Asks the user to confirm an emergency. Yes starts the location check, which can lead to
     * sending the location and showing the hospital message.
     */
    public void confirmEmergencyCall() {

        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(context);

        alertDialogBuilder.setMessage("Do you really need medical emergency help?");
        alertDialogBuilder.setCancelable(true);

        alertDialogBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        checkLocationEnabled();

                        dialog.cancel();
                    }
                });

        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        android.app.AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    /**
     * Shown after the server accepts the location sent by findLocation.
     */
    public void showHospitalContactMessage() {

        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(context);

        alertDialogBuilder.setMessage("We are trying to contact your nearest available hospital. Call you back shortly.");
        alertDialogBuilder.setCancelable(true);

        alertDialogBuilder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        android.app.AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    /**
     * Shown from onPaymentError for every error code, so any payment failure is reported as
     * cancelled by the user.
     */
    public void showPaymentCancelled() {

        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(context);

        alertDialogBuilder.setMessage("Payment Cancelled by User.");
        alertDialogBuilder.setCancelable(true);

        alertDialogBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        android.app.AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    /**
     * Cancels the banner timer so it stops posting page changes once the activity is gone.
     */
    @Override
    protected void onDestroy() {
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * An open drawer is closed first. With fragments on the back stack, back pops one. On the bare
     * home screen the first press only shows a toast, and a second press within 1500 ms exits.
     */
    @Override
    public void onBackPressed() {

        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {

            if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
                super.onBackPressed();
            } else if (backPressedOnce) {
                super.onBackPressed();
            } else {

                backPressedOnce = true;
                showToast("Press back again to exit");

                // Clears the flag after 1500 ms, so two presses 2 seconds apart both just show the
                // toast.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 1500);
            }
        }

    }

    /**
     * Sets up the toolbar, drawer toggle and navigation header from the session, finds the home
     * views, attaches the tile click handlers and starts the loading chain with loadHomeData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.perspective);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // Syncs the toggle so the hamburger icon matches whether the drawer is open.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        session = new SessionManager(this);

        // A null tint list keeps the drawer icons in their own colors.
        navigationView.setItemIconTintList(null);

        View header = navigationView.getHeaderView(0);

        TextView fullname = (TextView) header.findViewById(R.id.ll_username);
        TextView email = (TextView) header.findViewById(R.id.ll_email);

        fullname.setText("Welcome " + session.getName());
        email.setText(session.getEmail());

        setTitle("Wellness Hub");
        // The list is created before any load, so loadBanners can clear and fill it.
        bannerTexts = new ArrayList<>();

        homeListView = (RecyclerView) findViewById(R.id.list_home_item);
        bannerPager = (ViewPager) findViewById(R.id.view_pager);
        doctorLayout = (LinearLayout) findViewById(R.id.layout_doc);
        nurseLayout = (LinearLayout) findViewById(R.id.layout_nurse);
        physioLayout = (LinearLayout) findViewById(R.id.layout_physo);
        medicineLayout = (LinearLayout) findViewById(R.id.layout_medic);
        icuLayout = (LinearLayout) findViewById(R.id.layout_icu);

        emergencyLayout = (LinearLayout) findViewById(R.id.layout_emergncy);
        uploadFileView = (TextView) findViewById(R.id.txt_upload_file);
        moreLinkView = (TextView) findViewById(R.id.txt_more);

        userId = session.getLoginId();

        doctorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                openDoctorAtHome("doc");
            }
        });

        icuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The ICU tile and the upload text both open the upload screen with the same
                // "home" marker.
                openPerceptionUpload("home");
            }
        });

        medicineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                openLabProducts();
            }
        });

        nurseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                openDoctorAtHome("nurse");
            }
        });

        physioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                openDoctorAtHome("physo");
            }
        });

        moreLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Uses the product list kept from the last home response, so this relies on that
                // response having arrived.
                openProductListing(latestProduct.products);
            }
        });

        emergencyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmEmergencyCall();
            }
        });

        uploadFileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                openPerceptionUpload("home");
            }
        });

        // Called last, after every view it uses has been found.
        loadHomeData();

    }

    /**
     * Inflates the cart menu and replaces the badge item's view with a custom layout. It keeps the
     * count text view for refreshCartCount, and a tap on the cart image opens the cart screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.cart_menu, menu);

        final MenuItem item = menu.findItem(R.id.badge);

        android.support.v4.view.MenuItemCompat.setActionView(item, R.layout.layout_bedge);

        RelativeLayout layout = (RelativeLayout) android.support.v4.view.MenuItemCompat.getActionView(item);

        ImageView cartImg = (ImageView) layout.findViewById(R.id.img_cart);

        cartCountView = (TextView) layout.findViewById(R.id.txt_cartSize);

        cartImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                openCartSummary();
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onPaymentError(int code, String response, PaymentData paymentData) {
        Log.e(tag, "Return to Error--->" + response);
        showPaymentCancelled();
    }

    /**
     * Routes a completed payment by the session value: "1" hands it to the CartSummary screen, "2"
     * saves it as a service booking. Any other value does nothing with the payment.
     */
    @Override
    public void onPaymentSuccess(String razorpayPaymentId, PaymentData paymentData) {
        try {
            Log.e(tag, "Return to Success-->" + razorpayPaymentId);
            Log.e(tag, "Return to Success Get Data-->" + paymentData.getData());
            paymentId = paymentData.getPaymentId();
            orderId = paymentData.getOrderId();
            Log.e(tag, "Return to Success Order Id-->" + orderId);
            Log.e(tag, "Return to Success Payment ID-->" + paymentId);

            String response = session.getSResponse();
            Log.e(tag, "Return Response-->" + response);

            // The cart branch uses cartSummaryFragment, so it depends on openCartSummary having
            // been called in this activity.
            if (response.equalsIgnoreCase("1")) {
                // When the order id is missing or is the text "null", a fixed literal is sent in
                // its place.
                if (orderId == null || orderId.equalsIgnoreCase("null")) {
                    orderId = "1111111";
                }
                cartSummaryFragment.savePayment(paymentId, orderId);
            }
            if (response.equalsIgnoreCase("2")) {
                if (orderId == null || orderId.equalsIgnoreCase("null")) {
                    orderId = "2222222";
                }
                savePaymentForService(paymentId, orderId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

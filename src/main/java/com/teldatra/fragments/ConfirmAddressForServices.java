/*
 * Lets the user pick a delivery address and then opens a Razorpay checkout, either for a cart
 * order or for a single service booking. onViewCreated copies price, service id, zip code and date
 * from the arguments into static fields. loadAddressBook then fetches the address book and either
 * fills the list with a selection prompt or offers to add a new address. Tapping an address stores
 * its id in the static addressId and sends a random code through checkUniqueCode; checkout opens
 * only when the server answers status 1. The value saved with setSResponse, "1" for the cart path
 * and "2" for the service path, records which path opened checkout.
 */
package com.teldatra.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.teldatra.Perspective;
import com.teldatra.R;
import com.teldatra.adapter.AddressListAdapter;
import com.teldatra.base.ApiIHandler;
import com.teldatra.base.RetrofitClient;
import com.teldatra.base.SessionManager;
import com.teldatra.models.AddToCartResponse;
import com.teldatra.models.AddressBookResponse;
import com.teldatra.models.AddressResponse;
import com.razorpay.Checkout;

import java.util.Random;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConfirmAddressForServices extends Fragment {
    /**
     * Static, so it outlives this fragment. CartSummary.savePayment reads it when posting the
     * order.
     */
    public static String addressId;
    public static String TAG = "Confirm Booking";
    /**
     * Shared by every instance. They are overwritten only when the fragment receives arguments.
     */
    public static String serviceId, zipCode, dateTime;
    public static int price;
    Perspective perspective;
    ListView addressListView;
    Button addNewButton;
    ProgressDialog progressDialog;
    AddressBookResponse addressBook;
    ApiIHandler apiHandler;
    String userId;
    SessionManager sessionManager;
    /**
     * A new value is generated on every address tap before checkUniqueCode sends it.
     */
    int uniqueCode;

    /**
     * Shows a blocking progress dialog and fetches the address book for userId, dismissing the
     * dialog in both callbacks.
     */
    private void loadAddressBook() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait ...");
        progressDialog.show();

        apiHandler = RetrofitClient.getRetrofit().create(ApiIHandler.class);
        apiHandler.getAddressBook(userId, "YOUR_API_KEY").enqueue(new Callback<AddressBookResponse>() {
            @Override
            public void onResponse(Call<AddressBookResponse> call, Response<AddressBookResponse> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    addressBook = response.body();

                    // Status 1 lists the addresses and shows the selection prompt. Any other
                    // status reveals the add-new button and asks whether to add an address.
                    if (addressBook.status == 1) {
                        addressListView.setAdapter(new AddressListAdapter(getActivity(), addressBook.addresses));
                        showAddressSelectDialog();
                    } else {
                        addNewButton.setVisibility(View.VISIBLE);
                        showNoAddressDialog();
                    }
                }
            }

            @Override
            public void onFailure(Call<AddressBookResponse> call, Throwable t) {
                progressDialog.dismiss();
                Log.e(TAG, "onFailure : " + t.getMessage());
                getPerspective().showToast("Something went wrong. Please try after some time.");
            }
        });
    }

    /**
     * Sends userId with the code just generated. Only status 1 moves on to checkout; otherwise the
     * server message is shown.
     */
    private void checkUniqueCode() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait ...");
        progressDialog.show();

        apiHandler = RetrofitClient.getRetrofit().create(ApiIHandler.class);
        apiHandler.uniqueCodeForServices(userId, String.valueOf(uniqueCode),
                "YOUR_API_KEY").enqueue(new Callback<AddressResponse>() {
            @Override
            public void onResponse(Call<AddressResponse> call, Response<AddressResponse> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    AddressResponse enableResponse = response.body();
                    if (enableResponse.status == 1) {
                        Log.e(TAG, " Services Id : " + serviceId);
                        // "na" marks a cart order rather than a single service booking
                        if (serviceId.equalsIgnoreCase("na")) {
                            startCheckout();
                        } else {
                            startCheckoutForService();
                        }
                    } else {
                        getPerspective().showToast(enableResponse.message);
                    }
                }
            }

            @Override
            public void onFailure(Call<AddressResponse> call, Throwable t) {
                progressDialog.dismiss();
                Log.e(TAG, "onFailure : " + t.getMessage());
                getPerspective().showToast("Something went wrong. Please try after some time.");
            }
        });
    }

    /**
     * Calls Checkout.preload before building the Checkout. The amount goes in paise, the smallest
     * INR unit, so a price of 150 is sent as 15000.
     */
    private void startCheckout() {
        Checkout.preload(getActivity());
        final Checkout co = new Checkout();
        try {
            JSONObject options = new JSONObject();
            options.put("name", "Pharma Point");
            options.put("description", "Demoing Charges");
            options.put("image", "https://rzp-mobile.s3.amazonaws.com/images/rzp.png");
            options.put("currency", "INR");
            options.put("amount", price * 100);
            JSONObject preFill = new JSONObject();
            preFill.put("email", sessionManager.getEmail());
            preFill.put("contact", sessionManager.getPhone());

            options.put("prefill", preFill);
            Log.e(TAG, "Pay Data : " + options.toString());
            // Launches the payment screen. setSResponse("1") below runs only if building the
            // options and calling open do not throw; if they do, the catch shows the exception
            // message instead.
            co.open(getActivity(), options);

            sessionManager.setSResponse("1");
        } catch (Exception er) {
            getPerspective().showToast(er.getMessage());
            Log.e(TAG, "Pay Error : " + er.getMessage());
            er.printStackTrace();
        }
    }

    /**
     * Asks the host to remove the fragment registered under TAG, then opens checkout the same way
     * as startCheckout, but marks the session with "2".
     */
    private void startCheckoutForService() {
        Checkout.preload(getActivity());
        final Checkout co = new Checkout();
        try {
            getPerspective().removeFragment(TAG);
            // The static price itself is multiplied by 100, so 150 becomes 15000, and that scaled
            // value is sent as the amount.
            price = price * 100;
            JSONObject options = new JSONObject();
            options.put("name", "Pharma Point");
            options.put("description", "Demoing Charges");
            options.put("image", "https://rzp-mobile.s3.amazonaws.com/images/rzp.png");
            options.put("currency", "INR");
            options.put("amount", price);
            JSONObject preFill = new JSONObject();
            preFill.put("email", sessionManager.getEmail());
            preFill.put("contact", sessionManager.getPhone());

            options.put("prefill", preFill);
            Log.e(TAG, "Pay Data : " + options.toString());
            co.open(getActivity(), options);

            sessionManager.setSResponse("2");
        } catch (Exception er) {
            getPerspective().showToast(er.getMessage());
            Log.e(TAG, "Pay Error : " + er.getMessage());
            er.printStackTrace();
        }
    }

    public Perspective getPerspective() {
        if (perspective == null) {
            perspective = (Perspective) getActivity();
        }
        return perspective;
    }

    /**
     * Uses its own local progress dialog, so the progressDialog field is not replaced. It posts
     * the login id read from SessionManager with the given product and service ids. Status 1 asks
     * the host to refresh its cart count.
     */
    public void addToCart(String product_id, String service_id) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait ...");
        progressDialog.show();

        apiHandler = RetrofitClient.getRetrofit().create(ApiIHandler.class);
        apiHandler.addToCart(sessionManager.getLoginId(), product_id, service_id,
                "YOUR_API_KEY").enqueue(new Callback<AddToCartResponse>() {
            @Override
            public void onResponse(Call<AddToCartResponse> call, Response<AddToCartResponse> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    AddToCartResponse addToCartResponse = response.body();
                    if (addToCartResponse.status == 1) {
                        getPerspective().refreshCartCount();
                    } else {
                        getPerspective().showToast(addToCartResponse.message);
                    }
                }
            }

            @Override
            public void onFailure(Call<AddToCartResponse> call, Throwable t) {
                progressDialog.dismiss();
                Log.e(TAG, "onFailure Remove card " + t.getMessage());
                getPerspective().showToast("Something went wrong. Please try after some time.");
            }
        });
    }

    /**
     * Cancellable prompt. "Yes" passes the stored price, service id, zip code and date on to the
     * host's add-address screen.
     */
    public void showNoAddressDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("No Address found. Want to add new address?");
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                getPerspective().openAddNewAddressForService(price, serviceId, zipCode, dateTime);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Not cancellable, so the user must press a button. For a service booking, "Ok" also adds that
     * service to the cart; for a cart order ("na") it only closes the prompt.
     */
    public void showAddressSelectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Select address from list. Or Edit from Address book.");
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                // Sends the four-character string "null" as the product id, not a Java null.
                if (!serviceId.equalsIgnoreCase("na")) addToCart("null", serviceId);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * nextInt(bound) returns 0 to bound minus 1, so the result runs from 1025485 to 1025485 plus
     * 9934502. A new Random is created on every call.
     */
    public int generateUniqueCode() {
        Random random = new Random();
        return random.nextInt(9934503) + 1025485;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_address_book, container, false);
    }

    @Override
    public void onDestroyView() {
        getPerspective().setTitle("Pharma Point");
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getPerspective().setTitle("Select Address");

        // When there are no arguments, the static fields keep the values from an earlier instance.
        final Bundle bundle = getArguments();
        if (bundle != null) {
            price = bundle.getInt("price");
            serviceId = bundle.getString("service_id");
            zipCode = bundle.getString("zipCode");
            dateTime = bundle.getString("datm");
        }

        sessionManager = new SessionManager(getActivity());
        addressListView = (ListView) view.findViewById(R.id.list_address);
        addNewButton = (Button) view.findViewById(R.id.btn_add_new);
        // Stays hidden until the address fetch returns a status other than 1.
        addNewButton.setVisibility(View.GONE);
        userId = sessionManager.getLoginId();

        addNewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPerspective().openAddNewAddressForService(price, serviceId, zipCode, dateTime);
            }
        });

        addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row index i maps straight into addressBook.addresses, because the adapter
                // was built from that same list.
                Log.e(TAG, "Clicked ID : " + addressBook.addresses.get(i).id);
                addressId = addressBook.addresses.get(i).id;
                uniqueCode = generateUniqueCode();
                Log.e(TAG, "Unique Code : " + uniqueCode);
                checkUniqueCode();
            }
        });

        // Starts last, so the list, the button and userId are ready when the callback uses them.
        loadAddressBook();
    }
}

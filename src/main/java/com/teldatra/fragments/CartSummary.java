/*
 * Shows the signed-in user's cart and can turn it into a paid order. When the view is created it
 * reads the login id from SessionManager, fetches the cart through Retrofit, fills the list with
 * CartAdapter and totals the rounded item prices. The fetched CartResponse and the total stay in
 * fields, so the continue button and savePayment both read whatever the last successful fetch
 * stored. savePayment rebuilds the order from those same cart items, adds the static address id
 * picked in ConfirmAddressForServices and the two payment ids, and posts everything as one JSON
 * string.
 */
package com.teldatra.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.teldatra.Perspective;
import com.teldatra.R;
import com.teldatra.adapter.CartAdapter;
import com.teldatra.base.ApiIHandler;
import com.teldatra.base.RetrofitClient;
import com.teldatra.base.SessionManager;
import com.teldatra.models.AddressResponse;
import com.teldatra.models.CartResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CartSummary extends Fragment {
    public static String TAG = "Cart Summary";
    Perspective perspective;
    ListView cartListView;
    Button continueButton;
    ProgressDialog progressDialog;
    ApiIHandler apiHandler;
    CartResponse cartResponse;
    TextView noDataText;
    TextView totalPriceText;
    String userId;
    SessionManager sessionManager;
    /**
     * Holds one whole-rupee price per cart item, in list order. loadCartData fills it and
     * sumPrices totals it; onViewCreated creates it, so it must run before the fetch.
     */
    List<Integer> priceList;
    int itemPrice;
    /**
     * Stays 0 until a successful fetch, so tapping continue before the response arrives passes a
     * total of 0.
     */
    float totalAmount;
    JSONArray productArray;
    /**
     * Created once per fragment instance, so each savePayment call overwrites the same keys rather
     * than starting a new object.
     */
    JSONObject orderPayload = new JSONObject();
    String orderJson;


    /**
     * Shows a non-cancellable progress dialog, enqueues getCartData for userId, and dismisses the
     * dialog in both callbacks before doing anything else.
     */
    private void loadCartData() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait ...");
        progressDialog.show();

        apiHandler = RetrofitClient.getRetrofit().create(ApiIHandler.class);
        apiHandler.getCartData(userId, "YOUR_API_KEY").enqueue(new Callback<CartResponse>() {
            @Override
            public void onResponse(Call<CartResponse> call, Response<CartResponse> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    cartResponse = response.body();
                    // Only status 1 fills the list and the total. Any other status shows the
                    // server message and hides continue, so no order can start from this screen.
                    if (cartResponse.status == 1) {
                        double dPrice;
                        for (int i = 0; i < cartResponse.cartItems.size(); i++) {
                            String price = cartResponse.cartItems.get(i).price;
                            // An empty price counts as 0 and never reaches parseDouble, which
                            // throws NumberFormatException on "".
                            if (!price.equalsIgnoreCase("")) {
                                dPrice = Double.parseDouble(price);
                                // Rounds half up to whole rupees, e.g. "149.5" becomes 150 and
                                // "149.49" becomes 149.
                                itemPrice = (int) Math.round(dPrice);
                            } else {
                                itemPrice = 0;
                            }
                            priceList.add(itemPrice);
                        }
                        // For example, prices "99.4", "" and "50.5" become 99, 0 and 51, and the
                        // label shows "Total Price Rs. 150.0".
                        totalAmount = sumPrices(priceList);
                        cartListView.setAdapter(new CartAdapter(getActivity(), cartResponse.cartItems));
                        totalPriceText.setText("Total Price Rs. " + String.valueOf(totalAmount));
                    } else {
                        getPerspective().showToast(cartResponse.message);
                        continueButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<CartResponse> call, Throwable t) {
                Log.e(TAG, "OnFailure CartCount" + t.getMessage());
                progressDialog.dismiss();
                getPerspective().showToast("Something went wrong. Please try after some time.");
            }
        });
    }

    /**
     * Adds each Integer into a float running total. An empty list gives 0.0.
     */
    public float sumPrices(List<Integer> list) {
        float total = 0;
        for (Integer integer : list) {
            total += integer;
        }
        return total;
    }

    /**
     * Casts the host activity on first use and caches it. A host that is not a Perspective makes
     * the cast throw ClassCastException.
     */
    public Perspective getPerspective() {
        if (perspective == null) {
            perspective = (Perspective) getActivity();
        }
        return perspective;
    }

    /**
     * Needs cartResponse from an earlier successful loadCartData, because the product list is
     * rebuilt from its cartItems.
     */
    public void savePayment(String paymentId, String orderId) {
        productArray = new JSONArray();
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait ...");
        progressDialog.show();

        try {
            for (int i = 0; i < cartResponse.cartItems.size(); i++) {
                JSONObject mainObj = new JSONObject();
                mainObj.put("product_id", cartResponse.cartItems.get(i).productId);
                // Sends the item's raw price string, while total_amount below carries the rounded
                // sum from sumPrices.
                mainObj.put("amount", cartResponse.cartItems.get(i).price);
                mainObj.put("name", cartResponse.cartItems.get(i).name);
                // Every item is sent with quantity "1".
                mainObj.put("quantity", "1");
                // Writing at index i keeps the array in the same order as cartItems.
                productArray.put(i, mainObj);
            }

            orderPayload.put("product", productArray);
            orderPayload.put("user_id", userId);
            orderPayload.put("total_amount", totalAmount);
            // Reads the static field set when an address is tapped in ConfirmAddressForServices.
            // It is null if no address was tapped in this process.
            orderPayload.put("address_id", ConfirmAddressForServices.addressId);
            orderPayload.put("razorpay_payment_id", paymentId);
            orderPayload.put("razorpay_order_id", orderId);
            // The whole order is serialized to a single string and sent as one request parameter.
            orderJson = orderPayload.toString();
            Log.e(TAG, "DATA case : " + orderJson);

            apiHandler = RetrofitClient.getRetrofit().create(ApiIHandler.class);
            apiHandler.savePaymentForItem(orderJson, "YOUR_API_KEY").enqueue(new Callback<AddressResponse>() {
                @Override
                public void onResponse(Call<AddressResponse> call, Response<AddressResponse> response) {
                    progressDialog.dismiss();
                    if (response.isSuccessful()) {
                        AddressResponse addressResponse = response.body();
                        if (addressResponse.status == 1) {
                            getPerspective().goHome();
                            getPerspective().showToast("Order successfully received.");
                        } else {
                            getPerspective().showToast(addressResponse.message);
                        }
                    }
                }

                @Override
                public void onFailure(Call<AddressResponse> call, Throwable t) {
                    Log.e(TAG, "OnFailure CartCount" + t.getMessage());
                    progressDialog.dismiss();
                    getPerspective().showToast("Something went wrong. Please try after some time.");
                }
            });
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cartsummary, container, false);
    }

    @Override
    public void onDestroyView() {
        getPerspective().setTitle("Pharma Point");
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getPerspective().setTitle("Cart Summary");
        // Recreated each time the view is built, so the prices of an earlier view do not carry
        // over.
        priceList = new ArrayList<>();
        sessionManager = new SessionManager(getActivity());
        userId = sessionManager.getLoginId();
        cartListView = (ListView) view.findViewById(R.id.list_cartdata);
        continueButton = (Button) view.findViewById(R.id.btn_continue);
        noDataText = (TextView) view.findViewById(R.id.txt_no_data);
        totalPriceText = (TextView) view.findViewById(R.id.txt_total_price);


        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The int cast drops the fraction of the float total, e.g. 150.0 becomes 150. The
                // other three arguments are passed as "na".
                getPerspective().openServiceConfirm((int) totalAmount, "na", "na", "na");
            }
        });

        // Runs last, after the views and userId are bound, because the callback writes to these
        // views and the request uses userId.
        loadCartData();
    }
}

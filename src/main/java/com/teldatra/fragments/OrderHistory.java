/*
 * Fetches order history with a Volley POST and fills a list with one row per ordered item. The
 * reply's top-level JSON type decides the outcome: an object shows the empty text, and an array is
 * flattened from each order's OrderItem entries into the shared orders list. A parse error also
 * shows the empty text. onViewCreated must create orders and look up both views before queuing the
 * request, because the listener writes into them. A progress dialog blocks the screen until either
 * listener dismisses it.
 */
package com.teldatra.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.teldatra.CareMedicoController;
import com.teldatra.Perspective;
import com.teldatra.R;
import com.teldatra.adapter.OrderHistoryAdapter;
import com.teldatra.base.ApiUrls;
import com.teldatra.models.OrderItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A fragment that will show order list to logged in user
 */

public class OrderHistory extends Fragment {

    /* --- UI Elements ---- */
    ListView orderList;
    TextView emptyText;
    ProgressDialog progressDialog;

    /* --- outer elements ---- */
    Perspective perspective;
    /**
     * Created anew in onViewCreated, so a recreated view starts empty; items from every order
     * accumulate here.
     */
    List<OrderItem> orders;
    public static String title = "Order History";

    private void loadOrderHistory() {

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait ...");
        progressDialog.show();

        // Tag passed with the request to the shared queue in CareMedicoController.
        String tag_string_req = "req_login";
        StringRequest strReq = new StringRequest(Request.Method.POST, ApiUrls.ORDER_HISTORY_URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(title, "Response: " + response);
                progressDialog.dismiss();
                // Loop over response and set data to Item List
                // Finally update adapter with New Items
                try {
                    // nextValue returns the first parsed value as a JSONObject, JSONArray or
                    // another type, so the branches below choose by type. A bare string or number
                    // matches neither branch and leaves the screen unchanged.
                    Object json = new JSONTokener(response).nextValue();

                    if (json instanceof JSONObject) {

                        orderList.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                    }
                    if (json instanceof JSONArray) {

                        // The text is parsed a second time as an array, because the tokener's
                        // value is only used for the type test.
                        JSONArray array = new JSONArray(response);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            // Each order holds an "OrderItem" array whose entries wrap another
                            // "OrderItem" object. For example,
                            // [{"OrderItem":[{"OrderItem":{"order_id":"7","name":"Syrup","quantity":"2","price":"40"}}]}]
                            // yields one row: 7, Syrup, 2, 40.
                            JSONArray items = object.getJSONArray("OrderItem");
                            for (int j = 0; j < items.length(); j++) {
                                JSONObject obj = items.getJSONObject(j);
                                JSONObject item = obj.getJSONObject("OrderItem");
                                // getString throws on a missing key, which sends control to the
                                // catch block below.
                                String orderId = item.getString("order_id");
                                String name = item.getString("name");
                                String quantity = item.getString("quantity");
                                String price = item.getString("price");

                                OrderItem newItem = new OrderItem(orderId, name, quantity, price);
                                orders.add(newItem);
                            }
                            // Update Adapter here
                            OrderHistoryAdapter adapter = new OrderHistoryAdapter(getActivity(), orders);
                            orderList.setAdapter(adapter);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    orderList.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(title, "Error: " + error.getMessage());
                progressDialog.dismiss();
                getPerspective().showToast("Something went wrong. Please try after some time.");
            }
        }) {

            // Posting parameters
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                // The only parameter posted; the request carries no user identifier here.
                params.put("secret_key", "YOUR_SECRET_KEY");
                Log.w(title, "Params--->" + params.keySet());
                return params;
            }
        };
        // retry rethrows at once, so the request is attempted only once, with Volley's default
        // timeout.
        strReq.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentRetryCount() {
                return 0;
            }

            @Override
            public int getCurrentTimeout() {
                return DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
            }
        });
        // Caching is off, so every visit fetches fresh data.
        strReq.setShouldCache(false);
        CareMedicoController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    public Perspective getPerspective() {
        if (perspective == null) {
            perspective = (Perspective) getActivity();
        }
        return perspective;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_order_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title is set on the host activity each time the view is created.
        getPerspective().setTitle(title);
        orders = new ArrayList<OrderItem>();

        orderList = (ListView) view.findViewById(R.id.list_order_history);
        emptyText = (TextView) view.findViewById(R.id.txt_no_data);

        loadOrderHistory();
    }
}

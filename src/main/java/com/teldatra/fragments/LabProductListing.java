/*
 * Shows lab products in a list and offers a link to the upload screen. Once the view exists,
 * onViewCreated wires the link to the host activity and starts an asynchronous server call; a
 * successful reply is bound to the list through a ProductDetailsAdapter. The host is reached
 * lazily through getPerspective, which casts the activity to Perspective, so this fragment must
 * live inside such an activity. The list view must be looked up before loading starts, because the
 * callback writes into it.
 */
package com.teldatra.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.teldatra.Perspective;
import com.teldatra.R;
import com.teldatra.adapter.ProductDetailsAdapter;
import com.teldatra.base.ApiIHandler;
import com.teldatra.base.RetrofitClient;
import com.teldatra.models.LabProductResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link android.support.v4.app.Fragment} that will show a list of LAB Products
 */
public class LabProductListing extends Fragment {


    /**
     * Retrofit service proxy, recreated on every load from the shared Retrofit instance.
     */
    ApiIHandler apiHandler;
    Perspective perspective;
    TextView uploadFileText;
    ListView listLabProducts;
    /**
     * Static and non-final, so one assignment changes the caption for every instance.
     */
    public static String title = "Product Details";


    /* --- Load lab products from server --- */
    private void loadLabProducts() {

        apiHandler = RetrofitClient.getRetrofit().create(ApiIHandler.class);
        Call<LabProductResponse> callable = apiHandler.getLabProducts("YOUR_SECRET_KEY");
        // Async Call
        callable.enqueue(new Callback<LabProductResponse>() {
            @Override
            public void onResponse(Call<LabProductResponse> call, Response<LabProductResponse> response) {

                // Only a 2xx HTTP reply is inspected; any other status reaches neither branch
                // below and shows no message.
                if (response.isSuccessful()) {

                    // Product Lists
                    LabProductResponse data = response.body();

                    // A body status of 1 means success; any other value, such as 0, shows the
                    // generic toast instead of filling the list.
                    if (data.status == 1) {
                        ProductDetailsAdapter adapter = new ProductDetailsAdapter(getActivity(), data.products);
                        listLabProducts.setAdapter(adapter);
                    } else {
                        getPerspective().showToast("Something went wrong. Please try after some time later.");
                    }
                }
            }

            @Override
            public void onFailure(Call<LabProductResponse> call, Throwable t) {
                // Network or conversion failures land here and show the same message as a non-1
                // status.
                getPerspective().showToast("Something went wrong. Please try after some time later.");
            }
        });
    }

    /* --- Content Related Methods --- */
    public Perspective getPerspective() {
        // The cast is done once and cached, so later calls return the same activity reference.
        if (perspective == null) {
            perspective = (Perspective) getActivity();
        }
        return perspective;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_labproduct, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listLabProducts = (ListView) view.findViewById(R.id.list_labproducts);
        uploadFileText = (TextView) view.findViewById(R.id.txt_upload_file);
        // The link is forced visible here, whatever its layout default.
        uploadFileText.setVisibility(View.VISIBLE);

        uploadFileText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /* --- Open Upload Screen to upload Perception for Lab Products --- */
                getPerspective().openPerceptionUpload("lab");
            }
        });
        // Called only after both views are looked up, since the response callback sets the adapter
        // on listLabProducts.
        loadLabProducts();
    }
}

/*
 * Shows one product's details, fetched by the id passed in the fragment arguments under "prodID".
 * While the request runs, a blocking progress dialog is shown. The callback then fills the name,
 * HTML description, price, view count and image into views bound in onViewCreated. The add-to-cart
 * button hands the same id to the host activity, which must implement Perspective. The host also
 * receives the screen title when the view is created and the "Health Store" title when it is
 * destroyed.
 */
package com.teldatra.fragments;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.teldatra.Perspective;
import com.teldatra.R;
import com.teldatra.base.ApiIHandler;
import com.teldatra.base.RetrofitClient;
import com.teldatra.models.ProductDetailResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductDetails extends Fragment {
    public static String TAG = "Product Details";
    Perspective perspective;
    ApiIHandler apiHandler;
    ProgressDialog progressDialog;
    TextView productNameView, descriptionView, priceView, viewsView, addToCartView;
    ImageView productImage;
    /**
     * An empty string means no product was supplied; both the initial load and the add-to-cart
     * click check for it before using the id.
     */
    String productId = "";

    /**
     * Call this only after onViewCreated has bound the views, because the asynchronous callback
     * writes straight into those fields.
     */
    private void loadProductDetails(String productId) {

        // A new non-cancelable dialog is created for each request, so the user cannot touch the
        // screen until one of the callbacks dismisses it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait ...");
        progressDialog.show();

        // enqueue runs the request off the main thread, and Retrofit on Android delivers
        // onResponse/onFailure back on the main thread, so the views can be updated directly.
        apiHandler = RetrofitClient.getRetrofit().create(ApiIHandler.class);
        apiHandler.getProductDetails(productId, "YOUR_API_KEY").enqueue(new Callback<ProductDetailResponse>() {
            @Override
            public void onResponse(Call<ProductDetailResponse> call, Response<ProductDetailResponse> response) {
                // The dialog is dismissed first in both callbacks so it closes whatever the
                // outcome.
                progressDialog.dismiss();

                // For a non-2xx HTTP response nothing is shown beyond closing the dialog.
                if (response.isSuccessful()) {
                    ProductDetailResponse data = response.body();
                    // Any status other than 1 is treated as a server-side refusal, and the
                    // server's message is shown as a toast.
                    if (data.status == 1) {

                        Log.e(TAG, "Name : " + data.result.product.name);
                        // The image URL is the fixed base path with the file name from the
                        // response appended.
                        String url = "https://www.healthstore.example/images/small/" + data.result.product.image;

                        productNameView.setText(data.result.product.name);
                        // From API 24 (N) the two-argument fromHtml with legacy mode is used;
                        // older devices fall back to the one-argument form.
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                            descriptionView.setText(Html.fromHtml(data.result.product.description, Html.FROM_HTML_MODE_LEGACY));
                        }
                        else{
                            descriptionView.setText(Html.fromHtml(data.result.product.description));
                        }
                        priceView.setText("Price: Rs. " + data.result.product.price);
                        viewsView.setText("Total Views. " + data.result.product.views);

                        Log.e(TAG, "Image URL : " + url);

                        // Load the product image with a fallback drawable for loading and errors
                        Picasso.with(getActivity())
                                .load(url)
                                .placeholder(R.drawable.ic_no_image)
                                .error(R.drawable.ic_no_image)
                                .fit()
                                .into(productImage);

                    } else {
                        getPerspective().showToast(data.message);
                    }
                }
            }

            @Override
            public void onFailure(Call<ProductDetailResponse> call, Throwable t) {
                // Reached on network errors or when the body cannot be parsed; the cause is only
                // logged and the user sees a generic toast.
                progressDialog.dismiss();

                Log.e(TAG, "onFailure : " + t.getMessage());
                getPerspective().showToast("Something went wrong. Please try after some time.");

            }
        });
    }

    /**
     * Casts the host activity on first use and caches it for this fragment instance; a host that
     * is not a Perspective throws ClassCastException here.
     */
    public Perspective getPerspective() {
        if (perspective == null) {
            perspective = (Perspective) getActivity();
        }
        return perspective;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.product_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getPerspective().setTitle("Product Details");

        productNameView = (TextView) view.findViewById(R.id.txt_product_name);
        descriptionView = (TextView) view.findViewById(R.id.txt_discription);
        priceView = (TextView) view.findViewById(R.id.txt_price);
        viewsView = (TextView) view.findViewById(R.id.txt_views);
        addToCartView = (TextView) view.findViewById(R.id.txt_addToCart);
        productImage = (ImageView) view.findViewById(R.id.img_product);

        // Without arguments, productId keeps its empty default and the "Product details not found"
        // branch below runs.
        Bundle bundle = getArguments();
        if (bundle != null) {
            productId = bundle.getString("prodID");
        }

        Log.e(TAG, "Product Id : " + productId);

        addToCartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty id gives a toast instead of an addToCart call; the id and "0" are
                // passed through unchanged.
                if (!productId.equalsIgnoreCase("")) {
                    getPerspective().addToCart(productId, "0");
                } else {
                    getPerspective().showToast("Product is not added to cart");
                }

            }
        });

        // The fetch starts only after the click listener is set, and only when an id is present.
        if (!productId.equalsIgnoreCase("")) {
            loadProductDetails(productId);
        } else {
            getPerspective().showToast("Product details not found");
        }

    }

    @Override
    public void onDestroyView() {
        // The title is reset before super tears the view down, so the host shows its own title
        // again.
        getPerspective().setTitle("Health Store");
        super.onDestroyView();
    }
}

/*
 * Shows a list of products in a vertical RecyclerView with list dividers and the default item
 * animations. No request is made: the caller passes the product list in the fragment arguments as
 * a parcelable list. The host activity must implement Perspective, which sets the "Products" title
 * when the view is created and restores "Health Store" when it is destroyed.
 */
package com.teldatra.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldatra.Perspective;
import com.teldatra.R;
import com.teldatra.adapter.LatestProductAdapter;
import com.teldatra.models.LatestProduct;
import com.teldatra.supports.ListDividerDecoration;

import java.util.ArrayList;

public class ProductListing extends Fragment {
    public static String TAG = "Product Listing";

    LatestProductAdapter adapter;

    RecyclerView recyclerView;
    Perspective perspective;
    ArrayList<LatestProduct.Product> products;


    /**
     * Casts and caches the host activity on first call; a host that is not a Perspective throws
     * ClassCastException.
     */
    public Perspective getPerspective() {
        if (perspective == null) {
            perspective = (Perspective) getActivity();
        }
        return perspective;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.productlisting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getPerspective().setTitle("Products");

        recyclerView = (RecyclerView) view.findViewById(R.id.list_home_item);
        Bundle bundle = getArguments();
        // The caller must supply arguments holding a parcelable list under "products"; the adapter
        // is given that same list.
        products = bundle.getParcelableArrayList("products");
        adapter= new LatestProductAdapter(getActivity(),products);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new ListDividerDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }



    @Override
    public void onDestroyView() {
        // Restores the title before super tears the view down.
        getPerspective().setTitle("Health Store");
        super.onDestroyView();
    }
}

/*
 * RecyclerView adapter for product cards. Each row_product view shows the name and a "Rs. " price,
 * and a tap opens that product's details through Perspective. ViewHolder looks up the two text
 * views once, when a view is created. onBindViewHolder then fills them for each position, so
 * scrolling reuses views without repeating the lookups.
 */
package com.teldatra.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldatra.Perspective;
import com.teldatra.R;
import com.teldatra.models.LatestProduct;

import java.util.ArrayList;

public class LatestProductAdapter extends RecyclerView.Adapter<LatestProductAdapter.ViewHolder> {

    Context context;
    /**
     * Kept by reference; getItemCount reads its size on each call, so any change to it needs a
     * RecyclerView notify call before the list shows it.
     */
    ArrayList<LatestProduct.Product> products;

    public LatestProductAdapter(Context context, ArrayList<LatestProduct.Product> products) {
        this.context = context;
        this.products = products;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_product, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final LatestProduct.Product product = products.get(position);
        holder.nameView.setText(product.name);
        holder.priceView.setText("Rs. " + product.price);
        // The context is cast to Perspective when tapped, so this adapter only works inside that
        // activity.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Perspective) context).openProductDetails(product.id);
            }
        });
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView priceView;

        ViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.row_name);
            priceView = (TextView) view.findViewById(R.id.row_price);
        }
    }
}

/*
 * ArrayAdapter form of the product card list for a plain AdapterView. It reuses row_product, shows
 * the name and a "Rs. " price, and opens the tapped product through
 * Perspective.openProductDetails.
 */
package com.teldatra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teldatra.Perspective;
import com.teldatra.R;
import com.teldatra.models.LatestProduct;

import java.util.List;

public class ProductDetailsAdapter extends ArrayAdapter<LatestProduct.Product> {

    public ProductDetailsAdapter(Context context, List<LatestProduct.Product> products) {
        super(context, 0, products);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_product, parent, false);
        }
        // Without a view holder, findViewById runs on every bind. The click listener is replaced
        // each time, so a recycled row opens the product it currently shows.
        final LatestProduct.Product product = getItem(position);
        ((TextView) convertView.findViewById(R.id.row_name)).setText(product.name);
        ((TextView) convertView.findViewById(R.id.row_price)).setText("Rs. " + product.price);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Perspective) getContext()).openProductDetails(product.id);
            }
        });
        return convertView;
    }
}

package com.teldatra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldatra.Perspective;
import com.teldatra.R;
import com.teldatra.models.LatestProduct;

import java.util.List;

public class ProductDetailsAdapter extends BaseAdapter {

    Context context;
    List<LatestProduct.Product> products;

    public ProductDetailsAdapter(Context context, List<LatestProduct.Product> products) {
        this.context = context;
        this.products = products;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_product, parent, false);
        }
        final LatestProduct.Product product = products.get(position);
        ((TextView) convertView.findViewById(R.id.row_name)).setText(product.name);
        ((TextView) convertView.findViewById(R.id.row_price)).setText("Rs. " + product.price);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Perspective) context).openProductDetails(product.id);
            }
        });
        return convertView;
    }
}

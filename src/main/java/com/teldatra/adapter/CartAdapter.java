package com.teldatra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldatra.Perspective;
import com.teldatra.R;
import com.teldatra.models.CartResponse;

import java.util.List;

public class CartAdapter extends BaseAdapter {

    Context context;
    List<CartResponse.CartItem> items;

    public CartAdapter(Context context, List<CartResponse.CartItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_cart, parent, false);
        }
        final CartResponse.CartItem item = items.get(position);
        ((TextView) convertView.findViewById(R.id.row_name)).setText(item.name);
        ((TextView) convertView.findViewById(R.id.row_price)).setText("Rs. " + item.price);
        convertView.findViewById(R.id.row_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Perspective) context).removeFromCart(item.productId);
            }
        });
        return convertView;
    }
}

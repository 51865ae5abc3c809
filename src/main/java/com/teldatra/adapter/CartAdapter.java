/*
 * Cart list adapter. Each row shows an item's name and its price prefixed with "Rs. ". The row's
 * remove button calls Perspective.removeFromCart with that item's product id, so the adapter needs
 * a Perspective as its context.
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
import com.teldatra.models.CartResponse;

import java.util.List;

public class CartAdapter extends ArrayAdapter<CartResponse.CartItem> {

    public CartAdapter(Context context, List<CartResponse.CartItem> items) {
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_cart, parent, false);
        }
        // Declared final so the listener captures the item. The listener is replaced on every
        // bind, so a recycled row removes the item it now shows.
        final CartResponse.CartItem item = getItem(position);
        ((TextView) convertView.findViewById(R.id.row_name)).setText(item.name);
        ((TextView) convertView.findViewById(R.id.row_price)).setText("Rs. " + item.price);
        convertView.findViewById(R.id.row_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Perspective) getContext()).removeFromCart(item.productId);
            }
        });
        return convertView;
    }
}

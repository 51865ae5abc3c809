/*
 * List adapter for order history rows. Each row shows the order id, product name, quantity and
 * price with fixed label prefixes. Quantity and price are already strings and are shown exactly as
 * OrderItem holds them.
 */
package com.teldatra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teldatra.R;
import com.teldatra.models.OrderItem;

import java.util.List;

public class OrderHistoryAdapter extends ArrayAdapter<OrderItem> {

    public OrderHistoryAdapter(Context context, List<OrderItem> orders) {
        super(context, 0, orders);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_order_history, parent, false);
        }
        // For example, id "12", quantity "2" and price "150" show as "Order ID: 12", "Quantity: 2"
        // and "Rs. 150".
        OrderItem order = getItem(position);
        ((TextView) convertView.findViewById(R.id.row_order_id)).setText("Order ID: " + order.orderId);
        ((TextView) convertView.findViewById(R.id.row_name)).setText(order.name);
        ((TextView) convertView.findViewById(R.id.row_quantity)).setText("Quantity: " + order.quantity);
        ((TextView) convertView.findViewById(R.id.row_price)).setText("Rs. " + order.price);
        return convertView;
    }
}

package com.teldatra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldatra.R;
import com.teldatra.models.OrderItem;

import java.util.List;

public class OrderHistoryAdapter extends BaseAdapter {

    Context context;
    List<OrderItem> orders;

    public OrderHistoryAdapter(Context context, List<OrderItem> orders) {
        this.context = context;
        this.orders = orders;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_order_history, parent, false);
        }
        OrderItem order = orders.get(position);
        ((TextView) convertView.findViewById(R.id.row_order_id)).setText("Order ID: " + order.orderId);
        ((TextView) convertView.findViewById(R.id.row_name)).setText(order.name);
        ((TextView) convertView.findViewById(R.id.row_quantity)).setText("Quantity: " + order.quantity);
        ((TextView) convertView.findViewById(R.id.row_price)).setText("Rs. " + order.price);
        return convertView;
    }
}

package com.teldatra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldatra.R;
import com.teldatra.models.AddressBookResponse;

import java.util.List;

public class AddressListAdapter extends BaseAdapter {

    Context context;
    List<AddressBookResponse.Address> addresses;

    public AddressListAdapter(Context context, List<AddressBookResponse.Address> addresses) {
        this.context = context;
        this.addresses = addresses;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_address_list, parent, false);
        }
        AddressBookResponse.Address address = addresses.get(position);
        ((TextView) convertView.findViewById(R.id.row_address)).setText(address.shippingAddress + ", " + address.shippingAddress2);
        ((TextView) convertView.findViewById(R.id.row_city)).setText(address.shippingCity + " - " + address.shippingZip);
        return convertView;
    }
}

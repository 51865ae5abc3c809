package com.teldatra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldatra.Perspective;
import com.teldatra.R;
import com.teldatra.models.AddressBookResponse;

import java.util.List;

public class AddressAdapter extends BaseAdapter {

    Context context;
    List<AddressBookResponse.Address> addresses;

    public AddressAdapter(Context context, List<AddressBookResponse.Address> addresses) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.row_address, parent, false);
        }
        final AddressBookResponse.Address a = addresses.get(position);
        ((TextView) convertView.findViewById(R.id.row_address)).setText(a.shippingAddress + ", " + a.shippingAddress2);
        ((TextView) convertView.findViewById(R.id.row_city)).setText(a.shippingCity + ", " + a.shippingState + " - " + a.shippingZip);
        ((TextView) convertView.findViewById(R.id.row_country)).setText(a.shippingCountry);
        convertView.findViewById(R.id.row_primary).setVisibility("1".equals(a.primaryAddress) ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.row_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Perspective) context).openEditAddress(a.id, a.shippingAddress, a.shippingAddress2, a.shippingCity,
                        a.shippingState, a.shippingZip, a.shippingCountry, a.primaryAddress);
            }
        });
        return convertView;
    }
}

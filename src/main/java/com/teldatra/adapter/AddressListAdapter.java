/*
 * Read-only address list built on row_address_list. Each row joins the two address lines with a
 * comma and joins city and zip with a dash. It shows no state, country or primary marker and has
 * no click handling.
 */
package com.teldatra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teldatra.R;
import com.teldatra.models.AddressBookResponse;

import java.util.List;

public class AddressListAdapter extends ArrayAdapter<AddressBookResponse.Address> {

    public AddressListAdapter(Context context, List<AddressBookResponse.Address> addresses) {
        super(context, 0, addresses);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_address_list, parent, false);
        }
        // For example, city "Town" and zip "12345" render as "Town - 12345".
        AddressBookResponse.Address address = getItem(position);
        ((TextView) convertView.findViewById(R.id.row_address)).setText(address.shippingAddress + ", " + address.shippingAddress2);
        ((TextView) convertView.findViewById(R.id.row_city)).setText(address.shippingCity + " - " + address.shippingZip);
        return convertView;
    }
}

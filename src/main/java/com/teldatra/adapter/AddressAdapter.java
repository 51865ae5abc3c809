/*
 * List adapter for the address book. Each row shows two address lines, the city with state and
 * zip, and the country; it marks the primary address and has an edit button. The edit click hands
 * every field of that row's address to Perspective.openEditAddress, so the hosting context must be
 * a Perspective.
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
import com.teldatra.models.AddressBookResponse;

import java.util.List;

public class AddressAdapter extends ArrayAdapter<AddressBookResponse.Address> {

    public AddressAdapter(Context context, List<AddressBookResponse.Address> addresses) {
        // Resource id 0 is passed because getView inflates row_address itself and never uses
        // ArrayAdapter's default view.
        super(context, 0, addresses);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_address, parent, false);
        }
        // Declared final so the listener captures this row's address. A recycled row gets a new
        // listener on each bind, so it never edits an address it no longer shows.
        final AddressBookResponse.Address address = getItem(position);
        ((TextView) convertView.findViewById(R.id.row_address)).setText(address.shippingAddress + ", " + address.shippingAddress2);
        ((TextView) convertView.findViewById(R.id.row_city)).setText(address.shippingCity + ", " + address.shippingState + " - " + address.shippingZip);
        ((TextView) convertView.findViewById(R.id.row_country)).setText(address.shippingCountry);
        // Only the string "1" marks the primary address; any other value, null included, hides the
        // marker. Both branches matter because a recycled row may have been marked before.
        convertView.findViewById(R.id.row_primary).setVisibility("1".equals(address.primaryAddress) ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.row_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Perspective) getContext()).openEditAddress(address.id, address.shippingAddress, address.shippingAddress2, address.shippingCity,
                        address.shippingState, address.shippingZip, address.shippingCountry, address.primaryAddress);
            }
        });
        return convertView;
    }
}

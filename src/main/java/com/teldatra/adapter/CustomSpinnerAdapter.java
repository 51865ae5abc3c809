/*
 * Spinner adapter for CategoryResponse pairs that shows only each pair's value text. It uses the
 * row_text layout both for the closed spinner and for its drop-down rows.
 */
package com.teldatra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teldatra.R;
import com.teldatra.models.CategoryResponse;

import java.util.List;

public class CustomSpinnerAdapter extends ArrayAdapter<CategoryResponse> {

    public CustomSpinnerAdapter(Context context, List<CategoryResponse> categories) {
        super(context, 0, categories);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // row_text's root must be a TextView, because the inflated view is cast to one directly.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_text, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).getValue());
        return convertView;
    }

    /**
     * Delegating to getView keeps the drop-down rows identical to the selected view.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}

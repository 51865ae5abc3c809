/*
 * Shows each TimeSlot as its start and end joined by " - ", for example "10:00 - 11:00". The
 * row_text root is cast straight to a TextView, so it must be one.
 */
package com.teldatra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teldatra.R;
import com.teldatra.base.TimeSlot;

import java.util.ArrayList;

public class TimeSlotAdapter extends ArrayAdapter<TimeSlot> {

    public TimeSlotAdapter(Context context, ArrayList<TimeSlot> timeSlots) {
        super(context, 0, timeSlots);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_text, parent, false);
        }
        TimeSlot slot = getItem(position);
        ((TextView) convertView).setText(slot.getStartTime() + " - " + slot.getEndTime());
        return convertView;
    }
}

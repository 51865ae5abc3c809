package com.teldatra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldatra.R;
import com.teldatra.base.TimeSlot;

import java.util.ArrayList;

public class TimeSlotAdapter extends BaseAdapter {

    Context context;
    ArrayList<TimeSlot> timeSlots;

    public TimeSlotAdapter(Context context, ArrayList<TimeSlot> timeSlots) {
        this.context = context;
        this.timeSlots = timeSlots;
    }

    @Override
    public int getCount() {
        return timeSlots.size();
    }

    @Override
    public Object getItem(int position) {
        return timeSlots.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_text, parent, false);
        }
        TimeSlot slot = timeSlots.get(position);
        ((TextView) convertView).setText(slot.getStartTime() + " - " + slot.getEndTime());
        return convertView;
    }
}

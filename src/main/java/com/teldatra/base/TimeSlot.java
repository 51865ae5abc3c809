/*
 * A start time and end time held as strings, made Parcelable so a slot can be passed in Bundles or
 * Intents.
 */
package com.teldatra.base;

import android.os.Parcel;
import android.os.Parcelable;

public class TimeSlot implements Parcelable {

    /**
     * Android looks up this static CREATOR field to rebuild TimeSlot objects from a Parcel.
     */
    public static final Creator<TimeSlot> CREATOR = new Creator<TimeSlot>() {
        @Override
        public TimeSlot createFromParcel(Parcel in) {
            return new TimeSlot(in);
        }

        @Override
        public TimeSlot[] newArray(int size) {
            return new TimeSlot[size];
        }
    };
    public String startTime;
    public String endTime;

    /**
     * Reads the fields in the same order writeToParcel writes them, start then end. Swapping
     * either side would swap the two times.
     */
    protected TimeSlot(Parcel in) {
        startTime = in.readString();
        endTime = in.readString();
    }

    public TimeSlot(String startTime, String endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(startTime);
        dest.writeString(endTime);
    }
}

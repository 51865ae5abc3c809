/*
 * Product list reply whose Product entries are Parcelable, so they can travel in a Bundle or an
 * Intent. writeToParcel and the Parcel constructor handle the four strings in the same order: id,
 * name, price, image. CREATOR rebuilds a Product through that constructor.
 */
package com.teldatra.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class LatestProduct
{
    public int status;
    public ArrayList<Product> products;

    public static class Product implements Parcelable {

        public static final Creator<Product> CREATOR = new Creator<Product>() {
            @Override
            public Product createFromParcel(Parcel in) {
                return new Product(in);
            }

            @Override
            public Product[] newArray(int size) {
                return new Product[size];
            }
        };
        public String id;
        public String name;
        public String price;
        public String image;

        /**
         * The reads must follow writeToParcel's order exactly; swapping two of them would silently
         * put values into the wrong fields.
         */
        protected Product(Parcel in) {
            id = in.readString();
            name = in.readString();
            price = in.readString();
            image = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
            dest.writeString(price);
            dest.writeString(image);
        }
    }
}

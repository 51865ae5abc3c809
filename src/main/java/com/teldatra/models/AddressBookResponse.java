/*
 * Gson model of an address-book reply holding a status, a message and a list of addresses. Address
 * maps snake_case JSON keys onto camelCase fields. Every value, including id and the primary flag,
 * arrives as a string, and AddressAdapter treats primary_address "1" as the primary address.
 */
package com.teldatra.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AddressBookResponse
{
    public int status;
    public String message;
    public List<Address> addresses;

    public static class Address {
        public String id;
        @SerializedName("shipping_address")
        public String shippingAddress;
        @SerializedName("shipping_address2")
        public String shippingAddress2;
        @SerializedName("shipping_city")
        public String shippingCity;
        @SerializedName("shipping_zip")
        public String shippingZip;
        @SerializedName("shipping_state")
        public String shippingState;
        @SerializedName("shipping_country")
        public String shippingCountry;
        @SerializedName("primary_address")
        public String primaryAddress;
    }
}

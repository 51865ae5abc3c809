/*
 * Category key and value pair with getters; CustomSpinnerAdapter shows only the value text.
 */
package com.teldatra.models;

public class CategoryResponse
{
    String key;
    String value;

    public CategoryResponse(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}

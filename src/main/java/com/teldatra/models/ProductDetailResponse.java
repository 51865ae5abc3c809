/*
 * Product detail reply. The product sits two levels down, at result.product, and its id, name,
 * description, price, views and image are all strings.
 */
package com.teldatra.models;

public class ProductDetailResponse
{
    public int status;
    public String message;
    public Result result;

    public static class Result {
        public Product product;
    }

    public static class Product {
        public String id;
        public String name;
        public String description;
        public String price;
        public String views;
        public String image;
    }
}

/*
 * Lab product list reply with a numeric status, reusing LatestProduct.Product for each entry.
 */
package com.teldatra.models;

import java.util.List;

public class LabProductResponse
{
    public int status;
    public List<LatestProduct.Product> products;
}

// Stand-in for the payment service's result data (see Checkout.java in this folder).
package com.razorpay;

import org.json.JSONObject;

/**
 * Lacks the library's getSignature, getUserEmail and getUserContact.
 */
public class PaymentData {

    private final String paymentId;
    private final String orderId;
    private final JSONObject data;

    PaymentData(String paymentId, String orderId, JSONObject data) {
        this.paymentId = paymentId;
        this.orderId = orderId;
        this.data = data;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getOrderId() {
        return orderId;
    }

    public JSONObject getData() {
        return data;
    }
}

// Stand-in for the payment service's checkout (a real payment can't be had here). It never takes money: every
// payment is reported as not paid, unless a test has called approveNextPayment() for the next one. Like the real
// checkout screen, it reports to the activity after open() has returned, on the main looper.
package com.razorpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.UUID;

public class Checkout {

    private static boolean approveNext;

    /** For tests only: the next payment opened succeeds. */
    public static void approveNextPayment() {
        approveNext = true;
    }

    /**
     * Does nothing here, whereas the library's preload fetches checkout resources ahead of open.
     */
    public static void preload(Context context) {
    }

    public void open(final Activity activity, final JSONObject options) {
        final boolean paid = approveNext;
        approveNext = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PaymentResultWithDataListener listener = (PaymentResultWithDataListener) activity;
                if (paid) {
                    String paymentId = "pay_" + UUID.randomUUID().toString().replace("-", "").substring(0, 14);
                    PaymentData data = new PaymentData(paymentId, null, options);
                    listener.onPaymentSuccess(paymentId, data);
                } else {
                    listener.onPaymentError(0, "Payment cancelled", new PaymentData(null, null, options));
                }
            }
        });
    }
}

/*
 * Holds the process-wide Application object and a Volley request queue that is built on first use.
 * onCreate stores the instance for getInstance. addToRequestQueue tags each request and sends it
 * through the single queue. The queue's HTTP stack rewrites every URL containing SERVER_URL to the
 * server named by a system property, and falls back to SERVER_URL itself when the property is
 * unset.
 */
package com.teldatra;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

public class CareMedicoController extends Application {

    private static final String SERVER_URL = "https://healthstore.example/api/";
    private static CareMedicoController instance;
    private RequestQueue requestQueue;

    /**
     * Returns null until onCreate has run for this process.
     */
    public static synchronized CareMedicoController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    private RequestQueue getRequestQueue() {
        // The queue is created once, on the first add, and reused after that; String.replace swaps
        // every occurrence, so with no property set each URL maps to itself.
        if (requestQueue == null) {
            // the setting healthstore.api points the ApiUrls calls at another server
            requestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return originalUrl.replace(SERVER_URL, System.getProperty("healthstore.api", SERVER_URL));
                }
            }));
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        getRequestQueue().add(req);
    }
}

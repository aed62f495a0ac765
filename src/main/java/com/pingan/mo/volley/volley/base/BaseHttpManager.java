package com.pingan.mo.volley.volley.base;

import com.pingan.mo.volley.volley.HttpVolleyMethodImpl;
import com.pingan.mo.volley.volley.VolleyMethod;

/**
 * Base of the HTTP managers: they send through the shared {@link HttpVolleyMethodImpl}.
 */
public abstract class BaseHttpManager {

    protected HttpVolleyMethodImpl mVolleyMethodImpl;

    public BaseHttpManager() {
        mVolleyMethodImpl = VolleyMethod.attachHttpBasicMethod(VolleyMethod.HTTP_STACK_TYPE_OK);
    }

    /** Cancels this manager's pending requests; managers remove them by their URLs. */
    protected void releaseRequest() {
    }
}

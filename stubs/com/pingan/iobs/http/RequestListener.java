// Stand-in for the IOBS object-storage SDK's transfer callback (com.pingan.iobs.http.RequestListener).
// Called on the main thread. onError gets a null response when no server answered.
package com.pingan.iobs.http;

import com.pingan.iobs.NetworkResponse;

public interface RequestListener {
    void onSuccess(int responseCode, String response);

    void onProgress(double total, double now);

    void onError(String message, NetworkResponse networkResponse);
}

// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud.InitListener): engine set-up result.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}

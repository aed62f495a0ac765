package com.pingan.paimkit.plugins.iobs;

/**
 * Failure of an object-storage transfer: the HTTP status, or a negative local code (-10004 no
 * token, -10005 no response).
 */
public class IobsResponse {

    public static final int CODE_NO_TOKEN = -10004;
    public static final int CODE_NO_RESPONSE = -10005;

    private int mStateCode;

    public IobsResponse(int stateCode) {
        this.mStateCode = stateCode;
    }

    public int getmStateCode() {
        return mStateCode;
    }

    @Override
    public String toString() {
        return "IobsResponse[stateCode=" + mStateCode + "]";
    }
}

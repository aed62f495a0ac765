// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud.SpeechError): an error code with its text.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    /** No speech engine is available on this build (the code the stand-ins report). */
    public static final int ERROR_ENGINE_UNAVAILABLE = 21001;

    private final int errorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return getMessage();
    }
}

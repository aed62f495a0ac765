/*
 * Carries the code and message handed to an error callback. getHttpError turns one of the fixed
 * client-side CodeTypes into an instance, while the two-argument constructor takes a code and
 * message from elsewhere, such as the reply.
 */
package com.pingan.mo.volley.volley.base;

/**
 * An error handed to {@link MyHttpSimpleListener#onError}: a code and a message, either from
 * the reply or one of the client-side {@link CodeType}s.
 */
public class HttpError {

    /** Client-side errors, with their codes and default messages. */
    public enum CodeType {
        RESULT_NULL(1001, "返回结果为空"),
        HTTP_FAILED(1002, "网络请求失败"),
        NOT_HTTP_ACTION(1003, "返回类型错误"),
        JSON_ERROR(1004, "数据解析错误"),
        NOT_UCCESS(1005, "请求未成功"),
        SERVICE_ERROR(1006, "服务器错误"),
        ROOM_IS_MAX(300200, "房间数量已满");

        private final int type;
        private final String message;

        CodeType(int type, String message) {
            this.type = type;
            this.message = message;
        }

        public int getType() {
            return type;
        }

        public String getMessage() {
            return message;
        }
    }

    private int code;

    private String message;

    /**
     * Leaves code at 0 and message null until the setters run.
     */
    public HttpError() {
    }

    public HttpError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Copies the constant's code and default message into a new object, so calling setMessage on
     * the result leaves the enum's text unchanged.
     */
    public static HttpError getHttpError(CodeType codeType) {
        return new HttpError(codeType.getType(), codeType.getMessage());
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "HttpError{code=" + code + ", message=" + message + "}";
    }
}

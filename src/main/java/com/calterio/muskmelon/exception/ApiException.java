package com.calterio.muskmelon.exception;

import com.calterio.muskmelon.options.ApiResult;
import com.google.gson.JsonParseException;

import org.json.JSONException;

import java.io.IOException;
import java.io.InterruptedIOException;

import retrofit2.HttpException;

/**
 * Every failure a callback sees: a server reply with a failing code (its code and message), or a
 * library code from {@link ERROR} for network, HTTP, parse and timeout failures.
 */
public class ApiException extends Exception {

    /**
     * Library codes; they stay clear of the server's codes (0 and 3xxxx/9xxxx).
     */
    public static final class ERROR {
        /**
         * Library codes run from 1000 to 1004.
         */
        public static final int UNKNOWN = 1000;
        public static final int PARSE_ERROR = 1001;
        public static final int NETWORK_ERROR = 1002;
        public static final int HTTP_ERROR = 1003;
        public static final int TIMEOUT_ERROR = 1004;
    }

    private final int code;
    private String message;
    private String displayMessage;

    public ApiException(Throwable cause, int code) {
        super(cause);
        this.code = code;
        // With a null cause the message is null, so getMessage falls back to the display text.
        this.message = cause == null ? null : cause.getMessage();
    }

    public int getCode() {
        return code;
    }

    /**
     * Never null: the server's message, the cause's message, or else the display message.
     */
    @Override
    public String getMessage() {
        return message != null ? message : getDisplayMessage();
    }

    /**
     * A text for the user.
     */
    public String getDisplayMessage() {
        if (displayMessage != null) {
            return displayMessage;
        }
        // The last fallback shows the code. For example, code 1003 gives "未知错误(1003)".
        return message != null ? message : "未知错误(" + code + ")";
    }

    public ApiException setDisplayMessage(String displayMessage) {
        this.displayMessage = displayMessage;
        return this;
    }

    public static boolean isOk(ApiResult apiResult) {
        return apiResult != null && apiResult.isOk();
    }

    public static ApiException handleException(Throwable e) {
        // An existing ApiException passes through unchanged, so handling it twice keeps its code.
        if (e instanceof ApiException) {
            return (ApiException) e;
        }
        if (e instanceof ServerException) {
            ServerException serverException = (ServerException) e;
            // This keeps the server's own code, not a library code.
            ApiException ex = new ApiException(e, serverException.getCode());
            String message = serverException.getMessage();
            // A null or empty server message is replaced by a text that carries the server's code.
            return ex.setDisplayMessage(message == null || message.isEmpty()
                    ? "服务器错误(" + serverException.getCode() + ")" : message);
        }
        if (e instanceof HttpException) {
            // The code is always HTTP_ERROR. The HTTP status appears only in the text, for example
            // 404 gives "网络错误(404)".
            return new ApiException(e, ERROR.HTTP_ERROR)
                    .setDisplayMessage("网络错误(" + ((HttpException) e).code() + ")");
        }
        // Covers both Gson and org.json parse failures.
        if (e instanceof JsonParseException || e instanceof JSONException) {
            return new ApiException(e, ERROR.PARSE_ERROR).setDisplayMessage("数据解析错误");
        }
        // SocketTimeoutException and OkHttp's call timeout are both InterruptedIOExceptions.
        if (e instanceof InterruptedIOException) {
            return new ApiException(e, ERROR.TIMEOUT_ERROR).setDisplayMessage("网络连接超时");
        }
        if (e instanceof IOException) {
            return new ApiException(e, ERROR.NETWORK_ERROR).setDisplayMessage("网络连接失败，请检查网络");
        }
        // Anything else lands here, runtime exceptions included.
        return new ApiException(e, ERROR.UNKNOWN).setDisplayMessage("未知错误");
    }
}

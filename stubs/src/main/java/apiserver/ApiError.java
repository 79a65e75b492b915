// Stand-in for the app's API server (loopback, in-memory), written for this project: an error reply.
package apiserver;

/** A failed call: the envelope carries {@code code} and the readable {@code message}. */
public class ApiError extends Exception {

    // Codes the client's token interceptor reacts to (CustomNetConstant.ILoginResponseCode).
    public static final int LOGIN_REQUIRED = 90001;
    public static final int TOKEN_EXPIRED = 30003;
    // The stand-in's own codes.
    public static final int MOBILE_INVALID = 30001;
    public static final int VERIFY_CODE_WRONG = 30004;
    public static final int BAD_REQUEST = 40000;
    public static final int PARAM_MISSING = 40001;
    public static final int MODIFY_SIGN_INVALID = 40002;
    public static final int NO_PASSWORD = 40003;
    public static final int NOT_FOUND = 40400;
    public static final int METHOD_NOT_ALLOWED = 40500;
    public static final int SERVER_ERROR = 50000;

    public final int code;
    public final int httpStatus;

    public ApiError(int code, String message) {
        this(code, message, 200);
    }

    public ApiError(int code, String message, int httpStatus) {
        super(message);
        this.code = code;
        this.httpStatus = httpStatus;
    }
}

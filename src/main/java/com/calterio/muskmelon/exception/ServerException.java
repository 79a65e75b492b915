package com.calterio.muskmelon.exception;

/**
 * A reply whose envelope code is not a success: the server's code and message.
 */
public class ServerException extends RuntimeException {

    private final int code;

    public ServerException(int code, String message) {
        // The message may be null or empty. handleException then uses a text with the code
        // instead.
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

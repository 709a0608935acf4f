package com.parse;

/**
 * Stand-in for Parse's error: why a query failed.
 */
public class ParseException extends Exception {

    public static final int CONNECTION_FAILED = 100;

    private final int mCode;

    public ParseException(int code, String message, Throwable cause) {
        super(message, cause);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}

// Stand-in for the Parse SDK (the served ones lack PushService.setDefaultPushCallback).
package com.parse;

/**
 * Stand-in for Parse's error: why a query failed.
 */
public class ParseException extends Exception {

    /**
     * Carries no error code, unlike Parse's ParseException, whose getCode tells the kind of
     * failure.
     */
    public ParseException(String message, Throwable cause) {
        super(message, cause);
    }
}

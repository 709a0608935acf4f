/*
 * Offers static logging calls at verbose, debug, info, warning, error and wtf levels, each with an
 * optional Throwable. Every method body is empty, so calls such as the error logging in the
 * MailChimp check return without output.
 */
package com.lansarex.free.util;

public class PBLog {

    public static final String TAG = "Polar-B";

    public static void v(String message) {
    }

    public static void v(String message, Throwable t) {
    }

    public static void d(String message) {
    }

    public static void d(String message, Throwable t) {
    }

    public static void i(String message) {
    }

    public static void i(String message, Throwable t) {
    }

    public static void w(String message) {
    }

    public static void w(String message, Throwable t) {
    }

    public static void e(String message) {
    }

    public static void e(String message, Throwable t) {
    }

    public static void wtf(String message) {
    }

    public static void wtf(String message, Throwable t) {
    }

    /**
     * Only this wtf overload takes a Throwable without a message.
     */
    public static void wtf(Throwable t) {
    }

}

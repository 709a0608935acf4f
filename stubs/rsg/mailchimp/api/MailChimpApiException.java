// Stand-in for the rsg MailChimp library's error (not served).
package rsg.mailchimp.api;

/**
 * Stand-in for the rsg MailChimp library's error: any failed call.
 */
public class MailChimpApiException extends Exception {

    public MailChimpApiException(String message, Throwable cause) {
        super(message, cause);
    }
}

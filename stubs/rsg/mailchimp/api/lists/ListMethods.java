// Stand-in for the rsg MailChimp library's list calls (not served).
package rsg.mailchimp.api.lists;

import com.ecwid.mailchimp.MailChimpClient;
import com.ecwid.mailchimp.MailChimpException;
import com.ecwid.mailchimp.connection.JavaNetURLConnectionManager;
import com.ecwid.mailchimp.connection.MailChimpConnectionManager;
import com.ecwid.mailchimp.method.v2_0.lists.Email;
import com.ecwid.mailchimp.method.v2_0.lists.SubscribeMethod;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import rsg.mailchimp.api.MailChimpApiException;

/**
 * Stand-in for the rsg MailChimp library's list calls. listSubscribe hands on to ecwid-mailchimp's
 * lists/subscribe, sent to the MailChimp address that mailchimp.properties (url) sets.
 */
public class ListMethods {

    private static final String API_HOST = ".api.mailchimp.com/";

    private final String mApiKey;

    public ListMethods(String apiKey) {
        mApiKey = apiKey;
    }

    public boolean listSubscribe(String listId, String emailAddress, MergeFieldListUtil mergeFields)
            throws MailChimpApiException {
        SubscribeMethod method = new SubscribeMethod();
        method.apikey = mApiKey;
        method.id = listId;
        method.email = new Email();
        method.email.email = emailAddress;
        method.merge_vars = mergeFields.fields;
        MailChimpClient client = new MailChimpClient(connection());
        try {
            return client.execute(method) != null;
        } catch (IOException e) {
            throw new MailChimpApiException(e.getMessage(), e);
        } catch (MailChimpException e) {
            throw new MailChimpApiException(e.message, e);
        } catch (RuntimeException e) {
            throw new MailChimpApiException(e.getMessage(), e);
        } finally {
            client.close();
        }
    }

    /**
     * A connection that sends each MailChimp API call to the configured address in place of the
     * MailChimp host.
     */
    public static MailChimpConnectionManager connection() {
        final String base = setting("url");
        return new JavaNetURLConnectionManager() {
            @Override
            public String post(String url, String payload) throws IOException {
                return super.post(base + url.substring(url.indexOf(API_HOST) + API_HOST.length()), payload);
            }
        };
    }

    private static String setting(String key) {
        Properties properties = new Properties();
        InputStream in = ListMethods.class.getResourceAsStream("/mailchimp.properties");
        try {
            properties.load(in);
            in.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return properties.getProperty(key);
    }
}

// Stand-in for the rsg MailChimp library's merge fields (not served).
package rsg.mailchimp.api.lists;

import com.ecwid.mailchimp.MailChimpObject;

/**
 * Stand-in for the rsg MailChimp library's merge fields of a member (FNAME, LNAME, ...).
 */
public class MergeFieldListUtil {

    final MailChimpObject fields = new MailChimpObject();

    public void addField(String name, String value) {
        fields.put(name, value);
    }
}

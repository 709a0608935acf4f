/*
 * Builds the lists/members request for API v2.0, with an optional member status filter, and reads
 * the reply into MembersResult.
 */
package com.ecwid.mailchimp.method.v2_0.lists;

import com.ecwid.mailchimp.MailChimpAPIVersion;
import com.ecwid.mailchimp.MailChimpMethod;
import com.ecwid.mailchimp.MailChimpObject;

@MailChimpMethod.Method(name = "lists/members", version = MailChimpAPIVersion.v2_0)
public class MembersMethod extends ListsRelatedMethod<MembersResult> {

	/**
	 * The status to filter by.
	 */
	@MailChimpObject.Field
	public String status;

}

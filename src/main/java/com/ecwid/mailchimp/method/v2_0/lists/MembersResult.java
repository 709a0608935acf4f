/*
 * Holds the lists/members reply: member records plus the total count.
 */
package com.ecwid.mailchimp.method.v2_0.lists;

import com.ecwid.mailchimp.MailChimpObject;

import java.util.List;

public class MembersResult extends MailChimpObject {

	@Field
	public List<MemberInfoData> data;

	@Field
	public Integer total;

}

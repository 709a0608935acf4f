/*
 * Declares a GROUPINGS field for members' merge data.
 */
package com.ecwid.mailchimp.method.v2_0.lists;

import com.ecwid.mailchimp.MailChimpObject;

import java.util.List;

public class MemberInfoMerges extends MailChimpObject {
	@Field
	List<MemberInfoGrouping> GROUPINGS;
}

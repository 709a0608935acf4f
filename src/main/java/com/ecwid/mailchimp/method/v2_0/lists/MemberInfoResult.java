/*
 * Holds the lists/member-info reply: data for members that were found, success and error counts,
 * and per-address errors.
 */
package com.ecwid.mailchimp.method.v2_0.lists;

import com.ecwid.mailchimp.MailChimpObject;

import java.util.List;

public class MemberInfoResult extends MailChimpObject {

    @Field
    public List<MemberInfoData> data;

    @Field
    public Integer success_count;

    @Field
    public Integer error_count;

    @Field
    public List<MemberInfoError> errors;

}

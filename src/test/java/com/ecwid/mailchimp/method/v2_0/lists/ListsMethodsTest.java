/*
 * Starts StandInServer once for the class and subscribes two addresses to the runners list through
 * ListMethods. It then reads them back with MailChimp client methods: member info for one known
 * and one unknown address, and the members list filtered by status.
 */
package com.ecwid.mailchimp.method.v2_0.lists;

import static org.junit.Assert.assertEquals;

import com.ecwid.mailchimp.MailChimpClient;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Arrays;

import rsg.mailchimp.api.lists.ListMethods;
import rsg.mailchimp.api.lists.MergeFieldListUtil;
import standin.StandInServer;

/**
 * Lists/member-info and lists/members through ecwid-mailchimp's client (README example).
 */
public class ListsMethodsTest {

    private static final String API_KEY = "standin-us1";
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static Email email(String address) {
        Email email = new Email();
        email.email = address;
        return email;
    }

    @Test
    public void memberInfoFindsSubscribersAndMembersListsThem() throws Exception {
        MergeFieldListUtil fields = new MergeFieldListUtil();
        fields.addField("FNAME", "Bo");
        // Only the first subscriber gets an FNAME merge field; the second has none, yet both count
        // as subscribed below.
        new ListMethods(API_KEY).listSubscribe("runners", "bo@runner.example", fields);
        new ListMethods(API_KEY).listSubscribe("runners", "cy@runner.example", new MergeFieldListUtil());
        MailChimpClient client = new MailChimpClient(ListMethods.connection());

        MemberInfoMethod info = new MemberInfoMethod();
        info.apikey = API_KEY;
        info.id = "runners";
        info.emails = Arrays.asList(email("bo@runner.example"), email("nobody@runner.example"));
        MemberInfoResult result = client.execute(info);
        // One address is found and one is not, so the call reports one success and one error
        // instead of failing, and the first data entry is the found member.
        assertEquals(Integer.valueOf(1), result.success_count);
        assertEquals(Integer.valueOf(1), result.error_count);
        assertEquals("bo@runner.example", result.data.get(0).email);
        assertEquals("Bo", result.data.get(0).merges.get("FNAME"));
        assertEquals("subscribed", result.data.get(0).status);

        MembersMethod members = new MembersMethod();
        members.apikey = API_KEY;
        members.id = "runners";
        members.status = "subscribed";
        MembersResult list = client.execute(members);
        // Both subscriptions are listed, the second one at index 1; asking again with the same
        // method object for unsubscribed members finds none.
        assertEquals(Integer.valueOf(2), list.total);
        assertEquals("cy@runner.example", list.data.get(1).email);
        members.status = "unsubscribed";
        assertEquals(Integer.valueOf(0), client.execute(members).total);
        client.close();
    }
}

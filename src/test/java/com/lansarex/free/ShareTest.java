/*
 * Finishes a workout through TrainingTest.finished, then checks the share screen it leaves: the
 * completion text, the prefilled share message, the rating dialog, and the email, Facebook and
 * Twitter buttons. Email and Facebook are checked only by the intents they start. Twitter is
 * followed end to end against the local server, from the browser sign-in through the callback
 * intent to the posted status and the stored token.
 */
package com.lansarex.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.lansarex.free.activity.TrainingActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The share screen after a finished workout.
 */
public class ShareTest extends AppTest {

    @Test
    public void emailSharesTheResultWithTheFooterAndWeekOneDayOneAsksForARating() throws Exception {
        TrainingActivity training = TrainingTest.finished(1, 1800000L).get();
        assertEquals("You have completed Week 1 Day 1!", WorkoutsTest.text(training, R.id.txt_workout_completed));
        assertEquals("I have just completed week 1 day 1 of my 10k training!",
                ((EditText) training.findViewById(R.id.edit_txt_share)).getText().toString());
        // Finishing with 1 adds the RateDialog fragment; the next test finishes with 2 and expects
        // none.
        assertNotNull(training.getFragmentManager().findFragmentByTag("RateDialog"));
        // Earlier started activities are cleared, so the next one read is the email chooser.
        shadowOf(training).clearNextStartedActivities();

        training.findViewById(R.id.img_email).performClick();
        Intent chooser = shadowOf(training).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertEquals("You have completed Week 1 Day 1!", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is the share text, then five line breaks, then the footer.
        assertEquals("I have just completed week 1 day 1 of my 10k training!\n\n\n\n\nSent from my Android",
                email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void noRatingAfterOtherWorkoutsAndFacebookOpensItsLogin() throws Exception {
        TrainingActivity training = TrainingTest.finished(2, 1800000L).get();
        assertNull(training.getFragmentManager().findFragmentByTag("RateDialog"));
        shadowOf(training).clearNextStartedActivities();
        training.findViewById(R.id.img_facebook).performClick();
        // Idling lets the click's posted work run, so the login activity has been started.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.facebook.LoginActivity", shadowOf(training).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void twitterAuthorisesInTheBrowserThenTweetsWithTheStoredToken() throws Exception {
        ActivityController<TrainingActivity> controller = TrainingTest.finished(1, 1800000L);
        final TrainingActivity training = controller.get();
        shadowOf(training).clearNextStartedActivities();
        // The server's status count is taken first, so statuses left by other tests do not affect
        // the checks.
        int tweets = server.getStatuses().size();

        training.findViewById(R.id.img_twitter).performClick();
        // Without a stored token the first tap leads to a browser intent. It appears later, so it
        // is polled with peek, which leaves it in place for getNextStartedActivity.
        waitFor(() -> shadowOf(training).peekNextStartedActivity() != null);
        Intent browser = shadowOf(training).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());

        // The user signs in on the page; the page sends the browser on to the app's callback.
        HttpURLConnection page = (HttpURLConnection) new URL(browser.getData().toString()).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read. That
        // location must resolve to one of the app's activities.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location")));
        assertNotNull(training.getPackageManager().resolveActivity(callback, 0));
        // The callback is delivered as a new intent to the same TrainingActivity instance.
        controller.newIntent(callback);

        // The callback leads to one posted status holding the share text, and the access token is
        // stored.
        waitFor(() -> server.getStatuses().size() == tweets + 1);
        assertEquals("I have just completed week 1 day 1 of my 10k training!", server.getStatuses().get(tweets));
        assertTrue(settings().contains("twitter_access_token"));
        waitFor(() -> training.getString(R.string.tweet_success).equals(ShadowToast.getTextOfLatestToast()));

        // The second tap uses the stored token: one more status is posted and no browser is
        // started.
        training.findViewById(R.id.img_twitter).performClick();
        waitFor(() -> server.getStatuses().size() == tweets + 2);
        assertFalse(shadowOf(training).peekNextStartedActivity() != null);
    }
}

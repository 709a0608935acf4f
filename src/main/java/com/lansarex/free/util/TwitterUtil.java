/*
 * Shares a single twitter4j client across the app and carries it through the OAuth flow and
 * posting tweets. The holder class creates the instance on first use of getInstance.
 * getRequestToken fetches and caches the request token, getAccessToken exchanges it with the
 * verifier and caches the result, and setOAuthAccessToken applies a token to the client. tweet
 * posts the status on a background thread and shows a toast with the outcome.
 */
package com.lansarex.free.util;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lansarex.free.R;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public final class TwitterUtil {

    private Twitter twitter;
    private RequestToken requestToken;
    private AccessToken accessToken;
    private static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    private static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
    /**
     * Callback URL passed when requesting the request token.
     */
    public static final String TWITTER_CALLBACK_URL = "oauth://com.lansarex.free.twitter";

    private TwitterUtil() {
        // Sets the consumer key and secret on the client returned by
        // TwitterFactory.getSingleton().
        twitter = TwitterFactory.getSingleton();
        twitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
    }

    public static TwitterUtil getInstance() {
        return TwitterUtilHolder.INSTANCE;
    }

    /**
     * The holder class is loaded only when getInstance first reads INSTANCE, which makes creation
     * lazy.
     */
    private static class TwitterUtilHolder {
        public static TwitterUtil INSTANCE = new TwitterUtil();
    }

    public Twitter getTwitter() {
        return twitter;
    }

    public RequestToken getRequestToken() {
        // Once a token is fetched it is kept for the life of the instance; after a failure it
        // stays null, so the next call tries again.
        if (requestToken == null) {
            try {
                requestToken = twitter.getOAuthRequestToken(TWITTER_CALLBACK_URL);
            } catch (TwitterException e) {
                PBLog.e("Unable to get the request token.", e);
            }
        }
        return requestToken;
    }

    public AccessToken getAccessToken(RequestToken requestToken, String oauthVerifier) {
        // A null verifier only returns the cached token, which may still be null; once cached,
        // later calls ignore both arguments.
        if (accessToken == null && oauthVerifier != null) {
            try {
                accessToken = twitter.getOAuthAccessToken(requestToken, oauthVerifier);
            } catch (TwitterException e) {
                PBLog.e("Unable to get the access token.", e);
            }
        }
        return accessToken;
    }

    public void setOAuthAccessToken(AccessToken accessToken) {
        twitter.setOAuthAccessToken(accessToken);
    }

    public void tweet(Context context, String status) {
        StatusTask statusTask = new StatusTask(context);
        statusTask.execute(status);
    }

    /**
     * Runs the network call off the UI thread; the toast in onPostExecute runs back on the UI
     * thread.
     */
    private class StatusTask extends AsyncTask<String, Integer, Boolean> {

        private Context mContext;

        public StatusTask(Context context) {
            mContext = context;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Only the first argument is posted.
                TwitterUtil.getInstance().getTwitter().updateStatus(params[0]);
            } catch (TwitterException e) {
                PBLog.e("Failed to get timeline.", e);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean isStatusUpdated) {
            super.onPostExecute(isStatusUpdated);
            CharSequence message = isStatusUpdated
                                    ? mContext.getString(R.string.tweet_success)
                                    : mContext.getString(R.string.tweet_error);
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        }
    }

}

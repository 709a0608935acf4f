/*
 * Shares a finished workout's text as a Facebook post, a tweet or an email. onViewCreated builds
 * the message text once and every channel reuses it; the email also gets a subject line and a
 * footer. For Facebook, a click opens the session if needed, and publishWorkout checks for the
 * publish permission. If that permission is missing, publishWorkout sets
 * pendingPublishReauthorization and asks for it, and SessionStatusCallback retries the post when
 * the session reports an updated token. The lifecycle methods forward to UiLifecycleHelper, while
 * Twitter work runs in a background task that either tweets with a stored token or opens the login
 * page.
 */
package com.lansarex.free.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.lansarex.free.R;
import com.lansarex.free.fragment.dialog.RatePopupDialogFragment;
import com.lansarex.free.util.FlurryAnalyticsEvents;
import com.lansarex.free.util.PBLog;
import com.lansarex.free.util.TrainerSettings;
import com.lansarex.free.util.TrainerUtils;
import com.lansarex.free.util.TwitterUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class ShareResultFragment extends BaseMenuFragment implements View.OnClickListener {

    /**
     * Bundle key that keeps the pending-permission flag across fragment recreation.
     */
    private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";

    /**
     * onClick switches on these view ids, and onViewCreated registers the click listener on the
     * same views.
     */
    private static final int EMAIL = R.id.img_email;
    private static final int FACEBOOK = R.id.img_facebook;
    private static final int TWITTER = R.id.img_twitter;
    /**
     * The one permission that must be granted before posting; publishWorkout checks it against the
     * session's granted permissions with isSubsetOf.
     */
    private static final List<String> PERMISSIONS = Collections.singletonList("publish_actions");

    private TrainerSettings mSettings;

    /**
     * The message body shared by all three channels, built in onViewCreated from the week_day
     * argument.
     */
    private String mShare;
    private String mCompleted;

    /**
     * True from the moment publish permission is requested until SessionStatusCallback sees the
     * token update and retries the post. It is saved in onSaveInstanceState and restored in
     * onCreateView.
     */
    private boolean pendingPublishReauthorization;
    private UiLifecycleHelper uiHelper;
    private Session.StatusCallback mStatusCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStatusCallback = new SessionStatusCallback();
        // The helper gets the same callback as the session, so session state changes reach
        // SessionStatusCallback.
        uiHelper = new UiLifecycleHelper(getActivity(), mStatusCallback);
        uiHelper.onCreate(savedInstanceState);

        TrainerUtils.showAd(getActivity());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Restoring the flag lets a permission request that was in flight during recreation still
        // finish the post when the token update arrives.
        if (savedInstanceState != null) {
            pendingPublishReauthorization =
                    savedInstanceState.getBoolean(PENDING_PUBLISH_KEY, false);
        }

        return inflater.inflate(R.layout.share_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String weekDay = getArguments().getString("week_day");
        // A missing argument becomes an empty string, so the format calls and toLowerCase below
        // never see null.
        if (weekDay == null) weekDay = "";

        mCompleted = String.format(getString(R.string.completed_string), weekDay);
        ((TextView) view.findViewById(R.id.txt_workout_completed)).setText(mCompleted);

        // The share text uses the lowercased week day, while the completed heading above uses it
        // as given.
        mShare = String.format(getString(R.string.share_text_description), weekDay.toLowerCase());
        ((EditText) view.findViewById(R.id.edit_txt_share)).setText(mShare);

        mSettings = new TrainerSettings(getActivity());

        view.findViewById(FACEBOOK).setOnClickListener(this);
        view.findViewById(TWITTER).setOnClickListener(this);
        view.findViewById(EMAIL).setOnClickListener(this);

        // The rate popup is tried on every view creation, but it only appears under the conditions
        // in showRatePopupDialog.
        showRatePopupDialog();
    }

    private void showRatePopupDialog() {
        // Shown only for week 1, day 1, and only while the "rate_popup" setting is still true (it
        // defaults to true).
        if (getArguments().getInt("week") == 1 && getArguments().getInt("day") == 1) {
            boolean showDialog = mSettings.getBoolean("rate_popup", true);
            if (showDialog) {
                RatePopupDialogFragment rateDialog = new RatePopupDialogFragment();
                rateDialog.setTargetFragment(this, 0);
                rateDialog.show(getActivity().getFragmentManager(), "RateDialog");
            }
        }
    }

    @Override
    public int getActionBarTitle() {
        return R.string.share_result_page_title;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The callback is attached here and removed in onStop, so a pending post is retried only
        // while the fragment is started.
        Session.getActiveSession().addCallback(mStatusCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        uiHelper.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Session session = Session.getActiveSession();
        // Session state is saved next to the pending flag, so both survive recreation together.
        Session.saveSession(session, outState);
        outState.putBoolean(PENDING_PUBLISH_KEY, pendingPublishReauthorization);

        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        Session.getActiveSession().removeCallback(mStatusCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing the result to the session completes a login or permission dialog; the state
        // change that follows is what triggers SessionStatusCallback.
        Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, data);
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onClick(View v) {
        // The value stays empty if the id matches no case, and the event is still tracked with
        // that empty value.
        String social = "";
        switch (v.getId()) {
            case FACEBOOK:
                social = "fb";
                postToFacebook();
                break;
            case TWITTER:
                social = "twitter";
                postToTwitter();
                break;
            case EMAIL:
                social = "email";
                postToEmail();
                break;
        }
        
        TrainerUtils.trackEvents(FlurryAnalyticsEvents.SOCIAL_SHARE, "social", social);
    }

    private void postToFacebook() {
        Session session = Session.getActiveSession();
        // With no active session, nothing is posted, although the click is still tracked in
        // onClick.
        if (session != null) {
            if (session.isOpened()) {
                publishWorkout(session);
            } else {
                // This branch only opens the session. SessionStatusCallback posts only when the
                // pending flag is set, so opening alone does not publish.
                TrainerUtils.openFacebookSession(getActivity(), session, mStatusCallback);
            }
        }
    }

    private void publishWorkout(Session session) {
        // Check for publish permissions
        List<String> permissions = session.getPermissions();
        // If the permission is missing, the method requests it and returns. The post then resumes
        // from SessionStatusCallback once the token is updated.
        if (!isSubsetOf(PERMISSIONS, permissions)) {
            pendingPublishReauthorization = true;
            Session.NewPermissionsRequest newPermissionsRequest = new Session
                    .NewPermissionsRequest(this.getActivity(), PERMISSIONS);
            session.requestNewPublishPermissions(newPermissionsRequest);
            return;
        }

        Request.Callback callback = new Request.Callback() {
            public void onCompleted(Response response) {
                handleResponse(response);
            }
        };

        Bundle postParams = new Bundle();
        postParams.putString("message", mShare);

        // A Graph API POST to the user's feed, with the share text as the message parameter.
        Request request = new Request(session, "me/feed", postParams,
                HttpMethod.POST, callback);

        // Runs the request off the main thread; the callback above receives the response when it
        // finishes.
        RequestAsyncTask task = new RequestAsyncTask(request);
        task.execute();
    }

    private void handleResponse(Response response) {
        GraphObject graphObject = response.getGraphObject();
        // A returned graph object means success, and the new post's "id" is logged. If that key is
        // missing, the JSONException is logged and no toast is shown.
        if (graphObject != null) {
            JSONObject innerJSONObject = graphObject.getInnerJSONObject();
            try {
                String postId = innerJSONObject.getString("id");
                PBLog.d("Facebook postId: " + postId);
                Toast.makeText(getActivity(), getString(R.string.facebook_success), Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                PBLog.e("Facebook response error", e);
            }
        } else {
            // With no graph object, the response's error message is shown in a long toast.
            FacebookRequestError error = response.getError();
            Toast.makeText(getActivity(), error.getErrorMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true when every element of subset is found in superset, and true for an empty
     * subset. For example, ["publish_actions"] against ["email"] gives false.
     */
    private static boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }

    class SessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            // The flag limits the retry to a post this fragment requested, and the state confirms
            // new permissions arrived. The flag is cleared before publishing, so a later token
            // update does not post a second time.
            if (pendingPublishReauthorization &&
                    state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
                pendingPublishReauthorization = false;
                publishWorkout(session);
            }
        }
    }

    private void postToTwitter() {
        new TweetTask().execute();
    }


    class TweetTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            String key = "twitter_access_token";

            // Whether a stored access token exists decides between tweeting directly and starting
            // a new login. Both paths run on the task's background thread.
            if (mSettings.contains(key)) {
                loginAuthorisedUser();
            } else {
                loginNewUser();
            }

            return null;
        }
    }

    private void loginAuthorisedUser() {

        // Builds the access token from the token and secret stored in settings, then tweets the
        // share text with it.
        String token = mSettings.getString("twitter_access_token", null);
        String secret = mSettings.getString("twitter_access_token_secret", null);

        // Create the twitter access token from the credentials we got previously
        AccessToken accessToken = new AccessToken(token, secret);

        TwitterUtil.getInstance().setOAuthAccessToken(accessToken);

        TwitterUtil.getInstance().tweet(getActivity(), mShare);
    }

    private void loginNewUser() {

        // Fetches a request token (a network call, so it is made on the background thread) and
        // opens its authentication URL in a browser. Nothing is stored here.
        RequestToken requestToken = TwitterUtil.getInstance().getRequestToken();

        this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(requestToken.getAuthenticationURL())));
    }


    private void postToEmail() {
        // Sends with an empty recipient, the completed heading as subject, and the share text plus
        // footer as body.
        TrainerUtils.sendEMail(this.getActivity(), "", mCompleted, getShareText());
    }


    private String getShareText() {
        // The five newlines leave four blank lines between the message and the footer string.
        return mShare + "\n\n\n\n\n" + getString(R.string.sent_from_android);
    }
}

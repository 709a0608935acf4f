package com.lansarex.free.util;

import android.content.Context;
import android.os.AsyncTask;

import com.lansarex.free.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The {@link CheckMailChimp} class checks whether the MailChimp sign up
 * dialog should be shown and displays it
 */
public class CheckMailChimp {

    /**
     * The context passed to checkMailChimpEnabled must implement this to receive the sign up
     * dialog.
     */
    public interface ShowMailChimpDialog {

        public void showSignUpDialog();
    }

    /**
     * Check if service mail chimp is enabled
     *
     * @param context the current context
     */
    public static void checkMailChimpEnabled(final Context context) {

        // Without a connection the task never runs, so "mail_chimp_check" keeps its previous
        // value.
        final AsyncServiceChecker asyncServiceChecker = new AsyncServiceChecker(context);

        if (TrainerUtils.checkInternetConnection(context)) {
            asyncServiceChecker.execute();
        }

    }

    /**
     * The {@link com.lansarex.free.util.CheckMailChimp.AsyncServiceChecker} class
     * handles the background task needed to check if the mail chimp service is enabled
     */
    private static class AsyncServiceChecker extends AsyncTask<Void, Void, Boolean> {

        private static final String MAIL_CHIMP = "mail_chimp";

        private static final String RESULT = "result";

        private static final String NEED = "1";

        private static final String DONT_NEED = "0";

        private final Context mContext;


        /**
         * Set the default parameters used in the class
         *
         * @param context to show the dialog fragment
         */
        AsyncServiceChecker(Context context) {
            this.mContext = context;
        }

        /**
         * Check if we need to show the sign up dialog for users
         */
        @Override
        protected Boolean doInBackground(Void... params) {

            final HttpClient httpClient = new DefaultHttpClient();
            // The three resources are joined with no separators, so each must carry its own
            // slashes or query characters.
            final String url = mContext.getString(R.string.fitkit_services)
                    + mContext.getString(R.string.fitkit_check_mailchimp)
                    + mContext.getString(R.string.fitkit_key);

            final HttpGet httpGet = new HttpGet(url);

            try {
                final HttpResponse httpResponse = httpClient.execute(httpGet);
                final HttpEntity httpEntity = httpResponse.getEntity();

                final InputStreamReader inputStreamReader = new InputStreamReader(httpEntity.getContent());
                final BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                String line;
                final StringBuilder stringBuilder = new StringBuilder(100);

                // Lines are joined without newlines, which a JSON body does not need.
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }

                final JSONObject jsonObject = new JSONObject(stringBuilder.toString());
                // The expected shape is {"result":[{"mail_chimp":"1"}]}; only the first array
                // element is read. An answer without it, such as an error, is a JSON failure.
                final JSONArray jsonArray = jsonObject.getJSONArray(RESULT);

                final String needDialog = jsonArray.getJSONObject(0).optString(MAIL_CHIMP);

                // Only the exact string "1" means true; "0", an empty string or any other value
                // gives false.
                return needDialog.equals(NEED);

            } catch (IOException e) {
                PBLog.e("Check MailChimp", e);
            } catch (JSONException e) {
                PBLog.e("Check MailChimp", e);
            } finally {
                // Closes the connection, and with it the response stream, however the check ends.
                httpClient.getConnectionManager().shutdown();
            }

            // A network or JSON failure yields false, so the dialog is not shown and false is
            // stored.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // This runs on the UI thread, where the dialog may be shown.
            super.onPostExecute(result);

            final TrainerSettings settings = new TrainerSettings(mContext);
            // The result is stored even when false, replacing an earlier true.
            settings.putBoolean("mail_chimp_check", result);

            final String locale = TrainerUtils.getLocale(mContext).getLanguage();

            final int countAppOpen = settings.getInt("count_open", 0);

            // All four must hold: service enabled, the first counted app open, the context
            // implements the callback, and the language is English.
            if (result
                    && countAppOpen == 1
                    && mContext instanceof ShowMailChimpDialog
                    && locale.equals(Locale.ENGLISH.getLanguage())) {

                ((ShowMailChimpDialog) mContext).showSignUpDialog();
            }
        }
    }
}

// Stand-in for the Parse SDK (the served ones lack PushService.setDefaultPushCallback).
package com.parse;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a Parse query over one class. findInBackground reads the class's objects from the
 * server named by Parse.initialize (REST: GET classes/&lt;Class&gt;?limit=N), off the main thread,
 * and calls back on the main thread.
 */
public class ParseQuery<T extends ParseObject> {

    private final String mClassName;
    private int mLimit = 100;

    private ParseQuery(String className) {
        mClassName = className;
    }

    public static <T extends ParseObject> ParseQuery<T> getQuery(String className) {
        return new ParseQuery<T>(className);
    }

    public ParseQuery<T> setLimit(int limit) {
        mLimit = limit;
        return this;
    }

    public void findInBackground(final FindCallback<T> callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<T> objects = null;
                ParseException error = null;
                try {
                    objects = find();
                } catch (IOException e) {
                    error = new ParseException(e.getMessage(), e);
                } catch (JSONException e) {
                    error = new ParseException(e.getMessage(), e);
                }
                final List<T> found = objects;
                final ParseException exception = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.done(found, exception);
                    }
                });
            }
        }, "ParseQuery " + mClassName).start();
    }

    @SuppressWarnings("unchecked")
    private List<T> find() throws IOException, JSONException {
        URL url = new URL(Parse.sServer + "classes/" + mClassName + "?limit=" + mLimit);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("X-Parse-Application-Id", Parse.sApplicationId);
        connection.setRequestProperty("X-Parse-REST-API-Key", Parse.sClientKey);
        try {
            // Any status other than 200 becomes an IOException, so the callback gets a
            // ParseException with only a message and none of Parse's error codes.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            JSONArray results = new JSONObject(read(connection.getInputStream())).getJSONArray("results");
            List<T> objects = new ArrayList<T>(results.length());
            for (int i = 0; i < results.length(); i++) {
                // Each result becomes a plain ParseObject whatever T is, where Parse builds the
                // subclass registered for the class name.
                objects.add((T) new ParseObject(mClassName, results.getJSONObject(i)));
            }
            return objects;
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        while ((length = in.read(buffer)) > 0) {
            out.write(buffer, 0, length);
        }
        in.close();
        return out.toString("UTF-8");
    }
}

// Stand-in for the Parse SDK (the served ones lack PushService.setDefaultPushCallback).
package com.parse;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stand-in for a Parse object as the REST API returns it: objectId and updatedAt beside the
 * fields.
 */
public class ParseObject {

    private final String mClassName;
    private final JSONObject mJson;

    ParseObject(String className, JSONObject json) {
        mClassName = className;
        mJson = json;
    }

    public String getClassName() {
        return mClassName;
    }

    public String getObjectId() {
        return mJson.optString("objectId", null);
    }

    public Date getUpdatedAt() {
        String updatedAt = mJson.optString("updatedAt", null);
        if (updatedAt == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(updatedAt);
        } catch (ParseException e) {
            return null;
        }
    }

    public String getString(String key) {
        return mJson.optString(key, null);
    }

    public int getInt(String key) {
        // A numeric string such as "5" gives 5 here through optInt, where Parse's getInt gives 0
        // for a value that is not a number.
        return mJson.optInt(key);
    }
}

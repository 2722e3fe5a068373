// Stand-in for com.google.firebase.analytics.FirebaseAnalytics: no analytics server here; each
// event and user property is kept (readable by tests) and written to the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    public final List<Pair<String, Bundle>> events = new ArrayList<>();
    public final Map<String, String> userProperties = new HashMap<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // Keeps any name; the library drops invalid event names, such as ones over 40 characters.
        events.add(new Pair<>(name, params));
        Log.i(TAG, "Event " + name + ": " + params);
    }

    public void setUserProperty(String name, String value) {
        // A null value is stored; the library removes the property instead.
        userProperties.put(name, value);
        Log.i(TAG, "User property " + name + " = " + value);
    }

    public static class Param {
        public static final String CONTENT_TYPE = "content_type";
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String ITEM_CATEGORY = "item_category";
        public static final String CHECKOUT_STEP = "checkout_step";
        public static final String CHECKOUT_OPTION = "checkout_option";
    }

    public static class Event {
        public static final String SELECT_CONTENT = "select_content";
        public static final String BEGIN_CHECKOUT = "begin_checkout";
        public static final String CHECKOUT_PROGRESS = "checkout_progress";
        public static final String VIEW_ITEM = "view_item";
    }
}

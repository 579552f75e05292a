// Stand-in for Firebase Analytics, which no registry here serves: events go to the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    public static class Event {
        public static final String SELECT_CONTENT = "select_content";
        public static final String SHARE = "share";
    }

    private static FirebaseAnalytics instance;

    /**
     * The context is ignored here; the real getInstance builds its instance from it.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", "event " + name + " " + params);
    }
}

/*
 * Static entry points that take plain strings and forward analytics events, a session start and a
 * user id to FlurryAgent, using the activity that Unity currently holds when building the session.
 */
package com.lanvavik.flurryanalytics;

import android.app.Activity;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class FlurryAnalytics {

    public static void logEvent(final String event) {
        FlurryAgent.logEvent(event);
    }

    public static void logEventWithMap(final String event, final Map<String, String> params) {
        FlurryAgent.logEvent(event, params);
    }

    // Expects "eventName,key1,value1,key2,value2,..."
    public static void logEventWithParams(final String data) {
        // Splitting on every comma means neither keys nor values can contain commas.
        String keysValues[] = data.split(",");
        Map<String, String> paramsMap = new HashMap<>();
        // Pairs are read from index 1 in steps of two, and a trailing key without a value is
        // dropped: "buy,item,sword,qty" gives {item=sword}.
        for (int i = 1; i + 1 < keysValues.length; i += 2) {
            paramsMap.put(keysValues[i], keysValues[i + 1]);
        }
        logEventWithMap(keysValues[0], paramsMap);
    }

    public static void startSession(final String apikey) {
        // The session is bound to whichever activity Unity reports at call time.
        final Activity currentActivity = UnityPlayer.currentActivity;

        new FlurryAgent.Builder().withListener(new FlurryAgentListener() {
            @Override
            public void onSessionStarted() {
                Log.d("FlurryAnalytics", "onSessionStarted");
            }
        }).build(currentActivity, apikey);
    }

    public static void setUserId(final String userId) {
        FlurryAgent.setUserId(userId);
    }
}

package com.lanvavik.androidplugins;

import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;

import java.util.HashMap;
import java.util.Map;

public class FlurryAnalytics {
	
	public static void startSession(String apiKey) {
		
		Log.d("FlurryAnalytics", "startSession");
		new FlurryAgent.Builder().withListener(new FlurryAgentListener() {
            @Override
            public void onSessionStarted() {
                Log.d("FlurryAnalytics", "onSessionStarted");
            }
        }).build(MainActivity.mActivity, apiKey);
	}
	
	
    public static void logEvent( String event) {
        
        FlurryAgent.logEvent(event);
    }
	
	
	public static void logEventWithParams(String data) {
	    
        // Data is "event,key,value,...". For example, "end,level,3,stars,2" logs event "end" with
        // {level=3, stars=2}. Values cannot contain commas, and a repeated key keeps its last
        // value. A trailing key without a value (split drops an empty last value) is skipped.
        String[] keysValues = data.split(",");
        
        // first entry is the event name, followed by key/value pairs
	    Map<String, String> map = new HashMap<String, String>();
	    for (int i = 1; i + 1 < keysValues.length; i += 2) {
	    	
	        map.put(keysValues[i], keysValues[i+1]);
	    }
	    
	    logEventWithMap(keysValues[0], map);
	    
	}

	
	public static void logEventWithMap(String event, Map<String, String> params) {
	    
	    FlurryAgent.logEvent(event, params);
	}
	

	public static void setUserId(String userId) {
	    
	    FlurryAgent.setUserId(userId);
	}
}

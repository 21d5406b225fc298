/*
 * Drives both FlurryAnalytics classes, this package's and the androidplugins one, through the
 * Flurry SDK under Robolectric. One test runs a real session and only checks that the calls after
 * it do not throw. The other swaps in a shadow of FlurryAgent that records each event logged with
 * parameters, to check how a comma-separated string becomes an event name and key-value pairs.
 */
package com.lanvavik.flurryanalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;
import com.lanvavik.androidplugins.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class FlurryAnalyticsTest {
  /** Keeps the events logged with parameters, to check how the plugins pair them. */
  @Implements(FlurryAgent.class)
  public static class RecordingFlurryAgent {
    /**
     * Static, so it collects across tests; the test that reads it clears it first.
     */
    static final List<String> events = new ArrayList<>();

    @Implementation
    protected static FlurryEventRecordStatus logEvent(String event, Map<String, String> params) {
      events.add(event + " " + params);
      return FlurryEventRecordStatus.kFlurryEventRecorded;
    }
  }

  @Test
  public void bothPluginsRunASessionOnTheFlurrySdk() {
    // Only create runs here, so both startSession calls come before the activity starts and
    // resumes.
    ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).create();
    FlurryAnalytics.startSession("API_KEY");
    com.lanvavik.androidplugins.FlurryAnalytics.startSession("API_KEY");
    activity.start().resume();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(FlurryAgent.isSessionActive());

    FlurryAnalytics.logEvent("start");
    FlurryAnalytics.logEventWithMap("level", Collections.singletonMap("stars", "2"));
    // The string reads name, key, value: event end with level=3.
    FlurryAnalytics.logEventWithParams("end,level,3");
    FlurryAnalytics.setUserId("player-1");
    com.lanvavik.androidplugins.FlurryAnalytics.logEvent("start");
    com.lanvavik.androidplugins.FlurryAnalytics.logEventWithParams("end,level,3");
    com.lanvavik.androidplugins.FlurryAnalytics.setUserId("player-1");
  }

  @Test
  @Config(shadows = RecordingFlurryAgent.class)
  public void paramsArePairedAndAnUnpairedTrailingKeyIsDropped() {
    RecordingFlurryAgent.events.clear();
    FlurryAnalytics.logEventWithParams("end,level,3,stars,2");
    // An odd count after the name leaves stars without a value, so only level=3 is logged.
    FlurryAnalytics.logEventWithParams("end,level,3,stars");
    com.lanvavik.androidplugins.FlurryAnalytics.logEventWithParams("end,level,3,stars,2");
    // After the trailing comma stars has an empty value, yet this class drops it too, so both
    // classes log the same map.
    com.lanvavik.androidplugins.FlurryAnalytics.logEventWithParams("end,level,3,stars,");

    Map<String, String> both = new HashMap<>();
    both.put("level", "3");
    both.put("stars", "2");
    // The expected strings come from a HashMap holding the same pairs, so they match only if the
    // logged map prints its entries in the same order.
    assertEquals(
        List.of("end " + both, "end {level=3}", "end " + both, "end {level=3}"),
        RecordingFlurryAgent.events);
  }
}

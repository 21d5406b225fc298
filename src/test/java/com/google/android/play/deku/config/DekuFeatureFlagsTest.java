/*
 * Checks that DekuFeatureFlags.isFeatureEnabled takes a flag from the stored Bundle only when it
 * holds a boolean, and otherwise returns the caller's default.
 */
package com.google.android.play.deku.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DekuFeatureFlagsTest {
  @Test
  public void onlyAStoredBooleanOverridesTheDefault() {
    Bundle flags = new Bundle();
    flags.putBoolean("on", true);
    flags.putString("text", "true");
    DekuFeatureFlags.setFeatureFlagsBundle(flags);
    assertTrue(DekuFeatureFlags.isFeatureEnabled("on", false));
    // The string "true" is not a boolean, so the default false comes back.
    assertFalse(DekuFeatureFlags.isFeatureEnabled("text", false));
    assertTrue(DekuFeatureFlags.isFeatureEnabled("missing", true));
    assertFalse(DekuFeatureFlags.isFeatureEnabled(null, false));

    // Clearing the bundle makes even a key stored as true fall back to its default.
    DekuFeatureFlags.setFeatureFlagsBundle(null);
    assertFalse(DekuFeatureFlags.isFeatureEnabled("on", false));
  }
}

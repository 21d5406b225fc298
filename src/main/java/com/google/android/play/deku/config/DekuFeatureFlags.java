/*
 * Keeps a process-wide snapshot of feature flags copied from a Bundle and answers boolean lookups
 * against it. setFeatureFlagsBundle builds a fresh map and publishes it through an
 * AtomicReference, so isFeatureEnabled reads one consistent snapshot without locking, while the
 * class lock serializes writers. A lookup before the first set, after a null bundle or after a
 * failed copy sees an empty map and returns the caller's default.
 */
package com.google.android.play.deku.config;

import util.text.StringLookup;

import android.os.Bundle;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public final class DekuFeatureFlags {
	
	private static final String TAG = "DekuFeatureFlags";
	/**
	 * Starts empty, so lookups return defaults until a bundle is set; each write replaces the
	 * whole unmodifiable map instead of changing it in place.
	 */
	private static final AtomicReference<Map<String, Object>> featureFlags = new AtomicReference<>(Collections.emptyMap());

	private DekuFeatureFlags() {
	}

	public static synchronized void setFeatureFlagsBundle(Bundle featuresBundle) {
		if (featuresBundle == null) {
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "setFeatureFlagsBundle: Bundle is null. Clearing feature flags cache.");
			}
			featureFlags.set(Collections.emptyMap());
			return;
		}
		// Reading Bundle values can unparcel its contents; any Throwable here resets the cache to
		// empty instead of leaving a stale map in place.
		try {
			Map<String, Object> newFeatureFlags = new HashMap<>();
			if (featuresBundle.keySet() != null) {
				for (String key : featuresBundle.keySet()) {
					Object value = featuresBundle.get(key);
					// Null values are dropped, so a key stored with null behaves the same as an
					// absent key.
					if (value != null) {
						newFeatureFlags.put(key, value);
					}
				}
			}
			featureFlags.set(Collections.unmodifiableMap(newFeatureFlags));
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				String keys = String.valueOf(newFeatureFlags.keySet());
				Log.d(TAG, new StringBuilder(keys.length() + 57).append("setFeatureFlagsBundle: Cache successfully updated. Keys: ").append(keys).toString());
			}
		} catch (Throwable throwable) {
			Log.w(TAG, "setFeatureFlagsBundle: Failed to unparcel features bundle. Falling back to empty cache.", throwable);
			featureFlags.set(Collections.emptyMap());
		}
	}

	public static boolean isFeatureEnabled(String key, boolean defaultValue) {
		Map<String, Object> map = featureFlags.get();
		String tag = StringLookup.get(999);
		// A null key or an empty cache returns the default without touching the map.
		if (key == null || map.isEmpty()) {
			if (Log.isLoggable(tag, Log.DEBUG)) {
				String defaultText = String.valueOf(defaultValue);
				Log.d(tag, new StringBuilder(defaultText.length() + 61).append(StringLookup.get(1041)).append(defaultValue).toString());
			}
			return defaultValue;
		}
		Object value = map.get(key);
		// Only Boolean values count; a key holding the String "true" or the Integer 1 falls
		// through to the default.
		if (value instanceof Boolean) {
			boolean booleanValue = ((Boolean) value).booleanValue();
			if (Log.isLoggable(tag, Log.DEBUG)) {
				String keyText = String.valueOf(key);
				String valueText = String.valueOf(booleanValue);
				Log.d(tag, new StringBuilder(keyText.length() + 30 + valueText.length()).append("isFeatureEnabled: Key=").append(keyText).append(StringLookup.get(562)).append(booleanValue).toString());
			}
			return booleanValue;
		}
		return defaultValue;
	}
}

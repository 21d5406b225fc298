/*
 * Static helpers that read audio state and the default locale, and show alerts and toasts, all
 * through MainActivity.mActivity, which must be set before any call. The two UI methods post their
 * work with runOnUiThread, so they return before anything appears and may be called from any
 * thread. A confirmed alert calls back into Unity by sending an empty string to the given object
 * and method.
 */
package com.lanvavik.androidplugins;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.Locale;

public class DeviceUtils {
	
	// Gets the current device volume, 0-1 range
	static public float getVolume() {
	    
	    AudioManager audio = (AudioManager) MainActivity.mActivity.getSystemService(Context.AUDIO_SERVICE);
	    int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
	    int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	    // The cast before dividing keeps the fraction: 7 of 15 gives about 0.47, where integer
	    // division would give 0.
	    float volume = (float)currentVolume / maxVolume;
	    return volume;
	}
	
	static public  boolean isHeadPhonePluggedIn() {
	    AudioManager audio = (AudioManager) MainActivity.mActivity.getSystemService(Context.AUDIO_SERVICE);
	    boolean hasWiredDevice = false;
	    // getDevices exists only from API 23 (M); older releases fall back to the isWiredHeadsetOn
	    // query.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	        AudioDeviceInfo[] devices = audio.getDevices(AudioManager.GET_DEVICES_ALL);
	        // The loop does not stop early; any wired headphone or headset output makes the result
	        // true.
	        for(AudioDeviceInfo device : devices) {
	            if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
	                    || device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
	                hasWiredDevice = true;
	            }
	        }
	    } else {
	        hasWiredDevice = audio.isWiredHeadsetOn();
	    }
	    return hasWiredDevice;
	}
	
	
	static public String getDeviceLanguage() {
	    String language = Locale.getDefault().getLanguage();
	    // Locales equal to these constants return the full tag, such as zh_CN or zh_TW, so
	    // simplified and traditional Chinese stay distinct; every other locale returns only its
	    // language code, such as en.
	    if(Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE) || Locale.getDefault().equals(Locale.CHINA)) {
            language = Locale.getDefault().toString();
        } else if(Locale.getDefault().equals(Locale.TRADITIONAL_CHINESE) || Locale.getDefault().equals(Locale.TAIWAN)) {
            language = Locale.getDefault().toString();
        }
	    return language;
	}
	
	public static void showAlert(String title, String message, String confirmText, String cancelText, String gameObject, String method, boolean showAppIcon)
	{
		MainActivity.mActivity.runOnUiThread(new Runnable() {
			public void run() {
		
				try
				{
					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(MainActivity.mActivity, android.R.style.Theme_DeviceDefault_Dialog);
					if (title != null) alertBuilder.setTitle(title);
					alertBuilder.setCancelable(true);
					if (showAppIcon)
					{
						Resources r = MainActivity.mActivity.getResources();
						// getIdentifier returns 0 when no drawable named app_icon exists.
						int resID = r.getIdentifier("app_icon", "drawable", MainActivity.mActivity.getPackageName());
	    				alertBuilder.setIcon(resID);
	    			}
					if (message != null) alertBuilder.setMessage(message);
					// With a target object the confirm button sends the message; otherwise both
					// buttons only close the dialog.
					if (gameObject != null)
					{
						alertBuilder.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								UnityPlayer.UnitySendMessage(gameObject, method, "");
							}
						});
		
						if (cancelText != null) alertBuilder.setNeutralButton(cancelText, null);
					}
					else
					{
						if (confirmText != null) alertBuilder.setPositiveButton(confirmText, null);
						if (cancelText != null) alertBuilder.setNeutralButton(cancelText, null);
					}
					final AlertDialog dialog = alertBuilder.create();
					dialog.show();
					// The message view is found only after show() has built the dialog; a null
					// result throws here and is caught below.
					TextView messageView = (TextView)dialog.findViewById(android.R.id.message);
					messageView.setGravity(Gravity.CENTER);
				}
				catch (Exception e)
				{
					Log.d("DeviceUtils", "Fail to open alert");
				}
			}
		});
	}
	
	
	public static void showToast(final String message) {
	    
		MainActivity.mActivity.runOnUiThread(new Runnable() {
			public void run() {
	
			Toast toast = Toast.makeText(MainActivity.mActivity.getApplicationContext(), message, Toast.LENGTH_SHORT);
	
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			}
		});
	}
	
}

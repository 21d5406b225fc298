/*
 * Bridges a Unity player to Android device features: music volume, wired headphone detection, a
 * locale tag, and alert dialogs and toasts built on the UI thread. setActivity must run before any
 * method that uses mCurrentActivity, since each one dereferences it without a null check. An alert
 * button click goes through forwardAlertButton to OnAlertButtonPressed, which sends the button
 * index as a string to a named Unity object and method and also to the optional CallbackListener.
 */
package com.lanvavik.unitycommon.deviceutils;

import util.text.StringLookup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.Locale;

public class DeviceUtils
{
	protected CallbackListener mAndroidLifecycleListener;
	protected Activity mCurrentActivity;

	public interface  CallbackListener
	{
	   void ButtonSelected(int aIndex);
	}

	public static void log(String msg)
	{
		Log.d("Unity", msg);
	}
	
	public float getVolume()
	{
		AudioManager audioManager = (AudioManager) mCurrentActivity.getSystemService(StringLookup.get(1186));
        // Returns the music stream volume as a fraction of its maximum, e.g. level 5 of 15 gives
        // about 0.333; float division keeps it from truncating to zero.
        return (float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float)audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	public boolean isHeadPhonePluggedIn()
	{
		AudioManager audioManager = (AudioManager) mCurrentActivity.getSystemService(StringLookup.get(1151));
        AudioDeviceInfo[] adi = audioManager.getDevices(AudioManager.GET_DEVICES_ALL);
		boolean isPlugged = false;
        // Scans every device rather than stopping at the first match; any wired headphone or wired
        // headset sets the flag.
        for (AudioDeviceInfo deviceInfo : adi)
		{
            if (deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET)
                isPlugged = true;
        }
	    return isPlugged;
	}

    /**
     * Builds a tag from language, then script, then region, each joined by a hyphen and skipped
     * when empty, e.g. Chinese in Traditional script for Taiwan gives zh-Hant-TW, and English for
     * the US gives en-US.
     */
    public String getLocale()
    {
		Locale locale = Locale.getDefault();
		String localeName = locale.getLanguage();
		String region = locale.getCountry();
		String script = locale.getScript();
		
		if (!script.isEmpty()) {
			localeName += "-" + script;
		}

		if (!region.isEmpty()) {
			localeName += "-" + region;
		}

		return localeName;
	}

	public void setActivity(Activity curAct)
	{
		mCurrentActivity = curAct;
		log ("setActivity");
	}

	public void setListener(CallbackListener listener)
	{
		mAndroidLifecycleListener = listener;
	}

	private void OnAlertButtonPressed(final String aGameObject, final String aMethod, final int aIndex)
	{
		// Unity receives the index only when both target names are non-null; the listener, if set,
		// receives it either way.
		if (aGameObject != null
				&& aMethod != null)
		{
			UnityPlayer.UnitySendMessage(aGameObject, aMethod, "" + aIndex);
		}

		if (mAndroidLifecycleListener != null)
		{
			mAndroidLifecycleListener.ButtonSelected(aIndex);
		}
	}

	public static void forwardAlertButton(DeviceUtils app, String aGameObject, String aMethod, int aIndex) {
		app.OnAlertButtonPressed(aGameObject, aMethod, aIndex);
	}

	/**
	 * Returns before the dialog appears because the work is posted to the UI thread. The dialog is
	 * not cancelable, so only okButton (index 1) or cancel (index 0) can close it, and with both
	 * null no button is added.
	 */
	public void showAlert(final String title, final String message, final String okButton, final String cancel, final String aGameObject, final String aMethod, final boolean useAppIcon)
	{
		mCurrentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() 
			{
				try
			    {
					AlertDialog.Builder builder = new AlertDialog.Builder(mCurrentActivity, android.R.style.Theme_DeviceDefault_Dialog);

			        if (title != null)
			        	builder.setTitle(title);

			        builder.setCancelable(false);
			        
			        // Looks up a drawable named app_icon in the app's own package; getIdentifier
			        // yields 0 when none exists.
			        if (useAppIcon)
			        	builder.setIcon(mCurrentActivity.getResources().getIdentifier("app_icon", "drawable", mCurrentActivity.getPackageName()));
			        
			        if (message != null)
			        	builder.setMessage(message);

			        if (okButton != null)
			        {				        	
			        	builder.setPositiveButton(okButton, new DialogInterface.OnClickListener() {				    			
				    			@Override
				    			public void onClick(DialogInterface dialog, int which) {
				    				forwardAlertButton(DeviceUtils.this, aGameObject, aMethod, 1);
				    			}
				    		});
			        }

			        if (cancel != null)
			        {
			        	// The cancel label uses the neutral slot, not the negative one, and
			        	// reports index 0.
			        	builder.setNeutralButton(cancel, new DialogInterface.OnClickListener() {
				    			
				    			@Override
				    			public void onClick(DialogInterface dialog, int which) {
				    				forwardAlertButton(DeviceUtils.this, aGameObject, aMethod, 0);
				    			}
				    		});
				    }
			        
			        Dialog dialog = builder.create();
			    	dialog.show();
			    	// The window is centered only after show(), and getWindow can return null,
			    	// hence the check.
			    	Window dialogWindow = dialog.getWindow();	    	
					if (dialogWindow != null)
						dialogWindow.setGravity(Gravity.CENTER);
			    }
			    catch (Exception e)
			    {
			    	// Any failure while building or showing the dialog is only logged, so the
			    	// Unity side gets no callback.
			    	log("Fail to open alert");
			    }				
			}
		});
	}	
	
	public void showToast(final String msg)
	{
		mCurrentActivity.runOnUiThread(new Runnable() {		
			@Override
			public void run() {
				// Uses the application context and a short duration, centered with zero offsets.
				Toast toast = Toast.makeText(mCurrentActivity.getApplicationContext(), msg, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}
}

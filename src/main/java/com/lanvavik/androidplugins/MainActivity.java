package com.lanvavik.androidplugins;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

/** The launcher activity: the Unity player, kept where the plugins can reach it. */
public class MainActivity extends UnityPlayerActivity {
	public static Activity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
	}
}

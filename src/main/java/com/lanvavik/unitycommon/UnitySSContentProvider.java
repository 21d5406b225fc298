package com.lanvavik.unitycommon;

import android.support.v4.content.FileProvider;

/** Shares the game's files with other apps; the manifest names its paths. */
public class UnitySSContentProvider extends FileProvider {}

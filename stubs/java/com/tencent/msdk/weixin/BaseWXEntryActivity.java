/*
 * Stand-in for the WeChat sign-in SDK's entry activity (a sign-in service, not rebuilt here): it
 * has no response to handle, so it finishes at once.
 */
package com.tencent.msdk.weixin;

import android.app.Activity;
import android.os.Bundle;

public class BaseWXEntryActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    finish();
  }
}

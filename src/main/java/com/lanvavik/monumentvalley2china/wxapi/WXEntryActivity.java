/*
 * Adds no behaviour; everything is inherited from BaseWXEntryActivity.
 */
package com.lanvavik.monumentvalley2china.wxapi;

import com.tencent.msdk.weixin.BaseWXEntryActivity;

public class WXEntryActivity extends BaseWXEntryActivity {

}

package com.umeng.socialize.weixin.view;

import android.app.Activity;

/**
 * Stand-in for Umeng's share SDK: its WeChat callback screen, of which the app uses the name only.
 */
public class WXCallbackActivity extends Activity {
}

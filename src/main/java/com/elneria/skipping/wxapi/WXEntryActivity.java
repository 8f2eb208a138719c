package com.elneria.skipping.wxapi;

/**
 * 微信回调界面
 */
public class WXEntryActivity extends ElneriaWxCallBackActivity {
}

/*
 * Activity entry point for WeChat callbacks through Umeng's base class.
 */
package com.ralnolia.bee.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{
	
}

/*
 * Stand-in for Umeng's WeChat callback screen (a share service; not served): WeChat hands its
 * share results to this activity; with no WeChat here it only closes.
 */
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

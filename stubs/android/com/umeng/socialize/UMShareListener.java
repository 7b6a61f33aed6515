/*
 * Stand-in for the Umeng share SDK (a share service; not served): a plain stand-in. The board
 * offers the platforms it is given as a dialog; a share goes to Android's share sheet
 * (ACTION_SEND) and reports its result at once.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {
    void onStart(SHARE_MEDIA platform);

    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}

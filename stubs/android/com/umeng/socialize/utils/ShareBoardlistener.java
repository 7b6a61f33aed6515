/*
 * Stand-in for the Umeng share SDK (a share service; not served): a plain stand-in. The board
 * offers the platforms it is given as a dialog; a share goes to Android's share sheet
 * (ACTION_SEND) and reports its result at once.
 */
package com.umeng.socialize.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

public interface ShareBoardlistener {
    void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media);
}

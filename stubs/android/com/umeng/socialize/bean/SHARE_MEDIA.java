/*
 * Stand-in for the Umeng share SDK (a share service; not served): a plain stand-in. The board
 * offers the platforms it is given as a dialog; a share goes to Android's share sheet
 * (ACTION_SEND) and reports its result at once.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("微信"), WEIXIN_CIRCLE("朋友圈"), QQ("QQ"), QZONE("QQ空间");

    final String label;

    SHARE_MEDIA(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
